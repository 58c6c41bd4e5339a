package com.dorviza.webcenter.environmentconstants;

import java.io.File;

/**
 * Paths of the environment the server runs in, read from the process environment and the JVM
 * when asked for.
 */
public class EnvProperties {

    /** The CATALINA_HOME environment variable, or null when it is not set. */
    public String getCatalinaHomePath() {
        return System.getenv("CATALINA_HOME");
    }

    /** The Monitor folder two levels above java.home, where the monitoring files are written. */
    public String getMonitoringRoot() {
        return new File(System.getProperty("java.home"), "../../Monitor").getPath();
    }
}
