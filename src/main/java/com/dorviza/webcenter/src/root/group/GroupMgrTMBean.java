package com.dorviza.webcenter.src.root.group;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.CriteriaUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Stateless bean with bean-managed transactions. Each method that calls setupWebCenterContext
 * releases connections in a finally block, so a failed call does not keep them.
 */
@Stateless(name = "GroupMgrTM")
@LocalBean
@Remote(GroupMgrTM.class)
@TransactionManagement(value= TransactionManagementType.BEAN)
public class GroupMgrTMBean implements GroupMgrTM {
    private static final Logger	_logger	= LogMgr.getLogger( GroupMgrTMBean.class );

    /**
     * Each instance owns its helpers. The container never runs two calls on one stateless instance
     * at the same time, so the context held in _setupUtil belongs to the current call.
     */
    protected EjbSetup		    _setupUtil			= new EjbSetup();
    protected GroupMgrDB		_groupMgrDB			= new GroupMgrDB();
    protected ProjectDB		    _projectDB			= new ProjectDB();

    // --[init + destroy]---------------------------------------------------------------------------------------------------------------------
    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            // Wrapped as an init failure so the container does not use a bean instance with no
            // environment.
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    // --[Get Methods]------------------------------------------------------------------------------------------------------------------------

    @Override
    public Vector<Group> loadList( String userIdentity, Vector<Criteria> filterList ) throws WebCenterRemoteException {
        // initialize the list to be returned
        //
        if( (null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Invalid User Identity parameter");
        }

        Vector<Group> groupList = new Vector<>();
        boolean retval = false;

        //
        // setup environment and get WebCenter and deliver context
        //
        try {
            // constructs the content context
            _setupUtil.setupWebCenterContext();
            AccessControlObject aco = EjbSetup.getAccessControlObject( userIdentity );
            // A missing access control object means the identity is not logged in. The catch below
            // reports it with the illegal-argument tag.
            if( aco == null )
                throw new IllegalArgumentException( "user is not logged in" );

            retval = _groupMgrDB.loadList( _setupUtil.getWebCenterContext(), groupList, filterList );
        } catch( IllegalArgumentException ex ) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch( SQLException ex ) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch( Exception ex ) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        // check for errors
        if( retval ) {
            return groupList;
        }
        // Null means the load reported failure, which callers must tell apart from an empty list.
        return null;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------
    /**
     * this method loads a list of roles (no groups) for the search configuration.
     *
     * @param userIdentity
     *            the user
     * @param filterList
     *            the vector of filters to apply
     * @returns a Vector of <<Role>>Group objects which were loaded
     */
    @WCRAdmin({FlexibleAdminRight.DASHBOARDS, FlexibleAdminRight.SEARCH})
    public Vector<Group> loadRolesList4SearchConfig( String userIdentity, Vector<Criteria> filterList )
            throws WebCenterRemoteException {
        // The identity is not read in the body. This variant and loadRolesList differ only in the
        // right named by the annotation.
        return loadRolesListImpl( filterList );
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------
    /**
     * this method loads a list of roles (no groups).<br/>
     * <br/>
     * the filter list contains a set of criteria to be applied to the
     * members payload.
     *
     * @param userIdentity
     *            the user
     * @param filterList
     *            the vector of filters to apply
     * @returns a Vector of <<Role>>Group objects which were loaded
     */
    @WCRAdmin(FlexibleAdminRight.ROLES)
    public Vector<Group> loadRolesList( String userIdentity, Vector<Criteria> filterList ) throws WebCenterRemoteException {
        return loadRolesListImpl( filterList );
    }

    private Vector<Group> loadRolesListImpl( Vector<Criteria> filterList ) throws WebCenterRemoteException {
        Vector<Group> roleList = new Vector<>();
        boolean retval = false;

        //
        // setup environment and get WebCenter and deliver context
        //
        try {
            // constructs the content context
            _setupUtil.setupWebCenterContext();

            // load the list and return the results
            retval = _groupMgrDB.loadList( _setupUtil.getWebCenterContext(), roleList, filterList, true );
        } catch( IllegalArgumentException ex ) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch( SQLException ex ) {
            // SQL failures here carry UNKNOWN_EXCEPTION, not the SQL tag used by the other loaders
            // in this class.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } catch( Exception ex ) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        // check for errors
        if( retval ) {
            return roleList;
        }
        return null;
    }

    //-------------------------------------------------------------------------
    /**
     * Returns all groups.
     *
     */
    @WCRAdmin(FlexibleAdminRight.USERS)
    public List<Group> loadAllGroups(String userIdentity, String userId, Vector<Criteria> filterList,
                                     boolean includeEmptyGroups) throws WebCenterRemoteException {
        // Admin scope skips the project-creator check and loads groups for the whole system.
        return loadGroupsVisByUser(userIdentity, userId, filterList, includeEmptyGroups, true);
    }

    /**
     * Returns all groups visible to the passed in user that match the passed in filter criteria.
     *
     */
    @WCRUser
    public Vector<Group> loadGroupsVisByUser( String userIdentity, String userId, Vector<Criteria> filterList, boolean includeEmptyGroups)
            throws WebCenterRemoteException {
        // User scope requires project-creator rights before any group is loaded.
        return loadGroupsVisByUser(userIdentity, userId, filterList, includeEmptyGroups, false);
    }

    /**
     * method that contains the logic to load the groups visible by a user
     *
     * @param isAdminScope
     *            true will lead to a load all groups
     */
    private Vector<Group> loadGroupsVisByUser( String userIdentity, String userId, Vector<Criteria> filterList,
                                               boolean includeEmptyGroups, boolean isAdminScope) {
        if( !StringUtils.checkForValue( userIdentity )) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // Runs with a context supplied by EjbSetup.withContext rather than the _setupUtil field.
        return EjbSetup.withContext(( ctx, setupUtil ) -> {
            if( !isAdminScope ) {
                setupUtil.validateProjectCreatorRights( userIdentity );
            }

            Vector<Group> groupList = new Vector<>();

            boolean groupsLoaded = _groupMgrDB.loadGroupsVisByUser( ctx, userId, groupList, filterList, includeEmptyGroups, isAdminScope );

            // Null when the database layer reports failure.
            return groupsLoaded ? groupList : null;
        });
    }

	/**
	 * Returns all groups the passed in user can assign to users if the user is a Project Manager.
	 *
	 */
	public Vector<Group> loadPMGroupsVisByUser( String userIdentity, Vector<Criteria> filterList, boolean includeCurrentUser)
			throws WebCenterRemoteException {
		if( null == userIdentity || 0 == userIdentity.length() )
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// THIS works only if the user is enabled PM
		_setupUtil.validateProjectCreatorRights( userIdentity );

		// The PM filter uses the caller's own user ID, not one passed in.
		AccessControlObject aco = EjbSetup.getAccessControlObject( userIdentity );

		String userIDFinal = aco.getUserId();

		return EjbSetup.withContext( ctx -> _groupMgrDB.loadFilteredPMGroupList( ctx,userIDFinal, includeCurrentUser, filterList ) );
	}

    @WCRUser
    public List<Group> loadGroupsVisByUserByFilter(String userIdentity, String filter, List<String> filterGroupIds,
                                                   List<String> filterUserIds, int groupPageNumber, int groupPageLength, int userPageLength) {
        // Rights are checked before delegating. The delegation entry point does not run this
        // check.
        _setupUtil.validateProjectCreatorRights(userIdentity);
        return loadGroupsVisByUserByFilter(userIdentity, filter, filterGroupIds, filterUserIds,
                groupPageNumber, groupPageLength, userPageLength, false);
    }

    @WCRAdmin(FlexibleAdminRight.USERS)
    public List<Group> loadGroupsVisByUserByFilterForDelegation(String userIdentity, String filter,
                                                                List<String> filterGroupIds, List<String> filterUserIds, int groupPageNumber, int groupPageLength,
                                                                int userPageLength) {
        return loadGroupsVisByUserByFilter(userIdentity, filter, filterGroupIds, filterUserIds,
                groupPageNumber, groupPageLength, userPageLength, true);
    }

    private List<Group> loadGroupsVisByUserByFilter(String userIdentity, String filter, List<String> filterGroupIds,
                                                    List<String> filterUserIds, int groupPageNumber, int groupPageLength, int userPageLength,
                                                    boolean isAdminScope) {
        return EjbSetup.withContext((ctx,setupUtil) -> {
            AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
            if (aco == null) {
                throw new InvalidIdentityRemoteException("AccessControlObject not found");
            }
            String userID = aco.getUserId();
            // Get the search filter from filter...
            Vector<Criteria> filterList = CriteriaUtils.getUserCriteria(filter, true, true, false, false);
            // Reads index 0, so getUserCriteria must return at least one criterion. The clone is
            // retargeted by category and field so the same filter text is also applied to groups.
            Criteria groupCriteria = Criteria.clone(filterList.get(0));
            groupCriteria.setCategory(2);
            groupCriteria.setField(2);
            // Appended after the user criteria, so index 0 still holds the original user
            // criterion.
            filterList.addElement(groupCriteria);

            // Try to load the group
            return _groupMgrDB.loadGroupListVisByUser(ctx, userID, filterList,
                    filterGroupIds, filterUserIds, groupPageNumber, groupPageLength, userPageLength, isAdminScope);
        });
    }

	/**
	 * this method loads a list of roles (non groups) that this user can see.
	 *
	 * @param userIdentity
	 *            the user
	 * @returns a Vector of Group objects which were loaded
	 */
	public Vector<Group> loadRolesVisByUser(String userIdentity, String userId, Vector<Criteria> filterList)
				throws WebCenterRemoteException {
		if( (null == userIdentity) || (0 == userIdentity.length()) ) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		Vector<Group> roleList = new Vector<>();
		boolean retval = false;

		//
		// setup environment and get WebCenter and deliver context
		//
		try {
			// INIT
			_setupUtil.validateProjectCreatorRights( userIdentity );
			// Rights are checked before a context is created, so a caller without them fails
			// first.
			_setupUtil.setupWebCenterContext();

			// Filters by the passed userId, which may differ from the caller behind userIdentity.
			retval = _groupMgrDB.loadRolesVisByUser( _setupUtil.getWebCenterContext(), userId, roleList, filterList );
		} catch( IllegalArgumentException ex ) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	    } catch( SQLException ex ) {
	    	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch( Exception ex ) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		// check for errors
		if( retval ) {
			return roleList;
		}
		return null;
	}

    //-------------------------------------------------------------------------
    // Others
    //-------------------------------------------------------------------------

    /**
     * For a given group, find out the list of projects in which it is involved, and the list of users that are involved only because they belong to that
     * group.
     *
     * @param groupID
     *            the group ID of group
     * @returns a HashMap of Vectors (key: project ID, value: Vector of user IDs)
     */
	@WCRAdmin
	public HashMap<String, Vector<String>> getUsersThatWouldGetUninvitedFromProject(String userIdentity, String groupID)
			throws WebCenterRemoteException {
        if(!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		if( !StringUtils.checkForValue(groupID) ) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
		}

		HashMap<String, Vector<String>> projectUserList = new HashMap<>();

		//setup environment and get WebCenter and deliver context
		try {
			// construct the content context
			_setupUtil.setupWebCenterContext();

			GroupDB groupDB = new GroupDB();
			// Replaces the empty map created above with the database result.
			projectUserList = groupDB.getUsersThatWouldGetUninvitedFromProject(_setupUtil.getWebCenterContext(), groupID);
		} catch( SQLException ex ){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch( Exception ex ) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	    } finally {
			_setupUtil.releaseConnections();
		}
		// check for errors
		if( !projectUserList.isEmpty() ) {
			// Null means removing the group would uninvite nobody from any project.
			return projectUserList;
		}
		return null;
	}

    //-------------------------------------------------------------------------

    /**
     * For a given group member, find out the list of active projects
     *
     * @param groupID
     *            the group ID of group
     * @returns a Vector projectList
     */
    @WCRAdmin({ FlexibleAdminRight.GROUPS, FlexibleAdminRight.ROLES })
    public Vector<ProjectView> getActiveProjectsForGroupMember(String userIdentity, String groupID) throws WebCenterRemoteException {

        // Only the group ID is validated; userIdentity is not read in the body.
        if (!StringUtils.checkForValue(groupID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
        }

        Vector<ProjectView> projectList = new Vector<>();

        // setup environment and get WebCenter and deliver context
        try {
            // construct the content context
            _setupUtil.setupWebCenterContext();

            GroupMgrDB groupMgrDB = new GroupMgrDB();
            groupMgrDB.getActiveProjectsForGroupMember(_setupUtil.getWebCenterContext(), groupID, projectList);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        // check for errors
        if( !VectorUtils.isEmptyOrNull( projectList ) ) {
            // An empty result is returned as null.
            return projectList;
        }
        return null;
    }

    /**
     * Load all groups (soft and hard) since a given timestamp.
     *
     * @param userIdentity
     *            the user
     * @param modifiedSince
     *            the timestamp to load members since
     * @returns a Vector of Group objects which were loaded
     */
    public Vector<Group> loadListModifiedSince( String userIdentity, long modifiedSince ) throws WebCenterRemoteException {
        // perform a user check.
        UserIdUtils.userIdCheck( userIdentity );

        Vector<Group> groupList = new Vector<>();
        try {
            // constructs the content context
            _setupUtil.setupWebCenterContext();

            // call the db and do the laundry
            groupList = _groupMgrDB.loadListModifiedSince( _setupUtil.getWebCenterContext(), modifiedSince );
        } catch( IllegalArgumentException ex ) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch( SQLException ex ) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch( Exception ex ) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        // all done
        return groupList;
    }

    /**
     * This method will return empty groups.
     *
     * @param userIdentity
     *            the user
     * @returns a Vector of Group objects which are empty
     */
	@WCRAdmin
	public Vector<Group> loadEmptyGroupsList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if( (null == userIdentity) || (0 == userIdentity.length()) ) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
        
		// initialize the list to be returned
		Vector<Group> emptyGroupList = new Vector<>();
		boolean retval = false;
        
		//
		//setup environment and get WebCenter and deliver context
		//
        try {
            // Setup has its own try because the finally of the next try is not yet active. Each
            // catch here releases connections before rethrowing.
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
        } catch (RuntimeException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
		try {
			// Null return, not an empty list, when the load reports failure.
			retval = _groupMgrDB.loadEmptyGroupsList( _setupUtil.getWebCenterContext(), emptyGroupList, filterList );
		} catch( IllegalArgumentException e ) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        } catch( SQLException e ) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch( Exception e ) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
        
		// check for errors
		if( retval ) {
			return emptyGroupList;
		}
		return null;
	}

    /**
     * this method verifies if one user is enabled to see a group or role
     */
    @WCRUser
    public boolean validateGroupVisibility(String userIdentity, Group group, String projectID)
            throws WebCenterRemoteException {
        boolean ret = false;
        if (group == null) {
            // Checked before getObjectID so a missing group is reported as an invalid parameter.
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "group");
        }
        String groupID = group.getObjectID();

        AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        } else if (aco.isAdmin()) {
            // ALWAYS because this is an admin
            ret = true;
        } else if (aco.isMgr() || aco.isProjectCreator()) {
            if (aco.gethasLimitedGroupVis()) {
                // Limited-visibility managers see groups of visibility type 0 plus the groups in
                // their own visible list.
                ret = group.getVisType() == 0 || aco.getVisibleGroups().stream()
                        .anyMatch(g -> Objects.equals(g.getObjectID(), groupID));
            } else {
                // ALWAYS because this is a mgr
                ret = true;
            }
        } else {
            // Ordinary users see only the groups they belong to.
            ret = aco.getGroupList().stream().anyMatch(g -> Objects.equals(g.getObjectID(), groupID));
        }

        // Fallback reached only when the checks above found no visibility and projectID has ID
        // format. Otherwise false is returned without touching the database.
        if (!ret && IdGenerator.isIDFormat(projectID)) {
            try {
                // INIT
                _setupUtil.setupWebCenterContext();
                AppContext ctx = _setupUtil.getWebCenterContext();

                // VALIDATE the project
                _setupUtil.validateProject(userIdentity, projectID, Permission.VIEW);

                // CHECK if this is a member of the project members
                Project project = new Project();
                _projectDB.load(ctx, projectID, project);
                // An unknown project ID is reported as an invalid parameter, not as "not visible".
                if (!project.isLoaded()) {
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                            "Error Project not found in the database");
                }

                // A group is visible when it is itself the manager of a group-managed project.
                if (project.isGroupPM() && groupID.equals(project.getManagerID())) {
                    ret = true;
                } else {
                    Vector<ProjectGroupMember> groupMembers = new Vector<>();
                    _projectDB.loadProjectGroupMembers(ctx, projectID, groupMembers, null, false);
                    ret = groupMembers.stream().anyMatch(g -> Objects.equals(g.getGroupMemberID(), groupID));
                }
                // From here the method throws instead of returning false, so a false result means
                // projectID was not in ID format.
                if (!ret) {
                    // the group is not a PROJECT MANAGER or a MEMBER, the user must have at least one of it!
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Group is not a Project member");
                }
            } catch( WebCenterRemoteException e ) {
                // Rethrown as is, so the specific tags set above are not replaced by
                // UNKNOWN_EXCEPTION in the generic catch below.
                throw e;
            } catch( SQLException ex ) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch( Exception e ) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            } finally {
                // Connections are set up only in this branch, so they are released only here.
                _setupUtil.releaseConnections();
            }
        }
        return ret;
    }
}
