package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectRestoredEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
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
 * Uses bean-managed transactions. Each public entry point sets up the context itself and releases
 * connections in finally.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(value = {ProjectMgrTM.class})
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

    protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
    protected EjbSetup _setupUtil = new EjbSetup();
    protected ProjectDB _projectDB = new ProjectDB();
    protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();
    protected ProjectRelationMgrDB _projectRelationMgrDB = new ProjectRelationMgrDB();
    protected UserDB _userDB = new UserDB();
    protected ProjectStatusesListDB _projectStatusesListDB = new ProjectStatusesListDB();
    @EJB private IndexModifierBean indexModifier;
    @EJB private EventBusBean eventBusBean;

    // Follows srcProjectID links from projectID and returns the first non-deleted template found.
    // It returns null when the chain reaches a deleted project, a null source, an unloadable
    // project or a cycle. Only the starting project is checked for permission 1.
    public String getOriginallyUsedTemplateId(String userIdentity, String projectID) {
        //try to find a template by ripping through all srcProjectID
        //stop when srcProjectID is deleted or when hit a template
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
            ProjectDB projectDB = new ProjectDB();

            boolean isTemplate = false;

            String nextProjectId = projectID;

            // The visited set also ends the walk when a project cannot be loaded: nextProjectId
            // stays unchanged, so the next pass finds it already visited, sets it to null and
            // breaks. Removing this set would turn an unloadable project into an endless loop, not
            // only a cycle.
            Set<String> visitedProjects = new HashSet<String>(); //protect against endless loops

            while (nextProjectId != null && !isTemplate) {
                if (visitedProjects.contains(nextProjectId)) {
                    nextProjectId = null;
                    break; //we hit an endless loop
                } else {
                    visitedProjects.add(nextProjectId);
                }

                Project project = new Project();
                if (projectDB.load(_setupUtil.getWebCenterContext(), nextProjectId, project)) {
                    if (!project.isDeleted()) {
                        if (project.isTemplate()) {
                            isTemplate = true;
                            // With isTemplate set, the loop condition ends the walk and
                            // nextProjectId holds the template's ID.
                            continue;
                        } else {
                            nextProjectId = project.getSrcProjectID();
                            continue;
                        }
                    } else {
                        nextProjectId = null; //the srcProject got deleted
                        break;
                    }
                }

                //project could not be loaded
                //it is the end of the road
            }

            if (isTemplate) {
                return nextProjectId;
            } else {
                return null;
            }
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "Cannot ripple through projects to find the original template used for project: " + projectID, e);
            throw e;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Cannot ripple through projects to find the original template used for project: " + projectID, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Cannot ripple through projects to find the original template used for project: " + projectID, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }
    
    @Override
    public String getLoggingName() {
        return "project";
    }
    
    // Keeps, per key, only the projects the user passes permission 1 on. Keys whose filtered list
    // is empty or null are left out of the result.
    private Hashtable<String, List<Project>> filterProjectsAgainstPermission( String userIdentity, final Hashtable<String, List<Project>> projectList ) throws WebCenterRemoteException, SQLException, Exception {
        final FetchHandler fh = new FetchHandler();
        final FetchResult<Void> fetchResult = FetchResult.nop();
        final Hashtable<String, List<Project>> filteredList = new Hashtable<String, List<Project>>();
        final short permission = 1;
        Enumeration<String> keys = projectList.keys();
        while ( keys.hasMoreElements() ) {
            final String key = keys.nextElement();
            Vector<Project> projects = new Vector<Project>();
            projects.addAll( projectList.get( key ) );            
            _setupUtil.validateProjectList( fh , userIdentity , projects, permission ).errorsBubbleTo( fetchResult ).consume( new FetchConsumer<Vector<Project>>() {public void withResult( Vector<Project> projList ) throws Exception {
                if ( !VectorUtils.isEmptyOrNull( projList ) ) {
                    filteredList.put( key, projList );
                }
            }} );
        }    
        // The queued validations are resolved here, and validation errors are routed into
        // fetchResult. filteredList must not be read before this call.
        fh.loadAllAndGet( fetchResult );
        return filteredList;
    }

    // A null list does nothing. Each project is restored and committed on its own, so a failure
    // stops the loop but leaves earlier restores in place.
    @WCRAdmin
    public void restoreDeletedProjects(final String userIdentity, final Vector<String> projectIDs)
            throws WebCenterRemoteException {
        if (projectIDs == null) {
            return;
        }

        for (String projectID : projectIDs) {
            restoreDeletedProject(userIdentity, projectID);
        }
    }
    
    /**
     * restores the specified project from the recycle bin
     */
    private void restoreDeletedProject(final String userIdentity, final String projectID)
            throws WebCenterRemoteException {
        try {
            //start a transaction
            _setupUtil.setupWebCenterContext();

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            
            final String projectIdFinal = projectID;

            SubTransaction tr = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());

            //restore the project

            Project deletedProject = new Project();
            // An unloadable project returns without committing. The connection is still released
            // in finally.
            if(!_projectDB.load(_setupUtil.getWebCenterContext(), projectID, deletedProject )) {
                return; //the project could be removed already
            }

            //subtract 5 minutes from the project modifiedDate and use it as timestamp for unmarking the deleted flags
            Timestamp ts = new Timestamp(deletedProject.getModifiedDate().getTime() - 1000 * 60 * 5 );

            // The timestamp is 300,000 ms before the project's modifiedDate. For example, a
            // modifiedDate of 10:30:00 gives 10:25:00.
            _projectMgrDB.restoreProject(_setupUtil.getWebCenterContext(), projectID, ts );

            // This event is submitted inside the transaction, before the commit at the end of the
            // try block.
            eventBusBean.submitEvent(new ProjectRestoredEvent(_setupUtil.getWebCenterContext(), new Operator(aco) , projectID));

           
            // The listener is registered before tr.commit() so it sees this commit. Index work
            // runs only when info.real() is true. Its failures are logged and never undo the
            // restore.
            tr.addListener(new TransactionEventListener() {

                public Type[] interest() {
                    return new Type[]{TransactionEventListener.Type.COMMIT};
                }

                public void exception(CommitInfo info, Exception e) {
                    _logger.log(Level.SEVERE, "issue reported to commit event listener", e);
                }

                public void commitEvent(CommitInfo info) {
                    if (info.real()) {
                        try {
                            indexModifier.addProject(_setupUtil.getWebCenterContext(), projectIdFinal, true);

                            // The child and parent lookups differ only in the third argument. Each
                            // related project is updated in the index as well as the restored
                            // project itself.
                            Set<String> childrenProjectIds = _projectRelationMgrDB.findAllRelatedProjectIds(_setupUtil.getWebCenterContext(), projectIdFinal, true, false);

                            for(String id : childrenProjectIds) {
                                indexModifier.updateProject(id, false);
                            }

                            Set<String> parentProjectIDs = _projectRelationMgrDB.findAllRelatedProjectIds(_setupUtil.getWebCenterContext(), projectIdFinal, false, false);

                            for(String id : parentProjectIDs) {
                                indexModifier.updateProject(id, false);
                            }
                        } catch (Exception e) {
                            _logger.log(Level.SEVERE, "issue when sending index update", e);
                        }
                    }
                }
            });            
            
            tr.commit();
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "restoreDeletedProject", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "restoreDeletedProject", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    // Returns one map keyed by folder ID in which every folder except folderId gets view set to
    // false. The given folder is absent from the map. If folderId is null or not a folder of the
    // project, every folder is denied. Only the user ID format is checked here, not project
    // access.
    public Vector<HashMap<String, Permission>> restrictToSingleFolderViewPermission(String userIdentity, String projectId, String folderId) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);

        Vector<HashMap<String, Permission>> permList = new Vector<HashMap<String, Permission>>();

        HashMap<String, Permission> permissionMap = new HashMap<String, Permission>();

        try {
            _setupUtil.setupWebCenterContext();

            ProjectDB projectDB = new ProjectDB();
            Vector<Folder> folderList = new Vector<Folder>();
            projectDB.loadFolders(_setupUtil.getWebCenterContext(), projectId, folderList, null);
            for (Folder folder : folderList) {
                // deny view on every folder except the given one

                if (!folder.getObjectID().equals(folderId)) {
                    Permission permission = new Permission();
                    permission.setView(false);
                    permissionMap.put(folder.getObjectID(), permission);
                }
            }
            // The single map is wrapped in a vector, the same shape as one entry per user in
            // usersPermList.
            permList.add(permissionMap);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "restrictToSingleFolderViewPermission", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "restrictToSingleFolderViewPermission", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return permList;
    }
    
    // Requires an administrator. Only the map values are saved and the keys are ignored. A null
    // map fails and is rethrown as UNKNOWN_EXCEPTION.
    public void updateProjectStatusesLists(String userIdentity, String projectId, Map<String, ProjectStatusesList> projectStatuses) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        if (!StringUtils.checkForValue(projectId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");

        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
            AppContext ctx = _setupUtil.getWebCenterContext();
            for ( Map.Entry<String, ProjectStatusesList> entry : projectStatuses.entrySet()) {
                ProjectStatusesList newProjectStatusesList = entry.getValue();
                _projectStatusesListDB.saveProjectStatusesList(ctx, newProjectStatusesList);
            }
            // remove projectStatusesList records for default Project Statuses
            defaultProjectStatusesCheckAndDelete(ctx, projectId);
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

    // WebCenterRemoteException is thrown without being declared, so it is unchecked. A project
    // gets an entry only when its permission-1 validation passes. An empty collection gives an
    // empty map.
    public Map<String, List<ProjectStatusPlanningItem>> getProjectStatusPlanningItems(String userIdentity, Collection<String> projectIDs, Hashtable<String, CustomProjectStatus> allProjeStatusesHM) {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        if (projectIDs == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project IDs parameter");
        
        final Map<String, List<ProjectStatusPlanningItem>> result = new HashMap<String, List<ProjectStatusPlanningItem>>();

        try {
            _setupUtil.setupWebCenterContext();

            final FetchHandler fh = new FetchHandler();
            final FetchResult<Void> fetchResult = FetchResult.nop();

            final AppContext ctx = _setupUtil.getWebCenterContext();

            for (final String projectID : projectIDs) {
                _setupUtil.validateProject(fh, userIdentity, projectID, (short) 1).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
                    public void withResult(Void item) throws Exception {
                        // This calls the private four-argument overload, not this method
                        // recursively.
                        List<ProjectStatusPlanningItem> projectStatusPlanningItems = getProjectStatusPlanningItems(ctx, userIdentity, projectID, allProjeStatusesHM);
                        result.put(projectID, projectStatusPlanningItems);
                    }
                });
            }

            fh.loadAllAndGet(fetchResult);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return result;
    }

    // Only active statuses yield items, in the order of the loaded statuses. A status without a
    // due-date link gets a null attribute and offset 0.
    private List<ProjectStatusPlanningItem> getProjectStatusPlanningItems(
            AppContext ctx, String userIdentity, String projectID, Hashtable<String, CustomProjectStatus> allProjeStatusesHM)
            throws WebCenterRemoteException, SQLException, Exception {

        List<ProjectStatusPlanningItem> result = new ArrayList<ProjectStatusPlanningItem>();

        Pair<Vector<CustomProjectStatus>, Collection<ProjectStatusesList>> projectStatusesPair
                = loadProjectStatusesListForProject(ctx, projectID, true, allProjeStatusesHM);
        Vector<CustomProjectStatus> projectStatuses = projectStatusesPair.getLeft();
        Collection<ProjectStatusesList> projectStatusesListList = projectStatusesPair.getRight();

        // A set, so each linked attribute is requested once in the single batched lookup below.
        Collection<String> attributeIDs = new HashSet<String>();
        Map<String, ProjectStatusesList> projectStatusesListAsMap = new HashMap<String, ProjectStatusesList>();
        for (ProjectStatusesList projectStatusesList : projectStatusesListList) {
            if (projectStatusesList.hasDueDateAttributeLink())
                attributeIDs.add(projectStatusesList.getDueDateAttributeID());
            // Keyed by status ID, so when two lists share a status ID the later one wins.
            projectStatusesListAsMap.put(projectStatusesList.getStatusID(), projectStatusesList);
        }

        ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();
        Map<String, ProjectAttribute> projectAttributes = projectAttributeDB.findProjectAttributesByAttIDs(ctx, projectID, attributeIDs);
        for (CustomProjectStatus status : projectStatuses) {
            if (status.isIsActive()) {
                ProjectStatusesList projectStatusesList = projectStatusesListAsMap.get(status.getObjectID());

                ProjectAttribute projectAttribute = null;
                long offset = 0;
                if (projectStatusesList != null && projectStatusesList.hasDueDateAttributeLink()) {
                    projectAttribute = projectAttributes.get(projectStatusesList.getDueDateAttributeID());
                    // A linked attribute with no stored value gets an unsaved placeholder marked
                    // as not modified, so the item always has an attribute to plan against.
                    if (projectAttribute == null) {
                        projectAttribute = new ProjectAttribute();
                        projectAttribute.setAttributeID(projectStatusesList.getDueDateAttributeID());
                        projectAttribute.setProjectID(projectID);
                        projectAttribute.setModified(false);
                    }
                    offset = projectStatusesList.getDueDateOffset();
                }

                ProjectStatusPlanningItem item = new ProjectStatusPlanningItem(projectID, status, projectAttribute, offset);
                result.add(item);
            }
        }

        return result;
    }

    @WCRUser
    public ProjectMembersTree loadProjectMembersTreeData(String userIdentity, String projectID) {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // projectID must be in ID format. The user must pass permission 1 on the project before
        // the tree is loaded.
        if (!IdGenerator.isIDFormat(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        ProjectMembersTree result = null;
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
            result = _projectMgrDB.loadProjectMembersTreeData(_setupUtil.getWebCenterContext(), projectID);

        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return result;

    }

    /****************************   PROJECT MEMBERS ********************************************************/
    /**
     * Invites users to a project.
     */
    public Vector<ProjectUserMember> inviteUsersToProject(AppContext ctx, Operator operator, String projectId, Vector<String> userIdList, Vector<HashMap<String, Permission>> usersPermList) throws SQLException, IllegalStateException, Exception {
        Vector<ProjectUserMember> newProjectMembers = new Vector<ProjectUserMember>();

        ProjectDB projDB = new ProjectDB();
        Project parentProj = new Project();
        if (!projDB.load(ctx, projectId, parentProj)) {
            return newProjectMembers;
        }

        ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
        for (int i = 0; i < userIdList.size(); i++) {
            // usersPermList is read by the same index as userIdList, so when it is non-null it
            // needs at least as many entries as userIdList. A null list means no explicit
            // permissions for any user.
            String userId = userIdList.elementAt(i);
            HashMap<String, Permission> actPermList = null; // actual member permission list
            if (usersPermList != null) {
                actPermList = usersPermList.get(i);
            }

            ProjectUserMember member = memberDB.findUserMemberWithRole(ctx, projectId, userId, null, false);
            // Existing live members are skipped entirely. They are not in the returned vector, get
            // no permission change and are not named in the events below. Only new or soft-deleted
            // members are (re)added.
            if (member == null || member.isDeleted()) {
                if (member == null) {
                    member = new ProjectUserMember();
                    member.setProjectID(projectId);
                    member.setUserMemberID(userId);
                    String Id = ctx.getIdGenerator().getNextProjectUserMemberID(ctx.getSiteID());
                    memberDB.insert(ctx, Id, member);
                } else {
                    memberDB.unmarkAsDeleted(ctx, member.getObjectID(), "Project_User_Members");
                    // The member is reloaded after unmarking so its fields, such as the role, come
                    // from the database for the permission step.
                    memberDB.load(ctx, member.getObjectID(), member);
                }
                ProjectUserPermission projUserPermObj = null;
                if (actPermList == null) {
                    projUserPermObj = saveAddUserMemberPermissions(ctx, member, null);
                } else {
                    projUserPermObj = saveAddUserMemberPermissions(ctx, member, actPermList.get("project"));
                }

                // actPermList may be null here. In that case only the project-level permission
                // computed above is passed on.
                new FolderMgrDB().processFolderUserPermissions(ctx, member, projUserPermObj.getPerm(), actPermList);
                newProjectMembers.add(member);
            }
        }

        // Cached permissions are cleared for every added member before the events go out, so later
        // checks see the new rows.
        for (ProjectUserMember curMember : newProjectMembers) {
            AccessControlMgr.getInstance().cleanupUserPermissions(curMember.getUserMemberID());
        }

        // When no member was added or revived, the project modified date is left alone and no
        // events are sent. Cached permissions were already cleared above for any members that were
        // processed.
        if( VectorUtils.isEmptyOrNull( newProjectMembers ) ) {
            return newProjectMembers;
        }

        projDB.updateModifiedDate(ctx, parentProj.getObjectID());
        
        Set<String> userIDs = new HashSet<String>();
        
        for ( ProjectUserMember userMember : newProjectMembers ) {
            userIDs.add( userMember.getUserMemberID() );
        }
        
        Set<User> users = new HashSet<User>();
        
        _userDB.loadUsersByIDs( ctx, userIDs, users, false, false );

        ProjectMemberInvitedEvent event = new ProjectMemberInvitedEvent(ctx, operator, projectId);
        event.setInvitedUsers( users ); 
        eventBusBean.submitEvent( event );
        
        submitPermissionsChangedEvent( ctx, operator, projectId, null, users, usersPermList, null );
 
        return newProjectMembers;
    }

    /**
     * Saves user member permissions.
     */
    public ProjectUserPermission saveAddUserMemberPermissions(AppContext ctx, ProjectUserMember member, Permission perm) throws SQLException, Exception {
        ProjectUserPermissionDB userPermDB = new ProjectUserPermissionDB();        
        Permission rolePerm = null;
        Permission defaultPerm = null;
        // With no explicit perm, the member's role permission is used when a role ID is set,
        // otherwise Permission.getDefault(). Exactly one of rolePerm and defaultPerm is set, so
        // the ORPermissions calls below always receive one null argument.
        if (perm == null) {
            String roleId = member.getRoleID();
            if (StringUtils.checkForValue(roleId)) {
                ProjectGroupPermissionDB groupPermDB = new ProjectGroupPermissionDB();
                
                ProjectGroupPermission rolePermObj = groupPermDB.findGroupPermission(ctx, roleId, member.getProjectID());
                rolePerm = rolePermObj.getPerm();
            } else {
                defaultPerm = Permission.getDefault();
            }
        }     
        ProjectUserPermission memberPerm = userPermDB.loadProjectMemberPermission(ctx, member.getObjectID(), false);
        if (!memberPerm.isLoaded()) {
            memberPerm = new ProjectUserPermission();
            memberPerm.setMemberID(member.getObjectID());
            memberPerm.setProjectID(member.getProjectID());
            memberPerm.setUserID(member.getUserMemberID());
            if (perm == null) { 
                memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
            } else {
                memberPerm.setPerm(perm);
            }
            String Id = ctx.getIdGenerator().getNextProjectUserPermissionID(ctx.getSiteID());
            userPermDB.insert(ctx, Id, memberPerm);
            updateUserInPersonPermissions(ctx, member, memberPerm.getPerm());
        } else {
            // A revived record has its old bits replaced rather than merged. Either the explicit
            // perm or role/default bits are used, as for a new record.
            if (memberPerm.isDeleted()) {
                userPermDB.unmarkAsDeleted(ctx, memberPerm.getObjectID(), "Project_User_Permissions");
                if (perm == null) {
                    memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
                } else {
                    memberPerm.setPerm(perm);
                }
            } else {
                // For a live record with no explicit perm, the stored bits are OR-ed with the role
                // bits only. Defaults are not applied here, and when the member has no role
                // rolePerm is null.
                if (perm == null) {
                    memberPerm.setPerm(Permission.ORPermissions(memberPerm.getPerm(), rolePerm));
                } else {
                    memberPerm.setPerm(perm);
                }
            }
            userPermDB.update(ctx, memberPerm);
            updateUserInPersonPermissions(ctx, member, memberPerm.getPerm());
        }
        return memberPerm;
    }

}
