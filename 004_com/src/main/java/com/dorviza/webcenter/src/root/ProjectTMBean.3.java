package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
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
 * Transactions are bean-managed. markAsDeleted opens its own through TransactionUtil, and the
 * other methods run their loads without one.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectTM")
@LocalBean
@Remote(ProjectTM.class)
@TransactionManagement( TransactionManagementType.BEAN )
public class ProjectTMBean implements ProjectTM {
	private static final Logger _logger = LogMgr.getLogger(ProjectTMBean.class);
	
	@EJB
	private WcTaskScheduler taskSched;
	
	@EJB
	private IndexModifierBean indexModifier;
	
	@EJB
	private ProjectRelationTMBean projectRelationTM;
	
	@EJB
	private EventBusBean eventBusBean;

	/**
	 * Every public method sets up a context through this helper and releases its connections on
	 * each exit path, including validation failures.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected ProjectDB _projectDB = new ProjectDB();
	protected ProjectDocMgrDB _projDocMgrDB = new ProjectDocMgrDB();
	protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
	protected ProjectRelationMgrDB _projectRelationMgrDB = new ProjectRelationMgrDB();
	protected Map<String, CustomProjectStatus> _projectStatusMap = null;
	
	
	public com.dorviza.webcenter.src.root.Project findByIdLocal(String objectId) throws WebCenterRemoteException {
		com.dorviza.webcenter.src.root.Project object = new com.dorviza.webcenter.src.root.Project();

		try {
			// A setup failure releases connections before wrapping. The load below has its own
			// finally.
			_setupUtil.setupWebCenterContext();
		} catch (SQLException x) {
			//release the connection
			_setupUtil.releaseConnections();
			//need to rethrow the exception
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, x);
		}

		try {
			_projectDB.load(_setupUtil.getWebCenterContext(), objectId, object);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);			
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		// An id that loads nothing yields null rather than an exception.
		if(object.isLoaded()) {
			return object;
		} else {			
			return null;
		}
	}

	
	
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
		// A null or empty identity is rejected before any connection is set up, so there is
		// nothing to release here.
		if(null==userIdentity || 0==userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");			
		}

        try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectMgr(userIdentity,
					objectId, (short) 4, null);			
	        
	    } catch ( WebCenterRemoteException ex ) {
			// Validation failures must release connections themselves, because the finally below
			// covers only the transaction block.
			_setupUtil.releaseConnections();	    	
	    	throw ex;
        } catch ( Exception ex ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
	    } 

        // These are final so the transaction code and the commit listener can fill and read them.
        final Vector<ProjectDoc> lProjDocList = new Vector<ProjectDoc>();
        final Vector<ProjectWcTaskView> lProjTaskList = new Vector<ProjectWcTaskView>();  
        
        // The operator built from this identity is passed to the relation handler and to the
        // deletion event.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		final Operator operator = new Operator(aco);
		

		try {
			AppContext ctx = _setupUtil.getWebCenterContext();
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				@Override
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
			        try {
						ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
						
						// The listener reads this field after the commit, so it must be filled
						// here, inside the transaction, before the listener is registered.
						_projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);

						com.dorviza.webcenter.src.root.Project project = new com.dorviza.webcenter.src.root.Project();			
						// The project, its docs, tasks, parent and child relations and discussion
						// thread IDs are all read before the project is marked deleted. The
						// relation handler and the commit listener work only from these snapshots.
						_projectDB.load(ctx, objectId, project);
						_projDocMgrDB.loadByProjectId(ctx, objectId, lProjDocList);
						// Create map with index update info for project docs
						Map<String,Vector<String>> docIndexingInformation = indexModifier.getUpdateInfoForProjectDocs(ctx, lProjDocList);
				        Vector<ProjectWcTaskView> ltList = new Vector<ProjectWcTaskView>();
						taskMgrDB.loadProjectWcTasks(ctx, objectId, ltList, null);
						lProjTaskList.addAll(ltList);

						List<Project> parents = _projectRelationMgrDB.findProjectParents(ctx, objectId);
						List<Project> children = _projectRelationMgrDB.findProjectChildren(ctx, objectId);
						
				        DiscussionThreadMgrDB discussionThreadMgrDB = new DiscussionThreadMgrDB();
				      	List<String> allProjectThreadIDs = discussionThreadMgrDB.loadDiscussionThreadIDsForProject(ctx, objectId, false);
						
				    	// This must stay after every load above, since the loads are meant to see
				    	// the project before deletion.
				    	_projectDB.markAsDeleted(ctx, objectId);
				    	
				    	projectRelationTM.handleChangeEvent(operator, ctx, parents, children, project);

						// The scheduler, event bus and search index are touched only from this
						// listener. If the transaction rolls back, tasks stay scheduled, no
						// deletion event is published and the index is left as it was.
						t.addListener(new TransactionEventListener() {
							@Override public void commitEvent(CommitInfo info) {
								// Commit events where real() is false are ignored, so this cleanup
								// runs at most for the real commit.
								if (info.real()) {
									// After the real commit: unschedule the project's tasks, publish the
									// deletion event and clean up the search index

									if (!project.isTemplate() && project.isProjectStatusActive(_projectStatusMap) &&
														_setupUtil.hasTaskManagementLicense()){
										taskSched.removeSetOfTasks( lProjTaskList, null );
									}

									ProjectDeletedEvent projDeletedEvent = new ProjectDeletedEvent(
											ctx, operator, objectId, project.isTemplate()); 
									projDeletedEvent.setThreadIDs(allProjectThreadIDs);
									eventBusBean.submitEvent(projDeletedEvent);
								
							        try {
										/**
										 	* Invoke text search indexer for project and docs
										 	*
										 	*/
								        
								        indexModifier.deleteProject( ctx, objectId, docIndexingInformation );
								        indexModifier.updateProjectRelationsInIndex( ctx, objectId );
										// Each task loaded before the deletion is removed from the
										// search index.
										for (int i=0; i<lProjTaskList.size(); i++) {
											ProjectWcTaskView task = (ProjectWcTaskView)lProjTaskList.elementAt(i);
											indexModifier.deleteTask( ctx, task.getObjectID() );
							        	} // for    
							        } catch ( IllegalArgumentException ex ) {
										// An IllegalArgumentException from the indexer is
										// rethrown. Any other indexing failure is only logged, and
										// the committed deletion stands.
										throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );			
									} catch ( Exception e ) {
										_logger.log(Level.SEVERE, "ProjectTMBean:markAsDeleted", e);		        	
							        } // catch
								}
							}

							// This listener asks only for COMMIT events, so transaction failures
							// are not handled here.
							@Override public void exception(CommitInfo info, Exception e) {}

							@Override public Type[] interest() {
								return new Type[] {TransactionEventListener.Type.COMMIT};
							}
						});
						return null;
					} catch (IllegalArgumentException ex) {
						throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
					} catch (SQLException ex) {
						throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						throw new WebCenterRemoteException(	GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} 
				}
			});
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "SQLException in markAsDeleted", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} finally {
			_setupUtil.releaseConnections();			
		}
	}
	
	
	public Vector<Characteristic> loadCharacteristics(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if(null==userIdentity || 0==userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");			
		}

		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
	    } catch ( WebCenterRemoteException ex ) {
	    	/*normal user validation can fail if the Project Manager/supervisor is looking at
	    	 * a template. By having this extra check when normal auth fail we can assume project
	    	 * managers are supervisors; we can proceed if this is the case */
	    	try {
	    		TemplateDB templateDB = new TemplateDB();
	    		// A SQL failure in this template check rethrows the original validation exception,
	    		// not the SQL error.
	    		if(!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
	    			//standard exception was thrown and we're rethrowing it here
	    			_setupUtil.releaseConnections();
	    			throw ex;
	    		}
	    		
	    		_setupUtil.validateProjectMgr(userIdentity);
	    	}  catch ( WebCenterRemoteException x ) {
				_setupUtil.releaseConnections();	    	
		    	throw x;
	    	} catch( SQLException x ) {
	    		//having errors checking if template, signers will see normal authentication exceptions
				_setupUtil.releaseConnections();
				//rethrow the exception which was thrown previously during normal authentication.
	    		throw ex;
	    	} catch ( Exception x) {
				_setupUtil.releaseConnections();			
	    		throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, x );
	    	}
        } catch ( Exception ex ) {
			_setupUtil.releaseConnections();			
        	throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
	    } 
		Vector<Characteristic> list = new Vector<Characteristic>();

		try {
			_projectDB.loadCharacteristics(_setupUtil.getWebCenterContext(), projectID, list, true);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);			
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();			
		}
		return list;
	}

	
	
	public Vector<Folder> loadFolders(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if(null==userIdentity || 0==userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");			
		
		boolean isProjectManagerLookingAtTemplate = false;

		try {
			_setupUtil.setupWebCenterContext();
    		TemplateDB templateDB = new TemplateDB();
    		// Unlike loadCharacteristics, the template check comes first. For a template, the
    		// manager check replaces both project validation and the per-folder checks.
    		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
    			_setupUtil.validateProjectMgr(userIdentity);
    			isProjectManagerLookingAtTemplate = true;
    		}
	    } catch ( WebCenterRemoteException x ) {
			_setupUtil.releaseConnections();
	    	throw x;
        } catch ( Exception x ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, x );
	    } 

		try {
			if(!isProjectManagerLookingAtTemplate) {
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			}
	    } catch ( WebCenterRemoteException ex ) {
			_setupUtil.releaseConnections();	    	
	    	throw ex;
        } catch ( Exception ex ) {
			_setupUtil.releaseConnections();	    	
	    	throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
	    } 
		
		Vector<Folder> list = new Vector<Folder>();
		final Vector<Folder> finalList = new Vector<Folder>();

		try {
			final FetchHandler fh = new FetchHandler();
			final FetchResult<Void> fetchResult = FetchResult.nop();
			FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

			_projectDB.loadFolders(_setupUtil.getWebCenterContext(), projectID, list, new Vector<Criteria>());

			// A null list from the DB load leaves finalList empty. Queued validations are still
			// resolved below.
			if(null!=list) {
				for(int i =0; i<list.size(); i++) {
					final Folder folder = (Folder)list.elementAt(i);
					// Each folder takes its slot here, before its validation is queued. Adding
					// through inOrder keeps finalList in the loaded order even though the
					// validations resolve later in bulk.
					final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();

					if(!isProjectManagerLookingAtTemplate) {
						_setupUtil
								.validateFolder(fh, userIdentity, projectID, folder.getObjectID(),
										(short) 1).errorsSkip(inOrder)
								.consume(new FetchConsumer<Void>() {
									@Override
									public void withResult(Void item) throws Exception {
										inOrder.add(finalList, folder, fetchResult);
									}
								});
					} else {
						// Template folders also go through inOrder, so ordering follows the same
						// slots as validated folders.
						inOrder.add(finalList, folder, fetchResult);
					}

				}
			}

			// The queued folder validations are resolved here. finalList is complete only after
			// this returns.
			fh.loadAllAndGet(fetchResult);
			// Some errors may have been skipped and added to fetchResult.
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);			
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();			
		}
		return finalList;
	}
	
	
	
	public Vector<ProjectDocFolderView> loadDocuments(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		return loadDocuments(userIdentity, projectID, filterList, false, false);
	}
	
	/**
	 * This is the same as loadDocuments, but documents in non-root folders are filtered by folder
	 * validation.
	 */
	public Vector<ProjectDocFolderView> loadVisibleDocuments(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		return loadDocuments(userIdentity, projectID, filterList, true, false);
	}
	
	/**
	 * This is like loadVisibleDocuments, and it also asks the DB load for view task status.
	 */
	public Vector<ProjectDocFolderView> loadVisibleDocumentsWithViewTaskInfo(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		return loadDocuments(userIdentity, projectID, filterList, true, true);
	}
	
	
	/**
	 * With viewPermRequired set, documents outside the root folder are kept only if their folder
	 * passes validation. loadViewTaskStatus is handed to the DB load unchanged.
	 */
	private Vector<ProjectDocFolderView> loadDocuments(String userIdentity, String projectID, Vector<Criteria> filterList, boolean viewPermRequired, boolean loadViewTaskStatus) throws WebCenterRemoteException {
		if(null==userIdentity || 0==userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");			

		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
	    } catch ( WebCenterRemoteException ex ) {
	    	/*normal user validation can fail if the Project Manager/supervisor is looking at
	    	 * a template. By having this extra check when normal auth fail we can assume project
	    	 * managers are supervisors; we can proceed if this is the case */
	    	try {
	    		TemplateDB templateDB = new TemplateDB();
	    		if(!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
	    			//standard exception was thrown and we're rethrowing it here
	    			_setupUtil.releaseConnections();
	    			throw ex;
	    		}
	    		
	    		_setupUtil.validateProjectMgr(userIdentity);
	    	}  catch ( WebCenterRemoteException x ) {
				_setupUtil.releaseConnections();	    	
		    	throw x;
	    	} catch( SQLException x ) {
	    		//having errors checking if template, signers will see normal authentication exceptions
				_setupUtil.releaseConnections();			    		
				//rethrow the exception which was thrown previously during normal authentication.
	    		throw ex;
	    	} catch ( Exception x) {
				_setupUtil.releaseConnections();			
	    		throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, x );	
	    	}
        } catch ( Exception ex ) {
			_setupUtil.releaseConnections();			
        	throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
	    } 
		
	    boolean retval = false;
	    final Vector<ProjectDocFolderView> finalList = new Vector<ProjectDocFolderView>();
		try {
			Vector<ProjectDocFolderView> docFolderViewlist = new Vector<ProjectDocFolderView>();		
			retval = _projectDB.loadDocuments(_setupUtil.getWebCenterContext(), projectID, docFolderViewlist, filterList, loadViewTaskStatus);

			// Without viewPermRequired, every loaded document is returned with no folder check.
			if ( !viewPermRequired ){
				finalList.addAll(docFolderViewlist);
			} else if(null!=docFolderViewlist) {	    
				final FetchHandler fh = new FetchHandler();
				final FetchResult<Void> fetchResult = FetchResult.nop();
				FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

				for(final ProjectDocFolderView docFolderView : docFolderViewlist) {
					// The slot is taken before the root check, so root documents and validated
					// documents keep their loaded order.
					final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
					String folderID = docFolderView.getFolder().getObjectID();

					// check permissions on folder only if we are not in root folder
					if(folderID.equalsIgnoreCase("0")) {
						inOrder.add(finalList, docFolderView, fetchResult);
					} else {
						_setupUtil
								.validateFolder(fh, userIdentity, projectID, folderID, (short) 1)
								.errorsSkip(inOrder).consume(new FetchConsumer<Void>() {
							@Override
							public void withResult(Void item) throws Exception {
								inOrder.add(finalList, docFolderView, fetchResult);
							}
						});
					}

				}
				// The deferred folder validations run here, and only then is finalList complete.
				fh.loadAllAndGet(fetchResult);
				// Some errors may have been skipped and added to fetchResult.
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		} catch (SQLException ex) {
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(	GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();			
		}			
		// When the DB load reports false, null is returned even if documents were collected.
		if(retval) {
			return finalList;
		} else {
			return null;
		}
	}

}
