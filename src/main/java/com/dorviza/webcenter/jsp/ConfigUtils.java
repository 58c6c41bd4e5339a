package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.ConfigMgrTM;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The configuration the web application hands to the server (ConfigMgrTM.setConfiguration): it is
 * handed on once per server start, and again after resetConfig, when the server was lost.
 */
public class ConfigUtils {

    private static final Logger log = LogMgr.getLogger(ConfigUtils.class);

    private static volatile boolean configInitialized = false;

    private ConfigUtils() {
    }

    /**
     * Hands the configuration to the server unless that was done already; a failure is logged and
     * retried on the next call.
     */
    public static synchronized void initializeConfig() {
        if (configInitialized) {
            return;
        }
        try {
            ConfigMgrTM configMgr = RemoteBeanFinder.find(ConfigMgrTM.class);
            if (configMgr == null) {
                log.log(Level.SEVERE, "Error attempting to lookup EJB (ConfigMgrTM) - Null pointer returned.");
                return;
            }
            configMgr.setConfiguration(ConfigurationMgr.getInstance().getConfigData());
            configInitialized = true;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error trying to hand the configuration to the server", ex);
        }
    }

    /**
     * Makes the next initializeConfig hand the configuration to the server again.
     */
    public static void resetConfig() {
        configInitialized = false;
    }
}
