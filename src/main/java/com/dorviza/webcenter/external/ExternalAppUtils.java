/*
 * Decides whether the view server is deployed externally: false when either known deployment
 * archive exists under JBOSS_HOME, otherwise a system property decides.
 */
package com.dorviza.webcenter.external;

import java.io.File;

public class ExternalAppUtils {

    public static boolean isExternallyDeployedViewServer() {
        File f = new File(ExternalApp.JBOSS_HOME + "/server/default/deployments/ViewServer.jar");
        if (f.exists()) {
            return false;
        }
        f = new File(ExternalApp.JBOSS_HOME + "/server/default/deployments/wcr-viewserver-ear.ear");
        if (f.exists()) {
            return false;
        }
        // An unset property gives true; once set, only "true" in any letter case does.
        return  System.getProperty("esko.wcr.ext.viewer.manual") == null ||
                Boolean.getBoolean("esko.wcr.ext.viewer.manual");
    }
}
