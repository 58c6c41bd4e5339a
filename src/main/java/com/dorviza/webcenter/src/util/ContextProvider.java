/*
 * Produces the request-scoped AppContext for CDI injection. getAppContext sets up the environment,
 * then the context, through the injected EjbSetup, and returns the context EjbSetup holds. On any
 * failure it releases EjbSetup's connections before throwing a WebCenterRemoteException. When the
 * request scope ends, close releases them again.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.enterprise.context.RequestScoped;
import jakarta.enterprise.inject.Disposes;
import jakarta.enterprise.inject.Produces;
import jakarta.inject.Inject;
import javax.naming.NamingException;

/**
 * WebCenter app context provider
 */
@RequestScoped
public class ContextProvider {

    private static final Logger log = LogMgr.getLogger(ContextProvider.class);

    @Inject
    private EjbSetup ejbSetup;

    @RequestScoped
    @Produces
    public AppContext getAppContext() {

        try {
            ejbSetup.setupEnvironment();
            ejbSetup.setupWebCenterContextFromContextProvider();
            AppContext ctx = ejbSetup.getWebCenterContext();

            log.log(Level.FINE, () -> "ContextProvider getAppContext: " + ctx);

            return ctx;
        } catch (NamingException ex) {
            log.log(Level.SEVERE, ex, () -> "Error when setup environment : " + ex.getMessage());
            ejbSetup.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        } catch (
                WebCenterRemoteException ex) {
            ejbSetup.releaseConnections();
            throw ex;
        } catch (SQLException ex) {
            ejbSetup.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            ejbSetup.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

    }

    /**
     * CDI calls this disposer when the request scope ends and the produced AppContext is
     * destroyed.
     */
    void close(@Disposes AppContext appContext) {
        ejbSetup.releaseConnections();
        log.log(Level.FINE, () -> "ContextProvider close AppContext: " + appContext);
    }
}
