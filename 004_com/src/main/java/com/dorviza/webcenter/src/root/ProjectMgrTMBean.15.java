package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectInitialStatusEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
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
 * A stateless bean with bean-managed transactions. Public methods set up the context through
 * _setupUtil and release connections in finally. assignRolesByValues instead works on the caller's
 * ctx.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@TransactionManagement(TransactionManagementType.BEAN)
@LocalBean
@Remote(ProjectMgrTM.class)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {
            protected static final Logger _logger = Logger
            .getLogger(ProjectMgrTMBean.class.getName());
    protected EjbSetup _setupUtil = new EjbSetup();
    protected ProjectDB _projectDB = new ProjectDB();

    @EJB
    protected ProjectTMBean _projectTM = null;
    
    @EJB
	private EventBusBean eventBusBean;

    /**
     * replaces initial role assignments with given values. Values parameter is an array of string array, where a members has two string element e.g. "Multi reviewers","jane [admin]" The first element represents group or role name and second element represents user name whilst group name is given as optional
     */

    public RoleAssignmentData assignRolesByValues( AppContext ctx, String projectID, Vector<String[]> values ) throws SQLException, Exception
    {
        {
                RoleAssignmentData roleAssignmentEventData = new RoleAssignmentData();
                ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
                Vector<ProjectGroupMemberView> projectRoleMembers = new Vector<ProjectGroupMemberView>();
                Vector<Group> rolesList = new Vector<Group>();
    
                projGroupMemberMgrDB.getProjectRoleMembers( ctx, projectID, projectRoleMembers, null );
                if( !VectorUtils.isEmptyOrNull( projectRoleMembers ) )
                {
                    rolesList = ProjectGroupMemberView.getGroupsFromList( projectRoleMembers );
                }
                // Without role members there is nothing to replace, so an empty result is returned
                // and no update is made.
                if( ( VectorUtils.isEmptyOrNull( rolesList ) ) )
                    return roleAssignmentEventData;
        
                HashMap<String, String> phGroupNameIDMap = new HashMap();
                Vector<String[]> possibleValueForReplacing = new Vector( rolesList.size() );
                String currValue, currSpecName;
                // iterate over passed values and find mapping spec names(e.g. role names) to roles
                for( String[] curValue : values )
                {
                    // Element 0 is the role name and is matched case-insensitively. The map key is
                    // upper-cased so the lookup at the second pass matches. A null role name
                    // matches nothing.
                    currValue = curValue[0]; 
                    for( Group aRole : rolesList ) // for every role
                    {
                        String curPhGroupName = aRole.getName();
                        if( curPhGroupName.equalsIgnoreCase( currValue ) ) 
                        {
                            // Duplicate entries for the same role are all kept and processed in
                            // input order.
                            possibleValueForReplacing.add( curValue ); 
                            phGroupNameIDMap.put( aRole.getName().toUpperCase(), aRole.getObjectID() );
                            break;
                        }
                    }
                }
                if( VectorUtils.isEmptyOrNull( possibleValueForReplacing ) )
                    return roleAssignmentEventData; // nothing or nothing valid to update.
                Vector<ProjectRoleAssignmentMap> projectRoleAssignmentMapList = new Vector();
                String roleName, roleID;
                for( String[] curValue : possibleValueForReplacing )
                {
                    currValue = ( String ) curValue[1];
                    currSpecName = ( String ) curValue[0];
                    if( StringUtils.checkForValue( currValue ) && StringUtils.checkForValue( currSpecName ) )
                    {
                        roleName = currSpecName.toUpperCase();
                        roleID = (String)phGroupNameIDMap.get( roleName );
                        if( StringUtils.checkForValue( roleID ) )
                        {
                            UserDB userDB = new UserDB();
                            GroupDB groupDB = new GroupDB();
                            UserInGroupDB userInGroupDB = new UserInGroupDB();
                            Group groupToBeReplaced = new Group();
                            User userToBeReplaced = new User();
                            boolean matched = false;
                            // first try if found by group name
                            if( groupDB.findGroupByName( ctx, currValue, groupToBeReplaced ) )
                            {
                                matched = addAssignmentFromTaskSpecToContainer( groupToBeReplaced.getObjectID(), null, roleID, projectRoleAssignmentMapList );
                            }

                            if( matched == false )
                            {
                                // This parses "user [group]". For "jane [admin]" the group is
                                // "admin" and the user is "jane". The first "[" and first "]" are
                                // used, and "[admin]" alone has startBracketIndex 0, so there is
                                // no user part.
                                int startBracketIndex = currValue.indexOf( "[" );
                                int endBracketIndex = currValue.indexOf( "]" );
                                // value contains optionally any user and group.. allowed format in spec: any user [any group]
                                if( ( startBracketIndex >= 0 ) && ( startBracketIndex < endBracketIndex ) )
                                {
                                    String groupStr = currValue.substring( startBracketIndex + 1, endBracketIndex );
                                    if( groupDB.findGroupByName( ctx, groupStr, groupToBeReplaced ) )
                                    {
                                        if( startBracketIndex > 0 )
                                        {
                                            String userStr = currValue.substring( 0, startBracketIndex ).trim();

                                            if( StringUtils.checkForValue( userStr ) )
                                            {
                                                // match user by pattern displayname(userid) or by userid;
                                                // the user is assigned only when member of the group
                                                if( matchUser( ctx, userDB, userStr, userToBeReplaced ) )
                                                {
                                                    if( userInGroupDB.findUserInGroup( ctx, userToBeReplaced.getObjectID(), groupToBeReplaced.getObjectID(), true ) != null )
                                                    {
                                                        addAssignmentFromTaskSpecToContainer( groupToBeReplaced.getObjectID(), userToBeReplaced.getObjectID(), roleID, projectRoleAssignmentMapList );
                                                    }
                                                }
                                                // Once a non-blank user part is present, the entry
                                                // counts as handled even if the user is not found or
                                                // is not in the group. Neither the group-only nor
                                                // the user-only fallback then runs.
                                                matched = true;
                                            }
                                        }
                                        // This covers a bracketed value with no user part or a
                                        // blank one. The whole group is then assigned to the role.
                                        if( matched == false )
                                        {
                                            matched = addAssignmentFromTaskSpecToContainer( groupToBeReplaced.getObjectID(), null, roleID, projectRoleAssignmentMapList );
                                        }
                                    }
                                }

                                // If no usable bracket pair or group is found, the whole value is
                                // tried as a user. This includes the "display name(userid)" form.
                                if( matched == false )
                                {
                                    if( matchUser( ctx, userDB, currValue, userToBeReplaced ) )
                                    {
                                        matched = addAssignmentFromTaskSpecToContainer( null, userToBeReplaced.getObjectID(), roleID, projectRoleAssignmentMapList );
                                    }
                                }

                            }
                        }
                    }
                }
    
                // None of the values resolved to a group or user, so nothing is written.
                if( projectRoleAssignmentMapList.isEmpty() )
                    return roleAssignmentEventData;
                ProjectDB projDB = new ProjectDB();
                Project project = new Project();
                if ( projDB.load( ctx, projectID, project ))
                {
                    if (!ProjectMgrDB.isProjectActive(ctx, project, null))
                    {
                        ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
                        String flagStringValue = profileDefDB.loadKey(ctx, "WC_PHARMA_NOINVITEINACTIVEPROJMEMBERS");
                        boolean flag = StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1");
                        if (flag)
                        {
                            LogMgr.getLogger(ProjectMgrTMBean.class).logp(Level.FINE, (String) null, "assignRolesByValues", (String) null);
                            // This returns null, not an empty RoleAssignmentData, so callers must
                            // handle both. This happens only for an inactive project when the
                            // profile key is exactly "1". If the project cannot be loaded, the
                            // check is skipped and the update goes ahead.
                            return null;
                        }
                    }
                }
    
                // The update runs with a null operator.
                Operator operator = null;
                    roleAssignmentEventData = updateProjectRolesAssignment( ctx, operator, projectID, projectRoleAssignmentMapList );
                
                return roleAssignmentEventData;
            
        }

    }

    private static boolean matchUser( AppContext ctx, UserDB userDB, String userName, User user ) throws SQLException
    {
        boolean matched = false;
        // For "Jane Doe(jdoe)" the lookup uses "jdoe". The inner text is not trimmed. Without a
        // "(" before a ")", the whole string is the user name.
        int startBracketIndex = userName.indexOf( "(" );
        int endBracketIndex = userName.indexOf( ")" );
        if( ( startBracketIndex >= 0 ) && ( startBracketIndex < endBracketIndex ) )
        {
            String innerValueSubString = userName.substring( startBracketIndex + 1, endBracketIndex );
            if( userDB.findUserByUserName( ctx, innerValueSubString, user, true ) )
            {
                matched = true;
            }
        }
        else
        {
            if( userDB.findUserByUserName( ctx, userName, user, true ) )
            {
                matched = true;
            }
        }
        return matched;
    }

    /**
     * Returns false and adds nothing when roleID is blank. Without a group ID the entry is a user
     * assignee, and a user ID given with a group makes it a group-member assignee.
     */
    private static boolean addAssignmentFromTaskSpecToContainer( String groupID, String userID, String roleID, Vector<ProjectRoleAssignmentMap> container )
    {
        boolean result = false;
        if( StringUtils.checkForValue( roleID ) )
        {
            ProjectRoleAssignmentMap map = null;
            // Values for the same role share one map only when they arrive one after another. The
            // same role appearing again after another role gets a second map, so grouping follows
            // the input order.
            if( ( container.size() > 0 ) && ( roleID.equals( container.lastElement().getRoleGroupID() ) ) )
            {
                map = container.lastElement();
            }
            else
            {
                map = new ProjectRoleAssignmentMap( roleID );
            }
            if( StringUtils.checkForValue( groupID ) )
            {
                if( StringUtils.checkForValue( userID ) )
                {
                    map.addGroupAssignee( groupID, userID );
                }
                else
                {
                    map.addGroupAssignee( groupID, null );
                }
            }
            else
            {
                map.addUserAssignee( userID );
            }
            // Only a freshly created map is appended. A map reused from lastElement is already in
            // the container.
            if( ( container.size() == 0 ) || !roleID.equals( container.lastElement().getRoleGroupID() ) )
            {
                container.add( map );
            }
            result = true;
        }
        return result;
    }
    public Hashtable<String, Vector<ProjectHistoryView>> loadProjectsStatusHistory( String userIdentity, Vector<String> projectIDList ) throws WebCenterRemoteException
    {
        {
            UserIdUtils.userIdCheck( userIdentity );
            if( VectorUtils.isEmptyOrNull( projectIDList ) )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Project ID list parameter" );
            }
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch( Exception ex )
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
            }
            Hashtable<String, Vector<ProjectHistoryView>> projectsList = new Hashtable();
            try
            {
                for( String projectID : projectIDList )
                {
                    Vector<ProjectHistoryView> list = new Vector();
                    ProjectHistoryMgrDB projectHistoryMgrDB = new ProjectHistoryMgrDB();
                    if( projectHistoryMgrDB.loadProjectStatusHistoryView( _setupUtil.getWebCenterContext(), projectID, list, false ) )
                    {
                        projectsList.put( projectID, list );
                    }
                    else
                    {
                        _logger.log( Level.WARNING, "ProjectMgrTMBean:loadProjectsStatusHistory", "Can not load project status history for project id: " + projectID );
                    }
                }

            }
            catch( IllegalArgumentException ex )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
            }
            catch( SQLException ex )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
            }
            catch( Exception ex )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
            }
            finally
            {
                _setupUtil.releaseConnections();
            }

            return projectsList;
        }

    }
    
    /**
     * Creates the 'Created' entry to the project history log
     * 
     * @param userIdentity
     *            a String
     * @param project
     *            a Project
     * @throws WebCenterRemoteException
     */
    
    public void writeCreatedStatusProjectHistory( String userIdentity, Project project ) throws WebCenterRemoteException
    {
        {
            if( !StringUtils.checkForValue( userIdentity ) )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
            }
            if( project == null )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project parameter" );
            }
    
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch( Exception ex )
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
            }
    
            try
            {
            	Vector<ProjectHistoryView> list = new Vector();
                ProjectHistoryMgrDB projectHistoryMgrDB = new ProjectHistoryMgrDB();
                // The initial-status event is submitted only when the history view does not load,
                // which is taken to mean no history exists yet. The event is posted, not written
                // here directly.
                if( !projectHistoryMgrDB.loadProjectStatusHistoryView( _setupUtil.getWebCenterContext(), project.getObjectID(), list, false ) )
                {
            		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                	// If authentication gives no access-control object, the event is attributed to
                	// this fixed operator ID.
                	Operator operator = new Operator("00001_0000000001");
                	if (aco != null) {
	                	operator = new Operator(aco);
                	}
                	eventBusBean.submitEvent(new ProjectInitialStatusEvent(_setupUtil.getWebCenterContext(), operator, project.getObjectID(), project));
                }
            }
            catch( SQLException ex )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
            }
            catch( Exception ex )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
            }
            finally
            {
                _setupUtil.releaseConnections();
            }
        }
    
    }

    public Vector<Pair<String, String>> loadProjectNameIDList( String userIdentity, String projectNameFilter, int maxCount ) throws WebCenterRemoteException
    {
        {
            if( !StringUtils.checkForValue( userIdentity ) )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
            }
            if (!StringUtils.checkForValue(projectNameFilter ))
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectNameFilter parameter" );                
            }

            try
            {
                _setupUtil.setupWebCenterContext();
                // The administrator check runs after context setup, so its failure is also
                // released in finally. Any failure surfaces as UNKNOWN_EXCEPTION.
                EjbSetup.validateAdministrator(userIdentity);
                ProjectMgrDB projMgrDB = new ProjectMgrDB();
                return projMgrDB.loadProjectNameIDList(_setupUtil.getWebCenterContext(), projectNameFilter, maxCount);
                
            }
            catch( Exception e )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
            }
            finally
            {
                _setupUtil.releaseConnections();
            }
        }

    }
    
    public Vector<Pair<String, String>> loadtemplateNameIDList( String userIdentity, String templateNameFilter, int maxCount ) throws WebCenterRemoteException
    {
        {
            if( !StringUtils.checkForValue( userIdentity ) )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
            }
            if (!StringUtils.checkForValue(templateNameFilter ))
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid templateNameFilter parameter" );                
            }

            try
            {
                _setupUtil.setupWebCenterContext();
                // Only project managers may list templates. Each page is then narrowed to the
                // templates this user can see.
                _setupUtil.validateProjectMgr( userIdentity );
                TemplateMgrDB tplMgrDB = new TemplateMgrDB();
                Vector<Template> templateList = new Vector<Template>();
                Vector<Criteria> filterList = new Vector<Criteria>();
                Criteria nameFilter = new Criteria();
                nameFilter.setCategory( 10 );
                nameFilter.setField( 2 );
                nameFilter.setFromValue( templateNameFilter );
                filterList.add( nameFilter );
                Vector<Template> finalList = new Vector<Template>();
                int page = 1;
                do
                {
                tplMgrDB.loadList( _setupUtil.getWebCenterContext(), templateList, filterList, page, maxCount );
                finalList.addAll( _setupUtil.validateProjectListVisibility( userIdentity, templateList ) );
                page++;
                }while(templateList.size() >= maxCount && finalList.size() < maxCount);
                Vector<Pair<String, String>> result = new Vector<Pair<String, String>>();
                for(Template templ : finalList)
                {
                    result.add( new Pair<String, String>( templ.getObjectID(), templ.getName() ) );
                }
                return result;
            }
           
            catch( Exception e )
            {
                // Every failure here, SQL or not, is reported with the SQL tag.
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
            }
            finally
            {
                _setupUtil.releaseConnections();
            }
        }

    }
    
        public void reassignPMToAdmin(String userIdentity, String originalPMID) throws WebCenterRemoteException {
        if(!IdGenerator.isIDFormat(originalPMID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            ProjectMgrDB projectMgrDB = new ProjectMgrDB();
            ProjectDB projectDB = new ProjectDB();
            int nrProjects = 0;
            do {
                Pair<Integer, Vector<Project>> info = projectMgrDB.loadProjectsByManager(_setupUtil.getWebCenterContext(), originalPMID, false, 30);
                nrProjects = 0;
                if (info != null) {
                    nrProjects = (Integer) info.getLeft();
                    Vector<Project> list = (Vector) info.getRight();
                    if (list != null) {
                        for (Project project : list) {
                            // Projects of the given manager are handed to this fixed manager ID.
                            project.setManagerID("00001_0000000001");
                            projectDB.update(_setupUtil.getWebCenterContext(), project);
                        }
                    }
                }
            } while (nrProjects > 0);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }

    }

    /**
     * Returns a list of ( projectID, DocLibraryProject with folders ) pairs for the passed project ID list.
     * It returns only doc library projects which are associated to the passed projects and also it validates the access to them.
     */
        public Vector<Pair<String, Project>> getDocLibraryProjectsWithFolders(String userIdentity, Vector<String> projectIDList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        } else if (VectorUtils.isEmptyOrNull(projectIDList)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project id list parameter");
        }
        Vector<Project> projects = new Vector();
        // Each project is read through _projectTM with the caller's identity. Unreadable projects
        // and those without a document library are silently dropped.
        for (String projectID : projectIDList) {
            try {
                Project project = this._projectTM.findById(userIdentity, projectID);
                if (project != null && StringUtils.checkForValue(project.getDocTemplateLibraryID())) {
                    projects.add(project);
                }
            } catch (WebCenterRemoteException ex) {
                // projects that cannot be read are skipped
            }
        }

        // This returns null, not an empty vector, when no project has a document library.
        if (VectorUtils.isEmptyOrNull(projects)) {
            return null;
        }
        Vector<Pair<String, Project>> docLibProjects = new Vector();
        Vector<String> docLibIds = new Vector();

        try {
            this._setupUtil.setupWebCenterContext();
            TemplateDB templateDB = new TemplateDB();
            for (Project project : projects) {
                String docLibID = project.getDocTemplateLibraryID();
                // && binds tighter than ||, so a library is skipped when its ID was already
                // handled, or when it is neither a project template nor passes the project check
                // with level 1. Only the first project pointing at a shared library gets a pair.
                if (docLibIds.contains(docLibID) || !templateDB.isProjectTemplate(this._setupUtil.getWebCenterContext(), docLibID) && !this._setupUtil.isValidProject(userIdentity, docLibID, (short) 1)) {
                    continue;
                }

                Project docLibProject = new Project();
                if (!this._projectDB.load(this._setupUtil.getWebCenterContext(), docLibID, docLibProject)) {
                    continue;
                }
                Vector<Folder> list = new Vector();
                this._projectDB.loadFolders(this._setupUtil.getWebCenterContext(), docLibID, list, new Vector());
                // A template library keeps all its folders. For other libraries only folders
                // passing the folder check with level 6 are kept.
                if (docLibProject.isTemplate()) {
                    docLibProject.setFolderList(list);
                } else {
                    Vector<Folder> finalList = new Vector();
                    for (Folder folder : list) {
                        if (this._setupUtil.isValidFolder(userIdentity, docLibID, folder.getObjectID(), (short) 6)) {
                            finalList.add(folder);
                        }
                    }

                    // If no folder passes, the library is still returned without a folder list,
                    // but only if the project-level check with level 6 passes.
                    if (VectorUtils.isEmptyOrNull(finalList)) {
                        if (!this._setupUtil.isValidProject(userIdentity, docLibID, (short) 6)) {
                            continue;
                        }
                    } else {
                        docLibProject.setFolderList(finalList);
                    }
                }

                docLibProjects.add(new Pair(project.getObjectID(), docLibProject));
                // The library's ID is recorded so later projects sharing it are skipped.
                docLibIds.add(docLibProject.getObjectID());
            }
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:getDocLibraryProjectsWithFolders", ex);
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:getDocLibraryProjectsWithFolders", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:getDocLibraryProjectsWithFolders", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            this._setupUtil.releaseConnections();
        }
        return docLibProjects;
    }
    
}
