/*
 * Lists the installer steps in the order install() runs them, each with a UI label and a flag
 * telling whether the install may be force-killed during that step.
 */
package com.dorviza.webcenter.hotfixui.install;

/** Details of steps being executed during hotfix install. */
public enum HotfixInstallationStep {

    VERIFY("Verify WebCenter Installation", true),
    PREPARE("Prepare hotfix installation", true),
    SHUTDOWNWEBSERVER("Shut down WebCenter Tomcat service", true),
    SHUTDOWNAPPSERVER("Shut down WebCenter JBoss service", true),
    SHUTDOWNTEXTSCRAPER("Wait for text scraper to finish", true),
    /**
     * Force-killing is not marked safe here because server files are being replaced, and undo runs
     * only when an exception is caught.
     */
    INSTALL("Install hotfix", false),
    RUNDB("Rerun database scripts", false),
    CLEANUP("Cleanup temporary files", true);

    public final String label;
    public final boolean safeToForceKillInstall;

    private HotfixInstallationStep(String label, boolean safeToForceKillInstall) {
        this.label = label;
        this.safeToForceKillInstall = safeToForceKillInstall;
    }
}
