package com.dorviza.webcenter.src.root;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.AttributeErrorTags;
import com.dorviza.webcenter.exceptions.DocRefException;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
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

// Facade bean for task management operations.
@Stateless(mappedName="webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
// transactions are managed by the bean itself
@TransactionManagement(value=TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {

	private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);

	protected EjbSetup _setupUtil = new EjbSetup();	
	ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
	ProjectGroupMemberMgrDB _groupMemberMgrDB = new ProjectGroupMemberMgrDB();
	ProjectUserMemberMgrDB _userMemberMgrDB = new ProjectUserMemberMgrDB();

	@EJB
	ProjectWcTaskMgr projectWcTaskMgr = null;

	@EJB private IndexModifierBean indexModifier;

	public ProjectWcTask save(String userIdentity, ProjectWcTask task) throws ProjectWcTaskException, WebCenterRemoteException {
		// 1. perform parameter check
		// 2. authenticate the user
		// 3. check the caller's rights on the task
		// 4. open connection and delegate to business logic method
		// 5. close connection
		// 6. return result

		if(null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if(null == task) {
			log.log(Level.SEVERE, "No project task specified");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No project task specified");
		}

		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null)
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
				"You do not have permission to perform this action.");
		Operator operator = new Operator(aco);
		String userID = operator.getUserID();

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch(WebCenterRemoteException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw ex;
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			AppContext ctx = _setupUtil.getWebCenterContext();

			// check that the user may modify the task within the project
			ProjectWcTask origTask = new ProjectWcTask();
			try {
				_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);
				
				taskDB.load(ctx, task.getObjectID(), origTask);

				try {
					_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 7);
				} catch(WebCenterRemoteException ex) {
					if(null == ex.getErrorCode() || false == ex.getErrorCode().equalsIgnoreCase("PERMISSION_DENIED_TAG")) {
						throw ex;
					} else {
						// original or new owner is group, check its members to see if user is a member
						boolean isOwner = isUserTaskAssignee(userIdentity, task, userID);

						/**
						 * if neither the original nor the new task owner is a group
						 * check whether or not user is the assignee of the task
						 */
						if(false == isOwner && false == origTask.isOwnerGroup()) {
							isOwner = !task.isOwnerGroup() && userID.equalsIgnoreCase(task.getOwnerID());
						}

						// if user is not the assignee of the original or modified task, deny the operation
						if(false == isOwner) { 
							throw ex;
						}												
					}
				}
			}
			catch(WebCenterRemoteException ex) {
				throw ex;
			}
			catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;			
			boolean dbInsert = false;
			ProjectWcTaskException taskException = null;
			
			try {
				if (ctx.getConnection() == null){
					_setupUtil.setupWebCenterContext();
				}
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						if(null == origTask || origTask.isLoaded() == false) {
							origTask = null;
							dbInsert = true;
						}
						projectWcTaskMgr.doSaveProjectWcTask(ctx, task, task.getProjectID(), origTask, operator, userIdentity);
					} catch (ProjectWcTaskException taskEx) {
						log.log(Level.INFO, taskEx.getMessage());
						taskException = taskEx;
					} catch(DocRefException ex) {				
						log.log(Level.SEVERE, ex.getMessage(), ex);
						taskException = new ProjectWcTaskException(AttributeErrorTags.DOC_REF_SPEC_UPDATE_VERSION_ERROR, ex.getAttributeId());				
					} catch(IllegalArgumentException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch(WebCenterRemoteException ex) {				
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw ex;
					} catch(SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch(Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if(doRollback) {
							try {
								transaction.rollback();
							} catch(Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}				
				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// tasks of project templates are not indexed
			try {
				if(new TemplateDB().isProjectTemplate(ctx, task.getProjectID()) == false) {					
					if(task.doRegenerateProjectIndeces() == true) {					
						indexModifier.modifyTaskByProjId(_setupUtil.getWebCenterContext(), task.getProjectID());
					} else {					
						if(dbInsert)
							indexModifier.addTask(ctx, task.getObjectID());					
						else
							indexModifier.modifyTask(ctx, task.getObjectID());
						Vector<String> regenrateTaskIDs = task.getReassignedTaskIDs();
						if(false == VectorUtils.isEmptyOrNull(regenrateTaskIDs)) {
							Iterator<String> origTaskIt = regenrateTaskIDs.iterator();
							while(origTaskIt.hasNext()) {
								String curTaskID = origTaskIt.next();
								indexModifier.modifyTask(ctx, curTaskID);
							}
						}
					}					
				}
			} catch(Exception e1) {				
				log.log(Level.SEVERE, e1.getMessage(), e1);				
			} finally {
				if(taskException != null)
					throw taskException;
			}
		} finally {
			_setupUtil.releaseConnections();
		}

		return task;
	}

	// like save() above, but with group manager checks only
	public ProjectWcTask save_GTMchecksOnly(String userIdentity, ProjectWcTask task, String groupID,
			String oldAssignee, boolean oldAssigneeIsGroup,
			String newAssignee, boolean newAssigneeIsGroup) throws ProjectWcTaskException, WebCenterRemoteException {
		// 1. perform parameter check
		// 2. authenticate the user
		// 3. check if newAssignee has a role within project
		// 3. check if caller has GM role within groupID and newAssignee is a member
		// 4. open connection and delegate to business logic method
		// 5. close connection
		// 6. return result

		if(null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if(null == task) {
			log.log(Level.SEVERE, "No project task specified");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No project task specified");
		}
		
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		
		if (aco == null)
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
					"You do not have permission to perform this action.");
		Operator operator = new Operator(aco);

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch(WebCenterRemoteException ex) {
				throw ex;
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			AppContext ctx = _setupUtil.getWebCenterContext();

			// check if user has GM role within the group, old & new task assignee are members of the group
			// and new assignee is a project member
			ProjectWcTask origTask = new ProjectWcTask();
			try {

				// caller must be GM within groupID
				_setupUtil.validateUserIsGroupManager(userIdentity, groupID);

				// old assignee, if a user, must be a group member
				if(false == oldAssigneeIsGroup)
					_setupUtil.isUserGroupMember(oldAssignee, groupID);

				// new assignee, if a user, must be a group member
				if(false == newAssigneeIsGroup)
					_setupUtil.isUserGroupMember(newAssignee, groupID);

				// new assignee must be a project member
				if(newAssigneeIsGroup) {
					if(!_groupMemberMgrDB.isGroupProjectMember(ctx, task.getProjectID(), newAssignee, true)) {
						throw new WebCenterRemoteException("GROUP_NOT_PRJMEMBER", newAssignee);
					}
				}
				else {
					if(!_userMemberMgrDB.isUserProjectMember(ctx, task.getProjectID(), newAssignee, true)) {
						throw new WebCenterRemoteException("USER_NOT_PRJMEMBER", newAssignee);
					}
				}

				task.setOwner(newAssignee, newAssigneeIsGroup);	// adopt latest parameters
				
				taskDB.load(ctx, task.getObjectID(), origTask);
			}
			catch(WebCenterRemoteException ex) {
				throw ex;
			}
			catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;
			boolean dbInsert = false;
			ProjectWcTaskException taskException = null;
			
			try {
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						if(null == origTask || origTask.isLoaded() == false) {
							origTask = null;
							dbInsert = true;
						}
						projectWcTaskMgr.doSaveProjectWcTask(ctx, task, task.getProjectID(), origTask, operator, userIdentity);
					} catch (ProjectWcTaskException taskEx) {
						log.log(Level.INFO, taskEx.getMessage());
						taskException = taskEx;
					} catch(IllegalArgumentException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch(WebCenterRemoteException ex) {				
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw ex;
					} catch(SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch(Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if(doRollback) {
							try {
								transaction.rollback();
							} catch(Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// tasks of project templates are not indexed
			try {
				if(new TemplateDB().isProjectTemplate(ctx, task.getProjectID()) == false) {					
					if(task.doRegenerateProjectIndeces() == true) {					
						indexModifier.modifyTaskByProjId(_setupUtil.getWebCenterContext(), task.getProjectID());					
					} else {					
						if(dbInsert)
							indexModifier.addTask(ctx, task.getObjectID());					
						else
							indexModifier.modifyTask(ctx, task.getObjectID());
						Vector<String> regenrateTaskIDs = task.getReassignedTaskIDs();
						if(false == VectorUtils.isEmptyOrNull(regenrateTaskIDs)) {
							Iterator<String> origTaskIt = regenrateTaskIDs.iterator();
							while(origTaskIt.hasNext()) {
								String curTaskID = origTaskIt.next();
								indexModifier.modifyTask(ctx, curTaskID);
							}
						}
					}					
				}
			} catch(Exception e1) {				
				log.log(Level.SEVERE, e1.getMessage(), e1);				
			} finally {
				if(taskException != null)
					throw taskException;
			}
		} finally {
			_setupUtil.releaseConnections();
		}

		return task;
	}

	// [read-only operation][no indeces]
	public Vector<AttributeValueView> loadAttributesViewByTask(String userIdentity, String projectId, String taskId, Vector<Criteria> filterList)
	throws WebCenterRemoteException
	{
		// 1. perform parameter check
		// 2. authenticate the user
		// 3. open connection and delegate to business logic method
		// 4. close connection
		// 5. return result
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch(WebCenterRemoteException ex) {
				throw ex;
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				ProjectWcTaskSpecificationMgrDB attrMgrDB = new ProjectWcTaskSpecificationMgrDB();
				return (Vector)attrMgrDB.loadAttributesViewByTask(_setupUtil.getWebCenterContext(), projectId, taskId, null, filterList);
			} catch(IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	public Vector<AttributeValueView> loadAttributesByAttributeIDs(String userIdentity, String projectId, String taskID, Collection<String> attrIDs)
	throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		if(!IdGenerator.isIDFormat(taskID)) {
			String message = "Invalid User Identity parameter";
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, message);
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateTaskManagementLicense();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);

			ProjectWcTaskSpecificationMgrDB taskSpecMgrDB = new ProjectWcTaskSpecificationMgrDB();
			Hashtable<String, BaseAttrValue> attributeValues = taskSpecMgrDB.findTaskSpecByAttIDs(_setupUtil.getWebCenterContext(), projectId, taskID, attrIDs);
			return BackEndAttributeUtil.convertValuesToList(attributeValues, attrIDs);
		} catch(WebCenterRemoteException ex) {
			log.log(Level.SEVERE, "Failed to load the attributes of task " + taskID + ": " + ex.getMessage(), ex);
			throw ex;
		} catch(Exception ex) {
			log.log(Level.SEVERE, "Failed to load the attributes of task " + taskID + ": " + ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	// [read-only operation][no indeces]
	public Map<String,Vector<AttributeValueView>> loadAttributesViewByTasks(String userIdentity, Vector<String> taskIds, Vector<String> attrIds) 
	throws WebCenterRemoteException
	{
		// 1. perform parameter check
		// 2. authenticate the user
		// 3. open connection and delegate to business logic method
		// 4. close connection
		// 5. return result
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch(WebCenterRemoteException ex) {
				throw ex;
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			HashMap<String,Vector<AttributeValueView>> list = new HashMap<String,Vector<AttributeValueView>>();

			try {
				ProjectWcTaskSpecificationMgrDB attrMgrDB = new ProjectWcTaskSpecificationMgrDB();
				attrMgrDB.loadAttributesViewByTasks(_setupUtil.getWebCenterContext(), taskIds, attrIds, list);
			} catch(IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			if(list == null || list.size() <= 0)
				return null;
			else
				return list;
		} finally {
			_setupUtil.releaseConnections();
		}		
	}

}
