package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.SignedWorkflowCache;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Session Bean implementation class ProjectWcTaskMgrTMBean.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {
	private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);
	
	/**
	 * Holds the per-call context and connections; every public method calls releaseConnections on
	 * it in a finally block, so nothing stays open between calls on this stateless bean.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	
	ProjectWcTaskMgrDB projectWCTaskMgrDB = new ProjectWcTaskMgrDB();

	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#loadProjectWcTaskDocuments(String, String, String, Vector, boolean)
	 */
	@Override
	public Vector<com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView> loadProjectWcTaskDocuments(String userIdentity, String projectId, String taskId, Vector<Criteria> filterList, boolean orderByDocName) throws WebCenterRemoteException {
		// An empty identity is rejected the same way as null, before any context or connection is
		// set up.
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			try {
				// The context is set up before project and license validation and before any DB
				// call in this method.
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			}
			catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			catch (WebCenterRemoteException e)
			{
				// Rethrown as is so its own tag survives; without this clause the generic catch
				// below would rewrap it as UNKNOWN_EXCEPTION.
				throw e;
			}
			catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} 
			catch (WebCenterRemoteException e)
			{
				throw e;
			} 
			catch (Exception e )
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}

			// list holds every document the DB returns; finalList keeps only those whose version
			// validation succeeds.
			final Vector<ProjectWcTaskDocVersionView> list = new Vector<>();
			final Vector<ProjectWcTaskDocVersionView> finalList = new Vector<>();

			try {
				projectWCTaskMgrDB.loadTaskDocuments(_setupUtil.getWebCenterContext(), projectId, taskId, list, filterList, orderByDocName);
	
				//sanity checks
				if (list != null && list.size() > 0) {

					FetchHandler fh = new FetchHandler();
					final FetchResult<Void> fetchResult = FetchResult.nop();
					final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
					
					for (int i=0; i < list.size(); i++) {
						// The consumer runs later, during loadAllAndGet, so it needs its own final
						// copy of the index rather than the loop variable.
						final int index = i;
						// One ordering slot per document, taken in list order, so finalList keeps
						// the DB order whatever order the validations complete in.
						final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
						// A document whose validation errors is skipped through its slot instead
						// of failing the whole call.
						_setupUtil.validateDocVersionCombined(fh, userIdentity, (list.get(i)).getDocVersion().getObjectID(), (short) 1)
							.errorsSkip(inOrder)
							.consume(new FetchConsumer<Void>() {
								@Override
								public void withResult(Void item) throws Exception {
									inOrder.add(finalList, list.get(index), fetchResult);
								}
							});
					}
					// Runs all queued validations; the consumers add to finalList only during this
					// call, so finalList is complete only after it returns.
					fh.loadAllAndGet(fetchResult);
				}
			} 
			catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} 
			catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			if (finalList != null && finalList.size() > 0) {
				return finalList;
			}
			// Returns null, never an empty vector, when nothing was loaded or no document passed
			// validation; callers must check for null.
			return null;
		} 
		finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#loadProjectWcTaskDocuments(String, Vector, Vector)
	 */
	@Override
	public Map<String,Vector<ProjectWcTaskDocVersionView>> loadProjectWcTaskDocuments(String userIdentity,Vector<String> taskIds, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// finalTaskList is read after the finally block; every path through the try either assigns
		// it or throws.
		Map<String, Vector<ProjectWcTaskDocVersionView>> taskList = null, finalTaskList;        
		try {
			// There is no project check in this overload, since documents are grouped by task IDs
			// only.
			try{
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex) {
		        log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			catch (Exception ex)
            {
		        log.log(Level.SEVERE, ex.getMessage(), ex);             
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            
            try{
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException e)
            {
                throw e;
            }
            catch (Exception e )
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
            
            taskList = new HashMap<String, Vector<ProjectWcTaskDocVersionView>>();
            finalTaskList = new HashMap<String, Vector<ProjectWcTaskDocVersionView>>();
            
			try {
				//sanity checks
				// and organize tasks and docs
				projectWCTaskMgrDB.loadTaskDocuments(_setupUtil.getWebCenterContext(), taskIds, taskList, filterList);
                              
                // One FetchHandler serves all tasks, so the validations for every task are loaded
                // together in the single call after the loop.
                FetchHandler fh = new FetchHandler();
                final FetchResult<Void> fetchResult = FetchResult.nop();
		
                for (Map.Entry<String,Vector<ProjectWcTaskDocVersionView> >   taskListEntry : taskList.entrySet())
                {
                    String taskID = taskListEntry.getKey(); 
                    final Vector<ProjectWcTaskDocVersionView> list = taskListEntry.getValue();                                           
                    final Vector<ProjectWcTaskDocVersionView> finalList = new Vector<ProjectWcTaskDocVersionView>();
            
                
                    // A new order per task, so each task's vector keeps its own DB order.
                    final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
                  
                    if (list != null && list.size() > 0) {
                        for (int i=0; i < list.size(); i++) {
                            final int index = i;
                            final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
                            _setupUtil.validateDocVersionCombined(fh, userIdentity, (list.get(i)).getDocVersion().getObjectID(), (short) 1)
                                .errorsSkip(inOrder)
                                .consume(new FetchConsumer<Void>() {
                                    @Override
                                    public void withResult(Void item) throws Exception {
                                        inOrder.add(finalList, list.get(index), fetchResult);
                                    }
                                });
                        }
                    }
                    // Put before the validations run; the vector is filled during loadAllAndGet. A
                    // task with no documents, or none passing, still maps to an empty vector.
                    finalTaskList.put(taskID,finalList);
                }
                fh.loadAllAndGet(fetchResult);
            }  
			catch (IllegalArgumentException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);    				
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);        				
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);         				
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}			
		}
        finally {
        	_setupUtil.releaseConnections();
		}
		// Null only when the DB returned no tasks at all; otherwise there is one entry per loaded
		// task.
		if (finalTaskList != null && finalTaskList.size() > 0) {
			return finalTaskList;
		}
		return null;
	}
	
	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#loadPotentialTaskDocuments(String, String, String, java.util.Vector)
 	 * @return Vector With The Task Documents
	 */
	@Override
	public Vector<DocVersionView> loadPotentialTaskDocuments(String userIdentity, String projectId, String taskId, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.logp(Level.SEVERE, "ProjectWcTaskMgrTMBean", "loadPotentialTaskDocuments", "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			}
			catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			catch (WebCenterRemoteException e)
			{
				throw e;
			}
			catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} 
			catch (WebCenterRemoteException e)
			{
				throw e;
			} 
			catch (Exception e )
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}

			final Vector<DocVersionView> list = new Vector<>();
			final Vector<DocVersionView> finalList = new Vector<>();

			try {
				projectWCTaskMgrDB.loadPotentialTaskDocuments(_setupUtil.getWebCenterContext(), projectId, taskId, list, filterList);
				
				//sanity checks
				if (list != null && list.size() > 0) {

					FetchHandler fh = new FetchHandler();
					final FetchResult<Void> fetchResult = FetchResult.nop();
					final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
					
					for (int i=0; i < list.size(); i++) {
						final int index = i;
						final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
						_setupUtil.validateDocVersionCombined(fh, userIdentity, (list.get(i)).getDocVersion().getObjectID(), (short) 1)
							.errorsSkip(inOrder)
							.consume(new FetchConsumer<Void>() {
								@Override
								public void withResult(Void item) throws Exception {
									inOrder.add(finalList, list.get(index), fetchResult);
								}
							});
					}
					fh.loadAllAndGet(fetchResult);
				}	
			} 
			catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			if (finalList != null && finalList.size() > 0) {
				return finalList;
			}
			return null;
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
	

	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#findWcTaskTypeSpecification
	 */
	@Override
	public WcTaskTypeSpecification findWcTaskTypeSpecification(String userIdentity, String tasktypeID, String specificationID) throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity);		

		if (null == tasktypeID || 0 == tasktypeID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}
		
		WcTaskTypeSpecification taskSpec = null;
        
		try {
			try{
				_setupUtil.setupWebCenterContext();
            }catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);				
				// A setup failure here is reported as UNKNOWN_EXCEPTION, not CONNECTIONFAILURE_TAG
				// as in the other methods.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try{
				_setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException e)
            {
                throw e;
            }
            catch (Exception e )
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }            

			taskSpec = new WcTaskTypeSpecification();
     		
			try {	
				WcTaskTypeSpecificationDB taskSpecDB = new WcTaskTypeSpecificationDB();
				// returns an object when found or something uninitialized, isLoaded returns false
				taskSpec = taskSpecDB.findAttributeInTaskType(_setupUtil.getWebCenterContext(), specificationID, tasktypeID, true);
			} catch (IllegalArgumentException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);				
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);				
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);				
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		}
		finally {
        	_setupUtil.releaseConnections();
		}
		// A specification that was not found comes back with isLoaded false and is turned into
		// null here.
		if (taskSpec == null || !taskSpec.isLoaded()) {
			return null;
		}
		return taskSpec;	
	}

	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#saveWcTaskTypeWorkflowInfo
	 */
	@Override
	public boolean saveWcTaskTypeWorkflowInfo(String userIdentity, String taskTypeID, byte[] workflowXml, String signature) throws WebCenterRemoteException {
	    // Stays false when the workflow XML update reports no change, and then no follow-up is
	    // done.
	    boolean ret = false;
		if ( ! StringUtils.checkForValue(userIdentity)) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if ( ! StringUtils.checkForValue(taskTypeID)) {			
			log.log(Level.SEVERE, "Invalid task type ID  parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID  parameter");
		}
		try {
			try { 
				try {
					_setupUtil.setupWebCenterContext();
				} catch (SQLException ex) {
					log.log(Level.SEVERE, ex.getMessage(), ex);
					throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
				}
    		
    			_setupUtil.validateTaskManagementLicense();
    			// Only a project manager may store a task type workflow.
    			_setupUtil.validateProjectMgr(userIdentity);
    	
    			WcTaskTypeDB db = new WcTaskTypeDB();
                AppContext ctx = _setupUtil.getWebCenterContext();
                
                ret = db.updateWorkflowXML(ctx, taskTypeID, workflowXml);
    			
                // after a workflow is stored, clear the password flag and keep the signature in sync
    			if (ret && workflowXml != null)
    			{
    				WcTaskType object = new WcTaskType();
    				
    				// If the task type cannot be reloaded, the flag and signature are left as they
    				// are, but the cache below is still cleared for a non-empty signature.
    				if (db.load(ctx, taskTypeID, object))
    				{
    					boolean dbNeedsUpdate = false;

    					if (object.getPasswdRequiredOnCompletion())
    					{
    						object.setPasswdRequiredOnCompletion(false);
    						dbNeedsUpdate = true;
    					}
    					if (!StringUtils.compare(object.getWorkflowSignature(), signature))
    					{
    						object.setWorkflowSignature(signature);
    						dbNeedsUpdate = true;
    					}
    					
    					// Both changes go out in one update, and nothing is written when neither
    					// value changed.
    					if (dbNeedsUpdate)
    						db.update(ctx, object);
    				}
    				
    				// Only a non-empty signature clears the cache; saving an unsigned workflow
    				// leaves cached signed workflows in place.
    				if (StringUtils.checkForValue(signature))
    					SignedWorkflowCache.clearCache();	// invalidate the cache
    			}
			} catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);				
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}			catch (WebCenterRemoteException ex) {
				// Passes validation errors such as license or project manager checks through
				// unchanged instead of wrapping them as UNKNOWN_EXCEPTION.
				throw ex;
			}catch (Exception ex) {
		        log.log(Level.SEVERE, ex.getMessage(), ex);	        				
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		}
		finally {
        	_setupUtil.releaseConnections();
		}
		return ret;
	}
	
	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#loadWcTaskTypeWorkflowXML
	 */
	@Override
	public byte[] loadWcTaskTypeWorkflowXML(String userIdentity, String taskTypeID) throws WebCenterRemoteException {
		byte[] ret = null;
		
		UserIdUtils.userIdCheck ( userIdentity, Level.SEVERE );         		
		
		if ( ! StringUtils.checkForValue(taskTypeID)) {    		
			log.log(Level.SEVERE, "Invalid task type ID  parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID  parameter");
		}

		try {
			try {
				_setupUtil.setupWebCenterContext();
			}catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);					
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}    		
			_setupUtil.validateTaskManagementLicense();

			WcTaskTypeDB db = new WcTaskTypeDB();
			
			// Whatever loadWorkflowXML returns, null included, is passed straight to the caller.
			ret = db.loadWorkflowXML(_setupUtil.getWebCenterContext(), taskTypeID);
		} catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			// Keeps the license check's own error tag instead of wrapping it as UNKNOWN_EXCEPTION.
			throw ex;
		} catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
        	_setupUtil.releaseConnections();
		}
		return ret;
	}
    
    /**
     * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#loadWcTaskTypeWorkflowInfo
     */
    @Override
    public Pair<byte[], String> loadWcTaskTypeWorkflowInfo(String userIdentity, String taskTypeID) throws WebCenterRemoteException {

    	 Pair<byte[], String> ret = new Pair<byte[], String>(null, null);
    	
        UserIdUtils.userIdCheck ( userIdentity, Level.SEVERE );	
        
        if ( ! StringUtils.checkForValue(taskTypeID)) {    		
            log.log(Level.SEVERE, "Invalid task type ID  parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID  parameter");
        }

        try {
			try {
				_setupUtil.setupWebCenterContext();
			}catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);					
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}         	
        	_setupUtil.validateTaskManagementLicense();

        	WcTaskTypeDB db = new WcTaskTypeDB();
        	        
			// Replaces the empty pair; if this call throws, the exception reaches the caller and
			// the empty pair is never returned.
			ret = db.loadWorkflowInfo(_setupUtil.getWebCenterContext(), taskTypeID);
		}
        catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} 
        catch (WebCenterRemoteException ex) {
            throw ex;
		} 
		catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);	
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
        	_setupUtil.releaseConnections();
		}
        return ret;
    }
}
