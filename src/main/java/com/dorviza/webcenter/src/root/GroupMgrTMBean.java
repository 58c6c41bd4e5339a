package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.CriteriaUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/** 
 * The Transaction Manager Bean implements the GroupMgrTM methods.
 */

@Stateless(mappedName="webcenter/ejb/GroupMgrTM")
@LocalBean
@Remote(GroupMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class GroupMgrTMBean implements GroupMgrTM {

	protected EjbSetup _setupUtil;
	protected GroupMgrDB _groupMgrDB;

	/**
	 * Default constructor. Assigns the EjbSetup object and the DB method
	 * class GroupMgrDB.
	 */
	public GroupMgrTMBean() {
		_setupUtil = new EjbSetup();
		_groupMgrDB = new GroupMgrDB();
	}

	/**
	 * Create Bean runs once when the Bean is instantiated. Runs the function
	 * setupEnvironment of the EjbSetup object.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			// get the database connection.
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * Calls the load function of _groupMgrDB to get the List of All Groups the
	 * current user is connected to
	 * 
	 * @return Vector<Group> group object list
	 * @param userIdentity
	 *            current user identity
	 * @throws WebCenterRemoteException
	 */
	public Vector<Group> loadList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {

		// check UserID for validity
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
					"Invalid User Identity parameter");
		}

		Vector<Group> groupList = new Vector<Group>();
		boolean retval = false;

		try {
			// sets members of _setupUtil
			_setupUtil.setupWebCenterContext();

			// get accesscontrolobject corresponding to current ID
			AccessControlObject aco = EjbSetup
					.getAccessControlObject(userIdentity);
			if (aco == null) {
				// invalid token, user is not logged in
				throw new IllegalArgumentException("user is not logged in");
			}
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
					ex.getMessage());
		} catch (IllegalArgumentException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					"ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}

		try {
			retval = _groupMgrDB.loadList(_setupUtil.getWebCenterContext(),
					groupList, filterList);

		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					"ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
					ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (retval) {
			return groupList;
		} else {
			return null;
		}
	}
	
	/**
	 * Calls the load function of _groupMgrDB to get the List of All Roles the
	 * current user is connected to
	 * 
	 * @return Vector<Group> role object list
	 * @param userIdentity
	 *            current user identity
	 * @throws WebCenterRemoteException
	 *             If InValid User ID or SQLException or Unknown Exception
	 */
	public Vector<Group> loadRolesList(String userIdentity, Vector<Criteria> filterList)
			throws WebCenterRemoteException {

		// check UserID for validity
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
					"Invalid User Identity parameter");
		}

		try {
			EjbSetup.validateAdministrator(userIdentity);
		}catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
					ex.getMessage());
		}				
		
		return loadRolesListImpl(filterList);		
	}
	
	
	public Vector<Group> loadRolesListLocal(Vector<Criteria> filterList)
			throws WebCenterRemoteException {
		
		return loadRolesListImpl(filterList);
	}	
	
	private Vector<Group> loadRolesListImpl(Vector<Criteria> filterList) throws WebCenterRemoteException 
	{
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex
					.getMessage());
		}
		
		Vector<Group> roleList = new Vector<Group>();
		boolean retval = false;
		try {			
			retval = _groupMgrDB.loadList(_setupUtil.getWebCenterContext(),
					roleList, filterList, true);			
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					"ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
					ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (retval) {
			return roleList;
		} else {
			return null;
		}		
	}

	/**
	 * Calls the loadGroupsVisByUser function of _groupMgrDB to get the List of
	 * groups which are connected to the query User ID
	 * 
	 * @return Vector<Group> group object list
	 * @param userIdentity
	 *            current user identity
	 * @param userId
	 *            based on this user ID the function will find out the
	 *            connected groups
	 * @throws WebCenterRemoteException
	 *             If InValid User ID or SQLException or Unknown Exception
	 */
	public Vector<Group> loadGroupsVisByUser(String userIdentity, String userId,
			Vector<Criteria> filterList) throws WebCenterRemoteException {
		return loadGroupsVisByUser(userIdentity, userId, filterList, true);
	}
	
	public Vector<Group> loadGroupsVisByUser(String userIdentity,
	                                         String userId,
	                                         Vector<Criteria> filterList,
	                                         boolean includeEmptyGroups)
			throws WebCenterRemoteException 
	{

		// check UserID for validity
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		Vector<Group> groupList = new Vector<Group>();
		boolean retval = false;

		try {
			_setupUtil.validateProjectMgr(userIdentity);
		} catch (WebCenterRemoteException e) {			
			throw e;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, 
					ex);					
		} catch (Exception ex) {
			
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION,
					ex);
		}
		try {
			_setupUtil.setupWebCenterContext();
			retval = _groupMgrDB.loadGroupsVisByUser(_setupUtil
					.getWebCenterContext(), userId, groupList, filterList,
					includeEmptyGroups);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, 
					ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, 
					ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION,
					ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		if (retval) {
			return groupList;
		} else {
			return null;
		}
	}

	@WCRUser
	public List<Group> loadGroupsVisByUserByFilter(final String userIdentity,
	                                               final String filter,
	                                               final List<String> filterGroupIds,
	                                               final List<String> filterUserIds,
	                                               final int groupPageNumber,
	                                               final int groupPageLength,
	                                               final int userPageLength) {

		try {
			_setupUtil.validateProjectMgr(userIdentity);
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();

			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
			if (aco == null) {
				throw new InvalidIdentityRemoteException("AccessControlObject not found");
			}
			String userID = aco.getUserId();

			Vector<Criteria> filterList = CriteriaUtils.getUserCriteria(filter, true, true, false);

			// apply the same filter to the group names
			Criteria groupCriteria = Criteria.clone(filterList.get(0));
			groupCriteria.setCategory(2);
			groupCriteria.setField(2);
			filterList.addElement(groupCriteria);

			return _groupMgrDB.loadGroupListVisByUser(ctx, userID, filterList, filterGroupIds, filterUserIds, groupPageNumber, groupPageLength, userPageLength);
		} catch (WebCenterRemoteException e) {
			throw e;
		}
		catch(InvalidFilterParameter e){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, e);
		}catch (SQLException e) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
					e);
		} catch (Exception e) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION,
					e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	
	public Vector<Group> loadRolesVisByUser(String userIdentity,
	                                         String userId,
	                                         Vector<Criteria> filterList)
			throws WebCenterRemoteException 
	{

		// check UserID for validity
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
					"Invalid User Identity parameter");
		}

		Vector<Group> roleList = new Vector<Group>();
		boolean retval = false;

		try {
			_setupUtil.validateProjectMgr(userIdentity);
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
					ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
					ex.getMessage());
		}
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex
					.getMessage());
		}
		try {
			retval = _groupMgrDB.loadRolesVisByUser(_setupUtil
					.getWebCenterContext(), userId, roleList, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					"ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
					ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (retval) {
			return roleList;
		} else {
			return null;
		}
	}
	

	/**
	 * Loads all Users that would be uninvited from the project in case a User
	 * group is removed.
	 * 
	 * @return Returns a HashMap with the output containing Vector's with every
	 *         Users's ID
	 * @param userIdentity
	 *            current user identity
	 * @param groupID
	 *            based on this group ID the function will find out all projects
	 *            to which users that in the group belong
	 * @throws WebCenterRemoteException
	 *             If InValid User ID or SQLException or Unknown Exception
	 */
	public HashMap<String, Vector<String>> getUsersThatWouldGetUninvitedFromProject(
			String userIdentity, String groupID) throws WebCenterRemoteException {

		// check UserID for validity
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
					"Invalid User Identity parameter");
		}

		// check group ID for validity
		if (!StringUtils.checkForValue(groupID)) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
					"Invalid Group ID parameter");
		}

		HashMap<String, Vector<String>> projectUserList = new HashMap<String, Vector<String>>();
		try {
			EjbSetup.validateAdministrator(userIdentity);
		}catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
					ex.getMessage());
		}
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex
					.getMessage());
		}
		try {
			GroupDB groupDB = new GroupDB();
			projectUserList = groupDB
					.getUsersThatWouldGetUninvitedFromProject(_setupUtil
							.getWebCenterContext(), groupID);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
					ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (!projectUserList.isEmpty()) {
			return projectUserList;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Returns the list of active projects for the members of the group
	 * with the given groupID
	 *  
	 * @param userIdentity
	 *            current user identity
	 * @param groupID           
	 *          group's ID for which projects are determined
	 * @throws WebCenterRemoteException
	 *             If InValid User ID or SQLException or Unknown Exception
	 */
	public Vector<ProjectView> getActiveProjectsForGroupMember(
			String userIdentity, 
			String groupID) 
				throws WebCenterRemoteException {

		// check UserID for validity
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
					"Invalid User Identity parameter");
		}

		// check group ID for validity
		if (!StringUtils.checkForValue(groupID)) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
					"Invalid Group ID parameter");
		}

		Vector<ProjectView> projectList = new Vector<ProjectView> ();

		try {
			EjbSetup.validateAdministrator(userIdentity);
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
					ex.getMessage());
		}
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex
					.getMessage());
		}
		try {
			GroupMgrDB groupMgrDB = new GroupMgrDB();
			groupMgrDB
					.getActiveProjectsForGroupMember(_setupUtil
							.getWebCenterContext(), groupID, projectList);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
					ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (!VectorUtils.isEmptyOrNull(projectList)) {
			return projectList;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Retrieve the all Groups that were added or edited after modifiedSince
	 * timestamp .
	 * 
	 * @return Vector<Group> group object list
	 */
	public Vector<Group> loadListModifiedSince(String userIdentity,
	                                           long modifiedSince)
			throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity);

		Vector<Group> groupList = new Vector<Group>();

		try {

			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {

			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex
					.getMessage());
		}

		try {
			groupList = _groupMgrDB.loadListModifiedSince(
					_setupUtil.getWebCenterContext(),
					modifiedSince);

		} catch (IllegalArgumentException ex) {

			throw new WebCenterRemoteException(
					"ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {

			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex
					.getMessage());
		} catch (Exception ex) {

			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex
					.getMessage());
		} finally {

			_setupUtil.releaseConnections();
		}

		return groupList;
	}

	/**
	 * Calls the load function of _groupMgrDB to get the List of All Empty Groups
	 * the current user is connected to.
	 * 
	 * @return Vector<Group> group object list
	 * @param userIdentity
	 *            current user identity
	 * @throws WebCenterRemoteException
	 *             If InValid User ID or the user is not an administrator or
	 *             SQLException
	 */
	public Vector<Group> loadEmptyGroupsList(String userIdentity, Vector<Criteria> filterList)
			throws WebCenterRemoteException {

		// check UserID for validity
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
					"Invalid User Identity parameter");
		}

		Vector<Group> emptyGroupList = new Vector<Group>();
		boolean retval = false;

		try {
			// sets members of _setupUtil
			_setupUtil.setupWebCenterContext();

			EjbSetup.validateAdministrator(userIdentity);

		} catch (RuntimeException e) {
			_setupUtil.releaseConnections();
			throw e;
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}

		try {
			//Get the list of empty groups
			retval = _groupMgrDB.loadEmptyGroupsList(_setupUtil.getWebCenterContext(), emptyGroupList, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (retval) {
			return emptyGroupList;
		} else {
			return null;
		}
	}
}
