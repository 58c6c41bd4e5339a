/*
 * Persists projects in the Projects table and reads them back, either from table rows through
 * loadData or from the P_-prefixed view rows through loadDataFromView. Saving a project also saves
 * its modified child records, soft deletion walks every dependent table, and destroy clears other
 * projects' references to it. Inserts go through minimalInsert, which checks name length, name
 * uniqueness and the project manager before the base insert; insert then seeds doc-type naming
 * defaults or copies the rule set. Names holding an "[ID" counter are stored with a random tag and
 * later resolved by resolveSmartNameIterator under a per-prefix lock from the shared projectLocks
 * cache. Most queries are built with the formatters from AppContext, run on the context's
 * connection, and close their statements in finally or try-with-resources blocks.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.HashUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.util.ThreadLocalResources;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.bom.ProjectDocBOMDB;
import com.dorviza.webcenter.discussions.DiscussionThreadDB;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.exceptions.InvalidProjectManager;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.documentreference.DocRefDependencyMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.ByteArrayInputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every BaseObject handled by the overridden hooks is cast to Project, so callers must pass
 * Project instances; the inherited load, update, insert, delete and destroy helpers are all given
 * TABLENAME.
 */
public class ProjectDB extends BaseObjectDB<BaseObject> implements IDestroy {
	private static final Logger _logger = LogMgr.getLogger(ProjectDB.class);
	public static final String TABLENAME = "Projects";
	/**
	 * Folder name that loadDocuments treats as the entry for documents outside any folder; it is
	 * matched ignoring case.
	 */
	public static final String ROOT_LEVEL_NAME = "Root";

	/**
	 * Upper bounds for a project name in characters, picked in checkNameLength by database type:
	 * SQL Server gets 700, any other type 333.
	 */
	private static final int SQL_PROJECT_NAME_MAX_LENGTH = 700;
	private static final int ORA_PROJECT_NAME_MAX_LENGTH = 333;

	/**
	 * View read by loadProjectView; its columns carry the prefixes listed in ViewColumns.
	 */
	public static final String VIEWNAME = "ProjectsQ";
	public static final String DELETEDPROJECTSVIEWNAME = "DeletedProjectListQ";

	/**
	 * Physical column names of the Projects table, used by loadData, setupResultFields and
	 * setupData. Values are read by name, so a rename must match the actual SQL column.
	 */
	public class Columns {
		public static final String NAME = "ProjectName";
		public static final String MANAGER_ID = "Manager_Id";
		public static final String DESCRIPTION = "Description";
		public static final String THUMBNAIL_URL = "Thumbnail_Url";
		public static final String THUMBNAIL_REMOTE_ID = "Thumbnail_FP_ID";
		public static final String IS_TEMPLATE = "IsTemplate";
		public static final String CUSTOMER_ID = "Customer_Id";
		public static final String LOCATION_ID = "Location_Id";
		public static final String SALESPERSON_ID = "Salesperson_Id";
    	public static final String MOD_DATE = "Modified_date";
		public static final String CATEGORY_ID = "Category_Id";
		public static final String CREATION_DATE = "Created_Date";
		public static final String CREATOR_ID = "Creator_Id";
		public static final String CREATOR_DELEGATE_ID = "Creator_Delegate_Id";
    	/**
    	 * STATUS holds the ID of the status record, while IS_ACTIVE maps to the column literally
    	 * named Status; the two are easy to mix up when writing new queries.
    	 */
    	public static final String STATUS = "Status_id";
		public static final String IS_ACTIVE = "Status";
		public static final String DUE_DATE = "Due_Date";
		public static final String GROUP_PM ="Group_PM";
		public static final String PROJECT_CREATION_FORM = "Project_Creation_Form";
		public static final String SRC_PROJECTID = "SRC_PROJECT_ID";
		public static final String DOC_LIB_TEMPLATE_ID="DOC_LIB_TEMPLATE_ID";
		public static final String DOC_LIB_TEMPLATE_TYPE="DOC_LIB_TEMPLATE_Type";
		public static final String AUTONAME_PREFIX = "AutoName_Prefix";
		public static final String AUTONAME_SUFFIX = "AutoName_Suffix";
		public static final String AUTONAME_COUNTERLENGTH = "AutoName_Counter_Length";
		public static final String AUTONAME_OPTION = "AutoName_Option";
		public static final String TEMPLATE_CONFIG_ID = "TemplateConfigID";
		public static final String RULESET_COLLECTION_ID = "RuleSet_Collection_ID";
		public static final String DUEDATE_ATTRIBUTE_ID = "DueDate_Attribute_ID";
		public static final String DUEDATE_OFFSET = "DueDate_Offset";
		public static final String SRC_TEMPLATEID = "SRC_TEMPLATE_ID";
		public static final String DOCRENDERING_SETUP_XML = "DocRendering_Setup_XML";
	}

	/**
	 * Column names as exposed by the project views, each prefixed with P_ so they can share a
	 * joined row with user, company and group columns; loadDataFromView and setupViewResultFields
	 * use these.
	 */
	public class ViewColumns {

		public static final String ID = "P_Id";
		public static final String Deleted = "P_Deleted";
		public static final String Last_Modified ="P_Last_Modified";

		public static final String NAME = "P_ProjectName";
		public static final String MANAGER_ID = "P_Manager_Id";
		public static final String DESCRIPTION = "P_Description";
		public static final String THUMBNAIL_URL = "P_Thumbnail_Url";
		public static final String IS_TEMPLATE = "P_IsTemplate";
		public static final String CUSTOMER_ID = "P_Customer_Id";
		public static final String LOCATION_ID = "P_Location_Id";
		public static final String SALESPERSON_ID = "P_Salesperson_Id";
    	public static final String MOD_DATE = "P_Modified_date";
		public static final String CATEGORY_ID = "P_Category_Id";
		public static final String CREATION_DATE = "P_Created_Date";
		public static final String CREATOR_ID = "P_Creator_Id";
		public static final String CREATOR_DELEGATE_ID = "P_Creator_Delegate_Id";
    	public static final String STATUS = "P_Status_id";
		public static final String DUE_DATE = "P_Due_Date";
		public static final String DUEDATE_ATTRIBUTE_ID = "P_DueDate_Attribute_ID";
		public static final String DUEDATE_OFFSET = "P_DueDate_Offset";
		public static final String GROUP_PM ="P_Group_PM";
		public static final String IS_PROJECT_STATUS_ACTIVE = "P_Is_project_status_active";
		public static final String PROJECT_CREATION_FORM = "P_Project_Creation_Form";
		public static final String SRC_PROJECTID= "P_SRC_PROJECT_ID";
		public static final String SRC_TEMPLATEID = "P_SRC_TEMPLATE_ID";
		public static final String DOC_LIB_TEMPLATE_ID="P_DOC_LIB_TEMPLATE_ID";
		public static final String DOC_LIB_TEMPLATE_TYPE="P_Doc_Lib_Template_Type";
		public static final String AUTONAME_PREFIX = "P_AutoName_Prefix";
		public static final String AUTONAME_SUFFIX = "P_AutoName_Suffix";
		public static final String AUTONAME_COUNTERLENGTH = "P_AutoName_Counter_Length";
		public static final String AUTONAME_OPTION = "P_AutoName_Option";


	}

	public static final String MANAGER_ID = null;
	public static final String VIEWNAME_PROJECTSIMANAGE = "ProjectsIManageQ";
	public static final String VIEWNAME_PROJECTSALL = "projectsAllQ";
	public static final String VIEWNAME_PROJECTSIAMMEMBER = "ProjectsIAmInQ";
	public static final String COLUMN_MANAGER_ID = "Manager_id";
	public static final String COLUMN_MEMBER_ID = "member_user_ID";

	/**
	 * Sort keys against the table columns; byManager names a user last-name column, so it only
	 * works in a query that joins the user.
	 */
	public static class SortOrder {
		public static final String byProjectName = Columns.NAME;
		public static final String byManager = "U_LastName";
		public static final String byProjModifiedDate = Columns.MOD_DATE;
	}

	/**
	 * Same keys as SortOrder but with the view's P_ prefixed names, for queries on the project
	 * views.
	 */
	public static class SortOrderInView {
		public static final String byProjectName = ViewColumns.NAME;
		public static final String byManager = "U_LastName";
		public static final String byProjModifiedDate = ViewColumns.MOD_DATE;
	}

	/**
	 * Codes come in pairs: each odd value sorts one field ascending and the next even value sorts
	 * the same field reversed, e.g. PROJECTDUEDATE is 13 and PROJECTDUEDATEREVERSED is 14.
	 */
	public class SortingOptions {
		public static final int PROJECTNAME = 1;
		public static final int PROJECTNAMEREVERSED = 2;
		public static final int PROJECTDESCRIPTION = 3;
		public static final int PROJECTDESCRIPTIONREVERSED = 4;
		public static final int PROJECTSTATUS = 5;
		public static final int PROJECTSTATUSREVERSED = 6;
		public static final int PROJECTMANAGER = 7;
		public static final int PROJECTMANAGERREVERSED = 8;
		public static final int PROJECTCREATION = 9;
		public static final int PROJECTCREATIONREVERSED = 10;
		public static final int PROJECTMODIFICATION = 11;
		public static final int PROJECTMODIFICATIONREVERSED = 12;
		public static final int PROJECTDUEDATE = 13;
		public static final int PROJECTDUEDATEREVERSED = 14;
    }

	// lock used for project name creation
	private static LoadingCache<String, ReentrantLock> projectLocks = CacheBuilder.newBuilder().weakValues().build(new CacheLoader<String, ReentrantLock>(){
		// Creates one lock per name prefix on first request. Because the cache holds values
		// weakly, an idle lock may be collected and a later request for the prefix gets a new one;
		// while resolveSmartNameIterator holds a lock, its local variable and listener keep it
		// reachable, so threads resolving the same prefix meet on the same lock.
		public ReentrantLock load(String key) throws Exception {
			return new ReentrantLock();
		};
	});

	public ProjectDB() {
		super();
	}

	/**
	 * Fills a Project from a table row, letting the base class read the common columns first; if
	 * that returns false nothing else is read and false is returned. Values are fetched by column
	 * name, so the select list from setupResultFields must include every column read here. SQL and
	 * runtime errors are logged and rethrown.
	 */
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
		boolean retval = false;
		retval = super.loadData(rs, object);
		Project project = (Project) object;
		if (retval) {
			try {
				project.setName(JdbcUtility.getString(rs, Columns.NAME));
				project.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
				project.setEncodedThumbnailUrl(JdbcUtility.getString(rs, Columns.THUMBNAIL_URL));
				project.setThumbnailRemoteID(JdbcUtility.getID(rs, Columns.THUMBNAIL_REMOTE_ID));
				project.setSalespersonID(JdbcUtility.getID(rs, Columns.SALESPERSON_ID));
				project.setCustomerID(JdbcUtility.getID(rs, Columns.CUSTOMER_ID));
				project.setManagerID(JdbcUtility.getID(rs, Columns.MANAGER_ID));
				project.setCategoryID(JdbcUtility.getID(rs, Columns.CATEGORY_ID));
				project.setCreatedDate(rs.getTimestamp(Columns.CREATION_DATE));
				project.setCreatorID(JdbcUtility.getID(rs, Columns.CREATOR_ID));
				project.setDelegateID(JdbcUtility.getID(rs, Columns.CREATOR_DELEGATE_ID));
				project.setLocationID(JdbcUtility.getID(rs, Columns.LOCATION_ID));
				project.setIsTemplate(JdbcUtility.getBoolean(rs, Columns.IS_TEMPLATE));
				project.setModifiedDate(rs.getTimestamp(Columns.MOD_DATE));
				project.setStatusID(JdbcUtility.getID(rs, Columns.STATUS));
				project.setDueDate(rs.getTimestamp(Columns.DUE_DATE));
				project.setDueDateAttributeID(JdbcUtility.getString(rs, Columns.DUEDATE_ATTRIBUTE_ID));
				// The offset is stored in seconds and kept in milliseconds on the object: a stored
				// 86400 becomes 86400000. setupData divides by 1000 on the way back, dropping any
				// sub-second part.
				project.setDueDateOffset(rs.getLong(Columns.DUEDATE_OFFSET) * 1000L);

				project.setIsGroupPM(JdbcUtility.getBoolean(rs, Columns.GROUP_PM));
				project.setProjectCreationForm(ProjectCreationForm.loadProjectCreationFormData(rs, Columns.PROJECT_CREATION_FORM));
				project.setSrcProjectID(JdbcUtility.getID(rs, Columns.SRC_PROJECTID));
				project.setSrcTemplateID(JdbcUtility.getID(rs, Columns.SRC_TEMPLATEID));
				project.setDocLibTemplateID(JdbcUtility.getID(rs, Columns.DOC_LIB_TEMPLATE_ID));
				project.setDocLibTemplateType(JdbcUtility.getInt(rs, Columns.DOC_LIB_TEMPLATE_TYPE));
				project.setTemplateConfigID(JdbcUtility.getID(rs, Columns.TEMPLATE_CONFIG_ID));
				project.setAutoNamingPrefix(JdbcUtility.getString(rs, Columns.AUTONAME_PREFIX));
				project.setAutoNamingSuffix(JdbcUtility.getString(rs, Columns.AUTONAME_SUFFIX));
				project.setAutoNamingCounterLength(JdbcUtility.getInt(rs, Columns.AUTONAME_COUNTERLENGTH));
				project.setAutoNamingOption(JdbcUtility.getInt(rs, Columns.AUTONAME_OPTION));
				project.setRuleSetId(JdbcUtility.getString(rs, Columns.RULESET_COLLECTION_ID));

				project.setDocumentRenderingConfigXML(JdbcUtility.getBytes(rs, Columns.DOCRENDERING_SETUP_XML));

				// Resets the status-change flag after the status was set above, so a plain load is
				// not taken as a status change.
				project._isStatusModified = false;
				project.successfulUpdate();
				retval = true;
			}
			catch (SQLException ex) {
				_logger.log(Level.SEVERE, "ProjectDB:loadData", ex);
				throw ex;
			}
			catch (RuntimeException ex) {
			    _logger.log(Level.SEVERE, "ProjectDB:loadData", ex);
			    throw ex;
	        }
		}
		return retval;
	}

	/**
	 * Reads a project and a user from the same joined view row: the project through the
	 * two-argument overload, then the user through UserDB. It returns true whenever no exception
	 * is thrown, even if the project part reported false.
	 */
	public boolean loadDataFromView(ResultSet rs, BaseObject project, User user) throws Exception {
		boolean retval = false;
		try {
			// first load project
			if (loadDataFromView(rs, project)) {
				project.successfulUpdate();
			}
			UserDB userDB = new UserDB();
			// then load user
			userDB.loadDataFromView(rs, user);
			user.successfulUpdate();
			retval = true;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadDataFromView", ex);
			throw ex;
		}
		return retval;
	}

	/**
	 * Reads only the basic view columns; the creation form, source IDs, doc library template and
	 * autonaming fields stay unset.
	 */
	public boolean loadDataFromView(ResultSet rs, BaseObject project) throws SQLException {
		return loadDataFromView(rs, project, false);
	}

	/**
	 * Fills a Project from the P_-prefixed columns of a view row; ID, deleted flag and
	 * last-modified time are read here rather than by a base class. The extra columns are read
	 * only when loadExtraData is true, so the query must select them in that case. The thumbnail
	 * remote ID, template config, rule set and rendering XML are never read from a view.
	 */
	public boolean loadDataFromView(ResultSet rs, BaseObject object, boolean loadExtraData) throws SQLException {
		boolean retval = false;
		Project project = (Project) object;
		try {
			project.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			project.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
			project.setModTimeStamp(rs.getTimestamp(ViewColumns.Last_Modified));
			project.setName(JdbcUtility.getString(rs, ViewColumns.NAME));
			project.setDescription(JdbcUtility.getString(rs, ViewColumns.DESCRIPTION));
			project.setEncodedThumbnailUrl(JdbcUtility.getString(rs, ViewColumns.THUMBNAIL_URL));
			project.setSalespersonID(JdbcUtility.getID(rs, ViewColumns.SALESPERSON_ID));
			project.setCustomerID(JdbcUtility.getID(rs, ViewColumns.CUSTOMER_ID));
			project.setManagerID(JdbcUtility.getID(rs, ViewColumns.MANAGER_ID));
			project.setCategoryID(JdbcUtility.getID(rs, ViewColumns.CATEGORY_ID));
			project.setCreatedDate(rs.getTimestamp(ViewColumns.CREATION_DATE));
			project.setCreatorID(JdbcUtility.getID(rs, ViewColumns.CREATOR_ID));
			project.setDelegateID(JdbcUtility.getID(rs, ViewColumns.CREATOR_DELEGATE_ID));
			project.setModifiedDate(rs.getTimestamp(ViewColumns.MOD_DATE));
			project.setLocationID(JdbcUtility.getID(rs, ViewColumns.LOCATION_ID));
			project.setIsTemplate(JdbcUtility.getBoolean(rs, ViewColumns.IS_TEMPLATE));
			project.setStatusID(JdbcUtility.getID(rs, ViewColumns.STATUS));
			project.setDueDate(rs.getTimestamp(ViewColumns.DUE_DATE));
			project.setDueDateAttributeID(JdbcUtility.getString(rs, ViewColumns.DUEDATE_ATTRIBUTE_ID));
			// Same seconds-to-milliseconds conversion as in loadData.
			project.setDueDateOffset(rs.getLong(ViewColumns.DUEDATE_OFFSET) * 1000L);
			
			project.setIsGroupPM(JdbcUtility.getBoolean(rs, ViewColumns.GROUP_PM));

			if ( loadExtraData ){
				project.setProjectCreationForm(ProjectCreationForm.loadProjectCreationFormData(rs, ViewColumns.PROJECT_CREATION_FORM));
				project.setSrcProjectID(JdbcUtility.getID(rs, ViewColumns.SRC_PROJECTID));
				project.setSrcTemplateID(JdbcUtility.getID(rs, ViewColumns.SRC_TEMPLATEID));
				project.setDocLibTemplateID(JdbcUtility.getID(rs, ViewColumns.DOC_LIB_TEMPLATE_ID));
				project.setDocLibTemplateType(JdbcUtility.getInt(rs,ViewColumns.DOC_LIB_TEMPLATE_TYPE));
				project.setAutoNamingPrefix(JdbcUtility.getString(rs, ViewColumns.AUTONAME_PREFIX));
				project.setAutoNamingSuffix(JdbcUtility.getString(rs, ViewColumns.AUTONAME_SUFFIX));
				project.setAutoNamingCounterLength(JdbcUtility.getInt(rs, ViewColumns.AUTONAME_COUNTERLENGTH));
				project.setAutoNamingOption(JdbcUtility.getInt(rs, ViewColumns.AUTONAME_OPTION));
			}

			project._isStatusModified = false;
			project.successfulUpdate();
			retval = true;
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadDataFromView", ex);
			throw ex;
		}
		catch (RuntimeException ex) {
		    _logger.log(Level.SEVERE, "ProjectDB:loadDataFromView", ex);
		    throw ex;
        }
		return retval;
	}


	/**
	 * Reads only P_Id from a view row, for callers that need nothing but project IDs.
	 */
	public static String loadProjectIDData(ResultSet rs) throws SQLException {
		String result = "";
		try {
			result = JdbcUtility.getID(rs, ViewColumns.ID);
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectIDData", e);
			throw e;
		}
		return result;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Queues the project for a bulk load through the FetchHandler instead of querying now;
	 * ProjectFetcher supplies the table name and creates the Project objects for fetched rows.
	 */
	public FetchResult<Project> load(FetchHandler fh, AppContext ctx, String Id) {
		return fh.requestItem(ctx, Id, new ProjectFetcher());
	}

	private class ProjectFetcher extends BaseObjectDBFetcher<Project> {

		public ProjectFetcher() {
			super(TABLENAME);
		}

		@Override
		protected Project makeItem() {
			return new Project();
		}
	}

	/**
	 * Plain update that always touches the modified date after the row is written.
	 */
	public void update(AppContext ctx, BaseObject base) throws SQLException, NameConflictException, Exception {
		boolean changeModifiedDate = true;
		update(ctx, base, changeModifiedDate);
	}

	/**
	 * Decides whether managerID may manage a project; a value not in ID format is rejected at
	 * once. A user must hold the project-manager role or be an admin, and must be neither deleted
	 * nor inactive. A group must not be deleted and must have at least one member user who is a
	 * project manager or admin; the first such member ends the search. A group whose member list
	 * fails to load is rejected.
	 */
	private boolean isValidProjectManager(AppContext ctx, String managerID, boolean managerIsGroup) throws SQLException{
		if(!IdGenerator.isIDFormat(managerID)){
			return false;
		}
		UserDB userDB = new UserDB();
		if(!managerIsGroup){
			if(!userDB.isProjectManager(ctx, managerID, new UserRole()) && !userDB.isAdmin(ctx,managerID)){
				return false;
			}
			User user = new User();
			userDB.load(ctx, managerID , user);
			if(user.isDeleted() || !user.isActiveUser()){
				return false;
			}
			else{
				return true;
			}
		}
		else{
			GroupDB groupDB = new GroupDB();
			Group group = new Group();
			groupDB.load(ctx, managerID, group);

			if(group.isDeleted()){
				// group for PM is deleted/missing
				return false;
			}

			Vector<UserInGroup> userMembersList = new Vector<UserInGroup>();
			if(groupDB.loadUserList(ctx, managerID, userMembersList, null, true, false, true)){
				for (UserInGroup userInGroup: userMembersList) {
					String userID = userInGroup.getUserID();
					if(userDB.isProjectManager(ctx, userID, new UserRole()) || userDB.isAdmin(ctx,userID)){
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * The stored record is loaded first so the manager is checked only when it differs from the
	 * saved one: a project whose unchanged manager has since lost the role can still be saved. A
	 * changed manager that fails isValidProjectManager raises InvalidProjectManager before
	 * anything is written. The row update runs before the optional modified-date update.
	 */
	public void update(AppContext ctx, BaseObject base, boolean changeModifiedDate) throws SQLException, NameConflictException, Exception {

		// check that an user or group selected as PM is still valid
		Project existingProject = new Project();
		load(ctx, base.getObjectID(), existingProject);

		String newManagerID = ((Project) base).getManagerID();
		boolean newManagerGroup = ((Project) base).isGroupPM();

		if(!existingProject.isProjectManager(newManagerID, newManagerGroup)){
			// Project Manager selected was changed
			if(!isValidProjectManager(ctx, newManagerID, newManagerGroup)){
				throw new InvalidProjectManager();
			}
		}

    	super.update(ctx, TABLENAME, base);
    	if (changeModifiedDate) {
    		updateModifiedDate(ctx, base.getObjectID());
    	}
	}

	/**
	 * Touches both last_modified and Modified_date on the one row whose ID matches, leaving every
	 * other column as it is.
	 */
	public void updateModifiedDate(AppContext ctx, String projectID) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		try {
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addTimestampField("last_modified");
			formatter.addTimestampField(Columns.MOD_DATE);
			formatter.addIdWhereField(projectID, "ID", (short) 1);
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		}
		catch (SQLException ex) {
		    _logger.log(Level.SEVERE, "ProjectDB:updateModifiedDate", ex);
		    throw ex;
		}
		catch (Exception ex) {
		    _logger.log(Level.SEVERE, "ProjectDB:updateModifiedDate", ex);
		    throw ex;
        }
		finally {
			try {
				if (s != null) {
					s.close();
				}
			}
			catch (SQLException e) {
			}
		}
	}

	/**
	 * Validates and writes the bare project row in a fixed order: the template config flag is set,
	 * the [ID counter gets its random tag, the tagged name's length is checked, the name must be
	 * unused, and the manager must be present and valid. A missing manager is reported as
	 * NameConflictException, an invalid one as InvalidProjectManager. The object ID is nulled
	 * before insert; setupData writes creation date, creator and delegate only when the ID is not
	 * in ID format.
	 */
	public void minimalInsert(AppContext ctx, String id, Project project) throws SQLException, Exception, NameConflictException {
		if(IdGenerator.isIDFormat(project.getTemplateConfigID())){
			project.setTemplateConfigID(true);
		}
		// Tagging runs before the length and existence checks, so both see the tagged name; the
		// random tag keeps a second project built from the same pattern from clashing with one
		// whose counter is not resolved yet.
		addSmartnameIdentifierToName(project);
		String projectName = project.getName();
		checkNameLength(ctx, projectName);
		if (super.existByName(ctx, TABLENAME, Columns.NAME, project.getName())) {
			throw new NameConflictException("Name is in use.");
		}
		if(!IdGenerator.isIDFormat(project.getManagerID())){
			throw new NameConflictException("Project manager is empty.");
		}
		else{
			// check that an user or group selected as PM is still valid
			if(!isValidProjectManager(ctx, project.getManagerID(), project.isGroupPM())){
				throw new InvalidProjectManager();
			}
		}
		// When the creation form marks the creator as salesperson, the creator replaces any
		// salesperson already set.
		if(project.getProjectCreationForm().getIsProjectCreatorSalesPerson()){
			project.setSalespersonID(project.getCreatorID());
		}
		project.setObjectID(null);
    	super.insert(ctx, TABLENAME, id, project);
	}

	/**
	 * Inserts the project, then handles settings that depend on whether it was copied from a
	 * source project. Without a source ID in ID format, a WC_PROJECT_AUTONAME_FORCE profile value
	 * of "0" turns project autonaming off and rewrites the row, and one doc-type autonaming record
	 * is inserted per default setting. With a source project, only the rule-set ID carried on the
	 * object is written.
	 */
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException {

		minimalInsert(ctx, Id, (Project)base);

		String sourceProjectID = ((Project)base).getSrcProjectID();

		if(!IdGenerator.isIDFormat(sourceProjectID)){
			ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
			String autoNameBlankProjects = profileDefaultDB.loadKey(ctx, "WC_PROJECT_AUTONAME_FORCE");
			if(autoNameBlankProjects != null && autoNameBlankProjects.equals("0")){
				((Project)base).setAutoNamingOption(0);
				super.update(ctx, TABLENAME, base);
			}

			String autoNameOption = profileDefaultDB.loadKey(ctx, "WC_DOCTYPE_AUTONAME_BLANK_PROJECT");
			String categoryOption = profileDefaultDB.loadKey(ctx, "WC_DOCTYPE_CATEGORY_BLANK_PROJECT");
			String startTaskNewOption = profileDefaultDB.loadKey(ctx, "WC_DOCTYPE_STARTTASK_NEW_BLANK_PROJECT");
			String startTaskVersionOption = profileDefaultDB.loadKey(ctx, "WC_DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT");

			// Each doc-type option starts at 2 and drops to 0 only when its profile key holds
			// exactly "0"; a missing key or any other value keeps 2. For example
			// WC_DOCTYPE_CATEGORY_BLANK_PROJECT = "1" leaves the category option at 2.
			int autoDocNameOption = 2;
			int autoDocCategoryOption = 2;
			int startDocTaskNewOption = 2;
			int startDocTaskVersionOption = 2;

			if(autoNameOption != null && autoNameOption.equals("0")){
				autoDocNameOption = 0;
			}
			if(categoryOption != null && categoryOption.equals("0")){
				autoDocCategoryOption = 0;
			}
			if(startTaskNewOption != null && startTaskNewOption.equals("0")){
				startDocTaskNewOption = 0;
			}
			if(startTaskVersionOption != null && startTaskVersionOption.equals("0")){
				startDocTaskVersionOption = 0;
			}

			DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();

			// Each default setting gets the four options above and its own index from the ID
			// generator before insert; a null result inserts nothing.
			Vector<DocTypeAutonaming> docTypeSettings = docTypeAutonamingDB.initializeDefaultDocTypeSettings(ctx, Id);
			if (docTypeSettings != null) {

				for(DocTypeAutonaming docTypeSetting : docTypeSettings){
					docTypeSetting.setAutoNameOption(autoDocNameOption);
					docTypeSetting.setCategoryOption(autoDocCategoryOption);
					docTypeSetting.setStartTaskNewOption(startDocTaskNewOption);
					docTypeSetting.setStartTaskVersionOption(startDocTaskVersionOption);

					String idString = ctx.getIdGenerator().getNextDocTypeAutoNamingIndex(ctx.getSiteID());
					docTypeAutonamingDB.insert(ctx, idString, docTypeSetting);
				}

			}
		}
		else{
			// A value not in ID format is written as null by updateProjectRuleSet.
			updateProjectRuleSet(ctx, Id, ((Project)base).getRuleSetId());
		}

	}

	// Appends a random identifier to the counter of an autoincrement iterator name:
	// 'nameA[ID5]' becomes 'nameA[ID5:<hex identifier>]'
	private void addSmartnameIdentifierToName(Project project){
		String projectName = project.getName();
		if(projectName != null){
			// Only the first "[ID" (any case) is tagged, and only when a "]" follows it:
			// "Job[id3]-[ID2]" becomes "Job[id3:<hex>]-[ID2]". A name without a closing bracket
			// after it is left unchanged.
			int startindex = projectName.toUpperCase().indexOf("[ID");
			if(startindex>-1){
				int endindex = projectName.indexOf("]", startindex);
				if(endindex>-1){
					String counter = projectName.substring(startindex,endindex);

					// generate hex identifier
					String identifier = HashUtil.long2hex(ThreadLocalResources.getLocalSecureRandom().nextLong());

					counter += ":" + identifier;
					String newName = projectName.substring(0,startindex) + counter + projectName.substring(endindex);
					project.setName(newName);

				}
			}
		}
	}

	/**
	 * Replaces the counter in the project's name with the next free number and saves it, holding a
	 * lock for the text before "[ID" so resolutions of the same prefix run one at a time. With a
	 * SubTransaction the lock stays held until that transaction reports a real commit or an
	 * exception, and the listener releases it; without one, the connection is committed here and
	 * the lock released in finally. Names without "[ID" take no lock and are left as they are.
	 */
	public void resolveSmartNameIterator(final AppContext ctx, final Project project, SubTransaction t) throws NameConflictException, Exception {

		String projectName = project.getName();
		if(projectName != null) {
			if(projectName.toUpperCase().indexOf("[ID") > -1){
				final String prefix = projectName.substring(0,projectName.toUpperCase().indexOf("[ID"));

				// Blocks until any other thread resolving the same prefix has released it; the
				// lock is reentrant, so a nested call on the same thread does not block itself.
				final ReentrantLock lock = projectLocks.getUnchecked(prefix);
				lock.lock();

				_logger.log(Level.FINE,"Obtained lock {0}",prefix);

				// register a transaction listener if needed, that will try release the lock
				if(t != null) {
					try {
						// The listener asks only for COMMIT events; a commit whose info is not
						// real leaves the lock held for a later real commit.
						t.addListener(new TransactionEventListener() {
							public void commitEvent(com.dorviza.webcenter.src.util.sql.TransactionEventListener.CommitInfo info) {

								if (info.real()) {
									_logger.log(Level.FINE,"Will try release lock {0}",prefix);
									// isHeldByCurrentThread guards every unlock because several
									// paths may try to release the same lock, and unlock by a
									// thread that does not hold it throws
									// IllegalMonitorStateException.
									if (lock.isHeldByCurrentThread()) {
										lock.unlock();
										_logger.log(Level.FINE,"Unlocked {0}",prefix);
									}
								}
							}

							public void exception(com.dorviza.webcenter.src.util.sql.TransactionEventListener.CommitInfo info, Exception e) {
								_logger.log(Level.FINE,"Will try release lock {0}",prefix);
								if (lock.isHeldByCurrentThread()) {
									lock.unlock();
									_logger.log(Level.FINE,"Unlocked {0}",prefix);
								}
							}

							@Override
							public com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type[] interest(){
								return new com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type[]{com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type.COMMIT};
							}
						});
					} catch (SQLException e) {
						// since this is no longer a real transaction, the lock needs to be released now
						_logger.log(Level.SEVERE,"Exception while registering commit listener. Will try release lock {0}",prefix);
						if (lock.isHeldByCurrentThread()) {
							lock.unlock();
							_logger.log(Level.FINE,"Unlocked {0}",prefix);
						}
					}
				}
				try {
					// start the calculation of a new atomic name
					projectName = resolveProjectSmartNameIterator(ctx, projectName);
					// The resolved name is length-checked again before it is saved; a name that is
					// too long throws, which frees the lock in the catch below.
					checkNameLength(ctx, projectName);
					project.setName(projectName);
					_logger.log(Level.FINE,"New project name is {0}",projectName);
					// update revalidates the manager and touches the modified date, so a failure
					// there also lands in the catch and releases the lock before rethrowing.
					update(ctx, project);
				} catch (Exception e) {
					_logger.log(Level.SEVERE,"Exception while doing resolving/updating", e);
					_logger.log(Level.FINE,"Will try release lock {0}",prefix);
					if (lock.isHeldByCurrentThread()) {
						lock.unlock();
						_logger.log(Level.FINE,"Unlocked {0}",prefix);
					}
					throw e;
				}
				// then commit the transaction of this operation when needed and release the lock
				if(t != null) {
					// This commit is the event the listener registered above waits for before
					// releasing the lock.
					t.commit();
				} else {
					try {
						// Commits only when auto-commit is off; with auto-commit on, the update is
						// already durable under JDBC rules.
						if (ctx.getConnection() != null && !ctx.getConnection().getAutoCommit()) {
							ctx.getConnection().commit();
						}
					} finally {
						_logger.log(Level.FINE, "Will try release lock {0}", prefix);
						if (lock.isHeldByCurrentThread()) {
							lock.unlock();
							_logger.log(Level.FINE, "Unlocked {0}", prefix);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs without a SubTransaction, so the connection is committed and the lock released inside
	 * the call.
	 */
	public void resolveSmartNameIterator(AppContext ctx, Project project) throws SQLException, Exception, NameConflictException {
		resolveSmartNameIterator(ctx, project, null);
	}

	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	/**
	 * Builds the select list for table reads after the base class's columns, joined by commas with
	 * none after the last. Every column that loadData reads must appear here, or the read by name
	 * fails.
	 */
	protected void setupResultFields(StringBuilder fields) {
		super.setupResultFields(fields);
		fields.append(",");
		fields.append(Columns.NAME).append(',');
		fields.append(Columns.MANAGER_ID).append(',');
		fields.append(Columns.DESCRIPTION).append(',');
		fields.append(Columns.THUMBNAIL_URL).append(',');
		fields.append(Columns.THUMBNAIL_REMOTE_ID).append(',');
		fields.append(Columns.IS_TEMPLATE).append(',');
		fields.append(Columns.CUSTOMER_ID).append(',');
		fields.append(Columns.LOCATION_ID).append(',');
		fields.append(Columns.SALESPERSON_ID).append(',');
		fields.append(Columns.MOD_DATE).append(',');
		fields.append(Columns.CATEGORY_ID).append(',');
		fields.append(Columns.CREATION_DATE).append(',');
		fields.append(Columns.CREATOR_ID).append(',');
		fields.append(Columns.CREATOR_DELEGATE_ID).append(',');
		fields.append(Columns.STATUS).append(',');
		fields.append(Columns.IS_ACTIVE).append(',');
		fields.append(Columns.DUE_DATE).append(',');
		fields.append(Columns.DUEDATE_ATTRIBUTE_ID + ",");
		fields.append(Columns.DUEDATE_OFFSET + ",");
		fields.append(Columns.GROUP_PM ).append(',');
		fields.append(Columns.PROJECT_CREATION_FORM).append(',');
		fields.append(Columns.SRC_PROJECTID).append(',');
		fields.append(Columns.SRC_TEMPLATEID).append(',');
		fields.append(Columns.DOC_LIB_TEMPLATE_ID).append(',');
		fields.append(Columns.DOC_LIB_TEMPLATE_TYPE).append(',');
	    fields.append(Columns.AUTONAME_PREFIX).append(',');
	    fields.append(Columns.AUTONAME_SUFFIX).append(',');
	    fields.append(Columns.AUTONAME_COUNTERLENGTH).append(',');
	    fields.append(Columns.AUTONAME_OPTION).append(',');
	    fields.append(Columns.TEMPLATE_CONFIG_ID).append(',');
	    fields.append(Columns.RULESET_COLLECTION_ID).append(',');
	    fields.append(Columns.DOCRENDERING_SETUP_XML);
	}

	/**
	 * Select list for the all-projects view: history entries with their operator and delegator,
	 * then project and user columns, none marked distinct. Database type 1 also selects rownum.
	 */
	protected void setupViewAllResultFields(SqlSelectFormatter formatter)
	{
		ProjectHistoryDB.setupViewResultFields(formatter, false);
		ProjectHistoryDB.setupViewOperatorResultFields(formatter, false);
		ProjectHistoryDB.setupViewDelegatorResultFields(formatter, false);
		setupViewResultFields(formatter, false);
		UserDB.setupViewResultFields(formatter, false);
		if(formatter.getDBType()==1){
			formatter.addResultField("rownum");
		}
	}

	/**
	 * Adds the basic P_ columns that loadDataFromView reads when loadExtraData is false; callers
	 * loading extra data must add those columns themselves. It is static so other DB classes can
	 * place project columns in their own joins.
	 */
	public static void setupViewResultFields(SqlSelectFormatter formatter, boolean setDistinct) {
		formatter.setDistinct(setDistinct);
		formatter.addResultField(ViewColumns.ID);
		formatter.addResultField(ViewColumns.NAME);
		formatter.addResultField(ViewColumns.Deleted);
		formatter.addResultField(ViewColumns.Last_Modified);
		formatter.addResultField(ViewColumns.MANAGER_ID);
		formatter.addResultField(ViewColumns.DESCRIPTION);
		formatter.addResultField(ViewColumns.THUMBNAIL_URL);
		formatter.addResultField(ViewColumns.IS_TEMPLATE);
		formatter.addResultField(ViewColumns.CUSTOMER_ID);
		formatter.addResultField(ViewColumns.SALESPERSON_ID);
		formatter.addResultField(ViewColumns.LOCATION_ID);
		formatter.addResultField(ViewColumns.MOD_DATE);
		formatter.addResultField(ViewColumns.CATEGORY_ID);
		formatter.addResultField(ViewColumns.CREATION_DATE);
		formatter.addResultField(ViewColumns.CREATOR_ID);
		formatter.addResultField(ViewColumns.CREATOR_DELEGATE_ID);
		formatter.addResultField(ViewColumns.STATUS);
		formatter.addResultField(ViewColumns.DUE_DATE);
		formatter.addResultField(ViewColumns.DUEDATE_ATTRIBUTE_ID);
		formatter.addResultField(ViewColumns.DUEDATE_OFFSET);
		formatter.addResultField(ViewColumns.GROUP_PM );
	}

	/**
	 * Copies the project into the formatter for both insert and update. Creation date, creator and
	 * delegate are written only when the object ID is not in ID format, so updates never overwrite
	 * them; the delegate is also skipped when not in ID format. Any exception is logged and not
	 * rethrown, so the formatter keeps the fields added before the failure.
	 */
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		try {
			formatter.addStringField(Columns.NAME, ((Project)object).getName(), false);
			formatter.addStringField(Columns.DESCRIPTION, ((Project)object).getDescription(), false);
			formatter.addIdField(Columns.SALESPERSON_ID, ((Project)object).getSalespersonID());
			formatter.addIdField(Columns.CUSTOMER_ID, ((Project)object).getCustomerID());
			formatter.addIdField(Columns.MANAGER_ID, ((Project)object).getManagerID());
			formatter.addIdField(Columns.CATEGORY_ID, ((Project)object).getCategoryID());
			if ( !IdGenerator.isIDFormat(object.getObjectID()) ){
				formatter.addTimestampField(Columns.CREATION_DATE, ((Project)object).getCreatedDate());
				formatter.addIdField(Columns.CREATOR_ID, ((Project)object).getCreatorID());
				if(IdGenerator.isIDFormat(((Project)object).getCreatorDelegateID())){
					formatter.addIdField(Columns.CREATOR_DELEGATE_ID, ((Project)object).getCreatorDelegateID());
				}
			}
			formatter.addIdField(Columns.LOCATION_ID, ((Project)object).getLocationID());
			formatter.addBooleanField(Columns.IS_TEMPLATE, ((Project)object).isTemplate());
			formatter.addTimestampField(Columns.MOD_DATE, ((Project)object).getModTimeStamp());
			formatter.addBooleanField("Deleted", object.isDeleted());
			String statusID = ((Project)object).getStatusID();
			// A null or empty status falls back to a fixed default status ID, which is also set on
			// the object so it matches the stored row.
			if ( statusID == null || statusID.length() == 0 ){
				statusID = "00001_0000000001";
				((Project)object).setStatusID(statusID);
			}
			formatter.addIdField(Columns.STATUS, statusID);
			formatter.addTimestampField(Columns.DUE_DATE, ((Project)object).getDueDate());
			formatter.addIdField(Columns.DUEDATE_ATTRIBUTE_ID, ((Project)object).getDueDateAttributeID());
			// Milliseconds back to stored seconds: 90061500 ms is written as 90061.
			formatter.addIntField(Columns.DUEDATE_OFFSET, (int) (((Project) object).getDueDateOffset() / 1000L));
			formatter.addBooleanField(Columns.GROUP_PM, ((Project)object).isGroupPM());
			formatter.addStringField(Columns.PROJECT_CREATION_FORM, ProjectCreationForm.getDatabaseValue(((Project)object).getProjectCreationForm()), false);
			formatter.addIdField(Columns.SRC_PROJECTID, ((Project)object).getSrcProjectID());
			formatter.addIdField(Columns.SRC_TEMPLATEID, ((Project)object).getSrcTemplateID());
			formatter.addIdField(Columns.DOC_LIB_TEMPLATE_ID, ((Project)object).getDocTemplateLibraryID());
			formatter.addIntField(Columns.DOC_LIB_TEMPLATE_TYPE, ((Project)object).getDocTemplateLibraryType());
			// The template config column is written only when flagged as modified, so ordinary
			// updates leave the stored value alone.
			if(((Project)object).getTemplateConfigIDModified()){
				formatter.addIdField(Columns.TEMPLATE_CONFIG_ID, ((Project)object).getTemplateConfigID());
			}
			// Counter length, prefix and suffix apply only to option 1; under it a null or empty
			// prefix or suffix is stored as an empty string. For any other option the prefix and
			// suffix are stored empty and the counter length is not written.
			formatter.addIntField(Columns.AUTONAME_OPTION, ((Project)object).getAutoNameOption());
			if(((Project)object).getAutoNameOption() == 1){
				formatter.addIntField(Columns.AUTONAME_COUNTERLENGTH, ((Project)object).getAutoNameCounterLength());
				if(((Project)object).getAutoNamePrefix() != null && ((Project)object).getAutoNamePrefix().length() > 0){
					formatter.addStringField(Columns.AUTONAME_PREFIX, ((Project)object).getAutoNamePrefix(), false);
				}else{
					formatter.addStringField(Columns.AUTONAME_PREFIX, "", false);
				}

				if(((Project)object).getAutoNameSuffix() != null && ((Project)object).getAutoNameSuffix().length() > 0){
					formatter.addStringField(Columns.AUTONAME_SUFFIX, ((Project)object).getAutoNameSuffix(), false);
				}else{
					formatter.addStringField(Columns.AUTONAME_SUFFIX, "", false);
				}
			}else{
				formatter.addStringField(Columns.AUTONAME_PREFIX, "", false);
				formatter.addStringField(Columns.AUTONAME_SUFFIX, "", false);
			}
		}catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectDB:setupData", ex);
		}
	}

	/**
	 * Saves the project's child lists, touching only items flagged as modified; each DB helper is
	 * created on the first such item. Loaded items are updated and new ones inserted with an ID
	 * from the generator, the project ID filled in when blank. Deleting a folder or document also
	 * soft-deletes the underlying document when at most one project uses it. It ends by refreshing
	 * document-reference attributes if the status just became active.
	 */
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, NameConflictException, Exception {

		// save updated/inserted user member list
		ProjectUserMemberDB userMemberDB = null;
		for( ProjectUserMember pum : ((Project)object).getUserMemberList()){
			if (null != pum && pum.isModified()) {
				if (null == userMemberDB) {
					userMemberDB = new ProjectUserMemberDB();
				}
				if (pum.isLoaded()) {
					userMemberDB.update(ctx, pum);
				} else {
					// checks to make sure a new UserMember record is needed
					ProjectUserMember existingUserMember = userMemberDB.findUserMemberWithRole(ctx, object.getObjectID(), pum.getUserMemberID(), pum.getRoleID(), false);
					// An unsaved member may match an existing row for the same user and role: a
					// deleted match is revived by copying its identity and clearing the deleted
					// flag, while a live match means the member already exists and nothing is
					// written.
					if(existingUserMember != null && existingUserMember.isLoaded()){
						if(existingUserMember.isDeleted()){
							pum.copy(existingUserMember);
							pum.setDeleted(false);
							userMemberDB.update(ctx, pum);
						}
					}else{
						String id = ctx.getIdGenerator().getNextProjectUserMemberID(ctx.getSiteID());

						if (!StringUtils.checkForValue(pum.getProjectID())){
							pum.setProjectID(object.getObjectID());
						}

						userMemberDB.insert(ctx, id, pum);
					}
				}
			}
		}

		// Save updated/inserted group member list
		ProjectGroupMemberDB groupMemberDB = null;
		for( ProjectGroupMember pgm : ((Project)object).getGroupMemberList()){
			if (null != pgm && pgm.isModified()) {
				if (null == groupMemberDB) {
					groupMemberDB = new ProjectGroupMemberDB();
				}

				if (pgm.isLoaded()) {
					groupMemberDB.update(ctx, pgm);
				} else {
					// checks to make sure a new GroupMember record is needed
					ProjectGroupMember existingPGM = groupMemberDB.findGroupProjectMemberWithRole(ctx, object.getObjectID(), pgm.getGroupMemberID(), pgm.getRoleID(), false);
					if(existingPGM != null && existingPGM.isLoaded()){
						// check to see if it's a deleted record that should be recreated or a duplicating record
						if(existingPGM.isDeleted() || !pgm.getAssigneeID().equalsIgnoreCase(existingPGM.getAssigneeID())){
							pgm.copy(existingPGM);
							pgm.setDeleted(false);
							groupMemberDB.update(ctx, pgm);
						}
					}else{

						String id = ctx.getIdGenerator().getNextProjectGroupMemberID(ctx.getSiteID());

						if (!StringUtils.checkForValue(pgm.getProjectID())){
							pgm.setProjectID(object.getObjectID());
						}

						groupMemberDB.insert(ctx, id, pgm);
					}
				}
			}
		}

		ProjectCharacteristicDB characteristicDB = null;
		// The characteristic list is an Optional; an empty one saves nothing.
		for (ProjectCharacteristic pc : ((Project)object).getCharacteristicList().orElse(java.util.Collections.emptyList())) {
			if (null != pc && pc.isModified()) {
				if (null == characteristicDB) {
					characteristicDB = new ProjectCharacteristicDB();
				}
				if (pc.isLoaded()) {
					characteristicDB.update(ctx, pc);
				} else {
					String id = ctx.getIdGenerator().getNextProjectCharacteristicID(ctx.getSiteID());
					if (pc.getProjectID().length() == 0) {
						pc.setProjectID(object.getObjectID());
					}
					characteristicDB.insert(ctx, id, pc);
				}
			}
		}

		// Attributes are saved in one call, and only when the list holds at least one entry.
		if ( !VectorUtils.isEmptyOrNull(((Project)object).getAttributeList()) ) {
			saveProjectAttributes(ctx, object.getObjectID(), ((Project)object).getAttributeList());
		}

		FolderDB folderDB = null;
		for (int i = 0; i < ((Project)object).getFolderList().size(); i++) {
			Folder pf = ((Project)object).getFolderList().elementAt(i);
			if (null != pf && pf.isModified()) {
				if (null == folderDB) {
					folderDB = new FolderDB();
				}
				// Every modified folder is stamped with this project's ID before it is updated or
				// inserted.
				pf.setProjectID(((Project)object).getObjectID());
				if (pf.isLoaded()) {
					if(pf.isDeleted()){
						folderDB.markAsDeleted(ctx, pf.getObjectID());
					}
					else {
						folderDB.update(ctx, pf);
					}
					// Deleting a folder cascades to its documents: each is soft-deleted only when
					// no more than one project uses it, so a document also used by another project
					// yields two IDs and is kept.
					if (pf.isDeleted()) {
						ProjectDocMgrDB pdm = new ProjectDocMgrDB();
						ProjectMgrDB pdmDB = new ProjectMgrDB();
						Vector<String> projectIdList = new Vector<String>(5,5);
						Vector<String> docIdList = new Vector<String>(5,5);
						pdm.loadFolderDocList(ctx, pf.getProjectID(), pf.getObjectID(), docIdList);
						for (int j = 0; j < docIdList.size(); j++) {
							String docId = docIdList.elementAt(j);
							pdmDB.loadIDsOfProjectsUsingDocument(ctx, docId, projectIdList);
							if (projectIdList.size() <= 1) {
								DocumentDB docDB = new DocumentDB();
								docDB.markAsDeleted(ctx, docId);
							}
						}
					}
				} else {
					String id = ctx.getIdGenerator().getNextProjectFolderID(ctx.getSiteID());
					if (pf.getProjectID().length() == 0) {
						pf.setProjectID(object.getObjectID());
					}
					folderDB.insert(ctx, id, pf);
				}
			}
		}

		ProjectDocDB projectDocDB = null;
		for (int i = 0; i < ((Project)object).getDocumentList().size(); i++) {
			ProjectDoc pd = ((Project)object).getDocumentList().elementAt(i);
			if (null != pd && pd.isModified()) {
				if (null == projectDocDB) {
					projectDocDB = new ProjectDocDB();
				}
				if (pd.isLoaded()) {
					projectDocDB.update(ctx, pd);
					// Same rule as for folders: a deleted link removes the document itself only
					// when it is used by at most one project.
					if (pd.isDeleted()) {
						ProjectMgrDB pdm = new ProjectMgrDB();
						Vector<String> projectIdList = new Vector<String>(5,5);
						pdm.loadIDsOfProjectsUsingDocument(ctx, pd.getDocumentID(), projectIdList);
						if (projectIdList.size() <= 1) {
							DocumentDB docDB = new DocumentDB();
							docDB.markAsDeleted(ctx, pd.getDocumentID());
						}
					}
				} else {
					String id = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
					if (pd.getProjectID().length() == 0) {
						pd.setProjectID(object.getObjectID());
					}
					projectDocDB.insert(ctx, id, pd);
				}
			}
		}


		ProjectDocBOMDB projectDocBomDB = null;
		for (int i = 0; i < ((Project)object).getDocBomDefinitionList().size(); i++) {
			ProjectDocBOM pdBom = ((Project)object).getDocBomDefinitionList().elementAt(i);
			if (null != pdBom && pdBom.isModified()) {
				if (null == projectDocBomDB) {
					projectDocBomDB = new ProjectDocBOMDB();
				}
				if (pdBom.isLoaded()) {
					projectDocBomDB.update(ctx, pdBom);
					// A deleted BOM definition is first updated and then marked deleted in
					// Project_Doc_Bom.
					if (pdBom.isDeleted()) {
						projectDocBomDB.markAsDeleted(ctx, pdBom.getObjectID(), "Project_Doc_Bom");
					}
				} else {
					String id = ctx.getIdGenerator().getNextProjDocBomIndex(ctx.getSiteID());
					if (pdBom.getProjectID().length() == 0) {
						pdBom.setProjectID(object.getObjectID());
					}
					projectDocBomDB.insert(ctx, id, pdBom);
				}
			}
		}

		// Only a status change to active triggers the document-reference refresh; other status
		// changes skip it.
		if(((Project)object).getStatusChangedToActive()){
			DocRefDependencyMgr docRefDependencyMgr = new DocRefDependencyMgr();
			docRefDependencyMgr.updateProjectDocRefAttributes(ctx, (Project)object);
		}

	}

	/**
	 * Soft-deletes the project and its dependents in a fixed order, with the project row itself
	 * last. Project documents, tasks, folders and discussion threads go through their own DB
	 * classes; the remaining tables are cleared by foreign key.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
	    DiscussionThreadMgrDB threadMgrDB =  new DiscussionThreadMgrDB();
        DiscussionThreadDB threadDB = new DiscussionThreadDB();
	    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
		markAsDeletedByForeignKey(ctx, Id, "Favorite_Projects");
		markAsDeletedByForeignKey(ctx, Id, "Project_Attributes");
		markAsDeletedByForeignKey(ctx, Id, "Project_Characteristics");
		markAsDeletedByForeignKey(ctx, Id, "Folder_User_Permissions");
		markAsDeletedByForeignKey(ctx, Id, "Folder_Group_Permissions");
		markAsDeletedByForeignKey(ctx, Id, "Project_User_Permissions");
		markAsDeletedByForeignKey(ctx, Id, "Project_Group_Permissions");
		// Runs before the Approval_Rule rows and the project's document links are marked deleted,
		// while those links are still in place to be loaded.
		handleMovedDocuments(ctx, Id);
		markAsDeletedByForeignKey(ctx, Id, "Approval_Rule");
		markAsDeletedByForeignKey(ctx, Id, "Project_User_Members");
		markAsDeletedByForeignKey(ctx, Id, "Project_Group_Members");
		markAsDeletedByForeignKey(ctx, Id, "Project_Thread_Messages");
		markAsDeletedByForeignKey(ctx, Id, "Project_Threads");

		ProjectDocMgrDB docDB = new ProjectDocMgrDB();
		docDB.markAsDeletedProjectDocs(ctx, Id, null);

		Vector<ProjectWcTaskView> projTasks = new Vector<ProjectWcTaskView>();
		(new ProjectWcTaskMgrDB()).loadProjectWcTasks(ctx, Id, projTasks, null);
		ProjectWcTaskView curTaskView;

		for( int i = 0; i < projTasks.size(); i++){
		    curTaskView = projTasks.elementAt(i);
		    // Each task is deleted on its own, with the project ID passed along.
		    taskDB.markAsDeleted(ctx, curTaskView.getObjectID(), Id);
		}

		markAsDeletedByForeignKey(ctx, Id, "Project_Doc_Bom");
		markAsDeletedByForeignKey(ctx, Id, "project_wc_event");
		markAsDeletedByForeignKey(ctx, Id, "Project_History");
		markAsDeletedByForeignKey(ctx, Id, "proj_folder_thumbnail_storage");

		Vector<Folder> folderList = new Vector<Folder>();
		FolderDB folderDB = new FolderDB();
		// Folders are deleted one at a time through FolderDB; a load that returns false skips this
		// step.
		if ( loadFolders(ctx, Id, folderList, null) ) {
			if ( folderList != null ) {
				for ( int i = 0; i < folderList.size(); i++ ) {
					Folder folder = folderList.elementAt(i);
					folderDB.markAsDeleted(ctx, folder.getObjectID());
				}
			}
		}

		markAsDeletedByForeignKey(ctx, Id, "PROJECT_WORKFLOW");
		markAsDeletedByForeignKey(ctx, Id, "DOCTYPE_AUTONAMING");
		markAsDeletedByForeignKey(ctx, Id, "Project_Creation_Roles_Setup");
		markAsDeletedByForeignKey(ctx, Id, "Cart_Item");
		markAsDeletedByForeignKey(ctx, Id, "Project_Relations");
		markAsDeletedByForeignKey(ctx, Id, "WC_Reports_Output_Setup");

    // delete all discussion related to project.
    List<com.dorviza.webcenter.discussions.DiscussionThread> projDiscussionThreadList  = threadMgrDB.loadDiscussionThreadsForContext(ctx, Id,
                                                                    com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType.PROJECT);
    // Only threads whose context is this project are loaded; a null or empty result deletes none.
    if ((null != projDiscussionThreadList) && (projDiscussionThreadList.size() > 0)) {
      for (com.dorviza.webcenter.discussions.DiscussionThread projThread : projDiscussionThreadList) {
        threadDB.markAsDeleted(ctx, projThread.getObjectID());
      }
    }
		markAsDeletedByForeignKey(ctx, Id, "Discussion_Mention");
		// The project row comes last, with its name column passed to the base helper.
		markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}

	// for documents that are also used in other projects, detaches the approval rules of their versions from this project
	private void handleMovedDocuments(AppContext ctx, String projectID) throws SQLException, Exception {
		// Makes one loadByDocumentId query per project document; a document with exactly one link
		// belongs only to this project and is skipped, while more than one link nulls the project
		// ID through the version ID.
		ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
		Vector<ProjectDoc> projectDocuments = new Vector<ProjectDoc>();
		projectDocMgrDB.loadByProjectId(ctx, projectID, projectDocuments);
		if ( !VectorUtils.isEmptyOrNull(projectDocuments) ) {
			for ( ProjectDoc projectDoc : projectDocuments ) {
				Vector<ProjectDoc> projectList = new Vector<ProjectDoc>();
				projectDocMgrDB.loadByDocumentId(ctx, projectDoc.getDocumentID(), projectList);
				if ( !VectorUtils.isEmptyOrNull(projectList) && projectList.size() > 1 ) {
					ComplexApprovalRuleDB.nullifyProjectIdByDocVersion(ctx, projectDoc.getVersionID());
				}
			}
		}
	}

	/**
	 * Maps a dependent table name, compared ignoring case, to the column holding the project ID
	 * and soft-deletes the matching rows through the base helper. Project_Folder and
	 * WC_Reports_Output_Setup also pass a name column. A table not listed leaves the map empty and
	 * nothing is deleted.
	 */
	private void markAsDeletedByForeignKey(AppContext ctx, String Id, String tableName) throws SQLException, Exception {
		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
		String column = "";
		if ( tableName.equalsIgnoreCase("Favorite_Projects") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Project_Attributes") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Project_Characteristics") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Folder_User_Permissions") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Folder_Group_Permissions") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Project_User_Permissions") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Project_Group_Permissions") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Project_User_Members") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Project_Group_Members") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Approval_Rule") ) {
			foriegnKeyTable.put("Project_ID", Id);
		} else if ( tableName.equalsIgnoreCase("Project_Task_User_Permissions") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Project_Task_Group_Permissions") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Project_Docs") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("Project_Folder") ) {
			foriegnKeyTable.put("Project_Id", Id);
    		column = "FolderName";
		} else if ( tableName.equalsIgnoreCase("Project_Thread_Messages") ) {
			foriegnKeyTable.put("Project_ID", Id);
		} else if ( tableName.equalsIgnoreCase("Project_Threads") ) {
			foriegnKeyTable.put("Project_ID", Id);
		} else if ( tableName.equalsIgnoreCase("Project_History") ) {
			foriegnKeyTable.put("Project_id", Id);
		} else if ( tableName.equalsIgnoreCase("project_wc_event") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if ( tableName.equalsIgnoreCase("PROJECT_WORKFLOW") ) {
			foriegnKeyTable.put("PROJECT_ID", Id);
		} else if ( tableName.equalsIgnoreCase("Project_Doc_Bom") ) {
			foriegnKeyTable.put("Project_Id", Id);
		} else if(tableName.equalsIgnoreCase("proj_folder_thumbnail_storage")){
			foriegnKeyTable.put("Project_ID", Id);
		} else if(tableName.equalsIgnoreCase("DOCTYPE_AUTONAMING")){
			foriegnKeyTable.put("Project_ID", Id);
		} else if(tableName.equalsIgnoreCase("Project_Creation_Roles_Setup")){
			foriegnKeyTable.put("Project_Id", Id);
		} else if(tableName.equalsIgnoreCase("Cart_Item")){
			foriegnKeyTable.put("Project_Id", Id);
		} else if(tableName.equalsIgnoreCase("Project_Relations")){
			// A relation references the project from either side, so rows where it is the child
			// are deleted first, then the map is cleared and reused for rows where it is the
			// parent.
			foriegnKeyTable.put("Child_Project_Id", Id);
			markAsDeletedByForeignKey(ctx, foriegnKeyTable, tableName, column, false);
			foriegnKeyTable.clear();
			foriegnKeyTable.put("Parent_Project_Id", Id);
		}  else if(tableName.equalsIgnoreCase("WC_Reports_Output_Setup")){
            foriegnKeyTable.put("Project_ID", Id);
            column = "Name";
        } else if ( tableName.equalsIgnoreCase("Discussion_Mention") ) {
			foriegnKeyTable.put("Project_ID", Id);
		}


		if (!foriegnKeyTable.isEmpty()){
			markAsDeletedByForeignKey(ctx, foriegnKeyTable, tableName, column, false);
		}
	}

	/**
	 * Hard-deletes the project after clearing references other projects hold to it: doc library
	 * template references are nulled and their type set to 2, and source-project and
	 * source-template references are nulled. Each Triplet holds a new value, a column and a type
	 * code for updateByConditions; each Pair holds the value a column must equal.
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		// nullifying all Doc Lib template project references having this project as Doc Lib template
		Vector<Triplet<String,String, Short>> newValues = new Vector<Triplet<String, String, Short>>();
		newValues.add(new Triplet<String, String, Short>(null, ProjectDB.Columns.DOC_LIB_TEMPLATE_ID, (short) 4));
		newValues.add(new Triplet<String, String, Short>(Integer.toString(2), ProjectDB.Columns.DOC_LIB_TEMPLATE_TYPE, (short) 1));
		Vector<Pair<String, String>> conditions = new Vector<Pair<String, String>>();
		conditions.add(new Pair<String, String>(Id, ProjectDB.Columns.DOC_LIB_TEMPLATE_ID));
		updateByConditions(ctx, TABLENAME, newValues, conditions, true);

		// nullifying all projects based on this project and using it as source for initial data population.
		newValues.clear();
		conditions.clear();
		newValues.add(new Triplet<String, String, Short>(null, ProjectDB.Columns.SRC_PROJECTID, (short) 4));
		conditions.add(new Pair<String, String>(Id, ProjectDB.Columns.SRC_PROJECTID));
		updateByConditions(ctx, TABLENAME, newValues, conditions, true);

		newValues.clear();
		conditions.clear();
		newValues.add(new Triplet<String, String, Short>(null, ProjectDB.Columns.SRC_TEMPLATEID, (short) 4));
		conditions.add(new Pair<String, String>(Id, ProjectDB.Columns.SRC_TEMPLATEID));
		updateByConditions(ctx, TABLENAME, newValues, conditions, true);

		destroy(ctx, Id, TABLENAME);
	}

	/**
	 * Get all unique users that are members of the project.
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the project.
	 * @param userList     Out: A Vector where each item is a User object.
	 */
	public boolean loadUniqueProjectMemberUsers(AppContext ctx, String projectId,
			Vector<User> userList, Vector<Criteria> filterList, boolean order) throws Exception, SQLException {
		return loadUniqueProjectMemberUsers(ctx, projectId, userList, filterList, order, false);
	}

	/**
	 * Get all unique users that are members of the project.
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the project.
	 * @param userList     Out: A Vector where each item is a User object.
	 */
	public boolean loadUniqueProjectMemberUsers(AppContext ctx, String projectId,
			Vector<User> userList, Vector<Criteria> filterList, boolean order, boolean useOrFilter) throws Exception, SQLException {
		// The member rows land in a throwaway vector; only userList reaches the caller.
		ProjectUserMemberMgrDB memberDB = new ProjectUserMemberMgrDB();
		Vector<ProjectUserMember> projUserMembersList = new Vector<ProjectUserMember>();
		return memberDB.getProjectUserMembers(ctx, projectId,
				projUserMembersList, userList, filterList, order, useOrFilter, false);
	}

	/**
	 * Get all ProjectUserMember (Project Member) Objects where the projectId field is the same
	 * as the projectId param
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the project.
	 * @param projUserMembersList     Out: A Vector where each item is a ProjectUserMember object.
	 */
	public boolean loadProjectUserMembers(AppContext ctx,
			String projectId, Vector<ProjectUserMember> projUserMembersList,
			Vector<Criteria> filterList, boolean order) throws Exception, SQLException {
		// The user vector passed here is thrown away; only the member rows reach the caller.
		ProjectUserMemberMgrDB memberDB = new ProjectUserMemberMgrDB();
		return memberDB.getProjectUserMembers(ctx, projectId,
					projUserMembersList, new Vector<User>(), filterList, order);
	}

	/**
	 * Loads users who can be added as members of the project.
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the project.
	 * @param userList     Out: A Vector where each item is a User object.
	 */
	public boolean loadPotentialUserMembers(AppContext ctx,
			String projectId, Vector<User> userList, Vector<Criteria> filterList, boolean activeUsersOnly) throws Exception, SQLException {
		ProjectUserMemberMgrDB memberDB = new ProjectUserMemberMgrDB();
		return memberDB.loadPotentialUserMembers(ctx, projectId,
					userList, filterList, activeUsersOnly);
	}

	public boolean loadProjectGroupMembers(AppContext ctx, String projectId, Vector<ProjectGroupMember> PGMlist, Vector<Criteria> filterList, boolean order) throws Exception, SQLException{
		ProjectGroupMemberMgrDB memberDB = new ProjectGroupMemberMgrDB();
		// The unique groups are collected but thrown away; only PGMlist reaches the caller.
		Vector<Group> uniqueGroups = new Vector<Group>();
		return memberDB.getProjectGroupMembers(ctx, projectId, PGMlist, uniqueGroups, filterList, order);
	}

	/**
	 * Get all unique groups (Roles) that are members of the project.
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the project.
	 * @param groupList     Out: A Vector where each item is a Group (Role) object.
	 */
	public boolean loadUniqueProjectMemberGroups(AppContext ctx, String projectId, Vector<Group> groupList, Vector<Criteria> filterList, boolean order) throws Exception, SQLException {
		ProjectGroupMemberMgrDB memberDB = new ProjectGroupMemberMgrDB();
		// The member rows are thrown away; only groupList reaches the caller.
		Vector<ProjectGroupMember> projGroupMembersList = new Vector<ProjectGroupMember>();
		return memberDB.getProjectGroupMembers(ctx, projectId, projGroupMembersList, groupList, filterList, order);
	}

	/**
	 * List all potential groups that can be added/assigned to this project
	 * @param ctx     Application context for the current session.
	 * @param list     Out: Will be a list of items in the database or an empty list if the session has no
	 *                such database objects.
	 */
	public boolean loadPotentialGroupMembers(AppContext ctx,
			String projectId, Vector<Group> list, Vector<Criteria> filterList) throws Exception, SQLException {
		ProjectGroupMemberMgrDB memberDB = new ProjectGroupMemberMgrDB();
		return memberDB.loadPotentialGroupMembers(ctx, projectId,
					list, filterList);

	}
// -------------------------------------------------------PROJECT-PERMISSIONS--------------------------------------------------------------------------------------------

	/**
	 * Get user permissions for all user members of the project
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the object to load.
	 * @param list     Out: Will be a list of items in the database or an empty list if the session has no
	 *                such database objects.
	 */
	public boolean loadProjectUserMemberListPermissions(AppContext ctx, String projectId,
			Vector<ProjectUserPermissionView> list) throws Exception, SQLException {
		ProjectUserPermissionMgrDB userPermDB = new ProjectUserPermissionMgrDB();
		return userPermDB.loadProjectPermissionsForAllMembers(ctx, projectId, list);
	}

	/**
	 * find user permission of a given user
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the project.
	 * @param userId The identifier of the user.
	 * @return     The permission view of the user.
	 */
	public ProjectUserPermissionView loadUserPermissions(AppContext ctx, String projectId, String userId) throws Exception, SQLException {
		ProjectUserPermissionMgrDB userPermDB = new ProjectUserPermissionMgrDB();
		ProjectUserPermissionView userPermView = userPermDB.findProjectUserPermission(ctx, projectId, userId);
		return userPermView;
	}

	/**
	 * Get all group permissions for the project
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the object to load.
	 * @param list     Out: Will be a list of items in the database or an empty list if the session has no
	 *                such database objects.
	 */
	public boolean loadProjectGroupMemberListPermissions(AppContext ctx, String projectId,
			Vector<ProjectGroupPermissionView> list) throws Exception, SQLException {
		ProjectGroupPermissionMgrDB groupPermDB = new ProjectGroupPermissionMgrDB();
		return groupPermDB.loadProjectPermissionsForAllMembers(ctx, projectId, list);
	}

	/**
	 * find group permission of a given group
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the project.
	 * @param groupId The identifier of the group.
	 * @return     The permission view of the group.
	 */
	public ProjectGroupPermissionView findGroupPermissions(AppContext ctx, String projectId, String groupId) throws Exception, SQLException {
		ProjectGroupPermissionMgrDB groupPermDB = new ProjectGroupPermissionMgrDB();
		ProjectGroupPermissionView groupPermView = groupPermDB.findProjectGroupPermission(ctx, projectId, groupId);
		return groupPermView;
	}

	/**
	 * Get all project characteristics in a list
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the object to load.
	 * @param list     Out: Will be a list of items in the database or an empty list if the session has no
	 *                such database objects.
	 * @return     True if any database objects are loaded, otherwise False.*/
	public boolean loadProjectCharacteristics(AppContext ctx, String projectId, Vector<ProjectCharacteristic> list) throws Exception, SQLException {
		// Appends non-deleted characteristics ordered by CH_Name. The list is not cleared first,
		// so items already in it count toward a true result.
		boolean retval = false;

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_characteristicQ");
			formatter.addIdWhereField(projectId, ProjectDB.ViewColumns.ID, (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("CH_Name", (short) 4);
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			ProjectCharacteristicDB objectDB = new ProjectCharacteristicDB();
			while (rs.next()) {
				ProjectCharacteristic object = new ProjectCharacteristic();
				retval = objectDB.loadDataFromView(rs, object);
				object.successfulUpdate();
				list.addElement(object);
			}
			if ( list.size() > 0 ) {
				retval = true;
			} else {
				retval = false;
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectCharacteristics", ex);
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectCharacteristics", ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}

		return retval;
	}

	/**
	 * Loads the project_characteristicQ view for the list of projects passed in, and stores them in the given map
	 * @param ctx     Application context for the current session.
	 * @param projectIDList     List of IDs to load chars for
	 * @param list Will map projectID to list of chars for that project.
	 * @return     True if any database objects are loaded, otherwise False.*/
	public boolean loadProjectsCharacteristics(AppContext ctx, Vector<String> projectIDList, Map<String,Vector<ProjectCharacteristic>> list) throws Exception, SQLException{
		// Clears the map, then loads in batches of 1000 IDs when more than 1000 are given: 2500
		// IDs run as queries of 1000, 1000 and 500, all adding to the same map, and the result is
		// true when the map ends up non-empty.
		boolean retval = false;

		list.clear();

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

		boolean projectListExceedsLimit = false;
		if(projectIDList != null && projectIDList.size() > 1000){
			projectListExceedsLimit = true;
		}

		if(projectListExceedsLimit){
			Vector<Vector<String>> batchedProjectIDList = VectorUtils.splitVectorIntoSmallerChunks(projectIDList, 1000);
			for(Vector<String> curProjIDs: batchedProjectIDList){
				loadProjectsCharacteristicsImpl(ctx, formatter, curProjIDs, list);
			}
			if(list.size() > 0){
				retval = true;
			}
		}else{

			// Up to 1000 IDs go in one query; an empty list returns true without querying.
			retval = loadProjectsCharacteristicsImpl(ctx, formatter, projectIDList, list);
		}
		return retval;

	}

	/**
	 * Loads the project_characteristicQ view for the list of projects passed in, and stores them in the given map
	 * @param ctx     Application context for the current session.
	 * @param projectIDList     List of IDs to load chars for
	 * @param list Will map projectID to list of chars for that project.
	 * @return     True if any database objects are loaded, otherwise False.*/
	public boolean loadProjectsCharacteristicsImpl(AppContext ctx, SqlSelectFormatter formatter, Collection<String> projectIDList, Map<String,Vector<ProjectCharacteristic>> list) throws Exception, SQLException {
		// Groups rows by project ID, creating a vector for a project the first time it appears.
		// The map is not cleared here, so batches accumulate and the result reflects the whole
		// map, including earlier batches. An empty ID collection returns true without a query.
		boolean retval = false;

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		if (projectIDList.isEmpty()) {
		    return true;
		}

		try {
			formatter.clear();
			formatter.setView("project_characteristicQ");
			formatter.addIdSetWhereField(projectIDList, ProjectDB.ViewColumns.ID);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("CH_Name", (short) 4);
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			ProjectCharacteristicDB objectDB = new ProjectCharacteristicDB();
			while (rs.next()) {
				ProjectCharacteristic object = new ProjectCharacteristic();
				retval = objectDB.loadDataFromView(rs, object);
				object.successfulUpdate();

				String projectID = JdbcUtility.getID(rs, ViewColumns.ID);

				Vector<ProjectCharacteristic> charList = list.get(projectID);
				if(charList==null){
					charList = new Vector<ProjectCharacteristic>();
					list.put(projectID, charList);
				}
				charList.add(object);
			}
			if ( list.size() > 0 ) {
				retval = true;
			} else {
				retval = false;
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectCharacteristicsImpl", ex);
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectCharacteristicsImpl", ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}

		return retval;
	}

	/**
	 * Get all characteristics in a list
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the object to load.
	 * @param list     Out: Will be a list of items in the database or an empty list if the session has no
	 *                such database objects.
	 * @return     True if any database objects are loaded, otherwise False.*/
	public boolean loadCharacteristics(AppContext ctx, String projectId, Vector<Characteristic> list, boolean order) throws Exception, SQLException {
		// Replaces the list with Characteristic objects read from the same view; unlike
		// loadProjectCharacteristics it has no Deleted condition and sorts by CH_Name only when
		// order is true.
		boolean retval = false;

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_characteristicQ");
			formatter.addIdWhereField(projectId, ProjectDB.ViewColumns.ID, (short) 1);
			if ( order ) {
				formatter.addOrderByField("CH_Name", (short) 4);
			}
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			CharacteristicDB charDB = new CharacteristicDB();
			list.removeAllElements();
			while (rs.next()) {
				Characteristic object = new Characteristic();
				retval = charDB.loadDataFromView(rs, object);
				list.addElement(object);
			}
			if ( list.size() > 0 ) {
				retval = true;
			} else {
				retval = false;
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadCharacteristics", ex);
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadCharacteristics", ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}

		return retval;
	}

	/**
	 * Writes the modified attribute values of a project: loaded ones are updated, new ones are
	 * inserted (reviving the project's existing record of that attribute, if any).
	 */
	public void saveProjectAttributes(AppContext ctx, String projectId, List<ProjectAttribute> attributes) throws Exception {
		ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();
		Map<String, ProjectAttribute> existingObjects = null;
		for (ProjectAttribute pa : attributes) {
			if (null != pa && pa.isModified()) {
				if (pa.isLoaded()) {
					projectAttributeDB.update(ctx, pa);
				} else {
					// Existing attribute records of the project are loaded once, on the first new
					// attribute, then looked up by attribute ID; the match, or null, is handed to
					// insert.
					if(existingObjects == null){
						existingObjects = projectAttributeDB.findProjectAttributes(ctx, projectId, false);
					}
					if (pa.getProjectID().length() == 0) {
						pa.setProjectID(projectId);
					}
					ProjectAttribute existingObject = existingObjects.get(pa.getAttributeID());
					projectAttributeDB.insert(ctx, existingObject, pa);
				}
			}
		}
	}

	/**
	 * The attribute category of the project, through the FetchHandler.
	 */
	public FetchResult<String> getProjectCategoryId(FetchHandler fh, AppContext ctx, String projectId) {
		FetchResult<String> result = new FetchResult<>();
		// The result resolves to the category ID once the bulk load delivers the project; load
		// errors are passed on to it instead.
		load(fh, ctx, projectId).errorsBubbleTo(result).consume(project -> result.resolve(project.getCategoryID()));
		return result;
	}

	/**
	 * Get all project attributes in a list
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the object to load.
	 * @param list     Out: Will be a list of items in the database or an empty list if the session has no
	 *                such database objects.
	 */
	public boolean loadAttributeValues(AppContext ctx, String projectId, Vector<ProjectAttribute> list, Vector<Criteria> filterList) throws Exception, SQLException {
		ProjectAttributeMgrDB projAttrDB = new ProjectAttributeMgrDB();
		return projAttrDB.loadAttributes(ctx, projectId, list, filterList);
	}

	public boolean loadAttributeViewByCategory(AppContext ctx, String projectId, Vector<AttributeValueView> list,  Vector<Criteria> filterList) throws Exception, SQLException {
		ProjectAttributeMgrDB projAttrDB = new ProjectAttributeMgrDB();
		return projAttrDB.loadAttributesViewByCategory(ctx, projectId, list, filterList);
	}

	/**
	 * Get all project attributes for given Project id and Category id in a list
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the project.
	 * @param categoryID The identifier of the category.
	 * @return     The attributes of the project in the category.*/
	public Vector<ProjectAttribute> loadAttributeByCategory(AppContext ctx, String projectId, String categoryID) throws Exception, SQLException {
		ProjectAttributeMgrDB projAttrDB = new ProjectAttributeMgrDB();
		return projAttrDB.loadAttributesByCategory(ctx, projectId, categoryID);
	}



	/**
	 * Loads all folders of the project into list.
	 */
	public boolean loadFolders(AppContext ctx, String projectId, Vector<Folder> list) throws SQLException {
		return new FolderMgrDB().loadList(ctx, projectId, list);
	}

	/**
	 * Get all Project Folders.
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the object to load.
	 * @param list     Out: Will be a list of items in the database or an empty list if the session has no
	 *                such database objects.
	 */
	public boolean loadFolders(AppContext ctx, String projectId, Vector<Folder> list, Vector<Criteria> filterList) throws Exception, SQLException {
		FolderMgrDB folderMgrDB  = new FolderMgrDB();
		return folderMgrDB.loadList(ctx, projectId, list, filterList);
	}

	/**
	 * Get all Project Documents.
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the object to load.
	 * @param list     Out: Will be a list of items in the database or an empty list if the session has no
	 *                such database objects.
	 * @return     Always true.*/
	public boolean loadDocuments(AppContext ctx, String projectId, Vector<ProjectDoc> list) throws Exception, SQLException {
		// Replaces the list's contents with every live document link of the project, with no
		// filter or version limit.
		list.clear();
		list.addAll(loadDocumentProjInfo(ctx, projectId, null, null));
		return true;
	}

	/**
	 * Loads live project-document links by project ID, by version IDs, or both; with neither,
	 * IllegalArgumentException is thrown. An empty version collection returns an empty list at
	 * once. Version IDs are queried in batches of 1000, so 2300 IDs run three queries whose rows
	 * join one list; with versionIds null a single query by project ID runs.
	 */
	public List<ProjectDoc> loadDocumentProjInfo(AppContext ctx, String projectId, List<Criteria> filterList, Collection<String> versionIds) throws Exception, SQLException {
		ArrayList<ProjectDoc> out = new ArrayList<>();
		if (!StringUtils.checkForValue(projectId) && versionIds == null) {
			throw new IllegalArgumentException("projectId and versionIds cannot both be null");
		}

		if (versionIds != null && versionIds.isEmpty()) {
			return out;
		}

		if (versionIds != null) {
			for (List<String> versionIdBatch : CollectionUtils.batch(versionIds, 1000)) {
				loadDocumentProjInfo(ctx, projectId, filterList, versionIdBatch, out);
			}
		} else {
			loadDocumentProjInfo(ctx, projectId, filterList, versionIds, out);
		}
		return out;
	}

	/**
	 * Runs one query on Project_DocumentsQ with the seven PFDV columns, optional project, version
	 * and caller filters, and conditions that exclude deleted links, folders, documents and
	 * versions. Rows that fail to load are logged and skipped; on error the statement text is
	 * logged.
	 */
	private void loadDocumentProjInfo(AppContext ctx, String projectId, List<Criteria> filterList, Collection<String> versionIds, Collection<ProjectDoc> collector)
			throws Exception, SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_DocumentsQ");
			formatter.addResultField("PFDV_Id", (short) -1);
			formatter.addResultField("PFDV_Deleted", (short) -1);
			formatter.addResultField("PFDV_Last_Modified", (short) -1);
			formatter.addResultField("PFDV_Project_Id", (short) -1);
			formatter.addResultField("PFDV_Folder_Id", (short) -1);
			formatter.addResultField("PFDV_Doc_Id", (short) -1);
			formatter.addResultField("PFDV_Version_Id", (short) -1);
			if (StringUtils.checkForValue(projectId)) {
				formatter.addIdWhereField(projectId, "PFDV_Project_Id", (short) 1);
			}
			if (versionIds != null) {
				formatter.addIdSetWhereField(versionIds, "PFDV_Version_Id");
			}
			if (CollectionUtils.checkForValue(filterList)) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			formatter.addBooleanWhereField(false, "F_Deleted");
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			ProjectDocDB objectDB = new ProjectDocDB();
			while (rs.next()) {
				ProjectDoc object = new ProjectDoc();
				if (objectDB.loadProjDocQViewData(rs, object)) {
					collector.add(object);
				} else {
					_logger.severe("failed to read object");
				}
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	public boolean loadDocuments(AppContext ctx, String projectId, Vector<ProjectDocFolderView> list, Vector<Criteria> filterList) throws Exception, SQLException {
		return loadDocuments(ctx, projectId, list, filterList, false);
	}

	/**
	 * Get a list of all Documents in a Project, whether they are in Folders or not.
	 * @param ctx     Application context for the current session.
	 * @param projectId The identifier of the object to load.
	 * @param list     Out: Will be a list of items in the database or an empty list if the session has no
	 *                such database objects.
	 * @return     True if the project has any documents or folders, otherwise False.*/
	public boolean loadDocuments(AppContext ctx, String projectId, Vector<ProjectDocFolderView> list, Vector<Criteria> filterList, boolean loadViewTaskStatus) throws Exception, SQLException {
		// Builds one entry per folder in folder order, then the root-level entry. A folder with
		// documents takes the first view whose folder name matches; a folder without documents
		// gets an entry with an empty version list. With no folders, the views are returned as
		// loaded. Returns true when the project has documents or folders.
		ProjectDocMgrDB docMgrDB = new ProjectDocMgrDB();
		Vector<ProjectDocFolderView> projDocList = new Vector<ProjectDocFolderView>();
		list.removeAllElements();

		Hashtable<String, Folder> loadedFoldersTable = new Hashtable<String, Folder>();
		boolean retval = docMgrDB.loadDocuments(ctx, projectId, projDocList, filterList, loadedFoldersTable, loadViewTaskStatus);

		Vector<Folder> folderList = new Vector<Folder>();
		FolderMgrDB folderDB = new FolderMgrDB();
		boolean existFolder = folderDB.loadList(ctx, projectId, folderList, null);

		Vector<ProjectDocFolderView> finalList =  new Vector<ProjectDocFolderView>();
		if( existFolder ){
			Vector<DocVersionView> emptyDocView = new Vector<DocVersionView>();
			for( int i = 0; i < folderList.size(); i++ ){
				Folder folder = folderList.elementAt(i);
				if ( loadedFoldersTable.containsKey(folder.getObjectID()) ) { // Check folders with documents
					Folder folderFormObject;
					ProjectDocFolderView projDocView;
					for(int j = 0; j < projDocList.size(); j++){
						projDocView = projDocList.elementAt(j);
						folderFormObject = projDocView.getFolder();

						// Matching is by name, not ID, so folders whose names differ only in case
						// map to the same view.
						if (folderFormObject.getName().compareToIgnoreCase(folder.getName()) == 0) {
							finalList.addElement(projDocView);
							break;
						}
					}
				} else{	// Check for folders empty.
					ProjectDocFolderView projDocView = new ProjectDocFolderView();
					projDocView.setFolder(folder);
					projDocView.setDocVersionCheckoutList(emptyDocView);
					finalList.addElement(projDocView);
				}


			}


			// To add documents which are not in any folder.
			Folder folderFormObject;
			ProjectDocFolderView projDocView ;
			// Only the first view whose folder is the root name is added; it holds the documents
			// outside any folder.
			for (int j = 0; j < projDocList.size(); j++) {
				projDocView = projDocList.elementAt(j);
				folderFormObject = projDocView.getFolder();
				if (folderFormObject.getName().compareToIgnoreCase(
						ROOT_LEVEL_NAME) == 0) {
					finalList.addElement(projDocView);
					break;
				}
			}
		} else{
			finalList.addAll(projDocList);
		}

		list.removeAllElements();
		if(finalList != null && finalList.size() > 0){
			list.addAll(finalList);
		}

		// true if there are any documents or folders in the project
		return retval || existFolder;
	}

	// gets the total number of docs registered from ProjectDocs/Docs and Versions
	public long getTotalProjectDocs(AppContext ctx, String projectId) throws Exception, SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalDocs = 0;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_DocumentsQ");
			formatter.addResultField("PFDV_Id", (short) 9);
			formatter.addIdWhereField(projectId, "PFDV_Project_Id", (short) 1);
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			formatter.addBooleanWhereField(false, "F_Deleted");
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// The total is read from the first column of the one result row; with no row it stays
			// 0.
			if (rs.next()) {
				totalDocs = (long) JdbcUtility.getInt(rs, 1);
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:getTotalProjectDocs", ex);
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectDB:getTotalProjectDocs", ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}

		return(totalDocs);
	}

	/**
	 * Counts non-deleted rows in Project_Docs for one folder; a null or empty folderId counts
	 * documents that have no folder.
	 */
	public long getTotalProjectFolderDocs(AppContext ctx, String projectId, String folderId) throws Exception, SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalDocs = 0;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			formatter.addResultField("ID", (short) 9);
			formatter.addIdWhereField(projectId, "Project_Id", (short) 1);
			if ( folderId == null || folderId.length() == 0 ) {
				formatter.addStringWhereField(null, "Folder_Id", (short) 1, (short) -1);
			} else {
				formatter.addIdWhereField(folderId, "Folder_Id", (short) 1);
			}
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				totalDocs = JdbcUtility.getInt(rs, 1);
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:getTotalProjectFolderDocs", ex);
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadTotalProjectFolderDocs", ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}

		return(totalDocs);
	}

	/**
	 * Counts live documents of the project whose folder is in visFolderIDs or equals "0", which is
	 * always added to the set. visFolderIDs must not be null, since addAll runs on it.
	 */
	public long getTotalProjectAndVisibleFolderDocs(AppContext ctx, String projectId, List<String> visFolderIDs) throws Exception, SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalDocs = 0;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_DocumentsQ");
			formatter.addResultField("PFDV_Id", (short) 9);
			formatter.addIdWhereField(projectId, "PFDV_Project_Id", (short) 1);
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			formatter.addBooleanWhereField(false, "F_Deleted");
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");
			List<String> visFolderIDSet = new ArrayList<String>();
			visFolderIDSet.add("0");
			visFolderIDSet.addAll(visFolderIDs);
			formatter.addIdSetWhereField(visFolderIDSet, "F_Folder_ID");
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				totalDocs = JdbcUtility.getInt(rs, 1);
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:getTotalProjectAndVisibleFolderDocs", ex);
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectDB:getTotalProjectAndVisibleFolderDocs", ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}

		return(totalDocs);
	}

	/**
	 * Loads one page of a folder's documents, ordered by document name, in two steps: a paging
	 * query returns just the link IDs for the page, then loadDocumentsViewByIDs loads the full
	 * views for them. pageNumber starts at 1. The total comes first because the TOP-based query
	 * needs it to size its TOP clauses.
	 */
	public boolean loadProjectFolderDocsByPage(AppContext ctx, String projectId, String folderId, Vector<ProjectDocFolderView> list, int pageNumber, int pageSize, boolean loadViewTaskStatus) throws Exception, SQLException {
		boolean retval = false;

		String statementString = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// first get the total number of docs in the folder.
			long totalDocs = getTotalProjectFolderDocs(ctx, projectId, folderId);
			// then build Id list
			Vector<String> IDList = new Vector<String>(5,5);

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// With no folder the condition is "is null" and has no placeholder, so each later
			// parameter index is one lower.
			String isFolderNull = (folderId == null || folderId.length() == 0) ? " is null " : " = ? ";
			if ( formatter.getDBType() == 0 || formatter.getDBType() == 2 ) {
				int maxRecord = PagingUtility.calculateMaxRecord(totalDocs, pageNumber, pageSize);
				int calculatedPageSize = PagingUtility.calculatePageSize(totalDocs, pageNumber, pageSize);

				// The inner query takes the first maxRecord IDs by name, the middle one keeps the
				// last calculatedPageSize of those by sorting descending, and the outer query
				// restores ascending order.
				statementString = "SELECT     Id  " +
						"FROM  (SELECT   TOP " + new Integer(calculatedPageSize).toString() + " Id " +
							"        FROM  (SELECT   TOP " + new Integer(maxRecord).toString() + " Id " +
											"                FROM    Project_Docs  " +
										   	"                WHERE   Project_Id = ?  " +
										   	"\t\t\t  AND folder_id " + isFolderNull +
										   	"\t\t\t\t  AND Deleted = 0 " +
						                   "                ORDER BY webcenter.get_doc_name_in_project(Id)) so1 " +
						               "        ORDER BY webcenter.get_doc_name_in_project(Id) DESC) so2 " +
						 "ORDER BY webcenter.get_doc_name_in_project(Id) ";


			stmt = ctx.getConnection().prepareStatement(statementString);
			stmt.setString(1, projectId);
			if( folderId != null && folderId.length() > 0){
				stmt.setString(2, folderId);
			}

		}
		if ( formatter.getDBType() == 1 ) {
				// Rows are numbered with rownum after sorting, and the page is the rnum range
				// above maxRecord up to maxRecord plus pageSize: page 3 of size 20 gives maxRecord
				// 40 and returns rows 41 to 60.
				int maxRecord = (pageNumber-1)*pageSize;

				statementString =   "select ID from (" +
						                "select a.ID, rownum rnum " +
						                "      from ( " +
						                "          select ID " +
						                "           from PROJECT_DOCS " +
						                "           where project_id = ? " +
						                "\t\t\t  and folder_id " + isFolderNull +
						                "          and Deleted = 0 " +
						                "           order by get_doc_name_in_project(ID) ) a " +
						                "      where rownum <= ? + ?)" +
						                " where rnum > ?";

	            stmt = ctx.getConnection().prepareStatement(statementString);
	            stmt.setString(1, projectId);
	            if(folderId != null && folderId.length() > 0){
		            stmt.setString(2, folderId);
		            stmt.setInt(3, maxRecord);
		            stmt.setInt(4, pageSize);
		            stmt.setInt(5, maxRecord);
	            }else{
		            stmt.setInt(2, maxRecord);
		            stmt.setInt(3, pageSize);
		            stmt.setInt(4, maxRecord);
	            }
			}
			rs = stmt.executeQuery();

			// The caller's list is cleared only after the page query has run, so a failing query
			// leaves it untouched.
			list.removeAllElements();

			while (rs.next()) {
				String ID = rs.getString(1);
				IDList.addElement(ID);
				retval = true;
			}

			// And now finally load all project docs and their versions
			if ( retval && IDList.size() > 0 ) {
				// Views are loaded only when the page held IDs; the result of this second step is
				// returned, so an empty page returns false.
				ProjectDocMgrDB docMgrDB = new ProjectDocMgrDB();
				retval = docMgrDB.loadDocumentsViewByIDs(ctx, projectId, list, null, IDList, loadViewTaskStatus);
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectFolderDocsByPage", ex);
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectFolderDocsByPage", ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( stmt != null ) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
		}

		return(retval);
	}

	/**
     * Sets the thumbnail url of the project to be url.
     *
     * @param ctx
     *                Application context for the current session.
     * @param projectID
     *                The identifier of the project to be updated.
     * @param url
     *                The absolute url of the file.
     */
	public void setProjectThumbnail(AppContext ctx, String projectID, com.dorviza.webcenter.filestore.RemoteFile thumbnail) throws SQLException {
		// The file's name, and its remote ID where the file store looks for it (Thumbnail_FP_ID);
		// null clears both.
		setProjectThumbnail(ctx, projectID, thumbnail == null ? "" : thumbnail.getFileName());
		// A second statement writes the remote ID after the URL update; on the null path it sets
		// Thumbnail_FP_ID to SQL null.
		try (PreparedStatement s = ctx.getConnection().prepareStatement("update Projects set " + Columns.THUMBNAIL_REMOTE_ID + " = ? where Id = ?")) {
			s.setString(1, thumbnail == null ? null : thumbnail.getRemoteID());
			s.setString(2, projectID);
			s.executeUpdate();
		}
	}

	/**
	 * Sets the thumbnail URL and touches both modification timestamps in one UPDATE.
	 */
	public void setProjectThumbnail(AppContext ctx, String projectID, String url) throws SQLException {
		String statementString = "";
		Statement s = null;
		try {
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addTimestampField("last_modified");
			formatter.addTimestampField(Columns.MOD_DATE );
			formatter.addStringField(Columns.THUMBNAIL_URL, url, false);
			formatter.addIdWhereField(projectID, "ID", (short) 1);
			statementString = formatter.getUpdateStatement();

			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);

		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:setProjectThumbnail", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectDB:setProjectThumbnail", ex);
			throw ex;
		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Changes the category ID and touches both modification timestamps in one UPDATE.
	 */
	protected void setProjectCategory(AppContext ctx, String projectID, String categoryID) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		try {
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addTimestampField("last_modified");
			formatter.addTimestampField(Columns.MOD_DATE );
			formatter.addIdField(Columns.CATEGORY_ID, categoryID);
			formatter.addIdWhereField(projectID, "ID", (short) 1);
			statementString = formatter.getUpdateStatement();

			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:setProjectCategory", ex);
			throw ex;
		}
		catch (Exception ex) {
		    _logger.log(Level.SEVERE, "ProjectDB:setProjectCategory", ex);
		    throw ex;
        }
		finally {
			try {
				if (s != null) {
					s.close();
				}
			}
			catch (SQLException e) {
			}
		}
	}

	/**
	 * Fills the list with the document IDs of the project's non-deleted Project_Docs rows,
	 * skipping null Doc_Id values. The project ID must be exactly 16 characters; that, or a null
	 * context or list, throws IllegalArgumentException. Returns true whenever no exception occurs,
	 * even with no documents.
	 */
	public boolean loadDocumentIds(AppContext ctx, String projectId, Vector<String> list) throws SQLException, IllegalArgumentException, Exception {
		if ( null == ctx ) {
			throw new IllegalArgumentException("context parameter cannot be null");
		}
		if ( null == projectId || 16 != projectId.length() ) {
			throw new IllegalArgumentException("projectId parameter cannot be null or less than a valid id size.");
		}
		if( null == list ) {
			throw new IllegalArgumentException("list parameter cannot be null");
		}

		boolean retval = true;

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			formatter.addIdWhereField(projectId, "Project_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			while (rs.next()) {
				String id = JdbcUtility.getID(rs, "Doc_Id");
				if ( null != id ) {
					list.addElement(id);
				}
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:loadDocumentIds", ex);
			throw ex;
		}
		catch (Exception ex) {
		    _logger.log(Level.SEVERE, "ProjectDB:loadDocumentIds", ex);
		    throw ex;
        }
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}

		return(retval);
	}

	/**
	 * Looks up a project by name and loads only the first matching row. The project is cleared
	 * first, so a missed lookup leaves it not loaded; resolveProjectSmartNameIterator relies on
	 * that isLoaded check to treat a name as free.
	 */
	public boolean findByName(AppContext ctx, String Name, Project project) throws SQLException, IllegalArgumentException {

		if ( null == ctx ) {
			throw new IllegalArgumentException("context parameter cannot be null");
		}
		if ( null == Name ) {
			throw new IllegalArgumentException("name parameter cannot be null");
		}
		if ( null == project ) {
			throw new IllegalArgumentException("project parameter cannot be null");
		}

		project.clear();

		boolean retval = false;

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			setupResultFields(formatter);
			formatter.addStringWhereField(Name, Columns.NAME, (short) 1, (short) 4);
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				retval = loadData(rs, project);
				if(retval) {
					project.successfulUpdate();
				}
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDB:findByName", ex);
			throw ex;
		}
		catch (Exception ex) {
		    _logger.log(Level.SEVERE, "ProjectDB:findByName", ex);
		    throw ex;
        }
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}

		return(retval);
	}

	protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException, Exception {
		updateRecordTimestamp(ctx, TABLENAME, Id, ts);
	}

	/**
	 * Defaults to not loading the customer company.
	 */
	public boolean loadProjectView(AppContext ctx, String id, ProjectView projectView, boolean loadExtraData) throws SQLException, IllegalArgumentException, Exception {
		return loadProjectView(ctx, id, projectView, false, loadExtraData);
	}

	/**
	 * Loads one non-deleted project by ID from the view, with its manager from the same row, then
	 * loads the creator in a separate query when the creator ID is in ID format. Returns the
	 * result of loadProjectViewWithPM, or false when no row matches; null arguments throw
	 * IllegalArgumentException.
	 */
	public boolean loadProjectView(AppContext ctx, String id, ProjectView projectView, boolean loadCustomer, boolean loadExtraData) throws SQLException, IllegalArgumentException {
		if ( null == ctx ) {
			throw new IllegalArgumentException("context parameter cannot be null");
		}
		if ( null == id ) {
			throw new IllegalArgumentException("name parameter cannot be null");
		}
		if ( null == projectView ) {
			throw new IllegalArgumentException("project parameter cannot be null");
		}

		boolean retval = false;

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			setupResultFields(formatter);
			formatter.addStringWhereField(id, ViewColumns.ID, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, ViewColumns.Deleted );
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				retval = loadProjectViewWithPM(rs, projectView, loadCustomer, loadExtraData);
			}

			// also set the actual user 'Creator' object
			if ( IdGenerator.isIDFormat(projectView.getProject().getCreatorID()) ){
				// The creator lookup runs after the row read, so it uses the project that
				// loadProjectViewWithPM placed on the view.
				UserDB userDB = new UserDB();
				User creator = new User();
				userDB.load(ctx, projectView.getProject().getCreatorID(), creator);
				projectView.setProjectCreator(creator);
			}
		}
		catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectDB", "loadProjectView",statementString, ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}

		return(retval);
	}

	protected static boolean loadProjectViewWithPM(ResultSet resultSet, ProjectView projView) throws SQLException, Exception {

		boolean loadCompany = false;
		boolean loadExtraData = false;

		return loadProjectViewWithPM(resultSet, projView, loadCompany, loadExtraData);
	}

	protected static boolean loadProjectViewWithPM(ResultSet resultSet, ProjectView projView, boolean loadExtraData) throws SQLException, Exception {

		boolean loadCompany = false;

		return loadProjectViewWithPM(resultSet, projView, loadCompany, loadExtraData);
	}

	/**
	 * Loads the project, then from the same row the company when asked, and either a user or a
	 * group manager depending on isGroupPM. Each step reassigns retval, so the result reports the
	 * last loader that ran: with a user manager it tells whether the user loaded. Managers are
	 * stored as clones.
	 */
	protected static boolean loadProjectViewWithPM(ResultSet resultSet, ProjectView projView, boolean loadCompany, boolean loadExtraInfo) throws SQLException {

		Project project = new Project();
		ProjectDB projectDB = new ProjectDB();
		boolean retval = false;
		if (retval = projectDB.loadDataFromView(resultSet, project, loadExtraInfo)) {
			project.successfulUpdate();
			projView.setProject(project);
			if (loadCompany) {
				Company company = new Company();
				CompanyDB companyDB = new CompanyDB();
				if (retval = companyDB.loadDataFromView(resultSet, company)) {
					company.successfulUpdate();
					projView.setCompany(company);
				}
			}
			if(!project.isGroupPM()){
				User userManager = new User();
				UserDB userDB = new UserDB();
				if (retval = userDB.loadDataFromView(resultSet, userManager)) {
					userManager.successfulUpdate();
					projView.setProjectUserManager(userManager.clone());
				}
			}else{
				Group groupManager = new Group();
				GroupDB groupDB = new GroupDB();
				if (retval = groupDB.loadDataFromView(resultSet, groupManager)) {
					projView.setProjectGroupManager(groupManager.clone());
				}
			}
		}

		return retval;
	}

	/**
	 * Retrieves list of Group IDs that are 'Roles' of the specified Project.  Calling this method will also clear the passed
	 * Vector of any previous items to ensure only current valid {@link String} objects are returned.
	 *
	 * @param ctx The local {@link AppContext} instance
	 * @param projectID
	 * 				The {@link String} of the ID of a {@link Project} to collect 'Role' IDs
	 * @param rolesList
	 * 				A Vector populated with IDs of the {@link Project}'s current assigned 'Roles'
	 *
	 * @return True if any Roles, based on {@link Group} IDs are assigned to this project, otherwise False
	 *
	 * @throws SQLException
	 * @throws IllegalArgumentException If ctx, projectID or rolesList is null
	 */
	public boolean getProjectRoleIDs(AppContext ctx, String projectID, Vector<String> rolesList) throws SQLException{
		if ( null == ctx ) {
			throw new IllegalArgumentException("context parameter cannot be null");
		}
		if ( !StringUtils.checkForValue(projectID) ) {
			throw new IllegalArgumentException("Project ID parameter cannot be null/empty");
		}
		if ( null == rolesList ) {
			throw new IllegalArgumentException("Role (Group) ID List parameter cannot be null");
		}
		// -------------------- #1 get all 'roles' assigned to this project (Groups) ----------------------------
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Groups_UsersQ");
			formatter.addResultField("G_Id");
			// only the rows without a user are needed
			formatter.addStringWhereField(projectID, ProjectDB.ViewColumns.ID);
			formatter.addStringWhereField(null, "U_Id");
	        statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            String curGroupID = null;
            rolesList.removeAllElements();
            while (rs.next()) {
            	curGroupID = null;
            	curGroupID = JdbcUtility.getID(rs,"G_Id");
                // Blank group IDs are skipped, so only real role IDs decide the true or false
                // result.
                if ( StringUtils.checkForValue(curGroupID) ) {
                    // a role was assigned to this project then add it to the list
                	rolesList.add(curGroupID);
                }
            }
        }
        catch (SQLException ex) {
            LogMgr.getLogger(ProjectDB.class).logp(Level.SEVERE, null, "loadProjectView",statementString, ex);
            throw ex;
        }
        finally {
            try {
                if ( rs != null ) {
                    rs.close();
                }
                if ( s != null ) {
                    s.close();
                }
            } catch (SQLException e) {
            }
        }

        if ( rolesList.isEmpty() ) {
        	return false;
        }

		return true;
	}

	//employs simple project naming scheme of: iterator = existingIteratorValue + 1

	private String resolveProjectSmartNameIterator(AppContext ctx, String projectName) throws InvalidParameterException, SQLException{

		// A pattern with no counter length first tries the name without its [ID part and returns
		// it if free. Otherwise it asks for the highest counter in use for the prefix and tries
		// the next two values: with highest 7 it tries 8, then 9, and a highest of -1 starts at 0.
		// If both are taken, or the highest is below -1, the unresolved name is returned. Failed
		// lookups are logged and count as taken.
		int counterLength = SmartNameResolver.getIDCounterLength(projectName);
		if(counterLength == 0){
			// check if there are existing duplicates
			// project name exists strip smart name extension
			String noCounterName = SmartNameResolver.resolveWithoutID(projectName);
			Project p = new Project();
			try {
				findByName(ctx, noCounterName, p);
				if(!p.isLoaded()){
					//project name is unique
					return noCounterName;
				}
			}
			catch (Exception ex) {
			    _logger.log(Level.SEVERE, "ProjectDB:findByName", ex);
			}
		}

		//get max value for iterator and then increase by 1
		long iteratorValue = getProjectAutoNameNumber(ctx, projectName);

		if(iteratorValue>=-1){
			for(int i=0;i<=1;i++) {
				iteratorValue++;
				Properties props = new Properties();
				props.put("id",new Long(iteratorValue).toString());
				String resolvedProjectName = SmartNameResolver.ResolveSmartName(projectName, props, true);

				try {
					Project p = new Project();
					findByName(ctx, resolvedProjectName, p);
					if(!p.isLoaded()){
						// project does not exists
						return resolvedProjectName;
					}
				}
				catch (Exception ex) {
				    _logger.log(Level.SEVERE, "ProjectDB:findByName", ex);
				}

				_logger.log(Level.INFO,"resolveProjectSmartNameIterator found already existing project " + resolvedProjectName);

			}
		}
		return projectName;
	}

	/**
	 * Returns the highest counter already used by names sharing the text before "[ID", as reported
	 * by the get_highest_projectname database function, or -1 when the name has no "[ID".
	 * Backslash, underscore and percent in the prefix are escaped with a backslash first, so
	 * "Job_1%[ID3]" is sent as "Job\_1\%". A null or empty name throws InvalidParameterException.
	 */
	public long getProjectAutoNameNumber(AppContext ctx, String projectName) throws InvalidParameterException, SQLException{

		if(projectName == null || projectName.length() == 0){
			throw new InvalidParameterException("getProjectAutoNameNumber: Invalid projectName. The project name cannot be empty/blank");
		}

		//Call custom database function get_highest_projectname
		int indexIterator = projectName.toUpperCase().indexOf("[ID");

		if(indexIterator == -1){
		    // projectname does not contain an autoincremet pattern
		    return -1;
		}

		String prefix = projectName.substring(0, indexIterator);
		prefix = prefix.replaceAll("\\\\", "\\\\\\\\");
	    prefix = prefix.replaceAll("_", "\\\\_");
	    prefix = prefix.replaceAll("%", "\\\\%");

		long iteratorValue = -1;
		CallableStatement cs = null;
		String statementString = "";

		try {
			statementString = "{? = call get_highest_projectname(?)}";
			cs = ctx.getConnection().prepareCall(statementString);
		    cs.registerOutParameter(1, java.sql.Types.BIGINT);
		    cs.setString(2, prefix);
	        cs.execute();
		    iteratorValue = cs.getBigDecimal(1).longValue();
		}
		catch (SQLException ex) {
		    _logger.log(Level.SEVERE, "ProjectDB:getProjectAutoNameNumber", ex);
		    throw ex;
		}
		catch (RuntimeException ex) {
	        _logger.log(Level.SEVERE, "ProjectDB:getProjectAutoNameNumber", ex);
	        throw ex;
	    }
		finally {
			try {
				if ( cs != null ) {
					cs.close();
				}
			} catch (SQLException e) {
			}
		}

		return iteratorValue;
	}

	protected String tableName() {
	    return TABLENAME;
	}

	/**
	 * Check the length of a project name
	 * Throws an exception when the length is too large
	 * @param ctx
	 * @param projectName
	 * @return always true
	 * @throws WebCenterRemoteException
	 */
	public boolean checkNameLength(AppContext ctx, String projectName) throws WebCenterRemoteException
	{
		// A 500-character name passes on SQL Server and is rejected on any other database type.
		int maxNameLength = ctx.getDbtype() == DBType.SQLSERVER ? SQL_PROJECT_NAME_MAX_LENGTH : ORA_PROJECT_NAME_MAX_LENGTH;
		if (projectName.length() > maxNameLength)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
					"Cannot store Project in the Database. The Project Name is too long.");
		}

		return true;
	}

	/**
	 * Returns the rule-set collection ID of the project with this ID, or null when no row matches
	 * or the column is null. The formatter is cleared after the statement is built.
	 */
	public String loadProjectRuleSet(AppContext ctx, String projectId) throws SQLException
	{
		String collectionId = null;
		Statement s = null;
		ResultSet rs = null;
		try{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addResultField(Columns.RULESET_COLLECTION_ID);
			formatter.addIdWhereField(projectId, "ID", (short) 1);
			String statementString = formatter.getStatement();
			formatter.clear();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if(rs.next())
				collectionId = JdbcUtility.getString(rs, Columns.RULESET_COLLECTION_ID);
		}catch(SQLException e){
			_logger.log(Level.SEVERE, "ProjectDB: loadProjectRuleSet", e);
			throw e;
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return	collectionId;
	}

	public void updateProjectRuleSet(AppContext ctx, String projectId, String collectionId) throws SQLException
	{
		Statement s = null;
		try{
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// A collection ID not in ID format, null included, clears the column.
			if ( IdGenerator.isIDFormat(collectionId))
				formatter.addIdField(Columns.RULESET_COLLECTION_ID, collectionId);
			else
				formatter.addStringField(Columns.RULESET_COLLECTION_ID, null, false);
			formatter.addIdWhereField(projectId, "ID", (short) 1);
			String statementString = formatter.getUpdateStatement();
			formatter.clear();

			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);

		}catch(SQLException e){
			_logger.log(Level.SEVERE, "ProjectDB: updateProjectRuleSet", e);
			throw e;
		}finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/* Find project which is used as rule collection model. Returns an empty project in case collection doesn't belong to any project */
	public Project findRuleCollectionOwnerByProjectId(AppContext ctx, String projectId) throws SQLException
	{
		// A project without a collection is reported as an empty Project rather than null.
		String collectionId = loadProjectRuleSet(ctx, projectId);
		if(collectionId != null)
			return findRuleCollectionOwnerByCollectionId(ctx, collectionId);
		return new Project();
	}

	/**
	 * Finds the first non-deleted template whose rule-set column equals collectionId; with none,
	 * it returns a new empty Project, so callers need no null check.
	 */
	public Project findRuleCollectionOwnerByCollectionId(AppContext ctx, String collectionId) throws SQLException
	{
		Statement s = null;
		ResultSet rs = null;
		try{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addBooleanWhereField(true, Columns.IS_TEMPLATE);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addStringWhereField(collectionId, Columns.RULESET_COLLECTION_ID);
			String statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			if (rs.next()) {
				Project result = new Project();
				loadData(rs, result);
				return result;
			}else{
				return new Project(); //empty object
			}
		}catch(SQLException e){
			_logger.log(Level.SEVERE, "ProjectDB: findRuleCollectionOwnerByCollectionId", e);

			throw e;
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * True only when a non-deleted template row with this ID exists.
	 */
	public boolean isTemplate(AppContext ctx, String projectID) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addResultField("ID");
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addBooleanWhereField(true, Columns.IS_TEMPLATE);
		formatter.addIdWhereField(projectID, "ID", (short) 1);

		String statement = formatter.getStatement();

		try(
				Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statement)
				)
		{
			return rs.next(); // true if project is template
		}catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "ProjectDB:isTemplate", e);
			throw e;
		}
	}

	/**
	 * The bulk form of isTemplate: true only for a project that exists, is not deleted and is a
	 * template.
	 */
	public FetchResult<Boolean> isTemplateBulk(FetchHandler fh, AppContext ctx, String projectID) {
		return fh.requestItem(ctx, projectID, new IsTemplateFetcher());
	}

	/**
	 * Bulk loader behind isTemplateBulk: every requested ID starts as false and becomes true when
	 * one query over the whole ID set returns it. The bulk identifier is the class name, the same
	 * for every instance.
	 */
	private class IsTemplateFetcher implements com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher<AppContext, String, Boolean> {

		@Override
		public String getBulkIdentifier() {
			return IsTemplateFetcher.class.getName();
		}

		@Override
		public Map<String, Boolean> load(AppContext ctx, List<String> projectIDs) throws Exception {
			Map<String, Boolean> result = new java.util.HashMap<>();
			for (String id : projectIDs) {
				result.put(id, false);
			}
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addResultField("ID");
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addBooleanWhereField(true, Columns.IS_TEMPLATE);
			formatter.addIdSetWhereField(projectIDs, "ID");
			try (Statement s = ctx.getConnection().createStatement();
					ResultSet rs = s.executeQuery(formatter.getStatement())) {
				while (rs.next()) {
					// The key is the ID text as stored, so it must equal the requested ID exactly
					// to replace the false default.
					result.put(JdbcUtility.getString(rs, "ID"), true);
				}
			} catch (SQLException e) {
				_logger.log(Level.SEVERE, "ProjectDB:isTemplateBulk", e);
				throw e;
			}
			return result;
		}
	}

	/**
	 * Counts non-deleted projects whose source template is templateID; 0 when none match.
	 */
	public int getDependentProjectsCount(AppContext ctx, String templateID) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		
		formatter.setView(TABLENAME);
		formatter.addResultField("ID", (short) 9);
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addIdWhereField(templateID, Columns.SRC_TEMPLATEID, (short) 1);

		String statement = formatter.getStatement();

		try(
				Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statement)
				)
		{
			int amount = 0;
			if(rs.next())
			{
				amount = JdbcUtility.getInt(rs,1);
			}
			return amount;
		}catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "ProjectDB:amountOfDependentProjects", e);
			throw e;
		}
	}

	// Finds the original template project of a given project.
	public String findOriginalTemplate(AppContext ctx, String projectId) throws SQLException
	{
		// A template returns its own ID, any other project its source-template column, which may
		// be null, and a missing or deleted project returns null; only one level is followed.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField(Columns.SRC_TEMPLATEID);
		formatter.addResultField(Columns.IS_TEMPLATE);
		formatter.setView(TABLENAME);
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addIdWhereField(projectId, "ID", (short) 1);
		
		String statementString = formatter.getStatement();

		try(
				Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString)
				)
		{
			if(rs.next())
			{
				String templateID = JdbcUtility.getID(rs, Columns.SRC_TEMPLATEID);
				boolean isTemplate = JdbcUtility.getBoolean(rs, Columns.IS_TEMPLATE);

				if(isTemplate)
				{
					return projectId;
				}else
				{
					return templateID;
				}
			}
			return null;
		}catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "ProjectDB:findOriginalTemplate", e);
			throw e;
		}
	}

	/**
	 * Locked only when an original template exists and its configuration, loaded by template ID,
	 * has the lock-status flag set; no template or no configuration means unlocked.
	 */
	public boolean isProjectStatusLocked(AppContext ctx, Project project) throws SQLException {
		boolean statusLocked = false;
		String templateProjectID = findOriginalTemplate(ctx, project.getObjectID());
		if (IdGenerator.isIDFormat(templateProjectID)) {
			TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
			TemplateConfigSetupExt configuration = templateConfigSetupMgrDB.loadConfigByTemplateID(ctx, templateProjectID, false);
			if (configuration != null)
				statusLocked = configuration.isLockProjectStatus();
		}
		return statusLocked;
	}

	/**
	 * Collects IDs of non-template, non-deleted projects using the collection; the set drops
	 * duplicates. The template that owns a collection is found with
	 * findRuleCollectionOwnerByCollectionId instead.
	 */
	public Collection<String> loadProjectsByRuleCollectionId(AppContext ctx, String collectionId) throws SQLException{
		Set<String> result = new HashSet<>();
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.addResultField("ID");
			formatter.setView(TABLENAME);
			formatter.addBooleanWhereField(false, Columns.IS_TEMPLATE);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addStringWhereField(collectionId, Columns.RULESET_COLLECTION_ID);

			String statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while(rs.next())
			{
				String projectId = JdbcUtility.getString(rs, "ID");
				result.add(projectId);
			}

			return result;
		}catch (SQLException e){
			_logger.log(Level.SEVERE, "Error while loading projects with rule collectionId "+ collectionId, e);
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Distinct values of the due-date attribute column across the table, returned as milestone
	 * attribute IDs.
	 */
	public Collection<? extends String> loadMilestoneAttributeIds(AppContext ctx) throws SQLException {
		Set<String> milestoneAttributeIds = super.loadDestinctColumnValues(ctx, TABLENAME, Columns.DUEDATE_ATTRIBUTE_ID, true, false);
		return milestoneAttributeIds;
	}

	/**
	 * Reads the rendering setup XML column as raw bytes through the base image helper.
	 */
	public byte[] loadDocRenderingSetupXML(AppContext ctx,
			String Id) throws SQLException {
		return super.loadImage(ctx, TABLENAME, Columns.DOCRENDERING_SETUP_XML,
				Id);
	}

	/**
	 * Writes the rendering setup XML as a stream through the base image helper, passing a null
	 * stream for a null array. The modified dates are touched only when exactly one row was
	 * updated, and that same test is the return value.
	 */
	public boolean updateDocRenderingSetupXML(AppContext ctx, String Id, byte[] configXml) throws SQLException, Exception{
		ByteArrayInputStream configXmlStream = null;
		if(configXml != null){
			configXmlStream = new ByteArrayInputStream(configXml);
		}

		int ret = super.updateImage(ctx, TABLENAME, Columns.DOCRENDERING_SETUP_XML, Id, configXmlStream);
		if(ret == 1){
			updateModifiedDate(ctx, Id);
		}

		return ret == 1;
	}
}
