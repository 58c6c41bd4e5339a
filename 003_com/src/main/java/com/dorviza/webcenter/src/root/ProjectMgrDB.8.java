package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.doctypes.ARDPlugin;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.MFGPlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database access for projects: activity status, Lucene and ROMD regeneration, role assignment
 * lookups and project lists. Each query method creates its own statement and closes it in a
 * finally block.
 */
public class ProjectMgrDB extends BaseMgr {

	private static final Logger _logger = LogMgr.getLogger( ProjectMgrDB.class );





	/**
	 * Returns true if the supplied project is active, according to the custom
	 * project statuses. The statuses are reloaded from the database when the
	 * supplied map is null, empty or does not contain the project's status.
	 * 
	 * @param ctx
	 *            database connection context
	 * @param project
	 *            the project
	 * @param projectStatusMap
	 *            the custom project statuses map
	 * 
	 * @return true if the project is active, 
	 *         false otherwise
	 * @throws SQLException
	 * @throws Exception
	 */
	public static boolean isProjectActive(AppContext ctx, Project project, Map<String, CustomProjectStatus> projectStatusMap) throws SQLException, Exception {
		
		// reload if needed
		if(projectStatusMap == null || projectStatusMap.isEmpty() || ! projectStatusMap.containsKey(project.getStatusID())) {
			// The reloaded map only replaces the local parameter; the caller's map is left
			// unchanged. A caller that keeps passing a map lacking this status therefore triggers
			// a reload on every call.
			ProjectStatusesDB projStatusDB = new ProjectStatusesDB();
			projectStatusMap = projStatusDB.getCustomProjectStatuses(ctx);
		}
				
		return project.isProjectStatusActive(projectStatusMap);

	}





	/**
	 * This operation is to be called after a manual update of a ContentProxy to update the lucene.xml.
	 */
	public boolean updateLucene(AppContext ctx, String docversionId) throws SQLException, IllegalArgumentException, Exception {

		_logger.entering("ProjectMgrDB", "updateLucene");

		// check the parameters
		if (null == ctx) {
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
		}
		
		if (null == docversionId) {
			throw new IllegalArgumentException("The docversion id parameter is invalid. It cannot be null.");
		}
		docversionId = docversionId.trim();
		// Surrounding whitespace is accepted, but the trimmed ID must be exactly 16 characters.
		if (16 != docversionId.length()) {
			throw new IllegalArgumentException("The docversion id parameter is invalid. It has an invalid size.");
		}

		DocVersion version = new DocVersion();
		DocVersionDB docVerDB = new DocVersionDB();
		Document doc = new Document();
		DocumentDB docDB = new DocumentDB();
		// initialize the file generator, used in the below try block
		PerspectiveFileGenerator perspFileGen = null;
		
		try {
			// load the doc version and its document
			if (!docVerDB.load(ctx, docversionId, version) || !docDB.load(ctx, version.getDocumentID(), doc)) {
				String errMsg = "document being loaded does not exist";
				_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateLucene", errMsg);
				throw new ObjectDoesNotExistException(errMsg);
			}

			// check that the doc version type is one of the supported ones
			DocTypePlugin plugin = null;
	
			// test doc type
			if (version.getDocTypeID().equalsIgnoreCase("00001_0000000001")
					|| version.getDocTypeID().equalsIgnoreCase("00001_0000000020")) {
				// Doc type IDs are matched case-insensitively here. Any unsupported type throws
				// before the generator exists, so the finally block has nothing to clean up.
				plugin = new ARDPlugin();
	
			} else if (version.getDocTypeID().equalsIgnoreCase("00001_0000000002")) {
				plugin = new MFGPlugin();
	
			} else {
				throw new IllegalArgumentException("The document type is not supported.");
			}
			
			// create the doc type generator & call the generate lucene operations
			perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, version, null);
			perspFileGen.generateLucene();
			
			
		} finally {
			// always clean up the working environment, but only if the file generator was created.
			if(perspFileGen != null) {
				perspFileGen.cleanWorkingEnv();
			}
		}		


		_logger.exiting("ProjectMgrDB", "updateLucene");
		// This method never returns false; every failure surfaces as an exception.
		return true;
	}
	
	
	/**
	 * Method that regenerates the ROMD and Lucene information for a document version.
	 * @param ctx a database connection
	 * @param docVersion the Object of the Document Version the ROMD and Lucene have to be regenerated for
	 * @param migrationGUID the migration ID for the account
	 * @return true when successful, false when the document type is not supported
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 * @throws Exception
	 */
	public boolean updateROMD(AppContext ctx, DocVersion docVersion, String migrationGUID) throws SQLException, IllegalArgumentException, Exception {
		
		if (null == ctx) {
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
		}			
		
		if (null == docVersion) {
			throw new IllegalArgumentException("The docVersion id parameter is invalid. It cannot be null.");
		}			
		
		String documentID = docVersion.getDocumentID();
		DocVersion latestVersion = docVersion;
		Document doc = new Document();  
		
		DocumentDB docDB = new DocumentDB();		
		
			// A missing document throws rather than returning false, which is reserved for
			// unsupported types.
			if ( ! docDB.load( ctx, documentID, doc ) ) {



				String errMsg = "document being loaded does not exist";
				_logger.logp( Level.SEVERE, "ProjectMgrDB", "updateROMD", errMsg );
				throw new ObjectDoesNotExistException( errMsg );
			}
			// initialize the file generator, used in the below try block
			PerspectiveFileGenerator pfg = null;
			
			try {
				// check that the doc version type is one of the supported ones
				DocTypePlugin plugin = null;
		
				// test doc type
				if( latestVersion.getDocTypeID().equals( "00001_0000000002" )) {
		
					// Unlike updateLucene, the doc type IDs are compared case-sensitively here,
					// and fewer types are accepted. The migration GUID is set on the plugin before
					// the generator is built.
					plugin = new MFGPlugin();
					((MFGPlugin)plugin).setROMDMigrationGUID(migrationGUID);
		
				} else if( latestVersion.getDocTypeID().equals( "00001_0000000001" )) {
					plugin = new ARDPlugin();
					((ARDPlugin)plugin).setROMDMigrationGUID(migrationGUID);
		
				} else {
					// document type not supported
					_logger.logp( Level.INFO, "ProjectMgrDB", "updateROMD", "Document type not supported. Exit" );
					// An unsupported type returns false instead of throwing. The generator has not
					// been created at this point, so no cleanup runs.
					return false;
				}
		
				// latestVersion is the same object as docVersion and is only used for the type
				// check above.
				pfg = new PerspectiveFileGenerator( ctx, plugin, doc, docVersion, null );
				pfg.generateROMD();			
					
				//Once ROMD has been created, generate lucene
				pfg.generateLucene();					

		} finally {
			// always clean up the temp directory and its content after ROMD was generated, to not make a
			// mess of the temp folder. But only if the file generator was created.
			if(pfg != null) {
				pfg.cleanWorkingEnv();
			}
		}
		

		_logger.exiting("ProjectMgrDB", "updateROMD");
		return true;		
	}
	
	
	/**
	 * Returns the list of IDs for the users & groups assigned to a project role. The group IDs are prefixed 
	 * with 'G' and the user IDs with 'U' so that the caller can easily identify them.
	 * The group IDs come first in the returned list, followed by the user IDs.
	 * NOTE: Clients should prefer to use loadRoleAssignmentDataView if they need the data.
	 */
	public Vector<String> loadMemberIDsAssignedToProjectRole(AppContext ctx, String projectID, String roleGroupID) throws SQLException, Exception {
	
		Vector<String> groupMemberIDs;
		Vector<String> userMemberIDs;
			
		Vector<String> IDsList = new Vector<String>();

		// list holding the group member IDs
		groupMemberIDs = new Vector<String>();
		
		// list holding the user member IDs
		userMemberIDs = new Vector<String>();

		// first load the groups assigned directly to the role
		ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();
		
		// the loaded group IDs are prefixed with 'G'
		if( groupMemberMgrDB.getProjectGroupIDsAssignedToRole( ctx, projectID, roleGroupID , groupMemberIDs ) ) {
			// The G prefix is applied only when the group load reports success.
			groupMemberIDs = VectorUtils.prefixIDsList(groupMemberIDs, "G");				 
		}
		
		// Load the users assigned to the project role usergroup
		ProjectUserMemberMgrDB userMemberMgrDB = new ProjectUserMemberMgrDB();	
		// The return value is ignored; userMemberIDs stays empty when nothing is found.
		userMemberMgrDB.getProjectUserIDsAssignedToRole( ctx, projectID, roleGroupID, userMemberIDs, false );	
		
		// Prefix the user IDs with a U in order to be easily distinguished from the Group IDs
		if( !VectorUtils.isEmptyOrNull( userMemberIDs ) ){
			userMemberIDs = VectorUtils.prefixIDsList( userMemberIDs, "U" );
		}
		
		// Groups are added before users, as the method contract promises.
		if( !VectorUtils.isEmptyOrNull( groupMemberIDs ) ){
			IDsList.addAll( groupMemberIDs );
		}
		
		if( !VectorUtils.isEmptyOrNull( userMemberIDs ) ) {
			IDsList.addAll( userMemberIDs );
		}				
					
		return IDsList;
	}
	
	
	/**
	 * Returns the list of users assigned to a project role. This will include the direct role assignment users
	 * as well as the group member users.
	 * 
	 * If explodeGroupAssigneesFully is true, the member users of the assigned groups are returned, alongside the users
	 * directly assigned to the role.
	 * If false, the member users of the directly assigned groups and the user representatives are returned
	 * alongside the users directly assigned to the role.
	 * 
	 * The returned results will not have duplicate users or group members 
	 */
	public Vector<String> getUserIDsAssignedToProjectRole( AppContext ctx, String projectID, String roleGroupID
			, boolean explodeGroupAssigneesFully ) throws SQLException, Exception {

		Vector<String> userIDsList = new Vector<>();

		GroupMgrDB groupMgrDB = new GroupMgrDB();
		ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
		ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

		//First List - we get all the user assignees for the inserted projectID and roleGroup ID
		Vector<String> assigneeUserIDsList = new Vector<>();
		// The return value is ignored; the list stays empty when the role has no direct user
		// assignees.
		projUserMemberMgrDB.getProjectUserIDsAssignedToRole( ctx, projectID, roleGroupID, assigneeUserIDsList, false );

		//Second List - we get the group assignees of the role for all the group relationships for the role
		Vector<String> projectGroupRoleAssignedGroupIDs = new Vector<>();

		//Third list - we add to this list all the userIDs belonging to the group members of the assignedGroups		
		Vector<String> projectGroupRoleAssigneeUserMemberUserIDs = new Vector<>();

		projGroupMemberMgrDB.getProjectGroupIDsAssignedToRole( ctx, projectID, roleGroupID, projectGroupRoleAssignedGroupIDs );

		// If there are project group assigned groups, get them -used later to find the users in the groups.
		if( !VectorUtils.isEmptyOrNull( projectGroupRoleAssignedGroupIDs ) ){

			// Without full explosion, only the directly assigned groups are expanded to their
			// members. The user representatives are loaded separately and placed after them.
			if( !explodeGroupAssigneesFully ) {
				Vector<String> projectGroupAssignedUserRepresentativeUserIDs = new Vector<>();
				projGroupMemberMgrDB.getProjectUserAssigneeIDsForGroupAssignedToRole( ctx, projectID , roleGroupID 
						, projectGroupAssignedUserRepresentativeUserIDs ); 


				//<Note> In here we know that we have project group assignments
				// - as projectGroupRoleAssignedGroupIDs is not null and not empty vector
				//Load all the group members 
				projectGroupRoleAssignedGroupIDs =  ProjectGroupMemberMgrDB.returnOnlyDirectGroupRoleAssignmentGroupIDs( 
						projectGroupRoleAssignedGroupIDs );
				groupMgrDB.loadUserMemberIDsForGroupsList(ctx, projectGroupRoleAssignedGroupIDs ,projectGroupRoleAssigneeUserMemberUserIDs, false );

				//The users having a group user representative belonging to the ProjectRole group assigned groups,
				//should be at the last of the list
				projectGroupRoleAssigneeUserMemberUserIDs.removeAll( projectGroupAssignedUserRepresentativeUserIDs );
				projectGroupRoleAssigneeUserMemberUserIDs.addAll( projectGroupAssignedUserRepresentativeUserIDs );   					

			} else {
				//we get the group Ids from the assigned groups (without their user representatives)
				projectGroupRoleAssignedGroupIDs =  ProjectGroupMemberMgrDB.returnGroupIDsFromExtendedRoleAssignmentGroupsList( 
						projectGroupRoleAssignedGroupIDs );
				groupMgrDB.loadUserMemberIDsForGroupsList(ctx, projectGroupRoleAssignedGroupIDs ,projectGroupRoleAssigneeUserMemberUserIDs, false );
			}
		}


		if ( !VectorUtils.isEmptyOrNull( assigneeUserIDsList ) ){
			userIDsList.addAll( assigneeUserIDsList );
		}	

		if ( !VectorUtils.isEmptyOrNull( projectGroupRoleAssigneeUserMemberUserIDs) ){
			// Removing and then re-adding the group member IDs leaves one copy of each overlapping
			// ID, at the group members' position. Direct [u1, u2] and group members [u2, u3] give
			// [u1, u2, u3].
			userIDsList.removeAll( projectGroupRoleAssigneeUserMemberUserIDs );
			userIDsList.addAll( projectGroupRoleAssigneeUserMemberUserIDs );
		}

		return userIDsList;
	}	

	
	/**
	 * Returns a maximum of <code>maxRowsToReturn</code> projects from the database that have the provided
	 * manager, and where the group pm value is as requested. Templates and deleted projects are excluded.
	 * 
	 * @param ctx
	 *            a database connection
	 * @param managerID
	 *            the ID of the manager of the project
	 * @param groupPM
	 *            whether to load the projects with the group pm flag set or not set
	 * @param maxRowsToReturn
	 *            the maximum number of rows to return
	 * 
	 * @return a Pair of the total number of rows and a Vector of loaded projects, ordered by the project name,
	 * or null if no project was found.
	 * @throws SQLException
	 */
	public Pair<Integer, Vector<Project>> loadProjectsByManager( AppContext ctx, String managerID, boolean groupPM, int maxRowsToReturn ) throws SQLException{

		String TOTALPROJECTS = "TotRows";

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		int totalNrProjects=0;

		try{			
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			formatter.addIdWhereField(managerID, "Manager_Id", (short) 1);
			
			if(groupPM){
				// The group pm flag is filtered as the integer 1 or 0.
				formatter.addIntWhereField(1, "Group_PM", (short) 1, (short) -1);
			} else {
				formatter.addIntWhereField(0, "Group_PM", (short) 1, (short) -1);
			}
			
			// all the other filters are independent of the table
			formatter.addBooleanWhereField(false, "IsTemplate");
			formatter.addBooleanWhereField(false, "Deleted");
			
			// this is the statement again, but we need to extract the "from" part out of it
			String statement = formatter.getStatement();
			// Only the part of the formatter's statement after FROM is reused, so that statement
			// must contain an upper-case FROM. The + 4 skips the keyword and keeps the view and
			// the WHERE filters built above.
			int fromIndex = statement.indexOf("FROM");
			String subSelect = statement.substring(fromIndex + 4);
			

			StringBuilder bldr = new StringBuilder();
			bldr.append("WITH cols AS (SELECT id, ProjectName, description, modified_date,Created_date ");
			// Both numberings sort by the upper-cased name with the id as tie-breaker, one
			// ascending and one descending, so each is the exact mirror of the other. Without the
			// id, rows with equal names could get numbers that break the sum below.
			bldr.append(", ROW_NUMBER() OVER(ORDER BY  UPPER(ProjectName), id) AS seq, ");
			bldr.append("ROW_NUMBER() OVER(ORDER BY  UPPER(ProjectName) DESC, id DESC) AS totrows FROM  ");
			bldr.append(subSelect);		

			bldr.append(" ) ");

			// For every row, totrows + seq - 1 equals the number of matching rows. With 5 matches,
			// row 1 has seq 1 and totrows 5, and row 3 has seq 3 and totrows 3; both give 5. The
			// total is therefore right even though only the first page of rows is returned.
			bldr.append("SELECT ID , ProjectName,description, modified_date,Created_date, totrows + seq -1 as  ");
			bldr.append(TOTALPROJECTS + " ");
			bldr.append("FROM cols WHERE seq <  ");
			// the number of rows is incremented by one so that at most maxRowsToReturn rows are returned.
			bldr.append(maxRowsToReturn + 1); 
			bldr.append(" ORDER BY seq");
			

			statementString = bldr.toString();
						
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			

			Project project = null;
			Vector<Project> projects = new Vector<Project>();
			
			while(rs.next()) {
				if(totalNrProjects == 0) {
					// only extract the total once; it is the result of the window functions
					// applied in the query and holds the total number of matching rows
					totalNrProjects = JdbcUtility.getInt(rs, TOTALPROJECTS);
				}
				
				project = new Project();
				project.setObjectID(JdbcUtility.getString( rs, "ID" ));
				project.setName(JdbcUtility.getString(rs,"ProjectName"));
				project.setDescription(JdbcUtility.getString(rs,"Description"));
				project.setCreatedDate(rs.getTimestamp("Created_Date"));
				project.setModifiedDate(rs.getTimestamp("Modified_date"));
				
				project.successfulUpdate();
				
				projects.addElement(project);
			}
			
			// The vector is never null here. When no row matches, the method returns null rather
			// than an empty pair, so callers must check for null.
			if (projects!=null && projects.size()>0){
				return new Pair<Integer, Vector<Project>>(totalNrProjects , projects);
			}
			
		} catch( SQLException ex ) {
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex );
			throw ex;
		} catch (RuntimeException ex ) {
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex );
			throw ex;
		} finally {
			// Close failures are logged and not rethrown, so they never hide the result or the
			// original exception.
			try {
				if ( rs != null) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch ( SQLException x ) {
				_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, x );
			}
		}
		return null;

	}
	
	/**
	 * Loads the IDs and names of the non-template, non-deleted projects, ordered by name,
	 * optionally filtered by the project name.
	 * 
	 * @param ctx a database connection
	 * @param projectNameFilter the project name filter, or null for no filter
	 * @param maxCount the maximum number of results
	 * @return a vector of (id, name) pairs
	 * @throws SQLException 
	 */
	public Vector<Pair<String, String>> loadProjectNameIDList(AppContext ctx, String projectNameFilter, int maxCount) throws SQLException {

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<Pair<String, String>> retval = new Vector<Pair<String,String>>();

		try{			
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			// The order of these result fields matters, because the rows are read by column index
			// 1 and 2 below.
			formatter.addResultField("Id");
			formatter.addResultField("ProjectName");

			if(projectNameFilter != null) {
				formatter.addStringWhereField(projectNameFilter, "ProjectName", 
												(short) 10, (short) 4);
			}
			
			// all the other filters are independent of the table
			formatter.addBooleanWhereField(false, "IsTemplate");
			formatter.addOrderByField("ProjectName", (short) 4);
			formatter.addNotDeletedWhereField();
			
			formatter.specifyResultCountLimit(maxCount);
			
			statementString = formatter.getStatement();
						
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			while(rs.next()) {
				// get 1 --> id and 2 ---> name
				retval.add(new Pair<String, String>(rs.getString(1), rs.getString(2)));
			}
			
			// An empty vector, never null, is returned when nothing matches.
			return retval;
			
	
		} catch( SQLException ex ) {
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectNameIDList", statementString, ex );
			throw ex;			
		} finally {
			try {
				if ( rs != null) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch ( SQLException x ) {
			}
		}
		
	}

	/**
	 * Checks whether a user is assigned to the role of the project, either directly, as user
	 * representative of an assigned group or as member of an assigned group.
	 * 
	 * @param ctx a database connection
	 * @param project the project
	 * @param userID the user ID
	 * @param groupID a group ID; when it has the ID format, direct user assignments are skipped
	 * @param role the role group
	 * @return true if the user is assigned to the role, false otherwise
	 * @throws SQLException 
	 */
	public boolean userIsAssignedToRole(AppContext ctx, Project project, String userID, String groupID, Group role) throws SQLException {
		boolean retval = false;
		RoleAssignmentDataView result = new RoleAssignmentDataView(role, project);
		// The result is false when no assignment data could be loaded for the project and role.
		if(loadRoleAssignmentDataView(ctx, project.getObjectID(), role.getObjectID(), result)) {
			Vector<User> users = result.getAssignedUsers();
			
			// if we are directly assigned to the role, we are a go! Note - Skip this step if
			// the id passed in is actually a group ID - then it cannot be assigned directly
			if(!VectorUtils.isEmptyOrNull(users) && !IdGenerator.isIDFormat(groupID)) {
				for(User user : users) {
					if(user.getObjectID().equals(userID)) {
						return true;
					}
				}
			}
			
			// now comes the difficult part - there may be indirect assignment to the role
			// through group assignment. Need to check two cases: the user representative of the group,
			// and the case where the user is in the group that is assigned to the role.
			Vector<RoleAssignmentDataView.GroupRoleAssignmentView> groups = result.getAssignedGroupRoleAssignmentViews();
			if ( !VectorUtils.isEmptyOrNull( groups ) ) {
				GroupDB groupDB = new GroupDB();
				for( RoleAssignmentDataView.GroupRoleAssignmentView groupRoleAssignmentView : groups ){
					// The group's representative is checked before membership, because
					// isUserGroupMember costs one query per assigned group.
					User user = groupRoleAssignmentView.getUserAssignee();
					if( user != null && user.getObjectID().equals( userID ) ){
						return true;		
					}

					// we must check to see if we are in the group that is assigned to the role.
					if (groupDB.isUserGroupMember(ctx, groupRoleAssignmentView.getGroup().getObjectID(), userID)) {
						return true;
					}	
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Checks if a group has been assigned to the role or not.
	 * @param ctx
	 * @param project
	 * @param groupID
	 * @param role
	 * @return true if the group is assigned to the role, false otherwise
	 * @throws SQLException
	 */
	public boolean groupIsAssignedToRole(AppContext ctx, Project project, String groupID, Group role) throws SQLException {
		boolean retVal = false;
		RoleAssignmentDataView result = new RoleAssignmentDataView(role, project);
		if(loadRoleAssignmentDataView(ctx, project.getObjectID(), role.getObjectID(), result)) {
			Vector<RoleAssignmentDataView.GroupRoleAssignmentView> groups = result.getAssignedGroupRoleAssignmentViews();
			if (CollectionUtils.checkForValue(groups)) {
				for (RoleAssignmentDataView.GroupRoleAssignmentView groupRoleAssignmentView : groups) {
					// Only group IDs are compared, with exact equality; user representatives play
					// no part here.
					if (groupRoleAssignmentView.getGroup().getObjectID().equals(groupID)) {
						return true;
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Loads role assignment data for the provided project and role, using the Project_Role_AssignmentsQ.
	 * The Result parameter must have been constructed from project and role before calling this method.
	 * 
	 * Note on results: 
	 * 
	 * The following assignments will be made based on assignment type.
	 * "U" --> added as a user role assignee
	 * "G" --> added as a group assignee, with the U_Id user as user representative if there is one
	 * 
	 * 
	 * @param ctx
	 *            a database connection
	 * @param projectID
	 *            the project ID
	 * @param roleGroupID
	 *            the role group ID
	 * @param result - object that holds the users and groups for the specified role
	 * @return true if project role assignment data was found, false otherwise
	 */
	public boolean loadRoleAssignmentDataView(AppContext ctx, String projectID, String roleGroupID, RoleAssignmentDataView result) throws SQLException {

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			formatter.setView("Project_Role_AssignmentsQ");
			
			formatter.addIdWhereField(projectID, "P_Id", (short) 1);
			formatter.addIdWhereField(roleGroupID, "RG_Id", (short) 1);
			

			statementString = formatter.getStatement();
						
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// it is ok to run this on an existing data view - the clear only 
			// removes the assignments
			result.clearAssignmentsOnly();
			UserDB userDB = new UserDB();			// user DB class, to load the user properties
			GroupDB groupDB = new GroupDB();		// group DB class, to load the group properties
			
			while (rs.next()) {
				String roleAssignmentType = JdbcUtility.getString( rs, "RG_Assignment_Type" );
				// Rows with a null assignment type, or a type other than U or G, are ignored.
				if(roleAssignmentType != null) {
					if (roleAssignmentType.equalsIgnoreCase("U")) {
						// it is a direct user assignment
						User curUserAssignee = new User();
						// retval is reassigned on each loaded row, so the return value is the
						// result of the last load performed. An empty result set gives false.
						if(retval = userDB.loadDataFromView( rs, curUserAssignee )) {
							result.addAssignedUser(curUserAssignee);
						}
					} else if (roleAssignmentType.equalsIgnoreCase("G")) {
						// it is group assignment, possibly with a direct user 
						// representative held in the U_Id field.
						User curUserRepresentative = new User();
						Group curGroupAssignee = new Group();
						
						String userRepresentativeID = JdbcUtility.getString( rs, "U_Id" );
						if (StringUtils.checkForValue(userRepresentativeID)) {
							retval = userDB.loadDataFromView( rs, curUserRepresentative );
						}
						retval = groupDB.loadDataFromView( rs, curGroupAssignee );
						
						// no user representative was loaded
						if( !curUserRepresentative.isLoaded() ) {
							curUserRepresentative = null;
						}
						
						result.addAssignedGroup(curGroupAssignee, curUserRepresentative);
					}					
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
			} catch (SQLException x) {
			}
		}

		return retval;
	}
	
	/**
	 * 
	 * Loads role assignment data for the provided projects and roles, using the Project_Role_AssignmentsQ.
	 * Each key must contain an actual project ID and role group ID to work.
	 * In case a data view already has assignments, the loaded ones will be added to them.
	 * 
	 * Note on results: 
	 * 
	 * The following assignments will be made based on assignment type.
	 * "U" --> added as a user role assignee
	 * "G" --> added as a group assignee, with the U_Id user as user representative if there is one
	 * 
	 * 
	 * @param ctx
	 *            a database connection
	 * @param roleAssignmentsMap
	 *            map of (project ID, role group ID) pairs to the data views that receive the assignments
	 * @return true if project role assignment data was found, false otherwise
	 */
	public boolean loadRoleAssignmentDataView(AppContext ctx, HashMap<Pair<String, String>, RoleAssignmentDataView> roleAssignmentsMap) throws SQLException{

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;		
		boolean retval = false;		

		try {
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();					
			
			formatter.setView("Project_Role_AssignmentsQ");
			
			// The query is restricted to the map's (project ID, role group ID) keys. The lookups
			// below expect each returned row's pair to be one of those keys.
			formatter.addIdTupleSetWhereField(roleAssignmentsMap.keySet(), "P_Id"
					, "RG_Id");
			

			statementString = formatter.getStatement();
						

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			UserDB userDB = new UserDB();			// user DB class, to load the user properties
			GroupDB groupDB = new GroupDB();		// group DB class, to load the group properties
			
			
			// Nothing is cleared here, so loaded assignments are appended to whatever the views
			// already hold.
			while (rs.next()) {
				String roleAssignmentType = JdbcUtility.getString( rs, "RG_Assignment_Type" );
				if(roleAssignmentType != null) {					
					
					String projectID = JdbcUtility.getID( rs, "P_Id" );
					String roleID = JdbcUtility.getID( rs, "RG_Id" );
					Pair<String, String> key = new Pair<String, String>( projectID, roleID);
					
					if (roleAssignmentType.equalsIgnoreCase("U")) {
						// it is a direct user assignment
						User curUserAssignee = new User();
						if(retval = userDB.loadDataFromView( rs, curUserAssignee )) {
							roleAssignmentsMap.get(key).addAssignedUser(curUserAssignee);
						}
					} else if (roleAssignmentType.equalsIgnoreCase("G")) {
						// it is group assignment, possibly with a direct user 
						// representative held in the U_Id field.
						User curUserRepresentative = new User();
						Group curGroupAssignee = new Group();

						
						String userRepresentativeID = JdbcUtility.getString( rs, "U_Id" );
						if (StringUtils.checkForValue(userRepresentativeID)) {
							retval = userDB.loadDataFromView( rs, curUserRepresentative );
						}
						retval = groupDB.loadDataFromView( rs, curGroupAssignee );
						
						// no user representative was loaded
						if( !curUserRepresentative.isLoaded() ) {
							curUserRepresentative = null;
						}
						
						roleAssignmentsMap.get(key).addAssignedGroup(curGroupAssignee, curUserRepresentative);
					}					
				}
			}

			}
		catch (SQLException ex) {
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
			} catch (SQLException x) {
			}
		}

		return retval;

	}
}
