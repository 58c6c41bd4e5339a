package com.dorviza.webcenter.mail.mgr;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.delegation.SavedDelegations;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.mail.ApprovalNotificationProperties;
import com.dorviza.webcenter.mail.BundledApprovalNotificationProperties;
import com.dorviza.webcenter.mail.DiscussionNotificationProperties;
import com.dorviza.webcenter.mail.MultiCtxDiscussionNotificationProperties;
import com.dorviza.webcenter.mail.NotificationProperties;
import com.dorviza.webcenter.mail.ProjectNotificationProperties;
import com.dorviza.webcenter.mail.TaskNotificationProperties;
import com.dorviza.webcenter.mail.UserNotificationProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.pagelist.PageListUtils;
import com.dorviza.webcenter.src.pagelist.PagelistApprovalUtils;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * Builds the notification property objects for project, document version, task, user, delegation
 * and discussion events, and rewrites their links for users with an authenticating URL.
 */
public class EventPropertiesMgr extends EventMgr {

	private Logger logger = Logger.getLogger(EventPropertiesMgr.class.getName());

	public EventPropertiesMgr(AppContext ctx, Operator operator) {
		super(ctx, operator, null);
	}

	public EventPropertiesMgr(AppContext ctx, Operator operator, String host) {
		super(ctx, operator, host);
	}

	/**
	 * Passes null as both operator and host to EventMgr.
	 */
	public EventPropertiesMgr(AppContext ctx) {
		super(ctx, null, null);
	}

	/**
	 * This method is used by API classes to prepare necessary data for Notification Framework <br> 
	 * elements: whole payload, all sub-tags, attachments.
	 * 
	 * @param operator the system user which triggered a certain process which resulted in current event generation
	 * @param docVersionID DocVersion ID
	 * @param stageID Approval Stage ID
	 * @param projectID associated Project ID
	 * @param approvalStatus instance encapsulating the comment and approval status for which event should be generated 
	 * @param pageRange optional pages range.
	 * @param minimal_Info boolean flag to switch in minimal info (i.e. no Page List table) 
	 * @param loadApprovalDetails boolean flag for loading the Page List approval details 
	 * @return ApprovalNotificationProperties object
	 * @throws SQLException
	 * @throws Exception
	 */
	public ApprovalNotificationProperties getDocVersionNotificationProperties(Operator operator, 
			String docVersionID, String stageID, String projectID, ApprovalStatus approvalStatus, String pageRange,
			boolean minimal_Info, boolean loadApprovalDetails) throws SQLException, Exception {
		ApprovalNotificationProperties properties = null;
		
		ProjectDB projectDB = new ProjectDB();
		Project project = new Project();
		// Returns null, not an exception, when the project ID cannot be loaded. Callers must
		// handle a null result.
		if (!projectDB.load(ctx, projectID, project)) {
			logger.log(Level.FINER, "Since the appropriate Project (with ID: " + projectID + ") wasnt loaded from the DB, "+
					"the data used by notification framework cannot be retrieved!");
			return null;
		}

		String PMName = null;
		String PMEmail = null;
		
		// Project Manager Name 
		Hashtable<String, String> projManagerInfo = getProjectManagerNameAndEmail(project);
		if (projManagerInfo != null) {
			String PMType = projManagerInfo.get("type");
			PMName = projManagerInfo.get("name");
			
			if (PMType.equalsIgnoreCase("user")) {
				PMEmail = projManagerInfo.get("email");
			}
		}
		
		// Company Name
		String projCustomer = getProjectCustomerName(project);
		
		// Project status name
		String projStatusName = null;
		CustomProjectStatus projStatus = getProjectStatus(project.getStatusID());
		if (projStatus != null) {
			projStatusName = projStatus.getStatusName();
		}

		DocVersionDB docVersionDB = new DocVersionDB();
		DocumentDB documentDB = new DocumentDB();

		DocVersion docVersion = new DocVersion();
		Document document = new Document();

		String submittedStatus = "";
		String submittedComment = "";
		String userFriendlyReasonsForRejection = null;

		DocVersionApprovalInfo dvAppInfo = null;
		Vector<PageListPageDocVersionView> pageList = null;
		String approvalDetails = null;
		boolean viewable = true;
		ComplexApprovalRule cApp = null;

		// If either the DocVersion or its Document fails to load, properties are still built,
		// using the empty objects created above together with the defaults: blank status and
		// comment, no approval info or page list, and viewable true.
		if (docVersionDB.load(ctx, docVersionID, docVersion) 
				&& documentDB.load(ctx, docVersion.getDocumentID(), document)) {
			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			
			// Approval info is looked up only for a given stage. Without a stageID both dvAppInfo
			// and approvalState stay null.
			if (stageID != null) {
				dvAppInfo = docVersionApprovalInfoDB.loadByDocVersionAndStageID(ctx, docVersion.getObjectID(), stageID);
			}
						
			
			// The page list table is built only when full info was asked for and the version is a
			// Page List document. Approval details additionally need loadApprovalDetails, and they
			// are computed from that same page list.
			if (!minimal_Info) {
				// build Page List table only for Page List documents
				if (docVersion.isPageListDocument()) {
					
					pageList = PageListUtils.buildPageList(ctx, docVersion.getDocumentID(), true);
					if (loadApprovalDetails) {
						approvalDetails = PagelistApprovalUtils.getDocumentApprovalStatus(pageList);
					}
				}
			}

			if (approvalStatus != null) {
				submittedStatus = approvalStatus.getApprovalStatus();
				submittedComment = approvalStatus.getApprovalComment();

				userFriendlyReasonsForRejection = approvalStatus.getReasonsForRejectionUserFriendly();
			}

			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			cApp = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, docVersion.getDocumentID(), docVersion.getObjectID());

			DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
			DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(ctx, docVersion.getObjectID());
			// The version is marked not viewable when it has no DocTask, or when the task's status
			// ID equals this fixed ID, compared case-insensitively. The same rule is repeated in
			// the other builders below.
			if (docTask == null || docTask.getStatusID().equalsIgnoreCase("00001_0000000005")) {
				viewable = false;
			}
		}

		String approvalState = (dvAppInfo == null ? null : dvAppInfo.getApprovalState());
		
		// Operator objects are loaded from ctx before the operator is handed to the properties
		// constructor.
		operator.loadObjects(ctx);
		
		properties = new ApprovalNotificationProperties(getHostURL(), document, docVersion, dvAppInfo, project,
														PMName, PMEmail, projCustomer, projStatusName, submittedComment, userFriendlyReasonsForRejection, 
														submittedStatus, approvalState, operator, cApp, pageList, pageRange, approvalDetails, viewable, null, null);

		return properties;
	}
	
	/**
	 * Same method as above, however with the given AppContext and an already loaded Project used
	 * @param ctx AppContext used for the DB access
	 * @param project associated Project
	 * @return ApprovalNotificationProperties object
	 * @throws SQLException
	 * @throws Exception
	 */
	public ApprovalNotificationProperties getDocVersionNotificationProperties(AppContext ctx, Operator operator, 
			String docVersionID, String stageID, Project project, ApprovalStatus approvalStatus, String pageRange,
			boolean minimal_Info, boolean loadApprovalDetails) throws SQLException, Exception {
		ApprovalNotificationProperties properties = null;
		
		if (project == null) {
			logger.log(Level.FINER, "Since the appropriate Project wasnt loaded from the DB, "+
					"the data used by notification framework cannot be retrieved!");
			return null;
		}

		String PMName = null;
		String PMEmail = null;
		
		// Project Manager Name 
		Hashtable<String, String> projManagerInfo = getProjectManagerNameAndEmail(project);
		if (projManagerInfo != null) {
			String PMType = projManagerInfo.get("type");
			PMName = projManagerInfo.get("name");
			
			if (PMType.equalsIgnoreCase("user")) {
				PMEmail = projManagerInfo.get("email");
			}
		}
		
		// Company Name
		String projCustomer = getProjectCustomerName(project);
		
		// Project status name
		String projStatusName = null;
		CustomProjectStatus projStatus = getProjectStatus(project.getStatusID());
		if (projStatus != null) {
			projStatusName = projStatus.getStatusName();
		}

		DocVersionDB docVersionDB = new DocVersionDB();
		DocumentDB documentDB = new DocumentDB();

		DocVersion docVersion = new DocVersion();
		Document document = new Document();

		String submittedStatus = "";
		String submittedComment = "";
		String userFriendlyReasonsForRejection = null;

		DocVersionApprovalInfo dvAppInfo = null;
		Vector<PageListPageDocVersionView> pageList = null;
		String approvalDetails = null;
		boolean viewable = true;
		ComplexApprovalRule cApp = null;

		if (docVersionDB.load(ctx, docVersionID, docVersion) 
				&& documentDB.load(ctx, docVersion.getDocumentID(), document)) {
			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			
			if (stageID != null) {
				dvAppInfo = docVersionApprovalInfoDB.loadByDocVersionAndStageID(ctx, docVersion.getObjectID(), stageID);
			}
						
			
			if (!minimal_Info) {
				// build Page List table only for Page List documents
				if (docVersion.isPageListDocument()) {
					
					pageList = PageListUtils.buildPageList(ctx, docVersion.getDocumentID(), true);
					if (loadApprovalDetails) {
						approvalDetails = PagelistApprovalUtils.getDocumentApprovalStatus(pageList);
					}
				}
			}

			if (approvalStatus != null) {
				submittedStatus = approvalStatus.getApprovalStatus();
				submittedComment = approvalStatus.getApprovalComment();

				userFriendlyReasonsForRejection = approvalStatus.getReasonsForRejectionUserFriendly();
			}

			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			cApp = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, docVersion.getDocumentID(), docVersion.getObjectID());

			DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
			DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(ctx, docVersion.getObjectID());
			if (docTask == null || docTask.getStatusID().equalsIgnoreCase("00001_0000000005")) {
				viewable = false;
			}
		}

		String approvalState = (dvAppInfo == null ? null : dvAppInfo.getApprovalState());
		operator.loadObjects(ctx);
		
		properties = new ApprovalNotificationProperties(getHostURL(), document, docVersion, dvAppInfo, project,
														PMName, PMEmail, projCustomer, projStatusName, submittedComment, userFriendlyReasonsForRejection, 
														submittedStatus, approvalState, operator, cApp, pageList, pageRange, approvalDetails, viewable, null, null);

		return properties;
	}	
	
	/**
	 * Creates data related notification properties for DocVersion event objects
	 * 
	 * @return ApprovalNotificationProperties object
	 * @throws Exception
	 */
	public ApprovalNotificationProperties getApprovalNotificationProperties(Operator operator, Project project, Document document, DocVersion docVersion) throws SQLException, Exception {
		boolean viewable = true;
		DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
		DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(ctx, docVersion.getObjectID());
		if (docTask == null || docTask.getStatusID().equalsIgnoreCase("00001_0000000005")) {
			viewable = false;
		}

		Hashtable<String, String> projManagerInfo = getProjectManagerNameAndEmail(project);

		// get project manager information
		String PMName = "";
		String PMEmail = "";
		if (projManagerInfo != null) {
			PMName = projManagerInfo.get("name");

			String PMType = projManagerInfo.get("type");
			if (PMType.equalsIgnoreCase("user")) {
				PMEmail = projManagerInfo.get("email");
			}
		}

		// Company Name
		String projCustomer = getProjectCustomerName(project);

		operator.loadObjects(ctx);
		
		return new ApprovalNotificationProperties(operator, getHostURL(), 
				  project, PMName, PMEmail, projCustomer, document, docVersion, viewable);
	}	


	/**
	 * Does nothing unless the target user has an authenticating URL. Links are replaced in place
	 * on the given object, so afterwards it carries URLs built for this targetUser only.
	 */
	public void adaptURLValuesForAuthenticatedUser(NotificationProperties notificationProperties, User targetUser) {
		if (targetUser != null && getSSOMgrBean().hasAuthenticatingURL(targetUser)) { 
			
			adaptProjectLinks(notificationProperties, targetUser);

			// Document links are adapted for approval properties, and for project properties only
			// when document data was attached to them.
			if ((notificationProperties instanceof ApprovalNotificationProperties) 
					|| (notificationProperties instanceof ProjectNotificationProperties 
							&& ((ProjectNotificationProperties) notificationProperties).isDocumentDataSet())) {
				adaptDocumentLinks(notificationProperties, targetUser);
			}
			
			if (notificationProperties instanceof TaskNotificationProperties){
				adaptTaskLinks((TaskNotificationProperties) notificationProperties, targetUser);
			}
			
			// Each bundled approval item carries its own project and document links, so every item
			// is adapted separately.
			if (notificationProperties instanceof BundledApprovalNotificationProperties) {
				for (ApprovalNotificationProperties curApprovalPropsItem : ((BundledApprovalNotificationProperties) notificationProperties).getApprovalPropsSet()) {
					adaptProjectLinks(curApprovalPropsItem, targetUser);
					adaptDocumentLinks(curApprovalPropsItem, targetUser);
				}
			}

			if (notificationProperties instanceof DiscussionNotificationProperties){
				adaptDiscussionLinks((DiscussionNotificationProperties) notificationProperties, targetUser);
				
				// Multi-context discussions also carry one project link per context project, in
				// addition to the main discussion links adapted just above.
				if (notificationProperties instanceof MultiCtxDiscussionNotificationProperties) {
					adaptMultiProjCtxDiscussionLinks((MultiCtxDiscussionNotificationProperties)notificationProperties, targetUser);
				}
			}
		}
	}

	/**
	 * Adapts the URL values for Project related navigation links (Project page, Project Attributes tab or Project Tasks tab) <br>
	 * if the targetUser has an Authenticating URL configured
	 * 
	 * @param notificationProperties
	 * @param targetUser
	 */
	private void adaptProjectLinks(NotificationProperties notificationProperties, User targetUser) {
		// Each link is rewritten only when the project links were set and that link holds a value.
		// Empty links are left as they are.
		if (notificationProperties.projectLinksSet()) {
			String projectLink = notificationProperties.getProjectLink();
			if (StringUtils.checkForValue(projectLink)) {
				notificationProperties.updateProjectLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, projectLink));
			}
			
			String projectAttrsLink = notificationProperties.getProjectAttributesLink();
			if (StringUtils.checkForValue(projectAttrsLink)) {
				notificationProperties.updateProjectAttrsLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, projectAttrsLink));
			}
			
			String projectTasksLink = notificationProperties.getProjectTaskLink();
			if (StringUtils.checkForValue(projectTasksLink)) {
				notificationProperties.updateProjectTasksLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, projectTasksLink));

			}
		}
	}
	
	/**
	 * Adapts the URL values for Document related navigation links (Document page, Document Approval page, Document Attributes, Document Viewer, etc.) <br>
	 * if the targetUser has an Authenticating URL configured
	 * 
	 * @param notificationProperties
	 * @param targetUser
	 */
	private void adaptDocumentLinks(NotificationProperties notificationProperties, User targetUser) {
		String docLink = notificationProperties.getDocumentLink();
		if (StringUtils.checkForValue(docLink)) {
			notificationProperties.updateDocumentLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, docLink));
		}
		
		String docApprovalLink = notificationProperties.getDocumentApprovalLink();
		if (StringUtils.checkForValue(docApprovalLink)) {
			notificationProperties.updateDocumentApprovalLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, docApprovalLink));
		}
		
		String docAttrsLink = notificationProperties.getDocumentAttributesLink();
		if (StringUtils.checkForValue(docAttrsLink)) {
			notificationProperties.updateDocumentAttributesLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, docAttrsLink));
		}
		
		String docViewerLink = notificationProperties.getDocumentViewerLink();
		if (StringUtils.checkForValue(docViewerLink)) {
			notificationProperties.updateDocumentViewerLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, docViewerLink));
		}
		
		String docDefLink = notificationProperties.getDocumentDefaultLink();
		if (StringUtils.checkForValue(docDefLink)) {
			notificationProperties.updateDocumentDefaultLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, docDefLink));
		}
	}

	/**
	 * Adapts the URL values for Discussion Thread related navigation links (Main links, Project navigation links, Document and Task navigation links, if applicable) <br>
	 * if the targetUser has an Authenticating URL configured
	 * 
	 * @param notificationProperties
	 * @param targetUser
	 */
	private void adaptDiscussionLinks(DiscussionNotificationProperties notificationProperties, User targetUser) {
		String threadLink  = notificationProperties.getThreadLink(); 
		if (StringUtils.checkForValue(threadLink)) {
			notificationProperties.updateThreadLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, threadLink));
		}
		
		// Document and project links are adapted only when the matching view is attached to the
		// discussion. The task link also needs a non-empty value.
		if (notificationProperties.getDocumentView() != null) {
			adaptDocumentLinks(notificationProperties, targetUser);	
		}
		if (notificationProperties.getProjectView() != null) {
			adaptProjectLinks(notificationProperties, targetUser);	
		}
		if (notificationProperties.getTaskView() != null && StringUtils.checkForValue(notificationProperties.getTaskLink()) ) {
			notificationProperties.updateTaskLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, notificationProperties.getTaskLink()));
		}

	}
	
	/**
	 * Adapts the URL values for Project related navigation links for Multi-Project Contex Discussion Notifications
	 * if the targetUser has an Authenticating URL configured
	 * 
	 * @param notificationProperties
	 * @param targetUser
	 */
	private void adaptMultiProjCtxDiscussionLinks(MultiCtxDiscussionNotificationProperties notificationProperties, User targetUser) {
		for (MultiCtxDiscussionNotificationProperties.NotificationProjectData projData : notificationProperties.getCtxProjects()) {
			projData.updateProjLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, projData.getProjectLink()));
		}
	}
	
	/**
	 * Adapts the URL values for Task related navigation links <br>
	 * if the targetUser has an Authenticating URL configured
	 * 
	 * @param notificationProperties
	 * @param targetUser
	 */
	private void adaptTaskLinks(TaskNotificationProperties notificationProperties, User targetUser) {
		String taskLink = notificationProperties.getTaskLink();
		if (StringUtils.checkForValue(taskLink)) {
			notificationProperties.updateTaskLink(getSSOMgrBean().getAuthenticatingUrl(targetUser, taskLink));
		}
	}	

	/**
	 * Creates data related notificationProperties for a Project event.<br>
	 * Also gets information about the DocVersion involved in the event (if any).
	 * 
	 * @param projectID ID of the Project related with the event
	 * @param userIDs Vector that contains all the user ids that have been invited to the project.
	 * @param groupIDs Vector that contains all the group ids that have been invited to the project.
	 * @param docVersionView related DocVersionView object (if applicable) 
	 * @param projectDocBOM Project document BOM
	 * 
	 * @return a ProjectNotificationProperties object.
	 */
	public ProjectNotificationProperties getProjectNotificationProperties(String projectID, Vector<String> userIDs, Vector<String> groupIDs, 
			DocVersionView docVersionView, ProjectDocBOM projectDocBOM) throws NamingException, Exception {
		ProjectNotificationProperties notificationProperties = null;

		Project project = getProject(projectID);
		if (project == null) {
			logger.log(Level.FINER, "Since the appropriate Project (with ID: " + projectID + ") wasnt loaded from the DB, "+
					"the data used by notification framework cannot be retrieved!");
			return null;
		}

		String projectMangerName = null;
		String projectMangerEmail = null;
		
		// Project Manager Name 
		Hashtable<String, String> projManagerInfo = getProjectManagerNameAndEmail(project);
		if (projManagerInfo != null) {
			String PMType = projManagerInfo.get("type");
			projectMangerName = projManagerInfo.get("name");
			
			if (PMType.equalsIgnoreCase("user")) {
				projectMangerEmail = projManagerInfo.get("email");
			}
		}

		// Company Name
		String projCustomer = getProjectCustomerName(project);

		// Project status name
		String projStatusName = null;
		CustomProjectStatus projStatus = getProjectStatus(project.getStatusID());
		if (projStatus != null) {
			projStatusName = projStatus.getStatusName();
		}
		
		operator.loadObjects(ctx);
		
		// create the notification properties (standard type) for the project
		notificationProperties = new ProjectNotificationProperties(getHostURL(), project,
				projectMangerName, projectMangerEmail, projCustomer, projStatusName, operator);

		// add the DocVersion data (if it is part of the event).
		if (docVersionView != null) {
			DocVersion docVersion = docVersionView.getDocVersion();
			Document doc = docVersionView.getDoc();
			DocVersionApprovalInfo dvApprovalInfo = docVersionView.getDocVersionApproval();
			DocTask docTask = docVersionView.getDocVersionTask();
			boolean viewable = true;
			if (docTask == null || docTask.getStatusID().equalsIgnoreCase("00001_0000000005")) {
				viewable = false;
			}
			notificationProperties.setProjectDocumentData(docVersion, doc, dvApprovalInfo, viewable);
		}

		// set the usersIDs of the Vector with the users names
		if (!VectorUtils.isEmptyOrNull(userIDs) || 
				!VectorUtils.isEmptyOrNull(groupIDs)) {
			// Initial capacity 1, growing by 6 elements each time it fills.
			Vector<String> newMemberNames = new Vector<String>(1,6);
			
			Vector<String> allUserIDs = new Vector<String>();
			
			if (groupIDs != null) {
				// Group IDs have the marker stripped before de-duplication, so "G1" and "G1_UA"
				// count as one group before their user members are loaded.
				groupIDs = stripGroupIDExtensions(groupIDs);
				groupIDs = VectorUtils.removeDuplicates(groupIDs);
				
				Vector<String> groupUserMemberUserIDs = new Vector<String>();
				new GroupMgrDB().loadUserMemberIDsForGroupsList(ctx, groupIDs, groupUserMemberUserIDs, true);
				allUserIDs.addAll(groupUserMemberUserIDs);
			}
			
			// The merged list of direct and group-member users is de-duplicated only when userIDs
			// is non-null. With groups alone, the member IDs are used exactly as loaded.
			if (userIDs != null) {
				userIDs = VectorUtils.removeDuplicates(userIDs);
				
				allUserIDs.addAll(userIDs);
				allUserIDs = VectorUtils.removeDuplicates(allUserIDs);
			}
			
			// Names keep the merged order: group members first, then directly invited users.
			Iterator<String> allUserIDsIter = allUserIDs.iterator();
			while (allUserIDsIter.hasNext()) {
				String userID = allUserIDsIter.next();
				String userMemberName = getUserName(userID);
				newMemberNames.add(userMemberName);
			}
			
			notificationProperties.setNewMemberData(newMemberNames);
		}

		// set the BOM informations for the specified project BOM
		notificationProperties.setProjectDocBOM(projectDocBOM);

		return notificationProperties;
	}
	
	
	/**
	 * Helper method that removes (if existing) the "_UA" marker extension from the sourceGroupIDsExtList List elements,  
	 * leaving intact the actual group ID portion, and returns the newly reduced value into a new List instance.
	 *  
	 * @param sourceGroupIDsExtList the List of group IDs possibly containing an extension ("_UA" string value)
	 * @return the reduced (extension marker stripped) List of Group IDs
	 */
	private Vector<String> stripGroupIDExtensions(Vector<String> sourceGroupIDsExtList) {
		Vector<String> result = new Vector<String>();
		
		if (!VectorUtils.isEmptyOrNull(sourceGroupIDsExtList)) {
			for (String curGroupExtID : sourceGroupIDsExtList) {
				// split takes a regular expression. "_UA" has no special characters, so it matches
				// literally.
				String[] actualIdParts = curGroupExtID.split("_UA");
				String groupId = actualIdParts[0];
				result.add(groupId);
			}
		}
		
		return result;
	}

	
	/**
	 * Creates data related notification properties for Task event objects
	 * 
	 * @return TaskNotificationProperties object
	 * @throws Exception
	 * @throws SQLException
	 */
	public TaskNotificationProperties getTaskNotificationProperties(
			ProjectWcTask task, Project project) throws SQLException,
			Exception {
		TaskNotificationProperties notificationProperties = null;

		// The task must be non-null here, because its project ID is used in the log message.
		if (project == null) {
			logger.log(Level.FINER, "Since the appropriate Project (with ID: " + task.getProjectID() + ") wasnt loaded from the DB, "+
					"the data used by notification framework cannot be retrieved!");
			return null;
		}
		
		String PMName = null;
		String PMEmail = null;
		
		// Project Manager Name 
		Hashtable<String, String> projManagerInfo = getProjectManagerNameAndEmail(project);
		if (projManagerInfo != null) {
			String PMType = projManagerInfo.get("type");
			PMName = projManagerInfo.get("name");
			
			if (PMType.equalsIgnoreCase("user")) {
				PMEmail = projManagerInfo.get("email");
			}
		}

		// Company Name
		String projCustomer = getProjectCustomerName(project);

		// Project status name
		String projStatusName = null;
		CustomProjectStatus projStatus = getProjectStatus(project.getStatusID());
		if (projStatus != null){
			projStatusName = projStatus.getStatusName();
		}

		// Task status name
		String taskStatusName = null;
		WcStatus taskStatus = getTaskStatus(task.getStatusID());
		if (taskStatus != null){
			taskStatusName = taskStatus.getStatusName();
		}
		
		//Task assignee name
		String taskAssignee = getTaskAssigneeName(task);
		
		//TaskAssignee email
		String taskAssigneeEmail = null;
		// An assignee email is looked up only for a user owner. For a group owner it stays null.
		if (!task.isOwnerGroup()){
			taskAssigneeEmail = getUserEmail(task.getOwnerID());
		}

		operator.loadObjects(ctx);

		// Create the notification properties
		notificationProperties = new TaskNotificationProperties(getHostURL(), project, 
				PMName, PMEmail, projCustomer, projStatusName, task, taskStatusName, taskAssignee, taskAssigneeEmail, operator);

		return notificationProperties;
	}
	
	/**
	 * Creates data related notification properties for Task event objects
	 * 
	 * @return TaskNotificationProperties object
	 * @throws Exception
	 * @throws SQLException
	 */
	public TaskNotificationProperties getTaskNotificationProperties(
			ProjectWcTask task) throws SQLException,
			Exception {
		// getProject may give null, in which case the overload above returns null.
		return getTaskNotificationProperties(task, getProject(task.getProjectID()));
	}
	
	/**
	 * Loads the name of the {@link ProjectWcTask} assignee.<br>The assignee could be a single user or an user group.
	 * @param task
	 * @return the name of the assignee
	 * @throws SQLException
	 * @throws Exception
	 */
	private String getTaskAssigneeName(ProjectWcTask task) throws SQLException,	Exception {
		String assigneeName = "";
		
		if (task != null){
			String taskOwnerID = task.getOwnerID();
			if (!StringUtils.checkForValue(taskOwnerID)){
				return "";
			}
		
			if (task.isOwnerGroup()){
				Group group = getGroup(taskOwnerID);
				if (group != null){
					assigneeName = group.getName();
				}
			}
			else{
				assigneeName = getUserName(taskOwnerID);
			}	
		}
		return assigneeName;
	}

	/**
	* @param taskStatusID
	* @return the status for the element with the id = <code>taskstatusID</code>
	* @throws SQLException
	* @throws Exception
	*/
	private WcStatus getTaskStatus(String taskStatusID) throws SQLException,
	Exception {
		WcStatusDB taskStatusDB = new WcStatusDB();
		WcStatus status = new WcStatus();
	
		// A deleted status is treated the same as one that could not be loaded.
		if (taskStatusDB.load(ctx, taskStatusID, status) && (!status.isDeleted())){ 
			return status;
		}
		logger.log(Level.FINER, "The system could not load WCStatus with ID:" + taskStatusID + ". It might have also been deleted.");
		return null;
	}
	
	/**
	 * Creates User notification properties for a User event such as password reset at initial registration.
	 * 
	 * @param user User object
	 * @param password actual password provided as an argument
	 * @return UserNotificationProperties object
	 */
	public UserNotificationProperties getUserNotificationProperties(User user, String password) {
		return new UserNotificationProperties(getHostURL(), user, password);
	}	

    /**
     * Builds the UserNotificationProperties with all the informations given.
     * 
     * @param ctx AppContext object.
     * @param delegator delegator User object.
     * @param delegate delegate User object.
     * @param savedDelegations SavedDelegations object
     * @return UserNotificationProperties object
     * @throws SQLException
     */
    public UserNotificationProperties getDelegationChangedNotificationProperties(AppContext ctx, Operator operator, User delegator, User delegate, SavedDelegations savedDelegations) throws SQLException{
       UserNotificationProperties userNotificationProperties = new UserNotificationProperties(getHostURL(), operator, delegator, delegate, savedDelegations);
       operator.loadObjects(ctx);
       return userNotificationProperties; 
    }

    /**
	 * Creates DiscussionNotificationProperties for DiscussionThread related event objects
	 * 
	 * @param projectID involved Project ID
	 * @param thread referenced DiscussionThread
	 * @param message involved DiscussionMessage
	 * @return DiscussionNotificationProperties data object encapsulating data related to the thread event
	 * @throws SQLException
	 * @throws Exception
	 */
	public DiscussionNotificationProperties getDiscussionNotificationProperties (String projectID, DiscussionThread thread, DiscussionThreadMessage message) throws SQLException, Exception {
		// A single project is wrapped in a one-element list with multiContext false, so the
		// non-context path is taken.
		List<String> dummyProjIDList = new ArrayList<String>(1);
		dummyProjIDList.add(projectID);
		
		return getDiscussionNotificationPropertiesImpl(dummyProjIDList, thread, message, false);
	}
	
	/**
	 * Creates DiscussionNotificationProperties for DiscussionThread related event objects with multi-context support
	 * 	
	 * @param projectIDs  involved Project IDs
	 * @param thread referenced DiscussionThread
	 * @param message involved DiscussionMessage
	 * @return DiscussionNotificationProperties data object encapsulating data related to the thread event
	 * @throws SQLException
	 * @throws Exception
	 */
	public DiscussionNotificationProperties getDiscussionNotificationProperties (List<String> projectIDs, DiscussionThread thread, DiscussionThreadMessage message) throws SQLException, Exception {
		return getDiscussionNotificationPropertiesImpl(projectIDs, thread, message, true);
	}
	
	/**
	 * Back-end heavy lifting for constructing a DiscussionNotification data object, and populating data for its elements <br>
	 * 
	 * @param projectIDs the List of involved Project IDs
	 * @param thread referenced Discussion Thread instance
	 * @param message Operator's targeted message within the context of the Discussion Thread
	 * @param multiContext MultiContextual flag, to indicate the creation of a specific context-aware notification properties object
	 * @return DiscussionNotificationProperties object, or null if some context data could not be loaded
	 * @throws SQLException
	 * @throws Exception
	 */
	private DiscussionNotificationProperties getDiscussionNotificationPropertiesImpl(
			List<String> projectIDs, DiscussionThread thread, DiscussionThreadMessage message, boolean multiContext) throws SQLException, Exception {
		DiscussionNotificationProperties notificationProperties = null;
		
		ProjectView project = null;
		List<ProjectView> projects = null;
		// The single-project path is taken only for a one-element list with multiContext false.
		// Every other combination goes through the context list below, so project stays null
		// there.
		if (projectIDs.size() == 1 && !multiContext) {
			ProjectView projectView = getProjectView(projectIDs.get(0));
			if (projectView == null) {
				logger.log(Level.FINER, "Since the appropriate Project (with ID: " + projectIDs.get(0) + ") wasnt loaded from the DB, "+
						"the data used by notification framework cannot be retrieved!");
				return null;
			}
			project = projectView;
		}
		else {
			// multi-context thread: only the first five projects are loaded
			projects = new ArrayList<ProjectView>(projectIDs.size());
			// Loads at most five context projects. While the list has five or fewer IDs every
			// index is taken; past that, only indices 0 to 4 pass. For example, 8 IDs load indices
			// 0, 1, 2, 3 and 4, and the remaining three are skipped.
			for (int i = 0; i < projectIDs.size() && (projectIDs.size() <= 5 || i <= 4); i++) {
				String projID = projectIDs.get(i);
				ProjectView projectView = getProjectView(projID);
				// A single context project that fails to load makes the whole method return null,
				// even if the others loaded.
				if (projectView == null) {
					logger.log(Level.FINER, "Since one of the contex Projects (with ID: " + projID + ") wasnt loaded from the DB, "+
							"the data used by notification framework cannot be retrieved!");
					return null;
				}
				projects.add(projectView);
			}
		}

		
		// Company Name
		String projCustomerDisplayVal = null;
		
		if (!multiContext && project != null) {
			projCustomerDisplayVal = getProjectCustomerName(project);
		}
		
		operator.loadObjects(ctx);
		
		NotificationProperties properties;
		if (!multiContext) {
			// create the notification properties for the SP project
			properties  = new DiscussionNotificationProperties(getHostURL(), project, projCustomerDisplayVal, operator, thread, message);
		}
		else {
			// The last argument is true only when more than five IDs were given, so the properties
			// object can tell that the loaded projects list is shorter than the full context list.
			properties  = new MultiCtxDiscussionNotificationProperties(getHostURL(), projects, projCustomerDisplayVal, operator, thread, message, projectIDs.size() > 5);
		}
		
		// The document or task context is always resolved against one project: the single project,
		// or else the first loaded context project.
		String projectID = (!multiContext && project != null ? project.getProject().getObjectID() : projects.get(0).getProject().getObjectID());
		// Only DOCUMENT and TASK context types add context data. A missing document version or
		// task makes the whole result null, not a partial notification.
		if (thread.getThreadContextType() == DiscussionThread.ThreadContextType.DOCUMENT) {
			// load DocVersion ctx data for the Project..
			DocVersionView threadContextProjDocVersionView = getLatestProjectDocumentVersion(projectID, thread.getContextObjID());
			if (threadContextProjDocVersionView == null) {
				logger.log(Level.FINER, "Since the appropriate Project Document context (Project with ID: " + projectID + " and Document with ID: " + thread.getContextObjID() + ") wasnt loaded from the DB, "+
						"the data used by notification framework cannot be retrieved!");
				return null;
			}
			
			((DiscussionNotificationProperties)properties).setDocumentContexData(threadContextProjDocVersionView);
		}
		else if (thread.getThreadContextType() == DiscussionThread.ThreadContextType.TASK) {
			// load Task ctx data for the Project..
			ProjectWcTaskView taskView = getTask(thread.getContextObjID());
			if (taskView == null) {
				logger.log(Level.FINER, "Since the appropriate Project Task context (Project with ID: " + projectID + " and Task with ID: " + thread.getContextObjID() + ") wasnt loaded from the DB, "+
						"the data used by notification framework cannot be retrieved!");
				return null;
			}
			
			((DiscussionNotificationProperties)properties).setTaskContexData(taskView);
		}

		return (DiscussionNotificationProperties)properties;
	}

	/*
	 * Module helper methods 
	 */

	/**
	 * Fetches the Project customer name from DB (if possible)
	 * 
	 * @param project Project instance
	 * @return String representation of the associated Company (if applicable)
	 * @throws SQLException
	 * @throws Exception
	 */
	private String getProjectCustomerName(Project project) throws SQLException, Exception {
		String returnName = null;
		Company company = new Company();
		Location location = new Location();

		if (StringUtils.checkForValue(project.getCustomerID())) {
			CompanyDB companyDB = new CompanyDB();
			if ((!companyDB.load(ctx, project.getCustomerID(), company)) || (company.isDeleted())) {
				return null;
			}

			returnName = company.getLegalName();

			LocationDB locationDB = new LocationDB();
			if (locationDB.load(ctx, project.getLocationID(), location) && (!location.isDeleted())) {
				if (StringUtils.checkForValue(location.getName())) {
					returnName += "@" + location.getName();
				}
			}
		}

		return returnName;
	}

	/**
	 * Fetches the Project customer name from a ProjectView instance directly.
	 * @param projectView ProjectView instance
	 * @return String concatenation of Company name (and optionally the Location name) associated with the ProjectView instance
	 * @throws SQLException 
	 */
	private String getProjectCustomerName(ProjectView projectView) throws SQLException {
		Project project = projectView.getProject();
		StringBuilder sb = new StringBuilder();
		Company company = projectView.getCompany();
		if (company != null) {
			sb.append(company.getLegalName());
			Location location = new Location();
			if (new LocationDB().load(ctx, project.getLocationID(), location) && (!location.isDeleted())) {
				if (StringUtils.checkForValue(location.getName())) {
					sb.append("@" + location.getName());
				}
			}
		}
		return sb.toString();
	}	
	
	
	/**
	 * Fetches the custom Project status from DB by its ID.
	 * @param projStatusID Project status instance ID
	 * @return CustomProjectStatus object
	 * @throws SQLException
	 * @throws Exception
	 */
	protected CustomProjectStatus getProjectStatus(String projStatusID) throws SQLException, Exception {
		ProjectStatusesDB projStatusDB = new ProjectStatusesDB();
		CustomProjectStatus projStatus = new CustomProjectStatus();

		// A deleted project status is treated as missing and gives null.
		if ((!projStatusDB.load(ctx, projStatusID, projStatus)) ||
				projStatus.isDeleted()) {
			logger.log(Level.FINER, "Cannot load Project Status (with ID " + projStatusID + ")");
			return null;
		}

		return projStatus;
	}

	/**
	 * Fetches and returns the User display name (together with the user ID) from DB.
	 * @param userID User ID
	 * @return the display name and user ID of the specified User
	 * @throws SQLException
	 */
	private String getUserName(String userID) throws SQLException {
		UserDB userDB = new UserDB();
		User user = new User();
		userDB.load(ctx, userID, user);
		return user.getDisplayNameAndUserId();
	}

	/**
	 * Sets the specified Group (via the corresponding String ID) for display and notification logic purposes to a DiscussionNotificationProperties instance
	 * 
	 * @param props DiscussionNotificationProperties instance
	 * @param groupID referenced group ID
	 * @throws SQLException thrown if an error occurs during DB data fetching
	 */
	public void setDiscussionMentionGroup(DiscussionNotificationProperties props, String groupID) throws SQLException {
		GroupDB groupDB = new GroupDB();
		Group grp = new Group();
		
		// The group is set only if it loads. Otherwise props is left unchanged.
		if (groupDB.load(ctx, groupID, grp)) {
			props.setMentionedGroup(grp);
		}
	}
	
	/**
	 * Loads project manager name and email from either the User (if an User is the manager) or from the Group.
	 * 
	 * @param project Project instance
	 * @return Hashtable instance with the PM name/email/type keys, or null if no name is available
	 * @throws SQLException
	 */
	private Hashtable<String, String> getProjectManagerNameAndEmail(Project project) throws SQLException {
		Hashtable<String, String> result = new Hashtable<String, String>();
		
		if (project.isGroupPM()) {
			Group group = getGroup(project.getManagerID());
			if (group != null && StringUtils.checkForValue(group.getName())) {
				// Group manager names are upper-cased. User manager names are the display name
				// together with the user ID, taken from getUserName.
				result.put("name", group.getName().toUpperCase());
				result.put("type", "group");
			}
			else {
				result = null;
			}
		}
		else { 
			String name = getUserName(project.getManagerID());
			String email = getUserEmail(project.getManagerID());				
			if (StringUtils.checkForValue(name)) {
				result.put("name", name);
				if (StringUtils.checkForValue(email)) {
					result.put("email", email);
				}
				result.put("type", "user");
			}
			else {
				result = null;
			}
		}
		return result;
	}
}
