package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.cache.SignedWorkflowCache;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(mappedName="webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable
{
	 /** The Logger */
	 private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);

	 protected EjbSetup _setupUtil = new EjbSetup();

	 /** Database access layer */
	 ProjectWcTaskMgrDB projectWCTaskMgrDB = new ProjectWcTaskMgrDB();

	/**
	 * Whether the user belongs to a group that is assigned, by someone else, to the
	 * role owning the task in the task's project.
	 */
	private boolean isUserIndirectTaskAssignee(String userIdentity, ProjectWcTask task, String userID)
			throws SQLException, Exception{
	 boolean res = false;

	 if (task.isOwnerGroup()) {
		 Group groupTaskOwner = new Group();
		 (new GroupDB()).load(_setupUtil.getWebCenterContext(), task.getOwnerID(), groupTaskOwner);
		 if((groupTaskOwner == null)||(!groupTaskOwner.isLoaded()) || (!groupTaskOwner.isRole())) {
			 return res;
		 }

		 Vector<UserInGroup> groups = new Vector<UserInGroup>();
		 (new UserDB()).loadGroupList(_setupUtil.getWebCenterContext(),userID, groups);

		 HashSet<String> userGroups = new HashSet<String>();
		 if (groups != null) {
			 for (UserInGroup group : groups) {
				    userGroups.add(group.getGroupID());
			 }
		 }

		 Vector<ProjectGroupMember> members = new Vector<ProjectGroupMember>();
		 (new ProjectDB()).loadProjectGroupMembers(
				 _setupUtil.getWebCenterContext(),
				 task.getProjectID(),
				 members,
				 null,
				 true);
		 if(members != null) {
			 for(ProjectGroupMember member : members) {
				 if ( (member.getRoleID()        != null && member.getRoleID().equals(task.getOwnerID())) &&
				      (member.getAssigneeID()    != null && !member.getAssigneeID().equals(userID)) &&
				      (userGroups.contains(member.getGroupMemberID())) ) {
					 res = true;
					 break;
				 }
			 }
		 }
	 }
 	 return res;
 }
	
	/**
	 * Whether users from the specified group own tasks of the specified project.
	 * @param userIdentity - identity of the user
	 * @param projectID - ID of the project
	 * @param groupID - ID of the group
	 * @throws WebCenterRemoteException if an error occurs
	 */
	 public boolean isUserFromGroupTaskOwner(String userIdentity, String projectID, String groupID)
	        throws WebCenterRemoteException
	    {
	        UserIdUtils.userIdCheck(userIdentity);

               if ( groupID == null || 0 == groupID.length() ) {
                   throw new WebCenterRemoteException(
                       GeneralErrorTags.INVALIDPARAMETER_TAG,
                       "Invalid task type ID parameter");
               }

	        boolean res = false;
	        try
	        {
	            try
	            {
	                _setupUtil.setupWebCenterContext();
	            }
	            catch (SQLException ex)
	            {
	                throw new WebCenterRemoteException(
	                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
	            }
	            try
	            {
	                _setupUtil.validateTaskManagementLicense();
	            }
	            catch (WebCenterRemoteException ex)
	            {
	                throw ex;
	            }
	            catch (Exception ex)
	            {
	                throw new WebCenterRemoteException(
	                    GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
	            }
	            try
	            {
	                res = this.projectWCTaskMgrDB.isUsersFromGroupOwnerOfProjectTasks(
	                    _setupUtil.getWebCenterContext(), projectID, groupID);
                       return(res);
			}
	            catch (IllegalArgumentException ex)
                    {
	                throw new WebCenterRemoteException(
	                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	            }
	            catch (SQLException ex)
	            {
	                throw new WebCenterRemoteException(
	                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	            }
	            catch (Exception ex)
	            {
	                throw new WebCenterRemoteException(
	                    GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
	            }
			}
	        finally
	        {
                    this._setupUtil.releaseConnections();
	        }
	    }

  /**
     * Returns the list of tasks owned by the specified user
     */
    public Vector<ProjectWcTaskView> loadUserTaskOwnerList(
            String userIdentity, String userID)
        throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);

        if ( null == userID || 0 == userID.length() )
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid task type ID parameter");

        Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
            }
            try
            {
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            try
            {
                list = this.projectWCTaskMgrDB.loadOwnTaskList(_setupUtil.getWebCenterContext(), userID);
                return(list);
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
        {
            this._setupUtil.releaseConnections();
        }
}

   /**
     * Reassigns the tasks owned by the old task owner to the new task owner,
     * within a transaction. Requires project manager rights.
     */
    public void reassignTaskOwnershipByOwner(String userIdentity,
    		String oldTaskOwnerId, String newTaskOwnerId)
        throws WebCenterRemoteException
    {
        if ( null == userIdentity || 0 == userIdentity.length() )
        {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }


        try
        {
        	try
            {
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateProjectMgr(userIdentity);
            }
        	catch (WebCenterRemoteException ex)
	        {
	            throw ex;
	        }
	        catch (Exception ex)
	        {
	            throw new WebCenterRemoteException(
	                GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }

            boolean doRollback = false;
            try
    	    {
                _setupUtil.validateTaskManagementLicense();
    	    }
    	    catch (WebCenterRemoteException ex)
    	    {
    	    	throw ex;
    	    }
        	catch (Exception ex)
    	    {
    	        throw new WebCenterRemoteException(
    	            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    	    }


            try
            {
                AppContext ctx = _setupUtil.getWebCenterContext();
                SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
            	try
            	{
            		try
    	            {
            			this.projectWCTaskMgrDB.reassignTaskOwnershipByOwner(_setupUtil.getWebCenterContext(),
            					oldTaskOwnerId, newTaskOwnerId);
    	                transaction.commit();
    	            }
		            catch (IllegalArgumentException ex)
		            {
		                doRollback = true;
		                throw new WebCenterRemoteException(
		                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		            } catch (SQLException ex)
		            {
		                doRollback = true;
		                throw new WebCenterRemoteException(
		                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		            } catch (Exception ex)
		            {
		                doRollback = true;
		                throw new WebCenterRemoteException(
		                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		            }
		            finally
		            {
		                if (doRollback)
		                {
		                    try
		                    {
		                        transaction.rollback();
		                    }
		                    catch (Exception ex2)
		                    {
		                        log.log(Level.SEVERE,ex2.getMessage(),ex2);
		                    }
		                }
		            }
                }
            	finally {
                    transaction.close();
            	}
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, "Problem with transaction", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }
         }
        finally
        {
            this._setupUtil.releaseConnections();
        }
   }

  /**
     * Returns the list of tasks owned by users from the specified group
     */
    public Vector<ProjectWcTaskView> loadUserByGroupTaskOwnerList(
            String userIdentity, String groupID)
        throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);

        if ( null == groupID || 0 == groupID.length() )
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid task type ID parameter");

        Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            try
            {
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            try
            {
                list = this.projectWCTaskMgrDB.loadUsersFromGroupOwnTaskList(_setupUtil.getWebCenterContext(), groupID);
                return(list);
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
        {
            this._setupUtil.releaseConnections();
        }
    }

  public Vector<ProjectWcTaskView> loadWcTasksByIds(String userIdentity,
          Vector<String> taskIdList) throws WebCenterRemoteException {
	  return loadWcTasksByIds(userIdentity, taskIdList, true);
  }

  public Vector<ProjectWcTaskView> loadWcTasksByIds(String userIdentity,
            Vector<String> taskIdList, boolean orderByName)
        throws WebCenterRemoteException
    {
        if ( null == userIdentity || 0 == userIdentity.length() )
        {
            throw new WebCenterRemoteException(
                GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
	        try
	        {
	            _setupUtil.validateTaskManagementLicense();
	        }
	        catch (WebCenterRemoteException ex)
	        {
	            throw ex;
	        }
	        catch (Exception ex)
	        {
	            throw new WebCenterRemoteException(
	                GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }
            Vector<ProjectWcTaskView> permittedTasks = new Vector<ProjectWcTaskView>();
            Vector<ProjectWcTaskView> tasks = new Vector<ProjectWcTaskView>();
            try
            {
                this.projectWCTaskMgrDB.loadWcTasksByIds(_setupUtil.getWebCenterContext(),
                        taskIdList, tasks );
                Vector<Project> projectList = new Vector<Project>();
                for (int i = 0; i < tasks.size(); i++) {
                     Project p = new Project();
                     p.setObjectID(tasks.elementAt(i).getProjectID());
                     projectList.addElement(p);
                }
                Vector<Project> permittedProjectList = _setupUtil.validateProjectList(userIdentity,
                                       projectList, (short) 1);

                Hashtable<String, String> permittedProjects = new Hashtable<String, String>();
                for (int i = 0; i < permittedProjectList.size(); i++) {
                     String projId = permittedProjectList.elementAt(i).getObjectID();
                     permittedProjects.put(projId, projId);
                }
                for (int i = 0; i < tasks.size(); i++) {
                     if (null != permittedProjects.get(tasks.elementAt(i).getProjectID() )) {
                         permittedTasks.add(tasks.elementAt(i));
                     }
                }

                // Unless ordered by name, multiple matches are returned
                // in the same order as their IDs have been provided in taskIdList
                if (permittedTasks != null && permittedTasks.size() > 1 && !orderByName) {
                	// loop through permittedTasks and hash them by their IDs
                	Hashtable<String, ProjectWcTaskView> lookup = new Hashtable<String, ProjectWcTaskView>();
                	for (int i = 0; i < permittedTasks.size(); i++) {
                		ProjectWcTaskView task = permittedTasks.elementAt(i);
                		if (task.isDeleted()) {
                			continue;
                		}
                		lookup.put(task.getObjectID(), task);
                	}

                	// loop through taskIdList to populate a new version of the permittedTasks vector
                    permittedTasks = new Vector<ProjectWcTaskView>();
                    for (int i = 0; i < taskIdList.size(); i++) {
                    	Object o = lookup.get(taskIdList.get(i));
                    	if (o != null) {
                    		permittedTasks.add((ProjectWcTaskView) o);
                    	}
                    }
                }
                return permittedTasks;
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
        }
        finally
            {
                this._setupUtil.releaseConnections();
            }
    }

  public Vector<ProjectWcTaskView> loadWcTasksByIds_NoPermissionsCheck(String userIdentity,
          Vector<String> taskIdList) throws WebCenterRemoteException {
	  return loadWcTasksByIds_NoPermissionsCheck(userIdentity, taskIdList, null);
  }

    public Vector<ProjectWcTaskView> loadWcTasksByIds_NoPermissionsCheck(String userIdentity,
            Vector<String> taskIdList, TaskLoadCriteria criteria)
        throws WebCenterRemoteException
    {
	    // Verify userIdentity parameter
	    if ( null == userIdentity || 0 == userIdentity.length() )
	      // if invalid
	      throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG,
	              "Invalid User Identity parameter");

        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
            try
            {
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
	        catch (Exception ex)
	        {
	            throw new WebCenterRemoteException(
	                GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }

            Vector<ProjectWcTaskView> tasks = new Vector<ProjectWcTaskView>();
            try
            {
                this.projectWCTaskMgrDB.loadWcTasksByIds(_setupUtil.getWebCenterContext(),
                        taskIdList, tasks, criteria);
                projectWCTaskMgrDB.loadRoleAssignmentsForTaskViewList(_setupUtil.getWebCenterContext(), tasks);
                return tasks;
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
        {
            this._setupUtil.releaseConnections();
        }
    }

	 public Vector<ProjectWcTaskView> loadTaskOwnerRoleAssignmentData(String userIdentity,
        Vector<ProjectWcTaskView> sourceTaskViewList)
    throws WebCenterRemoteException
    {
        if ( null == userIdentity || 0 == userIdentity.length() )
        {
            throw new WebCenterRemoteException(
                GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if ( VectorUtils.isEmptyOrNull( sourceTaskViewList ) )
        {
            return sourceTaskViewList;
        }

        UserIdUtils.userIdCheck(userIdentity);

        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
            try
            {
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try
            {
                projectWCTaskMgrDB.loadRoleAssignmentsForTaskViewList(_setupUtil.getWebCenterContext(), sourceTaskViewList);
                return sourceTaskViewList;
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
        {
            this._setupUtil.releaseConnections();
        }
    }

   /**
     * Loads the ProjectWcTaskView object for a given ID
     */
    public ProjectWcTaskView loadProjectWcTaskViewById(String userIdentity, String taskId)
        throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);


        if (!StringUtils.checkForValue(taskId))
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG,
                "Invalid Project ID parameter");

        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
            try
            {
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            ProjectWcTaskView task = new ProjectWcTaskView();

            try
            {
                this.projectWCTaskMgrDB.loadWcTaskById(_setupUtil.getWebCenterContext(), taskId, task);
                return task;
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
        {
            this._setupUtil.releaseConnections();
        }
    }

    public boolean hasAdvancedTaskManagementLicense(String userIdentity)
            throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        }

        //Check if the identity is valid
        AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
        if (aco == null) {
            //Detected an invalid identity
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        }

        return TaskManagementLicense.hasAdvancedTaskManagementLicense();
    }

    public boolean hasTaskManagementLicense(String userIdentity)
        throws WebCenterRemoteException
    {
        if (!StringUtils.checkForValue(userIdentity))
        {
            throw new WebCenterRemoteException(
                GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        //Check if the identity is valid
        AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
        if (aco == null)
        {
            //Detected an invalid identity
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        }

        return TaskManagementLicense.hasTaskManagementLicense();
    }

    public boolean hasSignedWorkflows()
            throws WebCenterRemoteException
    {
        try
        {_setupUtil.setupWebCenterContext();
            return SignedWorkflowCache.hasSignedWorkflows(_setupUtil.getWebCenterContext());
        }
        catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
       finally
        {
            this._setupUtil.releaseConnections();
        }
    }
}
