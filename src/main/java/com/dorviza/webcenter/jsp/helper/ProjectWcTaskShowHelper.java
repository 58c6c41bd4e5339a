/*
 * Renders the project task pages as XML and then transforms that XML into the response. buildPage
 * checks the task management license and lets a ProjDetailsPageHelper resolve the current project
 * and task. It then picks one of four generators by matching the page name without regard to case.
 * Each generator loads data through the TM beans found with DBTMUtils, writes elements between the
 * page helper's startXml and endXml, and finishes with transformXml. The page helper, the project
 * and the task view are kept in fields only for the length of one buildPage call. The
 * upload-wizard pages also need setCurStep to be called first, and a static method writes
 * potential-assignee XML for other callers.
 */
package com.dorviza.webcenter.jsp.helper;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.DocTypeCache;
import com.dorviza.webcenter.cache.ProjectStatusesCache;
import com.dorviza.webcenter.cache.WcTaskLicenseCache;
import com.dorviza.webcenter.dashboard.DashboardLaunchConfig;
import com.dorviza.webcenter.dashboard.DashboardPageHelper;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadCounts;
import com.dorviza.webcenter.discussions.DiscussionThreadMgr;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.jsp.ApprovalMgr;
import com.dorviza.webcenter.jsp.ConfigurationMgr;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.DBUtils;
import com.dorviza.webcenter.jsp.DateUtils;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.jsp.JSPDocXMLWriter;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.ProjDetailsPageHelper;
import com.dorviza.webcenter.jsp.ProjDetailsUtils;
import com.dorviza.webcenter.jsp.ProjMgmntUtils;
import com.dorviza.webcenter.jsp.ProjectWcTaskUtils;
import com.dorviza.webcenter.jsp.SecurityUtils;
import com.dorviza.webcenter.jsp.ThumbnailMgr;
import com.dorviza.webcenter.jsp.wizard.ProjectWcTaskDocUploadWizardMgr;
import com.dorviza.webcenter.jsp.wizard.UploadArtiosIntoProjectWcTaskWizardMgr;
import com.dorviza.webcenter.jsp.wizard.UploadCapeIntoProjectWcTaskWizardMgr;
import com.dorviza.webcenter.jsp.wizard.UploadGraphicIntoProjectWcTaskWizardMgr;
import com.dorviza.webcenter.jsp.wizard.UploadOtherIntoProjectWcTaskWizardMgr;
import com.dorviza.webcenter.jsp.wizard.UploadUrlIntoProjectWcTaskWizardMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.security.ElectronicSignatureSettingsXML;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.DocAutoNameTM;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderTM;
import com.dorviza.webcenter.src.root.FolderUserPermission;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTM;
import com.dorviza.webcenter.src.root.WCProject;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskChecklistView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.DocVersionViewXml;
import com.dorviza.webcenter.src.xml.FolderListXml;
import com.dorviza.webcenter.src.xml.FolderXml;
import com.dorviza.webcenter.src.xml.GroupListXml;
import com.dorviza.webcenter.src.xml.ProjectGroupMemberViewXml;
import com.dorviza.webcenter.src.xml.ProjectUserMemberViewXml;
import com.dorviza.webcenter.src.xml.ProjectWcTaskChecklistViewXml;
import com.dorviza.webcenter.src.xml.ProjectWcTaskViewXml;
import com.dorviza.webcenter.src.xml.WCTaskTypeLayoutXml;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;
import javax.xml.transform.TransformerException;

/**
 * Page helper for the project task pages. The entry point is the buildPage override. Every private
 * generator reads the fields that buildPage fills, so a generator can only run from inside
 * buildPage.
 */
public class ProjectWcTaskShowHelper extends ShowHelper
{
    /**
     * Used once, to log a warning when the discussion-thread count cannot be loaded on the
     * execution page.
     */
    private static final Logger _logger = LogMgr.getLogger(ProjectWcTaskShowHelper.class);

	/**
	 * Created fresh on each buildPage call and set back to null when the call ends. Generators use
	 * it for XML start, end and transform, and to reach the shared JSPDocXMLWriter.
	 */
	private ProjDetailsPageHelper _projDetailsPageHelper = null;
	/**
	 * The project resolved by the page helper. Generators read its object ID for nearly every TM
	 * call.
	 */
	WCProject _curProject = null;
	/**
	 * Generators fill in loaded creator, owner and previous-owner objects on this view in place,
	 * before its fields are dumped to XML.
	 */
	ProjectWcTaskView _curTaskView = null; //do not resync - taken from ProjDetailsPageHelper
	/**
	 * Wizard step name set by setCurStep. generateUploadIntoProjectWcTaskPage calls
	 * equalsIgnoreCase on it and passes it to the wizard manager, so it must be set before that
	 * page is built.
	 */
	private String _curStep = null;
	
	/**
	 * Page-name keys. buildPage compares them with _pageName using equalsIgnoreCase. A name that
	 * matches none of them leaves the page without output from this class.
	 */
	private class PageNames
	{
		private static final String TASK_GENERAL_INFO = "projdetailswctaskdetailsgeninfo";
		private static final String TASK_WORKFLOW = "projdetailswctaskdetailsworkflow";
		private static final String TASK_UPLOAD_DOCS = "projdetailswctaskuploaddocs";
		private static final String TASK_UPLOAD_MULTI_DOCS = "projdetailswctaskuploadmultidocs";
		private static final String TASK_EXECUTION_PAGE = "wctaskexecutionpage";
		
		/**
		 * Every key from here to the end of the class (the upload type pages and their exit pages)
		 * goes to generateUploadIntoProjectWcTaskPage. The wizard step, not the page name, then
		 * decides what that method writes.
		 */
		private static final String TASK_UPLOAD_OTHER_DOCTYPE = "projdetailswctaskuploadother";
		private static final String TASK_UPLOAD_ZIP_EXIT = "projdetailswctaskuploadzipexit";
		private static final String TASK_UPLOAD_OTHER_EXIT = "projdetailswctaskuploadotherexit";

		private static final String TASK_UPLOAD_URL_DOCTYPE = "projdetailswctasksuploadurl";
		private static final String TASK_UPLOAD_URL_EXIT = "projdetailswctasksuploadurlexit";
		
		private static final String TASK_UPLOAD_ARTIOS_DOCTYPE = "projdetailswctaskuploadartios";		
		private static final String TASK_UPLOAD_ARTIOS_EXIT = "projdetailswctaskuploadartiosexit";

		private static final String TASK_UPLOAD_GRAPHIC_DOCTYPE = "projdetailswctaskuploadgraphic";
		private static final String TASK_UPLOAD_GRAPHICS_EXIT = "projdetailswctaskuploadgraphicexit";		

		private static final String TASK_UPLOAD_CAPE_DOCTYPE = "projdetailswctaskuploadcape";
		private static final String TASK_UPLOAD_CAPE_EXIT = "projdetailswctaskuploadcapexit";
	}

	/**
	 * Custom root tag for the group list that carries each project group's user members. Both the
	 * general info page and writeTaskPotentialAssigneesXML use it.
	 */
	public static final String PROJ_GROUP_MEMBERS_USER_MEMBERS =
		"proj_group_members_user_members";

	/**
	 * Constructor for ProjectWcTaskShowHelper.
	 */
	public ProjectWcTaskShowHelper()
	{
		// Sets neither _pageName nor _header itself. A helper made this way needs both in place
		// before buildPage runs, because buildPage calls equalsIgnoreCase on _pageName.
		super();

	}

	/**
	 * Constructor for ProjectWcTaskShowHelper.
	 */
	public ProjectWcTaskShowHelper(
		HttpServletResponse response,
		HttpServletRequest request,
		HttpSession session,
		JspWriter out,
		ServletContext application,
		String pageName,
		String header)
			throws IOException
	{
		// The superclass keeps the servlet objects. This constructor adds the page name, which
		// chooses the generator, and the header, which is passed on to ProjDetailsPageHelper.
		super(response, request, session, out, application);
		_pageName = pageName;
		_header = header;
	}

	/**
	 * Stores the wizard step for the upload-into-task pages. When the step is GET_OUT, the created
	 * document is loaded and the wizard is marked complete after rendering.
	 */
	public void setCurStep(String step)
	{
		_curStep = step;
	}

	/**
	 * @see com.dorviza.webcenter.jsp.helper.ShowHelper#buildPage()
	 */
	protected void buildPage()
		throws
			IOException,
			InvalidFilterParameter,
			InvalidParameterException,
			XmlException,
			TransformerException, Exception
	{
		// When the license is missing, a plain Exception is thrown instead of an error page being
		// rendered, so the caller of buildPage must handle it.
		boolean hasTaskManagementLicense = WcTaskLicenseCache.hasTaskManagementLicense(_response, _session);
		if (!hasTaskManagementLicense)
		{
			throw new Exception("no task management license!");
		}
		
		// A new page helper is built per request with the same servlet objects, page name and
		// header as this helper.
		_projDetailsPageHelper =
			new ProjDetailsPageHelper(
				_session,
				_application,
				_request,
				_response,
				_out,
				_pageName,
				_header);
		// The page helper is given this helper's _xmlWriter before it is initialised. Later writes
		// go through getJSPDocXMLWriter.
		_projDetailsPageHelper.setXmlWriter(_xmlWriter);
		// When initialisation fails, this method returns without writing anything itself. No
		// generator runs, and the fields are not cleared.
		if (_projDetailsPageHelper.initialize() == false)
		{
			return;
		}
		//get the current project
		_curProject = _projDetailsPageHelper.getWcProject();
		//find the current Project Task
		if (!_projDetailsPageHelper.initializeProjectWcTask())
		{
			String curProjectId = ProjDetailsUtils.getCurProjectID(_request);
			if (!IdGenerator.isIDFormat( curProjectId ))
			{
				JSPUtils.showErrorTag(_response, _session, "PROJ_TASK_NOT_FOUND_LINK");
			}
			else
			{
			    ProjDetailsUtils.sendRedirect(_response, _request,
			            "projdetailswctasks.jsp",
			            curProjectId,
			            null);
			}
			return;
		}

		_curTaskView = _projDetailsPageHelper.getProjectWcTask();

		// Copies docVerID and curFolderID from the request into the session on every page. Under
		// the Servlet API, setAttribute with a null value removes the attribute, so a request
		// without these parameters clears earlier values.
		String docVerID = _request.getParameter("docVerID");
		_session.setAttribute("docVerID", docVerID);
		String curFolderID = _request.getParameter("curFolderID");
		_session.setAttribute("curFolderID", curFolderID);

		// Dispatch on the page name. The two upload-docs names share one generator, and all upload
		// type and exit names share another.
		if (_pageName
			.equalsIgnoreCase(PageNames.TASK_GENERAL_INFO))
		{
			generateProjectWcTaskGenInfoPage();
		}
		else if (
			_pageName.equalsIgnoreCase(
				PageNames.TASK_WORKFLOW))
		{
			generateProjectWcTaskWorkflowPage();
		}
		else if ((_pageName
			.equalsIgnoreCase(PageNames.TASK_UPLOAD_DOCS))
			|| (_pageName
				.equalsIgnoreCase(PageNames.TASK_UPLOAD_MULTI_DOCS)))
		{
			generateUploadProjectWcTaskDocPage();
		}
		else if (
			_pageName.equalsIgnoreCase(
				PageNames.TASK_EXECUTION_PAGE))
		{
			generateProjectWcTaskExecutionPage();
		}
		else if (
			_pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_OTHER_DOCTYPE)
			|| _pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_ZIP_EXIT)
			|| _pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_OTHER_EXIT)
			|| _pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_URL_DOCTYPE)
			|| _pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_URL_EXIT)
			|| _pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_ARTIOS_DOCTYPE)
			|| _pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_ARTIOS_EXIT)
			|| _pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_GRAPHIC_DOCTYPE)
			|| _pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_GRAPHICS_EXIT)
			|| _pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_CAPE_DOCTYPE)
			|| _pageName.equalsIgnoreCase(PageNames.TASK_UPLOAD_CAPE_EXIT)
				)
		{
			generateUploadIntoProjectWcTaskPage();
		}

		// Clears the per-request state so that the helper keeps no reference to the project or
		// task once the page is written.
		_projDetailsPageHelper = null;
		_curProject = null;
		_curTaskView = null;
	}

	/**
	 * Writes the XML for the workflow page: the task fields, the session and task identifiers, a
	 * debug flag, the edit permission and the workflow editor settings.
	 */
	private void generateProjectWcTaskWorkflowPage()
		throws IOException, Exception
	{
		_projDetailsPageHelper.setMakeProjDefPage(false);
		
		// Keeps the current task ID in the session so later requests can find the task.
		_session.setAttribute("curProjTaskID", _curTaskView.getObjectID());
		
		// When startXml fails, nothing more is written and no transform happens.
		if (!_projDetailsPageHelper.startXml())
		{
			return;
		}

		try
		{
			ProjectWcTaskViewXml projTaskXml = new ProjectWcTaskViewXml();
			// The task's fields go first. An XmlException is reported through processXMLException
			// and stops the page before any other element is written.
			_projDetailsPageHelper.getJSPDocXMLWriter().writeXmlString(projTaskXml.dumpFieldsInXml(_curTaskView));
		}
		catch (XmlException xmlEx)
		{
			JSPUtils.processXMLException(
				_response,
				_session,
				xmlEx,
				"ProjectWcTaskViewXml.dumpFieldsInXml");
			return;
		}

		//pass session id, task id and task type id
		String enc = "utf-8";

		// The session ID, task ID and task type ID are URL-encoded as UTF-8 and not XML-escaped.
		// URL encoding maps angle brackets and ampersands to percent escapes, so the values stay
		// well-formed.
		_projDetailsPageHelper.getJSPDocXMLWriter().writeXmlString("<sessionid>" + URLEncoder.encode(_session.getId(),enc) + "</sessionid>");
		_projDetailsPageHelper.getJSPDocXMLWriter().writeXmlString("<taskid>" + URLEncoder.encode(_curTaskView.getObjectID(),enc) + "</taskid>");
		_projDetailsPageHelper.getJSPDocXMLWriter().writeXmlString("<tasktypeid>" + URLEncoder.encode(_curTaskView.getTaskTypeID(),enc) + "</tasktypeid>");
		
		// wfdebug defaults to "0" when the request omits it. Because it comes from the request, it
		// is escaped with safeEncodeXml before being written.
		String wfdebug = _request.getParameter("wfdebug") != null ? _request.getParameter("wfdebug") : "0";
		_projDetailsPageHelper.getJSPDocXMLWriter().writeXmlString("<wfdebug>" + XMLUtils.safeEncodeXml(wfdebug) + "</wfdebug>");

		// Uses the permission cached on the project when there is one. Otherwise it loads the
		// effective permission of the logged-in user for this project. The later isChangeTask call
		// needs a non-null result either way.
		Permission permissions = _curProject.getProjectPermission();
		if (permissions == null){
		    permissions = _projDetailsPageHelper.getProjectTM().loadEffectiveUserPermission(
		            LoginMgr.getLoginMgr(_session).getLoginID(),
		            _curProject.getObjectID());
		}
		// canedit is written as "1" when the permission allows changing tasks, and "0" otherwise.
		String  canedit = permissions.isChangeTask() ?"1" :"0" ;
		_projDetailsPageHelper.getJSPDocXMLWriter().writeXmlString("<canedit>" + canedit + "</canedit>");
				
		// write the workflow editor type into the xml, defaulting to the web editor
		String workflowEditorType = LoginMgr.getLoginMgr(_session).getWorkflowEditorType(_session);
		// An empty or missing editor type falls back to "Web".
		if (!StringUtils.checkForValue(workflowEditorType))
		{
			workflowEditorType = "Web";
		}
		// if it is the java workflow editor type, also set if it should be signed and/or trusted (sandboxed)
		if (workflowEditorType.equals("Java"))
		{
			boolean signApplet = false;
			boolean trustedApplet = false;
			
			String viewerApplet = LoginMgr.getLoginMgr(_session).getViewerApplet(_session);
			if (StringUtils.checkForValue(viewerApplet))
			{
				signApplet = !viewerApplet.equalsIgnoreCase("Unsigned");
				trustedApplet = viewerApplet.equalsIgnoreCase("SignedNotSandboxed");
			}
			
			_projDetailsPageHelper.getJSPDocXMLWriter().writeXmlString("<sign_applet>" + (signApplet ? "1" : "0")  + "</sign_applet>");
			_projDetailsPageHelper.getJSPDocXMLWriter().writeXmlString("<trusted_applet>" + (trustedApplet ? "1" : "0")  + "</trusted_applet>");
		}
		// The editor type is written as it stands, without escaping.
		_projDetailsPageHelper.getJSPDocXMLWriter().writeXmlString("<workflow_editor_type>" + workflowEditorType  + "</workflow_editor_type>");

		// endXml must come before transformXml, because the transform works on the completed
		// document.
		_projDetailsPageHelper.endXml();
		_projDetailsPageHelper.transformXml();
	}

	/**
	 * Writes the general info page. It loads creator, owner, previous owner, roles, members and
	 * dependencies, then writes flags, status lists, the task list with successor IDs, dates and
	 * membership XML.
	 */
	private void generateProjectWcTaskGenInfoPage()
		throws IOException, Exception
	{
		_projDetailsPageHelper.setMakeProjDefPage(false);
		// The login ID is the identity passed to every TM call. The login user ID is compared
		// against the task's assignee.
		String userIdentity = LoginMgr.getLoginMgr(_session).getLoginID();
		String loginUserID = LoginMgr.getLoginMgr(_session).getLoginUserID();
		
		//add this task to the session
		_session.setAttribute("curProjTaskID", _curTaskView.getObjectID());

		//find the UserTM
		UserTM userTM =
			(UserTM) DBTMUtils.findBean(_response, _session, UserTM.class);
		ProjectTM projectTM =
			(ProjectTM) DBTMUtils.findBean(_response, _session, ProjectTM.class);
		GroupTM groupTM =
			(GroupTM) DBTMUtils.findBean(_response, _session, GroupTM.class);
		ProjectWcTaskMgrTM projectTaskMgrTM =
			(ProjectWcTaskMgrTM) DBTMUtils.findBean(_response, _session, ProjectWcTaskMgrTM.class);
		if (userTM == null ||
			projectTM == null ||
			groupTM == null ||
			projectTaskMgrTM == null)
		{
			return;
		}

		

		Vector<ProjectUserMemberView> userMemberViewsList = null;
		Vector<ProjectGroupMemberView> groupMemberViewsList = null;
		Vector<Group> projectGroupMembersList = null;
		
		String ownerID = _curTaskView.getOwnerID();
		String ownerName = null;
		
		Vector<ProjectWcTask> predecessorList = null;
		Vector<ProjectWcTask> successorList = null;
		Vector<Group> projectRoles = null;
		// Filled in the same order as projTasks, so index i holds the successors of task i. The
		// task-list loop below depends on that pairing.
		Vector<Vector<ProjectWcTask>> tasksSuccessorsList = new Vector<Vector<ProjectWcTask>>();
		boolean ownerIsActive = false;
		try
		{
			//load the creator if any
			String creatorID = _curTaskView.getCreatorID();
			// The creator and creator delegate are loaded only when their IDs are in valid ID
			// format. Otherwise the view keeps whatever it already holds.
			if (IdGenerator.isIDFormat(creatorID))
			{
				User creator = userTM.findById(userIdentity, creatorID);
				_curTaskView.setTaskCreator(creator);
			}
			
			String creatorDelegateID = _curTaskView.getCreatorDelegateID();
			if (IdGenerator.isIDFormat(creatorDelegateID))
			{
				User creatorDelegate = userTM.findSimpleInfoById(userIdentity, creatorDelegateID);
				_curTaskView.setTaskCreatorDelegate(creatorDelegate);
			}
			
			//load the owner, if any
			boolean ownerIsGroup = _curTaskView.isOwnerGroup();
			
			// An owner is loaded only when it is not already loaded: users through userTM, groups
			// through groupTM. ownerName is set only on those loading paths, so an owner that was
			// already loaded reaches dumpFieldsInXml with a null name.
			if (StringUtils.checkForValue(ownerID))
			{
				ProjectWCTaskOwner curTaskOwner = _curTaskView.getTaskOwner();
				boolean ownerIsLoaded = curTaskOwner.isLoaded();
				
				if(ownerIsGroup == false && ownerIsLoaded == false){
					User userOwner = new User();
					userOwner = userTM.findById(userIdentity, ownerID);
				
					curTaskOwner.setUserOwner(userOwner);
					ownerName = userOwner.getFullName();
					
					//load the delegate of the owner, if any
					if(IdGenerator.isIDFormat(_curTaskView.getDelegateID())){
						curTaskOwner.setDelegateUser(userTM.findById(userIdentity, _curTaskView.getDelegateID()));
					}
					
				}else if (ownerIsGroup && ownerIsLoaded == false)
				{	
					Group groupOwner = new Group();
					groupOwner = groupTM.findById(userIdentity, ownerID);
					curTaskOwner.setGroupOwner(groupOwner);
					ownerName = groupOwner.getName();
				}
				
				// is_active can be true only for a user owner. For a group owner, or when there is
				// no owner, it stays false.
				if(ownerIsGroup == false)
				{
					ownerIsActive = curTaskOwner.getUserOwner().isActiveUser();
				}
				
				_curTaskView.setTaskOwner(curTaskOwner);
			}
			
			//load the Previous owner, if any
			String prevOwnerID = _curTaskView.getPreviousOwnerID();
			boolean prevOwnerIsGroup = _curTaskView.isPreviousOwnerGroup();
			if (StringUtils.checkForValue(prevOwnerID))
			{
				ProjectWCTaskOwner prevTaskOwner = _curTaskView.getPreviousTaskOwner();
				boolean prevOwnerIsLoaded = prevTaskOwner.isLoaded();
				
				if(prevOwnerIsGroup == false && prevOwnerIsLoaded == false ){
					User previousOwner = new User();
					previousOwner = userTM.findById(userIdentity, prevOwnerID);
					prevTaskOwner.setUserOwner(previousOwner);
				}else if (prevOwnerIsGroup && prevOwnerIsLoaded == false){
					Group previousOwner = new Group();
					previousOwner = groupTM.findById(userIdentity, prevOwnerID);
					prevTaskOwner.setGroupOwner(previousOwner);					
				}
							
			}
			
			projectRoles = projectTM.getProjectRoles(userIdentity, _curProject.getObjectID());
	
			// Membership lists are built from the project with no filter. Groups taken from the
			// group members then have their own user members loaded for the nested XML written at
			// the end.
			userMemberViewsList = ProjDetailsUtils.generateProjectUserMemberViewList(_response, _session, _curProject,null);
			groupMemberViewsList = ProjDetailsUtils.generateProjectGroupMemberViewsList(_response, _session, _curProject,null);
			
			if (VectorUtils.isEmptyOrNull(groupMemberViewsList) == false){
				projectGroupMembersList = ProjectGroupMemberView.getGroupsFromList(groupMemberViewsList);
				ProjDetailsUtils.loadUserMembersListForProjectGroupMembers(_response, _session, projectGroupMembersList);
							
			}
			// load the task predecessors and successors
			predecessorList = projectTaskMgrTM.loadTaskPredecessors(userIdentity, _curTaskView.getObjectID());
			successorList = projectTaskMgrTM.loadTaskSuccessors(userIdentity, _curTaskView.getObjectID());
		}
		catch (WebCenterRemoteException remEx)
		{
			// A remote failure anywhere in the block above is reported with the same operation
			// label, whichever call raised it, and the page stops before any XML is written.
			DBTMUtils.processRemoteException(
				_response,
				_session,
				remEx,
				"ProjectWcTaskTM.findById");
			return;
		}
		
		//load the successors of the rest of project wc tasks
		Vector<ProjectWcTaskView> projTasks = null;
		try{
			// One call loads the project's tasks, then one more call per task loads its
			// successors. A project with 5 tasks makes 6 remote calls. A null list leaves
			// tasksSuccessorsList empty.
			projTasks = projectTaskMgrTM.loadProjectWcTasksWithDocuments(userIdentity, _curProject.getObjectID(), null, null);

			if (projTasks != null)
			{
				for (int i = 0; i < projTasks.size(); i++)
				{
					String wcTaskID = projTasks.get(i).getObjectID();
					tasksSuccessorsList.add(projectTaskMgrTM.loadTaskSuccessors(userIdentity, wcTaskID));
				}
			}
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(
				_response,
				_session,
				remEx,
				"ProjectWcTaskMgrTM.loadProjectWcTasks");
			return;
		}

		// The return value is not kept here.
		ProjectStatusesCache.getInstance().getDBObjectsCache(_response, _session);
		
		try
		{
			// The loaded permission is not used on this page. A remote failure still ends the
			// page.
			projectTM.loadEffectiveUserPermission(userIdentity, _curProject.getObjectID());
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(
				_response,
				_session,
				remEx,
				"projectTM.loadEffectiveUserPermission");
			return;
		}
		
		JSPDocXMLWriter xmlWriter = _projDetailsPageHelper.getJSPDocXMLWriter();
		if (!_projDetailsPageHelper.startXml())
		{
			return;
		}

		//check if there are any notification messages
		xmlWriter.writeXmlNotification(_session);
		
		boolean isCurUserAssignee = ProjectWcTaskUtils.isUserTaskAssignee(_response, _session, _curTaskView, loginUserID);
		
		xmlWriter.writeXmlString(ProjectWcTaskUtils.getIsCurrentUserAssigneeXml(isCurUserAssignee));
		// Written for every owner type, using the value worked out above.
		xmlWriter.writeXmlString(Xml.getFieldXml("is_active",ownerIsActive));
		
		// Whether the task and its status can be edited is decided from the task, the project and
		// the assignee result. The two results are written as separate flags.
		boolean isTaskEditable = ProjectWcTaskUtils.isTaskEditable(_response, _session, _curTaskView, _curProject, isCurUserAssignee);
		xmlWriter.writeXmlString(ProjectWcTaskUtils.getIsTaskEditableXml(isTaskEditable));
		boolean isStatusEditable = ProjectWcTaskUtils.isTaskStatusEditable(_response, _session, _curTaskView, _curProject, isCurUserAssignee);
		xmlWriter.writeXmlString(ProjectWcTaskUtils.getIsTaskStatusEditableXml(isStatusEditable));
		writeTaskCompletionSignoffSettingsXML(xmlWriter, projectTaskMgrTM);
		
		// add open mode as well
		String ACADOpenType = LoginMgr.getLoginMgr(_session).getACADOpenType(_session);
		// The CAD open mode is written through this helper's own _xmlWriter, not through the page
		// helper's writer used around it.
		_xmlWriter.writeXmlACADOpenMode(ACADOpenType);
		
		String defaultDueDateTime = ConfigurationMgr.getInstance().getDefaultDueDateTime();
        xmlWriter.writeXmlString(Xml.getFieldXml("default_due_date_time", defaultDueDateTime));
		
		try
		{
			ProjectWcTaskViewXml projTaskXml = new ProjectWcTaskViewXml();
			// This overload adds the owner name and both dependency lists to the task's fields.
			xmlWriter.writeXmlString(projTaskXml.dumpFieldsInXml(_curTaskView, ownerName, predecessorList, successorList));

		}
		catch (XmlException xmlEx)
		{
			JSPUtils.processXMLException(_response, _session, xmlEx, "ProjectWcTaskViewXml.dumpFieldsInXml");
			return;
		}
		
		//checking the checklist.
		
		boolean isAllItemsCompleted = ProjectWcTaskUtils.isAllChecklistItemsCompleted(_response, _session, _curTaskView.getProjectID(), _curTaskView.getObjectID());
		// The checklist state is written as "1" or "0" from a separate lookup by project and task
		// ID.
		String isAllCompletedXml = ((isAllItemsCompleted == true) ? "1" : "0");
		
		xmlWriter.writeXmlString("<is_checklist_complete>"+isAllCompletedXml+"</is_checklist_complete>");
		
		// When the task status equals either of the two listed IDs, the status list comes from
		// getWcTasksStatusesXmlById_fakeForWEstatus for the current status, and the status page is
		// flagged read-only. Any other status gets the full status list for the task type with
		// read-only off.
		if ((_curTaskView.getStatusID().equalsIgnoreCase("00001_0000000004") == false 
			) && (_curTaskView.getStatusID().equalsIgnoreCase("00001_0000000005") == false))
		{
			//write task status xml
			xmlWriter.writeXmlString(
					ProjectWcTaskUtils.getWcTasksStatusesXmlById(
						_response,
						_request,
						_session,
						_curTaskView.getTaskTypeID()));
			
			xmlWriter.writeXmlString(
					ProjectWcTaskUtils.getIsTaskStatusPageReadOnly(false));
		}
		else
		{
			//write task status xml
			xmlWriter.writeXmlString(
					ProjectWcTaskUtils.getWcTasksStatusesXmlById_fakeForWEstatus(
						_session,
						_curTaskView.getTaskTypeID(),
						_curTaskView.getStatusID()));
			
			xmlWriter.writeXmlString(
					ProjectWcTaskUtils.getIsTaskStatusPageReadOnly(true));
		}
		//write wc tasks xml
		xmlWriter.writeXmlString(Xml.getBeginTag("project_wctask_list"));
		// Every task in the project is written with its successor IDs taken from
		// tasksSuccessorsList at the same index. A null or empty successor list passes null IDs.
		// The wrapper element is written even when projTasks is null.
		if (projTasks != null){
			ProjectWcTaskViewXml taskXml = new ProjectWcTaskViewXml();
			for (int i = 0; i < projTasks.size(); i++){
				ProjectWcTaskView task = projTasks.get(i);
				Vector<ProjectWcTask> succList = tasksSuccessorsList.get(i);
	
				Vector<String> successorIdList = null;
				if (CollectionUtils.checkForValue(succList))
				{
					successorIdList = ProjectWcTask.getTaskIDsFromVector(succList);
				}

				xmlWriter.writeXmlString(taskXml.dumpBasicFieldsInXmlWithDepIDs(task, null, successorIdList, true));
			}
		}
		xmlWriter.writeXmlString(Xml.getEndTag("project_wctask_list"));
		
		// Each date element is always written. When the timestamp is null the element stays empty,
		// and otherwise DateUtils writes the formatted date inside it.
		Timestamp ts = _curTaskView.getCreatedDate();
		xmlWriter.writeXmlString( Xml.getBeginTag("created_date") + "\r\n" );
		if (ts != null)
		{
			DateUtils.getDateXml(_session, ts, xmlWriter);
		}
		xmlWriter.writeXmlString( Xml.getEndTag("created_date") + "\r\n" );

		ts = _curTaskView.getDueDate();
		xmlWriter.writeXmlString( Xml.getBeginTag("due_date") + "\r\n" );
		if (ts != null)
		{
			DateUtils.getDateXml(_session, ts, xmlWriter);
		}
		xmlWriter.writeXmlString( Xml.getEndTag("due_date") + "\r\n" );

		ts = _curTaskView.getStartedDate();
		xmlWriter.writeXmlString( Xml.getBeginTag("started_date") + "\r\n" );
		if (ts != null)
		{
			DateUtils.getDateXml(_session, ts, xmlWriter);
		}
		xmlWriter.writeXmlString( Xml.getEndTag("started_date") + "\r\n" );

		ts = _curTaskView.getActualCompletedDate();
		xmlWriter.writeXmlString( Xml.getBeginTag("actual_completed_date") + "\r\n" );
		if (ts != null)
		{
			DateUtils.getDateXml(_session, ts, xmlWriter);
		}
		xmlWriter.writeXmlString( Xml.getEndTag("actual_completed_date") + "\r\n" );

		ts = _curTaskView.getEstimatedDate();
		xmlWriter.writeXmlString( Xml.getBeginTag("estimated_date") + "\r\n" );
		if (ts != null)
		{
			DateUtils.getDateXml(_session, ts, xmlWriter);
		}
		xmlWriter.writeXmlString( Xml.getEndTag("estimated_date") + "\r\n" );

		// The role assignment XML is written only when it is non-empty. It is placed before the
		// member lists, which keeps the element order the transform receives.
		String roleAssignmentDataXML = ProjMgmntUtils.getProjectRoleAssignmentXml(projectRoles, userMemberViewsList, groupMemberViewsList);
		if (StringUtils.checkForValue(roleAssignmentDataXML))
		{
			xmlWriter.writeXmlString(roleAssignmentDataXML);
		}
		
		if (VectorUtils.isEmptyOrNull(userMemberViewsList)  == false)
		{
			ProjectUserMemberViewXml userXml = new ProjectUserMemberViewXml();
			userXml.getListInXml(userMemberViewsList, xmlWriter.getXmlWriterStream());
		}

		if (VectorUtils.isEmptyOrNull(groupMemberViewsList) == false)
		{
			ProjectGroupMemberViewXml groupMembersXml = new ProjectGroupMemberViewXml();
			groupMembersXml.getListInXml(groupMemberViewsList, null, xmlWriter.getXmlWriterStream());
		}

		// Groups that are project members are written once more under the custom root tag, now
		// with the user members loaded earlier.
		if (VectorUtils.isEmptyOrNull(projectGroupMembersList) == false)
		{
			GroupListXml groupListXML = new GroupListXml();
			String groupMembersUserMembersXML = groupListXML.getInXmlWithCustomRootTag(projectGroupMembersList, PROJ_GROUP_MEMBERS_USER_MEMBERS);
			xmlWriter.writeXmlString(groupMembersUserMembersXML);
		}		
		
		_projDetailsPageHelper.endXml();
		_projDetailsPageHelper.transformXml();

	}

	/**
	 * Writes the multi-document upload page. It checks add permission at project or folder level,
	 * keeps only the folders the user may add to, picks a preselected folder and writes approval
	 * flags, the folder list, the return URL and the upload settings.
	 */
	private void generateUploadProjectWcTaskDocPage() throws IOException,
	Exception
	{
	       _projDetailsPageHelper.setMakeProjDefPage(false);
		// The preselected folder comes from the curFolderID request parameter. It may be null
		// here, and later steps fill it in from the task type or from the permitted folders.
		String folderID_MFU = "";
		//post the folderID parameter - to highlight the predefined folder

		folderID_MFU = _request.getParameter("curFolderID");

		ProjectTM projectTM =
			(ProjectTM) DBTMUtils.findBean(_response, _session, ProjectTM.class);
		if (projectTM == null)
		{
			return;
		}

		FolderTM folderTM =
			(FolderTM) DBTMUtils.findBean(_response, _session, FolderTM.class);
		if (folderTM == null)
		{
			return;
		}

		//check the upload permissions on the project and its folders
		boolean hasUploadPerm = false;
		boolean hasProjectUploadPerm = false;
		
		Vector<FolderUserPermission> folderUserPermissionList = null;
		Permission projectPerm = null;
		try
		{
			
			folderUserPermissionList =
				folderTM.loadEffectiveFolderPermissions(LoginMgr.getLoginMgr(_session).getLoginID(),_curProject.getObjectID() );
			
			if (CollectionUtils.checkForValue(folderUserPermissionList))
			{
				
				// Stops at the first folder that grants add, because a single grant is enough to
				// allow the page.
				for(int i=0; i< folderUserPermissionList.size(); i++){
					FolderUserPermission folderPerm = folderUserPermissionList.elementAt(i);
					boolean curFolderAddPerm = folderPerm.getPerm().isAdd();
					if(curFolderAddPerm){
						hasUploadPerm = true;
						break;
					}
				}
			}

			projectPerm = projectTM.loadEffectiveUserPermission(LoginMgr.getLoginMgr(_session).getLoginID(), _curProject.getObjectID());
			// When projectPerm is null, both flags keep their folder-based values.
			if(projectPerm != null){

				hasProjectUploadPerm = projectPerm.isAdd();
				if(!hasUploadPerm){
	            	hasUploadPerm = projectPerm.isAdd();
				}
			}
			
			// With no add permission anywhere, a security error is reported and nothing is
			// rendered.
			if (hasUploadPerm == false)
			{
			JSPUtils.processSecurityError(
			_response,
			_session,
			"PERM_ERR_ADD_DOC_TO_PROJECT");
			return;
			}
		}
		catch (WebCenterRemoteException ejbEx)
		    {
			JSPUtils.processSecurityError(
			_response,
			_session,
			"PERM_ERR_ADD_DOC_TO_PROJECT");
			return;
		    }
	
		Vector<DocType> uploadDocTypes =
			DocTypeCache.getInstance().getUploadDocTypes(_response, _session);
		// A null list of upload document types ends the page before startXml.
		if (uploadDocTypes == null)
		{
			return;
		}

		JSPDocXMLWriter xmlWriter =
			_projDetailsPageHelper.getJSPDocXMLWriter();
		if (!_projDetailsPageHelper.startXml())
		{
			return;
		}

		Vector<Folder> folderList = null;
		Vector<Folder> folderFinalList = new Vector<Folder>();
		try
		{
			folderList =
				projectTM.loadFolders(LoginMgr.getLoginMgr(_session).getLoginID(), _curProject.getObjectID());
			//keep only the folders the user may add documents to
			
			Hashtable<String, Boolean> folderPermTable = new Hashtable<String, Boolean>();

			// Only folders whose permission grants add go into the lookup table. The stored
			// Boolean is therefore always true, and only whether the key is present matters.
			if(folderUserPermissionList != null && folderUserPermissionList.size() > 0)
			{
			
			
				for(int i=0; i< folderUserPermissionList.size(); i++){
					FolderUserPermission folderPerm = folderUserPermissionList.elementAt(i);
					boolean curFolderAddPerm = folderPerm.getPerm().isAdd();
					if(curFolderAddPerm){
						folderPermTable.put(folderPerm.getFolderID(),
								new Boolean(folderPerm.getPerm().isAdd()));
					}
				}
			}
		
			// folderFinalList keeps the project's folders, in the order they were loaded, that
			// appear in the table. With folders A, B and C where only A grants add, the list is
			// [A].
			for(int i=0; i<folderList.size(); i++){
				Folder folder = folderList.elementAt(i);
				if(folderPermTable.containsKey(folder.getObjectID())){
					folderFinalList.addElement(folder);
				}
			}
			
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(
				_response,
				_session,
				remEx,
				"folderTM.findById");
			return;
		}
		
		//the task type may define a default folder used for upload
		if(!StringUtils.checkForValue(folderID_MFU)){
			String defFolderName = _curTaskView.getTaskType().getDefDocFolderName();
			if(StringUtils.checkForValue(defFolderName)){
				if(folderList!=null){
					for(int i = 0; i<folderList.size(); i++){
						Folder folder = folderList.elementAt(i);
						if(defFolderName.equalsIgnoreCase(folder.getName()))
						{
							folderID_MFU = folder.getObjectID();
							break;
						}
					}
				}
			}
	}
	
		// When there is still no folder and the user lacks project-level add, the first permitted
		// folder is preselected. With folderFinalList [A, C], A is chosen. With project-level add,
		// the folder stays empty.
		if (StringUtils.checkForValue(folderID_MFU) == false
				&& folderFinalList.size() > 0
				&& hasProjectUploadPerm == false ){
				 folderID_MFU = folderFinalList.get(0).getObjectID();
			}

		
		// Check if there are any existing approval settings for the current folder		    			
		boolean existProjectApproval = ApprovalMgr.existProjectFolderApprovalSettings(
				_response, 
				_session,
				LoginMgr.getLoginMgr(_session).getLoginID(), 
				_curProject.getObjectID(), 
				folderID_MFU);
		
		// Check whether the user has permissions to start approval cycle for the current folder 
		boolean canStartApprovalCycle = ApprovalMgr.canStartApprovalCycleOnUpload(
				_response, 
				_session,
				LoginMgr.getLoginMgr(_session).getLoginID(), 
				_curProject.getObjectID(), 
				folderID_MFU);
		
		xmlWriter.writeXmlString("<has_approval_settings>" + 
		            				(existProjectApproval ? "true" : "false") +		            			
		            				"</has_approval_settings>");
		
		xmlWriter.writeXmlString("<can_start_app_cycle>" + 
								(canStartApprovalCycle ? "true" : "false") +		            			
								"</can_start_app_cycle>");
		

		try
		{
			if (folderFinalList != null)
			{
				//write folder list
				FolderListXml folderListXml = new FolderListXml();
				xmlWriter.writeXmlString(
						folderListXml.getInXml(folderFinalList));
			}
			// project_upload_perm is "1" only when the project-level permission grants add. Folder
			// grants do not count.
			String projUploadPermXml = (hasProjectUploadPerm ? "1" : "0");
			xmlWriter.writeXmlString("<project_upload_perm>" + 
									 projUploadPermXml +		            			
									 "</project_upload_perm>");
		}
		catch (XmlException xmlEx)
		{
			JSPUtils.processXMLException(
				_response,
				_session,
				xmlEx,
				"WCProjectXml.getInXml");
			return;
		}

		//pass the folderID
		if (StringUtils.checkForValue(folderID_MFU))
		{
			// The folder ID is XML-escaped because it can come straight from the request.
			xmlWriter.writeXmlString("<folderID>"+XMLUtils.safeEncodeXml(folderID_MFU)+"</folderID>");
		}

		//check if the type page is invoked from the task execution flow
		String taskExecutionFlag = (String)_session.getAttribute("taskExecution");
		if (taskExecutionFlag != null && taskExecutionFlag.length() > 0)
		{
			xmlWriter.writeXmlString("<task_execution>" + taskExecutionFlag + "</task_execution>");
		}
		// pass the actual session id
		String sessionID = _session.getId();
		if (sessionID != null)
		{
			xmlWriter.writeXmlString("<sessionID>" + sessionID + "</sessionID>");
		}
		
		// The return page depends on the request's taskExecution parameter being exactly "1", not
		// on the session flag. Parameters missing from the request become the literal text "null"
		// through encodeUrlParam.
		String sourcePage = "";
		if ("1".equals(_request.getParameter("taskExecution")))
		{
			sourcePage = sourcePage + "wctaskexecutionpage.jsp" + "?";
		}
		else
		{
			sourcePage = sourcePage + "projdetailswctaskdetailsdocs.jsp" + "?";
		}
		
		sourcePage = sourcePage + "menu_file="+encodeUrlParam(_request.getParameter("menu_file"));
		sourcePage = sourcePage + "&projectID="+encodeUrlParam(_request.getParameter("projectID"));
		sourcePage = sourcePage + "&folderID="+encodeUrlParam(_request.getParameter("folderID"));
		sourcePage = sourcePage + "&curProjTaskID="+encodeUrlParam(_request.getParameter("curProjTaskID"));
		xmlWriter.writeSourceURL(sourcePage);
		
		
		// The multi-document upload mode comes from the login manager and is escaped before being
		// written.
		String uploadTypeStr = LoginMgr.getLoginMgr(_session).getMultiDocUploadPageMode(_session);
		xmlWriter.writeXmlString("<UploadType>" + XMLUtils.safeEncodeXml(uploadTypeStr) + "</UploadType>");
		xmlWriter.writeUploadDocTypeXML( _session, _response);
		xmlWriter.writeXmlNotification(_session);
		//write the project task xml
		_projDetailsPageHelper.getProjectWcTaskXml();
		_projDetailsPageHelper.endXml();
		_projDetailsPageHelper.transformXml();
	}

	/**
	 * Renders one step of the upload-into-task wizard. It picks a wizard manager class from the
	 * selected document type, checks folder permission, loads folder and created-document data,
	 * writes the step XML, and marks the wizard complete after the GET_OUT step.
	 */
	private void generateUploadIntoProjectWcTaskPage()
		throws IOException, Exception
	{
		       _projDetailsPageHelper.setMakeProjDefPage(false);
		//do not refresh the Project from DB
		String curUploadDocTypeID =
			_request.getParameter("selUploadDocTypeID");
		// Without selUploadDocTypeID, the method writes nothing and returns.
		if (curUploadDocTypeID == null)
		{
			return;
		}

		String curDocTypeName = "";
		ProjectWcTaskDocUploadWizardMgr uploadWizardMgr = null;
		
		// The manager class is chosen in order. ArtiosCAD types use the Artios wizard. One listed
		// ID uses the Other or Url wizard depending on whether docTypeName is "OTHER". Another
		// uses the Cape wizard, six IDs use the Graphic wizard, and every remaining ID except one
		// uses the Other wizard.
		try
		{
			//create wizard manager 
			boolean isArtiosDocType = DocTypeIdUtils.isArtiosCADDocument(curUploadDocTypeID);
			if (isArtiosDocType)
			{
				uploadWizardMgr = ProjectWcTaskDocUploadWizardMgr.getUploadWizardMgr(_session, 
						_curProject.getObjectID(), 
						UploadArtiosIntoProjectWcTaskWizardMgr.class);
			}
			else if(curUploadDocTypeID.equalsIgnoreCase("00001_0000000005"))
			{
				curDocTypeName = _request.getParameter("docTypeName");
				
				if("OTHER".equalsIgnoreCase(curDocTypeName))
				{
					uploadWizardMgr = ProjectWcTaskDocUploadWizardMgr.getUploadWizardMgr(_session, 
							_curProject.getObjectID(), 
							UploadOtherIntoProjectWcTaskWizardMgr.class);
				}
				else
				{
					uploadWizardMgr = ProjectWcTaskDocUploadWizardMgr.getUploadWizardMgr(_session, 
						_curProject.getObjectID(), 
						UploadUrlIntoProjectWcTaskWizardMgr.class);
				}
			}
			else if(curUploadDocTypeID.equalsIgnoreCase("00001_0000000008"))
			{
				uploadWizardMgr = ProjectWcTaskDocUploadWizardMgr.getUploadWizardMgr(_session, 
						_curProject.getObjectID(), 
						UploadCapeIntoProjectWcTaskWizardMgr.class);
			}
			else if(	curUploadDocTypeID.equalsIgnoreCase("00001_0000000004")
					|| curUploadDocTypeID.equalsIgnoreCase("00001_0000000006")
					|| curUploadDocTypeID.equalsIgnoreCase("00001_0000000009")
					|| curUploadDocTypeID.equalsIgnoreCase("00001_0000000012")
					|| curUploadDocTypeID.equalsIgnoreCase("00001_0000000011")
					|| curUploadDocTypeID.equalsIgnoreCase("00001_0000000013"))
			{
				uploadWizardMgr = ProjectWcTaskDocUploadWizardMgr.getUploadWizardMgr(_session, 
						_curProject.getObjectID(), 
						UploadGraphicIntoProjectWcTaskWizardMgr.class);
			}
			else if(!curUploadDocTypeID.equalsIgnoreCase("00001_0000000007"))
			{
				uploadWizardMgr = ProjectWcTaskDocUploadWizardMgr.getUploadWizardMgr(_session, 
				        _curProject.getObjectID(), 
				        UploadOtherIntoProjectWcTaskWizardMgr.class);
			}
		}
		catch(ClassCastException ex)
		{
			JSPUtils.showError(_response, "Wizard manager is not available." );
			return;
		}
		
		
		String expandZipString = _request.getParameter( "expandZip");
		// Zip expansion is on only when expandZip equals "1" without regard to case. It controls
		// whether the zip feedback kept in the session is written.
		boolean expandZip = false;
		if (( expandZipString != null) && (expandZipString.compareToIgnoreCase( "1") == 0))
			expandZip = true;

		// The one document type ID left without a manager above leads here. The user is sent to
		// the task's documents page instead of a wizard step.
		if (uploadWizardMgr == null)
		{
			ProjDetailsUtils.sendRedirectTaskDetails(
				_response,
				_request,
				"projdetailswctaskdocs.jsp",
				_curProject.getObjectID(),
				null,
				_curTaskView.getObjectID());
			return;
		}
		// Once the GET_OUT step has rendered, the manager is flagged complete. Any further request
		// for the same wizard gets this error instead of re-running a step.
		if (uploadWizardMgr.isWizardCompleteFlag() == true)
		{
			JSPUtils.showError( _response,
					 			"Wizard is already completed." );
			return;
		}

		uploadWizardMgr.setCurStep(_curStep);
		
		// Check if there are any existing approval settings for the current folder		    			
		boolean existProjectApproval = ApprovalMgr.existProjectFolderApprovalSettings(
				_response, 
				_session,
				LoginMgr.getLoginMgr(_session).getLoginID(), 
				_curProject.getObjectID(), 
				uploadWizardMgr.getFolderID());
		uploadWizardMgr.setExistsProjectApproval(existProjectApproval);
		
		
		
		
		DocVersionView docVersionView = null;
		int totalTasks = 0;

		// Only the GET_OUT step loads the created document version and its thumbnail. A missing
		// version ID or view leaves docVersionView null, and no document XML is written.
		if (_curStep.equalsIgnoreCase("GET_OUT"))
		{
			DocumentMgrTM documentMgrTM =
				(DocumentMgrTM) DBTMUtils.findBean(_response, _session, DocumentMgrTM.class);
			if (documentMgrTM == null)
			{
				return;
			}

			String docVersionID = uploadWizardMgr.getCreatedDocVersionID();

			if (docVersionID != null)
			{
				docVersionView = DBUtils.getDocVersionView(
							null, 
							_session, 
							documentMgrTM, 
							docVersionID);
			}
			if (docVersionView != null)
			{
				String	thumbnailURL = ThumbnailMgr.getDocumentThumbnail(
										_session, 
										docVersionView.getDoc(), 
										docVersionView.getDocVersion().getDocTypeID());
				docVersionView.setThumbnailUrl(thumbnailURL);						
			}
		}

		// The folder comes from the wizard, not the request. The length checks below expect a
		// non-null value, where an empty value means the project root.
		String folderID = uploadWizardMgr.getFolderID();

		//check if the user has the permission for a folder
		FolderTM folderTM =
			(FolderTM) DBTMUtils.findBean(_response, _session, FolderTM.class);
		if (folderTM == null)
		{
			return;
		}

	    // The security check covers the project and the wizard's folder. On failure the error tag
	    // names the project when no folder is set, and the folder otherwise.
	    if(SecurityUtils.checkEffectiveProjectFolderSecurity(_session, (short) 2, _curProject.getObjectID(),
		        folderID, null, folderTM) == false ){
			//the error tag depends on whether a folder is selected
			String secActionTag = "PERM_ERR_ADD_DOC_TO_PROJECT";
			if (folderID.length() > 0)
			{
				secActionTag = "PERM_ERR_ADD_DOC_TO_FOLDER";
			}

			JSPUtils.processSecurityError(
				_response,
				_session,
				secActionTag);
			return;
		}

		//find the list of available DocTypes
		Vector<DocType> uploadDocTypes =
			DocTypeCache.getInstance().getUploadDocTypes(_response, _session);
		if (uploadDocTypes == null)
		{
			return;
		}

		// The folder XML is built before startXml, so a missing or deleted folder, or a remote or
		// XML error, is reported before any page XML has been written.
		String curFolderXmlStr = "";
		if (folderID.length() > 0)
		{
			folderTM =
				(FolderTM) DBTMUtils.findBean(_response, _session, FolderTM.class);
			if (folderTM == null)
			{
				return;
			}

			try
			{
				//retrieve the current folder info
				Folder folder =
					folderTM.findById(
						LoginMgr.getLoginMgr(_session).getLoginID(),
						folderID);
				if (folder == null)
				{
					DBUtils.processDBError(
						_response,
						_session,
						"DBERR_FOLDER_NOT_FOUND",
						"Unable to find folder by ID",
						folderID);
					return;
				}

				// A deleted folder is reported with the same not-found tag as a missing one, with
				// a different message.
				if (folder.isDeleted() == true)
				{
					DBUtils.processDBError(
						_response,
						_session,
						"DBERR_FOLDER_NOT_FOUND",
						"Unable to find folder by ID (deleted)",
						folderID);
					return;
				}

				//create folder xml. but not inject here
				FolderXml folderXml = new FolderXml();
				curFolderXmlStr = folderXml.getInXml(folder);

			}
			catch (WebCenterRemoteException remEx)
			{
				DBTMUtils.processRemoteException(
					_response,
					_session,
					remEx,
					"folderTM.findById");
				return;
			}
			catch (XmlException xmlEx)
			{
				JSPUtils.processXMLException(
					_response,
					_session,
					xmlEx,
					"FolderXml.getInXml");
				return;
			}
		}

		//the variable below must be initialized by DocType from Request.
		DocType curDocType = null;
		// The selected type is looked up by ID in the list of upload types. When it is not found,
		// a position in the list is chosen based on the list's size.
		if (curUploadDocTypeID.length() > 0)
		{
			curDocType =
				(DocType) VectorUtils.findObjectInList(
					uploadDocTypes,
					curUploadDocTypeID);
		}
		if (curDocType == null)
		{
			if (uploadDocTypes.size() == 1)
			{
				curDocType = (DocType) uploadDocTypes.elementAt(0);
			}
			else if (uploadDocTypes.size() > 1)
			{
				curDocType = (DocType) uploadDocTypes.elementAt(1);
			}
		}

		//set the curDocTypeID into the Session
		_session.setAttribute("lastUploadDocTypeID", curDocType.getObjectID());

		JSPDocXMLWriter xmlWriter =
			_projDetailsPageHelper.getJSPDocXMLWriter();
    	if (!_projDetailsPageHelper.startXml())
		{
			return;
		}
    	// Default document thumbnails are written first, before the folder and step XML.
    	xmlWriter.writeXmlDefaultDocThumbnails();
    	
		try
		{
			//inject the folder xml
			if (folderID.length() > 0)
			{
				xmlWriter.writeXmlString(curFolderXmlStr);
			}
			
			// inject the step info
			uploadWizardMgr.getInXml(xmlWriter.getXmlWriterStream(), _session);

			if (_curStep.equalsIgnoreCase("GET_OUT"))
			{
				DocVersionViewXml docXml = new DocVersionViewXml();
				if (docVersionView != null)
				{
					xmlWriter.writeXmlString(
							docXml.getInXml(docVersionView));
				}

				xmlWriter.writeXmlString(
						"<total_tasks_in_project>"+
						new Integer(totalTasks).toString()+
						"</total_tasks_in_project>");
						
			}
			
			// add the feedback in case of expand zip
			if( expandZip)
			{
				// Zip upload feedback is read from the session and written raw, only when zip
				// expansion was requested and the attribute exists.
				String uploadFeedback= (String) _session.getAttribute("zipUploadFeedback");
				if( uploadFeedback != null)
				{
					xmlWriter.writeXmlString( uploadFeedback);
				}
			}
			
		}
		catch (XmlException xmlEx)
		{
			JSPUtils.processXMLException(
				_response,
				_session,
				xmlEx,
				"WCProjectXml.getInXml");
			return;
		}

		// The selected type's ID and upload name tag are written without escaping, after the full
		// document type list.
		xmlWriter.writeXmlDocTypeList(_session, _response);
		xmlWriter.writeXmlString("<selected_doc_type_id>" + 
								curDocType.getObjectID() +		            			
								"</selected_doc_type_id>");

		xmlWriter.writeXmlString("<selected_doc_type_upload_name_tag>" + 
								curDocType.getUploadNameTag() +		            			
								"</selected_doc_type_upload_name_tag>");
		
		//write the project task xml
		_projDetailsPageHelper.getProjectWcTaskXml();
		_projDetailsPageHelper.endXml();
		_projDetailsPageHelper.transformXml();

		// The complete flag is set only after the transform, so a failure earlier in a GET_OUT
		// request leaves the wizard open.
		if (_curStep.equalsIgnoreCase("GET_OUT"))
		{
			uploadWizardMgr.setWizardCompleteFlag();
		}
	}

	
	/**
	 * Renders the task execution page. If the task type names an execution dashboard, it writes
	 * only a dashboard launch config. Otherwise it loads owners, assignee validity, checklist,
	 * documents, discussion counts and workflow report, and then writes the full execution XML.
	 */
	private void generateProjectWcTaskExecutionPage()
	throws IOException, Exception
	{
	    _projDetailsPageHelper.setMakeProjDefPage(false);
		String userIdentity = LoginMgr.getLoginMgr(_session).getLoginID();
		String loginUserID = LoginMgr.getLoginMgr(_session).getLoginUserID();
		
		// Marks the session as being in task execution. The upload-docs page reads this flag.
		_session.setAttribute("taskExecution", "1");
		
		//keep the initial menu_file, if any
		String menuFile = _request.getParameter("menu_file");
		// menu_file and sourcePage are saved to the session only when they are non-empty.
		// showSimpleGUI is always set, so a request without it removes the earlier value.
		if (menuFile != null && menuFile.length() > 0)
		{
			_session.setAttribute("menuFile", menuFile);
		}
		
		//keep the initial source_page, if any
		String sourcePage = _request.getParameter("sourcePage");
		if (sourcePage != null && sourcePage.length() > 0)
		{
			_session.setAttribute("sourcePage", sourcePage);
		}
		
		String simpleGUI = _request.getParameter("showSimpleGUI");
		
		//keep the simple GUI flag
		_session.setAttribute("showSimpleGUI",simpleGUI);
		
		//find the UserTM
		UserTM userTM = (UserTM) DBTMUtils.findBean(_response, _session, UserTM.class);
		ProjectTM projectTM = (ProjectTM) DBTMUtils.findBean(_response, _session, ProjectTM.class);
		GroupTM groupTM = (GroupTM) DBTMUtils.findBean(_response, _session, GroupTM.class);
		ProjectWcTaskMgrTM projectTaskMgrTM = (ProjectWcTaskMgrTM) DBTMUtils.findBean(_response, _session, ProjectWcTaskMgrTM.class);
		FolderTM folderTM = (FolderTM) DBTMUtils.findBean(_response, _session, FolderTM.class);
		DocAutoNameTM docAutoNameTM = (DocAutoNameTM) DBTMUtils.findBean(_response, _session, DocAutoNameTM.class);
		// Unlike the general info page, a missing bean here shows an error message before ending
		// the page.
		if (userTM == null || projectTM == null || groupTM == null || projectTaskMgrTM == null || folderTM == null || docAutoNameTM == null)
		{
            JSPUtils.showError(_response, "Could not connect to the WebCenter application server.");
		    return;
		}

		Pair<Boolean, String> isValidOwner = null;
		Pair<Boolean, String> wouldBeValidOwner = null;
		
		String ownerID = _curTaskView.getOwnerID();
		String allowedAssigneeID = _curTaskView.getMainAssigneeID();
		String ownerName = null;
		String roleAssignmentDataXML = null;
		WcTaskType wcTaskType = _curTaskView.getTaskType();
		
		
		// A task type with a dashboard ID in valid format gets the dashboard page and returns
		// early. None of the owner, checklist, document or discussion loading below runs for it.
		if(IdGenerator.isIDFormat(wcTaskType.getExecutionDashboardID()))
		{
		    JSPDocXMLWriter xmlWriter = _projDetailsPageHelper.getJSPDocXMLWriter();

	        if (!_projDetailsPageHelper.startXml()) { return; }
	        
	        if (StringUtils.checkForValue(simpleGUI))
	        {
	            xmlWriter.writeXmlString(Xml.getFieldXml( "showSimpleGUI", simpleGUI));
	        }
	        
	        
	        // Without a sourcePage parameter, a Referer from the do-task or task-list page sets
	        // the return to that project's task list with an empty folderID. Any other Referer, or
	        // none, returns to home.jsp. A missing menu_file is appended as the text "null".
	        if(!StringUtils.checkForValue(sourcePage)){
	            String referer = _request.getHeader("Referer");
	            if(referer != null && (referer.contains("doprojectwctask.jsp") || referer.contains("projdetailswctasks.jsp")))
	            {
	                //return to the task list of the project
	                sourcePage = "projdetailswctasks.jsp" + "?"
	                    + "projectID" + "=" + _curProject.getObjectID() + "&"
	                    + "folderID" + "=&"
	                    + "menu_file" + "=" + menuFile;
	            }
	            else
	            {
	                //Default return page
	                sourcePage = "home.jsp";
	            }
	        }
	        // The launch config carries the dashboard ID, the return page, the task as context and
	        // the project as context info.
	        DashboardLaunchConfig launchConfig = new DashboardLaunchConfig.Builder(wcTaskType.getExecutionDashboardID())
	                                                                           .addSourcePage(sourcePage)
	                                                                           .setTaskContext(_curTaskView.getObjectID())
	                                                                           .addProjectContextInfo(_curTaskView.getProjectID())
	                                                                           .build();
	        DashboardPageHelper.writeXmlForDashboard(xmlWriter, launchConfig);
	        _projDetailsPageHelper.setDashboardBasePage();
	        
	        xmlWriter.writeXmlString(Xml.getFieldXml( "sourcepage", sourcePage));
	        xmlWriter.writeXmlString(Xml.getFieldXml( "taskname", _curTaskView.getName()));
	        
	        _projDetailsPageHelper.endXml();
             _projDetailsPageHelper.transformXml();
              return;
		}

		try
		{
               String creatorID = _curTaskView.getCreatorID();
               if (IdGenerator.isIDFormat(creatorID))
               {
                   User creator = userTM.findById(userIdentity, creatorID);
                   _curTaskView.setTaskCreator(creator);
               }

               String creatorDelegateID = _curTaskView.getCreatorDelegateID();
               if (IdGenerator.isIDFormat(creatorDelegateID))
               {
                   User creatorDelegate = userTM.findSimpleInfoById(userIdentity, creatorDelegateID);
                   _curTaskView.setTaskCreatorDelegate(creatorDelegate);
               }

               // Loading the owner, if the owner is user or group
               boolean ownerIsGroup = _curTaskView.isOwnerGroup();
               
               // An owner that is already loaded supplies its name directly: the display name for
               // users, the group name for groups. An owner loaded here supplies the full name for
               // a user or the group name.
               if (StringUtils.checkForValue(ownerID))
               {
                   ProjectWCTaskOwner curTaskOwner = _curTaskView.getTaskOwner();
                   boolean ownerIsLoaded = curTaskOwner.isLoaded();
                   
                   if(ownerIsGroup == false){
                       if (ownerIsLoaded){
                           ownerName = curTaskOwner.getUserOwner().getDisplayName();
                       }else{
                           User userOwner = new User();
                           userOwner = userTM.findById(userIdentity, ownerID);
                       
                           curTaskOwner.setUserOwner(userOwner);
                           ownerName = userOwner.getFullName();
                       }
                   }else {
                       if (ownerIsLoaded)
                       {
                           ownerName = curTaskOwner.getGroupOwner().getName();
                       }
                       else
                       {
                           Group groupOwner = new Group();
                           groupOwner = groupTM.findById(userIdentity, ownerID);
                           curTaskOwner.setGroupOwner(groupOwner);
                           ownerName = groupOwner.getName();
                       }
                   }
               
                   
                   // The delegate is loaded for any owner type when its ID is in valid format,
                   // using the simple-info lookup.
                   String delegateID = _curTaskView.getDelegateID();
                   if (IdGenerator.isIDFormat(delegateID))
                   {
                       User delegate = new User();
                       delegate = userTM.findSimpleInfoById(userIdentity, delegateID);
                       curTaskOwner.setDelegateUser(delegate);
                   }
                   _curTaskView.setTaskOwner(curTaskOwner);
               }
               
               //load the Previous owner, if any
               String prevOwnerID = _curTaskView.getPreviousOwnerID();
               boolean prevOwnerIsGroup = _curTaskView.isPreviousOwnerGroup();
               if (StringUtils.checkForValue(prevOwnerID))
               {
                   ProjectWCTaskOwner prevTaskOwner = _curTaskView.getPreviousTaskOwner();
                   boolean prevOwnerIsLoaded = prevTaskOwner.isLoaded();
                   
                   if(prevOwnerIsGroup == false && prevOwnerIsLoaded == false ){
                       User previousOwner = new User();
                       previousOwner = userTM.findById(userIdentity, prevOwnerID);
                       prevTaskOwner.setUserOwner(previousOwner);
                   }else if (prevOwnerIsGroup && prevOwnerIsLoaded == false){
                       Group previousOwner = new Group();
                       previousOwner = groupTM.findById(userIdentity, prevOwnerID);
                       prevTaskOwner.setGroupOwner(previousOwner);                 
                   }
                   
               }
               
               // Role assignment XML for the project is prepared before startXml, so a remote
               // failure can still stop the page cleanly.
               roleAssignmentDataXML = ProjDetailsUtils.
                       getProjectRoleAssignmentViewXML(_response, _session, _curProject.getObjectID());	
               	
               	//check whether the current user would be a valid assignee
               	//and whether the current owner is a valid assignee of this task
               	wouldBeValidOwner = new Pair<Boolean, String>(true, null);
               	if (IdGenerator.isIDFormat(_curTaskView.getProjTask().getMainAssigneeID()))
               		wouldBeValidOwner = projectTaskMgrTM.isValidNewAssignee(userIdentity, _curTaskView.getProjTask(), loginUserID, false);
               	if (IdGenerator.isIDFormat(allowedAssigneeID))
               		isValidOwner = projectTaskMgrTM.isValidNewAssignee(userIdentity, _curTaskView.getProjTask(), _curTaskView.getOwnerID(), _curTaskView.isOwnerGroup() || _curTaskView.isOwnerRole());

		}
		catch (WebCenterRemoteException remEx)
		{
			// Any remote failure while loading creators, owners, roles or assignee validity ends
			// the page before startXml.
			DBTMUtils.processRemoteException(
				_response,
				_session,
				remEx,
				"ProjectWcTaskShowHelper.generateProjectWcTaskExecutionPage");
			return;
		} 

		try
		{
			// The loaded permission is not kept here. Only a remote failure affects the page, by
			// ending it.
			projectTM.loadEffectiveUserPermission(userIdentity, _curProject.getObjectID());
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(
				_response,
				_session,
				remEx,
				"projectTM.loadEffectiveUserPermission");
			return;
		}
		
		Vector<ProjectWcTaskChecklistView> checkList = new Vector<ProjectWcTaskChecklistView>();
		// find the checklist 
		try
		{
			// The checklist is loaded only when the task type has checklist items. Otherwise the
			// empty vector produces an empty checklist element.
			if(wcTaskType.getChecklist() != null && wcTaskType.getChecklist().size() > 0){
			//try to load the checklist if the task type is having it statically associated
				checkList = projectTaskMgrTM.loadProjectWcTaskChecklist(userIdentity, _curProject.getObjectID(), _curTaskView.getObjectID(), null);
			}
		}catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(
				_response,
				_session,
				remEx,
				"projectTaskMgrTM.loadProjectWcTaskChecklist");
			return;
		}
		
		
		// find the thumbnails pref
		boolean isShowThumbnails = ThumbnailMgr.isShowThumbnail(_request, _session);
		
		//load the associated, if any, documents
		Vector<ProjectWcTaskDocVersionView> docList = new Vector<ProjectWcTaskDocVersionView>();
		
		try
		{
			// The task's linked documents. Only their document version IDs reach the XML below.
			docList = projectTaskMgrTM.loadProjectWcTaskDocuments(userIdentity, _curProject.getObjectID(), _curTaskView.getObjectID(), null, true);			
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(
				_response,
				_session,
				remEx,
				"ProjectWcTaskTM.findById");
			return;
		}
		Vector<WcTaskTypeSpecification> specList = wcTaskType.getSpecifications();
		
		// The number of task-type specifications, or 0 when there are none, is written as
		// total_task_attributes.
		int taskAttrsNumber = specList != null ? specList.size() : 0;

        long totalThreads = 0;
        boolean isSearchEnabled = true;
	    DiscussionThreadMgr discussionThreadMgr = (DiscussionThreadMgr) DBTMUtils.findBean(_response, _session,
	            DiscussionThreadMgr.class);
	    // A discussion-count failure does not stop the page. An error tagged as
	    // search-not-initialised turns search off, any other error is logged as a warning, and in
	    // both cases the thread total stays 0.
	    try
        {
            DiscussionThreadCounts discussionThreadCounts = discussionThreadMgr.getTotalNumberOfThreads(
                    userIdentity, _curTaskView.getObjectID(), DiscussionThread.ThreadContextType.TASK);
            totalThreads = discussionThreadCounts.getTotal(null, false);
        }
        catch (WebCenterRemoteException e)
        {
            if(e.getTag().equals(SearchErrorTags.SEARCHNOTINITIALIZED)){
                isSearchEnabled = false;
            }else{
                _logger.log(Level.WARNING, "Could not load the Task Discussion Threads count data.", e);
            }
        }
        
        byte[] docSourcesConfigXML = wcTaskType.getDocCreationConfigXML();
        byte[] docRenderingConfigXML = wcTaskType.getDocRenderingConfigXML();
        
	    // do not load workflow report xml if task is completed
        // if not, try to load the report xml and show its current assignees 
		try
		{
			// The workflow report XML is loaded only for workflow tasks that are not complete. It
			// is set on the view, so dumpFieldsInXml can include it.
			if (!_curTaskView.isTaskComplete())
			{
    			// if the task is a workflow task load record's workflow report xml
    			if (_curTaskView.isWorkflowTask())
    			{
    				byte[] workflowReportXML = projectTaskMgrTM.loadProjectWcTaskWfReportXML(userIdentity, _curTaskView);
    				_curTaskView.setWfReportXML(workflowReportXML);
    			}
			}
		}
		catch (WebCenterRemoteException remEx)
		{
			DBTMUtils.processRemoteException(
				_response,
				_session,
				remEx,
				"ProjectWcTaskMgrTM.loadProjectWcTaskWfReportXML");
			return;
		}

		try
		{
			// __________________________________ //
            // Start actual rendering of the page //
            // ---------------------------------- //
		    JSPDocXMLWriter xmlWriter = _projDetailsPageHelper.getJSPDocXMLWriter();
			if (!_projDetailsPageHelper.startXml()) { return; }
			
            String enc = "utf-8";
            
			// The page URL is the servlet path plus any query string, URL-encoded as a whole. For
			// example, /wctaskexecutionpage.jsp?projectID=X is written as
			// %2Fwctaskexecutionpage.jsp%3FprojectID%3DX.
			StringBuffer thisPageURL = new StringBuffer(_request.getServletPath());
			String requestQueryString = _request.getQueryString();
			if (StringUtils.checkForValue(requestQueryString)) {
			    thisPageURL.append("?").append(requestQueryString);
			}
			xmlWriter.writeXmlString("<page_url>"+
					URLEncoder.encode(thisPageURL.toString(), enc)+
					"</page_url>");
			//check if there are any notification messages
			xmlWriter.writeXmlNotification(_session);
			
			xmlWriter.writeXmlString("<task_execution_page>1</task_execution_page>");
			
			boolean isUserPM = false;
			if (_curProject != null)
			{
				isUserPM = ProjMgmntUtils.loggedInUserIsProjectManager(_response, _session, _curProject.getObjectID());
			}
			xmlWriter.writeXmlUserIsProjectManagerOfCurrentProject(isUserPM);
			// Admins get an empty is_admin marker element, and other users get no element at all.
			if (LoginMgr.getLoginMgr(_session).isAdmin())
			{
			    xmlWriter.writeXmlString("<is_admin />");
			}
			
			boolean isCurUserAssignee = ProjectWcTaskUtils.isUserTaskAssignee(_response, _session, _curTaskView, loginUserID); 
			xmlWriter.writeXmlString(ProjectWcTaskUtils.getIsCurrentUserAssigneeXml(isCurUserAssignee));
			
			if(StringUtils.checkForValue(roleAssignmentDataXML))
			{
				xmlWriter.writeXmlString(roleAssignmentDataXML);
			}
			
			// is_valid_owner is false only when the owner check ran and failed. In that case the
			// main assignee name from the pair's right side and the allowed assignee ID are
			// written as well.
			if (isValidOwner != null && !isValidOwner.getLeft()) 
			{ 
				xmlWriter.writeXmlString(Xml.getFieldXml("is_valid_owner", false));
				xmlWriter.writeXmlString(Xml.getFieldXml("main_assignee", isValidOwner.getRight()));
				xmlWriter.writeXmlString(Xml.getFieldXml("main_assignee_id", allowedAssigneeID));
			} 
			else
			{
				xmlWriter.writeXmlString(Xml.getFieldXml("is_valid_owner", true));
			}	
			// Written as false when the check result is missing or negative.
			xmlWriter.writeXmlString(Xml.getFieldXml("cur_user_would_be_valid_owner", wouldBeValidOwner != null && wouldBeValidOwner.getLeft()));
			boolean isTaskEditable = ProjectWcTaskUtils.isTaskEditable(_response, _session, _curTaskView, _curProject, isCurUserAssignee);
			xmlWriter.writeXmlString(ProjectWcTaskUtils.getIsTaskEditableXml(isTaskEditable));
			boolean isStatusEditable = ProjectWcTaskUtils.isTaskStatusEditable(_response, _session, _curTaskView, _curProject, isCurUserAssignee);
			xmlWriter.writeXmlString(ProjectWcTaskUtils.getIsTaskStatusEditableXml(isStatusEditable));
			writeTaskCompletionSignoffSettingsXML(xmlWriter, projectTaskMgrTM);
			
			// add open mode as well
			String ACADOpenType = LoginMgr.getLoginMgr(_session).getACADOpenType(_session);
			_xmlWriter.writeXmlACADOpenMode(ACADOpenType);
			
			if (StringUtils.checkForValue(simpleGUI))
	        {
	            xmlWriter.writeXmlString(Xml.getFieldXml( "showSimpleGUI", simpleGUI));
	        }
			
            String defaultDueDateTime = ConfigurationMgr.getInstance().getDefaultDueDateTime();
            xmlWriter.writeXmlString(Xml.getFieldXml("default_due_date_time", defaultDueDateTime));
            
			try
			{
				ProjectWcTaskViewXml projTaskXml = new ProjectWcTaskViewXml();
				xmlWriter.writeXmlString(projTaskXml.dumpFieldsInXml(_curTaskView, ownerName));
				// A layout counts as empty when the task type's layout bytes are null or
				// zero-length. The flag goes into the layout info with the type's ID, name and
				// modification time.
				boolean layoutIsEmpty = wcTaskType.getLayoutXML() == null || wcTaskType.getLayoutXML().length == 0;
				xmlWriter.writeXmlString(WCTaskTypeLayoutXml.writeLayoutInfo("wctask_type", wcTaskType.getObjectID(), wcTaskType.getTaskTypeName(),
						wcTaskType.getModTimeStamp(), layoutIsEmpty));
			}
			catch (XmlException xmlEx)
			{
				JSPUtils.processXMLException(
					_response,
					_session,
					xmlEx,
					"ProjectWcTaskViewXml.dumpFieldsInXml");
				return;
			}
	
			Timestamp ts = _curTaskView.getCreatedDate();
			xmlWriter.writeXmlString( Xml.getBeginTag("created_date") + "\r\n" );
			if (ts != null)
			{
				DateUtils.getDateXml(_session, ts, xmlWriter);
			}
			xmlWriter.writeXmlString( Xml.getEndTag("created_date") + "\r\n" );
	
			ts = _curTaskView.getDueDate();
			xmlWriter.writeXmlString( Xml.getBeginTag("due_date") + "\r\n" );
			if (ts != null)
			{
				DateUtils.getDateXml(_session, ts, xmlWriter);
			}
			xmlWriter.writeXmlString( Xml.getEndTag("due_date") + "\r\n" );
			
			// A due date driven by an attribute also writes the attribute ID and offset right
			// after the due date element.
			if (_curTaskView.hasDueDateAttributeLink())
			{
			  	xmlWriter.writeXmlString(Xml.getFieldXml("duedate_attribute_id", _curTaskView.getDueDateAttributeID()) + "\r\n");
			  	xmlWriter.writeXmlString(Xml.getFieldXml("duedate_offset", _curTaskView.getDueDateOffset()) + "\r\n");
			}
	
			ts = _curTaskView.getStartedDate();
			xmlWriter.writeXmlString( Xml.getBeginTag("started_date") + "\r\n" );
			if (ts != null)
			{
				DateUtils.getDateXml(_session, ts, xmlWriter);
			}
			xmlWriter.writeXmlString( Xml.getEndTag("started_date") + "\r\n" );
	
			ts = _curTaskView.getActualCompletedDate();
			xmlWriter.writeXmlString( Xml.getBeginTag("actual_completed_date") + "\r\n" );
			if (ts != null)
			{
				DateUtils.getDateXml(_session, ts, xmlWriter);
			}
			xmlWriter.writeXmlString( Xml.getEndTag("actual_completed_date") + "\r\n" );
	
			ts = _curTaskView.getEstimatedDate();
			xmlWriter.writeXmlString( Xml.getBeginTag("estimated_date") + "\r\n" );
			if (ts != null)
			{
				DateUtils.getDateXml(_session, ts, xmlWriter);
			}
			xmlWriter.writeXmlString( Xml.getEndTag("estimated_date") + "\r\n" );
	
			//write checklist element
			if (checkList != null)
			{
				ProjectWcTaskChecklistViewXml checklistXml = new ProjectWcTaskChecklistViewXml();
				xmlWriter.writeXmlString("<checklist>");
						
				for (int i = 0; i < checkList.size(); i++)
				{
					ProjectWcTaskChecklistView elem =
						(ProjectWcTaskChecklistView) checkList.elementAt(i);
					xmlWriter.writeXmlString(checklistXml.getInXml(elem));
				}
				xmlWriter.writeXmlString("</checklist>");
			}
			
			//checking the checklist.
			boolean isAllItemsCompleted = true;
			if(wcTaskType.getChecklist() != null && wcTaskType.getChecklist().size() > 0){
				isAllItemsCompleted = ProjectWcTaskUtils.isAllChecklistItemsCompleted(_response, _session, _curTaskView.getProjectID(), _curTaskView.getObjectID());
			}
			String isAllCompletedXml = ((isAllItemsCompleted == true) ? "1" : "0");
			xmlWriter.writeXmlString("<is_checklist_complete>"+isAllCompletedXml+"</is_checklist_complete>");
			
			//write the linked documents list
			xmlWriter.writeXmlString("<project_wctask_document_list>");
			// Each linked document is written as an empty element whose id attribute is its
			// document version ID. The wrapper element is always present.
			if (docList != null && docList.size() > 0)
			{
				for (int i = 0; i < docList.size(); i++)
				{
					ProjectWcTaskDocVersionView docView = (ProjectWcTaskDocVersionView) docList.elementAt(i);
					xmlWriter.writeXmlString( Xml.getBeginTagWithIdAttribute( "project_wctask_doc_version", docView.getDocVersion().getObjectID()) );
					xmlWriter.writeXmlString( Xml.getEndTag( "project_wctask_doc_version" ));
					xmlWriter.writeXmlString("\r\n");
					
				}
			}
			xmlWriter.writeXmlString("</project_wctask_document_list>");
			xmlWriter.writeXmlString("<total_task_attributes>"+taskAttrsNumber+"</total_task_attributes>");
			xmlWriter.writeXmlString("<show_thumbnails>"+ (isShowThumbnails ?"1" : "0")+"</show_thumbnails>");
			
			// The same status rule as on the general info page: the two listed status IDs get the
			// substitute status list and a read-only status page.
			if ((_curTaskView.getStatusID().equalsIgnoreCase("00001_0000000004") == false 
				) && (_curTaskView.getStatusID().equalsIgnoreCase("00001_0000000005") == false))
			{
				//write task status xml
				xmlWriter.writeXmlString(
						ProjectWcTaskUtils.getWcTasksStatusesXmlById(
							_response,
							_request,
							_session,
							_curTaskView.getTaskTypeID()));
				
				xmlWriter.writeXmlString(
						ProjectWcTaskUtils.getIsTaskStatusPageReadOnly(false));
			}
			else
			{
				//write task status xml
				xmlWriter.writeXmlString(
						ProjectWcTaskUtils.getWcTasksStatusesXmlById_fakeForWEstatus(
							_session,
							_curTaskView.getTaskTypeID(),
							_curTaskView.getStatusID()));
				
				xmlWriter.writeXmlString(
						ProjectWcTaskUtils.getIsTaskStatusPageReadOnly(true));
			}
			
            //write search_enabled element
            xmlWriter.writeXmlString("<search_enabled>" + isSearchEnabled +"</search_enabled>");
			
			//write task discusion element
			xmlWriter.writeXmlString("<task_discussion>");
			xmlWriter.writeXmlString("<project_wctask_thread_total_threads>"+ totalThreads +"</project_wctask_thread_total_threads>");
			xmlWriter.writeXmlString("</task_discussion>");
			xmlWriter.writeXmlDiscussionSecurityAndPreferenceSettings();
			
			// The task type's document creation and rendering settings are decoded from UTF-8
			// bytes, XML-encoded and written as XML fields, only when present.
			if(docSourcesConfigXML != null)
			    xmlWriter.writeXmlString(Xml.getXMLFieldXml( "doccreation_setup_xml", XMLUtils.encodeXml( new String(docSourcesConfigXML, "UTF-8") ) ));

            if(docRenderingConfigXML != null)
                 xmlWriter.writeXmlString(Xml.getXMLFieldXml( "docrenderingsetup", XMLUtils.encodeXml( new String(docRenderingConfigXML, "UTF-8") ) ));
            
		}
		catch (XmlException xmlEx)
		{
			JSPUtils.processXMLException( _response, _session, xmlEx, "ProjectWcTaskShowHelper.generateProjectWcTaskExecutionPage");
			return;
		} 
		catch (InvalidParameterException ipEx)
		{
			JSPUtils.processInvalidParameterException(_response, _session, ipEx, "ProjectWcTaskShowHelper.generateProjectWcTaskExecutionPage");
			return;
		}

		// The document is closed and transformed outside the try, so this runs only when no XML or
		// parameter error ended the method early.
		_projDetailsPageHelper.endXml();
		_projDetailsPageHelper.transformXml();
	}


	/**
	 * Fetches needed information and writes it to the XML in the form of 
	 * project_user_members tags, project_group_members tags and 
	 * proj_group_members_user_members + a tag containing role assignment information 
	 * 
	 * @param xmlWriter
	 * @throws IOException 
	 * @throws InvalidParameterException 
	 * @throws XmlException 
	 * @throws InvalidFilterParameter 
	 */
	public static void writeTaskPotentialAssigneesXML(JSPDocXMLWriter xmlWriter, 
													  HttpServletResponse response, 
													  HttpSession session, 
													  ProjectTM projectTM, 
													  String userIdentity, 
													  WCProject project, 
													  String allowedAssigneeGroupID) throws InvalidFilterParameter, IOException, InvalidParameterException, XmlException 
	{
		// Writes users, groups, the group members with their users and then the role assignment
		// XML, in that order. When no allowed assignee group is set, all project members and roles
		// are included. Otherwise only the scope of that group is included.
		Vector<ProjectUserMemberView> userMemberViewsList = null;	
		Vector<ProjectGroupMemberView> groupMemberViewsList = null;
		Vector<Group> projectGroupMembersList = null;
		Vector<Group> projectRoles = null;
		
		// Not set AllowedAssigneeGroup means that all members could be assigned
		if(!StringUtils.checkForValue(allowedAssigneeGroupID)) 
		{
			groupMemberViewsList = ProjDetailsUtils.generateProjectGroupMemberViewsList(response, session, project, null);
			userMemberViewsList = ProjDetailsUtils.generateProjectUserMemberViewList(response, session, project,null);
			projectRoles = projectTM.getProjectRoles(userIdentity, project.getObjectID());
		}
		
		// Set AllowedAssigneeGroup means that only members of this group and subgroups still could be assigned
		// Anotherwords assign only in the scope of AllowedAssigneeGroup
		else 
		{
			// Query to fetch group itself and it's subgroups
			Vector<Criteria> groupFilterList = new Vector<Criteria>();
			// Builds one filter criterion with the allowed group ID as its from-value and loads
			// matching group members with their roles. The call below reads its size, so it needs
			// a non-null result.
			Criteria groupCriteria = new Criteria();
			groupCriteria.setCategory(13);
			groupCriteria.setField(2);
			groupCriteria.setFromValue(allowedAssigneeGroupID);
			groupFilterList.add(groupCriteria);			
			groupMemberViewsList = projectTM.loadGroupMembersWithRoles(userIdentity, project.getObjectID(), groupFilterList);
			
			// The wider scope applies only when exactly one group comes back and it is a role.
			// Roles matching a second criterion are added, users are loaded with a third
			// criterion, and that single role becomes the only project role.
			if(groupMemberViewsList.size() == 1 && groupMemberViewsList.get(0).getGroup().isRole())
			{
				// Fetch roles, that include group
				Vector<Criteria> groupFilterList2 = new Vector<Criteria>();
				Criteria groupCriteria1 = new Criteria();
				groupCriteria1.setCategory(13);
				groupCriteria1.setField(4);
				groupCriteria1.setFromValue(allowedAssigneeGroupID);
				groupFilterList2.add(groupCriteria1);			
				groupMemberViewsList.addAll(projectTM.loadGroupMembersWithRoles(userIdentity, project.getObjectID(), groupFilterList2));
				
				// Fetch users, that belong to group and roles above
				Vector<Criteria> userFilterList = new Vector<Criteria>();
				Criteria userCriteria = new Criteria();
				userCriteria.setCategory(12);
				userCriteria.setField(7);
				userCriteria.setFromValue(allowedAssigneeGroupID);
				userFilterList.add(userCriteria);			
				userMemberViewsList = projectTM.loadUserMemberViews(userIdentity, project.getObjectID(), userFilterList, true);		
				
				projectRoles = new Vector<Group>();
				projectRoles.add(groupMemberViewsList.get(0).getGroup());
			}
			else
			{
				// AllowedAssignee Group is got by ID 
				// but it is not a Role
				// so it could not have any members directly
				userMemberViewsList = new Vector<ProjectUserMemberView>();
			}
		}
		
		// Groups are taken from the member views and their user members are loaded, so the nested
		// group XML below can list them.
		if(VectorUtils.isEmptyOrNull(groupMemberViewsList) == false)
		{
			projectGroupMembersList = ProjectGroupMemberView.getGroupsFromList(groupMemberViewsList);
			ProjDetailsUtils.loadUserMembersListForProjectGroupMembers(response, session, projectGroupMembersList);						
		}
		
		if(VectorUtils.isEmptyOrNull(userMemberViewsList) == false)
		{
			ProjectUserMemberViewXml userXml = new ProjectUserMemberViewXml();
			userXml.getListInXml(userMemberViewsList, xmlWriter.getXmlWriterStream());
		}
		
		if(VectorUtils.isEmptyOrNull(groupMemberViewsList) == false)
		{
			ProjectGroupMemberViewXml groupMembersXml = new ProjectGroupMemberViewXml();
			groupMembersXml.getListInXml(groupMemberViewsList, null, xmlWriter.getXmlWriterStream());
		}
		
		if(VectorUtils.isEmptyOrNull(projectGroupMembersList) == false)
		{
			GroupListXml groupListXML = new GroupListXml();
			String groupMembersUserMembersXML = groupListXML.getInXmlWithCustomRootTag(projectGroupMembersList, PROJ_GROUP_MEMBERS_USER_MEMBERS);
			xmlWriter.writeXmlString(groupMembersUserMembersXML);
		}
		String roleAssignmentDataXML = ProjMgmntUtils.getProjectRoleAssignmentXml(projectRoles, userMemberViewsList, groupMemberViewsList);
		if(StringUtils.checkForValue(roleAssignmentDataXML))
		{
			xmlWriter.writeXmlString(roleAssignmentDataXML);
		}
	}
	
	/**
	 * Writes the task completion signoff settings of the current user
	 * 
	 * @param xmlWriter
	 * @throws IOException 
	 */
	private static String encodeUrlParam(String value) throws IOException
	{
		// String.valueOf turns a null value into the text "null" before encoding, so a missing
		// parameter becomes "null" in the URL rather than causing an exception. For example, "a b"
		// becomes "a+b".
		return URLEncoder.encode(String.valueOf(value), "utf-8");
	}

	/**
	 * Loads the current user's completion signoff settings for the current task and writes them as
	 * XML. It reads _curTaskView, so it only works while buildPage is running.
	 */
	private void writeTaskCompletionSignoffSettingsXML(JSPDocXMLWriter xmlWriter, ProjectWcTaskMgrTM projectTaskMgrTM) throws IOException
	{
		ElectronicSignatureSettings signatureSettings = projectTaskMgrTM.getTaskCompletionUserSignoffSettings(
		        LoginMgr.getLoginMgr(_session).getLoginID(), _curTaskView.getObjectID());
		xmlWriter.writeXmlString(ElectronicSignatureSettingsXML.getInXML(signatureSettings));
	}
}
