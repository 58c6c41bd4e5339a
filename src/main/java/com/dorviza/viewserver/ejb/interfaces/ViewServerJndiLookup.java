package com.dorviza.viewserver.ejb.interfaces;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.environmentconstants.EnvProperties;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.viewer.ImageTMProxy;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * A lookup class for the view server that can take two forms. 1: a remote lookup so that we have disconnected view server.
 * Any request will end up looking it up on the disconnected view server. 2: or an internal loopback lookup so that everything
 * gets handled locally on a single machine.
 * <p>
 * This class will determine which lookup will be used based on the existence of CATALINA_HOME. When it is set
 * {@link ViewServerRemoteLookup} will be used. If not set we are looking up locally via {@link ViewServerLoopbackLookup}
 */
public abstract class ViewServerJndiLookup {

    private static final Logger _logger = LogMgr.getLogger(ViewServerJndiLookup.class);

    /**
     * Boolean.getBoolean is true only when the property equals "true", ignoring case. Any other
     * value, or no value, means false.
     */
    public static final boolean IS_EXTERNAL_DEPLOYMENT = Boolean.getBoolean("com.dorviza.webcenter.viewserver.external");

    /**
     * Kept as a string because it is substituted into provider URLs. It defaults to 14444 when the
     * property is unset or is not an integer.
     */
    protected static final String EXTERNAL_PORT = "" + Integer.getInteger("esko.wcr.viewserver.port", 14444);

    private static volatile ViewServerJndiLookup instance = null;

    /**
     * Static getter to get a singleton on the {@link ViewServerJndiLookup} that knows which implementation to use.
     */
    public static ViewServerJndiLookup getInstance() {
        // Double-checked locking. The volatile field makes sure other threads see the instance
        // only after it is fully constructed.
        if (instance == null) {
            synchronized (ViewServerJndiLookup.class) {
                try {
                    if (instance == null) {
                        instance = isLoopbackLookup() ? new ViewServerLoopbackLookup() : new ViewServerRemoteLookup();
                    }
                } catch (Exception e) {
                    // A failed construction is only logged, so this call returns null and the next
                    // call tries again.
                    _logger.log(Level.SEVERE, "ViewServerJndiLookup:getInstance", e);
                }
            }
        }
        return instance;
    }

    private static boolean isLoopbackLookup() {
        String catalinaHome = new EnvProperties().getCatalinaHomePath();
        // If CATALINA_HOME has no value, the loopback lookup is used. Any value selects the remote
        // lookup.
        return !StringUtils.checkForValue(catalinaHome);
    }


    /**
     * The viewserver ejb bean, wrapped in an {@link ImageTMProxy} that looks the bean up through {@link #getViewServer()}.
     */
    public final ImageTM getViewServerBean() throws NamingException {
        // The lookup is deferred into the lambda. The NamingException is wrapped there as an
        // unchecked WebCenterRemoteException.
        return new ImageTMProxy(() -> {
            try {
                return getViewServer();
            } catch (NamingException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, e);
            }
        });
    }

    /**
     * This method will be overridden in the individual implementations (child classes) of the ViewServerJndiLookup. It
     * performs the actual lookup of the view server bean.
     */
    public abstract ImageTM getViewServer() throws NamingException;
}
