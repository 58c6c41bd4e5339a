package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. Each public entry point sets up the shared
 * context through _setupUtil and releases its connections on every exit path.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectTM")
@LocalBean
@Remote(value={ProjectTM.class})
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectTMBean implements ProjectTM {

	// Holds the per-call context. Each method sets it up first and releases the connections before
	// returning or throwing.
	protected EjbSetup _setupUtil = new EjbSetup();
	@EJB
	private GroupTMBean groupTMBean = null;
	
	/**
	 * javadoc inherited from the interface
	 */
	public Hashtable getProjectMembersByLanguage( String identity, String projectId )
			throws WebCenterRemoteException, CreateException {
		// Maps a language to the trimmed e-mail addresses of project members using it. Members
		// whose address is blank after trimming are left out, and an empty map is returned for a
		// project with no user members.
		Hashtable<String, Vector<String>> ht = new Hashtable<String, Vector<String>>();
		try {
			Vector<UserMemberView> userList = new Vector<UserMemberView>();
			Vector<User> memberUsersList = null;
			Vector<String> memberEmailList = null;

			try {
			_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateProject(identity, projectId, (short) 1);
			} catch (WebCenterRemoteException ex) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
			memberMgrDB.getProjectAllUserMembers( _setupUtil.getWebCenterContext(), projectId, userList, null );
			if ((null != userList) && (userList.size() > 0)) {
				if (null == memberUsersList) {
					ProfileDefault defaults = new ProfileDefault();
					ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
					defaultsDB.load(_setupUtil.getWebCenterContext(), defaults);
					String emailAddress = null;
					User u = null;
					String language = defaults.getProfileLanguage();
					UserProfileDB upf = new UserProfileDB();
					UserProfile profile = new UserProfile();
					for (int i = 0; i < userList.size(); i++) {
						UserMemberView userView = userList.get(i);
						u = userView.getUser();
						emailAddress = u.getEmail();
						emailAddress = emailAddress.trim();
							if (emailAddress.length() > 0) {
								if (upf.load(_setupUtil.getWebCenterContext(), u.getObjectID(), profile)) {
									// The language comes from the member's WC_LANGUAGE profile
									// value and falls back to the site default when the profile
									// does not load or lacks that value. For example, members a
									// and b with "en" and member c without a profile, under an
									// "fr" default, give {"en": [a, b], "fr": [c]}.
									language = profile.getValue("WC_LANGUAGE");
									if (null == language) {
										language = defaults.getProfileLanguage();
									}
								} else {
									language = defaults.getProfileLanguage();
								}
								memberEmailList = ht.get(language);
								if (null == memberEmailList) {
									// Starts with room for 5 addresses and grows by 5 at a time.
									memberEmailList = new Vector<String>(5, 5);
									ht.put(language, memberEmailList);
								}
								memberEmailList.addElement(emailAddress);
							}
						} 
				}
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (CreateException ex) {
			// The original cause is not attached to the new CreateException.
			throw new jakarta.ejb.CreateException("Notification Bean creation failed");
		} 
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			// Runs on every path, so releaseConnections is called even when setup or validation
			// already released and threw. In the other methods the catch and finally blocks both
			// release, so repeated calls must be tolerated.
			_setupUtil.releaseConnections();
		}
		return ht;
	}

	/**
	 * @see ProjectTM#loadProjectManagerUserIDs(String, String)
	 */
	public Vector<String> loadProjectManagerUserIDs(String identity, String projectId) throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateProject(identity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		
		Vector<String> PMUserIDs = new Vector<String>();
		try {
			// Called directly rather than through the container, so it runs on the context set up
			// and validated just above.
			PMUserIDs = loadPMUserIDsNoPermissionCheck(projectId);
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
		return PMUserIDs;
	}

	/**
	 * @see ProjectTM#loadPMUserIDsNoPermissionCheck(String)
	 */
	public Vector<String> loadPMUserIDsNoPermissionCheck(String projectId) throws SQLException, 
																																									Exception {
		// Runs no context setup and no release of its own, so the caller must already have set up
		// _setupUtil's context and must release it afterwards. Returns an empty vector when the
		// project does not load.
		ProjectDB projectDB = new ProjectDB();
		Project project = new Project(); 
		Vector<String> PMUserIDs = new Vector<String>();
		UserRole mgrRole = new UserRole();
		UserDB userDB = new UserDB();
		
		projectDB.load( _setupUtil.getWebCenterContext(), projectId, project);
		if (project.isLoaded()) {
			// With a single manager the manager ID is a user ID; otherwise it names a group whose
			// nested user members are the candidates. Either way each candidate is added only if
			// it has a value and passes isProjectManager.
			if (!project.isGroupPM()) {
				String singlePMUser = project.getManagerID();
				if (StringUtils.checkForValue(singlePMUser) && userDB.isProjectManager(_setupUtil.getWebCenterContext(), singlePMUser, mgrRole))
					PMUserIDs.add(singlePMUser);
			} else {
				Vector<UserInGroup> groupPMUsers = new Vector<UserInGroup>();
				groupPMUsers = groupTMBean.loadNestedUserMembersImpl(project.getManagerID(), false);
				
				if (!VectorUtils.isEmptyOrNull(groupPMUsers)) {
					Iterator<UserInGroup> userIterator = groupPMUsers.iterator();
					while (userIterator.hasNext()) {
						UserInGroup curUser = userIterator.next();
						String curUserID = curUser.getUserID();
						if (StringUtils.checkForValue(curUserID) && userDB.isProjectManager(_setupUtil.getWebCenterContext(), 
																																								curUserID, 
																																								mgrRole))
							PMUserIDs.add(curUserID);
					}
				}
			}
		}
		return PMUserIDs;
	}

	/**
	 * @see ProjectTM#loadCustomProjectStatuses()
	 */
	public Vector<CustomProjectStatus> loadCustomProjectStatuses() throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		//delegate to project statuses db
		ProjectStatusesDB projStatusDB = new ProjectStatusesDB();		
		Vector<CustomProjectStatus> customStatuses;
		try {
			// Any failure is wrapped, SQL errors as CONNECTIONFAILURE_TAG and all others as
			// UNKNOWN_EXCEPTION.
			customStatuses  = projStatusDB.getAllCustomProjectStatuses( _setupUtil.getWebCenterContext() );
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		
		return customStatuses;
	}
	
	/**
	 * @see ProjectTM#getProjectRoles(String, String)
	 * @throws WebCenterRemoteException
	 *           on internal error
	 */
	public Vector<Group> getProjectRoles(String userIdentity, String projectId) throws WebCenterRemoteException {
		return getProjectRoles(userIdentity, projectId, null);
	}
	
	/**
	 * @see ProjectTM#getProjectRoles(String, String, Vector)
	 * @throws WebCenterRemoteException
	 *           on internal error
	 */
	public Vector<Group> getProjectRoles(String userIdentity, 
																																		String projectId,
																																		Vector<Criteria> filterList) throws WebCenterRemoteException {
		Vector<Group> projRoleGroups = new Vector<Group>();
		Vector<ProjectGroupMemberView> projGroupMembers = getProjectRolesImpl(userIdentity, projectId, filterList);
		// Returns an empty vector, never null, when the project has no role members.
		if (!VectorUtils.isEmptyOrNull(projGroupMembers)) {
			projRoleGroups = ProjectGroupMemberView.getGroupsFromList(projGroupMembers);
		}
		return projRoleGroups;
	}
	
	/**
	 * @see ProjectTM#getProjectRoleMembers(String, String, Vector)
	 * @throws WebCenterRemoteException
	 *           on internal error
	 */
	public Vector<ProjectGroupMemberView> getProjectRoleMembers(String userIdentity, 
																																								String projectId,
																																								Vector<Criteria> filterList) throws WebCenterRemoteException {
		return getProjectRolesImpl(userIdentity, projectId, filterList);
	}

	/**
	 * Loads the role members of the project, filtered by the given criteria.
	 * @throws WebCenterRemoteException
	 *           on internal error
	 */
	private Vector<ProjectGroupMemberView> getProjectRolesImpl(String userIdentity, 
																																													String projectId,
																																													Vector<Criteria> filterList) throws WebCenterRemoteException {
		//parameter validation
		if(!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User Identity parameter");
		}
		if(!StringUtils.checkForValue(projectId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Project ID parameter");
		}

		//set up for project validation
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		//get the DB variables
		ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
		Vector<ProjectGroupMemberView> roleList = new Vector<ProjectGroupMemberView>();
		
		try {
			projGroupMemberMgrDB.getProjectRoleMembers(_setupUtil.getWebCenterContext(), 
																																												projectId, 
																																												roleList, 
																																												filterList);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}  finally {
			_setupUtil.releaseConnections();
		}
		
		return roleList;
	}

	/**
	 * @throws WebCenterRemoteException
	 *           on internal error
	 * @see ProjectTM#getProjectCreationRolesSetup(String, String)
	 */
	public Vector<ProjectCreationRolesSetup> getProjectCreationRolesSetup(String userIdentity,
																																									 String projectId) throws WebCenterRemoteException {
		
		//parameter validation
		if(!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User Identity parameter");
		}
		if(!IdGenerator.isIDFormat(projectId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Project ID parameter");
		}
		//get the project roles
		Vector<Group> rolesInProject = this.getProjectRoles(userIdentity, projectId);
		
		//set up for further authority validation
		try {
			// getProjectRoles above releases the connections in its own finally block, so the
			// context must be set up again here before validation and the setup loads below can
			// use it.
			_setupUtil.setupWebCenterContext();
			// Every failure in this block, a rejected validation included, reaches the caller as
			// CONNECTIONFAILURE_TAG.
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		//set up our return var
		Vector<ProjectCreationRolesSetup> rolesList = new Vector<ProjectCreationRolesSetup>();
		
		//do the loading of data
		ProjectCreationRolesSetupDB projectCreationRolesSetupDB = new ProjectCreationRolesSetupDB();
		try {
			// One setup record is added per role that is not the requestor role, in the order
			// getProjectRoles returns them.
			if(rolesInProject!=null){
			  for (Group role : rolesInProject) {
			  		//the requestor role is left out of the setup
			  		if(role.getName().equalsIgnoreCase("_REQUESTOR"))
			  			continue;
			  		ProjectCreationRolesSetup roleSetup = new ProjectCreationRolesSetup();
			  		roleSetup = projectCreationRolesSetupDB.loadByProjectIDRoleID(_setupUtil.getWebCenterContext(), projectId, role.getObjectID());
			  		rolesList.add(roleSetup);
			  }
			}
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}finally {
			_setupUtil.releaseConnections();
		}
		
		return rolesList;
		
	}
	
	/**
	 * @see ProjectTM#saveProjectCreationRolesSetup(String, java.util.Vector)
	 * @throws WebCenterRemoteException on internal error
	 */
	public void saveProjectCreationRolesSetup(String userIdentity, 
																																																		Vector<ProjectCreationRolesSetup> rolesSetup) throws WebCenterRemoteException {
		//parameter validation
		if(!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User Identity parameter");
		}
		// An empty list is accepted; only null is rejected.
		if(rolesSetup == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																		"The list of roles for the project creation page cannot be null.");
		}
		try{
			_setupUtil.setupWebCenterContext();
			// Only an administrator may save. Any failure of this check is reported as
			// CONNECTIONFAILURE_TAG.
			EjbSetup.validateAdministrator(userIdentity);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}  catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		//do the saving or updating
		ProjectCreationRolesSetupDB projectCreationRolesSetupDB = new ProjectCreationRolesSetupDB();
		try {
			// An empty list writes nothing and only performs the checks above.
			for (ProjectCreationRolesSetup projectCreationRolesSetup:rolesSetup) {
				
				// Upsert keyed by project ID and role ID. An existing row's object ID is copied
				// onto the incoming record so the update targets that row. Otherwise a new ID is
				// drawn per site and the record is inserted.
				ProjectCreationRolesSetup existingSetup = projectCreationRolesSetupDB.loadByProjectIDRoleID(_setupUtil.getWebCenterContext(), 
																																																													projectCreationRolesSetup.getProjectID(), 
																																																													projectCreationRolesSetup.getRoleID());
				if (existingSetup.isLoaded()) {
					projectCreationRolesSetup.setObjectID(existingSetup.getObjectID());
					projectCreationRolesSetupDB.update(_setupUtil.getWebCenterContext(), projectCreationRolesSetup);
				} else {
					String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextProjCreationRoleSetupIndex(_setupUtil.getWebCenterContext().getSiteID());
					projectCreationRolesSetupDB.insert(_setupUtil.getWebCenterContext(), id, projectCreationRolesSetup);
				}
				
			}
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}  catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}  finally {
			_setupUtil.releaseConnections();
		}
		
	}
	
	
	/**
	 * @throws WebCenterRemoteException 
	 * @see ProjectTM#validateProjectFolder(String, String, String, short)
	 */
	public boolean validateProjectFolder(String userIdentity, String projectId, String folderId, short permission) throws WebCenterRemoteException {
		boolean res = false;
		try {
			_setupUtil.setupWebCenterContext();
			// A folder ID in ID format is checked as a folder of the project. Any other value,
			// null included, falls back to checking the project itself with the same permission.
			if (IdGenerator.isIDFormat(folderId)) {
			    _setupUtil.validateFolder(userIdentity, projectId, folderId, permission);
            } else {
                _setupUtil.validateProject(userIdentity, projectId, permission);
            }
		    // Reached only when validation threw nothing. Every exception turns into false, so
		    // this method never throws.
		    res = true;
		} catch (WebCenterRemoteException ex) {
			res = false;
		} catch (Exception e) {
			res = false;
		} finally {
			_setupUtil.releaseConnections();
		}
		return res;
	}
	
	/**
	 * Sets the project's due date from its linked due date attribute, if the
	 * project has such a link; a missing value sets the zero time.
	 * @param ctx - a valid AppContext
	 * @param project - the project to be checked against 
	 * @throws SQLException
	 * @throws Exception
	 */
  private void checkProjectDueDate(AppContext ctx, Project project) throws SQLException, Exception {
      // The milestone attribute is added to the cache before its timestamp value is read with the
      // project's due date offset. A project without a due date link keeps its due date unchanged.
      if(project.hasDueDateAttributeLink()){
          String attrId = project.getDueDateAttributeID();
          AttributeDB.addMilestoneAttributeToCache(ctx, attrId);
          ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
          Timestamp dueDate = projectAttributeMgrDB.getAttributeTimestampValue(ctx, 
                                                               project.getObjectID(), 
                                                               attrId, 
                                                               project.getDueDateOffset());
          // A missing attribute value sets BaseAttrValue.zeroTime rather than leaving the previous
          // due date.
          if(dueDate!=null)
              project.setDueDate(dueDate);
          else
              project.setDueDate(BaseAttrValue.zeroTime);                                                       
      } 
  }

	/**
	 * @see ProjectTM#isProjectUserMemberInvolvedByGroup(String, String, String, String)
	 * @throws WebCenterRemoteException on internal error
	 */
	public boolean isProjectUserMemberInvolvedByGroup(String userIdentity, 
																																																String projectID, 
																																																String userID, 
																																																String groupID) throws WebCenterRemoteException {
		//parameter validation
		if(!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User Identity parameter");
		}
		if(!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Project ID parameter");
		}
		if(!StringUtils.checkForValue(userID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User ID parameter");
		}
		if(!StringUtils.checkForValue(groupID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Role Group ID parameter");
		}
		
		boolean result = false;
		
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			throw e;
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		
		try {
			ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
			// Validation above must succeed before membership is queried. On an SQL error, only
			// the finally block releases the connections.
			result = memberMgrDB.isProjectUserMemberInvolvedByGroup(_setupUtil.getWebCenterContext(), 
																																										 projectID, 
																																										 userID, 
																																										 groupID);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}  finally {
			_setupUtil.releaseConnections();
		}
		
		return result;
	}

	/**
	 * @see ProjectTM#loadRoleAssignmentDataView(String, String, String)
	 * @throws WebCenterRemoteException on internal error or validation issue
	 */
	public RoleAssignmentDataView loadRoleAssignmentDataView(String userIdentity, 
																																																			String projectID,
																																																			String roleGroupID) {
		//parameter validation
		if(!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User Identity parameter");
		}
		if(!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Project ID parameter");
		}
		if(!StringUtils.checkForValue(roleGroupID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Role Group ID parameter");
		}
		
		//validate access to the data
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			throw e;
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		
		// The Impl call reuses the context set up and validated just above and releases the
		// connections in its finally block.
		return loadRoleAssignmentDataViewImpl(projectID,
																																roleGroupID);
	}
	
	/**
	 * @see ProjectTM#loadRoleAssignmentDataViewImpl(String, String)
	 * @throws WebCenterRemoteException on internal error or validation issue
	 */
	public RoleAssignmentDataView loadRoleAssignmentDataViewImpl(String projectID,
																																																				String roleGroupID) throws WebCenterRemoteException {
		//parameter validation
		if(!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Project ID parameter");
		}
		if(!StringUtils.checkForValue(roleGroupID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Role Group ID parameter");
		}
		 
		RoleAssignmentDataView result = null;
		
		try{ 
			Project parentProj = new Project();
			Group roleGroup = new Group();
			// The group is loaded only when the project load succeeded, because && short-circuits.
			if (new ProjectDB().load(_setupUtil.getWebCenterContext(), projectID, parentProj) &&
			  	new GroupDB().load(_setupUtil.getWebCenterContext(), roleGroupID, roleGroup)) {
				 result = new RoleAssignmentDataView(roleGroup, parentProj);
				 new ProjectMgrDB().loadRoleAssignmentDataView(_setupUtil.getWebCenterContext(), 
																																			projectID,
																																			roleGroupID,
																																			result);
		  }
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		
		return result;
	}
}
