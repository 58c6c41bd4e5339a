package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.JWTLoginHandler;
import com.dorviza.wcr.sso.mgmt.LoginUtils;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.cache.AttributeUnitCache;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.json.JSONResponses;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.oauth.TokenInfo;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.Approval;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeTM;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderTM;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTM;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.util.VersionUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class collects utility methods used by multiple SDK actions and acts as a container for error codes. Most of its methods are static and can be called directly.
 * Each error code maps to one error message. The 'ShowError' methods build the error XML for a code.
 * The 'ShowSuccess' methods generate the success XML.
 */
public class SDKUtils {

    private static final Logger LOG = LogMgr.getLogger(SDKUtils.class);

    /**
     * Shows the version of webcenter in the SDK
     */
    public static String getVersionString() {
        return VersionUtils.webcenterVersion;
    }

    public static final String WCR_SDK_API_URL = "config/WCR_SDK_API.xml";
    public static final String WCR_SDK_API_XSLT = "xsl/xsltransforms/WCR_SDK_API-WADL.xsl";
    public static final String WCR_SDK_API_HELP_XSLT = "xsl/xsltransforms/WCR_SDK_API_helpgen.xsl";

    public static final String SDK_UNDEF_ERROR = "000";
    public static final String SDK_LOGIN_FAILED = "001";
    public static final String SDK_PARAM_MISSING = "002";
    public static final String SDK_WRONG_PARAM = "003";
    public static final String SDK_TOO_MANY_SESSIONS = "004";
    public static final String SDK_NOT_ALLOWED = "005";
    public static final String SDK_ALL_LICS_USED = "006";
    public static final String SDK_PASSWORD_EXPIRED = "007";
    public static final String SDK_FILE_NOT_FOUND = "008";
    public static final String SDK_NOT_ENOUGH_SPACE_ON_DISK = "009";

    public static final String SDK_PROJECT_EXISTS = "010";
    public static final String SDK_NO_PROJECT = "011";
    public static final String SDK_NO_PROJ_TEMPL = "012";
    public static final String SDK_PROJ_FAILED = "013";
    public static final String SDK_PROJ_LOAD_FAILED = "014";
    public static final String SDK_PROJNAME_EQ_TEMPLNAME = "015";
    public static final String SDK_PROJ_INVALID_MANAGER = "016";
    public static final String SDK_PROJ_DELETE_FAILED = "017";
    public static final String SDK_PROJ_NAME_CANNOT_BE_BLANK = "018";

    public static final String SDK_ILLEGAL_STATE_EXCEPTION = "019";

    public static final String SDK_DOC_EXISTS = "020";
    public static final String SDK_NO_DOC = "021";
    public static final String SDK_NO_DOC_FILESPEC = "022";
    public static final String SDK_DOC_NOT_ACCESSIBLE = "023";
    public static final String SDK_DOC_UNKNOWN_TYPE = "024";
    public static final String SDK_NO_DOC_THUMB = "025";
    public static final String SDK_NO_DOC_VIEWABLE = "026";
    public static final String SDK_VIEWFILES_NO_ACCESS = "027";
    public static final String SDK_NO_DOC_UPLOAD_PERM = "028";
    public static final String SDK_DOC_UPLOAD_FAILED = "029";

    public static final String SDK_USER_EXISTS = "030";
    public static final String SDK_NO_USER = "031";
    public static final String SDK_USER_DEPENDENCY = "032";
    public static final String SDK_USER_NOT_ACTIVE = "033";
    public static final String SDK_BLOCKING_USER_DEPENDENCY = "034";
    public static final String SDK_DOWNGRADE_USER_VIOLATION = "035";
    public static final String SDK_CANNOT_APPLY_TEMPL_USER = "036";
    public static final String SDK_USER_NOT_REGISTERED = "037";
    public static final String SDK_ADMIN_USER_EXCPT = "038";

    public static final String SDK_DUPLICATE_FILE = "039";
    public static final String SDK_DUPLICATE_DOCUMENT = "040";

    public static final String SDK_NO_ATTR = "041";
    public static final String SDK_ATTR_SAVE_FAILED = "042";
    public static final String SDK_NO_ATTR_EXIST = "043";
    public static final String SDK_NO_DOC_HAVING_ATTR_EXIST = "044";
    public static final String SDK_NO_PROJECT_HAVING_ATTR_EXIST = "045";

    public static final String SDK_NO_COMPANY = "051";
    public static final String SDK_NO_LOCATION = "054";
    public static final String SDK_COMP_LOC_BOND = "056";

    public static final String SDK_NO_CHAR = "061";

    public static final String SDK_CADX_FAILED = "071";

    public static final String SDK_GROUP_EXISTS = "080";
    public static final String SDK_NO_GROUP = "081";
    public static final String SDK_GROUP_DEPENDENCY = "082";
    public static final String SDK_GROUP_FAILED = "083";
    public static final String SDK_GROUP_OPERATION_FAILED = "084";
    public static final String SDK_ADMIN_GROUP_EXCPT = "088";
    public static final String SDK_GROUP_REPLACEMENT_FAILED = "085";
    public static final String SDK_UNDEF_WARNING = "086";
    public static final String SDK_UPDATE_WARNING = "087";
    public static final String SDK_FAILED_RESOLVE_WARNING = "089";

    public static final String SDK_NO_FOLDER = "091";
    public static final String SDK_NO_FOLDER_CREATION_PERM = "092";

    public static final String SDK_NO_PROJ_APPROVERS = "100";
    public static final String SDK_NO_DOC_APPROVERS = "101";
    public static final String SDK_APPR_ADD_FAILED = "102";
    public static final String SDK_APPR_REMOVE_FAILED = "103";
    public static final String SDK_NO_APPR_STAGE = "104";
    public static final String SDK_APPR_STAGE_EXISTS = "105";
    public static final String SDK_LAST_APPR_STAGE = "106";
    public static final String SDK_APPR_ACTION_FAILED = "110";
    public static final String SDK_APPR_IS_RUNNING = "111";
    public static final String SDK_NO_APPR_RUNNING = "112";
    public static final String SDK_APPR_DUEDATE_RO = "118";

    public static final String SDK_WCTASK_EXISTS = "120";
    public static final String SDK_NO_WCTASK = "121";
    public static final String SDK_WCTASK_SAVE_FAILED = "122";
    public static final String SDK_WCTASK_FAILED = "123";
    public static final String SDK_WCTASK_STATUS_FAILED = "124";
    public static final String SDK_WCTASK_DEL_FAILED = "127";
    public static final String SDK_WCTASK_WRONG_STATUS = "128";
    public static final String SDK_WCTASK_DOC_FAILED = "129";
    public static final String SDK_NO_WCTASK_TYPE = "131";
    public static final String SDK_WCTASK_TYPE_SAVE_FAILED = "132";
    public static final String SDK_WCTASK_TYPE_EXPORT_FAILED = "133";
    public static final String SDK_WCTASK_TYPE_LOAD_FAILED = "137";
    public static final String SDK_PCM_INVALID_JSON_STRING = "138";

    public static final String SDK_NO_USER_PROFILE = "141";

    public static final String SDK_WCTASK_WORKFLOW_EXISTS = "150";
    public static final String SDK_NO_WCTASK_WORKFLOW = "151";
    public static final String SDK_DOC_TASK_LOAD_FAILED = "152";
    public static final String SDK_NO_WCTASK_WF_REPORT = "154";

    public static final String SDK_NO_ANNOTATIONS = "161";

    public static final String SDK_NO_WCREPORT = "171";
    public static final String SDK_NO_WCREPORT_SETUP = "172";
    public static final String SDK_WCREPORT_RUN_FAILED = "175";
    public static final String SDK_WCREPORT_UPLOAD_FAILED = "179";

    public static final String SDK_EMPTY_FILE = "180";

    public static final String SDK_NO_ROLE = "181";
    public static final String SDK_ROLE_FAILED = "183";
    public static final String SDK_ROLE_DEPENDENCY = "186";

    public static final String SDK_NO_ATTR_CAT = "191";
    public static final String SDK_ATTR_CAT_CHANGE_FAILED = "195";
    public static final String SDK_ATTR_CAT_EXPORT_FAILED = "196";

    public static final String SDK_NO_TASK_MGMNT_LIC = "201";
    public static final String SDK_NO_ADV_APPR_LIC = "202";
    public static final String SDK_NO_REPORTING_LIC = "203";
    public static final String SDK_NO_ADVANCED_COLOR_LIC = "207";
    public static final String SDK_THUMBNAIL_UPDATE_FAILED = "204";
    public static final String SDK_THUMBNAIL_NOT_AN_IMAGE = "205";
    public static final String SDK_THUMBNAIL_TOOLARGE = "206";

    public static final String SDK_TEXTCONTENT_PARSING_ERROR = "251";
    public static final String SDK_TEXTCONTENT_XML_VALIDATION_ERROR = "252";
    public static final String SDK_TEXTCONTENT_IO_ERROR = "253";
    public static final String SDK_TEXTCONTENT_SAVE_ERROR = "254";
    public static final String SDK_INVALID_EXCEL_FORMAT = "255";
    public static final String SDK_AUTOTEXTREFERENCE_NO_CONTENT_DOCREF = "256";
    public static final String SDK_AUTOTEXTREFERENCE_VALIDATION_ERROR = "257";
    public static final String SDK_AUTOTEXTREFERENCE_INCONSISTENT_LIBRARY_ERROR = "258";
    public static final String SDK_AUTOTEXTREFERENCE_UPDATE_LIBRARY_ERROR = "259";
    public static final String SDK_AUTOTEXTREFERENCE_NO_MATCHING_CONTENT_IN_LIB = "260";
    public static final String SDK_TEXTCONTENT_GS1_GEN_FAILED = "261";

    public static final String SDK_PUBLICSEARCHSDK_NOSUCHSAVEDSEARCH = "240";
    public static final String SDK_PUBLICSEARCHSDK_SEARCHHASSMARTNAMES = "241";
    public static final String SDK_PUBLICSEARCHSDK_INVALIDSEARCHFIELD = "242";
    public static final String SDK_PUBLICSEARCHSDK_SEARCH_FAILED_UNKNOWN = "245";
    public static final String SDK_PUBLICSEARCHSDK_PARSINGFAILED = "246";
    public static final String SDK_PUBLICSEARCHSDK_NOTSTARTED = "247";

    public static final String SDK_LIST_UNKNOWNTYPE = "210";
    public static final String SDK_LIST_UNKNOWNLIST = "211";
    public static final String SDK_LIST_UNKNOWNINPUTCOL = "212";
    public static final String SDK_LIST_UNKNOWNOUTPUTCOL = "213";
    public static final String SDK_LIST_UNKNOWNOUTPUTTYPE = "214";

    public static final String SDK_SC_CONTENT_CONVERSION_FAILED = "270";
    public static final String SDK_ICXML_GEN_FAILED = "271";
    public static final String SDK_NO_ATTR_CAT_FOUND = "272";
    public static final String SDK_NO_REF_DOC_FOUND = "273";
    public static final String SDK_INVALID_INPUT_DOC = "274";

    public static final String SDK_INVALID_OPERATION = "301";

    public static final String SDK_NO_LUCENE = "511";
    public static final String SDK_NO_SEARCH_RESULTS = "512";
    public static final String SDK_SEARCH_OUTOFRANGE = "513";
    public static final String SDK_CHECKOUT_FAILED = "514";
    public static final String SDK_UNDO_CHECKOUT_FAILED = "515";
    public static final String SDK_CHECKIN_FAILED = "516";

    public static final String SDK_NO_EJB_AVAILABLE = "518";
    public static final String SDK_EXCEPTION = "519";

    public static final String SDK_DOC_LOCKED = "520";
    public static final String SDK_LUCENE_PARSER_FAILED = "521";

    public static final String SDK_FAVORITE_PROJ_ADD_FAILED = "522";
    public static final String SDK_FAVORITE_PROJ_DEL_FAILED = "523";

    public static final String SDK_DOCCHECKEDOUT_DOESNOTEXIST = "524";
    public static final String SDK_CHECKIN_WRONG_OWNER_FAILED = "525";

    public static final String SDK_NO_CHANGE_BOM_PERM = "526";

    public static final String SDK_NO_UPDATE_DOC_PERM = "527";


    public static final String SDK_INVALID_HTTP_METHOD = "605";

    // System related messages.
    public static final String SDK_SUCCESS = "999";

    public static final HashMap<String, String> ErrorCodes = new HashMap<>();

    static {
        // error constants should be unique
        ErrorCodes.put(SDK_UNDEF_ERROR, "Undefined error");
        ErrorCodes.put(SDK_LOGIN_FAILED, "User login failed");
        ErrorCodes.put(SDK_PARAM_MISSING, "One or more mandatory parameters were not specified");
        ErrorCodes.put(SDK_WRONG_PARAM, "Invalid parameter format and/or value");
        ErrorCodes.put(SDK_TOO_MANY_SESSIONS, "The maximum number of open sessions for the user reached");
        ErrorCodes.put(SDK_NOT_ALLOWED, "Insufficient privileges");
        ErrorCodes.put(SDK_ALL_LICS_USED, "All licenses currently used");
        ErrorCodes.put(SDK_PASSWORD_EXPIRED, "User password expired");
        ErrorCodes.put(SDK_FILE_NOT_FOUND, "One or more data files cannot be found or read");
        ErrorCodes.put(SDK_NOT_ENOUGH_SPACE_ON_DISK, "Not enough space left on disk");
        ErrorCodes.put(SDK_PROJECT_EXISTS, "Project name already exists");
        ErrorCodes.put(SDK_NO_PROJECT, "Specified project doesn't exist");
        ErrorCodes.put(SDK_NO_PROJ_TEMPL, "Project template cannot be loaded");
        ErrorCodes.put(SDK_PROJ_FAILED, "Project cannot be created/modified");
        ErrorCodes.put(SDK_PROJ_LOAD_FAILED, "One or more projects cannot be loaded");
        ErrorCodes.put(SDK_PROJNAME_EQ_TEMPLNAME, "The project name equals the template name");
        ErrorCodes.put(SDK_PROJ_INVALID_MANAGER, "Invalid Project Manager for Project.");
        ErrorCodes.put(SDK_PROJ_DELETE_FAILED, "Project cannot be deleted");
        ErrorCodes.put(SDK_PROJ_NAME_CANNOT_BE_BLANK, "Project name cannot be blank");
        ErrorCodes.put(SDK_ILLEGAL_STATE_EXCEPTION, "Encountered an invalid state during execution");
        ErrorCodes.put(SDK_DOC_EXISTS, "Document name already exists");
        ErrorCodes.put(SDK_NO_DOC, "Specified document doesn't exist");
        ErrorCodes.put(SDK_NO_DOC_FILESPEC, "Document filespec was not send in the request");
        ErrorCodes.put(SDK_DOC_NOT_ACCESSIBLE, "Document filespec is not accessible by the application server");
        ErrorCodes.put(SDK_DOC_UNKNOWN_TYPE, "The document type of this document is unknown");
        ErrorCodes.put(SDK_NO_DOC_THUMB, "Specified document has no thumbnail assigned");
        ErrorCodes.put(SDK_NO_DOC_VIEWABLE, "None of selected files are viewable in the viewer");
        ErrorCodes.put(SDK_VIEWFILES_NO_ACCESS, "View files of this document are not accessible");
        ErrorCodes.put(SDK_NO_DOC_UPLOAD_PERM, "No permissions to upload document to the project");
        ErrorCodes.put(SDK_DOC_UPLOAD_FAILED, "Failed to upload the document to the project");
        ErrorCodes.put(SDK_USER_EXISTS, "User name already exists");
        ErrorCodes.put(SDK_NO_USER, "Specified user doesn't exist");
        ErrorCodes.put(SDK_USER_DEPENDENCY, "Specified user has dependencies. To delete such user add 'forcedelete=1'");
        ErrorCodes.put(SDK_USER_NOT_ACTIVE, "User is not active");
        ErrorCodes.put(SDK_BLOCKING_USER_DEPENDENCY, "Cannot perform requested action. Specified user has blocking dependencies");
        ErrorCodes.put(SDK_DOWNGRADE_USER_VIOLATION, "Cannot downgrade user's role (Administrator/Project Manager/Project Creator) using the SDK");
        ErrorCodes.put(SDK_CANNOT_APPLY_TEMPL_USER, "Cannot apply user settings from template user");
        ErrorCodes.put(SDK_USER_NOT_REGISTERED, "User is not registered");
        ErrorCodes.put(SDK_ADMIN_USER_EXCPT, "Requested operation can't be done for ADMIN user");

        ErrorCodes.put(SDK_NO_ATTR, "Specified attribute doesn't exist");
        ErrorCodes.put(SDK_ATTR_SAVE_FAILED, "Attribute can't be changed to specified value");
        ErrorCodes.put(SDK_NO_ATTR_EXIST, "No Attributes were found");
        ErrorCodes.put(SDK_NO_DOC_HAVING_ATTR_EXIST, "No document having specified Attribute exists");
        ErrorCodes.put(SDK_NO_PROJECT_HAVING_ATTR_EXIST, "No project having specified Attribute exists");

        ErrorCodes.put(SDK_NO_COMPANY, "Specified company doesn't exist");
        ErrorCodes.put(SDK_NO_LOCATION, "Specified location doesn't exist");
        ErrorCodes.put(SDK_COMP_LOC_BOND, "Company and location must be specified both or none");

        ErrorCodes.put(SDK_NO_CHAR, "Specified characteristic doesn't exist");

        ErrorCodes.put(SDK_CADX_FAILED, "Cad-X server problem");

        ErrorCodes.put(SDK_GROUP_EXISTS, "Group name already exists");
        ErrorCodes.put(SDK_NO_GROUP, "Specified group doesn't exist");
        ErrorCodes.put(SDK_GROUP_DEPENDENCY, "Group cannot be deleted because it has dependencies");
        ErrorCodes.put(SDK_GROUP_FAILED, "Group cannot be created");
        ErrorCodes.put(SDK_GROUP_OPERATION_FAILED, "Group operation failed");
        ErrorCodes.put(SDK_ADMIN_GROUP_EXCPT, "Requested operation can't be done for ADMIN group");
        ErrorCodes.put(SDK_GROUP_REPLACEMENT_FAILED, "Placeholder group cannot be replaced");
        ErrorCodes.put(SDK_UNDEF_WARNING, "Undefined warning");
        ErrorCodes.put(SDK_UPDATE_WARNING, "Update Failure warning");
        ErrorCodes.put(SDK_FAILED_RESOLVE_WARNING, "SmartName resolve failed warning");

        ErrorCodes.put(SDK_ROLE_FAILED, "Role cannot be created");
        ErrorCodes.put(SDK_NO_FOLDER, "Specified folder cannot be found");
        ErrorCodes.put(SDK_NO_FOLDER_CREATION_PERM, "No permission to create a folder");

        ErrorCodes.put(SDK_NO_PROJ_APPROVERS, "No project approvers defined");
        ErrorCodes.put(SDK_NO_DOC_APPROVERS, "No document approvers defined");
        ErrorCodes.put(SDK_NO_APPR_STAGE, "Approval stage with specified name doesn't exist");
        ErrorCodes.put(SDK_APPR_STAGE_EXISTS, "Approval stage with specified name already exists");
        ErrorCodes.put(SDK_APPR_ADD_FAILED, "One or more approvers cannot be added");
        ErrorCodes.put(SDK_APPR_REMOVE_FAILED, "One or more approvers cannot be removed");
        ErrorCodes.put(SDK_LAST_APPR_STAGE, "Cannot remove last approval stage");
        ErrorCodes.put(SDK_APPR_ACTION_FAILED, "Approval action failed");
        ErrorCodes.put(SDK_APPR_IS_RUNNING, "Approval cycle is running. Its settings cannot be changed now");
        ErrorCodes.put(SDK_NO_APPR_RUNNING, "The document has no approval cycle running");
        ErrorCodes.put(SDK_APPR_DUEDATE_RO, "Approval due date cannot be changed");

        ErrorCodes.put(SDK_WCTASK_EXISTS, "Project task name already exists");
        ErrorCodes.put(SDK_NO_WCTASK, "Specified task(s) not found or cannot be accessed");
        ErrorCodes.put(SDK_WCTASK_SAVE_FAILED, "Project task cannot be saved");
        ErrorCodes.put(SDK_WCTASK_FAILED, "Project task cannot be created");
        ErrorCodes.put(SDK_WCTASK_STATUS_FAILED, "Status of project task cannot be changed");
        ErrorCodes.put(SDK_WCTASK_DEL_FAILED, "Deletion of project task(s) failed");
        ErrorCodes.put(SDK_WCTASK_WRONG_STATUS, "Specified project task status doesn't exist");
        ErrorCodes.put(SDK_WCTASK_DOC_FAILED, "Specified document cannot be (un)linked to/from task");
        ErrorCodes.put(SDK_NO_WCTASK_TYPE, "Specified project task type doesn't exist");
        ErrorCodes.put(SDK_WCTASK_TYPE_SAVE_FAILED, "One or more task type properties cannot be saved");
        ErrorCodes.put(SDK_WCTASK_TYPE_EXPORT_FAILED, "One or more task types cannot be exported");
        ErrorCodes.put(SDK_WCTASK_TYPE_LOAD_FAILED, "One or more task type properties cannot be loaded");
        ErrorCodes.put(SDK_PCM_INVALID_JSON_STRING, "Invalid JSON String, Cannot process");

        ErrorCodes.put(SDK_NO_USER_PROFILE, "One or more specified user preferences don't exist");

        ErrorCodes.put(SDK_WCTASK_WORKFLOW_EXISTS, "Workflow definition for the task (type) already exists");
        ErrorCodes.put(SDK_NO_WCTASK_WORKFLOW, "Workflow definition for the task (type) doesn't exist");
        ErrorCodes.put(SDK_DOC_TASK_LOAD_FAILED, "View data creation task for given document cannot be loaded");
        ErrorCodes.put(SDK_NO_WCTASK_WF_REPORT, "Workflow report for the task doesn't exist");

        ErrorCodes.put(SDK_NO_ROLE, "Specified role doesn't exist");
        ErrorCodes.put(SDK_ROLE_DEPENDENCY, "Role cannot be deleted because it has dependencies");

        ErrorCodes.put(SDK_NO_ANNOTATIONS, "No annotations found");

        ErrorCodes.put(SDK_NO_WCREPORT, "Specified custom report doesn't exist");
        ErrorCodes.put(SDK_NO_WCREPORT_SETUP, "Specified custom report output definition doesn't exist");
        ErrorCodes.put(SDK_WCREPORT_RUN_FAILED, "Run custom report failed");
        ErrorCodes.put(SDK_WCREPORT_UPLOAD_FAILED, "Upload custom report failed");

        ErrorCodes.put(SDK_NO_ATTR_CAT, "Specified attribute category doesn't exist");
        ErrorCodes.put(SDK_ATTR_CAT_CHANGE_FAILED, "Attribute category change failed");
        ErrorCodes.put(SDK_ATTR_CAT_EXPORT_FAILED, "Attribute category export failed");

        ErrorCodes.put(SDK_NO_TASK_MGMNT_LIC, "No license for task management");
        ErrorCodes.put(SDK_NO_ADV_APPR_LIC, "No license for advanced approval");
        ErrorCodes.put(SDK_NO_REPORTING_LIC, "No license for reporting");
        ErrorCodes.put(SDK_NO_ADVANCED_COLOR_LIC, "No license for advanced color functionality");
        ErrorCodes.put(SDK_THUMBNAIL_UPDATE_FAILED, "Failed to update the thumbnail");
        ErrorCodes.put(SDK_THUMBNAIL_NOT_AN_IMAGE, "Thumbnail is not an image");
        ErrorCodes.put(SDK_THUMBNAIL_TOOLARGE, "Thumbnail size is too large");

        ErrorCodes.put(SDK_PUBLICSEARCHSDK_NOSUCHSAVEDSEARCH, "Saved Search not found");
        ErrorCodes.put(SDK_PUBLICSEARCHSDK_SEARCHHASSMARTNAMES, "Saved Search has SmartNames enabled");
        ErrorCodes.put(SDK_PUBLICSEARCHSDK_INVALIDSEARCHFIELD, "Unexpected id of search field");
        ErrorCodes.put(SDK_PUBLICSEARCHSDK_SEARCH_FAILED_UNKNOWN, "Search failed for an unknown reason");
        ErrorCodes.put(SDK_PUBLICSEARCHSDK_PARSINGFAILED, "The Search has failed. This could be due to invalid characters in the search parameters.");
        ErrorCodes.put(SDK_PUBLICSEARCHSDK_NOTSTARTED, "Searching is disabled or did not start yet");

        ErrorCodes.put(SDK_LIST_UNKNOWNTYPE, "Unknown List type");
        ErrorCodes.put(SDK_LIST_UNKNOWNLIST, "List does not exist");
        ErrorCodes.put(SDK_LIST_UNKNOWNINPUTCOL, "Input column does not exist");
        ErrorCodes.put(SDK_LIST_UNKNOWNOUTPUTCOL, "Output column does not exist");
        ErrorCodes.put(SDK_LIST_UNKNOWNOUTPUTTYPE, "Unknown output type");

        ErrorCodes.put(SDK_DUPLICATE_FILE, "Duplicate File");
        ErrorCodes.put(SDK_DUPLICATE_DOCUMENT, "Duplicate Document");
        ErrorCodes.put(SDK_EMPTY_FILE, "No Content Found");
        ErrorCodes.put(SDK_TEXTCONTENT_PARSING_ERROR, "Content Parsing Failed");
        ErrorCodes.put(SDK_TEXTCONTENT_XML_VALIDATION_ERROR, "Content Validation Failed");
        ErrorCodes.put(SDK_TEXTCONTENT_IO_ERROR, "Content IO Error");
        ErrorCodes.put(SDK_TEXTCONTENT_SAVE_ERROR, "Content Save Error");
        ErrorCodes.put(SDK_INVALID_EXCEL_FORMAT, "Excel file format to create content is invalid");
        ErrorCodes.put(SDK_AUTOTEXTREFERENCE_NO_CONTENT_DOCREF, "Artwork does not have any TextContent document referenced to a Document Reference Attribute");
        ErrorCodes.put(SDK_AUTOTEXTREFERENCE_VALIDATION_ERROR, "Artwork TextContent validation failed while creating AutoTextReference");
        ErrorCodes.put(SDK_AUTOTEXTREFERENCE_INCONSISTENT_LIBRARY_ERROR, "Artwork TextContent is inconsistent or has multiple matches with library TextContent(s)");
        ErrorCodes.put(SDK_AUTOTEXTREFERENCE_UPDATE_LIBRARY_ERROR, "Failed to copy/update Artwork TextContent(s) to library Project");
        ErrorCodes.put(SDK_AUTOTEXTREFERENCE_NO_MATCHING_CONTENT_IN_LIB, "No Matching TextContent document found in Library");
        ErrorCodes.put(SDK_TEXTCONTENT_GS1_GEN_FAILED, "GS1 generation for Text Content failed");

        ErrorCodes.put(SDK_SC_CONTENT_CONVERSION_FAILED, "Failed to creating XHTML");
        ErrorCodes.put(SDK_ICXML_GEN_FAILED, "ICXML generation for SC Content failed");
        ErrorCodes.put(SDK_NO_ATTR_CAT_FOUND, "No attribute category assigned");
        ErrorCodes.put(SDK_NO_REF_DOC_FOUND, "No content files referenced");
        ErrorCodes.put(SDK_INVALID_INPUT_DOC, "Invalid input document");

        ErrorCodes.put(SDK_INVALID_OPERATION, "Invalid operation");

        // WCF search errors
        ErrorCodes.put(SDK_NO_LUCENE, "Crawler is not running");
        ErrorCodes.put(SDK_NO_SEARCH_RESULTS, "No search results");
        ErrorCodes.put(SDK_SEARCH_OUTOFRANGE, "Search is out of range");
        // check in-out
        ErrorCodes.put(SDK_CHECKOUT_FAILED, "Checkout failed");
        ErrorCodes.put(SDK_UNDO_CHECKOUT_FAILED, "Undo Checkout failed");
        ErrorCodes.put(SDK_CHECKIN_FAILED, "Checkin failed");
        // general exception
        ErrorCodes.put(SDK_NO_EJB_AVAILABLE, "Cannot instantiate EJB.");
        ErrorCodes.put(SDK_EXCEPTION, "General exception.");
        // lock
        ErrorCodes.put(SDK_DOC_LOCKED, "Document is locked.");
        // parser
        ErrorCodes.put(SDK_LUCENE_PARSER_FAILED, "Search parser failed.");

        ErrorCodes.put(SDK_FAVORITE_PROJ_ADD_FAILED, "Project is already in favorites");
        ErrorCodes.put(SDK_FAVORITE_PROJ_DEL_FAILED, "Project is not in favorites");

        ErrorCodes.put(SDK_DOCCHECKEDOUT_DOESNOTEXIST, "The document being locked could not be found in the database");
        ErrorCodes.put(SDK_CHECKIN_WRONG_OWNER_FAILED, "The document is not locked by you");

        ErrorCodes.put(SDK_NO_CHANGE_BOM_PERM, "No permission to change BOM");
        ErrorCodes.put(SDK_NO_UPDATE_DOC_PERM, "No permission to update Document properties");

        ErrorCodes.put(SDK_INVALID_HTTP_METHOD, "Wrong HTTP Method");

        // System related messages.
        ErrorCodes.put(SDK_SUCCESS, "Success");
    }

    /**
     * Displays the status of a successful SDK operation. The message is retrieved from the code in the hashMap.
     *
     * @param code code of the success situation
     * @return the success XML
     */
    public static String ShowSuccess(String code) {
        String msg = ErrorCodes.get(code);

        StringBuffer res = new StringBuffer();
        res.append("<success>\r\n");
        res.append("<code>" + XMLUtils.encodeXml(code) + "</code>\r\n");
        res.append("<message>" + XMLUtils.encodeXml(msg) + "</message>\r\n");
        res.append("</success>");
        return res.toString();
    }

    /**
     * Displays the error message. Status code - message are retrieved from the unique codes of the hashMap.
     *
     * @param code code of the error
     * @return the error XML
     */
    public static String ShowError(String code) {
        return _ShowError(code, ErrorCodes.get(code), null);
    }

    /**
     * Displays the error message. Status code - message are retrieved from the unique codes of the hashMap.
     *
     * @param code code of the error
     * @param msg  the detailed message added to the one retrieved from the code
     * @return the error XML
     */
    public static String ShowError(String code, String msg) {
        if (msg == null) {
            msg = "";
        }
        return _ShowError(code, ErrorCodes.get(code) + ". Detail: " + msg, null);
    }

    /**
     * Displays the error message. Status code - message are retrieved from the unique codes of the hashMap.
     *
     * @param code     code of the error
     * @param msg      the detailed message added to the one retrieved from the code
     * @param JsonType Do we return as JSON or XML
     * @return the error XML
     */
    public static String ShowError(String code, String msg, Boolean JsonType) {
        if (msg == null) {
            msg = "";
        }
        if (JsonType) {
            return JSONResponses.toJSONError(code, msg);
        } else {
            return _ShowError(code, ErrorCodes.get(code) + ". Detail: " + msg, null);
        }
    }

    /**
     * Displays the error message. Status code - message are retrieved from the unique codes of the hashMap.
     *
     * @param code    code of the error
     * @param msg     the detailed message added to the one retrieved from the code
     * @param details optional details element
     * @return the error XML
     */
    public static String ShowError(String code, String msg, String details) {
        if (msg == null) {
            msg = "";
        }
        return _ShowError(code, ErrorCodes.get(code) + ". Detail: " + msg, details);
    }

    /**
     * Display an error based on a WebCenterRemoteException
     *
     * @param code the error code
     * @param ex   the WebCenterRemoteException
     * @return the error XML
     */
    public static String ShowError(String code, WebCenterRemoteException ex) {
        return ShowError(code, null, ex);
    }

    public static String ShowError(String code, String addonMessage, WebCenterRemoteException ex) {
        String messageString;
        if ("000".equals(code)) {
            messageString = "";
        } else {
            messageString = ErrorCodes.get(code) + ". ";
        }

        if (StringUtils.checkForValue(addonMessage)) {
            messageString += addonMessage;
        }

        Map<String, String> langMap = LanguageMgr.getInstance().getLangMap("en");
        messageString += ex.getTag().render(langMap);

        String detail = ex.getMessage();
        if (StringUtils.checkForValue(detail)) {
            messageString += " Detail: " + detail;
        }

        return _ShowError(code, messageString, null);
    }

    /**
     * Displays the error message. Here the message is retrieved from the languagemanager so have to pass the LanguageTag Key
     *
     * @param code     code of the error
     * @param errorTag Key for the language
     * @return the error XML
     */
    public static String ShowErrorTag(String code, String errorTag) {
        String errorBase, messageString;
        errorBase = ErrorCodes.get(code);
        messageString = LanguageMgr.getStr("en", errorTag);
        return _ShowError(code, errorBase + " Detail: " + messageString, null);
    }

    /**
     * This method retrieves error message based the errortag and code passed. This messages will not have the base error code messages appended to it. This is used when the actual error messages details are required, rather than the high level concatenated error.
     *
     * @param code     The error code
     * @param errorTag the tag to retrieve the message
     * @return the error XML
     */
    public static String ShowErrorTagNoDetails(String code, String errorTag) {
        String messageString = LanguageMgr.getStr("en", errorTag);
        return _ShowError(code, messageString, null);
    }

    /**
     * Displays the error message. Detail is retrieved from exception.
     *
     * @param code code of the error
     * @param ex   exception
     * @return the error XML
     */
    public static String ShowError(String code, Exception ex) {
        String detail = ex.toString();

        if (detail == null) {
            return _ShowError(code, ErrorCodes.get(code), null);
        } else {
            return _ShowError(code, ErrorCodes.get(code) + ". Detail: " + detail, null);
        }
    }

    /**
     * Displays an error message with a custom message.
     *
     * @param code code of the error
     * @param msg  custom message
     * @param ex   exception
     * @return the error XML
     */
    public static String ShowCustomError(String code, String msg, Exception ex) {
        String detail = null;

        if (ex != null) {
            detail = ex.toString();
        }
        if (detail == null) {
            return _ShowError(code, msg, null);
        } else {
            return _ShowError(code, msg + ". Detail: " + detail, null);
        }
    }

    /**
     * Displays the error message. Here the message is retrieved from the languagemanager so have to pass the LanguageTag Key
     *
     * @param code               code of the error
     * @param messageLanguageTag Key for the language
     * @param session            the current HttpSession session
     * @return the error XML
     */
    public static String ShowError(String code, String messageLanguageTag, HttpSession session) {
        String errorBase, messageString;
        errorBase = ErrorCodes.get(code);
        messageString = LanguageMgr.getStr(LoginMgr.getLoginMgr(session).getLangKey(session), messageLanguageTag);
        return _ShowError(code, errorBase + ". Detail: " + messageString, null);
    }

    /**
     * Contains the logic to write the error xml in a structure required by webcenter
     *
     * @param code    code of the error
     * @param msg     the detailed message added to the one retrieved from the code
     * @param details additionalDetails
     * @return the error XML
     */
    private static String _ShowError(String code, String msg, String details) {

        // Log the error
        String errMsgStr = "SDK error " + code + ": " + msg;
        LogUtils.LogSDKError(errMsgStr);

        StringBuffer res = new StringBuffer();

        res.append("<error>\r\n");
        res.append("<code>" + XMLUtils.encodeXml(code) + "</code>\r\n");
        res.append("<message>" + XMLUtils.encodeXml(msg) + "</message>\r\n");
        if (details != null) {
            res.append("<details>" + XMLUtils.encodeXml(details) + "</details>\r\n");
        }
        res.append("</error>");

        return res.toString();
    }

    public static String appendErrorDetails(StringBuffer errMsg, String details) {
        // Insert the details element before the closing error tag
        if (errMsg.lastIndexOf("</error>") > 0) {
            return errMsg.insert(errMsg.lastIndexOf("</error>"), "<details>" + XMLUtils.encodeXml(details) + "</details>\r\n").toString();
        }
        return errMsg.toString();
    }

    /**
     * Displays the error message as string. Status code - message are retrieved from the unique codes of the hashMap as well as the details are displayed
     *
     * @param code    code of the error
     * @param details additionalDetails
     * @return the error as a string
     */
    public static String ShowErrorAsString(String code, String details) {
        return _ShowErrorAsString(code, ErrorCodes.get(code), details);
    }

    /**
     * Writes the error as a string.
     *
     * @param code    code of the error
     * @param msg     the detailed message added to the one retrieved from the code
     * @param details additionalDetails
     * @return The error as a string
     */
    private static String _ShowErrorAsString(String code, String msg, String details) {
        String result;

        if (!StringUtils.checkForValue(code)) {
            code = SDK_UNDEF_ERROR;
        }

        if (!StringUtils.checkForValue(msg)) {
            msg = "";
        }

        String detailsPart = "";
        if (StringUtils.checkForValue(details)) {
            detailsPart = " Details: " + details;
        }

        result = "SDK error " + code + ": " + msg + "." + detailsPart;

        LogMgr.getLogger(SDKUtils.class).log(Level.SEVERE, result);

        return result;
    }

    /**
     * Returns all information that is store within a request
     *
     * @param request     the current HttpServletRequest request
     * @param session     the current HttpSession session
     * @param application the current ServletContext application
     * @param savedParams previously saved request parameters
     * @return the request parameters
     */
    public static Properties getRequestParams(HttpServletRequest request, HttpSession session, ServletContext application, Properties savedParams) {
        if (savedParams != null && savedParams.size() > 0) {
            return (Properties) savedParams.clone();
        } else {
            // Normalize the parameters
            return RequestUtils.normalizeRequestParams(request, session, application);
        }
    }


    /**
     * Returns a parameter String out of the specified parameter name from the request
     *
     * @param requestParams
     * @param parameter
     * @return
     */
    public static String getParamFromRequestParams(Properties requestParams, String parameter) {
        String lowerCaseParam = parameter.toLowerCase();

        String[] parameterArray;
        String result = null;

        // check if parameter is stored in request
        if (requestParams.containsKey(lowerCaseParam)) {
            parameterArray = (String[]) requestParams.get(lowerCaseParam);
            // simply take the first part of the String array
            result = parameterArray[0];
        }

        return result;
    }

    /**
     * Returns the specified User object
     *
     * @param loginID   the ID of the given Login User.
     * @param userID    database ID of the User which will be retrieved
     * @param errorMsg  returned error message
     * @param userTM    the current UserTM EJB
     * @return User
     */
    public static User getUserByID(String loginID, String userID, StringBuffer errorMsg, UserTM userTM) {

        errorMsg.setLength(0);
        User user = null;
        try {
            user = userTM.findById(loginID, userID);
        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_USER, ex));
            return null;
        }
        if (user == null || !user.isLoaded() || user.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_USER));
            return null;
        } else {
            return user;
        }
    }

    /**
     * Returns the specified User object
     *
     * @param loginID   the ID of the given Login User.
     * @param userName  User login
     * @param errorMsg  returned error message
     * @param userTM    the current UserTM EJB
     * @return User
     */

    public static User getUserByName(String loginID, String userName, StringBuffer errorMsg, UserTM userTM) {
        errorMsg.setLength(0);
        User user = null;
        try {
            user = userTM.findUserByCompanyNameAndUserName(loginID, null, userName);
        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_USER, ex));
            return null;
        }
        if (user == null || !user.isLoaded() || user.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_USER));
            return null;
        } else {
            return user;
        }
    }

    public static User getUserByIDOrName(String loginID, String userID, String userName, StringBuffer errorMsg, UserTM userTM) {
        User user = null;
        if (StringUtils.checkForValue(userID)) {
            user = SDKUtils.getUserByID(loginID, userID, errorMsg, userTM);
        } else if (StringUtils.checkForValue(userName)) {
            user = SDKUtils.getUserByName(loginID, userName, errorMsg, userTM);
        }

        return user;
    }


    /**
     * Returns the UserView specified by an ID or the user login
     *
     * @param loginID
     * @param userTM
     * @param userID
     * @param userName
     * @return
     * @throws WebCenterRemoteException
     */
    public static UserView getUserView(String loginID, UserTM userTM, String userID, String userName) throws WebCenterRemoteException {
        UserView userView = null;
        if (userID != null && userID.length() > 0) {
            userView = userTM.loadUserView(loginID, userID);
        } else if (userName != null && userName.length() > 0) {
            User user = userTM.findUserByCompanyNameAndUserName(loginID, null, userName);

            if (user != null && user.getObjectID().length() > 0) {
                userView = userTM.loadUserView(loginID, user.getObjectID());
            }
        }

        return userView;
    }

    /**
     * Retrieves the UserView with the specified userID from a list of userViews and converts it to XML
     *
     * @param userViews
     * @param userID
     * @param fullInfo
     * @return
     */
    public static String getUserXML(Vector<UserView> userViews, String userID, boolean fullInfo) {
        if (userViews == null || userID == null) {
            return "";
        }

        UserView selectedUserView = null;

        // Try to find the user in the list
        for (UserView userView : userViews) {
            if (userView.getUser().getObjectID().equalsIgnoreCase(userID)) {
                selectedUserView = userView;
                break;
            }
        }

        if (selectedUserView == null) {
            return "";
        }

        return getUserXML(selectedUserView, fullInfo);
    }

    /**
     * Converts a UserView object to XML format
     *
     * @param userView complete object of user
     * @param fullInfo if TRUE then returns user with full info otherwise simple format with ids
     * @return xml formatted user representation
     */
    public static String getUserXML(UserView userView, boolean fullInfo) {

        if (userView == null)
            return "";

        if (!fullInfo) {
            return "<userID>" + XMLUtils.safeEncodeXml(userView.getUser().getObjectID()) + "</userID>\r\n";
        }

        StringBuffer result = new StringBuffer();

        result.append("<user>\r\n");
        result.append("<userID>" + XMLUtils.safeEncodeXml(userView.getUser().getObjectID()) + "</userID>\r\n");
        result.append("<login>" + XMLUtils.safeEncodeXml(userView.getUser().getName()) + "</login>\r\n");
        result.append("<lastname>" + XMLUtils.safeEncodeXml(userView.getUser().getLastName()) + "</lastname>\r\n");
        result.append("<firstname>" + XMLUtils.safeEncodeXml(userView.getUser().getFirstName()) + "</firstname>\r\n");
        if (userView.getUser().getEmail() != null && userView.getUser().getEmail().length() > 0) {
            result.append("<email>" + XMLUtils.safeEncodeXml(userView.getUser().getEmail()) + "</email>\r\n");
        }

        result.append(Xml.getFieldXml("is_active", userView.getUser().isActiveUser()));

        Company company = userView.getLocationView().getCompany();
        Location location = userView.getLocationView().getLocation();
        if (company.getLegalName() != null && company.getLegalName().length() > 0) {
            result.append("<companyID>" + XMLUtils.safeEncodeXml(company.getObjectID()) + "</companyID>\r\n");
            result.append("<companyname>" + XMLUtils.safeEncodeXml(company.getLegalName()) + "</companyname>\r\n");
        }
        if (location.getName() != null && location.getName().length() > 0) {
            result.append("<locationID>" + XMLUtils.safeEncodeXml(location.getObjectID()) + "</locationID>\r\n");
            result.append("<locationname>" + XMLUtils.safeEncodeXml(location.getName()) + "</locationname>\r\n");
        }

        result.append("</user>");
        return result.toString();
    }

    /**
     * Returns the specified Group object
     *
     * @param loginID   the ID of the given Login User.
     * @param groupName group name
     * @param errorMsg  returned error message
     * @param groupTM   the current GroupTM EJB
     * @return Group
     */
    public static Group getGroupByName(String loginID, String groupName, StringBuffer errorMsg, GroupTM groupTM) {
        errorMsg.setLength(0);
        Group group = getGroupObject(loginID, groupTM, null, groupName);

        if (group == null || !group.isLoaded() || group.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_GROUP, "No group found with name: " + groupName));
            return null;
        } else {
            return group;
        }
    }

    /**
     * Returns the specified Group object
     *
     * @param loginID  the ID of the given Login User.
     * @param groupId  group ID
     * @param errorMsg returned error message
     * @param groupTM  the current GroupTM EJB
     * @return Group
     */
    public static Group getGroupById(String loginID, String groupId, StringBuffer errorMsg, GroupTM groupTM) {
        errorMsg.setLength(0);
        Group group = getGroupObject(loginID, groupTM, groupId, null);

        if (group == null || !group.isLoaded() || group.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_GROUP, "No group found with id: " + groupId));
            return null;
        } else {
            return group;
        }
    }

    /**
     * Returns the Group object specified by an ID or by the group name
     *
     * @param loginID
     * @param groupID
     * @param groupName
     * @return
     * @throws WebCenterRemoteException
     */
    public static Group getGroupObject(String loginID, GroupTM groupTM, String groupID, String groupName) throws WebCenterRemoteException {
        Group group = null;

        if (groupID != null && groupID.length() > 0) {
            group = groupTM.findById(loginID, groupID);
        } else if (groupName != null && groupName.length() > 0) {
            group = groupTM.findGroupByName(loginID, groupName);
        }

        return group;
    }

    public static String getGroupID(String loginID, GroupTM groupTM, String groupID, String groupName) throws WebCenterRemoteException {
        String retGroupID = null;
        Group group = getGroupObject(loginID, groupTM, groupID, groupName);
        if (group != null && group.isLoaded() && !group.isDeleted()) {
            retGroupID = group.getObjectID();
        }
        return retGroupID;
    }

    /**
     * Returns the specified Group object
     *
     * @param loginID  the ID of the given Login User.
     * @param roleId   role ID
     * @param errorMsg returned error message
     * @param groupTM  the current GroupTM EJB
     * @return Group
     */
    public static Group getRoleById(String loginID, String roleId, StringBuffer errorMsg, GroupTM groupTM) {
        errorMsg.setLength(0);
        Group role = null;
        try {
            role = groupTM.findById(loginID, roleId);
        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_ROLE, ex));
            return null;
        }

        if (role == null || !role.isLoaded() || role.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_ROLE, "No role found with id: " + roleId));
            return null;
        } else {
            return role;
        }
    }

    /**
     * Returns the specified Group object
     *
     * @param loginID  the ID of the given Login User.
     * @param roleName role name
     * @param errorMsg returned error message
     * @param groupTM  the current GroupTM EJB
     * @return Group
     */
    public static Group getRoleByName(String loginID, String roleName, StringBuffer errorMsg, GroupTM groupTM) {
        errorMsg.setLength(0);
        Group role = null;
        try {
            role = groupTM.findRoleByName(loginID, roleName);
        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_ROLE, ex));
            return null;
        }

        if (role == null || !role.isLoaded() || role.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_ROLE, "No role found with name: " + roleName));
            return null;
        } else {
            return role;
        }
    }

    /**
     * Retrieve a role by id that is added to a project
     *
     * @param loginId
     * @param projectId
     * @param roleId
     * @param projectTM
     * @param errorMsg
     * @return
     * @throws WebCenterRemoteException
     */
    public static Group getProjectRoleById(String loginId, String projectId, String roleId, ProjectTM projectTM, StringBuffer errorMsg) throws WebCenterRemoteException {
        Vector<Group> roles = loadProjectRoles(loginId, projectId, 2, roleId, projectTM, errorMsg);

        if (VectorUtils.isEmptyOrNull(roles)) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_ROLE, "No role found with id: " + roleId));
            return null;
        }

        return roles.get(0);
    }

    /**
     * Retrieve a role by name that is added to a project
     *
     * @param loginId
     * @param projectId
     * @param roleName
     * @param projectTM
     * @param errorMsg
     * @return
     * @throws WebCenterRemoteException
     */
    public static Group getProjectRoleByName(String loginId, String projectId, String roleName, ProjectTM projectTM, StringBuffer errorMsg) throws WebCenterRemoteException {
        Vector<Group> roles = loadProjectRoles(loginId, projectId, 3, roleName, projectTM, errorMsg);

        if (VectorUtils.isEmptyOrNull(roles)) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_ROLE, "No role found with name: " + roleName));
            return null;
        }

        return roles.get(0);
    }

    /**
     * Loading the project roles filtered by name or id
     *
     * @param loginId
     * @param projectId
     * @param field
     * @param value
     * @param projectTM
     * @param errorMsg
     * @return
     * @throws WebCenterRemoteException
     */
    private static Vector<Group> loadProjectRoles(String loginId, String projectId, int field, String value, ProjectTM projectTM, StringBuffer errorMsg) throws WebCenterRemoteException {
        errorMsg.setLength(0);
        Vector<Criteria> filterList;

        try {
            Criteria criteria = new Criteria();
            criteria.setCategory(13);
            criteria.setField(field);
            criteria.setFromValue(value);
            filterList = new Vector<>();
            filterList.addElement(criteria);
        } catch (InvalidFilterParameter e) {
            errorMsg.append(SDKUtils.ShowError(SDK_WRONG_PARAM, e.getMessage()));
            return null;
        }

        Vector<Group> projectRoleMembers = new Vector<>();
        Vector<ProjectGroupMemberView> filteredProjRoleMemberViews = projectTM.getProjectRoleMembers(loginId, projectId, filterList);
        if (filteredProjRoleMemberViews != null) {
            for (ProjectGroupMemberView projRoleMemberView : filteredProjRoleMemberViews) {
                projectRoleMembers.add(projRoleMemberView.getGroup());
            }
        } else {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_ROLE, "No such roles could be found."));
        }

        return projectRoleMembers;
    }

    /**
     * Retrieves the Group with the specified groupID from a list of groups and converts it to XML
     *
     * @param groups
     * @param groupID
     * @param fullInfo
     * @return
     */
    public static String getGroupXML(Vector<Group> groups, String groupID, boolean fullInfo, int groupApproverType) {
        if (groups == null || groupID == null) {
            return "";
        }

        Group selectedGroup = null;

        // Try to find the group in the list
        for (Group group : groups) {
            if (group.getObjectID().equalsIgnoreCase(groupID)) {
                selectedGroup = group;
                break;
            }
        }

        if (selectedGroup == null) {
            return "";
        }

        // Always show full info
        return getGroupXML(selectedGroup, true, groupApproverType);
    }

    /**
     * Converts a Group object to XML format
     *
     * @param group    entire <CODE>Group</CODE> object
     * @param fullInfo if TRUE then group is returned with full info otherwise only the group database ID is returned
     * @return <CODE>String</CODE> the XML representation of the Group
     */
    public static String getGroupXML(Group group, boolean fullInfo, int groupApproverType) {

        if (group == null)
            return "";

        if (!fullInfo)
            return "<groupID>" + XMLUtils.safeEncodeXml(group.getObjectID()) + "</groupID>\r\n";

        StringBuffer result = new StringBuffer();

        result.append("<group>\r\n");
        result.append("<groupID>" + XMLUtils.safeEncodeXml(group.getObjectID()) + "</groupID>\r\n");
        result.append("<groupname>" + XMLUtils.safeEncodeXml(group.getName()) + "</groupname>\r\n");

        result.append("<groupisrole>" + (group.isIsRoleSet() && group.isRole() ? "1" : "0") + "</groupisrole>\r\n");
        result.append(getGroupApproverTypeXML(groupApproverType, group.isRole()));

        result.append("</group>");
        return result.toString();
    }

    /**
     * Returns the xml tags representing the approver type of the group of group full xml
     *
     * @param groupApproverType
     * @param isRole
     * @return
     */
    public static String getGroupApproverTypeXML(int groupApproverType, boolean isRole) {
        String ret = "";

        if (isRole) {
            switch (groupApproverType) {
                case 1:
                    ret = "<wholeroleoneofgroup/>";
                    break;
                case 2:
                    ret = "<wholerole/>";
                    break;
                case 3:
                    ret = "<oneofrole/>";
                    break;
                default:
                    break;
            }
        } else {
            switch (groupApproverType) {
                case 1:
                    ret = "<oneofgroup/>";
                    break;
                case 2:
                    ret = "<wholegroup/>";
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Write the stages of a complex approval rule to XML format
     *
     * @param complexApprovalRule
     * @param userViews
     * @param groups
     * @param fullInfo
     * @return
     */
    public static String writeStagesToXML(ComplexApprovalRule complexApprovalRule, Vector<UserView> userViews, Vector<Group> groups, boolean fullInfo) throws InvalidParameterException {
        StringBuffer result = new StringBuffer();
        List<ComplexApprovalStage> stages = complexApprovalRule.stages();

        if (stages != null) {
            result.append("<stages>");
            for (int i = 0; i < stages.size(); i++) {
                ComplexApprovalStage stage = complexApprovalRule.getStageAtCounter(i + 1);
                if (stage == null) {
                    continue;
                }

                result.append(Xml.getBeginTagWithIdAttribute("stage", stage.getObjectID()));
                result.append(Xml.getFieldXml("name", XMLUtils.safeEncodeXml(stage.name())));
                result.append(Xml.getFieldXml("index", stage.counter()));
                if (stage.dueDate() != null) {
                    result.append(Xml.getFieldXml("due_date", stage.dueDate()));
                }
                if (stage.leadTime() > 0)
                    result.append(Xml.getFieldXml("lead_time", stage.leadTime()));

                result.append(Xml.getFieldXml("conditional_approval", stage.isCondApprovalAllowed()));
                result.append(Xml.getFieldXml("forward_approval_link", stage.isFwdApprovalLinkAllowed()));
                result.append(Xml.getFieldXml("upon_rejection_code", stage.uponrejection()));
                result.append(Xml.getFieldXml("require_review_state_code", stage.getRequireReviewState()));

                // Write the approver list
                result.append(Xml.getBeginTag("approver_list"));
                if (stage.approvers() != null) {
                    Vector<ComplexStageApprover> approvers = stage.approvers();
                    for (int a = 0; a < approvers.size(); a++) {
                        ComplexStageApprover approver = approvers.get(a);
                        result.append(Xml.getBeginTag("approver"));
                        // approver type 0 is a user, any other type is a group or role
                        if (approver.approverType() == 0) {
                            result.append(getUserXML(userViews, approver.approverUserID(), fullInfo));
                        } else {
                            result.append(getGroupXML(groups, approver.approverGroupID(), fullInfo, approver.approverType()));
                        }
                        result.append(Xml.getEndTag("approver"));
                    }
                }

                result.append(Xml.getEndTag("approver_list"));
                result.append(Xml.getEndTag("stage"));
            }

            result.append("</stages>");
        }

        return result.toString();
    }

    /**
     * Returns the specified Project object
     *
     * @param loginID   the ID of the given Login User.
     * @param projectID project ID of the Project which will be retrieved
     * @param errorMsg  returned error message
     * @param projectTM the current ProjectTM EJB
     * @return Project
     */
    public static Project getProjectByID(String loginID, String projectID, StringBuffer errorMsg, ProjectTM projectTM) {

        errorMsg.setLength(0);
        Project project = null;
        try {
            project = projectTM.findById(loginID, projectID);
        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_PROJECT, ex));
            return null;
        }
        if (project == null || !project.isLoaded() || project.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_PROJECT));
            return null;
        } else {
            return project;
        }
    }

    /**
     * Returns the specified Project object
     *
     * @param loginID     the ID of the given Login User.
     * @param projectName project Name of the Project which will be retrieved
     * @param errorMsg    returned error message
     * @param projectTM   the current ProjectTM EJB
     * @return Project
     */
    public static Project getProjectByName(String loginID, String projectName, StringBuffer errorMsg, ProjectTM projectTM) {

        errorMsg.setLength(0);
        Project project = null;
        try {
            project = projectTM.findByName(loginID, projectName);
        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_PROJECT, ex));
            return null;
        }
        if (project == null || !project.isLoaded() || project.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_PROJECT));
            return null;
        } else {
            return project;
        }
    }

    public static Project getProjectByIDOrName(String loginID, String projectID, String projectName, StringBuffer errorMsg, ProjectTM projectTM) {
        Project project = null;
        if (StringUtils.checkForValue(projectID)) {
            project = SDKUtils.getProjectByID(loginID, projectID, errorMsg, projectTM);
        } else if (StringUtils.checkForValue(projectName)) {
            project = SDKUtils.getProjectByName(loginID, projectName, errorMsg, projectTM);
        }
        return project;
    }

    public static Vector<ProjectUserMemberView> getProjectUserMembersbyName(String loginID, String projectID, String userName, StringBuffer errorMsg, ProjectTM projectTM) {
        return getProjectUserMembersbyField(loginID, projectID, 3, userName, errorMsg, projectTM);
    }

    public static Vector<ProjectUserMemberView> getProjectUserMembersbyID(String loginID, String projectID, String userId, StringBuffer errorMsg, ProjectTM projectTM) {
        return getProjectUserMembersbyField(loginID, projectID, 1, userId, errorMsg, projectTM);
    }

    private static Vector<ProjectUserMemberView> getProjectUserMembersbyField(String loginID, String projectID, int field, String fieldValue, StringBuffer errorMsg, ProjectTM projectTM) {
        errorMsg.setLength(0);

        Vector<Criteria> userFilterList = new Vector<>();

        try {
            Criteria userFilterCriteria = new Criteria();
            userFilterCriteria.setCategory(12);
            userFilterCriteria.setField(field);
            userFilterCriteria.setFromValue(fieldValue);
            userFilterList.add(userFilterCriteria);
        } catch (InvalidFilterParameter e) {
            errorMsg.append(SDKUtils.ShowError(SDK_WRONG_PARAM, e.getMessage()));
            return null;
        }

        return projectTM.loadUserMemberViews(loginID, projectID, userFilterList, false);
    }

    public static Vector<ProjectGroupMemberView> getProjectGroupMembersbyName(String loginID, String projectID, String groupName, StringBuffer errorMsg, ProjectTM projectTM) {
        return getProjectGroupMembersbyField(loginID, projectID, 3, groupName, errorMsg, projectTM);
    }

    public static Vector<ProjectGroupMemberView> getProjectGroupMembersbyID(String loginID, String projectID, String groupId, StringBuffer errorMsg, ProjectTM projectTM) {
        return getProjectGroupMembersbyField(loginID, projectID, 2, groupId, errorMsg, projectTM);
    }

    private static Vector<ProjectGroupMemberView> getProjectGroupMembersbyField(String loginID, String projectID, int field, String fieldValue, StringBuffer errorMsg, ProjectTM projectTM) {
        errorMsg.setLength(0);

        Vector<Criteria> groupFilterList = new Vector<>();
        try {
            Criteria groupFilterCriteria = new Criteria();
            groupFilterCriteria.setCategory(13);
            groupFilterCriteria.setField(field);
            groupFilterCriteria.setFromValue(fieldValue);
            groupFilterList.add(groupFilterCriteria);
        } catch (InvalidFilterParameter e) {
            errorMsg.append(SDKUtils.ShowError(SDK_WRONG_PARAM, e.getMessage()));
            return null;
        }

        return projectTM.loadGroupMembersWithRoles(loginID, projectID, groupFilterList);
    }

    /**
     * Returns all the project members (users and groups) that have the specified role
     *
     * @param loginID
     * @param projectID
     * @param roleId
     * @param errorMsg
     * @param projectTM
     * @return
     */
    public static Vector<ProjectMemberView> getProjectMembersWithRole(String loginID, String projectID, String roleId, StringBuffer errorMsg, ProjectTM projectTM) {
        errorMsg.setLength(0);

        Vector<ProjectMemberView> members = new Vector<>();
        Vector<Criteria> groupFilterList = new Vector<>();
        Vector<Criteria> userFilterList = new Vector<>();
        try {
            Criteria roleGroupFilterCriteria = new Criteria();
            Criteria roleUserFilterCriteria = new Criteria();
            roleGroupFilterCriteria.setCategory(13);
            roleGroupFilterCriteria.setField(4);
            roleGroupFilterCriteria.setFromValue(roleId);
            roleUserFilterCriteria.setCategory(12);
            roleUserFilterCriteria.setField(7);
            roleUserFilterCriteria.setFromValue(roleId);
            groupFilterList.add(roleGroupFilterCriteria);
            userFilterList.add(roleUserFilterCriteria);
        } catch (InvalidFilterParameter e) {
            errorMsg.append(SDKUtils.ShowError(SDK_WRONG_PARAM, e.getMessage()));
            return null;
        }

        Vector<ProjectUserMemberView> userMembers = projectTM.loadUserMemberViews(loginID, projectID, userFilterList, false);
        Vector<ProjectGroupMemberView> groupMembers = projectTM.loadGroupMembersWithRoles(loginID, projectID, groupFilterList);

        if (!VectorUtils.isEmptyOrNull(userMembers)) {
            members.addAll(userMembers);
        }

        if (!VectorUtils.isEmptyOrNull(groupMembers)) {
            members.addAll(groupMembers);
        }

        return members;
    }

    /**
     * Retrieves the project to  a document
     *
     * @param userLoginID   the ID of the given Login User.
     * @param docID         database ID of the document used to retrieve the project
     * @param errorMsg      returned error message
     * @param documentMgrTM the current DocumentMgrTM EJB
     * @param projectTM     the current ProjectTM EJB
     * @return the project that the document belongs to
     */
    public static Project getProjectOfDocument(String userLoginID, String docID, StringBuffer errorMsg, DocumentMgrTM documentMgrTM, ProjectTM projectTM) {

        errorMsg.setLength(0);
        Project project = null;

        try {
            String projectID = null;
            Vector<Project> ProjectIDs = documentMgrTM.getDocumentProjectList(userLoginID, docID);
            if (ProjectIDs == null) {
                errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, "(document ID: " + docID + ")"));
                return null;
            }
            projectID = ProjectIDs.get(0).getObjectID();
            project = projectTM.findById(userLoginID, projectID);

        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_PROJECT, ex));
            return null;
        }
        if (project == null || !project.isLoaded() || project.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_PROJECT));
            return null;
        }

        return project;
    }

    /**
     * Returns the specified Folder object from the given folderID
     *
     * @param loginID  the ID of the given Login User.
     * @param folderID database ID of the folder which will be retrieved
     * @param errorMsg returned error message
     * @param folderTM the current FolderTM EJB
     * @return Folder
     */
    public static Folder getFolderByID(String loginID, String folderID, StringBuffer errorMsg, FolderTM folderTM) {

        errorMsg.setLength(0);
        Folder folder = null;
        try {
            folder = folderTM.findById(loginID, folderID);
        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_FOLDER, ex));
            return null;
        }
        if (folder == null || !folder.isLoaded() || folder.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_FOLDER));
            return null;
        } else {
            return folder;
        }
    }

    /**
     * Returns the specified Folder object from the given folder name and project
     *
     * @param loginID     the ID of the given Login User.
     * @param folderName  the name of the folder
     * @param projectID   the project ID in which the folder is residing
     * @param errorMsg    returned error message
     * @param folderTM the current FolderTM EJB
     * @return Folder
     */
    public static Folder getFolderByName(String loginID, String folderName, String projectID, StringBuffer errorMsg, FolderTM folderTM) {

        errorMsg.setLength(0);
        Folder folder = null;
        try {
            folder = folderTM.loadByFolderNameAndProject(loginID, folderName, projectID);
        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_FOLDER, ex));
            return null;
        }

        if (folder == null || !folder.isLoaded() || folder.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_FOLDER));
            return null;
        } else {
            return folder;
        }
    }

    public static Folder getFolderByIDOrName(String loginID, String folderID, String folderName, String projectID, StringBuffer errorMsg, FolderTM folderTM) {
        Folder folder = null;
        if (StringUtils.checkForValue(folderID)) {
            folder = SDKUtils.getFolderByID(loginID, folderID, errorMsg, folderTM);
        } else if (StringUtils.checkForValue(folderName) && StringUtils.checkForValue(projectID)) {
            folder = SDKUtils.getFolderByName(loginID, folderName, projectID, errorMsg, folderTM);
        }
        return folder;
    }

    /**
     * Returns the specified DocVersion object from the given docVerID
     *
     * @param loginID       the ID of the given Login User.
     * @param docVerID      database ID of the document version which will be retrieved
     * @param errorMsg      returned error message
     * @param documentMgrTM the current DocumentMgrTM EJB
     * @return DocVersion
     */
    public static DocVersion getDocVersionByID(String loginID, String docVerID, StringBuffer errorMsg, DocumentMgrTM documentMgrTM) {

        errorMsg.setLength(0);
        DocVersion docVer = null;

        try {
            docVer = documentMgrTM.findDocVersionById(loginID, docVerID);
        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, ex));
            return null;
        }
        if (docVer == null || !docVer.isLoaded() || docVer.isDeleted()) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, "Specified document version doesn't exist."));
            return null;
        } else {
            return docVer;
        }
    }

    public static DocVersion getDocVersionByIDOrDocID(String loginID, String docVerID, String docID, StringBuffer errorMsg, DocumentMgrTM documentMgrTM) {
        errorMsg.setLength(0);
        DocVersion docVer = null;

        if (StringUtils.checkForValue(docVerID)) {
            docVer = getDocVersionByID(loginID, docVerID, errorMsg, documentMgrTM);
        } else if (StringUtils.checkForValue(docID)) {
            try {
                docVer = documentMgrTM.loadLatestVersion(loginID, docID);
            } catch (WebCenterRemoteException ex) {
                errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, ex));
                return null;
            }
            if (docVer == null || !docVer.isLoaded() || docVer.isDeleted()) {
                errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, "Specified document version doesn't exist."));
                return null;
            }
        }
        return docVer;
    }

    public static DocVersion getDocVersionByDocIDProjectIDOrName(String loginID, String docID, String projectID, String projectName, StringBuffer errorMsg, DocumentMgrTM documentMgrTM, ProjectTM projectTM) {
        return getDocVersionByDocIDOrNameProjectIDOrName(loginID, docID, null, projectID, projectName, errorMsg, documentMgrTM, projectTM);
    }

    public static DocVersion getDocVersionByDocNameProjectIDOrName(String loginID, String documentName, String projectID, String projectName, StringBuffer errorMsg, DocumentMgrTM documentMgrTM, ProjectTM projectTM) {
        return getDocVersionByDocIDOrNameProjectIDOrName(loginID, null, documentName, projectID, projectName, errorMsg, documentMgrTM, projectTM);
    }

    public static Pair<DocVersion, UserToDoView> getDocumentToApproverByDocumentProject(String loginID, String docID, String documentName, String projectID, String projectName, StringBuffer errorMsg, Approval approval) {
        errorMsg.setLength(0);
        try {
            return approval.getDocumentToApproverByDocumentProject(loginID, docID, documentName, projectID, projectName);
        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, ex));
            return null;
        }

    }

    public static DocVersion getDocVersionByDocIDOrNameProjectIDOrName(String loginID, String docID, String documentName, String projectID, String projectName, StringBuffer errorMsg, DocumentMgrTM documentMgrTM, ProjectTM projectTM) {
        errorMsg.setLength(0);
        DocVersion docVer = null;

        if (!StringUtils.checkForValue(projectID)) {
            Project project = getProjectByName(loginID, projectName, errorMsg, projectTM);
            if (project != null) {
                projectID = project.getObjectID();
            }
        }
        if (projectID != null) {
            try {
                ProjectDoc projDoc = null;
                if (StringUtils.checkForValue(docID)) {
                    projDoc = documentMgrTM.getProjectDocumentByDocId(loginID, projectID, docID);
                } else {
                    projDoc = documentMgrTM.getProjectDocument(loginID, projectID, documentName);
                }

                if (projDoc == null || projDoc.getVersionID() == null) {
                    errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC));
                    return null;
                }
                docVer = documentMgrTM.findDocVersionById(loginID, projDoc.getVersionID());
            } catch (WebCenterRemoteException ex) {
                errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, ex));
                return null;
            }

            if (docVer == null || !docVer.isLoaded() || docVer.isDeleted()) {
                errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, "Specified document version doesn't exist."));
                return null;
            }
        } else {
            if (errorMsg.length() == 0) {
                errorMsg.append(SDKUtils.ShowError(SDK_NO_PROJECT));
            }
        }

        return docVer;
    }

    public static DocVersion getDocVersionByIDOrDocNameProjectID(String loginID, String docVerID, String documentName, String projectID, StringBuffer errorMsg, DocumentMgrTM documentMgrTM, ProjectTM projectTM) {
        errorMsg.setLength(0);
        DocVersion docVer = null;

        if (StringUtils.checkForValue(docVerID)) {
            docVer = getDocVersionByID(loginID, docVerID, errorMsg, documentMgrTM);
        } else if (StringUtils.checkForValue(documentName) && StringUtils.checkForValue(projectID)) {
            docVer = getDocVersionByDocNameProjectIDOrName(loginID, documentName, projectID, null, errorMsg, documentMgrTM, projectTM);
        }

        return docVer;
    }

    /**
     * Creates an AttrValuesContainer object for attributes passed with their name (format:
     * (mandatoryattribute_name=value1)|(mandatoryattribute_name2=value2)|(singleattribute_name3=value3,value31,value32,...)
     *
     * @param session                  the current HttpSession object
     * @param response                 the HttpServletResponse object
     * @param request                  the HttpServletRequest object
     * @param attributeTM              the AttributeTM EJB
     * @param attrKeyValuePairsString  a textual representation of the attributes in a key value set
     * @param projectID                the Project ID
     * @param convertToUserUnits       true or false for performing unit conversion
     * @param xmlFormat
     * @param attrNameValueStringPairs if not null, receives every attribute name and raw value
     * @return
     * @throws InvalidParameterException
     * @throws IOException
     */
    public static AttrValuesContainer convertAttrKeyValuePairsString(HttpSession session, HttpServletResponse response, HttpServletRequest request, AttributeTM attributeTM,
                                                                     String[] attrKeyValuePairsString, String projectID, boolean convertToUserUnits, boolean xmlFormat, Vector<String[]> attrNameValueStringPairs) throws InvalidParameterException, IOException {
        final String ORDERID = "orderid";
        final String SUBORDERID = "suborderid";
        final String MULTIVALUE_ATTR_SEPARATOR = " | ";

        AttrValuesContainer attrIDValuePairs = new AttrValuesContainer();


        Hashtable<String, HashSet<String>> attrNameValuePairs = StringUtils.processKeyValuePairs(attrKeyValuePairsString);


        if (attrNameValuePairs.size() == 0) {
            return attrIDValuePairs;
        }

        String loginID = LoginMgr.getLoginMgr(session).getLoginID();

        for (Map.Entry<String, HashSet<String>> entry : attrNameValuePairs.entrySet()) {
            String key = entry.getKey();
            HashSet<String> values = entry.getValue();

            //case jdfsmartname, orderid and suborderid
            if (key != null && key.toLowerCase().startsWith("jdfsmartname.")) {
                key = key.substring(new String("jdfsmartname.").length());
            }

            if (ORDERID.equalsIgnoreCase(key)) {
                key = "AE_OrderID";
            }

            if (SUBORDERID.equalsIgnoreCase(key)) {
                key = "AE_SubOrderID";
            }

            Attribute attrObj = null;
            if (StringUtils.checkForValue(projectID)) {
                attrObj = attributeTM.findByName(loginID, key, projectID);
            } else {
                attrObj = attributeTM.findByName(loginID, key, null);
            }

            if (attrObj != null) {
                StringBuilder valueBuilder = new StringBuilder();
                int index = 0;
                for (String value : values) {
                    if (attrNameValueStringPairs != null) {
                        attrNameValueStringPairs.add(new String[]{key, value});
                    }
                    try {
                        //convert date values to the number format used for dates
                        value = AttributeUtil.convertAttrDateValueToNumberFormat(attrObj, value);
                    } catch (ParseException e) {

                        LOG.severe("The attribute " + key + "  is not in a date format that is supported by Webcenter: " + value);
                    }

                    //case unit conversion
                    if (convertToUserUnits && response != null && session != null) {
                        try {
                            Vector<AttributeUnit> attributeUnitsList = AttributeUnitCache.getInstance().getDBObjectsCache(response, session);

                            if (!VectorUtils.isEmptyOrNull(attributeUnitsList)) {
                                AttributeUnit attributeUnit = (AttributeUnit) VectorUtils.findObjectInList(attributeUnitsList, attrObj.getUnitTypeID());
                                value = AttributeUtils.getNewAttributeValue(null, session, null, null, attrObj.getObjectID(), attributeUnit, value, attrObj.isRS(), true);
                            }
                        } catch (IOException ioEx) {
                            LOG.severe("Unit conversion of attribute " + key + ", value '" + value + "' failed.");
                        }
                    }
                    if (index > 0) {
                        valueBuilder.append(MULTIVALUE_ATTR_SEPARATOR);
                    }
                    valueBuilder.append(value);
                    index++;
                }

                if (index > 0) {
                    BaseAttrValue newValue = new BaseAttrValue();
                    newValue.setAttribute(attrObj);
                    if (attrObj.isDocReferenceType()) {
                        try {
                            newValue.setDocReferences(AttributeUtils.getDocRefAttributes(valueBuilder.toString(), response, request, session, attrObj, xmlFormat));
                        } catch (InvalidParameterException ex) {
                            continue;
                        }
                    } else {
                        newValue.setStringValue(valueBuilder.toString());
                    }

                    attrIDValuePairs.setAttrValue(attrObj.getObjectID(), newValue);
                }

            }

        }

        return attrIDValuePairs;

    }

    /**
     * Returns all needed data of a doc version in a DocVersionView object
     *
     * @param loginID       the ID of the given Login User.
     * @param docVerID      database ID of the document version which will be retrieved
     * @param errorMsg      returned error message
     * @param documentMgrTM the current DocumentMgrTM EJB
     * @param approvalEJB   the current Approval EJB
     * @return DocVersionView
     */
    public static DocVersionView getDocumentVersionViewByID(String loginID, String docVerID, StringBuffer errorMsg,
                                                            DocumentMgrTM documentMgrTM, Approval approvalEJB) {

        errorMsg.setLength(0);
        DocVersionView docVerView = null;
        try {
            DocVersion docVersion = documentMgrTM.findDocVersionById(loginID, docVerID);
            if (docVersion == null || !docVersion.isLoaded() || docVersion.isDeleted()) {
                errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, "The document version doesn't exist or cannot be loaded."));
                return null;
            }
            Document document = documentMgrTM.findById(loginID, docVersion.getDocumentID());
            if (document == null || !document.isLoaded() || document.isDeleted()) {
                errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, "The document doesn't exist or cannot be loaded."));
                return null;
            }
            DocVersionApprovalInfo docAppInfo = approvalEJB.findVersionApprovalByVersionId(loginID, docVersion.getObjectID());

            Permission perm = documentMgrTM.loadEffectiveDocVersionUserPermission(loginID, docVersion.getObjectID());

            docVerView = new DocVersionView();
            docVerView.setDocVersion(docVersion);
            docVerView.setDoc(document);
            if (docAppInfo != null) {
                docVerView.setDocVersionApproval(docAppInfo);
            }
            if (perm != null) {
                docVerView.setPerm(perm);
            }
            //sets mostRecentVersion field to true if the docVersion is the latest version of the doc
            docVerView.setDocVersionMostRecentVersion(docVersion.getVersionCounter() == document.getLastVersionIndex());
            docVerView.setMostRecentVersionNumber(document.getLastVersionIndex());

        } catch (WebCenterRemoteException ex) {
            errorMsg.append(SDKUtils.ShowError(SDK_NO_DOC, ex));
            return null;
        }

        return docVerView;
    }

    public static List<String> getProjectsByIdAndName(String loginID, String[] projectsIdsList, String[] projectsNamesList, String parameterName, ProjectTM projectTM) throws WebCenterRemoteException {

        List<String> projectsList = new ArrayList<>();
        if (projectsIdsList != null && projectsIdsList.length > 0) {
            for (String projectId : projectsIdsList) {
                if (IdGenerator.isIDFormat(projectId)) {
                    Project project = projectTM.findById(loginID, projectId);
                    if (project == null || project.isDeleted()) {
                        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, parameterName + "id");
                    }
                    projectsList.add(projectId);
                } else {
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, parameterName + "id");
                }
            }
        }
        if (projectsNamesList != null && projectsNamesList.length > 0) {
            for (String projectName : projectsNamesList) {
                Project project = projectTM.findByName(loginID, projectName);
                if (project == null || project.isDeleted()) {
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, parameterName + "name");
                }
                projectsList.add(project.getObjectID());
            }
        }
        return projectsList;
    }

    /*
     * User logoff: logs out a user that was logged in behind the scenes and logs the result
     */
    public static void checkLogOff(HttpSession session) {
        String loggedInUserName = "";

        try {
            if (LoginMgr.getLoginMgr(session) != null) {
                loggedInUserName = LoginMgr.getLoginMgr(session).getUserName();
            }

            if ("1".equals(session.getAttribute("loggedInBehindTheScenes"))) {
                LoginMgr.getLoginMgr(session).logOut(session, LoginMethod.LogoutBy.USER);
                LoginMgr.getLoginMgr(session).safeSessionInvalidate(session);


                LogUtils.LogSDK(loggedInUserName, "checklogoff.jsp", "(URID=" + UridUtil.getUridFragmentSafe() + ")\tstatus: 3");
            } else {
                LogUtils.LogSDK(loggedInUserName, "checklogoff.jsp", "(URID=" + UridUtil.getUridFragmentSafe() + ")\tstatus: 0");

            }
        } catch (Exception ex) {
            LogUtils.LogSDK(loggedInUserName, "checklogoff.jsp", "(URID=" + UridUtil.getUridFragmentSafe() + ")\tException: " + ex.toString());
        }
    }

    /**
     * User authorisation
     */
    public static boolean loginCheck(HttpSession session, HttpServletRequest request, HttpServletResponse response, Properties requestParamsLoginCheck) throws IOException {

        // if session is not yet registered:  official sdk login  (set needed session variables)
        if (!LoginMgr.getLoginMgr(session).isLoggedIn()) {
            // Try to login in SDK mode, the login information is already normalized in requestParamsLoginCheck
            if (!LoginUtils.sdkLoginCheck(request, response, requestParamsLoginCheck)) {
                // login failed
                return false;
            } else {
                LogUtils.LogSDK(request, session, requestParamsLoginCheck);
            }
        } else {
            // if session is already there: only log the call
            String loggedInBehindTheScenesStr = (String) session.getAttribute("loggedInBehindTheScenes");
            if (loggedInBehindTheScenesStr != null && "1".equalsIgnoreCase(loggedInBehindTheScenesStr)) {
                LogUtils.LogSDK(request, session, requestParamsLoginCheck, "Potential problem with user logout detected!");
            } else {
                LogUtils.LogSDK(request, session, requestParamsLoginCheck);
            }
        }
        return true;
    }

	/*
      Checks if the current call is from a cloud environment
	 */

    public static boolean isCloudCall(HttpServletRequest req) {
        //if cloud, TOKEN_INFO is stored in session
        HttpSession session = req.getSession();
        TokenInfo token = (TokenInfo) session.getAttribute("TOKEN_INFO");
        if (token != null && StringUtils.checkForValue(token.getCaller())) {
            return true;
        }

        //case download: the user parameter carries a JWT
        if ("/tempdownload.wcr".equalsIgnoreCase(req.getServletPath())) {
            String username = req.getParameter("u");
            if (StringUtils.checkForValue(username)) {
                if (JWTLoginHandler.parseJWTClaimsUnsiged(username).isPresent()) {
                    return true;
                }
            }
        }
        return false;
    }
}
