package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.exceptions.UserOwnsApprovalException;
import com.dorviza.webcenter.exceptions.UserOwnsProjectsException;
import com.dorviza.webcenter.exceptions.UserOwnsTasksException;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Database access for groups and roles, which share the Groups view and are told apart by IsRole.
 * This covers listing, visibility per user, membership and role migration.
 */
public class GroupMgrDB extends BaseMgr
{
	JdbcUtility _jdbcUtil = new JdbcUtility();
	private static final Logger _logger = LogMgr.getLogger(GroupMgrDB.class);
	
	/**
	 * Callers always get a Group object; whether the load found a row is not passed back.
	 */
	public static Group findGroupById(AppContext ctx, String groupID) throws SQLException
	{
		Group group = new Group();
		GroupDB groupDB = new GroupDB();
		groupDB.load(ctx, groupID, group);
		return group;
	}

	/**
	 * The boolean result of the removal is discarded.
	 */
	public void removeUserMemberFromGroup(AppContext ctx, String groupId, String userId, boolean forceRemove) throws UserOwnsProjectsException, UserOwnsApprovalException, UserOwnsTasksException, SQLException, Exception {
		tryRemoveUserMemberFromGroup(ctx, groupId, userId, forceRemove);
	}
	
	public boolean tryRemoveUserMemberFromGroup(AppContext ctx, String groupId, String userId, boolean forceRemove) 
														throws UserOwnsProjectsException, UserOwnsApprovalException, UserOwnsTasksException, SQLException, Exception {
		// Blank IDs return false without touching the database.
		if (!StringUtils.checkForValue(groupId))
			return false;
		if (!StringUtils.checkForValue(userId))
			return false;

		Group group = new Group();

		GroupDB groupDB = new GroupDB();
		groupDB.load(ctx, groupId, group);

		UserDB userDB = new UserDB();
		User user = new User();
		userDB.load(ctx, userId, user);

		UserInGroupMgrDB userInGroupDB = new UserInGroupMgrDB();
		boolean retval = false;
		if(forceRemove)
		{
			retval = userInGroupDB.forceRemoveUserFromGroup(ctx, user, group);
		}
		else
		{
			Properties dependencies = userInGroupDB.removeUserFromGroup(ctx, userId, groupId);
			// True only when the removal reports no dependencies.
			retval = dependencies.isEmpty();	
		}		
		
		return retval;
	}
	
	public boolean loadList(AppContext ctx, List<Group> objectList, List<Criteria> filterList) throws SQLException, Exception
	{
		return loadList (ctx, objectList, filterList, false);
	}

	public boolean loadList(AppContext ctx, List<Group> objectList, List<Criteria> filterList, boolean loadRoles) throws Exception
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Groups");
		
		if(CollectionUtils.checkForValue(filterList))
		{
			Filter filter = new Filter();
			filter.buildWhereClause(formatter,filterList);
		}
		// IsRole must equal loadRoles, so each call returns either roles or groups, never both.
		// Deleted rows are always excluded.
		formatter.addBooleanWhereField(loadRoles, "IsRole");
		formatter.addBooleanWhereField(false, "Deleted");
		
		formatter.addOrderByField("GroupName", (short) 4);
			
		String statementString = formatter.getStatement();
		
		
		try(Statement stmt = ctx.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(statementString)) {
			boolean loaded;
			
			GroupDB objectDB = new GroupDB();
			Group object = null;
			
			// The list is cleared only after the query succeeds, so a failing query leaves the
			// caller's list unchanged.
			objectList.clear();
			
			while (rs.next())
			{
				object = objectDB.makeItem();
				// Rows that loadData rejects are skipped without notice.
				if (objectDB.loadData(rs, object))
				{
					object.successfulUpdate();
					objectList.add(object);
				}
			}
			loaded = true;
			
			return loaded;

		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE,null,"loadList", statementString, ex);
			throw ex;
		}
	}
	
	public boolean loadSpecifiedGroupList(AppContext ctx, Collection<String> groupIdList, List<Group> objectList, boolean includeMarkedAsDeleted) throws SQLException
	{
		String statementString = "";
		Statement stmt = null;
		ResultSet rs = null;
		boolean retval = false;
		
		// An empty ID list returns true without a query and leaves objectList unchanged, not
		// cleared.
		if (groupIdList.size() > 0)
		{
			try
			{
				SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
				formatter.clear();
				formatter.setView("Groups");
				new GroupDB().setupResultFields(formatter);
				
				formatter.addIdSetWhereField(groupIdList, "ID"); 
				formatter.addOrderByField("GroupName"); 
				if (!includeMarkedAsDeleted)
					formatter.addBooleanWhereField(false, "Deleted");
				
				statementString = formatter.getStatement();

				stmt = ctx.getConnection().createStatement(); 
				rs = stmt.executeQuery(statementString);
				
				GroupDB objectDB = new GroupDB();
				Group object = null;
				
				objectList.clear();
				
				while (rs.next())
				{
					object = new Group();
					retval = objectDB.loadData(rs, object);
					if (retval)
					{
						object.successfulUpdate();
						objectList.add(object);
					}
				}
				retval = true;
			}
			catch (SQLException ex)
			{
				_logger.logp(Level.SEVERE, "GroupMgrDB", "loadSpecifiedGroupList", statementString, ex);
				throw ex;
			}
			catch (Exception ex)
			{
				_logger.logp(Level.SEVERE, "GroupMgrDB", "loadSpecifiedGroupList", statementString, ex);
				throw ex;
			}
			finally
			{
				try
				{
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
				}
				catch (SQLException ex)
				{
				}
			}
		}
		else
			retval = true;

		return retval;
	}

	/**
	 * This overload includes groups marked as deleted.
	 */
	public boolean loadSpecifiedGroupList(AppContext ctx, List<String> groupIdList, List<Group> objectList) throws SQLException, Exception
	{
		return loadSpecifiedGroupList(ctx, groupIdList, objectList, true);
	}
	
	/**
	 * Loads list of groups visible by user identified by the given user ID. The
	 * list of groups depends the group visibility settings and on the user Manager/Admin rights.
	 * 
	 * Note: filter performs only a preliminary filtering of groups, because the
	 * visibility rules in turn filter this list deeper.
	 * 
	 * @param ctx			- application context
	 * @param userId		- ID of user for whom the group list is loaded
	 * @param groupList		- destination collection for loaded groups 
	 * @param filterList	- list of filters for the group
	 * @param includeEmptyGroups - specifies whether the Empty (without members) Groups should be included in the retrieved list or not
	 * @param isAdminScope	- when true, the user gets the same visibility as an admin
	 * @return true for success , false otherwise
	 * @throws SQLException
	 */
	public boolean loadGroupsVisByUser(AppContext ctx, String userId, List<Group> groupList, List<Criteria> filterList, boolean includeEmptyGroups) throws SQLException
	{
		return loadGroupsVisByUser(ctx, userId, groupList, filterList, includeEmptyGroups, false);
	}

	/**
	 * Replaces the content of users with the undeleted users matching filterList that are no
	 * member of group groupId yet, by last name.
	 */
	public boolean loadPotentialUserList(AppContext ctx, String groupId, Vector<User> users, Vector<Criteria> filterList) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(UserDB.TABLENAME);
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(BaseObjectDB.DELETED + " = ? AND " + BaseObjectDB.ID + " NOT IN (SELECT "
				+ UserInGroupDB.Columns.USER_ID + " FROM " + UserInGroupDB.TABLENAME + " WHERE " + UserInGroupDB.Columns.GROUP_ID + " = ? AND "
				+ BaseObjectDB.DELETED + " = ?)");
		formatter.addOrderByField("LastName");
		users.removeAllElements();
		UserDB userDB = new UserDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setBoolean(1, false);
			ps.setString(2, groupId);
			ps.setBoolean(3, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					User user = new User();
					if (userDB.loadData(rs, user)) {
						user.successfulUpdate();
						users.addElement(user);
					}
				}
			}
		}
		return !users.isEmpty();
	}

	public boolean loadGroupsVisByUser(AppContext ctx, String userId, List<Group> groupList, List<Criteria> filterList, boolean includeEmptyGroups, boolean isAdminScope) throws SQLException
	{
		boolean retval = false;
		
		try
		{
			GroupDB groupDB = new GroupDB();		
			//clear the output collection to prepare for adding data
			groupList.clear();
			
			Vector<Group> groupAVList = new Vector<Group>();
			//about_everybody vis groups
			groupDB.loadByVisType(ctx, 0, groupAVList, filterList);

			//about_other_visability list
			//there are several possibilities according to user status (admin, pm, user)
			UserDB userDB = new UserDB();
			boolean isUserAdmin = userDB.isAdmin( ctx, userId );
			boolean isPM = userDB.isProjectManager( ctx, userId, null );
			boolean isPC = userDB.isProjectCreator( ctx, userId, null );
			boolean isUserFullVis = false;
			boolean isUserLimVis = false;
			Vector<Group> groupAOList = new Vector<Group>();
			Vector<Group> groupPMList = new Vector<Group>();
			
			// isAdminScope gives the same group visibility as a real admin.
			if ( isUserAdmin || isAdminScope )
			{
				//user is Admin, load all about_other groups
				groupDB.loadByVisType(ctx, 1, groupAOList, filterList);
				isUserFullVis = true;
			}

			if (isPM || isPC)
			{
				if ( userDB.hasLimitedVisibility( ctx, userId ) )
				{
					//user is PM or PC with limited visibility
					isUserLimVis = true;
				}
				else
				{
					//user is PM or PC with admin visibility
					isUserFullVis = true;
				}
			}
			
			// Full visibility wins over limited. An admin who is also a PM or PC with limited
			// visibility still gets all vis type 2 groups, and the MGR_GROUP_VIS list is not read.
			if (isUserFullVis)
			{
				//user is PM or PC with full visibility, load all managers_only groups
				groupDB.loadByVisType(ctx, 2, groupPMList, filterList);
			}
			else if (isUserLimVis)
			{
				//PM/PC with limited vis, load groups from MGR_GROUP_VIS table
				//groups loaded there are managers_only 
				MgrGroupVisDB groupVisDB = new MgrGroupVisDB();
				Vector<MgrGroupVis> groupVisList = new Vector<MgrGroupVis>();
				groupVisDB.loadByUserID( ctx, userId, groupVisList, filterList);

				//sort the list of loaded group visibility objs. into single groups and roles and add them into the final output list
				//only the single groups as roles list is included when loading
				for ( MgrGroupVis curGroupVisObj : groupVisList )
				{
					if ( !( curGroupVisObj.isRole() )) 
					{
						// Limited-visibility groups go into groupList before the other lists are
						// appended. The sort below puts them in name order with the rest.
						groupList.add(curGroupVisObj.getGroup(false));
					}
				}				
			}
			
			groupList.addAll(groupAVList);
			groupList.addAll(groupPMList);
	        groupList.addAll(groupAOList);
	        
			//Sort the final list by the groups' names, ignoring case
	        groupList.sort((g1, g2) -> g1.getName().compareToIgnoreCase(g2.getName()));
	        
        	// One membership query per group, so this step costs as many round trips as there are
        	// groups in the list.
        	if (!includeEmptyGroups)
        	{	// remove Empty groups from the list
        		Vector<Group> finalGroupList = new Vector<Group>();
        		Vector<UserInGroup> usersInGroup = new Vector<UserInGroup>();
        		for (int i = 0; i < groupList.size(); i++)
        		{
        			Group group = groupList.get(i);
        			// get users in group (without inactive users)
        			groupDB.loadUserList(ctx, group.getObjectID(), usersInGroup, null, true);
        			if (CollectionUtils.checkForValue(usersInGroup))
        				finalGroupList.add(group);
        		}
        		groupList.clear();
        		groupList.addAll(finalGroupList);
        	}

		} 
		catch (SQLException ex)
		{
			LogMgr.getLogger(GroupMgrDB.class).logp(
					java.util.logging.Level.SEVERE,
					null,
					"loadGroupsVisByUser",
					ex.getMessage());
			throw ex;
		}
			
		// When this line is reached the result is always true; failures surface as exceptions.
		retval = true;
		
		return retval;
	}
	
	public Vector<Group> loadFilteredPMGroupList(AppContext ctx, String userId, boolean includeCurrentUser, Vector<Criteria> filterList) throws SQLException
	{
		//SQL query on ManagerGroupsQ view
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("ManagerGroupsQ");

		//add filter criteria
		if(!VectorUtils.isEmptyOrNull(filterList))
		{
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filterList);
		}
		//If needed, add user to group join
		if( includeCurrentUser == true )
		{
			// The join restricts the list to groups that the given user is a non-deleted member
			// of.
			formatter.addJoin("Users_In_Group", "Users_In_Group", "ManagerGroupsQ"+".ID",  "Users_In_Group"+".Group_Id", (short) 0);			
			formatter.addIdWhereField(userId, "Users_In_Group.User_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
		}
		
		formatter.addOrderByField("GroupName", (short) 4);
		Vector<Group> groupList = new Vector<Group>();
	    String statement = formatter.getStatement();       
	    
	    try (	Statement stmt = ctx.getConnection().createStatement();
	    		ResultSet rs = stmt.executeQuery(statement); ) {
	    	
	    	while (rs.next()) {
	    			Group group = new Group();
	    			group.setObjectID( JdbcUtility.getID(rs, "ID") );
	    			group.setName( JdbcUtility.getString(rs, "GroupName") );
	    			groupList.addElement(group);
	    	}
	    }
	    catch (SQLException e) { 
			_logger.log(Level.SEVERE, "loadFilteredPMGroupList", e);
			throw e;
		}
	    
	    //filtering by visibility rights has to be done on group list only (regardless to the fact whether the group is in role or not)
	    UserDB userDB = new UserDB();
	    boolean isUserAdmin = userDB.isAdmin(ctx, userId);
	    boolean limitedVisibility = userDB.hasLimitedVisibility(ctx, userId);
	    // Admins and users without limited visibility get the query result unfiltered.
	    if ( !isUserAdmin && limitedVisibility )
	    {
	    	//users, who are not admins and have limited visibility, have group visibility settings to exclude
	    	
	    	//loading all groups, visible to the user, is essential
	    	Vector<Group> visibleGroups = new Vector<Group>();
	    	// Empty groups are excluded from the visible set, so for limited users groups without
	    	// members are also dropped from the result.
	    	loadGroupsVisByUser(ctx, userId, visibleGroups, null, false, false);
	    	
	    	//remove groups not visible to the user one-by-one, keeping the original list order
	    	HashSet<String> visibleGroupsIDs = new HashSet<String>();
	    	for(Group visibleGroup : visibleGroups) {
	    		visibleGroupsIDs.add(visibleGroup.getObjectID());
	    	}
	    	// Walks backwards so removeElementAt does not shift entries that have not been checked
	    	// yet, and the name order is kept.
	    	for(int i = groupList.size() - 1; i >= 0; i--) {
	    		if(!visibleGroupsIDs.contains(groupList.elementAt(i).getObjectID()))
	    		{
	    			groupList.removeElementAt(i);
	    		}
	    	}
	    	
	    	return groupList;
	    	
	    }else {
	    	return groupList;
	    }
	}
	
	/**
	 * Loads list of roles visible by user identified by the given user ID. The
	 * list of roles depends the group (role) visibility settings only for PM/PC users.
	 * For Admins all roles are visible. 
	 * 
	 * Note: filter performs only a preliminary filtering of groups,
	 * because the visibility rules in turn filter this list deeper.
	 * 
	 * @param ctx
	 * @param userId
	 * @param roleList
	 * @param filterList
	 * @return
	 * @throws SQLException
	 */
	public boolean loadRolesVisByUser(AppContext ctx, String userId, Vector<Group> roleList, Vector<Criteria> filterList) throws SQLException
	{
		boolean retval = false;
		
		try
		{
			GroupDB groupDB = new GroupDB();		
			//clear the output collection to prepare for adding data
			roleList.removeAllElements();
			
			Vector<Group> roleAVList = new Vector<Group>();
			//about_everybody vis roles
			groupDB.loadRolesByVisType(ctx, 0, roleAVList, filterList);

			UserDB userDB = new UserDB();
			boolean isUserAdmin = userDB.isAdmin( ctx, userId );
			boolean isPM = userDB.isProjectManager( ctx, userId, null );
			boolean isPC = userDB.isProjectCreator( ctx, userId, null );
			boolean isUserFullVis = false;
			boolean isUserLimVis = false;
			Vector<Group> roleAOList = new Vector<Group>();
			Vector<Group> rolePMList = new Vector<Group>();
			
			// Unlike loadGroupsVisByUser, there is no admin-scope override here; only a real admin
			// gets vis type 1 roles.
			if ( isUserAdmin  )
			{
				//user is Admin, load all about_other roles
				groupDB.loadRolesByVisType(ctx, 1, roleAOList, filterList);
				isUserFullVis = true;
			}
			if (isPM || isPC)
			{
				if ( userDB.hasLimitedVisibility( ctx, userId ) )
				{
					//user is PM or PC with limited visibility
					isUserLimVis = true;
				}
				else
				{
					//user is PM or PC with admin visibility
					isUserFullVis = true;
				}
			}
			
			// Full visibility takes precedence over limited, as for groups.
			if (isUserFullVis)
			{
				//user is PM or PC with full visibility, load all managers_only roles
				groupDB.loadRolesByVisType(ctx, 2, rolePMList, filterList);
			}
			else if (isUserLimVis)
			{
				//PM/PC with limited vis, load roles from MGR_GROUP_VIS table
				//roles loaded there are managers_only 
				MgrGroupVisDB groupVisDB = new MgrGroupVisDB();
				Vector<MgrGroupVis> roleVisList = new Vector<MgrGroupVis>();
				groupVisDB.loadByUserID( ctx, userId, roleVisList, filterList);

				//keep only the roles from the loaded group visibility objs. and add them into the final output list
				for ( MgrGroupVis curGroupVisObj : roleVisList )
				{
					if ( curGroupVisObj.isRole() ) 
					{
						roleList.add(curGroupVisObj.getGroup(false));
					}
				}				
			}
			
			// Roles are not sorted. The order is the limited list, then vis type 0, then vis type
			// 2, then vis type 1.
			roleList.addAll(roleAVList);
			roleList.addAll(rolePMList);
	        roleList.addAll(roleAOList);
			
			retval = true;
		} 
		catch (SQLException ex)
		{
			LogMgr.getLogger(GroupMgrDB.class).logp(
					java.util.logging.Level.SEVERE,
					null,
					"loadRolesVisByUser",
					ex.getMessage());
			throw ex;
		}
			
		
		return retval;	
		
	}
	
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		// Remove things that belong to groups
		DiscussionThreadMgrDB.cleanup(ctx, age, running);
		
		cleanup(ctx, age, running, "Groups", new GroupDB());
	}
	
	
	public void loadDocVersionsWithOngoingAppCycleForGroup(AppContext ctx, String groupID, Vector<DocVersionView> docVersionsList) throws Exception{
		// no filter by Project 
		loadDocVersionsWithOngoingAppCycleForGroup(ctx, groupID, null, docVersionsList);
	}
	
	public void loadDocVersionsWithOngoingAppCycleForGroup(AppContext ctx, String groupID, @Nullable String projectID, Vector<DocVersionView> docVersionsList) throws Exception{
		/*
		 * loads results of the following query:
		 * select distinct  Doc_Version_ID 
		 * from User_ToDo_List 
		 * WHERE (Deleted = 0) 
		 * and Group_ID = :groupID 
		 * and Project_ID = :projectID (only if projectID is set)
	     */
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setDistinct(true);
		formatter.addResultField("Doc_Version_ID");
		formatter.setView("User_ToDo_List");
		formatter.addNotDeletedWhereField();
		formatter.addIdWhereField(groupID, "Group_ID");
		// A null or malformed project ID adds no project condition, so document versions from all
		// projects of the group are returned.
		if(IdGenerator.isIDFormat(projectID))
		{
			formatter.addIdWhereField(projectID, "Project_ID");
		}
		
		try(Statement stmt = ctx.getConnection().createStatement(); 
			ResultSet rs = stmt.executeQuery(formatter.getStatement())) {
			
			// The caller's list is cleared only after the query has run, so a failing query leaves
			// it unchanged.
			docVersionsList.clear();
			List<String> docVersionIDs = new ArrayList<>();
			
			//fetch list of IDs of docs versions with ongoing app cycle
			while(rs.next()) {
				
				String curDocVersionID = JdbcUtility.getID(rs, "Doc_Version_ID");
				if(StringUtils.checkForValue(curDocVersionID)) {
					docVersionIDs.add(curDocVersionID);
				}
			}
			// No second query is run when no document version IDs were found.
			if(CollectionUtils.checkForValue(docVersionIDs)) {
				//load full data by doc version IDs
				new DocVersionMgrDB().loadDocVersionViewWithProjectListByIDs(ctx, docVersionIDs, docVersionsList);				
			}			
		}	
	}
	
	/**
	 * gets all user IDs of group members and appends them to the provided list, other user IDs already in the list are not affected
	 * @param ctx
	 * @param groupIdList list of group Ids (base object ids)
	 * @param userIdList list of user IDs to be populated / appended to
	 * @param activeOnly specifies that only active users should be included in the list
	 * @return true if the user ID list is not empty afterwards
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean loadUserMemberIDsForGroupsList(AppContext ctx, Vector<String> groupIdList, Vector<String> userIdList, boolean activeOnly) throws SQLException, Exception
	{
		// A null output list returns false without any query.
		if(userIdList == null)
		{
			return false;
		}
		
		boolean retval = false;
		//load groupDB and use it method loadUserList (get user members of group)
		GroupDB groupDB = new GroupDB();
		// An empty or null group list returns false even when userIdList already holds IDs.
		if(!VectorUtils.isEmptyOrNull(groupIdList))
		{
			//loadUserList expects UIG vector, create temporary one
			Vector<UserInGroup> tempUIGList = new Vector<UserInGroup>();
			
			//userIDs are loaded from UIG objects into a temporary string vector and then appended to user IDs Vector
			//if doesn't exist yet.
			Vector<String> tempUserIDList = new Vector<String>();
			
			Iterator<String> groupIDIterator = groupIdList.iterator();
			while(groupIDIterator.hasNext())
			{
				//get current group ID
				String curGroupID = groupIDIterator.next();
				
				//clear temp UIG list to prepare for loading UIG objects
				tempUIGList.clear();
				
				//load UIG list for the group
				if(groupDB.loadUserList(ctx, curGroupID, tempUIGList, null, true, false, activeOnly))
				{
					//clear temp list of user IDs to prepare it for loading user IDs from UIG list
					tempUserIDList.clear();
					
					tempUserIDList = UserInGroupMgrDB.getUserMemberIDs(tempUIGList);
					
					if(tempUserIDList.size() > 0)
					{
						//append only those IDs, which are not already in the user ID list
						userIdList.removeAll(tempUserIDList);
						userIdList.addAll(tempUserIDList);
					}
				}
			}
			// True whenever the list is non-empty, including when every ID was already there
			// before the call.
			if (userIdList.size() > 0)
			{
				retval = true;
			}
		}
		else
		{
			retval = false;
		}
		
		return retval;		
		
	}
	
	/**
	 * Appends the IDs of the user members of group groupID to userIdList (see
	 * loadUserMemberIDsForGroupsList); true if the list is not empty afterwards.
	 */
	public boolean getListOfNestedUsers(AppContext ctx, String groupID, Vector<String> userIdList, boolean activeOnly) throws SQLException, Exception
	{
		Vector<String> groupIdList = new Vector<String>();
		groupIdList.add(groupID);
		return loadUserMemberIDsForGroupsList(ctx, groupIdList, userIdList, activeOnly);
	}

	/**
	 * As above, with inactive users included.
	 */
	public boolean getListOfNestedUsers(AppContext ctx, String groupID, Vector<String> userIdList) throws SQLException, Exception
	{
		return getListOfNestedUsers(ctx, groupID, userIdList, false);
	}

	/**
	 * The IDs of the groups that are members of project projectID, directly or nested (at any depth)
	 * in a member group, leaving out the one nesting groupInGroup: its inner group under its outer
	 * group.
	 */
	public Vector<String> loadAllGroupsInProjectWithoutSpecifiedNestedGroup(AppContext ctx, String projectID, GroupInGroup groupInGroup) throws SQLException
	{
		Vector<String> groupIDs = new ProjectGroupMemberMgrDB().getAllGroupMembers(ctx, projectID);
		GroupInGroupDB groupInGroupDB = new GroupInGroupDB();
		Vector<GroupInGroup> innerGroups = new Vector<GroupInGroup>();
		// The list grows while it is walked, so groups nested in nested groups are reached too.
		for (int i = 0; i < groupIDs.size(); i++)
		{
			String outerGroupID = groupIDs.get(i);
			innerGroups.clear();
			groupInGroupDB.loadByGroupID(ctx, outerGroupID, innerGroups, null);
			for (GroupInGroup innerGroup : innerGroups)
			{
				String innerGroupID = innerGroup.getInnerGroupID();
				boolean isSpecifiedNesting = outerGroupID.equals(groupInGroup.getGroupID())
						&& innerGroupID.equals(groupInGroup.getInnerGroupID());
				if (!isSpecifiedNesting && !groupIDs.contains(innerGroupID))
					groupIDs.add(innerGroupID);
			}
		}
		return groupIDs;
	}

	public Vector<String> getUserIDsOfProjectUserMembersFromGroupsOnly(AppContext ctx, String projectID) throws SQLException, Exception
	{
		//output vector
		Vector<String> userMemberIDslist = new Vector<String>();
		
		//get group IDs from project group members table
		ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
		Vector<String> groupMemberIDslist = projGroupMemberMgrDB.getAllGroupMembers(ctx, projectID);
		
		//get user IDs from UIG table for all groups from the groupMemberIDsList
		if(!VectorUtils.isEmptyOrNull(groupMemberIDslist))
		{
			// Passes false, so inactive users are included.
			loadUserMemberIDsForGroupsList(ctx, groupMemberIDslist, userMemberIDslist, false);
		}
		return userMemberIDslist;
	}
	
	public Vector<String> getProjectIDsForGroupMember(AppContext ctx, String groupID, boolean selectAlsoTemplates) throws SQLException
	{
		Vector<String> projectIDs = new Vector<String>();
		String statementString = "";
		Statement stmt = null;
		ResultSet rs = null;
		try
		{			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_all_group_membersQ");
			formatter.addResultField("P_Id");
			formatter.addIdWhereField(groupID, "G_Id", (short) 1);
			// Templates are excluded unless selectAlsoTemplates is true.
			if (!selectAlsoTemplates)
			{
				formatter.addBooleanWhereField(false, "P_IsTemplate");
			}
			statementString = formatter.getStatement();

			
			stmt = ctx.getConnection().createStatement();
			
			rs = stmt.executeQuery(statementString);
			
			projectIDs.clear();
			String curProjectID = null;
			
			while (rs.next())
			{
				curProjectID = "";
				curProjectID = ProjectDB.loadProjectIDData(rs);
				if (StringUtils.checkForValue(curProjectID))
					projectIDs.addElement(curProjectID);
			}
			return projectIDs;
		}
		catch (SQLException e)
		{
			_logger.logp(Level.SEVERE, "GroupMgrDB", "getProjectIDsForGroup", statementString, e);
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (SQLException ex)
			{
			}
		}
	}
	
	/**
	 * Loads all active projects for the member identified by the given GroupID 
	 * @param ctx
	 * @param groupID
	 * @param list
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean getActiveProjectsForGroupMember(AppContext ctx, String groupID, Vector<ProjectView> list) throws SQLException, Exception
	{
		String statementString = "";
		Statement stmt = null;
		ResultSet rs = null;
		try
		{			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Group_MembersQ");
			formatter.addIdWhereField(groupID, "M_Group_Id", (short) 1);
			formatter.addBooleanWhereField(true, "P_Is_project_status_active");
			formatter.addBooleanWhereField(false, "M_Deleted");
			formatter.addBooleanWhereField(false, "P_Deleted");
			formatter.addBooleanWhereField(false, "P_IsTemplate");
			
			statementString = formatter.getStatement();

			
			stmt = ctx.getConnection().createStatement();
			 
			rs = stmt.executeQuery(statementString);
			
			list.clear();
			ProjectView curProjectView = null;
			
			while (rs.next())
			{
				curProjectView = new ProjectView();
				if (ProjectDB.loadProjectViewWithPM(rs, curProjectView))
				{
					list.addElement(curProjectView);
				}
				
			}
		}
		catch (SQLException e)
		{
			_logger.logp(Level.SEVERE, "GroupMgrDB", "getActiveProjectsForGroupMember", statementString, e);
			throw e;
		}
		catch (Exception e)
		{
			_logger.logp(Level.SEVERE, "GroupMgrDB", "getActiveProjectsForGroupMember", statementString, e);
			throw e;
		}
		
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (SQLException ex)
			{
			}
		}
		// False when no active project was found. The list has already been cleared by then.
		if (VectorUtils.isEmptyOrNull(list))
			return false;
		
		return true;
	}
	

	public Vector<Group> loadListModifiedSince(AppContext ctx, long modifiedSince) throws SQLException, Exception
	{
		String statementString = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean retval = false;
		
		Vector<Group> objectList = new Vector<Group>();
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Groups");
			new GroupDB().setupResultFields(formatter);
			
			statementString = formatter.getStatement();

			// A value of 0 or less loads every group, including deleted ones, with no date
			// condition.
			if (modifiedSince > 0)
			{
				statementString += " WHERE last_modified >= ? ";
			}
			// The WHERE and ORDER BY are appended as raw text after the formatter output, so no
			// where or order fields may be added to the formatter here.
			statementString += " ORDER BY Upper(" + "GroupName" + ") ";
			
			pstmt = ctx.getConnection().prepareStatement(statementString);
			
			BaseObjectDB.setTimestampAsParameter (pstmt, modifiedSince, "GroupListDB");

			rs = pstmt.executeQuery();
			
			GroupDB objectDB = new GroupDB();
			Group object = null;
			
			objectList.removeAllElements();
			
			while (rs.next())
			{
				object = new Group();
				retval = objectDB.loadData(rs, object);
				if (retval)
				{
					object.successfulUpdate();
					objectList.addElement(object);
				}
			}
			retval = true;
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "GroupMgrDB", "loadListModifiedSince", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "GroupMgrDB", "loadListModifiedSince", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			}
			catch (SQLException ex)	{}
		}

		return objectList;
	}
	

	public static boolean isGroupUsedInSubmittedApprovals(AppContext ctx, String groupID) throws SQLException
	{
		//------------------------------------------------------------------
		// CHECK ALL FIELDS - ApproverGroupID, ApproverID, GroupID
		//------------------------------------------------------------------
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Submitted_Approval_Identity");
		formatter.addResultField("ID");
		formatter.addIdWhereField(groupID, "Approver_Group_ID", (short) 1, 2, (short) 1);
		formatter.addIdWhereField(groupID, "Approver_ID", (short) 1, 2, (short) 0);
		formatter.addIdWhereField(groupID, "Group_ID", (short) 1, 2, (short) 2);
		String statement = formatter.getStatement();

		
		try(	Statement stmt = ctx.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(statement); ) {
			boolean found;
			// Only whether a first row exists matters; the remaining rows are never read.
			if (rs.next()) {
				found = true;
			} else {
				found = false;
			}

			return found;
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "GroupMgrDB.isGroupUsedInSubmittedApprovals", e);
			throw e;
		}
	}
	
	public static boolean isGroupPreviousTaskAssignee(AppContext ctx, String groupID) throws SQLException
	{
		//------------------------------------------------------------------
		// CHECK the relevant field - Previous_Owner_ID
		// We need to check Previous_Owner_Group to be sure the prev owner is the group
		// 
		//------------------------------------------------------------------
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("PROJECT_WCTASKS");
		formatter.addResultField("ID");
		formatter.addIdWhereField(groupID, "prev_owner_id", (short) 1);
		formatter.addIntWhereField(1, "Previous_Owner_Group", (short) 1, (short) -1);
		String statement = formatter.getStatement();
		
		try(	Statement stmt = ctx.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(statement); ) {
			boolean found;
			// Only whether a first row exists matters.
			if (rs.next()) {
				found = true;
			} else {
				found = false;
			}
			return found;
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "GroupMgrDB.isGroupPreviousTaskAssignee", e);
			throw e;
		}
	}

	public boolean isUserMemberOfGroup(AppContext ctx, String userID, String groupID)
	{
		Vector<UserInGroup> userMembersList = new Vector<UserInGroup>();
		
		// A null context or a blank user or group ID returns false without a query.
		if (ctx != null && StringUtils.checkForValue(userID) && StringUtils.checkForValue(groupID))
		{
			GroupDB groupDB = new GroupDB();
			try
			{
				groupDB.loadUserList(ctx, groupID, userMembersList, null, false);
			}
			catch (Exception e) 
			{
				// Load failures are logged and reported as not a member; nothing is thrown.
				_logger.logp(Level.SEVERE, "GroupMgrDB", "isUserMemberOfGroup", e.toString());
				return false;
			} 
			
			if (userMembersList != null)
			{
				for (UserInGroup curUserMember : userMembersList)
				{
					String curUserMemberID = curUserMember.getUserID();
					// IDs are compared ignoring case.
					if (userID.equalsIgnoreCase(curUserMemberID))
					{
						return true;
					}
				}
			}
			    
		}
		
		return false;
	}
	
	/**
	 * Separates out only empty groups and converts them to Roles
	 * @param emptyGroupIDs passed list of empty group IDs which are to be the Roles
	 * @param migratedGroupIDs list which gets filled with a list of all group IDs which were really converted to Roles acording to the source list
	 * @throws SQLException
	 * @throws Exception
	 */
	public void migrateEmptyGroupsToRoles(AppContext ctx, Vector<String> emptyGroupIDs, Vector<String> migratedGroupIDs) throws SQLException, Exception 
	{
				
		GroupDB groupDB = new GroupDB();
		
		//clear the output ID list before starting
		migratedGroupIDs.clear();
		
		//look which empty groups do not have equivalent roles by name and convert them to roles
		//save IDs of all really converted groups to the output ID list, making sure it contains roles only via their IDs
		for (String curEmptyGroupID : emptyGroupIDs) 
		{
			//get corresponding group object in order to find out whether there is a role for it to prevent the duplicate
			Group curGroup = new Group();
			// IDs that fail to load are skipped and left out of migratedGroupIDs.
			if(groupDB.load(ctx, curEmptyGroupID, curGroup)) 
			{
				//group object loaded successfully, check if there is an equivalent role
				//when there is none, convert it to a role
			
				//save group name for role lookup
				String curGrpName = curGroup.getName();

				Group existRoleByName = new Group();
				if(!groupDB.findRoleByName(ctx, curGrpName, existRoleByName)) {
					//role doesn't exist, convert the group to a role and add it to the converted groups list
					curGroup.setIsRole(true);
					groupDB.update(ctx, curGroup);
					migratedGroupIDs.add(curEmptyGroupID);
				}
			}
		}	
		
		return;
		
	}
	
	public boolean loadEmptyGroupsList (AppContext ctx, Vector<Group> emptyGroups, Vector <Criteria> filterList) throws SQLException, Exception
	{	
		boolean result = false;
		CallableStatement cs = null;
		String functionString = null;
		boolean isEmpty;
		
		emptyGroups.clear();
		
		try
		{
			//load all groups
			Vector<Group> allGroups = new Vector<Group>();
			// Goes through loadList, so only non-deleted, non-role groups matching the filter are
			// tested.
			if (loadList (ctx, allGroups, filterList))
			{
				//prepare callable statement for calling is_group_empty()
				functionString = "{? = call is_group_empty(?)}";
				// One callable statement is prepared once and reused for every group, giving one
				// database call per group.
				cs = ctx.getConnection().prepareCall(functionString);
				//register the 1st out parameter as integer
				cs.registerOutParameter(1, java.sql.Types.INTEGER);
				
				//run cycle over vector of group objects loaded above and filter out only the empty groups
				for (Group curGroup : allGroups)
				{
					//get ID of the group
					String curGroupID = curGroup.getObjectID();
					//set the parameter of the statement
					cs.setString(2, curGroupID);
					
					//execute the function call
					cs.execute();
					
					//retrieve the result value from the 1st OUT parameter
					isEmpty = (cs.getInt(1) == 1);
					
					//if is_group_empty() result is positive add the group to the resulting list
					if (isEmpty)
					{
						emptyGroups.addElement(curGroup);
					}
				}
				// Returns true only if at least one empty group was found; the list is cleared
				// either way.
				if (emptyGroups.size() > 0)
					result = true;
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, null, "loadEmptyGroupsList", functionString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, null, "loadEmptyGroupsList", functionString, ex);
			throw ex;
		}
		finally
		{
			if(cs!=null)
			{
				cs.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Finds list of groups user is a member of and matching filter criteria. 
	 * @param ctx
	 * @param userID
	 * @param filterList
	 * @param isOrderResult
	 * @param activeUsersOnly
	 * @return
	 * @throws SQLException
	 */
	public List<Group> loadGroupsIAmInByFilter(AppContext ctx, String userID, Vector <Criteria> filterList, boolean isOrderResult, boolean activeUsersOnly)
			throws SQLException
	{
		// SQL query from CTE
		//
		List<Group> resultList = new Vector<Group>();
		
		final String USERINGROUP_ID="UserInGroup_ID";
		final String USER_SAMEGROUPIDS_CTE = "SAMEGROUPIDS_CTE";
		StringBuffer statementBuffer = new StringBuffer(); 
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// build Common Table Expression
		formatter.clear();
		formatter.setView("find_User_In_Group");
		formatter.addResultField("find_User_In_Group.Group_Id", "group_id");
		formatter.addIdWhereField(userID, "find_User_In_Group.User_Id", (short)1);
		formatter.addBooleanWhereField(false, "find_User_In_Group.Deleted");
		// The CTE collects only the groups this user belongs to. The main query then returns one
		// row per member of those groups, so each group carries all its registered, non-deleted
		// members, not just this user.
		statementBuffer.append("WITH "+USER_SAMEGROUPIDS_CTE+" (group_id) AS ("+formatter.getStatement()+")");
		
		// build main statement
		formatter.clear();
		formatter.setView("Groups");
		formatter.addResultField("Groups.ID", "G_Id");
		formatter.addResultField("Groups.GroupName", "G_GroupName");
		formatter.addResultField("Groups.Group_Email_Address");
		formatter.addResultField("Users_In_Group.ID", USERINGROUP_ID);
		formatter.addResultField("Users.Id", "U_Id");
		formatter.addResultField("Users.UserName", "U_UserName");
		formatter.addResultField("Users.FirstName", "U_FirstName");
		formatter.addResultField("Users.LastName", "U_LastName");
		formatter.addResultField("Users.Email", "U_Email");
		formatter.addResultField("Users.Active_Until", "U_Active_Until");
		formatter.addResultField("Users.Registered_User", "U_Registered_User");
		formatter.addJoin(USER_SAMEGROUPIDS_CTE, USER_SAMEGROUPIDS_CTE, USER_SAMEGROUPIDS_CTE+".group_id", "Groups.ID", (short) 0);
		formatter.addJoin("Users_In_Group", "Users_In_Group", USER_SAMEGROUPIDS_CTE+".group_id", "Users_In_Group.Group_Id", (short) 0);
		formatter.addJoin("Users", "Users", "Users_In_Group.User_Id", "Users.Id", (short) 0);
		formatter.addBooleanWhereField(false, "Groups.Deleted");
		formatter.addBooleanWhereField(false, "Groups.IsRole");
		formatter.addBooleanWhereField(false, "Users.Deleted");
		formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
		formatter.addIdWhereField(userID, "Users.ID", (short) 11);
		formatter.addBooleanWhereField(true, "Users.Registered_User");
		if(activeUsersOnly){
			// A user with no Active_Until date counts as active.
			formatter.addBooleanWhereField(true, "CASE WHEN Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
		}
		if(filterList != null && !filterList.isEmpty())
		{
			Filter filter = new Filter(2);
			filter.buildWhereClause(formatter, filterList);
		}
		if(isOrderResult)
		{
			formatter.addOrderByField("Groups.GroupName", (short) 4);
			formatter.addOrderByField("Users.LastName", (short) 4);
		}
		
		statementBuffer.append(" "+formatter.getStatement());
		
		try (	Statement stmt = ctx.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(statementBuffer.toString()); ) {
			
			while (rs.next()) {
					String groupId = rs.getString("G_Id");
					Group group = null;
					// Rows are merged by group ID with a linear search, so the result is correct
					// whether or not isOrderResult sorts the rows.
					for(Group g: resultList)
					{
						if(groupId.equals(g.getId()))
						{
							group=g;
							break;
						}
					}
					if(group==null)
					{
						group = new Group();
						group.setObjectID(rs.getString("G_Id"));
						group.setName( JdbcUtility.getString(rs, "G_GroupName") );
						group.setGroupEmail( JdbcUtility.getString(rs, "Group_Email_Address") );
						// The query excludes roles and deleted groups, so these flags are set
						// directly instead of being read.
						group.setIsRole(false);
						group.setDeleted(false);
						group.successfulUpdate();
						resultList.add(group);
					}
					// read user member of group
					UserInGroup userInGroup = new UserInGroup();
					userInGroup.setObjectID(rs.getString(USERINGROUP_ID));
					userInGroup.setGroupID(group.getId());
					userInGroup.setGroupName(group.getName());
					// Deleted member links are filtered out by the query, so the flag is set
					// directly.
					userInGroup.setDeleted(false);
					userInGroup.setUserID(rs.getString("U_Id"));
					userInGroup.setUserName( JdbcUtility.getString(rs, "U_UserName") );
					userInGroup.setUserFirstName( JdbcUtility.getString(rs, "U_FirstName") );
					userInGroup.setUserLastName( JdbcUtility.getString(rs, "U_LastName") );
					userInGroup.setUserEmail( JdbcUtility.getString(rs, "U_Email") );
					userInGroup.setUserActiveUntilDate(rs.getTimestamp("U_Active_Until"));
					userInGroup.successfulUpdate();
					
					group.getUserList().add(userInGroup);
			}
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "GroupMgrDB.loadGroupsIAmInByFilter", e);
			throw e;
		}
		
		return resultList;
	}


	public List<Group> loadGroupListVisByUser(AppContext ctx, String userID, Vector<Criteria> filterList, List<String> filterGroupIds, List<String> filterUserIds, int groupPageNumber, int groupPageLength, int userPageLength) throws SQLException {
		return loadGroupListVisByUser(ctx, userID, filterList, filterGroupIds, filterUserIds, groupPageNumber, groupPageLength, userPageLength, false);
	}

	public List<Group> loadGroupListVisByUser(AppContext ctx, String userID, Vector<Criteria> filterList, List<String> filterGroupIds, List<String> filterUserIds, int groupPageNumber, int groupPageLength, int userPageLength, boolean isAdminScope) throws SQLException {

		// check right to manage group
		List<Group> groups = new ArrayList<>();

		UserDB userDB = new UserDB();
		boolean isAdmin = ( userDB.isAdmin( ctx, userID) || isAdminScope );
		boolean isPM = userDB.isProjectManager( ctx, userID, null);
		boolean isPC = userDB.isProjectCreator( ctx, userID, null);
		boolean isUserFullVis = false;
		boolean isUserLimVis = false;
		if (isPM || isPC)
		{
			if ( userDB.hasLimitedVisibility( ctx, userID ) )
			{
				//user is PM or PC with limited visibility
				isUserLimVis = true;
			}
			else
			{
				//user is PM or PC with admin visibility
				isUserFullVis = true;
			}
		}
		// Users who are neither admin, PM nor PC get an empty list without any query being run.
		if (!isAdmin && !isPM && !isPC)
			return groups;


		// database list of users in group
		// SQL prepare: SQL query from CTE
		final String firstCTE = "cte1";
		final String firstCTEId = "id";
		final String firstCTEGroupName = "groupname";
		final String firstCTERowNumber = "rn";
		final String secondCTE = "cte2";
		final String secondCTEGroupID = "groupId";
		final String secondCTEGroupName = "groupName";
		final String secondCTEUserID = "userId";
		final String secondCTEUserName = "UserName";
		final String secondCTEFirstName = "FirstName";
		final String secondCTELastName = "LastName";
		final String secondCTEActiveUntil = "Active_Until";
		final String secondCTEEmail= "Email";
		final String secondCTERegisteredUser= "Registered_User";
		final String secondCTEGroupCount = "groupCount";
		final String secondCTEUserCount = "userCount";

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Groups");
		formatter.addResultField("Groups.ID");
		formatter.addResultField("Groups.GroupName");
		formatter.addResultField("ROW_NUMBER() OVER( ORDER BY Groups.GroupName )");

		formatter.addBooleanWhereField(false, "Groups.Deleted");
		// Filter roles out
		formatter.addBooleanWhereField(false, "Groups.IsRole");

		// Groups named here are left out of the result entirely.
		if (filterGroupIds != null && filterGroupIds.size() > 0)
		{
			formatter.addIdNotInSetWhereField(filterGroupIds, "Groups.ID");
		}

		// visibility criteria for non admins
		if ( !isAdmin )
		{
			if (isUserFullVis)
			{
				//managers_only or about_everybody groups
				formatter.addIntWhereField(2, "Groups.Vis_Type", (short) 1, (short) -1, 2, (short) 1);
				formatter.addIntWhereField(0, "Groups.Vis_Type", (short) 1, (short) -1, 1, (short) 2);
			}
			else if (isUserLimVis)
			{
				formatter.addIntWhereField(0, "Groups.Vis_Type", (short) 1, (short) -1, 2, (short) 1);
				formatter.addIntWhereField(2, "Groups.Vis_Type", (short) 1, (short) -1, 1, (short) 1);
				//Add join to MGR_GROUP_VIS table
				formatter.addIdWhereField(userID, "managers_group_visibility.User_ID", (short) 1);
				formatter.addBooleanWhereField(false, "managers_group_visibility.Deleted", 1, (short) 2);
				formatter.addGroupingWhereField((short) 2, 1);
				formatter.addJoin("managers_group_visibility", "managers_group_visibility", "Groups.ID", "managers_group_visibility.Group_ID", (short) 1);
			}
		}

		String firstCTEQuery = formatter.getStatement();
		formatter.clear();

		//RESULT fields of second CTE query
		formatter.addResultField(firstCTE+'.'+firstCTEId);
		formatter.addResultField(firstCTE+'.'+firstCTEGroupName);
		formatter.addResultField("Users.ID");
		formatter.addResultField("Users.UserName");
		formatter.addResultField("Users.FirstName");
		formatter.addResultField("Users.LastName");
		formatter.addResultField("Users.Active_Until");
		formatter.addResultField("Users.Email");
		formatter.addResultField("Users.Registered_User");
		// DENSE_RANK over the name-ordered rn gives every row of one group the same number, for
		// example 1,1,2,3 for groups A (two users), B (one user), C (no users). So group paging
		// never splits a group's members across pages.
		formatter.addResultField("DENSE_RANK() OVER ( ORDER BY " + firstCTE+'.'+firstCTERowNumber + " )");
		// Numbers members 1, 2, 3 within each group by last name, first name and user name. This
		// becomes userCount, which limits how many members each group returns.
		formatter.addResultField("ROW_NUMBER() OVER ( PARTITION BY "+firstCTE+'.'+firstCTEId+" ORDER BY "+"Users.LastName" + ", " +
				"Users.FirstName" + ", " + "Users.UserName" + " )");

		//FROM fields
		formatter.setView(firstCTE);

		//add 'users_in_group' join
		List<Pair<String, String>> userInGroupJoinFields = new ArrayList<>();
		userInGroupJoinFields.add(new Pair<>("Users_In_Group.Group_Id", firstCTE+'.'+firstCTEId));
		userInGroupJoinFields.add(new Pair<>("Users_In_Group.Deleted", "0"));
		formatter.addJoin("Users_In_Group", "Users_In_Group", (short) 1, userInGroupJoinFields);

		//add 'users' join
		List<Pair<String, String>> userJoinFields = new ArrayList<>();
		userJoinFields.add(new Pair<>("Users.ID", "Users_In_Group.User_Id"));
		userJoinFields.add(new Pair<>("Users.Deleted", "0"));
		formatter.addJoin("Users",  "Users", (short) 1, userJoinFields);

		//WHERE section
		formatter.addGroupingWhereField((short) 1, 1);

		// rows of groups without any matching user member
		formatter.addIdWhereField(null, "Users.ID", (short) 1, 2, (short) 1);
		formatter.addIdWhereField(null, "Users_In_Group.ID", (short) 1, 1, (short) 2);

		//filter by group criteria
		if (CollectionUtils.checkForValue(filterList))
		{
			Vector<Criteria> groupCriteria = new Vector<>();
			//create separate filter for the group criteria
			for(Criteria criteria : filterList)
			{
				// Only category 2 criteria go into this first filter. The full list is applied
				// again further down with a different Filter.
				if(criteria.getCategory() == 2)
				{
					groupCriteria.add(criteria);
				}
			}
			Filter filter = new Filter(1);
			filter.buildWhereClause(formatter, groupCriteria);
		}

		//add group by
		formatter.addGroupingWhereField((short) 2, 2);

		//exclude deleted users
		formatter.addBooleanWhereField(false, "Users_In_Group.Deleted", 1, (short) 1);
		formatter.addBooleanWhereField(false, "Users.Deleted");
		// filter out non-registred users
		formatter.addBooleanWhereField(true, "Users.Registered_User");

		// exclude specified users
		if (filterUserIds != null && filterUserIds.size() > 0)
		{
			formatter.addIdNotInSetWhereField(filterUserIds, "Users.ID");
		}

		//filter by the whole filter list
		if (CollectionUtils.checkForValue(filterList))
		{
			Filter filter = new Filter(2);
			filter.buildWhereClause(formatter,filterList);
		}

		formatter.addGroupingWhereField((short) 2, 1);

		String secondCTEQuery = formatter.getStatement();
		formatter.clear();
		formatter.setView(secondCTE);

		if(groupPageLength > 0) {
			if(groupPageNumber > 0) {
				// Paging works on group rank, not on rows; page numbers start at 0. With page 2
				// and length 10, groupCount is bounded by 20 and 30, and page 0 adds only the
				// upper bound of 10.
				int offset = groupPageNumber * groupPageLength;
				formatter.addIntWhereField(offset, secondCTEGroupCount, (short) 3, (short) -1);
			}
			int fetch = (groupPageNumber+1) * groupPageLength;
			formatter.addIntWhereField(fetch, secondCTEGroupCount, (short) 5, (short) -1);
		}

		// Caps members per group, not rows in total. With 5, every group on the page returns at
		// most its first five members.
		if(userPageLength > 0) {
			formatter.addIntWhereField(userPageLength, secondCTEUserCount, (short) 5, (short) -1);
		}

		formatter.addOrderByField(secondCTEGroupCount);
		formatter.addOrderByField(secondCTEUserCount);

		// The CTE column lists are matched to the result fields by position only. cte1 takes ID,
		// GroupName and ROW_NUMBER in that order, and cte2 takes the eleven fields added from line
		// 1285 onward. Adding, removing or reordering a result field there needs the same change
		// here.
		String query = "WITH "+firstCTE+" ( "+firstCTEId+", "+firstCTEGroupName+", "+firstCTERowNumber+" ) as ( "+firstCTEQuery+" ), " +
				secondCTE+" ( "+secondCTEGroupID+", "+secondCTEGroupName+", "+secondCTEUserID+", "+secondCTEUserName+", "+secondCTEFirstName+", "+secondCTELastName+", "+secondCTEActiveUntil+", "+secondCTEEmail+", "+secondCTERegisteredUser+","+secondCTEGroupCount+", "+secondCTEUserCount+") as ( "+ secondCTEQuery+ " ) " +
				formatter.getStatement();

		// Maps a group ID to its position in groups, so later rows of the same group add members
		// to the existing object instead of creating a duplicate.
		Map<String, Integer> idToIndex = new HashMap<>();
		int currentIndex = 0;
		try (	Statement stmt = ctx.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(query); ) {

			while (rs.next()) {
				String groupID = JdbcUtility.getID(rs, secondCTEGroupID);

				Integer index = idToIndex.get(groupID);
				if (index == null) {
					Group group = new Group();
					group.setObjectID(groupID);
					group.setName(JdbcUtility.getString(rs, secondCTEGroupName));
					group.loadUserList(new Vector<>());
					group.successfulUpdate();
					groups.add(group);

					index = new Integer(currentIndex);
					idToIndex.put(groupID, index);

					currentIndex++;
				}

				Group group = groups.get(index); 
				
				// groups without users get no user member
				String resultUserID = JdbcUtility.getString(rs, secondCTEUserID);
				// A group row whose user column holds no well-formed ID has already created the
				// group above, so the group is still returned with an empty member list.
				if (IdGenerator.isIDFormat(resultUserID)) {
					UserInGroup userInGroup = new UserInGroup();
					userInGroup.setUserID(resultUserID);
					userInGroup.setUserName( JdbcUtility.getString(rs, secondCTEUserName) );
					userInGroup.setUserFirstName( JdbcUtility.getString(rs, secondCTEFirstName) );
					userInGroup.setUserLastName( JdbcUtility.getString(rs, secondCTELastName) );
					userInGroup.setUserActiveUntilDate( rs.getTimestamp(secondCTEActiveUntil) );
					userInGroup.setUserEmail( JdbcUtility.getString(rs, secondCTEEmail) );

					userInGroup.successfulUpdate();

					group.getUserList().add(userInGroup);
				}
			}
		}
		catch (SQLException e) {
	        _logger.log(Level.SEVERE, "GroupMgrDB:loadGroupList", e);
	        throw e;				
		}
		
		return groups;
	}

	public Vector<UserInGroup> loadUserListByGroupID(AppContext ctx, String groupID, Vector<Criteria> filterList, List<String> filterUserIds, boolean useOrFilter, boolean activeUsersOnly, int userPageNumber, int userPageLength) throws SQLException {

		// SQL prepare: SQL query from CTE
		Vector<UserInGroup> userMembersList = new Vector<>();
		
		final String USER_RN_AS = "User_RN";
		final String USERINGROUP_CTE = "UIG_CTE";

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		String cteStatementString = "";
		// build query
		formatter.clear();
		formatter.setView("find_User_In_Group");
		// The row number is assigned after the WHERE conditions, so user paging counts only
		// members that pass the activity, filter and exclusion rules.
		formatter.addResultField("ROW_NUMBER() OVER (ORDER BY lastname, firstname, username)", USER_RN_AS);
		formatter.addResultField("user_id");
		formatter.addResultField("username");
		formatter.addResultField("lastname");
		formatter.addResultField("firstname");
		formatter.addResultField("U_Active_Until");
		formatter.addResultField("email");
		formatter.addIdWhereField(groupID, "group_id", (short) 1);
		formatter.addBooleanWhereField(false, "Deleted");
		if ( activeUsersOnly )
		{
			// A user with no Active_Until date counts as active.
			formatter.addBooleanWhereField(true, "CASE WHEN U_Active_Until IS NULL OR U_Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
		}
		if(CollectionUtils.checkForValue(filterList))
		{
			Filter filter=null;
			if(useOrFilter)
				filter = new Filter(2);
			else
				filter = new Filter();
			filter.buildWhereClause(formatter,filterList);
		}
		// exclude specified users
		if (filterUserIds != null && filterUserIds.size() > 0)
		{
			formatter.addIdNotInSetWhereField(filterUserIds, "user_id");
		}

		cteStatementString = formatter.getStatement();

		// build main query
		String mainStatementString = "";
		formatter.clear();
		formatter.setView(USERINGROUP_CTE);

		if(userPageLength > 0) {
			if(userPageNumber > 0) {
				// With page 1 and length 25, the bounds on User_RN are 25 and 50. Page 0 adds only
				// the upper bound.
				int offset = userPageNumber * userPageLength;
				formatter.addIntWhereField(offset,	USER_RN_AS, (short) 3, (short) -1);
			}
			int fetch = (userPageNumber+1) * userPageLength;
			formatter.addIntWhereField(fetch, USER_RN_AS, (short) 5, (short) -1);
		}

		mainStatementString = formatter.getStatement();

		// combine queries
		String statementString = "WITH " + USERINGROUP_CTE + " (" + USER_RN_AS
				+ ", " +  "user_id"
				+ ", " +  "username"
				+ ", " +  "lastname"
				+ ", " +  "firstname"
				+ ", " +  "U_Active_Until"
				+ ", " +  "email"
				+ ") AS (" + cteStatementString + ") "
				+ mainStatementString;

		try (	Statement stmt = ctx.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(statementString); ) {
			UserInGroup userInGroup = null;
			
			while (rs.next()) {
				userInGroup = new UserInGroup();
				userInGroup.setUserID(JdbcUtility.getString(rs, "user_id"));
				userInGroup.setUserName( JdbcUtility.getString(rs, "username") );
				userInGroup.setUserFirstName( JdbcUtility.getString(rs, "firstname") );
				userInGroup.setUserLastName( JdbcUtility.getString(rs, "lastname") );
				userInGroup.setUserActiveUntilDate(rs.getTimestamp("U_Active_Until"));
				userInGroup.setUserEmail( JdbcUtility.getString(rs, "email") );

				userInGroup.successfulUpdate();
				userMembersList.addElement(userInGroup);
			} 
			
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "UserInGroupDB.loadUserListByGroupID", e);
			throw e;
		} catch (RuntimeException e) {
			_logger.log(Level.SEVERE, "UserInGroupDB.loadUserListByGroupID", e);
			throw e;
		}
		return userMembersList;
	}

	public List<Group> getRolesUsingWorkspace(AppContext ctx, String workspaceId) throws SQLException {
		List<Group> roles = new ArrayList<>();
		String statementString = "";
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
		formatter.clear();
		formatter.setView("Groups");
		// No Deleted or IsRole condition is added, so any row with this workspace is returned.
		formatter.addStringWhereField(workspaceId, "Viewer_Workspace");
		
		statementString = formatter.getStatement();
		
		try (Statement stmt = ctx.getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(statementString);) {
			GroupDB groupDB = new GroupDB(); 

			while (rs.next()) {
				Group role = new Group();
				// Every row is added whatever loadData returns.
				groupDB.loadData(rs, role);
				roles.add(role);
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "UserInGroupDB.loadUserListByGroupID", e);
			throw e;
		}
		
		return roles;
	}

	public Set<String> getGroupsWithElevatedRights(AppContext ctx, List<String> groupIds) throws SQLException {
		// Copied into a new HashSet so the fixed ID can be added below.
		Set<String> groupIdsWithRights = new HashSet<>(new GroupFlexibleAdminRightDB().filterGroupIdsWithRightsSet(ctx, groupIds));
		
		// This fixed group ID always counts as having elevated rights when it appears in groupIds,
		// whatever the rights lookup returns.
		if (groupIds.contains("00001_0000000001"))
			groupIdsWithRights.add("00001_0000000001");
		
		return groupIdsWithRights;
	}
}
