package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.GroupOwnsApprovalException;
import com.dorviza.webcenter.exceptions.GroupOwnsProjectException;
import com.dorviza.webcenter.exceptions.GroupOwnsTasksException;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.RoleAssignedException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.exceptions.UserOwnsApprovalException;
import com.dorviza.webcenter.exceptions.UserOwnsCheckoutsException;
import com.dorviza.webcenter.exceptions.UserOwnsTasksException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

//************************************************************************
//** GroupDB
//** Class to get or save groups to database
//************************************************************************
public class GroupDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	//-----------------------
	// Members
	//-----------------------
	private static final Logger _logger = LogMgr.getLogger( GroupDB.class );
	
	//-----------------------
	// type definitions
	//-----------------------
	public static final String TABLENAME = "Groups";
	public static final String GROUPTODOVIEWNAME = "Group_ToDoQ";
	public static final String MANAGERSGROUPVIEWNAME = "ManagerGroupsQ";
	
	public class Columns
	{
   		public static final String NAME      = "GroupName";
   		public static final String VIS_TYPE  = "Vis_Type";
   		public static final String IS_ROLE   = "IsRole";
		public static final String NOTIFY_GROUP   = "Notify_Group";
		public static final String GROUP_EMAIL_ADDRESS   = "Group_Email_Address";
		public static final String GROUP_EMAIL_LANGUAGE  = "Group_Email_Language";

	}

    public class NestedGroupsForestViewColumns
    {
        public static final String PARENT_GROUP_ID = "Group_Id";
        public static final String NESTED_GROUP_ID = "InnerGroup_ID";
    }

	//
	//following lists all columns to include in a group record returned from
	//from a view called G. It does not fully reflect the table schema of Groups!
	//
   public class ViewColumns
   {
   		public static final String NAME         = "G_GroupName";
   		public static final String VIS_TYPE     = "G_Vis_Type";
		public static final String IS_ROLE      = "G_IsRole";
   		public static final String ID        	= "G_Id";
   		public static final String DELETED   	= "G_Deleted";
   		public static final String LAST_MODIFIED= "G_Last_Modified";       
   }
	
	
	//following lists all columns to include in a group record returned from
	//from a view called RG (role group). It contains
	//an additional column to distinguish USER and GROUP type nested assignments. 
	//
   public class RoleGroupViewColumns
   {
   		public static final String NAME     		  = "RG_GroupName";
   		public static final String VIS_TYPE 		  = "RG_Vis_Type";
		public static final String ASSIGNMENT_TYPE	  = "RG_Assignment_Type";
   		public static final String ID       		  = "RG_Id";
   		public static final String DELETED  		  = "RG_Deleted";
   		public static final String LAST_MODIFIED  	  = "RG_Last_Modified";   
		
		/**
		 * Values of RG_Assignment_Type that tell a user assignment from a group assignment.
		 */
		public class AssignmentTypeCodes
		{
			public static final String USER  = "U";
			public static final String GROUP = "G";
		}
   }
	
	//************************************************************************
	//** setupResultFields
	//** Not used here because we always use view specific results fields
	//************************************************************************		
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) { /* empty */ }

   //************************************************************************
   //** setupViewResultFields
   //**
   //** view-specific ! use setupResultFields for table specific version.
   //**
   //** setup result fields for view having same properties as Group table
   //************************************************************************		
   public static void setupViewResultFields(SqlSelectFormatter formatter, boolean setDistinct)
   {
	   // These four fields are exactly the ones loadDataFromView reads, so a new read there needs
	   // a field here.
	   formatter.setDistinct( setDistinct );   	
	   formatter.addResultField( ViewColumns.ID );      	
	   formatter.addResultField( ViewColumns.DELETED );
	   formatter.addResultField( ViewColumns.NAME );
	   formatter.addResultField( ViewColumns.LAST_MODIFIED );	   
   }
   
   //************************************************************************
   //** setupResultFields
   //**
   //** view-specific ! use setupResultFields for table specific version.
   //**
   //** setup result fields for view having same properties as Group table
   //************************************************************************		
   public static void setupResultFields(SqlSelectFormatter formatter, String prefix, String view)
   {
   	   String viewprefix = (view != null && view.length() > 0) ? view + "." : "";
   	   formatter.addResultField( viewprefix + "ID", prefix + ViewColumns.ID );      	
   	   formatter.addResultField( viewprefix + "Deleted" , prefix+ ViewColumns.DELETED );
   	   formatter.addResultField( viewprefix + "last_modified", prefix + ViewColumns.LAST_MODIFIED);	   
   	   formatter.addResultField( viewprefix + Columns.NAME, prefix + ViewColumns.NAME );
   	   formatter.addResultField( viewprefix + Columns.IS_ROLE, prefix + ViewColumns.IS_ROLE );
   }

   public static void setupGroupTodoDocVersionResultFields(SqlSelectFormatter formatter)
   {
	  formatter.addResultField("V_Id");

   }

	@Override
	protected Group makeItem()
	{
		return new Group();
	}

	
   //************************************************************************
   //** loadData
   //**
   //** loads data into a group object
   //**   
   //** Input: ResultSet rs - the result set to get the data from
   //**        BaseObject group - the object to store data in
   //**    
   //** Returns: Boolean retval - false if the operation fails, otherwise true
   //************************************************************************		
	@Override
	protected boolean loadData(ResultSet rs, BaseObject group) throws SQLException
	{
		boolean retval = false;
		
		//load the base data
		retval = super.loadData(rs, group);
		
		//if the base data was loaded successfully, then load table
		//specific data            
		if (retval)
		{
			try
			{
				Group groupobj = (Group)group;
				groupobj.setName(JdbcUtility.getString(rs, GroupDB.Columns.NAME));
				groupobj.setVisType(JdbcUtility.getInt(rs, GroupDB.Columns.VIS_TYPE));
				groupobj.setIsRole(JdbcUtility.getBoolean(rs, GroupDB.Columns.IS_ROLE ));
				groupobj.setDoNotifyGroup(JdbcUtility.getBoolean(rs, GroupDB.Columns.NOTIFY_GROUP));
				groupobj.setGroupEmail(JdbcUtility.getString(rs, GroupDB.Columns.GROUP_EMAIL_ADDRESS));
				groupobj.setGroupEmailLang(JdbcUtility.getString(rs, GroupDB.Columns.GROUP_EMAIL_LANGUAGE));
				retval= true;
			}
			catch(SQLException ex)
			{
				_logger.logp(Level.SEVERE, "GroupDB", "loadData",  ex.getMessage());
				throw ex;
			}
		}

		return retval;
	}
    
    
    //************************************************************************
    //** loadNestedGroupID
    //**
    //** load from a result set of a query through one of the views created for nested group
    //** relationship , the ID of the group which belongs to the role group
    //** It is used in order to implement some specific nested group requirements
    //**   
    //** Input: ResultSet rs - the result set to get the data from
    //**    
    //** Returns: String groudID - the string representation of the group ID
    //************************************************************************	
    protected String loadNestedGroupID(ResultSet rs) throws SQLException
    {
        String groupID = "";
        try
        {                
            groupID = JdbcUtility.getString(rs, NestedGroupsForestViewColumns.NESTED_GROUP_ID);
        }
        catch(SQLException e)
        {
            _logger.logp(Level.SEVERE, "GroupDB", "loadNestedGroupID",  e.getMessage());
            e.printStackTrace();
            throw e;
        }
        
        return groupID;
    }
    
    //************************************************************************
    //** loadGroupIDFromView
    //**
    //** load from a result set of a query through one of the views created for role group
    //** relationship , the ID of the role group filed
    //** It is used in order to implement some specific nested group requirements
    //**   
    //** Input: ResultSet rs - the result set to get the data from
    //**    
    //** Returns: String groudID - the string representation of the group ID
    //************************************************************************	
    protected static String loadGroupIDFromView(ResultSet rs) throws SQLException
    {
        String groupID = "";
        try
        {                
            groupID = JdbcUtility.getString(rs, ViewColumns.ID);
        }
        catch(SQLException e)
        {
            _logger.logp(Level.SEVERE, "GroupDB", "loadGroupIDFromView",  e.getMessage());
            e.printStackTrace();
            throw e;
        }
        
        return groupID;
    }   
    
 	//************************************************************************
	//** loadDataFromView
	//**
	//** loads data view derived group object
	//**   
    //** view-specific ! use loadData for table specific version.         	
    //**
	//** Input: ResultSet rs - the result set to get the data from
	//**        Group group - the object to store data in
	//**    
	//** Returns: Boolean retval - false if the operation fails, otherwise true
	//************************************************************************		
  	public boolean loadDataFromView(ResultSet rs, Group group) throws SQLException
  	{
		return loadDataFromView(rs, group, "");
  	}  	

  	/**
  	 * prefix is prepended to every G_ column name, so it must match the alias prefix used when the
  	 * fields were set up. The method either returns true or throws; it never returns false.
  	 * Visibility type and IsRole are not read from the view.
  	 */
  	public boolean loadDataFromView(ResultSet rs, Group group, String prefix) throws SQLException
 	{
		boolean retval = false;
		
		try
		{                
			group.setObjectID( JdbcUtility.getID(rs, prefix + ViewColumns.ID) );
			group.setDeleted( JdbcUtility.getBoolean(rs, prefix + ViewColumns.DELETED) ); 
			group.setModTimeStamp( rs.getTimestamp(prefix +ViewColumns.LAST_MODIFIED) );         	
			group.setName( JdbcUtility.getString(rs, prefix + ViewColumns.NAME) );    			
			// Marks the object as freshly loaded and unmodified, so a later save only writes what
			// changes afterwards.
			group.successfulUpdate();
			retval = true;
		}
		catch(SQLException ex)
		{
			_logger.logp(Level.SEVERE, null, "loadDataFromView",  ex.getMessage());
			throw ex;
		}
		catch(RuntimeException ex)
		{
			_logger.logp(Level.SEVERE, null, "loadDataFromView",  ex.getMessage());
			throw ex;
		}		

		return retval;
	}

  //************************************************************************
  //** load (not view derived)
  //**
  //** loads data for group object based on ID.
  //** 
  //** Input: String Id - The ID to load the group by
  //**        BaseObject group - the group to load the data in
  //**
  //** Returns: boolean retval - false if the operation fails, otherwise true
  //************************************************************************		
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, GroupDB.TABLENAME, Id, base);
	}

	//************************************************************************
	//** load
	//** Load without loading related subitems
	//************************************************************************
	public FetchResult<Group> load(FetchHandler fh, AppContext ctx, String Id)
	{
		return fh.requestItem(ctx, Id, new GroupFetcher());
	}
	
	/**
	 * Only the item type comes from here; the Groups table is read through the shared fetcher.
	 */
	private class GroupFetcher extends BaseObjectDBFetcher<Group>
	{
		public GroupFetcher()
		{
			super( TABLENAME );
		}

		@Override
		protected Group makeItem()
		{
			return new Group();
		}					
	}

   //************************************************************************
   //** findGroupByName
   //**
   //** Find a group specified by its name.
   //** 
   //** Input: AppContext ctx - the application context
   //**		String groupName - The name to load the group by
   //**        BaseObject group - the group to load 
   //**
   //** Returns: boolean retval - false if the operation fails, otherwise true
   //************************************************************************		
	public boolean findGroupByName(AppContext ctx, String groupName, BaseObject base) throws SQLException
	{
		return findByNameImpl(ctx, groupName, 1, base);
	}
	
	//************************************************************************
	//** findRoleByName
	//**
	//** Find a role specified by its name.
	//** 
	//** Input: AppContext ctx - the application context
	//**		String roleName - The name to load the group by
	//**        BaseObject group - the role to load 
	//**
	//** Returns: boolean retval - false if the operation fails, otherwise true
	//************************************************************************		
	public boolean findRoleByName(AppContext ctx, String roleName, BaseObject base) throws SQLException
	{
		return findByNameImpl(ctx, roleName, 2, base);
	}
	
	/**
	 * Same as findRoleByName (isRole) or findGroupByName, through the fetch handler. The group is
	 * not loaded when there is none of that name.
	 */
	public FetchResult<Group> findByNameImpl(FetchHandler fh, AppContext ctx, String name, boolean isRole)
	{
		return fh.requestItem(ctx, new Pair<String, Boolean>(name, isRole),
				new Fetcher<AppContext, Pair<String, Boolean>, Group>() {
					@Override
					public String getBulkIdentifier()
					{
						return GroupDB.class.getName() + ":findByName";
					}

					@Override
					public Map<Pair<String, Boolean>, Group> load(AppContext c, List<Pair<String, Boolean>> keys) throws Exception
					{
						Map<Pair<String, Boolean>, Group> result = new HashMap<>();
						for (Pair<String, Boolean> key : keys) {
							Group group = new Group();
							findByNameImpl(c, key.getLeft(), key.getRight() ? 2 : 1, group);
							result.put(key, group);
						}
						return result;
					}
				});
	}

	// whatToFind: 1 restricts the search to groups, 2 to roles
	private boolean findByNameImpl(AppContext ctx, String name, int whatToFind, BaseObject base) throws SQLException
	{
		//local variables
		boolean retval = false;
		String statementString = "";

		((Group) base).clear();

		Statement s = null;
		ResultSet rs = null;
	
		try
		{
			//get the formatter
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
			//build statement
			formatter.clear();
			formatter.setView( GroupDB.TABLENAME );
			formatter.addStringWhereField(name, GroupDB.Columns.NAME, (short) 1, (short) 4);
			if (whatToFind == 1) formatter.addBooleanWhereField (false,  GroupDB.Columns.IS_ROLE);
			else if (whatToFind == 2) formatter.addBooleanWhereField (true,  GroupDB.Columns.IS_ROLE);
			formatter.addBooleanWhereField (false, "Deleted");
			
			//get statement string
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();                
			rs = s.executeQuery(statementString);
	
			if (rs.next())
			{
				retval = loadData(rs, base);
				if (retval) base.successfulUpdate();
			}
		}
		catch(SQLException ex)
		{
			_logger.logp(Level.SEVERE, null, "findByNameImpl",  statementString, ex);
			throw ex;
		}
		catch(RuntimeException ex)
		{
			_logger.logp(Level.SEVERE, null, "findByNameImpl",  statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();            	            		
				if (s != null)
					s.close();
			}
			catch(SQLException ex)
			{
				// Ignore 
			}
		}	
			
		return retval;
	}

	
	//************************************************************************
	//** loadRole
	//**
	//** Checks if a group is a role by its ID
	//** 
	//** Input: AppContext ctx - the application context
	//**		String Id - The ID to load the role by
	//**        Group role - the role to load 
	//**
	//** Returns: boolean retval - false if the operation fails, otherwise true
	//************************************************************************	
	public boolean loadRole(AppContext ctx, String ID, Group role) throws SQLException
	{
		//local variables 
		boolean retval = false;
		String statementString = "";
	
		//clear the role
		role.clear();

		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	
			//build statement
			formatter.clear();
			formatter.setView( GroupDB.TABLENAME );
			formatter.addIdWhereField(ID, "ID",(short) 1);
			formatter.addBooleanWhereField(true, GroupDB.Columns.IS_ROLE);
			formatter.addBooleanWhereField (false,  "Deleted");
			statementString = formatter.getStatement();

			//execute the statement
			s = ctx.getConnection().createStatement();                
			rs = s.executeQuery(statementString);
            
			if (rs.next())
			{                    
				retval = loadData(rs, role);
				if (retval)
				{
					// Sets the loaded and unmodified flags directly rather than calling
					// successfulUpdate as the other loaders do.
					role.setLoaded(true);
					role.setModified(false);
				}
			}
		}	
		catch(SQLException ex)
		{
			_logger.logp(Level.SEVERE, null, "loadRole",  statementString, ex);
			throw ex;
		}    
		catch(RuntimeException ex)
		{
			_logger.logp(Level.SEVERE, null, "loadRole",  statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();            	            		
				if (s != null)
					s.close();
			}
			catch(SQLException e)
			{
			//DON'T THROW ANYTHING
			}
		}	
      
		return retval;
	}
 
	
  //************************************************************************
  //** loadByVisType
  //**
  //** This method is used to load a vector of groups with its correspondent
  //** vis type
  //**
  //** Input:  int aVisType - The vis type 
  //**          Vector groupList - The groupList to retun by reference                      
  //**          boolean rolesAlso - flag since in some cases we need all groups, not just groups, also true for roles 
  //**
  //** Returns: boolean - false if the operation fails, otherwise true
  //************************************************************************
     
   	public boolean loadByVisType(	AppContext ctx, 
   									int aVisType, 
   									Vector<Group> groupList, 
   									List<Criteria> filterList) throws SQLException
  	{
		return loadByVisType(ctx, aVisType,groupList, filterList, false);
  	}	
 
  
	public boolean loadByVisType(	AppContext ctx, 
									int aVisType, 
									Vector<Group> groupList, 
									List<Criteria> filterList, 
									boolean rolesAlso) throws SQLException
	{
		//local variables                
		boolean retval = false;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView( GroupDB.TABLENAME );
            
			// Caller filters are added before the fixed conditions. Null or empty filterList adds
			// none.
			if (filterList != null && filterList.size() > 0)
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}        
			
			// Vis_Type gets two conditions, one with the given value and one with null.
			// loadRolesByVisType uses the same pair with the same arguments, so keep the two in
			// step.
			formatter.addIntWhereField( aVisType, 
                                        GroupDB.Columns.VIS_TYPE, 
                                        (short) 1, 
                                        (short) -1, 
                                        2,
                                        (short) 1);

			formatter.addStringWhereField(null, 
											GroupDB.Columns.VIS_TYPE, 
											(short) 1, 
											(short) -1, 
											1, 
											(short) 2);

			// Roles are excluded unless rolesAlso is true. Deleted rows are always excluded.
			if(rolesAlso==false) formatter.addBooleanWhereField(false, GroupDB.Columns.IS_ROLE);
	        formatter.addBooleanWhereField(false, "Deleted" );
			formatter.addOrderByField(GroupDB.Columns.NAME, (short) 4);
			                        
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();                
			rs = s.executeQuery(statementString);
						
			Group element = null;
			// The list is emptied before filling, even when no row matches. The method returns
			// false both for no rows and for rows that fail to load.
			groupList.removeAllElements();
 
			while (rs.next())
			{
				element = new Group();
               
				if(true == loadData(rs,element))
				{
					element.successfulUpdate();
					groupList.addElement(element);
				}
			}
            
			if(groupList.size() > 0)
				retval = true;
		}		
        catch(SQLException ex)
        {
			_logger.logp(Level.SEVERE, null, "loadByVisType",  statementString, ex);
        	throw ex;
        }    
        catch(RuntimeException ex)
        {
			_logger.logp(Level.SEVERE, null, "loadByVisType",  statementString, ex);
        	throw ex;
        }
		finally
		{
			try
			{
				if (rs != null)
					rs.close();            	            		
				if (s != null)
					s.close();
			}
			catch(SQLException e)
			{
				// Ignore 
			}
		}

		return retval;
	}	

 
 	public boolean loadRolesByVisType(	AppContext ctx, 
										int aVisType, 
										Vector<Group> rolesList, 
										Vector<Criteria> filterList) throws SQLException
	{
		boolean retval = false;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            
			formatter.clear();
			formatter.setView( GroupDB.TABLENAME );

			if (filterList != null && filterList.size() > 0)
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}        
            
			formatter.addIntWhereField( aVisType,
										GroupDB.Columns.VIS_TYPE, 
										(short) 1, 
										(short) -1, 
										2, 
										(short) 1);       	  

			formatter.addStringWhereField(	null,
											GroupDB.Columns.VIS_TYPE, 
											(short) 1, 
											(short) -1, 
											1, 
											(short) 2);

			formatter.addBooleanWhereField(true, GroupDB.Columns.IS_ROLE);
	        formatter.addBooleanWhereField(false, "Deleted" );
			formatter.addOrderByField(GroupDB.Columns.NAME, (short) 4);
    

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();                
			rs = s.executeQuery(statementString);		
    	  
			Group element = null;
			// Emptied before filling. Returns false when no role matches, but still throws on
			// database errors.
			rolesList.removeAllElements();

			while (rs.next())
			{
				element = new Group();
				if(true == loadData(rs,element))
				{
					element.successfulUpdate();
					rolesList.addElement(element);
				}
			}
        
			if(rolesList.size() > 0)
				retval = true;
        
		}		
        catch(SQLException ex)
        {
        	_logger.logp(Level.INFO, null, "loadRolesByVisType",  statementString, ex);
        	throw ex;
        }    
        catch(RuntimeException ex)
        {
        	_logger.logp(Level.INFO, null, "loadRolesByVisType",  statementString, ex);
        	throw ex;
        }
		finally
		{
			try
			{
				if (rs != null)
					rs.close();            	            		
				if (s != null)
					s.close();
			}
			catch(SQLException e)
			{
				// Ignore 
			}
		}

		return retval;
	}	

	//************************************************************************
	//** loadSystemRoleList
	//**
	//** Load all system roles assigned to this group
	//** 
	//** Input: AppContext ctx - the application context
	//**		String groupId - The ID of the group to get the list of roles 
	//**		Vector<GroupRole> sysRoleList - The vector in which to place the list of roles.
	//**
	//** Returns: boolean retval - false if the operation fails, otherwise true
	//************************************************************************		
	public boolean loadSystemRoleList(AppContext ctx, 
   									String groupId,
   									Vector<GroupRole> sysRoleList) throws SQLException
	{
		//local variables                
		boolean retval = false;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";
 
		// A null list returns false without querying. Otherwise the method returns true even when
		// the group has no system roles.
		if(null == sysRoleList) return retval;
 
		sysRoleList.clear();
		sysRoleList.removeAllElements();
	
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        
			formatter.clear();
			formatter.setView( "Group_Roles" );
			formatter.addIdWhereField(groupId, "Group_Id", (short) 1);
			formatter.addBooleanWhereField (false,  "Deleted");
			statementString = formatter.getStatement();
        
			s = ctx.getConnection().createStatement();                
			rs = s.executeQuery(statementString);
        
			GroupRole element = null;
			GroupRoleDB groupRoleDB = new GroupRoleDB();
        
			while (rs.next())
			{
				element = new GroupRole();
				groupRoleDB.loadData(rs, element);
				sysRoleList.addElement(element);
			}
			retval = true;
		}		
		catch(SQLException ex)
		{
			LogMgr.getLogger(GroupDB.class).logp(Level.SEVERE, null, "loadSystemRoleList",  statementString, ex);
			throw ex;
		}    
		catch(RuntimeException ex)
		{
			LogMgr.getLogger(GroupDB.class).logp(Level.SEVERE, null, "loadSystemRoleList",  statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();            	            		
				if (s != null)
					s.close();
			}
			catch(SQLException e)
			{
			// Ignore
			}
		}
	
		return retval;
	}	

    //************************************************************************
	//** loadUserList
	//**
	//** Load all users assigned to the specifed group.
	//** 
	//** Input: AppContext ctx - the application context
	//**		String Id - The ID of the group to get the list of users 
	//**		Vector<UserInGroup> userList - The vector in which to store the list.
	//**        Vector<Criteria> filterList
	//**
	//** Returns: boolean retval - false if the operation fails, otherwise true
	//************************************************************************		
   	public boolean loadUserList(AppContext ctx, 
   								String Id,
   								Vector<UserInGroup> userList, Vector<Criteria> filerList,
   								boolean order) throws SQLException
	{
		return loadUserList(ctx, Id, userList, filerList, order, false, false);
	}

    //************************************************************************
    //** loadUserList
    //**
    //** Load all users assigned to the specifed group.
    //** 
    //** Input: AppContext ctx - the application context
    //**		String Id - The ID of the group to get the list of users 
    //**		Vector<UserInGroup> userList - The vector in which to store the list.
    //**        Vector<Criteria> filterList
    //**
    //** Returns: boolean retval - false if the operation fails, otherwise true
    //************************************************************************		
	public boolean loadUserList(AppContext ctx, 
                                String Id,
                                Vector<UserInGroup> userList, Vector<Criteria> filerList,
                                boolean order, boolean useOrFilter,  boolean activeUsersOnly) throws SQLException
	{
		UserInGroupDB ugp = new UserInGroupDB();
		return ugp.loadByGroupID(ctx, Id, userList, filerList, order, useOrFilter, activeUsersOnly);
	}
	
	//************************************************************************
	//** setupData
	//**
	//** Sets up the formatter to update the table specific data 
	//**
	//** Input: SqlUpdateFormatter formatter - the formatter to setup
	//**        BaseObject group - the group object that has the data
	//*************************************************************************
	@Override
	public void setupData(SqlUpdateFormatter formatter, BaseObject group)
	{
		Group groupobj = (Group) group;
		
		formatter.addStringField(GroupDB.Columns.NAME, groupobj.getName(), true);
		formatter.addIntField(GroupDB.Columns.VIS_TYPE, groupobj.getVisType());
		formatter.addBooleanField(GroupDB.Columns.IS_ROLE, groupobj.isRole());
		formatter.addBooleanField(GroupDB.Columns.NOTIFY_GROUP, groupobj.getDoNotifyGroup());
		formatter.addStringField(GroupDB.Columns.GROUP_EMAIL_ADDRESS, groupobj.getGroupEmail(), false);
		formatter.addStringField(GroupDB.Columns.GROUP_EMAIL_LANGUAGE, groupobj.getGroupEmailLang(), false);
		formatter.addBooleanField ("Deleted", group.isDeleted() );
	}
	
    //************************************************************************
	//** update
	//**
	//** updates a group object/group role in the database
	//**
	//** Input: BaseObject object - the object to update
	//************************************************************************
	@Override
   	public void update(	AppContext ctx, 
  						BaseObject object) throws SQLException, Exception
  	{
  		String groupName = ((Group)object).getName();
  		boolean isRole = ((Group) object).isRole();
  		boolean dbObjectExistsByNameAndType = false;
  		Group existingObject = new Group();
  		
  		if (isRole)
  		{
  			dbObjectExistsByNameAndType = this.findRoleByName( ctx, groupName,existingObject);
  		}
  		else
  		{
  			dbObjectExistsByNameAndType = this.findGroupByName( ctx, groupName,existingObject);
  		}
  		
  		// A rename conflicts only with another live object of the same kind. IDs are compared
  		// case-insensitively, so an object found under its own ID is not a conflict.
  		if (dbObjectExistsByNameAndType && existingObject.isLoaded() &&
  				!(existingObject.getObjectID()).equalsIgnoreCase(object.getObjectID()))
		{
  			throw new NameConflictException("Name is in use.");
		}

  		super.update(ctx, GroupDB.TABLENAME, object);
  	}

	@Override
   	public void update(	AppContext ctx, 
							String view, 
							BaseObject base) throws SQLException, Exception
   	{
   		super.update(ctx, view, base);
   	}

	//************************************************************************
	//** insert
	//**
	//** inserts a group in the database
	//**
	//** Input: AppContext ctx - the application context
	//**		String Id - the ID for the new group object
	//**        BaseObject object - the object to adds to the database
	//************************************************************************
	@Override
   	public void insert(	AppContext ctx, 
   						String Id, 
   						BaseObject base) throws SQLException, Exception, NameConflictException
   	{
    	String groupName = ((Group) base).getName();
    	int groupVisType = ((Group) base).getVisType();
  		boolean isRole = ((Group) base).isRole();
  		String objTypeLabel = (isRole) ? "Role" : "Group";
  		
    	if(null == groupName || 0 == groupName.length())
		{
    		throw new Exception("Group name cannot be empty");
		}
 
		// ADMINS and USERS are reserved in any letter case, for groups and roles alike.
		if(groupName.compareToIgnoreCase("ADMINS") == 0 ||
				groupName.compareToIgnoreCase("USERS") == 0)
		{
    		throw new Exception(objTypeLabel + " name " + groupName + " is reserved");
		} 	
	
		boolean dbObjectExistsByNameAndType = false;
		
		// Names must be unique only within one kind. A group and a role may share a name, because
		// the lookup filters on IsRole.
		if (isRole)
		{
			dbObjectExistsByNameAndType = this.findRoleByName(ctx, groupName, new Group());
		}
		else
		{
			dbObjectExistsByNameAndType = this.findGroupByName(ctx, groupName, new Group());
		}
		
		if (dbObjectExistsByNameAndType ){
			throw new NameConflictException();
		}
	
	    // Only visibility types 0, 1 and 2 are accepted.
	    if(groupVisType < 0 || groupVisType > 2)
		{
    		throw new Exception(objTypeLabel + " name " + groupName + ": unknown visibility type.");
		}

    	super.insert(ctx, GroupDB.TABLENAME, Id, base);
  	}

  	/**
  	 * Same as markAsDeleted but skips every dependency check; the reserved-name guard still
  	 * applies.
  	 */
  	public void markAsDeletedForce(AppContext ctx, String Id) throws SQLException, Exception {
  		this.markAsDeleted(ctx, Id, false);
  	}

    //************************************************************************
	//** markAsDeleted
	//**
	//** marked deleted a group object
	//**
	//** Input: AppContext ctx - the application context
	//**		String Id - the ID for the group to delete
	//************************************************************************
    public void markAsDeleted(AppContext ctx, String Id) throws UserOwnsApprovalException, SQLException, Exception
    {
        this.markAsDeleted(ctx, Id, true);
    }
	
    /**
     * Returns the non-empty dependency set of the first member who has one. Returns an empty
     * Properties when no member has any, or when the group has no members.
     */
    private Properties checkUserInGroupDependencies(AppContext ctx, String groupId) throws Exception {
    	UserInGroupDB userInGroupDB = new UserInGroupDB();
    	
    	Vector<UserInGroup> userList = new Vector<UserInGroup>();
    	userInGroupDB.loadByGroupID(ctx, groupId, userList, null, false);
    	UserInGroupMgrDB userInGroupMgrDB = new UserInGroupMgrDB();
    	
    	String userId;
    	Properties dependencies;
    	if(userList != null) {
    		for(UserInGroup userInGroup: userList) {
    			userId = userInGroup.getUserID();
    			dependencies = userInGroupMgrDB.getDependenciesByRemoveUserFromGroup(ctx, userId, groupId);
    			
    			if(!dependencies.isEmpty()) {
    				return dependencies;
    			}
    		}
    	}
    	
    	return new Properties();
    }
    
    /**
     * Dependency checks all run before any row is touched, so a thrown exception leaves the group
     * and its links unchanged. With checkDependencies false only the ADMINS/USERS guard remains.
     */
    public void markAsDeleted(AppContext ctx, String Id, boolean checkDependencies) throws UserOwnsApprovalException, SQLException, Exception {
    	
    	Group group = new Group();
    	this.load(ctx, Id, group);
    	
  		// ADMINS and USERS are matched case-insensitively and can never be marked deleted, even
  		// through markAsDeletedForce.
  		if(group.getName().compareToIgnoreCase("ADMINS") == 0 ||
					group.getName().compareToIgnoreCase("USERS") == 0)
		{
    		throw new Exception("Cannot delete " + group.getName() +" group"); 
		}
  		if (checkDependencies) {
			// A plain group and a role are checked against different dependency lists. Only groups
			// are checked for approvals, member-owned work and project ownership; only roles are
			// checked for role assignment inside projects.
			if (!group.isRole()) {
				if (DependencyHandler.isGroupApproverOfOngoingCycles(ctx, Id)) 
					throw new GroupOwnsApprovalException("Group is an approver of documents with ongoing approval cycle");
				// The dependency set comes from the first member who has any, so the exception
				// reflects that member only.
				Properties dependencies = checkUserInGroupDependencies(ctx,Id);
				if(!dependencies.isEmpty()) {
					if (dependencies.containsKey("CHECKED_OUT_DOCS"))
						throw new UserOwnsCheckoutsException("Group has members that have some document(s) checked out.");
					if (dependencies.containsKey("TASKS_ASSIGNED_TO_USER"))
						throw new UserOwnsTasksException("Group has members that have some document(s) checked out.");
					if (dependencies.containsKey("APPROVAL_DOCS_ASSIGNED_TO_USER"))
						throw new UserOwnsApprovalException("Group member is assigned directly as document approver");
					if (dependencies.containsKey("APPROVAL_DOCS_ASSIGNED_TO_USER"))
						throw new UserOwnsApprovalException("Group member is direct approver in templates");					
				}
				if (isGroupActiveProjectMember(ctx, Id)) throw new SQLForeignKeyException("Group is a Project Member");
				if (DependencyHandler.isGroupProjectManager(ctx, Id)) throw new GroupOwnsProjectException("Group is an owner of active project(s).");
				if (DependencyHandler.isGroupMainTaskAssigner(ctx, Id)) throw new GroupOwnsTasksException("Group is a main assignee to incompleted tasks.");
				if (DependencyHandler.isGroupTaskOwner(ctx, Id)) throw new GroupOwnsTasksException("Group is an assignee to incompleted tasks.");			
				if (DependencyHandler.isGroupProjectApprover(ctx, Id)) throw new SQLForeignKeyException("Group is a Project Approver");
				if (DependencyHandler.isGroupDocumentApprover(ctx, Id)) throw new SQLForeignKeyException("Group is a Document Approver");
				
				
			} else {
				if (isGroupActiveProjectMember(ctx, Id)) throw new SQLForeignKeyException("Role is a Project Member");
				if (isRoleAssignedInAnyProject(ctx, Id)) throw new RoleAssignedException("Role is assigned to a Project Member.");
				if (DependencyHandler.isGroupMainTaskAssigner(ctx, Id)) throw new GroupOwnsTasksException("Group is a main assignee to incompleted tasks.");
				if (DependencyHandler.isGroupTaskOwner(ctx, Id)) throw new GroupOwnsTasksException("Role is an assignee to incompleted tasks.");						
				if (DependencyHandler.isGroupProjectApprover(ctx, Id)) throw new SQLForeignKeyException("Role is a Project Approver");
				if (DependencyHandler.isGroupDocumentApprover(ctx, Id)) throw new SQLForeignKeyException("Role is a Document Approver");
				if (DependencyHandler.isGroupMainTaskAssigner(ctx, Id)) throw new GroupOwnsTasksException("Group is a main assignee to incompleted tasks.");								
			}
				
			
  		}
  		
    	// Dependent rows are soft-deleted before the group row itself, so no live link ever points
    	// to a deleted group. Keep each key column spelled as its table expects, for example
    	// Group_Id against Group_ID.
    	Hashtable<String,String> foriegnKeyTable = new Hashtable<String,String>();
    	foriegnKeyTable.clear();
    	foriegnKeyTable.put("Group_Id", Id);
    	super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Users_In_Group", null, false);
	
   		foriegnKeyTable.clear();
   		foriegnKeyTable.put("Group_Id", Id);
   		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Group_Roles", null, false);

   		foriegnKeyTable.clear();
   		foriegnKeyTable.put("Group_Id", Id);
   		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Folder_Group_Permissions", null, false);

   		foriegnKeyTable.clear();
   		foriegnKeyTable.put( "Group_Id" , Id);
   		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Project_Group_Permissions", null, false);

   		foriegnKeyTable.clear();
   		foriegnKeyTable.put( "Group_ID" , Id);
   		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Project_Group_Members", null, false);

   		foriegnKeyTable.clear();
   		foriegnKeyTable.put( "Group_Id" , Id);
   		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Project_Task_Group_Permissions", null, false);
   		
         foriegnKeyTable.clear();
         foriegnKeyTable.put( "Group_Id", Id);
         super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "DOWNLOAD_GROUP_PERMISSIONS", null, false);
         
         foriegnKeyTable.clear();
         foriegnKeyTable.put( "Group_ID", Id);
         super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "managers_group_visibility", null, false);
         
         foriegnKeyTable.clear();
         foriegnKeyTable.put( "Group_ID", Id);
         super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Saved_Search_Visibility", null, false);
         
         foriegnKeyTable.clear();
         foriegnKeyTable.put( "Group_ID", Id);
         super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Stage_Approvers", null, false);
         
		foriegnKeyTable.clear();
		foriegnKeyTable.put("Delegate_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Delegation_Restrictions", null, false);
        
		foriegnKeyTable.clear();
		foriegnKeyTable.put( "Group_ID", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Discussion_Participant", null, false);
		
		foriegnKeyTable.clear();
		foriegnKeyTable.put( "Group_ID", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Discussion_Mention", null, false);
		
		// A role can sit on either side of an assign right, so the rows are cleared once as
		// assignee and once as assigner.
		foriegnKeyTable.clear();
		foriegnKeyTable.put( "Assignee_RoleId", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Role_To_Role_Assign_Right", null, false);
		
		foriegnKeyTable.clear();
		foriegnKeyTable.put( "Assigner_RoleId", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Role_To_Role_Assign_Right", null, false);
         
         // Approval masters held by this group are handed back to the project manager before the
         // group disappears.
         ComplexApprovalMasterDB complexApprovalMasterDB = new ComplexApprovalMasterDB();
         complexApprovalMasterDB.reAssignAppMasterToPM(ctx, null, Id, null);
         
     	// The group row goes last, after every dependent link is marked.
     	super.markAsDeleted(ctx, Id, GroupDB.TABLENAME, GroupDB.Columns.NAME, false);
    }        
    
	//************************************************************************
	//** getUsersThatWouldGetUninvitedFromProject
	//**
	//** Returns a list of the group members for projects that will get uninvited
	//** if the specified group gets deleted.
	//** 
	//** Input: AppContext ctx - the application context
	//**		String groupID - The group id of the group being deleted
	//**
	//** Returns: HashMap remainingUserIDs - the users that will loose project access 
	//**                                     if this group is removed from the project
	//************************************************************************
	public HashMap<String, Vector<String>> getUsersThatWouldGetUninvitedFromProject(AppContext ctx, String groupID)
			throws SQLException, Exception 
	{
		return getUsersThatWouldGetUninvitedFromProject(ctx, groupID, null);
	}
	
	/**
	 * Maps each project ID to the member user IDs that would lose access to that project if this
	 * group were removed. Only projects with at least one such user get an entry, so an empty map
	 * means nobody loses access. A non-null userId narrows the check to that one user, but only
	 * while the group has members at all. Example: members {a,b,c} on a project managed by user b,
	 * where b is a project manager and c is also invited directly; the result for that project is
	 * {a}.
	 */
	public HashMap<String, Vector<String>> getUsersThatWouldGetUninvitedFromProject(AppContext ctx, String groupID, String userId)
			throws SQLException, Exception
	{
		HashMap<String, Vector<String>> projectUsersList = new HashMap<String, Vector<String>>();
		
		Vector<Project> projectList = new Vector<Project>();
		
		Vector<String> tempRemainingUserIDs = null;

		//get project members
		ProjectGroupMemberMgrDB projectGroupMemberMgr = new ProjectGroupMemberMgrDB();
		Vector<ProjectView> projectViewMembersList = new Vector<ProjectView>();
		Vector<Project> projectMembersList = new Vector<Project>();
		
		projectGroupMemberMgr.getProjectsByMember(ctx, groupID, projectViewMembersList, null, 1);
		projectMembersList = ProjectView.getProjectList(projectViewMembersList); //convert vector form
		
		
		//get projects managed
		Vector<Project> projectManagedList = new Vector<Project>();
		ProjectMgrDB projectMgr = new ProjectMgrDB();
		projectMgr.loadProjectsByPM(ctx, groupID, true, projectManagedList);
		
		//combine managed and member lists
		if(!VectorUtils.isEmptyOrNull(projectMembersList)) {
			if(!VectorUtils.isEmptyOrNull(projectManagedList)){
				// removeAll before addAll makes a project that is both managed and joined appear
				// once. The match goes through Project equality, as Vector.removeAll does.
				projectMembersList.removeAll(projectManagedList);
				projectMembersList.addAll(projectManagedList);
			}
			projectList.addAll(projectMembersList);
		} else if(!VectorUtils.isEmptyOrNull(projectManagedList)) {
			projectList.addAll(projectManagedList);
		}

		if (!VectorUtils.isEmptyOrNull(projectList))
		{
			ProjectUserMemberMgrDB projUserMemberMgr = new ProjectUserMemberMgrDB();
			
			ProjectMgrDB projMgrDB = new ProjectMgrDB();
			
			UserInGroupDB uigDB = new UserInGroupDB();
			Vector<UserInGroup> uigList = new Vector<UserInGroup>();
			uigDB.loadByGroupID(ctx, groupID, uigList, null, true);
			
			if (!VectorUtils.isEmptyOrNull(uigList))
			{
				Vector<String> groupUserMemberIDs;				
											
				if (userId != null) {
					groupUserMemberIDs = new Vector<String>();
					groupUserMemberIDs.add(userId);
				} else {
					groupUserMemberIDs = UserInGroup.getUserIDsFromVector(uigList);
				}
								
				Vector<String> projUserMemberIDsThatWouldGetUninvited = 
						new Vector<String>();
				
				// The group's members who hold the project-manager role. Computed once, before the
				// loop, and shared by every project.
				Vector<String> PMUserIDList = new Vector<String>(groupUserMemberIDs);
				
				PMUserIDList = this.filterGroupPMUserIDs(ctx, PMUserIDList);
				
				for (Project proj : projectList)
				{
					
					String curProjID = proj.getObjectID();
					
					Vector<String> pmUserIDsfromGroup = new Vector<String>();
					
					Vector<String> remainingUserMemberIDs = new Vector<String>(groupUserMemberIDs);
					
					String managerID = proj.getManagerID();
					
					boolean isPMGroup = proj.isGroupPM();
					
					// Runs for a user PM and for a group PM other than the group being checked.
					// When this group is itself the PM, nothing is removed here for that project.
					if (
							(isPMGroup && !groupID.equalsIgnoreCase(managerID)) || !isPMGroup) {
						if (isPMGroup) {
							
							pmUserIDsfromGroup = projMgrDB.loadProjectPMUserIDs(ctx, curProjID);
							
						} else {
							pmUserIDsfromGroup.add(managerID);
						}
						
						if (!VectorUtils.isEmptyOrNull(pmUserIDsfromGroup))
						{
							// Keep only PM IDs that are members of this group and hold the
							// project-manager role. Those members stay on the project as its
							// manager, so they are taken out before the membership lookup.
							pmUserIDsfromGroup.retainAll(PMUserIDList);
							remainingUserMemberIDs.removeAll(pmUserIDsfromGroup);
						}
					}
					
					// Of the members still in question, keeps those who reach the project by some
					// way other than this group.
					remainingUserMemberIDs =
							projUserMemberMgr.getUserProjectMembersBesidesGroupMembership(ctx, curProjID, remainingUserMemberIDs,groupID);
					
					projUserMemberIDsThatWouldGetUninvited.removeAllElements();
					
					// Uninvited means group members, minus those with other access, minus the PMs
					// kept above. For the example, {a,b,c} minus {c} minus {b} gives {a}.
					projUserMemberIDsThatWouldGetUninvited = new Vector<String>(groupUserMemberIDs);					
					
					projUserMemberIDsThatWouldGetUninvited.removeAll(remainingUserMemberIDs);
					
					projUserMemberIDsThatWouldGetUninvited.removeAll(pmUserIDsfromGroup);
					
					if (!VectorUtils.isEmptyOrNull(projUserMemberIDsThatWouldGetUninvited))
					{
						// Copied because projUserMemberIDsThatWouldGetUninvited is replaced on the
						// next project.
						tempRemainingUserIDs = new Vector<String>(projUserMemberIDsThatWouldGetUninvited);
						
						projectUsersList.put(curProjID, tempRemainingUserIDs);
					}
				}
				
				
			}
		}
		
		return projectUsersList;				
	}
	
	/**
	 * True when the group belongs to at least one active project.
	 */
	private boolean isGroupActiveProjectMember(AppContext ctx, String groupID) 
			throws SQLException, Exception {
		GroupMgrDB groupMgrDB = new GroupMgrDB();
 		
 		Vector<ProjectView> list = new Vector<ProjectView>();
 		
 		groupMgrDB.getActiveProjectsForGroupMember(ctx, groupID, list);
 		
 		if (VectorUtils.isEmptyOrNull(list))
 		{
 			return false;
 		}
 		
 		return true;	
	}
	
	/**
	 * Stops at the first active project where any member holds this role.
	 */
	private boolean isRoleAssignedInAnyProject(AppContext ctx, String roleGroupID)
			throws SQLException, Exception {
		GroupMgrDB groupMgrDB = new GroupMgrDB();
 		
 		Vector<ProjectView> list = new Vector<ProjectView>();
 		
 		groupMgrDB.getActiveProjectsForGroupMember(ctx, roleGroupID, list);
 		
 		if (!VectorUtils.isEmptyOrNull(list))
 		{
 			for (ProjectView curProjView : list)
 			{
 				ProjectMgrDB projMgrDB = new ProjectMgrDB();
 				
 				Vector<String> assignedMemberIDs =
 						projMgrDB.loadMemberIDsAssignedToProjectRole(ctx, curProjView.getProject().getObjectID(), roleGroupID);
 				
 				if (!VectorUtils.isEmptyOrNull(assignedMemberIDs))
 				{
 					return true; //one match is enough to return true
 				}
 			}
 		}
 		
 		return false;	
		
	}	
	
 	public boolean isGroupEmpty(AppContext ctx, String groupID)
 			throws SQLException  {
 		boolean result = true;
 		
 		Vector<UserInGroup> userMembersList = new Vector<UserInGroup>();
 		
 		if (this.loadUserList(ctx, groupID, userMembersList, null, false)) {
 			if (!VectorUtils.isEmptyOrNull(userMembersList)) {
 				result = false;
 			}
 		}
 		
 		return result;
 	}

 	/**
 	 * True only when the group loaded, IsRole was actually read, and it is set. A missing ID gives
 	 * false.
 	 */
 	public boolean isGroupARole(AppContext ctx, String groupID)
 			throws SQLException  {
 		Group group = new Group();
 		this.load(ctx, groupID, group);
 		
 		return (group.isLoaded() && group.isIsRoleSet() && 
 				group.isRole());
 	}

 	@Override
 	public void destroy(AppContext context, String Id) throws SQLException, Exception{
     	
     	Group group = new Group();
     	this.load(context, Id, group);
     	
   		if(group.getName().compareToIgnoreCase("ADMINS") == 0 ||
 					group.getName().compareToIgnoreCase("USERS") == 0)
                   throw new Exception("Cannot delete " + group.getName() +" group"); 
 		
   		//with force cascade delete, remove the dependent records first
   		if(this.isForceCascadeDelete(context))
   		{
			this.destroyByForeignKey( context, "Group_Id", Id, "Users_In_Group");
	    	this.destroyByForeignKey( context, "Group_Id", Id, "Group_Roles");
	    	this.destroyByForeignKey( context, "Group_Id", Id, "Folder_Group_Permissions");
	    	this.destroyByForeignKey( context, "Group_Id", Id, "Project_Group_Permissions");
	    	this.destroyByForeignKey( context, "Group_ID", Id, "Project_Group_Members");
	    	this.destroyByForeignKey( context, "Group_Id", Id, "Project_Task_Group_Permissions");
	    	this.destroyByForeignKey( context, "Group_Id", Id, "DOWNLOAD_GROUP_PERMISSIONS");
	        this.destroyByForeignKey( context, "Group_ID", Id, "managers_group_visibility");
   		}
    	
   		//the group record is only destroyed when no submitted approval or previous task refers to it
   		if (!GroupMgrDB.isGroupUsedInSubmittedApprovals(context, Id)
   				&& !GroupMgrDB.isGroupPreviousTaskAssignee (context, Id))
   		{
   			this.destroy( context, Id, GroupDB.TABLENAME);
   		}
 	}

    //************************************************************************
	//** saveSubitems
	//**
	//** saves all subitems assigned to a group.
	//** 
	//** Input: AppContext ctx - the application context
	//**        BaseObject group - the object to save the sub items for 
	//************************************************************************   	
    	@Override
    	protected void saveSubitems(AppContext ctx, BaseObject group) throws SQLException, Exception
    	{
    		String id = "";
		GroupRoleDB urp;         
    		UserInGroupDB ugp;    		
		
		//
		//save system roles
		//
		for(int i = 0; i < ((Group)group).getSysRoleList().size(); i++)
		{
			GroupRole role = ((Group)group).getSysRoleList().elementAt(i);
            
			if(role.isModified())
			{
				urp = new GroupRoleDB();
                
				if(role.isLoaded())
					urp.update(ctx, role);
				else
				{
					role.setGroupID(group.getObjectID());
                    
					id = ctx.getIdGenerator().getNextGroupRoleID(ctx.getSiteID());
                    
					urp.insert(ctx, id, role);                   
				}
			}
		}  
      
		//
		//save the users in the group list
		//
		for(int i = 0; i < ((Group)group).getUserList().size(); i++)
		{
			UserInGroup userInGroup = ((Group)group).getUserList().elementAt(i);
            
			if(userInGroup.isModified())
			{
				ugp = new UserInGroupDB();

				if(userInGroup.isLoaded())
					ugp.update(ctx, userInGroup);
				else
				{
					userInGroup.setGroupID(group.getObjectID());
                    			id = ctx.getIdGenerator().getNextUserInGroupID(ctx.getSiteID());
                    			ugp.insert(ctx, id, userInGroup); 
				}
			}
		}
    	}
	
	//************************************************************************
	//** isAdmin (public )
	//**
	//** Checks if this group is admin group.
	//** 
	//** Input: AppContext ctx - the application context
	//**		String groupId - The ID of the group to check
	//**
	//** Returns: boolean retval - false if the operation fails, otherwise true
	//************************************************************************
  	public boolean isAdmin(AppContext ctx, String groupId) throws SQLException
  	{
   		boolean retval = false;
  		CallableStatement cs = null;
  		String statementString = "";

  		// The stored function returns an integer; any positive value counts as admin.
  		try
  		{
  			//build statement
  			statementString = "{? = call is_Admin_Group(?)}";
    		cs = ctx.getConnection().prepareCall(statementString);

    		//register output parameters
    		cs.registerOutParameter(1, java.sql.Types.INTEGER);

    		//set the input parameter
    		cs.setString(2, groupId);

    		//execute the statement
    		cs.execute();

    		//get the output
    		int retValue = cs.getInt(1);

    		retval = (retValue > 0);
  		}
    	catch(SQLException ex)
        {
    		_logger.logp(Level.SEVERE, "GroupDB", "isAdmin", statementString, ex);
            throw ex;
        }    
        catch(RuntimeException ex)
        {
    		_logger.logp(Level.SEVERE, "GroupDB", "isAdmin", statementString, ex);
            throw ex;
        }
  		finally
  		{
  			try
  			{
  				if (cs != null)
  					cs.close();            	            		
  			}
  			catch(SQLException e)
  			{
  				// Ignore 
  			}
  		}

    	return retval;
  	}    
	
   	protected void updateRecordTimestamp(	AppContext ctx, 
   											String Id, 
   											Timestamp ts) throws SQLException, Exception
   	{
   		updateRecordTimestamp(ctx, GroupDB.TABLENAME, Id, ts);
  	}	
   	
   	
   	public boolean isUserGroupMember (AppContext ctx, 
									   	String groupID, 
									   	String userID) throws SQLException 
   	{   		
   		boolean result = false;
   		
   		UserInGroupDB userInGroupDB = new UserInGroupDB();
   		
   		return ( userInGroupDB.findUserInGroup(ctx, userID, groupID, true) != null ) ;
   	}  //end isUserGroupMember
   	
 	/**
 	 * True only when one Projects row has this project ID and this group as Manager_Id, with
 	 * Group_PM given to the lookup as true.
 	 */
 	public boolean isGroupOwnerOfProject (AppContext ctx, 
									   	String groupID, 
									   	String projectId) throws SQLException 
   	{   		
 		Hashtable<String,String> foriegnKeyTable = new Hashtable<String,String>();
 		foriegnKeyTable.put("ID", projectId);
  		foriegnKeyTable.put("Manager_Id", groupID);

  		if (super.existByForeignKey(ctx, "Projects", foriegnKeyTable ,  	"Group_PM", true))
		{
			return true;
		}  		

   		return false ;
   	}  //end 	isGroupOwnerOfProject
   	
   	
   	/**
   	 * Returns a new list of the given IDs whose users are project managers, in their original
   	 * order. Null or empty input gives an empty list.
   	 */
   	public Vector<String> filterGroupPMUserIDs( AppContext ctx, Vector<String> groupUserMemberIDs) throws SQLException {
		Vector<String> tempList = new Vector<String>();

		UserRole tempRl;
		if (!VectorUtils.isEmptyOrNull(groupUserMemberIDs)) {
			UserDB userDB = new UserDB();		
			tempRl = null;
			
			for (String curUserMemberID: groupUserMemberIDs) {
				tempRl = new UserRole();
				if ( userDB.isProjectManager(ctx, curUserMemberID, tempRl)) {
						tempList.add(curUserMemberID);
  				}
			}
		} 
		return tempList;
	} //end filterGroupPMUserIDs
   	
    /**
     * Reads the RG_ columns with no prefix. Unlike loadDataFromView it also reads the visibility
     * type; it does not read IsRole.
     */
    protected boolean loadRoleGroupDataFromView(ResultSet rs, Group roleGroup) throws SQLException
    {
        boolean retval = false;
        
        try
        {
            roleGroup.setObjectID( JdbcUtility.getID(rs, RoleGroupViewColumns.ID) );
            roleGroup.setDeleted( JdbcUtility.getBoolean(rs, RoleGroupViewColumns.DELETED) ); 
            roleGroup.setModTimeStamp( rs.getTimestamp(RoleGroupViewColumns.LAST_MODIFIED) );        
            roleGroup.setName( JdbcUtility.getString(rs, RoleGroupViewColumns.NAME) );
            roleGroup.setVisType( JdbcUtility.getInt(rs, RoleGroupViewColumns.VIS_TYPE) );
            roleGroup.successfulUpdate();
            retval = true;
        }
        catch(SQLException ex)
        {
           _logger.logp(Level.SEVERE, null, "loadRoleGroupDataFromView",  ex.getMessage());
            throw ex;
        }
        
        return retval;
    }        

}
