package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.delegation.Delegation;
import com.dorviza.webcenter.delegation.DelegationMgrDB;
import com.dorviza.webcenter.delegation.DelegationTMBean;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.exceptions.UserOwnsApprovalException;
import com.dorviza.webcenter.exceptions.UserOwnsCheckoutsException;
import com.dorviza.webcenter.exceptions.UserOwnsProjectsException;
import com.dorviza.webcenter.exceptions.UserOwnsTasksException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.UserManagementHistoryUtil;
import com.dorviza.webcenter.search12.IndexModifierBean;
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
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. Each method sets up the WebCenter context, does
 * its work, and releases connections on every path.
 */
@Stateless(mappedName = "webcenter/ejb/UserTM")
@LocalBean
@Remote({UserTM.class})
@TransactionManagement(TransactionManagementType.BEAN)
public class UserTMBean implements UserTM {

	private static final Logger _logger = LogMgr.getLogger(UserTMBean.class);

	
	protected EjbSetup _setupUtil = new EjbSetup(); 
	protected UserDB _userDB = new UserDB();
	protected DelegationMgrDB _delegationMgrDB = new DelegationMgrDB();

	@EJB
	private IndexModifierBean indexModifier;
	
	@EJB
	private AccessControlMgrTMBean accessControlMgrTMBean;

	@EJB
	private DelegationTMBean delegationTMBean;

	
	// Returns null, not an exception, when no user with this ID exists. The ID must pass
	// IdGenerator.isIDFormat before any database access.
	public User findByIdLocal(String userId) throws WebCenterRemoteException {
		if (!IdGenerator.isIDFormat(userId)) {
			_logger.log(Level.SEVERE, "findById - Invalid User ID parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}

		User user = new User();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during findByIdLocal", ex);
			// Connections are released here because the finally block below is only reached once
			// setup succeeds.
			_setupUtil.releaseConnections();

			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			_userDB.load(_setupUtil.getWebCenterContext(), userId, user);
		} catch(IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during findByIdLocal", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during findByIdLocal", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during findByIdLocal", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}	

		if (user.isLoaded())
			return user;
		else
			return (User) null;
	
	}


	// Only userId is checked, and only for having a value, not for ID format. userIdentity is not
	// used.
	public UserView loadUserView(String userIdentity, String userId) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userId)) {
			_logger.log(Level.SEVERE, "findById - Invalid User ID parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}

		UserView userView = new UserView();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadUserView ", ex);
			_setupUtil.releaseConnections();

			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			userView = _userDB.loadUserView(_setupUtil.getWebCenterContext(), userId);
		} catch(IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadUserView ", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadUserView ", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadUserView ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}	

		return userView;
	}


	// Views are loaded one by one. The first failing ID aborts the whole call, and no partial list
	// is returned. A null or empty list is rejected.
	public Vector<UserView> loadUserListView(String userIdentity, Vector<String> userIdList) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		if (null == userIdList || userIdList.size() == 0) {
			_logger.log(Level.SEVERE, "loadUserListView - Invalid User List parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User List parameter");
		}

		Vector<UserView> userViewList = new Vector<UserView>();

		UserView userView = new UserView();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during loadUserListView ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
				
			for (int i = 0; i < userIdList.size(); i++) {
				String userId = userIdList.get(i);
				userView = _userDB.loadUserView(_setupUtil.getWebCenterContext(), userId, true);
				userViewList.add(userView);
			}
		} catch(IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadUserListView ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadUserListView ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadUserListView ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}	

		return userViewList;
	}

	@Override
	public Set<User> loadUsersByIDs(String userIdentity, Set<String> userIds) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		// A null or empty set is rejected before any database access.
		if (null != userIds && !userIds.isEmpty()) {
			return loadUsersByIDsImpl(userIds);
		}
		else {
			_logger.log(Level.SEVERE, "Invalid User IDs set parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
					"Invalid User IDs set parameter");
		}
	}

	// No identity check is done here. Only SQLException is wrapped; other exceptions reach the
	// caller unwrapped.
	public Set<User> loadUsersByIDsImpl(Set<String> userIds)
			throws WebCenterRemoteException {
		// Sized to the number of requested IDs.
		Set<User> users = new HashSet<User>(userIds.size());
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,
					"SQL error during loadUsersByIDs (setting up WCR context)",
					ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			_userDB.loadUsersByIDs(_setupUtil.getWebCenterContext(), userIds, users, false, true) ;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "SQL error encountered during loadUsersByIDs ", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return users;
	}
	
	@Override
	public void markAsDeleted(String userIdentity, String userId) throws WebCenterRemoteException {
		markAsDeletedImpl(userIdentity,userId, false);
	}

	
	@Override
	public void markAsDeletedForce(String userIdentity, String userId) throws WebCenterRemoteException {
		markAsDeletedImpl(userIdentity,userId, true);
	}

	
	// Shared by markAsDeleted and markAsDeletedForce. WebCenterRemoteException is thrown without
	// being declared, so it must be unchecked.
	private void markAsDeletedImpl(final String userIdentity,final String userId, final boolean force) {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "markAsDeleted - Invalid User Identity parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(userId)) {
			_logger.log(Level.SEVERE, "markAsDeleted - Invalid User ID parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();		


			// The caller must pass this validation before the transaction starts.
			_setupUtil.validateUser(userIdentity, (short) 5, (short) 4) ;

			final AppContext ctx = _setupUtil.getWebCenterContext();
			TransactionUtil.withTransaction(_logger, ctx.getConnection(),new WTCode<Void>() {
				public Void exec(SubTransaction t) throws SQLException,WebCenterRemoteException {				
					try {
						boolean bIsAdmin = false;
						Hashtable<String, String> recrawlableProjects = new Hashtable<String, String>();
						User deletedUser = new User();
						
						// A logged-in user blocks deletion unless force is set. The forced path
						// also uses markAsDeletedForce instead of markAsDeleted.
						if (accessControlMgrTMBean.isLoggedIn(userIdentity, userId) && !force)
							throw new InUseException("USERLOGGEDIN_TAG", "User is logged in");
						// Admins skip the viewable-project collection, so recrawlableProjects
						// stays empty and no project is reindexed for them.
						bIsAdmin = _userDB.isAdmin(ctx, userId);
						if (!bIsAdmin)
							getUserViewableProjects(ctx, userId, recrawlableProjects);
						
						// The user is loaded before being marked as deleted, so the history
						// entries written after commit carry the user's details as they were.
						_userDB.load(ctx,userId,deletedUser);
						if (force)
							_userDB.markAsDeletedForce(ctx, userId);
						else
							_userDB.markAsDeleted(ctx, userId);
					
						// Registered on the transaction so that history, delegation history,
						// forced logout and reindexing happen only when info.real() reports a real
						// commit. If the transaction does not commit, the user is only marked as
						// deleted and nothing else is touched.
						t.addListener(new TransactionEventListener() {
							@Override
							public void commitEvent(CommitInfo info) {
								if (info.real()) {
									// These steps run in order inside one try, so a failure skips
									// every later step. For example, if the logout fails, no
									// project is reindexed.
									try {
										List<Delegation> delegations = _delegationMgrDB.loadDelegatorsWithDelegatorInfo(ctx, userId, true, false);
										UserManagementHistoryUtil.writeUserManagementHistory(ctx,userIdentity, deletedUser, "00001_0000000017", "");
										delegationTMBean.writeDelegateRemovedHistory(ctx, userIdentity, deletedUser, delegations);									
										// Force logout.
										AccessControlMgr.getInstance()
												.logoutUser(ctx, userId,
														LoginMethod.LogoutBy.LOGOUTBY_USER_NO_LONGER_VALID);

										// The keys of recrawlableProjects act as a set of project
										// IDs, so each project is reindexed at most once.
										if (recrawlableProjects.size() > 0) {

												for (Enumeration<String> keys = recrawlableProjects.keys(); keys.hasMoreElements();) {
													String projId = keys.nextElement();
													indexModifier.updateProject(projId, true);
												}
									}
									}catch (Exception e) {
										_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",e);
										throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);																				
									}
								}
							}

							// Only COMMIT events are requested, so this handler does nothing.
							@Override
							public void exception(CommitInfo info, Exception e) {
							}

							@Override
							public Type[] interest() {
								return new Type[] { Type.COMMIT };
							}
							
						});
					} catch (IllegalArgumentException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (UserOwnsProjectsException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new InUseException("USEROWNSPROJECTS_TAG", ex.getExtendedMsg());
					} catch (UserOwnsCheckoutsException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new InUseException("USERHASCHECKOUTS_TAG", ex.getExtendedMsg());
					} catch (UserOwnsApprovalException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new InUseException("USEROWNSAPPROVAL_TAG", ex.getExtendedMsg());
					} catch (UserOwnsTasksException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new InUseException("USEROWNSTASKS_TAG", ex.getExtendedMsg());
					} catch (InUseException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);	
						throw ex;
					} catch (SQLForeignKeyException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new InUseException("USERINUSE_TAG", ex.getExtendedMsg());
					} catch (SQLException ex) {
						// SQLException and WebCenterRemoteException are rethrown unchanged.
						// Without these two catches, the general Exception catch below would
						// rewrap them as UNKNOWN_EXCEPTION.
						throw ex;
					} catch (WebCenterRemoteException ex) {
						throw ex;
					} catch (Exception ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
					}
					return null;
				}
			});
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during markAsDeleted ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
			throw ex;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	// Only userName is required to have a value. companyName is passed on unchecked. Returns null
	// when no user matches.
	public User findUserByCompanyNameAndUserName(String userIdentity, String companyName, String userName) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		if (!StringUtils.checkForValue(userName)) {
			_logger.log(Level.SEVERE, "findUserByCompanyNameAndUserName - Invalid User Name parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Name parameter");
		}

		User user = new User();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during findUserByCompanyNameAndUserName ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			_userDB.findUserByCompanyNameAndUserName(_setupUtil.getWebCenterContext(), companyName, userName, user);
		} catch(IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during findUserByCompanyNameAndUserName ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during findUserByCompanyNameAndUserName ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during findUserByCompanyNameAndUserName ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		return user.isLoaded()? user : (User)null;
	}



	// ownerId is not checked here; it is only passed on to validateUserDetails.
	public Vector<UserRole> loadRolesList(String userIdentity, String userId, String ownerId) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "loadRolesList - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(userId)) {
			_logger.log(Level.SEVERE, "loadRolesList - Invalid User ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}

		// Starts with room for 10 roles and grows by 5 at a time.
		Vector<UserRole> list = new Vector<UserRole>(10, 5);
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateUserDetails(userIdentity, userId, ownerId) ;
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			_logger.logp(Level.SEVERE, "UserTMBean", "loadRolesList", ex.getMessage());
			throw ex;
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during loadRolesList ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			_userDB.loadRolesList(_setupUtil.getWebCenterContext(), userId, list);

        }
        catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadRolesList ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());

        }
        catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadRolesList ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadRolesList ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}	

		return list;
	}
	
}
