/*
 * Handles administrator form posts for the admin pages: homepage section definitions and layouts,
 * system document type settings, site security defaults, project statuses and their icons,
 * workflow, external web, DAM and QA tool connections, and log retention. performAction first
 * checks that the session user is an administrator and resolves the action name from the request
 * or the upload form, then dispatches case-insensitively to a private handler. Most handlers read
 * request or upload-form parameters, look up a bean through DBTMUtils.findBean, save or delete
 * through it, clear any affected cache and redirect to the matching admin JSP. Bean errors go
 * through DBTMUtils.processRemoteException or JSPUtils error pages, and anything a handler lets
 * escape is caught and shown by performAction. doSaveUserHPSetup is a static variant of the layout
 * save that acts for a given user without an instance.
 */
package com.dorviza.webcenter.jsp.helper.actionshelper.impl;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.cache.DocTypeAutoNamingCache;
import com.dorviza.webcenter.cache.DocTypeCache;
import com.dorviza.webcenter.cache.DownloadLinkSettingsCache;
import com.dorviza.webcenter.cache.ForwardActionCache;
import com.dorviza.webcenter.cache.ProjectStatusesCache;
import com.dorviza.webcenter.cache.WcTaskLicenseCache;
import com.dorviza.webcenter.cache.WorkflowConnectionCache;
import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.document.DocumentDownloadLink;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.jdf.ServerStatus;
import com.dorviza.webcenter.jsp.ConfigurationMgr;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.DocTypeUtils;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.ProjDetailsUtils;
import com.dorviza.webcenter.jsp.RequestUtils;
import com.dorviza.webcenter.jsp.SDKUtils;
import com.dorviza.webcenter.jsp.SynchronizerToken;
import com.dorviza.webcenter.jsp.UploadFileFormParam;
import com.dorviza.webcenter.jsp.WebServerFeatureFlags;
import com.dorviza.webcenter.jsp.helper.actionshelper.ActionsHelper;
import com.dorviza.webcenter.jsp.helper.actionshelper.ActionsHelperImpl;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.logconfig.LogSystemConfig;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.servlets.ServletUtil;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionMgr;
import com.dorviza.webcenter.src.dam.DAMProvider;
import com.dorviza.webcenter.src.dam.DAMProviderProxy;
import com.dorviza.webcenter.src.extweb.ExternalWebConnection;
import com.dorviza.webcenter.src.extweb.ExternalWebConnectionMgr;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.qatools.QAToolTM;
import com.dorviza.webcenter.src.root.CompanyHomepageSectionSetup;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocTypeMgrTM;
import com.dorviza.webcenter.src.root.DocTypeTM;
import com.dorviza.webcenter.src.root.FolderTM;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.root.HomepageSectionRole;
import com.dorviza.webcenter.src.root.HomepageSectionSetup;
import com.dorviza.webcenter.src.root.HomepageSectionTM;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.IconTM;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.ProjectMgrTM;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.UserHomepageSectionSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngine;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built per request with the servlet objects, which are handed to ActionsHelperImpl; the handlers
 * read inherited state such as action, _menuFile, _uploadMgr, _loginID, _request and _session
 * rather than taking arguments.
 */
public class AdminActionsHelper extends ActionsHelperImpl implements ActionsHelper {

	/**
	 * Used only by performAction, which logs at FINER both the unset-action error and any
	 * exception escaping a handler.
	 */
	private static final Logger _logger = LogMgr.getLogger(AdminActionsHelper.class);

	/**
	 * Request parameter holding the selected role group IDs; section creation, role group removal
	 * and role group addition all read it, so the pages posting those actions must use this field
	 * name.
	 */
	private static final String ROLE_GROUPS_PARAM_NAME = "selectRoleGroup";

	/**
	 * Action names as posted by the admin pages; performAction compares them ignoring case, so
	 * "deletehpsections" also selects DeleteHPSections.
	 */
	private static class ActionNames {
		private static final String DELETE_HP_SECTIONS = "DeleteHPSections";
		private static final String CREATE_NEW_HP_SECTION = "CreateHPSection";
		private static final String RUN_NEW_HP_SECTION_ROLE_GROUP_FILTER = "RunNewHPSectionRoleGroupFilter";
		private static final String DO_CREATE_NEW_HP_SECTION = "DoCreateNewHPSection";
		private static final String DELETE_HP_SECTION_ROLE_GROUPS = "DeleteHPSectionRoleGroups";
		private static final String SAVE_HP_SECTION = "DoSaveHPSection";
		private static final String ADD_HP_SECTION_ROLE_GROUPS = "AddSectionRoleGroups";
		private static final String SAVE_DEFAULT_HP_SECTION_SETUP = "SaveDefaultHomepageSetup";
		private static final String SAVE_COMPANY_HP_SECTION_SETUP = "SaveCompanyHomepageSetup";
		private static final String SAVE_SYSTEM_DOCTYPE_SETUP = "SaveSystemDocTypeSetup";
		private static final String EDIT_PROJECT_STATUS = "EditProjectStatus";
		private static final String ADD_PROJECT_STATUS = "addProjectStatus";
		private static final String SAVE_PROJECT_STATUS = "SaveProjectStatus";
		private static final String CANCEL_NEW_PROJECT_STATUS = "CancelNewProjectStatus";
		private static final String MULTI_DELETE_PROJECT_STATUSES = "MultiDeleteProjectStatuses";
		private static final String REMOVE_ICON_FROM_STATUS_GALLERY = "RemoveIconFromStatusGallery";
		private static final String NEW_WORKFLOW_CONNECTION = "NewWorkflowConnection";
		private static final String SAVE_WORKFLOW_CONNECTION = "SaveWorkflowConnection";
		private static final String DELETE_EXTERNALWEB_CONNECTION = "DeleteExternalWebConnections";
		private static final String SAVE_EXTERNALWEB_CONNECTION = "SaveExternalWebConnection";
		private static final String DELETE_DAM_CONNECTIONS = "DeleteDAMConnections";
		private static final String SAVE_DAM_CONNECTION = "SaveDAMConnection";
		private static final String DELETE_QA_TOOLS = "DeleteQATools";
		private static final String SAVE_QA_TOOL = "SaveQATool";
		private static final String SAVE_SITE_SECURITY = "SaveSiteSecurity";
		private static final String SAVE_MAX_AGE_DAYS_LOGS = "SaveMaxAgeDaysLogs";

	}

	/**
	 * Registers the 26 action names this helper accepts; the Vector starts with room for 15 and
	 * grows by 5, so it resizes three times while filling (to 20, 25 and 30).
	 */
	@Override
	protected Vector<String> initializeActionList() {
		Vector<String> actionsList = new Vector<String>(15, 5);
		actionsList.add(ActionNames.DELETE_HP_SECTIONS);
		actionsList.add(ActionNames.CREATE_NEW_HP_SECTION);
		actionsList.add(ActionNames.RUN_NEW_HP_SECTION_ROLE_GROUP_FILTER);
		actionsList.add(ActionNames.DO_CREATE_NEW_HP_SECTION);
		actionsList.add(ActionNames.DELETE_HP_SECTION_ROLE_GROUPS);
		actionsList.add(ActionNames.SAVE_HP_SECTION);
		actionsList.add(ActionNames.ADD_HP_SECTION_ROLE_GROUPS);
		actionsList.add(ActionNames.SAVE_DEFAULT_HP_SECTION_SETUP);
		actionsList.add(ActionNames.SAVE_COMPANY_HP_SECTION_SETUP);
		actionsList.add(ActionNames.EDIT_PROJECT_STATUS);
		actionsList.add(ActionNames.ADD_PROJECT_STATUS);
		actionsList.add(ActionNames.SAVE_PROJECT_STATUS);
		actionsList.add(ActionNames.CANCEL_NEW_PROJECT_STATUS);
		actionsList.add(ActionNames.MULTI_DELETE_PROJECT_STATUSES);
		actionsList.add(ActionNames.REMOVE_ICON_FROM_STATUS_GALLERY);
		actionsList.add(ActionNames.SAVE_SITE_SECURITY);
		actionsList.add(ActionNames.SAVE_SYSTEM_DOCTYPE_SETUP);
		actionsList.add(ActionNames.NEW_WORKFLOW_CONNECTION);
		actionsList.add(ActionNames.SAVE_WORKFLOW_CONNECTION);
		actionsList.add(ActionNames.DELETE_EXTERNALWEB_CONNECTION);
		actionsList.add(ActionNames.SAVE_EXTERNALWEB_CONNECTION);
		actionsList.add(ActionNames.SAVE_MAX_AGE_DAYS_LOGS);
		actionsList.add(ActionNames.DELETE_DAM_CONNECTIONS);
		actionsList.add(ActionNames.SAVE_DAM_CONNECTION);
		actionsList.add(ActionNames.DELETE_QA_TOOLS);
		actionsList.add(ActionNames.SAVE_QA_TOOL);
		return actionsList;
	}

	/**
	 * Redirect target last read by DeleteHPSections or removeIconFromStatusGallery; it stays null
	 * until one of them runs.
	 */
	public String _sourcePage = null;

	/**
	 * Only passes the servlet objects to ActionsHelperImpl; nothing runs until performAction is
	 * called.
	 */
	public AdminActionsHelper(HttpServletResponse response, HttpServletRequest request, HttpSession session,
							  ServletContext application, JspWriter out) {
		super(response, request, session, application, out);
	}

	@Override
	public void performAction() {
		try {
			// The admin check comes first, so a non-administrator gets an error page before any
			// parameter is read or any handler runs.
			if (!LoginMgr.getLoginMgr(_session).isAdmin()) {
				JSPUtils.showError(_response, "No permissions to perform this action. Only an administrator is allowed to perform this action.");
				return;
			}
			// When no action was set beforehand, both the action and the menu file are taken from
			// the upload manager's form fields actionVal and menu_file.
			if (this.action == null || this.action.length() == 0) {
				this.action = _uploadMgr.getFormValue("actionVal");
				this._menuFile = _uploadMgr.getFormValue("menu_file");

			}

			// A missing or whitespace-only action after both lookups is logged and answered with
			// an error page.
			if ((action == null) || (action.trim().length() <= 0)) {
				String errMsg = "AdminActionsHelper > Request data not initialized properly, cannot finish action.";
				_logger.log(Level.FINER, errMsg);
				JSPUtils.showError(_response, errMsg);
				return;
			}

			// Each branch returns after its handler, so exactly one handler runs per request and
			// the first matching name wins.
			if (action.equalsIgnoreCase(ActionNames.DELETE_HP_SECTIONS)) {
				DeleteHPSections();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.CREATE_NEW_HP_SECTION)) {
				CreateNewHPSection();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.RUN_NEW_HP_SECTION_ROLE_GROUP_FILTER)) {
				RunNewHPSectionRoleGroupFilter();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.DO_CREATE_NEW_HP_SECTION)) {
				DoCreateNewHPSection();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.DELETE_HP_SECTION_ROLE_GROUPS)) {
				DeleteHPSectionRoleGroups();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_HP_SECTION)) {
				SaveHPSection();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.ADD_HP_SECTION_ROLE_GROUPS)) {
				AddHPSectionRoleGroups();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_DEFAULT_HP_SECTION_SETUP)) {
				SaveDefaultHPSectionSetup();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_COMPANY_HP_SECTION_SETUP)) {
				SaveDefaultCompanyHPSectionSetup();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_SYSTEM_DOCTYPE_SETUP)) {
				SaveDefaultDocTypeSetup();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_SITE_SECURITY)) {
				SaveSiteSecurity();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.EDIT_PROJECT_STATUS)) {
				editProjectStatus();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.ADD_PROJECT_STATUS)) {
				addProjectStatus();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_PROJECT_STATUS)) {
				saveProjectStatus();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.CANCEL_NEW_PROJECT_STATUS)) {
				cancelNewProjectStatus();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.MULTI_DELETE_PROJECT_STATUSES)) {
				multiDeleteProjectStatuses();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.REMOVE_ICON_FROM_STATUS_GALLERY)) {
				removeIconFromStatusGallery();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_WORKFLOW_CONNECTION)) {
				saveWorkFlowConnection();
				return;
			}

			// The new and save workflow actions share one handler, which tells them apart by
			// comparing this.action again.
			if (action.equalsIgnoreCase(ActionNames.NEW_WORKFLOW_CONNECTION)) {
				saveWorkFlowConnection();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.DELETE_EXTERNALWEB_CONNECTION)) {
				deleteExternalWebConnection();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_EXTERNALWEB_CONNECTION)) {
				saveExternalWebConnection();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.DELETE_DAM_CONNECTIONS)) {
				deleteDamConnections();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_DAM_CONNECTION)) {
				saveDamConnection();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_MAX_AGE_DAYS_LOGS)) {
				saveMaxAgeDaysLogs();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.DELETE_QA_TOOLS)) {
				deleteQATools();
				return;
			}

			if (action.equalsIgnoreCase(ActionNames.SAVE_QA_TOOL)) {
				saveQATool();
				return;
			}

			// An unmatched name writes a plain message to the JSP output instead of redirecting.
			_out.write("Action Code not recognized. Need to go somewhere!");
			return;

		} catch (Exception e) {
			// Any exception a handler lets escape lands here, including NumberFormatException from
			// unguarded parses such as Short.valueOf in saveProjectStatus; only its message is
			// logged and shown, and if showing the error page fails too, the exception is dropped.
			String errMsg = "AdminActionsHelper > Exception raised while performing the requested action. Details > " + e.getMessage();
			_logger.log(Level.FINER, errMsg);
			try {
				JSPUtils.showError(_response, errMsg);
			} catch (Exception e1) {
				return;
			}
		}

	}

	/**
	 * Starts a fresh section-creation form: the draft section, last filter and filter-run flag
	 * that RunNewHPSectionRoleGroupFilter leaves in the session are removed, so the creation page
	 * sees no leftover draft, and the browser is redirected there with the menu file kept.
	 */
	private void CreateNewHPSection() throws IOException {
		_session.removeAttribute("newHPSection");
		_session.removeAttribute("lastRoleGroupFilter");
		_session.removeAttribute("roleGroupFilterRun");
		_menuFile = this._request.getParameter("menu_file");

		String URL = "hpmngrcreatesection.jsp";

		_response.sendRedirect(RequestUtils.addMenuFileParam(URL, _menuFile));
	}

	/**
	 * Keeps the partly filled creation form across a role group search: name, URL, scope and
	 * license type go into a HomepageSection stored as session attribute newHPSection, the filter
	 * text into lastRoleGroupFilter, and roleGroupFilterRun is set to "true". Nothing is written
	 * to the database; the creation page is reloaded by redirect.
	 */
	private void RunNewHPSectionRoleGroupFilter() throws IOException, WebCenterRemoteException {

		// get the values of the properties and store them in a
		// HomepageSection object in the session
		//

		String sectionName = this._request.getParameter("sectionName");
		String sectionURL = this._request.getParameter("sectionURL");
		String sectionScopeString = this._request.getParameter("Scope_Select");
		// Scope stays -1 when Scope_Select is absent; a non-numeric value throws from new Integer
		// and reaches performAction's catch, and a value beyond the short range wraps, e.g. 70000
		// becomes 4464.
		short sectionScope = -1;
		if (StringUtils.checkForValue(sectionScopeString)) {
			sectionScope = new Integer(sectionScopeString).shortValue();
		}
		// License type is 1 when the task management license is present, otherwise 0.
		short sectionLicenseType = (short) (WcTaskLicenseCache.hasTaskManagementLicense(_response, _session) ? 1 : 0);

		HomepageSection newHPSection = new HomepageSection();
		newHPSection.setName(sectionName);
		newHPSection.setURL(sectionURL);
		newHPSection.setScope(sectionScope);
		newHPSection.setLicenseType(sectionLicenseType);

		_session.setAttribute("newHPSection", newHPSection);

		// get the current filters and set them as a session attribute
		// well get all groups if the filter is empty
		//
		String curFilterValue = this._request.getParameter("filterValue");
		if (!StringUtils.checkForValue(curFilterValue)) {
			curFilterValue = "*";
		}
		_session.setAttribute("lastRoleGroupFilter", curFilterValue);

		_session.setAttribute("roleGroupFilterRun", "true");


		String URL = "hpmngrcreatesection.jsp";
		_menuFile = this._request.getParameter("menu_file");

		_response.sendRedirect(RequestUtils.addMenuFileParam(URL, _menuFile));
	}

	/**
	 * Builds the new section from the form and saves it together with its role groups in one
	 * saveHomepageSection call, then removes the draft session attributes and redirects to the
	 * section list.
	 */
	private void DoCreateNewHPSection() throws IOException {
		// get the values of the properties and store them in a
		// HomepageSection object
		//

		String sectionName = this._request.getParameter("sectionName");
		String sectionURL = this._request.getParameter("sectionURL");
		String sectionScopeString = this._request.getParameter("Scope_Select");
		short sectionScope = -1;
		if (StringUtils.checkForValue(sectionScopeString)) {
			sectionScope = new Integer(sectionScopeString).shortValue();
		}

		HomepageSection newHPSection = new HomepageSection();
		newHPSection.setName(sectionName);
		newHPSection.setURL(sectionURL);
		newHPSection.setScope(sectionScope);

		// get the role information and set it into the section object
		String sectionRoleTypeString = this._request.getParameter("GroupRolesPref");
		// A GroupRolesPref of 1 limits the section to the selected role groups; any other value,
		// or none (-1), leaves the section's role list empty.
		short sectionRoleType = -1;
		if (StringUtils.checkForValue(sectionRoleTypeString)) {
			sectionRoleType = new Integer(sectionRoleTypeString).shortValue();
		}
		// now get the role IDs
		if (sectionRoleType == 1) {
			// read the selected ones from the request and set them into the
			// section description
			String[] selectedRoleGroupsArray = this._request.getParameterValues(ROLE_GROUPS_PARAM_NAME);
			// An empty or missing selection attaches no role groups even when GroupRolesPref is 1;
			// each posted ID becomes its own HomepageSectionRole.
			if (CollectionUtils.checkForValue(selectedRoleGroupsArray)) {
				String selectedRoleID = null;
				HomepageSectionRole hpsRole = null;
				for (int i = 0; i < selectedRoleGroupsArray.length; i++) {
					selectedRoleID = selectedRoleGroupsArray[i];
					hpsRole = new HomepageSectionRole();
					hpsRole.setRoleGroupID(selectedRoleID);
					newHPSection.addRoleGroup(hpsRole);
				}
			}
		}

		// A null bean ends the handler with nothing saved and no redirect.
		HomepageSectionTM hpSectionTM = DBTMUtils.findBean(_response, _session, HomepageSectionTM.class);
		if (hpSectionTM == null) {
			return;
		}
		try {
			newHPSection = hpSectionTM.saveHomepageSection(_loginID, new HistoryVersionComment(_request.getParameter("versioncomment")), newHPSection);
		} catch (WebCenterRemoteException ejbEx) {
			DBTMUtils.processRemoteException(_response, _session, ejbEx, "HomepageSectionTM.saveHomepageSection");
			return;
		}

		// The draft attributes are removed only after a successful save; a remote error returns
		// above and leaves them in the session.
		_session.removeAttribute("newHPSection");
		_session.removeAttribute("lastRoleGroupFilter");
		_session.removeAttribute("roleGroupFilterRun");

		String URL = "hpmngrsections.jsp";

		_response.sendRedirect(RequestUtils.addMenuFileParam(URL, _menuFile));
	}

	/**
	 * Deletes each section ID checked in selectSection, one call per ID with the same version
	 * comment, then redirects through sendRedirectLocalUrl with the posted sourcePage and
	 * hpmngrsections.jsp. With no IDs checked, nothing is deleted but the redirect still happens.
	 */
	private void DeleteHPSections() throws IOException {
		String[] sectionIDs = this._request.getParameterValues("selectSection");
		HistoryVersionComment versionComment = new HistoryVersionComment(_request.getParameter("versioncomment"));

		if ((sectionIDs != null) && (sectionIDs.length > 0)) {
			// create vector and store selected ID
			Vector<String> sectionIDList = VectorUtils.createStringVector(sectionIDs);

			HomepageSectionTM hpSectionTM = DBTMUtils.findBean(_response, _session, HomepageSectionTM.class);
			if (hpSectionTM == null) {
				return;
			}
			// A remote error stops the loop: IDs before it stay deleted, IDs after it are not
			// touched, and no redirect follows.
			try {
				String curHPSectionID = null;
				for (Iterator<String> i = sectionIDList.iterator(); i.hasNext(); ) {
					curHPSectionID = i.next();
					hpSectionTM.deleteHomePageSection(_loginID, versionComment, curHPSectionID);
				}
			} catch (WebCenterRemoteException remEx) {
				DBTMUtils.processRemoteException(_response, _session, remEx, "HomepageSectionTM.deleteHomePageSection");
				return;
			}
		}
		
		_sourcePage = _request.getParameter("sourcePage");
		RequestUtils.sendRedirectLocalUrl(_response, _sourcePage, "hpmngrsections.jsp");
	}

	private void DeleteHPSectionRoleGroups() throws IOException {
		// This action reads the section from hpSectionID while AddHPSectionRoleGroups reads
		// sectionID, so the edit page must post the matching name for each action.
		String hpSectionID = this._request.getParameter("hpSectionID");
		HistoryVersionComment versionComment = new HistoryVersionComment(this._request.getParameter("versioncomment"));
		String[] roleGroupIDs = this._request.getParameterValues(ROLE_GROUPS_PARAM_NAME);

		if (CollectionUtils.checkForValue(roleGroupIDs)) {
			HomepageSectionTM hpSectionTM = DBTMUtils.findBean(_response, _session, HomepageSectionTM.class);
			if (hpSectionTM == null) {
				return;
			}
			try {
				hpSectionTM.deleteHomePageSectionRoleGroups(_loginID, versionComment, hpSectionID, roleGroupIDs);
				// Reloading after the delete shows whether any role groups remain;
				// handleGroupRoleRemovalConsistence runs only while the list is still non-empty.
				Vector<HomepageSectionRole> allCurRoleGroups = hpSectionTM.loadRoleGroupsBySectionId(_loginID, hpSectionID);
				if (CollectionUtils.checkForValue(allCurRoleGroups)) {
					hpSectionTM.handleGroupRoleRemovalConsistence(_loginID, hpSectionID);

				}
			} catch (WebCenterRemoteException remEx) {
				DBTMUtils.processRemoteException(_response, _session, remEx, "AdminActionsHelper::DeleteHPSectionRoleGroups");
				return;
			}
			StringBuffer url = new StringBuffer("hpmngreditsection.jsp");
			ProjDetailsUtils.appendUrlParameter(_request, url, "sectionID", hpSectionID);
			ProjDetailsUtils.appendUrlParameter(_request, url, "menu_file", _menuFile);
			_response.sendRedirect(url.toString());
		}
	}

	/**
	 * Adds the checked role groups to the section posted as sectionID and redirects back to its
	 * edit page with sectionID and menu_file appended, even when none were selected.
	 */
	private void AddHPSectionRoleGroups() throws IOException {
		String hpSectionID = this._request.getParameter("sectionID");
		HistoryVersionComment versionComment = new HistoryVersionComment(this._request.getParameter("versioncomment"));
		String[] roleGroupIDs = this._request.getParameterValues(ROLE_GROUPS_PARAM_NAME);

		if (CollectionUtils.checkForValue(roleGroupIDs)) {
			HomepageSectionTM hpSectionTM = DBTMUtils.findBean(_response, _session, HomepageSectionTM.class);
			if (hpSectionTM == null) {
				return;
			}
			try {
				// before adding - check if list is empty, if so and we now add the first role group - need to remove all users (any) from this section
				Vector<HomepageSectionRole> allCurRoleGroups = hpSectionTM.loadRoleGroupsBySectionId(_loginID, hpSectionID);
				// This check must run before addRoles; afterwards the list could never be empty
				// and the first-assignment case could not be detected.
				boolean assigningFirstRoleGroups = !CollectionUtils.checkForValue(allCurRoleGroups);

				hpSectionTM.addRoles(_loginID, versionComment, hpSectionID, roleGroupIDs);

				if(assigningFirstRoleGroups) {
					hpSectionTM.handleGroupRoleRemovalConsistence(_loginID, hpSectionID);
				}

			} catch (WebCenterRemoteException remEx) {
				DBTMUtils.processRemoteException(_response, _session, remEx, "AdminActionsHelper::AddHPSectionRoleGroups");
				return;
			}
		}
		StringBuffer url = new StringBuffer("hpmngreditsection.jsp");
		ProjDetailsUtils.appendUrlParameter(_request, url, "sectionID", hpSectionID);
		ProjDetailsUtils.appendUrlParameter(_request, url, "menu_file", _menuFile);
		_response.sendRedirect(url.toString());
	}

	/**
	 * Updates an existing section loaded by hpSectionID from the posted name, URL and scope, then
	 * redirects to the section list; a missing ID or an unusable section produces an error page
	 * instead of a save.
	 */
	private void SaveHPSection() throws IOException, WebCenterRemoteException {
		String hpSectionID = this._request.getParameter("hpSectionID");
		HistoryVersionComment versionComment = new HistoryVersionComment(this._request.getParameter("versioncomment"));

		if (StringUtils.checkForValue(hpSectionID)) {
			HomepageSectionTM hpSectionTM = DBTMUtils.findBean(_response, _session, HomepageSectionTM.class);
			if (hpSectionTM == null) {
				return;
			}
			HomepageSection hpSection = new HomepageSection();
			hpSection = hpSectionTM.loadSectionById(_loginID, hpSectionID);
			// A section is editable only when the load returned an object marked loaded and not
			// marked deleted.
			if ((hpSection != null) && hpSection.isLoaded() && !hpSection.isDeleted()) {
				String sectionName = this._request.getParameter("sectionName");
				String sectionURL = this._request.getParameter("sectionURL");
				String sectionScopeString = this._request.getParameter("Scope_Select");
				short sectionScope = -1;
				if (StringUtils.checkForValue(sectionScopeString)) {
					sectionScope = new Integer(sectionScopeString).shortValue();
				}

				// Default sections keep their stored name whatever is posted, and an empty name
				// never overwrites; URL and scope are always overwritten, scope with -1 when none
				// was posted.
				if (!hpSection.isDefault()) {
					if (StringUtils.checkForValue(sectionName)) {
						hpSection.setName(sectionName);
					}
				}
				hpSection.setURL(sectionURL);
				hpSection.setScope(sectionScope);

				// Remote exceptions from this save are not caught here and propagate to
				// performAction.
				hpSectionTM.saveHomepageSection(_loginID, versionComment, hpSection);

			} else {
				try {
					JSPUtils.showError(_response, "Homepage Section (with ID:" + hpSectionID + ") could not have been loaded from the DB.");
				} catch (Exception e) {
				}
			}
		} else {
			try {
				JSPUtils.showError(_response, "ID of the edited Homepage Section is unknown. Cannot save the Homepage Section.");
			} catch (Exception e) {
			}
		}

		String URL = "hpmngrsections.jsp";
		_response.sendRedirect(RequestUtils.addMenuFileParam(URL, _menuFile));
	}

	/**
	 * Writes the site default homepage layout from three posted lists: left_column_sections,
	 * right_column_sections and available_sections. List positions become 1-based order numbers in
	 * column 0 (left) or 1 (right); matching rows are left alone, others are updated or created,
	 * and sections in the available pool lose their default row. The simplified GUI flag is saved
	 * last, then the setup page reloads.
	 */
	private void SaveDefaultHPSectionSetup() throws IOException, WebCenterRemoteException {

		String[] selectedLeftHPSectionsArray = null;
		String[] selectedRightHPSectionsArray = null;
		String[] poolHPSectionsArray = null;

		selectedLeftHPSectionsArray = this._request.getParameterValues("left_column_sections");
		selectedRightHPSectionsArray = this._request.getParameterValues("right_column_sections");
		poolHPSectionsArray = this._request.getParameterValues("available_sections");

		HomepageSectionTM hpSectionTM = DBTMUtils.findBean(_response, _session, HomepageSectionTM.class);
		if (hpSectionTM == null) {
			return;
		}
		HomepageSectionSetup curDefaultHPSectionSetup = null;
		String curLeftDefaultHPSectionID = null;
		String curRightDefaultHPSectionID = null;
		Vector<String> leftHPSectionIDsList = new Vector<String>();
		Vector<String> rightHPSectionIDsList = new Vector<String>();
		Vector<String> poolHPSectionIDsList = new Vector<String>();

		// The counters start at 0 and are incremented before use, so the first section in each
		// column gets order 1; for left = [a, b] the result is a at column 0, order 1 and b at
		// column 0, order 2.
		short curLeftDHPSSOrderIndex = 0;
		short curRightDHPSSOrderIndex = 0;

		if ((selectedLeftHPSectionsArray != null) && (selectedLeftHPSectionsArray.length > 0)) {
			leftHPSectionIDsList = VectorUtils.createStringVector(selectedLeftHPSectionsArray);
		}
		if ((selectedRightHPSectionsArray != null) && (selectedRightHPSectionsArray.length > 0)) {
			rightHPSectionIDsList = VectorUtils.createStringVector(selectedRightHPSectionsArray);
		}
		if ((poolHPSectionsArray != null) && (poolHPSectionsArray.length > 0)) {
			poolHPSectionIDsList = VectorUtils.createStringVector(poolHPSectionsArray);
		}

		// column 0 is the left column, column 1 the right one
		if (!(VectorUtils.isEmptyOrNull(leftHPSectionIDsList))) {
			// Saves happen one section at a time with no surrounding try, so a remote error leaves
			// earlier sections saved and propagates to performAction.
			for (Iterator<String> i = leftHPSectionIDsList.iterator(); i.hasNext(); ) {
				curLeftDefaultHPSectionID = i.next();
				curLeftDHPSSOrderIndex++;

				curDefaultHPSectionSetup = hpSectionTM.loadDefaultHPSectionSetupBySectionID(_loginID, curLeftDefaultHPSectionID);

				if ((curDefaultHPSectionSetup != null) && curDefaultHPSectionSetup.isLoaded()) {

					// The save is skipped when the stored row already has column 0 and the same
					// order, so an unchanged layout writes nothing for that section.
					if (!((curDefaultHPSectionSetup.getColumn() == 0) && (curDefaultHPSectionSetup.getOrder() == curLeftDHPSSOrderIndex))) {
						curDefaultHPSectionSetup.setColumn((short) 0);
						curDefaultHPSectionSetup.setOrder(curLeftDHPSSOrderIndex);
						hpSectionTM.saveDefaultHomepageSectionSetup(_loginID, curDefaultHPSectionSetup);
					}
				} else {
					// With no stored row, or one not marked loaded, a new setup row is created for
					// this section.
					curDefaultHPSectionSetup = new HomepageSectionSetup();
					curDefaultHPSectionSetup.setHomepageSectionID(curLeftDefaultHPSectionID);
					curDefaultHPSectionSetup.setColumn((short) 0);
					curDefaultHPSectionSetup.setOrder(curLeftDHPSSOrderIndex);
					hpSectionTM.saveDefaultHomepageSectionSetup(_loginID, curDefaultHPSectionSetup);
				}
			}
		}

		if (!(VectorUtils.isEmptyOrNull(rightHPSectionIDsList))) {
			for (Iterator<String> i = rightHPSectionIDsList.iterator(); i.hasNext(); ) {
				curRightDefaultHPSectionID = i.next();
				curRightDHPSSOrderIndex++;

				curDefaultHPSectionSetup = hpSectionTM.loadDefaultHPSectionSetupBySectionID(_loginID, curRightDefaultHPSectionID);
				if ((curDefaultHPSectionSetup != null) && curDefaultHPSectionSetup.isLoaded()) {
					if (!((curDefaultHPSectionSetup.getColumn() == 1) && (curDefaultHPSectionSetup.getOrder() == curRightDHPSSOrderIndex))) {
						curDefaultHPSectionSetup.setColumn((short) 1);
						curDefaultHPSectionSetup.setOrder(curRightDHPSSOrderIndex);

						hpSectionTM.saveDefaultHomepageSectionSetup(_loginID, curDefaultHPSectionSetup);
					}
				} else {
					curDefaultHPSectionSetup = new HomepageSectionSetup();
					curDefaultHPSectionSetup.setHomepageSectionID(curRightDefaultHPSectionID);
					curDefaultHPSectionSetup.setColumn((short) 1);
					curDefaultHPSectionSetup.setOrder(curRightDHPSSOrderIndex);

					hpSectionTM.saveDefaultHomepageSectionSetup(_loginID, curDefaultHPSectionSetup);
				}
			}
		}

		// Pool sections only have an existing default row deleted; a pool section without one
		// needs no work.
		if (!(VectorUtils.isEmptyOrNull(poolHPSectionIDsList))) {
			String curhpSectionID = null;
			for (Iterator<String> i = poolHPSectionIDsList.iterator(); i.hasNext(); ) {
				curhpSectionID = i.next();

				curDefaultHPSectionSetup = hpSectionTM.loadDefaultHPSectionSetupBySectionID(_loginID, curhpSectionID);
				if ((curDefaultHPSectionSetup != null) && curDefaultHPSectionSetup.isLoaded()) {

					// delete it
					//
					hpSectionTM.deleteDefaultHomePageSectionSetup(_loginID, curDefaultHPSectionSetup.getObjectID());
				}
			}
		}

		String useSimpleGUIFlagString = this._request.getParameter("useSimplifiedGUIFlag");
		// Only the exact value "1" turns the flag on; a missing parameter or any other value saves
		// false.
		boolean useSimpleGUIFlag = (useSimpleGUIFlagString != null) && useSimpleGUIFlagString.equals("1");
		hpSectionTM.saveSiteDefaultShowSimplifiedGUIFlag(_loginID, useSimpleGUIFlag);

		String URL = "hpmngrdefaultsetup.jsp";
		_response.sendRedirect(RequestUtils.addMenuFileParam(URL, _menuFile));
	}

	/**
	 * Saves the system document type configuration in one saveDefaultDocTypeSettings call: five
	 * checkboxes go into a DocTypeSystemConfig, and each viewable doc type gets its enabled flag
	 * plus autonaming, category and start-task options. Afterwards the profile-default, doc type
	 * and autonaming caches are cleared and a success tag is put in the session before redirecting
	 * to doctypes.jsp.
	 */
	private void SaveDefaultDocTypeSetup() throws IOException {
		DocTypeTM doctypeTM = DBTMUtils.findBean(_response, _session, DocTypeTM.class);
		DocTypeMgrTM docTypeMgrTM = DBTMUtils.findBean(_response, _session, DocTypeMgrTM.class);
		if (doctypeTM == null || docTypeMgrTM == null) {
			return;
		}

		try {
			DocTypeSystemConfig systemConfig = new DocTypeSystemConfig();
			// These checkboxes count as set when their parameter is present at all, whatever its
			// value.
			systemConfig.setAutonameDocInBlankProject(this._request.getParameter("blankProjectAutoname") != null);
			systemConfig.setAttCatToDocInBlankProject(this._request.getParameter("blankProjectCategory") != null);
			systemConfig.setTaskToDocInBlankProject(this._request.getParameter("blankProjectStartTaskNew") != null);
			systemConfig.setTaskToDocVersionInBlankProject(this._request.getParameter("blankProjectStartTaskVersion") != null);
			systemConfig.setDocAutonameTypeSpecific(this._request.getParameter("docAutonamingDocTypeExclusive") != null);

			// If the loaded list is empty, nothing is saved and no cache is cleared, but the
			// redirect still happens.
			List<DocType> docTypeList = docTypeMgrTM.loadList(LoginMgr.getLoginMgr(this._session).getLoginID(), null);
			List<DocTypeWrapper> docTypeWrapperList = new ArrayList<>();

			if (CollectionUtils.checkForValue(docTypeList)) {
				for (DocType docType : docTypeList ) {
					// Doc types that are not viewable add no wrapper to the list; for the rest,
					// the type is enabled when its doctypeid<ID> parameter has a value.
					String docTypeID = docType.getObjectID();

					// settings are only updated for viewable doc types
					if (DocTypeUtils.isViewableDocType(_response, _session, docType.getObjectID())) {
						// update isEnabled for doctype
						boolean isEnabled = StringUtils.checkForValue(this._request.getParameter("doctypeid" + docTypeID));
						docType.setIsEnabled(isEnabled);
						// update doctype autonaming settings
						DocTypeAutonaming docTypeAutonaming = new DocTypeAutonaming();
						docTypeAutonaming.setDocTypeID(docTypeID);

						// Every option field follows one pattern: a missing or empty parameter
						// means 0, otherwise it is parsed as an int, and only option 2 reads the
						// extra per-type fields. For example usesmartname<ID>=2 with an empty
						// scope<ID> gives scope 0, while prefix, suffix and counter length are
						// read.
						int autonameOption = (StringUtils.checkForValue(this._request.getParameter("usesmartname" + docTypeID))) ? Integer.parseInt(this._request.getParameter("usesmartname" + docTypeID)) : 0;
						docTypeAutonaming.setAutoNameOption(autonameOption);
						if (autonameOption == 2) {
							docTypeAutonaming.setPrefix(this._request.getParameter("prefix" + docTypeID));
							docTypeAutonaming.setSuffix(this._request.getParameter("suffix" + docTypeID));
							docTypeAutonaming.setAutoNameScope(StringUtils.checkForValue(this._request.getParameter("scope" + docTypeID)) ? Integer.parseInt(this._request.getParameter("scope" + docTypeID)) : 0);
							// The counter length is parsed without an emptiness check, so option 2
							// with an empty smartnameID<ID> raises NumberFormatException, which
							// the catch below reports as an invalid parameter.
							docTypeAutonaming.setCounterLength(Integer.parseInt(this._request.getParameter("smartnameID" + docTypeID)));
						}

						// save doctype autocat settings
						int catOption = StringUtils.checkForValue(this._request.getParameter("useattcat" + docTypeID)) ? Integer.parseInt(this._request.getParameter("useattcat" + docTypeID)) : 0;
						docTypeAutonaming.setCategoryOption(catOption);

						// The category ID is copied only for category option 2.
						if (catOption == 2)
							docTypeAutonaming.setCategoryID(this._request.getParameter("attcat" + docTypeID));

						// save doctype new tasktype settings
						int startNewTaskDocOption = StringUtils.checkForValue(this._request.getParameter("usestarttasknew" + docTypeID)) ? Integer.parseInt(this._request.getParameter("usestarttasknew" + docTypeID)) : 0;
						docTypeAutonaming.setStartTaskNewOption(startNewTaskDocOption);
						if (startNewTaskDocOption == 2) {
							docTypeAutonaming.setStartTaskNewTaskTypeID(this._request.getParameter("starttasknew" + docTypeID));
						}

						int startNewTaskVersionOption = StringUtils.checkForValue(this._request.getParameter("usestarttaskversion" + docTypeID)) ? Integer.parseInt(this._request.getParameter("usestarttaskversion" + docTypeID)) : 0;
						docTypeAutonaming.setStartTaskVersionOption(startNewTaskVersionOption);
						if (startNewTaskVersionOption == 2) {
							docTypeAutonaming.setStartTaskVersionTaskTypeID(this._request.getParameter("starttaskversion" + docTypeID));
						}

						// Pairs the updated doc type with its autonaming settings; this wrapper is
						// what the save call receives for this type.
						DocTypeWrapper wrapper = new DocTypeWrapper(docType, docTypeAutonaming);

						// related doc types receive the same settings
						if (Objects.equals(docTypeID,"00001_0000000004")) {
							// The listed IDs receive this type's autonaming settings and enabled
							// flag through getRelatedDocTypeWrapper and are added ahead of the
							// base wrapper, whether or not they passed the viewability check
							// themselves.
							docTypeWrapperList.add(getRelatedDocTypeWrapper(wrapper, "00001_0000000009"));
							docTypeWrapperList.add(getRelatedDocTypeWrapper(wrapper, "00001_0000000006"));
							docTypeWrapperList.add(getRelatedDocTypeWrapper(wrapper, "00001_0000000012"));
							docTypeWrapperList.add(getRelatedDocTypeWrapper(wrapper, "00001_0000000011"));
							docTypeWrapperList.add(getRelatedDocTypeWrapper(wrapper, "00001_0000000013"));
							docTypeWrapperList.add(getRelatedDocTypeWrapper(wrapper, "00001_0000000007"));
						} else if (Objects.equals(docTypeID,"00001_0000000017")) {
							docTypeWrapperList.add(getRelatedDocTypeWrapper(wrapper, "00001_0000000016"));
						}

						docTypeWrapperList.add(wrapper);

					}
				}

				//Save in DB & reset caches
				HistoryVersionComment versionComment = new HistoryVersionComment(this._request.getParameter("versioncomment"));
				// One call stores the system config and every wrapper, so the caches are cleared
				// only after it returns without error.
				doctypeTM.saveDefaultDocTypeSettings(_loginID, versionComment, systemConfig, docTypeWrapperList );
				// The three caches are cleared so later reads load the new doc type settings
				// rather than the previous ones.
				DBTMUtils.findBean(_response, _session, ProfileDefaultTM.class).invalidateCache();
				DocTypeCache.getInstance().clearCache();
				DocTypeAutoNamingCache.getInstance().clearCache();
				_session.setAttribute("NotificationTag", "FORMATCHANGESUCCESS");
			}
			_response.sendRedirect("doctypes.jsp");
		} catch (NumberFormatException ex) {
			DBTMUtils.processRemoteException(_response, _session,
				new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "One of the parameters had an invalid format"),
				"AdminActionsHelper::SaveDefaultDocTypeSetup");
		} catch (WebCenterRemoteException ejbEx) {
			DBTMUtils.processRemoteException(_response, _session, ejbEx, "AdminActionsHelper::SaveDefaultDocTypeSetup");
		}
	}

	/**
	 * Builds a wrapper for targetDocTypeID that mirrors base: a new doc type object from
	 * DocTypeCache.createDocTypeObject carrying base's enabled flag, and a new DocTypeAutonaming
	 * built from base's settings with its doc type ID set to the target. When base has no
	 * autonaming settings, the new wrapper gets null for them.
	 */
	private DocTypeWrapper getRelatedDocTypeWrapper(DocTypeWrapper base, String targetDocTypeID) {
		DocTypeAutonaming targetAutonaming = null;
		if( base.getAutonameSettings().isPresent()) {
			targetAutonaming = new DocTypeAutonaming(base.getAutonameSettings().get());
			targetAutonaming.setDocTypeID(targetDocTypeID);
		}
		return new DocTypeWrapper(DocTypeCache.createDocTypeObject(targetDocTypeID, base.getDocType().isEnabled()), targetAutonaming);
	}

	/**
	 * Same layout save as SaveDefaultHPSectionSetup, scoped to the company whose ID is in session
	 * attribute editCompanyID. HPSetupTypeSelector "1" switches the company back to the site
	 * default by deleting all its setup rows and clearing its simplified GUI flag; any other value
	 * writes company rows per section and saves the flag for that company.
	 */
	private void SaveDefaultCompanyHPSectionSetup() throws IOException, WebCenterRemoteException {
		// The company ID comes from the session, not the request, so the company page must have
		// stored it before this post; without it an error page is shown and nothing changes.
		String companyID = (String) _session.getAttribute("editCompanyID");
		if (!StringUtils.checkForValue(companyID)) {
			try {
				JSPUtils.showError(_response, "Cannot find ID of the currently edited Company in the request.");
			} catch (Exception e) {
			}
			return;
		}
		HomepageSectionTM hpSectionTM = DBTMUtils.findBean(_response, _session, HomepageSectionTM.class);
		if (hpSectionTM == null) {
			return;
		}
		String hpSetupPreferenceString = this._request.getParameter("HPSetupTypeSelector");
		// Only "1" selects the site default; a missing or any other value keeps a company-specific
		// layout.
		boolean useDefault = StringUtils.checkForValue(hpSetupPreferenceString) && hpSetupPreferenceString.equalsIgnoreCase("1");
		boolean useSimpleGUIFlag;

		if (!useDefault) {
			String[] selectedLeftHPSectionsArray = null;
			String[] selectedRightHPSectionsArray = null;
			String[] poolHPSectionsArray = null;

			selectedLeftHPSectionsArray = this._request.getParameterValues("left_column_sections");
			selectedRightHPSectionsArray = this._request.getParameterValues("right_column_sections");
			poolHPSectionsArray = this._request.getParameterValues("available_sections");

			CompanyHomepageSectionSetup curDefaultCompanyHPSectionSetup = null;
			String curLeftDefaultCompanyHPSectionID = null;
			String curRightDefaultCompanyHPSectionID = null;
			Vector<String> leftHPSectionIDsList = new Vector<String>();
			Vector<String> rightHPSectionIDsList = new Vector<String>();
			Vector<String> poolHPSectionIDsList = new Vector<String>();

			short curLeftCHPSSOrderIndex = 0;
			short curRightCHPSSOrderIndex = 0;

			if ((selectedLeftHPSectionsArray != null) && (selectedLeftHPSectionsArray.length > 0)) {
				leftHPSectionIDsList = VectorUtils.createStringVector(selectedLeftHPSectionsArray);
			}
			if ((selectedRightHPSectionsArray != null) && (selectedRightHPSectionsArray.length > 0)) {
				rightHPSectionIDsList = VectorUtils.createStringVector(selectedRightHPSectionsArray);
			}
			if ((poolHPSectionsArray != null) && (poolHPSectionsArray.length > 0)) {
				poolHPSectionIDsList = VectorUtils.createStringVector(poolHPSectionsArray);
			}

			if (!(VectorUtils.isEmptyOrNull(leftHPSectionIDsList))) {
				for (Iterator<String> i = leftHPSectionIDsList.iterator(); i.hasNext(); ) {
					curLeftDefaultCompanyHPSectionID = i.next();
					curLeftCHPSSOrderIndex++;

					// Rows are matched on section and company together, and the same 1-based order
					// rule and skip-if-unchanged check as the site default apply.
					curDefaultCompanyHPSectionSetup = hpSectionTM.loadCompanyHPSectionSetupBySectionIDAndCompanyID(_loginID,
							curLeftDefaultCompanyHPSectionID, companyID);

					if ((curDefaultCompanyHPSectionSetup != null) && curDefaultCompanyHPSectionSetup.isLoaded()) {
						if (!((curDefaultCompanyHPSectionSetup.getColumn() == 0) && (curDefaultCompanyHPSectionSetup.getOrder() == curLeftCHPSSOrderIndex))) {
							curDefaultCompanyHPSectionSetup.setColumn((short) 0);
							curDefaultCompanyHPSectionSetup.setOrder(curLeftCHPSSOrderIndex);
							// save it
							hpSectionTM.saveCompanyHomepageSectionSetup(_loginID, curDefaultCompanyHPSectionSetup);
						}
					} else {
						// New rows need the company ID set in addition to section, column and
						// order.
						curDefaultCompanyHPSectionSetup = new CompanyHomepageSectionSetup();
						curDefaultCompanyHPSectionSetup.setHomepageSectionID(curLeftDefaultCompanyHPSectionID);
						curDefaultCompanyHPSectionSetup.setCompanyID(companyID);
						curDefaultCompanyHPSectionSetup.setColumn((short) 0);
						curDefaultCompanyHPSectionSetup.setOrder(curLeftCHPSSOrderIndex);
						hpSectionTM.saveCompanyHomepageSectionSetup(_loginID, curDefaultCompanyHPSectionSetup);
					}
				}
			}

			if (!(VectorUtils.isEmptyOrNull(rightHPSectionIDsList))) {
				for (Iterator<String> i = rightHPSectionIDsList.iterator(); i.hasNext(); ) {
					curRightDefaultCompanyHPSectionID = i.next();
					curRightCHPSSOrderIndex++;

					curDefaultCompanyHPSectionSetup = hpSectionTM.loadCompanyHPSectionSetupBySectionIDAndCompanyID(_loginID,
							curRightDefaultCompanyHPSectionID, companyID);
					if ((curDefaultCompanyHPSectionSetup != null) && curDefaultCompanyHPSectionSetup.isLoaded()) {
						if (!((curDefaultCompanyHPSectionSetup.getColumn() == 1) && (curDefaultCompanyHPSectionSetup.getOrder() == curRightCHPSSOrderIndex))) {
							curDefaultCompanyHPSectionSetup.setColumn((short) 1);
							curDefaultCompanyHPSectionSetup.setOrder(curRightCHPSSOrderIndex);
							// save it
							hpSectionTM.saveCompanyHomepageSectionSetup(_loginID, curDefaultCompanyHPSectionSetup);
						}
					} else {
						curDefaultCompanyHPSectionSetup = new CompanyHomepageSectionSetup();
						curDefaultCompanyHPSectionSetup.setHomepageSectionID(curRightDefaultCompanyHPSectionID);
						curDefaultCompanyHPSectionSetup.setCompanyID(companyID);
						curDefaultCompanyHPSectionSetup.setColumn((short) 1);
						curDefaultCompanyHPSectionSetup.setOrder(curRightCHPSSOrderIndex);
						hpSectionTM.saveCompanyHomepageSectionSetup(_loginID, curDefaultCompanyHPSectionSetup);
					}
				}
			}

			if (!(VectorUtils.isEmptyOrNull(poolHPSectionIDsList))) {
				String curhpSectionID = null;
				for (Iterator<String> i = poolHPSectionIDsList.iterator(); i.hasNext(); ) {
					curhpSectionID = i.next();
					CompanyHomepageSectionSetup curCompanyHPSectionSetup = hpSectionTM.loadCompanyHPSectionSetupBySectionIDAndCompanyID(_loginID, curhpSectionID,
							companyID);
					if ((curCompanyHPSectionSetup != null) && curCompanyHPSectionSetup.isLoaded()) {
						hpSectionTM.deleteCompanyHomePageSectionSetup(_loginID, curCompanyHPSectionSetup.getObjectID());
					}
				}
			}

			String useSimpleGUIFlagString = this._request.getParameter("useSimplifiedGUIFlag");
			useSimpleGUIFlag = (useSimpleGUIFlagString != null) && useSimpleGUIFlagString.equals("1");
			hpSectionTM.saveCompanyDefaultShowSimplifiedGUIFlag(_loginID, useSimpleGUIFlag, companyID);

		} else {
			// we must reset the section settings - remove all of them
			Vector<CompanyHomepageSectionSetup> companyHpSetupList = hpSectionTM.loadCompanyHomepageSetup(_loginID, companyID);
			if (!(VectorUtils.isEmptyOrNull(companyHpSetupList))) {
				for (CompanyHomepageSectionSetup curCHPSS : companyHpSetupList) {
					if ((curCHPSS != null) && curCHPSS.isLoaded()) {
						hpSectionTM.deleteCompanyHomePageSectionSetup(_loginID, curCHPSS.getObjectID());
					}
				}
			}
			hpSectionTM.clearCompanyDefaultShowSimplifiedGUIFlag(_loginID, companyID);
		}

		String URL = "hpmngrcompanysetup.jsp";
		_response.sendRedirect(RequestUtils.addMenuFileParam(URL, _menuFile));
	}

	// static business methods
	public static void doSaveUserHPSetup(HttpServletRequest request, HttpServletResponse response, HttpSession session,
										 String userIdentity, String userID) throws IOException, WebCenterRemoteException {

		// Static layout save for one user, usable without a helper instance: userIdentity is the
		// acting login for every bean call and userID names the user whose layout changes. Unlike
		// the site and company saves, changed and new rows are collected and written in one
		// saveUserHomepageSectionSetup call, and only then are pool rows deleted.
		HomepageSectionTM hpSectionTM = DBTMUtils.findBean(response, session, HomepageSectionTM.class);
		if (hpSectionTM == null) {
			return;
		}
		String useSimpleGUIFlagString;
		String hpSetupPreferenceString = request.getParameter("HPSetupTypeSelector");
		// HPSetupTypeSelector "1" resets the user to the default: all the user's section rows are
		// deleted and the user's flag is cleared.
		boolean useDefault = StringUtils.checkForValue(hpSetupPreferenceString) && hpSetupPreferenceString.equalsIgnoreCase("1");

		if (!useDefault) {
			String[] selectedLeftHPSectionsArray = null;
			String[] selectedRightHPSectionsArray = null;
			String[] poolHPSectionsArray = null;

			selectedLeftHPSectionsArray = request.getParameterValues("left_column_sections");
			selectedRightHPSectionsArray = request.getParameterValues("right_column_sections");
			poolHPSectionsArray = request.getParameterValues("available_sections");

			UserHomepageSectionSetup curUserHPSectionSetup = null;
			String curLeftUserHPSectionID = null;
			String curRightUserHPSectionID = null;
			Vector<String> leftHPSectionIDsList = new Vector<String>();
			Vector<String> rightHPSectionIDsList = new Vector<String>();
			Vector<String> poolHPSectionIDsList = new Vector<String>();

			short curLeftUHPSSOrderIndex = 0;
			short curRightUHPSSOrderIndex = 0;

			if ((selectedLeftHPSectionsArray != null) && (selectedLeftHPSectionsArray.length > 0)) {
				leftHPSectionIDsList = VectorUtils.createStringVector(selectedLeftHPSectionsArray);
			}
			if ((selectedRightHPSectionsArray != null) && (selectedRightHPSectionsArray.length > 0)) {
				rightHPSectionIDsList = VectorUtils.createStringVector(selectedRightHPSectionsArray);
			}
			if ((poolHPSectionsArray != null) && (poolHPSectionsArray.length > 0)) {
				poolHPSectionIDsList = VectorUtils.createStringVector(poolHPSectionsArray);
			}
			// Holds only rows whose column or order changed plus new rows; for left = [a] with a
			// already at column 0, order 1, the list stays empty and no save call is made.
			Vector<UserHomepageSectionSetup> newHpSetupList = new Vector<UserHomepageSectionSetup>();
			if (!(VectorUtils.isEmptyOrNull(leftHPSectionIDsList))) {
				for (Iterator<String> i = leftHPSectionIDsList.iterator(); i.hasNext(); ) {
					curLeftUserHPSectionID = i.next();
					curLeftUHPSSOrderIndex++;

					curUserHPSectionSetup = hpSectionTM.loadUserHPSectionSetupBySectionIDAndUserID(userIdentity, curLeftUserHPSectionID,
							userID);

					if ((curUserHPSectionSetup != null) && curUserHPSectionSetup.isLoaded()) {

						if (!((curUserHPSectionSetup.getColumn() == 0) && (curUserHPSectionSetup.getOrder() == curLeftUHPSSOrderIndex))) {
							curUserHPSectionSetup.setColumn((short) 0);
							curUserHPSectionSetup.setOrder(curLeftUHPSSOrderIndex);
							// save it
							newHpSetupList.addElement(curUserHPSectionSetup);
						}
					} else {
						curUserHPSectionSetup = new UserHomepageSectionSetup();
						curUserHPSectionSetup.setHomepageSectionID(curLeftUserHPSectionID);
						curUserHPSectionSetup.setUserID(userID);
						curUserHPSectionSetup.setColumn((short) 0);
						curUserHPSectionSetup.setOrder(curLeftUHPSSOrderIndex);
						newHpSetupList.addElement(curUserHPSectionSetup);
					}
				}
			}

			if (!(VectorUtils.isEmptyOrNull(rightHPSectionIDsList))) {
				for (Iterator<String> i = rightHPSectionIDsList.iterator(); i.hasNext(); ) {
					curRightUserHPSectionID = i.next();
					curRightUHPSSOrderIndex++;

					curUserHPSectionSetup = hpSectionTM.loadUserHPSectionSetupBySectionIDAndUserID(userIdentity, curRightUserHPSectionID,
							userID);
					if ((curUserHPSectionSetup != null) && curUserHPSectionSetup.isLoaded()) {
						if (!((curUserHPSectionSetup.getColumn() == 1) && (curUserHPSectionSetup.getOrder() == curRightUHPSSOrderIndex))) {
							curUserHPSectionSetup.setColumn((short) 1);
							curUserHPSectionSetup.setOrder(curRightUHPSSOrderIndex);
							// save it
							newHpSetupList.addElement(curUserHPSectionSetup);
						}
					} else {
						curUserHPSectionSetup = new UserHomepageSectionSetup();
						curUserHPSectionSetup.setHomepageSectionID(curRightUserHPSectionID);
						curUserHPSectionSetup.setUserID(userID);
						curUserHPSectionSetup.setColumn((short) 1);
						curUserHPSectionSetup.setOrder(curRightUHPSSOrderIndex);
						newHpSetupList.addElement(curUserHPSectionSetup);
					}
				}
			}

			if (!(VectorUtils.isEmptyOrNull(newHpSetupList))) {
				hpSectionTM.saveUserHomepageSectionSetup(userIdentity, newHpSetupList);
			}

			// Pool deletions run after the batched save, each through its own call.
			if (!(VectorUtils.isEmptyOrNull(poolHPSectionIDsList))) {
				String curhpSectionID = null;
				for (Iterator<String> i = poolHPSectionIDsList.iterator(); i.hasNext(); ) {
					curhpSectionID = i.next();

					curUserHPSectionSetup = hpSectionTM.loadUserHPSectionSetupBySectionIDAndUserID(userIdentity, curhpSectionID,
							userID);
					if ((curUserHPSectionSetup != null) && curUserHPSectionSetup.isLoaded()) {
						// delete it
						hpSectionTM.deleteUserHomePageSectionSetup(userIdentity, curUserHPSectionSetup.getObjectID());
					}
				}
			}


			// A missing flag is sent as the string "0"; any posted value, not only "1", is passed
			// on unchanged.
			useSimpleGUIFlagString = request.getParameter("useSimplifiedGUIFlag");
			if (useSimpleGUIFlagString == null) {
				useSimpleGUIFlagString = "0";
			}
			hpSectionTM.saveUserShowSimplifiedGUIFlag(userIdentity, useSimpleGUIFlagString, userID);

		} else {
			// we must reset the section settings - remove all of them
			hpSectionTM.deleteAllHomepageSectionsForUser(userIdentity, userID);
			hpSectionTM.clearUserShowSimplifiedGUIFlag(userIdentity, userID);
		}

	}

	/**
	 * Collects the security form into a new ProfileDefault and a DownloadLinkSettingsConfig and
	 * saves both with one saveSecuritySettings call, then clears the download link settings cache,
	 * refreshes feature flags when usage tracking changed, sets a success tag and redirects to
	 * securitymgr.jsp. Checkboxes passed to processCheckBoxValue with true are reversed, so a
	 * checked box stores "0".
	 */
	private void SaveSiteSecurity() throws IOException {

		String selPharma_NoRemoveApprovedDocs = processCheckBoxValue(this._request.getParameter("SelPharma_NoRemoveApprovedDocs"), true);
		int forceApprove = processForceActionValue(this._request.getParameter("SelPharma_NoForceApproval2CheckBox"), this._request.getParameter("SelPharma_NoForceApproval2Select"));
		int forceReject = processForceActionValue(this._request.getParameter("SelPharma_NoForceRejection2CheckBox"), this._request.getParameter("SelPharma_NoForceRejection2Select"));
		String SelPharma_AllowConditionalApproval = processCheckBoxValue(this._request.getParameter("SelPharma_NoConditionalApproval"), false);
		String selPharma_NoChangeInactiveProjAttributes = processCheckBoxValue(this._request.getParameter("SelPharma_NoChangeInactiveProjAttributes"), true);
		String selPharma_NoInviteInactiveProjMembers = processCheckBoxValue(this._request.getParameter("SelPharma_NoInviteInactiveProjMembers"), true);
		String selPharma_NoDocumentOperationsInactiveProj = processCheckBoxValue(this._request.getParameter("SelPharma_NoDocumentOperationsInactiveProj"), true);
		String selPharma_NoNonAdminDocProjAttCatChagnes = processCheckBoxValue(this._request.getParameter("SelPharma_NoNonAdminProjDocAttCatChange"), true);
		String selPharma_NoJDFButtons = processCheckBoxValue(this._request.getParameter("SelPharma_NoJDFButtons"), true);
		String selPharma_NoChangeApprovedDocAttributes = processCheckBoxValue(this._request.getParameter("SelPharma_NoChangeApprovedDocAttributes"), true);
		// Download link permission and HideApprovalOutsideViewer are passed on as raw parameter
		// values, possibly null, without checkbox conversion.
		String sel_AllowDocDownloadLinkGeneration = this._request.getParameter("AllowSharingDownloadLinks");
		String sel_AllowDocThumbnailLinkGeneration = processCheckBoxValue(this._request.getParameter("SelWC_THUMBNAIL_LINK_ALLOWED"), false);
		String sel_AllowDocEmailLinkGeneration = processCheckBoxValue(this._request.getParameter("SelWC_EMAIL_LINK_ALLOWED"), false);
		String sel_AllowDocPerspectiveLinkGeneration = processCheckBoxValue(this._request.getParameter("SelWC_PERSPECTIVE_LINK_ALLOWED"), false);
		String sel_AllowRemoveDiscussionThreadsMessages = processCheckBoxValue(this._request.getParameter("SelWC_PHARMA_NOREMOVEDISCUSSIONMESSAGESTHREADS"), true);
		String sel_HideApprovalOutsideViewer = this._request.getParameter("HideApprovalOutsideViewer");
		String sel_ArchivedProjNonAdminVisible = processCheckBoxValue(this._request.getParameter("SelPharma_ArchivedProjNonAdminVisible"), false);
		String sel_VersionComment = processCheckBoxValue(this._request.getParameter("SelPharma_VersionComment"), false);
		
		HistoryVersionComment versionComment = new HistoryVersionComment(this._request.getParameter("versioncomment"));

		// Customer Usage Tracking
		boolean sel_UsageTrackingOptIn = processCheckBoxValue(this._request.getParameter("SelUsageTrackingOptIn"), false).equals("1");


		// Download Link Validity Duration
		int value_DocDowloadLinkValidityDuration = 14; // as default
		// Validity starts at 14 days; a non-empty text field wins, otherwise
		// curDownloadLinkValidityDuration is used, and 14 remains only when both are empty. A
		// non-numeric value throws NumberFormatException before any bean is looked up and reaches
		// performAction's catch.
		String userFieldVal = this._request.getParameter("Val_Download_Link_Validity");
		if (!StringUtils.checkForValue(userFieldVal)) {
			// if no value provided in text box, try to use the one from the disabled drop-down list
			userFieldVal = this._request.getParameter("curDownloadLinkValidityDuration");
		}

		if (StringUtils.checkForValue(userFieldVal)) {
			value_DocDowloadLinkValidityDuration = Integer.parseInt(userFieldVal);
		}

		// All three beans must be found before anything is saved; a null one ends the handler
		// without a redirect.
		ProfileDefaultTM profileDefaultTM = DBTMUtils.findBean(_response, _session, ProfileDefaultTM.class);
		DocumentDownloadLink downloadLinkBean = DBTMUtils.findBean(_response, _session, DocumentDownloadLink.class);
		ProjectMgrTM projectMgrTM = DBTMUtils.findBean(_response, _session, ProjectMgrTM.class);
		if (profileDefaultTM == null || downloadLinkBean == null || projectMgrTM == null) {
			return;
		}

		try {
			ProfileDefault profileDefault = new ProfileDefault();
			profileDefault.setPharmaNoRemoveApprovedDocs(selPharma_NoRemoveApprovedDocs);
			profileDefault.setPharmaForceAction(forceApprove, forceReject);
			profileDefault.setPharmaAllowConditionalApprovalInSetup(SelPharma_AllowConditionalApproval);
			profileDefault.setPharmaNoChangeInactiveProjAttributes(selPharma_NoChangeInactiveProjAttributes);
			profileDefault.setPharmaNoInviteInactiveProjMembers(selPharma_NoInviteInactiveProjMembers);
			profileDefault.setPharmaNoDocumentOperationsInactiveProj(selPharma_NoDocumentOperationsInactiveProj);
			profileDefault.setPharmaNoNonAdminProjDocAttCatChanges(selPharma_NoNonAdminDocProjAttCatChagnes);
			profileDefault.setPharmaNoJDFButtons(selPharma_NoJDFButtons);
			profileDefault.setPharmaNoChangeApprovedDocAttributes(selPharma_NoChangeApprovedDocAttributes);
			profileDefault.setPharmaNoRemoveDiscussionMessagesThreads(sel_AllowRemoveDiscussionThreadsMessages);
			profileDefault.setHideApprovalOutsideViewer(sel_HideApprovalOutsideViewer);
			profileDefault.setArchivedProjectVisibleNonAdmins(sel_ArchivedProjNonAdminVisible);
			profileDefault.setConfigurationVersionCommentRequired(sel_VersionComment);
			profileDefault.setUsageTrackingOptIn(sel_UsageTrackingOptIn);
			// Forward link choices are put on the same ProfileDefault before the save, so the same
			// call stores them.
			saveForwardLinkSettings(profileDefault);

			DownloadLinkSettingsConfig newDocDownloadLinkSettings = new DownloadLinkSettingsConfig();
			newDocDownloadLinkSettings.setDownloadLinkPermission(sel_AllowDocDownloadLinkGeneration);
			newDocDownloadLinkSettings.setThumbnailLinkAllowed(sel_AllowDocThumbnailLinkGeneration.equals("1"));
			newDocDownloadLinkSettings.setEmailLinkAllowed(sel_AllowDocEmailLinkGeneration.equals("1"));
			newDocDownloadLinkSettings.setPerspectiveLinkAllowed(sel_AllowDocPerspectiveLinkGeneration.equals("1"));
			newDocDownloadLinkSettings.setValidityDurationInDays(value_DocDowloadLinkValidityDuration);

			profileDefault = profileDefaultTM.saveSecuritySettings(_loginID, versionComment, profileDefault, newDocDownloadLinkSettings);
			DownloadLinkSettingsCache.getInstance().clearDownloadLinkSettingsConfigCache();

			// Feature flags are refreshed only when the saved opt-in differs from the value the
			// flag currently reports.
			if (sel_UsageTrackingOptIn != ProfileDefaultFeatureFlags.WC_USAGE_TRACKING_OPT_IN.value()) {
				WebServerFeatureFlags.refreshAllFeatureFlags();
			}

		} catch (WebCenterRemoteException ejbEx) {
			DBTMUtils.processRemoteException(_response, _session, ejbEx, "ProfileDefaultTM.saveSecuritySettings");
			return;
		}
		// The notification and redirect follow only a successful save; a remote error is processed
		// and the method returns first.
		_session.setAttribute("NotificationTag", "SETTINGSCHANGESUCCESS");
		_response.sendRedirect("securitymgr.jsp");
	}
	
	
	/**
	 * Turns a checkbox parameter into "1" or "0": "on" in any letter case gives "1", anything else
	 * including null gives "0", and doReverse then swaps the result. With doReverse true, a
	 * checked box ("on") yields "0" and an unchecked one yields "1".
	 */
	private String processCheckBoxValue(String value, boolean doReverse){
		String result = "0";
		if (StringUtils.checkForValue(value) && value.equalsIgnoreCase("on")) {
			result = "1";
		}
		if(doReverse){
			if(result.equals("0")){
				result = "1";
			}
			else if(result.equals("1")){
				result = "0";
			}
		}
		return result;
	}

	/**
	 * Maps a checkbox and select pair to a force-action code. With the checkbox exactly "on"
	 * (letter case matters here, unlike processCheckBoxValue), select "0", "2" and "3" return that
	 * number and anything else returns 1; with the checkbox off the result is 1. For example
	 * ("on", "3") gives 3, ("on", "7") gives 1 and (null, "2") gives 1.
	 */
	private int processForceActionValue(String checkBoxValue, String selectValue){
		if (Objects.equals(checkBoxValue, "on")) {
			if (Objects.equals(selectValue, "0")) {
				return 0;
			} else if (Objects.equals(selectValue, "2")){
				return 2;
			} else if (Objects.equals(selectValue, "3")){
				return 3;
			} else {
				return 1;
			}

		} else {
			return 1;
		}
	}

	/**
	 * Applies edits to existing project statuses named by the posted id values:
	 * setProjectStatusValues puts the form values on status objects from ProjectStatusesCache's
	 * map and records which ones changed order or name, then updateProjectStatuses saves them in
	 * one call. The cache is cleared on each outcome reached here, and the browser returns to
	 * projectstatuses.jsp.
	 */
	private void editProjectStatus() throws WebCenterRemoteException, IOException {
		String[] idA = RequestUtils.getParameterValues(_uploadMgr,_request, "id");

		ProjectStatusesCache projectStatusesCache = ProjectStatusesCache.getInstance();
		Map<String, CustomProjectStatus> statusesM = projectStatusesCache.getDBObjectsMapCache(_response, _session);

		Set<CustomProjectStatus> changedOrderNumberProjectStatusesS = new HashSet<CustomProjectStatus>();
		Set<String> changedNameProjectStatusesS = new HashSet<String>();

		List<CustomProjectStatus> statusesL = setProjectStatusValues(idA, statusesM, changedOrderNumberProjectStatusesS, changedNameProjectStatusesS);
		// A null list means a display order did not parse and an error page was already shown; the
		// cache is cleared and no redirect follows.
		if (statusesL == null) {
			projectStatusesCache.clearCache();
			return;
		}
		// An empty list, where no posted ID matched a cached status, skips the save and the cache
		// clear but still redirects.
		if (!statusesL.isEmpty()) {
			HistoryVersionComment versionComment = new HistoryVersionComment(RequestUtils.getParameterValue(_uploadMgr,_request, "versioncomment"));

			ProjectMgrTM projectMgrTM = DBTMUtils.findBean(_response, _session, ProjectMgrTM.class);
			if (projectMgrTM == null) {
				return;
			}
			try {
				projectMgrTM.updateProjectStatuses(_loginID, versionComment, statusesL, changedOrderNumberProjectStatusesS, changedNameProjectStatusesS);
			} catch (WebCenterRemoteException remEx) {
				// A duplicate status name, recognised by the exception message compared ignoring
				// case, is shown through the PROJECTSTATUSNAMEEXIST_TAG error page; any other
				// remote error is rethrown to performAction.
				if (!remEx.getMessage().equalsIgnoreCase("PROJECTSTATUSNAMEEXIST_TAG")) {
					throw remEx;
				} else {
					projectStatusesCache.clearCache();
					
					JSPUtils.showErrorTag(_response, _session, "PROJECTSTATUSNAMEEXIST_TAG");
				}
			}
			projectStatusesCache.clearCache();
		}
		_response.sendRedirect("projectstatuses.jsp");
	}

	/**
	 * For each posted ID found in statusesM, copies the fields suffixed with that ID
	 * (statusOrder_, statusName_, translationTag_, ViewerAnnotationColor_, gallery icon fields and
	 * fileName_) onto the status and adds it to the returned list; IDs missing from the map are
	 * skipped. Changed-order statuses go into the first set as objects and changed-name ones into
	 * the second as IDs, each only when its ischanged flag is "1".
	 */
	private List<CustomProjectStatus> setProjectStatusValues(String[] idA, Map<String, CustomProjectStatus> statusesM,
		Set<CustomProjectStatus> changedOrderNumberProjectStatusesS, Set<String> changedNameProjectStatusesS) throws IOException {
		List<CustomProjectStatus> statusesL = new ArrayList<>();
		CustomProjectStatus statusTemp;
		for (String statusID : idA) {
			if((statusTemp = statusesM.get(statusID)) != null ){
				try {
					String statusOrder = RequestUtils.getParameterValue(_uploadMgr,_request, "statusOrder_" + statusID);
					// Only a parse failure of the display order is caught here. It stops the
					// processing, so no status is saved.
					statusTemp.setDisplayOrder(Short.parseShort(statusOrder));
					// check if the ProjectStatus display order number updated.  
					String modifiedDisplayOrderNumber = RequestUtils.getParameterValue(
							_uploadMgr,_request, "ischangedOrder_" + statusID);
					if (StringUtils.checkForValue(modifiedDisplayOrderNumber) && modifiedDisplayOrderNumber.equalsIgnoreCase("1")) {
						changedOrderNumberProjectStatusesS.add(statusTemp);
					}
				} catch (NumberFormatException nfex) {
					JSPUtils.showError(_response, "Wrong format or value of Display Order number");
					return null;
				}
				statusTemp.setStatusName(RequestUtils.getParameterValue(_uploadMgr,_request, "statusName_" + statusID));
				// to check if the name of project status is changed  
				String modifiedName = RequestUtils.getParameterValue(_uploadMgr,_request, "ischangedName_" + statusID);
				if (StringUtils.checkForValue(modifiedName) && modifiedName.equalsIgnoreCase("1")) {
					changedNameProjectStatusesS.add(statusID);
				}
				statusTemp.setTranslationTag(RequestUtils.getParameterValue(_uploadMgr,_request, "translationTag_" + statusID));
				statusTemp.setColorRGB(RequestUtils.getParameterValue(_uploadMgr,_request, "ViewerAnnotationColor_" + statusID));
				setSelectedIconForProjectStatus(statusTemp, statusID);
				// set icon url from file upload
				UploadFileFormParam thumbFormParam = (UploadFileFormParam) _uploadMgr.getFormParam("fileName_" + statusID);
				// The uploaded icon is applied after the gallery choice from
				// setSelectedIconForProjectStatus; with no uploaded file name, only the gallery
				// choice is used.
				String newIconFileName = thumbFormParam.getOrigFileName();
				if (StringUtils.checkForValue(newIconFileName)) {
					// upload the file to file store
					Optional<Icon> uploadedIcon = _uploadMgr.uploadIconToFilestore(_response, _session, thumbFormParam.getDiskFile(), newIconFileName);
					// A failed upload shows an error page, but the loop continues and the status
					// is still added to the list.
					if (!uploadedIcon.isPresent()) {
						//no icon has been uploaded due to error 
						JSPUtils.showErrorTag(_response, _session, "FAILDTOUPLOADICONTOFILESTORE_TAG");
					} else {
						statusTemp.setIcon(uploadedIcon.get());
					}
				}
				statusesL.add(statusTemp);
			}
		}
		return statusesL;
	}

	/**
	 * Copies the gallery icon picked for this status from two hidden fields, storing the icon name
	 * as the icon URL; nothing changes when no icon ID was posted.
	 */
	private void setSelectedIconForProjectStatus(CustomProjectStatus statusTemp, String statusID) {
		String iconId = RequestUtils.getParameterValue(_uploadMgr,_request, "selectedStatusIconIdHI_" + statusID);
		String iconName = RequestUtils.getParameterValue(_uploadMgr,_request, "selectedStatusIconNameHI_" + statusID);

		if (StringUtils.checkForValue(iconId)) {
			statusTemp.setIconID(iconId);
			statusTemp.setIconURL(iconName);
		}
	}

	/**
	 * Only opens the new-status page; statuses are created by saveProjectStatus.
	 */
	private void addProjectStatus() throws IOException {
		_response.sendRedirect("projectstatusnew.jsp");
	}

	/**
	 * Creates one status per non-empty projectStatusName value, with its type read from
	 * projectStatusActiveCheckbox_<index>, where index is the position in the name list.
	 * addNewProjectStatus returns an error tag when it refuses a name, and refused names are
	 * grouped per tag: names A and B refused with tag T give failedToCreateHM {T: "A, B"} and
	 * failedToSave 2. Both results go into the session for projectstatuses.jsp.
	 */
	private void saveProjectStatus() throws IOException {
		Vector<String> projectStatusNamesA = _uploadMgr.getFormValues("projectStatusName");
		int failedToSave = 0;
		ProjectStatusesCache projectStatusesCache = ProjectStatusesCache.getInstance();
		List<CustomProjectStatus> statusesL = new ArrayList<>(projectStatusesCache.getDBObjectsCache(_response, _session));
		HashMap<String,String> failedToCreateHM = null;
		ProjectMgrTM projectMgrTM = null;
		String statusName = null;
		for (int i = 0; i < projectStatusNamesA.size(); i++) {
			statusName = projectStatusNamesA.get(i);
			if (StringUtils.checkForValue(statusName)) {
				// The bean is looked up on the first non-empty name, so a form with only empty
				// names never touches it.
				if (projectMgrTM == null ) {
					projectMgrTM = DBTMUtils.findBean(_response, _session, ProjectMgrTM.class);
					if (projectMgrTM == null) {
						return;
					}
				}
				String statusActive = _uploadMgr.getFormValue("projectStatusActiveCheckbox_" + i);
				if (statusActive != null ) {
					// Short.valueOf throws on a non-numeric value; the exception is not caught
					// here and ends the whole save in performAction.
					short projectStatusType = Short.valueOf(statusActive);
					try {
						String tempErr;
						if (StringUtils.checkForValue(tempErr = projectMgrTM.addNewProjectStatus(_loginID, statusName, projectStatusType, statusesL))) {
							if (failedToCreateHM == null) {
								failedToCreateHM = new HashMap<String,String>();
							}
							if (failedToCreateHM.containsKey(tempErr)) {
								String tempStatName = failedToCreateHM.remove(tempErr);
								failedToCreateHM.put(tempErr, tempStatName + ", " + statusName);
							} else {
								failedToCreateHM.put(tempErr, statusName);
							}
							failedToSave++;
						}
					} catch (WebCenterRemoteException ejbEx) {
						ProjectStatusesCache.getInstance().clearCache();
						DBTMUtils.processRemoteException(_response, _session, ejbEx, "projectMgrTM.addNewProjectStatus");
						return;
					}
				} else {
					// A non-empty name with no active-checkbox value counts as failed but adds no
					// entry to failedToCreateHM.
					failedToSave++;
				}
			}

			// The cache is cleared and the list reloaded after every name, empty or not, so the
			// next addNewProjectStatus call sees statuses created earlier in this loop.
			ProjectStatusesCache.getInstance().clearCache();
			statusesL = new ArrayList<>(projectStatusesCache.getDBObjectsCache(_response, _session));
		}
		if (failedToSave > 0) {
			_session.setAttribute("failedToSave", ""+failedToSave);
		}
		if (failedToCreateHM != null) {
			_session.setAttribute("failedToCreateHM", failedToCreateHM);
		}
		// The final clear runs only when at least one non-empty name was processed.
		if (projectMgrTM != null) {
			ProjectStatusesCache.getInstance().clearCache();
		} 
		_response.sendRedirect("projectstatuses.jsp");
	}

	private void cancelNewProjectStatus() throws IOException {
		_response.sendRedirect("projectstatuses.jsp");
	}

	/**
	 * Deletes the statuses whose selectStatus_<ID> field has a value, out of all IDs posted as id;
	 * unchecked IDs are left alone. The first remote error clears the cache and stops, leaving
	 * earlier deletions in place; otherwise the cache is cleared once at the end and the list page
	 * is shown.
	 */
	private void multiDeleteProjectStatuses() throws IOException {
		String[] idList = RequestUtils.getParameterValues(_uploadMgr,_request, "id");
		HistoryVersionComment versionComment = new HistoryVersionComment(RequestUtils.getParameterValue(_uploadMgr,_request, "versioncomment"));

		ProjectMgrTM projectMgrTM = DBTMUtils.findBean(_response, _session, ProjectMgrTM.class);
		if (projectMgrTM == null) {
			return;
		}
		for (String statusID : idList) {
			String val = RequestUtils.getParameterValue(_uploadMgr,_request, "selectStatus_" + statusID);
			if (StringUtils.checkForValue(val)) {
				try {
					projectMgrTM.deleteProjectStatus(_loginID, versionComment, statusID);
				} catch (WebCenterRemoteException ejbEx) {
					ProjectStatusesCache.getInstance().clearCache();
					DBTMUtils.processRemoteException(_response, _session, ejbEx, "projectStatusesCache.getProjectStatus");
					return;
				}
			}
		}
		ProjectStatusesCache.getInstance().clearCache();
		_response.sendRedirect("projectstatuses.jsp");
	}

	private void removeIconFromStatusGallery() throws IOException {
		// FilenameUtils.getName keeps only the last path segment, so a value like dir/icon.png
		// becomes icon.png and the file is looked up directly inside the images directory.
		String iconToRemove = FilenameUtils.getName(RequestUtils.getParameterValue(_uploadMgr,_request, "iconToRemove"));
		_sourcePage = _request.getParameter("sourcePage_fromIconGallery");
		if (StringUtils.checkForValue(iconToRemove)) {
			// delete it from DB and then from the web application directory
			IconTM statusIconFromGalleryRemoverTM = DBTMUtils.findBean(null, _session, IconTM.class);
			// The lookup is given a null response, and a null bean ends the handler without a
			// redirect.
			if (statusIconFromGalleryRemoverTM == null) {
				return;
			}
			try {
				// marks icon as deleted in the DB
				statusIconFromGalleryRemoverTM.markIconAsDeleted(_loginID, iconToRemove);
			} catch (WebCenterRemoteException ejbEx) {
				DBTMUtils.processRemoteException(_response, _session, ejbEx, "statusIconFromGalleryRemoverTM.removeIconFromFileStore");
				return;
			}

			// now Delete it from the root path of the application
			File statusDir = FileUtils.safeConcat(ServletUtil.getSafeBaseDir(_application),
				new String[] { ConfigurationMgr.getInstance().getWcTaskTypeImagesDir() });
			// The path is built in two steps: the web application's base directory plus the
			// configured task type images directory, then the icon name.
			File fileOnFrontend = FileUtils.safeConcat(statusDir, new String[] { iconToRemove });

			// The database mark happens first, so an icon whose file is already gone from disk
			// still ends up marked deleted.
			if (fileOnFrontend.exists()) {
				fileOnFrontend.delete();
			}
		}
		// setting page to redirect to
		_sourcePage = RequestUtils.getSourcePageURLFromReferrer(_sourcePage);
		// The redirect target comes from sourcePage_fromIconGallery, passed through
		// getSourcePageURLFromReferrer, with no fixed fallback page given.
		RequestUtils.sendRedirectLocalUrl(_response, _sourcePage, null);
	}

	/**
	 * Validation before saving conection configuration
	 * 
	 * @param configName
	 *        : Configuration policy name
	 * @param isJDFSyncActive
	 *        : Flag that says whether jdf connection is active or not
	 * @param isDocumentSyncActive
	 *        : Flag that says whether document connection is active or not
	 * @param JDFHotFolder
	 *        : URI used as destination for the published JDF
	 * @param ZIPFolder
	 *        : URI used as destination for the published Documents
	 * @param isActive
	 *        : Flag that says whether a configuration is active or not
	 * @param folderTM
	 *        : folderTM instance
	 * @param wfEngine
	 *        : engine used to ping a JDF server
	 * @return True if all validations passed successfully, false otherwise
	 * @throws IOException
	 *         Thrown if there is an error writing the response, or reading from the requests
	 */
	private boolean checkWorkFlowConnectionForm(String configName, boolean isJDFSyncActive, boolean isDocumentSyncActive, String JDFHotFolder, String ZIPFolder, boolean isActive, FolderTM folderTM, WFEngine wfEngine)
			throws IOException {
		// Null inputs fail without an error page; blank ones below fail with a specific error tag.
		if ((configName == null) || (JDFHotFolder == null) || (ZIPFolder == null)) {
			return false;
		}
		if (configName.trim().length() == 0) {
			JSPUtils.showErrorTag(_response, _session, "WORKFLOWCONNECTION_CONFIGNAMEISNULL_TAG");
			return false;
		}

		// At least one of the two synchronisation directions must be chosen.
		if (!isJDFSyncActive && !isDocumentSyncActive) {
			JSPUtils.showErrorTag(_response, _session, "WORKFLOWCONNECTION_NOSYNCRHONIZATIONSELECTED_TAG");
			return false;
		}

		if (isJDFSyncActive) {
			if (JDFHotFolder.trim().length() == 0) {
				JSPUtils.showErrorTag(_response, _session, "WORKFLOWCONNECTION_DESTUNCISNULL_TAG");
				return false;
			}
			// A destination starting with http is treated as a JMF endpoint and pinged through the
			// workflow engine, and any failure, malformed URL or other, yields the same
			// not-accessible tag; any other value is checked as a folder through FolderTM.
			if (JDFHotFolder.startsWith("http")) {
				try {
					ServerStatus status = wfEngine.pingJDFServer(LoginMgr.getLoginMgr(_session).getLoginID(), JDFHotFolder);
					if (!status.isConnected()) {
						JSPUtils.showErrorTag(_response, _session, "WORKFLOWCONNECTION_JMFNOTACCESSIBLE");
						return false;
					}
				} catch (MalformedURLException ex) {
					JSPUtils.showErrorTag(_response, _session, "WORKFLOWCONNECTION_JMFNOTACCESSIBLE");
					return false;
                } catch (Exception ex) {
					JSPUtils.showErrorTag(_response, _session, "WORKFLOWCONNECTION_JMFNOTACCESSIBLE");
					return false;
                }
			} else if (!folderTM.checkDestinationUNCsAccessibility(JDFHotFolder, false)) {
				JSPUtils.showErrorTag(_response, _session, "WORKFLOWCONNECTION_JDFFOLDERNOTACCESSIBLE");
				return false;
			}
		}

		// The ZIP folder is validated only when document synchronisation is on, and always as a
		// folder, never pinged.
		if (isDocumentSyncActive) {
			if (ZIPFolder.trim().length() == 0) {
				JSPUtils.showErrorTag(_response, _session, "WORKFLOWCONNECTION_ZIPUNCISNULL_TAG");
				return false;
			}
			if (!folderTM.checkDestinationUNCsAccessibility(ZIPFolder, false)) {
				JSPUtils.showErrorTag(_response, _session, "WORKFLOWCONNECTION_ZIPFOLDERNOTACCESSIBLE");
				return false;
			}
		}

		return true;
	}

	/**
	 * Handles both NewWorkflowConnection and SaveWorkflowConnection: reads the form through
	 * RequestUtils, validates it with checkWorkFlowConnectionForm, then fills a PushThroughconfig,
	 * new for the new action or loaded by configID otherwise, and saves it with
	 * savePushThroughFolder. The cache is flushed and workflowconnection.jsp shown only after a
	 * successful save; a failed check leaves its own error page.
	 */
	private void saveWorkFlowConnection() throws IOException, WebCenterRemoteException {
		FolderTM folderTM = DBTMUtils.findBean(null, _session, FolderTM.class);
		if (folderTM == null) {
			return;
		}
		WFEngine wfEngine = DBTMUtils.findBean(null, _session, WFEngine.class);
		if (wfEngine == null) {
			return;
		}
		PushThroughconfig config;
		String id = RequestUtils.getParameterValue(_uploadMgr,_request, "configID");
		// get the following values from the form:

		// Configuration Name
		String configName = RequestUtils.getParameterValue(_uploadMgr,_request, "ConfigName");
		// Direction Option - JDF synchronization and Document Synchronization
		boolean isJDFSyncActive = processCheckBoxValue(RequestUtils.getParameterValue(_uploadMgr,_request, "JDFSyncActive"), false).equals("1");
		boolean isDocumentSyncActive = processCheckBoxValue(RequestUtils.getParameterValue(_uploadMgr,_request, "DocumentSyncActive"), false)
				.equals("1");
		// ZIP Folder
		String ZIPFolder = RequestUtils.getParameterValue(_uploadMgr,_request, "ZIPFolder");

		// Is connection active
		boolean activeStatus = processCheckBoxValue(RequestUtils.getParameterValue(_uploadMgr,_request, "activeStatus"), false).equals("1");

		String userIdentity = LoginMgr.getLoginMgr(_session).getLoginID();

		String JDFHotFolder = RequestUtils.getParameterValue(_uploadMgr,_request, "JDFHotFolder");
		String JMFService = RequestUtils.getParameterValue(_uploadMgr,_request, "JMFService");
		boolean isJMFService = Boolean.parseBoolean(RequestUtils.getParameterValue(_uploadMgr,_request, "isJMFService"));
		HistoryVersionComment versionComment = new HistoryVersionComment(RequestUtils.getParameterValue(_uploadMgr,_request, "versioncomment"));
		String jdfUrl;
		// isJMFService chooses which field is the JDF destination, and the other field is ignored;
		// a JMFService value starting with http is then pinged, while a hot folder path is checked
		// as a folder.
		if (isJMFService) {
			jdfUrl = JMFService;
		} else {
			jdfUrl = JDFHotFolder;
		}

		if (checkWorkFlowConnectionForm(configName, isJDFSyncActive, isDocumentSyncActive, jdfUrl, ZIPFolder, activeStatus, folderTM, wfEngine)) {
			if (this.action.equalsIgnoreCase(ActionNames.NEW_WORKFLOW_CONNECTION)) {
				config = new PushThroughconfig();
			} else {
				config = folderTM.findPushThroughFolderByID(userIdentity, id);
			}
			// Every connection saved here is flagged as a workflow connection with type 0 and the
			// rename pattern "<documentname>", whatever the form posted.
			config.setWorkflowConnection(true);
			config.setName(configName);
			config.setType((short) 0);
			config.setProjectConnectionType(isJDFSyncActive);
			// Destinations of disabled directions are stored as null, so turning a direction off
			// also drops its saved path.
			if (isJDFSyncActive) {
				config.setDestinationUNC(jdfUrl);
			} else {
				config.setDestinationUNC(null);
			}
			config.setDocumentConnectionType(isDocumentSyncActive);
			if (isDocumentSyncActive) {
				config.setDocArchiveUNC(ZIPFolder);
			} else {
				config.setDocArchiveUNC(null);
			}
			config.setActive(activeStatus);
			config.setRenameTo("<documentname>");
			try {
				folderTM.savePushThroughFolder(userIdentity, versionComment, config);

			} catch (WebCenterRemoteException ex) {
				DBTMUtils.processRemoteException(_response, _session, ex, "folderTM.savePushThroughFolder");
				return;
			}

			WorkflowConnectionCache.flushCache();
			_response.sendRedirect("workflowconnection.jsp");
		}
	}

	/**
	 * Deletes all checked selectConnection IDs in one call with the posted version comment; with
	 * none checked it only redirects. Remote errors are not caught here and reach performAction.
	 */
	private void  deleteExternalWebConnection() throws IOException, WebCenterRemoteException {
		String[] selectedIDs = this._request.getParameterValues("selectConnection");
		HistoryVersionComment versionComment = new HistoryVersionComment(_request.getParameter("versioncomment"));

		if ((selectedIDs != null) && (selectedIDs.length > 0)) {
			ExternalWebConnectionMgr externalWebConnectionMgr = DBTMUtils.findBean(null,_session, ExternalWebConnectionMgr.class);
			if (externalWebConnectionMgr == null) {
				return;
			}
			externalWebConnectionMgr.deleteExternalWebConnections(LoginMgr.getLoginMgr(_session).getLoginID(), versionComment, selectedIDs);
		}

		_response.sendRedirect("externalwebconnections.jsp");
	}

	private void saveExternalWebConnection() throws IOException, WebCenterRemoteException {

		// When the synchronizer token check fails, the handler returns before any parameter is
		// read, saving and redirecting nothing.
		if (!SynchronizerToken.validateSessionToken(_session, _request, _response)) {
			return;
		}

		String configID;
		String configName;
		String configUrl;
		String configType;

		// Given parameters
		configID = this._request.getParameter("configID");
		configName = this._request.getParameter("configName");
		configUrl = this._request.getParameter("configUrl");
		configType = this._request.getParameter("configType");
		HistoryVersionComment versionComment = new HistoryVersionComment(_request.getParameter("versioncomment"));
		
		// Any missing field sends the user back to the list without a message.
		if ((configName == null || configName.length() <= 0) || (configUrl == null || configUrl.length() <= 0)
				|| (configType == null || configType.length() <= 0)) {
			_response.sendRedirect("externalwebconnections.jsp");
			return;
		}

		ExternalWebConnectionMgr externalWebConnectionMgr = DBTMUtils.findBean(null, _session, ExternalWebConnectionMgr.class);
		if (externalWebConnectionMgr == null) {
			return;
		}

		// A submitted type that is not a short number shows an error and nothing is saved.
		short configTypeS = 0;
		try {
			configTypeS = Short.parseShort(configType);
		} catch (NumberFormatException nfx) {
			JSPUtils.showErrorTag(_response, _session, "EXTERNALWEBCONNECTION_CANNOTPROCESSTYPE");
			return;
		}

		ExternalWebConnection config = new ExternalWebConnection();
		// The posted configID is set as the object ID as it stands; no stored record is loaded
		// first.
		config.setObjectID(configID);
		config.setName(configName);
		config.setUrl(configUrl);
		config.setType(configTypeS);

		try {
			externalWebConnectionMgr.saveExternalWebConnection(LoginMgr.getLoginMgr(_session).getLoginID(), versionComment, config);
		} catch (WebCenterRemoteException ex) {
			// A duplicate name is recognised from the text of two database-specific unique-key
			// violation messages and shown as EXTERNALWEBCONNECTION_NAMEINUSE, after which the
			// redirect below still runs; other remote errors are rethrown.
			if (ex.getMessage().contains("Cannot insert duplicate key row in object 'webcenter.ExternalWeb_Configurations'")
					|| ex.getMessage().contains("ORA-00001: unique constraint (WEBCENTER.EXTERNALWEBCONFIGNAMEINDEX) violated")) {
				JSPUtils.showErrorTag(_response, _session, "EXTERNALWEBCONNECTION_NAMEINUSE");
			} else {
				throw ex;
			}
		}

		_response.sendRedirect("externalwebconnections.jsp");
	}


	/**
	 * Deletes all checked selectConnection IDs through DAMConnectionMgr in one call; with none
	 * checked it only redirects to damconnection.jsp.
	 */
	private void deleteDamConnections() throws IOException, WebCenterRemoteException {
		String[] selectedIDs = this._request.getParameterValues("selectConnection");
		HistoryVersionComment versionComment = new HistoryVersionComment(_request.getParameter("versioncomment"));

		if ((selectedIDs != null) && (selectedIDs.length > 0)) {
			DAMConnectionMgr damConnectionMgr = DBTMUtils.findBean(null, _session, DAMConnectionMgr.class);
			if (damConnectionMgr == null) {
				return;
			}
			damConnectionMgr.deleteDamConnections(LoginMgr.getLoginMgr(_session).getLoginID(), versionComment, selectedIDs);
		}

		_response.sendRedirect("damconnection.jsp");
	}


	/**
	 * After the token check, requires a name and URL (otherwise a silent redirect), checks that
	 * the URL parses, reuses the stored connection when connectionId has the ID format, and lets
	 * the chosen DAM provider fold its own request parameters into the connection before saving.
	 */
	private void saveDamConnection() throws IOException, WebCenterRemoteException {
		if (!SynchronizerToken.validateSessionToken(_session, _request, _response)) {
			return;
		}

		String id = _request.getParameter("connectionId");

		String name = _request.getParameter("dam_name");
		String url = _request.getParameter("dam_url");
		String provider = _request.getParameter("dam_provider");
		Boolean asyncFileTransfer = this._request.getParameter("async_file_transfer") != null;
		HistoryVersionComment versionComment = new HistoryVersionComment(_request.getParameter("versioncomment"));

		if (!(StringUtils.checkForValue(name)) || !(StringUtils.checkForValue(url))) {
			_response.sendRedirect("damconnection.jsp");
			return;
		}

		try {
			// Constructing java.net.URL checks only the form and protocol of the value; nothing is
			// contacted.
			new URL(url);
		} catch (MalformedURLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The url " + url + " is not in a valid format");
		}
		DAMConnectionMgr damConnectionMgr = DBTMUtils.findBean(null, _session, DAMConnectionMgr.class);
		if (damConnectionMgr == null) {
			return;
		}
		DAMConnection connection = null;

		// IDs not in the generator's format skip the lookup and produce a new connection, but the
		// posted id is still set on it below.
		if (IdGenerator.isIDFormat(id)) {
			connection = damConnectionMgr.getDAMConnectionById(LoginMgr.getLoginMgr(_session).getLoginID(), id);
		}

		if (connection == null) {
			connection = new DAMConnection();
		}

		connection.setObjectID(id);
		connection.setName(name);
		connection.setUrl(url);
		connection.setProvider(provider);
		connection.setAsync(asyncFileTransfer);

		// The provider proxy is built from the provider name posted with the form; any exception
		// while reading the request parameters or processing the form is wrapped as
		// UNKNOWN_EXCEPTION.
		DAMProvider damProvider = new DAMProviderProxy(LoginMgr.getLoginMgr(_session).getLoginID(), provider);
		try {
			Properties requestParams = SDKUtils.getRequestParams(this._request, this._request.getSession(), this._request.getServletContext(), null);
			connection = damProvider.processConfigForm(requestParams, connection);
		}catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		
		try {
			damConnectionMgr.saveDAMConnection(LoginMgr.getLoginMgr(_session).getLoginID(), versionComment, connection);
		} catch (WebCenterRemoteException ex) {
			// The save error's language tag is shown as an error page and the exception is
			// rethrown, so performAction also catches it and tries to show its own error.
			JSPUtils.showErrorTag(_response, _session, ex.getTag().getLanguageTag());
			throw ex;
		}

		_response.sendRedirect("damconnection.jsp");
	}

	/**
	 * Accepts any integer of zero or more: "30" saves 30 and "0" is accepted, while "-1", "abc" or
	 * a missing value raise an invalid-parameter error. The value goes into a LogSystemConfig
	 * saved by ProfileDefaultTM, then siteconfig.jsp opens with the query flags logfiles=1 and
	 * maxagedayslogsset=1.
	 */
	private void saveMaxAgeDaysLogs() throws IOException {
		String maxAgeDaysLogs = this._request.getParameter("maxAgeDaysLogs");
		int nMaxDaysLogs = -1;
		if (!StringUtils.checkForValue(maxAgeDaysLogs)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "There was no parameter 'maxAgeDaysLogs' in the request.");
		}
		try {
			nMaxDaysLogs = Integer.parseInt(maxAgeDaysLogs);
		} catch (NumberFormatException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The parameter 'maxAgeDaysLogs' should be an integer.", e);
		}
		if (nMaxDaysLogs < 0) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The parameter 'maxAgeDaysLogs' should be a positive integer.");
		}

		LogSystemConfig logSystemConfig = new LogSystemConfig();
		logSystemConfig.setLogMaxAgeDays(nMaxDaysLogs);
		ProfileDefaultTM profileDefaultTM = DBTMUtils.findBean(null, _session, ProfileDefaultTM.class);
		profileDefaultTM.save(LoginMgr.getLoginMgr(_session).getLoginID(), logSystemConfig);
		_response.sendRedirect("siteconfig.jsp?sitedefaults=0&logfiles=1&maxagedayslogsset=1");
	}

	/**
	 * Adds the forward-link choices to the given ProfileDefault without saving it;
	 * SaveSiteSecurity saves it afterwards. The limited-users filter is parsed only when
	 * forwarding approvals to registered users is allowed, and then a missing or non-numeric value
	 * throws NumberFormatException. Settings for unregistered users are read only when the forward
	 * action license is present.
	 */
	private void saveForwardLinkSettings(ProfileDefault profileDefault) throws WebCenterRemoteException, IOException{

		String Sel_AllowForwardViewerRegUser = processCheckBoxValue(_request.getParameter("SelForwardViewerLinkRegUser"), false);
		String Sel_AllowForwardApprovalRegUser = processCheckBoxValue(_request.getParameter("SelForwardApprovalLinkRegUser"),false);
		profileDefault.setAllowForwardViewerLinkRegUser(Sel_AllowForwardViewerRegUser);
		profileDefault.setAllowForwardApprovalLinkRegUser(Sel_AllowForwardApprovalRegUser);
		if (Sel_AllowForwardApprovalRegUser.equalsIgnoreCase("1")){
			String value = _request.getParameter("ForwardApprovalAllowedUsersFilterSelect");
			short Sel_AllowForwardApprovalLimitedUser = Short.parseShort(value);
			profileDefault.setAllowForwardApprovalLimitedUsersRegUser(Sel_AllowForwardApprovalLimitedUser);
		}

		if (ForwardActionCache.hasForwardActionLicense(_response, _session)){
			String Sel_AllowForwardViewerUnRegUser = processCheckBoxValue(_request.getParameter("SelForwardViewerLinkUnRegUser"),false);
			String Sel_AllowForwardApprovalUnRegUser = processCheckBoxValue(_request.getParameter("SelForwardApprovalLinkUnRegUser"),false);
			profileDefault.setAllowForwardApprovalLinkUnRegUser(Sel_AllowForwardApprovalUnRegUser);
			profileDefault.setAllowForwardViewerLinkUnRegUser(Sel_AllowForwardViewerUnRegUser);
		}
	}

	/**
	 * Deletes all checked selectTool IDs through QAToolTM in one call; with none checked it only
	 * redirects to qatools.jsp.
	 */
	private void deleteQATools() throws IOException, WebCenterRemoteException {
		String[] selectedIDs = this._request.getParameterValues("selectTool");
		HistoryVersionComment versionComment = new HistoryVersionComment(_request.getParameter("versioncomment"));

		if ((selectedIDs != null) && (selectedIDs.length > 0)) {
			QAToolTM qaToolMgr = DBTMUtils.findBean(null, _session, QAToolTM.class);
			if (qaToolMgr == null) {
				return;
			}
			qaToolMgr.deleteQATools(LoginMgr.getLoginMgr(_session).getLoginID(), versionComment, selectedIDs);
		}

		_response.sendRedirect("qatools.jsp");
	}


	/**
	 * Validation runs in a fixed order before any bean is touched: token, then name, provider and
	 * URL present, URL syntax, data parsing as a JSON object, and reportFolderType parsing as an
	 * int; the first failure throws an invalid-parameter error. The tool is then loaded by toolId
	 * when that has the ID format, otherwise created with no posted ID, and filled from the form
	 * and saved.
	 */
	private void saveQATool() throws IOException, WebCenterRemoteException {
		if (!SynchronizerToken.validateSessionToken(_session, _request, _response)) {
			return;
		}

		String id = _request.getParameter("toolId");

		String name = _request.getParameter("toolName");
		String url = _request.getParameter("toolUrl");
		String provider = _request.getParameter("toolProvider");
		String data = _request.getParameter("data");
		String reportFolderType = _request.getParameter("reportFolderType");
		String reportFolder = _request.getParameter("reportFolder");
		String reportSuffix = _request.getParameter("reportSuffix");
		HistoryVersionComment versionComment = new HistoryVersionComment(_request.getParameter("versioncomment"));

		if (!StringUtils.checkForValue(name) || !StringUtils.checkForValue(provider) || !StringUtils.checkForValue(url)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Not all required parameters are presente");
		}

		try {
			new URL(url);
		} catch (MalformedURLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The url " + url + " is not in a valid format");
		}

		try {
			// Only a JSON object passes; an array such as [] is rejected by the JSONObject
			// constructor.
			new JSONObject(data);
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The data " + url + " is not in a valid JSON format");
		}

		try {
			Integer.parseInt(reportFolderType);
		} catch (NumberFormatException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No Valid option chosen for Report Upload Folder");
		}

		QAToolTM qaToolMgr = DBTMUtils.findBean(null, _session, QAToolTM.class);
		if (qaToolMgr == null) {
			return;
		}
		QATool tool = null;

		if (IdGenerator.isIDFormat(id)) {
			tool = qaToolMgr.getQAToolById(LoginMgr.getLoginMgr(_session).getLoginID(), id);
		}

		if (tool == null) {
			tool = new QATool();
		}

		tool.setName(name);
		tool.setUrl(url);
		tool.setProvider(provider);
		tool.setData(data);
		tool.setReportFolderType(Integer.parseInt(reportFolderType));
		tool.setReportFolder(reportFolder);
		tool.setReportSuffix(reportSuffix);
		try {
			qaToolMgr.saveQATool(LoginMgr.getLoginMgr(_session).getLoginID(), versionComment, tool);
		} catch (WebCenterRemoteException ex) {
			// The save error's language tag is shown and the exception is rethrown to
			// performAction, so no redirect follows a failed save.
			JSPUtils.showErrorTag(_response, _session, ex.getTag().getLanguageTag());
			throw ex;
		}

		_response.sendRedirect("qatools.jsp");
	}


}
