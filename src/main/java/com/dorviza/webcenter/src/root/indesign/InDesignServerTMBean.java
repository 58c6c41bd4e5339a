/*
 * Opens and manages connections from this application to a set of InDesign Server instances, for
 * remote callers and for other beans. Each request builds a local workspace from a document
 * version and its linked assets, fonts and graphics, wraps it in a connection, and opens that
 * connection on the server that holds the fewest connection claims, trying the next server when
 * one fails. Opened connections live in a static pool shared by every bean instance and keyed by
 * connection ID; callers reuse them by ID for views and content. Closed connections stay pooled
 * until expiry removes and cleans them up. Per-request metrics feed a static global cache, and
 * admin methods read metrics, server state and connection details.
 */
package com.dorviza.webcenter.src.root.indesign;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewsAPI;
import com.dorviza.webcenter.indesign.ApplyContentResult;
import com.dorviza.webcenter.indesign.InDesignDocument;
import com.dorviza.webcenter.indesign.InDesignImageParams;
import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.dorviza.webcenter.indesign.InDesignServerGlobalMetric;
import com.dorviza.webcenter.indesign.InDesignServerMetric;
import com.dorviza.webcenter.indesign.InDesignServerOpenConnectionDetails;
import com.dorviza.webcenter.indesign.InDesignServerSetupDetails;
import com.dorviza.webcenter.indesign.InDesignServerState;
import com.dorviza.webcenter.indesign.InDesignServerViewRequest;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.content.ContentSourceHelper;
import com.dorviza.webcenter.src.root.content.InDesignContentHelper;
import com.dorviza.webcenter.src.root.content.InDesignServerMgr;
import com.dorviza.webcenter.src.root.indesign.core.InDesignScriptArgsBuilder;
import com.dorviza.webcenter.src.root.indesign.core.InDesignScriptResponse;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServer;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServerClientFactory;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServerConnection;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServerConnectionHandle;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServerConnectionPool;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServerGlobalMetricCache;
import com.dorviza.webcenter.src.root.indesign.core.romd.InDesignROMDGenerator;
import com.dorviza.webcenter.src.root.indesign.core.romd.InDesignUtils;
import com.dorviza.webcenter.src.root.indesign.core.scripts.InDesignServerScripts;
import com.dorviza.webcenter.src.root.indesign.workspace.FileMapping;
import com.dorviza.webcenter.src.root.indesign.workspace.InDesignWorkspace;
import com.dorviza.webcenter.src.root.indesign.workspace.InDesignWorkspaceWcrDoc;
import com.dorviza.webcenter.src.root.textcontent.service.BarcodeBuilder;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AnnotationUtils;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.structuredcontent.StructuredContentArtTagTMBean;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.Resource;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.enterprise.concurrent.ManagedExecutorService;
import jakarta.enterprise.concurrent.ManagedThreadFactory;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

/**
 * Bean-managed transactions, so no method here runs inside a container transaction. All mutable
 * server and pool state is held in static fields, so every pooled instance of this stateless bean
 * sees the same connections and servers.
 */
@Stateless(name = "InDesignServerTM")
@LocalBean
@Remote({InDesignServerTM.class})
@TransactionManagement(TransactionManagementType.BEAN)
public class InDesignServerTMBean implements InDesignServerTM {

	private static final Logger log = LogMgr.getLogger(InDesignServerTMBean.class);

	@EJB
	private ContentMgrTMBean contentMgrTMBean;
	@EJB
	private ContentLanguagesTMBean contentLanguagesTMBean;
	@EJB
	private DocumentMgrTMBean documentMgrTMBean;
	@EJB
	ProfileDefaultTMBean profileDefaultTM;
    @EJB
	private StructuredContentTMBean structuredContentTMBean;
	@EJB
	private StructuredContentArtTagTMBean structuredContentArtTagTMBean;
	@EJB
	private TextContentMgrTMBean textContentMgrTMBean;
	@Inject
	private BarcodeBuilder barcodeBuilder;

	// The executor runs the async connection work and the cleanup scripts; the thread factory is
	// handed to each InDesignServer when the servers are loaded.
	@Resource(lookup = "java:jboss/ee/concurrency/executor/default")
	private ManagedExecutorService managedExecutor;

	@Resource(lookup = "java:jboss/ee/concurrency/factory/default")
	private ManagedThreadFactory factory;

	// Shared by all bean instances. Its two expiry callbacks are wired once in the static
	// initializer below, before any method can put a connection in it.
	private static InDesignServerConnectionPool pool;

	// Filled once by initServers from the configured URLs. Besides guarding its own reads and
	// writes, the list is the monitor under which servers are picked and connection claims are
	// taken or released. That way the claim counts read by getBestServer cannot change between the
	// pick and the claim.
	private static final List<InDesignServer> activeServers = Collections.synchronizedList(new ArrayList<>());

	// Volatile so the unsynchronized first check in initServers sees a true written by another
	// thread, and skips the lock once servers are loaded.
	private static volatile boolean initServers = false;

	// Host name of this machine. It is passed when opening connections and to the server cleanup
	// and status work, and is set once in the static initializer.
	private static String wcrServerName;

	// Random UUID made once per class load and sent with wcrServerName when opening connections
	// and cleaning up servers, so each run of this process has its own session reference.
	private static String wcrServerSessionRef;

	// Static, so metrics from every request and from the expiry callbacks add up in one cache
	// until administration resets it.
	private static InDesignServerGlobalMetricCache globalMetrics = new InDesignServerGlobalMetricCache(true);

	static {
		// Expiry runs in two stages. An expiring open connection is closed on its server but stays
		// in the pool as a closed connection; only an expiring closed connection is removed and
		// cleaned up. getOpenConnection can reopen a connection that is still in the closed stage.
		pool = new InDesignServerConnectionPool();

		// closeConnectionLocal takes the connection lock itself, so this callback does not lock.
		// The metric is stopped even if closing throws.
		pool.onOpenConnectionExpiration(connection -> {
			InDesignServerMetric metric = globalMetrics.startMetric("EXPIRING_OPEN_CONNECTION");
			try {
				closeConnectionLocal(connection, metric);
			} finally {
				metric.stop();
			}
		});

		// The lock keeps another thread from reopening the connection through getOpenConnection
		// while it is removed and cleaned up. A failure is logged and not rethrown to the pool.
		pool.onClosedConnectionExpiration(connection -> {
			try (InDesignServerConnection.LockHandle lock = connection.lock()) {
				InDesignServerMetric metric = globalMetrics.startMetric("EXPIRING_CLOSED_CONNECTION");
				try {
					// Expiring a closed connection means removing it from the
					// connection pool and cleaning up the connection.
					pool.remove(connection.getId());
					connection.cleanup();
				} catch (Exception e) {
					log.log(Level.SEVERE, e.getMessage(), e);
				} finally {
					metric.stop();
				}
			}
		});

		try {
			wcrServerName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Fall back to 'localhost' so a temporary ID can still be built.
			wcrServerName = "localhost";
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		wcrServerSessionRef = UUID.randomUUID().toString();
	}

	// Double-checked locking on the class. The volatile flag lets later calls return without
	// locking, and the second check stops two threads that both saw false from adding the servers
	// twice. The flag is set even when no URLs are configured, so the list then stays empty for
	// the life of the class; later changes to the URL list are not read again.
	private static void initServers(AppContext ctx, ManagedThreadFactory factory) {
		if (!initServers) {
			synchronized(InDesignServerTMBean.class) {
				if (!initServers) {
					if (ctx.getInDesignServersUrl() != null) {
						for (String serverUrl : ctx.getInDesignServersUrl()) {
							activeServers.add(new InDesignServer(serverUrl, factory));
						}
					}
					initServers = true;
				}
			}
		}
	}

	// Lets the pool check expiry. The callbacks set in the static initializer are what close,
	// remove and clean up the expired connections.
	@Override
	public void checkConnectionPool() {
		pool.checkExpiration();
	}

	// True only when the configured URL list is non-null and has at least one entry. It reads the
	// context on each call and does not look at activeServers or run anything on a server, so a
	// listed but unreachable server still counts as available.
	@Override
	public boolean isAvailable() {
        return EjbSetup.withContext(ctx -> {
            List<String> serverUrls = ctx.getInDesignServersUrl();
            if(serverUrls != null) {
                return !serverUrls.isEmpty();
            }
            return false;
        });
	}

	// The connection opened here stays open in the pool after the call. The caller keeps the
	// returned ID for getView, applyContent, keepAlive and closeConnection, and pool expiry closes
	// the connection if the caller never does.
	@Override
	public InDesignServerOpenConnectionDetails newConnection(String userIdentity, String docVerId) throws WebCenterRemoteException {
        return EjbSetup.withContext( ctx -> {
            authenticate(userIdentity);

            InDesignServerMetric metric = globalMetrics.startMetric("NEW_CONNECTION_REQUEST");
            try {
                // Full workspace, with the caller's identity, so the document version is loaded
                // with that user's access rather than through the retrying lookup used when no
                // user is given.
                InDesignServerConnection connection = newConnectionLocal(userIdentity, docVerId, true, metric);
                InDesignContentHelper inDesignContentHelper = new InDesignContentHelper(ctx, documentMgrTMBean, textContentMgrTMBean,
                        structuredContentTMBean, connection, metric, userIdentity, contentMgrTMBean, profileDefaultTM, barcodeBuilder);
                // The helper works on the already opened connection. If it throws, the connection
                // is still in the pool and is closed only by expiry.
                InDesignDocument indesignDocument = inDesignContentHelper.prepareReturnIndesignDocument(userIdentity, connection, metric);

                return new InDesignServerOpenConnectionDetails(connection.getId(), indesignDocument);

            } finally {
                metric.stop();
            }
        });
	}
	
	/**
	 * Opens a new connection for a document without an authenticated user.
	 */
	public InDesignServerConnection newConnectionLocal(String docVerId, boolean fullWorkspace, InDesignServerMetric metric) {
		return newConnectionLocal(null, docVerId, fullWorkspace, metric);
	}

	// Builds and syncs the workspace, then opens the connection while holding its lock so no other
	// thread can use it half-opened. On a WebCenterRemoteException the workspace is cleaned up
	// before rethrowing; any other exception is wrapped as UNKNOWN_EXCEPTION. The sub-metric is
	// stopped on every path.
	private InDesignServerConnection newConnectionLocal(String userIdentity, String docVerId, boolean fullWorkspace, InDesignServerMetric metric) {
		InDesignServerMetric subMetric = metric.startSubMetric("NEW_CONNECTION");
		InDesignWorkspace workspace = null;

		try {
			log.log(Level.INFO, "Creating the InDesign Server workspace for document ({0})", docVerId);

			workspace = createWorkspace(userIdentity, docVerId, fullWorkspace, subMetric);

			log.log(Level.INFO, "Creating a new InDesign Server connection.");

			InDesignServerConnection connection = new InDesignServerConnection(workspace);
			// The TTL is looked up by ID in the pool on each call rather than stored, so it
			// reflects what the pool holds at that moment.
			connection.setTTLSupplier(() -> pool.getTTL(connection.getId()));
			// Both flags come from profile options read when the connection is created, so
			// changing an option affects only connections opened afterwards.
			connection.setShouldUseSnapshotPlugin(isInDesignSnapshotPluginEnabled());
			connection.setShouldApplyContentRules(canExecuteRules());

			try (InDesignServerConnection.LockHandle lock = connection.lock()) {
				openConnection(connection, subMetric);
			}

			return connection;
		} catch (WebCenterRemoteException e) {
			if (workspace != null) {
				workspace.cleanup();
			}
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION, e);
		} finally {
			subMetric.stop();
		}
	}

	// Returns null when the ID is not in the pool, leaving the choice of error to callers. A
	// pooled connection that expiry has already closed is reopened in place under its lock,
	// possibly on a different server, so the caller keeps using the same ID.
	private InDesignServerConnection getOpenConnection(String connectionId, InDesignServerMetric metric) throws WebCenterRemoteException {
		InDesignServerMetric subMetric = metric.startSubMetric("GET_OPEN_CONNECTION");

		try {
			InDesignServerConnection connection = pool.get(connectionId);
			if (connection != null) {
				try (InDesignServerConnection.LockHandle lock = connection.lock()) {
					if (connection.isOpen()) {
						return connection;
					}
					openConnection(connection, subMetric);
				}
			}
			// Returns either null or the connection just reopened above; an already open one was
			// returned inside the lock.
			return connection;
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION, e);
		} finally {
			subMetric.stop();
		}
	}

	// Picks a server and takes a claim on it in one step under the activeServers monitor, then
	// opens the physical connection outside the monitor so a slow server does not block other
	// threads picking servers. On failure the claim is released, the server joins this call's
	// ignore list and the next best is tried, so each server is tried at most once per call.
	// Example with servers A and B: A fails, its claim is dropped and B is picked; if B fails too,
	// getBestServer returns null and OPEN_CONNECTION_FAILED is thrown.
	private void openConnection(InDesignServerConnection connection, InDesignServerMetric metric) {
		List<InDesignServer> failedServers = new ArrayList<>();
		InDesignServer server;
		// Ensure that we are reserving our claim virtual then the
		// actual connection physical in two atomic operations which block other
		// threads from accessing the connection claim.
		synchronized(activeServers) {
			server = getBestServer(failedServers);
			if (null != server) {
				connection.lockConnectionClaims(server); // Part 1) virtual connection reservation
			}
		}

		while (null != server) {
			InDesignServerMetric serverMetric = metric.startSubMetric("CONNECT_TO_SERVER");

			try {
				log.log(Level.INFO, "Attempting to open InDesign Server connection ({0}) to: {1}",
						new Object[] { connection.getId(), server });
				// Attempt to open the physical connection.
				connection.open(server, wcrServerName, wcrServerSessionRef, serverMetric);
				// Put only after a successful open. For a reopened connection this puts the same
				// ID again.
				pool.put(connection);

				log.log(Level.INFO,
						"Successfully opened the InDesign Server connection ({0}) on the InDesign Server ({1}). Tracking this connection in the pool.",
						new Object[] { connection.getId(), server });
				break; // Successfully opened the connection on the InDesign Server
			} catch (Exception e) {
				// A failure matching the document version mismatch tag is rethrown at once after
				// its claim is released, without trying other servers.
				if (e instanceof WebCenterRemoteException wcrEx && InDesignServerErrorTag.DOCUMENT_VERSION_MISMATCH.equals(wcrEx)) {
					connection.releaseConnectionClaim();
					throw wcrEx;
				}
				
				log.log(Level.WARNING, "Failed to open InDesign Server connection ({0}) to: {1}",
						new Object[] { connection.getId(), server });
				log.log(Level.WARNING, e.getMessage(), e);
				// Move on to another InDesign Server, until one accepts the
				// connection or none is left.
				synchronized(activeServers) {
					connection.releaseConnectionClaim(); // Part 1) virtual connection release (failure case)
					failedServers.add(server);
					server = getBestServer(failedServers);
				}
			} finally {
				serverMetric.stop();
			}
		}

		// server is null here only when every candidate failed or none was configured, because a
		// successful open leaves the loop through break with server still set.
		if (null == server) {
			throw new WebCenterRemoteException(InDesignServerErrorTag.OPEN_CONNECTION_FAILED,
					"Could not connect to any InDesign Server. All attempts failed.");
		}
	}

	// Unlike expiry, which leaves a closed connection pooled, this closes it on the server,
	// removes it from the pool and cleans it up, in that order, so the ID can't be reopened
	// afterwards. An ID that is not pooled fails with UNKNOWN_EXCEPTION.
	@Override
	public void closeConnection(String userIdentity, String id) {
		authenticate(userIdentity);
		InDesignServerMetric metric = globalMetrics.startMetric("CLOSING_CONNECTION_REQUEST");

		try {
			InDesignServerConnection connection = pool.get(id);
			if (connection == null) {
				throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION,
						"An invalid connection ID was specified. The connection could already be closed.");
			}

			closeConnectionLocal(connection, metric);
			pool.remove(connection.getId());
			connection.cleanup();
		} finally {
			metric.stop();
		}
	}

	// Only checks that the ID is still in the pool and fails with UNKNOWN_EXCEPTION if it is not;
	// no other call is made.
	@Override
	public void keepAlive(String userIdentity, String connectionId) {
		authenticate(userIdentity);
		InDesignServerConnection connection = pool.get(connectionId);
		if (connection == null) {
			throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION,
				"An invalid connection ID was specified. The connection could already be closed.");
		}
	}

	// Static so the pool's expiry callback can use it. A close that returns false or throws does
	// not fail the caller; the server document ID is marked orphaned instead, and cleanupServers
	// passes each server's orphaned document IDs to the cleanup script. The claim is always
	// released under the activeServers monitor, which keeps it consistent with the reads in
	// getBestServer.
	private static void closeConnectionLocal(InDesignServerConnection connection, InDesignServerMetric metric) {
		try (InDesignServerConnection.LockHandle lock = connection.lock()) {
			InDesignServerMetric closeMetric = metric.startSubMetric("CLOSING_OPEN_CONNECTION");

			try {
				boolean success = connection.close(metric);
				if (!success) {
					// Mark the document as orphaned so a later server cleanup can close it.
					connection.orphanServerDocId();
				}
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
				connection.orphanServerDocId();
			} finally {
				// This enables a new connection to be made on this InDesign Server.
				synchronized(activeServers) {
					connection.releaseConnectionClaim();
				}
				closeMetric.stop();
			}
		}
	}

	// Opens a connection on a managed executor thread, runs the action, waits for the future it
	// returns, and closes the connection if it is still open. The connection is not removed from
	// the pool after closing, so it stays there as a closed connection until closed-connection
	// expiry removes it. Failures from the action surface in the returned future wrapped as
	// UNKNOWN_EXCEPTION.
	private <T> CompletableFuture<T> executeAsync(String docVerId, boolean fullWorkspace, InDesignServerMetric metric,
			Function<InDesignServerConnectionHandle, CompletableFuture<T>> action) {
		return CompletableFuture.supplyAsync(() -> {
			InDesignServerConnection connection = newConnectionLocal(docVerId, fullWorkspace, metric);
			try {
				// get() blocks this executor thread until the action's own future completes. An
				// interrupt restores the thread's flag before the error is wrapped.
				return action.apply(connection).get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			} finally {
				if (connection.isOpen()) {
					closeConnectionLocal(connection, metric);
				}
			}
		}, this.managedExecutor);
	}

	// Same flow for an action with no result; the future completes with null once the connection
	// has been closed.
	private CompletableFuture<Void> executeAsync(String docVerId, boolean fullWorkspace, InDesignServerMetric metric, Consumer<InDesignServerConnectionHandle> action) {
		return CompletableFuture.supplyAsync(() -> {
			InDesignServerConnection connection = newConnectionLocal(docVerId, fullWorkspace, metric);
			try {
				action.accept(connection);
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			} finally {
				if (connection.isOpen()) {
					closeConnectionLocal(connection, metric);
				}
			}
			return null;
		}, this.managedExecutor);
	}

	// Synchronous form that runs on the caller's thread. If opening fails, connection stays null
	// and nothing is closed. As with the async forms, the closed connection stays in the pool
	// until expiry.
	private void execute(String docVerId, boolean fullWorkspace, InDesignServerMetric metric, Consumer<InDesignServerConnectionHandle> action) {
		InDesignServerConnection connection = null;

		try {
			connection = newConnectionLocal(docVerId, fullWorkspace, metric);
			action.accept(connection);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			if (connection != null && connection.isOpen()) {
				closeConnectionLocal(connection, metric);
			}
		}

	}

	// Starts the server cleanup script on every active server without waiting. Each script runs on
	// the managed executor, and its boolean result is only logged, so this method returns before
	// any script finishes. Each script is sent this process's host name and session reference,
	// plus that server's orphaned document IDs.
	public void cleanupServers() {
		EjbSetup.withContextNoReturn(ctx -> {
			initServers(ctx, factory);
			for (InDesignServer server : activeServers) {
				CompletableFuture.supplyAsync(() -> {
					try {
						InDesignScriptArgsBuilder arguments = new InDesignScriptArgsBuilder()
								.wcrServer(wcrServerName)
								.wcrServerSession(wcrServerSessionRef)
								.orphanedDocIds(server.getOrphanedDocIds());

						InDesignScriptResponse response = server.runScriptAsync(
										InDesignServerScripts.InDesignScript.SERVER_CLEANUP,
										arguments,
										new InDesignServerMetric("INDESIGN_SERVER_CLEANUP"))
								.get();

						// The response data is cast to a Boolean. Any other type fails the cast
						// and is logged by the catch below like any other error.
						boolean success = (boolean) response.getData();
						if (success) {
							log.log(Level.INFO, () -> "Successfully ran the cleanup script on: " + server.getServerUrl());
						} else {
							log.log(Level.SEVERE, () -> "The cleanup script failed to run successfully on: " + server.getServerUrl());
						}
						return success;
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					} catch (Exception e) {
						log.log(Level.SEVERE, e.getMessage(), e);
					}
					return false;
				}, this.managedExecutor);
			}
		});
	}

	// Reopens the connection if expiry closed it, so a caller holding an ID still gets a view
	// while the ID stays in the pool. An ID no longer pooled fails with CONNECTION_EXPIRED.
	@Override
	public byte[] getView(String userIdentity, String connectionId, InDesignServerViewRequest viewRequest) {
		InDesignServerMetric metric = globalMetrics.startMetric("GENERATE_VIEW_REQUEST");

		authenticate(userIdentity);

		try {
			InDesignServerConnection connection = getOpenConnection(connectionId, metric);
			if (connection == null) {
				throw new WebCenterRemoteException(InDesignServerErrorTag.CONNECTION_EXPIRED,
						"The connection (" + connectionId + ") has expired or never existed.");
			}

			return connection.getView(metric, viewRequest);
		} finally {
			metric.stop();
		}
	}

	// Reads the document's stored XML perspective and builds image parameters from the given trim
	// box, whose four values are taken in the order max x, max y, min x, min y. Fails with
	// UNKNOWN_EXCEPTION when that perspective is not found.
	public InDesignImageParams getImageParams(String userIdentity, String docVersionId, double[] trimBoxBounds, int pageNum, String diffDocVersionId, double[] diffTrimBoxBounds, int diffPageNum) {
        return EjbSetup.withContext(ctx -> {
            PerspectiveDB perspectiveDB = new PerspectiveDB();
            Perspective perspective = new Perspective();
            String perspectiveName = "INDESIGN_DOC_XML";
            perspectiveDB.findByVersionIdAndName(ctx, docVersionId, "INDESIGN_DOC_XML", perspective, false);
            if(!perspective.isLoaded()) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to load InDesignDocument perspective.");
            }
            RemoteFile file = ctx.fileAPI().getPerspectiveFile(perspective);

            InDesignDocument doc;
            try (InputStream inputStream = file.openInputStream()) {
                doc = InDesignDocument.fromXml(inputStream);
            }

            InDesignImageParams result = new InDesignImageParams();
            InDesignImageParams.InDesignDocImageParams params = new InDesignImageParams.InDesignDocImageParams();
            params.setFilemaxx(trimBoxBounds[0]);
            params.setFilemaxy(trimBoxBounds[1]);
            params.setFileminx(trimBoxBounds[2]);
            params.setFileminy(trimBoxBounds[3]);
            // The size is max minus min on each axis. A trim box of {612, 792, 0, 0} gives sizex
            // 612 and sizey 792.
            params.setSizex(trimBoxBounds[0] - trimBoxBounds[2]);
            params.setSizey(trimBoxBounds[1] - trimBoxBounds[3]);
            params.setResolutionx(11.82f);
            params.setResolutiony(11.82f);

            // The diff bounds are read only when a diff version ID is given.
            if (diffDocVersionId != null) {
                params.setFilemedmaxx(diffTrimBoxBounds[0]);
                params.setFilemedmaxy(diffTrimBoxBounds[1]);
                params.setFilemedminx(diffTrimBoxBounds[2]);
                params.setFilemedminy(diffTrimBoxBounds[3]);
            }

            // annotations
            String annotationFile = AnnotationUtils.getAnnotationFileSpecBackendOnly(ctx, docVersionId, pageNum);
            InDesignImageParams.InDesignDocImageParams.InDesignDocImageAnnotations docImageAnnotations = new InDesignImageParams.InDesignDocImageParams.InDesignDocImageAnnotations();
            // Exists is sent as 1 or 0, and the path is set only when an annotation file was found
            // for that page.
            if (annotationFile != null) {
                docImageAnnotations.setPath(annotationFile);
                docImageAnnotations.setExists(1);
            } else {
                docImageAnnotations.setExists(0);
            }
            params.setAnnotations(docImageAnnotations);


            // one channel per separation of the document
            for (InDesignDocument.InDesignDocumentSeparation separation : doc.getSeparations()) {
                int[] rgb = separation.getRgb();
                InDesignImageParams.InDesignDocImageParams.InDesignDocImageChannels channel = new InDesignImageParams.InDesignDocImageParams.InDesignDocImageChannels();
                channel.setName(separation.getName());
                // Packs the three colour components into one integer with red in the high byte.
                // For example, rgb {255, 128, 0} gives 255*65536 + 128*256 + 0 = 16744448.
                channel.setRgb(65536 * rgb[0] + 256 * rgb[1] + rgb[2]);
                params.addChannel(channel);
            }

            result.setParameters(params);
            return result;
        });
	}

	// Generates view artifacts for a document version on a temporary connection with a non-full
	// workspace. It returns false without throwing when no server URL is configured, when the
	// version is missing or deleted, or when any step fails; failures are logged. Steps run in
	// order: thumbnail script, thumbnail save, three perspectives, in-progress directory cleanup,
	// then the task status update.
	public boolean generateInDesignViewFiles(String docVersionId) {

		if (!isAvailable()) {
			return false;
		}

		try {
			InDesignServerMetric metric = globalMetrics.startMetric("GENERATE_VIEW_FILES");

			if (notFoundOrDeleted(docVersionId)) {
				return false;
			}

			// execute closes the connection on the server after the action. The connection stays
			// pooled as closed until expiry removes it.
			execute(docVersionId, false, metric, connection -> {
				try {
					InDesignDocument inDesignDocument = connection.getInDesignDocument();

					InDesignScriptArgsBuilder arguments = new InDesignScriptArgsBuilder()
							.docId(connection.getServerDocId())
							.size(500)
							.logFilePath(connection.getWorkspace().getLogFile().getAbsolutePath())
							.outputFilePath(connection.getWorkspace().getThumbnailFile().getAbsolutePath());

					InDesignServerMetric scriptMetric = metric.startSubMetric("CREATE_THUMBNAIL");
					CompletableFuture<InDesignScriptResponse> result = connection.runScript(InDesignServerScripts.InDesignScript.CREATE_THUMBNAIL, arguments, scriptMetric);

					// Wait for the result of the script, to ensure that the thumbnail has
					// been created before extracting the ROMD information.
					result.get();

					EjbSetup.withContextNoReturn(ctx -> {
						DocVersionDB docVersionDB = new DocVersionDB(); DocVersion docVersion = new DocVersion();
						docVersionDB.load(ctx, docVersionId, docVersion);
						ViewsAPI viewsAPI = ctx.fileAPI().views(docVersion);

						// Save thumbnail in artifacts
						File remoteThumbFile = connection.getWorkspace().getThumbnailFile();
						// The script writes the thumbnail file itself, so this waits up to 30
						// seconds for the file to appear before reading it.
						FileUtils.waitForFileToAppear(remoteThumbFile, TimeUnit.SECONDS, 30L /*seconds*/);
						// The resized image is saved under a random UUID name with a jpg
						// extension. It is then copied into the version's views and set as the
						// document's thumbnail URL, in that order.
						try (InputStream thumbStream = InDesignUtils.resizeThumbnailTo(500, remoteThumbFile)) {
							RemoteFile thumbFile = ctx.fileAPI().saveDocumentThumbnail(thumbStream, FileUtils.safeExtensionConCat(UUID.randomUUID().toString(), "jpg"));
							ViewFile thumbFileView = viewsAPI.getViewFile(thumbFile.getFileName());
							thumbFile.copyTo(thumbFileView);

							// Generate thumbnail url for document
							DocumentDB docDB = new DocumentDB();
							docDB.setThumbnailUrl(ctx, docVersion.getDocumentID(), thumbFile);
						}

						// Three perspectives are stored, each in a new file with a random UUID
						// name: the generated ROMD string, the document XML and the structure XML.
						// addOrUpdatePerspective points an existing perspective of the same name
						// at the new file, so a rerun replaces the earlier ones rather than adding
						// more.
						String romd = InDesignROMDGenerator.generateROMDString(inDesignDocument);
						String inddCustomROMDFilename = FileUtils.safeExtensionConCat("romd_" + UUID.randomUUID().toString(), "xml");
						RemoteFile romdFile = ctx.fileAPI().savePerspectiveFile(new ByteArrayInputStream(romd.getBytes()), inddCustomROMDFilename);
						addOrUpdatePerspective(ctx, docVersion.getObjectID(), "INDESIGN_DOC_ROMD", romdFile);

						// Save InDesignDocument (from XML) perspective in artifacts
						String inddPerspectiveFileName = FileUtils.safeExtensionConCat("persp_" + UUID.randomUUID().toString(), "xml");
						RemoteFile inddPerspectiveFile = ctx.fileAPI().savePerspectiveFile(new ByteArrayInputStream(inDesignDocument.getXmlString().getBytes(StandardCharsets.UTF_8)), inddPerspectiveFileName);
						addOrUpdatePerspective(ctx, docVersion.getObjectID(), "INDESIGN_DOC_XML", inddPerspectiveFile);

						String structPerspectiveFileName = "persp_" + UUID.randomUUID().toString() + ".xml";
						RemoteFile structPerspectiveFile = ctx.fileAPI().savePerspectiveFile(new ByteArrayInputStream(inDesignDocument.getStructureXmlString().getBytes()), structPerspectiveFileName);
						addOrUpdatePerspective(ctx, docVersion.getObjectID(), "ARTWORK_TEMPLATE_ELEMENTS", structPerspectiveFile);

						viewsAPI.cleanupInProgressDirectory();

						// Marks this version's task finished with the given status ID, the current
						// time and a success message. A version with no task is left as it is.
						DocTaskMgrTMBean docTaskMgr = LocalBeanFinder.find(DocTaskMgrTMBean.class);
						DocTask docTask = docTaskMgr.loadDocVersionTaskStatusLocal(docVersionId);
						if (docTask != null) {
							docTask.setStatusID("00001_0000000003");
							docTask.setFinishedDate(new Timestamp(System.currentTimeMillis()));
							docTask.setMessage("InDesign view files generated successfully.");
							docTaskMgr.saveLocal(docTask);
						}

					});
				} catch (Exception e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}
			});
			// Reached only after execute has returned, which means both the action and the close
			// finished. Any error is caught below and turned into false.
			return true;
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
	}

	// Admin only; any other user gets PERMISSION_DENIED before the context is opened. Servers are
	// loaded if needed, so the server list is filled even before the first connection.
	public InDesignServerSetupDetails getDetails(String userIdentity, boolean fetchServerStatus) {
		AccessControlObject aco = authenticate(userIdentity);
		if (!aco.isAdmin()) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "The InDesign Server setup details are only available to ADMIN users.");
		}

		return EjbSetup.withContext(ctx -> {

			initServers(ctx, factory);

			InDesignServerSetupDetails state = new InDesignServerSetupDetails();
			state.setWcrServerName(wcrServerName);
			state.setWcrServerSession(wcrServerSessionRef);

			state.setnOpenConnections(pool.getOpenConnectionCount());
			state.setnClosedConnections(pool.getClosedConnectionCount());

			List<InDesignServerSetupDetails.InDesignServerConnectionDetails> openConnectionDetails = new ArrayList<>();
			List<InDesignServerSetupDetails.InDesignServerConnectionDetails> closedConnectionDetails = new ArrayList<>();
			// Each pooled connection goes into the open or the closed list according to its isOpen
			// state at the moment it is read.
			for (InDesignServerConnection connection : pool) {
				if (connection.isOpen()) {
					openConnectionDetails.add(connection.getDetails());
				} else {
					closedConnectionDetails.add(connection.getDetails());
				}
			}
			state.setOpenConnections(openConnectionDetails);
			state.setClosedConnections(closedConnectionDetails);

			// With fetchServerStatus set, the status script is run on every server and awaited.
			// Otherwise the held server details are returned without running the status script.
			if (fetchServerStatus) {
				fetchServerStatus(state);
			} else {
				List<InDesignServerSetupDetails.InDesignServerDetails> allServerDetails = new ArrayList<>();
				for (InDesignServer server: activeServers) {
					allServerDetails.add(server.getDetails());
				}
				state.setServerDetails(allServerDetails);
			}
			return state;
		});
	}

	// Runs the status script on all servers at once and waits for all of them to finish. A server
	// whose script fails is left out of the result map, so its details come back without a server
	// state instead of failing the whole call. Only an error outside the scripts becomes
	// UNKNOWN_EXCEPTION.
	private void fetchServerStatus(InDesignServerSetupDetails state) {
		List<CompletableFuture<Pair<InDesignServer, InDesignScriptResponse>>> serverStatusFutures = new ArrayList<>();
		for (InDesignServer server : activeServers) {
			serverStatusFutures.add(server.runScriptAsync(
							InDesignServerScripts.InDesignScript.SERVER_STATUS,
							new InDesignScriptArgsBuilder(),
							new InDesignServerMetric("INDESIGN_SERVER_STATUS"))
					.thenApply(data -> new Pair<>(server, data)));
		}

		try {
			// handle runs whether or not allOf failed. It drops the futures that completed
			// exceptionally, so join cannot throw for them, and the map holds only the servers
			// that answered.
			Map<InDesignServer, InDesignScriptResponse> results = CompletableFuture.allOf(serverStatusFutures.toArray(new CompletableFuture[serverStatusFutures.size()]))
					.handle((voidResult, throwable) -> serverStatusFutures
							.stream()
							.filter(f -> !f.isCompletedExceptionally())
							.map(CompletableFuture::join)
							.filter(Objects::nonNull)
							.collect(Collectors.toMap(Pair::getLeft, Pair::getRight))).get();

			List<InDesignServerSetupDetails.InDesignServerDetails> allServerDetails = new ArrayList<>();
			for (InDesignServer server: activeServers) {
				InDesignServerSetupDetails.InDesignServerDetails serverDetails = server.getDetails();
				// The status data is cast to String and combined with this process's host name and
				// the client settings for the server's URL.
				InDesignScriptResponse serverStatusData = results.get(server);
				if (serverStatusData != null) {
					InDesignServerState serverState = new InDesignServerState(
							(String) serverStatusData.getData(),
							wcrServerName,
							InDesignServerClientFactory.getSettings(server.getServerUrl()));
					serverDetails.setServerState(serverState);
				}
				allServerDetails.add(serverDetails);
			}
			state.setServerDetails(allServerDetails);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
		}
	}

	// Completes with the results in the same order as the input futures. If any future fails, join
	// throws inside thenApply and the returned future fails too. An empty list gives an empty
	// result.
	public <T> CompletableFuture<List<T>> allOf(List<CompletableFuture<T>> futuresList) {
		CompletableFuture<Void> allFuturesResult =
				CompletableFuture.allOf(futuresList.toArray(new CompletableFuture[futuresList.size()]));
		return allFuturesResult.thenApply(v ->
				futuresList.stream().
						map(CompletableFuture::join).
						collect(Collectors.toList())
		);
	}

	// Admin only. Returns a new list holding the global metrics, so the caller's list is separate
	// from the cache.
	@Override
	public List<InDesignServerGlobalMetric> getMetrics(String userIdentity) {
		AccessControlObject aco = authenticate(userIdentity);
		if(aco.isAdmin()) {
			Collection<InDesignServerGlobalMetric> metrics = globalMetrics.getGlobalMetrics();
			return new ArrayList<>(metrics);
		}
		throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "The InDesign Server metrics are only available to ADMIN users.");
	}

	// Each flag acts independently and only when set. debugDitaOT is ignored when blank, turns
	// debug on for "true" in any letter case, and turns it off for any other value. The return
	// value is the debug state after these changes, whether or not debugDitaOT was given.
	@Override
	public boolean administration(String userIdentity, boolean clearMetrics,
								  boolean clearCachedSettings, boolean clearScriptHistory, String debugDitaOT) {

		AccessControlObject aco = authenticate(userIdentity);
		if(!aco.isAdmin()) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "The InDesign Server operation only available to ADMIN users.");
		}

		if(clearMetrics) {
			globalMetrics.reset();
		}

		if (clearCachedSettings) {
			InDesignServerClientFactory.clearCache();
		}

		if(clearScriptHistory && activeServers != null) {
			activeServers.forEach(InDesignServer::clearScriptHistory);
		}

		if (StringUtils.checkForValue(debugDitaOT)) {
			if ("true".equalsIgnoreCase(debugDitaOT)) {
				StructuredContentTMBean.enableDitaOTDebug();
			} else {
				StructuredContentTMBean.disableDitaOTDebug();
			}
		}

		return StructuredContentTMBean.isDitaOTDebugEnabled();
	}

	// Collects the document's file and every referenced asset, font and graphic version into a new
	// workspace, then syncs it. The referenced IDs are merged into one set so their views load in
	// a single call, then split back by category. If sync throws a runtime exception and a working
	// directory exists, it is cleaned up before the exception is rethrown.
	private InDesignWorkspace createWorkspace(String userIdentity, String docVerId, boolean fullWorkspace, InDesignServerMetric metric)
			throws WebCenterRemoteException {

        return EjbSetup.withContext(ctx -> {

            InDesignServerMetric dataMetric = metric.startSubMetric("CREATE_WORKSPACE_DATA");
            InDesignWorkspace workspace = null;
            try {
                ProjectDocMgrDB projectDocMgrDB=  new ProjectDocMgrDB();
                // Throws when the version cannot be found, before any workspace exists, so there
                // is nothing to clean up on that path.
                DocVersionView docVersionView = getDocVersionView(ctx, userIdentity, docVerId, projectDocMgrDB);

                InDesignWorkspaceWcrDoc artworkDoc = new InDesignWorkspaceWcrDoc(docVersionView, FileMapping.WorkspaceDocType.ARTWORK, ctx.fileAPI().getDocVersionFile(docVersionView.getDocVersion()));
                workspace = new InDesignWorkspace(artworkDoc);

                String docId = docVersionView.getDoc().getObjectID();
                ContentSourceHelper contentSourceHelper = new ContentSourceHelper(ctx, docId, docVerId, documentMgrTMBean);

                InDesignServerMgr inDesignServerMgr = new InDesignServerMgr(documentMgrTMBean, structuredContentTMBean);

                Set<String> linkedAssetDocVerIds = contentSourceHelper.getLinkedAssetDocVerIds();

                Set<String> fontDocVerIds = contentSourceHelper.getFontDocVerIds();
                Set<String> otherDocVerIds = contentSourceHelper.getOtherDocVerIds();

                // Get the document attributes
                Map<String, String> attributeMap = contentSourceHelper.getAttributeMap();
                workspace.setAttributeMap(attributeMap);

                // Get the content languages
                workspace.setAllLanguages(contentLanguagesTMBean.getAllLanguages());

                // An ID that appears in more than one category is loaded once, but the filters
                // below can still place its view in more than one list.
                Set<String> referencedDocVersionIds = new HashSet<>();
                referencedDocVersionIds.addAll(linkedAssetDocVerIds);
                referencedDocVersionIds.addAll(fontDocVerIds);
                referencedDocVersionIds.addAll(otherDocVerIds);

                // With no referenced versions, the workspace holds only the artwork file, the
                // attributes and the languages.
                if (!referencedDocVersionIds.isEmpty()) {
                    Vector<DocVersionView> referencedDocVersions = inDesignServerMgr.loadDocVersionViewListByIds(ctx, userIdentity,
                            documentMgrTMBean, projectDocMgrDB, referencedDocVersionIds);

                    List<DocVersionView> linkedAssetDocVersionList = referencedDocVersions.stream()
                            .filter(docVerView -> linkedAssetDocVerIds.contains(docVerView.getDocVersion().getObjectID()))
                            .collect(Collectors.toList());
                    workspace.addDocVersions(ctx, linkedAssetDocVersionList, FileMapping.WorkspaceDocType.GRAPHIC_LINK, InDesignWorkspace.ASSETS);

                    List<DocVersionView> fontsDocVersionList = referencedDocVersions.stream()
                            .filter(docVerView -> fontDocVerIds.contains(docVerView.getDocVersion().getObjectID()))
                            .collect(Collectors.toList());
                    workspace.addDocVersions(ctx, fontsDocVersionList, FileMapping.WorkspaceDocType.FONT, InDesignWorkspace.FONTS);

                    List<DocVersionView> otherDocVersionList = referencedDocVersions.stream()
                            .filter(docVerView -> otherDocVerIds.contains(docVerView.getDocVersion().getObjectID()))
                            .collect(Collectors.toList());

                    // Graphics come from the other versions plus images built into structured
                    // content. They go to the same assets folder as linked assets, but with the
                    // GRAPHIC type.
                    List<DocVersionView> graphicDocVersionList = inDesignServerMgr.getGraphicDocVersionViewList(otherDocVersionList);
                    // get inbuilt images from structured content to add to workspace
                    graphicDocVersionList.addAll(inDesignServerMgr.getSCGraphicDocVersionViewList(ctx, userIdentity, otherDocVersionList, projectDocMgrDB));

                    workspace.addDocVersions(ctx, graphicDocVersionList, FileMapping.WorkspaceDocType.GRAPHIC, InDesignWorkspace.ASSETS);

                    // Overrides are computed over linked assets and graphics together; fonts are
                    // not included.
                    List<DocVersionView> allGraphicsForOverrides = new ArrayList<>();
                    allGraphicsForOverrides.addAll(linkedAssetDocVersionList);
                    allGraphicsForOverrides.addAll(graphicDocVersionList);
                    Map<String, DocVersion> workspaceOverrides = inDesignServerMgr.getSCImagesOverrides(userIdentity, allGraphicsForOverrides);
                    workspace.addDocVersionOverrides(ctx, workspaceOverrides);
                }

            } finally {
                dataMetric.stop();
            }

            // Sync runs after the data metric has stopped, so it is timed under the caller's
            // metric instead.
            try {
                workspace.sync(metric);
            } catch (RuntimeException e) {
                if (workspace.getWorkingDir() != null) {
                    workspace.cleanup();
                }
                throw e;
            }

            return workspace;
        });
	}


	// With a user, loading goes through the document manager with that user's access. Without one,
	// the project query is used directly and retried. Either way, a version that still can't be
	// found fails with UNKNOWN_EXCEPTION.
	private DocVersionView getDocVersionView(AppContext ctx, String userIdentity, String docVersionId, ProjectDocMgrDB projectDocMgrDB)
			throws SQLException {
		DocVersionView docVersionView;

		if (userIdentity != null) {
			docVersionView = documentMgrTMBean.loadDocVersionViewById(userIdentity, docVersionId, true);
		} else {
			// Without a user, the document may have just been created, so retry
			// a few times until it can be loaded.
			docVersionView = projectDocMgrDB.loadProjectDocVersionViewById(ctx, docVersionId);

			if (null == docVersionView) {
				int retries = 0;
				while (null == docVersionView && retries < 3) {
					retries += 1;
					try {
						// Waits grow by 333 ms per try: 333, 666 and 999 ms, so about two seconds
						// at most pass before the third retry gives up. An interrupt only cuts the
						// current wait short.
						Thread.sleep(333L * retries);
					} catch (InterruptedException e) {
						// We should just move on.
					}
					docVersionView = projectDocMgrDB.loadProjectDocVersionViewById(ctx, docVersionId);
				}
			}
		}

		if (null == docVersionView) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					"This document (" + docVersionId + ") doesn't exist anymore, we can't create a workspace for it.");
		}
		return docVersionView;
	}

    // Fetches the connection, reopening it if expiry closed it, and hands the placeholders JSON to
    // the content helper. A WebCenterRemoteException passes through as it is; any other failure
    // becomes APPLY_CONTENT_FAILED.
    public ApplyContentResult applyContent(String userIdentity, String connectionId, String placeholdersJson) {
        return EjbSetup.withContext(ctx -> {
            authenticate(userIdentity);
            InDesignServerMetric metric = globalMetrics.startMetric("APPLY_CONTENT_REQUEST");
            String docVerId = "";
            try {
                InDesignServerConnection connection = getConnection(connectionId, metric);
                InDesignContentHelper inDesignContentHelper = new InDesignContentHelper(ctx, documentMgrTMBean, textContentMgrTMBean,
                        structuredContentTMBean, connection, metric, userIdentity, contentMgrTMBean, profileDefaultTM, barcodeBuilder);
                return inDesignContentHelper.applyContent(placeholdersJson, docVerId);
            } catch (WebCenterRemoteException ex) {
                throw ex;
            } catch (Exception ex) {
                String errorMessage = "Unable to apply content for docVersion " + docVerId;

                if (!StringUtils.checkForValue(docVerId)) {
                    errorMessage = "Unable to apply content for connection " + connectionId;
                }
                throw new WebCenterRemoteException(InDesignServerErrorTag.APPLY_CONTENT_FAILED, errorMessage, ex);
            } finally {
                metric.stop();
            }
        });
    }

    // Returns null, rather than throwing, when the identity does not authenticate.
    public String readCustomROMD(String userIdentity, String docVersionId) {
        if (AccessControlMgr.getInstance().authenticate(userIdentity) != null) {
            return readCustomROMDLocal(docVersionId);
        }
        return null;
    }

    // Prefers the ROMD file recorded on the version. Only when there is none does it fall back to
    // a loaded, non-deleted INDESIGN_DOC_ROMD perspective. Returns null when neither exists, and
    // reads the file as UTF-8.
    public String readCustomROMDLocal(String docVersionId) {
        return EjbSetup.withContext(ctx -> {
            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
            RemoteFile romdFile = null;

            if (docVersion.hasROMD()) {
                romdFile = ctx.fileAPI().getDocVersionROMDFile(docVersion);
            } else {
                // The ROMD may be saved in the perspective file without a ROMD filespec
                // on the document version, so look for it there.
                PerspectiveDB perspectiveDB = new PerspectiveDB();
                Perspective perspective = new Perspective();
                String perspectiveName = "INDESIGN_DOC_ROMD";
                perspectiveDB.findByVersionIdAndName(ctx, docVersionId, "INDESIGN_DOC_ROMD", perspective, false);
                if (perspective.isLoaded() && !perspective.isDeleted()) {
                    romdFile = ctx.fileAPI().getPerspectiveFile(perspective);
                }
            }

            if (romdFile != null) {
                try (InputStream inputStream = romdFile.openInputStream()) {
                    return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                }
            }
            return null;
        });
    }

	// Same as getOpenConnection, but fails with CONNECTION_EXPIRED instead of returning null.
	private InDesignServerConnection getConnection(String connectionId, InDesignServerMetric metric) {
		InDesignServerConnection connection = getOpenConnection(connectionId, metric);
		if (connection == null) {
			throw new WebCenterRemoteException(InDesignServerErrorTag.CONNECTION_EXPIRED,
					"The connection (" + connectionId + ") has expired or never existed.");
		}
		return connection;
	}

	/**
	 * This will try to return the next InDesign Server that should be used to open
	 * a new connection.
	 *
	 * @param ignoreList
	 *            A list containing InDesignServers to rule out (if some servers
	 *            failed to open a connection).
	 * @return The best InDesignServer to open a physical connection to, right now.
	 */
	private InDesignServer getBestServer(List<InDesignServer> ignoreList) {
		// Loads the servers on first use, since openConnection may be the first caller.
		return EjbSetup.withContext(ctx -> {

			initServers(ctx, factory);
			List<InDesignServer> candidateServers = new ArrayList<>(activeServers);
			candidateServers.removeAll(ignoreList);

			// With zero or one candidate, no counting is needed.
			if (candidateServers.isEmpty()) {
				return null;
			} else if (candidateServers.size() == 1) {
				return candidateServers.get(0);
			}

			Map<InDesignServer, Integer> serverConCountMap = new HashMap<>();
			for (InDesignServer inDesignServer : candidateServers) {
				serverConCountMap.put(inDesignServer, inDesignServer.getNumConnectionClaims());
			}

			// Create a list from elements of HashMap
			List<Map.Entry<InDesignServer, Integer> > entryList = new ArrayList<>(serverConCountMap.entrySet());

			// Sort the list by connection claim count in ascending order
			entryList.sort(Map.Entry.comparingByValue());
			// The lowest claim count wins: claims A=2, B=0, C=1 give B. Ties are broken by the
			// HashMap's iteration order, which is not fixed. openConnection calls this under the
			// activeServers monitor, so the count read here still holds when the claim is taken.
			return entryList.get(0).getKey();
		});
	}

	// Turns a failed authentication into AUTHENTICATION_FAILED and returns the access object, so
	// callers can check isAdmin.
	private AccessControlObject authenticate(String userIdentity) {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if(aco == null)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
		}

		return aco;
	}

	// True when the version can't be loaded or is flagged deleted.
	public boolean notFoundOrDeleted(String docVersionId) {
		return EjbSetup.withContext(ctx -> {
			DocVersion docVersion = new DocVersion();
			new DocVersionDB().load(ctx, docVersionId, docVersion);
			return !docVersion.isLoaded() || docVersion.isDeleted();
		});
	}

	// Points the perspective with this version and name at the new file. An existing one is
	// undeleted if needed and then updated; otherwise a new perspective is inserted under a newly
	// generated ID for this site.
	private void addOrUpdatePerspective(AppContext ctx, String docVersionId, String name, RemoteFile perspectiveFile)
			throws Exception {
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Perspective perspective = new Perspective();
		perspectiveDB.findByVersionIdAndName(ctx, docVersionId, name, perspective);
		perspective.setRemoteFile(perspectiveFile);

		if(perspective.isLoaded()) {
			if(perspective.isDeleted()) {
				perspective.setDeleted(false);
			}
			perspectiveDB.update(ctx, perspective);
		} else {
			perspective.setName(name);
			perspective.setVersionID(docVersionId);
			perspectiveDB.insert(ctx, ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID()), perspective);
		}

	}

	// Passes "1" as the fallback value, so the snapshot plugin is used unless the option holds
	// something else.
	private boolean isInDesignSnapshotPluginEnabled() {
		return profileDefaultTM.loadOptionalLocal("WC_ENABLE_INDESIGN_SNAPSHOT_PLUGIN", "1").equals("1");
	}

	// Passes "0" as the fallback value, so rules run only when the option is exactly "1".
	private boolean canExecuteRules() {
		return profileDefaultTM.loadOptionalLocal("WC_INDD_EXECUTE_RULES_VIEWER", "0").equals("1");
	}
}
