package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.MemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * Bean-managed transactions: each public method opens its own transaction through TransactionUtil
 * and releases the context connections in its finally block.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {
	
	protected static final Logger	_logger		= Logger.getLogger(ProjectMgrTMBean.class.getName());
	/**
	 * Per-instance context holder. Each call must start with setupWebCenterContext and end with
	 * releaseConnections.
	 */
	protected EjbSetup				_setupUtil	= new EjbSetup();
	
	protected ProjectDB				_projectDB	= new ProjectDB();

	@EJB
	private IndexModifierBean indexModifier;
	
	@EJB
	private EventBusBean eventBusBean;
	
	/**
	 * Inviting new users to project, with a specified role
	 */
	public Vector<ProjectUserMember> assignInviteNewUsersToProject(final String userIdentity, final String projectID, final String roleGroupID, final Vector<String> userIdList, final Vector<HashMap<String, Permission>> permList)	throws WebCenterRemoteException {
		// An empty identity is rejected just like null.
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		if (! StringUtils.checkForValue(projectID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Project ID parameter");
		if (! StringUtils.checkForValue(roleGroupID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Role ID parameter");
		// At least one user is required. An empty list is rejected before any database access.
		if (null == userIdList || userIdList.size() == 0)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User ID List parameter");
		try {
			_setupUtil.setupWebCenterContext();
			final AppContext ctx = _setupUtil.getWebCenterContext();
			// Make sure that the calling user is a project manager of the
			// passed project
			Project project = new Project();
			_projectDB.load(ctx, projectID, project);
			// The project is loaded first because both the manager check and the inactive-project
			// rule read it. Both run before any transaction is opened.
			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
			if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
				// Raised as SecurityException so the outer handler reports it with
				// SECURITYEXCEPTION_TAG.
				throw new SecurityException(
						"Project (project id > "
								+ projectID
								+ ") Members cannot get invited as it is currently forbidden to change Inactive Project Members.");
			}

			// All member changes run in one transaction on the context connection, so any failed
			// assignment rolls back the whole invitation. The search index is only touched from
			// the commit listener below.
			return TransactionUtil.<Vector<ProjectUserMember>> withTransaction(_logger, ctx.getConnection(),
					new WTCode<Vector<ProjectUserMember>>() {
						@Override
						public Vector<ProjectUserMember> exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
							// Capacity matches the requested users, but only confirmed members are
							// added.
							Vector<ProjectUserMember> newProjectMembers = new Vector<ProjectUserMember>(
									userIdList.size());
							try {
								ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
								// Fallback operator, replaced by the caller's own access object
								// whenever authenticate resolves the identity.
								Operator operator = new Operator("00001_0000000001");
								AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
								if (aco != null) {
									operator = new Operator(aco);
								}
								// When permList is given, entry i belongs to user i. A permList
								// shorter than userIdList throws inside the transaction and comes
								// back as UNKNOWN_EXCEPTION.
								for (int i = 0; i < userIdList.size(); i++) {
									String curUserID = (String) userIdList.get(i);
									HashMap<String, Permission> actPermSet = null;
									if (permList != null) {
										actPermSet = (HashMap<String, Permission>) permList.get(i);
									}
									// A user is reported as invited only when the assignment
									// succeeds and the member can then be read back with this
									// role. The result can be shorter than userIdList, or empty.
									if (doAssignRoleInProjectImpl(ctx, operator, projectID, roleGroupID, curUserID,
											false, null, actPermSet)) {
										ProjectUserMember invitedMember = memberDB.findUserMemberWithRole(ctx,
												projectID, curUserID, roleGroupID, true);
										if (null != invitedMember) {
											newProjectMembers.add(invitedMember);
										}
									}
								}

								// The listener holds ctx and projectID and runs after exec
								// returns, once the transaction outcome is known.
								t.addListener(new TransactionEventListener() {
									@Override
									public void commitEvent(CommitInfo info) {
										// Reindex only on a real commit. Other commit
										// notifications are ignored, so the index never shows
										// members that were rolled back.
										if (info.real()) {
											try {
												indexModifier.updateProject(ctx, projectID, true, true);
												indexModifier.modifyTaskByProjId(ctx, projectID);

											} catch (IllegalArgumentException ex) {
												throw new WebCenterRemoteException(
														GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
											} catch (Exception e) {
												// Index failures other than IllegalArgumentException
												// are only logged. The membership change is already
												// committed and is not undone.
												_logger.log(Level.SEVERE,
														"ProjectMgrTMBean:assignInviteNewUsersToProject", e);
											}
										}
									}

									@Override
									public void exception(CommitInfo info, Exception e) {
									}

									@Override
									public Type[] interest() {
										// Only commit notifications are delivered to this
										// listener.
										return new Type[] { Type.COMMIT };
									}
								});

								return newProjectMembers;
							} catch (IllegalArgumentException ex) {
								// Checked and runtime failures from the member work are mapped to
								// tagged remote exceptions. The transaction helper then sees them
								// as failures of this unit.
								throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
							} catch (SQLException ex) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
							} catch (Exception ex) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
							}
						}
					});
		} catch (WebCenterRemoteException ex) {
			// Logged here and rethrown unchanged, so callers see the original tag.
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:assignInviteNewUsersToProject", ex);
			throw ex;
		} catch (SecurityException ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:assignInviteNewUsersToProject", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:assignInviteNewUsersToProject", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:assignInviteNewUsersToProject", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			// Runs on every exit, including parameter-independent failures in validation, and
			// pairs with setupWebCenterContext at the start of the call.
			_setupUtil.releaseConnections();
		}
	}
	
    /**
     * Inviting the user group to the project.
     */
    public Vector<ProjectGroupMember> inviteGroupsToProject(final String userIdentity, final String projectID, 
            final Vector<String> groupIdList, final Vector<HashMap<String, Permission>> permList) 
                                                                             throws WebCenterRemoteException {
        
        // The short form always enforces the inactive-project rule.
        boolean checkSecurityForNonActiveProjects = true;
        return inviteGroupsToProject(userIdentity, projectID, 
                groupIdList, checkSecurityForNonActiveProjects, permList);
    }
    
    /**
     * Inviting the user group to the project.
	 * 
	 * When checkSecurityForNonActiveProjects is false, members may be added even to an inactive project.
	 */
    public Vector<ProjectGroupMember> inviteGroupsToProject(final String userIdentity, final String projectID, 
    		final Vector<String> groupIdList, final boolean checkSecurityForNonActiveProjects, final Vector<HashMap<String, Permission>> permList) 
 throws WebCenterRemoteException {
    	
    	if (! StringUtils.checkForValue(userIdentity)) {
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    	}
    	
    	if (! StringUtils.checkForValue(projectID)) {
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    	}
    	
    	// At least one group is required.
    	if (null == groupIdList || groupIdList.size() == 0) {
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID List parameter");
    	}
    	
    	try {
    		_setupUtil.setupWebCenterContext();
    		final AppContext ctx = _setupUtil.getWebCenterContext();
    		// Make sure that the calling user is a project manager of the passed project
    		Project project =  new Project();
    		_projectDB.load(ctx, projectID, project);
    		_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
    		// When checkSecurityForNonActiveProjects is false, only the manager check above still
    		// applies.
    		if (checkSecurityForNonActiveProjects && 
    				!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
    			throw new SecurityException("Project (project id > " + projectID + ") Members"+
    					" cannot get invited as it is currently forbidden to change Inactive Project Members.");
    		}
    		
    		return TransactionUtil.<Vector<ProjectGroupMember>>withTransaction(_logger, ctx.getConnection(),
    				new WTCode<Vector<ProjectGroupMember>>() {
    			@Override
    			public Vector<ProjectGroupMember> exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
    				try {

    					Vector<ProjectGroupMember> newProjectMembers = new Vector<ProjectGroupMember>(groupIdList.size());
    					Operator operator = new Operator("00001_0000000001");
    					AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
    					if (aco != null) {
    						operator = new Operator(aco);
    					}

    					if (groupIdList != null && groupIdList.size() > 0) {
    						// Delegates the per-group work to the overload that takes the context
    						// and operator, inside this transaction.
    						newProjectMembers = inviteGroupsToProject(ctx, operator, projectID, groupIdList, permList);
    					}

    					// Same commit-only reindexing as the user invitation.
    					t.addListener(new TransactionEventListener() {
    						@Override
    						public void commitEvent(CommitInfo info) {
    							if (info.real()) {
    								try {
    									indexModifier.updateProject(ctx, projectID, true, true);
    									indexModifier.modifyTaskByProjId(ctx, projectID);

    								} catch (IllegalArgumentException ex) {
    									throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    								} catch (Exception e) {
    									_logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteGroupsToProject", e);
    								}
    							}
    						}

    						@Override
    						public void exception(CommitInfo info, Exception e) {
    						}

    						@Override
    						public Type[] interest() {
    							return new Type[] { Type.COMMIT };
    						}
    					});
    					return newProjectMembers;

    				} catch (IllegalArgumentException ex) {
    					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    				} catch (SQLException ex) {
    					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    				} catch (Exception ex) {
    					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    				}
    			}
    		});
    	} catch (WebCenterRemoteException ex) {
    		// Already in the remote form, so it is passed through unchanged. Everything else is
    		// wrapped with a tag by cause.
    		throw ex;
    	} catch (SecurityException ex) {
    		throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);

    	} catch (Exception ex) {
    		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    	} finally {
    		_setupUtil.releaseConnections();
    	}    	
    }
    
    private void submitPermissionsChangedEvent(AppContext ctx, Operator operator, String projectID,
                                               Collection<Group> groups,
                                               Collection<User> users,
                                               Vector<HashMap<String, Permission>> permList,
                                               Map<String, Permission> defaultPermission)
            throws SQLException, Exception {

        // Without any permission set no events are sent at all, not even the project-level one.
        if (!CollectionUtils.checkForValue(permList))
            return;

        // only the first set of permissions is used
        Map<String, Permission> permissionMap = permList.get(0);

        // Folder-level events are sent for every folder in the project. For example, 2 users and 3
        // folders produce 2 × (1 + 3) = 8 events, plus the same count per group.
        Vector<Folder> folderList = new Vector<Folder>();
        _projectDB.loadFolders(ctx, projectID, folderList, null);

        if (CollectionUtils.checkForValue(users)) {
            for (User user : users) {
                // With defaults the event gets the default entry and the new entry. Without
                // defaults only the new entry is passed.
                if(defaultPermission != null) {
                    // The project-level entry uses the key "project". Folder entries are keyed by
                    // folder object ID. A missing key gives null for that side of the event.
                    eventBusBean.submitEvent(new UserMemberPermissionsChangedEvent(ctx, operator, projectID, user, defaultPermission.get("project"), permissionMap.get("project")));
                } else {
                    eventBusBean.submitEvent(new UserMemberPermissionsChangedEvent(ctx, operator, projectID, user, permissionMap.get("project")));
                }
                for (Folder folder : folderList) {
                    String folderID = folder.getObjectID();
                    MemberPermissionsChangedEvent folderPermissionsChanged = null;
                    if(defaultPermission != null) {
                        folderPermissionsChanged = new UserMemberPermissionsChangedEvent(ctx, operator, projectID, user, defaultPermission.get(folderID), permissionMap.get(folderID));
                    } else {
                        folderPermissionsChanged = new UserMemberPermissionsChangedEvent(ctx, operator, projectID, user, permissionMap.get(folderID));
                    }
                    folderPermissionsChanged.setFolder(folder);
                    eventBusBean.submitEvent(folderPermissionsChanged);
                }
            }
        }

        if (CollectionUtils.checkForValue(groups)) {
            for (Group group : groups) {
                if(defaultPermission != null) {
                    eventBusBean.submitEvent(new GroupMemberPermissionsChangedEvent(ctx, operator, projectID, group, defaultPermission.get("project"), permissionMap.get("project")));
                } else {
                    eventBusBean.submitEvent(new GroupMemberPermissionsChangedEvent(ctx, operator, projectID, group, permissionMap.get("project")));
                }
                for (Folder folder : folderList) {
                    String folderID = folder.getObjectID();
                    MemberPermissionsChangedEvent folderPermissionsChanged = null;
                    if(defaultPermission != null) {
                        folderPermissionsChanged = new GroupMemberPermissionsChangedEvent(ctx, operator, projectID, group, defaultPermission.get(folderID), permissionMap.get(folderID));
                    } else {
                        folderPermissionsChanged = new GroupMemberPermissionsChangedEvent(ctx, operator, projectID, group, permissionMap.get(folderID));
                    }
                    folderPermissionsChanged.setFolder(folder);
                    eventBusBean.submitEvent(folderPermissionsChanged);
                }
            }
        }
    }

    /**
     * Builds the role's current permissions, the project entry plus effective per-folder entries,
     * and passes them as the default set to the overload above.
     */
    private void submitPermissionsChangedEvent(AppContext ctx, Operator operator, String projectID, String roleGroupID,
                                               List<? extends ProjectMemberView> memberViewsList,
                                               Vector<HashMap<String, Permission>> permList)
            throws SQLException, Exception {

        if (!CollectionUtils.checkForValue(permList))
            return;

        // role permissions: the project entry plus one entry per folder
        Map<String, Permission> rolePermSet = new HashMap<String, Permission>();

        ProjectGroupPermissionMgrDB projectGroupPermMgr = new ProjectGroupPermissionMgrDB();
        // Same key as the folder IDs use in permission maps, so "project" must not collide with a
        // folder object ID.
        rolePermSet.put("project",
                projectGroupPermMgr.findGroupPermission(ctx, roleGroupID, projectID).getPerm());

        // The raw Vector cast is needed to view the loaded list with FolderGroupPermission
        // elements.
        for (FolderGroupPermission fgpObj : (Vector<FolderGroupPermission>) (Vector)
                new FolderGroupPermissionMgrDB().loadAllFoldersEffectiveGroupPermissions(ctx, projectID, roleGroupID)) {
            rolePermSet.put(fgpObj.getFolderID(), fgpObj.getPerm());
        }

        List<User> users = new ArrayList<User>();
        List<Group> groups = new ArrayList<Group>();
        for (ProjectMemberView memberView : memberViewsList) {
            // Any view that is not a user view is cast to a group view. Other ProjectMemberView
            // subtypes would throw ClassCastException here.
            if (memberView instanceof ProjectUserMemberView) {
                users.add(((ProjectUserMemberView) memberView).getUserView().getUser());
            } else {
                groups.add(((ProjectGroupMemberView) memberView).getGroup());
            }
        }
        submitPermissionsChangedEvent(ctx, operator, projectID, groups, users, permList, rolePermSet);
    }

	/**
	 * Assign of inviting new groups to project, with specified Role 
	 */
	public Vector<ProjectGroupMember> assignInviteNewGroupsToProject(final String userIdentity, final String projectID, final String roleGroupID, 
			final Vector<String> groupIdList, final Vector<HashMap<String, Permission>> permList)	throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		if (! StringUtils.checkForValue(projectID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Project ID parameter");
		if (! StringUtils.checkForValue(roleGroupID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Role ID parameter");
		// At least one group is required.
		if (null == groupIdList || groupIdList.size() == 0)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Group ID List parameter");
		try {
			_setupUtil.setupWebCenterContext();
			final AppContext ctx = _setupUtil.getWebCenterContext();
			// Make sure that the calling user is a project manager of the
			// passed project
			Project project = new Project();
			_projectDB.load(ctx, projectID, project);
			// The same manager check and inactive-project rule as the user variant, with no option
			// to skip the inactive check.
			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
			if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
				throw new SecurityException(
						"Project (project id > "
								+ projectID
								+ ") Members cannot get invited as it is currently forbidden to change Inactive Project Members.");
			}

			return TransactionUtil.<Vector<ProjectGroupMember>> withTransaction(_logger, ctx.getConnection(),
					new WTCode<Vector<ProjectGroupMember>>() {
						@Override
						public Vector<ProjectGroupMember> exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
							Vector<ProjectGroupMember> newProjectMembers = new Vector<ProjectGroupMember>(
									groupIdList.size());
							try {
								ProjectGroupMemberDB memberDB = new ProjectGroupMemberDB();
								Operator operator = new Operator("00001_0000000001");
								AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
								if (aco != null) {
									operator = new Operator(aco);
								}
								GroupDB groupDB = new GroupDB(); 
								for (int i = 0; i < groupIdList.size(); i++) {
									String curGroupID = (String) groupIdList.get(i);
									HashMap<String, Permission> actPermSet = null;
									if (permList != null) {
										// Entry i of permList goes with group i, as in the user
										// variant. A shorter permList fails the whole transaction.
										actPermSet = (HashMap<String, Permission>) permList.get(i);
									}
									// Same assignment call as for users, except the sixth argument
									// is true.
									if (doAssignRoleInProjectImpl(ctx, operator, projectID, roleGroupID, curGroupID,
											true, null, actPermSet)) {
										ProjectGroupMember invitedMember = memberDB.findGroupProjectMemberWithRole(ctx,
												projectID, curGroupID, roleGroupID, true);
										if (null != invitedMember) {
											newProjectMembers.add(invitedMember);
										}
									}
								}
								
								//cleanup cache for all users...
								if(!VectorUtils.isEmptyOrNull(newProjectMembers)) {
									for(ProjectGroupMember curGroupMember : newProjectMembers) {
										//load users in group
										Vector<UserInGroup> userList = new Vector<UserInGroup>();
										// Only groups actually returned as new members are
										// expanded. Groups whose assignment failed or was not
										// found keep their users' caches.
										groupDB.loadUserList(ctx, curGroupMember.getGroupMemberID(), userList, null, true);
										if(!VectorUtils.isEmptyOrNull(userList)) {
											for(UserInGroup user : userList) {
												// Cleanup is per user ID. A user in several new
												// groups is cleared more than once, which has no
												// further effect on the cache.
												AccessControlMgr.getInstance().cleanupUserPermissions(user.getUserID());
											}
										}
									}
								}
								
		                        // Reindexing waits for a real commit, as in the other invite
		                        // methods.
		                        t.addListener(new TransactionEventListener() {
									@Override
									public void commitEvent(CommitInfo info) {
		                            	if (info.real()) {
		                                    try {
		                                        indexModifier.updateProject(ctx, projectID, true, true);
		                                        indexModifier.modifyTaskByProjId(ctx, projectID);

		                                    } catch (IllegalArgumentException ex) {
		                                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		                                    } catch (Exception e) {
		                                        // Failures are logged under the
		                                        // inviteGroupsToProject tag, not this method's name.
		                                        _logger.log(Level.SEVERE,
														"ProjectMgrTMBean:inviteGroupsToProject", e);
		                                    }
		                            	}
									}

									@Override
									public void exception(CommitInfo info, Exception e) {
									}

									@Override
									public Type[] interest() {
										return new Type[] { Type.COMMIT };
									}
		                        });

								return newProjectMembers;
							} catch (IllegalArgumentException ex) {
								throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
							} catch (SQLException ex) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
							} catch (Exception ex) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
							}
						}
					});
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SecurityException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

}
