package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.VisibilityUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.MemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName="webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ProjectMgrTMBean
    implements ProjectMgrTM, Cleanable
{
	protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());

	// Helpers
	protected EjbSetup _setupUtil = new EjbSetup();
	protected ProjectDB _projectDB = new ProjectDB();
	protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();

    // Folder Helper
	protected FolderMgrDB _folderDB = new FolderMgrDB();

    /** Search index service */
    @EJB
    private IndexModifierBean indexModifier;

    @EJB
    private EventBusBean eventBusBean;

    /**
     * Restores the Group Default Permissions For Member
     * @param userIdentity The user identity to make this change with
     * @param projectID The project id we are working with
     * @param folderID The folder id we are working with
     * @param memberID the member id to change permissions for
     * @throws WebCenterRemoteException
     */
    public void restoreDefaultGroupPermissionsForMember(String userIdentity, String projectID, String folderID, String memberID) throws WebCenterRemoteException
	{
		if ((null == userIdentity) || (0 == userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if (!StringUtils.checkForValue( projectID ))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		if (!StringUtils.checkForValue( memberID ))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Member ID parameter");
		}

        final Project project = new Project();

		try
		{
			this._setupUtil.setupWebCenterContext();
			final AppContext ctx = this._setupUtil.getWebCenterContext();

			this._projectDB.load(ctx, projectID, project);

			this._setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

            if (!EJBSecurityUtils.canChangeInactiveProjectMembers(this._setupUtil.getWebCenterContext(), project, null)) {
                throw new SecurityException("Project (project id > " + projectID + ") Member Permissions cannot be changed as the Project is currently inactive.");
            }

            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				@Override
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try
					{
                        Permission defaultPerm = null;
                        ProjectGroupPermissionMgrDB projectGroupPermissionMgrDB = new ProjectGroupPermissionMgrDB();
                        ProjectGroupPermissionView pgPermView = projectGroupPermissionMgrDB.loadProjectGroupPermissionForMember(ctx, projectID, memberID);
                        if (pgPermView != null) {
                            defaultPerm = pgPermView.getGroupPerm().getPerm();
                        }
                        // Folder permissions of the member on the given folder, if any
                        final FolderGroupPermissionView fgPerm = _folderDB.loadGroupPermissionsForMember(ctx, folderID, memberID);
                        Permission origPerm = null;
                        if (fgPerm != null)
                            origPerm = fgPerm.getGroupPerm().getPerm();
                        else
                            origPerm = defaultPerm;

                        _folderDB.restoreDefaultGroupPermissionsForMember(ctx, projectID, folderID, memberID);

                        // Clean up permission for each member in that group
                        ProjectGroupMemberDB pdb = new ProjectGroupMemberDB();
                        ProjectGroupMember pgm = new ProjectGroupMember();
                        pdb.load(ctx, memberID, pgm);
                        String groupID = pgm.getGroupMemberID();

                        GroupDB groupDB = new GroupDB();
                        Vector<UserInGroup> userList = new Vector<>();
                        groupDB.loadUserList(ctx, groupID, userList, null, true);
                        if (userList != null && userList.size() > 0) {
                            for (int i = 0; i < userList.size(); ++i) {
                                UserInGroup user = userList.elementAt(i);
                                AccessControlMgr.getInstance().cleanupUserPermissions(user.getUserID());
                            }
                        }

                        Folder folder = new Folder();
                        _folderDB.load(ctx, folderID, folder);

                        Group group = new Group();
                        groupDB.load(ctx, groupID, group);

                        Operator operator = new Operator("00001_0000000001");
                        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                        if (aco != null) {
                            operator = new Operator(aco);
                        }

                        MemberPermissionsChangedEvent permissionsChangedEvent = new GroupMemberPermissionsChangedEvent(ctx, operator,
                                project.getObjectID(), group, origPerm, defaultPerm);
                        permissionsChangedEvent.setFolder(folder);
                        eventBusBean.submitEvent(permissionsChangedEvent);

                        _projectDB.updateModifiedDate(ctx, projectID);
					}
					catch (IllegalArgumentException ex)
					{
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					}
					catch (SQLException ex)
					{
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					}
					catch (Exception ex)
					{
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}

                    t.addListener(new TransactionEventListener() {
                        @Override
                        public void commitEvent(CommitInfo info) {
                            if (info.real()) {
                                try {
                                    ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
                                    Vector<String> lDocList = new Vector<>();
                                    // Load doc list for folder
                                    lProjDocMgrDB.loadFolderDocList(ctx, projectID, folderID, lDocList);
                                    for (int i = 0; i < lDocList.size(); ++i) {
                                        indexModifier.updateProjectDocsByDocumentId(ctx, lDocList.elementAt(i), 2);
                                    }
                                    indexModifier.updateProject(ctx, projectID, false, false);
                                } catch (Exception e) {
                                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultGroupPermissionsForMember", e);
                                }
                            }
                        }

                        @Override
                        public void exception(CommitInfo info, Exception e) {
                        }

                        @Override
                        public Type[] interest() {
                            return new Type[]{Type.COMMIT};
                        }
                    });
					return null;
				}
			});
		}
		catch (WebCenterRemoteException ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultGroupPermissionsForMember", ex);
			throw ex;
		}
		catch (SecurityException ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultGroupPermissionsForMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultGroupPermissionsForMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultGroupPermissionsForMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			this._setupUtil.releaseConnections();
		}
	}

    /**
     * Change the project's category
     * @param userIdentity The user identity to make this change with
     * @param projectID The project id to change
     * @param newCategoryID the id of the new category
     * @throws WebCenterRemoteException
     */
    public void changeProjectCategory(String userIdentity, String projectID, final String newCategoryID ) throws WebCenterRemoteException
	{
		if ((!StringUtils.checkForValue(userIdentity)))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if ((!StringUtils.checkForValue( projectID )))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}		
		
        Project project = new Project();

		try
		{
			this._setupUtil.setupWebCenterContext();
			final AppContext ctx = this._setupUtil.getWebCenterContext();
			
			this._projectDB.load(ctx, projectID, project);

			try {
				this._setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
			} catch (Exception e) {
				this._setupUtil.validateProject(userIdentity, projectID, (short) 3);
			}
			
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				@Override
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try
					{
                        Category category = new Category();
                        if (IdGenerator.isIDFormat(newCategoryID)) {
                            CategoryDB categoryDB = new CategoryDB();
                            categoryDB.load( ctx,newCategoryID, category );
                        }

                        Operator operator = new Operator("00001_0000000001");
                        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                        if (aco != null) {
                            operator = new Operator(aco);
                        }
						_projectMgrDB.changeProjectCategory( ctx,projectID, newCategoryID );

                        ProjectAttributeCategoryChangedEvent attCatChangedEvent = new ProjectAttributeCategoryChangedEvent(ctx, operator, projectID);
                        attCatChangedEvent.setNewAttributeCategory(category);

                        eventBusBean.submitEvent(attCatChangedEvent);

						_projectDB.updateModifiedDate( ctx,projectID );
					}
					catch (SQLException ex)
					{
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					}
					catch (Exception ex)
					{
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}

					t.addListener(new TransactionEventListener() {
				        @Override
				        public void commitEvent(CommitInfo info) {
				            if (info.real()) {	
				        		try
				        		{
				                    indexModifier.updateProject(ctx, projectID, true, true);
				        		}
				        		catch (IllegalArgumentException ex)
				        		{
				        			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
				        		}
				                catch (Exception e) {
				                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:changeProjectCategory", e);
				                }	
				            }
				        }

				        @Override
				        public void exception(CommitInfo info, Exception e) {
				        }

				        @Override
				        public Type[] interest() {
				            return new Type[] {Type.COMMIT};
				        }
				    });					

					return null;
				}
			});
		}
		catch (WebCenterRemoteException ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:changeProjectCategory", ex);
			throw ex;
		}			
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:changeProjectCategory", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:changeProjectCategory", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}				
		finally
		{
			this._setupUtil.releaseConnections();
		}        
	}
	
    /**
     * Get the list of templates
     * @param userIdentity The user identity to make this change with
     * @param filterList The filter list, if any to search over
     * @return list of templates, if any. Note, it outputs a Vector <Template>
     * @throws WebCenterRemoteException
     */
    @SuppressWarnings("unchecked")
    public Vector<Template> loadTemplateList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException 
	{
		if ((null == userIdentity) || (0 == userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		Vector<Template> finalList = new Vector<Template>();
		Vector<Template> list = null;
		boolean retval = false;

		try
		{
			this._setupUtil.setupWebCenterContext();
			this._setupUtil.validateProjectMgr(userIdentity);
		}		
		catch (WebCenterRemoteException ex)
		{
			this._setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}		
		
		try
		{
			final TemplateMgrDB tmDB = new TemplateMgrDB();
			list = new Vector<Template>();
			retval = tmDB.loadList(this._setupUtil.getWebCenterContext(), list, filterList);
			
			if ((list != null) && (list.size() > 0))
			{
				finalList = this._setupUtil.validateProjectListVisibility(userIdentity, list);
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			this._setupUtil.releaseConnections();
		}
		
		if (retval == true)
		{
			return finalList;
		}
		return null;
	}
	
    /**
     * Load the list of visible templates for the given user
     * @param userIdentity The user identity to make this change with
     * @param askedUserId The id of the user whose visible templates are loaded
     * @param filterList The filter list, if any, to search over
     * @return list of templates, if any, stored in Vector <Template>
     * @throws WebCenterRemoteException
     */
	@SuppressWarnings("unchecked")
    public Vector<Template> loadVisibleTemplatesForUser( String userIdentity, String askedUserId, Vector<Criteria> filterList ) throws WebCenterRemoteException 
	{
		if ((null == userIdentity) || (0 == userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		Vector<Template> finalList = new Vector<Template>();
		Vector<Template> list = null;
		boolean retval = false;
        User askedUser = null;

		try
		{
			this._setupUtil.setupWebCenterContext();
	   		//first, is this user is a project manager or admin?
			UserTMBean userTM = LocalBeanFinder.find(UserTMBean.class);
            askedUser = userTM.findByIdLocal(askedUserId);
            if (askedUser == null || !askedUser.isLoaded() || (!askedUser.isProjectManager() &&
            	!askedUser.hasAdminRole())) {
            	//doesn't make sense to continue
            	this._setupUtil.releaseConnections();
            	return null;
            }
		}		
		catch (WebCenterRemoteException ex)
		{
			this._setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}		
		
		try
		{
			final TemplateMgrDB tmDB = new TemplateMgrDB();
			list = new Vector<Template>();
			retval = tmDB.loadList(this._setupUtil .getWebCenterContext(), list, filterList);			
			if ((list != null) && (list.size() > 0))
			{
				MgrCompanyVisTMBean mgrCompVisTM = LocalBeanFinder.find(MgrCompanyVisTMBean.class);
				Vector<MgrCompanyVis> mgrCompVisList = mgrCompVisTM.findByUserID(userIdentity, askedUserId);
				// Groups visible to the asked user
				GroupMgrTMBean groupMgrTM = LocalBeanFinder.find(GroupMgrTMBean.class);
	            Vector<Group> visGroups = groupMgrTM.loadGroupsVisByUser(userIdentity, askedUserId, null);

	            // Validate Visibility
	            finalList = VisibilityUtils.validateProjectListVisibility(this._setupUtil.getWebCenterContext(), mgrCompVisList, visGroups, list, askedUser.hasAdminRole());
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			this._setupUtil.releaseConnections();
		}
		
		if (retval == true)
		{
			return finalList;
		}
		return null;
	}

    /**
     * Is the user permitted to view this template?
     * @param userIdentity The user identity to make this change with
     * @param template The template to check
     * @return true if the user can see it, else false
     * @throws WebCenterRemoteException
     */
    public boolean isTemplateVisible( String userIdentity, Project template ) throws WebCenterRemoteException 
	{
		if ((!StringUtils.checkForValue(userIdentity)))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		boolean templateVisible = false;
		
		try
		{
			this._setupUtil.setupWebCenterContext();
			templateVisible = this._setupUtil.analyzeTemplateVisibility(userIdentity, template);
		}		
		catch (WebCenterRemoteException ex)
		{
			throw ex;
		}		
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}		
		finally
		{
			this._setupUtil.releaseConnections();
		}		
		
		return templateVisible;
	}

    /**
     * Is the user a manager of the project
     * @param userIdentity The user identity to make this change with
     * @param project The project to check
     * @return true if the user manages it, else false
     * @throws WebCenterRemoteException
     */
	public boolean isProjectMgr( String userIdentity, Project project ) throws WebCenterRemoteException 
	{
		if ((!StringUtils.checkForValue(userIdentity)))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}        

        boolean result = false;

		try
		{
			this._setupUtil.setupWebCenterContext();
            result = this._setupUtil.isProjectMgr(userIdentity, project.getObjectID());
		}		
		catch (WebCenterRemoteException ex)
		{
			throw ex;
		}		
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}		
		finally
		{
			this._setupUtil.releaseConnections();
		}		
		
		return result;
	}

	/**
	 * Determine whether a group is an owner of a project
	 * 
	 * @param userIdentity the id of the user we should do this work for
	 * @param projectID the project id we are checking against
	 * @param groupID the group id we are checking to see if it owns the project
	 * @return true if the group owns the project, else false
     * @throws WebCenterRemoteException
     */
	 public boolean isGroupProjectMgr(String userIdentity, String projectID, String groupID) throws WebCenterRemoteException 
	 {
	        UserIdUtils.userIdCheck(userIdentity);
			if (!StringUtils.checkForValue(projectID))
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");
			if (!StringUtils.checkForValue(groupID))
			    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group Id parameter");
		
			boolean retval;		
			try
			{
			    this._setupUtil.setupWebCenterContext();
			    retval = false;   
			}
			catch (Exception ex)
			{
				this._setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try
			{
				final GroupDB groupDB = new GroupDB();
				
				retval = groupDB.isGroupOwnerOfProject(this._setupUtil.getWebCenterContext(), groupID, projectID);
			}
			catch (IllegalArgumentException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			finally
			{
				this._setupUtil.releaseConnections();
			}
			return retval;
	    }

	 /**
		 * Determine whether or not the user is a project manager for a project
		 * 
		 * @param userIdentity the id of the user we should do this work for
		 * @param projectID the project id to test on
		 * @param userID The user id to test
		 * @return true if the user is one of the project's managers
         * @throws WebCenterRemoteException
         */
		 public boolean isUserProjectMgr(String userIdentity, String projectID, String userID) throws WebCenterRemoteException 
		 {
		        UserIdUtils.userIdCheck(userIdentity);
		        if (!StringUtils.checkForValue(projectID))
					throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");
				if (!StringUtils.checkForValue(userID))
				    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
				
				boolean retval;		
				try
				{
				    this._setupUtil.setupWebCenterContext();
				    retval = false;   
				}
				catch (Exception ex)
				{
					this._setupUtil.releaseConnections();
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
				}				
				try
				{
				    ProjectMgrDB projMgrDB = new ProjectMgrDB();
				    Vector<String> pmUserIDs = projMgrDB.loadProjectPMUserIDs(this._setupUtil.getWebCenterContext(), projectID);
				    if (! VectorUtils.isEmptyOrNull(pmUserIDs) ){
				        if (pmUserIDs.contains(userID)){
				            // User manages the project
				            retval = true;
				        }
				    }
				}
				catch (IllegalArgumentException ex)
				{
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
				}
				catch (SQLException ex)
				{
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
				}
				catch (Exception ex)
				{
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
				}
				finally
				{
					this._setupUtil.releaseConnections();
				}
				return retval;
			}

}
