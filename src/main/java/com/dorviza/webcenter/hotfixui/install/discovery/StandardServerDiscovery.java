/*
 * Finds out which WebCenter parts are installed on a Windows machine and controls their services.
 * The install folder is read from the registry on every call, and the other checks look for marker
 * files under it: java.exe for any installation, and the JBoss or Tomcat service executables for
 * the app or web server. Web instances are the webapps subfolders that hold tstools/index.html.
 * Shutdowns poll the Windows service status once a second until it reads STOPPED, while starts
 * only trigger the service.
 */
package com.dorviza.webcenter.hotfixui.install.discovery;

import com.dorviza.webcenter.hotfixui.install.discovery.utils.WcrDbScriptRunner;
import com.dorviza.webcenter.hotfixui.install.discovery.utils.WinProcessWatcher;
import com.dorviza.webcenter.hotfixui.install.discovery.utils.WinRegistry;
import com.dorviza.webcenter.hotfixui.install.discovery.utils.WinServiceHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Normally registry is used to discover what's installed and such.
 */
public class StandardServerDiscovery implements IServerDiscovery {

    private static Logger log = Logger.getLogger(StandardServerDiscovery.class);

    /**
     * Windows service names passed to WinServiceHelper for the web and app server.
     */
    private static final String SERVICE_TOMCAT_NAME = "WebCenter_Tomcat";
    private static final String SERVICE_JBOSS_NAME = "WebCenter_JBoss";

    /**
     * Names of webapps folders that are never treated as web instances.
     */
    private static final String KEY_CHILI = "CHILI";
    private static final String KEY_WebAPI = "WebAPI";
    private static final String KEY_WcrStatic = "wcr-static";

    @Override
    public boolean isFake() {
        return false;
    }

    @Override
    public boolean hasWebCenterInstallation() {
        // A java.exe under the bundled JavaRuntime marks an installation, whichever servers it
        // has.
        File installDir = getInstallLocation();
        if (installDir != null) {
            return new File(installDir, "WebCenter/JavaRuntime/bin/java.exe").exists();
        } else {
            return false;
        }
    }

    @Override
    public boolean isAppServer() {
        // Calls hasWebCenterInstallation first, so the registry is read twice per call.
        if (hasWebCenterInstallation()) {
            File installDir = getInstallLocation();
            if (installDir != null) {
                return new File(installDir, "WebCenter/ApplicationServer/Jboss/bin/wcr_jboss_srv.exe").exists();
            }
        }
        return false;
    }

    @Override
    public boolean isWebServer() {
        if (hasWebCenterInstallation()) {
            File installDir = getInstallLocation();
            if (installDir != null) {
                return new File(installDir, "WebCenter/WebServer/tomcat/bin/wcr_tomcat_srv.exe").exists();
            }
        }
        return false;
    }

    @Override
    public File getInstallLocation() {
        // Any failure gives null, including a missing value, since new File(null) throws
        // NullPointerException inside the try; hasWebCenterInstallation and the server checks test
        // for that null.
        try {
            // -2147483646 is HKEY_LOCAL_MACHINE
            String installDir = WinRegistry.readString(-2147483646, "SOFTWARE\\Artios\\WebCenter\\4.0", "InstallDirPath");
            return new File(installDir);
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public String getWebCenterVersion() {
        if (hasWebCenterInstallation()) {
            try {
                // -2147483646 is HKEY_LOCAL_MACHINE
                String version = WinRegistry.readString(-2147483646, "SOFTWARE\\Artios\\WebCenter\\12.0\\BP", "BaseVersion");
                // The part after the last dot is the build, so "1.2.345" becomes "1.2 build 345";
                // without a dot, the jar fallback below is tried.
                int lastDot = version.lastIndexOf('.');
                if (lastDot != -1) {
                    String actualVersion = version.substring(0, lastDot);
                    String actualBuild = version.substring(lastDot + 1);
                    return actualVersion + " build " + actualBuild;
                }
            } catch (Exception e) {
                // make a second attempt by reading the build properties from the CadX server jar
            }
            // Fallback: the version comes from webcenterbuild.properties inside the CadX server
            // jar, which is looked for only when the app server check passes.
            if (isAppServer()) {
                File CADXjar = new File(getInstallLocation(), "/WebCenter/ApplicationServer/CadXServer/bin/wcr-cadxserver.jar");
                try(ZipFile z = new ZipFile(CADXjar)) {
                    ZipEntry entry = z.getEntry("webcenterbuild.properties");
                    Properties props = new Properties();
                    props.load(z.getInputStream(entry));
                    // replaceAll drops runs of lowercase letters from the build string, e.g.
                    // "1731b" becomes "1731".
                    return props.get("webcenter.verion") + " build " + ((String)props.get("build.string"))
                            .replaceAll("[a-z]+","");
                } catch (IOException e) {
                    // ignore and give up
                }
            }
        }
        return null;
    }

    @Override
    public List<String> getWebInstances() throws IOException {
        // Returns folder names only; an IOException from the walk reaches the caller.
        File tomcatWebApps = new File(getInstallLocation(), "WebCenter/WebServer/tomcat/webapps");
        Path webInstancePath = Paths.get(tomcatWebApps.toURI());
        List<String> instances;
        // Walking to depth 1 yields the webapps folder itself as well as its direct children,
        // which is why the name "webapps" is filtered out along with the three reserved folders.
        // Plain files drop out at the tstools/index.html check.
        try (Stream<Path> walk = Files.walk(webInstancePath, 1)) {
            instances = walk
                .filter(p -> !Objects.equals(p.toFile().getName(), KEY_CHILI)
                    && !Objects.equals(p.toFile().getName(), KEY_WebAPI)
                    && !Objects.equals(p.toFile().getName(), KEY_WcrStatic)
                    && !Objects.equals(p.toFile().getName(), "webapps")
                )
                .filter(p -> new File(p.toFile(), "tstools/index.html").exists())
                .map(p -> p.toFile())
                .map(f -> f.getName())
                .collect(Collectors.toList());
        }
        return instances;
    }

    /**
     * Brings the service to STOPPED from whatever state it is in. A STARTING service is waited on
     * until it leaves that state, a RUNNING one gets a stop request, and then the status is polled
     * every second while it reads STOPPING. If polling sees another state, such as RUNNING after
     * someone restarted the service, control jumps back to the outer loop for another attempt. An
     * already stopped service returns at once, and every status error becomes a
     * DiscoveryException.
     */
    private void shutdownServer(String name, String serviceId) throws DiscoveryException, InterruptedException {
        log.info("[service] Preparing shut down of " + name);
        log.info("[service] Checking status...");
        WinServiceHelper.StatusResponse status = WinServiceHelper.status(serviceId);
        if (status.hasError) {
            log.error("[service] -> an error occurred: " + status.errorMsg);
            throw new DiscoveryException(status.errorMsg);
        }
        // Label for the outer loop, targeted by continue when the service is seen in a state other
        // than STOPPING or STOPPED.
        statusLoop:
        while (status.status != WinServiceHelper.StatusCode.STOPPED) {
            log.info("[service] Service has status " + status.status);
            if (status.status == WinServiceHelper.StatusCode.STARTING) {
                log.info("[service] Waiting till service is started before shutting it down...");
                while (status.status == WinServiceHelper.StatusCode.STARTING) {
                    Thread.sleep(1000);
                    log.info("[service] Checking status...");
                    status = WinServiceHelper.status(serviceId);
                    if (status.hasError) {
                        log.info("[service] -> an error occurred: " + status.errorMsg);
                        throw new DiscoveryException(status.errorMsg);
                    }
                    log.info("[service] Service has status " + status.status);
                }
            }
            if (status.status == WinServiceHelper.StatusCode.RUNNING) {
                log.info("[service] Triggering shut down");
                // A failed stop request is only logged; the following status check decides whether
                // the shutdown goes on.
                WinServiceHelper.Response stopResponse = WinServiceHelper.stop(serviceId);
                if (stopResponse.hasError) {
                    log.info("[service] -> an error occurred, but ignoring: " + stopResponse.errorMsg);
                }
                log.info("[service] Checking status...");
                status = WinServiceHelper.status(serviceId);
                if (status.hasError) {
                    log.info("[service] -> an error occurred: " + status.errorMsg);
                    throw new DiscoveryException(status.errorMsg);
                }
                log.info("[service] Service has status " + status.status);
            }
            // Waits out STOPPING; any state besides STOPPING and STOPPED sends control back to the
            // outer loop.
            while (status.status != WinServiceHelper.StatusCode.STOPPED) {
                if (status.status == WinServiceHelper.StatusCode.STOPPING
                        || status.status == WinServiceHelper.StatusCode.STOPPED) {
                    // wait a while more, then re-request status
                    Thread.sleep(1000);
                    log.info("[service] Checking status...");
                    status = WinServiceHelper.status(serviceId);
                    if (status.hasError) {
                        log.info("[service] -> an error occurred: " + status.errorMsg);
                        throw new DiscoveryException(status.errorMsg);
                    }
                    log.info("[service] Service has status " + status.status);
                } else {
                    // the service has been started again in the meantime; no forcing here.
                    log.info("[service] Trying to shut down " + name + ", but service was seemingly started again by someone... Retrying...");
                    // continue the outer status loop where we give it another attempt to shut it down
                    continue statusLoop;
                }
            }
            log.info("[service] Service shutdown complete...");
        }
    }

    @Override
    public void shutdownWebServer() throws DiscoveryException, InterruptedException {
        shutdownServer("WebCenter Tomcat service", SERVICE_TOMCAT_NAME);
    }

    @Override
    public void shutdownAppServer() throws DiscoveryException, InterruptedException {
        shutdownServer("WebCenter JBoss service", SERVICE_JBOSS_NAME);
    }

    @Override
    public void startWebServer() throws DiscoveryException {
        log.info("[service] Triggering start of WebCenter Tomcat service.");
        // No status polling follows the start request.
        WinServiceHelper.start(SERVICE_TOMCAT_NAME);
    }

    @Override
    public void startAppServer() throws DiscoveryException {
        log.info("[service] Triggering start of WebCenter JBoss service.");
        WinServiceHelper.start(SERVICE_JBOSS_NAME);
    }

    @Override
    public boolean isWebServiceRunning() {
        try {
            WinServiceHelper.StatusResponse status = WinServiceHelper.status(SERVICE_TOMCAT_NAME);
            if (status.hasError) {
                return false;
            } else {
                // Any state but STOPPED, including STARTING and STOPPING, counts as running; a
                // status error or exception counts as not running.
                return (status.status != WinServiceHelper.StatusCode.STOPPED);
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isAppServiceRunning() {
        try {
            WinServiceHelper.StatusResponse status = WinServiceHelper.status(SERVICE_JBOSS_NAME);
            if (status.hasError) {
                return false;
            } else {
                // Same rule as isWebServiceRunning, applied to the JBoss service.
                return (status.status != WinServiceHelper.StatusCode.STOPPED);
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean rerunDbScripts() {
        try {
            // The script runner gets the WebCenter subfolder of the install location; an
            // IOException is logged and reported as false.
            return WcrDbScriptRunner.runDbScripts(new File(getInstallLocation(), "WebCenter"));
        } catch (IOException e) {
            log.error("[service] An error occurred when running the database scripts!", e);
            return false;
        }
    }

    @Override
    public void waitForTextScraper() throws InterruptedException {
        // Delegates the wait to WinProcessWatcher, keyed on the TextScraper.exe process name.
        WinProcessWatcher.waitForProcess("TextScraper.exe");
    }
}
