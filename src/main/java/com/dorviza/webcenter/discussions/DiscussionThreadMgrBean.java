package com.dorviza.webcenter.discussions;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionMessageAddedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionMessageDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadResolvedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadStartedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadUnResolvedEvent;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.HTMLSanitizer;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.GroupTMBean;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.WcTaskSchedulerTMBean;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.search.UninitializedSearcherRemoteException;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.Connection;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. It creates, reads and deletes discussion threads,
 * messages and participants, and the per-user watch and read settings. Each public call sets up
 * the WebCenter context itself, releases its connections in a finally block and maps failures to
 * WebCenterRemoteException tags. As a Cleanable it also runs the age-based cleanup of discussion
 * data.
 */
@Stateless(mappedName = "webcenter/ejb/DiscussionThreadMgr")
@LocalBean
@Remote(DiscussionThreadMgr.class)
@TransactionManagement(value= TransactionManagementType.BEAN)
public class DiscussionThreadMgrBean implements DiscussionThreadMgr, Cleanable {
	
	private Logger _logger = Logger.getLogger(DiscussionThreadMgrBean.class.getName());

	protected EjbSetup _setupUtil = new EjbSetup();

	private DiscussionThreadMgrDB threadMgrDB = new DiscussionThreadMgrDB();
	private DiscussionThreadDB threadDB = new DiscussionThreadDB();

	private DiscussionMessageMgrDB messageMgrDB = new DiscussionMessageMgrDB();
	private DiscussionParticipantMgrDB participantMgrDB = new DiscussionParticipantMgrDB();
	private DiscussionThreadUserSettingsMgrDB discussionUserSettingsMgrDB = new DiscussionThreadUserSettingsMgrDB();
	private DiscussionMentionMgrDB discussionMentionMgrDB = new DiscussionMentionMgrDB();

	@EJB private UserTMBean userTMBean;
	@EJB private WcTaskSchedulerTMBean taskSchedulerBean;
	@EJB private DocumentMgrTMBean documentMgrBean;
	@EJB private ProjectTMBean projectBean;
	@EJB private EventHandlerBean eventHandlerBean;
	@EJB GroupTMBean groupBean;

	@EJB EventBusBean eventBusBean;
	@EJB IndexModifierBean indexModifier;


	/**
	 * If the environment setup fails, the error is printed to standard output and bean creation
	 * fails.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException 
	{
		try 
		{
			_setupUtil.setupEnvironment();
		} 
		catch (Exception ex) 
		{
			System.out.println("While creating Bean " + ex.getMessage());
			throw new CreateException("While creating Bean " + ex.getMessage());
		}
	}


	/**
	 * 	Create a Discussion Thread in a given context.
	 * 
	 * @param userIdentity
	 * @param thread
	 *            The DiscussionThread object that needs to be saved into the
	 *            database. The DiscussionThread object should be initialized
	 *            with the following parameters: <br>
	 *            <li>ContextType
	 *            <li>ContextID (can be null if the context type is GLOBAL)
	 *            <li>Subject (Required for actual discussions. Optional for thread contexts)
	 *            <li>AccessType (Non-required)
	 *            <li>participants.
	 * @param List<DiscussionParticipant> participantsList
	 *            List of participants to add immediately to the Discussion Thread database record. 
	 *            Works similar to the separate <code>addParticipant(...)</code> method.
	 * @param DiscussionThreadMessage message
	 *            If a message has been passed, it will be added to the database as long as the Thread creation is successful.
	 *
	 */
	@WCRUser
	public DiscussionThread createDiscussionThread(String userIdentity, DiscussionThread thread, List<DiscussionParticipant> participantsList, DiscussionThreadMessage message)
	{
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if ( thread == null ) {
			_logger.log(Level.SEVERE,
					"Invalid DiscussionThread parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid DiscussionThread parameter. Cannot save the object in DB.");
		}
		// A thread must belong to a real context, so GLOBAL and NO_CONTEXT are refused.
		if(thread.getThreadContextType() == DiscussionThread.ThreadContextType.GLOBAL || 
		   thread.getThreadContextType() == DiscussionThread.ThreadContextType.NO_CONTEXT) {
			_logger.log(Level.SEVERE,
					"Cannot save a DiscussionThread without a valid context.");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Cannot save a DiscussionThread without a valid context.");
		}
		// TASK threads may leave out the subject; every other context needs one.
		if(thread.getThreadContextType() != DiscussionThread.ThreadContextType.TASK &&
				!StringUtils.checkForValue(thread.getSubject()) )
		{
			_logger.log(Level.SEVERE,
					"Cannot save a DiscussionThread without a valid Subject.");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Cannot save a DiscussionThread without a valid Subject.");
		}
		
		try {
			_setupUtil.setupWebCenterContext();
			final AppContext ctx = _setupUtil.getWebCenterContext();
			
			Connection connection = ctx.getConnection();

			// Validation, insertion of the thread, its participants and first message, and the
			// events all run inside one withTransaction call on the context's connection.
			return TransactionUtil.withTransaction(_logger, connection, new WTCode<DiscussionThread>() {
				@Override
				public DiscussionThread exec(SubTransaction t) throws SQLException, WebCenterRemoteException { 
					try {
						_logger.log(Level.INFO, "Start transaction for creating a new discussion thread.");
						DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
						// Creation rights are checked against the context as the caller gave it,
						// before addDiscussionThreadToDB turns a TASK ID into its context.
						perm.validateCreateThreadInContext(_setupUtil, userIdentity, thread.getContextObjID(), thread.getThreadContextType());
						// addDiscussionThreadToDB returns the object it was given, so from here
						// thread and createdThread are the same instance.
						final DiscussionThread createdThread = addDiscussionThreadToDB(userIdentity, thread);
						//thread created. Now we need to add some participants
						DiscussionPermissionManager.DiscussionPermissions threadPermissions = perm.getDiscussionPermissions(thread, null);
		
						// Participants are added only if the caller may modify them; otherwise the
						// list is ignored without an error. Each one is bound to the new thread
						// and goes through addParticipantToDB, which reuses or revives a matching
						// record.
						if(participantsList != null && threadPermissions.canModifyParticipants(userIdentity)){
							for (DiscussionParticipant participant : participantsList) {
								participant.setModified(true);
								participant.setDiscussionThreadID(createdThread.getObjectID());
								addParticipantToDB(participant);
							}
							// The reset follows the inserts, because the participant set behind
							// these permissions has changed.
							threadPermissions.resetParticipantInfo();
						}
							
						List<DiscussionParticipant> mentions = null; // needed for #event notifications later
						// With a first message, addMessageToDB makes the author a watcher. Without
						// one, the owner is made a watcher here.
						if(message != null){
							message.setThreadID(createdThread.getObjectID());
							mentions = addMessageToDB(connection, userIdentity, thread, message, perm);
						}else{
							discussionUserSettingsMgrDB.watchUnwatchDiscussionThread(ctx, createdThread.getOwnerID(),
									thread.getObjectID(), true);
						}
		
						// Only send out events for Events that are tied to a context. 
						// A context is required for users to be able to open the Discussion in the WebCenter UI. 				
						if(thread.getThreadContextType() != DiscussionThread.ThreadContextType.GLOBAL){
							AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
							// operator stays null when authenticate returns no object. The events
							// and notifications below then receive a null operator.
							Operator operator = null;
							if(aco != null) {
								operator = new Operator(aco);
							}
							// Now we create an event 
							List<DiscussionThreadContext> threadContextList = perm.getThreadContextList(thread, null);
							// One DiscussionThreadStartedEvent is submitted for each thread
							// context, each with that context's project ID.
							for (DiscussionThreadContext threadContext : threadContextList) {
								DiscussionThreadStartedEvent event = new DiscussionThreadStartedEvent(ctx, operator, threadContext.getProjectId(), thread);
								if(message != null) {
									event.setMessage(message);
								}
								eventBusBean.submitEvent(event);
							}
		
							eventHandlerBean.notifyOnDiscussionEvent(ctx, perm, createdThread, message, operator, "00001_0000000054", null, null);
	
							// Use receives notifications on mentions for all project sources (includes the targeted ones/direct) 
							eventHandlerBean.notifyOnDiscussionMentionAddedEvent(_setupUtil.getWebCenterContext(), perm, thread, message, operator, mentions );
						}
		
						_logger.log(Level.INFO, "Creating discussion thread has finished succesfully.");
						return createdThread;
						
					} catch (WebCenterRemoteException ex) {
						// A WebCenterRemoteException keeps its own tag. An SQLException becomes
						// UNKNOWNSQLEXCEPTION_TAG and any other failure becomes UNKNOWN_EXCEPTION.
						// The outer handlers apply the same mapping to failures outside this
						// block.
						_logger.log(Level.SEVERE,
								"Error occured while creating new discussion thread.", ex);
						throw ex;
					
					} catch (SQLException ex) {
						_logger.log(Level.SEVERE,
								"Database Error occured while creating new discussion thread.", ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
					} catch (Exception e) {
						_logger.log(Level.SEVERE,
								"Error occured while creating new discussion thread.", e);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
					}
				}
	        });
		}catch (WebCenterRemoteException ex){
			_logger.log(Level.SEVERE,
					"Error occured while creating new discussion thread.", ex);
			throw ex;	
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE,
					"Database Error occured while creating new discussion thread.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,
					"Error occured while creating new discussion thread.", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		} finally {
			// Connections are released on every outcome, including validation failures raised
			// inside the transaction.
			_setupUtil.releaseConnections();
		}
	}

	@WCRUser
	private DiscussionThread addDiscussionThreadToDB(String userIdentity, DiscussionThread thread) throws Exception {
        String id = null ;
        // A thread that is already loaded is neither given a new owner nor inserted again. It is
        // only marked as updated and returned.
        if (!thread.isLoaded())
        {
        	AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
    		Operator operator = new Operator(aco);
			thread.setOwner(operator);

			// Lookup the context if it concerns a task.
			// The contextObjID entered in this case coming from the user at the moment of creation will contain the taskID
			if( thread.getThreadContextType() == DiscussionThread.ThreadContextType.TASK ) {
				// For a TASK thread the contextObjID holds a task ID. It is replaced by the
				// context the task belongs to, so the thread is stored, and its subject checked,
				// against that resolved context rather than the task.
				ProjectWcTaskView taskView = TaskDiscussionUtils.getProjectTaskView(_setupUtil.getWebCenterContext(), thread.getContextObjID());
				Pair<DiscussionThread.ThreadContextType,String> context = TaskDiscussionUtils.getContextForTaskDiscussion(_setupUtil.getWebCenterContext(), taskView);
				thread.setContextType(context.getLeft());
				thread.setContextObjID(context.getRight());
			}
			
			// Subjects are unique within one context. A duplicate fails with
			// NON_UNIQUE_DISCUSSION_THREAD_SUBJECT_EXCEPTION before anything is inserted.
			if(threadMgrDB.existsThreadInContextBySubject(_setupUtil.getWebCenterContext(), thread.getContextObjID(), thread.getSubject(),thread.getThreadContextType())) {
				String errMsg =  "A Discussion thread with the same Subject already exists in this context (" + thread.getThreadContextType().toString() + " ID: " + thread.getContextObjID() + ").";
				_logger.log(Level.SEVERE, errMsg);
				throw new WebCenterRemoteException( DiscussionErrorTags.NON_UNIQUE_DISCUSSION_THREAD_SUBJECT_EXCEPTION );
			}
			
			id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDiscussionThreadID(_setupUtil.getWebCenterContext().getSiteID());
			threadDB.insert(_setupUtil.getWebCenterContext(), id, thread);
        }
        thread.successfulUpdate();
		// The same instance that was passed in is returned, now carrying its owner and, for a TASK
		// thread, its resolved context.
		return thread;
	}
	
	
	
	/**
     * @param   userIdentity accessControlObject.getAccessToken(),  
     * @param 	contextObjID The ID of the object for which we want to load the existing discussions
     * @param	contextType The type of the object with the given identifier. Valid values: GLOBAL, PROJECT, PROJECTROLE.
     * @return  A list of DiscussionThreadView objects with the following parameters loaded:
	 *          <li><code>discussionThread</code> Loaded, including locked and deleted
	 *          <li><code>discussionThreadContext</code> loaded
	 *          <li><code>userSettings</code> loaded with: lastRead.
	 *          <li><code>mostRecentMessage</code> loaded with: message, accessType (this is the reply type), postedDate, 
	 *          	authorID/ownerName, automatedMessage, 
	 *          	unread(indicates unread messages for this message), or whether notifications for this reply were synced or not.
	 */
	@WCRUser
	public List<DiscussionThreadView> loadDiscussionThreadViewsForContext(String userIdentity, String contextObjID,
			DiscussionThread.ThreadContextType contextType)
	{
		// Page -1 with no filter or reference point. Only the thread list is returned; the total
		// is dropped.
		return loadDiscussionThreadViewsForContext(userIdentity, contextObjID, contextType, -1, null, null, null).getLeft();
	}
	
	
	
	/*
	 * This method is normally called by the front-end in order to fetch Discussions associated with a Project or Task.
	 * 
	 * It will keep loading as long as it has managed to read *nrOfBatches* batches of Discussion Threadx or there are no more Discussion Threads left.
	 * 
	 * However each specific call to the database cannot return more than 250 Discussion Threads (is this restriction really needed?)
	 */
	@WCRUser
	public Pair<List<DiscussionThreadView>,Boolean> loadBatchDiscussionThreadViewsForContext(String userIdentity, String contextObjID,
			DiscussionThread.ThreadContextType contextType, DiscussionThreadFilter filter, Timestamp from, String fromId, int nrOfBatches, int page) {
		
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		try {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		Operator operator = new Operator(aco);
		DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			
		
		// Pages start at 25 threads. For any context other than NO_CONTEXT the size doubles after
		// each page, up to 250, so one batch asks for 25, 50, 100, 200, 250, 250 and so on.
		int pageSize = 25;
		int batchSize;
		int batchNr = 0;
		List<DiscussionThreadView> batch = new ArrayList<DiscussionThreadView>();
		Pair<List<DiscussionThreadView>,Integer> pageResult;
		List<DiscussionThreadView> pageViewList;
		Integer totalThreadsInProject = null;
		int totalThreadsFetched = 0;
		boolean hasMore = false;
		
		// The outer loop builds up to nrOfBatches batches and always runs at least once, even when
		// nrOfBatches is zero or negative. Each batch keeps reading pages until it holds at least
		// 25 threads or the context runs out, because the visibility filter can return fewer
		// threads than a page asked for.
		do{
			batchSize = 0;
			do{
				// NO_CONTEXT lists come from DiscussionSearchHelper and so depend on the search
				// service. Other contexts are read from the database through
				// loadDiscussionThreadViewsForContext_batch.
				if(contextType == DiscussionThread.ThreadContextType.NO_CONTEXT) {
					DiscussionSearchHelper search = new DiscussionSearchHelper();
					pageResult = search.getThreadViews(userIdentity,
							_setupUtil.getWebCenterContext(), operator, null,
							null, page, pageSize, perm, filter, from, fromId, aco.getUserId());
					
				}else {
					pageResult = loadDiscussionThreadViewsForContext_batch(userIdentity, operator, contextObjID, contextType, page, pageSize, perm, filter, from, fromId);
				}
				
				pageViewList = pageResult.getLeft();
				batch.addAll(pageViewList); 
				
				batchSize += pageViewList.size();
				
				
				// The total reported by the first page is kept for the whole call; later pages do
				// not change it.
				if(totalThreadsInProject == null){
					totalThreadsInProject = pageResult.getRight();
				}
				
				// This adds the requested page size, not the number of threads returned, so
				// hasMore compares requested positions with the total. With a total of 60, pages
				// of 25 and 50 bring the count to 75 and hasMore becomes false.
				totalThreadsFetched += pageSize;
				
				hasMore = totalThreadsFetched < totalThreadsInProject;
				page++;
				
				if(contextType != DiscussionThread.ThreadContextType.NO_CONTEXT) {
					pageSize = Math.min(250, pageSize*2);
				}
				
				
			} while(hasMore &&  batchSize < 25);
			
			// Batch iteration addition here.
			batchNr++;
			// Every new batch starts again at the smallest page size.
			pageSize = 25;
		} while( batchNr < nrOfBatches && hasMore );
		
		return new Pair<List<DiscussionThreadView>, Boolean>(batch, hasMore);
		}
		catch(UninitializedSearcherRemoteException e){
			// This handler comes before the generic one so that an uninitialized searcher is
			// reported as SEARCHNOTINITIALIZED.
			throw new WebCenterRemoteException(SearchErrorTags.SEARCHNOTINITIALIZED, "Cannot load Discussions as Search is currently disabled on this system." );
		}
		catch(Exception e){
			// Any other failure is rewrapped as UNKNOWN_EXCEPTION, including a
			// WebCenterRemoteException from the page loads.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
		}
		finally {
			_setupUtil.releaseConnections();
		}		
		
	}
	

    /**    Loads one page of discussion threads for a context, together with
     *    the total number of threads in the context.
     *    This information would be useful to give context to the UI client regarding
     *	  how many discussion threads should normally exist in the project/context
     *            (some of them should show up as deleted or archived)
     *
     * @param   userIdentity  
     * @param 	contextObjID The ID of the object for which we want to load the existing discussions
     * @param	contextType The type of the object with the given identifier. Valid values: GLOBAL, PROJECT, PROJECTROLE.
     * @return  A list of DiscussionThreadView objects with the following parameters loaded:
	 *          <li><code>discussionThread</code> Loaded, including locked and deleted
	 *          <li><code>discussionThreadContext</code> loaded
	 *          <li><code>userSettings</code> loaded with: lastRead.
	 *          <li><code>mostRecentMessage</code> loaded with: message, accessType (this is the reply type), postedDate, 
	 *          	authorID/ownerName, automatedMessage, 
	 *          	unread(indicates unread messages for this message), or whether notifications for this reply were synced or not.
	 */
	@WCRUser
	public Pair<List<DiscussionThreadView>,Integer> loadDiscussionThreadViewsForContext(String userIdentity, String contextObjID,
			DiscussionThread.ThreadContextType contextType, int page, DiscussionThreadFilter filter, Timestamp from, String fromId) 
	{
		// The context is set up before the parameters are checked. A connection failure releases
		// the connections and is reported as CONNECTIONFAILURE_TAG.
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		//read in accessControlObject
				
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// Every context except GLOBAL needs a context object ID.
		if( contextType != DiscussionThread.ThreadContextType.GLOBAL && !StringUtils.checkForValue(contextObjID)) 
		{
			_logger.log(Level.SEVERE, "Invalid Project ID parameter");
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Discussion Thread Context Object ID parameter");
		}
		
		try {
			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
			Operator operator = new Operator(aco);
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			// This entry point always uses a page size of 25.
			return loadDiscussionThreadViewsForContext_batch(userIdentity, operator, contextObjID, contextType, page, 25, perm, filter, from, fromId);
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	
	private Pair<List<DiscussionThreadView>,Integer> loadDiscussionThreadViewsForContext_batch(String userIdentity,
			Operator operator, String contextObjID,
			DiscussionThread.ThreadContextType contextType, int page, int pageSize, DiscussionPermissionManager perm, DiscussionThreadFilter filter,
			Timestamp from, String fromId) 	{

		
		// Set user details onto the filter
		if( filter != null ) {
			// The filter is stamped with the operator's user and delegate IDs, so the query always
			// runs for the current user, whatever IDs the filter arrived with.
			filter.setUserId(operator.getUserID());
			filter.setDelegateId(operator.getDelegateID());
		}
		
		Pair<List<DiscussionThreadView>,Integer> result = null;
		List<DiscussionThreadView> resultList = null;
		
		try {
			// check access to context			
			perm.validateThreadContextAccess(_setupUtil, userIdentity, contextObjID, contextType);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.AUTHENTICATION_FAILED, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.AUTHENTICATION_FAILED, ex);
		}
		
		try
		{	
						
			String userID = operator.getUserID();

			// obtain the view
			boolean allowMultiContextForProject = contextType == DiscussionThread.ThreadContextType.PROJECT;
			List<String> linkedTaskDocuments = null;
			// Threads from several contexts are allowed only when a PROJECT is asked for directly.
			// A TASK is first resolved to its own context, and if that context is a project the
			// option is switched off. The task's linked documents are added only when its task
			// type shows document discussions.
			if( contextType == DiscussionThread.ThreadContextType.TASK ) {
				ProjectWcTaskView taskView = TaskDiscussionUtils.getProjectTaskView(_setupUtil.getWebCenterContext(), contextObjID);
				Pair<DiscussionThread.ThreadContextType,String> context = TaskDiscussionUtils.getContextForTaskDiscussion(_setupUtil.getWebCenterContext(), taskView);
				if ( context.getLeft() == DiscussionThread.ThreadContextType.PROJECT ) allowMultiContextForProject = false; 
				if( taskView.getTaskType().showDocumentDiscussions() ) {
					linkedTaskDocuments = TaskDiscussionUtils.getDocumentsLinkedToTask(_setupUtil.getWebCenterContext(), contextObjID);
				}
				// From here on, contextType and contextObjID describe the resolved context, not
				// the task.
				contextType = context.getLeft();
				contextObjID =  context.getRight();				
			}
			result = threadMgrDB.loadDiscussionThreadViewsForContext(_setupUtil.getWebCenterContext(), contextObjID, contextType, page, pageSize, filter, from, fromId, userID, operator.getDelegateID(), allowMultiContextForProject, linkedTaskDocuments);
			
			
			// Filter the threadViews returned by the database. Normally, these threads should be already filtered in the database 
			// using the relevant permission settings of the projectID.

			// But there might be a case where there are sources in the discussion thread that are directly/indirectly visible, 
			//   while the project is not. Especially if we allow threads to have multiple sources. 
			// We therefore still need to filter the result to make sure we only show the thread to the caller in case he has 
			//   direct access to one of the directly/indirectly targeted sources.
			String projectId = null;
			// Only a PROJECT context passes its ID to the visibility filter; all other contexts
			// pass null.
			if( contextType == DiscussionThread.ThreadContextType.PROJECT) {	
				projectId = contextObjID;
			}		
			// Visibility filtering can drop threads, so the list may be shorter than pageSize.
			resultList = perm.filterOnVisibility(result.getLeft(), projectId, userID);
			

			if(null != resultList && resultList.size() > 0)
			{	
				messageMgrDB.loadLastMessagesForThreadList(_setupUtil.getWebCenterContext(), resultList);
				
				// So, we got the last message
				// We've decided to get the unread messages as part of another transaction
				//   this creates a small risk on having the unread messages numbers not synced with our last message. 
				//   However, the small risk is worth the gained performance
				for (DiscussionThreadView discussionThread : resultList) {
					// Threads without stored user settings get a fresh settings object, so the
					// unread count always has somewhere to be stored.
					long numberOfUnreadMessages = messageMgrDB.getNumberOfUnreadMessages(_setupUtil.getWebCenterContext(), discussionThread.getDiscussionThread().getObjectID(), discussionThread.getUserSettings());
					
					DiscussionThreadUserSettings settingsObj = discussionThread.getUserSettings();
	                if(settingsObj == null) {
	                	settingsObj = new DiscussionThreadUserSettings();
	                	discussionThread.setUserSettings(settingsObj);
	                }                
	                
	                settingsObj.setNumberOfUnreadMessages(numberOfUnreadMessages);					
					
				}
			}
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (WebCenterRemoteException e){
			_logger.log(Level.INFO, "Error while fetching discussionthreads for context", e);
			throw e;
		}
		catch (Exception e){
			_logger.log(Level.INFO, "Error while fetching discussionthreads for context", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
		}

		// The total returned is the database count taken before visibility filtering, not the size
		// of resultList.
		return new Pair<List<DiscussionThreadView>, Integer>(resultList, result.getRight());
		
	}
	
	
	/**
	 *  Obtain all the messages for an entire thread. 
	 *  
     * @param userIdentity	Access Token of the user for which we will retrieve the available Messages.
     * @param discussionThreadID	Valid ID of the <code>DiscussionThread</code> for which we will retrieve the available Messages.
     * @return Returns a Pair of a list of <code>DiscussionThreadMessageView</code> objects with the following parameters loaded <br>
     * 			the integer contains the total number of messages that are available for the caller user for the give discussionThreadId.
     * 				<li>accessType of the original message
     * 				<li>author name 
     * 				<li>autoProcessStatus 
     * 				<li>automatedMessage Flag 
     * 				<li>deleted  
     * 				<li>discussionThreadID
     * 				<li>id (type prefix and id number will be mandatory)
     * 				<li>message (HTML body will be included)
     * 				<li>postedDate
     * 				<li>unread
	 */
	@WCRUser
	public Pair<List<DiscussionThreadMessageView>,Integer> loadDiscussionThreadMessages(String  userIdentity , String discussionThreadID, int page)
	{		
		DiscussionMessagesResult result = loadDiscussionThreadMessages(userIdentity,discussionThreadID, null, null, DiscussionMessageReferenceMode.LOAD_NEWER, page);		
		return new Pair<List<DiscussionThreadMessageView>, Integer>(result.getMessages(), result.getTotal());
	}
	
	
	
	/**
	 * Load DiscussionThreadMessages for a specific thread in either <code>LOAD_OLDER</code> or <code>LOAD_NEWER</code> mode.
	 * The set of messages that is fetched from the back-end depends on the reference timestamp and msgID provided and the <code>DiscussionMessageReferenceMode</code> requested.
	 */
	@WCRUser
	public DiscussionMessagesResult loadDiscussionThreadMessages(String  userIdentity , String discussionThreadID, Timestamp referenceTimestamp, String referenceMsgId, DiscussionMessageReferenceMode referenceMode, int page)
	{		
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if( discussionThreadID == null) 
		{
			_logger.log(Level.SEVERE, "Invalid Discussion Thread ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No Discussion Thread ID parameter");
		}

		DiscussionMessagesResult result = new DiscussionMessagesResult();
		
		try {
			_setupUtil.setupWebCenterContext();			
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try 
		{	
			//instantiate DiscussionPermissionManager class, which carries permissions info
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			
			// Thread access is checked before any message is read.
			perm.validateThreadAccess(userIdentity, discussionThreadID);		
			
			// LOAD_AROUND always reads page 0 on both sides of the reference point. Without a
			// reference timestamp there is no point to load around, so the call falls back to
			// LOAD_NEWER.
			if(referenceMode == DiscussionMessageReferenceMode.LOAD_AROUND) {
				page = 0;
				if(referenceTimestamp == null) {
					referenceMode = DiscussionMessageReferenceMode.LOAD_NEWER;
				}
			}
			
			
			List<DiscussionThreadMessageView> finalList = new ArrayList<DiscussionThreadMessageView>();
			boolean hasOlder = false;
			boolean hasNewer = false;
			int total = 0;

			final boolean isLoadAround = referenceMode == DiscussionMessageReferenceMode.LOAD_AROUND;

			// Load older messages
			
			Pair<List<DiscussionThreadMessageView>, Integer> tmpList;
			int collisions;
			
			// If load around mode, no need to get newer messages from reference msg id
			// We need get all newer messages from reference timestamp
			if(isLoadAround) referenceMsgId = null;
			
			/*
			 * Set of messages that need to be avoided when loading the newer messages (in the case of 'load around' mode);
			 * this set contains ids of all the loaded messages that are before (date) the search timestamp and share the same timestamp;
			 */
			Set<String> msgIds = new HashSet<String>();
			
			if(referenceMode == DiscussionMessageReferenceMode.LOAD_OLDER || isLoadAround) {
				tmpList = messageMgrDB.loadDiscussionThreadMessageView(_setupUtil.getWebCenterContext(), discussionThreadID, referenceTimestamp, referenceMsgId, true, page);
				finalList.addAll(tmpList.getLeft());
				
				// The IDs of the older messages are kept only in LOAD_AROUND mode. The newer query
				// starts at the same timestamp, and a message sharing that timestamp must not be
				// listed twice.
				if(isLoadAround) {
					for (DiscussionThreadMessageView msg : tmpList.getLeft()) {
						DiscussionThreadMessage message = msg.getMessage();
						msgIds.add(message.getObjectID());
					}
				}
				
				total += tmpList.getRight();
				int currentPage = page+ 1;
				int totalPages = tmpList.getLeft().size();
				
				// This treats the returned list as a full page. On page 0, 20 messages with 45
				// older in total give 20 × 1 < 45, so hasOlder is true. On page 2 they give 20 × 3
				// = 60, which is not below 45, so it is false.
				hasOlder =  totalPages * currentPage < tmpList.getRight();
			
			}
			
			// Load newer messages
			if(referenceMode == DiscussionMessageReferenceMode.LOAD_NEWER || isLoadAround) {
								
				// The same call with false reads the newer side, with the same reference timestamp
				// and page as the older side.
				tmpList = messageMgrDB.loadDiscussionThreadMessageView(_setupUtil.getWebCenterContext(), discussionThreadID, referenceTimestamp, referenceMsgId, false, page);
				collisions = 0;
				if(isLoadAround) {
					for (DiscussionThreadMessageView msg : tmpList.getLeft()) {
						DiscussionThreadMessage message = msg.getMessage();
						if(!msgIds.contains(message.getObjectID())) {
							finalList.add(msg);
						} else {
							collisions++;
						}
					}
				} else {
					finalList.addAll(tmpList.getLeft());
				}
				
				// The total is the older total plus the newer total, minus the messages found by
				// both queries. For example, 30 older and 12 newer with 2 shared messages give 40.
				if(tmpList.getRight() > 0) {
					// Adding all the newer total + all the older total - collisions 
					total +=  tmpList.getRight();
					total -= collisions;
				}
				
				
				int currentPage = page + 1;
				int totalPages = tmpList.getLeft().size();
				
				// hasNewer uses the same formula as hasOlder, applied to the newer result.
				hasNewer = totalPages * currentPage < tmpList.getRight();
			}
			

			result.messages = finalList;
			result.hasNewer = hasNewer;
			result.hasOlder = hasOlder;
			result.total = total;
			
			// Mentions are loaded for the range from the first to the last message in the returned
			// list. In LOAD_AROUND mode the older messages come first in that list and the newer
			// ones follow.
			if(!finalList.isEmpty()) {
				DiscussionThreadMessageView firstReadMessage = finalList.get(0);
				String startingMessageID = firstReadMessage.getMessage().getObjectID();			
				
				DiscussionThreadMessageView lastReadMessage = finalList.get(finalList.size() - 1);
				String endingMessageID = lastReadMessage.getMessage().getObjectID();	
				
				result.mentionedObjects = discussionMentionMgrDB.loadMentionedObjects(_setupUtil.getWebCenterContext(),discussionThreadID, startingMessageID, endingMessageID);
			}
			
			
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			// Every failure that is not an SQLException is reported as AUTHENTICATION_FAILED,
			// including a WebCenterRemoteException raised by the access check.
			throw new WebCenterRemoteException(
					GeneralErrorTags.AUTHENTICATION_FAILED, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return result;
	}
	
	
	/** 
	 * 
	 *	Add a new message to a specified discussionthread.
	 *	Also sends out the events to all watchers of the thread. 
     * @param userIdentity	Access Token of the user for which we will add the messages.
     * @param message
     *             The DiscussionThreadMessage object that needs to be saved into the
     *             database. The DiscussionThreadMessage object should be
     *             <li>accessType should be specified
     *             <li>threadID should be specified.
	 */			
	@WCRUser
	public DiscussionThreadMessage addDiscussionMessage(String  userIdentity, DiscussionThreadMessage message)
	{	
		
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if ( message == null )
		{
			_logger.log(Level.SEVERE,
					"Invalid DiscussionThreadMessage parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid DiscussionThreadMessage parameter. Cannot save the object in DB.");
		}
		
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		try 
		{
			//read in DiscussionThread
			DiscussionThread thread = loadThreadById(message.getThreadID());

			//validate thread access
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			// The thread must exist, or loadThreadById throws. The caller needs read access to it
			// and then the right to add messages.
			perm.validateThreadAccess(userIdentity, thread);
			
			//validate add message access for this thread
			perm.validateCanAddMessage(userIdentity, thread);

			// The message is stored, its mentions saved and the watchers updated before any event
			// or notification is sent.
			List<DiscussionParticipant> mentionedUsersGroupsRoles =  addMessageToDB(_setupUtil.getWebCenterContext().getConnection(), userIdentity, thread, message, perm);
			
			// Now we will trigger the Event on the EventBus.
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

			Operator operator = null;
			if(aco != null) {
				operator = new Operator(aco);
			}
			
			// Bus events are sent only for non-GLOBAL threads, one for each thread context. The
			// notifications below are sent in every case.
			if( thread.getThreadContextType() != DiscussionThread.ThreadContextType.GLOBAL) {
				List<DiscussionThreadContext> threadContextList = perm.getThreadContextList(thread, null);
				for (DiscussionThreadContext threadContext : threadContextList) {
					DiscussionMessageAddedEvent event = new DiscussionMessageAddedEvent(_setupUtil.getWebCenterContext(), operator, threadContext.getProjectId(), thread);
					if(message != null) {
						event.setMessage(message);
					}
					eventBusBean.submitEvent(event);
				}
			}
			
			eventHandlerBean.notifyOnDiscussionEvent(
					_setupUtil.getWebCenterContext(),
					perm,		
					thread, 
					message, 
					operator, 
					"00001_0000000057",
					null,
					null);
			
			// Notify on direct mentions (= reply notifications aggregation for mentions)  
			eventHandlerBean.notifyOnDiscussionMentionAddedEvent(
					_setupUtil.getWebCenterContext(), 
					perm, 
					thread,
					message,					
					operator,					
					mentionedUsersGroupsRoles); 			
			
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return message;
	}
	
	
	
	
	
	//read in DiscussionThread; throws if it cannot be found
	private DiscussionThread loadThreadById(String threadID) throws SQLException, Exception {
		DiscussionThread thread = new DiscussionThread();
		threadDB.load(_setupUtil.getWebCenterContext(), threadID, thread);
		// An ID with no matching row leaves the object unloaded, and this is reported as
		// ILLEGALSTATEEXCEPTION_TAG.
		if( !thread.isLoaded() ) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Could not find thread with id" + threadID);
		}
		return thread;
	}	

	
	
	/*
	 * Inserts the DiscussionThreadMessage, saves its mentions, adds the author and the mentioned
	 * participants to the watch list and updates the thread's last message.
	 */
	private List<DiscussionParticipant> addMessageToDB(Connection connection, String userIdentity, final DiscussionThread thread, DiscussionThreadMessage message, final DiscussionPermissionManager perm) throws Exception {
		// This runs its own withTransaction block on the given connection. createDiscussionThread
		// calls it from inside its transaction.
		return TransactionUtil.withTransaction(_logger, connection, new WTCode<List<DiscussionParticipant>>() {
			@Override
			public List<DiscussionParticipant> exec(SubTransaction t) throws SQLException, WebCenterRemoteException { 
				try {
					List<DiscussionMention> mentionedMembers = null;
					List<DiscussionParticipant> mentionedParticipants = new ArrayList<DiscussionParticipant>();
					String id = null;			
					
					// The current time is cut to whole seconds, so 12345678 ms becomes 12345000
					// ms. This one value becomes the posted date, the thread's last-message
					// timestamp and the author's last-read mark, so all three compare equal.
					Timestamp timestamp = new Timestamp((long)Math.floor(new Date().getTime()/1000)*1000);
					
					// A message that is already loaded is not stored again. It is only marked
					// updated, and an empty mention list is returned.
					if(!message.isLoaded()) {						
						
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						Operator operator = new Operator(aco);
						message.setAuthor(operator);
						// The HTML body is sanitized before it is stored.
						message.setMessage(HTMLSanitizer.sanitizeHTMLForDiscussions(message.getMessage()));
						
						message.setPostedDate(timestamp);
						id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDiscussionMessageID(_setupUtil.getWebCenterContext().getSiteID());
						messageMgrDB.insert(_setupUtil.getWebCenterContext(), id, message);					
						
						// save mentions, and then notify and add to watchlist
						try {
							// Any failure while saving the mentions ends the call with
							// DISCUSSION_INVALID_MENTION.
							mentionedMembers = discussionMentionMgrDB.saveMentions(_setupUtil.getWebCenterContext(), message);
						}
						catch(Exception e){
							throw new WebCenterRemoteException(DiscussionErrorTags.DISCUSSION_INVALID_MENTION, e );
						}		
						
						// The thread is changed in memory here and written by threadDB.update at
						// the end of this block.
						thread.setLastMessageTimestamp(timestamp);
						thread.setLastMessageID(id);
						
						discussionUserSettingsMgrDB.watchUnwatchDiscussionThread(_setupUtil.getWebCenterContext(), message.getAuthorID(),
								thread.getObjectID(), true);

						//now notify and add to watch list
						if(mentionedMembers != null && !mentionedMembers.isEmpty()){			

							// Mentioned users, groups and roles are turned into participants and
							// added to the watch list. The same list is returned for the mention
							// notifications.
							mentionedParticipants = DiscussionUtils.transformMentionsIntoParticipants(mentionedMembers);
							addParticipantsToWatchList(thread, mentionedParticipants, perm);
						}		
						
						// Update the author of the message to having read the thread up to the message.					
						String userIdForLastRead =  operator.getUserID();
						// When the session acts for a delegate whose ID has a valid ID format, the
						// last-read mark is set for the delegate instead of the operator.
						if( IdGenerator.isIDFormat(operator.getDelegateID()) ) {
							userIdForLastRead =  operator.getDelegateID();
						}
						discussionUserSettingsMgrDB.setLastReadMessageTimestamp(_setupUtil.getWebCenterContext(), userIdForLastRead, thread.getObjectID(), timestamp);				
						
						threadDB.update(_setupUtil.getWebCenterContext(), thread);		
						
						

					}
					message.successfulUpdate();
					
					return mentionedParticipants;
				} catch (WebCenterRemoteException ex) {
					_logger.log(Level.SEVERE,
							"Error occured while creating new discussion message.", ex);
					throw ex;
				
				} catch (SQLException ex) {
					_logger.log(Level.SEVERE,
							"Database Error occured while creating new discussion message.", ex);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
				} catch (Exception e) {
					_logger.log(Level.SEVERE, "Error occured while creating new discussion message.", e);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}   
            }
		});
	}
	
	
	/**
	 * Makes the given participants watchers of the thread and then reindexes it.
	 */
	public void addParticipantsToWatchList(DiscussionThread thread, List<DiscussionParticipant> participants, DiscussionPermissionManager perm) throws SQLException, Exception{
		// Expand participants into users, as long as users have access to all sources 
		// (note: permissions manager is made to be thread specific) 
		DiscussionPermissionManager.DiscussionPermissions permissions = perm.getDiscussionPermissions(thread, null);
		Set<String> usersToAddToWatchList = permissions.expandParticipantsToUserIDsWithAccess(participants);
		
		// Watch thread for all expanded users
		discussionUserSettingsMgrDB.watchUnwatchDiscussionThread(_setupUtil.getWebCenterContext(), usersToAddToWatchList,
			thread.getObjectID(), true);
		
		
		// index the thread after adding users to watch list
		indexModifier.updateDiscussionThread(_setupUtil.getWebCenterContext(), thread.getObjectID());
	}

    /** 
	 *    Adds a new participant to a specified thread.
	 *           The DiscussionParticipant object should carry the necessary info in the following parameters:
	 *               <nl>accessType</nl>
	 *               <nl>userID/roleID/groupID</nl>
	 *               <nl>discussionThreadID</nl>
	 *         throws an exception in the case the DiscussionParticipant cannot be updated in the database<br>
	 *  
	 */
	public DiscussionParticipant addParticipant(String userIdentity, DiscussionParticipant participant)
	{
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		try 
		{
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			// Permission is checked against the thread ID carried by the participant.
			perm.validateModifyParticipants(userIdentity, participant.getDiscussionThreadID());
			// The returned participant may be an existing stored record rather than the object
			// that was passed in.
			participant = addParticipantToDB(participant);
			
			//index the thread after the new participant has been added.
			indexModifier.updateDiscussionThread(_setupUtil.getWebCenterContext(), participant.getDiscussionThreadID());
						
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return participant;
	}
		
	
	private DiscussionParticipant addParticipantToDB(DiscussionParticipant participant) throws SQLException, Exception {
		//check if such obj exists in db
		DiscussionParticipant existObj = participantMgrDB.loadExistingParticipant(_setupUtil.getWebCenterContext(), participant);
		// A matching record is looked up first, so adding the same participant twice reuses the
		// first row.
		if(null == existObj){
			// that this is the case of a completely new participant being inserted in this thread 
			String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDiscussionParticipantID(_setupUtil.getWebCenterContext().getSiteID());
			participantMgrDB.insert(_setupUtil.getWebCenterContext(), id, participant);			
		}
		else {
			//modify deletion status if previously deleted
			if (existObj.isDeleted()) {
				// A previously deleted participant is revived by clearing its deleted flag; no new
				// row is inserted.
				existObj.setDeleted(false);
				participantMgrDB.update(_setupUtil.getWebCenterContext(), existObj);
			} else {
				// it is not really a problem that this participant did already exist,
				// but it is important we log it as a warning so it can be found in the logs.
				_logger.log(Level.WARNING, "An attempt was made to create a new Discussion Participant record in the database "
						  + "while a matching one already exists. This could mean that the corresponding XDrop data provider is not configured correctly.");
			}
			// The caller receives the stored record, with its existing ID, instead of the object
			// it passed.
			participant = existObj;
		}
		participant.successfulUpdate();
		return participant;
	}

	
	/**
	 * 
	 * check permission to loadDiscussionParticipants   
	 *
     * @param userIdentity The ID of the user who calls this method.
     * @param discussionThreadID The ID of the thread for which participants should be loaded.
     * @param expandGroupRoles if set to true then the participants of the 
     *            groups and roles that are direct participants of the thread are returned as separate entries
   
	 * @return the <code>DiscussionParticipantSet</code> with the participants of the thread with the specified ID 
	 */
	public DiscussionParticipantSet loadDiscussionParticipants(String userIdentity, String discussionThreadID, boolean expandGroupRoles, boolean loadIndirectParticipants, boolean setIsOnline )
	{
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		DiscussionParticipantSet result = null;

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		try 
		{	
			// Read in DiscussionThread and check its permissions
			DiscussionThread thread = loadThreadById(discussionThreadID);
			// check whether caller has access to this thread
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			perm.validateThreadAccess(userIdentity, thread);

			// expandGroupRoles and loadIndirectParticipants are passed through unchanged. Online
			// status is looked up only on request.
			result =  perm.getDiscussionPermissions(thread, null).getParticipantSet(expandGroupRoles, loadIndirectParticipants);
			
			if( setIsOnline ) setOnlineStatus(result);
			
		} catch (SQLException ex) {
			
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return result;
	}
	
	
	
	
	/**
	 * The set of logged-in users is read once and shared by the direct and indirect lists.
	 */
	public void setOnlineStatus(DiscussionParticipantSet participants) {
		Set<String> onlineUsers = AccessControlMgr.getInstance().getUniqueUsersLoggedIn(false, true);
		setOnlineStatus(participants.getDirectParticipants(), onlineUsers);
		setOnlineStatus(participants.getIndirectParticipants(), onlineUsers);			
	}
	
	
	/**
	 * Roles and groups get no status of their own; their members are marked instead, recursing
	 * into nested members. A null set of online users is fetched here, and a null participant list
	 * is skipped.
	 */
	public void setOnlineStatus(List<DiscussionParticipant> participants, Set<String> onlineUsers){
		if(onlineUsers == null) {
			onlineUsers =  AccessControlMgr.getInstance().getUniqueUsersLoggedIn(false, true);
		}
		if(participants != null){
			for (DiscussionParticipant participant : participants) {
				if(participant.isRole() || participant.isGroup() ){
					setOnlineStatus(participant.getMembers(), onlineUsers);
				}
				else {
					participant.setIsOnline( onlineUsers.contains(participant.getUserID()) );
				}
			}
		}
	}
	
	
	/**
	 * Returns the contexts of the thread, including templates when asked.
	 */
	public List<DiscussionThreadContext> getThreadContextList(DiscussionThread thread, boolean includeTemplates) {
		List<DiscussionThreadContext> result =  null;
		
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		try 
		{	
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			result = perm.getThreadContextList(thread, null, includeTemplates);
		} catch (SQLException ex) {
			
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return result;
		
	}

	public DiscussionThreadView getDiscussionThreadViewById(String userIdentity, String discussionThreadID) 
	{
		return getDiscussionThreadViewById( userIdentity, discussionThreadID, false, false );
	}

	public DiscussionThreadView getDiscussionThreadViewById(String userIdentity, String discussionThreadID, boolean loadParticipants, boolean loadIndirectParticipants) 
	{
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		DiscussionThreadView result = null;
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		try 
		{
			// The view is loaded before any access check. A missing, unloaded or deleted thread
			// ends the call with DISCUSSION_THREAD_DELETED.
			result = threadMgrDB.loadDiscussionThreadView(_setupUtil.getWebCenterContext(), discussionThreadID );
			
			// needed for the front-end to determine the threadcontext logo to be shown.  
			if(result.getDiscussionThread() == null || result.getDiscussionThread().isDeleted() || !result.getDiscussionThread().isLoaded()){
				throw new WebCenterRemoteException(DiscussionErrorTags.DISCUSSION_THREAD_DELETED);
			}
			// read in accessControlObject
			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);		
			String userID = aco.getUserId();		
			// check read access						
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			perm.validateThreadAccess(userIdentity, result.getDiscussionThread());
			
			DiscussionPermissionManager.DiscussionPermissions threadPerms = perm.getDiscussionPermissions(result.getDiscussionThread(), null);
						
			//// Now we want to populate some other fields that we might need: userSettings, the number of messages, the thread context...
			long totalMessages = messageMgrDB.getTotalNumberOfMessages(_setupUtil.getWebCenterContext(), discussionThreadID);
			result.setTotalNumberOfMessages(totalMessages);
			
			// Only the contexts the caller can see are attached to the view.
			List<DiscussionThreadContext> sources = perm.getThreadContextListFilteredOnVisibility(result.getDiscussionThread(), null, true, userID);
			result.setDiscussionThreadContexts(sources);
			
			DiscussionThreadUserSettings userSettings = discussionUserSettingsMgrDB.loadDiscussionThreadUserSettings(_setupUtil.getWebCenterContext(), userID, aco.getDelegateID(), discussionThreadID);
			// A user without stored settings gets a default object for this thread. That object is
			// not saved here.
			if(userSettings == null){
				userSettings = new DiscussionThreadUserSettings();
				userSettings.setDiscussionThreadID(discussionThreadID);				
				userSettings.setUserID(userID);			
			}
			
			result.setUserSettings(userSettings);
			long numberOfUnreadMessages = messageMgrDB.getNumberOfUnreadMessages(_setupUtil.getWebCenterContext(), discussionThreadID, userSettings);
			userSettings.setNumberOfUnreadMessages(numberOfUnreadMessages);		
			//toggle the confirmation before delete thread
			userSettings.setCanDelete(threadPerms.canDelete(userIdentity)); 
			
			if( loadParticipants ) {
				// The single flag loadIndirectParticipants drives both the group and role
				// expansion and the indirect load.
				DiscussionParticipantSet participantSet = threadPerms.getParticipantSet(loadIndirectParticipants, loadIndirectParticipants);
				result.setParticipants(participantSet);
				
				setOnlineStatus( participantSet );
			}
			
			// The view is read-only for a caller who may not add messages.
			result.setReadOnly(! threadPerms.canAddMessage(userIdentity));

		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
         } finally {
             _setupUtil.releaseConnections();
         }

		return result;
	}

	/**
	 * Total number of Threads for a context. 
     * @param userIdentity used by the user to access WebCenter. 
     * @param 	contextId The context object id, which can be the ID of a project, a task, etc.
     * @param	contextType The type of the object with the given identifier. Valid values: GLOBAL, PROJECT, PROJECTROLE.
     * @return  The <code>DiscussionThreadCounts</code> for the context
	 */
	public DiscussionThreadCounts getTotalNumberOfThreads(String userIdentity, String contextId,
			DiscussionThread.ThreadContextType contextType) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		// Authentication happens before the context is set up. The handlers below release the
		// connections themselves, because the later finally block is not active yet.
		AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);		
		Operator operator = new Operator(aco);

		DiscussionThreadCounts counts = new DiscussionThreadCounts();

		try {
			_setupUtil.setupWebCenterContext();
			DiscussionPermissionManager perm = new DiscussionPermissionManager(
					_setupUtil.getWebCenterContext());
			perm.validateThreadContextAccess(_setupUtil, userIdentity,
					contextId, contextType);

		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,
					"Error when validation Discussion context access", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,
					"Error when validation Discussion context access", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		try 
		{
			long start = System.nanoTime();
			
			// countByType is off, and applyDirectVisibilityForAdmin is on, only for NO_CONTEXT.
			boolean countByType = contextType != DiscussionThread.ThreadContextType.NO_CONTEXT;
			DiscussionSearchHelper searchHelper = new DiscussionSearchHelper();
			
			boolean applyDirectVisibilityForAdmin = contextType == DiscussionThread.ThreadContextType.NO_CONTEXT;
			
			counts = searchHelper.getThreadCounts(userIdentity,
					_setupUtil.getWebCenterContext(), operator, contextId, contextType, countByType, _setupUtil.hasTaskManagementLicense(), applyDirectVisibilityForAdmin);
			
			final long duration = (System.nanoTime() - start);
			_logger.log(Level.INFO, "ttotal\tcontextid");
			// The duration is logged in milliseconds, as nanoseconds divided by 1,000,000, so
			// 2,500,000 ns is logged as 2.
			_logger.log(Level.INFO, "DISCUSSION TIMINGS: Loading Thread Counts \t " + duration / 1000000 + 	"\t" +  EjbSetup.getAccessControlObject(userIdentity).getUserId() + 	"\t"  + contextId );
		}
		catch(UninitializedSearcherRemoteException e){
			throw new WebCenterRemoteException(SearchErrorTags.SEARCHNOTINITIALIZED, "Cannot load Discussions as Search is currently disabled on this system." );
		}
		
		catch (SQLException ex) {
			_logger      .log(Level.SEVERE, "err while getting total number of discussion threads for " + contextType.name() +  " with id " + contextId, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger      .log(Level.SEVERE, "err while getting total number of discussion threads for " + contextType.name() +  " with id " + contextId, ex);
			throw ex;
		} catch (Exception ex) {
			_logger      .log(Level.SEVERE, "err while getting total number of discussion threads for " + contextType.name() +  " with id " + contextId, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return counts;
	}
	
	
	/**
	 * Returns only the watchers who still have access to the thread's sources. projectId is passed
	 * on to the permission lookup.
	 */
	public Set<String> loadDiscussionWatchers(DiscussionThread thread, String projectId) {
		Set<String> watchers = new HashSet<String>();
		
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try 
		{
			// fetch ALL the users watching the thread, regardless their access
			Set<String> usersWatching = new HashSet<String>(discussionUserSettingsMgrDB.loadWatchingUsers(_setupUtil.getWebCenterContext(), thread.getObjectID()));
			// only return the subset of users who have access over the thread's sources 
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			DiscussionPermissionManager.DiscussionPermissions permissions = perm.getDiscussionPermissions(thread, projectId);
			watchers = permissions.filterUsersWithAccess(usersWatching);

		}catch (SQLException e) {
			_logger.log(Level.SEVERE, "Error while fetching watchers for discussion");
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "Error while fetching watchers for discussion");
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
		
		return watchers;
	}
	
	/**
	 * 	Get the total number of messages in a thread.
     * @param userIdentity User identity used by the user to access WebCenter. 
     * @param discussionThreadID The ID of the <code>DiscussionThread</code>.	 
	 */
	public long getTotalNumberOfMessages(String userIdentity, String discussionThreadID) throws WebCenterRemoteException
	{
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if( discussionThreadID == null) 
		{
			_logger.log(Level.SEVERE, "Invalid Discussion Thread ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No Discussion Thread ID parameter");
		}

		long totalMessages = 0;
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		try 
		{	
			// read in DiscussionPermissionManager
			// check read access
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			// Thread access is checked by ID before the count is read.
			perm.validateThreadAccess(userIdentity, discussionThreadID);
			totalMessages = messageMgrDB.getTotalNumberOfMessages(_setupUtil.getWebCenterContext(), discussionThreadID);

		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err while getting total number of messages for thread" + discussionThreadID, ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "err while getting total number of messages for thread" + discussionThreadID, ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err while getting total number of messages for thread" + discussionThreadID, ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return totalMessages;
		
	}

	@Override
	public String getLoggingName() {
		return "discussion threads, messages and related dependents";
	}

	/**
	 * Runs the age-based cleanup inside one transaction. running is passed unchanged to
	 * DiscussionThreadMgrDB.cleanup.
	 */
	@Override
	public void cleanup(final int age, final AtomicBoolean running) throws WebCenterRemoteException {
		
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		try {
		
		final AppContext ctx = _setupUtil.getWebCenterContext();
		try {
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				@Override
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try {
						_logger.log(Level.INFO, "Starting cleanup of Discussion Threads, Messages, etc.");
						DiscussionThreadMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
						_logger.log(Level.INFO, "Cleanup of Discussion Threads, Messages, etc. has succesfully finished.");
						return null;
					}
					catch(Exception e) {
						_logger      .log(Level.SEVERE, "Error occured during cleanup of Discussion Threads, Messages, etc." , e);
						// Any failure is wrapped in an SQLException, one of the two exceptions
						// exec may throw, and ends up tagged UNKNOWNSQLEXCEPTION_TAG.
						throw new SQLException(e);		 
					}
				}
			});
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		}finally {
			_setupUtil.releaseConnections();
		}
	}

	@WCRUser
	public boolean existsThreadInContextBySubject(String userIdentity, String subject, String contextObjID,
			DiscussionThread.ThreadContextType contextType) {
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if ( !StringUtils.checkForValue(subject) ) {
			_logger.log(Level.SEVERE,
					"Invalid subject parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid subject parameter.");
		}
		
		try {
			_setupUtil.setupWebCenterContext();
			
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			// The caller needs access to the context before the subject is looked up.
			perm.validateThreadContextAccess(_setupUtil, userIdentity, contextObjID, contextType);
			
			// The order is swapped here: the database call takes contextObjID before subject,
			// while this method takes subject first.
			return threadMgrDB.existsThreadInContextBySubject(_setupUtil.getWebCenterContext(), contextObjID, subject, contextType);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	
	/**
	 * 	Overrides the existing participants on a thread (direct participant list) with the one given as a parameter.
	 * 	The new participant list will overwrite the old list. Participants on the thread that are not in the new list will be deleted. 
     * @param userIdentity accessControlObject.getAccessToken(), never null 	
     * @param discussionThreadID The ID of the <code>DiscussionThread</code>.			
     * @param	participants List of <code>DiscussionParticipant</code> that should constitute the new direct participant list of the thread.
     *			Values of the parameters of DiscussionParticipant:
     *				<li>accessType string; A type could be an object type: COMPANY, COUNTRY, GROUP, PROFILE, ROLE, USER.
	 *		      	<li>discussionThreadID string; the id of the thread
	 *		      	<li>user string; the id of a specific user, always a userID
	 *		      	<li>group string; the id of a linked group
	 *		      	<li>profile string; the id of a linked country
	 *		      	<li>role string; the id of a linked role
	 * @return Returns a <code>DiscussionParticipantSet</code> containing the new direct participants set.		 
	 */
	@WCRUser
	public DiscussionParticipantSet updateParticipants(String userIdentity, String discussionThreadID, List<DiscussionParticipant> participants) 
	{
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if( !StringUtils.checkForValue(discussionThreadID ) ) {
			_logger.log(Level.SEVERE, "Invalid discussionThreadID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid discussionThreadID parameter");
		}
		if( participants == null ) {
			_logger.log(Level.SEVERE, "Invalid participants parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid participants parameter");
		}
		
		DiscussionParticipantSet result;
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			
			DiscussionThread thread = new DiscussionThread(); 
			threadDB.load(ctx, discussionThreadID, thread);
			
			// Validate modify participants permissions
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			// Only a caller allowed to modify participants may replace the list.
			perm.validateModifyParticipants(userIdentity, thread);
			
			//// Wipe existing participants and insert new participants
			// Find out participants to remove / to add
			// Remove the old participants which are no longer valid
			// Add the participants defined in the parameter list.
			
			DiscussionPermissionManager.DiscussionPermissions threadPermissions = perm.getDiscussionPermissions(thread,  null);
			// Participants that the thread's sources give no access are dropped from the requested
			// list before the comparison. They are therefore not inserted, and a stored record for
			// them is destroyed.
			List<DiscussionParticipant> oldParticipants = participantMgrDB.loadDiscussionParticipants(ctx, thread.getObjectID());
			participants = threadPermissions.filterParticipantsWithAccessToSources(participants).getLeft();
			
			// Final validation of the participants parameter (ensure thread id is correct)
			for (DiscussionParticipant participant : participants) {
				participant.setDiscussionThreadID(discussionThreadID);
			}				
			
			for(DiscussionParticipant oldParticipant : oldParticipants) {
				// Matching relies on DiscussionParticipant equality between the stored records and
				// the caller's objects. Old records are destroyed before new ones are inserted.
				boolean toBeRemoved = !participants.contains(oldParticipant); 
				if(toBeRemoved) {					
					participantMgrDB.destroy(ctx, oldParticipant.getObjectID());				
				} 
			}
			
			List<DiscussionParticipant> newParticipants = new ArrayList<DiscussionParticipant>(participants.size());
			for (DiscussionParticipant participant : participants) {
				// Only participants not already stored get a new ID and a new row. An unchanged
				// participant keeps its existing record.
				boolean toBeAdded = !oldParticipants.contains(participant); 
				if(toBeAdded) {					
					String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDiscussionParticipantID(_setupUtil.getWebCenterContext().getSiteID());
					participant.setModified(true);
					participantMgrDB.insert(ctx, id, participant);
					newParticipants.add(participant);
				}
					
			}	
			// reset the participants
			threadPermissions.resetParticipantInfo();			
			
			
			// notify the new added participants via an event
			if(! newParticipants.isEmpty()) {

				AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
				Operator operator = null;
				if(aco != null) {
					operator = new Operator(aco);
				}
				// Only the newly inserted participants are notified; kept and removed ones are
				// not.
				eventHandlerBean.explicitlyNotifyOnDiscussionNewParticipantsAdded(_setupUtil.getWebCenterContext(),thread, perm, newParticipants, operator);
				
			}			
			
			//index the thread after the notifications have been submitted
			indexModifier.updateDiscussionThread(_setupUtil.getWebCenterContext(), thread.getObjectID());	
			
			// The returned set is read after the reset, with groups and roles expanded and
			// indirect participants loaded, and then marked with online status.
			result = threadPermissions.getParticipantSet(true, true);
			setOnlineStatus(result);
			
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		
		return result;
	}
	
	
	/**
     * @param userIdentity accessControlObject.getAccessToken(), never null 
     * @param discussionThreadID The ID of the <code>DiscussionThread</code>
     * @param watching if set to true, then the current user will be set to watching the thread, otherwise the user will exclude from the watch list of the thread. 
	 */	
	@WCRUser
	public void watchUnwatchDiscussionThread(String userIdentity, String discussionThreadID, boolean watching) 
	{
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if( !StringUtils.checkForValue(discussionThreadID ) ) {
			_logger.log(Level.SEVERE, "Invalid discussionThreadID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid discussionThreadID parameter");
		}
		
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();			
			
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			// The caller can only watch or unwatch threads they can read. The setting is stored
			// for the account's own user ID, not for a delegate.
			perm.validateThreadAccess( userIdentity, discussionThreadID);				
			
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			String userID = aco.getUserId();	
			
			discussionUserSettingsMgrDB.watchUnwatchDiscussionThread(ctx, userID, discussionThreadID, watching);
			
			//index the thread after the user has been watch / unwatch
			indexModifier.updateDiscussionThread(_setupUtil.getWebCenterContext(), discussionThreadID);
			
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	@WCRUser
	public void watchUnwatchAll(String userIdentity, String contextObjID,
			DiscussionThread.ThreadContextType contextType,DiscussionThreadFilter filter, boolean watching, String[] threadIds) {
		
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		// Every context except NO_CONTEXT needs a context object ID.
		if( contextType != DiscussionThread.ThreadContextType.NO_CONTEXT && !StringUtils.checkForValue(contextObjID)) 
		{
			_logger.log(Level.SEVERE, "Invalid Project ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Discussion Thread Context Object ID parameter");
		}
		
		
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userID = aco.getUserId();	
			
		// Set user details onto the filter
		if( filter != null ) {
			filter.setUserId(userID);
			filter.setDelegateId(aco.getDelegateID());
		}
		
		try {
			_setupUtil.setupWebCenterContext();
			
			List<String> ids = new ArrayList<String>();
			
			// Explicit thread IDs bypass the filter. Otherwise the IDs come from the context and
			// filter and are already limited to threads the user can see.
			if(threadIds != null) {
				ids.addAll(Arrays.asList(threadIds));
			}else {
				ids = getThreadsForUserInContextWithFilter(userIdentity, contextObjID, contextType, filter, userID, aco.getDelegateID());
			}
						
			if(null != ids && ids.size() > 0)
			{
				// All explicit IDs are checked for access before any is changed, so a single
				// inaccessible ID aborts the call before any write.
				if(threadIds != null) {
					DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
					for (String threadId : ids) {
						perm.validateThreadAccess(userIdentity, threadId);
					}
				}
				for (String threadId : ids) {
					// Each thread is reindexed right after its setting changes.
					discussionUserSettingsMgrDB.watchUnwatchDiscussionThread(_setupUtil.getWebCenterContext(), userID, threadId, watching);
					
					//index it afterwards
					indexModifier.updateDiscussionThread(_setupUtil.getWebCenterContext(), threadId);
				}
			}
			
		}catch (WebCenterRemoteException ex){
			throw ex;
		} catch (SQLException ex) {			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		
		
	}
	
	/**
	 * Update the last read timestamp in the Discussion Thread user settings
	 * @param userIdentity
	 * @param discussionThreadID
	 * @param timestamp
	 * @return the number of unread messages left in the thread
	 */
	@WCRUser
	public long setLastReadMessageTimestamp(String userIdentity, String discussionThreadID, Timestamp timestamp) {
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if( !StringUtils.checkForValue(discussionThreadID ) ) {
			_logger.log(Level.SEVERE, "Invalid discussionThreadID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid discussionThreadID parameter");
		}
		
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());

			DiscussionThread thread = new DiscussionThread(); 
			threadDB.load(ctx, discussionThreadID, thread);
			
			
			perm.validateThreadAccess(userIdentity, thread);
			
			
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			String userID = aco.getUserId();
			// When a delegate ID is present, the delegate's settings are read and written instead
			// of the user's own. The unread count returned is for that same ID.
			if(aco.getDelegateID() != null){
				userID = aco.getDelegateID();
			}
			
			// The settings are read before the write so that the old unread state can be compared
			// below.
			DiscussionThreadUserSettings settings = discussionUserSettingsMgrDB.loadDiscussionThreadUserSettings(ctx, userID, discussionThreadID);
			
			discussionUserSettingsMgrDB.setLastReadMessageTimestamp(ctx, userID, discussionThreadID, timestamp);
			
			
			
			// Checking the change on 'unread state' and updating index if something changed in whether thread is unread.
			boolean didUpdateThread = ( null == settings ) ? true : false;
			if( !didUpdateThread ) {
				// This holds the unread state under the old last-read mark.
				boolean wasRead = DiscussionUtils.isThreadUnread(thread, settings);
				settings.setLastRead(timestamp);
				didUpdateThread = wasRead != DiscussionUtils.isThreadUnread(thread, settings);
			}
			
			
			//index the thread as long as there was an actual change in whether thread is read/unread
			if( didUpdateThread ){
				indexModifier.updateDiscussionThread(ctx, discussionThreadID);					
			}
			
			
			// The unread count is taken after the write.
			return messageMgrDB.getNumberOfUnreadMessages(ctx, userID, discussionThreadID);
			
			
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during save", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}
		
	
	@WCRUser
	public void markAllAsReadUnread(String userIdentity, String contextObjID,DiscussionThread.ThreadContextType contextType,
			DiscussionThreadFilter filter, boolean markAsRead, String[] threadIds) {
		
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if( contextType != DiscussionThread.ThreadContextType.NO_CONTEXT && !StringUtils.checkForValue(contextObjID)) 
		{
			_logger.log(Level.SEVERE, "Invalid Project ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Discussion Thread Context Object ID parameter");
		}
				
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userID = aco.getUserId();
			
			
		// Set user details onto the filter
		if( filter != null ) {
			filter.setUserId(userID);
			filter.setDelegateId(aco.getDelegateID());
		}
		// The filter was given the account's own user ID above. From here on, userID is the
		// delegate when the delegate ID has a valid ID format, and the read marks are written for
		// that ID.
		if(IdGenerator.isIDFormat(aco.getDelegateID())){
			userID = aco.getDelegateID();
		}
		
		try {
			
			_setupUtil.setupWebCenterContext();
			
			List<String> ids = new ArrayList<String>();
			if(threadIds != null) {
				ids.addAll(Arrays.asList(threadIds));
			}else {
				ids = getThreadsForUserInContextWithFilter(userIdentity, contextObjID, contextType, filter, userID, aco.getDelegateID());
			}
				
			
						
			Calendar calendar = Calendar.getInstance();
			Timestamp timestampToBeSet;
			
			
			// Marking as read stores the current time; marking as unread stores null.
			if( markAsRead ){		
				timestampToBeSet = new Timestamp(calendar.getTime().getTime());
			}else{
				timestampToBeSet = null;
			}
					
			if(null != ids && ids.size() > 0)
			{
				// As in watchUnwatchAll, every explicit ID is checked for access before any read
				// mark is written.
				if(threadIds != null) {
					DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
					for (String threadId : ids) {
						perm.validateThreadAccess(userIdentity, threadId);
					}
				}
				for (String threadId : ids) {
					discussionUserSettingsMgrDB.setLastReadMessageTimestamp(_setupUtil.getWebCenterContext(), userID, threadId,timestampToBeSet);
					indexModifier.updateDiscussionThread(_setupUtil.getWebCenterContext(), threadId);
				}
			}
			
		}catch (WebCenterRemoteException ex){
			throw ex;
		} catch (SQLException ex) {			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		
		
	}
	
	/**
	 * Collects the IDs of the threads in a context that match the filter and that the user can
	 * see. Access is checked on the context as given, and a TASK is resolved only afterwards.
	 */
	private List<String> getThreadsForUserInContextWithFilter(
			String userIdentity,
			String contextObjID,
			DiscussionThread.ThreadContextType contextType,
			DiscussionThreadFilter filter,
			String userID, String delegateUserId) {
		
		List<String> threads =  new ArrayList<String>();
		DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
		try {
			// check access to context			
			perm.validateThreadContextAccess(_setupUtil, userIdentity, contextObjID, contextType);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, ex);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, ex);
		}

		try{
			
			// obtain the view			
			Pair<List<DiscussionThreadView>, Integer> result =null;
			List<DiscussionThreadView> threadViews = null; 	
			boolean allowMultiContextForProject = contextType == DiscussionThread.ThreadContextType.PROJECT;
			List<String> linkedTaskDocuments = null;
			if( contextType == DiscussionThread.ThreadContextType.TASK ) {
				ProjectWcTaskView taskView = TaskDiscussionUtils.getProjectTaskView(_setupUtil.getWebCenterContext(), contextObjID);
				Pair<DiscussionThread.ThreadContextType,String> context = TaskDiscussionUtils.getContextForTaskDiscussion(_setupUtil.getWebCenterContext(), taskView);
				if ( context.getLeft() == DiscussionThread.ThreadContextType.PROJECT ) allowMultiContextForProject = false;
				if( taskView.getTaskType().showDocumentDiscussions() ) {
					linkedTaskDocuments = TaskDiscussionUtils.getDocumentsLinkedToTask(_setupUtil.getWebCenterContext(), contextObjID);
				}
				contextType = context.getLeft();
				contextObjID =  context.getRight();
				
			}
			
			// NO_CONTEXT goes through the search service. Other contexts are read from the
			// database with page -1 and filtered on visibility, as in
			// loadDiscussionThreadViewsForContext_batch.
			if(contextType == DiscussionThread.ThreadContextType.NO_CONTEXT) 
			{
				DiscussionSearchHelper searchHelper = new DiscussionSearchHelper();
				Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
				threads = searchHelper.getAllThreadIds(
						userIdentity, _setupUtil.getWebCenterContext(), operator, contextObjID, contextType, filter, _setupUtil.hasTaskManagementLicense());								
			}
			else {
				result = threadMgrDB.loadDiscussionThreadViewsForContext(_setupUtil.getWebCenterContext(), contextObjID, contextType, -1, filter, null,null, userID, delegateUserId, allowMultiContextForProject, linkedTaskDocuments);
				threadViews = result.getLeft();
				String userId = EjbSetup.getAccessControlObject(userIdentity).getUserId();
				
				String projectId = null;
				if( contextType == DiscussionThread.ThreadContextType.PROJECT ) {	
					projectId = contextObjID;
				}		
				threadViews = perm.filterOnVisibility(threadViews, projectId, userId);
				
				
				for (DiscussionThreadView thread : threadViews) {				
					threads.add(thread.getDiscussionThread().getObjectID());
				}
			}
			return threads;
			
		}catch (UninitializedSearcherRemoteException e){
			throw new WebCenterRemoteException(SearchErrorTags.SEARCHNOTINITIALIZED,	"Cannot load Discussions as Search is currently disabled on this system." );
		}catch (WebCenterRemoteException ex){
			throw ex;
		} catch (SQLException ex) {			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
	}

	
	
	/**
	 * Sets the thread's read-only flag; only its owner, a project manager or an administrator may.
	 * Answers whether the caller may still post in the thread (read-only threads stay open to those
	 * who may set the flag) and whether he may set the flag.
	 */
	@WCRUser
	public Pair<Boolean, Boolean> markDiscussionReadOnly(String userIdentity, String threadId, boolean readOnly) {
		return updateThreadFlag(userIdentity, threadId, (ctx, perm, thread) -> {
			perm.validateModifyParticipants(userIdentity, thread);
			thread.setReadOnly(readOnly);
			threadDB.update(ctx, thread);
			return new Pair<>(true, true);
		});
	}

	/**
	 * Sets the thread's resolved flag; whoever may post in the thread may. Answers whether the flag
	 * changed; a change is told to the event bus once for each project the thread is discussed in.
	 */
	@WCRUser
	public boolean markDiscussionResolved(String userIdentity, String threadId, boolean resolved) {
		return updateThreadFlag(userIdentity, threadId, (ctx, perm, thread) -> {
			perm.validateCanAddMessage(userIdentity, thread);
			if (thread.isResolved() == resolved) {
				return false;
			}
			thread.setResolved(resolved);
			threadDB.update(ctx, thread);
			Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
			for (DiscussionThreadContext threadContext : perm.getThreadContextList(thread, null)) {
				eventBusBean.submitEvent(resolved
						? new DiscussionThreadResolvedEvent(ctx, operator, threadContext.getProjectId(), thread)
						: new DiscussionThreadUnResolvedEvent(ctx, operator, threadContext.getProjectId(), thread));
			}
			return true;
		});
	}

	private interface ThreadFlagUpdate<T> {
		T apply(AppContext ctx, DiscussionPermissionManager perm, DiscussionThread thread) throws Exception;
	}

	/** Loads the thread and runs the update on it in one transaction of the caller's context. */
	private <T> T updateThreadFlag(String userIdentity, String threadId, ThreadFlagUpdate<T> update) {
		if (!StringUtils.checkForValue(userIdentity) || !StringUtils.checkForValue(threadId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity or threadID parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			DiscussionThread thread = new DiscussionThread();
			if (!threadDB.load(ctx, threadId, thread) || thread.isDeleted()) {
				throw new WebCenterRemoteException(DiscussionErrorTags.DISCUSSION_THREAD_DELETED);
			}
			DiscussionPermissionManager perm = new DiscussionPermissionManager(ctx);
			return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<T>() {
				@Override
				public T exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try {
						return update.apply(ctx, perm, thread);
					} catch (WebCenterRemoteException | SQLException ex) {
						throw ex;
					} catch (Exception ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
				}
			});
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	@WCRUser
	public void deleteThread(String userIdentity, String threadId) 
	{
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if( !StringUtils.checkForValue(threadId ) ) {
			_logger.log(Level.SEVERE, "Invalid threadID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid threadID parameter");			
		}
		
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());

			DiscussionThread thread = new DiscussionThread(); 
			threadDB.load(ctx, threadId, thread);				
			

			DiscussionPermissionManager.DiscussionPermissions threadPermissions = perm.getDiscussionPermissions(thread, null);
			// Delete rights are checked before anything changes.
			threadPermissions.validateDeletePermission(userIdentity);

			// Participants and watchers are read before the thread is marked deleted, and are
			// handed to the notification explicitly.
			DiscussionParticipantSet curThreadParticipants = threadPermissions.getParticipantSet(false, false);
			Set<String> curThreadWatcherUserIDs = new HashSet<String>( discussionUserSettingsMgrDB.loadWatchingUsers(_setupUtil.getWebCenterContext(), threadId) );

			threadDB.markAsDeleted(ctx, threadId);
			
			
			// Events and notifications are sent only for non-GLOBAL threads.
			if( thread.getThreadContextType() != DiscussionThread.ThreadContextType.GLOBAL) {
				AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

				Operator operator = new Operator(aco);
				List<DiscussionThreadContext> threadContextList = perm.getThreadContextList(thread, null);
				
				for (DiscussionThreadContext threadContext : threadContextList) {
					DiscussionThreadDeletedEvent event = new DiscussionThreadDeletedEvent(ctx, operator, threadContext.getProjectId(), thread);
					
					eventBusBean.submitEvent(event);
				}

				eventHandlerBean.notifyOnDiscussionEvent(ctx, perm, thread, null, operator, "00001_0000000056", curThreadParticipants.getDirectParticipants(), curThreadWatcherUserIDs);
			}
			
			
			//Do not index it afterwards since it is a deleted thread
			
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	
	@WCRUser
	public void deleteMessage(String userIdentity, String messageId) {
		if( !StringUtils.checkForValue(userIdentity) )
		{
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if( !StringUtils.checkForValue(messageId ) ) {
			_logger.log(Level.SEVERE, "Invalid messageID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid messageID parameter");
		}
		
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			DiscussionPermissionManager perm = new DiscussionPermissionManager(_setupUtil.getWebCenterContext());
			DiscussionThreadMessage message = new DiscussionThreadMessage();
			
			DiscussionThread thread = new DiscussionThread(); 
			
			// The message is loaded first because its thread ID is needed to load the thread and
			// check delete rights on it.
			messageMgrDB.load(ctx, messageId, message);
			threadDB.load(ctx, message.getThreadID(), thread);
						
			DiscussionPermissionManager.DiscussionPermissions threadPermissions = perm.getDiscussionPermissions(thread, null);
			threadPermissions.validateDeletePermission(userIdentity);
			
			messageMgrDB.markAsDeleted(ctx, messageId);
			// The last message ID is looked up after the message is marked deleted, so the lookup
			// already sees that mark.
			String lastMessageID = messageMgrDB.loadLastMessageIDForThread(ctx, thread.getObjectID());
			thread.setLastMessageID(lastMessageID);
			thread.setLastMessageTimestamp(null);
			if(lastMessageID != null) {
				DiscussionThreadMessage lastMessage = new DiscussionThreadMessage();
				messageMgrDB.load(ctx, lastMessageID, lastMessage);
				thread.setLastMessageTimestamp(lastMessage.getPostedDate());
			}
			threadDB.update(ctx, thread);
			
			if( thread.getThreadContextType() != DiscussionThread.ThreadContextType.GLOBAL) {
				AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

				Operator operator = new Operator(aco);
				List<DiscussionThreadContext> threadContextList = perm.getThreadContextList(thread, null);
				
				for (DiscussionThreadContext threadContext : threadContextList) {
					DiscussionMessageDeletedEvent event = new DiscussionMessageDeletedEvent(ctx, operator, threadContext.getProjectId(), thread);
					if(message != null) {
						event.setMessage(message);
					}
					eventBusBean.submitEvent(event);
				}
				
				// The notification is sent without the message; the bus events above carry it.
				eventHandlerBean.notifyOnDiscussionEvent(ctx, perm, thread, null, operator, "00001_0000000059", null, null);
			}
			//although the last message could have changed, it won't influence the index
			//So there is no need to call for the update
			
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	/*
	 * Fetches one page of Discussion Threads without a context, filtered on visibility for the operator,
	 * and logs the timings of the fetch.
	 */
	private Pair<List<DiscussionThreadView>,Integer> loadDiscussionThreadViewsNoContextFilter_batch(Operator operator, int page, int pageSize, DiscussionPermissionManager perm, DiscussionThreadFilter filter, Timestamp from,
			String fromId) {
		
		// Set user details onto the filter
		if( filter != null ) {
			filter.setUserId(operator.getUserID());
			filter.setDelegateId(operator.getDelegateID());
		}
		
		Pair<List<DiscussionThreadView>,Integer> result = null;
		List<DiscussionThreadView> resultList = null;
		
		try
		{	
						
			String userID = operator.getUserID();
			
			long start = System.nanoTime();
			
			result = threadMgrDB.loadDiscussionThreadViewsNoContext(_setupUtil.getWebCenterContext(), page, pageSize, filter, from, fromId, userID, operator.getDelegateID());
			
			long fetchThreads = System.nanoTime() - start;
			
			resultList = perm.filterOnVisibility(result.getLeft(), null, userID);
			

			if(null != resultList && resultList.size() > 0)
			{	
				long startFetchLastMessage = System.nanoTime();
				messageMgrDB.loadLastMessagesForThreadList(_setupUtil.getWebCenterContext(), resultList);
				long endFetchLastMessage = System.nanoTime();
				
				// We've decided to get the unread messages as part of another transaction
				//   this creates a small risk on having the unread messages numbers not synced with our last message. 
				//   However, the small risk is worth the gained performance
				for (DiscussionThreadView discussionThread : resultList) {
					long numberOfUnreadMessages = messageMgrDB.getNumberOfUnreadMessages(_setupUtil.getWebCenterContext(), discussionThread.getDiscussionThread().getObjectID(), discussionThread.getUserSettings());
					
					DiscussionThreadUserSettings settingsObj = discussionThread.getUserSettings();
	                if(settingsObj == null) {
	                	settingsObj = new DiscussionThreadUserSettings();
	                	discussionThread.setUserSettings(settingsObj);
	                }                
	                
	                settingsObj.setNumberOfUnreadMessages(numberOfUnreadMessages);					
					
				}
				
				long end = System.nanoTime();
				
				long duration = end - start;
				long fetchLastMessage = endFetchLastMessage - startFetchLastMessage;
				
				_logger.log(Level.INFO, "tab\ttotal\tthreads\tlast message");
				_logger.log(Level.INFO, "DISCUSSION TIMINGS \t " + duration / 1000000 + 	"\t" +  fetchThreads / 1000000 + 	"\t"  +  fetchLastMessage  / 1000000  );
				
			}
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (WebCenterRemoteException e){
			_logger.log(Level.INFO, "Error while fetching discussionthreads for context", e);
			throw e;
		}
		catch (Exception e){
			_logger.log(Level.INFO, "Error while fetching discussionthreads for context", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
		}

		return new Pair<List<DiscussionThreadView>, Integer>(resultList, result.getRight());
		
	}
	
		
}
