package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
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

@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {

	private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);
	
    protected EjbSetup _setupUtil = new EjbSetup();
    
    WcTaskTypeDB             taskTypeDB = new WcTaskTypeDB();
    WcTaskTypeMgrDB          taskTypeMgrDB = new WcTaskTypeMgrDB();
    
    @EJB ProjectWcTaskMgr projectWcTaskMgr = null;
    
    @EJB
    private IndexModifierBean indexModifier;

	public WcTaskTypeView findTaskTypeById(String userIdentity,String tasktypeID,
			boolean loadFullObject) throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		if (!IdGenerator.isIDFormat(tasktypeID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Task Type ID parameter");
		}

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateTaskManagementLicense();

			WcTaskTypeView taskTypeView = new WcTaskTypeView();
			
			WcTaskType taskType = new WcTaskType();
			taskTypeDB.load(_setupUtil.getWebCenterContext(), tasktypeID, taskType);

			if (taskType != null && taskType.isLoaded()) 
			{
			    // need to load xml
				if (loadFullObject) 
				{
				    // load other fields		               
	                byte[] workflowXML = taskTypeDB.loadWorkflowXML(_setupUtil.getWebCenterContext(), tasktypeID);
	                if (workflowXML != null)
	                {
	                    taskType.setWorkflowXML(workflowXML);
	                }
				    
	                byte[] docCreationXML = taskTypeDB.loadDocCreationSetupXML(_setupUtil.getWebCenterContext(), tasktypeID);
	                if (docCreationXML != null)
	                {
	                    taskType.setDocCreationConfigXML(docCreationXML);
	                }
	                
	                byte[] docRenderingXML = taskTypeDB.loadDocRenderingSetupXML(_setupUtil.getWebCenterContext(), tasktypeID);
	                if (docRenderingXML != null)
	                {
	                    taskType.setDocRenderingConfigXML(docRenderingXML);
	                }
	                
	                byte[] specLayoutXML = taskTypeDB.loadLayoutXML(_setupUtil.getWebCenterContext(), tasktypeID);
	                if (specLayoutXML != null)
	                {
	                    taskType.setLayoutXML(specLayoutXML);
	                }
	                
	                Vector<WcTaskTypeSpecification> specs = taskTypeDB.loadSpecifications(_setupUtil.getWebCenterContext(), tasktypeID);
	                if (!specs.isEmpty()) 
	                {
	                    taskType.setSpecifications(specs);
	                }	
	          
					//retrieve spec view
					Vector<WcTaskTypeSpecificationView> specListView = new Vector<WcTaskTypeSpecificationView>();
					taskTypeDB.loadSpecifications(_setupUtil.getWebCenterContext(), tasktypeID, specListView, null);
					if (!specListView.isEmpty()) 
					{
					    taskTypeView.setSpecList(specListView);
					}
					
	                Vector<WcTaskTypeChecklistItem> checkList = new Vector<WcTaskTypeChecklistItem>();
	                taskTypeDB.loadChecklist(_setupUtil.getWebCenterContext(), tasktypeID, checkList);
	                taskType.setChecklist(checkList);	 
	                
	                WcTaskTypeStatusMgrDB wcTaskTypeStatusMgrDB = new WcTaskTypeStatusMgrDB();
	                Vector<WcTaskTypeStatus> statusList = new Vector<WcTaskTypeStatus>();
	                wcTaskTypeStatusMgrDB.loadTaskTypeStatusList(_setupUtil.getWebCenterContext(), tasktypeID, statusList);
	                if (statusList != null)
	                {
	                    taskType.setStatusList(statusList);
	                }
				}	
			}
			
	        if (taskType == null || taskType.isLoaded() == false)
	        {
	            // object not found
	            return null;
	        }
			
			taskTypeView.setTaskType(taskType);
			

			return taskTypeView;

		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally 
		{
			_setupUtil.releaseConnections();
		}
	}
	
	public WcTaskType findTaskTypeByName(String userIdentity, String name)
									throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		if (null == name || 0 == name.length())
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid task type name parameter");
		}

		WcTaskType object = new WcTaskType();
		
		try
		{
			try
			{
				_setupUtil.setupWebCenterContext();
			} 
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
						ex.getMessage());
			}

			try
			{
				_setupUtil.validateTaskManagementLicense();
			}catch (WebCenterRemoteException ex) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
			}

			object = taskTypeDB.findByName(_setupUtil.getWebCenterContext(), name);

			if (object == null || !object.isLoaded())
			{
				// object not found
				return null;
			}

		} catch(IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (SQLException ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally
		{
			_setupUtil.releaseConnections();
		}
		return object;
	}

	public boolean isTaskTypeInUse(String userIdentity, String taskTypeID)
			throws WebCenterRemoteException 
	{
		UserIdUtils.userIdCheck(userIdentity);
		if (null == taskTypeID || 0 == taskTypeID.length()) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid task type ID parameter");
		}
		boolean isTaskTypeInUse = false;
		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

			}

			try {
				
				isTaskTypeInUse = taskTypeDB.isTaskTypeInUse(
										_setupUtil.getWebCenterContext(), taskTypeID);

			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return isTaskTypeInUse;
	}

	public void updateSpecificationsOfTaskType(String userIdentity,
			Vector<String> specRemListID,
			Vector<WcTaskTypeSpecification> specAddList, String taskTypeID)
			throws WebCenterRemoteException {
		
	    if (null == userIdentity || 0 == userIdentity.length()) 
	    {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        }
		if (null == taskTypeID || 0 == taskTypeID.length()) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid task type ID parameter");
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
                SubTransaction transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
                try {
                
                    try {
                    
                        // remove all marked for deletion
                        WcTaskTypeSpecificationDB specDB = new WcTaskTypeSpecificationDB();
                        
                        if (specRemListID != null && specRemListID.size() > 0)
                        {
                            taskTypeMgrDB.removeTaskTypeSpecifications(_setupUtil.getWebCenterContext(),
                                    specRemListID, taskTypeID);
                        }
                        
                        // adjust index of new inserted items
                        int maxDisplayOrder = specDB.getLatestDisplayOrder(_setupUtil.getWebCenterContext(), taskTypeID);
                        maxDisplayOrder = maxDisplayOrder + 1;
                        if (specAddList != null && specAddList.size() > 0)
                        {
                            for (int i = 0; i < specAddList.size(); i++)
                            {
                                WcTaskTypeSpecification object = specAddList.elementAt(i);
                                object.setDisplayOrder(i + maxDisplayOrder);
                            }
                        }
                        
                        // add new one
  
                        if (specAddList != null && specAddList.size() > 0)
                        {
                            taskTypeMgrDB.addTaskTypeSpecifications(_setupUtil.getWebCenterContext(),
                                    specAddList, taskTypeID);
                        }
                        
                        transaction.commit();

                    }catch (IllegalArgumentException ex) 
                    {
                        doRollback = true;
                        log.log(Level.SEVERE,ex.getMessage(),ex);
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    }
                    catch (SQLException ex) 
                    {
                        doRollback = true;
                        log.log(Level.SEVERE,ex.getMessage(),ex);
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } 
                    catch (Exception ex) 
                    {
                        doRollback = true;
                        log.log(Level.SEVERE,ex.getMessage(),ex);
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                    finally 
                    {
                        if (doRollback == true) 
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
                } finally {
                    transaction.close();
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE,"Problem with transaction",e);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }

            try {
            	indexModifier.modifyTasksByTasktypeId(_setupUtil.getWebCenterContext(), taskTypeID);
            } catch (Exception e) {
            	log.log(Level.SEVERE,e.getMessage(),e);
			}
		} finally 
		{
			_setupUtil.releaseConnections();
		}
		
	}
	
    @WCRUser
	public ProjectWcTask createTaskOfType(String userIdentity, ProjectWcTask task,
                                          String taskTypeName)
            throws WebCenterRemoteException {
    	AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		Operator operator = new Operator(aco);
        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
            	log.log(Level.SEVERE,ex.getMessage(),ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

            }
            boolean doRollback = false;
            ProjectWcTask newWcTask = null;
            try 
            {
              	_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1); // check access
              	_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 7); // check access
			} 
            catch (WebCenterRemoteException ex) 
            {
                throw ex;
            }
            catch (Exception ex) {
            	log.log(Level.SEVERE,ex.getMessage(),ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } 
            try {
            	
            	AppContext ctx = _setupUtil.getWebCenterContext();
            	SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());

            	try {
	                try {

	                    // try to figure out task name
	                    if (!StringUtils.checkForValue(task.getName()))
	                    {
	                    	task.setName(ProjectWcTaskMgr.figureOutTaskName(ctx,task.getProjectID(),taskTypeName));
	                    }
	                    
	                    newWcTask = projectWcTaskMgr.createTaskOfType(ctx, task, 
	                    		task.getTaskTypeID(), task.getProjectID(), operator);
	                    
	                } catch (IllegalArgumentException ex) {
	                    doRollback = true;
	                    log.log(Level.SEVERE,ex.getMessage(),ex);
	                    throw new WebCenterRemoteException(
	                            GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	                } catch (SQLException ex) {
	                    doRollback = true;
	                    log.log(Level.SEVERE,ex.getMessage(),ex);
	                    throw new WebCenterRemoteException(
	                            GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	                } catch (Exception ex) {
	                    doRollback = true;
	                    log.log(Level.SEVERE,ex.getMessage(),ex);
	                    throw new WebCenterRemoteException(
	                            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	                } finally {
	                    if (doRollback == true) {
	                        try {
	                            transaction.rollback();
	                        } catch (Exception ex2) {
	                            log.log(Level.SEVERE,ex2.getMessage(),ex2);
	                        }
	                    }
	                }
				} finally {
					transaction.close();
				}
            } catch (SQLException e) {
            	log.log(Level.SEVERE,"Problem with transaction",e);
            	throw new WebCenterRemoteException(
                         GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
            
            try {
            	indexModifier.addTask(_setupUtil.getWebCenterContext(), newWcTask.getObjectID());
            }catch (Exception e) {
            	log.log(Level.SEVERE,e.getMessage(),e);
			}

            return newWcTask;
        } finally {
            _setupUtil.releaseConnections();
        }
    }
    
	public ProjectWcTaskThread findProjWcTaskThread(String userIdentity,String projectId,String taskId) 
			throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		if (null == projectId || 0 ==  projectId.length())
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid project ID parameter");
		}
		if (null == taskId || 0 == taskId.length())
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid task ID parameter");
		}

		ProjectWcTaskThread object = new ProjectWcTaskThread();
		try
		{
			try
			{
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}


			try
			{
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex)
			{
				throw ex;
			} catch (Exception ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try
			{
				ProjectWcTaskThreadDB db = new ProjectWcTaskThreadDB();
				object = db.findProjWcTaskThread(_setupUtil.getWebCenterContext(), projectId, taskId, false);
			} catch (IllegalArgumentException ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			if (object == null || !object.isLoaded())
			{
				return null;
			}

		} finally
		{
			_setupUtil.releaseConnections();
		}
		return object;
	}
	
	public Vector<ProjectWcTaskThreadMessageView> loadMessagesByPage(String userIdentity,
		            String projectId, String taskId, String threadId, int page, int pageSize)
		            throws WebCenterRemoteException
		    {
		    	if (null == userIdentity || 0 ==  userIdentity.length())
				{
					log.log(Level.SEVERE,"Invalid User Identity parameter");
					throw new WebCenterRemoteException(
							GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Invalid User Identity parameter");
				}
				
		        Vector<ProjectWcTaskThreadMessageView> list = new Vector<ProjectWcTaskThreadMessageView>();
		        try
		        {
		            try
		            {
		                _setupUtil.setupWebCenterContext();
		                _setupUtil.validateProject(userIdentity, projectId, (short) 1); // check access
		                
		            } 
		            catch (SQLException ex)
		            {
		            	log.log(Level.SEVERE,ex.getMessage(),ex);
		                throw new WebCenterRemoteException(
		                        GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		            } 
		            catch (WebCenterRemoteException ex) 
		            {
		                throw ex;
		            }
		            catch (Exception ex) {
		            	log.log(Level.SEVERE,ex.getMessage(),ex);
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
		            	ProjectWcTaskThreadMessageMgrDB dbMgr = new ProjectWcTaskThreadMessageMgrDB();
		            	dbMgr.loadProjectTaskThreadMessagesViewByPage(_setupUtil.getWebCenterContext(), projectId, taskId, threadId, list, page, pageSize);

		            } catch (IllegalArgumentException ex)
		            {
		            	log.log(Level.SEVERE,ex.getMessage(),ex);
		                throw new WebCenterRemoteException(
		                        GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		            } 
		            catch (WebCenterRemoteException ex)
		            {
		                throw ex;
		            }
		            catch (SQLException ex)
		            {
		            	log.log(Level.SEVERE,ex.getMessage(),ex);
		                throw new WebCenterRemoteException(
		                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		            } 
		            catch (Exception ex)
		            {
		            	log.log(Level.SEVERE,ex.getMessage(),ex);
		                throw new WebCenterRemoteException(
		                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		            }
		            if (list == null || list.size() <= 0) 
		            {
		               return null;
		            }
		        } finally 
		        {
		            _setupUtil.releaseConnections();
		        }
		        return list;
		    }

}
