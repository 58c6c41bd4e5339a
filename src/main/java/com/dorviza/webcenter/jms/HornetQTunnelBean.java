/*
 * Keeps one table of authenticated tunnel connections, each an in-VM channel client, shared by the
 * whole deployment. createConnection checks the caller's credentials through
 * JMSUserManagerBean.CheckJMSUser, connects a new client and files it under a fresh key. readWrite
 * looks that key up and passes bytes through the client, and close removes it. Every removal from
 * the table closes the client through the cache's removal listener, whether it comes from close,
 * from 60 seconds without access, or from clearing at shutdown. Calls run concurrently under the
 * class-level READ lock, while createConnection takes the WRITE lock.
 */
package com.dorviza.webcenter.jms;

import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.hornetq.tunnel.ServerInVMChannelClient;
import com.dorviza.webcenter.hornetq.tunnel.WCRTunnelManager;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * to be used as a singleton and created only once per deployment, this bean is
 * responsible what clients to connect and disconnect in the in-VM channel
 * server.
 *
 * a client will disconnect itself explicitly, but this timer-base pulse is
 * present also to disconnect such clients, which did not, for any reason.
 */
@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class HornetQTunnelBean implements HornetQTunnel {

    private static final Logger log = LogMgr.getLogger(HornetQTunnelBean.class);

    /**
     * This is both the idle time after which a connection expires and the timer period, so an idle
     * client is closed no later than about 120 seconds after its last access.
     */
    private static final long CONNECTION_REMOVAL_TIMOUT_SECONDS = 60L;
    private static final int CACHE_CONCURRENCY = 10;

    private static final String BIND = "org.hornetq";

    @Resource
    private TimerService timerService;
    @EJB
    private JMSUserManagerBean jmsUserMgrEJB;

    /**
     * Keys are the connection IDs handed to callers. The listener runs for every kind of removal,
     * so code that drops an entry never closes the client itself.
     */
    private final Cache<String, ServerInVMChannelClient> table
            = CacheBuilder.newBuilder().
            expireAfterAccess(CONNECTION_REMOVAL_TIMOUT_SECONDS, TimeUnit.SECONDS).
            concurrencyLevel(CACHE_CONCURRENCY).
            removalListener(
                    new RemovalListener<String, ServerInVMChannelClient>() {
                        @Override
                        public void onRemoval(
                                final RemovalNotification<String, ServerInVMChannelClient> o) {
                            String key = o.getKey();
                            ServerInVMChannelClient sivcc = o.getValue();
                            log.fine("closing tunnel: " + key);
                            sivcc.close();
                            log.info("closed tunnel: " + key);
                        }
                    }).
            build();

    @PostConstruct
    private void init() {
        // non-persistent timer: no need to recover active connections
        timerService.createIntervalTimer(CONNECTION_REMOVAL_TIMOUT_SECONDS * 1000L,
                CONNECTION_REMOVAL_TIMOUT_SECONDS * 1000L, new TimerConfig(null, false));
    }

    @Lock(LockType.WRITE)
    @Override
    public String createConnection(final String clientID) {
        log.finest("creation request received, input: " + clientID);
        // in[0] is the user name and in[1] the password part, and both go to checkuser. A failed
        // check returns null with nothing stored.
        String[] in = WCRTunnelManager.id2UsernamePass(clientID);
        String user = in[0], passHash = in[1];
        if(!checkuser(user, passHash))
            return null;
        // look for uniqueness
        String key;
        // Keys have the form user:UUID, for example u1:<uuid>, and the loop redraws on a clash.
        // The WRITE lock stops another creation from taking the same key between this check and
        // the put.
        do {
           key = user + ":" + UUID.randomUUID().toString();
        } while(table.asMap().containsKey(key));
        ServerInVMChannelClient sivcc = new ServerInVMChannelClient(BIND, key);
        try {
            sivcc.connect();
        } catch (IOException e) {
            log.log(Level.SEVERE, "ex", e);
            return null;
        }
        // The client is stored only after connect succeeds, so a failed connect leaves no entry.
        table.put(key, sivcc);
        log.info("connection created: " + key);
        return key;
    }

    @TrackLog("FINEST")
    @Override
    public byte[] readWrite(final String serverConnectionID,
            final byte[] upStream) {
        log.finest(serverConnectionID);
        try {
            // A lookup through asMap counts as an access, so each readWrite restarts the 60-second
            // idle clock.
            ServerInVMChannelClient sivcc = table.asMap().get(
                    serverConnectionID);
            if (sivcc == null) {
                log.warning("connection not found: " + serverConnectionID);
                return null;
            }
            byte[] out = sivcc.readWrite(upStream);
            log.finer("successful readwrite: " + serverConnectionID);
            return out;
        } catch (Exception e) {
            log.log(Level.SEVERE, "ex", e);
            // Any failure drops the connection, which also closes it. The caller gets null, just
            // as for an unknown ID.
            close(serverConnectionID);
            return null;
        }
    }

    @Timeout
    private void pulse() {
        log.finest("pulse");
        // Otherwise the cache applies expiry only during its own reads and writes, so without this
        // call an idle client would stay open while no calls arrive.
        table.cleanUp();
    }

    @PreDestroy
    private void uninit() {
        log.finest("start close" + toString());
        // clearing the map calls the removal listener for every entry
        table.asMap().clear();
        log.info("successful");
    }

    @Override
    public void close(final String serverConnectionID) {
        log.fine("try to close tunnel: " + serverConnectionID);
        // Removing an unknown or already expired ID does nothing.
        table.asMap().remove(serverConnectionID);
    }

    @Override
    public String check(final String clientID) {
        String[] in = WCRTunnelManager.id2UsernamePass(clientID);
        if(!checkuser(in[0], in[1]))
            return null;
        // Rebuilds an ID from the same two parts, passing in[1] first and in[0] second. Returns
        // null when the credentials fail.
        return WCRTunnelManager.usernamePass2ID(in[1], in[0]);
    }

    /**
     * Exceptions from the user check are logged and count as a failed check, so callers only see
     * true or false.
     */
    private boolean checkuser(final String user, final String passHash) {
        JMSBaseObject base = new JMSBaseObject();
        base.setUserID(user);
        base.setPassword(passHash);
        try {
            if(jmsUserMgrEJB.CheckJMSUser(base))
                return true;
            log.log(Level.SEVERE, "Illegal access attempt by approval client user " + user);
            return false;
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, "", e);
            return false;
        }
    }
}
