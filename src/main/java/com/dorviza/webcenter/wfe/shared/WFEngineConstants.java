/*
 * Collects the fixed strings that the workflow engine code refers to by constant: configuration
 * and task tag names, task option keys, parameter type tags, id prefixes, smart-name tokens,
 * categories and output names. Everything is static, and most members are final String constants,
 * which the compiler copies into each class that reads them. A static block fills one set of fixed
 * smart-name tokens once, when the class is first initialised. WFEngineParameterWrapper reads the
 * parameter type tags to choose how a value is parsed, and reads the parameter, Name and Value
 * tags to lay out its XML. Several constants share one string, so a string alone cannot tell which
 * of them it came from.
 */
package com.dorviza.webcenter.wfe.shared;

import java.util.Collection;
import java.util.HashSet;

/**
 * Final and holding only static members, so no subclass or instance state is involved, and callers
 * read the members through the class name.
 */
public final class WFEngineConstants {

	public static final String sRoot = "Configuration";
	public static final String sHttpServlet = "HttpServlet";
	public static final String sPersistency = "Persistency";
	
	/**
	 * Each factory section comes as a plural container name and a singular entry name. sType has
	 * the same value, "type", as sOutputType, so an equality test cannot tell the two apart.
	 */
	public static final String sWorkFlowSubmitterFactories = "WorkFlowSubmitterFactories";
	public static final String sWorkFlowSubmitterFactory = "WorkFlowSubmitterFactory";
	public static final String sTaskExecuterFactories = "TaskExecuterFactories";
	public static final String sTaskExecuterFactory = "TaskExecuterFactory";
	public static final String sType = "type";
	public static final String sDefault = "default";
	
	public static final String sAnyDocumentReference = "AnyDocumentReference";
	
	/**
	 * sCustomSmartnameName is "name", the same string as sName, sOutputName, sTaskName and
	 * sFileName. sCustomSmartnameCat is "category", the same string as sCategory.
	 */
	public static final String sCustomSmartnames = "smartnames";
	public static final String sCustomSmartname = "smartname";
	public static final String sCustomSmartnameName = "name";
	public static final String sCustomSmartnameCat = "category";

	/**
	 * sEnabled and sVisible further down hold the same strings as the enabled and visible states
	 * here. WFEngineParameterWrapper keeps its sub-component state as a plain String, which is
	 * null when its short constructor is used, so none of these values applies by default.
	 */
	public static final String sSubComponentsState = "subparametersstate";
	public static final String sSubComponentsStateInvisible = "invisible";
	public static final String sSubComponentsStateVisible = "visible";
	public static final String sSubComponentsStateEnabled = "enabled";
	public static final String sSubComponentsStateDisabled = "disabled";
	
	public static final String sName = "name";
	public static final String sDescription = "description";
	public static final String sHelpTopic = "helptopic";
	public static final String sEnabled = "enabled";
	public static final String sVisible = "visible";

	/**
	 * sOutputs has the same value as sTaskOutputs in the task data section.
	 */
	public static final String sOutputs = "outputs";
	public static final String sOutput = "output";
	public static final String sOutputType = "type";
	public static final String sOutputName = "name";
	
	/**
	 * WFEngineParameterWrapper.toXML gives sParameter as the element name both to a parameter and
	 * to each sub-parameter nested inside its value.
	 */
	public static final String sParameters = "parameters";
	public static final String sParameter = "parameter";

	public static final String sPanelUrl = "panelURL";
	public static final String sData = "data";
	public static final String sClass = "class";
	public static final String sIcon = "icon";
	
	public static final String sCategory = "category";
	public static final String sMenus = "menus";
	public static final String sMenu = "menu";
	public static final String sWCTask = "wctask";
	
	public static final String sConfigInline = "config-inline";

	// Constants tags
	public static final String sProjectAttributes = "ProjectAttributes";
	/**
	 * These come in plural and singular pairs: the plural names a container and the singular names
	 * one entry in it, the same pattern as the factory and output tags.
	 */
	public static final String sProjectAttribute = "ProjectAttribute";
	public static final String sEmailAttributes = "EmailAttributes";
	public static final String sEmailAttribute = "EmailAttribute";	
	public static final String sURLAttributes = "URLAttributes";
	public static final String sURLAttribute = "URLAttribute";	
	
	// Task data section
    public static final String sTokenData = "tokendata";
    /**
     * sTaskID ("taskid") has the same value as sTaskId in the company and project group. The
     * static block adds sTaskId to the fixed smart-name set, so that set also contains the value
     * of sTaskID.
     */
    public static final String sTaskID = "taskid";
    public static final String sTaskName = "name";

    public static final String sProjectID = "projectid";

    public static final String sSubTasks = "subtasks";
    public static final String sSubTask = "subtask";

    public static final String sFiles = "files";
    public static final String sFile = "file";

	/**
	 * sFileID and sErrorID are both "id". Which one is meant depends on the surrounding element,
	 * not on the string.
	 */
	public static final String sFileName = "name";
	public static final String sFileID = "id";

	public static final String sError = "error";
	public static final String sErrors = "errors";

	public static final String sErrorID = "id";
	public static final String sErrorMessage = "message";

	public static final String sTaskStatus = "status";
	public static final String sTaskOwner = "owner";
	public static final String sTaskTrigger = "trigger";

	public static final String sTaskOutputs = "outputs";
	public static final String sTaskTimer = "timer";

	// Task types specific options
	public static final String sTaskOptionType = "task.type";
	public static final String sTaskOptionName = "task.name";
	public static final String sTaskOptionDescription = "task.description";
	/**
	 * sProcessed, sRootFolderString and the keys from sMaxScriptLength to sKeepLeftAligned carry
	 * no "task." prefix, so a startsWith test on sTaskPrefix does not select them.
	 */
	public static final String sProcessed = "processed"; 
	public static final String sRootFolderString = "[root]";
	public static final String sMaxScriptLength = "maxScriptLength";
	public static final String sSmartNamesEnabled = "smartNamesEnabled";
	public static final String sAllowEmpty = "allowEmpty";
	public static final String sLabelOnTop = "labelOnTop";
	public static final String sKeepLeftAligned = "keepLeftAligned";
	/**
	 * All three iterate variants begin with the string of sTaskIterate ("task.iterate"), so a
	 * startsWith test on it also matches sTaskIterateOrNot, sTaskIterateNot and
	 * sTaskIterateAttribute. Use equals when only one of them is meant.
	 */
	public static final String sTaskIterateOrNot = "task.iterateOrNot";
	public static final String sTaskIterate     = "task.iterate";
	public static final String sTaskIterateNot     = "task.iterateNot";
	public static final String sTaskIterateAttribute = "task.iterateAttribute";
	public static final String sTaskSpecifications = "task.specifications";
	
	public static final String sTaskNotification = "task.notification";
	/**
	 * The notification field keys use the "notif." prefix instead of "task.", so, unlike
	 * sTaskNotification, they are not matched by sTaskPrefix.
	 */
	public static final String sTo = "notif.to";
	public static final String sSubject    = "notif.subject";
	public static final String sMessage        = "notif.message";
	
	/**
	 * Several of these keys are leading parts of others. For example, "task.duedatelinked" starts
	 * "task.duedatelinkedtt", "task.duedateflexible" starts both flexible reference and percentage
	 * keys, and "task.leadplanning" starts both planning directions, so telling them apart needs
	 * equals, not startsWith.
	 */
	public static final String sTaskOptionDuedateOption = "task.duedateoption";
	public static final String sTaskOptionDuedateFlexible = "task.duedateflexible";
	public static final String sTaskOptionDuedateFixed = "task.duedatefixed";
	public static final String sTaskOptionDuedateLinked = "task.duedatelinked";
	public static final String sTaskOptionDuedateLinkedTT = "task.duedatelinkedtt";
	public static final String sTaskOptionMinimumLeadDays  =  "task.minleaddays";
	public static final String sTaskOptionMinimumLeadTime  =  "task.minleadtime";
	public static final String sTaskOptionFlexibleLeadReference = "task.duedateflexiblereference";
	public static final String sTaskOptionFlexiblePercentage = "task.duedateflexiblepercentage";
	public static final String sTaskOptionLeadReference = "task.leadreference";
	public static final String sTaskOptionLeadPlanning = "task.leadplanning";
	public static final String sTaskOptionLeadPlanningForwards = "task.leadplanningforwards";
	public static final String sTaskOptionLeadPlanningBackwards = "task.leadplanningbackwards";
	public static final String sTaskOptionLeadDays = "task.leaddays";
	public static final String sTaskOptionLeadTime = "task.leadtime";
	public static final String sTaskOptionDueDateProjectDate = "task.duedateprojectdate";
    public static final String sTaskOptionStatus = "task.status";
    public static final String sTaskOptionFailIfExists = "task.failifexists";
	/**
	 * The role, group and user type keys carry the letters A, B and C after "task.", so sorting
	 * these three strings puts them in role, group, user order.
	 */
	public static final String sTaskOptionAssignee = "task.assignee";
	public static final String sTaskOptionTypeRole = "task.Atyperole";
	public static final String sTaskOptionTypeGroup = "task.Btypegroup";
	public static final String sTaskOptionTypeUser = "task.Ctypeuser";
	
	/**
	 * sTaskOptionRole ("task.role") is a leading part of sTaskOptionRoleAssignment and of the
	 * three "task.role." assignee modes below. sTaskOptionGroup stands in the same relation to its
	 * assignment key and two modes, so these keys must be compared with equals.
	 */
	public static final String sTaskOptionUser = "task.user";
	public static final String sTaskOptionRole = "task.role";
	public static final String sTaskOptionRoleAssignment = "task.role.assignment";
	
	public final static String sTaskAssigneeOneOfRole = "task.role.oneOfRole";
	public final static String sTaskAssigneeAllRoleOnePerGroup = "task.role.allOfRoleOnePerGroup";
	public final static String sTaskAssigneeAllOfRole = "task.role.allOfRole";
	
	public static final String sTaskOptionGroup = "task.group";
	public static final String sTaskOptionGroupAssignment = "task.group.assignment";
	
	public final static String sTaskAssigneeOneOfGroup = "task.group.oneOfGroup";
	public final static String sTaskAssigneeAllOfGroup = "task.group.allOfGroup";
	
	/**
	 * The three output file modes extend sTaskOptionOutputFileMode with ".allfiles", ".newfiles"
	 * and ".nofiles".
	 */
	public static final String sTaskOptionOutputFileMode = "task.outputfiles";	
	public static final String sTaskOptionOutputFileModeAllFile = "task.outputfiles.allfiles";	
	public static final String sTaskOptionOutputFileModeOnlyNewFiles = "task.outputfiles.newfiles";	
	public static final String sTaskOptionOutputFileModeNoFiles = "task.outputfiles.nofiles";	

	public static final String sTaskOptionOutputFileRegex = "task.fileregex";

	/**
	 * WFEngineParameterWrapper uses sParameterName and sParameterValue as the child element names
	 * of each parameter it writes, and reads sub-parameters back through the same names. Changing
	 * either one stops XML written with the old names from being read. sWorkflowName further down
	 * has the same value, "Name".
	 */
	public static final String sParameterName = "Name";
	public static final String sParameterValue = "Value";
	public static final String sSubParameters = "subparameters";

	/**
	 * The submit-workflow keys share the "sw." prefix rather than "task.".
	 */
	public static final String sSubmitWorkflowPublicParameters = "sw.publicparameters";
	
	public static final String sSubmitWorkflowProjectProperties = "sw.projectProperties";
	public static final String sSubmitWorkflowDocumentProperties = "sw.documentProperties";
	
	public static final String sSubmitWorkflowProjectAttributes = "sw.projectAttributes";
	public static final String sSubmitWorkflowDocumentAttributes = "sw.documentAttributes";	


	/**
	 * WFEngineParameterWrapper compares these type tags with equals, so case matters: "EMAIL",
	 * "radio" and "Number" must be written exactly as here.
	 */
	public static final String sParameterTypeString = "String";
	public static final String sParameterTypeReadOnlyString = "ReadOnlyString";
	public static final String sParameterTypeHTML = "HTML";
	public static final String sParameterTypeEmail = "EMAIL";

	/**
	 * For a parameter typed "Number", setValue turns a String into an Integer through
	 * Integer.parseInt, and getType returns this tag for an Integer. For example, setValue("12")
	 * stores 12, while setValue("12a") throws NumberFormatException.
	 */
	public static final String sParameterTypeInteger = "Number";
	/**
	 * getType returns this tag for a String[], and toXML writes an empty value while the value is
	 * still a String[].
	 */
	public static final String sParameterTypeEnum = "Enum";
	/**
	 * getType returns this tag, "Data", for a java.util.Date. setValue has no branch for it, so a
	 * String set on such a parameter stays a String.
	 */
	public static final String sParameterTypeDate = "Data";
	/**
	 * For a "Boolean" parameter, setValue uses Boolean.parseBoolean, which gives true only for
	 * "true" in any letter case, so "yes" or "1" become false.
	 */
	public static final String sParameterTypeBoolean = "Boolean";
	public static final String sParameterTypeRadio = "radio";
	public static final String sParameterTypeSecret = "secret";
	public static final String sParameterTypeURL = "url";
	/**
	 * "ProjectStatus" is also the value of sProjectStatus, the project status entry tag.
	 */
	public static final String sParameterTypeProjectStatus = "ProjectStatus";
	public static final String sParameterTypeWorkflowList = "WorkflowList";

	public static final String sParameterTypeWorkflowListJMF = "WorkflowListJMF";

	public static final String sParameterTypeTaskStatus = "TaskStatus";
	public static final String sParameterTypePM = "PM";
	public static final String sParameterTypeTaskUsersAndGroups = "UsersAndGroups";
	public static final String sParameterTypeTaskRoles = "Roles";
	public static final String sParameterTypeTaskRoleAssignment = "RoleAssignment";
	public static final String sParameterTypeTaskGroupAssignment = "GroupAssignment";
	public static final String sParameterTypeTaskGroups = "Groups";
	public static final String sParameterTypeTaskUsers = "Users";

	public static final String sParameterTypeTaskSpecName = "TaskSpecName";
	public static final String sParameterTypeTaskSpecValue = "TaskSpecValue";

	public static final String sParameterTypeAttributeCategory = "AttributeCategory";
	public static final String sParameterTypeProjectAttributeName = "ProjectAttrName";
	public static final String sParameterTypeProjectAttributeValue = "ProjectAttrValue";
	public static final String sParameterTypeAttribute = "Attribute";
	public static final String sParameterTypeMultiProjectAttributeSelect = "MultiProjectAttributeSelection";
	public static final String sParameterTypeMultiAttribute = "MultiAttribute";

	/**
	 * WFEngineParameterWrapper.setValuefromXML turns any value element with child elements into a
	 * list of Name/Value pairs without looking at the type tag. That list form is what these
	 * types, and any others, receive for nested XML.
	 */
	public static final String sParameterTypeMultiParameters = "MultiParameters";
	public static final String sParameterTypeMultiDynamicContentImportMap = "MultiDynamicContentImportMap";
	public static final String sParameterTypeMultiTextContentLanguageMap = "MultiTextContentLanguageMap";
	public static final String sParameterTypeMultiTextContentField = "MultiTextContentField";
	public static final String sParameterTypeMultiTableContentSettings = "MultiTableContentSettings";
	public static final String sParameterTypeMultiTextContentPermission = "MultiTextContentPermission";
	public static final String sParameterTypeMultiTextContentValues = "MultiTextContentValues";
	public static final String sParameterTypeMultiTextContentLanguageStatus = "MultiTextContentLanguageStatus";
	public static final String sParameterTypeMultiTableElementContent = "MultiTableElementContent";
	public static final String sParameterTypeMultiTableElementAddRemove = "MultiTableElementAddRemove";
	public static final String sParameterTypeMultiTableElementApproval = "MultiTableElementApproval";

	public static final String sParameterTypeDocumentReferenceAttribute = "DocRefAttribute";
	public static final String sParameterTypeDocumentReferenceAttributeDefault = "DocRefAttributeDefault";
	public static final String sParameterTypeTaskSpecifications = "TaskTypeSpecifications";
	public static final String sParameterTypeJavaScript = "JavaScript";
	public static final String sParameterTagSelector = "TagSelector";
	public final static String sParameterTypeDateTimePicker = "DateTimePicker";

	/**
	 * These are the lower-case words "attribute" and "offset". sParameterTypeAttribute is
	 * "Attribute", and equality is case-sensitive, so they never match it.
	 */
	public static final String sDueDateAttribute = "attribute";
	public static final String sDueDateOffset = "offset";

	public static final String sParameterTypeApprovers = "Approvers";
	public static final String sParameterTypeApprovalNotifications = "ApprovalNotifications";
	/**
	 * The two notification keys share the "notifications." prefix.
	 */
	public static final String sNotificationsType = "notifications.type";
	public static final String sNotificationsData = "notifications.data";
	public static final String sParameterTypeApprovalMaster = "ApprovalMaster";

	// Project Status
	public static final String sProjectStatuses = "ProjectStatuses";
	/**
	 * sProjectStatusID ("ID") equals sWorkflowID, and sProjectStatus equals
	 * sParameterTypeProjectStatus.
	 */
	public static final String sProjectStatus = "ProjectStatus";
	public static final String sProjectStatusDisplayOrder = "DisplayOrder";
	public static final String sProjectStatusID = "ID";
	public static final String sProjectStatusName = "StatusName";
	public static final String sProjectStatusLocKey = "LocKey";
	public static final String sProjectStatusLocName = "LocName";

	
	//Workflows
	public static final String sWorkflows = "Workflows";
	/**
	 * sWorkflowName is "Name", the same string as sParameterName.
	 */
	public static final String sWorkflow = "Workflow";
	public static final String sWorkflowID = "ID";
	public static final String sWorkflowName = "Name";
	
	public static final String sWorkflowUNC = "UNC";
	
	
//	Misc Strings
	public final static String sUserPrefix 								= "usr.";
	public final static String sGroupPrefix 								= "grp.";
	public final static String sRolesPrefix 								= "role.";
	public final static String sAttributeCategoryPrefix 					= "attcat.";
	public final static String sAttributePrefix 							= "att.";
	public final static String sDocAttributePrefix 						= "docatt.";
    public final static String sSpecPrefix                                 = "spec.";
	public final static String sDocRefAttributePrefix 						= "docrefatt.";
	public final static String sTaskStatusPrefix 							= "taskstatus.";
	public final static String sProjectStatusPrefix						= "projectstatus.";
	public final static String sWorkflowConnectionPrefix					= "workflowconnection.";
	public final static String sTaskTypePrefix								= "tasktype.";
	
	/**
	 * sInvWorkflowMaster holds "invprojectmaster", so lookups must use that exact string.
	 */
	public static final String sInvProjectMgr = "invprojectmgr";
	public static final String sInvSalesPerson = "invsalesperson";
	public static final String sInvWorkflowMaster = "invprojectmaster";

	/**
	 * sTaskPrefix "task." is also the leading part of the task option keys above and of the three
	 * "task.assignee." categories, so a startsWith test on it matches all of those. "tasktype."
	 * and "taskstatus." do not match, because their fifth character is not a dot.
	 */
	public static final String sProjectPrefix = "proj.";
	public static final String sTaskPrefix = "task.";
	
	// Smartnames
	public static final String sTNameFileName = "filename";
	public static final String sTNameFileType = "filetype";
	public static final String sTNameDocumentDescription = "docdescription";
	public static final String sTNameDocumentLink = "doclink";
	public static final String sTNameProjectLink = "projlink";
	public static final String sTNameTaskLink = "tasklink";
	public static final String sTNameTempDocDownloadLink = "tempdocdownloadlink";

	public static final String sTNameUserFirstName = "userfirstname";
	public static final String sTNameUserFamilyName = "userfamilyname";
	public static final String sTNameIterator = "iterator";	
	public static final String sTNameNow = "now";	
	public static final String sTNameTaskDueDate = "tname.taskduedate";	
	public static final String sTNameTaskStartDate = "tname.taskstartdate";
	public static final String sTNameProjectDueDate = "tname.projectduedate";	
	public static final String sTNameCurrentTaskLink = "currenttasklink";
	public static final String sTNameCurrentTaskAssignee = "currenttaskownerid";
	public static final String sTNameCurrentTaskDueDate ="currenttaskduedate";
	public static final String sTNameCurrentTaskId = "currenttaskid";
	
	public static final String sTNameTCElementType = "tcelementtype";
	public static final String sTNameTCInvariant = "tcinvariant";
	public static final String sTNameTCApprovalType = "tcapprovaltype";
	public static final String sTNameTCStatus = "tcstatus";
	public static final String sTNameTCMasterLang = "tcmasterlang";
	public static final String sTNameTCTransLang = "tctranslang";
	public static final String sTNameTCElemStatus = "tcelemstatus";

	
	
	/**
	 * The set is declared before the static block because Java rejects a static initializer that
	 * reads a static field declared after it. Its initializer also runs first in textual order, so
	 * the set exists when the block fills it. As a HashSet it matches by exact, case-sensitive
	 * equality and does not keep insertion order, so "compLegalName" matches but "complegalname"
	 * does not.
	 */
	public final static Collection <String> sTNameFixedSmartNames = new HashSet<String>();


//	smartnames section.
	public static final String sTNameCategorySpecifications = "specscat";
	public static final String sTNameCategoryProject = "projectcat";
	public static final String sTNameCategoryIteration = "itercat";
	public static final String sTNameCategoryTaskRoles = "task.assignee.roles"; 
	public static final String sTNameCategoryTaskGroups = "task.assignee.groups";
	public static final String sTNameCategoryTaskUsers = "task.assignee.users";

	public static final String sTNameCategoryFile = "filecat";
	public static final String sTNameCategoryEmail = "emailcat";
	public static final String sTNameCategoryDate = "dateCategory";

	public static final String sTNameCategoryUserFields = "usercat";
	public static final String sTNameCategoryAttributes = "attrcat";
	public static final String sTNameCategoryLinks = "linkscat";
	public static final String sTNameCategoryURL = "urlcat";
	
	public static final String sTNameCategoryTask = "taskcat";

	/**
	 * sProjectId is "projid" and sProjectID is "projectid". The two names differ only in letter
	 * case, but their strings differ, so they are not interchangeable.
	 */
	public static final String sCompanyName = "compname";
	public static final String sCompanyLegalName = "compLegalName";
    public static final String sCompanyShortName = "compShortName";
	public static final String sCompanyLocation = "comploc";
	public static final String sProjectName = "projname";
	public static final String sProjectDescription = "projdescr";
	public static final String sProjectId = "projid";
	public static final String sDocumentId = "docid";
	public static final String sDocumentVersionId = "docversionid";
	public static final String sTaskId = "taskid";
	public static final String sProjectDueDate = "projduedate";
	public static final String sProjectManagerID = "projmanagerid";
	public static final String sProjectSalesMgrID = "projsalesmgrid";
	public static final String sProjectManager = "projmanager";
	public static final String sProjectSalesMgr = "projsalesmgr";
	public static final String sTaskOwnerID = "taskownerid";
	
	public static final String sWebCenterURL = "tname.webcenterurl";

	static {
		
		// The block runs once, at class initialisation. It adds every token constant from
		// sTNameFileName to sTNameTCElemStatus and from sCompanyName to sWebCenterURL, 42 distinct
		// strings, and no category constant. A token added to those groups is not in the set
		// unless a line is added here as well.
		sTNameFixedSmartNames.add(sTNameCurrentTaskDueDate);
		sTNameFixedSmartNames.add(sTNameUserFamilyName);
		sTNameFixedSmartNames.add(sTNameUserFirstName);
		sTNameFixedSmartNames.add(sTNameDocumentLink);
		sTNameFixedSmartNames.add(sTNameProjectLink);
		sTNameFixedSmartNames.add(sTNameTaskLink);
		sTNameFixedSmartNames.add(sTNameTempDocDownloadLink);
		sTNameFixedSmartNames.add(sTNameCurrentTaskLink);
		sTNameFixedSmartNames.add(sTNameCurrentTaskAssignee);
		sTNameFixedSmartNames.add(sTNameCurrentTaskId);
		sTNameFixedSmartNames.add(sTNameTCElementType);
		sTNameFixedSmartNames.add(sTNameTCInvariant);
		sTNameFixedSmartNames.add(sTNameTCApprovalType);
		sTNameFixedSmartNames.add(sTNameTCStatus);
		sTNameFixedSmartNames.add(sTNameTCMasterLang);
		sTNameFixedSmartNames.add(sTNameTCTransLang);
		sTNameFixedSmartNames.add(sTNameTCElemStatus);
		sTNameFixedSmartNames.add(sTNameIterator);
		sTNameFixedSmartNames.add(sCompanyName);
        sTNameFixedSmartNames.add(sCompanyLegalName);
        sTNameFixedSmartNames.add(sCompanyShortName);
		sTNameFixedSmartNames.add(sCompanyLocation);
		sTNameFixedSmartNames.add(sTNameProjectDueDate);
		sTNameFixedSmartNames.add(sTNameNow);
		sTNameFixedSmartNames.add(sTNameTaskDueDate);
		sTNameFixedSmartNames.add(sTNameTaskStartDate);
		sTNameFixedSmartNames.add(sProjectName);
		sTNameFixedSmartNames.add(sProjectDescription);
		sTNameFixedSmartNames.add(sProjectId);
		sTNameFixedSmartNames.add(sDocumentId);
		sTNameFixedSmartNames.add(sDocumentVersionId);
		sTNameFixedSmartNames.add(sTaskId);
		sTNameFixedSmartNames.add(sProjectDueDate);
		sTNameFixedSmartNames.add(sProjectManagerID);
		sTNameFixedSmartNames.add(sProjectSalesMgrID);
		sTNameFixedSmartNames.add(sTaskOwnerID);
		sTNameFixedSmartNames.add(sTNameFileName);
		sTNameFixedSmartNames.add(sTNameFileType);
		sTNameFixedSmartNames.add(sTNameDocumentDescription);
		sTNameFixedSmartNames.add(sProjectManager);
		sTNameFixedSmartNames.add(sProjectSalesMgr);
		sTNameFixedSmartNames.add(sWebCenterURL);
		
		
	}

	/**
	 * Unlike the members above, these are not final, so they are not compile-time constants. Each
	 * reader fetches the current field value at run time, and an assignment anywhere changes it
	 * for every later reader.
	 */
	public static String sOutputApproved = "wfoutput.approved";
	public static String sOutputRejected = "wfoutput.rejected";
	public static String sOutputCondApproved = "wfoutput.condapproved";
	public static String sOutputNewVersion = "wfoutput.newversion";
	public static String sOutputError = "wfoutput.error";
	public static String sOutputSucceeded = "wfoutput.succeeded";
	public static String sOutputWarning = "wfoutput.warning";
	public static String sOutputFailed = "wfoutput.failed";
	public static String sOutputMatchedFiles = "wfoutput.matchedfiles";
	public static String sOutputNoMatchedFiles = "wfoutput.nomatchedfiles";
	public static String sOutputDuplicateFiles = "wfoutput.duplicatefiles";
	public static String sOutputTargetDuplicateFiles = "wfoutput.targetduplicatefiles";
	public static String sOutputNewFiles = "wfoutput.newfiles";
	public static String sOutputNewFilesCreated = "wfoutput.newfilescreated";
	public static String sOutputExistingFiles = "wfoutput.existingfiles";
	public static String sOutputMissingReferences = "wfoutput.missingreferences";
	/**
	 * sMissingDependentColors and sNoICCMatch lack the sOutput name prefix but carry the same
	 * "wfoutput." string prefix as the rest of the group.
	 */
	public static String sMissingDependentColors = "wfoutput.missingdependentcolors";
	public static String sNoICCMatch = "wfoutput.noiccmatch";

}
