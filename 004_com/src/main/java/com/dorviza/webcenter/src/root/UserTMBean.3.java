package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/UserTM")
@LocalBean
@Remote(UserTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class UserTMBean implements UserTM {

	private static final Logger _logger = LogMgr.getLogger(UserTMBean.class);

	protected EjbSetup _setupUtil = new EjbSetup(); //Util helper class
	protected UserDB _userDB = new UserDB();
	protected UserMgrDB _userMgrDB = new UserMgrDB();
	
	public Vector<UserRole> loadCompleteUserRolesList( String userIdentity, String userId ) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userIdentity) ) {
			_logger.log(Level.SEVERE,"loadCompleteUserRolesList - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
		
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadCompleteUserRolesList - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		Vector<UserRole> list = new Vector<UserRole>(10,5);
		
		//1. validation of user
		//TechDocu: set the common webcenter context and then validate via the given parameters
		try {
			_setupUtil.setupWebCenterContext(); 
			_setupUtil.validateUserDetails(userIdentity, userId);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			_logger.logp(Level.SEVERE, "UserTMBean", "loadCompleteUserRolesList", e.getMessage());
			throw e;
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadCompleteUserRolesList" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			_userDB.loadCompleteUserRolesList(_setupUtil.getWebCenterContext(), userId, list);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadCompleteUserRolesList" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadCompleteUserRolesList" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadCompleteUserRolesList" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally { //realease all open connections
			_setupUtil.releaseConnections();
		}

		return list;
	}
	
	public UserProfile loadUserProfile( String userIdentity, String userId ) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadUserProfile - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		UserProfile profile = new UserProfile();
		
		try {
			_setupUtil.setupWebCenterContext(); 		
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			_userDB.loadUserProfile(_setupUtil.getWebCenterContext(), userId, profile);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadUserProfile" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadUserProfile" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadUserProfile" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally { //realease all open connections
			_setupUtil.releaseConnections();
		}

		return profile;
	}
	
	public Vector<User> loadProjectManagersList( String userIdentity, Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly ) throws WebCenterRemoteException {
		if ( null == userIdentity || 0 == userIdentity.length() ) {
			_logger.log(Level.SEVERE,"loadProjectManagersList - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
	
		Vector<User> list = new Vector<User>(10,5);
		try {
			_setupUtil.setupWebCenterContext(); 		
			_setupUtil.validateProjectMgr(userIdentity);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectManagersList " , e);
			throw e;
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectManagersList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		}
		
		try {
			Vector<User> fullList = new Vector<User>();			//contains all manger users matching the filter list in all locations
			_userMgrDB.loadProjectManagersList(_setupUtil.getWebCenterContext(), fullList, filterList, useOrFilter, activeUsersOnly);
			
			//step2: apply the company visibility check if assigned
			//admin users always see all users
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);	//get all user details
			if ( aco == null ) {		
				_logger.logp(Level.SEVERE, "UserTMBean", "loadProjectManagersList", "INVALID_IDENTITY_TAG");
				throw new InvalidIdentityRemoteException("Identity tag not valid");
			} else if ( !aco.isAdmin() ) { //not required for admin users
				MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
				Vector<MgrCompanyVis> locList = new Vector<MgrCompanyVis>(); 
		        compVisDB.loadByUserID(_setupUtil.getWebCenterContext(), aco.getUserId(), locList, null);
		        if ( locList.size() > 0 ) {  //only if the user has defined at least one location, the visibilty on other locations is filtered!
		        	Vector<String> locIDs = new Vector<String>();
			        boolean includesEmptyLocation = false;
			        
			        for (int i = 0; i < locList.size(); i++) {
			        	MgrCompanyVis compVis = locList.elementAt(i);
				      
			        	if ( !includesEmptyLocation ) {
			        		includesEmptyLocation = compVis.hasEmptyLocation();
			        	}
				      
			        	locIDs.addElement( compVis.getLocationID() );
			        }
			      
			        for (int i = 0; i < fullList.size(); i++) {
			        	User user = fullList.elementAt(i);
				      
			        	String locationId = user.getLocationID();
			        	if (locIDs.contains(locationId) || (includesEmptyLocation && MgrCompanyVis.isEmptyLocationID(locationId))) {
				          list.addElement(user);
			        	}
			        }
		        } else if ( aco.isMgr() ) {
		        	list = fullList;
		        }
			} else {
				list = fullList;
			}
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadProjectManagersList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadProjectManagersList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadProjectManagersList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally { //realease all open connections
			_setupUtil.releaseConnections();
		}

		return list;
	}

	public Vector<User> loadAdministratorsList( String userIdentity, Vector<Criteria> filterList, boolean activeUsersOnly ) throws WebCenterRemoteException {
		if ( null == userIdentity || 0 == userIdentity.length() ) {
			_logger.log(Level.SEVERE,"loadAdministratorsList - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
		
		Vector<User> list = new Vector<User>(10,5);
		try {
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			throw e;
		} catch ( Exception e ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		}

		try {
			_userMgrDB.loadAdministratorsList( _setupUtil.getWebCenterContext(), list, filterList, activeUsersOnly );
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadAdministratorsList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadAdministratorsList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadAdministratorsList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally { //realease all open connections
			_setupUtil.releaseConnections();
		}

		return list;
	}

	public Vector<UserInGroup> loadGroupList( String userIdentity, String userId, Vector<Criteria> filterList ) throws WebCenterRemoteException 
	{
		if ( !StringUtils.checkForValue(userIdentity) ) {
			_logger.log(Level.SEVERE,"loadGroupList - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
		
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadGroupList - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		Vector<UserInGroup> list = new Vector<UserInGroup>(10,5);

		//set the context and check the requesting user's permission
		try {
			_setupUtil.setupWebCenterContext(); 
			_setupUtil.validateUser( userIdentity, (short) 12, (short) 1 );
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			_userDB.loadGroupList(_setupUtil.getWebCenterContext(), userId, list);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally {
			_setupUtil.releaseConnections();
		}

		return list;
	}
		
	public Vector<Group> loadFilteredGroupsIAmIn( String userIdentity, String userId, Vector<Criteria> filterList ) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadGroupsIAmIn - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		boolean retval = false;
		Vector<Group> list = new Vector<Group>(10,5);

		try {
			_setupUtil.setupWebCenterContext(); 		
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			//list of groups where I am member
			retval = _userDB.loadFilteredGroupList(_setupUtil.getWebCenterContext(), userId, filterList, list);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadGroupsIAmIn " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadGroupsIAmIn " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadGroupsIAmIn " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally {
			_setupUtil.releaseConnections();
		}

		if ( retval ) {
			return list;
		}
		
		return null;
	}
	
	public Vector<Group> loadGroupsIAmIn( String userIdentity, String userId, String groupName ) throws WebCenterRemoteException {
		Vector<Criteria> filterList = null;
		
		try {
			//transform the group name to a criteria object
			if ( StringUtils.checkForValue(groupName) ) {
				Criteria criteria = new Criteria();
		        
				criteria.setCategory( 2 );
				criteria.setField( 2 );
				criteria.setFromValue( groupName + "*" );	//force this wildcard character because user may not add asterisk
		        
				filterList = new Vector<Criteria>(); 
				filterList.addElement(criteria);
			}
		} catch ( InvalidFilterParameter e ) {
			_logger.logp(Level.SEVERE, "UserTMBean", "loadGroupsIAmIn", "Invalid Parameter", e);
		}
		
		return loadFilteredGroupsIAmIn( userIdentity, userId, filterList );
	}
	
	public Vector<Group> loadGroupsIAmInAsGM( String userIdentity, String userId, String groupName ) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadGroupsIAmInAsGM - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		boolean retval = false;
		Vector<Group> list = new Vector<Group>(10,5);
		
		try {
			_setupUtil.setupWebCenterContext(); 		
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			_logger.logp(Level.SEVERE, "UserTMBean", "loadGroupsIAmInAsGM", e.getMessage());
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
	
		try {
			retval = _userDB.loadGroupListWhereUserIsGM(_setupUtil.getWebCenterContext(), userId, groupName, list);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"loadGroupListWhereUserIsGM", e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"loadGroupListWhereUserIsGM", e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"loadGroupListWhereUserIsGM", e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally {
			_setupUtil.releaseConnections();
		}
		
		if ( retval ) {		
			return list;
		}
		
		return null;
	}
	
	public List<Group> loadPotentialGroupList( String userIdentity, String userId, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userIdentity) ) {
			_logger.log(Level.SEVERE,"loadPotentialGroupList - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
		
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadPotentialGroupList - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}

		List<Group> groupList;
		
		try {
			_setupUtil.setupWebCenterContext(); 
			//check the requesting user's permission
			_setupUtil.validateUser(userIdentity, (short) 5, (short) 1);
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadPotentialGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			groupList = _userMgrDB.loadPotentialGroupList(_setupUtil.getWebCenterContext(), userId, filterList);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadPotentialGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadPotentialGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadPotentialGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally {
			_setupUtil.releaseConnections();
		}
		
		return groupList;
	}
	

	public Vector<String> loadOwnProjectsIDs( String userIdentity, String userId, Boolean templates ) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userIdentity) ) {
			_logger.log(Level.SEVERE,"loadOwnProjectsIDs - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
		
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadOwnProjectsIDs - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		Vector<String> list = new Vector<String>(10,5);
		
		//1. validation of user
		//TechDocu: set the common webcenter context and then validate via the given parameters
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateUserDetails(userIdentity, userId);
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadOwnProjectsIDs" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			_userDB.loadOwnProjectsIDs( _setupUtil.getWebCenterContext(), userId, list, templates );
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadOwnProjectsIDs" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadOwnProjectsIDs" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadOwnProjectsIDs" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally { //realease all open connections
			_setupUtil.releaseConnections();
		}

		return list;
	}

	public Vector<Project> loadOwnProjectsList( String userIdentity, String userId, Vector<Criteria> filterList ) throws WebCenterRemoteException {
		return this.loadOwnProjectsList( userIdentity, userId, filterList, true, 0 );
	}
	
}
