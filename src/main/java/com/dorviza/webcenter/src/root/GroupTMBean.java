package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.GroupErrorTags;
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
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/** This is the implementation of the GroupTM interface as a Stateless Session Bean
 *  with bean-managed transactions.
 *
 */
@Stateless(mappedName="webcenter/ejb/GroupTM")
@LocalBean
@Remote(GroupTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class GroupTMBean implements GroupTM {
	private static final Logger _logger = LogMgr.getLogger(GroupTMBean.class);

	protected EjbSetup _setupUtil = new EjbSetup();
	protected GroupDB _groupDB = new GroupDB();
	protected RoleToRoleAssignRightDB _roleToRoleAssignRightDB = new RoleToRoleAssignRightDB();
	protected GroupMgrDB _groupMgrDB = new GroupMgrDB();
	protected UserInGroupMgrDB _uigMgrDB = new UserInGroupMgrDB();
	protected ProjectGroupPermissionMgrDB _projGroupPermDB = new ProjectGroupPermissionMgrDB();
	protected FolderGroupPermissionMgrDB _folderGroupMgrDB = new FolderGroupPermissionMgrDB();
	protected ProjectTaskGroupPermissionMgrDB _projTaskGroupPermDB = new ProjectTaskGroupPermissionMgrDB();
	private UserDB _userDB = new UserDB();

	@EJB private IndexModifierBean indexModifier;
	@EJB private UserMgrTMBean userMgrTM;
	@EJB
	private CompanyMgrTMBean companyMgrTMBean = null;

	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			// log the exception
			_logger.log(Level.SEVERE, "ejbCreate", ex);
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * This method will be used to persist 'group' to database; when
	 * group is completely new to WebCenter, method will assign an appropriate
	 * object id to this new group and then persist it.
	 * A group manager that is not allowed to modify groups may still change the group e-mail settings.
	 *
	 * Following errors are possible: 1) permission denied - user doesn't have permission to save the group
	 *  							  2) database failure - if an SQL error occurs.
	 * 								  3) invalid parameter - if the user identity is invalid.
	 * 								  4) non-unique role or group name - if there is already a group with the same
	 * 																	 name in the database
	 */
	public Group save(String userIdentity, final Group group) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			final AppContext ctx = _setupUtil.getWebCenterContext();
			// the permission validation code
			boolean onlyGroupEmailIsChanged = false;
			final Group oldGroup = new Group();
			if (group.isLoaded()) {
				try {
					_groupDB.load(ctx, group.getObjectID(), oldGroup);
				}
				catch (SQLException ex) {
					_logger.log(Level.SEVERE, "err during load", ex);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
				}
				Group old2 = oldGroup.clone();
				old2.setGroupEmail(group.getGroupEmail());
				old2.setGroupEmailLang(group.getGroupEmailLang());
				onlyGroupEmailIsChanged = group.compareTo(old2);
			}
			if (group.isLoaded()) {
				boolean validated = false;
				try {
					_setupUtil.validateUser(userIdentity, (short) 26, (short) 3);
					validated = true;
				} catch(WebCenterRemoteException wcre) {
					if(wcre.getTag() != GeneralErrorTags.PERMISSION_DENIED){
						throw wcre;
					}
				}
				if(!validated && onlyGroupEmailIsChanged) {
					//see if it is a group manager for the selected group
					try{
						_setupUtil.validateGroupMgr(userIdentity, group.getObjectID());
						//group manager can modify only the email of the main group properties
						validated = true;
					} catch(SQLException e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
					}
				}
				if(!validated){
					throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
				}
			}
			else {
				_setupUtil.validateUser(userIdentity, (short) 26, (short) 2);
			}
			return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Group>(){
				public Group exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try {
						boolean updateIndex = false;
						String id = "";
						if (group.isLoaded() == false) {
							id = ctx.getIdGenerator().getNextGroupID(ctx.getSiteID());
						}
						if (group.isLoaded()) {
							updateIndex=oldGroup.isLoaded()&&!oldGroup.getName().equalsIgnoreCase(group.getName());
							_groupDB.update(ctx, group);
						}
						else {
							_groupDB.insert(ctx, id, group);
						}
						group.successfulUpdate();
						final boolean finalUpdateIndex=updateIndex;
						t.addListener(new TransactionEventListener(){
							public void commitEvent(TransactionEventListener.CommitInfo info) {
								if (info.real() && finalUpdateIndex) {
									try {
										indexModifier.modifyTasks(ctx, new ProjectWcTaskDB().listNonDeletedIDsOwnedOrCreated(ctx, group.getObjectID(), true));
									}
									catch (Exception e) {
										_logger.log(Level.SEVERE, "err during save", e);
										throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
									}
								}
							}
							public void exception(TransactionEventListener.CommitInfo info, Exception e){}
							public TransactionEventListener.Type[] interest()  {return new TransactionEventListener.Type[]{TransactionEventListener.Type.COMMIT};}
						});
						return group;
					}
					catch (IllegalArgumentException ex) {
						_logger.log(Level.SEVERE, "err during save", ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					}
					catch (NameConflictException ex) {
						if (group.isRole()) {
							throw new WebCenterRemoteException(GroupErrorTags.NONUNIQUEROLENAMEEXCEPTION_TAG, ex);
						}
						else {
							throw new WebCenterRemoteException(GroupErrorTags.NONUNIQUEGROUPNAMEEXCEPTION_TAG, ex);
						}
					} catch (WebCenterRemoteException ex) {
						throw ex;
					} catch (Exception ex) {
						_logger.log(Level.SEVERE, "err during save", ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
				}
			});
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw ex;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Load the data for a specific group
	 * Following errors are possible:
	 * 1) permission denied - user is not logged in.
	 * 2) invalid parameter - if the user identity is invalid or missing.
	 * 3) database failure - if an SQL error occurs.
	 */
	public Group findById(String userIdentity, String groupID) throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			_logger.log(Level.SEVERE, "findById - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null) {
			_logger.log(Level.SEVERE, "findById - You need to log in before executing this functionality");
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
		}

		Group object = new Group();
		object = loadGroupById(groupID);
		return object;
	}

	public Group findByIdLocal(String objectId) throws WebCenterRemoteException {
		Group object = new Group();
		object = loadGroupById(objectId);
		return object;
	}

	/**
	 * Load the role with the given name; returns null if no such role is found.
	 * Following errors are possible:
	 * 1) permission denied - user is not logged in.
	 * 2) invalid parameter - if the user identity is invalid or missing.
	 * 3) database failure - if an SQL error occurs.
	 */
	public Group findRoleByName(String userIdentity, String roleName) throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			_logger.log(Level.SEVERE, "findRoleByName - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null) {
			_logger.log(Level.SEVERE, "findRoleByName - You need to log in before executing this functionality");
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
		}

		return findRoleByNameLocal(roleName);
	}

	public Group findRoleByNameLocal(String roleName) throws WebCenterRemoteException {
		Group role = new Group();
		boolean result = false;

		// 1 Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during findRoleByName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		// 2 Invoke the GroupDB method
		try {
			result = _groupDB.findRoleByName(_setupUtil.getWebCenterContext(), roleName, role);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during findRoleByName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during findRoleByName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during findRoleByName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		if (result) {
			return role;
		}
		else {
			return null;
		}
	}

	/**
	 * Load the group with the given name; returns null if no such group is found.
	 * Following errors are possible:
	 * 1) permission denied - user is not logged in.
	 * 2) invalid parameter - if the user identity is invalid or missing.
	 * 3) database failure - if an SQL error occurs.
	 */
	public Group findGroupByName(String userIdentity, String groupName) throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			_logger.log(Level.SEVERE, "findGroupByName - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null) {
			_logger.log(Level.SEVERE, "findGroupByName - You need to log in before executing this functionality");
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
		}
		Group group = new Group();
		boolean result = false;

		// 1 Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		// 2 Invoke the GroupDB method
		try {
			result = _groupDB.findGroupByName(_setupUtil.getWebCenterContext(), groupName, group);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during findGroupByName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during findGroupByName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during findGroupByName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		if (result) {
			return group;
		}
		else {
			return null;
		}
	}

	/**
	 * Mark given group or role as deleted; affected projects are re-indexed after commit.
	 * Following errors are possible:
	 * 1) permission denied - user doesn't have permission to delete any group
	 * 2) invalid parameter - if the user identity parameter is missing
	 * 3) database failure - if an SQL error occurs.
	 * 4) in-use errors - if the group or role is still referenced (members, assignments, tasks, approvals, checkouts)
	 */
	public void markAsDeleted(String userIdentity, final String groupID) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "markAsDeleted - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			final AppContext ctx = _setupUtil.getWebCenterContext();
			_setupUtil.validateUser(userIdentity, (short) 26, (short) 4);
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>(){
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					Hashtable<String, String> recrawlableProjects = new Hashtable<String, String>();
					boolean removingGroup = true;
					try {
						getUserViewableProjects(ctx,groupID, recrawlableProjects);
						Group grpTBD = new Group();
						// check type of group and report type-specific errors
						if (_groupDB.load(ctx, groupID, grpTBD) && grpTBD.isRole()) {
							removingGroup = false;
						}
						_groupDB.markAsDeleted(_setupUtil.getWebCenterContext(), groupID);
						t.addListener(new TransactionEventListener(){
							public void commitEvent(TransactionEventListener.CommitInfo info) {
								if (info.real()) {
									try {
										Enumeration<String> keys = recrawlableProjects.keys();
										while (keys.hasMoreElements()) {
											String projId = keys.nextElement();
											indexModifier.updateProject(projId, true);
										}
									}
									catch (Exception e) {
										_logger.log(Level.SEVERE, "err during markAsDeleted", e);
									}
								}
							}
							public void exception(TransactionEventListener.CommitInfo info, Exception e){}
							public TransactionEventListener.Type[] interest()  {return new TransactionEventListener.Type[]{TransactionEventListener.Type.COMMIT};}
						});
						return null;
					}
					catch (IllegalArgumentException ex) {
						_logger.log(Level.SEVERE, "err during markAsDeleted", ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					}
					catch (SQLForeignKeyException ex) {
						_logger.log(Level.SEVERE, "err during markAsDeleted", ex);
						// see if it is just a group or the role being removed
						if (removingGroup) {
							throw new InUseException("GROUPINUSE_TAG", ex.getMessage());
						}
						else {
							throw new InUseException("ROLEINUSE_TAG", ex.getMessage());
						}
					}
					catch (RoleAssignedException ex) {
						_logger.log(Level.INFO, "err during markAsDeleted", ex);
						throw new InUseException("ROLEASSIGNED_TAG", ex.getExtendedMsg());
					}
					catch (GroupOwnsApprovalException ex) {
						_logger.log(Level.INFO, "err during markAsDeleted", ex);
						throw new InUseException("GROUPOWNSAPPROVAL_TAG", ex.getExtendedMsg());
					}
					catch (GroupOwnsProjectException ex) {
						_logger.log(Level.INFO, "err during markAsDeleted", ex);
						throw new InUseException("GROUPOWNSPROJECT_TAG", ex.getExtendedMsg());
					}
					catch (GroupOwnsTasksException ex) {
						_logger.log(Level.INFO, "err during markAsDeleted", ex);
						// group or role specific
						if (removingGroup) {
							throw new InUseException("GROUPOWNSTASKS_TAG", ex.getExtendedMsg());
						}
						else {
							throw new InUseException("ROLEOWNSTASKS_TAG", ex.getMessage());
						}
					}
					catch (UserOwnsApprovalException ex) {
						_logger.log(Level.INFO, "err during markAsDeleted", ex);
						throw new InUseException("USEROWNSAPPROVAL_TAG", ex.getExtendedMsg());
					}
					catch (UserOwnsTasksException ex) {
						_logger.log(Level.INFO, "err during markAsDeleted", ex);
						throw new InUseException("USEROWNSTASKS_TAG", ex.getExtendedMsg());
					}
					catch (UserOwnsCheckoutsException ex) {
						_logger.log(Level.INFO, "err during markAsDeleted", ex);
						throw new InUseException("USEROWNSDOCCHECKOUTS_TAG", ex.getExtendedMsg());
					}
					catch (SQLException ex) {
						throw(ex);
					} catch (WebCenterRemoteException ex) {
						throw ex;
					} catch (Exception ex) {
						_logger.log(Level.SEVERE, "err during markAsDeleted", ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
				}
			});

		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "err during markAsDeleted", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "err during markAsDeleted", ex);
			throw ex;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	public void markAsDeletedForce(String userIdentity, final String objectId) throws WebCenterRemoteException
	{
		if (( null == userIdentity) || (0 == userIdentity.length())) {
			_logger.log(Level.SEVERE, "markAsDeletedForce - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try{
			_setupUtil.setupWebCenterContext();

			final AppContext ctx = _setupUtil.getWebCenterContext();
			//validate the user
			_setupUtil.validateUser(userIdentity, (short) 26, (short) 4);

			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>(){
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					Hashtable<String, String> recrawlableProjects = new Hashtable<String, String>();
					try {
						getUserViewableProjects(ctx, objectId, recrawlableProjects);
						_groupDB.markAsDeletedForce(_setupUtil.getWebCenterContext(), objectId);
						t.addListener(new TransactionEventListener(){
							public void commitEvent(TransactionEventListener.CommitInfo info) {
								if (info.real()) {
									try {
										Enumeration<String> keys = recrawlableProjects.keys();
										while (keys.hasMoreElements()) {
											String projId = keys.nextElement();
											indexModifier.updateProject(projId, true);
										}
									}
									catch (Exception e) {
										_logger.log(Level.SEVERE, "err during markAsDeletedForce", e);
										throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
									}
								}
							}
							public void exception(TransactionEventListener.CommitInfo info, Exception e){}
							public TransactionEventListener.Type[] interest()  {return new TransactionEventListener.Type[]{TransactionEventListener.Type.COMMIT};}
						});
						return null;
					}
					catch (IllegalArgumentException ex) {
						_logger.log(Level.SEVERE, "err during markAsDeletedForce", ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					}
					catch (SQLException ex) {
						throw(ex);
					} catch (WebCenterRemoteException ex) {
						throw ex;
					} catch (Exception ex) {
						_logger.log(Level.SEVERE, "err during markAsDeletedForce", ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
				}
			});
		}
		catch(SQLException ex){
			_logger.log(Level.SEVERE, "GroupTMBean:markAsDeletedForce", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "GroupTMBean:markAsDeletedForce", ex);
			throw ex;
		}
		finally{
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Load the active projects in which the role is a member and at least one member is assigned to that role
	 * Following errors are possible:
	 * 1) invalid parameter - if the user identity is invalid or missing.
	 * 2) database failure - if an SQL error occurs.
	 * 3) permission denied - if the user is not an administrator.
	 */
	public Vector<ProjectView> loadAssignedRoleProjectList(String userIdentity, String roleGroupID)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE, "loadAssignedRoleProjectList - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			EjbSetup.validateAdministrator(userIdentity);
		} catch(WebCenterRemoteException e) {
			_logger.log(Level.SEVERE,"err during loadAssignedRoleProjectList",e);
			throw e;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadAssignedRoleProjectList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			_setupUtil.setupWebCenterContext();
		} catch(SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadAssignedRoleProjectList",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		//1. get all projects in which the above mentioned memberRoleID is assigned
		GroupMgrDB groupMgrDB = new GroupMgrDB();
		Vector<ProjectView> sourceList = new Vector<ProjectView>();
		Vector<ProjectView> finalList = new Vector<ProjectView>();
		try {
			groupMgrDB.getActiveProjectsForGroupMember(_setupUtil.getWebCenterContext(),roleGroupID, sourceList);
			//2. keep only the projects in which at least one member is assigned to the specified role
			if(!VectorUtils.isEmptyOrNull(sourceList)) {
				for(ProjectView curProjView : sourceList) {
					ProjectMgrDB projMgrDB = new ProjectMgrDB();
					Vector<String> assignedMemberIDs = projMgrDB.loadMemberIDsAssignedToProjectRole(_setupUtil.getWebCenterContext(),
							curProjView.getProject().getObjectID(), roleGroupID);
					if(!VectorUtils.isEmptyOrNull(assignedMemberIDs)){
						finalList.add(curProjView);
					}
				}
			} //else - there are no potential projects for the specified role
		} catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadAssignedRoleProjectList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadAssignedRoleProjectList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadAssignedRoleProjectList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return finalList;
	}

	/**
	 * Load the data for a list of group members (User)
	 * Following errors are possible:
	 * 1) permission denied - user is not logged in.
	 * 2) invalid parameter - if the user identity is invalid or missing.
	 * 3) database failure - if an SQL error occurs.
	 */
	public Vector<UserInGroup> loadUserList(String userIdentity, String objectId, Vector<Criteria> filterList,
			boolean useOrFilter, boolean activeUsersOnly)
	throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE, "loadUserList - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null) {
			_logger.log(Level.SEVERE, "loadUserList - You need to log in before executing this functionality");
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
		}

		// now load the group
		Vector<UserInGroup> usersInGroupList = loadGroupUserMembersImpl(objectId, filterList, useOrFilter, activeUsersOnly);
        return usersInGroupList;
	}
	 /**
	  * Implementation of loadUserList: loads the user members of a group
	  * @return the user members, or null if none were found
	  * @throws WebCenterRemoteException
	  */
	public Vector<UserInGroup> loadGroupUserMembersImpl(String groupID, Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly)
	 throws WebCenterRemoteException {

			Vector<UserInGroup> userMembersList = new Vector<UserInGroup>();
			boolean result = false;

			// 1 Get a Database Connection
			try {
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				_setupUtil.releaseConnections();
				_logger.log(Level.SEVERE,"err during loadGroupUserMembers",ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
			}
			try {
				result = _groupDB.loadUserList(_setupUtil.getWebCenterContext(), groupID, userMembersList,
						filterList,
						true,
						useOrFilter, activeUsersOnly);
			}
			catch (IllegalArgumentException ex) {
				_logger.log(Level.SEVERE,"err during loadGroupUserMembers",ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex) {
				_logger.log(Level.SEVERE,"err during loadGroupUserMembers",ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				_logger.log(Level.SEVERE,"err during loadGroupUserMembers",ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			finally {
				_setupUtil.releaseConnections();
			}

			if (result) {
				return userMembersList;
			}
			else {
				return null;
			}
		}
	 /**
	  * Load all UserMember for specified groups
	  */
	public Vector<String> loadUserMembersForGroupsList(String userIdentity, Vector<String> groupIDs)
		throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		Vector<String> userMembersIDsList = new Vector<String>();
		boolean result = false;
		if(VectorUtils.isEmptyOrNull(groupIDs)) {
			return null;
		}
		// 1 Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during loadUserMembersForGroupsList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			result = _groupMgrDB.loadUserMemberIDsForGroupsList(_setupUtil.getWebCenterContext(),groupIDs,
					userMembersIDsList, false);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadUserMembersForGroupsList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadUserMembersForGroupsList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadUserMembersForGroupsList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		if (result) {
			return userMembersIDsList;
		}
		else {
			return null;
		}

	}

	/**
	 * Returns a list of potential members for the group specified by group Identity. User using this function must be
	 * a manager of the group.
	 *
	 *	Following errors are possible:
	 * 1) invalid parameter - if the user identity is invalid or missing.
	 */
	public Vector<User> loadPotentialUserList(String userIdentity, String groupId, String filterValue)
	throws WebCenterRemoteException {
		if (( null == userIdentity) || (0 == userIdentity.length())) {
			_logger.log(Level.SEVERE, "loadPotentialUserList - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		Vector<User> userList = new Vector<User>();
		// 1 validation of group manager
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateGroupMgr(userIdentity, groupId);
		}
		catch(WebCenterRemoteException ex){
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadPotentialUserList",ex);
			throw ex;
		}
		catch(SQLException ex){
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadPotentialUserList",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		//modify the filter value in order to take into account also the filter according to company
		//therefore the call to AccessControlMgr is needed to get the user's profile
		AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
		try{
			Vector<UserInGroup> uigList = new Vector<UserInGroup>();
			Vector<String> groupUserMemberIDs = null;
			if(_groupDB.loadUserList(_setupUtil.getWebCenterContext(),groupId,
					uigList, null, false)) {
				groupUserMemberIDs = UserInGroup.getUserIDsFromVector(uigList);
			}
			Vector<Criteria> filterList = null;
			if(StringUtils.checkForValue(filterValue)) {
				filterList = new Vector<Criteria>();
				Criteria criteria = new Criteria();
				criteria.setFromValue(filterValue);
				if(aco.isAdmin() || aco.isMgr()) {
					criteria.setCategory(5);
					criteria.setField(3);
				}
				else {
					criteria.setCategory(21);
					criteria.setField(3);
				}
				filterList.addElement(criteria);
			}
			if(aco.isAdmin()) {
				_groupMgrDB.loadPotentialUserList(_setupUtil.getWebCenterContext(), groupId, userList, filterList);
			} else {
				//user does not have administrative rights - restrict the default set of users on the visible ones
				//or on the ones associated with the initiator user's company
				Vector<User> limitedVisibleUsersList = null;
				if(aco.isMgr()){
					limitedVisibleUsersList = userMgrTM.loadVisibleUsers(userIdentity, aco.getUserId(),filterList,
							3, false, false);
				} else {
					limitedVisibleUsersList = companyMgrTMBean.getUserCompanyAssociatedUsersList(userIdentity,
							filterList, false, false);
				}
				if(!VectorUtils.isEmptyOrNull(limitedVisibleUsersList)) {
					if(!VectorUtils.isEmptyOrNull(groupUserMemberIDs)){
						for(User curVisUser : limitedVisibleUsersList) {
							if(!groupUserMemberIDs.contains(curVisUser.getObjectID())) {
								userList.add(curVisUser);
							}
						}
					} else {
						userList.addAll(limitedVisibleUsersList);
					}
				} //else - limited visible list is empty - nothing to add
			}
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadPotentialUserList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadPotentialUserList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadPotentialUserList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}

		if (VectorUtils.isEmptyOrNull(userList)) {
			return null;
		}
		else {
			return userList;
		}
	}

	public Vector<ProjectView> loadProjectsByGroupMember(String userIdentity, String groupId, Vector<Criteria> filterList,
			int projectSorting, int maxCount) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE, "loadProjectsByGroupMember - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		Vector<ProjectView> list = new Vector<ProjectView>(10, 5);
		boolean retval = false;
		//1. Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateUser(userIdentity, (short) 29, (short) 1);
		} catch(WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectsByGroupMember",ex);
			throw ex;
		} catch(SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectsByGroupMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			ProjectGroupMemberMgrDB projDB = new ProjectGroupMemberMgrDB();
			retval = projDB.getProjectsByMember(_setupUtil.getWebCenterContext(),groupId,
					list, filterList, projectSorting, maxCount);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadProjectsByGroupMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadProjectsByGroupMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadProjectsByGroupMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		if (retval) {
			return list;
		}
		else {
			return null;
		}

	}

	/**
	 * Load the number of projects to which a group or role to be assigned; if no groupID was specified an exception is thrown
	 **/
	public long getTotalProjectsByMember(String userIdentity, String groupID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if (!IdGenerator.isIDFormat(groupID)) {
			_logger.log(Level.SEVERE, "getTotalProjectsByMember - Invalid User ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		long total = 0;
		try {
			_setupUtil.setupWebCenterContext();
			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
			if (aco == null) {
				throw new IllegalArgumentException("user is not logged in");
			}
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "getTotalProjectsByMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		catch (IllegalArgumentException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "getTotalProjectsByMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		try {
			ProjectGroupMemberMgrDB projDB = new ProjectGroupMemberMgrDB();
			total = projDB.getTotalProjectsGroupMember(_setupUtil.getWebCenterContext(), groupID, filterList);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
			throw ex;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return total;
	}

	/**
	 * Add a bunch of users as group members into the groupID group
	 * Following errors are possible: 1) invalid parameter or permission denied - if the user identity is invalid
	 * 													or the user is not a manager of the group
	 * 								  2) database failure - if an SQL error occurs.
	 */
	public void addUsersToGroup(String userIdentity, final String groupId, final Vector<String> userIdList)
	throws WebCenterRemoteException {
		if (( null == userIdentity) || (0 == userIdentity.length())) {
			_logger.log(Level.SEVERE, "addUsersToGroup - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateGroupMgr(userIdentity, groupId);
			final AppContext ctx = _setupUtil.getWebCenterContext();
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>(){
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
						try {
					_uigMgrDB.addUsersToGroup(ctx, userIdList, groupId);

					GroupDB groupDb = new GroupDB();
					final boolean isAdminGroup = groupDb.isAdmin(ctx,groupId);

					t.addListener(new TransactionEventListener(){
						public void commitEvent(TransactionEventListener.CommitInfo info) {
							if (info.real()) {
								Vector<Group> groupsForAdding = new Vector<Group>(1);
								Vector<String> dummySingleGroupIDList = new Vector<String>(1);
								dummySingleGroupIDList.add(groupId);
								boolean groupObjLoaded = false;
								try {
									groupObjLoaded = (new GroupMgrDB()).loadSpecifiedGroupList(ctx, dummySingleGroupIDList, groupsForAdding);
								} catch(SQLException e) {
									_logger.log(Level.SEVERE, "GroupTMBean:addUsersToGroup", e);
									throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
								} catch (Exception e) {
									_logger.log(Level.SEVERE, "GroupTMBean:addUsersToGroup", e);
									throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
								}
								if (userIdList != null && userIdList.size() > 0) {
									for (String userID : userIdList) {
										if(isAdminGroup) {
											// new administrators are logged out
											AccessControlMgr.getInstance().logoutUser(ctx, userID, LoginMethod.LogoutBy.FORCE_ADMIN);
										} else {
											if(groupObjLoaded){
												AccessControlMgr.getInstance().addUserGroups(userID, groupsForAdding);
											}
											// clean-up of permissions stored in AccessControlMgr
											AccessControlMgr.getInstance().cleanupUserPermissions(userID);
											// reset the stored menu
											AccessControlMgr.getInstance().resetMenu(userID);
										}
									}
								}
							}
						}
						public void exception(TransactionEventListener.CommitInfo info, Exception e){}
						public TransactionEventListener.Type[] interest()  {return new TransactionEventListener.Type[]{TransactionEventListener.Type.COMMIT};}
					});
					return null;
						}
						catch (IllegalArgumentException ex) {
							_logger.log(Level.SEVERE, "err during addUsersToGroup", ex);
							throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
						}
						catch (SQLException ex) {
							_logger.log(Level.SEVERE, "err during addUsersToGroup", ex);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
				}
						catch (WebCenterRemoteException ex) {
							_logger.log(Level.SEVERE, "err during addUsersToGroup " + ex.getMessage());
					throw ex;
					} catch (Exception ex) {
							_logger.log(Level.SEVERE, "err during addUsersToGroup", ex);
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
					}
			});
		}
		catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "err during addUsersToGroup", ex);
			throw ex;
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during addUsersToGroup", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Remove user specified by user ID from given group
	 */
	public void forceRemoveUserMemberFromGroup(String userIdentity, final String groupId, final String userId)
	throws WebCenterRemoteException {

		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "forceRemoveUserMemberFromGroup - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(userId)) {
			_logger.log(Level.SEVERE, "forceRemoveUserMemberFromGroup - Invalid User ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		if (!StringUtils.checkForValue(groupId)) {
			_logger.log(Level.SEVERE, "forceRemoveUserMemberFromGroup - Invalid Group ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateUser(userIdentity, (short) 26, (short) 4);
			final AppContext ctx = _setupUtil.getWebCenterContext();
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>(){
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try {
						_groupMgrDB.removeUserMemberFromGroup(ctx, groupId, userId, true);
						t.addListener(new TransactionEventListener(){
							public void commitEvent(TransactionEventListener.CommitInfo info) {
								if (info.real()) {
									try {
										boolean bIsAdmin = _userDB.isAdmin(ctx, userId);
										// update isAdmin from AccessControlObject object
										AccessControlMgr.getInstance().setIsAdmin(userId, bIsAdmin);
									}
									catch (SQLException e) {
										_logger.log(Level.SEVERE, "GroupTMBean:forceRemoveUserMemberFromGroup", e);
										throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
									}
									Vector<String> dummyGroupIDsList = new Vector<String>(1); //single item vector
									dummyGroupIDsList.add(groupId);
									AccessControlMgr.getInstance().removeUserGroups(userId, dummyGroupIDsList);
									// clean-up of permissions stored in AccessControlMgr
									AccessControlMgr.getInstance().cleanupUserPermissions(userId);
									// reset the stored menu
									AccessControlMgr.getInstance().resetMenu(userId);
								}
							}
							public void exception(TransactionEventListener.CommitInfo info, Exception e){}
							public TransactionEventListener.Type[] interest()  {return new TransactionEventListener.Type[]{TransactionEventListener.Type.COMMIT};}
						});
						return null;
					}
					catch (IllegalArgumentException ex) {
						_logger.log(Level.SEVERE, "err during forceRemoveUserMemberFromGroup", ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					}
					catch (SQLForeignKeyException ex) {
						_logger.log(Level.SEVERE, "err during forceRemoveUserMemberFromGroup", ex);
						throw new InUseException("GROUPINUSE_TAG", ex.getExtendedMsg());
					}
					catch (SQLException ex) {
						_logger.log(Level.SEVERE, "err during forceRemoveUserMemberFromGroup", ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					}
					catch (WebCenterRemoteException ex) {
						throw ex;
					} catch (Exception ex) {
						_logger.log(Level.SEVERE, "err during forceRemoveUserMemberFromGroup", ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
				}
			});
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during forceRemoveUserMemberFromGroup", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "err during forceRemoveUserMemberFromGroup", ex);
			throw ex;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**Loads a projects view for add member process
	 * @param userIdentity needed for permission control
	 * @param projectId the project ID for which the permissions are loaded
	 * @param memberId the group identity for which the permissions are loaded
	 * @return the permissions view for the specified project and group for add member process
	 * @throws WebCenterRemoteException
	 */
	public ProjectGroupPermissionView loadProjectPermissionsForMember(String userIdentity, String projectId, String memberId)
		throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE,"loadProjectPermissionsForMember - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		ProjectGroupPermissionView groupPermView = null;
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		}catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE,"err during loadProjectPermissionsForMember",ex);
			try {
				TemplateDB templateDB = new TemplateDB();
				if(!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectId)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				//for project templates, a project manager may load this info
				_setupUtil.validateProjectMgr(userIdentity);
			} catch(WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch(SQLException x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectPermissionsForMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try{
			groupPermView = _projGroupPermDB.loadProjectGroupPermissionForMember(_setupUtil.getWebCenterContext(),
					projectId, memberId);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,"err during loadProjectPermissionsForMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during loadProjectPermissionsForMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadProjectPermissionsForMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return groupPermView;
	}

	/** Get the permissions of a group or role inside the project
	 *	@param userIdentity The identification of user trying to load the information.
	 * @param projectId ID of project to which permissions must be taken into consideration
	 * @param groupId the role or group permissions must be retrieved for
	 * Following errors are possible: 1) permission denied - for loading the project
	 * 								  2) database failure - if an SQL error occurs.
	 */
	public ProjectGroupPermissionView loadProjectPermissions(String userIdentity, String projectId, String groupId)
	throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE,"loadProjectPermissions - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		ProjectGroupPermissionView groupPermView = null;
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		}catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE,"err during loadProjectPermissions",ex);
			try {
				TemplateDB templateDB = new TemplateDB();
				if(!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectId)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				//for project templates, a project manager may load this info
				_setupUtil.validateProjectMgr(userIdentity);
			} catch(WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch(SQLException x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectPermissions",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try{
			groupPermView = _projGroupPermDB.findProjectGroupPermission(_setupUtil.getWebCenterContext(), projectId, groupId);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,"err during loadProjectPermissions",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during loadProjectPermissions",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during loadProjectPermissions",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return groupPermView;
	}

	/** Loads all folders permissions for a specified member in a specified project
	 * @param userIdentity required for user permission control
	 * @param projectID the project for which the permissions are loaded
	 * @param memberID the member's ID for which permissions are loaded
	 * @return Vector of FolderGroupPermissionView object
	 * @throws WebCenterRemoteException
	 */
	public Vector<FolderGroupPermissionView> loadAllFoldersPermissionsForMember(String userIdentity,
			String projectID, String memberID)
			throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE,"loadAllFoldersPermissionsForMember - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		Vector<FolderGroupPermissionView> list = new Vector<FolderGroupPermissionView>();
		boolean retval = false;
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}catch (WebCenterRemoteException ex) {
			try {
				TemplateDB templateDB = new TemplateDB();
				if(!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				//for project templates, a project manager may load this info
				_setupUtil.validateProjectMgr(userIdentity);
			} catch(WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch(SQLException x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during loadAllFoldersPermissionsForMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try{
			retval = _folderGroupMgrDB.loadAllFoldersGroupPermissionsForMember(_setupUtil.getWebCenterContext(),
					projectID, memberID, list);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,"err during loadAllFoldersPermissionsForMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during loadAllFoldersPermissionsForMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during loadAllFoldersPermissionsForMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		if (retval) {
			return list;
		}
		else {
			return null;
		}
	}

	/**Provides folder permission information for a given folder and member inside the project
	 * @param userIdentity needed for permission control
	 * @param projectID the project-id for which the permissions to be loaded
	 * @param folderID the folder ID for which the permissions to be loaded
	 * @param memberID the member ID for which the permissions to be loaded
	 * @return the view object specific for add/remove member process
	 * @throws WebCenterRemoteException
	 */
	public FolderGroupPermissionView loadProjectFolderPermissionsForMember(String userIdentity, String projectID,
			String folderID, String memberID)
			throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE,"loadProjectFolderPermissionsForMember - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		FolderGroupPermissionView permView = null;
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectFolderPermissionsForMember",ex);
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectFolderPermissionsForMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try{
			permView = _folderGroupMgrDB.loadProjectFolderGroupPermissionForMember(_setupUtil.getWebCenterContext(),
					folderID, memberID);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,"err during loadProjectFolderPermissionsForMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during loadProjectFolderPermissionsForMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during loadProjectFolderPermissionsForMember",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return permView;
	}

	/** Provides folder permission information for a given folder and group or role (defined in the system)
	 * @param userIdentity required for user permission control
	 * @param projectID the project-id for which the permissions to be loaded
	 * @param folderID the folder ID for which the permissions to be loaded
	 * @param groupID the group ID for which the permissions to be loaded (for edit)
	 * @return permission to manipulate the folder
	 * @throws WebCenterRemoteException
	 */
	public FolderGroupPermissionView loadProjectFolderPermissions(String userIdentity, String projectID,
			String folderID, String groupID)
			throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE,"loadProjectFolderPermissions - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		FolderGroupPermissionView permView = null;
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectFolderPermissions",ex);
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectFolderPermissions",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try{
			permView = _folderGroupMgrDB.findProjectFolderGroupPermission(_setupUtil.getWebCenterContext(),
					projectID, folderID, groupID);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,"err during loadProjectFolderPermissions",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during loadProjectFolderPermissions",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during loadProjectFolderPermissions",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return permView;
	}


	/** Load the system roles for the given group
	 * @param userIdentity used for permissions control
	 * @param groupId the group for which the roles are loaded
	 * @return the list of system roles; empty if none were found
	 * @throws WebCenterRemoteException
	 */
	public Vector<GroupRole> loadSystemRoleList(String userIdentity, String groupId)
	throws WebCenterRemoteException {
		if (( null == userIdentity) || (0 == userIdentity.length())) {
			_logger.log(Level.SEVERE, "loadSystemRoleList - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group Identity parameter");
		}
		Vector<GroupRole> list = new Vector<GroupRole>(10, 5);
		//1. Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateUser(userIdentity, (short) 26, (short) 1);
		} catch(WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadSystemRoleList",ex);
			throw ex;
		} catch(SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadSystemRoleList",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_groupDB.loadSystemRoleList(_setupUtil.getWebCenterContext(), groupId, list);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadSystemRoleList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadSystemRoleList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadSystemRoleList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}
	private void getUserViewableProjects(AppContext ctx, String groupId, Hashtable<String, String> recrawlableProjects) 
				throws Exception {
			//get all projects that this group is a member in
			ProjectGroupMemberMgrDB lProjGrpMem = new ProjectGroupMemberMgrDB();
			Vector<ProjectGroupMember> lProjGroupMembers = new Vector<ProjectGroupMember>();
			Vector<String> groupList = new Vector<String>();
			groupList.add(groupId);
			lProjGrpMem.getProjectGroupMemberListFiltered(ctx, lProjGroupMembers, groupList);
			for (int i = 0; i < lProjGroupMembers.size(); i++) {
				String lProjId = lProjGroupMembers.elementAt(i).getProjectID();
				recrawlableProjects.put(lProjId, lProjId);
			}
			//get all projects that this group is pm in
			ProjectMgrDB projectMgrDB = new ProjectMgrDB();
			Vector<Project> projectList = new Vector<Project>();
			projectMgrDB.loadProjectsByPM(ctx, groupId, true, projectList);
			for (int i = 0; i < projectList.size(); i++) {
				Project project = projectList.elementAt(i);
				recrawlableProjects.put(project.getObjectID(), project.getObjectID());
			}
	}
	
	/**Counts the projects to which a group or role can potentially be added
	 * @param userIdentity for permission control
	 * @param groupId the group or role permissions will be taken into consideration
	 * @param filterList filter information
	 * @return the total number of potential projects that can be assigned to a group or role
	 * @throws WebCenterRemoteException
	 */
	public int countPotentialGroupProjects(String userIdentity, String groupId, Vector<Criteria> filterList)
			throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE,"countPotentialGroupProjects - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if(null == groupId || 0 == groupId.length()) {
			_logger.log(Level.SEVERE,"countPotentialGroupProjects - Invalid group ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid group ID parameter");
		}
		int nrProjects = 0;
		try{
			_setupUtil.setupWebCenterContext();
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			_setupUtil.validateUserDetails(userIdentity, aco.getUserId());
		}catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during countPotentialGroupProjects",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (RuntimeException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during countPotentialGroupProjects",ex);
			throw ex;
		}
		try{
			ProjectGroupMemberMgrDB projDB = new ProjectGroupMemberMgrDB();
			nrProjects = projDB.countPotentialGroupProjects(_setupUtil.getWebCenterContext(), groupId,
					filterList);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,"err during existPotentialGroupProjects",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during existPotentialGroupProjects",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during existPotentialGroupProjects",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return nrProjects;
	}
	
	
	
	/**Retrieves the list of projects in which the role or group specified, can be added as member
	 * @param userIdentity for permission control
	 * @param groupId the ID of the GroupRole for which the potential group projects are wanted to be retrieved
	 * @param filterList the optional search filter
	 * @param maxCount the maximum number of projects to be returned
	 * @return the list of projects on which this role or group can be added as member, or null if none were found
	 * @throws WebCenterRemoteException
	 */
	public Vector<ProjectView> loadPotentialGroupProjects(String userIdentity, String groupId, Vector<Criteria> filterList, int maxCount)
			throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE,"loadPotentialGroupProjects - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try{
			_setupUtil.setupWebCenterContext();
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			_setupUtil.validateUserDetails(userIdentity, aco.getUserId());
		}catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadPotentialGroupProjects",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (RuntimeException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadPotentialGroupProjects",ex);
			throw ex;
		}
		boolean retval = false;
		Vector<ProjectView> projectList = new Vector<ProjectView>();
		try {
			ProjectGroupMemberMgrDB projDB = new ProjectGroupMemberMgrDB();
			retval = projDB.loadPotentialGroupProjects(_setupUtil.getWebCenterContext(), groupId,
					projectList, filterList, maxCount);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,"err during loadPotentialGroupProjects",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during loadPotentialGroupProjects",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during loadPotentialGroupProjects",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		if (retval) {
			return projectList;
		}
		else {
			return null;
		}
	}

	public Vector<UserInGroup> loadNestedUserMembers(String userIdentity, String groupId,  boolean activeUsersOnly)
			throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE,"loadNestedUserMembers - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null) {
			_logger.log(Level.SEVERE,"loadNestedUserMembers - You need to log in before executing this functionality.");
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
		}

		return loadNestedUserMembersImpl(groupId, activeUsersOnly);
	}



	public Vector<UserInGroup> loadNestedUserMembersImpl(String groupId, boolean activeUsersOnly) throws WebCenterRemoteException {
		HashSet<UserInGroup> nestedUsersList = new HashSet<UserInGroup>();

		Vector<UserInGroup> parentGroupUsers = loadGroupUserMembersImpl(groupId, null,
				false, activeUsersOnly);
		//add parent group users in list
		if(!VectorUtils.isEmptyOrNull(parentGroupUsers)) {
			nestedUsersList.addAll(parentGroupUsers);
		}
		return new Vector<UserInGroup>(nestedUsersList);
	}

	private Group loadGroupById(String groupID)
	throws WebCenterRemoteException {
		Group group = new Group();
		boolean result = false;
		// 1 Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadGroupById",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		// 2 Invoke the GroupDB method
		try {
			result = _groupDB.load(_setupUtil.getWebCenterContext(), groupID, group);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,"err during loadGroupById",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during loadGroupById",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during loadGroupById",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (result) {
			return group;
		}
		else {
			// no group found! return a null object!
			return null;
		}
	}

	public Vector<User> loadNestedUsers(String userIdentity, String groupId, boolean activeUsersOnly) throws WebCenterRemoteException {
		Vector<User> userList = new Vector<User>();

		Vector<UserInGroup> allGroupUsers = loadNestedUserMembers(userIdentity, groupId, activeUsersOnly);
		if (allGroupUsers == null) {
			return userList;
		}
		Vector<String> allGroupUsersIDs = new Vector<String> (allGroupUsers.size());
		for (int i = 0; i < allGroupUsers.size(); i++) {
			allGroupUsersIDs.add(allGroupUsers.elementAt(i).getUserID());
		}
		Vector<UserView> userViewList = new Vector<UserView>(allGroupUsers.size());
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadNestedUsers",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			for (int i = 0; i < allGroupUsersIDs.size(); i++) {
				UserView userView = _userDB.loadUserView(_setupUtil.getWebCenterContext(), allGroupUsersIDs.get(i));
				userViewList.add(userView);
			}
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadNestedUsers", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadNestedUsers" ,ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadNestedUsers" ,ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (userViewList != null) {
			for (int i = 0; i < userViewList.size(); i++) {
				userList.add(userViewList.elementAt(i).getUser());
			}
		}
		return userList;
	}

	/**Loads the project managers and administrators among the user members of the group
	 * @param userIdentity for access control
	 * @param groupId the group identifier for which the info is loaded
	 * @param activeUsersOnly flag to understand that only active users will be taken into consideration
	 * @return the list of project managers and administrators that are members of the group
	 * @throws WebCenterRemoteException
	 */
	public Vector<User> loadNestedPMUsers(String userIdentity, String groupId, boolean activeUsersOnly)
	throws WebCenterRemoteException {
		Vector<UserInGroup> allGroupUsers = loadNestedUserMembers(userIdentity, groupId, activeUsersOnly);
		return loadNestedPMUsersImpl(allGroupUsers);
	}
		/**Handles the retrieval of all users and checking if there are Project Managers
		 * @param allGroupUsers users that participate in the group or the composing role
		 * @return all those user-members having Project Manager or administrator rights on the system
		 */
		private Vector<User> loadNestedPMUsersImpl(Vector<UserInGroup> allGroupUsers) {
			//Extract only PMs from allGroupUsers Vector if any
			Vector<User> userList = new Vector<User>();
			if(VectorUtils.isEmptyOrNull(allGroupUsers)) {
				return userList;
			}
			Vector<String> allGroupUsersIDs = UserInGroup.getUserIDsFromVector(allGroupUsers);

			try {
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				_setupUtil.releaseConnections();
				_logger.log(Level.SEVERE,"err during loadNestedPMUsersImpl",ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				User user = null;
				for(String curUserID : allGroupUsersIDs) {
					if(_userDB.isProjectManager(_setupUtil.getWebCenterContext(), curUserID, null) ||
							_userDB.isAdmin(_setupUtil.getWebCenterContext(), curUserID)) {
						user = new User();
						if(_userDB.load(_setupUtil.getWebCenterContext(), curUserID, user)) {
							userList.add(user);
						}
					}
				}//end outer for
			} catch(SQLException ex) {
				_logger.log(Level.SEVERE, ex.getMessage());
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				_logger.log(Level.SEVERE, ex.getMessage());
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			} finally {
				_setupUtil.releaseConnections();
			}
			return userList;
		}

	public UserInGroup loadUserInGroup(String userInGroupId) throws WebCenterRemoteException {
		UserInGroup userInGroup = new UserInGroup();	// create user in group object
		UserInGroupDB userInGroupDB = new UserInGroupDB();
		boolean result = false;
		// 1 Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadUserInGroup",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		// invoke the user in group method
		try {
			result = userInGroupDB.load(_setupUtil.getWebCenterContext(), userInGroupId, userInGroup);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,"err during loadUserInGroup",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during loadUserInGroup",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during loadUserInGroup",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (result) {
			return userInGroup;
		} else {
			return null;
		}
	}

	public void updateUserInGroup(UserInGroup userInGroup) throws WebCenterRemoteException {
		UserInGroupDB userInGroupDB = new UserInGroupDB();
		// 1 Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during updateUserInGroup",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		// 2 Invoke the UserInGroup update method
		try {
			userInGroupDB.update(_setupUtil.getWebCenterContext(), userInGroup);
		}
		catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,"err during updateUserInGroup",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during updateUserInGroup",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during updateUserInGroup",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/** This function will take in a Vector of groupIDs and set all empty/userless groups as roles.
	 * Only Administrator can execute the function.
	 * @param userIdentity used for permissions control: only System Administrator can execute the function successfully
	 * @param groupIDs the list of group IDs to be processed
	 * @return the identifiers of all groups that are roles now, but have been groups before execution
	 * @throws WebCenterRemoteException
	 */
	public Vector<String> migrateEmptyGroupsToRoles(String userIdentity, Vector<String> groupIDs)
	throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "migrateEmptyGroupsToRoles - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		// 1 Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		}
		catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during migrateEmptyGroupsToRoles",ex);
			throw ex;
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during migrateEmptyGroupsToRoles",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		Vector<String> migratedGroupIDs = new Vector<String>(groupIDs.size());
		try {
			//find all the groups that have no user member assigned; they will be marked as roles
			Vector<String> emptyGroupIDs = new Vector<String>(groupIDs.size());
			Vector<UserInGroup> curGrpUserMemberList = new Vector<UserInGroup>();
			for(String curGroupID : groupIDs) {
				curGrpUserMemberList.clear();
				if(!_groupDB.loadUserList(_setupUtil.getWebCenterContext(),
						curGroupID, curGrpUserMemberList, null, false)) {
					if(!emptyGroupIDs.contains(curGroupID)) {
						emptyGroupIDs.add(curGroupID);
					}
				}
			}//for
			if(!VectorUtils.isEmptyOrNull(emptyGroupIDs)) {
				_groupMgrDB.migrateEmptyGroupsToRoles(_setupUtil.getWebCenterContext(), emptyGroupIDs, migratedGroupIDs);
			} //else - nothing to do here
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during migrateEmptyGroupsToRoles",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during migrateEmptyGroupsToRoles",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}finally {
			_setupUtil.releaseConnections();
		}
		return migratedGroupIDs; //return the list of groups that have become roles
	}

	/**
	 * Persists management relationship between roles
	 * @param userIdentity for permission control; only administrator can execute this call
	 * @param roleId the role whose assign rights are saved
	 * @param groupIds the roles that roleId may assign
	 * @return true if successfully performed
	 * @throws WebCenterRemoteException
	 */
	public boolean saveManageableRoles(String userIdentity, String roleId, Vector<String> groupIds)
		throws WebCenterRemoteException{
		boolean doRollback = true;
		SubTransaction tr = null;
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "saveManageableRoles - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		// 1 Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
			//define helper collections to participate in database actions
			List<RoleToRoleAssignRight> newRoleAssignRights = new ArrayList<RoleToRoleAssignRight>();
			for(String roleAssigneeId : groupIds) {
				newRoleAssignRights.add(new RoleToRoleAssignRight(roleId, roleAssigneeId));
			}
			//get the old relationship
			List<RoleToRoleAssignRight> oldRoleAssignRights =
					_roleToRoleAssignRightDB.getAssignRightsFor(ctx, roleId, null);
			tr = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
			for(RoleToRoleAssignRight right : newRoleAssignRights){
				if(!oldRoleAssignRights.contains(right)){
					//entry does not exist in old list - must persist it
					String id = _setupUtil.getWebCenterContext().getIdGenerator().
						getNextRoleToRoleAssignRightIndex(_setupUtil.getWebCenterContext().getSiteID());
					_roleToRoleAssignRightDB.insert(ctx, id, right);
				}
			}
			//mark as deleted the old entries that are no longer wanted
			for(RoleToRoleAssignRight right : oldRoleAssignRights) {
				if(!newRoleAssignRights.contains(right)) {
					_roleToRoleAssignRightDB.markAsDeleted(ctx, right.getObjectID());
				}
			}
			tr.commit();
			doRollback = false;
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during saveManageableRoles",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during saveManageableRoles",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}finally {
			try{
				if(tr!=null && doRollback){
					tr.rollback();
				}
				_setupUtil.releaseConnections();
			}catch(Exception ex){
				_logger.log(Level.SEVERE,"err during saveManageableRoles",ex);
			}
		}
		return !doRollback;
	}

	/** Loads the roles that the role specified by roleId may assign
	 * @param userIdentity for permission control
	 * @param roleId the role Identifier for which the roles are loaded
	 * @return the list of roles, sorted
	 * @throws WebCenterRemoteException
	 */
	public Vector<Group> loadManageableRolesByRoleId(String userIdentity, String roleId)
	throws WebCenterRemoteException{
		if(!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE,"loadManageableRolesByRoleId - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null) {
			_logger.log(Level.SEVERE, "loadManageableRolesByRoleId - You need to log in before executing this functionality");
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
		}

		// 1 Get a Database Connection
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			//1. From RoleToRoleAssignRight table get the relationship data of roleID
			List<RoleToRoleAssignRight> roleAssignRights =
				_roleToRoleAssignRightDB.getAssignRightsFor(ctx, roleId, null);
			Vector<Group> returnList = new Vector<Group>();
			//2. Load roles specified by 'roleIDs from the above list'
			for(RoleToRoleAssignRight right : roleAssignRights){
				Group role = new Group();
				_groupDB.loadRole(ctx, right.getAssigneeRoleId(), role);
				returnList.addElement(role);
			}
			//3. Sort roles and return them
			returnList = Group.sortList(returnList);
			return returnList;
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE,"err during loadManageableRolesByRoleId",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}catch (Exception ex) {
			_logger.log(Level.SEVERE,"err during loadManageableRolesByRoleId",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}finally {
			_setupUtil.releaseConnections();
		}
	}
	/**
	 * This method updates the status of user in sense of: if the user is group manager or not
	 * @param userIdentity for permission control & authorization
	 * @param groupID the group of the manager
	 * @param memberUserIDs the list with the user IDs for which the manager status must be changed
	 * @param makeMgrFlag flag for choosing the action to be performed with the specified list of member IDs:
	 * 		if true - given users will become managers of the groupID specified, otherwise they will
	 * 		become 'classical' group-members
	 */
	public void setUserMembersGroupManagers(String userIdentity, String groupID,
			Vector<String> memberUserIDs, boolean makeMgrFlag) {
			if(!StringUtils.checkForValue(userIdentity)) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"Invalid User Identity parameter");
			}
			if(!StringUtils.checkForValue(groupID)) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"Invalid Group ID parameter");
			}
			if(VectorUtils.isEmptyOrNull(memberUserIDs)) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"Invalid list of target User Member User IDs parameter");
			}

			try {
				_setupUtil.setupWebCenterContext();
				AppContext ctx = _setupUtil.getWebCenterContext();
				EjbSetup.validateAdministrator(userIdentity);
				//call the implementation method from jdbc
				(new UserInGroupMgrDB()).setUserMembersAsGroupManagers(ctx, groupID, memberUserIDs, makeMgrFlag);

			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			} finally {
				_setupUtil.releaseConnections();
			}
		}

	public Vector<UserInGroup> loadUserListByGroupID(String userIdentity,
			String groupID,Vector<Criteria> filterList, List<String> filterUserIds, boolean useOrFilter, boolean activeUsersOnly, int userPageNumber, int userPageLength) {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null) {
				_logger.log(Level.SEVERE, "loadUserListByGroupID - You need to log in before executing this functionality");
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to log in before executing this functionality.");
			}
			try {
				_setupUtil.setupWebCenterContext();
				AppContext ctx = _setupUtil.getWebCenterContext();
				return _groupMgrDB.loadUserListByGroupID(ctx, groupID, filterList, filterUserIds, useOrFilter, activeUsersOnly, userPageNumber,
						userPageLength);

			} catch (SQLException ex) {
				_logger.log(Level.SEVERE, "GroupTMBean.loadUserListByGroupID", ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				_logger.log(Level.SEVERE, "GroupTMBean.loadUserListByGroupID", ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			} finally {
				_setupUtil.releaseConnections();
			}
		}


	/** Method validates that user is accessing this function is logged in and counts the user members of a specified group
	 * @param userIdentity needed to verify the control of this call
	 * @param groupID the ID of the group for which the user members must be counted
	 * @return the number of members assigned in a group
	 */
	public int getTotalUserMemberCountForGroupID(String userIdentity, String groupID) {
          if (!StringUtils.checkForValue(userIdentity)) {
              _logger.log(Level.SEVERE, "Invalid User Identity parameter");
              throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG);
          }
          if (!IdGenerator.isIDFormat(groupID)) {
              _logger.log(Level.SEVERE, "Invalid Group ID parameter supplied");
              throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                      "Invalid Group ID parameter supplied");
          }
          AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
          if (aco == null) {
              _logger.log(Level.SEVERE,
                      "You need to log in before executing this functionality");
              throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                      "You need to log in before executing this functionality.");
          }
          try {
              _setupUtil.setupWebCenterContext();
              AppContext ctx = _setupUtil.getWebCenterContext();
              return _uigMgrDB.getTotalUserMemberCountForGroupID(ctx, groupID);
          } catch (SQLException e) {
              _logger.log(Level.SEVERE, "GroupTMBean:getTotalUserMemberCountForGroupID", e);
              throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
          } finally {
              _setupUtil.releaseConnections();
          }
      }

	/**
	 * @param projectID
	 *            The project in which the role is assigned
	 * @param role
	 *            Role to check
	 * @param userID
	 *            The user to check
	 * @return Pair returned with groups that has role assigned for project and flag that is set to true, if user is directly assigned for this role in project.
	 * @throws WebCenterRemoteException
	 */
	public Pair<List<Group>, Boolean> getGroupsInRoleForAnUser(String projectID, Group role, String userID) {
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			List<Group> groups = new ArrayList<Group>();
			boolean isUserDirectlyAssigned = false;
			Project project = new Project();
			new ProjectDB().load(ctx, projectID, project);
			ProjectMgrDB projectMgrDB = new ProjectMgrDB();
			RoleAssignmentDataView result = new RoleAssignmentDataView(role, project);
			if (projectMgrDB.loadRoleAssignmentDataView(ctx, projectID, role.getId(), result)) {
				Vector<RoleAssignmentDataView.GroupRoleAssignmentView> groupsView = result.getAssignedGroupRoleAssignmentViews();
				if (CollectionUtils.checkForValue(groupsView)) {
					GroupDB groupDB = new GroupDB();
					for (RoleAssignmentDataView.GroupRoleAssignmentView groupView : groupsView) {
						if (groupDB.isUserGroupMember(ctx, groupView.getGroup().getObjectID(), userID)) {
							groups.add(groupView.getGroup());
						}
					}
				}
				Vector<User> users = result.getAssignedUsers();
				if (CollectionUtils.checkForValue(users)) {
					for (User user : users) {
						if (user.getId().equals(userID)) {
							isUserDirectlyAssigned = true;
							break;
						}
					}
				}
			}
			return new Pair<List<Group>, Boolean>(groups, new Boolean(isUserDirectlyAssigned));
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "GroupTMBean.getGroupsInRoleForAnUser", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "GroupTMBean.getGroupsInRoleForAnUser", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
}
