package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.context.RequestScoped;
import jakarta.enterprise.inject.Disposes;
import jakarta.enterprise.inject.Produces;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * Provider class to expose {@link AppContext} to Jakarta CDI.
 * Initializes the {@link EjbSetup} which manages the lifecycle of the application context.
 */
@RequestScoped
public class AppContextProvider {
    private static final Logger log = LogMgr.getLogger(AppContextProvider.class);

    /**
     * Kept per request instance so that the disposer releases the connections of the same setup
     * that produced the context.
     */
    private EjbSetup ejbSetup;
    /**
     * Creates a new {@link AppContext} for the current request.
     *
     * @return the {@link AppContext}
     */
    @RequestScoped
    @Produces
    public AppContext getAppContext() {
        try {
            // Any failure after construction releases this setup's connections before rethrowing,
            // so a partly initialized setup is not left holding connections.
            ejbSetup = new EjbSetup();
            ejbSetup.setupEnvironment();
            // the setup's own context: a context bound to the thread belongs to another bean,
            // which may close it before this request ends
            AppContext ctx = ejbSetup.setupWebCenterContextFromContextProvider();
            log.log(Level.FINE,() -> "ContextProvider getAppContext: " + ctx);
            return ctx;
        } catch (NamingException ex) {
            ejbSetup.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        } catch (WebCenterRemoteException e) {
            ejbSetup.releaseConnections();
            throw e;
        } catch (SQLException ex) {
            ejbSetup.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception e) {
            ejbSetup.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Cleans up the {@link AppContext}.
     *
     * @param appContext the {@link AppContext}
     */
    void close(@Disposes AppContext appContext) {
        // Releases the connections of the setup created by getAppContext in this same
        // request-scoped instance.
        ejbSetup.releaseConnections();
        log.log(Level.FINE,()-> "ContextProvider close AppContext: "+appContext);
    }
}
