/*
 * Stateless EJB that stores and reads DAM connections and links WebCenter document versions to
 * documents in a DAM system. Each method opens a WebCenter context through the shared EjbSetup,
 * delegates to DAMConnectionDB or DocumentDAMLinkDB, and releases the connections in a finally
 * block. A failing setup releases the connections at once and is reported with
 * CONNECTIONFAILURE_TAG. SQL errors map to UNKNOWNSQLEXCEPTION_TAG and other errors to
 * UNKNOWN_EXCEPTION. createDocumentLink also fetches ROMD data through DAMProviderTMBean and
 * stores it as a file on the document version, and cleanup runs DAMConnectionDB's cleanup inside a
 * transaction.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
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

import org.apache.commons.io.FileUtils;

@Stateless(mappedName = "webcenter/ejb/DamConnectionMgr")
@LocalBean
@Remote(DAMConnectionMgr.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DAMConnectionBean implements DAMConnectionMgr, Cleanable {
	/**
	 * Per-instance helper that holds the current context and connections. Every method must call
	 * setupWebCenterContext before getWebCenterContext, and must call releaseConnections
	 * afterwards, including on failure.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();

	private static final Logger log = LogMgr.getLogger(DAMConnectionBean.class);

	@EJB
	private DAMProviderTMBean damProviderBean;

	public DAMConnectionBean() {
		super();
	}

	/**
	 * Runs once per bean instance; a setup failure becomes an EJBException, which fails creation
	 * of the instance.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	@WCRUser
	public ArrayList<DAMConnection> getDAMConnections(String userIdentity) throws WebCenterRemoteException {
		return getDAMConnections(userIdentity, null);
	}

	/**
	 * The connections of these providers; all connections when providers is null.
	 */
	@WCRUser
	public ArrayList<DAMConnection> getDAMConnections(String userIdentity, Collection<String> providers) throws WebCenterRemoteException {
		// Setup sits in its own try so that a connection failure gets CONNECTIONFAILURE_TAG rather
		// than the SQL tags below. It releases the connections itself because the finally block
		// below is not reached.
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		ArrayList<DAMConnection> connections = new ArrayList<DAMConnection>();
		try {
			DAMConnectionDB damConnectionDB = new DAMConnectionDB();
			AppContext ctx = _setupUtil.getWebCenterContext();
			damConnectionDB.loadList(ctx, connections, providers);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return connections;
	}

	/**
	 * The name is validated before any connection is opened, so an empty or null name never
	 * reaches the database.
	 */
	@WCRUser
	public DAMConnection getDAMConnectionByName(String userIdentity, String connectionName) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(connectionName))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid DAM Connection name parameter");

		DAMConnection damConnection;
		try {
			_setupUtil.setupWebCenterContext();
			damConnection = null;
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			DAMConnectionDB damConnectionDB = new DAMConnectionDB();
			damConnection = damConnectionDB.findByName(_setupUtil.getWebCenterContext(), connectionName);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return damConnection;
	}

	/**
	 * userIdentity is not passed on; the lookup is the same as in the local variant.
	 */
	@WCRUser
	public DAMConnection getDAMConnectionById(String userIdentity, String connectionId) throws WebCenterRemoteException {
		return getDAMConnectionByIdLocal(connectionId);
	}

	/**
	 * Unlike the other lookups, this one checks the ID format before connecting. load fills the
	 * new DAMConnection and reports whether a row was found, and null is returned when none was.
	 */
	public DAMConnection getDAMConnectionByIdLocal(String connectionId) {
		if (!IdGenerator.isIDFormat(connectionId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid DAM Connection ID parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		DAMConnection damConnection = new DAMConnection();
		boolean retval = false;
		try {
			DAMConnectionDB damConnectionDB = new DAMConnectionDB();
			retval = damConnectionDB.load(_setupUtil.getWebCenterContext(), connectionId, damConnection);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return retval ? damConnection : null;
	}

	/**
	 * Name and URL must both be non-empty. An object ID that is not in ID format marks a new
	 * connection, which is inserted under a fresh ID from the site's generator; a well-formed ID
	 * leads to an update of the existing row.
	 */
	@WCRAdmin
	public boolean saveDAMConnection(String userIdentity, DAMConnection connection) throws WebCenterRemoteException {
		boolean retval = false;

		if (connection == null || !StringUtils.checkForValue(connection.getName()) || !StringUtils.checkForValue(connection.getUrl()))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid DAM Connection parameter");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			DAMConnectionDB damConnectionDB = new DAMConnectionDB();
			AppContext ctx = _setupUtil.getWebCenterContext();

			if (!IdGenerator.isIDFormat(connection.getObjectID())) {
				String newId = ctx.getIdGenerator().getNextDAMConnectionIndex(ctx.getSiteID());
				damConnectionDB.insert(ctx, newId, connection);
			} else {
				damConnectionDB.update(ctx, connection);
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return retval;
	}

	@WCRAdmin
	public boolean deleteDamConnections(String userIdentity, String[] damConnectionIds) throws WebCenterRemoteException {
		boolean retval = false;

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			DAMConnectionDB damConnectionDB = new DAMConnectionDB();

			// A null array is a no-op. IDs are marked as deleted one at a time; the first failure
			// ends the loop, and the remaining IDs are not processed.
			if (damConnectionIds != null) {
				for (String damConnectionId : damConnectionIds) {
					try {
						damConnectionDB.markAsDeleted(_setupUtil.getWebCenterContext(), damConnectionId);
					} catch (SQLException ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
				}
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return retval;
	}

	/**
	 * Requires a connection with an object ID, plus non-empty docVerId and externalDocId. The link
	 * is written first, and then ROMD data for externalDocId is fetched from the DAM system
	 * through the connection's provider.
	 */
	public void createDocumentLink(DAMConnection damConnection, String docVerId, String externalDocId) {
		if (damConnection == null || !StringUtils.checkForValue(damConnection.getObjectID()) || !StringUtils.checkForValue(docVerId)
		      || !StringUtils.checkForValue(externalDocId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid DAM Connection parameter");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			DocumentDAMLinkDB documentDAMLinkDB = new DocumentDAMLinkDB();
			AppContext ctx = _setupUtil.getWebCenterContext();
			DocumentDAMLink ddl = documentDAMLinkDB.findDAMLinkByDocVerId(ctx, docVerId);

			// An existing link for the version is reused: it gets the new external ID and is
			// undeleted, but its DAM connection ID is not changed.
			if (ddl != null) {
				ddl.setExternalDocID(externalDocId);
				ddl.setDeleted(false);
				documentDAMLinkDB.update(ctx, ddl);
			} else {
				DocumentDAMLink link = new DocumentDAMLink();
				link.setDAMId(damConnection.getObjectID());
				link.setDocVerId(docVerId);
				link.setExternalDocID(externalDocId);

				String id = ctx.getIdGenerator().getNextDocumentDAMLinkIndex(ctx.getSiteID());
				documentDAMLinkDB.insert(ctx, id, link);
			}

			String romdData = damProviderBean.getROMDFromDAMSystem(damConnection._provider, damConnection, externalDocId);

			// ROMD handling runs only for non-empty data. If the version does not load, no file is
			// written, but the viewer folder below is still created.
			if (StringUtils.checkForValue(romdData)) {
				DocVersionDB dvDB = new DocVersionDB();

				DocVersion docVersion = new DocVersion();
				dvDB.load(ctx, docVerId, docVersion);
				if (docVersion.isLoaded()) {
					// createTempFile gives a unique name such as romd_<random>.doc in the
					// version's ROMD directory, and only that file name is stored on the version.
					// writeStringToFile with false overwrites the file and uses the platform
					// default charset.
					File romdFile = File.createTempFile("romd_", ".doc", ctx.getDocVersionROMDFileDir(docVersion));
					FileUtils.writeStringToFile(romdFile, romdData, false);
					docVersion.setROMD(romdFile.getName());
					dvDB.update(ctx, docVersion);
				}

				// The folder is the viewer data location plus docVerId; the result of mkdirs is
				// not checked.
				String xfdfFolder = ctx.getViewerDataLocation(docVerId);
				File folder = new File(xfdfFolder, docVerId);

				if (!folder.exists()) {
					folder.mkdirs();
				}
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	@WCRUser
	public void createDocumentLink(String userIdentity, DAMConnection damConnection, String docVerId, String externalDocId) {
		createDocumentLink(damConnection, docVerId, externalDocId);
	}

	@Override
	public String getLoggingName() {
		return "DAMConnection";
	}

	/**
	 * DAMConnectionDB.cleanup runs inside TransactionUtil.withTransaction on the context's
	 * connection and receives age and running unchanged. Any exception from that cleanup is logged
	 * and wrapped with UNKNOWN_EXCEPTION. SQL errors from setup or from the transaction wrapper
	 * are logged and wrapped with UNKNOWNSQLEXCEPTION_TAG, and the connections are released in
	 * every case.
	 */
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();
			final AppContext ctxInTrans = _setupUtil.getWebCenterContext();
			TransactionUtil.withTransaction(log, ctxInTrans.getConnection(), new WTCode<Void>() {
				@Override
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try {
						DAMConnectionDB.cleanup(ctxInTrans, age, running);
					} catch (Exception e) {
						log.log(Level.SEVERE, e.getMessage(), e);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
					}
					return null;
				}
			});
		} catch (SQLException ex) {
			log.log(Level.SEVERE, "Exception occurred when trying to clean up DAM Connection", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * docVerId is not validated, and the finder's result is returned directly; it may be null when
	 * no link exists.
	 */
	public DocumentDAMLink getDocumentDAMLink(String userIdentity, String docVerId) {
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			DocumentDAMLinkDB documentDAMLinkDB = new DocumentDAMLinkDB();
			AppContext ctx = _setupUtil.getWebCenterContext();
			return documentDAMLinkDB.findDAMLinkByDocVerId(ctx, docVerId);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

}
