package com.dorviza.webcenter.hotfixui.install.discovery;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Some discovery related functionality.
 */
public interface IServerDiscovery {

    /**
     * @return If this discovery is fake or not
     */
    boolean isFake();

    /**
     * @return If this computer appears to have a WebCenter installation.
     *
     * May check registry, and may check existence of the location + sub
     * folder structures.
     */
    boolean hasWebCenterInstallation();

    /**
     * @return If we have a WebCenter Application server (JBoss) installed
     */
    boolean isAppServer();

    /**
     * @return If we have a WebCenter Web Server (Tomcat) installed
     */
    boolean isWebServer();

    /**
     * @return WebCenter installation location
     */
    File getInstallLocation();

    /**
     * Returns a nicely formatted WebCenter version. E.g.
     * 11.20003 build 1731
     */
    String getWebCenterVersion();

    /**
     * Names of the web instance folders, not full paths. InstructionUtil.locationToFile expands
     * each "WebInstance/" location once per name, so the count here decides how many paths are
     * written. An empty list maps such locations to nothing. The standard implementation reads the
     * disk and may throw IOException; the fake one returns two fixed names.
     */
    List<String> getWebInstances() throws IOException;


    /**
     * Shuts down the WebCenter Tomcat service and everything that's running on it.
     */
    void shutdownWebServer() throws DiscoveryException, InterruptedException;

    /**
     * Shuts down the WebCenter JBoss service and everything that's running on it.
     */
    void shutdownAppServer() throws DiscoveryException, InterruptedException;


    /**
     * Starts the WebCenter Tomcat server service
     */
    void startWebServer() throws DiscoveryException;

    /**
     * Starts the WebCenter JBoss server service
     */
    void startAppServer() throws DiscoveryException;


    /**
     * @return true if the app server service is running
     */
    boolean isAppServiceRunning();

    /**
     * @return true if the web server service is running
     */
    boolean isWebServiceRunning();


    /**
     * Runs the database scripts again.
     *
     * @return true if the scripts ran successfully
     */
    boolean rerunDbScripts();

    /**
     * Waits for the textscraper process to finish (if it's running).
     */
    void waitForTextScraper() throws InterruptedException;
}
