package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadFormatMgrDB;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.src.accesscontrol.TentativeLoginReason;
import com.dorviza.webcenter.wstunnel.server.WWSSession;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.annotation.Nonnull;

/**
 * Per-session authorization state. Permission lookups only read the tables cached here, so a
 * missing entry denies access until a caller adds it.
 */
public class AccessControlObject {

	/*
	 * Filled in login process
	 */
	private String	_companyId		= "";
	private String	_locationId		= "";
	private String	_companyName	= null; // is needed per user config setting
	private String	_locationName	= null; // is needed per user config setting
	private String	_userId			= "";
	/**
	 * Stays null until login or update copies it from the user.
	 */
	private Timestamp _activeUntilDate = null;

	/*
	 * Filled from user
	 */
	private boolean	_isAdmin			= false;
	private boolean	_isMgr				= false;
	private boolean	_isUserCreator		= false;
	private boolean	_isProjectCreator	= false;
	private boolean	_isTaskTypeCreator		= false;
	private boolean	_hasGuaranteedAccess = false;
	private Vector<RoleDefinition>	_roleList	= new Vector<RoleDefinition>( 5, 5 );

	/*
	 * Filled from group
	 */
	private Vector<Group>	_groupList				= new Vector<Group>( 5, 5 );

	/*
	 * Filled from URL encrypted value
	 */
	private String _encryptedValue = "";
	/**
	 * Holds "?" until setEncryptedValue runs, after which it is the second half of the encrypted
	 * value.
	 */
	private String _encryptedValueFragment = "?";
	
	/*
	 * Filled from config file
	 */
	private String	_hostURL			= null;

	/*
	 * Filled from User object
	 */
	private String _userName = "";
	private String _firstName = "";
	private String _lastName = "";
	private String _sessionTrackerID = null;
	private final PermissionContext _permissionContext = new PermissionContext();
	/**
	 * -1 means the count has not been set yet; hasActiveDelegations treats it as no delegations.
	 */
	private int _amountOfDelegatedApprovals = -1;
	private int _amountOfDelegatedTasks = -1;
	private int _amountOfDelegatorUsers = -1;
	private String _delegateID = null;
	private String _delegateUsername = null;
	private String _delegateFirstname = null;
	private String _delegateLastname = null;
	private boolean _isDelegationDisabled =false;
	
	/**
	 * Filled after every menu compile
	 */
	private String _menuXML = "";

	/**
	 * Filled on login/Reload&Reauthorize
	 */
	private UserProfile _profile = null;
	
	/**
	 * Filled on login/Reload&Reauthorize
	 */
	private boolean _PasswordForcedExpired = true;
	
	/**
	 * Filled on login/Reload&Reauthorize
	 */
	private Timestamp _PasswordLastModifiedDate = null;

	/**
	 * Filled on login/Reload&Reauthorize
	 */
	private boolean _hasLimitedCompVis = false;

	/**
	 * Filled on login/Reload&Reauthorize
	 */
	private boolean _hasLimitedGroupVis = false;

	/**
	 * Filled on login/Reload&Reauthorize
	 */
	private Vector<Group>	_visibleGroups = new Vector<Group>( 5, 5 );
		

	/**
	 * Filled on login/Reload&Reauthorize
	 */
	private Vector<MgrCompanyVis>	_visibleCompanies = new Vector<MgrCompanyVis>( 5, 5 );

	/*
	 * Project permission table.
	 * When user requests role check which isn't defined in this hashtable
	 * then project permissions are downloaded from database and put into 
	 * this table
	 */
	private Hashtable<String, Permission> _projectPermTable = new Hashtable<String, Permission>();
	
	/*
	 * Folder permission table.
	 * When user requests role check which isn't defined in this hashtable
	 * then folder permissions are downloaded from database and put into 
	 * this table
	 */
	private Hashtable<String, Permission> _folderPermTable = new Hashtable<String, Permission>();

	/*
	 * Combined document version permission table.
	 */
	private Hashtable<String, Permission> _docVersionCombinedPermTable = new Hashtable<String, Permission>();

	/*
	 * Combined document permission table.
	 */
	private Hashtable<String, Permission> _docCombinedPermTable = new Hashtable<String, Permission>();

	/*
	 * DesignDownload permission table.
	 * When user requests role check which isn't defined in this hashtable
	 * then downloadformat permissions are downloaded from database and put into 
	 * this table
	 */
	private Hashtable<String, DownloadFormat> _DesignPermTable = new Hashtable<String, DownloadFormat>();

	/*
	 * MfgDownload permission table.
	 * When user requests role check which isn't defined in this hashtable
	 * then downloadformat permissions are downloaded from database and put into 
	 * this table
	 */
	private Hashtable<String, DownloadFormat> _MfgPermTable = new Hashtable<String, DownloadFormat>();


	/*
	 * CanvasDownload permission table.
	 * When user requests role check which isn't defined in this hashtable
	 * then downloadformat permissions are downloaded from database and put into 
	 * this table
	 */
	private Hashtable<String, DownloadFormat> _CanvasPermTable = new Hashtable<String, DownloadFormat>();

	/*
	 * CHILIDownload permission table.
	 * When user requests role check which isn't defined in this hashtable
	 * then downloadformat permissions are downloaded from database and put into 
	 * this table
	 */
	private Hashtable<String, DownloadFormat> _CHILIPermTable = new Hashtable<String, DownloadFormat>();
	
	/*
	 * Design Download format table initialization flag.
	 * When user requests role check for Design Download and this flag is true,  
	 * then table has Design Download format permissions. 
	 */
	private boolean _isDesignDLFormatTableInitialized = false;

	/*
	 * Mfg Download format table initialization flag.
	 * When user requests role check for Mfg Download and this flag is true,  
	 * then table has Mfg Download format permissions. 
	 */
	private boolean _isMFGDLFormatTableInitialized = false;

	/*
	 * Canvas Download format table initialization flag.
	 * When user requests role check for Canvas Download and this flag is true,  
	 * then table has Canvas Download format permissions. 
	 */
	private boolean _isCanvasDLFormatTableInitialized = false;
	
	/*
	 * CHILI Download format table initialization flag.
	 * When user requests role check for CHILI Download and this flag is true,  
	 * then table has CHILI Download format permissions. 
	 */
	private boolean _isCHILIDLFormatTableInitialized = false;

	/** 
	 * ID of the SSO account when the user is logged in via SSO.
	 */
	private String ssoiid;	
	private String originalSSOI;
	private TentativeLoginReason tentativeLoginReason;
	private boolean ssoAllowsUserInfoChange;
	private boolean ssoSupportsPasswordRecheck;

	/*
	 * list of resources
	 */
	public class Resource
	{

		public static final short ALL				= 0;
		public static final short COMPANY			= 1;
		public static final short COMPANYLIST		= 2;
		public static final short LOCATION			= 3;
		public static final short LOCATIONLIST		= 4;
		public static final short USER				= 5;
		public static final short USERLIST			= 6;
		public static final short ROLE				= 7;
		public static final short ROLELIST			= 8;
		public static final short USERROLE			= 9;
		public static final short USERROLELIST		= 10;
		public static final short USERGROUP		= 11;
		public static final short USERGROUPLIST	= 12;
		public static final short USERPROFILE		= 13;
		public static final short GROUPROLE		= 14;
		public static final short GROUPROLELIST	= 15;
		public static final short ATTRIBUTE		= 16;
		public static final short ATTRIBUTELIST	= 17;
		public static final short CATEGORY			= 18;
		public static final short CATEGORYLIST		= 19;
		public static final short CHARACTERISTIC	= 20;
		public static final short CHARACTERISTICLIST	= 21;
		public static final short DOCTYPE			= 22;
		public static final short DOCTYPELIST		= 23;
		public static final short DOCUMENT			= 24;
		public static final short DOCUMENTLIST		= 25;
		public static final short COMPANYTYPE		= 26;
		public static final short COMPANYTYPELIST	= 27;
		
		public static final short FAVORITEPROJECTS		= 28;

	    public static final short DOCVERSION			= 24;
		public static final short DOCVERSIONLIST		= 25;
		public static final short GROUP				= 26;
		public static final short GROUPLIST			= 27;
		public static final short PROJECT				= 28;
		public static final short PROJECTLIST			= 29;
		public static final short RESTRICTEDSET		= 30;
		public static final short RESTRICTEDSETLIST	= 31;
		public static final short ROLEDEFINITION		= 32;
		public static final short ROLEDEFINITIONLIST	= 33;
		public static final short CONVERSION			= 34;
		public static final short CONVERSIONLIST		= 35;
		public static final short ATTRIBUTEUNIT		= 36;
		public static final short ATTRIBUTEUNITLIST	= 37;
		public static final short PROFILEDEFAULT		= 38;
		public static final short FOLDER				= 39;
		public static final short USERPROJECTPERMISSION	= 40;
		public static final short USERFOLDERPERMISSION		= 41;


		public static final short GROUPPROJECTPERMISSION	= 42;
		public static final short GROUPFOLDERPERMISSION	= 43;
		
		public static final short PROJFAVORITELIST			= 44;
		
		public static final short DOWNLOADUSERPERMISSION	= 45;
		public static final short DOWNLOADGROUPPERMISSION	= 46;
		public static final short DOWNLOADFORMAT			= 47;
		public static final short TASK						= 48;
		
		public static final short APPROVALSTATUS			= 49;
		public static final short APPROVALTYPE				= 50;
		public static final short DOCAPPROVER				= 51;
		public static final short DOCAPPROVALRULE			= 52;
		public static final short PROJECTAPPROVER			= 53;
		public static final short PROJECTAPPROVALRULE		= 54;
		
		public static final short DOCTASK					= 55;
		public static final short PASSWORDSETTINGS			= 56;

		public static final short EVENTS					= 57;
		
		public static final short STATUSES					= 58;
		
		public static final short MGRCOMPANYVIS			= 59;
		public static final short MGRGROUPVIS				= 60;
		
		public static final short BOARD					= 61; 
	}

	/**
	 * Reset menu so that it will be compiled again
	 */
	public void resetMenu ()
	{
		// The menu is rebuilt when this is null; setMenuXML stores the rebuilt menu.
		_menuXML = null;
	};

	/**
	 * Get data from user
	 */
	public void update( User i_user )
	{
		/*
		 * If role changed then reload menu
		 */
		if (	(i_user.rolesValid() && (_isMgr != i_user.isProjectManager() || _isProjectCreator != i_user.isProjectCreator())) ||
				(_isUserCreator != i_user.getCanCreateUser()) ||
				(_isTaskTypeCreator != i_user.getCanCreateTaskType()) ||
				(! _locationId.equalsIgnoreCase( i_user.getLocationID() )) )
		{
			_menuXML = null;
		}

		// With invalid roles the previous manager flag is kept rather than cleared.
		if ( i_user.rolesValid() )
		{
			_isMgr = i_user.isProjectManager();
			_isProjectCreator = i_user.isProjectCreator();
		}
		
		_isUserCreator = i_user.getCanCreateUser();
		_isTaskTypeCreator = i_user.getCanCreateTaskType();
		_hasGuaranteedAccess = i_user.getGuaranteedAccess();
	
		_userName = i_user.getName();
		_firstName = i_user.getFirstName(); 
		_lastName = i_user.getLastName();
		
		// These password fields are copied even when null, which replaces earlier values.
		_PasswordForcedExpired = i_user.getPasswordForcedExpired();
		_PasswordLastModifiedDate = i_user.getPasswordLastModifiedDate();
		// A null profile keeps the profile already held instead of clearing it.
		if ( i_user.getUserProfile() != null )
		{
			_profile = i_user.getUserProfile();
		}

		_locationId = i_user.getLocationID();
		
		_activeUntilDate = i_user.getActiveUntilTimestamp();
	}

	/**
	 * Used authorization for clicking on menus
	 */
	public boolean authorize( short i_resource, short i_permissions )
	{
		return _isAdmin;
	}

	/**
	 * Used authorization for clicking on create new user link
	 */
	public boolean authorizeUserCreator( short i_resource, short i_permissions )
	{
		// Admins pass as well as user creators.
		return _isUserCreator || _isAdmin;
	}

	/**
	 * Authorize of individual project
	 * 
	 * Checks the requested permission against the permissions cached in the table.
	 * Returns false if no permissions are cached for the project.
	 * 
	 * @param i_projectID Project ID which is requested
	 * @param i_permissions Requested permission
	 */ 
	public boolean authorizeProject( String i_projectID, short i_permissions )
	{
		boolean		retval = false;
		// No cached Permission means deny. Entries come only from addProjectPermission, so callers
		// must load them before asking.
		Permission	perm = _projectPermTable.get( i_projectID );
		
		if ( perm != null )
		{
			// i_permissions is a bit position within the Permission, not a Resource code.
			retval = perm.getValueByPosition( i_permissions );
		}	

		return retval;
	}

	/**
	 * Authorize of individual folder
	 * 
	 * Checks the requested permission against the permissions cached in the table.
	 * Returns false if no permissions are cached for the folder.
	 * 
	 * @param i_folderID Folder ID which is requested
	 * @param i_permissions Requested permission
	 */ 
	public boolean authorizeFolder( String i_folderID, short i_permissions )
	{
		boolean		retval = false;
		Permission	perm = _folderPermTable.get( i_folderID );
		
		if ( perm != null )
		{
			retval = perm.getValueByPosition( i_permissions );			
		}	

		return retval;
	}

	/**
	 * Authorize of individual document Version
	 * 
	 * Checks the requested permission against the permissions cached in the table.
	 * Returns false if no permissions are cached for the document version.
	 * 
	 * @param i_docVersionID DocVersion ID which is requested
	 * @param i_permissions Requested permission
	 */ 
	public boolean authorizeDocVersionCombined( String i_docVersionID, short i_permissions )
	{
		boolean		retval = false;
		Permission	perm = _docVersionCombinedPermTable.get( i_docVersionID );
		
		if ( perm != null )
		{
			retval = perm.getValueByPosition( i_permissions );
		}	

		return retval;
	}

	
	/**
	 * Authorize of individual document
	 * 
	 * Checks the requested permission against the permissions cached in the table.
	 * Returns false if no permissions are cached for the document.
	 * 
	 * @param i_docID Doc ID which is requested
	 * @param i_permissions Requested permission
	 */ 
	public boolean authorizeDocCombined( String i_docID, short i_permissions )
	{
		boolean		retval = false;
		Permission	perm = _docCombinedPermTable.get( i_docID );
		
		if ( perm != null )
		{
			retval = perm.getValueByPosition( i_permissions );
		}	

		return retval;
	}

	
	/**
	 * Authorize specific user.
	 * Specific for user active options. User can change
	 * his preferences
	 * 
	 * @param i_userID Uses Id which is changed
	 * @param i_ownerID Owner Id that can change preference 
	 */
	public boolean authorizeUser( String i_userID, String i_ownerID )
	{
		boolean retval = false;
		
		// Admin access is checked first and needs no ID match.
		if( _isAdmin )
			return true;
		
		// user may change his own preferences
		if ( _userId.compareToIgnoreCase( i_userID ) == 0 )
		{
			return true;
		}
		
		// The owner may also change the user's preferences, so either match grants access.
		if (null != i_ownerID && _userId.compareToIgnoreCase( i_ownerID ) == 0)
		{
			return true;
		}
		return retval;
	}
	
	/**
	 * Authorize specific download by ID using design download table
	 * If download exists in design download table, 
	 * return true, otherwise false
	 */
	public boolean authorizeDownloadDesign( String i_downloadID )
	{
		boolean	retval = false;
		// The table is checked only for presence, so any format loaded by
		// setAvailableDownloadFormats is permitted. Before loading, or after cleanup, every ID is
		// denied.
		DownloadFormat	res = _DesignPermTable.get( i_downloadID );
		
		if ( res != null )
			retval = true;

		return retval;
	}

	/**
	 * Authorize specific download by ID using mfg download table
	 * If download exists in mfg download table, 
	 * return true, otherwise false
	 */
	public boolean authorizeDownloadMfg( String i_downloadID )
	{
		boolean	retval = false;
		DownloadFormat	res = _MfgPermTable.get( i_downloadID );
		
		if ( res != null )
			retval = true;

		return retval;
	}

	/**
	 * Authorize specific download by ID using canvas download table
	 * If download exists in canvas download table, 
	 * return true, otherwise false
	 */
	public boolean authorizeDownloadCanvas( String i_downloadID )
	{
		boolean	retval = false;
		DownloadFormat	res = _CanvasPermTable.get( i_downloadID );
		
		if ( res != null )
			retval = true;

		return retval;
	}
	
	/**
	 * Authorize specific download by ID using CHILI download table
	 * If download exists in CHILI download table, 
	 * return true, otherwise false
	 */
	public boolean authorizeDownloadCHILI( String i_downloadID )
	{
		boolean	retval = false;
		DownloadFormat	res = _CHILIPermTable.get( i_downloadID );
		
		if ( res != null )
			retval = true;
		
		return retval;
	}
	
	/* ************************
	 * 
	 * Get and Set methods
	 * 
	 * ************************
	 */

	public String getCompanyId()
	{
		return _companyId;
	}
	
	public String getCompanyName(){
		return _companyName;
	}
	
	public String getUserId()
	{
		return _userId;
	}

	public void setCompanyId( String i_companyId )
	{
		_companyId = i_companyId;
	}

	public void setCompanyName( String i_companyName ){
		_companyName = i_companyName;
	}
	
	public void setLocationName( String i_locationName ){
		_locationName = i_locationName;
	}
	
	public void setUserId( String i_userId )
	{
		_userId = i_userId;
	}

	public void setUserName( String i_value )
	{
		_userName = i_value;
	}

	public void setUserFirstName( String i_value )
	{
		_firstName = i_value;
	}

	public void setUserLastName( String i_value )
	{
		_lastName = i_value;
	}

	public void setSessionTrackerID( String i_sessionTrackerID )
	{
		_sessionTrackerID = i_sessionTrackerID;
	}

	public void setMenuXML( String i_value )
	{
		_menuXML = i_value;
	}
	
	public void setUserProfile( UserProfile i_profile )
	{
		_profile = i_profile;
	}
	
	public void setPasswordForcedExpired( boolean i_value )
	{
		_PasswordForcedExpired = i_value;
	}
	
	public void setPasswordLastModifiedDate( Timestamp i_value )
	{
		_PasswordLastModifiedDate = i_value;
	}
	
	public String getLocationId()
	{
		return _locationId;
	}
	
	public String getLocationName(){
		return _locationName;
	}

	public void setLocationId( String i_locationId )
	{
		_locationId = i_locationId;
	}

	/**
	 * This returns the live Vector, so changes made by callers alter this object's group list.
	 */
	public Vector<Group> getGroupList()
	{
		return _groupList;
	}

	/**
	 * This returns the live Vector, so changes made by callers alter this object's role list.
	 */
	public Vector<RoleDefinition> getRoleList()
	{
		return _roleList;
	}


	public Permission getProjectPermissions( String i_projectID )
	{
		// Hashtable never holds null values, so null here always means "not cached".
		if ( _projectPermTable.containsKey( i_projectID )  )
		{
			return _projectPermTable.get( i_projectID );
		}

		return null;
	}

	/**
	 * The first Permission stored for an ID wins, and later calls are ignored. To replace one,
	 * call cleanupProjectPermissions(i_projectID) first.
	 */
	public void addProjectPermission( String i_projectID, Permission i_perm )
	{
		if ( !_projectPermTable.containsKey( i_projectID )  )
		{
			_projectPermTable.put( i_projectID, i_perm );
		}
	}

	public Permission getFolderPermissions( String i_folderID )
	{
		if ( _folderPermTable.containsKey( i_folderID )  )
		{
			return _folderPermTable.get( i_folderID );
		}

		return null;
	}

	/**
	 * The first Permission stored for an ID wins, and later calls are ignored. To replace one,
	 * call cleanupFolderPermissions(i_folderID) first.
	 */
	public void addFolderPermission( String i_folderID, Permission i_perm )
	{
		if ( !_folderPermTable.containsKey( i_folderID )  )
		{
			_folderPermTable.put( i_folderID, i_perm );
		}
	}

	
	public boolean addGroupToList(Group i_newGroup )
	{
		boolean result = false;
		// Duplicates are detected with Group.equals, so the return value tells whether the list
		// changed.
		if ( ! _groupList.contains(i_newGroup) )
		{
			_groupList.add( i_newGroup );
			result = true;
		}
		return result;
	}

	public boolean removeGroupFromList(String i_groupToBeRemoved  )
	{
		boolean result = false;
		// Group IDs match case-insensitively, and only the first matching group is removed.
		for (Group curACOGroup: _groupList)
		{
			if (curACOGroup.getObjectID().equalsIgnoreCase(i_groupToBeRemoved))
			{
				_groupList.remove( curACOGroup );
				result = true;
				// Leaving the loop right after removal is required. Continuing to iterate the
				// Vector after remove would throw ConcurrentModificationException.
				break;
			}
		}
		return result;
	}

	public Permission getDocVersionCombinedPermissions( String i_docID )
	{
		if ( _docVersionCombinedPermTable.containsKey( i_docID )  )
		{
			return _docVersionCombinedPermTable.get( i_docID );
		}

		return null;
	}

	/**
	 * The first Permission stored for a document version wins until cleanupDocVersionPermissions
	 * clears the whole table.
	 */
	public void addDocVersionCombinedPermission( String i_docID, Permission i_perm )
	{
		if ( !_docVersionCombinedPermTable.containsKey( i_docID )  )
		{
			_docVersionCombinedPermTable.put( i_docID, i_perm );
		}
	}

	
	public Permission getDocCombinedPermissions( String i_docID )
	{
		if ( _docCombinedPermTable.containsKey( i_docID )  )
		{
			return _docCombinedPermTable.get( i_docID );
		}

		return null;
	}

	/**
	 * The first Permission stored for a document wins until cleanupDocPermissions clears the whole
	 * table.
	 */
	public void addDocCombinedPermission( String i_docID, Permission i_perm )
	{
		if ( !_docCombinedPermTable.containsKey( i_docID )  )
		{
			_docCombinedPermTable.put( i_docID, i_perm );
		}
	}

	/**
	 * Return permitted DesignDownload formats from ordered format list param
	 * 
	 * @param  i_orderList - ordered list of Design download formats
	 * @return permitted list of Design download formats
	 */
	private Vector<DownloadFormat> getDownloadDesignPermission(Vector<DownloadFormat> i_orderList)
	{
		// return null if no permitted download formats for Design documents found
		if( ! _isDesignDLFormatTableInitialized )
			return null;

		// The result keeps the order of i_orderList, not the table's. For example, order [A, B, C]
		// with permitted {C, A} gives [A, C]. A null or empty order list gives an empty list, not
		// null.
		Vector <DownloadFormat> formatList = new Vector<DownloadFormat>();

		// if order list param is not empty, enumerate list
		if( !VectorUtils.isEmptyOrNull(i_orderList) )
		{
			for( DownloadFormat format : i_orderList )
			{
				//add format to permitted list if exist in Design permissions table
				if ( _DesignPermTable.containsKey( format.getObjectID() ) )
					formatList.addElement( format );
			}
		}

		return formatList;
	}

	/**
	 * Add permitted DesignDownload formats to hashtable
	 */
	private void setAvailableDesignDownloadFormats( Vector<DownloadFormat> userPermList )
	{
		// The table is cleared first, so the new list replaces the old one rather than merging
		// with it. If two formats share an ID, the later one is the one kept.
		_DesignPermTable.clear();
		if ( ! VectorUtils.isEmptyOrNull(userPermList) )
		{
			for( DownloadFormat format : userPermList )
			{
                _DesignPermTable.put( format.getObjectID(), format );
			}
		}
		// The flag is set even for a null or empty list, meaning "loaded, nothing permitted". The
		// getter then returns an empty list instead of null.
		_isDesignDLFormatTableInitialized = true;
	}

	/**
	 * Add permitted download formats of the given document type to hashtable
	 */
	public void setAvailableDownloadFormats( Vector<DownloadFormat> userPermList, String objectID )
	{
		// An ID that DownloadFormatMgrDB rejects, or that matches none of the four IDs below,
		// changes nothing. These IDs must match those in getDownloadFormatPermission, or the
		// stored formats are never read back.
		if ( DownloadFormatMgrDB.isFormatWithDownloadPerspectives( objectID ) )
		{
			if ( "00001_0000000001".equals(objectID) ){
				setAvailableDesignDownloadFormats(userPermList);
			} else if ( "00001_0000000002".equals(objectID) ){
				setAvailableMfgDownloadFormats(userPermList);
			} else if ( "00001_0000000020".equals(objectID) ){
				setAvailableCanvasDownloadFormats(userPermList);
			} else if ( "00001_0000000018".equals(objectID) ){
				setAvailableCHILIDownloadFormats(userPermList);
			}
		}
	}


	/**
	 * Return permitted MfgDownload formats from ordered format list param
	 * 
	 * @param  i_orderList - ordered list of MGF download formats
	 * @return permitted list of MfgDownload formats
	 */
	private Vector<DownloadFormat> getDownloadMfgPermission(Vector<DownloadFormat> i_orderList)
	{
		// return null if no permitted download formats for MFG documents found
		if( ! _isMFGDLFormatTableInitialized )
			return null;

		// The result keeps the order of i_orderList. Only formats whose IDs are in the Mfg table
		// are kept.
		Vector <DownloadFormat> formatList = new Vector<DownloadFormat>();

		// if order list param is not empty, enumerate list
		if( !VectorUtils.isEmptyOrNull(i_orderList) )
		{
			for( DownloadFormat format : i_orderList )
			{
				//add format to permitted list if exist in Mfg permissions table
				if ( _MfgPermTable.containsKey( format.getObjectID() ) )
					formatList.addElement( format );
			}
		}
			
		return formatList;
	}

	/**
	 * Return permitted CanvasDownload formats from ordered format list param
	 * 
	 * @param  i_orderList - ordered list of Canvas download formats
	 * @return permitted list of Canvas download formats
	 */
	private Vector<DownloadFormat> getDownloadCanvasPermission(Vector<DownloadFormat> i_orderList)
	{
		// return null if no permitted download formats for Canvas files found
		if( ! _isCanvasDLFormatTableInitialized )
			return null;

		Vector <DownloadFormat> formatList = new Vector<DownloadFormat>();

		// if order list param is not empty, enumerate list
		if( !VectorUtils.isEmptyOrNull(i_orderList) )
		{
			for( DownloadFormat format : i_orderList )
			{
				//add format to permitted list if exist in Canvas permissions table
				if ( _CanvasPermTable.containsKey( format.getObjectID() ) )
					formatList.addElement( format );
			}
		}
			
		return formatList;
	}

	/**
	 * Return permitted DOWNLOAD formats from ordered format list param
	 */
	
	public Vector<DownloadFormat> getDownloadFormatPermission(Vector<DownloadFormat> i_orderList, String objectID)
	{
		// return null if no permitted download formats for selected document type
		if ( DownloadFormatMgrDB.isFormatWithDownloadPerspectives( objectID ) )
		{
			if ( "00001_0000000001".equals(objectID) ){
				return getDownloadDesignPermission(i_orderList);
			}
			else if ( "00001_0000000002".equals(objectID) ){
				return getDownloadMfgPermission(i_orderList);
			}
			else if ( "00001_0000000020".equals(objectID) ){
				return getDownloadCanvasPermission(i_orderList);
			}
			else if ( "00001_0000000018".equals(objectID) ){
				return getDownloadCHILIPermission(i_orderList);
			}
		}
		
		return null;
	}

	
	/**
	 * Add permitted MfgDownload formats to hashtable
	 */
	private void setAvailableMfgDownloadFormats( Vector<DownloadFormat> userPermList )
	{
		// The table is replaced, not merged, and the flag is set even when nothing is permitted.
		_MfgPermTable.clear();
		if ( ! VectorUtils.isEmptyOrNull(userPermList) )
		{
			for( DownloadFormat format : userPermList )
			{
                _MfgPermTable.put( format.getObjectID(), format );
			}
		}
		_isMFGDLFormatTableInitialized = true;
	}

	/**
	 * Add permitted CanvasDownload formats to hashtable
	 */
	private void setAvailableCanvasDownloadFormats( Vector<DownloadFormat> userPermList )
	{
		// The table is replaced, not merged, and the flag is set even when nothing is permitted.
		_CanvasPermTable.clear();
		if ( ! VectorUtils.isEmptyOrNull(userPermList) )
		{
			for( DownloadFormat format : userPermList )
			{
                _CanvasPermTable.put( format.getObjectID(), format );
			}
		}
		_isCanvasDLFormatTableInitialized = true;
	}

	/**
	 * Return permitted CHILIDownload formats from ordered format list param
	 * 
	 * @param  i_orderList - ordered download format list 
	 * @return permitted list of CHILI Download formats
	 */
	private Vector<DownloadFormat> getDownloadCHILIPermission(Vector<DownloadFormat> i_orderList)
	{
		// return null if no permitted download formats for CHILI files found
		if( !_isCHILIDLFormatTableInitialized )
			return null;
		
		// The result keeps the order of i_orderList. Only formats whose IDs are in the CHILI table
		// are kept.
		Vector<DownloadFormat> formatList = new Vector<DownloadFormat>();
		
		// if order list param is not empty, enumerate list
		if( !VectorUtils.isEmptyOrNull(i_orderList) )
		{
			for( DownloadFormat format : i_orderList )
			{
				//add format to permitted list if exist in CHILI permissions table
				if ( _CHILIPermTable.containsKey( format.getObjectID() ) )
					formatList.addElement( format );
			}
		}
				
		return formatList;
	}

	/**
	 * Add permitted CHILIDownload formats to hashtable
	 * 
	 * @param  userPermList - permitted download format list 
	 */
	private void setAvailableCHILIDownloadFormats( Vector<DownloadFormat> userPermList )
	{
		// The table is replaced, not merged, and the flag is set even when nothing is permitted.
		_CHILIPermTable.clear();
		if ( ! VectorUtils.isEmptyOrNull(userPermList) )
		{
			for( DownloadFormat format : userPermList )
			{
				_CHILIPermTable.put( format.getObjectID(), format );
			}
		}
		_isCHILIDLFormatTableInitialized = true;
	}
	
	public void cleanupProjectPermissions()
	{
		_projectPermTable.clear();
	}
	
	public void cleanupProjectPermissions( String i_projectID )
	{
		// An ID that is not cached leaves the table unchanged. After this, addProjectPermission
		// can store a fresh entry for the ID.
		while ( _projectPermTable.containsKey(i_projectID) )
		{
			_projectPermTable.remove( i_projectID );
		}
	}

	public void cleanupFolderPermissions( String i_folderID )
	{
		// An ID that is not cached leaves the table unchanged. After this, addFolderPermission can
		// store a fresh entry for the ID.
		while ( _folderPermTable.containsKey(i_folderID) )
		{
			_folderPermTable.remove( i_folderID );
		}
	}
	
	public void cleanupFolderPermissions()
	{
		_folderPermTable.clear();
	}

	public void cleanupDocPermissions()
	{
		_docCombinedPermTable.clear();
	}

	public void cleanupDocVersionPermissions()
	{
		_docVersionCombinedPermTable.clear();
	}

	public void cleanupDownloadDesignPermissions()
	{
		// Resetting the flag together with the table makes the getter return null ("not loaded")
		// rather than an empty list.
		_DesignPermTable.clear();
		_isDesignDLFormatTableInitialized = false;		
	}

	public void cleanupDownloadMfgPermissions()
	{
		_MfgPermTable.clear();
		_isMFGDLFormatTableInitialized = false;		
	}

	public void cleanupDownloadCanvasPermissions()
	{
		_CanvasPermTable.clear();
		_isCanvasDLFormatTableInitialized = false;
	}
	
	public void cleanupDownloadCHILIPermissions()
	{
		_CHILIPermTable.clear();
		_isCHILIDLFormatTableInitialized = false;
	}
	
	public boolean isAdmin()
	{
		return _isAdmin;
	}

	public boolean isMgr()
	{
		return _isMgr;
	}
	
	public boolean isUserCreator()
	{
		return _isUserCreator;
	}

	public boolean isProjectCreator()
	{
		return _isProjectCreator;
	}

	public boolean isTaskTypeCreator()
	{
		return _isTaskTypeCreator;
	}

	public boolean hasGuaranteedAccess()
	{
		return _hasGuaranteedAccess;
	}

	public void setIsAdmin( boolean i_isAdmin )
	{
		_isAdmin = i_isAdmin;
	}

	public void setIsMgr( boolean i_isMgr )
	{
		_isMgr = i_isMgr;
	}

	public void setIsUserCreator( boolean i_isUserCreator )
	{
		_isUserCreator = i_isUserCreator;
	}
	
	public void setIsTaskTypeCreator( boolean i_isTaskTypeCreator )
	{
		_isTaskTypeCreator = i_isTaskTypeCreator;
	}
	
	public void setGuaranteedAccess ( boolean i_isGuaranteedAccess ) 
	{
		_hasGuaranteedAccess = i_isGuaranteedAccess;
	}
	
	
	public String getEncryptedValue()
	{
		return _encryptedValue;
	}

	public String getEncryptedValueFragment()
	{
		return _encryptedValueFragment;
	}
	
	public void setEncryptedValue ( @Nonnull String i_value )
	{
		_encryptedValue = i_value;
		// The fragment is the second half of the value, with any odd character going to it. For
		// example, a 9-character value gives substring(4), the last 5 characters. An empty value
		// gives an empty fragment, and a null value throws NullPointerException.
		_encryptedValueFragment = _encryptedValue.substring(_encryptedValue.length()/2);		
	}

	public void sethasLimitedCompVis( boolean i_hasLimitedCompVis)
	{
		_hasLimitedCompVis = i_hasLimitedCompVis;
	}

	public boolean gethasLimitedCompVis()
	{
		return _hasLimitedCompVis;
	}

	public void sethasLimitedGroupVis( boolean i_hasLimitedGroupVis)
	{
		_hasLimitedGroupVis = i_hasLimitedGroupVis;
	}

	public boolean gethasLimitedGroupVis()
	{
		return _hasLimitedGroupVis;
	}

	public Vector<Group> getVisibleGroups()
	{
		return  _visibleGroups;
	}
	
	/**
	 * The caller's Vector is stored as given, so later changes to it show up here.
	 */
	public void setVisibleGroups(Vector<Group>  i_VisibleGroups)
	{
		_visibleGroups = i_VisibleGroups;
	}
	
	public Vector<MgrCompanyVis> getVisibleCompanies()
	{
		return  _visibleCompanies;
	}
	
	/**
	 * The caller's Vector is stored as given, so later changes to it show up here.
	 */
	public void setVisibleCompanies(Vector<MgrCompanyVis>  i_VisibleCompanies)
	{
		_visibleCompanies = i_VisibleCompanies;
	}

	public String getHostURL()
	{
	  return _hostURL;
	}
  
	public void setHostURL(String _hosturl)
	{
	  _hostURL = _hosturl;
	}
  
	public String getUserName() 
	{
		return _userName;
	}

	public String getUserFirstName() 
	{
		return _firstName;
	}

	public String getUserLastName() 
	{
		return _lastName;
	}

	public String getSessionTrackerID()
	{
		return _sessionTrackerID;
	}

	public PermissionContext getPermissionContext()
	{
		return _permissionContext;
	}

	public String getMenuXML()
	{
		return _menuXML;
	}

	public boolean getPasswordForcedExpired()
	{
		return _PasswordForcedExpired;
	}
	
	public Timestamp getPasswordLastModifiedDate()
	{
		return _PasswordLastModifiedDate;
	}
	
	public UserProfile getUserProfile()
	{
		return _profile;
	}

    public String getSsoiid() {
        return ssoiid;
    }

    public void setSsoiid(String ssoiid) {
        this.ssoiid = ssoiid;
    }

    public String getOriginalSSOI() {
        return originalSSOI;
    }

    /** Empty for a full session; a tentative session is left out of the active session count. */
    public Optional<TentativeLoginReason> getTentativeLoginReason() {
        return Optional.ofNullable(tentativeLoginReason);
    }

    public void setTentativeLoginReason(TentativeLoginReason tentativeLoginReason) {
        this.tentativeLoginReason = tentativeLoginReason;
    }

    public boolean isSsoAllowsUserInfoChange() {
        return ssoAllowsUserInfoChange;
    }

    public void setSsoAllowsUserInfoChange(boolean ssoAllowsUserInfoChange) {
        this.ssoAllowsUserInfoChange = ssoAllowsUserInfoChange;
    }

    /**
     * Check with current settings if the user allows for re-confirmation of
     * the password, when the user wants to execute an approval.
     */
    public boolean askPasswordOnApproval(PasswordSettings passwordSettings) {
        // The password is asked for only when approvals require it and the user has some way to
        // give it: either the SSO provider can recheck it, or an alternative password is allowed.
        // If neither holds, the prompt is skipped even though a password is required.
        if (passwordSettings.isApprovalPasswordRequired()) {
            if (ssoSupportsPasswordRecheck) {
                return true;
            } else if (passwordSettings.isAlternativePasswordAllowed()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Check with current settings if the user allows for re-confirmation of
     * the password, when the user wants to complete a task.
     */
    public boolean askPasswordOnTaskCompletion(boolean requiredByTask, PasswordSettings passwordSettings) {
        // Same rule as askPasswordOnApproval, but the requirement comes from the task.
        // passwordSettings is read only when the task requires a password and SSO cannot recheck
        // it.
        if (requiredByTask) {
            if (ssoSupportsPasswordRecheck) {
                return true;
            } else if (passwordSettings.isAlternativePasswordAllowed()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true if the SSO system supports passing the password again
     * so it can be checked at the SSO provider.
     */
    public boolean isSsoSupportsPasswordRecheck() {
        return ssoSupportsPasswordRecheck;
    }

    public void setSsoSupportsPasswordRecheck(boolean ssoSupportsPasswordRecheck) {
        this.ssoSupportsPasswordRecheck = ssoSupportsPasswordRecheck;
    }

    public void setActiveUntilDate(Timestamp ts){
        _activeUntilDate = ts;
    }
    
    public Timestamp getActiveUntilDate(){
        return _activeUntilDate;
    }
    
    public void setAmountOfDelegatedApprovals(int delegatedApprovals){
    	_amountOfDelegatedApprovals = delegatedApprovals;
    }
    
    public int getAmountOfDelegatedApprovals(){
		return _amountOfDelegatedApprovals;
    }

    public void setAmountOfDelegatedTasks(int delegatedTasks){
    	_amountOfDelegatedTasks = delegatedTasks;
    }
    
    public int getAmountOfDelegatedTasks(){
		return _amountOfDelegatedTasks;
    }
    
    public int getAmountOfDelegatorUsers() {
    	return _amountOfDelegatorUsers;
    }
    
    public void setAmountOfDelegatorUsers(int delegatorUsers) {
    	_amountOfDelegatorUsers = delegatorUsers;
    }
    
    public String getDelegateID(){
		return _delegateID;
    }

    public void setDelegateID(String delegateID){
    	_delegateID = delegateID;
    }
        
    public void setDelegationDisabled(boolean isDisabled){
		_isDelegationDisabled =  isDisabled;    	
    }

    public void setDelegateUsername(String name){
		_delegateUsername = name;    	
    }
    
    public String getDelegateUsername(){
		return _delegateUsername;    	
    }

    public void setDelegateFirstname(String name){
		_delegateFirstname = name;    	
    }    

    public String getDelegateFirstname(){
		return _delegateFirstname;    	
    }    

    public void setDelegateLastname(String name){
		_delegateLastname = name;    	
    }    

    public String getDelegateLastname(){
		return _delegateLastname;    	
    }    

    public boolean isDelegationDisabled(){
    	return _isDelegationDisabled;
    }

    public boolean hasActiveDelegations(){
    	// With the initial -1, or 0, this reports no active delegations.
    	return _amountOfDelegatorUsers > 0;
    }

	// The flexible admin rights of the user's groups, the forwarded items the user may reach and
	// the other login facts AccessControlMgr records.
	private Set<FlexibleAdminRight> _flexibleAdminRights = Collections.emptySet();
	private boolean _isRegisteredUser = true;
	private String _userEmail = null;
	private boolean _archiveBrowsing = false;
	private SSOPasswordRecheckType _ssoPasswordRecheckType = SSOPasswordRecheckType.BASIC;
	private boolean _userAlreadyConfirmedUserName = false;
	private Set<String> _forwardedDocVersionIDs = Collections.emptySet();
	private Set<String> _forwardedDocumentIDs = Collections.emptySet();
	private Set<String> _forwardedProjectIDs = Collections.emptySet();
	private final Set<String> _projectsUnderConstruction = ConcurrentHashMap.newKeySet();
	private final transient List<WWSSession> _webSocketSessions = new CopyOnWriteArrayList<>();

	public Set<FlexibleAdminRight> getFlexibleAdminRights() {
		return _flexibleAdminRights;
	}

	public void setFlexibleAdminRights(Set<FlexibleAdminRight> rights) {
		_flexibleAdminRights = (rights == null) ? Collections.emptySet() : rights;
		// The menu depends on the rights, so it is rebuilt.
		resetMenu();
	}

	public boolean hasFlexibleAdminRight(FlexibleAdminRight right) {
		return _flexibleAdminRights.contains(right);
	}

	public boolean hasFlexibleAdminRights() {
		return !_flexibleAdminRights.isEmpty();
	}

	/**
	 * True for an administrator, and for a user holding at least one of the given flexible admin
	 * rights.
	 */
	public boolean isAdminForRights(FlexibleAdminRight... rights) {
		if (_isAdmin) {
			return true;
		}
		for (FlexibleAdminRight right : rights) {
			if (hasFlexibleAdminRight(right)) {
				return true;
			}
		}
		return false;
	}

	public boolean isRegisteredUser() {
		return _isRegisteredUser;
	}

	public void setRegisteredUser(boolean registeredUser) {
		_isRegisteredUser = registeredUser;
	}

	public String getUserEmail() {
		return _userEmail;
	}

	public void setUserEmail(String email) {
		_userEmail = email;
	}

	public void setIsProjectCreator(boolean isProjectCreator) {
		_isProjectCreator = isProjectCreator;
	}

	public boolean isArchiveBrowsing() {
		return _archiveBrowsing;
	}

	public void setArchiveBrowsing(boolean archiveBrowsing) {
		_archiveBrowsing = archiveBrowsing;
	}

	public SSOPasswordRecheckType getSSOPasswordRecheckType() {
		return _ssoPasswordRecheckType;
	}

	public void setSSOPasswordRecheckType(SSOPasswordRecheckType type) {
		_ssoPasswordRecheckType = type;
	}

	/**
	 * Whether the user already retyped their user name correctly for an electronic signature in
	 * this session; a "just once" retype setting then asks only for the password.
	 */
	public boolean getUserAlreadyConfirmedUserName() {
		return _userAlreadyConfirmedUserName;
	}

	public void setUserAlreadyConfirmedUserName(boolean confirmed) {
		_userAlreadyConfirmedUserName = confirmed;
	}

	/**
	 * The document versions, documents and projects forwarded to this user.
	 */
	public void setForwardedDocumentsAndProjects(Set<String> docVersionIDs, Set<String> documentIDs, Set<String> projectIDs) {
		_forwardedDocVersionIDs = (docVersionIDs == null) ? Collections.emptySet() : docVersionIDs;
		_forwardedDocumentIDs = (documentIDs == null) ? Collections.emptySet() : documentIDs;
		_forwardedProjectIDs = (projectIDs == null) ? Collections.emptySet() : projectIDs;
	}

	public boolean hasForwardedDocVersionID(String docVersionID) {
		return _forwardedDocVersionIDs.contains(docVersionID);
	}

	public boolean hasForwardedDocumentID(String documentID) {
		return _forwardedDocumentIDs.contains(documentID);
	}

	/**
	 * A project this user is creating counts as managed by the user until it is created.
	 */
	public void addProjectUnderConstruction(String projectID) {
		_projectsUnderConstruction.add(projectID);
	}

	public void removeProjectUnderConstruction(String projectID) {
		_projectsUnderConstruction.remove(projectID);
	}

	public boolean hasProjectUnderContruction(String projectID) {
		return projectID != null && _projectsUnderConstruction.contains(projectID);
	}

	/**
	 * True when the project's manager is this user or one of this user's groups.
	 */
	public boolean isLoggedInUserIsPM(Project project) {
		if (project == null || !StringUtils.checkForValue(project.getManagerID())) {
			return false;
		}
		if (project.getManagerID().equals(_userId)) {
			return true;
		}
		for (Group group : _groupList) {
			if (project.getManagerID().equals(group.getObjectID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops every cached project, folder, document and download format permission, so they are
	 * evaluated again.
	 */
	public void cleanupUserPermissions() {
		cleanupProjectPermissions();
		cleanupFolderPermissions();
		cleanupDocPermissions();
		cleanupDocVersionPermissions();
		cleanupDownloadDesignPermissions();
		cleanupDownloadMfgPermissions();
		cleanupDownloadCanvasPermissions();
		cleanupDownloadCHILIPermissions();
	}

	/**
	 * Drops the cached combined permissions of one document and one of its versions.
	 */
	public void resetDocCombinedPermissions(String docID, String docVerID) {
		if (docID != null) {
			_docCombinedPermTable.remove(docID);
		}
		if (docVerID != null) {
			_docVersionCombinedPermTable.remove(docVerID);
		}
	}

	public void addWebSocketSession(WWSSession session) {
		_webSocketSessions.add(session);
	}

	/**
	 * Closes the web socket sessions opened for this login, as on logout.
	 */
	public void closeWebSocketSessions() {
		for (WWSSession session : _webSocketSessions) {
			session.close();
		}
		_webSocketSessions.clear();
	}
}
