/*
 * Serves a file's bytes to a client across several calls of one stateful bean. open, openLocal,
 * openFile or getModifiedDocuments first sets the inherited _fileStream; read is then called as
 * often as needed, and close ends the session. open checks access, then openImpl picks the source:
 * the sub version the user saved while holding the checkout, the version file on disk, or the
 * database blob copied into that file. getModifiedDocuments instead connects _fileStream to a pipe
 * that a background task writes into. Each opening call and getDocFileTimestamp sets up the
 * environment and context through _setupUtil and releases its connections before returning, on
 * success or failure.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.io.BytePipe;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateful (mappedName = "webcenter/ejb/DocReader")
@LocalBean
@Remote(DocReader.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DocReaderBean extends FileReaderHelper implements DocReader {
	// One minute (60,000 ms), passed to BytePipe in getModifiedDocuments together with PIPE_SIZE.
	private static final long MAX_BLOCK_TIME_MS = TimeUnit.MINUTES.toMillis(1);
	// 1,048,576 bytes (1 MiB), the buffer size of the pipe created in getModifiedDocuments.
	private static final int PIPE_SIZE = 1024*1024;
    // Source name for every log entry here, and the name passed to the inherited read and close
    // overloads.
    private static final String _beanNameOnError = "DocReaderBean";

    // We need a context provider to forward long tasks
    @EJB
	private ContextPoviderBean cp;

	// Checks the parameters, works out the permission the version needs and validates access, then
	// maps the login to a user ID and hands over to openImpl. Any failure before openImpl releases
	// the connections before throwing: SQL and unexpected errors become CONNECTIONFAILURE_TAG, and
	// a WebCenterRemoteException passes through unchanged.
	public void open(String userIdentity, String docVersionId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		if ((null == docVersionId) || (0 == docVersionId.length())) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
		}

        // first get document version ID and the access rights
        try {
            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();

            // Default permission for the validation below; only the document type check lowers it.
            // If the version does not load, docTypeId stays null and the default holds.
            short permission = 6;
            DocVersion docVersion = new DocVersion();
            DocVersionDB lDocVerDB = new DocVersionDB();
            String docTypeId = null;
            lDocVerDB.load(_setupUtil.getWebCenterContext(), docVersionId, docVersion);
            if (docVersion.isLoaded()) {
                docTypeId = docVersion.getDocTypeID();
            }

            // this document type only needs read access
            if ("00001_0000000019".equals(docTypeId)) {
                permission = 1;
            }

            // Must follow the environment and context setup, because both the version load above
            // and this check use them.
            _setupUtil.validateDocVersionCombined(userIdentity, docVersionId, permission);
    	} catch (SQLException ex) {
    		_setupUtil.releaseConnections();
    		throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);       
    	} catch (WebCenterRemoteException ex) {
    		_setupUtil.releaseConnections();
    		throw ex;
    	} catch (Exception ex){
    		_setupUtil.releaseConnections();
    		throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        // get the unique user name from the user identity
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        // The user ID, not the login, is what openImpl compares with the document's checkout
        // owner.
        String userID = aco.getUserId();

    	try {
			openImpl(userID, docVersionId);
		} finally {
            // Connections are released whether openImpl succeeds or throws.
            _setupUtil.releaseConnections();
		}
	}

    // Like open, but the caller already has the user ID. It skips the identity check, the
    // permission lookup and the access validation that open does, and only sets up the environment
    // before openImpl.
    public void openLocal(String userID, String docVersionId) throws WebCenterRemoteException {
        if ((null == docVersionId) || (0 == docVersionId.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Document Version ID parameter");
        }

        try {
            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
    	} catch (Exception ex){
    		_setupUtil.releaseConnections();
    		throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

    	try {
			openImpl(userID, docVersionId);
		} finally {
            _setupUtil.releaseConnections();
		}
    }

    // Fills _fileStream for docVersionId from one of three sources, tried in this order: the
    // checkout owner's sub version, the version file on disk, or the version blob written into
    // that file. If no source applies it throws UNKNOWNSQLEXCEPTION_TAG. That exception is thrown
    // inside the try, and this method declares no checked exceptions, so the last handler catches
    // it and rethrows it as UNKNOWNEXCEPTION_TAG with the same message.
    private void openImpl(String userID, String docVersionId) {
        Document doc = new Document();
        DocVersion dv = new DocVersion();
        DocumentDB docDB = new DocumentDB();
        DocVersionDB dvDB = new DocVersionDB();
        DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
        DocSubVersionStorageDB dvSubStoreDB = new DocSubVersionStorageDB();
        try {
            // _isFileBlob decides below whether a missing disk file may be rebuilt from the
            // database blob.
            _isFileBlob = _setupUtil.getWebCenterContext().isFileBlob();
            boolean isAllowSubversion = _setupUtil.getWebCenterContext().isAllowSubversion();

            //Load the doc version meta data and the file from the hard drive
            dvDB.load(_setupUtil.getWebCenterContext(), docVersionId, dv);
            docDB.load(_setupUtil.getWebCenterContext(), dv.getDocumentID(), doc);
            File tmpFile = _setupUtil.getWebCenterContext().getDocVersionFile(dv);

            //Document present in subversion storage -> get temp file and create the stream
            String lockOwnerID = doc.getCheckedOwnerID();
            // The sub version is used only when the document is checked out, the checkout owner
            // equals userID ignoring case, and the context allows sub versions. A document checked
            // out by someone else always falls through to the normal file.
            if ((lockOwnerID != null) && (lockOwnerID.length()>0) 
                    && lockOwnerID.equalsIgnoreCase(userID) && isAllowSubversion) {
                // The owner's sub version is looked up without its blob, and deleted rows are not
                // filtered out because the flag is false. A null or unloaded result leaves
                // _fileStream unset, so the disk file is used.
                DocSubVersionStorage subVersionStorage = dvSubStoreDB.findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(
                        _setupUtil.getWebCenterContext(), docVersionId, "00001_0000000002", lockOwnerID, false);
                if ((subVersionStorage != null) && (subVersionStorage.isLoaded())) {
                    StringBuffer tempBuf = new StringBuffer();

                    // The temp file path is the temp directory plus the version's encoded name, so
                    // every open of the same version maps to the same path; loadBlobIntoFile then
                    // writes the sub version blob there.
                    tempBuf.append(_setupUtil.getWebCenterContext().getTempDir());
                    tempBuf.append(File.separator).append(dv.getEncodedName());
                    String tempFileName = tempBuf.toString();
                    File tempFile = new File(tempFileName);
                    if (!tempFile.exists()) {
                        if (!tempFile.createNewFile()) {
                            throw new IOException("Cannot create subversion file");
                        }
                    }
                    dvSubStoreDB.loadBlobIntoFile(_setupUtil.getWebCenterContext(), "Doc_SubVersion_Storage",
                            "File_Blob", subVersionStorage.getObjectID(), tempFileName);
                    _fileStream = new FileInputStream(tempFileName);
                }
            }
            //Doc not in subversion storage -> use hard drive normal file
            if (_fileStream == null) {
                // A stream still null here means no sub version was opened. The version file on
                // disk is preferred, and the blob is consulted only when that file is absent.
                if (tmpFile.exists()) {
                    _fileStream = new FileInputStream(tmpFile);
                } else {
                    if (_isFileBlob) {
                        // In blob mode the version blob is written to the path of the expected
                        // disk file and then opened, so a later open finds the file on disk
                        // directly.
                        _docVersionStorageObject = dvStoreDB.findByVersionIDPerspectiveTypeID(_setupUtil.getWebCenterContext(), docVersionId,
                                "00001_0000000002", false);
                        dvStoreDB.loadBlobIntoFile(_setupUtil.getWebCenterContext(), "Doc_Version_Storage",
                                "File_Blob", _docVersionStorageObject.getObjectID(),
                                tmpFile.getAbsolutePath());
                        _fileStream = new FileInputStream(tmpFile);
                    } else {
                        // Without blob mode, a missing disk file leaves nothing to read.
                        LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", "Requested file does not exist");
                        throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", "Requested file does not exist");
                    }
                }
            }
 		} catch (IllegalArgumentException ex) {
			// Each handler closes and clears any stream opened before the failure, so the bean
			// does not keep a half-set source. An IOException while closing is only logged, and
			// the original error is still thrown.
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException e) {
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", e.getMessage());
			}
			// Illegal arguments are mapped without a SEVERE log entry, unlike the two cases below.
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException e) {
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", e.getMessage());
			}
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException e) {
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", e.getMessage());
			}
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} 
    }

	/**
	 * Read the file version specified by the file specification
	 * @param userIdentity The login of the user
	 * @param fileSpec File Specification
	 */
	public void openFile(String userIdentity, String fileSpec) throws WebCenterRemoteException {
		// The identity is checked here, but no document permission is looked up; only the path
		// rule below limits what can be opened.
		UserIdUtils.userIdCheck(userIdentity);
		if ((null == fileSpec) || (0 == fileSpec.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid fileSpec parameter");
		}
		try {
            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();
		} catch (Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}

		try {
			// Both paths are made canonical first, so segments such as .. count where they
			// actually lead. The parent is compared with a trailing separator, so a sibling such
			// as temp2 next to temp does not pass. authenticate runs only for a path outside the
			// temp directory, and an admin may then open it.
			if (!new File(fileSpec).getCanonicalPath().startsWith(new File(_setupUtil.getWebCenterContext().getTempDir()).getCanonicalPath() + File.separator)
					&& !AccessControlMgr.getInstance().authenticate(userIdentity).isAdmin()) {
				throw new IllegalArgumentException("Invalid fileSpec parameter");
			}
			_fileStream = new FileInputStream(fileSpec);
		} catch (IllegalArgumentException ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException e) {
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", e.getMessage());
			}
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException e) {
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "openFile", e.getMessage());
			}
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "openFile", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally{
			// Released on every outcome, including after a stream was opened.
			_setupUtil.releaseConnections();
		}

	}

    // Hands the read of the stream set by an earlier open call to the inherited read, tagged with
    // this bean's name.
    @TrackLog("FINER")
    public byte[] read(int numBytesToGet) throws WebCenterRemoteException {
        return read(numBytesToGet, _beanNameOnError);
    }

    // @Remove makes the container discard this stateful instance once close returns, so one open,
    // read and close sequence is one bean session.
    @Remove
	public void close() throws WebCenterRemoteException {
        close(_beanNameOnError);
    }

	// Validates access with the same default permission open uses, then returns the last-modified
	// time of the version's file on disk. File.lastModified yields 0 for a missing file, which
	// gives a timestamp at the epoch.
	public Timestamp getDocFileTimestamp(String userIdentity, String docVersionId) throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}
		if ((null == docVersionId) || (0 == docVersionId.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid Document Version ID parameter");
		}
		Timestamp docFileTimestamp = null;
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 6);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}

		try {
			docFileTimestamp = getFileTimestamp(docVersionId);
		} catch (IllegalArgumentException ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException e) {
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "getDocFileTimestamp", e.getMessage());
			}
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException e) {
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "getDocFileTimestamp", e.getMessage());
			}
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "getDocFileTimestamp", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException e) {
					LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "getDocFileTimestamp", e.getMessage());
			}
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "getDocFileTimestamp", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return docFileTimestamp;
	}

	// Checks the parameters and keeps only the versions the user may access. It then starts a
	// background task whose output reaches _fileStream through a pipe, so later read calls consume
	// the data as it is written.
	public void getModifiedDocuments(String userIdentity, String projectId, String perspectiveTypeId, String urlName,
			String docVersionFileName, Hashtable<String, Timestamp> paramVersionTableIn, Hashtable<String, Timestamp> paramSubVersionTable, boolean includeThumbnail) throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		if ((null == perspectiveTypeId) || (0 == perspectiveTypeId.length())) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid Perspective type ID parameter");
		}
        if ((null == paramVersionTableIn) || ( paramVersionTableIn.isEmpty())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid parameters timestamp table");
        }
		List<String> allowedVersionID;
        Hashtable<String, Timestamp> paramVersionTable = new Hashtable<String, Timestamp>();
        Timestamp helper;

        try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			// projectId is optional; only a non-empty one is validated.
			if (projectId != null && projectId.length() > 0) {
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			}
			// Only version IDs that pass the permission check are kept, with their timestamps
			// copied into a new table; an allowed ID with no timestamp in the input is skipped.
			// For example, input {A, B} with only A allowed yields {A}.
			allowedVersionID = DocumentCadSupport.filterDocVersionsWithPermission(userIdentity,_setupUtil, projectId, paramVersionTableIn.keySet(), (short) 6);
            for (String versionID : allowedVersionID) {
                helper = paramVersionTableIn.get(versionID);
                if (helper != null) paramVersionTable.put(versionID, helper);
            }
		} catch (WebCenterRemoteException ex){
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			// The pipe exists before the task starts, so _fileStream is set when this method
			// returns. The task runs on a daemon through the context provider and writes into the
			// pipe while the client reads from it.
			BytePipe pipe = new BytePipe(PIPE_SIZE, MAX_BLOCK_TIME_MS);
			_fileStream = pipe.getInputStream();
			cp.asyncExecInContextDaemon(DocumentCadSupport.getModifiedDocuments(userIdentity, projectId, perspectiveTypeId, urlName,
					docVersionFileName, paramVersionTable, paramSubVersionTable, pipe, includeThumbnail));
		} finally {
			// Released right after the task is handed off, even if the hand-off throws.
			_setupUtil.releaseConnections();
		}
	}

	
	// The version is loaded only to locate its file through the context.
	private Timestamp getFileTimestamp(String docVersionId) throws Exception {
		DocVersion dv = new DocVersion();
		DocVersionDB dvDB = new DocVersionDB();
		dvDB.load(_setupUtil.getWebCenterContext(), docVersionId, dv);
		File tmpFile = _setupUtil.getWebCenterContext().getDocVersionFile(dv);
		return new Timestamp(tmpFile.lastModified());
	}

	// Delegates unchanged to the inherited implementation.
	@Override
	public int getFileStreamSize() throws IOException, WebCenterRemoteException {
		return super.getFileStreamSize();
	}

}
