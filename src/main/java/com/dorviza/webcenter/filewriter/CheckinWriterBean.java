/*
 * Uploads a new version of an existing document as a stateful, session-bound writer. open checks
 * the caller's identity, the document ID, the checkout permission and every target project, then
 * checks the document out to the caller and picks how the upload is held: instant upload, archive
 * or single file. The client then writes bytes, or sends a URL to setUrl, and may set doc
 * properties and the subversion flag. getResult runs the base close, whose persistData hook stores
 * the version through the worker bean. Any error from open or from storing is kept in
 * _webCenterRemoteException and rethrown by getResult.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.util.ConnectionUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.CheckinWriterWorkerTMBean;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.document.upload.DocumentUploadWrapper;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.exceptions.CheckoutException;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.InvalidDocumentUploadParameterException;
import com.dorviza.webcenter.filewriter.docupload.ArchiveFileUpload;
import com.dorviza.webcenter.filewriter.docupload.DocUploadTypeWrapper;
import com.dorviza.webcenter.filewriter.docupload.InstantUpload;
import com.dorviza.webcenter.filewriter.docupload.SingleFileUpload;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ComplexApprovalCheckDocumentInterface;
import com.dorviza.webcenter.src.root.ComplexApprovalTMBean;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.FolderTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.upload.InstantUploadTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.poi.util.IOUtils;

@Stateful(name = "CheckinWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS, value = 240)
@LocalBean
@Remote(CheckinWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CheckinWriterBean extends GenericWriterBean implements CheckinWriter {

	/**
	 * State kept between the client's calls; open and openImpl fill it, and persistData reads it.
	 */
	private String _identity = null;
	private String _docID = null;
	private String _comment = null;
	private boolean _startApproval = false;
	private List<String> _projectIDs = null;
	private boolean _raiseRevision = false;
	private String _retDocVersionID = null;
	private boolean _saveSubVersion = false;
	private boolean _isAllowSubversion = false;
	private Timestamp _versionDueDate = null;
	/**
	 * True by default, so an upload without an instant upload ID is held as an archive unless open
	 * is told otherwise.
	 */
	private boolean _useArchive = true;
	private String _instantUploadId = null;
	/**
	 * The first error of this session; while it is set, persistData stores nothing and getResult
	 * throws it.
	 */
	private WebCenterRemoteException _webCenterRemoteException = null;
	private DocUploadTypeWrapper uploadType;

	private static final Logger _logger = LogMgr.getLogger(CheckinWriterBean.class);


	@EJB
	private EventBusBean eventBusBean;

	@EJB
	private FolderTMBean folderBean;

	@EJB
	private CheckinWriterWorkerTMBean workerBean;

	@EJB
	private ComplexApprovalTMBean complexApprovalBean;

	@EJB
	private InstantUploadTMBean instantUploadTMBean;


	@Override
	public void open(String userIdentity, String docID, String comment, List<String> projectIDs, boolean startApproval, boolean raiseRevision, boolean useArchive, String instantUploadId) throws WebCenterRemoteException {
		// An empty identity is rejected here, before the document ID check.
		if (null == userIdentity || 0 == userIdentity.length()) {
			_logger.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		} else  if (!IdGenerator.isIDFormat(docID)) {
			_logger.severe("Invalid Document ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");
		}else {
			_identity = userIdentity;
			_useArchive = useArchive;
			_instantUploadId = instantUploadId;
			// A failure in openImpl is recorded as well as thrown, so a later getResult on the
			// same bean throws it again. Exceptions other than WebCenterRemoteException are
			// wrapped as a connection failure.
			try {
				openImpl(docID, comment, projectIDs, startApproval, raiseRevision);
			} catch (WebCenterRemoteException ex) {
				_webCenterRemoteException = ex;
				throw ex;
			} catch (Exception ex) {
				_webCenterRemoteException = new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
				throw _webCenterRemoteException;
			}
		}
	}


	private void openImpl(String docID, String comment, List<String> projectIDs, boolean startApproval, boolean raiseRevision) throws WebCenterRemoteException {
		_docID = docID;
		_comment = comment;
		_projectIDs = projectIDs;
		_startApproval = startApproval;
		// Clears any error kept from an earlier open, so a successful reopen starts with no error
		// recorded.
		_webCenterRemoteException = null;
		_raiseRevision = raiseRevision;
		EjbSetup.withContextNoReturn((ctx, setupUtil) -> {
			// permission check
		setupUtil.validateDocCombined(_identity, docID, Permission.CHECKOUT);
		ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
		final Map<String, CustomProjectStatus> _projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);

		// check if we can add the doc to the project...
		if (projectIDs != null) {
		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();

		// For each project, a query of whether the caller is its project manager is registered on
		// fh. A caller who is not a manager is refused when the project's status is inactive.
		// Errors from each query bubble to fetchResult.
		for (String projectID : projectIDs) {
		setupUtil.isProjectMgr(fh, _identity, projectID)
		.errorsBubbleTo(fetchResult)
		.consume(projectMgr -> {
		final boolean isProjectMgr = projectMgr;
		if (!isProjectMgr) {
		// if status inactive, only the project manager can do this
		if (!ProjectStatusesDB.isStatusActive(ctx, _projectStatusMap, projectID))
		throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
		});
		}
		// Called once after the loop, so the checks of all the projects are gathered before it and
		// any error among them surfaces here.
		fh.loadAllAndGet(fetchResult);
		}

		// Read now and combined in persistData with the client's setSaveSubVersion choice.
		_isAllowSubversion = ctx.isAllowSubversion();

		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(_identity);
		if(aco == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Aco cannot be null for instant upload");
		}
		DocumentDB docDB = new DocumentDB();
		Document document = new Document();
		docDB.load(ctx, docID, document);

		String checkedOutOwnerID = document.getCheckedOwnerID();

		// If the document has no checked-out owner, it is checked out to the caller. If the caller
		// already holds the checkout, this goes on. If another user holds it, the upload is
		// refused.
		if (!IdGenerator.isIDFormat(checkedOutOwnerID)) {
			try {
				docDB.checkOut(ctx, docID, aco.getUserId());
			} catch (CheckoutException e){
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You don't have permission to upload a new version of this document");
			}
		} else if (!Objects.equals(checkedOutOwnerID, aco.getUserId())){
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "The document has been checked out by another user as the one that tries to upload new document version");
		}

		// A non-empty instant upload ID wins over useArchive. Otherwise the type of the latest
		// version decides the doc type of the new upload.
		if (StringUtils.checkForValue(_instantUploadId)){
			uploadType = new InstantUpload(ctx, aco, _instantUploadId);
		} else {
			DocVersion lastVersion = new DocVersion();
			docDB.loadLatestVersion(ctx, docID, lastVersion);

			// A latest version whose object ID is not in ID format counts as not loaded.
			if (!IdGenerator.isIDFormat(lastVersion.getObjectID())) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
						"Could not load latest document version while uploading a new one");
			}
			if (_useArchive) {
				uploadType = new ArchiveFileUpload(lastVersion.getDocTypeID());
			} else {
				uploadType = new SingleFileUpload(lastVersion.getDocTypeID());
			}
		}
		});
	}

	public void setUploadType(DocUploadTypeWrapper uploadType) {
		this.uploadType = uploadType;
	}

	
	@TrackLog("FINER")
	@Override
	public void setUrl(String url) throws WebCenterRemoteException {
		try {
			URL urlObj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
			ConnectionUtil.setURLConnectionTimeouts(con);
			try (InputStream inStream = con.getInputStream()) {
				WriterBeanUtil.bufferedWriteToBean(inStream, this);
			} catch (Exception x) {
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, x);
			}
		} catch (IOException iox) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, iox);
		}
	}


	/**
	 * Reads the whole response body into memory. Failures are wrapped the same way as in setUrl.
	 */
	public byte[] getBytesFromURL(final String fileURL) throws FileNotFoundException {
		try {
			final URL urlObj = new URL(fileURL);
			final HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
			ConnectionUtil.setURLConnectionTimeouts(con);
			try (InputStream inStream = con.getInputStream()) {
				return IOUtils.toByteArray(inStream);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
		} catch (IOException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
	}


	@Override
	public void setSaveSubVersion(boolean subVersion) {
		_saveSubVersion = subVersion;
	}


	@Override
	@WCRUser
	public void setDocProperties(final String userIdentity, final UploadDocProperties docProps) throws WebCenterRemoteException {
		// A null docProps is ignored. Otherwise open must have run, and the upload must be of the
		// single-file kind.
		if (docProps != null) {
			if (uploadType == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Trying to set the Document Upload Props before opening");
			} else if (!(uploadType instanceof SingleFileUpload)){
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Setting the Document Upload props is only allowed for SingleFile type of uploads");
			} else {
				((SingleFileUpload)uploadType).setUploadDocProperties(docProps);
			}
		}
	}


	@Override
	@Remove
	public void close() {

	}


	@Override
	public String getResult(Timestamp versionDueDate) throws WebCenterRemoteException {
		// A null due date keeps the one set before, which starts as null.
		if (versionDueDate != null) {
			_versionDueDate = versionDueDate;
		}
		super.close();

		// An error kept from open or from storing wins over the version ID. For example, if
		// storeDocument returned both an ID and an exception, the ID is set, but the caller gets
		// the exception.
		if (_webCenterRemoteException != null) {
			throw _webCenterRemoteException;
		}
		return _retDocVersionID;
	}

	@Override
	protected OutputStream getOutputStream() throws FileNotFoundException {
		return EjbSetup.withContext(ctx -> uploadType.getOutputStream(ctx));
	}


	@Override
	protected void onPersistFailure(AppContext ctx) {
		// Hands cleanup of everything the upload type made to the upload type itself.
		uploadType.deleteEverything(ctx);
	}

	@Override
	protected void persistData(AppContext ctx) {
		// only store the document when no earlier error was recorded
		if (_webCenterRemoteException == null) {
			final CheckinWriterWorkerTMBean.CheckinResult result;
			try {
				DocumentUploadWrapper uploadWrapper = new DocumentUploadWrapper(uploadType.getUploadData(ctx));
				// Single-file uploads also recalculate calculated attributes after the up-version,
				// and carry their target doc type. That target is null when none is set.
				if (uploadType instanceof SingleFileUpload) {
					uploadWrapper.setHandleCalculatedAttributesAfterUpVersion(true);
					uploadWrapper.setTargetDocTypeID(((SingleFileUpload) uploadType).getTargetDocTypeID().orElse(null));
				}

				// The approval callback asks the complex approval bean on behalf of this session's
				// identity. The subversion flag passed is true only when the client asked for it
				// and the context allows it: setSaveSubVersion(true) with subversions disabled
				// stores a normal version.
				result = workerBean.storeDocument(ctx, AccessControlMgr.getInstance().getOperator(_identity), _docID, _comment, uploadWrapper, _projectIDs, _startApproval,
						new ComplexApprovalCheckDocumentInterface () {
							@Override
							public boolean canStartApprovalCycle(Operator approvalStarter, String docVersionID) throws Exception {
								return complexApprovalBean.canStartApprovalCycleOnDocumentUpload(_identity, docVersionID, true);
							}
						}, _versionDueDate, _raiseRevision, _saveSubVersion && _isAllowSubversion, true);

			} catch (SQLException | IOException | InvalidDocumentArchiveException | XMLParserException |
					InvalidDocumentUploadParameterException e) {
				// WebCenterRemoteException is thrown unchecked here, since persistData declares no
				// exceptions.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
			// The version ID is kept even when the result also carries an exception. That
			// exception then replaces the null error field, so getResult throws it.
			_retDocVersionID = result.getDocVersionIDWithoutExceptionCheck();
			result.getException().ifPresent(exception -> _webCenterRemoteException = exception);
		}
	}

	@Override
	protected void freeResources() {
		// uploadType is null when open failed before choosing it, so there is nothing to release.
		if(uploadType != null) {
			EjbSetup.withContextNoReturn(ctx -> uploadType.releaseResources(ctx));
		}
	}
}
