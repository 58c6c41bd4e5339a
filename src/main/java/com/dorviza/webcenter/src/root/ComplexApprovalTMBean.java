/*
 * Runs the approval-cycle operations of an EJB for document versions: starting, stopping,
 * finishing and restarting cycles, saving, loading, copying and clearing approval rules at
 * project, folder, document or version scope, and answering approver and submitted-approval
 * queries. Nearly every public method validates its arguments, opens the shared setupUtil context,
 * checks permissions through setupUtil, works with the DB helper classes, and releases connections
 * in a finally block. The batch start and finish paths share one SubTransaction and commit after
 * each document version. They gather notification events in an ApprovalEventProperties and
 * register a commit listener that reindexes the versions and sends the notifications once the
 * final commit is real. Changes to approval setups publish events on the event bus.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.approval.ReasonsForRejectionList;
import com.dorviza.webcenter.cache.AdvancedApprovalLicense;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInitialDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.exceptions.ApprovalErrorTags;
import com.dorviza.webcenter.exceptions.ApprovalHasMilestoneDueDateException;
import com.dorviza.webcenter.exceptions.InvalidApprovalRuleException;
import com.dorviza.webcenter.exceptions.LicenseErrorTags;
import com.dorviza.webcenter.exceptions.NoAdvancedApprovalLicenseException;
import com.dorviza.webcenter.exceptions.NoApprovalRuleException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ComplexApprovalMasterView;
import com.dorviza.webcenter.src.root.view.SubmittedApprovalView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.dorviza.webcenter.src.xml.ComplexApprovalRuleXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Bean-managed transactions mean the container does not commit anything here; each method that
 * writes commits on its own through SubTransaction or TransactionUtil. As a stateless bean, the
 * setupUtil context lives only for the length of one call, set up at its start and released at its
 * end.
 */
@Stateless(mappedName="webcenter/ejb/ComplexApprovalTM")
@LocalBean
@Remote(ComplexApprovalTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ComplexApprovalTMBean implements ComplexApprovalTM
{
	// Helper object for all EJBs
	protected EjbSetup setupUtil = new EjbSetup(); 

	/**
	 * Used only to ask whether the caller must give a password when approving, and that flag goes
	 * into the generated rule XML.
	 */
	@EJB private ApprovalBean approvalBean = null;
	/**
	 * Does the actual stage work: stopping, finishing, inheriting setups, updating stages and
	 * sending approval notifications.
	 */
	@EJB ApprovalCycleUtilsBean approvalCycleUtils = null;
	/**
	 * Reindexes document versions after their approval state or rule changes, so search reflects
	 * the new status.
	 */
	@EJB private IndexModifierBean indexModifier;
	/**
	 * Receives the setup-changed and setup-cleared events built by setDueDate and
	 * saveApprovalSetup.
	 */
	@EJB private EventBusBean eventBus;
	/**
	 * Reads the configured reasons-for-rejection list and its rows in loadReasonsForRejection.
	 */
	@EJB private ListManagerTMBean listManagerTMBean;
	
	/**
	 * Shared by every method and by the commit listeners, which can only log failures because they
	 * run after the commit.
	 */
	private static final Logger log = LogMgr.getLogger(ComplexApprovalTMBean.class);
	/** 
	 * Initializes the bean environment. 
	 */
    @PostConstruct
	public void ejbCreate() throws CreateException 
	{
		// Environment setup must succeed before any method can call setupWebCenterContext on the
		// helper.
		try 
		{
			setupUtil.setupEnvironment(); 
		} catch (Exception ex) 
		{
			System.out.println("While creating Bean " + ex.getMessage());
			// Wrapping in EJBException turns the setup failure into a system exception, so the
			// instance is not created.
			throw new EJBException(ex);
		}
	}

	/**
	 * This method stops the ongoing approval stage of a document version and notifies the workflow engine.
	 * 
	 * public void stopApprovalCycle(String userIdentity, String docVersionID) throws WebCenterRemoteException
	 */
	@Override
	public void stopApprovalCycle(final String userIdentity, final String docVersionID) throws WebCenterRemoteException
	{
		// --- Validate parameters --------------------------------------------------------------
		if (null == userIdentity || 0 == userIdentity.length()) {
			// Both checks use the same message, so the caller cannot tell from the text which
			// argument was empty.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity/Document ID parameter");
		}
		if (null == docVersionID || 0 == docVersionID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity/Document ID parameter");
		}
		// --- Perform functionality ------------------------------------------------------------
		DocVersionDB docVersionDB = new DocVersionDB();
		// Created before the transaction block because the anonymous WTCode below captures it, and
		// Java requires captured locals to be effectively final.
		DocVersion docVersion = new DocVersion(); 
		try 
		{
			setupUtil.setupWebCenterContext();
			// The level-1 validation must pass, or the call fails at once. The level-5 validation
			// further down is only probed, and its failure just clears a flag.
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			docVersionDB.load(setupUtil.getWebCenterContext(), docVersionID, docVersion);
			if (!docVersion.isLoaded()) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find document version with ID " + docVersionID);
			}
			// These four cycle values end the call without error and without touching the
			// database. Other code treats 3 as waiting for workflow and -1 as skipped. Only the
			// remaining values, such as 1, reach the permission and stop logic.
			if (docVersion.getApprovalCycle() == 2 ||
				docVersion.getApprovalCycle() == 0 ||
				docVersion.getApprovalCycle() == 3 ||
				docVersion.getApprovalCycle() == -1)
				  
			{
				return;
			}
			boolean userhasUpdatePermissions = true;
			boolean userisOwner = false;
			// if user cannot update the document, Owner check is needed
			try {
				// A failed level-5 check is not an error here; it only marks the caller as lacking
				// update rights, so the ownership rule can decide instead.
				setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 5);
			}
			catch (WebCenterRemoteException e ) {
				userhasUpdatePermissions = false;
			}
			if (!userhasUpdatePermissions) {
				// The user ID is looked up only when ownership matters. It is compared with the
				// version's author ID to decide ownership.
				AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
				String loggedInUserID = aco.getUserId();
				userisOwner = docVersion.getAuthorID().equals(loggedInUserID);
			}		
			// Allowed when the caller has update rights, or owns the version and the owner-rights
			// setting is on. For example, with no update rights, owner true and the setting off,
			// the second clause is true and access is denied.
			if ((!userhasUpdatePermissions && !userisOwner) ||
				(!userhasUpdatePermissions && userisOwner && !ApprovalUtility.docOwnerAlwaysHasApprovalRights(setupUtil.getWebCenterContext()))) 
			{
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action");
			}
			final AppContext ctx = setupUtil.getWebCenterContext();
			// The stop runs inside TransactionUtil.withTransaction so the stage change and its
			// workflow notification commit together, or are undone together if exec throws.
			TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Object>() {
				@Override
				public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					// stop the approval cycle and send a notification to the workflow engine to continue
					approvalCycleUtils.stopOngoingStageAndNotify(ctx, userIdentity, docVersion);
					// exec must commit itself; returning without this call would leave the stop
					// uncommitted.
					t.commit();
					return null;
				}
			}); 
		} catch (SQLException ex) 
		{
			// SQL failures from loading or the transaction get the SQL tag; they are caught before
			// the generic clause below.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} catch (Exception ex) 
		{
			// Every other exception lands here under the connection-failure tag, including the
			// WebCenterRemoteException thrown above for a missing version or denied permission.
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		}
		finally
		{
			// Runs on every path, including the early return for cycle values that need no stop.
			setupUtil.releaseConnections();
		}
		return;	
	}	
	
	/**
	 * Returns all submitted approvals, including the pending ones.
	 */
	@Override
	public Vector<PageListUserApproval> getSubmittedApprovals(String userIdentity, String docVersionID, String docID, String stageID) 
		throws WebCenterRemoteException {
		// Defaults: no paging (-1) and pending approvals included.
		return getSubmittedApprovals(userIdentity,docVersionID,docID,stageID,-1,true);
	}

	@Override
	public Vector<PageListUserApproval> getSubmittedApprovals(String userIdentity, String docVersionID, String docID, String stageID, int pageNr) 
		throws WebCenterRemoteException {
		// Same as the full form with pending approvals included.
		return getSubmittedApprovals(userIdentity,docVersionID,docID,stageID,pageNr,true);
	}


	/**
	 * This method is used to get a user approval list.
	 * if docID is set, all the approvals that have been/have to be done for that document are returned and docVersionID is ignored
	 * if docID is not set, the approval statuses of the document version are returned
	 * 
	 * @param userIdentity
	 * @param docVersionID
	 * @param docID
	 * @param stageID
	 * @param pageNr
	 * @param includePending
	 * @return
	 * @throws WebCenterRemoteException
	 */
	@Override	
	public Vector<PageListUserApproval> getSubmittedApprovals(
				String userIdentity, String docVersionID, String docID, String stageID, 
				int pageNr, boolean includePending) throws WebCenterRemoteException {		
		// checkForValue rejects null and empty identities before any connection is opened.
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// Passes when at least one of the two IDs is ID-formatted. If both are, docID wins both
		// for the permission check and for the query.
		if (!IdGenerator.isIDFormat(docVersionID) && !IdGenerator.isIDFormat(docID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document/Document Version parameter values. Make sure to supply one of those.");			
		}

		Vector<PageListUserApproval> submittedApprovals = new Vector<>();

		try {
			setupUtil.setupWebCenterContext();

			// Security
			if (IdGenerator.isIDFormat(docID)) {
				// Permission is checked on whichever object the query will read, so the document
				// check covers the document-wide listing.
				setupUtil.validateDocCombined(userIdentity, docID, (short) 1);
			}
			else {
				setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			}
			// The permission check above must run first; this impl does no security checks of its
			// own.
			submittedApprovals = getSubmittedApprovalsImpl(setupUtil.getWebCenterContext(), docVersionID, 
										 				   docID, stageID, pageNr, includePending);
		}
		// connection
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		catch (WebCenterRemoteException ex){
			// Rethrown unchanged so its tag is kept, instead of being rewrapped by the generic
			// clause below.
			throw ex;
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			setupUtil.releaseConnections();
		}

		return submittedApprovals;

	}
	
	/******************************************************************************************
	 * This function returns a list of PageListUserApproval objects based on their document ID *
	 * @param docID
	 * @return
	 *****************************************************************************************/
	@Override
	public Vector<PageListUserApproval> getSubmittedApprovalsLocal(String docID) {

		// No user identity and no permission check here, so this is for server-side callers. The
		// method has no throws clause yet throws WebCenterRemoteException, so that exception type
		// is unchecked.
		if (!IdGenerator.isIDFormat(docID)) {
			throw new InvalidRemoteParameterException("Invalid Document ID parameter");			
		}

		Vector<PageListUserApproval> submittedApprovals = new Vector<>();

		try {
			setupUtil.setupWebCenterContext();
			
			// Always lists by document: no version, no stage filter, no paging (-1), pending
			// included.
			submittedApprovals = getSubmittedApprovalsImpl(setupUtil.getWebCenterContext(), null, 
														   docID, null, -1, true);
		}
		// connection
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		catch (WebCenterRemoteException ex){
			throw ex;
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			setupUtil.releaseConnections();
		}

		return submittedApprovals;

	}	
	
	/** 
	 * This function just loads a list of PageListUserApprovals, however if a docID has been provided 
	 * docVersionID and include_pending are ignored
	 * @param ctx
	 * @param docVersionID
	 * @param docID
	 * @param stageID
	 * @param pageNr
	 * @param include_pending
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */	
	private Vector<PageListUserApproval> getSubmittedApprovalsImpl(AppContext ctx, String docVersionID, 
													   String docID, String stageID, int pageNr, boolean include_pending) 
													   throws SQLException, Exception {

		// Each call creates a fresh DB helper, so no state carries over between calls.
		PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
		// A docID with a value selects the document-wide listing. In that case docVersionID and
		// include_pending are not used, and the trailing true is passed instead.
		if (StringUtils.checkForValue(docID))
			return pageListUserApprovalDB.loadListByDocIDPageNrStageID(ctx, null, docID, pageNr, stageID, true);
		
		// Version listing: statuses for one version, filtered by stage and page, with pending
		// approvals as requested.
		return pageListUserApprovalDB.loadApprovalStatuses(ctx, docVersionID, stageID, pageNr, include_pending);
		
	}	

	/**
	 * public Vector<ComplexApprovalMasterView> loadDocVersionsToFollowUp(String userIdentity,
											boolean expandGroups,
											boolean showPendingDocs, 
											boolean showRejectedDocs,
											boolean showApprovedCommentsDocs,
											boolean showApprovedDocs,
											boolean showStoppedDocs,
											boolean showWaitingForWorkflowDocs,
											boolean showActiveProjectsOnly,
											Timestamp finishedSince,
											int maxRecordsReturned,
											short sortingCode) throws WebCenterRemoteException
	 */
	@Override
	public Vector<ComplexApprovalMasterView> loadDocVersionsToFollowUp(final String userIdentity,
			boolean expandGroups, 
			boolean showPendingDocs, 
			boolean showRejectedDocs, 
			boolean showApprovedCommentsDocs, 
			boolean showApprovedDocs,
			boolean showStoppedDocs,
			boolean showWaitingForWorkflowDocs,
			boolean showActiveProjectsOnly, 
			Timestamp finishedSince, 
			int maxRecordsReturned,
			short sortingCode) throws WebCenterRemoteException {
		// --- Validate parameters --------------------------------------------------------------
		if (null == userIdentity || 0 == userIdentity.length()) {
			// Only the identity is checked here; the status flags and limits go to the query
			// unchanged.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		} 
		// With all six status filters off, the call returns null rather than an empty vector.
		// showActiveProjectsOnly does not count as a filter for this test.
		if(!(showPendingDocs || showRejectedDocs || showApprovedCommentsDocs || showApprovedDocs || showStoppedDocs || showWaitingForWorkflowDocs)){
			return null;
		}
		// --------------------------------------------------------------------------------------------
		Vector<ComplexApprovalMasterView> docsToFollowUp = null;
		try {
			setupUtil.setupWebCenterContext();
			// A null access object means the identity did not resolve, so the caller gets a
			// permission-denied error.
			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
			if(aco == null){
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
			}
			// The manager flag is passed to the query, which can widen the rows returned for
			// managers.
			boolean isPM = aco.isMgr();
			ComplexApprovalMasterDB complexApprovalMasterDB = new ComplexApprovalMasterDB();

			docsToFollowUp = complexApprovalMasterDB.loadByUserID(setupUtil.getWebCenterContext(), aco.getUserId(), isPM, expandGroups, showPendingDocs, showRejectedDocs, showApprovedCommentsDocs, showApprovedDocs, showStoppedDocs, showWaitingForWorkflowDocs, showActiveProjectsOnly, maxRecordsReturned, finishedSince, sortingCode);

			// Hide the documents the user is not allowed to view
			if(!VectorUtils.isEmptyOrNull(docsToFollowUp)){
				// Permission lookups are queued on the FetchHandler and run in bulk by
				// loadAllAndGet below, not one query per row as the loop runs.
				FetchHandler fh = new FetchHandler();
				// Acts as the collection point to which the error handlers below bubble failures
				// that are not permission refusals.
				FetchResult<Void> fetchResult = FetchResult.nop();
				for(ComplexApprovalMasterView curCAMVObject: docsToFollowUp){
					// Captured as final by both anonymous handlers; the matching row object is
					// captured too, so each handler flags its own row.
					final String curDocumentID = curCAMVObject.getDocument().getObjectID();
					// Permissions			
					setupUtil.getDocPermission(fh, aco, curDocumentID)
					.errorsHandle(new FetchErrorHandler() {
						@Override
						public void handleError(final Exception ex) {
							// Rethrowing the lookup error inside a consumer lets the catch clauses
							// sort it by type. A permission refusal only hides the row, while SQL
							// and other failures are converted and bubbled to fetchResult.
							FetchResult.nop().errorsBubbleTo(fetchResult).consume(
								new FetchConsumer<Void>() {
									@Override
									public void withResult(Void item) throws Exception {
										try {
											// Thrown only so the catch clauses below can dispatch
											// on the exception's runtime type.
											throw ex;
										} 
										catch(WebCenterRemoteException e) {
											log.log(Level.WARNING, "Permission denied: Document (ID: " + curDocumentID + ") is not accessible to the current User accessing his Approvals To Followup list.");
											// Rows are flagged, not removed, so the caller must
											// honor the visibility flag on each returned view.
											curCAMVObject.setIsCAMVVisible(false);
										}
										catch (SQLException e) {
											// Converted so the failure bubbles to fetchResult with
											// a tag, instead of silently hiding the row.
											throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
										} 
										catch (Exception e) {
											throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
										}
									}
								}
							);				
						}
					})
					.consume(new FetchConsumer<Permission>() {
						@Override
						public void withResult(Permission curDocPerm) throws Exception {
							// A null permission is treated like a permission without view rights;
							// the row stays in the vector but is marked invisible.
							if (curDocPerm == null || !curDocPerm.isView()) {
								log.log(Level.WARNING, "Permission denied: Document (ID: " + curDocumentID + ") is not accessible to the current User accessing his Approvals To Followup list.");
								curCAMVObject.setIsCAMVVisible(false);
							}
						}
					});
				}
				// Wait to finish security checks:
				fh.loadAllAndGet(fetchResult);
			}
		}catch (SQLException ex) {
        	// A SQL failure from the load or the permission fetch gets the SQL tag; the finally
        	// block releases connections.
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
        } catch (Exception ex) {
			// Releases here and again in finally when still initialized, so connections are freed
			// before the wrapped exception leaves.
			setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} finally{
			// The isInitialized guard lets this block run after setup failed, or after the catch
			// already released connections.
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		// May hold rows flagged invisible, and is null when the query returned null.
		return docsToFollowUp;
	}

	/**
     * public Vector<SubmittedApprovalView> loadSubmittedApprovals(String userIdentity, Timestamp submittedSince, 
     * 			int maxRecordsReturned, short sortingCode)
     * @param userIdentity
     * @param submittedSince
     * @param maxRecordsReturned
     * @param sortingCode
     * @return
     * @throws WebCenterRemoteException
     */	
	@Override
	public Vector<SubmittedApprovalView> loadSubmittedApprovals(String userIdentity, Timestamp submittedSince, int maxRecordsReturned, short sortingCode) 
		throws WebCenterRemoteException {
    	// The access object is resolved before any context setup, so a bad identity fails without
    	// opening a connection.
    	String _userID = null;
    	final AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
    	if(aco == null){
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
		}
    	// The user ID comes from the session, so this overload always lists the caller's own
    	// submitted approvals.
    	_userID = aco.getUserId();
    	
    	// Make db load :
    	final Vector<SubmittedApprovalView> savList = loadSubmittedApprovalsImpl(userIdentity, _userID, submittedSince, maxRecordsReturned, sortingCode);
    	
    	// Perform security checks :
		if(!VectorUtils.isEmptyOrNull(savList)){
			// The context is set up again because loadSubmittedApprovalsImpl released its
			// connections in its own finally block.
			try {
				setupUtil.setupWebCenterContext();
				// Same queued permission pattern as in loadDocVersionsToFollowUp: lookups run in
				// bulk at loadAllAndGet, and refusals only flag the row.
				FetchHandler fh = new FetchHandler();
				FetchResult<Void> fetchResult = FetchResult.nop();
				for(SubmittedApprovalView curSAVObject: savList){
					final String curDocumentID = curSAVObject.getDocument().getObjectID();
					// Permissions			
					setupUtil.getDocPermission(fh, aco, curDocumentID)
					.errorsHandle(new FetchErrorHandler() {
						@Override
						public void handleError(final Exception ex) {
							// Permission refusals mark the row unviewable, while SQL and other
							// errors are converted and bubbled to fetchResult.
							FetchResult.nop().errorsBubbleTo(fetchResult).consume(
								new FetchConsumer<Void>() {
									@Override
									public void withResult(Void item) throws Exception {
										try {
											// Thrown only to let the catch clauses dispatch on the
											// exception's type.
											throw ex;
										} 
										catch(WebCenterRemoteException e) {
											log.log(Level.WARNING, "Permission denied: Document (ID: " + curDocumentID + ") is not accessible to the current User accessing his Approvals To Followup list.");
											// The row stays in the list; callers must check the
											// viewable flag.
											curSAVObject.setIsSAVViewable(false);
										}
										catch (SQLException e) {
											throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
										} 
										catch (Exception e) {
											throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
										}
									}
								}
							);				
						}
					})
					.consume(new FetchConsumer<Permission>() {
						@Override
						public void withResult(Permission curDocPerm) throws Exception {
							// A null permission counts as no view right.
							if (curDocPerm == null || !curDocPerm.isView()) {
								log.log(Level.WARNING, "Permission denied: Document (ID: " + curDocumentID + ") is not accessible to the current User accessing his Approvals To Followup list.");
								curSAVObject.setIsSAVViewable(false);
							}
						}
					});
				}
				// Wait to finish security checks:
				fh.loadAllAndGet(fetchResult);
			}catch(SQLException ex){
	        	// Connections are released before rethrowing; the finally block releases again
	        	// only if still initialized.
	        	setupUtil.releaseConnections();
	            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
	        } catch (Exception ex) {
				setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			} finally{
				if(setupUtil.isInitialized()){
					setupUtil.releaseConnections();
				}
			}
		}
		// Returned as loaded, with flagged rows still in place. With a null or empty load, no
		// permission checks run.
		return savList;
	}	
	
	/**
     * public Vector<SubmittedApprovalView> loadSubmittedApprovals(String userIdentity, String userID,
     * 			Timestamp submittedSince, int maxRecordsReturned, short sortingCode)
     * @param userIdentity
     * @param userID
     * @param submittedSince
     * @param maxRecordsReturned
     * @param sortingCode
     * @return
     * @throws WebCenterRemoteException
     */	
    @Override
    public Vector<SubmittedApprovalView> loadSubmittedApprovals(String userIdentity, String userID,
    		Timestamp submittedSince, int maxRecordsReturned, short sortingCode) throws WebCenterRemoteException{    	
    	// Unlike the two-argument overload, no per-document view filtering is applied to the rows.
    	return loadSubmittedApprovalsImpl(userIdentity, userID, submittedSince, maxRecordsReturned, sortingCode);
    }
    
	/**
	 * Loads submitted approvals for userID. The caller must be that same user or an admin, and
	 * connections are released before returning.
	 */
	private Vector<SubmittedApprovalView> loadSubmittedApprovalsImpl(String userIdentity, String userID,
			Timestamp submittedSince, int maxRecordsReturned,short sortingCode) throws WebCenterRemoteException {
		// --- Validate parameters --------------------------------------------------------------
        if (null == userIdentity || 0 == userIdentity.length()) {
			// Identity and target user ID must both be non-empty; the access check below needs
			// both.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user identity parameter");
		}
        if (null == userID || 0 == userID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user ID parameter");
		}
		// --------------------------------------------------------------------------------------------
        
        Vector<SubmittedApprovalView> submittedApps = null;
        try{
        	setupUtil.setupWebCenterContext();
        	AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
        	// Denied when the identity does not resolve, or when it asks for another user's list
        	// without admin rights. For example, a non-admin asking for a different userID fails.
        	if(aco == null || (!userID.equals(aco.getUserId()) && !aco.isAdmin())){
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
			}
        	SubmittedApprovalDB submittedApprovalDB = new SubmittedApprovalDB();
        	// The since-timestamp, row limit and sort code pass straight to the query.
        	submittedApps = submittedApprovalDB.loadByUserID(setupUtil.getWebCenterContext(), userID, submittedSince, maxRecordsReturned, sortingCode);
        }catch(SQLException ex) {
        	// Released before the wrapped exception leaves; finally releases again only while
        	// still initialized.
        	setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
        } catch (Exception ex) {
			setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
        // Null when the query returned null.
        return submittedApps;
    }

    /**
     * public void setDueDate(String userIdentity, String projectID,String docVersionID, Timestamp duedate) throws WebCenterRemoteException 
     */
	@Override
	public void setDueDate(String userIdentity, String projectID,
			String docVersionID, Timestamp duedate) throws WebCenterRemoteException 
	{
		// --- Validate parameters --------------------------------------------------------------
		if (null == userIdentity || 0 == userIdentity.length()) {
			// Same message for both checks; projectID and duedate are not validated.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity/Document ID parameter");
		}
		if (null == docVersionID || 0 == docVersionID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity/Document ID parameter");
		}
		// --- Check if Duedate is changed. If no change, do not publish Event -----------------
		// --- Logic - If (A dueDate is not null and B is not same as A) or (A dueDate is null and B is not null), Event published  -------------
		try 
		{
			// Sets up the shared context that every load, check and update below uses.
			setupUtil.setupWebCenterContext();
			// Viewing is enough to compare dates. The stronger level-9 check runs only once a real
			// change is found, so an unchanged date needs only the first.
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);			
	        DocVersionDB docVersionDB = new DocVersionDB();
	        DocVersion docVersion  = new DocVersion ();
	        // The loaded version supplies the document ID used in the rule lookup below.
	        docVersionDB.load(setupUtil.getWebCenterContext(), docVersionID, docVersion);
	        ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			// The rule is looked up by document and version; a null rule means there is nothing to
			// compare against, so the call fails.
			ComplexApprovalRule cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(
					setupUtil.getWebCenterContext(), null, null, docVersion.getDocumentID(), docVersionID);
			if (cApprule == null) {
				throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_RULE_NOT_LOADED);
			}
			// The rule's current due date, compared with the requested one below.
			Timestamp documentDueDate = cApprule.dueDate();			
			// Cases: both null gives same. New null with old set gives different. New set gives
			// Timestamp.equals on the old date, and equals returns false for a null argument, so
			// an old null with a new date counts as a change.
			boolean duedateIsSame = true;
			if(duedate == null){
				if (documentDueDate == null)
					duedateIsSame = true;
				else
					duedateIsSame = false;
			}
			else{
				duedateIsSame = duedate.equals(documentDueDate);
			}
			// If duedate is same as Document Due Date, we come out  
			if (duedateIsSame) 
				return;

			// If duedate not same as document due date, we check for permissions and then update the Due Date
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 9);
			// A due date driven by a milestone attribute cannot be overwritten by hand, so the
			// change is refused after the permission check.
			if (cApprule.hasMilestoneAttributeDueDate()) {
				throw new ApprovalHasMilestoneDueDateException();
			}				
			
			// Writes the new due date; the rule is reloaded after this so the event can compare
			// before and after.
			DocVersionApprovalInfoMgr.changeDocVersionDueDate(setupUtil.getWebCenterContext(), docVersion, duedate);
			// reload the rule after the change
			ComplexApprovalRule newRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(
					setupUtil.getWebCenterContext(), null, null, docVersion.getDocumentID(), docVersionID);
			// Resolved only to build the Operator recorded on the event.
			AccessControlObject aco   = AccessControlMgr.getInstance().authenticate(userIdentity);
			// The diff compares the old rule with the reloaded one; the event carries both rules
			// and the diff.
			ApprovalRuleDiff appRuleDiff = new ApprovalRuleDiff(cApprule, newRule);
			// Generate Event :
			ApprovalSetupChangedEvent event = new DocInitialDueDateChangedEvent(setupUtil.getWebCenterContext(),
					new Operator(aco), projectID, cApprule, 
					newRule, appRuleDiff);
			// The event is submitted only when the date actually changed, since the unchanged case
			// returned earlier.
			eventBus.submitEvent(event);	        
		}
		catch (WebCenterRemoteException ex) 
		{
			// Each catch releases connections before leaving; finally repeats the release only
			// while setupUtil is still initialized.
			setupUtil.releaseConnections();
			throw ex;
		}
		catch (SQLException ex) 
		{
			setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} catch (Exception ex) {
			setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				// Also covers the early return for an unchanged date, which passes through no
				// catch.
				setupUtil.releaseConnections();
			}
		}
		// Returns with no result; the change is written by changeDocVersionDueDate and the event
		// goes to the bus.
		return;
	}
		
	/** 
	 * public void startApprovalCycle(String userIdentity, String docVersionID) throws WebCenterRemoteException 
	 */
	@Override
	public void startApprovalCycle(String userIdentity, String docVersionID) throws WebCenterRemoteException
	{
		// Plain start with no workflow task, rule or stage, so the cycle is not workflow-managed.
		this.startApprovalCycle(userIdentity, docVersionID, null, null, null);
	}
	
	/**
	 * This method starts an approval cycle on a document version, optionally managed by a workflow
	 * 
	 * public void startApprovalCycle(String userIdentity, String docVersionID, String workflowTaskID, ComplexApprovalRule approvalRule, ComplexApprovalStage nextStage) throws WebCenterRemoteException 
	 */
	@Override
	public void startApprovalCycle(String userIdentity, String docVersionID, String workflowTaskID, 
								   ComplexApprovalRule approvalRule, ComplexApprovalStage nextStage ) throws WebCenterRemoteException{
		// Wraps the single ID in a vector and passes throwExceptions true, so its failure surfaces
		// as an exception instead of an ID in the error list.
		try {
			Vector<String> docVector = new Vector<>();
			docVector.add(docVersionID);
			startApprovalCycle(userIdentity, docVector, workflowTaskID, approvalRule, nextStage, true);
		} catch(SQLException e) {
			// Only the exception text is kept; the SQLException is not attached as a cause.
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e.toString());
		} catch(Exception e) {
			// Already-tagged exceptions pass through unchanged; anything else gets the
			// connection-failure tag.
			if(e instanceof WebCenterRemoteException)
				throw (WebCenterRemoteException) e;
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e.toString());
		}
	}
	
	/** 
	 * public Vector<String> startApprovalCycle(String userIdentity, Vector<String> docVersionIDs)throws WebCenterRemoteException
	 */
	@Override
	public Vector<String> startApprovalCycle(String userIdentity, Vector<String> docVersionIDs)throws WebCenterRemoteException{
		// throwExceptions false means failures are collected per document and returned as IDs
		// instead of thrown.
		try {
			return startApprovalCycle(userIdentity, docVersionIDs, null, null, null, false);
		} 
		catch (SQLException e) {
			// Any exception that escapes, such as a failed authentication, gives null rather than
			// a list, so null and an empty list mean different things to the caller.
			return null;
		} 
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Starts the approval cycle on the given document versions on behalf of the authenticated user,
	 * checking per document whether the user may start the cycle.
	 * 
	 * @throws WebCenterRemoteException 
	 * @throws Exception 
	 * @throws SQLException 
	 */
	private Vector<String>  startApprovalCycle(String userIdentity, Vector<String> docVersionIDs, String workflowTaskID, 
								    ComplexApprovalRule approvalRule, ComplexApprovalStage nextStage, boolean throwExceptions) 
									throws WebCenterRemoteException, SQLException, Exception {
		// Authenticates once for the whole batch; the Operator and host URL built from it serve
		// every document.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if(aco == null){
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,"You do not have permission to perform this action.");
		}
		// Delegates to the public batch method, and supplies a check that runs the full permission
		// and state test on each document.
		return startApprovalCycle(
					new Operator(aco), aco.getHostURL(), 
			 		docVersionIDs, workflowTaskID, approvalRule, nextStage, throwExceptions, 
			 		new ComplexApprovalCheckDocumentInterface(){
			@Override
			public boolean canStartApprovalCycle(
					Operator approvalStarter,String docVersionID) throws Exception {
				// The check uses the caller's identity and ignores the approvalStarter argument it
				// is given.
				return canStartApprovalCycleOnDocument(userIdentity, docVersionID);
			}	
		});
	}	
	
	/**
	 * Starts an approval cycle on each of the given document versions
	 * 
	 * @param approvalStarter
	 * @param hostURL
	 * @param docVersionIDs
	 * @param workflowTaskID
	 * @param apprule
	 * @param nextStage
	 * @param throwExceptions
	 * @param check
	 * @return the IDs of the document versions that could not be processed
	 * @throws WebCenterRemoteException
	 * @throws SQLException
	 */
	public Vector<String> startApprovalCycle(
			Operator approvalStarter, String hostURL, Vector<String> docVersionIDs, String workflowTaskID, ComplexApprovalRule apprule,
	        ComplexApprovalStage nextStage, boolean throwExceptions, ComplexApprovalCheckDocumentInterface check) 
	        throws WebCenterRemoteException, SQLException {
		// If throwExceptions is true the first document that fails will throw the Exception. 
		// Otherwise the IDs of the document versions that could not start an approval cycle are collected.
		Vector<String> errorDocs = new Vector<>();
		// The context set up here is shared by the per-document starts and by the commit listener
		// below.
		try {
			setupUtil.setupWebCenterContext();
			// Collects the notification events from all documents in the batch; they are used only
			// after the final commit.
			ApprovalEventProperties listEvents = new ApprovalEventProperties();
			// One SubTransaction spans the batch. Committing after each document and rolling back
			// on its failure keeps that failure from undoing the others.
			SubTransaction tr = SubTransaction.getSubTransaction(setupUtil.getWebCenterContext().getConnection());

			try { 
				if (docVersionIDs != null && docVersionIDs.size() > 0) {
					// A null or empty list skips the loop; the listener is still registered and
					// the final commit still runs.
					for (int i = 0; i < docVersionIDs.size(); i++) {
						String docVersionID = docVersionIDs.elementAt(i);
						try {
							// Returns without error when the check refuses, so a refused document
							// is neither started nor listed in errorDocs.
							startApprovalCycleOnSingleDocs(approvalStarter, docVersionID, workflowTaskID, apprule, nextStage, listEvents, check);
							tr.commit();
						} 
						catch (SQLException e) {
							// The failing document's work is rolled back first, then either the
							// exception stops the batch or the ID is recorded and the loop goes
							// on.
							tr.rollback();
							if (throwExceptions) {
								throw e;
							}
							else {
								if (errorDocs == null)
									errorDocs = new Vector<>();
								errorDocs.add(docVersionID);
							}
						}				
						catch (WebCenterRemoteException e) {
							// Same handling as for SQL failures: roll back this document, then
							// rethrow or record the ID.
							tr.rollback();
							if (throwExceptions) {
								throw e;
							}
							else {
								if (errorDocs == null)
									errorDocs = new Vector<>();
								errorDocs.add(docVersionID);
							}
						}
					} 
				}
				// Copied into finals so the anonymous listener can capture them.
				final String _hostURL = hostURL;
				final ApprovalEventProperties finalListEvents = listEvents;
				// Registered after the loop so it runs on the final commit below and sees every
				// collected event.
				tr.addListener(new TransactionEventListener(){
					@Override
					public Type[] interest() {
						return new Type[] { TransactionEventListener.Type.COMMIT };
					}
					@Override
					public void exception(CommitInfo info, Exception e){}
					@Override
					public void commitEvent(CommitInfo info) {
						DocVersionDB docVersionDB = new DocVersionDB();
						// Reindexing and notification run only when info.real() is true, so a
						// commit without it leaves index and notifications untouched.
						if (info.real()){
							try {
								if (finalListEvents != null) {
									// For each notification type and each of its events, the
									// version is reindexed and reloaded, then passed to the
									// workflow engine.
									Enumeration<String> keys = finalListEvents.keys();
									while (keys.hasMoreElements()) {
										String notificationType = keys.nextElement();
										// The properties store Vector<ApprovalEvent> values under
										// each type key; the cast depends on that, and a type with
										// no vector is skipped.
										Vector<ApprovalEvent> values = (Vector<ApprovalEvent>) finalListEvents.get(notificationType);
										if (values != null) {
											for (int i = 0; i < values.size(); i++) {
												ApprovalEvent appEvent = values.elementAt(i);
												indexModifier.addDocVersionByID(appEvent.getDocVersionID());
												DocVersion docVersion = new DocVersion();
												// Reloaded through setupUtil's context, which is
												// still open here because the listener runs within
												// the commit call before the finally blocks release
												// it.
												docVersionDB.load(setupUtil.getWebCenterContext(), appEvent.getDocVersionID(), docVersion);
												
												approvalCycleUtils.notifyWFEngineOnChangedApproval(setupUtil.getWebCenterContext(), docVersion);
											}
										}
									}
								}
							}
							catch (Exception ex) {
								// A failure here only logs; the approval data is already committed
								// and is not undone.
								log.logp(Level.SEVERE, "ComplexApprovalTMBean", "update index", ex.getMessage());
							}

							try {
								// Sends the approval notifications for all collected events with
								// the starter as sender; a failure is logged only.
								approvalCycleUtils.handleApprovalEvents(setupUtil.getWebCenterContext(), approvalStarter, finalListEvents, null, _hostURL);
							}
							catch (WebCenterRemoteException ex) {
								log.logp(Level.SEVERE, "ComplexApprovalTMBean", "sendEmailNotifications", ex.getMessage());
							}
						}
					}
				});
				// This commit triggers the listener registered above.
				tr.commit();
			}
			finally {
				// Closed even when an exception leaves the loop with throwExceptions true.
				tr.close();
			}
		}
		finally {
			// Runs after tr.close, so connections stay open while the commit listener uses the
			// context.
			setupUtil.releaseConnections();
		}
		// Never null here; it is empty when every document either started or was skipped by the
		// check.
		return errorDocs;
	}	
	
	/**
	 * public void stopApprovalCycle(String userIdentity, Vector<String> docVersionIDs) throws WebCenterRemoteException
	 */
	@Override
	public void stopApprovalCycle(String userIdentity, Vector<String> docVersionIDs) throws WebCenterRemoteException
	{
		// Each version is stopped by its own call with its own transaction, so earlier successes
		// stay committed when a later one fails.
		boolean exceptionThrown = false;
		WebCenterRemoteException ex = null;
		if (docVersionIDs != null && docVersionIDs.size() > 0) {
			for (int i = 0; i < docVersionIDs.size(); i++) {
				String docVersionID = docVersionIDs.elementAt(i);
				try {
					// Failures do not break the loop; every version in the list is tried.
					stopApprovalCycle(userIdentity, docVersionID);
				} catch(WebCenterRemoteException e) {
					exceptionThrown = true;
					// Only the last failure is kept, so earlier failure details are lost when
					// several versions fail.
					ex = e;
				}
			}
		}
		if(exceptionThrown) {
			// A null or empty list, or a run with no failures, returns quietly.
			throw ex;
		}
	}
	
	/**
	 * public boolean isWorkflowManaged(String userIdentity, String docVersionID) throws WebCenterRemoteException
	 */
	@Override
	public boolean isWorkflowManaged(String userIdentity, String docVersionID) throws WebCenterRemoteException {
		// Stays false when the version does not load or needs no approval, so no further query is
		// made.
		boolean isWorkflowManaged = false; 
		try 
		{
			setupUtil.setupWebCenterContext();

			DocVersion docVersion = new DocVersion();
			DocVersionDB docVersionDB = new DocVersionDB();
			docVersionDB.load(setupUtil.getWebCenterContext(), docVersionID, docVersion);

			if( docVersion.isLoaded() && docVersion.isApprovalNeeded() ) {
				// The workflow-managed flag is looked up only for loaded versions that need
				// approval.
				isWorkflowManaged = DocVersionApprovalInfoMgr.isWorkflowManagedApproval(setupUtil.getWebCenterContext(), docVersionID);
			}
		}
		catch( SQLException ex )
		{
			// Only SQLException is converted; other exceptions leave unchanged.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				// The guard covers a failure of setupWebCenterContext itself, when nothing was
				// initialized.
				setupUtil.releaseConnections();
			}
		}
		return isWorkflowManaged;
	}

	/**
	 * Starts an approval cycle on a single document, if the check allows it.
	 * 
	 * @param approvalStarter
	 * @param docVersionID
	 * @param workflowTaskID
	 * @param apprule
	 * @param nextStage
	 * @param notificationEvents
	 * @param check
	 * @return DocVersionApprovalInfo
	 * @throws WebCenterRemoteException
	 */
	private DocVersionApprovalInfo startApprovalCycleOnSingleDocs(Operator approvalStarter,
			String docVersionID, String workflowTaskID, ComplexApprovalRule apprule,
			ComplexApprovalStage nextStage, ApprovalEventProperties notificationEvents,
			ComplexApprovalCheckDocumentInterface check) throws WebCenterRemoteException {
		// A false check returns null, which the batch loop treats as success, so the document is
		// skipped without error.
		try {
			if(!check.canStartApprovalCycle(approvalStarter, docVersionID)){
				return null;
			}
			// The batch's notificationEvents object is passed through, so this document's events
			// join the shared set.
			return startApprovalCycleOnSingleDocsByUserOperator(approvalStarter, docVersionID,
						workflowTaskID, apprule, nextStage, notificationEvents);
		 } 
		 catch (WebCenterRemoteException e) {
			 // Tagged exceptions pass through; anything else is wrapped with its message kept.
			 throw e;
		 } 
		 catch (Exception e) {
			 throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e.getMessage(),e);
		 }
		 	
	}
	
	/**
	 * canStartApprovalCycleOnDocument for a version just uploaded. With throwExceptions false, a
	 * refusal (WebCenterRemoteException) gives false, so the upload skips the approval start.
	 */
	public boolean canStartApprovalCycleOnDocumentUpload(String userIdentity, String docVersionID, boolean throwExceptions) throws Exception {
		// Delegates the whole test; only a WebCenterRemoteException is softened, and any other
		// exception still propagates.
		try {
			return canStartApprovalCycleOnDocument(userIdentity, docVersionID);
		} catch (WebCenterRemoteException e) {
			if (throwExceptions) {
				throw e;
			}
			// Refusal is reported as false when throwExceptions is off.
			return false;
		}
	}

	/**
	 * Checks whether the user may start an approval cycle on the document version
	 * @param userIdentity
	 * @param docVersionID
	 * @return true when it is allowed, false when the document version is already in an approval cycle state that does not allow it
	 * @throws Exception WebCenterRemoteExceptions 
	 */
	public boolean canStartApprovalCycleOnDocument(String userIdentity, String docVersionID)throws Exception{
		// --- Validate parameters --------------------------------------------------------------
		if (null == userIdentity || 0 == userIdentity.length()) {
			// The same message serves both checks.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity/Document ID parameter");
		}
		if (null == docVersionID || 0 == docVersionID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity/Document ID parameter");
		}
		// --------------------------------------------------------------------------------------------
		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersion docVersion = new DocVersion();
		DocumentDB documentDB = new DocumentDB();
		Document document = new Document();

		// A null access object leaves userID null, and the ownership test below then fails because
		// equals(null) is false.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userID = null;
		if(aco!=null) userID = aco.getUserId();
		 
		// Must pass; a refusal here propagates instead of giving false.
		setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);

		boolean userhasUpdatePermissions = true;
		boolean userisOwner = false;
		try{
			// Only probed: failure clears the update flag so ownership can decide later.
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 5);
		} catch (WebCenterRemoteException e) {
			userhasUpdatePermissions= false;
		}				
		// The load fills docVersion in place; its cycle value decides the next branch.
		docVersionDB.load(setupUtil.getWebCenterContext(), docVersionID, docVersion);
		
		// check the current approval cycle state
		if(docVersion.getApprovalCycle() == 1 ||
				docVersion.getApprovalCycle() == 2 ||
				docVersion.getApprovalCycle() == 3
				){
			return false;
		}
		
		// The parent document is loaded to compare its version index with this version's counter.
		documentDB.load(setupUtil.getWebCenterContext(), docVersion.getDocumentID(), document);
		// Only the latest version may start a cycle; for example, counter 2 while the document
		// index is 3 is refused.
		if (document.getVersionIndex() != docVersion.getVersionCounter()){
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You cannot start an approval cycle on a document that is not the latest version " + docVersionID);
		}
		else if(document.isUrl()) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This document is a URL document, you cannot start the approval cycle on a URL document.");
		}	
		else {
			// If the document is not in exactly one project, throw an exception
			ProjectMgrDB projectMgrDB = new ProjectMgrDB();
			Vector<Project> projectList = new Vector<>();
			boolean onlyProjects = true;
			// onlyProjects true makes the lookup count projects only, so a version used in a
			// template does not count as its single project.
			projectMgrDB.loadProjectsUsingDocVersion(setupUtil.getWebCenterContext(), docVersion.getObjectID(), projectList, onlyProjects);
			
			// Zero projects or more than one project is refused.
			if(projectList==null || projectList.size()!=1){
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You can only start an approval cycle on a document that is in one project, the document should not be in a template.");
			}
			
			// approval actions may be disallowed in inactive projects
			Project project = projectList.elementAt(0);
			
			// The inactive-project rule is checked for the single project before any ownership
			// test.
			if (!EJBSecurityUtils.canPerformApprovalActionsInactiveProject(setupUtil.getWebCenterContext(), 
																	project, null)){
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Approval Actions are not allowed in Inactive Projects");
			}
			// Ownership matters only without update rights; the author ID is compared with the
			// authenticated user ID.
			if (!userhasUpdatePermissions) {
				userisOwner = docVersion.getAuthorID().equals(userID);
			}
			// Same rule as in stopApprovalCycle: update rights, or ownership with the owner-rights
			// setting on.
			if ((!userhasUpdatePermissions && !userisOwner) || 
				(!userhasUpdatePermissions && userisOwner && !ApprovalUtility.docOwnerAlwaysHasApprovalRights(setupUtil.getWebCenterContext()))){
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action");
			}
			// Every state, version, project and permission test above has passed.
			return true;
		}
	}

	/**
	 * This method starts an approval cycle on a single document using an operator
	 */	
	public DocVersionApprovalInfo startApprovalCycleOnSingleDocsByUserOperator(
			Operator approvalStarter, String docVersionID, String workflowTaskID, ComplexApprovalRule apprule, ComplexApprovalStage nextStage, ApprovalEventProperties notificationEvents) 
			throws  WebCenterRemoteException
	{
		// The starter's user ID is passed to the page-list update further down.
		String userID = approvalStarter.getUserID();
		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersion docVersion = new DocVersion();
		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		DocVersionApprovalInfo docVersionInfo = null;
		DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
		try {
			boolean workflowManaged = false;
			// Setting any one of the three workflow arguments makes the start workflow-managed,
			// and then all three are required. For example, a valid task ID with a null rule
			// throws, and the exception maps to the invalid-rule tag.
			if (IdGenerator.isIDFormat(workflowTaskID) || apprule != null || nextStage != null) {
				// the client wants to start/continue the approval workflow managed
				workflowManaged = true;
				if (!IdGenerator.isIDFormat(workflowTaskID) || apprule == null || nextStage == null) {
					throw new InvalidApprovalRuleException("When starting the approval by the workflow, "
							+ "the rule/stage needs to be initialized");
				}
			}		
			// Loads the version to read its current cycle state.
			docVersionDB.load(setupUtil.getWebCenterContext(), docVersionID, docVersion);
			// For cycle values 1 and 2, no new stage starts: the current status is returned, which
			// makes a repeated plain start harmless, and a workflow-managed start is refused.
			if (docVersion.getApprovalCycle() == 2
					|| docVersion.getApprovalCycle() == 1) {
				DocVersionApprovalInfo ongoingStage = new DocVersionApprovalInfo();
				// Filled here so the caller gets the existing status instead of a new stage.
				docVersionApprovalInfoDB.loadApprovalStatusByDocVersion(setupUtil.getWebCenterContext(), ongoingStage, docVersionID);	

				// a workflow managed start is not possible when the cycle is already started or finished
				if (workflowManaged) {
					throw new InvalidApprovalRuleException("When starting the approval by the workflow, the approval cycle cannot be started or finished.");
				}
				return ongoingStage;
			}		
			ComplexApprovalRule cAppRule = null;
			// Looks for a rule already attached to this version only.
			cAppRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(
					setupUtil.getWebCenterContext(), null, null, null, docVersionID);

			// Workflow path: the rule passed in replaces whatever is attached before the common
			// checks run.
			if (workflowManaged) {
				Vector<DocVersionApprovalInfo> loadedStages = docVersionApprovalInfoDB.loadApprovalStages(setupUtil.getWebCenterContext(), 
						docVersionID, false);
				// No stages launched yet, so any rule attached to the version is deleted before
				// the workflow's rule is saved.
				if (loadedStages.size() == 0) {
					// there are no stages yet, so delete the current applied rule if there is some rule
					complexApprovalRuleDB.deleteApprovalRule(setupUtil.getWebCenterContext(),
								null/*projectID*/, 
			    				null/*folderID*/, 
			    				null/*documentID*/, 
			    				docVersionID);										
				}
				else {
					// only allow wf-managed when the stages are previously launched by the workflow
					for (DocVersionApprovalInfo stageAppInfo: loadedStages) {
						// A stage without an ID-formatted workflow task means the cycle began
						// outside the workflow, and the workflow may not take it over.
						if (!IdGenerator.isIDFormat(stageAppInfo.getWorkflowTaskID())) {
							throw new NoApprovalRuleException("When starting the approval by the workflow, the already "
									+ "started stages should also be managed by the worklfow");
						}
					}
				}
				// Saves the workflow's rule; the last argument is true because the task ID was
				// checked above.
				cAppRule = complexApprovalRuleDB.saveComplexAppRule(
						setupUtil.getWebCenterContext(), 
						apprule, 
						false,
						IdGenerator.isIDFormat(workflowTaskID));
			}
			// With no usable rule, the configured default setup is inherited. The flag passed is
			// true only when no next stage was given.
			if (cAppRule == null || !cAppRule.isLoaded()){
				// there is no applied rule yet. now try inherit the configured setup 
				boolean isInheritApprovalSetup = approvalCycleUtils.inheritApprovalSetup(approvalStarter, setupUtil.getWebCenterContext(), docVersion.getObjectID(), 
						 nextStage == null);
				// Inheritance failing means no default rule exists; this maps to the
				// no-approval-rule tag.
				if(!isInheritApprovalSetup){
					throw new NoApprovalRuleException("Failed to apply the default approval rule. Please check whether there is a default approval rule defined.");
				}
				// (re)load the inherited rule
				cAppRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(setupUtil.getWebCenterContext(),
											 	null, null, null, docVersionID);
			}
			
			// Reloaded so the stage start below works on the version as it stands after the rule
			// was deleted, saved or inherited.
			docVersionDB.load(setupUtil.getWebCenterContext(), docVersionID, docVersion);
			// A null rule also lands here, with the license message. An advanced document rule
			// needs the advanced-approval license; a simple one does not.
			if(cAppRule == null ||
					(cAppRule.isDocumentApprovalRule() && !cAppRule.isSimpleApproval() 
						&& !AdvancedApprovalLicense.hasAdvancedApprovalLicense())){
				throw new NoAdvancedApprovalLicenseException("You do not have a license for Advanced Approval");
			}
			
			// Check to see if there are any stages with no approvers in the ruleSet
			complexApprovalRuleDB.checkForEmptyStages(setupUtil.getWebCenterContext(), cAppRule);
			
			// Check the approval stages for approvers that are role groups
			HashMap<String, Vector<String>> roleAssignmentMap = complexApprovalRuleDB.checkForRoleGroups(setupUtil.getWebCenterContext(), cAppRule);
			
			//Check to see if any of the approvers have been applied to a stage that does not give them the ability to see the Document
			complexApprovalRuleDB.checkViewPermissions(setupUtil.getWebCenterContext(), cAppRule);

			// The role assignments from the role-group check go into the new stage, and the
			// stage's notifications are added to notificationEvents.
			docVersionInfo = DocVersionApprovalInfoMgr.startNextStage(setupUtil.getWebCenterContext(), approvalStarter, docVersion, workflowTaskID, nextStage, 
					notificationEvents, roleAssignmentMap);

			// Page-list documents also have their pages moved to the new stage.
			if (docVersion.isPageListDocument()) {
				// If it is a pagelist document
				approvalCycleUtils.updatePagesInDocument(setupUtil.getWebCenterContext(), userID, docVersionInfo.getProjectID(), docVersionID, 
						   docVersionInfo.getStageID(), null, notificationEvents, setupUtil.hasTaskManagementLicense());
			}

			// Updates the stage for the whole version, using the project and stage IDs of the info
			// just started.
			approvalCycleUtils.updateStage(setupUtil.getWebCenterContext(), approvalStarter, docVersionInfo.getProjectID(), 
										 docVersionID, docVersionInfo.getStageID(), null, 
										 notificationEvents, setupUtil.hasTaskManagementLicense());

		}
		catch (WebCenterRemoteException ex) {
			// Must come first, so tagged exceptions are not rewrapped by the clauses below.
			throw ex;
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (NoApprovalRuleException ex) {
			// Each approval-specific exception gets its own tag, so callers can tell a missing
			// rule, an invalid rule and a missing license apart.
			throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_NO_APP_RULE, ex);
		}
		catch (InvalidApprovalRuleException ex) {
			throw new WebCenterRemoteException(ApprovalErrorTags.INVALID_APP_RULE, ex);
		}
		catch (NoAdvancedApprovalLicenseException ex) {
			throw new WebCenterRemoteException(LicenseErrorTags.APPROVAL_NO_ADVAPP_LIC, ex);
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
	
		// Null only if no branch above set it; the ongoing-stage branch returns its own object.
		return docVersionInfo;
	}
	
	/**
	 * Finish the approval cycle on a single doc version
	 * a notification event can optionally be generated
	 * only to be called when the cycle is waiting for workflow and all configured stages have executed
	 * 
	 * public void finishApprovalCycle(String userIdentity, String docVersionID) throws WebCenterRemoteException 
	 */	
	@Override
	public void finishApprovalCycle(String userIdentity, String docVersionID) throws WebCenterRemoteException
	{
		// --- Validate parameters --------------------------------------------------------------
		if (!StringUtils.checkForValue(userIdentity)) {
			// The version ID must be ID-formatted, not just non-empty.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!IdGenerator.isIDFormat(docVersionID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter: " + docVersionID); 
		}
		// --------------------------------------------------------------------------------------------

		int notificationType = 1;
		// The default is notification type 1 with no event; only a rule with option 2 supplies an
		// event below.
		WcEventBase notificationEvent = null;

		try 
		{
			setupUtil.setupWebCenterContext();
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			// Both validation levels must pass before any state is read.
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 9);
			AppContext ctx = setupUtil.getWebCenterContext();
			DocVersion docVersion = DocVersionMgrDB.getDocVersionByID(ctx, docVersionID);
			// Values -1 and 2 return silently, so a repeated finish call does nothing.
			if(docVersion.getApprovalCycle() == -1 ||
					docVersion.getApprovalCycle() == 2){
				return;
			}
			// The rule is looked up by version only.
			ComplexApprovalRule cDocumentApprule = new ComplexApprovalRuleDB().loadByProjectFolderDocumentDocVersionID(
				ctx, null, null, null, docVersionID);
			
			
			if(cDocumentApprule == null){
				// With no rule and a newer version uploaded while waiting for workflow, this
				// version is marked skipped (-1) and the call ends successfully.
				if(DocVersionApprovalInfoMgr.isNewVersionUploadedWhileWaitingForWorkflow(ctx,docVersion)){
					// Set the current version to skipped.
					docVersion.setApprovalCycle((short) -1);
					DocVersionDB docVersionDB = new DocVersionDB();
					docVersionDB.update(ctx,docVersion);					
					return;
				} else {
					throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_RULE_NOT_LOADED);
				}
			}
			
			// The rule's notification option becomes the type passed to the batch finish.
			notificationType = cDocumentApprule.notificationOption();
			if (notificationType == 2) {
				// in case of this notification type, get the notification event which should be used to generate a notification
				Properties notifications = cDocumentApprule.notifications();
				// retrieve the "finished" notification event if there is one
				Object event = notifications.get("00001_0000000009");		
				if (event == null) {
					throw new WebCenterRemoteException(
							ApprovalErrorTags.APPROVAL_RULE_NOT_LOADED, 
							"Approval Cycle Finished event not found");
				}
				notificationEvent = new WcEventBase();
				// The stored value must be an Integer; it becomes the event's notify-at setting.
				int notifyAt = ((Integer)event).intValue();
				notificationEvent.setNotifyAt(notifyAt);
			}			
		} 
		catch(SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} 
		catch (WebCenterRemoteException ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			// Connections are released before the batch call, which opens its own context.
			setupUtil.releaseConnections();
		}
		
		// finish the cycle
		try {
			Vector<String> docVersionIDs = new Vector<>();
			docVersionIDs.add(docVersionID);
			// Delegates with one ID; per-document failures come back in the pair instead of being
			// thrown.
			Pair<Vector<DocVersion>, Vector<Pair<String, Exception>>> result = finishApprovalCycle(docVersionIDs, notificationType, notificationEvent);
			
			Vector<Pair<String,Exception>> failed = result.getRight();
			// The first, and only, failure is rethrown. A tagged exception passes through
			// unchanged, and any other gets the matching tag below.
			if(!failed.isEmpty()) {
				Pair<String, Exception> failedVersion = failed.get(0);
				throw failedVersion.getRight();
			}
			
			return;
		}
		catch(SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} 
		catch (WebCenterRemoteException ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
	}

	/**
	 * Finish the approval cycle on a vector of doc versions
	 * a notification event can optionally be generated.
	 * only to be called when the cycle is waiting for workflow and all configured stages have executed.
	 * Returns the finished doc versions and the doc versions that failed with their exception.
	 */	
	@Override
	public Pair<Vector<DocVersion>, Vector<Pair<String,Exception>>> finishApprovalCycle(
			Vector<String> docVersionIDs, int notificationType, WcEventBase notificationEvent
		) throws WebCenterRemoteException {
		final ProfileDefaultDB pdb = new ProfileDefaultDB();
		Vector<DocVersion> finishedDocVersions = new Vector<>();
		Vector<Pair<String,Exception>> errorDocs = new Vector<>();
		// Nothing to finish
		if (VectorUtils.isEmptyOrNull(docVersionIDs)) {
			return new Pair<>(finishedDocVersions, errorDocs);
		}
		try 
		{
			setupUtil.setupWebCenterContext();
			// The host URL is needed for the notification links; a value without a trailing slash
			// gets one, so "wc" becomes "wc/".
			String hostURL = pdb.loadKey(setupUtil.getWebCenterContext(), "WC_HOST_URL");
			if(!hostURL.endsWith("/")){
				hostURL += "/";
			}
			final ApprovalEventProperties listEvents = new ApprovalEventProperties();
			// One SubTransaction for the batch; each version commits on its own, so one failure
			// does not undo the others.
			SubTransaction tr = SubTransaction.getSubTransaction(setupUtil.getWebCenterContext().getConnection());
			try { 
				if (docVersionIDs != null && docVersionIDs.size() > 0) {
					for (int i = 0; i < docVersionIDs.size(); i++) {
						String docVersionID = docVersionIDs.elementAt(i);
						try {
							// Does the checks and the finish for one version; its events are added
							// to listEvents.
							Pair<DocVersion, DocVersionApprovalInfo> resultPair = finishApprovalCycleOnSingleDocs(setupUtil.getWebCenterContext(), docVersionID, notificationType, notificationEvent, listEvents);
							tr.commit();
							finishedDocVersions.add(resultPair.getLeft());
							// The finished event is recorded only after the commit succeeds, using
							// the last stage's ID from the result pair.
							ApprovalEvent finishedEvent = new ApprovalEvent(docVersionID,resultPair.getRight().getStageID());
							listEvents.put("00001_0000000009", finishedEvent);
						} 
						catch (Exception e) {
							// Any failure rolls back this version, records its ID with the
							// exception, and lets the loop continue.
							tr.rollback();
							log.log(Level.SEVERE, "Exception raised when finishing the approval cycle on document "+ docVersionID, e.getMessage());
							Pair<String, Exception> errorDoc = new Pair<>(docVersionID, e);
							errorDocs.add(errorDoc);
						}
					} 
				}
				final String hostURLFinal = hostURL;
				// After the final commit, each finished version is reindexed and the collected
				// events are sent; failures are only logged.
				tr.addListener(new TransactionEventListener(){
					@Override
					public Type[] interest() {
						return new Type[] { TransactionEventListener.Type.COMMIT };
					}
					@Override
					public void exception(CommitInfo info, Exception e){}
					@Override
					public void commitEvent(CommitInfo info) {
						// Nothing runs unless info.real() is true.
						if (info.real()){
							try {
								if(!VectorUtils.isEmptyOrNull(finishedDocVersions)) {
									for (DocVersion docVersion : finishedDocVersions) {
										indexModifier.addDocVersionByID(docVersion.getObjectID());
									}
								}
							}
							catch (Exception ex) {
								log.logp(Level.SEVERE, "ComplexApprovalTMBean", "update index", ex.getMessage());
							}
							try {
								// The notifications are sent under a fixed operator ID, since this
								// batch has no user identity.
								approvalCycleUtils.handleApprovalEvents(setupUtil.getWebCenterContext(), new Operator("00001_0000000004"), listEvents, null, hostURLFinal);
							}
							catch (WebCenterRemoteException ex) {
								log.logp(Level.SEVERE, "ComplexApprovalTMBean", "sendEmailNotifications", ex.getMessage());
							}
						}
					}
				});
				// This commit triggers the listener above.
				tr.commit();
			}
			finally {
				tr.close();
			}
		}
		catch(SQLException ex) {
			// Only setup and commit SQL failures escape; per-version failures were already
			// collected.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		finally{
			setupUtil.releaseConnections();
		}
		// Left holds the finished versions, right holds the failed IDs with their exceptions.
		return new Pair<>(finishedDocVersions, errorDocs);
	}

	/**
	 * Finish the approval cycle on a doc version<br>
	 * a notification event can optionally be generated. The cycle is expected to be waiting for workflow
	 * and all its stages need to be finished.
	 */
	private Pair<DocVersion, DocVersionApprovalInfo> finishApprovalCycleOnSingleDocs(AppContext ctx, final String docVersionID, int notificationType,
			WcEventBase notificationEvent, ApprovalEventProperties notificationEvents) throws SQLException, Exception {

		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersion docVersion = new DocVersion();
		DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
		DocVersion docVersionFinished = null;

		docVersionDB.load(ctx, docVersionID, docVersion);
		// A version that does not exist is reported as an invalid parameter.
		if (!docVersion.isLoaded()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
							"Cannot find document version with ID " + docVersionID);
		}		
		docVersionDB.load(ctx, docVersionID, docVersion);
		// Only cycle value 3, marked in this branch as waiting for workflow, may be finished; any
		// other value throws.
		if (docVersion.getApprovalCycle() == 3) {
			// In waiting for workflow status
		} else {
			throw new WebCenterRemoteException(ApprovalErrorTags.WAITING_FOR_WORKLFOW_NEEDED_WHEN_FINISHING, 
					"When finishing the approval cycle, the status of the cycle needs to be in Waiting for Workflow status.");
		}
		// Loads the version's stages to check that all of them are complete.
		Vector<DocVersionApprovalInfo> stages = docVersionApprovalInfoDB.loadApprovalStages(ctx, docVersionID, 
																							true);
		// we need to have at least one stage
		if (VectorUtils.isEmptyOrNull(stages)) {
			// A version with no executed stage cannot be finished.
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, 
					"At least a stage needs to be executed");
		}
		// all stages need to be finished
		for (DocVersionApprovalInfo stage : stages) {
			// Every stage must be in state 2; a single stage in any other state blocks the finish.
			if (stage.getApprovalCycleState() != 2) {
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, 
						 "all stages need to be finished");
			}
		}
		
		// store any notifications that can be caused by this request
		ComplexApprovalRuleDB complexApprovalDB = new ComplexApprovalRuleDB();
		// The finish notification settings are stored before the cycle is closed, so they are in
		// place when the events are handled after commit.
		complexApprovalDB.saveApprovalNotifications(
				ctx, docVersion, "00001_0000000009", notificationType, notificationEvent);

		// The last stage is passed to the finish and returned so the caller can build the finished
		// event.
		DocVersionApprovalInfo lastStage = DocVersionApprovalInfoMgr.getLastStage(stages);
		
		// Finishes under the same fixed operator ID used for the notifications.
		docVersionFinished = approvalCycleUtils.finishApprovalCycle(ctx,"00001_0000000004", docVersion, lastStage, 0);

		return new Pair<>(docVersionFinished, lastStage);
	}

	/**
	 * public void automaticApprovalCycleRestart(String userIdentity, String docVersionID) throws WebCenterRemoteException
	 */
	@Override
	public void automaticApprovalCycleRestart(
			String userIdentity, String docVersionID) throws WebCenterRemoteException {
		// Check the parameters
		if (!StringUtils.checkForValue(userIdentity)) {
			// checkForValue rejects null or empty strings for both arguments.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(docVersionID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
		}
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		Operator approvalStarter = null;
		// A null access object leaves approvalStarter null, and it is passed on unchanged.
		if(aco!=null) approvalStarter =  new Operator(aco);
		try {
			setupUtil.setupWebCenterContext();
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			// Needs both the view-level and the update-level check before the restart.
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 5);
		}
		catch (WebCenterRemoteException ex) {
			// Connections are released only on failure. On success the local method sets up its
			// context again and releases it in its own finally.
			if (setupUtil.isInitialized()) {
				setupUtil.releaseConnections();
			}
			throw ex;
		}
		catch (SQLException ex) {
			if (setupUtil.isInitialized()) {
				setupUtil.releaseConnections();
			}
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		// The real work runs in the local form, which needs no session.
		automaticApprovalCycleRestartLocal(docVersionID, approvalStarter);
	}

	/**
	 * Local form of automaticApprovalCycleRestart, for server-side callers without a session: stops
	 * the ongoing stage of the document version and restarts its approval as the given operator.
	 */
	public void automaticApprovalCycleRestartLocal(String docVersionID, Operator approvalStarter) throws WebCenterRemoteException {
		// wrap in a transaction for rollback
		SubTransaction tr = null;
		// Context setup failure is reported before any transaction exists.
		try {
			setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			// One transaction spans the stop and the restart, so a failed restart rolls back the
			// stop too.
			tr = SubTransaction.getSubTransaction(setupUtil.getWebCenterContext().getConnection());
			DocVersion docVersion = new DocVersion();
			DocVersionDB docVersionDB = new DocVersionDB();
			// A false load skips both steps, but the commit below still runs. The restart's
			// ApprovalEventProperties is a fresh object, and this method sends none of the events
			// it collects.
			if (docVersionDB.load(setupUtil.getWebCenterContext(), docVersionID, docVersion) != false) {
				// first stop the ongoing stage
				DocVersionApprovalInfoMgr.stopOngoingStage(setupUtil.getWebCenterContext(), docVersion);
				// restart the approval with the new approval information
				startApprovalCycleOnSingleDocsByUserOperator(approvalStarter, docVersionID, null, null, null, new ApprovalEventProperties());
			}
			// commit the changes
			tr.commit();
		}
		catch (SQLException e) {
			// A failure during rollback replaces the original SQL error with the rollback's error.
			try {
				if (tr != null) {
					tr.rollback();
				}
			}
			catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			// After a successful rollback, the original SQL failure is reported.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		catch( Exception e ) {
			try {
				if( tr != null ) {
					tr.rollback();
				}
			}
			catch( SQLException ex ) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			// Non-SQL failures, including tagged exceptions from the restart, are rewrapped with
			// the unknown tag.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		finally {
			// Connections are released whether the restart committed or rolled back.
			if (setupUtil.isInitialized()) {
				setupUtil.releaseConnections();
			}
		}
	}

	/**
	 * public boolean inheritDefaultApprovalSetup(String userIdentity, String projectID, String docVersionID) throws WebCenterRemoteException 
	 */
	@Override
	public boolean inheritDefaultApprovalSetup(String userIdentity, String projectID, String docVersionID) throws WebCenterRemoteException {
		// --- Validate parameters --------------------------------------------------------------
		if (null == userIdentity || 0 == userIdentity.length()) {
			// Same message for both checks; projectID is not validated.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity/Document ID parameter");
		}
		if (null == docVersionID || 0 == docVersionID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity/Document ID parameter");
		}
		// --------------------------------------------------------------------------------------------		
		boolean success = true;
		try 
		{
			setupUtil.setupWebCenterContext();
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);			
			// The access object is only used to build the Operator for the inheritance.
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

			// Passes true as the final flag, as startApprovalCycleOnSingleDocsByUserOperator does
			// when no next stage is given; the method returns the result unchanged.
			success = approvalCycleUtils.inheritApprovalSetup(new Operator(aco), setupUtil.getWebCenterContext(),  docVersionID, true);
		}
		catch (WebCenterRemoteException ex) 
		{
			throw ex;
		}catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} catch (NoAdvancedApprovalLicenseException ex) {
			// The missing-license case keeps its license tag instead of falling to the generic
			// clause.
			throw new WebCenterRemoteException(LicenseErrorTags.APPROVAL_NO_ADVAPP_LIC, ex);
		} catch (Exception ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		// True unless the inheritance reports failure.
		return success;
	}

	/**
	 * This method saves an advanced approval-setup given as XML. An approval setup without stages is cleared.
	 *  
	 * saveApprovalSetup(userIdentity, String approvalSetupXML, boolean saveOnDocVersion)
	 */
	@Override
	public void saveApprovalSetup(String userIdentity, String approvalSetupXML, boolean saveOnDocVersion) throws WebCenterRemoteException {
		// Both the identity and the XML must be non-empty before parsing.
		if(null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if(null == approvalSetupXML || 0 == approvalSetupXML.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid approvalSetupXML parameter");
		}
		ComplexApprovalRule cAppRule;
		boolean from_file = false;
		try {
			// Parsed as a string, not a file; the rule's own validity check runs before any
			// connection is opened.
			cAppRule = ApprovalUtility.parseXMLString(approvalSetupXML, from_file);
			cAppRule.checkValidApprovalRule();
		}
		catch (ParserConfigurationException e) {
			// pre-configuration error
			e.printStackTrace();
			// Parse failures are printed and reported with the parser message in the text.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, 
					"The approval rule XML is not valid :" + e.getMessage(), e);
		}
		catch (SAXException e) {
			e.printStackTrace();
			// SAX error
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, 
					"The approval rule XML is not valid :" + e.getMessage(), e);
		}
		catch (IOException e) {
			e.printStackTrace();
			// IO error
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, 
					"The approval rule XML is not valid :" + e.getMessage(), e);
		}
		catch (InvalidApprovalRuleException e) {
			// invalid rule
			throw new WebCenterRemoteException(ApprovalErrorTags.INVALID_APP_RULE, e);			
		}
		
		try 
		{ 
			// The context is set up only after the XML parses and validates.
			setupUtil.setupWebCenterContext();
			// The scope is the most specific ID present: document, then folder, then project. The
			// level-9 check runs on that scope, and when none is ID-formatted no check runs.
			boolean isDocApprovalSetup = IdGenerator.isIDFormat(cAppRule.documentID());
			// Check the the user logged in has permissions to perform this action
			if (isDocApprovalSetup) {
				setupUtil.validateDocCombined(userIdentity, cAppRule.documentID(), (short) 9);
			}
			else {
				if (IdGenerator.isIDFormat(cAppRule.folderID())) {
					setupUtil.validateFolder(userIdentity, cAppRule.projectID(), cAppRule.folderID(), (short) 9);
				}
				else {
					if(IdGenerator.isIDFormat(cAppRule.projectID())){
						setupUtil.validateProject(userIdentity, cAppRule.projectID(), (short) 9);
					}
				}
			}
			AppContext ctx = setupUtil.getWebCenterContext();
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			// Built once and used for both changed and cleared events.
			Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
			String docVerID = null;
			// A rule with stages is saved; one with null or no stages clears the setup at its
			// scope instead.
			if (cAppRule.stages() != null && cAppRule.stages().size() != 0) {
				// With saveOnDocVersion and a document rule, the rule is pinned to the latest
				// version instead of the next-version slot.
				if (saveOnDocVersion && isDocApprovalSetup) {
					DocumentDB documentDB = new DocumentDB();
					DocVersion docVersion = new DocVersion();
					documentDB.loadLatestVersion(ctx, cAppRule.documentID(), docVersion);
					cAppRule.setDocVersionID(docVersion.getObjectID());
				}
				// save the complex approval rule, returning the new and the old rule
				Pair<ComplexApprovalRule, ComplexApprovalRule> complexAppRulePair 
						= complexApprovalRuleDB.saveComplexAppRuleReturnBoth(ctx, cAppRule, true, false);
	
				// Publish an event when the rule changed
				if (complexAppRulePair != null) {
					// Left is the new rule and right is the old one, so the diff is built
					// old-to-new, as setDueDate does.
					ApprovalRuleDiff appRuleDiff = new ApprovalRuleDiff(
							complexAppRulePair.getRight(), complexAppRulePair.getLeft());
					// An unchanged save publishes no event.
					if(appRuleDiff.isChanged()){
						ApprovalSetupChangedEvent appSetupChange = null;
						// Event type follows the scope: document with version gives a document
						// event, document without version a next-version event, folder a folder
						// event, else a project event.
						if (IdGenerator.isIDFormat(cAppRule.documentID())) {
							if (IdGenerator.isIDFormat(cAppRule.docVersionID())) {	
								appSetupChange = new DocumentApprovalSetupChangedEvent(
										ctx, operator, cAppRule.projectID(), 
										complexAppRulePair.getRight(), complexAppRulePair.getLeft(), appRuleDiff);
							}else{
								appSetupChange = new NextVersionApprovalSetupChangedEvent(
										ctx, operator, cAppRule.projectID(), 
										complexAppRulePair.getRight(), complexAppRulePair.getLeft(), appRuleDiff);
							}
						}
						else if (IdGenerator.isIDFormat(cAppRule.folderID())) {
							appSetupChange = new FolderApprovalSetupChangedEvent(
									ctx, operator, cAppRule.projectID(), 
									complexAppRulePair.getRight(), complexAppRulePair.getLeft(), appRuleDiff);
						}else{
							appSetupChange = new ProjectApprovalSetupChangedEvent(
									ctx, operator, cAppRule.projectID(), 
									complexAppRulePair.getRight(), complexAppRulePair.getLeft(), appRuleDiff);
						}
						// Submitted only after the save returned both rules.
						eventBus.submitEvent(appSetupChange);
					}
				}
				// Only a document rule with a version is reindexed, since only then does a
				// version's approval data change.
				if (isDocApprovalSetup) {
					if (IdGenerator.isIDFormat(cAppRule.docVersionID())) {
						indexModifier.updateDocVersionByID(ctx, cAppRule.docVersionID(), 2);
					}
				}
			}
			else {
				// docVerID stays null unless the latest version is wanted, so the delete targets
				// the next-version slot by default.
				if (saveOnDocVersion && cAppRule.documentID() != null && cAppRule.documentID().length() > 0) {
					DocumentDB documentDB = new DocumentDB();
					DocVersion docVersion = new DocVersion();
					documentDB.loadLatestVersion(ctx, cAppRule.documentID(), docVersion);
					docVerID = docVersion.getObjectID();
				}
				// A non-null result means a rule was deleted; only then is a cleared event
				// published.
				if (complexApprovalRuleDB.deleteApprovalRule(ctx, cAppRule.projectID(), cAppRule.folderID(), cAppRule.documentID(), docVerID) != null) {
					// approval deleted -> publish
					ApprovalSetupEvent appSetupClear = null;
					// Same scope order as for changed events, using docVerID to tell a version
					// rule from a next-version rule.
					if (IdGenerator.isIDFormat(cAppRule.documentID())) {
						if (IdGenerator.isIDFormat(docVerID)) {	
							appSetupClear = new DocumentApprovalSetupClearedEvent(ctx, 
									operator, cAppRule.projectID(), cAppRule.documentID(), docVerID );
						}
						else {
							appSetupClear = new NextVersionApprovalSetupClearedEvent(ctx, 
									operator, cAppRule.projectID(), cAppRule.documentID());
						}
					}
					else if (IdGenerator.isIDFormat(cAppRule.folderID())) {
						appSetupClear = new FolderApprovalSetupClearedEvent(ctx, 
										operator, cAppRule.projectID(), cAppRule.folderID());
					}else{
						appSetupClear = new ProjectApprovalSetupClearedEvent(ctx, operator, cAppRule.projectID());			
					}
	
					// Published after the delete; a missing rule publishes nothing.
					eventBus.submitEvent(appSetupClear);
				}
			}
		} 
		catch (WebCenterRemoteException ex) {
			// Tagged exceptions pass through, including permission refusals from the scope checks.
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} catch (NoAdvancedApprovalLicenseException ex) {
			throw new WebCenterRemoteException(LicenseErrorTags.APPROVAL_NO_ADVAPP_LIC, ex);
		} catch (Exception ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		} 
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		return;
	}
	
	/**
	 * Save approval setup for latest doc version, as identified by {docID, docVersionID}
	 */
	@Override
	public void saveDocumentApprovalSetup(String userIdentity, String approvalSetupXML, DocVersionPair docVersionPair) throws WebCenterRemoteException {
		// All three arguments must be present; the pair supplies the document and fallback
		// version.
		if(null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if(null == approvalSetupXML || 0 == approvalSetupXML.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid approvalSetupXML parameter");
		}
		if(null == docVersionPair ) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionPair parameter");
		}
		ComplexApprovalRule cAppRule;
		boolean from_file = false;
		try {
			// Parsed and validated exactly as in saveApprovalSetup.
			cAppRule = ApprovalUtility.parseXMLString(approvalSetupXML, from_file);
			cAppRule.checkValidApprovalRule();
		}
		catch (ParserConfigurationException e) {
			// pre-configuration error
			e.printStackTrace();
			// Parse failures keep the parser message in the text.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "The approval rule XML is not valid :" + e.getMessage(), e);
		}
		catch (SAXException e) {
			e.printStackTrace();
			// SAX error
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "The approval rule XML is not valid :" + e.getMessage(), e);
		}
		catch (IOException e) {
			e.printStackTrace();
			// IO error
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "The approval rule XML is not valid :" + e.getMessage(), e);
		}
		catch (InvalidApprovalRuleException e) {
			// invalid rule
			throw new WebCenterRemoteException(ApprovalErrorTags.INVALID_APP_RULE, e);			
		}
		try { 
			// Context setup comes after parsing, so bad XML never opens a connection.
			setupUtil.setupWebCenterContext();
			// set document id from docVersionPair
			cAppRule.setDocumentID(docVersionPair.getDocID());
			
			// The pair's document ID, set just above, decides the scope and permission check,
			// whatever document ID the XML held.
			boolean isDocApprovalSetup = IdGenerator.isIDFormat(cAppRule.documentID());
			if (isDocApprovalSetup) {
				setupUtil.validateDocCombined(userIdentity, cAppRule.documentID(), (short) 9);
			}
			
			AppContext ctx = setupUtil.getWebCenterContext();
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			// The latest version is preferred; if none loads, the pair's version ID is used.
			if (isDocApprovalSetup ) {
				DocumentDB documentDB = new DocumentDB();
				DocVersion docVersion = new DocVersion();
				if ( documentDB.loadLatestVersion(ctx, cAppRule.documentID(), docVersion) ) { // latest version exists
					cAppRule.setDocVersionID(docVersion.getObjectID());					
				}
				else {
					// latest version may have been deleted, try passed docVersionPair
					cAppRule.setDocVersionID(docVersionPair.getVersionID());					
				}
			}
			
			// Stages present means save, otherwise delete. No events are published here, unlike
			// saveApprovalSetup.
			if (cAppRule.stages() != null && cAppRule.stages().size() != 0) {
	
				// save the complex approval rule on the current docVersionID
				
				complexApprovalRuleDB.saveComplexAppRule(ctx, cAppRule);	
			}
			else {
				// delete
				
				complexApprovalRuleDB.deleteApprovalRule(ctx, cAppRule.projectID(), cAppRule.folderID(), cAppRule.documentID(), cAppRule.docVersionID());		
			}
			// Reindexes the version the rule was saved on or deleted from.
			if (isDocApprovalSetup) {
				if (IdGenerator.isIDFormat(cAppRule.docVersionID())) {
					indexModifier.updateDocVersionByID(ctx, cAppRule.docVersionID(), 2);
				}
			}
		} 
		catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} catch (NoAdvancedApprovalLicenseException ex) {
			throw new WebCenterRemoteException(LicenseErrorTags.APPROVAL_NO_ADVAPP_LIC, ex);
		} catch (Exception ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		} 
		finally {
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		return;
	}	
	
	/**
	 * This method saves an advanced approval-setup.
	 * 
	 * public void saveApprovalSetup(String userIdentity, ComplexApprovalRule cAppRule)
	 */	
	public void saveApprovalSetup(String userIdentity, ComplexApprovalRule cAppRule) throws WebCenterRemoteException {
		// The rule is taken as given, with no XML parsing or validity check.
		if(null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if(null == cAppRule) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid complex approval parameter");
		}
		try 
		{ 
			setupUtil.setupWebCenterContext();
			// Same scope order and level-9 check as the XML form.
			boolean isDocApprovalSetup = IdGenerator.isIDFormat(cAppRule.documentID());
			// Check the the user logged in has permissions to perform this action
			if (isDocApprovalSetup) {
				setupUtil.validateDocCombined(userIdentity, cAppRule.documentID(), (short) 9);
			}
			else {
				if (IdGenerator.isIDFormat(cAppRule.folderID())) {
					setupUtil.validateFolder(userIdentity, cAppRule.projectID(), cAppRule.folderID(), (short) 9);
				}
				else {
					if(IdGenerator.isIDFormat(cAppRule.projectID())){
						setupUtil.validateProject(userIdentity, cAppRule.projectID(), (short) 9);
					}
				}
			}
			AppContext ctx = setupUtil.getWebCenterContext();
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			// Always saves, even with no stages, and publishes no event.
			complexApprovalRuleDB.saveComplexAppRule(ctx, cAppRule);
			// Reindexes only for a document rule with an ID-formatted version.
			if (isDocApprovalSetup) {
				if (IdGenerator.isIDFormat(cAppRule.docVersionID())) {
					indexModifier.updateDocVersionByID(ctx, cAppRule.docVersionID(), 2);
				}
			}
		} 
		catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} catch (NoAdvancedApprovalLicenseException ex) {
			throw new WebCenterRemoteException(LicenseErrorTags.APPROVAL_NO_ADVAPP_LIC, ex);
		} catch (Exception ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		} 
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		return;
	}
	
	/**
	 * public String loadApprovalSetupXML(String userIdentity, String projectID, String folderID, String documentID, String docVersionID) throws WebCenterRemoteException 
	 */
	@Override
	public String loadApprovalSetupXML(String userIdentity, String projectID, String folderID, String documentID, String docVersionID) throws WebCenterRemoteException 
	{
		// Single-document form: a rule is loaded if one applies.
		return loadApprovalSetupXmlImpl(userIdentity, projectID, folderID, documentID, docVersionID, false/*is multi doc*/);
	}
	
	/**
	 * public String loadMultiDocApprovalSetupXML(String userIdentity, String projectID, String folderID, String documentID, String docVersionID) throws WebCenterRemoteException 
	 */
	@Override
	public String loadMultiDocApprovalSetupXML(String userIdentity, String projectID, String folderID, String documentID, String docVersionID) throws WebCenterRemoteException 
	{
		// Multi-document form: no rule is loaded and projectID is required.
		return loadApprovalSetupXmlImpl(userIdentity, projectID, folderID, documentID, docVersionID, true/*is multi doc*/);
	}
	/**
	 * private String loadApprovalSetupXmlImpl(String userIdentity, String projectID, String folderID, String documentID, String docVersionID, boolean isMultiDocUC) throws WebCenterRemoteException 
	 */
	private String loadApprovalSetupXmlImpl(String userIdentity, String projectID, String folderID, String documentID, String docVersionID, boolean isMultiDocUC) throws WebCenterRemoteException 
	{
		// --- Validate parameters --------------------------------------------------------------
		if (!StringUtils.checkForValue(userIdentity)) {
			// Only the identity is required in the single form.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// For example, a multi-document call with an empty projectID is rejected here.
		if(isMultiDocUC && !StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter. For 'Multidoc Approval Setup' UC it is required.");
		}		
		
		String approvalRuleXML = null;
		try 
		{
			setupUtil.setupWebCenterContext();
			AppContext ctx = setupUtil.getWebCenterContext();
			Project project = null;
			Folder folder = null;
			Document document = null;
			DocVersion docVersion = null;
			
			// Permission is checked on the document if given, else the folder, else the project;
			// docVersionID is not used for this check.
			if(IdGenerator.isIDFormat(documentID) ) {
				setupUtil.validateDocCombined(userIdentity, documentID, (short) 1);
			}
			else {
				if(IdGenerator.isIDFormat(folderID) ) {
					setupUtil.validateFolder(userIdentity, projectID, folderID, (short) 1);
				}
				else if(IdGenerator.isIDFormat(projectID) ) {
					setupUtil.validateProject(userIdentity, projectID, (short) 1);
				}
			}
			// Resolution fills in the missing IDs and objects from the ones given; all eight are
			// read back and override the arguments.
			Properties props = ApprovalUtility.resolveProjectFolderDocument(ctx, projectID, folderID, documentID, docVersionID);
			projectID = (String) props.get("projectID");
			project = (Project) props.get("project");
			folderID = (String) props.get("folderID");
			folder = (Folder) props.get("folder");
			documentID = (String) props.get("documentID");
			document = (Document) props.get("document");
			docVersionID = (String) props.get("docVersionID");
			docVersion = (DocVersion) props.get("docVersion");
			
			// The password flag is written into the returned XML.
			boolean isPasswordValidationRequired = approvalBean.requiresPasswordValidation(userIdentity);
			
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			ComplexApprovalRule cApprule = null;
			// no rule is loaded for the "Multidoc Approval Setup" UC
			if(!isMultiDocUC){
				cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, documentID, docVersionID);
				// Fallbacks apply only when no rule is found at the resolved scope.
				if (cApprule == null) {
					// support editing the approval set on locked versions
					if ( IdGenerator.isIDFormat(docVersionID) && docVersion.isApprovalFinalized() ) {
						cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, documentID, docVersionID);
					}
					else if (!IdGenerator.isIDFormat(docVersionID) && IdGenerator.isIDFormat(documentID)) {
						ProjectDocDB projectDocDB = new ProjectDocDB();
						ProjectDoc projDoc = new ProjectDoc();
						// Without a version, the project document with the same name supplies a
						// version ID to look up the rule.
						projectDocDB.loadByProjectIdAndName(ctx,projectID,document.getName(),projDoc);
						if(projDoc.isLoaded() == true){
							cApprule = complexApprovalRuleDB
											.loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, documentID, projDoc.getVersionID());
							if(cApprule != null){
								// The rule from that version has its approvers de-expanded before
								// it goes into the XML.
								cApprule.deExpandApprovers();
							}
						}
					}
				}
			}

			// The XML is built even when the rule is null, and includes whether a new version was
			// uploaded while waiting for workflow.
			approvalRuleXML = ComplexApprovalRuleXml.getApprovalRuleXML(
					ctx, cApprule, project, folder, document, docVersion, isMultiDocUC, isPasswordValidationRequired,
					false,
					DocVersionApprovalInfoMgr.isNewVersionUploadedWhileWaitingForWorkflow(ctx,docVersion));
		} 
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} 
		catch (Exception ex)  {
			// Every non-SQL failure, including permission refusals, gets the security-exception
			// tag.
			throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		return approvalRuleXML;
	}	

	/**
	 * public String loadProjectFolderApprovalSetup(String userIdentity, Project project) throws WebCenterRemoteException 
	 */	
	@Override
	public String loadProjectFolderApprovalSetup(String userIdentity, Project project) throws WebCenterRemoteException {

		// The project object must carry an ID-formatted object ID.
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		if(project == null || !IdGenerator.isIDFormat(project.getObjectID())){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid Project ID parameter.");	
		}
		String approvalRuleXML = null;
		try {
			setupUtil.setupWebCenterContext();
			AppContext ctx = setupUtil.getWebCenterContext();
			
			// Only if you have view rights on the project, you can retrieve the project/folder approval setup
			setupUtil.validateProject(userIdentity, project.getObjectID(), (short) 1);

			// Fetch all folders in the project
			FolderMgrDB folderMgrDB = new FolderMgrDB();
			Vector<Folder> folders = new Vector<>();
			// Loads every folder of the project so their rules can appear in the XML.
			folderMgrDB.loadList(ctx, project.getObjectID(), folders, null);

			// Check to see if password is needed
			boolean isPasswordValidationRequired = approvalBean.requiresPasswordValidation(userIdentity);
			// Builds one XML with the project and folder setups.
			approvalRuleXML =  ComplexApprovalRuleXml.getProjectFolderApprovalRuleXML(ctx, project, folders, isPasswordValidationRequired);
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		}
		catch(Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		return approvalRuleXML;
	}
	
	/**
	 * public String loadDocumentApprovalSetup(String userIdentity, DocVersion docVersion) throws WebCenterRemoteException 
	 */		
	@Override
	public String loadDocumentApprovalSetup(String userIdentity, DocVersion docVersion) throws WebCenterRemoteException {

		// The version object must carry an ID-formatted object ID.
		if (!StringUtils.checkForValue(userIdentity)) { 
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		if(docVersion == null || !IdGenerator.isIDFormat(docVersion.getObjectID())){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid Docversion parameter.");	
		}
		String approvalRuleXML = null;
		try {
			setupUtil.setupWebCenterContext();
			AppContext ctx = setupUtil.getWebCenterContext();
			
			// Only if you have view rights on the document version, you can retrieve its approval setup
			setupUtil.validateDocVersionCombined(userIdentity, docVersion.getObjectID(), (short) 1);

			boolean isPasswordValidationRequired = approvalBean.requiresPasswordValidation(userIdentity);
			
			Document document = new Document();
			DocumentDB documentDB = new DocumentDB();
			// The document is loaded from the version's document ID; the passed version object
			// itself is not reloaded.
			documentDB.load(ctx, docVersion.getDocumentID(), document);
			approvalRuleXML =  ComplexApprovalRuleXml.getDocVersionApprovalRuleXML(ctx, document, docVersion, isPasswordValidationRequired);
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		}
		catch(Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		return approvalRuleXML;
	}	
	

	/**
	 * public ComplexApprovalRule loadApprovalSetup(String userIdentity, String projectID, String folderID, String documentID, String docVersionID) throws WebCenterRemoteException
	 */	
	@Override
	public ComplexApprovalRule loadApprovalSetup(String userIdentity, String projectID, String folderID, String documentID, String docVersionID) throws WebCenterRemoteException
	{
		// --- Validate parameters --------------------------------------------------------------
		if (null == userIdentity || 0 == userIdentity.length()) {
			// Only the identity is required; a call with no ID-formatted scope runs no permission
			// check.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// --------------------------------------------------------------------------------------------
		
		ComplexApprovalRule cApprule = null;
		try 
		{
			setupUtil.setupWebCenterContext();
			// Permission is checked on the most specific ID present: version, then document, then
			// folder, then project.
			if(IdGenerator.isIDFormat(docVersionID) ) {
				setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			}
			else if(IdGenerator.isIDFormat(documentID)) {
				setupUtil.validateDocCombined(userIdentity, documentID, (short) 1);
			}
			else if(IdGenerator.isIDFormat(folderID) ) {
				setupUtil.validateFolder(userIdentity, projectID, folderID, (short) 1);
			}
			else if(IdGenerator.isIDFormat(projectID) ) {
				setupUtil.validateProject(userIdentity, projectID, (short) 1);
			}
			AppContext ctx = setupUtil.getWebCenterContext();
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			// All four IDs go to the lookup as given; null means no rule exists at that
			// combination.
			cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, documentID, docVersionID);			
		}
		catch (SQLException ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} catch (Exception ex) 
		{
			// Every failure gets the connection-failure tag.
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		return cApprule;
	}
	
	/**
	 * Whether the approval rule that applies takes its due date from a milestone attribute: with a
	 * document, the document's rule, else the version's; without one, the folder's rule, else the
	 * project's. False when no rule applies.
	 */
	public boolean hasMilestoneAttributeDueDate(String userIdentity, String projectID, String folderID, String documentID, String docVersionID) throws WebCenterRemoteException
	{
		// For example, with a document ID and no document-level rule, the version's rule is tried
		// next. Each load opens and releases its own connection.
		ComplexApprovalRule approvalRule = null;
		if (IdGenerator.isIDFormat(documentID)) {
			approvalRule = loadApprovalSetup(userIdentity, projectID, folderID, documentID, null);
			if (approvalRule == null)
				approvalRule = loadApprovalSetup(userIdentity, projectID, folderID, documentID, docVersionID);
		}
		else {
			// Without a document, the folder rule is tried only for an ID-formatted folder, then
			// the project rule.
			if (IdGenerator.isIDFormat(folderID))
				approvalRule = loadApprovalSetup(userIdentity, projectID, folderID, null, null);
			if (approvalRule == null)
				approvalRule = loadApprovalSetup(userIdentity, projectID, null, null, null);
		}
		// A missing rule gives false instead of an error.
		return approvalRule != null && approvalRule.hasMilestoneAttributeDueDate();
	}

	/**
	 * public boolean isUserApprovalMaster(String userIdentity, String userID, String docVersionID) throws WebCenterRemoteException
	 */	
	@Override
	public boolean isUserApprovalMaster(String userIdentity, String userID, String docVersionID) throws WebCenterRemoteException 
	{
		// --- Validate parameters --------------------------------------------------------------
		if (null == userIdentity || 0 == userIdentity.length()) {
			// All three arguments are checked before any connection is opened.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!IdGenerator.isIDFormat(userID)) {
			 throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
		}
		if (!IdGenerator.isIDFormat(docVersionID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionID parameter");
		}
		// --------------------------------------------------------------------------------------------
		boolean isUserApprovalMaster = false;
		try 
		{
			setupUtil.setupWebCenterContext();
			// Viewing the version is enough to ask about any user's master status.
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			AppContext ctx = setupUtil.getWebCenterContext();
			ComplexApprovalMasterDB complexApprovalMasterDB = new ComplexApprovalMasterDB();
			ComplexApprovalMasterView cAppMasterView = 
				complexApprovalMasterDB.loadByUserIDDocVersionID(ctx, userID, docVersionID);
			if (cAppMasterView != null)	{
				isUserApprovalMaster = true;
			}
		} 
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} catch (Exception ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		return isUserApprovalMaster;
	}	
	
	/**
	 * public void clearApprovalSetup(String userIdentity, String projectID, String folderID, String documentID,
	 * String docVersionID) 
	 */	
	@Override
	public void clearApprovalSetup(String userIdentity, String projectID, String folderID, String documentID,
			String docVersionID) throws WebCenterRemoteException
	{
		// Only the identity is checked up front; the IDs are resolved below.
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try 
		{
			setupUtil.setupWebCenterContext();
			AppContext ctx = setupUtil.getWebCenterContext();
			
			// The IDs are resolved first, so the rule lookup and the delete use the full scope.
			Properties props = ApprovalUtility.resolveProjectFolderDocument(ctx, projectID, folderID, documentID, docVersionID);
			projectID = (String) props.get("projectID");
			folderID = (String) props.get("folderID");
			documentID = (String) props.get("documentID");
			docVersionID = (String) props.get("docVersionID");
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			ComplexApprovalRule cAppRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, documentID, docVersionID);
			if (cAppRule == null){
				// A missing rule is an error; the generic clause below rewraps it with the
				// connection-failure tag.
				throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_RULE_NOT_LOADED);
			}
			// Check the the user logged in has permissions to perform this action
			if (IdGenerator.isIDFormat(cAppRule.documentID())) {
				setupUtil.validateDocCombined(userIdentity, cAppRule.documentID(), (short) 9);
			}
			else {
				if (IdGenerator.isIDFormat(cAppRule.folderID())) {
					setupUtil.validateFolder(userIdentity, cAppRule.projectID(), cAppRule.folderID(), (short) 9);
				}
				else {
					if(IdGenerator.isIDFormat(cAppRule.projectID())){
						setupUtil.validateProject(userIdentity, cAppRule.projectID(), (short) 9);
					}
				}
			}	
			
			// Deletes with the resolved IDs, the same ones used to load the rule.
			complexApprovalRuleDB.deleteApprovalRule(ctx, projectID, folderID, documentID, docVersionID);
			// also mark the docversion as skipping approval
			if ( docVersionID != null && docVersionID.length() > 0 ) {
				DocVersion docVersion = new DocVersion();
				DocVersionDB docVersionDB = new DocVersionDB();
				docVersionDB.load(setupUtil.getWebCenterContext(), docVersionID, docVersion);
				docVersion.setApprovalCycle((short) -1);
				docVersionDB.update(setupUtil.getWebCenterContext(), docVersion);
			}
		} 
		catch (SQLException ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} catch (Exception ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}

		return;
	}
	
	/**
	 * public void copyApprovalSetUp(String userIdentity, String srcProjectID, String srcFolderID, String destProjectID,
	 * String destDocID, String destDocVersionID) throws Exception
	 */	
	@Override
	public void copyApprovalSetUp(String userIdentity, String srcProjectID, String srcFolderID, String destProjectID,
			String destDocID, String destDocVersionID) throws Exception 
	{
		// The identity must be non-empty; the ID combination is checked next.
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}	
		boolean inputParamsOK = false;
		
		// Accepted combinations: source project to destination project, source project to
		// destination document, source folder to destination document. Anything else is rejected.
		if ((srcProjectID != null) && (destProjectID != null)) { 
			inputParamsOK = true;
		}
		else if ((srcProjectID != null) && (destDocID != null)) {
			inputParamsOK = true;
		}
		else if ((srcFolderID != null) && (destDocID != null)) {
			inputParamsOK = true;
		}
		
		if (!inputParamsOK) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The combination of the input parameters is not valid!");
		}
		try 
		{
			setupUtil.setupWebCenterContext();

			// Permission is checked on the destination: the project if given, else the document.
			if (destProjectID != null) {
				setupUtil.validateProject(userIdentity, destProjectID, (short) 9);
			}
			else {
				setupUtil.validateDocCombined(userIdentity, destDocID, (short) 9);
			}
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			// The source rule is loaded by project and folder only.
			ComplexApprovalRule cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(
				setupUtil.getWebCenterContext(), srcProjectID, srcFolderID, null, null);
			// A missing source rule copies nothing and raises no error.
			if (cApprule != null) 
			{
				// Re-targets the loaded rule at the destination before saving it as a new setup.
				cApprule.initialize(destProjectID, null, destDocID, destDocVersionID);
				complexApprovalRuleDB.saveComplexAppRule(setupUtil.getWebCenterContext(), cApprule);
			}
		}		
		catch (WebCenterRemoteException ex) {
			// Only these types are converted; any other exception leaves as-is, since the method
			// throws Exception.
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} catch (NoAdvancedApprovalLicenseException ex) {
			throw new WebCenterRemoteException(LicenseErrorTags.APPROVAL_NO_ADVAPP_LIC, ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
	}	
		
	/**
	 *  public Vector<ComplexStageApprover> loadDocVersionApprovers(String userIdentity, String docVersionID) throws Exception 
 	 */	
	@Override
	public Vector<ComplexStageApprover> loadDocVersionApprovers(
		String userIdentity, String docVersionID) throws Exception {
		
		// Both arguments must be non-empty before any connection opens.
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (null == docVersionID || 0 == docVersionID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionID parameter");
		}
		
		Vector<ComplexStageApprover> approvers = null;
		try 
		{
			setupUtil.setupWebCenterContext();
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			// A null user ID loads the approvers of all users for the version.
			approvers = docVersionApprovalInfoDB.loadDocVersionApprovers(
					setupUtil.getWebCenterContext(), null/*userId*/, docVersionID, true);
		}		
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} 
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		
		return approvers;
	}
	
	/**
	 * public boolean approveWithCommentsAllowed(String userIdentity, String docVersionID) throws Exception
	 */
	@Override
	public boolean approveWithCommentsAllowed(
			String userIdentity, String docVersionID) throws Exception 
	{
		// Both arguments must be non-empty before any connection opens.
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (null == docVersionID || 0 == docVersionID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionID parameter");
		}
		
		try 
		{
			setupUtil.setupWebCenterContext();
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			Vector<DocVersionApprovalInfo> versionInfoList = docVersionApprovalInfoDB.loadApprovalStages(setupUtil.getWebCenterContext(), docVersionID, true);
			DocVersionApprovalInfo info;
			String stageID;
			if(versionInfoList!=null){
				for (int i = 0; i< versionInfoList.size(); i++ ) {
					info = versionInfoList.elementAt(i);
					// The first stage in state 1 decides the answer; later stages are not looked
					// at.
					if (info.getApprovalCycleState() == 1) {
						stageID = info.getStageID();
						ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
						ComplexApprovalStage complexApprovalStage = new ComplexApprovalStage();
						// Loads the stage row from the approval stage table to read its
						// conditional-approval setting.
						complexApprovalStageDB.load(setupUtil.getWebCenterContext(), "Approval_Stage", stageID, complexApprovalStage);
						return complexApprovalStage.isCondApprovalAllowed();
					}
				}
			}
			// No stage in state 1, or no stages at all, gives false.
			return false;
		}		
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		} 
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
	}
	
	/**
	 * public Vector<DocVersionApprovalInfo> loadDocVersionApprovalStageInfo(String userIdentity, String docVersionID) 
		throws WebCenterRemoteException
	 */	
	@Override
	public Vector<DocVersionApprovalInfo> loadDocVersionApprovalStageInfo(
			String userIdentity, String docVersionID) throws WebCenterRemoteException 
	{
		// Both arguments must be non-empty; the permission check follows.
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (null == docVersionID || 0 == docVersionID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionID parameter");
		}		
		try 
		{
			setupUtil.setupWebCenterContext();
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			
			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			// Returns the stage list as loaded, with the same true flag approveWithCommentsAllowed
			// uses.
			return docVersionApprovalInfoDB.loadApprovalStages(setupUtil.getWebCenterContext(), docVersionID, 
																			  true);
		}
		catch (SQLException ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		}
		catch (Exception ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}

	}

	/**
	 * public boolean IsUserDocApprover(String userIdentity, String userId, String docVersionID) throws WebCenterRemoteException
	 */
	@Override
	public boolean IsUserDocApprover(String userIdentity, String userId, String docVersionID) throws WebCenterRemoteException{
		
		// All three arguments must be non-empty.
		if(null==userIdentity || 0==userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		if(null==docVersionID || 0==docVersionID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionID parameter");
		
		if(null==userId || 0==userId.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid userId parameter");
		
		Vector <ComplexStageApprover> approvers = null;
		
		try {
			setupUtil.setupWebCenterContext();
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			// Approvers are already filtered by userId; the loop below confirms the match.
			approvers = docVersionApprovalInfoDB.loadDocVersionApprovers(
					setupUtil.getWebCenterContext(), userId, docVersionID, true);
		} catch(SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		
		// Runs after connections are released; an empty result gives false.
		if(approvers == null || approvers.size() == 0)
			return false;
		for ( int i = 0; i<approvers.size(); i++ ) { 
			ComplexStageApprover app = approvers.elementAt(i);
			// Matching ignores case, so IDs that differ only in case count as the same user.
			if (app.approverUserID().equalsIgnoreCase(userId))
				return true;
		}
		return false;
	}

	/**
	 * public boolean IsUserDocApproverInSetup(String userIdentity, String userId, String docVersionID) throws WebCenterRemoteException
	 */
	@Override
	public boolean IsUserDocApproverInSetup(String userIdentity, String userId, String docVersionID) throws WebCenterRemoteException{
		
		// The user and version IDs must be ID-formatted, not just non-empty.
		if(null==userIdentity || 0==userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!IdGenerator.isIDFormat(userId)) {
			 throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
		}
		if (!IdGenerator.isIDFormat(docVersionID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionID parameter");
		}	
		
		try {
			setupUtil.setupWebCenterContext();

			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			AppContext ctx = setupUtil.getWebCenterContext();
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			// Looks at the rule's configured approvers, not at who is approving right now.
			ComplexApprovalRule cAppRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, null, docVersionID);
			
			// Without an approval rule nobody is an approver
			if(cAppRule == null)
				return false;
			
			// Every stage of the rule is searched, finished or not.
			Vector <ComplexApprovalStage> stages = cAppRule.stages();
			
			// Go through the approvers of all stages and check whether the user is one of them
			for (ComplexApprovalStage stage: stages){
				Vector<ComplexStageApprover> approvers = stage.approvers();
				for (ComplexStageApprover approver : approvers){
					// Approver type 0 matches the user ID directly, types 1 and 2 match by group
					// membership, and type 3 by the user's roles in the rule's project.
					if(approver.approverType() == 0){
						if (approver.approverUserID().equalsIgnoreCase(userId)){
							return true;
						}
					} else if( (approver.approverType() == 1) || (approver.approverType() == 2) ) {
						GroupDB groupDB = new GroupDB();
						// Group approvers match when the user is a member of the named group.
						if(groupDB.isUserGroupMember(ctx, approver.approverGroupID(), userId)){
							return true;
						}						
					} else if (approver.approverType() == 3){
						// Loads the user's roles in the rule's project and takes that project's
						// entry; no entry means no role match for this approver.
						final Set<Group> roles = new ProjectMgrDB().loadAllUserRolesForProjects(ctx, userId, Collections.singleton(cAppRule.projectID())).get(cAppRule.projectID());
						if(roles == null)
							continue;
						for(Group role : roles){
							final String groupID = role.getObjectID();
							// A role matches when its group ID equals the approver's group ID,
							// ignoring case.
							if (groupID.equalsIgnoreCase(approver._approverGroupID))
								return true;
						}
					}
				}
			}			
		} 
		catch(SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} 
		catch (Exception ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}	
		// No approver matched in any stage.
		return false;				

	}

	
	/**
	 * Loads a docversions current approval stage from the DB
	 * public ComplexApprovalStage getOngoingApprovalStageByDocVersionId(String userIdentity, String docVersionID) throws WebCenterRemoteException
	 */
	public ComplexApprovalStage getOngoingApprovalStageByDocVersionId(String userIdentity, String docVersionID) throws WebCenterRemoteException{
		
		// The identity must be non-empty and the version ID ID-formatted.
		if(null==userIdentity || 0==userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid UserIdentity parameter");
		if (!IdGenerator.isIDFormat(docVersionID) ) 
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionID parameter");

		DocVersionApprovalInfoDB docVersionApprovalInfoDB;
		ComplexApprovalStageDB complexApprovalStageDB;
		DocVersionApprovalInfo appInfo;
		ComplexApprovalStage complexApprovalStage;
		String stageID;
		
		try {
			setupUtil.setupWebCenterContext();
			setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			docVersionApprovalInfoDB= new DocVersionApprovalInfoDB();
			complexApprovalStageDB = new ComplexApprovalStageDB();
			// The ongoing stage's info gives the stage ID; when nothing loads, the stage ID stays
			// null.
			appInfo = docVersionApprovalInfoDB.loadByDocVersionOngoingStage(setupUtil.getWebCenterContext(), docVersionID);
			stageID = null;
			
			if (appInfo!=null && appInfo.isLoaded())
			  stageID = appInfo.getStageID();
				  
			complexApprovalStage = new ComplexApprovalStage();
			// With no stage ID, the empty stage object stays unloaded and null is returned below.
			if(stageID != null)
				complexApprovalStageDB.load(setupUtil.getWebCenterContext(), "Approval_Stage", stageID, complexApprovalStage);				
			
			// Null means the version has no ongoing stage, not an error.
			if (!complexApprovalStage.isLoaded()) // There is no loaded data
			   return null;
				
			return complexApprovalStage;
			
		} catch(SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} 
		finally {
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}	
	}
	
	@Override
	public boolean isOriginalApprover(String userIdentity, String docVersionID) throws WebCenterRemoteException {
		// This call opens and releases its own connection, including the permission check.
		ComplexApprovalStage stage = getOngoingApprovalStageByDocVersionId(userIdentity, docVersionID);
		if (stage == null)
			return false;
		String userID = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
		// A new context is opened just for the approver search.
		return EjbSetup.withContext(ctx -> {
			for (ComplexStageApprover approver : new ComplexStageApproverDB().findApproversByStageID(ctx, stage.getObjectID())) {
				// Forwarded and inactive approvers are skipped, so a user is not counted as an
				// approver by holding a forwarded approval.
				if (approver.isForwardedApproval() || !approver.isActive())
					continue;
				// User approvers match by ID, ignoring case; group approvers match by group
				// membership.
				if (approver.isUserApprover() ? userID.equalsIgnoreCase(approver.approverUserID())
						: new GroupDB().isUserGroupMember(ctx, approver.approverGroupID(), userID))
					return true;
			}
			return false;
		});
	}

	/**
	 * public String loadUserApprovalsXML(String userIdentity, String userID, DocVersion docVersion) throws WebCenterRemoteException 
	 */
	@Override
	public String loadUserApprovalsXML(String userIdentity, String userID, DocVersion docVersion) throws WebCenterRemoteException 
	{
		// --- 0. Initialisation: Validate parameters --------------------------------------------------------------
		if (!StringUtils.checkForValue(userIdentity)) {
			// All three arguments are checked before any connection opens.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if(docVersion == null || !IdGenerator.isIDFormat(docVersion.getObjectID())){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid Docversion parameter.");	
		}
		if(!IdGenerator.isIDFormat(userID)){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid UserID parameter.");	
		}
		
		/// --- 1.1: Load data --------------------------------------------------------------
		
		String approvalRuleXML = null;
		try 
		{
			setupUtil.setupWebCenterContext();
			AppContext ctx = setupUtil.getWebCenterContext();
			
			// Only if you have view rights on the docversion, you can retrieve the approval setup
			setupUtil.validateDocVersionCombined(userIdentity, docVersion.getObjectID(), (short) 1);
   
			// find template name
			Properties props = ApprovalUtility.resolveProjectFolderDocument(ctx, null, null, docVersion.getDocumentID(), docVersion.getObjectID());
			// Resolving from the document and version gives the project the version lives in.
			Project project = (Project) props.get("project");
			String templateName = null;
			// The template name is filled only when the project records a source project ID.
			if ( IdGenerator.isIDFormat(project.getSrcProjectID()) ) {
				Project template = ProjectMgrDB.loadByID(ctx,project.getSrcProjectID());
				templateName = template.getName();
			}
			
			// find the name of the ongoing stage
			String stageName = null;
			DocVersionApprovalInfoDB  docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			// Null when no stage is ongoing; stage name and pending list then stay empty.
			DocVersionApprovalInfo docVersionApprovalInfo =  docVersionApprovalInfoDB.loadByDocVersionOngoingStage(ctx,docVersion.getObjectID());
			if (docVersionApprovalInfo != null ) {
				stageName = docVersionApprovalInfo.getStageName();
			}
			
			// load the approvers of the document version for the user
			Vector <ComplexStageApprover>  approverList = ApprovalUtility.loadDocApproversByDocVersionAndUserId(ctx, userID ,docVersion.getObjectID());
			
			// keep only the pending approvers
			Vector <ComplexStageApprover> pendingApproverList = new Vector<>();
			// Only approvers still pending in the ongoing stage are kept.
			if (docVersionApprovalInfo != null) {
				pendingApproverList = ApprovalUtility.getPendingApprovers(ctx, docVersion.getObjectID(), docVersionApprovalInfo.getStageID(), approverList);
			}
			
			//  --- 1.2: convert data into XML
			approvalRuleXML = ComplexApprovalRuleXml.getUserApprovalsXML(ctx, templateName, stageName, pendingApproverList);
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} catch (Exception ex) 
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			if(setupUtil.isInitialized()){
				setupUtil.releaseConnections();
			}
		}
		return approvalRuleXML;
	}

	/**
	 * public ReasonsForRejectionList loadReasonsForRejection(String userIdentity, String template, String role, String stage)
	 *	
	 * @param userIdentity
	 * @param template
	 * @param role
	 * @param stage
	 * @return
	 * @throws WebCenterRemoteException
	 */
	@Override
	@WCRUser
	public ReasonsForRejectionList loadReasonsForRejection(String userIdentity, 
			String template, String role, String stage)
			throws WebCenterRemoteException {
		
		// the configured reasons for rejection list
		String listID = ProfileDefaultDB.getCachedProfileDefault().getApprovalReasonsForRejectionListID();
		// Checked before the try, so a missing list setting is not wrapped or logged.
		if ( !IdGenerator.isIDFormat(listID ) ) {
			throw new InvalidParameterException("There is no valid Reason(s) for Rejection List configured");
		}
		
		// Null or blank filters become empty strings, and those are used as the match values.
		if(!StringUtils.checkForValue(template))
			template = "";
		if(!StringUtils.checkForValue(stage))
			stage = "";
		if(!StringUtils.checkForValue(role))
			role = "";
		
		
		try 
		{
			// The list is read by ID with the caller's identity.
			WcList reasonsForRejectionList = listManagerTMBean.getListByID(userIdentity, listID);

			String listName = reasonsForRejectionList.getName();

			Set<String> columnNames = reasonsForRejectionList.getColumnNames();

			// Without a reason column there is nothing to return, so the list is rejected.
			boolean hasReasonColumn = columnNames.contains("reason");
			if(!hasReasonColumn)
				throw new WebCenterRemoteException(ApprovalErrorTags.REASONS_FOR_REJECTION_INVALID_LIST);
			
			// The other columns are optional and only join the query when present.
			boolean hasCategoryColumn = columnNames.contains("category");
			boolean hasTemplateColumn = columnNames.contains("template");
			boolean hasRoleColumn = columnNames.contains("role");
			boolean hasStageColumn = columnNames.contains("stage");
			boolean hasMinRequiredColumn = columnNames.contains("minrequired");
			boolean hasMaxAllowedColumn = columnNames.contains("maxallowed");
			
			Vector<String> columns = new Vector<>();
			Vector<Properties> values = new Vector<>();
			Vector<String> orderByColumns = new Vector<>();
			
			// Each scope column adds a filter with exact_match and null_match set, plus a DESC
			// NULLS LAST order, so rows naming a value sort before rows leaving it empty.
			if(hasStageColumn) {
				columns.add("stage");
				Properties prop = new Properties();
				prop.put("key","stage");
				prop.put("value",stage);
				prop.put("exact_match","1");
				prop.put("null_match","1");
				values.add(prop);				
				orderByColumns.add("stage DESC NULLS LAST");
			}
			if(hasRoleColumn) {
				columns.add("role");
				Properties prop = new Properties();
				prop.put("key","role");
				prop.put("value",role);
				prop.put("exact_match","1");
				prop.put("null_match","1");
				values.add(prop);
				orderByColumns.add("role DESC NULLS LAST");
			}
			if(hasTemplateColumn){
				columns.add("template");
				Properties prop = new Properties();
				prop.put("key","template");
				prop.put("value",template);
				prop.put("exact_match","1");
				prop.put("null_match","1");
				values.add(prop);
				orderByColumns.add("template DESC NULLS LAST");
			}
			// Reason is always selected and sorted after the scope columns.
			columns.add("reason");			
			orderByColumns.add("reason ASC");
			if(hasCategoryColumn){
				columns.add("category");
				orderByColumns.add("category ASC");						
			}
			if(hasMinRequiredColumn){
				columns.add("minrequired");	
			}
			if(hasMaxAllowedColumn){
				columns.add("maxallowed");
			}
			
			// Reads at most 10000 rows, by list name, through the local form.
			Pair<Integer, Vector<Properties>> results = 
					listManagerTMBean.getListDataByLocal(listName, columns, values, orderByColumns, 10000);
			
			
			Vector<Properties> resultRows = results.getRight();
			
			String matchTemplate = "";
			String matchRole = "";
			String matchStage = "";
			
			ReasonsForRejectionList reasonsForRejectionListResult = new ReasonsForRejectionList();
			
			// The sentinels mark bounds not set by any row; they are never passed to the result.
			int minRequired = Integer.MIN_VALUE;
			int maxAllowed = Integer.MAX_VALUE;
			
			for(int i = 0; i<resultRows.size(); i++){
				Properties row = resultRows.get(i);
				String resultTemplate = row.getProperty("template","");
				String resultRole = row.getProperty("role","");
				String resultStage = row.getProperty("stage","");
				// The first row sets the template, role and stage to match, since it sorts as the
				// closest scope.
				if(i==0){
					matchTemplate = resultTemplate;
					matchRole = resultRole;
					matchStage = resultStage;
				}
				// Rows with the same scope are included. For example, rows a and b with scope (T1,
				// R1, S1) followed by c with role empty return only a and b.
				if(resultTemplate.equalsIgnoreCase(matchTemplate)
						&& resultRole.equalsIgnoreCase(matchRole)
						&& resultStage.equalsIgnoreCase(matchStage)){
					String reason = row.getProperty("reason","");
					String category = row.getProperty("category","");
					
					String minRequiredString = row.getProperty("minrequired","");
					String maxAllowedString = row.getProperty("maxallowed","");
					
					try {
						if(StringUtils.checkForValue(minRequiredString)){
							// Across matching rows the highest minimum wins; for example, values 1
							// and 2 give 2.
							int minRequiredTmp = Integer.parseInt(minRequiredString);
							if(minRequired < minRequiredTmp){
								minRequired = minRequiredTmp;
							}
						}
					} catch( NumberFormatException e){
						// Invalid minRequired found
						log.log(Level.SEVERE,"Invalid minRequired value found "+minRequiredString ,e);
					}
					
					try {
						if(StringUtils.checkForValue(maxAllowedString)){
							int maxAllowedTmp = Integer.parseInt(maxAllowedString);
							// Across matching rows the lowest maximum wins; for example, values 5
							// and 3 give 3.
							if(maxAllowed > maxAllowedTmp) {
								maxAllowed = maxAllowedTmp;
							}
						}
					} catch( NumberFormatException e){
						// Invalid maxAllowed found
						log.log(Level.SEVERE,"Invalid maxAllowed value found "+maxAllowedString ,e);
					}
					
					// A row with a blank reason is not added, though its min and max values still
					// count.
					if(StringUtils.checkForValue(reason)) {
						reasonsForRejectionListResult.addReason(reason, category);
					}
				} else {
					// The rows are ordered with the best matching template, role and stage first;
					// stop at the first row that differs from the first row
					break;
				}
			}
			// The bounds are set only when some matching row gave a valid number.
			if(minRequired != Integer.MIN_VALUE)
				reasonsForRejectionListResult.setMinRequired(minRequired);
			if(maxAllowed != Integer.MAX_VALUE)
				reasonsForRejectionListResult.setMaxAllowed(maxAllowed);
			return reasonsForRejectionListResult;
		}
		catch ( WebCenterRemoteException e ){
			// Tagged exceptions are logged and rethrown with their tag.
			log.log(Level.SEVERE,"WebCenterRemoteException while loading reasons for rejection",e);
			throw e;
		}
		catch ( Exception e ) {
			// If there is an exception, log and throw error
			log.log(Level.SEVERE,"Exception while loading reasons for rejection",e);
			// Any other failure is logged and wrapped with the unknown tag.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
		}
	}
}
