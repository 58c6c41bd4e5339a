/*
 * Stateless EJB that stores, loads, soft-deletes and lists the task records attached to document
 * versions, and updates their graphic asset info. Each public method opens a context through the
 * shared EjbSetup, usually checks the user identity against a document or document version,
 * delegates to DocTaskDB or DocTaskMgrDB, and releases connections on every exit path. The methods
 * ending in Local skip the identity check. Writes turn auto-commit off, commit on success and roll
 * back on failure, and failures are rethrown as WebCenterRemoteException with a tag string.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.document.RegistrationOptionTMBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.dam.eskocloud.PreviewParamsService;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Optional;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

/**
 * Transactions are bean-managed, so the container opens none and every commit and rollback in this
 * class is explicit on the context's JDBC connection.
 */
@Stateless(mappedName = "webcenter/ejb/DocTaskMgrTM")
@LocalBean
@Remote(DocTaskMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocTaskMgrTMBean implements DocTaskMgrTM {
	/**
	 * Holds the context and connection between setupWebCenterContext and releaseConnections, so
	 * each method must release before returning or throwing.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();

	/**
	 * Reads and writes single task rows by object id.
	 */
	protected DocTaskDB _docTaskDB = new DocTaskDB();

	/**
	 * Reads task status by document version and task history by document.
	 */
	protected DocTaskMgrDB _docTaskMgrDB = new DocTaskMgrDB();
			
	/**
	 * Runs setupEnvironment once after construction; any failure is printed and wrapped in
	 * EJBException so the container does not use this instance.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();

		} catch (Exception ex) {
			System.out.println("While creating Bean "+ex.getMessage());
			throw new EJBException(ex);
		}
	}
	

	/**
	 * Applies the asset update with no identity check; only SQLException is remapped, to
	 * CONNECTIONFAILURE_TAG, and other exceptions pass through unchanged.
	 */
	public DocTask updateAssetInfoLocal(String docVersionID, DocTask docTask) throws Exception {
		DocTask retTask = new DocTask();

		try {
			// Setup
			_setupUtil.setupWebCenterContext();
			
			retTask = GraphicFileAssets.updateAssetInfo(_setupUtil.getWebCenterContext(), docVersionID, docTask);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return retTask;
	}

	public DocTask updateAssetInfo(String userIdentity, String docVersionID, DocTask docTask) throws Exception {
		DocTask retTask = new DocTask();

		try {
			// Setup
			_setupUtil.setupWebCenterContext();
			// Access is checked on the explicit version id when it is non-blank, else on the one
			// inside docTask; for example "  " falls back to docTask.getDocVersionID(), while the
			// update below still receives the argument as given.
			securityCheck(userIdentity, null, docVersionID != null && !docVersionID.trim().isEmpty() ? docVersionID : docTask.getDocVersionID());
			
			retTask = GraphicFileAssets.updateAssetInfo(_setupUtil.getWebCenterContext(), docVersionID, docTask);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return retTask;
	}

	/**
	 * Throws unless the identity is non-empty and docID or docVerID is non-null; docID takes
	 * precedence, and both validations pass level 1. Every caller shown here passes a null docID,
	 * so the check always runs on the version id.
	 */
	private void securityCheck(String userIdentity, String docID, String docVerID) throws SQLException, Exception {
		if (null != userIdentity && 0 != userIdentity.length()) {
			if(docID != null) {
				_setupUtil.validateDocCombined(userIdentity, docID, (short) 1);
				return;
			}
			if(docVerID != null) {
				_setupUtil.validateDocVersionCombined(userIdentity, docVerID, (short) 1);
				return;
			}
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
					"Security Check, must be done on either docid or docversionID");
		}
		throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
				"Invalid User Identity parameter");
	}

	/**
	 * Saves without an identity check; any failure, including a tagged WebCenterRemoteException
	 * from saveImpl, is caught by the second handler and surfaces as CONNECTIONFAILURE_TAG with
	 * the inner message.
	 */
	public DocTask saveLocal(DocTask object) throws WebCenterRemoteException {
		try {
			// Setup
			_setupUtil.setupWebCenterContext();
			return saveImpl(object);
		} catch (SQLException e) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
		} catch (Exception e) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
	
	public DocTask save(String userIdentity, DocTask object) throws WebCenterRemoteException {
		try {
			// Setup
			_setupUtil.setupWebCenterContext();
			// Checks access to the version the task belongs to before anything is written.
			securityCheck(userIdentity, null, object.getDocVersionID());
			return saveImpl(object);
		} catch (SQLException e) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
		} catch (Exception e) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Upserts the task of the object's document version: if a status row exists with a non-empty
	 * object id, that id is copied onto the object and the row updated; otherwise a new id is
	 * generated for the site and a row inserted. For example, an existing id "T1" makes this an
	 * update of T1, while a null or "" id makes it an insert.
	 */
	private DocTask saveImpl(DocTask object) throws WebCenterRemoteException {
		boolean doRollback = false;
		// Business
		try {
			// select correct task id for this doc version
			DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
			// A fresh DocTaskMgrDB is used for this lookup; the result may be null when the
			// version has no task yet.
			DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(_setupUtil.getWebCenterContext(), object.getDocVersionID());
			String objectID = null;				 
			if(docTask != null)
				objectID = docTask.getObjectID();
			
			// store under new task id(insert) or update old task id? 
			// start transaction
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			// The object id decides between update and insert, and the change is committed on the
			// connection the setup opened.
			if (objectID != null && objectID.length() > 0) {
					object.setObjectID(objectID);
					_docTaskDB.update(_setupUtil.getWebCenterContext(), object);
			} else {
					objectID = _setupUtil.getWebCenterContext().getIdGenerator().getDocTaskID(
								_setupUtil.getWebCenterContext().getSiteID());
					_docTaskDB.insert(_setupUtil.getWebCenterContext(), objectID, object);
			}
			// Marks the object as saved before the commit, so a failing commit still leaves this
			// flag set on the object, although that object is not returned because the error is
			// thrown.
			object.successfulUpdate();
			_setupUtil.getWebCenterContext().getConnection().commit();
			
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			// A rollback failure is only logged, so the wrapped exception from the catch block is
			// the one the caller receives.
			if (doRollback) { 
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {				
					LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save", ex2.getMessage());
				}
			}
		}
		return object;
	}

	/**
	 * Loads the task by object id, then validates the identity against the version id read from
	 * the loaded row, so access is decided by the stored task and not by caller input.
	 */
	public DocTask findById(String userIdentity, String objectId) throws WebCenterRemoteException {
		if (null != userIdentity && 0 != userIdentity.length()) {
			// Setup
			DocTask object = new DocTask();
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				// Setup failure releases here because the second try, whose finally releases, is
				// never reached.
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
			} try {
				// Business
				_docTaskDB.load(_setupUtil.getWebCenterContext(), objectId, object);
				_setupUtil.validateDocVersionCombined(userIdentity, object.getDocVersionID(), (short) 1);
				}
			catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
			} catch (WebCenterRemoteException ex) {
				// Rethrown unchanged so the tag from the validation is kept instead of being
				// mapped to UNKNOWNEXCEPTION_TAG.
				throw ex;
			} catch (SQLException ex) {
				throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
			} catch (Exception ex) {
				throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			} finally {
				_setupUtil.releaseConnections();
			}
			// Decided after the connections are released, from the in-memory object; an id with no
			// row gives null rather than an exception.
			if (object.isLoaded()) {
				return object;
			} else {
				return null;
			}
		}
		throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
				"Invalid User Identity parameter");
	}

	/**
	 * Soft-deletes a task after validating the identity against the version stored on it; the load
	 * and validation run before any transaction starts.
	 */
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
		if (null != userIdentity && 0 != userIdentity.length()) {
			// setup
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
			}
			try {
				DocTask object = new DocTask();
				_docTaskDB.load(_setupUtil.getWebCenterContext(), objectId, object);
				_setupUtil.validateDocVersionCombined(userIdentity, object.getDocVersionID(), (short) 1);
			} catch (WebCenterRemoteException ex) {
				// Each failure path in this first phase releases connections itself, because the
				// finally that releases belongs to the later transaction block.
				_setupUtil.releaseConnections();
				throw ex;
			} catch (SQLException ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
			} catch (Exception ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
			}
			boolean doRollback = false;
			// Business
			try {
				// Begins the delete transaction; the flag is committed or, on any exception,
				// rolled back before connections are released.
				_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
				_docTaskDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
				_setupUtil.getWebCenterContext().getConnection().commit();
			} catch (IllegalArgumentException ex) {
				doRollback = true;
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());			
			} catch (SQLException ex) {
				doRollback = true;
				throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
			} catch (Exception ex) {
				doRollback = true;
				throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			} finally {
				if (doRollback) {
					try {
						_setupUtil.getWebCenterContext().getConnection().rollback();
					} catch (Exception ex) {
						LogMgr.getLogger().logp(Level.SEVERE, "docTaskMgrTMBean", "markAsDeleted", ex.getMessage());
					}
				}
				_setupUtil.releaseConnections();
			}
		} else
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
					"Invalid User Identity parameter");
	}
	
	/**
	 * Validates the identity format first, then the user's level 1 access to the document, and
	 * only then loads its history.
	 */
	public ArrayList<DocTask> loadDocTaskHistory(String userIdentity, String docId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		ArrayList<DocTask> list = new ArrayList<DocTask>();

		// Setup
		try {
			_setupUtil.setupWebCenterContext();
			// Validation runs inside the setup try so that its failure also releases connections
			// before rethrowing.
			_setupUtil.validateDocCombined(userIdentity,docId, (short) 1);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",ex.getMessage());
		}

		try {
				// Business
			_docTaskMgrDB.loadByDocID(_setupUtil.getWebCenterContext(), docId, list);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());

		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		return list;
	}
	

	/**
	 * Returns the version's task status with no identity check; every failure is mapped to
	 * CONNECTIONFAILURE_TAG.
	 */
	public DocTask loadDocVersionTaskStatusLocal(String docVersionId) throws WebCenterRemoteException {
		try {
			// Setup
			_setupUtil.setupWebCenterContext();			
			return loadDocVersionTaskStatusImpl(docVersionId);
		} catch (SQLException e) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
		} catch (Exception e) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
	
	public DocTask loadDocVersionTaskStatus(String userIdentity, String docVersionId) throws WebCenterRemoteException {
		try {
			// Setup
			_setupUtil.setupWebCenterContext();
			// Checks access to this version before the status is read.
			securityCheck(userIdentity, null, docVersionId);
			return loadDocVersionTaskStatusImpl(docVersionId);
		} catch (SQLException e) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
		} catch (Exception e) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * Returns whatever loadStatusByDocVersionID returns, which can be null, as the null test in
	 * saveImpl allows; the new DocTask above is replaced by that result.
	 */
	private DocTask loadDocVersionTaskStatusImpl(String docVersionId) throws WebCenterRemoteException {
		DocTask task = new DocTask();
		try {
			// Business
			task = _docTaskMgrDB.loadStatusByDocVersionID(_setupUtil.getWebCenterContext(), docVersionId);

		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());

		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		return task;
	}

	/**
	 * Points the named perspective of a document version at a new file and returns the file name
	 * it had before, or null when the perspective is new.
	 */
	private String updatePerspective(String key, String perspectiveName, String documentVersionId, String filename)
			throws WebCenterRemoteException {

		String oldFilename = null;
		// Uses its own EjbSetup, independent of the shared field, so its connection and releases
		// do not touch the one held by a surrounding call.
		EjbSetup setup = new EjbSetup();

		try {
			setup.setupEnvironment();
		} catch (NamingException e) {
			throw new WebCenterRemoteException("APP_CONTEXT_INIT_EXCEPTION",
					"Exception in " + "EjbSetup.setupEnvironment(), caused by: "+ e.toString());
		}

		try {
			setup.setupWebCenterContext();
			AppContext appCtx = setup.getWebCenterContext();

			PerspectiveDB perspectiveDB = new PerspectiveDB();
			Perspective perspective = new Perspective();

			boolean found = perspectiveDB
					.findByVersionIdAndName(appCtx, documentVersionId, perspectiveName, perspective, false);
			// A perspective not found gets its version id and name here; a found one keeps its
			// stored fields and only its old file name is remembered.
			if (!found) {
				perspective.setVersionID(documentVersionId);
				perspective.setName(perspectiveName);
			} else {
				oldFilename = perspective.getFileName();
			}

			perspective.setFileName(filename);
			perspective.setModified(true);

			// A loaded row is updated and undeleted if it was marked deleted; otherwise a new
			// site-scoped id is generated and a row inserted.
			if (perspective.isLoaded()) {
				if (perspective.isDeleted())
					perspective.setDeleted(false);
				perspectiveDB.update(appCtx, perspective);
			} else {
				String id = appCtx.getIdGenerator().getNextPerspectiveID(appCtx.getSiteID());
				perspectiveDB.insert(appCtx, id, perspective);
			}
		} catch (java.lang.Throwable t) {
			throw new WebCenterRemoteException("ADD_PERSPECTIVE_EXCEPTION",
					this.getClass().getName()
					+ ".updatePerspective(String,String,String,String)", t);
		} finally {
			setup.releaseConnections();
		}
		return oldFilename;
	}

	// Counts the subdirectories whose names are integers
	private int getNrOfPages(File srcDir) {
		int nr_pages = 0;
		// listFiles gives null when srcDir is not a readable directory, and then the count is 0.
		File[] filesinDir = srcDir.listFiles();
		if (filesinDir != null && filesinDir.length > 0) {
			for (int i = 0; i < filesinDir.length; i++) {
				File fileInDir = filesinDir[i];
				if (fileInDir.isDirectory()) {
					String dirname = fileInDir.getName();
					try {
						// A directory counts when Integer parses its whole name; for example "1",
						// "2" and "thumbs" give 2, and "01" or "-3" also parse, so they count too,
						// while a plain file named "3" is skipped.
						new Integer(dirname).intValue();
						nr_pages++;
					} catch (java.lang.NumberFormatException ne) {
						// nop
					}
				}
			}
		}
		return nr_pages;
	}

	/**
	 * The metadata operations of the registration option that matches the version's document type
	 * and extension, else the default ones.
	 */
	public Optional<String> getMetadataOperations(AppContext ctx, String docVersionID) {
		DocVersion docVersion = new DocVersion();
		try {
			// Uses the caller's context as given, with no setup or release here, so the caller
			// owns that connection and must keep it open during the call.
			new DocVersionDB().load(ctx, docVersionID, docVersion);
		} catch (SQLException ex) {
			// The SQLException is passed as the cause, keeping its stack trace.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		// Looked up as a local bean on each call rather than injected.
		RegistrationOptionTMBean registrationOptionTMBean = LocalBeanFinder.find(RegistrationOptionTMBean.class);
		// The default operations are handed to the service along with the options registered for
		// the version's document type, and the service picks the result from those.
		return new PreviewParamsService(null, registrationOptionTMBean.getDefaultMetadataOperationsLocal())
				.findMetadataOperations(docVersion, registrationOptionTMBean.loadByDocTypeIdLocal(docVersion.getDocTypeID()));
	}
}
