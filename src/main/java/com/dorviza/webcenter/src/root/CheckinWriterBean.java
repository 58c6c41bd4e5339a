/*
 * Checks in a new version of one document as a stateful session. open or openForLocal checks
 * input, access and project status, then creates the upload file. write or setUrl fills that file,
 * and setSaveSubVersion or setDocProperties adjust the check-in before close. close runs the
 * inherited close and the overridden writeInDB, which saves the version and moves projects,
 * attributes and approval setup onto it. It then reindexes and returns the new version ID. close
 * is @Remove, so it ends the session.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.ConnectionUtil;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInitialDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.exceptions.DeadlockException;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.NotCheckedOutByUserException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.CheckInAccidentException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Session Bean implementation class CheckinWriterBean
 */

@Stateful(mappedName = "webcenter/ejb/CheckinWriter")
@LocalBean
@Remote(CheckinWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CheckinWriterBean extends FileWriterHelper implements CheckinWriter {
	
	
	/**
	 * Caller identity from open. It is used for role checks and for approval calls in that
	 * identity's name, and stays null on the openForLocal path.
	 */
	private transient String _identity = null;

	private transient String _docID = null;

	private transient String _comment = null;

	private transient boolean _startApproval = false;

	private transient Vector<String> _projectIDs = null;

	/**
	 * Each project whose link was moved to the new version, mapped to the version it pointed at
	 * before. It stays null unless project IDs were given, and updateSearchIndex does nothing
	 * while it is null or empty.
	 */
	private transient Hashtable<String, DocVersion> _updatedProjectIDsWithDocVersions = null;

	private transient boolean _raiseRevision = false;

	/**
	 * This set and the two below receive the IDs changed by updateDocRefAttributes, which
	 * updateSearchIndex reindexes after the check-in.
	 */
	private transient HashSet<String> _changedDocVersionIDs = null;

	private transient HashSet<String> _changedProjectIDs = null;

	private transient HashSet<String> _changedTaskIDs = null;

	/**
	 * Name handed to the inherited write and close.
	 */
	private transient String _beanNameOnError = "CheckinWriterBean";

	/**
	 * ID of the version saved by the check-in, returned by close.
	 */
	private transient String _retDocVersionID = null;

	/**
	 * The version that was latest before this check-in. It is loaded at the start of writeInDB, so
	 * it is the previous version once the new one exists.
	 */
	private transient DocVersion _latestDocVersion = null;

	/**
	 * Set by setSaveSubVersion. A subversion is saved only if the context also allows subversions
	 * (_isAllowSubversion).
	 */
	private transient boolean _saveSubVersion = false;

	private boolean _isAllowSubversion = false;
	
	/**
	 * Due date given to close(Timestamp). It is applied only on the non-workflow approval path and
	 * only when an approval rule is found.
	 */
	private Timestamp _versionDueDate = null;
	
	private transient String _userID = null;
	
	private transient com.dorviza.webcenter.notification.Operator _operator = null;

	/**
	 * True only after openForLocal. It skips the role and project-manager checks, and approval
	 * calls then use _operator instead of _identity.
	 */
	private transient boolean _isWorkflow = false;
	
	/**
	 * Passed to checkinDoc as its auto-checkout argument; it is true only after openForLocal.
	 */
	private transient boolean _isAutoCheckout = false;
	
	/**
	 * Passed to createFile and checkinDoc. openForLocal leaves the default true.
	 */
	private transient boolean _useArchive = true;
	
	/**
	 * 64 KiB chunk size for copying a URL's content in setUrl.
	 */
	public static final int BUFFER_SIZE = 1024 * 64;

	
	// error raised after the new version was checked in; thrown on close
	private WebCenterRemoteException _webCenterRemoteException = null;

	private static final Logger _logger = LogMgr.getLogger(CheckinWriterBean.class);

	@EJB
	private ComplexApprovalTMBean complexApprovalTMBean = null;

	@EJB 
	private IndexModifierBean indexModifier;

	@EJB 
	private ApprovalCycleUtilsBean approvalCycleUtils;
	
	@EJB
	private EventBusBean eventBusBean;
	
	@EJB
	private FolderTMBean folderBean;

	// -------------------------------------------------------------------
	// methods: open
	// -------------------------------------------------------------------

	public void open(final String userIdentity, final String docID, final String comment, final Vector<String> projectIDs,
			final boolean startApproval, final boolean raiseRevision, final boolean useArchive) throws WebCenterRemoteException
	{
		// The identity must be non-empty and docID must be in ID format; otherwise the call fails
		// with INVALIDPARAMETER before any state is set.
		if (null == userIdentity || 0 == userIdentity.length())
		{
			_logger.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!IdGenerator.isIDFormat(docID))
		{
			_logger.severe("Invalid Document ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");
		}

		_identity = userIdentity;
		
		// The identity is authenticated once here, and both the user ID and the Operator used
		// later come from the result.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		_userID = aco.getUserId();
		_operator = new Operator(aco);
		_useArchive = useArchive;
		
		try
		{
			openImpl(docID, comment, projectIDs, startApproval, raiseRevision);
		}
		catch (WebCenterRemoteException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CheckinWriterBean", "open", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		

	}

	public void openForLocal(final String userID, final String docID, final String comment, final Vector<String> projectIDs,
			final boolean startApproval, final boolean raiseRevision, final File uploadFile) throws WebCenterRemoteException
	{
		// Only the document ID is checked here. The user ID is taken as given, with no
		// authentication step.
		if (!IdGenerator.isIDFormat(docID))
		{
			_logger.severe("Invalid Document ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");
		}
		_userID = userID;
		_operator = new Operator(userID);
		_isWorkflow = true;
		_isAutoCheckout = true;
		try
		{
			// A given upload file becomes _file before openImpl, which then calls createFile.
			if (null != uploadFile)
			{
				_file = uploadFile;
			}
			openImpl(docID, comment, projectIDs, startApproval, raiseRevision);
		}
		catch (WebCenterRemoteException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CheckinWriterBean", "open", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
	}

	/**
	 * Common code between open and openForLocal.
	 * 
	 * @param docID
	 *            See jadoc of open().
	 * @param comment
	 *            See jadoc of open().
	 * @param projectIDs
	 *            See jadoc of open().
	 * @param startApproval
	 *            See jadoc of open().
	 * @param raiseRevision
	 *            See jadoc of open().
	 * @throws WebCenterRemoteException
	 */
	private void openImpl(final String docID, final String comment, final Vector<String> projectIDs, final boolean startApproval,
			final boolean raiseRevision) throws WebCenterRemoteException
	{
		// The per-check-in fields are reset here, so sets and errors from an earlier open do not
		// carry over.
		_docID = docID;
		_comment = comment;
		_projectIDs = projectIDs;
		_updatedProjectIDsWithDocVersions = null;
		_changedDocVersionIDs = new HashSet<String>();
		_changedProjectIDs = new HashSet<String>();
		_changedTaskIDs = new HashSet<String>();
		_startApproval = startApproval;
		_webCenterRemoteException = null;
		_raiseRevision = raiseRevision;
		
		try
		{
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			
			//local apis do not get the role check
			if(!_isWorkflow){
				// Only the identity path runs the combined document check; openForLocal skips it.
				_setupUtil.validateDocCombined(_identity, docID, (short) 5);				
			}			
			
			//are projects in active status?
			ProjectStatusesDB projectStatusDB = new ProjectStatusesDB();
			// Project statuses are loaded once and reused for every project in the loop.
			final Map<String,CustomProjectStatus> projectStatusMap = projectStatusDB.getCustomProjectStatuses(_setupUtil.getWebCenterContext());
			
			if(projectIDs != null)
			{
				FetchHandler fh = new FetchHandler();
				FetchResult<Void> fetchResult = FetchResult.<Void> nop();
				for(final String projectID : projectIDs)
				{
					if(!_isWorkflow)
					{
					// On the identity path each project's manager check is queued on the
					// FetchHandler, and its consumer runs with the result. A project passes if the
					// user manages it or its status is active; otherwise the result is
					// PERMISSION_DENIED. Consumer errors are tied to fetchResult, which
					// fh.loadAllAndGet below is given.
					_setupUtil.isProjectMgr(fh,_identity, projectID)
					.errorsBubbleTo(fetchResult)
					.consume(new FetchConsumer<Boolean>() {
						@Override
						public void withResult(Boolean isProjectMgr) throws Exception {
							if(!isProjectMgr 
								&& !(ProjectStatusesDB.isStatusActive(_setupUtil.getWebCenterContext(), projectStatusMap, projectID))){
								throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
							}
						}
					});					
					}else{
						// The local path has no manager exception: every project must have an
						// active status.
						if(!ProjectStatusesDB.isStatusActive(_setupUtil.getWebCenterContext(), projectStatusMap, projectID))
						{
							throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
						}
					}
				}
				fh.loadAllAndGet(fetchResult);
			}
			// Read while the context is still set up, before the finally block releases
			// connections.
			_isAllowSubversion = _setupUtil.getWebCenterContext().isAllowSubversion();
		}
		catch (WebCenterRemoteException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "CheckinWriterBean", "open", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		finally
		{
			// Connections are released on every outcome, before the file is created.
			_setupUtil.releaseConnections();
		}

		try
		{
			// The file is created only after all checks pass, so a refused check-in creates none.
			// An IOException is mapped to UNKNOWN_EXCEPTION.
			createFile(_useArchive);
		}
		catch (IOException ex)
		{
			_logger.logp(Level.SEVERE, "CheckinWriterBean", "open", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}
	}

	// -------------------------------------------------------------------
	// methods: write/setUrl
	// -------------------------------------------------------------------

	@TrackLog("FINER")
	public void write(final byte[] bytesToWrite, final int numberOfBytes) throws WebCenterRemoteException {
		write(bytesToWrite, numberOfBytes, _beanNameOnError);
	}

	@TrackLog("FINER")
	public void setUrl(final String url) throws WebCenterRemoteException
	{
		try
		{
			// The URL's content is copied chunk by chunk through write into the upload file, using
			// the connection timeouts from ConnectionUtil. Any failure is reported as
			// CONNECTIONFAILURE.
			final URL urlObj = new URL(url);
			final HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
			ConnectionUtil.setURLConnectionTimeouts(con);

			try{
				try (InputStream inStream = con.getInputStream())
				{
					byte[] buffer = new byte[BUFFER_SIZE];
					int bytesRead;
					// read returns -1 only at end of stream, and a chunk may be shorter than the
					// buffer, so only bytesRead bytes are written each time.
					while ((bytesRead = inStream.read(buffer)) != -1)
					{
						write(buffer, bytesRead);
					}
				}
			}
			catch(Exception ex){
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
		}
		catch (IOException iox)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, iox);
		}

	}

	// -------------------------------------------------------------------
	// methods: close
	// -------------------------------------------------------------------

	@Remove
	public String close() throws WebCenterRemoteException {
		// Closes with no due date, keeping any date stored earlier.
		return closeImpl(null);
	}

	private void updateAttributesToLatestVersion(final AppContext ctx, final String userID, final DocVersion orgDocVersion,
			final DocVersion newDocVersion) throws Exception
	{
		final DocVersionDB docVersionDB = new DocVersionDB();
		final DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();

		// Attributes are copied only when the previous version has a category ID in ID format.
		final String catID = orgDocVersion.getAttributeCategoryID();
		if(IdGenerator.isIDFormat(catID))
		{
			final Vector<DocVerAttrValue> list = docVersionDB.loadAttributeByCategory(_setupUtil.getWebCenterContext(), 
					orgDocVersion.getDocumentID(), orgDocVersion.getObjectID());
			if(list != null)
			{
				// Each value of the previous version is detached from its own row: it is marked
				// not loaded, its object ID is cleared, and it points at the new version. It is
				// then saved for the new version.
				for (DocVerAttrValue docVerAttrValue : list) {
					docVerAttrValue.setLoaded(false);
					docVerAttrValue.setDocumentVersionID(newDocVersion.getObjectID());
					docVerAttrValue.setObjectID(null);
				}
			}
			docVersionMgrDB.saveDocVersionAttributes(ctx, newDocVersion, list);
		}

	}

	/**
	 * Update all projects that the given object is in
	 * with the latest doc version.
	 * @param ctx
	 * @param operator 
	 * @param newDocVersion
	 * @return projects with doc versions.
	 * @throws WebCenterRemoteException
	 */
	private Hashtable<String, DocVersion> updateProjectsToLatestVersion(final AppContext ctx, final Operator operator, 
			final DocVersion newDocVersion)
					throws WebCenterRemoteException {
		final Hashtable<String, DocVersion> updatedProjectsWithDocVersions = new Hashtable<String, DocVersion>();
		final ProjectDocDB projectDocDB = new ProjectDocDB();
		final DocVersionDB docVersionDB = new DocVersionDB();
		// Entries not in ID format are skipped. Every other project must already link the
		// document, or the check-in fails for it. The returned map holds, for each project, the
		// version it linked before.
		for (final String actProjID : _projectIDs) {
			if (IdGenerator.isIDFormat(actProjID)) {
				try {
					ProjectDoc pd = new ProjectDoc();
					projectDocDB.load(ctx, actProjID, _docID, pd);
					
					final DocVersion orgDocVersion = new DocVersion();
					// the document must be linked to the project
					if (pd.isLoaded()) {
						docVersionDB.load(ctx, pd.getVersionID(), orgDocVersion);
						updateProjectToLatestVersion(ctx, operator, actProjID, pd.getFolderID(), newDocVersion, orgDocVersion);
						updatedProjectsWithDocVersions.put(actProjID, orgDocVersion);
					} else {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
								"Cannot load document version linked to project" + actProjID);
					}
				} catch (SQLException e) {
					_logger.log(Level.SEVERE, "Exception occured " + e.toString());
					// SQL errors become UNKNOWNSQLEXCEPTION. The "cannot load"
					// WebCenterRemoteException thrown above falls into the generic catch and is
					// rewrapped as UNKNOWN_EXCEPTION with its message.
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Exception occured when updateProjectToLatestVersion " + e.getMessage());
				} catch (Exception e) {
					_logger.log(Level.SEVERE, "Exception occured " + e.toString());
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
				} 
			}
		}
		return updatedProjectsWithDocVersions;
	}

	/**
	 * Updates a project (relation) with the given new document version
	 * and raises events..
	 * @param ctx
	 * @param operator
	 * @param projectID
	 * @param folderID                     - can be null
	 * @param newDocVersion
	 * @param orgDocVersion
	 * @throws SQLException
	 * @throws Exception 
	 */
	private void updateProjectToLatestVersion(final AppContext ctx, final Operator operator,
			final String projectID, final String folderID,
			final DocVersion newDocVersion, final DocVersion orgDocVersion)
					throws SQLException, Exception {
		final ProjectDB projectDB = new ProjectDB();
		final ProjectMgrDB pmDB = new ProjectMgrDB();

		// The project's link is switched from the old version ID to the new one first. The upload
		// event and the project's modified date follow.
		pmDB.updateProjectDocToVersion(ctx, projectID, newDocVersion.getDocumentID(), orgDocVersion.getObjectID(), newDocVersion.getObjectID());
		
		eventBusBean.submitEvent(new DocVersionUploadEvent(ctx, operator, projectID, folderID, newDocVersion));
		
		projectDB.updateModifiedDate(ctx, projectID);	
	}

	// --- helper ------------------------------------------------------

	@Override
	protected void writeInDB(final AppContext ctx) throws Exception {
		// --- declarations of variables
		final ProjectMgrDB projectMgrDB = new ProjectMgrDB();
		final DocumentDB documentDB = new DocumentDB();
		// Loaded before the check-in, so afterwards it holds the previous version; later steps
		// compare and copy from it.
		_latestDocVersion = new DocVersion();
		documentDB.loadLatestVersion(ctx, _docID, _latestDocVersion);

		// A subversion needs both the caller's request and the context's permission.
		final boolean isSubVersion = _saveSubVersion && _isAllowSubversion;
		final AppContext ctx2 = ctx;
		// The work runs inside TransactionUtil.withTransaction on the context's connection, with
		// t.commit called after several stages so the earlier stages stay saved.
		TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<String>() {
            @Override
            public String exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
        		// Deadlock retries: with attempts++ < 10, deadlocks 1 to 10 each cause a rollback,
        		// a 250 ms pause and a retry. The eleventh deadlock, on the eleventh try, is
        		// rethrown.
        		int attempts = 0;
        		boolean bResubmit = false;
                do {					
					bResubmit = false;
					try {
						if (isSubVersion) {
    	                    _retDocVersionID = projectMgrDB.saveSubVersion(ctx2, _userID, _docID, _file.getAbsolutePath(), _comment);
						} else {
							// Without the archive, any upload properties are given the file path
							// before checkinDoc reads them.
							if(!_useArchive && null != _upldocProperties){
								_upldocProperties.setDocFileSpec(_file.getAbsolutePath());
							}
							_retDocVersionID = projectMgrDB.checkinDoc(ctx2, _operator, _docID, _file.getAbsolutePath(), _comment, _isAutoCheckout, _raiseRevision, _useArchive, _upldocProperties);
							
						}
					} catch (DeadlockException e) {
						// Deadlock is detected on DB side and transaction is
						// broken
						// so we have to start the subtransaction again
						t.rollback();
						bResubmit = attempts++ < 10;
						if (!bResubmit) {
							// If we reach max set attempts counter set exception
							throw e;
						}
						try {
							// Sleep a little bit
							Thread.sleep(250);
						} catch (InterruptedException interExc) {
							// Do not care
						}
					} catch (Exception e) {
						// If we get here, other error has occurred so trying to
						// create a
						// transaction again will be useless. Break the cycle.
						t.rollback();
						// Any other error is rolled back and wrapped; it is not retried.
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Exception occured when checking in new version: " + e.getMessage());
					}
                } while (true == bResubmit);

                // A subversion returns right after saving, with no approval stop, no project or
                // attribute update and no approval setup.
                if (isSubVersion) {
                	return _retDocVersionID;
                } else {
                    final Vector<DocVersion> versionList = new Vector<DocVersion>();
                    documentDB.loadVersionsList(ctx2, _docID, versionList);
                    if (versionList != null) {
                        for (int i = 0; i < versionList.size(); i++) {
                            DocVersion docVersionTemp = versionList.elementAt(i);
                            // Every other version of the document whose approval cycle equals 1
                            // has its ongoing stage stopped. The workflow path passes the Operator
                            // and the identity path passes the identity.
                            if (!docVersionTemp.getObjectID().equalsIgnoreCase(_retDocVersionID) && docVersionTemp.getApprovalCycle() == 1) {
                                if(_isWorkflow){
                                	approvalCycleUtils.stopOngoingStageAndNotify(ctx2, _operator, docVersionTemp);
                                }else{
                                	approvalCycleUtils.stopOngoingStageAndNotify(ctx2, _identity, docVersionTemp);
                                }
                            }
                        }
                    }
                    // - Update all the projects with the new document version (if any)
                    final DocVersionDB docVersionDB = new DocVersionDB();
                    final DocVersion newDocVersion = new DocVersion();
                    // The new version is read back by the returned ID, so later steps use its
                    // stored values.
                    docVersionDB.load(ctx2, _retDocVersionID, newDocVersion);

                    if (_projectIDs != null) {
                        // Projects are moved only when IDs were given; otherwise the map stays
                        // null and updateSearchIndex skips its work.
                        _updatedProjectIDsWithDocVersions = updateProjectsToLatestVersion(ctx2, _operator, newDocVersion);
                    }
                    // -- Update all the attributes of the new version with the latest version


                    try {
                        // A failure while copying attributes aborts the check-in as
                        // UNKNOWNSQLEXCEPTION before the first commit.
                        updateAttributesToLatestVersion(ctx2, _userID, _latestDocVersion, newDocVersion);
                    } catch (Exception e) {
                        _logger.log(Level.SEVERE, "Exception occured when updateAttributesToLatestVersion  " + e.toString());
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Exception occured when updateAttributesToLatestVersion " + e.getMessage());
                    }

                    //Now, commit transaction
                    t.commit();

                    try {
                        // Runs after the first commit and fills the three changed-ID sets used by
                        // updateSearchIndex; it has its own commit.
                        DocumentReferenceAttributeDB.updateDocRefAttributes(ctx2, _latestDocVersion, newDocVersion,
                                                _changedDocVersionIDs,
                                                _changedProjectIDs,
                                                _changedTaskIDs);
                        //Now, commit transaction
                        t.commit();    
                    } catch (SQLException e) {
                        _logger.log(Level.SEVERE, "Exception occured when updateDocRefAttributes  " + e.toString());
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Exception occured when updateDocRefAttributes " + e.getMessage());
                    }

                    try {
                        // The project thumbnail check also gets its own commit.
                        ProjectUtils.checkForUpdatingProjectThumbnail(ctx2, _retDocVersionID);
                        //Now, commit transaction
                        t.commit();
                    } catch (SQLException e) {
                        _logger.log(Level.SEVERE, "Exception occured when updateDocRefAttributes  " + e.toString());
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Exception occured when updateDocRefAttributes " + e.getMessage() );
                    }

                    //--approval cycle
                    if(_latestDocVersion.isApprovalNeeded())
                    {
                        // This block runs only when the previous version needs approval. Its
                        // errors do not abort the check-in. A WebCenterRemoteException becomes a
                        // CheckInAccidentException carrying the new version ID, other exceptions
                        // become UNKNOWN_EXCEPTION, and both are stored to be thrown from close.
                        // Only archive and not-checked-out errors are thrown at once.
                        String approvalManagedWorklfowID = null;
                        boolean isApprovalWorkflowManaged = false;
                        try
                        {
                            // 1st get the last started approval stage info to get the workflow ID if any
                            DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
                            // The document's last started stage decides the branch: a workflow
                            // task ID in ID format means the workflow path.
                            DocVersionApprovalInfo mostRecentStartedApprovalStage = docVersionApprovalInfoDB.loadLastStartedDocVersionApprovalInfo(_setupUtil.getWebCenterContext(), _latestDocVersion.getDocumentID(), null);
                            // if there's a started approval stage get the workflow ID. Otherwise it's null
                            approvalManagedWorklfowID = (mostRecentStartedApprovalStage != null) ? mostRecentStartedApprovalStage.getWorkflowTaskID() : null;
                            // now check if the workflow ID is a true workflow task ID
                            isApprovalWorkflowManaged = IdGenerator.isIDFormat(approvalManagedWorklfowID);

                            ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
                            ComplexApprovalRule cApprule = null;
                            boolean isDueDateChanged = false;
                            // if the stage is managed by the workflow
                            if (isApprovalWorkflowManaged) {		
                                // - first get the approval rule of the latest version
                                cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(_setupUtil.getWebCenterContext(), null, null, _docID, _latestDocVersion.getObjectID());
                                // Workflow path: previous cycle 2 or 3 means no start. Rule option
                                // 1 or 2 moves the rule to the new version and starts approval.
                                // Option 3 means no start and sets the stage's new-version pin
                                // status to 1.
                                if (cApprule != null) {	
                                    // no automatic start for these approval cycle states of the latest version
                                    if (_latestDocVersion.getApprovalCycle() == 2 || _latestDocVersion.getApprovalCycle() == 3) {
                                        _startApproval = false;
                                    } // else use the rule's option for a new version
                                    else if (cApprule.uponNewVersion() == 1 || cApprule.uponNewVersion() == 2) {
                                        cApprule.setDocVersionID(newDocVersion.getObjectID());
                                        complexApprovalRuleDB.saveComplexAppRule(_setupUtil.getWebCenterContext(), cApprule);
                                        _startApproval = true;
                                    } else if (cApprule.uponNewVersion() == 3) {
                                        _startApproval = false;
                                        mostRecentStartedApprovalStage.setNewVersionPinStatus((short) 1);
                                        docVersionApprovalInfoDB.update(_setupUtil.getWebCenterContext(), mostRecentStartedApprovalStage);
                                    }
                                }
                                // the approval is not started: update the new version's approval state
                                if (!_startApproval) {
                                    // When approval is not started, the new version gets cycle -1
                                    // if the previous cycle was 2, and otherwise cycle 3 with a
                                    // fixed status. It is then saved and the workflow engine is
                                    // notified.
                                    if (_latestDocVersion.getApprovalCycle() == 2) {
                                        newDocVersion.setApprovalCycle((short) -1);
                                    }
                                    else {
                                        newDocVersion.setApprovalCycle((short) 3);
                                        newDocVersion.setApprovalStatus("00001_0000000002");		
                                    }
                                    docVersionDB.update(_setupUtil.getWebCenterContext(), newDocVersion);
                                    // notify the workflow engine that a new version has been checked in
                                    approvalCycleUtils.notifyWFEngineOnChangedApproval(_setupUtil.getWebCenterContext(), newDocVersion);
                                    
                                }
                            } 
                            else {
                                //getting the last updated approval rule	
                                cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(_setupUtil.getWebCenterContext(), null, null, _docID,  null);
                                // Non-workflow path: the document's rule without a version is
                                // tried first, then the previous version's rule. The rule found is
                                // moved to the new version with approvers de-expanded, and the due
                                // date from close is applied when set.
                                if(cApprule == null){
                                    //if there's no approval rule, try to get the approval rule of the LATEST version of this document (if any)
                                    cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(_setupUtil.getWebCenterContext(), null, null, _docID,  _latestDocVersion.getObjectID());
                                }
                                if(cApprule != null){
                                    cApprule.setDocVersionID(newDocVersion.getObjectID());
                                    cApprule.deExpandApprovers();
                                    complexApprovalRuleDB.saveComplexAppRule(_setupUtil.getWebCenterContext(), cApprule);
                                    
                                    // apply the due date given on close
                                    if(_versionDueDate != null)
                                    {	
                                        DocVersionApprovalInfoMgr.changeDocVersionDueDate(_setupUtil.getWebCenterContext(), newDocVersion, _versionDueDate);
                                        isDueDateChanged = true;
                                    }
                                }
                            }
                            
                            // commit before raising events and starting the approval cycle
                            t.commit();
                            
                            // raise a due date change event for each project
                            if(isDueDateChanged && _projectIDs != null)
                            {
                                // After the commit, the saved rule is read back and compared with
                                // cApprule. One due-date event is raised per project ID in ID
                                // format.
                                ComplexApprovalRule newRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(_setupUtil.getWebCenterContext(), null, null, _docID, newDocVersion.getObjectID());
							    ApprovalSetupChangedEvent event = null;
                                for(String projectID : _projectIDs)
                                {
                                    if (IdGenerator.isIDFormat(projectID))
                                    {
                                        ApprovalRuleDiff appRuleDiff = new ApprovalRuleDiff(cApprule, newRule);
                                        event = new DocInitialDueDateChangedEvent(_setupUtil.getWebCenterContext(), _operator, projectID, 
                                                cApprule, newRule, appRuleDiff);
                                        eventBusBean.submitEvent(event);
                                    }
                                }
                            }
                            
                            
                            //now if there's a started approval cycle, start it
                            if (_startApproval && cApprule != null) {		
                                // Approval starts only when the flag is set and a rule was found.
                                // The workflow path uses the Operator form with a single version,
                                // while the identity path uses the identity form.
                                if(_isWorkflow){
                                	complexApprovalTMBean.startApprovalCycle(_operator, null, new Vector<String>(Collections.singletonList(_retDocVersionID)),
                                			null, null, null, true, (starter, docVersionID) -> true);
                                }else{
                                	complexApprovalTMBean.startApprovalCycle(_identity, _retDocVersionID);
                                }
                                
                                // if the approval was started and if the started approval cycle is related to the previous workflow approval stage
                                // update it with the corresponding workflow ID
                                if(isApprovalWorkflowManaged)
                                {			
                                    // The new stage is tied to the same workflow task ID as the
                                    // previous started stage.
                                    docVersionApprovalInfoDB.updateWorkflowIDInStartedStage(_setupUtil.getWebCenterContext(), newDocVersion.getDocumentID(), _retDocVersionID, approvalManagedWorklfowID);
                                }
                            }							                                			
                        
                        }  catch (InvalidDocumentArchiveException ex) {
                            _logger.logp(Level.SEVERE, "CheckinWriterBean", "close", ex.getMessage());
                            throw new WebCenterRemoteException("INVALIDDOCUMENTARCHIVEEXCEPTION_TAG", ex.getMessage());
                        } catch (NotCheckedOutByUserException ex) {
                            // Not checked out by this user
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "The document is not checked out by this user.");
                        }  catch (WebCenterRemoteException ex) {
                            _logger.logp(Level.SEVERE, "CheckinWriterBean", "close", ex.getMessage());
                            _webCenterRemoteException = new CheckInAccidentException(ex, _retDocVersionID);
                        } catch (Exception ex) {
                            _logger.logp(Level.SEVERE, "CheckinWriterBean", "close", ex.getMessage());
                            _webCenterRemoteException = new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
                        }

                    }
                } // else not isSubVersion
				// Returned for both branches; it is the ID that close hands back.
				return _retDocVersionID;
            }
        });	
	}

	public String close(Timestamp versionDueDate) throws WebCenterRemoteException
	{
		return closeImpl(versionDueDate);
	}
	
	private String closeImpl(Timestamp versionDueDate) throws WebCenterRemoteException{
		// A non-null due date replaces the stored one, while null keeps any earlier value.
		final File tempFile = _file;
		if(versionDueDate != null)
		{
			_versionDueDate = versionDueDate;
		}
		// The inherited close runs first, then the upload file is deleted if it still exists.
		close(_beanNameOnError);
		if (tempFile != null && tempFile.exists())
			tempFile.delete();
		// Reindexing runs even when an error was stored. The stored error is thrown only after
		// that, so the caller still learns of a version that was checked in.
		updateSearchIndex();
		if (_webCenterRemoteException != null) {
			throw _webCenterRemoteException;
		} else {
			return _retDocVersionID;
		}
	}
	
	
	
	/**
	 * Check-in a new subversion.
	 */
	public void setSaveSubVersion(boolean subVersion)
	{
		// Read by writeInDB, so it has an effect only if called before close.
		_saveSubVersion = subVersion;
	}

	private void updateSearchIndex() {
		// Runs only when projects were moved to the new version. Errors are logged, not thrown,
		// and connections are always released.
		if (_updatedProjectIDsWithDocVersions != null && !_updatedProjectIDsWithDocVersions.isEmpty()) { 
			try {
				_setupUtil.setupWebCenterContext();
				AppContext ctx = _setupUtil.getWebCenterContext();
				
				final ProjectDocMgrDB projMgrDB = new ProjectDocMgrDB();
				final Vector<ProjectDoc> projDoc = new Vector<ProjectDoc>();
				projMgrDB.loadByDocVersionId(ctx, _latestDocVersion.getObjectID(), projDoc);
				
				// The previous version is removed from the index when no project document still
				// refers to it, and otherwise updated with mode 2. The new version is updated with
				// mode 1.
				boolean previousVersionInUse = projDoc.size() > 0;
				if (!previousVersionInUse) {
					indexModifier.deleteDocVersionByIDAndDocumentId(ctx, _docID, _latestDocVersion.getObjectID());
				} else {
					indexModifier.updateDocVersionByIDAndDocumentId(ctx, _docID, _latestDocVersion.getObjectID(), 2);
				}
				
				indexModifier.updateDocVersionByIDAndDocumentId(ctx, _docID, _retDocVersionID, 1);
				
				// Each project moved to the new version is reindexed, followed by the versions,
				// projects and tasks collected in the three changed-ID sets.
				for (String projectID: _updatedProjectIDsWithDocVersions.keySet()) {
					indexModifier.updateProject(projectID, false);
				}
				
				if (_changedDocVersionIDs != null) {
					for  (String docVersionID: _changedDocVersionIDs) {
						indexModifier.updateDocVersionByID(ctx, docVersionID, 2);
					}
				} 
				
				if (_changedProjectIDs != null) {
					for  (String projectID: _changedProjectIDs) {
						indexModifier.updateProject(ctx, projectID, false, false);
					}
				} 
				
				if (_changedTaskIDs != null) {
					for  (String taskID: _changedTaskIDs) {
						indexModifier.modifyTask(ctx, taskID);
					}
				} 
			} catch (Exception e) {
				_logger.severe(e.getMessage());
			} finally {
				_setupUtil.releaseConnections();
			}
		}
	}

	public void setDocProperties(String userIdentity,UploadDocProperties docProps) throws WebCenterRemoteException
	{
		// The identity is checked first. A null docProps keeps any properties set earlier.
		UserIdUtils.userIdCheck(userIdentity);
		if(null != docProps){
			_upldocProperties = docProps;
		}
	}
}
