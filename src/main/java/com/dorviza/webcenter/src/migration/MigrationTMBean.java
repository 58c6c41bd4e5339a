/*
 * Imports migration data into the system and previews what such an import would touch. Each import
 * method authenticates the caller into an Operator. Inside an AppContext supplied by EjbSetup, it
 * hands an ImportSelfContainedProject to one or more import beans; importItems wraps each bean's
 * optional feedback in a migration_results element. importProjects writes status icons first, then
 * runs ten import beans in a fixed order on one shared project object and appends all feedback to
 * that object. getItemsInXML makes no changes: it looks up each incoming item by name and reports,
 * by input index, whether it already exists and its id.
 */
package com.dorviza.webcenter.src.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.icons.IconWorkerBean;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.javascript.JavaScriptScriptDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.DBCredentials;
import com.dorviza.webcenter.migration.GenericImportBean;
import com.dorviza.webcenter.migration.ImportApprovalSetupBean;
import com.dorviza.webcenter.migration.ImportAttributesBean;
import com.dorviza.webcenter.migration.ImportCategory;
import com.dorviza.webcenter.migration.ImportCategoryBean;
import com.dorviza.webcenter.migration.ImportDashboard;
import com.dorviza.webcenter.migration.ImportDashboardsBean;
import com.dorviza.webcenter.migration.ImportDocReferenceValuesBean;
import com.dorviza.webcenter.migration.ImportGroup;
import com.dorviza.webcenter.migration.ImportGroupsBean;
import com.dorviza.webcenter.migration.ImportJSActionsBean;
import com.dorviza.webcenter.migration.ImportJavaScriptScript;
import com.dorviza.webcenter.migration.ImportList;
import com.dorviza.webcenter.migration.ImportListsBean;
import com.dorviza.webcenter.migration.ImportProject;
import com.dorviza.webcenter.migration.ImportProjectsBean;
import com.dorviza.webcenter.migration.ImportRSBean;
import com.dorviza.webcenter.migration.ImportRSet;
import com.dorviza.webcenter.migration.ImportSavedSearch;
import com.dorviza.webcenter.migration.ImportSavedSearchesBean;
import com.dorviza.webcenter.migration.ImportSelfContainedProject;
import com.dorviza.webcenter.migration.ImportStatusIcon;
import com.dorviza.webcenter.migration.ImportTaskType;
import com.dorviza.webcenter.migration.ImportTaskTypeBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.root.WcProjectStatusIconWriterBean.IconType;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Xml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * With bean-managed transaction management the container starts no transaction around these
 * methods, so any transaction handling rests with the code they call.
 */
@Stateless(name = "MigrationTM")
@LocalBean
@Remote(MigrationTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class MigrationTMBean implements MigrationTM {

	/**
	 * Used only by importProjects, to log icon write failures before turning them into feedback.
	 */
	private static final Logger _logger    = LogMgr.getLogger(MigrationTMBean.class);
	
	/**
	 * Writes incoming base64 icons in importProjects and, in getItemsInXML, compares incoming icon
	 * data with what is stored.
	 */
	@EJB private IconWorkerBean              iconWorkerBean;
	/**
	 * This and the import beans below are each passed to importItems as a GenericImportBean;
	 * importProjects fixes the order in which they run.
	 */
	@EJB private ImportRSBean                importRestrictedSetBean;
	@EJB private ImportCategoryBean          importCategoryBean;
	@EJB private ImportAttributesBean        importAttributesBean;
	@EJB private ImportTaskTypeBean          importTaskTypeBean;
	@EJB private ImportJSActionsBean         importJSActionsBean;
	@EJB private ImportDashboardsBean        importDashboardsBean;
	@EJB private ImportProjectsBean          importProjectsBean;
	@EJB private ImportGroupsBean            importGroupsBean;
	/**
	 * Used only by convertApproverNamesToIDs.
	 */
	@EJB private ImportApprovalSetupBean     importApprovalSetupBean;
	@EJB private ImportSavedSearchesBean     importSavedSearchesBean;
	@EJB private ImportListsBean             importListsBean;
	/**
	 * Used only by handleDocumentReferenceValues, whose result is wrapped without going through
	 * importItems.
	 */
	@EJB private ImportDocReferenceValuesBean importDocReferencValuesBean;
	
	/**
	 * Element name for the icon section of the preview XML.
	 */
	private static final String ICON_LIST = "icon_list";

	/**
	 * Imports only groups and roles by wrapping the given list in a fresh project, so the group
	 * import bean sees no other item kinds. It returns that bean's feedback, or an empty string
	 * when the bean reports nothing.
	 */
	@WCRAdmin
	@Override
	public String importGroups(String userIdentity, List <ImportGroup> groups) throws WebCenterRemoteException {
		
		// The null check runs before authentication, so a null list fails with
		// INVALIDPARAMETER_TAG whoever the caller is.
		if (groups == null)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid importGroupXML parameter");

		Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
		
		ImportSelfContainedProject project = new ImportSelfContainedProject();
		// The project gets its own ArrayList, so changes made through the project never reach the
		// caller's list.
		project.setGroupRoles(new ArrayList<>(groups));
		
		return EjbSetup.withContext(ctx -> {
			// Group imports get a fixed change comment rather than one supplied by the caller.
			return importItems(ctx, operator, new MigrationChangeComment("Not supported for Groups"), importGroupsBean, project);
		});
	}

	/**
	 * Performs the full import and returns the same project instance it was given, now carrying
	 * the collected feedback XML.
	 */
	@WCRAdmin
	@Override
	public ImportSelfContainedProject importProjects(String           userIdentity,
                                                     MigrationChangeComment comment,
                                                     DBCredentials    dbCredentials,
                                                     ImportSelfContainedProject selfContainedProjects) throws WebCenterRemoteException {
		
		// Checked before authentication, so a null project fails with INVALIDPARAMETER_TAG before
		// the identity is looked at.
		if (selfContainedProjects == null)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid selfContainedProjects parameter");
			
    	final Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
    	
        return EjbSetup.withContext(ctx -> {
        	
        	// Gathers icon errors first, then one migration_results block per bean that reported
        	// something, in call order.
        	StringBuilder  sbFeedback    = new StringBuilder();
        	
        	// Always import the icons first
        	List <ImportStatusIcon> statusIcons = selfContainedProjects.getStatusIcons();
        	// A failing icon is logged and recorded as an error field, and the loop goes on, so
        	// one bad icon stops neither the other icons nor the item imports.
        	if (CollectionUtils.checkForValue(statusIcons))
        		for (ImportStatusIcon iss: statusIcons) {
        			
        			try {
        				
        				iconWorkerBean.writeBase64EncodedImage(iss.getBase64EncodedIcon(), iss.getIconURL());  
        				
        			} catch (Exception e) {
        				_logger.log(Level.SEVERE, "MigrationTMBean.importProjects", e);
        				// Example: icon URL "a.png" failing with message "x" adds an error field
        				// reading: Failed to import icon "a.png". x
        				sbFeedback.append(Xml.getFieldXml("error", "Failed to import icon \"" + iss.getIconURL() + "\". " + e.getMessage()));
        			}
        			
        		} // for (ImportStatusIcon iss: statusIcons)
        	
        	
        	// Credentials are set only when the project carries lists; with no lists the
        	// dbCredentials argument is ignored.
        	if (CollectionUtils.checkForValue(selfContainedProjects.getLists()))
        		selfContainedProjects.setDBCredentials(dbCredentials);
        	
        	// Every bean gets the same project object, so anything an earlier bean stores on it is
        	// visible to later ones. The order is restricted sets, categories, attributes, lists,
        	// groups, task types, JS actions, dashboards, saved searches, and projects last.
        	sbFeedback.append(importItems(ctx, operator, comment, importRestrictedSetBean,    selfContainedProjects));
        	sbFeedback.append(importItems(ctx, operator, comment, importCategoryBean,         selfContainedProjects));
        	sbFeedback.append(importItems(ctx, operator, comment, importAttributesBean,       selfContainedProjects));
        	sbFeedback.append(importItems(ctx, operator, comment, importListsBean,            selfContainedProjects));
        	sbFeedback.append(importItems(ctx, operator, comment, importGroupsBean,           selfContainedProjects));
        	sbFeedback.append(importItems(ctx, operator, comment, importTaskTypeBean,         selfContainedProjects));
        	sbFeedback.append(importItems(ctx, operator, comment, importJSActionsBean,        selfContainedProjects));
        	sbFeedback.append(importItems(ctx, operator, comment, importDashboardsBean,       selfContainedProjects));
        	sbFeedback.append(importItems(ctx, operator, comment, importSavedSearchesBean,    selfContainedProjects));
        	sbFeedback.append(importItems(ctx, operator, comment, importProjectsBean,         selfContainedProjects));
        	
        	// Appended once, after all beans have run; the text is empty if no icon failed and no
        	// bean reported feedback.
        	selfContainedProjects.appendFeedbackXML(sbFeedback.toString());
            
        	return selfContainedProjects;
        });
	} // importProjects(String userIdentity, MigrationChangeComment comment, DBCredentials dbCredentials, ImportSelfContainedProject selfContainedProjects)

	/**
	 * The same rule object is returned, so whatever the approval setup bean changes on it is the
	 * result. A null rule is rejected before any context is set up.
	 */
	@Override
	@WCRAdmin
	public ComplexApprovalRule convertApproverNamesToIDs(String userIdentity, ComplexApprovalRule appRule) throws WebCenterRemoteException{
		if (appRule == null)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid complex approval rule");
		return EjbSetup.withContext(ctx -> {
			importApprovalSetupBean.convertApproverNamesToIDs(ctx, appRule);
			return appRule;
		});
	}

	/**
	 * Imports only categories, in the same way importGroups imports groups, but with the change
	 * comment from createImportedBySDK.
	 */
	@WCRAdmin
	@Override
	public String importCategories(String userIdentity, List <ImportCategory> categories) throws WebCenterRemoteException {

		if (categories == null)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid importGroupXML parameter");
		
		final Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
		
		final MigrationChangeComment comment = MigrationChangeComment.createImportedBySDK();
		
		ImportSelfContainedProject project = new ImportSelfContainedProject();
		// Only categories are set, so the category bean receives nothing else to import.
		project.setCategories(new ArrayList<>(categories));
		
		return EjbSetup.withContext(ctx -> {
			return importItems(ctx, operator, comment, importCategoryBean, project);
		});
	}

	/*
	 * we don't use the userIdentity parameter yet.
	 */
	@WCRAdmin
	@Override
	public String getItemsInXML(String userIdentity, ImportSelfContainedProject selfContainingProject) {
		
		// Declared outside the lambda and captured by it; every section appends to this one
		// builder.
		final StringBuilder xmlString = new StringBuilder();
		
		return EjbSetup.withContext(ctx -> {
			
			xmlString.append(Xml.getBeginTag("object_list"));
			
			List <ImportCategory> categories = selfContainingProject.getCategories();
			if ((categories != null) && (categories.size() > 0)){
				xmlString.append(Xml.getBeginTag("category_list"));
				for (int i = 0; i < categories.size(); i++){
					String categoryname = categories.get(i).category().getName();
	
					// A fresh Category for each item keeps an ID found for an earlier name from
					// carrying over into the next lookup.
					CategoryDB categoryDB = new CategoryDB();
					Category category = new Category();
					
					categoryDB.findByName(ctx, categoryname, category);
					// findByName fills the passed Category instead of returning a result, so
					// existence is judged by whether the filled-in object ID passes
					// IdGenerator.isIDFormat.
					boolean categoryExists = IdGenerator.isIDFormat(category.getObjectID());
					
					xmlString.append(Xml.getBeginTag("category"));
					xmlString.append(Xml.getFieldXml("index", i));
					xmlString.append(Xml.getFieldXml("name", categoryname));
					xmlString.append(Xml.getFieldXml("exists", categoryExists));
					
					if (categoryExists)	
						xmlString.append(Xml.getFieldXml("id", category.getObjectID()));
					xmlString.append(Xml.getEndTag("category"));
				}
				xmlString.append(Xml.getEndTag("category_list"));
			}

			List <ImportList> lists = selfContainingProject.getLists();
			if (CollectionUtils.checkForValue(lists)) {
				xmlString.append(Xml.getBeginTag("lists"));
				
				WcListMgrDB listMgrDB = new WcListMgrDB();
				
				for (int i = 0; i < lists.size(); i++) {
					ImportList list   = lists.get(i);
					String listName   = list.getList().getName();
					WcList existingList = listMgrDB.loadListByName(ctx, listName);
					// A list counts as existing only when the lookup returns an object and that
					// object reports itself loaded.
					boolean listExists = (existingList != null) && existingList.isLoaded();
					
					xmlString.append(Xml.getBeginTag("list"));
					xmlString.append(Xml.getFieldXml("index", i));
					xmlString.append(Xml.getFieldXml("name", listName));
					xmlString.append(Xml.getFieldXml("exists", listExists));
					
					// Needs a non-null source document with a non-null document, or this line
					// throws NullPointerException. The lookup uses the document name and this
					// list's name, and a same_source_doc block is written only when it finds
					// lists.
					List <WcList> listsUsingSameSourceDoc = listMgrDB.getListsUsingSameSourceDocument(ctx, list.getSourceDocument().getDocument().getName(), listName);
					if (CollectionUtils.checkForValue(listsUsingSameSourceDoc)) {
						xmlString.append(Xml.getBeginTag("same_source_doc"));
						for (WcList wcl: listsUsingSameSourceDoc)
							xmlString.append(Xml.getFieldXml("list", wcl.getName()));
						xmlString.append(Xml.getEndTag("same_source_doc"));
					}
					
					// Here the id comes after the same_source_doc block, so field order inside a
					// list entry differs from the other sections.
					if (listExists)	
						xmlString.append(Xml.getFieldXml("id", existingList.getObjectID()));
							
					xmlString.append(Xml.getEndTag("list"));
					
				} // for (int i = 0; i < lists.size(); i++)
				
				xmlString.append(Xml.getEndTag("lists"));
				
			} // if (CollectionUtils.checkForValue(lists))
			
			List <ImportRSet> restrictedSets = selfContainingProject.getRestrictedSets();
			if ((restrictedSets != null) && (restrictedSets.size() > 0)){
				xmlString.append(Xml.getBeginTag("restricted_set_list"));
				for (int i = 0; i < restrictedSets.size(); i++){
					String name = restrictedSets.get(i).getRSet().getName();
	
					RestrictedSetDB restrictedSetDB = new RestrictedSetDB();
					RestrictedSet restrictedSet = new RestrictedSet();
					
					restrictedSetDB.findRestrictedSetByName(ctx, name, restrictedSet);
					// Same existence test as for categories: a fresh RestrictedSet is filled by
					// name and its object ID is checked for ID format.
					boolean rSetExists = IdGenerator.isIDFormat(restrictedSet.getObjectID());
					
					xmlString.append(Xml.getBeginTag("restricted_set"));
					xmlString.append(Xml.getFieldXml("index", i));
					xmlString.append(Xml.getFieldXml("name", name));
					xmlString.append(Xml.getFieldXml("exists", rSetExists));
					
					if (rSetExists) xmlString.append(Xml.getFieldXml("id", restrictedSet.getObjectID()));
					xmlString.append(Xml.getEndTag("restricted_set"));
				}
				xmlString.append(Xml.getEndTag("restricted_set_list"));
			}

			List <ImportGroup> groupRoles = selfContainingProject.getGroupRoles();
			if ((groupRoles != null) && (groupRoles.size() > 0)){
				xmlString.append(Xml.getBeginTag("group_list"));
				for (int i = 0; i < groupRoles.size(); i++){
					String groupname = groupRoles.get(i).getGroup().getName();
					
					GroupDB groupDB = new GroupDB();
					Group group = new Group();
	
					// A role is looked up only among roles and a group only among groups, and
					// is_role is reported so the caller knows which lookup was used.
					if (groupRoles.get(i).getGroup().isRole())
						groupDB.findRoleByName(ctx, groupname, group);
					else
						groupDB.findGroupByName(ctx, groupname, group);

					boolean groupExists = IdGenerator.isIDFormat(group.getObjectID());
					
					xmlString.append(Xml.getBeginTag("group"));
					xmlString.append(Xml.getFieldXml("index", i));
					xmlString.append(Xml.getFieldXml("name", groupname));
					xmlString.append(Xml.getFieldXml("is_role", groupRoles.get(i).getGroup().isRole()));
					xmlString.append(Xml.getFieldXml("exists", groupExists));
					
					if (groupExists)	
						xmlString.append(Xml.getFieldXml("id", group.getObjectID()));
					xmlString.append(Xml.getEndTag("group"));
				}
				xmlString.append(Xml.getEndTag("group_list"));
			}

			List <ImportTaskType> taskTypes = selfContainingProject.getTaskTypes();
			if ((taskTypes != null) && (taskTypes.size() > 0)){
				xmlString.append(Xml.getBeginTag("wctask_type_view_list"));
				for (int i = 0; i < taskTypes.size(); i++){
					String taskType = taskTypes.get(i).getTaskType().getTaskTypeName();
					
					WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
					WcTaskType wcTaskType = wcTaskTypeDB.findByName(ctx, taskType);
					
					// This findByName returns the object or null, so null is checked before the ID
					// format test.
					boolean taskTypeExists = (wcTaskType != null) && IdGenerator.isIDFormat(wcTaskType.getObjectID());
					
					xmlString.append(Xml.getBeginTag("wctask_type"));
					xmlString.append(Xml.getFieldXml("index", i));
					xmlString.append(Xml.getFieldXml("name", taskType));
					xmlString.append(Xml.getFieldXml("exists", taskTypeExists));
					if (taskTypeExists)
						xmlString.append(Xml.getFieldXml("id", wcTaskType.getObjectID()));
					xmlString.append(Xml.getEndTag("wctask_type"));
				}
				xmlString.append(Xml.getEndTag("wctask_type_view_list"));
			}

			List <ImportJavaScriptScript> jsActions = selfContainingProject.getJSActions();
			JavaScriptScriptDB scriptDB = new JavaScriptScriptDB();
			if (CollectionUtils.checkForValue(jsActions)) {
				xmlString.append(Xml.getBeginTag("jsactions"));
				for (int i = 0; i < jsActions.size(); i++){
					String scriptName = jsActions.get(i).getScriptName();
					
					// Actions with a blank script name get no jsaction entry at all. For input
					// names "a", "", "b" the entries carry index 0 and 2, and index keeps pointing
					// at the input position.
					if (StringUtils.checkForValue(scriptName)) {
						
						JavaScriptScript script = scriptDB.findByName(ctx, scriptName);
						
						boolean exists = false;
						
						// In this section id is written before exists, the reverse of the other
						// sections.
						xmlString.append(Xml.getBeginTag("jsaction"));
						if (script != null && script.isLoaded()) {
							xmlString.append(Xml.getFieldXml("id", script.getObjectID()));
							exists = true;
						}
						xmlString.append(Xml.getFieldXml("exists", exists));
						xmlString.append(Xml.getFieldXml("index", i));
						xmlString.append(Xml.getFieldXml("name", scriptName));
						
						xmlString.append(Xml.getEndTag("jsaction"));
						
					} // if (StringUtils.checkForValue(scriptName))
					
				} // for (int i = 0; i < jsActions.size(); i++)
				
				xmlString.append(Xml.getEndTag("jsactions"));
				
			} // if (CollectionUtils.checkForValue(jsActions))
			
			List <ImportSavedSearch> savedSearches = selfContainingProject.getSavedSearches();
			if ((savedSearches != null) && (savedSearches.size() > 0)){
				// A search model version above 19 replaces the whole section with a single
				// incompatible_saved_search_data marker and no per-search entries. For example,
				// version 20 gives the marker, while version 19 gives the normal list.
				if (19 < selfContainingProject.getSearchModelVersion())
					xmlString.append("<incompatible_saved_search_data/>");
				
				else {
					SavedSearchDB ssDB = new SavedSearchDB();
					xmlString.append(Xml.getBeginTag("saved_search_list"));
					for (int i = 0; i < savedSearches.size(); i++){
						String        ssName = savedSearches.get(i).getSavedSearch().getName();
						SavedSearch   existingSS = new SavedSearch();
						// This finder returns existence directly and fills existingSS, whose
						// object ID is written only when the search was found.
						boolean 	  ssExists = ssDB.findGlobalSavedSearchByName(ctx, ssName, existingSS);
	
						xmlString.append(Xml.getBeginTag("saved_search"));
						xmlString.append(Xml.getFieldXml("index", i));
						xmlString.append(Xml.getFieldXml("name", ssName));
						xmlString.append(Xml.getFieldXml("exists", ssExists));
						if (ssExists)	
							xmlString.append(Xml.getFieldXml("id", existingSS.getObjectID()));
						
						xmlString.append(Xml.getEndTag("saved_search"));
					}
					xmlString.append(Xml.getEndTag("saved_search_list"));
				}
			} // saved searches
			
			List <ImportDashboard> dashboards = selfContainingProject.getDashboards();
			if (CollectionUtils.checkForValue(dashboards)) {
				
				DashboardMgrDB dashboardMgrDB = new DashboardMgrDB();
				
				xmlString.append(Xml.getBeginTag("dashboards"));
				for (int i = 0; i < dashboards.size(); i++) {
					ImportDashboard importDashboard = dashboards.get(i);
					
					xmlString.append(Xml.getBeginTag("dashboard"));
					xmlString.append(Xml.getFieldXml("index", i));
					xmlString.append(Xml.getFieldXml("name", importDashboard.getName()));
					
					boolean exists = false;
					// A dashboard exists exactly when this load returns non-null, and its id is
					// then written before the exists field.
					Dashboard dashboard = dashboardMgrDB.loadDashboardByName(ctx, importDashboard.getName(), false);
					if (dashboard != null) {
						xmlString.append(Xml.getFieldXml("id", dashboard.getObjectID()));
						exists = true;
					}
					xmlString.append(Xml.getFieldXml("exists", exists));
					
					xmlString.append(Xml.getEndTag("dashboard"));
					
				} // for (int i = 0; i < dashboards.size(); i++)
				
				xmlString.append(Xml.getEndTag("dashboards"));
				
			} // if (CollectionUtils.checkForValue(dashboards))
		
			List <ImportProject> projects = selfContainingProject.getProjects();
			if ((projects != null) && (projects.size() > 0)){
				xmlString.append(Xml.getBeginTag("project_list"));
				for (int i = 0; i < projects.size(); i++){
					ImportProject impProject = projects.get(i);
					String projectname = impProject.getProject().getName();
					
					 ProjectDB projectDB = new ProjectDB();
					 Project project = new Project();
					 
					 projectDB.findByName(ctx, projectname, project);
					 // Same fill-then-check-ID-format test as for categories and restricted sets.
					 boolean projectExists = IdGenerator.isIDFormat(project.getObjectID());
					
					 xmlString.append(Xml.getBeginTag("project"));
					 xmlString.append(Xml.getFieldXml("index", i));
					 xmlString.append(Xml.getFieldXml("name", projectname));
					 xmlString.append(Xml.getFieldXml("exists", projectExists));
					 
					 if (projectExists)
						 xmlString.append(Xml.getFieldXml("id", project.getObjectID()));
					 
					 // nr_documents appears only when the project carries a document list;
					 // is_template is written for every project.
					 if (impProject.getDocuments() != null)
						 xmlString.append(Xml.getFieldXml("nr_documents", impProject.getDocuments().size()));
					 xmlString.append(Xml.getFieldXml("is_template", impProject.getProject().isTemplate()));
					 xmlString.append(Xml.getEndTag("project"));
				}
				xmlString.append(Xml.getEndTag("project_list"));
			}
			
			List <ImportStatusIcon> statusIcons = selfContainingProject.getStatusIcons();
			// The icon_list element is written whenever icons were supplied, even if every icon
			// matches its stored copy and the element ends up empty.
			if (CollectionUtils.checkForValue(statusIcons)) {
				
				xmlString.append(Xml.getBeginTag(ICON_LIST));
				
				for (int i = 0; i < statusIcons.size(); i++){
					
					ImportStatusIcon icon = statusIcons.get(i);
					
					// Only icons whose incoming data differs from the stored icon at the same URL
					// are reported, since only those would change what existing references
					// display.
					if (!iconWorkerBean.checkIfIconIsEqual(ctx, icon.getIconURL(), icon.getBase64EncodedIcon())) {
						
						xmlString.append(Xml.getBeginTag("icon"));
						xmlString.append(Xml.getFieldXml("icon_url", icon.getIconURL()));
						xmlString.append(Xml.getFieldXml("index", i));
						
						// Three separate counts for each differing icon, one per IconType, each
						// obtained through amountOfReferencesToIcon.
						xmlString.append(Xml.getFieldXml("used_by_project_statuses", amountOfReferencesToIcon(ctx, icon.getIconURL(), IconType.ProjectStatus)));
						xmlString.append(Xml.getFieldXml("used_by_task_statuses",    amountOfReferencesToIcon(ctx, icon.getIconURL(), IconType.TaskStatus)));
						xmlString.append(Xml.getFieldXml("used_by_task_types",       amountOfReferencesToIcon(ctx, icon.getIconURL(), IconType.TaskType)));
						
						xmlString.append(Xml.getEndTag("icon"));
						
					} // if (!iconWorkerBean.checkIfIconIsEqual(ctx, icon.getIconURL(), icon.getBase64EncodedIcon()))
					
				} // for (int i = 0; i < statusIcons.size(); i++)
				
				xmlString.append(Xml.getEndTag(ICON_LIST));
				
			} // if (CollectionUtils.checkForValue(statusIcons))
				 
			xmlString.append(Xml.getEndTag("object_list"));
		
			return xmlString.toString();
		});
	} // getItemsInXML(String userIdentity, ImportSelfContainedProject selfContainingProject)

	/**
	 * Chooses the DB class by icon type. ProjectStatus and TaskStatus have their own branches, and
	 * any other value, including TaskType, goes to WcTaskTypeDB. A SQLException from the query
	 * propagates to the caller.
	 */
	private int amountOfReferencesToIcon(AppContext ctx, String iconName, IconType iconType) throws SQLException {
		if (IconType.ProjectStatus == iconType) {
			return new ProjectStatusesDB().getAmountOfReferencesToIconURL(ctx, iconName);
			
		} else if (IconType.TaskStatus == iconType) {
			return new WcStatusDB().getAmountOfReferencesToIconURL(ctx, iconName);
			
		} else
			return new WcTaskTypeDB().getAmountOfReferencesToIconURL(ctx, iconName);
		
	} // amountOfReferencesToIcon(AppContext ctx, String iconName, IconType iconType)

	/**
	 * Turns one bean's result into text. A present Optional is wrapped in a migration_results
	 * element; an empty one yields "", so concatenated results hold one block per bean that
	 * reported.
	 */
	private String importItems(AppContext ctx, Operator operator, MigrationChangeComment comment, GenericImportBean <?> importBean
                             , ImportSelfContainedProject project) {

		Optional <String> feedbackXML = importBean.importItems(ctx, operator, comment, project);
		
		if (feedbackXML.isPresent())
			return Xml.getBeginTag("migration_results") + feedbackXML.get() + Xml.getEndTag("migration_results");
		
		else
			return "";
		
	} // importItems(AppContext ctx, Operator operator, MigrationChangeComment comment, GenericImportBean <?> importBean, ImportSelfContainedProject project)

	/**
	 * Unlike importItems, this wraps the bean's result in migration_results even when that result
	 * is empty, and it does not check selfContainedProjects for null before use.
	 */
	@WCRAdmin
	@Override
	public String handleDocumentReferenceValues(String userIdentity, ImportSelfContainedProject selfContainedProjects) {
		
		Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
		
		
		return EjbSetup.withContext(ctx -> {
			return  Xml.getBeginTag("migration_results")
					+ importDocReferencValuesBean.importDocumentReferenceValues(ctx, operator, selfContainedProjects)
					+ Xml.getEndTag("migration_results");
		});
		
	}
	
	@WCRAdmin
	@Override
	public void saveCategoryLayout(String userIdentity, String categoryID, String layoutXML) {
		// Delegates directly to the category import bean inside a context, returning nothing and
		// building no Operator.
		EjbSetup.withContextNoReturn(ctx -> importCategoryBean.saveCategoryLayout(ctx, categoryID, layoutXML));
	}

	@WCRAdmin
	@Override
	public void saveTaskTypeLayout(String userIdentity, String taskTypeID, String layoutXML) {
		// Delegates directly to the task type import bean inside a context, in the same way as
		// saveCategoryLayout.
		EjbSetup.withContextNoReturn(ctx -> importTaskTypeBean.saveTaskTypeLayout(ctx, taskTypeID, layoutXML));
	}

}
