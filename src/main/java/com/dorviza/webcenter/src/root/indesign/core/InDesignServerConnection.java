/*
 * Ties one workspace to a document session on an InDesign server. open runs the OPEN script on the
 * workspace's artwork file and records the returned server document id and document model; getView
 * renders pages through a view provider chosen on first use; applyContent reverts the document and
 * re-imports content; close runs the CLOSE script. Every script goes through runScript, which
 * needs inDesignServer set first, either by open or by lockConnectionClaims. The isOpen flag gates
 * close, cleanup and getView, so the expected order is open, then views or content, then close,
 * then cleanup.
 */
package com.dorviza.webcenter.src.root.indesign.core;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.indesign.InDesignDocument;
import com.dorviza.webcenter.indesign.InDesignDocument.InDesignDocumentLayer;
import com.dorviza.webcenter.indesign.InDesignDocument.InDesignDocumentSeparation;
import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.dorviza.webcenter.indesign.InDesignServerMetric;
import com.dorviza.webcenter.indesign.InDesignServerSetupDetails.InDesignServerConnectionDetails;
import com.dorviza.webcenter.indesign.InDesignServerViewRequest;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.indesign.core.response.InDesignOpenDocResponse;
import com.dorviza.webcenter.src.root.indesign.core.scripts.InDesignServerScripts.InDesignScript;
import com.dorviza.webcenter.src.root.indesign.workspace.InDesignWorkspace;
import com.dorviza.webcenter.src.root.indesign.workspace.InDesignWorkspaceWcrDoc;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Closeable;
import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import org.apache.axis2.AxisFault;

public class InDesignServerConnection implements InDesignServerConnectionHandle {

    private static final Logger log = LogMgr.getLogger(InDesignServerConnection.class);

    @Getter
    @Setter
    private InDesignWorkspace workspace;

    /**
     * Server that scripts run on; null until open or lockConnectionClaims sets it, and set back to
     * null by releaseConnectionClaim.
     */
    private InDesignServer inDesignServer;
    
    private boolean shouldUseSnapshotPlugin = false; //indicates if the InDesign Server Snapshot Plugin should be used for creating the image views
    private boolean shouldApplyContentRules = false;  //indicates if InDesign content merge rules should be applied when applying content
    
    /**
     * Volatile so getDetails and sendServerKeepAlive can read it without the monitor that
     * getClient and releaseConnectionClaim hold while creating or clearing it.
     */
    private volatile InDesignServerClient indesignClient = null;
    /**
     * Random UUID assigned in the constructor; the pool uses it as its key and equals and hashCode
     * compare nothing else.
     */
    @Getter
    private String id;
    private boolean isOpen;
    /**
     * Document id returned by the OPEN script and replaced by each REVERT in applyContent; passed
     * as docId to CLOSE, REVERT, APPLY_CONTENT and RUN_POST_IMPORT.
     */
    @Getter
    private long serverDocId;
    @Getter
    private Date openDate;
    /**
     * Cleared by a successful open and set in the finally block of close, even when the CLOSE
     * script fails.
     */
    @Getter
    private Date closedDate;
    private InDesignDocument indesignDocument;


    /**
     * Created by the first getView and kept afterwards; applyContent may swap it for a cache
     * provider for one call and then restore it.
     */
    private InDesignViewProvider viewProvider = null;

    /**
     * Separate from the object monitor used by the synchronized methods; callers reach it only
     * through lock().
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Optional; when null, getDetails leaves the time to live unset.
     */
    private Supplier<Duration> ttlSupplier = null;

    public static final int VIEW_PPI = 300;
    public static final double VIEW_PPM = 11.819999694824219;

    /**
     * Lets callers release the lock with try-with-resources; close clears the reference, so a
     * second close does not unlock a second time.
     */
    public static class LockHandle implements Closeable {

        private Lock lock;

        private LockHandle(Lock lock) {
            this.lock = lock;
        }

        @Override
        public void close() {
            if (lock != null) {
                lock.unlock();
                lock = null;
            }
        }
    }

    public InDesignServerConnection(InDesignWorkspace workspace) {
        this.id = UUID.randomUUID().toString();
        this.workspace = workspace;
    }

    /**
     * Records the server before asking it to register this connection's claims; unlike open it
     * checks neither isOpen nor the workspace.
     */
    public void lockConnectionClaims(InDesignServer server) {
        this.inDesignServer = server;
        inDesignServer.lockConnectionClaims(this);
    }

    /**
     * Detaches from the server and drops the cached client, so a later getClient or runScript
     * throws until a server is set again; with no server attached the call does nothing, so
     * repeated calls are harmless.
     */
    public synchronized void releaseConnectionClaim() {
        if (inDesignServer != null) {
            inDesignServer.releaseConnectionClaim(this);
            inDesignServer = null;
            indesignClient = null;
        }
    }

    /**
     * Reports the current serverDocId to the server's orphan list; with no server attached the id
     * is not reported anywhere.
     */
    public void orphanServerDocId() {
        if (inDesignServer != null) {
            inDesignServer.addOrphanedDocId(this.serverDocId);
        }
    }

    /**
     * Synchronized so concurrent callers share one client built from the server URL; throws when
     * no server is attached.
     */
    public synchronized InDesignServerClient getClient() throws AxisFault {
        if (inDesignServer == null) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION, "Connection is not associated with any server!");
        }
        if( indesignClient==null ) {
            indesignClient = InDesignServerClientFactory.createClient(inDesignServer.getServerUrl());
        }
        return indesignClient;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ( !( obj instanceof InDesignServerConnection other ) ) {
            return false;
        }
        return Objects.equals(id, other.id);
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public InDesignDocument getInDesignDocument() {
        return indesignDocument;
    }

    public void setTTLSupplier(Supplier<Duration> ttlSupplier) {
        this.ttlSupplier = ttlSupplier;
    }

    /**
     * Only pings a client that already exists; it never creates one.
     */
    public void sendServerKeepAlive() {
        if (indesignClient != null) {
            indesignClient.sendKeepAlive();
        }
    }

    /**
     * Blocks until the lock is free; the caller must close the returned handle, otherwise the lock
     * stays held by the calling thread.
     */
    public LockHandle lock() {
        lock.lock();
        return new LockHandle(lock);
    }

    /**
     * Checks that the connection is not already open and that the workspace directory exists, then
     * sets the server and waits for the OPEN script. serverDocId, the document model and isOpen
     * are set only after the XML response parses, so a failure leaves isOpen false while
     * inDesignServer stays assigned.
     */
    public void open(InDesignServer inDesignServer, String wcrServerName, String wcrServerSessionRef, InDesignServerMetric metric)
            throws WebCenterRemoteException {
        try {
            if (isOpen) {
                throw new WebCenterRemoteException(InDesignServerErrorTag.OPEN_CONNECTION_FAILED, "The InDesign Server connection (" + id + ") is already open on the InDesign Server (" + inDesignServer + ") and can't be opened again.");
            }
            if (this.workspace.getWorkingDir() == null || !this.workspace.getWorkingDir().exists()) {
                throw new WebCenterRemoteException(InDesignServerErrorTag.OPEN_CONNECTION_FAILED, "The InDesign Server connection (" + id + ") can't be opened as there's no proper workspace defined on the drive.");
            }
            this.inDesignServer = inDesignServer;

            File artworkFile = workspace.getArtworkFile();
            InDesignScriptArgsBuilder arguments = new InDesignScriptArgsBuilder().filePath(artworkFile.getCanonicalPath()).fileMappingPath(workspace.getFileMappingFile().getCanonicalPath())
                    .logFilePath(workspace.getLogFile().getCanonicalPath()).wcrServer(wcrServerName).wcrServerSession(wcrServerSessionRef);
            Future<InDesignScriptResponse> result = runScript(InDesignScript.OPEN, arguments, metric);

            try {
                // get() blocks with no timeout; an exception raised while running the script
                // arrives wrapped in an ExecutionException.
                String xmlString =(String) result.get().getData();
                InDesignOpenDocResponse response = InDesignOpenDocResponse.fromXml(xmlString);
                this.serverDocId = response.getServerDocId();
                this.indesignDocument = response.getIndesignDocument();
                isOpen = true;
                openDate = new Date();
                closedDate = null;
            } catch (Exception e) {
                isOpen = false;
                // Unwraps a WebCenterRemoteException raised by the script so the caller sees its
                // own tag instead of OPEN_CONNECTION_FAILED.
                if (e instanceof ExecutionException && e.getCause() instanceof WebCenterRemoteException) {
                    throw (WebCenterRemoteException) e.getCause();
                } else {
                    throw new WebCenterRemoteException(InDesignServerErrorTag.OPEN_CONNECTION_FAILED, "The InDesign Server connection (" + id + ") could not open the document (" + artworkFile
                        .getCanonicalPath() + ") on the InDesign Server (" + inDesignServer + ")", e);
                }
            }
        }
        catch (WebCenterRemoteException e) {
            // Rethrown unchanged so the generic handler below does not wrap it a second time.
            throw e;
        }
        catch (Exception e) {
            // Covers errors before the script result is read, such as getCanonicalPath failing
            // while the arguments are built.
            throw new WebCenterRemoteException(InDesignServerErrorTag.OPEN_CONNECTION_FAILED, e);
        }
    }

    /**
     * Resets the view provider, runs CLOSE with the current serverDocId and returns its boolean
     * result; the client is closed only after that result arrives.
     */
    public boolean close(InDesignServerMetric metric) throws WebCenterRemoteException {
        if (!isOpen) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.CLOSE_CONNECTION_FAILED, "The InDesign Server connection is already closed an can't be closed again.");
        }
        try {
            try {
                if (viewProvider != null) {
                    viewProvider.resetState();
                }
                InDesignScriptArgsBuilder arguments = new InDesignScriptArgsBuilder().docId(serverDocId).logFilePath(workspace.getLogFile().getCanonicalPath());
                Future<InDesignScriptResponse> result = runScript(InDesignScript.CLOSE, arguments, metric);

                InDesignScriptResponse data = result.get();
                // The response data is cast and unboxed, so a null or non-boolean payload ends in
                // CLOSE_CONNECTION_FAILED through the generic handler.
                boolean success = (boolean) data.getData();
                if (indesignClient != null) {
                    indesignClient.close();
                }
                return success;
            }
            catch (WebCenterRemoteException e) {
                throw e;
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag before wrapping, so callers further up can still see
                // the interruption.
                Thread.currentThread().interrupt();
                throw new WebCenterRemoteException(InDesignServerErrorTag.CLOSE_CONNECTION_FAILED, e);
            }
            catch (Exception e) {
                throw new WebCenterRemoteException(InDesignServerErrorTag.CLOSE_CONNECTION_FAILED, e);
            }
        }
        finally {
            // Runs whether or not the close succeeded, so after any close attempt the connection
            // counts as closed and the pool times its expiry from closedDate.
            isOpen = false;
            closedDate = new Date();
        }
    }

    /**
     * Refuses while open, so the workspace is not cleaned up under a live document.
     */
    public void cleanup() throws WebCenterRemoteException {
        if (isOpen) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION, "The InDesign Server connection is open and can't be cleaned.");
        }
        workspace.cleanup();
    }

    /**
     * Picks a view provider on the first call, builds a default request when none is given, and
     * renders while holding the provider's monitor; errors are rethrown as VIEW_FAILED unless they
     * already are WebCenterRemoteExceptions without a wrapped ExecutionException.
     */
    public byte[] getView(InDesignServerMetric metric, InDesignServerViewRequest viewRequest) throws WebCenterRemoteException {
        if (!isOpen) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION, "The InDesign Server connection is not open and can't be used to get view data.");
        }
        try {
            if (viewProvider == null) {
                // The snapshot plugin is only used when enabled and the Esko
                // extensions are installed; otherwise the cache based provider
                // is used.
                if (this.shouldUseSnapshotPlugin && getClient().isEskoExtensionsInstalled()) {
                    viewProvider = new InDesignSnapshotViewProviderImpl();
                } 
                else {
                    viewProvider = new InDesignCacheViewProviderImpl();
                }
            }
            // With no request, page 1 is rendered with every layer and separation visible, a
            // viewport covering the whole first page in millimetres and a 1024 by 1024 output; a
            // 210 by 297 mm first page gives the viewport 0, 0, 210, 297.
            if (viewRequest == null) {
                viewRequest = new InDesignServerViewRequest();
                viewRequest.setPageNum(1);
                viewRequest.setLayers(indesignDocument.getLayers().stream().map(InDesignDocumentLayer::getName).collect(Collectors.toSet()));
                viewRequest.setChannels(indesignDocument.getSeparations().stream().map(InDesignDocumentSeparation::getName).collect(Collectors.toSet()));
                double width = indesignDocument.getPage(0).getMmWidth();
                double height = indesignDocument.getPage(0).getMmHeight();
                viewRequest.setViewPort(new double[] { 0, 0, width, height });
                viewRequest.setSize(new int[] { 1024, 1024 });
            }
            // Synchronizing on the provider keeps two threads from rendering through the same
            // provider at once.
            synchronized (viewProvider) {
                return viewProvider.getView(this, viewRequest, metric);
            }
        }
        catch (WebCenterRemoteException e) {
            // When the provider wrapped an ExecutionException, its inner cause is rewrapped as
            // VIEW_FAILED, so the caller gets the script's error rather than the wrapper.
            if (e.getCause() instanceof ExecutionException && ((ExecutionException) e.getCause()).getCause() != null) {
                throw new WebCenterRemoteException(InDesignServerErrorTag.VIEW_FAILED, ((ExecutionException) e.getCause()).getCause());
            } else {
                throw e;
            }
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.VIEW_FAILED, e);
        }
    }

    /**
     * Runs REVERT, then APPLY_CONTENT with the workspace's icXml file, then the optional
     * post-import script, and finally resets the view provider. A failure other than interruption
     * restarts the whole sequence from REVERT once after a three second pause; a second failure
     * throws APPLY_CONTENT_FAILED.
     */
    public void applyContent(InDesignServerMetric metric) {
        InDesignViewProvider backupViewProvider = null;
        try {
            // While the snapshot provider is active, a cache provider is installed and a default
            // view is rendered before the content changes; the finally block puts the snapshot
            // provider back.
            if (viewProvider instanceof InDesignSnapshotViewProviderImpl) {
                backupViewProvider = viewProvider;
                viewProvider = new InDesignCacheViewProviderImpl();
                this.getView(metric, null);
            }
            // Declared outside the loop so the flag survives a retry, which limits the sequence to
            // two attempts.
            boolean retried = false;
            while (true) {
                try {
                    InDesignScriptArgsBuilder arguments = new InDesignScriptArgsBuilder().docId(serverDocId).logFilePath(this.workspace.getLogFile().getCanonicalPath());
                    Future<InDesignScriptResponse> result = runScript(InDesignScript.REVERT, arguments, metric);
                    String xmlString = (String)result.get().getData();
                    
                    InDesignOpenDocResponse response = InDesignOpenDocResponse.fromXml(xmlString);
                    // REVERT returns a new server document id, which every later script in this
                    // attempt uses.
                    this.serverDocId = response.getServerDocId();

                    // applyRule carries the shouldApplyContentRules setting, which is false unless
                    // setShouldApplyContentRules changes it.
                    arguments = new InDesignScriptArgsBuilder().docId(serverDocId).deferPostImportScript(true).applyRule(this.shouldApplyContentRules)
                            .icXmlPath(workspace.getIcxmlFile().getCanonicalPath()).fileMappingPath(workspace.getFileMappingFile().getCanonicalPath())
                            .logFilePath(workspace.getLogFile().getCanonicalPath());
                    result = runScript(InDesignScript.APPLY_CONTENT, arguments, metric);
                    xmlString = (String)result.get().getData();
                    
                    response = InDesignOpenDocResponse.fromXml(xmlString);
                    // Only the document model is taken from the APPLY_CONTENT response;
                    // serverDocId stays as REVERT returned it.
                    this.indesignDocument = response.getIndesignDocument();

                    // The post-import script comes from the workspace attribute POST_IMPORT_SCRIPT
                    // and runs only when StringUtils.checkForValue accepts it; its response is
                    // awaited but not read.
                    String postImportScript = this.workspace.getAttributeValue("POST_IMPORT_SCRIPT");
                    if (StringUtils.checkForValue(postImportScript)) {
                        arguments = new InDesignScriptArgsBuilder().docId(serverDocId).postImportScript(postImportScript).fileMappingPath(workspace.getFileMappingFile().getCanonicalPath())
                                .logFilePath(workspace.getLogFile().getCanonicalPath());
                        result = runScript(InDesignScript.RUN_POST_IMPORT, arguments, metric);
                        result.get();
                    }

                    // Reset only after every script has succeeded, so the next view reflects the
                    // new content.
                    if (viewProvider != null) {
                        viewProvider.resetState();
                    }
                    break;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
					throw new WebCenterRemoteException(InDesignServerErrorTag.APPLY_CONTENT_FAILED, e);
                }
                catch (Exception e) {
                    if (e instanceof ExecutionException && e.getCause() instanceof WebCenterRemoteException) {
                        WebCenterRemoteException wcrEx = (WebCenterRemoteException) e.getCause();
                        if (InDesignServerErrorTag.CONNECTION_RESET.equals(wcrEx) || InDesignServerErrorTag.CONNECTION_REFUSED.equals(wcrEx)) {
                            throw new WebCenterRemoteException(InDesignServerErrorTag.APPLY_CONTENT_FAILED, wcrEx);
                        }
                    }
                    // On the second failure the exception is wrapped and thrown; on the first it
                    // is logged and the loop starts over.
                    if (retried) {
						throw new WebCenterRemoteException(InDesignServerErrorTag.APPLY_CONTENT_FAILED, e);
                    }
					log.log(Level.WARNING, e, () -> "Unexpected exception when applying content, retrying once.");
                    retried = true;
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        throw new WebCenterRemoteException(InDesignServerErrorTag.APPLY_CONTENT_FAILED, e1);
                    }
                }
            }
        } finally {
            // Restored even when applyContent throws, so the snapshot provider is not lost, and
            // reset because the document has changed.
            if (backupViewProvider != null) {
                viewProvider = backupViewProvider;
                viewProvider.resetState();
            }
        }
    }

    /**
     * Every script call in this class passes through here, so all of them fail at once when no
     * server is attached.
     */
    @Override
    public CompletableFuture<InDesignScriptResponse> runScript(InDesignScript script, InDesignScriptArgsBuilder arguments,
            InDesignServerMetric metric) throws WebCenterRemoteException {
        if (inDesignServer == null) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION, "Cannot execute script on InDesign connection (" + id + ") that has no opened server.");
        }
        return inDesignServer.runScriptAsync(this, script, arguments, metric);
    }

    /**
     * Builds a report of the connection's state; session, time to live, server URL, workspace path
     * and artwork document are filled in only when their source is present.
     */
    public InDesignServerConnectionDetails getDetails() {
        InDesignServerConnectionDetails details = new InDesignServerConnectionDetails();
        details.setId(id);
        details.setServerDocId(serverDocId);
        // Reads the volatile client once into a local so a concurrent releaseConnectionClaim
        // cannot null it between the check and the use.
        InDesignServerClient client = indesignClient;
        if (client != null) {
            // A client without a session is reported with session id -1.
            details.setSessionID(client.getSessionID() == null ? -1L : client.getSessionID().getSessionID().longValue());
        }
        details.setOpen(isOpen);
        if (ttlSupplier != null) {
            details.setTimeToLive(ttlSupplier.get());
        }
        if (inDesignServer != null) {
            details.setServerUrl(inDesignServer.getServerUrl());
        }
        details.setOpenDate(openDate);
        details.setClosedDate(closedDate);

        File file = workspace.getWorkingDir();
        if (file != null && file.exists()) {
            details.setWorkspacePath(file.getAbsolutePath());
        }

        InDesignWorkspaceWcrDoc artworkDoc = workspace.getArtworkDoc();
        if (artworkDoc != null) {
            details.setArtworkDocName(artworkDoc.getDocName());
            details.setDocVersionId(artworkDoc.getDocVersionId());
        }
        return details;
    }

    public void setShouldUseSnapshotPlugin(boolean shouldUseSnapshotPlugin) {
        this.shouldUseSnapshotPlugin = shouldUseSnapshotPlugin;
    }

    public void setShouldApplyContentRules(boolean shouldApplyContentRules) {
        this.shouldApplyContentRules = shouldApplyContentRules;
    }

    /**
     * Package-private; forwards view file cleanup to the server, and does nothing once the server
     * is detached.
     */
    void cleanupView(File viewFile) {
        if (inDesignServer != null) {
            inDesignServer.cleanupView(viewFile);
        }
    }

    /**
     * Waits at most timeoutInSeconds; on timeout the future is cancelled with interruption allowed
     * before the TimeoutException is rethrown, so the pending script is abandoned rather than left
     * running for nobody.
     */
    public static InDesignScriptResponse resultWithTimeout(Future<InDesignScriptResponse> future, long timeoutInSeconds) throws InterruptedException, ExecutionException, TimeoutException {
        try {
            return future.get(timeoutInSeconds, TimeUnit.SECONDS);
        } catch (final TimeoutException te) {
            future.cancel(true);
            throw te;
        }
    }
}
