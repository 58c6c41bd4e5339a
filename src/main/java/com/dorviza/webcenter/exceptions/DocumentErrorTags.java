/*
 * Declares the error tags for document work such as naming, locking, moving, copying, deleting,
 * uploading and creating, as constants of a class that cannot be instantiated. Each tag pairs a
 * unique key with its message text, and a few also pass a third argument to makeErrorTag. Numbered
 * slots like {0} and {1} in a message are the values a caller supplies, such as a document or
 * project name; tags without slots take none.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class DocumentErrorTags extends ErrorTag {

    private static final long serialVersionUID = -7223566091605383748L;

    private DocumentErrorTags() {
    }

    /**
     * Scoped to one project, like NAMECONFLICTEXCEPTION_TAG; NONUNIQUEDOCNAMEEXCEPTION_TAG is the
     * system-wide counterpart.
     */
    public static final ErrorTag DOCALREADYEXISTSEXCEPTION_TAG = makeErrorTag("DOCALREADYEXISTSEXCEPTION_TAG",
            "There is already a document with that name in the project.");

    public static final ErrorTag NAMECONFLICTEXCEPTION_TAG = makeErrorTag("NAMECONFLICTEXCEPTION_TAG",
            "Request Denied. A document with that name already exists in the project.");

    /**
     * {0} is the conflicting document name.
     */
    public static final ErrorTag NAMECONFLICTEXCEPTION_SPECIFIC_TAG = makeErrorTag("NAMECONFLICTEXCEPTION_SPECIFIC_TAG",
            "Request Denied. A document with the name \"{0}\" already exists.");

    public static final ErrorTag NONUNIQUEDOCNAMEEXCEPTION_TAG = makeErrorTag("NONUNIQUEDOCNAMEEXCEPTION_TAG",
            "There is already a document with that name in the system.");

    /**
     * Covers a blank name, while DUPLICATEDOCNAMEMSG covers clashing names within one upload.
     */
    public static final ErrorTag INVALIDDOCNAMEMSG = makeErrorTag("INVALIDDOCNAMEMSG",
            "The Document name cannot be left blank. Enter a valid name.");

    public static final ErrorTag DUPLICATEDOCNAMEMSG = makeErrorTag("DUPLICATEDOCNAMEMSG",
            "You uploaded multiple documents with the same name. Enter a new name.");

    public static final ErrorTag ADD_PERSPECTIVE_EXCEPTION = makeErrorTag("ADD_PERSPECTIVE_EXCEPTION",
            "Unable to add perspective to document version.");

    public static final ErrorTag NO_CAPEREPORT_PERSPECTIVE_EXCEPTION = makeErrorTag("NO_CAPEREPORT_PERSPECTIVE_EXCEPTION",
            "Cannot view Cape report. No report was uploaded for this Cape file.");

    public static final ErrorTag URLCHECKOUTEXCEPTION_TAG = makeErrorTag("URLCHECKOUTEXCEPTION_TAG",
            "The document being locked is a URL and cannot be locked.");

    /**
     * Has exactly the same text as UNDOCHECKOUTFAILEDEXCEPTION_TAG, so only the key tells the two
     * failures apart.
     */
    public static final ErrorTag CHECKOUTFAILEDEXCEPTION_TAG = makeErrorTag("CHECKOUTFAILEDEXCEPTION_TAG",
            "The document requested is not locked.");

    public static final ErrorTag DOCCHECKEDOUTDOESNOTEXISTEXCEPTION_TAG = makeErrorTag("DOCCHECKEDOUTDOESNOTEXISTEXCEPTION_TAG",
            "The document being locked could not be found in the database.");

    public static final ErrorTag UNDOCHECKOUTFAILEDEXCEPTION_TAG = makeErrorTag("UNDOCHECKOUTFAILEDEXCEPTION_TAG",
            "The document requested is not locked.");

    /**
     * Both this tag and DELETEDDOCUMENT_TAG report a document that cannot be reached; this one
     * blames the database lookup, and the next blames permissions or deletion.
     */
    public static final ErrorTag INVALIDDOCUMENT_TAG = makeErrorTag("INVALIDDOCUMENT_TAG",
            "The document requested could not be found in the database.");

    public static final ErrorTag DELETEDDOCUMENT_TAG = makeErrorTag("DELETEDDOCUMENT_TAG",
            "You don't have view permissions on the Document or it was deleted.");

    public static final ErrorTag LIST_ERR_DELETION_LIST_DOC = makeErrorTag("LIST_ERR_DELETION_LIST_DOC",
            "Error when deleting the list document.");

    /**
     * Its third argument, "PERSPECTIVE_DOESNOTEXIST_TAG", differs from its key, unlike the
     * three-argument DOCREF tag below, where the two are the same.
     */
    public static final ErrorTag PERSPECTIVE_DOESNOTEXIST = makeErrorTag("PERSPECTIVE_DOESNOTEXIST",
            "The requested perspective does not exist.",
            "PERSPECTIVE_DOESNOTEXIST_TAG");

    /**
     * Blocks copying when any selected document is a Page List; ERROR_CANNOT_COPYLINK_PAGELIST
     * covers copying one as a link.
     */
    public static final ErrorTag PAGE_LIST_CANNOT_COPY = makeErrorTag("PAGE_LIST_CANNOT_COPY",
            "You cannot copy Page List documents. Please ensure that none of the selected documents is a Page List document");

    public static final ErrorTag DOCREF_DELERROR_HAS_DEPENDENCY = makeErrorTag("DOCREF_DELERROR_HAS_DEPENDENCY",
            "The document has a blocking document reference dependency.",
            "DOCREF_DELERROR_HAS_DEPENDENCY");

    /**
     * {0} is the document and {1} the project it is being deleted from.
     */
    public static final ErrorTag DOCREF_DELERROR_HAS_DEP_DETAILS = makeErrorTag("DOCREF_DELERROR_HAS_DEP_DETAILS",
            "Cannot delete Document {0} from Project {1} as it is in use by document reference attributes");

    /**
     * Has one slot only: {0} names the document, with no project.
     */
    public static final ErrorTag DOCREF_DELERROR_DOCUMENT = makeErrorTag("DOCREF_DELERROR_DOCUMENT",
            "Cannot delete Document {0} as it is in use as a document reference attribute.");

    /**
     * Blocks moving while approval is ongoing; ERR_CANNOT_MOVE_APP_ACTION_BLOCKING instead blocks
     * removal when approval actions exist.
     */
    public static final ErrorTag ERROR_CANNOT_MOVE__APPROVAL_ONGOING = makeErrorTag("ERROR_CANNOT_MOVE__APPROVAL_ONGOING",
            "Cannot move Document(s) because the Approval cycle is ongoing on one or more Documents.");

    public static final ErrorTag ERROR_CANNOT_MOVE_CHECKEDOUT = makeErrorTag("ERROR_CANNOT_MOVE_CHECKEDOUT",
            "You cannot move a locked Document.");

    public static final ErrorTag ERROR_CANNOT_COPYLINK_PAGELIST = makeErrorTag("ERROR_CANNOT_COPYLINK_PAGELIST",
            "Cannot copy as link PageList documents.");

    public static final ErrorTag ERR_CANNOT_MOVE_APP_ACTION_BLOCKING = makeErrorTag("ERR_CANNOT_MOVE_APP_ACTION_BLOCKING",
            "Cannot remove Document(s) from this Project because it has Approval actions.");

    public static final ErrorTag ERR_CANNOT_MOVE_DOC_ALREADY_IN_PROJECT = makeErrorTag("ERR_CANNOT_MOVE_DOC_ALREADY_IN_PROJECT",
            "Cannot move a Document because the Document version is already in the Project");

    public static final ErrorTag ERROR_CANNOT_LINK__APPROVAL_ONGOING = makeErrorTag("ERROR_CANNOT_LINK__APPROVAL_ONGOING",
            "Cannot link Document(s) because Approval is required on one or more Documents");

    /**
     * Copying and deleting inside an inactive project get separate tags, so each message names the
     * action that is blocked.
     */
    public static final ErrorTag ERR_DEL_COPY_DOC_WITHIN_INACTIVE_PROJECT_DOC_OPERATIONS_BLOCKING = makeErrorTag("ERR_DEL_COPY_DOC_WITHIN_INACTIVE_PROJECT_DOC_OPERATIONS_BLOCKING",
            "You do not have permission to copy the selected Document(s) within this Project as it is currently inactive.");

    public static final ErrorTag ERR_DEL_DOC_FROM_INACTIVE_PROJECT_DOC_OPERATIONS_BLOCKING = makeErrorTag("ERR_DEL_DOC_FROM_INACTIVE_PROJECT_DOC_OPERATIONS_BLOCKING",
            "You do not have permission to delete the selected Document(s) from this Project as it is currently inactive.");

    public static final ErrorTag ERROR_CANNOT_DEL_DOC_CHECKED_OUT = makeErrorTag("ERROR_CANNOT_DEL_DOC_CHECKED_OUT",
            "Cannot delete document(s) because one or more documents is currently locked.");

    /**
     * Covers linking a Text Content document from another project.
     */
    public static final ErrorTag TEXTCONTENT_DOCUMENT_CANNOT_BE_lINKED = makeErrorTag("TEXTCONTENT_DOCUMENT_CANNOT_BE_lINKED",
            "Text Content documents cannot be linked from different project.");


    /**
     * Two tags cover a failed Run Standard: this one for missing board information, and the next
     * for missing board information or dimensions.
     */
    public static final ErrorTag RUN_STANDARD_ERROR_BOARD_MISSING = makeErrorTag("RUN_STANDARD_ERROR_BOARD_MISSING",
            "Cannot Run a Standard using this document. The board information is missing or cannot be loaded.");

    public static final ErrorTag RUN_STANDARD_ERROR_INFO_MISSING = makeErrorTag("RUN_STANDARD_ERROR_INFO_MISSING",
            "Cannot Run a Standard using this document. The board information or dimensions are missing or cannot be loaded.");

    public static final ErrorTag DOCUMENT_VERSION_LOADING_FAILED = makeErrorTag("DOCUMENT_VERSION_LOADING_FAILED",
            "Failed to load Document Version.");

    /**
     * Covers a general upload or copy failure; the next tag is the same case narrowed to a wrong
     * folder.
     */
    public static final ErrorTag PROJ_DOC_UPLOAD_FAILED = makeErrorTag("PROJ_DOC_UPLOAD_FAILED",
            "Failed to upload or copy one or more documents to the project.");

    public static final ErrorTag PROJ_DOC_UPLOAD_FAILED_INVALID_FOLDER = makeErrorTag("PROJ_DOC_UPLOAD_FAILED_INVALID_FOLDER",
            "Failed to upload or copy one or more documents to the project due to the folder being incorrect");

    /**
     * Covers a template that failed to load, as opposed to one not found at all in the tag below.
     */
    public static final ErrorTag DOC_CREATION_DOC_TEMPLATE_LOADIND_FAILED = makeErrorTag("DOC_CREATION_DOC_TEMPLATE_LOADIND_FAILED",
            "Loading of document template failed during document creation.");

    public static final ErrorTag DOC_CREATION_DOC_TEMPLATE_NOT_FOUND = makeErrorTag("DOC_CREATION_DOC_TEMPLATE_NOT_FOUND",
            "Document template not found during document creation.");

    /**
     * {0} names the document whose creation failed.
     */
    public static final ErrorTag DOC_CREATION_DOC_CREATION_FAILED = makeErrorTag("DOC_CREATION_DOC_CREATION_FAILED",
            "Document creation failed for the following document: {0}.");

    /**
     * {0} names the document the custom thumbnail was meant for.
     */
    public static final ErrorTag PROJ_DOC_UPLOAD_THUMBNAIL_FAILED = makeErrorTag("PROJ_DOC_UPLOAD_THUMBNAIL_FAILED",
            "Failed to upload a custom thumbnail for: {0}");

    public static final ErrorTag DOCUMENT_NO_UPDATE_PERMISSION = makeErrorTag("DOCUMENT_NO_UPDATE_PERMISSION",
            "You do not have sufficient permissions to update Document '{0}'.");

    /**
     * Covers a document with no Attribute Category assigned and takes no arguments.
     */
    public static final ErrorTag NO_ATTR_CAT_FOUND = makeErrorTag("NO_ATTR_CAT_FOUND",
            "No Attribute Category assigned for document.");


}
