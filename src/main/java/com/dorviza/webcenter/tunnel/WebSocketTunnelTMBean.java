/*
 * Holds one application-wide WebSocket tunnel server, created on first use, and forwards byte
 * payloads to it. Transport calls take the singleton's default read lock, so they can run
 * concurrently. Creation goes through a synchronized method that rechecks the field, so only one
 * server is made. When the container destroys the bean, stop waits for the server's shutdown to
 * finish.
 */
package com.dorviza.webcenter.tunnel;

import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.wstunnel.server.WWSTunnelServer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PreDestroy;
import jakarta.ejb.DependsOn;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

@Singleton(name = "WebSocketTunnelTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
@Lock(LockType.READ)
@Remote(WebSocketTunnelTM.class)
public class WebSocketTunnelTMBean implements WebSocketTunnelTM {
    private static final Logger _logger = LogMgr.getLogger(WebSocketTunnelTMBean.class);
    /**
     * The field is volatile so that the unsynchronized null check in getWebSocketServer sees a
     * server published by start on another thread.
     */
    private volatile WWSTunnelServer server;

    @Lock(LockType.WRITE)
    private synchronized void start() {
        // The field is checked again under the lock, because two callers may both have seen null
        // before either entered start.
        if (server == null) {
            server = WWSTunnelServer.make();
            _logger.log(Level.INFO, "Started WWSTunnelServer");
        }
    }

    @PreDestroy
    public void stop() {
        if (server != null) {
            try {
                // This blocks until the shutdown stage completes. Interruption and shutdown
                // failure are both rethrown as WebCenterRemoteException, and the field keeps its
                // reference.
                server.shutdown().toCompletableFuture().get();
            } catch (InterruptedException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            } catch (ExecutionException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }
    }

    public WWSTunnelServer getWebSocketServer() {
        // Once the server exists, this fast path skips the synchronized start entirely.
        if (server == null) {
            start();
        }
        return server;
    }

    @TrackLog("FINEST")
    public byte[] transport(byte[] data) {
        // The payload is handed over unchanged, and the server's reply is returned as is.
        return getWebSocketServer().transport(data);
    }
}
