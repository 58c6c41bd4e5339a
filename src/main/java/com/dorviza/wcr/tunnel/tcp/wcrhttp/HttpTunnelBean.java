/*
 * Holds every live HTTP tunnel session as a TunnelWrap in a cache keyed by ID. A client calls
 * hello to get an id and challenge, then auth with its answer, then init, then data repeatedly,
 * and finally close. A session unused for DEAD_TUNNEL_S seconds expires, and removing an entry for
 * any reason closes its wrap. The bean is a read-locked singleton, so the cache and tunnel manager
 * are shared by concurrent calls. On shutdown a daemon task keeps invalidating all sessions and
 * closing the tunnel manager.
 */
package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.StringUtils;
import com.dorviza.util.ThreadLocalResources;
import com.dorviza.util.actors.ID;
import com.dorviza.wcr.tunnel.tcp.api.Tunnel;
import com.dorviza.wcr.tunnel.tcp.api.TunnelManger;
import com.dorviza.wcr.tunnel.tcp.impl.Protocol;
import com.dorviza.wcr.tunnel.tcp.impl.TunnelMgrFactory;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.hacks.ResolverHack;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.jms.JMSUserManagerBean;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.io.IOException;
import java.security.Key;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class HttpTunnelBean implements HttpTunnel, ResolverHack.Resolver {

    private final static Logger log = LogMgr.getLogger(HttpTunnelBean.class);

    /**
     * Idle time in seconds before a session expires, read from a system property; default 30.
     */
    private final static int DEAD_TUNNEL_S = Integer.getInteger("esko.wcr.tunnel.deadinterval", 30);

    @EJB private JMSUserManagerBean jmsUserMgrEJB;

    /**
     * Runs up to 10,000 rounds, each closing all sessions and the tunnel manager and then sleeping
     * 10 seconds. An interrupt is logged and the loop goes on. Being a daemon, it does not keep
     * the process alive.
     */
    private final class ShutdownCode implements Runnable, AsyncHelper.ProvidesDeamonInfo {

        public boolean isDeamon() {
            return true;
        }

        public void run() {
            for (int i=0;i < 1000 * 10;i++) {
                log.info("closing all tunnels, iteration " + i);
                wrappers.invalidateAll();
                if (tm != null) {
                    try {
                        log.info("closing tunnel manager");
                        tm.close();
                    } catch (IOException e) {
                        log.log(Level.SEVERE, "unexpected issue", e);
                    }
                }
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    log.log(Level.SEVERE, "unexepcted", e);
                }
            }
        }
    }

    /**
     * The cache removes expired entries only during cache activity, so this forced cleanup every
     * 20 seconds closes idle sessions even with no traffic. With the default 30 seconds, an idle
     * session closes between 30 and about 50 seconds after its last use.
     */
    @Schedule(second = "*/20", minute = "*", hour = "*", persistent = false)
    void timeout() {
        wrappers.cleanUp();
    }

    /**
     * Expiry counts from the last access, so every getIfPresent in auth, init and data keeps a
     * session alive. The listener closes the wrap on expiry, invalidate or replacement.
     */
    private final Cache<ID, TunnelWrap> wrappers = CacheBuilder.newBuilder().expireAfterAccess(DEAD_TUNNEL_S, TimeUnit.SECONDS).removalListener(new RemovalListener<ID, TunnelWrap>() {

        public void onRemoval(RemovalNotification<ID, TunnelWrap> notification) {
            notification.getValue().close();
        }
    }).build();
    private final TunnelManger tm;
    private final AsyncHelper.ProvidesShutdown hook;

    /**
     * A failure to create the tunnel manager is rethrown unchecked, so the bean cannot be created
     * without one.
     */
    public HttpTunnelBean() {

        try {
            tm = TunnelMgrFactory.tunnelMananger();
            hook = new AsyncHelper.ProvidesShutdown() {

                public void shutDown() {
                    AsyncHelper.getHelper().startRunnable(new ShutdownCode());
                }
            };
            AsyncHelper.getHelper().addShutDownHookWeak(hook);
        } catch (IOException e) {
            log.log(Level.SEVERE, "failed to init", e);
            throw new RuntimeException(e);
        }
        
    }

    /**
     * The request is rejected if the username is empty, if the client needs HTTP protocol version
     * above 1, or if Protocol.testVersion refuses the tunnel versions. The content length and send
     * window are capped at the HttpProtocol maxima; for example, a client asking for more than
     * MAX_CONTENT_LENGTH gets MAX_CONTENT_LENGTH. The random 4096-byte challenge is stored in the
     * new wrap, which auth later checks against.
     */
    public HttpProtocol.Challenge hello(String username, long httpVersion, long httpMinVersion, long tunnelVersion, long tunnelMinVersion, int maxContentLength, int maxSendWindow) {

        if (!StringUtils.checkForValue(username)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "username is required");
        }

        if (httpMinVersion > 1) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "min http version required : " + httpMinVersion + "; http version supported: " + 1L);
        }

        if (!Protocol.testVersion(tunnelVersion, tunnelMinVersion)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "unsupported tunnel version");
        }

        final JMSBaseObject user = this.jmsUserMgrEJB.loadJMSUser(username);
        final byte[] challengeData = new byte[4096];
        ThreadLocalResources.getLocalSecureRandom().nextBytes(challengeData);
        TunnelWrap tw = new TunnelWrap(tm, user, username, challengeData, Math.min(HttpProtocol.MAX_CONTENT_LENGTH, maxContentLength), Math.min(HttpProtocol.MAX_SEND_WINDOW, maxSendWindow));
        this.wrappers.put(tw.id, tw);
        return new HttpProtocol.Challenge(tw.id, challengeData, 1L, tw.maxContentLenght, tw.maxSendWindow);
    }

    /**
     * An unknown or expired id is logged and gives null rather than a key.
     */
    public Key auth(ID id, byte[] answer) {
        
        TunnelWrap tw = this.wrappers.getIfPresent(id);
        
        if (tw == null) {
            log.log(Level.SEVERE, "tried to authenticate against non existing wrap {0}", id);
            return null;
        }

        return tw.authenticate(answer, this.jmsUserMgrEJB);
    }

    /**
     * Returns false for an unknown or expired id, otherwise the wrap's own init result.
     */
    public boolean init(ID id) {
        
        TunnelWrap tw = this.wrappers.getIfPresent(id);
        
        if (tw == null) {
            log.log(Level.SEVERE, "tried to init non existing wrap {0}", id);
            return false;
        }

        return tw.init();
    }

    /**
     * Invalidating fires the removal listener, which closes the wrap; an unknown id does nothing.
     */
    public void close(ID id) {
        this.wrappers.invalidate(id);
    }

    /**
     * Unlike auth and init, an unknown or expired id here throws IllegalStateException instead of
     * returning a sentinel.
     */
    @TrackLog("FINEST")
    public HttpProtocol.Data data(ID id, HttpProtocol.Data upStream) {
        
        TunnelWrap tw = this.wrappers.getIfPresent(id);
        
        if (tw == null) {
            log.log(Level.SEVERE, "tried to init non existing wrap {0}", id);
            throw new IllegalStateException("tried to init non existing wrap");
        }

        return tw.data(upStream);

    }

    /**
     * Lists the tunnels held by the tunnel manager, independent of the session cache.
     */
    public List<Tunnel> getTunnels() {
        return tm.tunnels();
    }

    public String resolve(String in) {
        return tm.resolveSubString(in);
    }

}
