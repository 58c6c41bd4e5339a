/*
 * Defines the message tags reported when saved searches are exported or imported. Each tag is
 * built once at class load by makeErrorTag from a key and a text with numbered placeholders.
 * Callers fill the placeholders in order through parameterize, then either throw the result or
 * pass it to a remap error handler as an error or a warning.
 */
package com.dorviza.webcenter.search.model.io.referenceremapping;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Subclassing ErrorTag lets the constants call the inherited makeErrorTag factory without
 * qualification.
 */
public class SearchImportExportErrorTags extends ErrorTag{

    /**
     * Fixed so that serialized instances stay compatible; changing it breaks deserializing
     * previously written tags.
     */
    private static final long serialVersionUID = 4604024073849400239L;

    /**
     * {0} is the readable type name and {1} the id; it is thrown in a WebCenterRemoteException
     * when a strict dependency's id no longer resolves to a name.
     */
    public static final ErrorTag SAVEDSEARCHEXPORT_MISSING_REFERENCE = makeErrorTag("SAVEDSEARCHEXPORT_MISSING_REFERENCE",
	    "This Saved Search is referring to an external resource of type {0} with id {1} which no longer exists... The Saved Search failed to export. Tip: for missing Roles, Attributes and Specifications, simply resaving the search will remove the missing dependencies. For other items, look where they are set in the Search Setup and change the value.");

    /**
     * Same text as the tag above, but with the saved search name as {0}, which shifts type and id
     * to {1} and {2}.
     */
    public static final ErrorTag SAVEDSEARCHEXPORT_MISSING_REFERENCE_WITH_NAME = makeErrorTag("SAVEDSEARCHEXPORT_MISSING_REFERENCE_WITH_NAME",
	    "The Saved Search \"{0}\" is referring to an external resource of type {1} with id {2} which no longer exists... The Saved Search failed to export. Tip: for missing Roles, Attributes and Specifications, simply resaving the search will remove the missing dependencies. For other items, look where they are set in the Search Setup and change the value.");

    public static final ErrorTag SAVEDSEARCHIMPORT_ROMD_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_ROMD_MISSING",
	    "The Document Type specific information \"{0}\" is missing on this server. The Saved Search cannot be imported.");

    /**
     * Published as an error when no attribute or specification with the exported name exists; {0}
     * is that name.
     */
    public static final ErrorTag SAVEDSEARCHIMPORT_ATTRIBUTE_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_ATTRIBUTE_MISSING",
	    "The Attribute \"{0}\" is missing on the system. The Saved Search cannot be imported.");

    /**
     * Published as an error when the found attribute differs in unit type or in whether it has a
     * restricted set, or when a specification is not a task attribute.
     */
    public static final ErrorTag SAVEDSEARCHIMPORT_ATTRIBUTE_TYPE_MISMATCH = makeErrorTag("SAVEDSEARCHIMPORT_ATTRIBUTE_TYPE_MISMATCH",
	    "The Attribute \"{0}\" is of the wrong type or is (not) a restricted set. The Saved Search cannot be imported.");

    /**
     * Published as an error for a strict dependency whose name cannot be resolved to an id; {0} is
     * the readable type name and {1} the item name.
     */
    public static final ErrorTag SAVEDSEARCHIMPORT_ITEM_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_ITEM_MISSING",
	    "The Saved Search depends on a(n) {0} \"{1}\" which does not exist in the system. The Saved Search cannot be imported.");

    public static final ErrorTag SAVEDSEARCHIMPORT_ATTRIBUTE_CATEGORY_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_ATTRIBUTE_CATEGORY_MISSING",
	    "The Saved Search depends on an Attribute Category \"{0}\" which does not exist in the system. The Saved Search cannot be imported.");

    public static final ErrorTag SAVEDSEARCHIMPORT_TASK_TYPE_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_TASK_TYPE_MISSING",
	    "The Saved Search depends on a Task Type \"{0}\" which does not exist in the system. The Saved Search cannot be imported.");

    /**
     * Unlike the tags above, this text says the characteristic is dropped rather than the import
     * refused.
     */
    public static final ErrorTag SAVEDSEARCHIMPORT_CHARACTERISTIC_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_CHARACTERISTIC_MISSING",
	    "The Saved Search depends on an Characteristic \"{0}\" which does not exist in the system. The Characteristic will be removed from the Saved Search.");

    public static final ErrorTag SAVEDSEARCHIMPORT_CHARACTERISTICS_NOT_SUPPORTED = makeErrorTag("SAVEDSEARCHIMPORT_CHARACTERISTICS_NOT_SUPPORTED",
	    "Characteristics filters cannot be imported. They are removed from the Saved Search.");

    /** Similar to SAVEDSEARCHIMPORT_ITEM_MISSING */
    public static final ErrorTag SAVEDSEARCHIMPORT_ITEM_MISSING_SWITCH = makeErrorTag("SAVEDSEARCHIMPORT_ITEM_MISSING_SWITCH",
	"The Project Status filter tries to filter on a {0} \"{1}\" which does not exist on the system. The filter will be switched to \"free text field mode\".");

    /** Similar to SAVEDSEARCHIMPORT_ITEM_MISSING */
    public static final ErrorTag SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE = makeErrorTag("SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE",
	    "The Saved Search tries to filter on a(n) {0} \"{1}\" which does not exist in the system. The filter will be removed from the Saved Search.");

    /**
     * Published only as a warning when the list id is unknown; the list keeps its id either way.
     */
    public static final ErrorTag SAVEDSEARCHIMPORT_LIST_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_LIST_MISSING",
	    "The List \"{0}\" does not exist on the system. Cascading dropdowns and asset browser will not work until the list is configured.");

    /**
     * {0} is the language descriptor and {1} the code; it is a warning raised when no configured
     * text content language has that code.
     */
    public static final ErrorTag SAVEDSEARCHIMPORT_PCM_LANGUAGE_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_PCM_LANGUAGE_MISSING",
	"The Text Content Management Language \"{0}\" (with code \"{1}\") does not exist on the system. The Text Content filter will not work until the language list is correctly configured.");

    /**
     * Published as a warning when the element type code no longer resolves; {0} is the stored name
     * and {1} the code.
     */
    public static final ErrorTag SAVEDSEARCHIMPORT_PCM_ELEMENTTYPE_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_PCM_ELEMENTTYPE_MISSING",
	"The Text Content Element Type \"{0}\" (with code \"{1}\") does not exist on the system. The Element Type filter will not work until the Element Type list is correctly configured.");

    /**
     * {0} is the attribute and {1} the selected document whose criterion is cleared.
     */
    public static final ErrorTag SAVEDSEARCHIMPORT_DOCUMENT_REFERENCE_LOSE_VALUE = makeErrorTag("SAVEDSEARCHIMPORT_DOCUMENT_REFERENCE_LOSE_VALUE",
	"Attribute \"{0}\" is a document reference. It has a document reference filter configured in \"select\" mode. (Document: \"{1}\") That is not supported and the criterion will be cleared.");

    /**
     * {0} is the template name whose link is dropped rather than remapped.
     */
    public static final ErrorTag SAVEDSEARCHIMPORT_PROJECTCREATIONLINK_TEMPLATE_NOT_SUPPORTED = makeErrorTag("SAVEDSEARCHIMPORT_PROJECTCREATIONLINK_TEMPLATE_NOT_SUPPORTED",
	"The Saved Search had a template \"{0}\" configured for the \"Show Project Creation Link\". The link to this Template is lost.");
}
