package com.dorviza.webcenter.src.root.indesign.core;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.dorviza.webcenter.indesign.InDesignServerMetric;
import com.dorviza.webcenter.indesign.InDesignServerScriptHistory;
import com.dorviza.webcenter.indesign.InDesignServerSetupDetails;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.indesign.core.scripts.InDesignServerScripts;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.concurrent.ManagedThreadFactory;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.axis2.AxisFault;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Represents an InDesign Server.  This keeps a thread pool and list of registered connections
 *
 */
public class InDesignServer {

    private static final Logger log = LogMgr.getLogger(InDesignServer.class);

    /**
     * Read once when the class loads, from the system property esko.wcr.indesign.timeout. It is
     * 600000 when the property is absent or not an integer.
     */
    public static final int INDESIGN_SERVICE_TIMEOUT = Integer.getInteger("esko.wcr.indesign.timeout", 600000);

    private String serverUrl;
    private List<InDesignServerConnection> connectionClaims = Collections.synchronizedList(new ArrayList<>());
    private List<Long> orphanedDocIds = new ArrayList<>();

    private ExecutorService executorService;

    private InDesignServerScriptHistory scriptHistory = new InDesignServerScriptHistory(100);

    /**
     * Constructor for an InDesign Server
     * @param serverUrl indesign server url
     * @param threadFactory factory for the threads of the pool
     */
    public InDesignServer(String serverUrl, ManagedThreadFactory threadFactory) {
        this.serverUrl = serverUrl;
        // All async script runs and view clean-ups share this pool. The LinkedBlockingQueue has no
        // capacity limit, so submissions queue instead of being rejected.
        this.executorService = new ThreadPoolExecutor(3, 33,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            threadFactory);
    }

    /**
     * Get the indesign server url
     *
     * @return server url
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * A connection added twice counts twice. List.remove drops only the first occurrence.
     */
    void lockConnectionClaims(InDesignServerConnection connection) {
        connectionClaims.add(connection);
    }

    void releaseConnectionClaim(InDesignServerConnection connection) {
        connectionClaims.remove(connection);
    }

    void cleanupView(File viewFile) {
        // Only .jpg files are deleted. Deletion runs on the pool so the caller does not wait; a
        // failure is only logged.
        if (viewFile != null && viewFile.getName().toLowerCase().endsWith(".jpg")) {
            CompletableFuture.runAsync(() -> {
                try {
                    Files.delete(viewFile.toPath());
                } catch (IOException ex) {
                    // Name of the file's grandparent folder. It is empty when the path is too
                    // short, and then the " in ..." part is left out of the message.
                    String workspaceFolder = Optional.ofNullable(viewFile.getParentFile()).map(File::getParentFile).map(File::getName).orElse("");
                    log.log(Level.WARNING, ex, () -> "Unable to clean up view " + viewFile.getName() + (!workspaceFolder.isBlank() ? " in " + workspaceFolder : ""));
                }
            }, executorService);
        }
    }

    /**
     * The number of connections locked to the server
     * @return number of connection locks
     */
    public int getNumConnectionClaims() {
        return connectionClaims.size();
    }

    /**
     * The string representation of this server
     * @return The string representation of this server
     */
    @Override
    public String toString() {
        return serverUrl;
    }

    void addOrphanedDocId(long docId) {
        orphanedDocIds.add(docId);
    }

    /**
     * Gets the orphaned docs which are cleaned up during idle connection processing
     * @return The Indesign Document Ids which need to be closed
     */
    public List<Long> getOrphanedDocIds() {
        // Returns the live list itself, so changes made here or by addOrphanedDocId show up in
        // both places.
        return orphanedDocIds;
    }

    /**
     * Run a script
     *
     * Note: This will internally start it's own connection to the Server and is not
     * guaranteed to run on the same indesign session as an open session.
     *
     * @param script The script to run
     * @param arguments Arguments for the script
     * @return a future that will have the result of the script run
     * @throws WebCenterRemoteException WebCenterRemoteException
     */
    public CompletableFuture<InDesignScriptResponse> runScriptAsync(InDesignServerScripts.InDesignScript script, InDesignScriptArgsBuilder arguments, InDesignServerMetric metric)
            throws WebCenterRemoteException {
        // A Supplier cannot throw checked exceptions, so the WebCenterRemoteException declared
        // here surfaces through the future, not from this call. Each run opens and closes its own
        // client.
        return CompletableFuture.supplyAsync(() -> runScript(script, arguments, Optional.empty(), metric), executorService);
    }

    /**
     * Run a script in the context of an indesign server connection.  This will use the DocId to bind the script
     * together.
     *
     * @param connection Connection to use
     * @param script The script to run
     * @param arguments Arguments for the script
     * @return a future that will have the result of the script run
     * @throws WebCenterRemoteException WebCenterRemoteException
     */
    public CompletableFuture<InDesignScriptResponse> runScriptAsync(InDesignServerConnection connection, InDesignServerScripts.InDesignScript script, InDesignScriptArgsBuilder arguments, InDesignServerMetric metric)
            throws WebCenterRemoteException {
        // Runs on the connection's client, which is left open afterwards.
        return CompletableFuture.supplyAsync(() -> runScript(script, arguments, Optional.of(connection), metric), executorService);
    }

    private InDesignScriptResponse runScript(InDesignServerScripts.InDesignScript script, InDesignScriptArgsBuilder arguments, Optional<InDesignServerConnection> connection, InDesignServerMetric metric)
            throws WebCenterRemoteException {
        // Recorded before the run, so failed scripts appear in the history too.
        scriptHistory.push(Pair.of(new Date(), script.name()));
        final String argString = arguments.toString();
        log.log(Level.INFO, () -> "Running script '" + script.getScriptFileName() + "' on '" + getServerUrl() + "' with arguments: " + argString);

        String scriptText = script.getScriptFileName();
        // Remote scripts are sent by file name. All others have their text loaded here and sent
        // instead.
        if (!script.isRemote()) {
            InDesignServerMetric getScriptMetric = metric.startSubMetric("GET_SCRIPT_TEXT");
            scriptText = InDesignServerScripts.getScriptText(script);
            getScriptMetric.stop();
        }


        InDesignServerClient client = null;
        try {
            client = connection.isPresent() ? connection.get().getClient() : InDesignServerClientFactory.createClient(serverUrl);

            connection.ifPresent(c -> c.getWorkspace().dumpScript(script));

            InDesignServerMetric runScriptMetric = metric.startSubMetric("RUN_SCRIPT_" + script.name());
            InDesignScriptResponse response = script.isRemote() ? client.runRemoteScript(scriptText, arguments) : client.runScript(scriptText, arguments);

            runScriptMetric.stop();
            // Tested before the general error check so that a document saved by a newer version
            // gets its own tag. It needs error number 54 and this exact text.
            if (response.getErrorNumber() == 54 && StringUtils.checkForValue(response.getErrorString()) && response.getErrorString().contains(" because it was saved with a newer version,")) {
                throw new WebCenterRemoteException(InDesignServerErrorTag.DOCUMENT_VERSION_MISMATCH, response.getErrorString());
            }
            if (response.getErrorNumber() != 0) {
                // E.g. "Error number: 12. " followed by the server's error text when there is one.
                String message = "Error number: " + response.getErrorNumber() + ". ";
                if (response.getErrorString() != null) {
                    message += response.getErrorString();
                }
                throw new WebCenterRemoteException(InDesignServerErrorTag.SCRIPT_FAILED, "The script '" + script.getScriptFileName() + "' failed with message '" + message + "' on the InDesign Server (" + getServerUrl() + ")");
            }

            log.log(Level.INFO, "Script success");
            return response;
        }
        catch (AxisFault e) {
            // AxisFault is a RemoteException, so this catch must stay above the next one.
            throw new WebCenterRemoteException(errorTagFor(e), "Could not connect to the InDesign SOAP Service for " + getServerUrl(), e);
        }
        catch (RemoteException e) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION, e);
        }
        catch (WebCenterRemoteException e) {
            throw e;
        }
        finally {
            // Only a client created in this call is closed, because a connection's client outlives
            // the call. Close failures are ignored.
            if (client != null && !connection.isPresent()) {
                try {
                    client.close();
                }
                catch (IOException e) {}
            }
        }
    }

    /**
     * Get the details for the Indesign Server
     * @return The details for the Indesign Server
     */
    public InDesignServerSetupDetails.InDesignServerDetails getDetails() {
        InDesignServerSetupDetails.InDesignServerDetails serverDetails = new InDesignServerSetupDetails.InDesignServerDetails();
        serverDetails.setServerUrl(getServerUrl());
        serverDetails.setOrphanedServerDocIds(orphanedDocIds);
        synchronized (connectionClaims) {
            serverDetails.setConnectionLocks(connectionClaims.stream().map(InDesignServerConnection::getId).collect(Collectors.toList()));
        }
        serverDetails.setScriptHistory(scriptHistory);

        return serverDetails;
    }

    public void clearScriptHistory() {
        scriptHistory.clear();
    }

    /**
     * Finds the error tag represented by this remote exception.
     *
     * @param ex
     */
    public static ErrorTag errorTagFor(RemoteException ex) {
        // An unknown host is reported the same way as a refused connection.
        if (ex.getCause() instanceof UnknownHostException) {
            return InDesignServerErrorTag.CONNECTION_REFUSED;
        }

        String message = ex.getMessage();
        if (StringUtils.checkForValue(message)) {
            // Matched ignoring case, with "connection reset" tested first, and timeouts count as
            // refused. Without a message, or with no match, the result is UNKNOWN_EXCEPTION.
            message = message.toLowerCase();
            if (message.contains("connection reset")) {
                return InDesignServerErrorTag.CONNECTION_RESET;
            }
            else if (message.contains("connection refused") || message.contains("timed out")) {
                return InDesignServerErrorTag.CONNECTION_REFUSED;
            }
        }
        return InDesignServerErrorTag.UNKNOWN_EXCEPTION;
    }

}
