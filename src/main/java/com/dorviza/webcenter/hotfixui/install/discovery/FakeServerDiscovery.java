/*
 * Stands in for a real WebCenter machine. It claims both the app and web server are installed,
 * uses the given folder as the install location, builds the version from the given hotfix and
 * lists two fixed web instance names. Service operations and the database script run only sleep a
 * few seconds, and the services always report as not running. An install flow can therefore run
 * without touching Windows services.
 */
package com.dorviza.webcenter.hotfixui.install.discovery;

import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Can be used to "fake" a WebCenter installation.
 */
public class FakeServerDiscovery implements IServerDiscovery {

    private String fakeInstallLocation;
    private Hotfix hotfix;

    public FakeServerDiscovery(String fakeInstallLocation, Hotfix hotfix) {
        this.fakeInstallLocation = fakeInstallLocation;
        this.hotfix = hotfix;
    }

    @Override
    public boolean isFake() {
        return true;
    }

    @Override
    public boolean hasWebCenterInstallation() {
        return true;
    }

    @Override
    public boolean isAppServer() {
        return true;
    }

    @Override
    public boolean isWebServer() {
        return true;
    }

    @Override
    public File getInstallLocation() {
        return new File(fakeInstallLocation);
    }

    @Override
    public String getWebCenterVersion() {
        // Same "<version> build <number>" shape as the standard discovery returns.
        return hotfix.releasedVersion + " build " + hotfix.getReleaseBuildNumber();
    }

    @Override
    public List<String> getWebInstances() throws IOException {
        return Arrays.asList("WebCenter_Inst", "WebCenter_Inst_2");
    }

    @Override
    public void shutdownWebServer() throws DiscoveryException, InterruptedException {
        // Interruption handling differs by method: shutdowns let InterruptedException escape,
        // starts wrap it in DiscoveryException, and rerunDbScripts and waitForTextScraper swallow
        // it and carry on.
        Thread.sleep(3000);
    }

    @Override
    public void shutdownAppServer() throws DiscoveryException, InterruptedException {
        Thread.sleep(3000);
    }



    @Override
    public void startWebServer()  throws DiscoveryException {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            throw new DiscoveryException("Interrupted...");
        }
    }

    @Override
    public void startAppServer() throws DiscoveryException {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            throw new DiscoveryException("Interrupted...");
        }
    }

    @Override
    public boolean isAppServiceRunning() {
        return false;
    }

    @Override
    public boolean isWebServiceRunning() {
        return false;
    }

    @Override
    public boolean rerunDbScripts() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // swallow
        }
        return true;
    }

    @Override
    public void waitForTextScraper() throws InterruptedException {
        try {
            // Swallowing the exception leaves the thread's interrupt flag cleared, so callers
            // won't see the interruption.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // swallow...
        }
    }
}
