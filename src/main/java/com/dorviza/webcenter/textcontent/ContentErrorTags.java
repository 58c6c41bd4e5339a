/*
 * Defines a fixed catalogue of error tags for Content, Text Content, table and graphic documents.
 * Each tag is built once, when the class loads, by the inherited makeErrorTag factory and kept in
 * a public static final field so callers can refer to it by name. Every call passes the field's
 * own name as the first argument and a user-facing message as the second, and some pass that same
 * name again as a third. Messages containing {0}, {1} or {2} are templates with positional
 * placeholders, so code raising one of those tags supplies a value for each position. The class
 * adds no behaviour beyond these constants.
 */
package com.dorviza.webcenter.textcontent;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags for Content documents.
 */

public class ContentErrorTags extends ErrorTag {
	/**
	 * Fixed serial version for this class, kept alongside the constants it inherits its type from.
	 */
	private static final long serialVersionUID = -1494751154817071462L;
	/**
	 * Generic guard for operations that apply to Text Content only; its message has no
	 * placeholder, so no argument is needed.
	 */
	public static final ErrorTag TEXTCONTENT_OPERATION_ONLY = makeErrorTag(
			"TEXTCONTENT_OPERATION_ONLY", "This is only supported on a Text Content document.");
	/**
	 * Has two placeholders: {0} names the Language Element and {1} carries the reason the edit is
	 * refused, so both values must be given in that order.
	 */
	public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_NO_EDIT = makeErrorTag(
			"TEXTCONTENTELEMENT_OPERATION_NO_EDIT",
			"You can currently not edit Language Element ({0}): {1}");
	/**
	 * The message states the rule itself: resolving a Language Element is limited to smartnamed
	 * values on a document that is not yet approved, and {0} names the element.
	 */
	public static final ErrorTag TEXTCONTENTELEMENT_UNABLE_RESOLVE = makeErrorTag(
			"TEXTCONTENTELEMENT_UNABLE_RESOLVE",
			"You can currently not resolve Language Element ({0}), this is only possible for smartnamed values when the document is not yet approved.");
	/**
	 * The approval-flow tags from here to the revert-to-draft tag each take a single {0} for the
	 * Language Element being acted on.
	 */
	public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_NO_START_APPROVAL = makeErrorTag(
			"TEXTCONTENTELEMENT_OPERATION_NO_START_APPROVAL",
			"You can currently not start approval on Language Element ({0}).");
	public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_NO_STOP_APPROVAL = makeErrorTag(
			"TEXTCONTENTELEMENT_OPERATION_NO_STOP_APPROVAL",
			"You can currently not stop approval on Language Element ({0}).");
	public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_NO_APPROVAL = makeErrorTag(
			"TEXTCONTENTELEMENT_OPERATION_NO_APPROVAL",
			"You can currently not approve Language Element ({0}).");
	/**
	 * Used for a wrong password in both the approve and the reject path, so the same tag covers
	 * either outcome.
	 */
	public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_APPROVAL_PASSWORD = makeErrorTag(
			"TEXTCONTENTELEMENT_OPERATION_APPROVAL_PASSWORD",
			"You have given an invalid password when approving/rejecting the Language Element ({0}).");
	public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_NO_REVERT_DRAFT = makeErrorTag(
			"TEXTCONTENTELEMENT_OPERATION_NO_REVERT_DRAFT",
			"You can currently not revert Language Element ({0}) to draft.");
	/**
	 * This tag and the one below handle duplicates: adding a language that is already present and
	 * removing one that is already gone, each with {0} as the Language Element.
	 */
	public static final ErrorTag TEXTCONTENT_LANG_ALREADY_ADDED = makeErrorTag(
			"TEXTCONTENT_LANG_ALREADY_ADDED",
			"You can not add the Language Element ({0}) since it's already added.");
	public static final ErrorTag TEXTCONTENT_LANG_ALREADY_REMOVED = makeErrorTag(
			"TEXTCONTENT_LANG_ALREADY_REMOVED",
			"You can not remove the Language Element ({0}) since it's already removed.");
	/**
	 * Plain message with no placeholder, unlike the add-permission tag that follows, which needs
	 * {0}.
	 */
	public static final ErrorTag CONTENT_OPERATION_NO_MANAGE = makeErrorTag(
			"CONTENT_OPERATION_NO_MANAGE",
			"You can currently not manage the Content document.");
	/**
	 * {0} identifies what the Content Manager or Add Language role would be needed for.
	 */
	public static final ErrorTag CONTENT_OPERATION_NO_ADD_PERMISSION = makeErrorTag(
			"CONTENT_OPERATION_NO_ADD_PERMISSION",
			"You are not part of a Role that has Content Manager or Add Language permissions for ({0})");
	/**
	 * The latest-version checks start here: approval, master sign-off, edit and action each refuse
	 * to save against an outdated version, and all four take one {0}.
	 */
	public static final ErrorTag CONTENT_APPROVAL_NOT_LATEST = makeErrorTag(
			"CONTENT_APPROVAL_NOT_LATEST", "The approved content ({0}) is outdated and could therefore not be saved.");
	public static final ErrorTag CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST = makeErrorTag(
			"CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST",
			"The master text of this statement is not signed off yet on latest version for ({0})");
	public static final ErrorTag CONTENT_EDIT_NOT_LATEST = makeErrorTag("CONTENT_EDIT_NOT_LATEST",
			"The edited content ({0}) is outdated and could therefore not be saved.");
	public static final ErrorTag CONTENT_ACTION_NOT_LATEST = makeErrorTag("CONTENT_ACTION_NOT_LATEST",
			"You can only save this action on the latest version of a document ({0}).");
	/**
	 * Reports a status change lost to a concurrent update by another user; {0} names the Language
	 * Element.
	 */
	public static final ErrorTag TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED = makeErrorTag("TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED",
			"You cannot change the status of the Language Element ({0}). Status has been updated by another User.");
	/**
	 * Summary tag for a save in which only part of the actions succeeded; it carries no argument.
	 */
	public static final ErrorTag CONTENT_SAVE = makeErrorTag("CONTENT_SAVE",
			"Not all actions could properly be saved.");
	/**
	 * The CONTENT_PERM_ tags from here to CONTENT_PERM_ALREADY_REVIEWED_ROLE state one reason each
	 * for a refused permission and need no arguments.
	 */
	public static final ErrorTag CONTENT_PERM_DOC_NOT_LATEST = makeErrorTag(
			"CONTENT_PERM_DOC_NOT_LATEST", "This is not the latest version of the Document.");
	public static final ErrorTag CONTENT_PERM_PROJ_NOT_ACTIVE = makeErrorTag(
			"CONTENT_PERM_PROJ_NOT_ACTIVE", "The Document is not in an active Project.");
	public static final ErrorTag CONTENT_PERM_NOT_CALCULATED = makeErrorTag(
			"CONTENT_PERM_NOT_CALCULATED", "The permissions were not calculated.");
	public static final ErrorTag CONTENT_PERM_DOC_NO_WCR_CHECKIN = makeErrorTag(
			"CONTENT_PERM_DOC_NO_WCR_CHECKIN",
			"Insufficient WebCenter permissions to view and update this Document.");
	/**
	 * The four role tags differ only in which role is missing: Review, Editor, Content Manager or
	 * Add Language.
	 */
	public static final ErrorTag CONTENT_PERM_NO_APPROVAL_ROLE = makeErrorTag(
			"CONTENT_PERM_NO_APPROVAL_ROLE", "You are not part of a Role that has Review permissions.");
	public static final ErrorTag CONTENT_PERM_NO_EDITOR_ROLE = makeErrorTag(
			"CONTENT_PERM_NO_EDITOR_ROLE", "You are not part of a Role that has Editor permissions.");
	public static final ErrorTag CONTENT_PERM_NO_CONTENT_MANAGER_ROLE = makeErrorTag(
			"CONTENT_PERM_NO_CONTENT_MANAGER_ROLE", "You are not part of a Role that has Content Manager permissions.");
	public static final ErrorTag CONTENT_PERM_NO_ADD_LANGUAGE_ROLE = makeErrorTag(
			"CONTENT_PERM_NO_ADD_LANGUAGE_ROLE", "You are not part of a Role that has Add Language permissions.");
	/**
	 * This tag has no placeholder, unlike CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST, which
	 * adds {0} and refers to the latest version.
	 */
	public static final ErrorTag CONTENT_PERM_MASTER_NOT_SIGNEDOFF = makeErrorTag(
			"CONTENT_PERM_MASTER_NOT_SIGNEDOFF", "The master text of this statement is not signed off yet.");
	/**
	 * The edit-refusal tags cover signed off, sign-off rejected, pending approval and a catch-all
	 * for any other state.
	 */
	public static final ErrorTag CONTENT_PERM_EDIT_SIGNEDOFF = makeErrorTag(
			"CONTENT_PERM_EDIT_SIGNEDOFF", "You can't edit an statement which is signed off.");
	public static final ErrorTag CONTENT_PERM_EDIT_SIGNOFF_REJECTED = makeErrorTag(
			"CONTENT_PERM_EDIT_SIGNOFF_REJECTED", "You can't edit sign-off rejected text.");
	public static final ErrorTag CONTENT_PERM_EDIT_READY_FOR_APPROVAL = makeErrorTag(
			"CONTENT_PERM_EDIT_READY_FOR_APPROVAL", "You can't edit a statement which is pending for approval.");
	public static final ErrorTag CONTENT_PERM_EDIT_STATE = makeErrorTag(
			"CONTENT_PERM_EDIT_STATE", "You can't edit a statement in this state.");
	/**
	 * The review-refusal tags follow the same pattern as the edit ones, with
	 * CONTENT_SIGNEDOFF_NOT_ALLOWED placed among them for table approval.
	 */
	public static final ErrorTag CONTENT_PERM_REVIEW_SIGNEDOFF = makeErrorTag(
			"CONTENT_PERM_REVIEW_SIGNEDOFF", "You can't review a statement which is already signed off.");
	/**
	 * States the rule for approving a table: all of its elements must already be approved and
	 * their content resolved.
	 */
	public static final ErrorTag CONTENT_SIGNEDOFF_NOT_ALLOWED = makeErrorTag(
			"CONTENT_SIGNEDOFF_NOT_ALLOWED", "You can only approve the table when all its elements are approved and the content of these elements are resolved.");
	public static final ErrorTag CONTENT_PERM_REVIEW_REJECTED = makeErrorTag(
			"CONTENT_PERM_REVIEW_REJECTED", "You can't review a statement which is sign-off rejected.");
	public static final ErrorTag CONTENT_PERM_REVIEW_STATE = makeErrorTag(
			"CONTENT_PERM_REVIEW_STATE", "You can't review a statement in this state.");
	/**
	 * Refuses review while smart text in the statement is still unresolved.
	 */
	public static final ErrorTag CONTENT_PERM_UNRESOLVED_TEXT = makeErrorTag(
			"CONTENT_PERM_UNRESOLVED_TEXT", "You can't review a statement which has unresolved smart text.");
	/**
	 * This tag and the next separate a repeat review by the same user from one already done by
	 * someone in the same Group or Role.
	 */
	public static final ErrorTag CONTENT_PERM_ALREADY_REVIEWED = makeErrorTag(
			"CONTENT_PERM_ALREADY_REVIEWED", "You have already reviewed.");
	public static final ErrorTag CONTENT_PERM_ALREADY_REVIEWED_ROLE = makeErrorTag(
			"CONTENT_PERM_ALREADY_REVIEWED_ROLE", "Somebody from your Group or Role already reviewed.");
	/**
	 * Its message names two causes together, missing view permission or deletion, since the load
	 * cannot tell them apart.
	 */
	public static final ErrorTag TEXTCONTENT_DOCVERSION_NOT_FOUND = makeErrorTag(
			"TEXTCONTENT_DOCVERSION_NOT_FOUND",
			"Cannot load Text Content Document version. You do not have view permissions on the Document or it was deleted.");
	/**
	 * This tag and the next pass the name as a third argument and take {0} as the Text Content or
	 * Element that has dropped out of the document.
	 */
	public static final ErrorTag TEXTCONTENT_NOT_PART_OF_TABLE = makeErrorTag(
			"TEXTCONTENT_NOT_PART_OF_TABLE", "The Text Content '{0}' is no longer part of the Document.",
			"TEXTCONTENT_NOT_PART_OF_TABLE");
	public static final ErrorTag ELEMENT_NOT_PART_OF_TEXTCONTENT = makeErrorTag(
			"ELEMENT_NOT_PART_OF_TEXTCONTENT", "The Element '{0}' is no longer part of the Document.",
			"ELEMENT_NOT_PART_OF_TEXTCONTENT");
	/**
	 * Generic failure for parsing a text content request; it carries no detail argument.
	 */
	public static final ErrorTag TEXTCONTENT_PARSE_ERROR = makeErrorTag(
			"TEXTCONTENT_PARSE_ERROR",
			"An error occurred while parsing text content request.");
	/**
	 * The attribute lookups form a chain: no attributes at all, then attributes that reference no
	 * Text Content document.
	 */
	public static final ErrorTag CONTENT_NO_ATTR_EXIST = makeErrorTag(
			"CONTENT_NO_ATTR_EXIST", "No Attributes exist for this document.");
	public static final ErrorTag TEXTCONTENT_NO_DOC_HAVING_ATTR_EXIST = makeErrorTag(
			"TEXTCONTENT_NO_DOC_HAVING_ATTR_EXIST", "No Text Content document is referenced by the attributes of this document.");

	/**
	 * Both reference-attribute tags report an empty result, one for Text Content and one for any
	 * Content document.
	 */
	public static final ErrorTag TEXTCONTENT_NOT_FOUND = makeErrorTag(
			"TEXTCONTENT_NOT_FOUND", "Document Reference Attribute does not have any Text Content Document.");
	public static final ErrorTag CONTENT_NOT_FOUND = makeErrorTag(
			"CONTENT_NOT_FOUND", "Document Reference Attribute does not have any Content Document.");

	/**
	 * The graphic tags from here through GS1_EXPORT_FAILED all repeat the name as a third argument
	 * and carry no placeholder.
	 */
	public static final ErrorTag XMP_DATA_NOT_FOUND = makeErrorTag("XMP_DATA_NOT_FOUND", "No XMP Data in graphic document", "XMP_DATA_NOT_FOUND");
	public static final ErrorTag ROMD_FILE_NOT_FOUND = makeErrorTag("ROMD_FILE_NOT_FOUND", "Unable to find ROMD file for the given document.","ROMD_FILE_NOT_FOUND");
	public static final ErrorTag GRAPHIC_DYNAMIC_TABLE_EXTRACTION_FAILED = makeErrorTag("GRAPHIC_DYNAMIC_TABLE_EXTRACTION_FAILED", "Extraction of Dynamic Table XMP failed.", "GRAPHIC_DYNAMIC_TABLE_EXTRACTION_FAILED");
	public static final ErrorTag GRAPHIC_DYNAMIC_GRAPHIC_EXTRACTION_FAILED = makeErrorTag("GRAPHIC_DYNAMIC_GRAPHIC_EXTRACTION_FAILED", "Extraction of Dynamic Graphic XMP failed.", "GRAPHIC_DYNAMIC_GRAPHIC_EXTRACTION_FAILED");
	public static final ErrorTag GRAPHIC_DYNAMIC_BARCODE_EXTRACTION_FAILED = makeErrorTag("GRAPHIC_DYNAMIC_BARCODE_EXTRACTION_FAILED", "Extraction of Dynamic Barcode XMP failed.", "GRAPHIC_DYNAMIC_BARCODE_EXTRACTION_FAILED");

	/**
	 * Takes two values: {0} is the document version and {1} is the attribute where the reference
	 * was to be created.
	 */
	public static final ErrorTag CONTENT_MAKE_SMART_REFERENCE_FAILED = makeErrorTag(
			"CONTENT_MAKE_SMART_REFERENCE_FAILED", "Cannot create text content reference for document version {0} in attribute {1}.", "CONTENT_MAKE_SMART_REFERENCE_FAILED");

	/**
	 * Remove and update-to-latest failures for SmartText in an attribute category take no
	 * arguments.
	 */
	public static final ErrorTag CONTENT_REMOVE_SMART_REFERENCE_FAILED = makeErrorTag("CONTENT_REMOVE_SMART_REFERENCE_FAILED", "An error occurred while removing unused SmartText from attribute category.", "CONTENT_REMOVE_SMART_REFERENCE_FAILED");
	public static final ErrorTag CONTENT_UPDATE_TO_LATEST_SMART_REFERENCE_FAILED = makeErrorTag("CONTENT_UPDATE_TO_LATEST_SMART_REFERENCE_FAILED", "An error occurred while updating SmartText to latest version in attribute category.", "CONTENT_UPDATE_TO_LATEST_SMART_REFERENCE_FAILED");
	/**
	 * Takes three values in order: {0} attribute, {1} instance sequence and {2} language.
	 */
	public static final ErrorTag CONTENT_RESOLVE_SMART_REFERENCE_FAILED = makeErrorTag("CONTENT_RESOLVE_SMART_REFERENCE_FAILED", "Cannot resolve text content reference from attribute {0} : INSTANCE_SEQUENCE {1} : language {2}", "CONTENT_RESOLVE_SMART_REFERENCE_FAILED");
	public static final ErrorTag GRAPHIC_TEXT_EXTRACTION_FAILED = makeErrorTag("GRAPHIC_TEXT_EXTRACTION_FAILED", "Parsing CopyElement from ROMD file/Chili file failed", "GRAPHIC_TEXT_EXTRACTION_FAILED");
	public static final ErrorTag INVALID_LOCALE_ID_MAPPING = makeErrorTag("INVALID_LOCALE_ID_MAPPING","Invalid localeId mapping","INVALID_LOCALE_ID_MAPPING");
    public static final ErrorTag GS1_EXPORT_FAILED = makeErrorTag("GS1_EXPORT_FAILED","GS1 Export Failed! No document(s) found for the option chosen","GS1_EXPORT_FAILED");
	
	/**
	 * Making a document invariant is refused when it has more than one master; the next tag covers
	 * the case of none.
	 */
	public static final ErrorTag CONTENT_INVARIANT_ERROR = makeErrorTag("CONTENT_INVARIANT_ERROR","Document contains multiple masters, cannot make document invariant");
	public static final ErrorTag CONTENT_NOMASTER_ERROR = makeErrorTag("CONTENT_NOMASTER_ERROR", "The content has no master language.");
	/**
	 * The segment tags each state one rule a segment must keep: no translations, no permissions,
	 * simple single-line text, element type SEGMENT, invariant, and no approvals.
	 */
	public static final ErrorTag SEGMENT_TRANSLATION_LANG_ERROR = makeErrorTag("SEGMENT_TRANSLATION_LANG_ERROR", "A segment cannot have translations.");
	public static final ErrorTag SEGMENT_PERMISSIONS_ERROR = makeErrorTag("SEGMENT_PERMISSIONS_ERROR", "A segment cannot have permissions.");
	public static final ErrorTag SEGMENT_TEXT_TYPE_ERROR = makeErrorTag("SEGMENT_TEXT_TYPE_ERROR", "A segment must hold simple text.");
	public static final ErrorTag SEGMENT_ELEMENT_TYPE_ERROR = makeErrorTag("SEGMENT_ELEMENT_TYPE_ERROR", "A segment must have the element type SEGMENT.");
	public static final ErrorTag SEGMENT_INVARIANT_ERROR = makeErrorTag("SEGMENT_INVARIANT_ERROR", "A segment must be invariant.");
	public static final ErrorTag SEGMENT_MULTI_LINE_TEXT_ERROR = makeErrorTag("SEGMENT_MULTI_LINE_TEXT_ERROR", "A segment must hold a single line of text.");
	public static final ErrorTag SEGMENT_APPROVALS_ERROR = makeErrorTag("SEGMENT_APPROVALS_ERROR", "A segment cannot have approvals.");
	/**
	 * The table preview tags from here on take no arguments and report a missing piece needed to
	 * build the preview.
	 */
	public static final ErrorTag TABLE_CONTENT_NOT_FOUND = makeErrorTag(
	    "TABLE_CONTENT_NOT_FOUND",
	    "Table content not found.");

	public static final ErrorTag MASTER_LANGUAGE_NOT_FOUND = makeErrorTag(
	     "MASTER_LANGUAGE_NOT_FOUND",
	     "Master language not found.");

	public static final ErrorTag TABLE_LAYOUT_NOT_FOUND = makeErrorTag(
	     "TABLE_LAYOUT_NOT_FOUND",
	     "Table layout not found.");
	
	public static final ErrorTag MASTER_LAYOUT_NOT_FOUND = makeErrorTag(
             "MASTER_LAYOUT_NOT_FOUND",
             "Master layout not found.");

	public static final ErrorTag TABLE_CONTENT_PROJECT_NOT_FOUND = makeErrorTag(
	    "TABLE_CONTENT_PROJECT_NOT_FOUND",
	    "Table content project not found.");
	
	public static final ErrorTag PREVIEW_TEMPLATE_NOT_FOUND = makeErrorTag("PREVIEW_TEMPLATE_NOT_FOUND","Preview template not found.");

	public static final ErrorTag TABLE_CONTENT_NO_ELEMENTS = makeErrorTag("TABLE_CONTENT_NO_ELEMENTS", "Table content has no elements.");

	/**
	 * General failure of table preview generation, separate from the specific missing-part tags
	 * above it.
	 */
	public static final ErrorTag FAILED_TO_GENERATE = makeErrorTag("FAILED_TO_GENERATE", "Failed to generate the table preview.");
    
    /**
     * This tag and the next tell the user to save the table content document again so that the
     * missing preview width or height becomes available.
     */
    public static final ErrorTag PREVIEW_WIDTH_NOT_EXIST = makeErrorTag("PREVIEW_WIDTH_NOT_EXIST","Preview width is not available, please save the table content document again");
    
    public static final ErrorTag PREVIEW_HEIGHT_NOT_EXIST = makeErrorTag("PREVIEW_HEIGHT_NOT_EXIST","Preview height is not available, please save the table content document again");
}
