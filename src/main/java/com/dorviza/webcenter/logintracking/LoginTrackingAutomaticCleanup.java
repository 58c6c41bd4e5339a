/*
 * Declares a JNDI-named service that reads and updates automatic login-tracking offload settings,
 * recording the acting username on updates.
 */
package com.dorviza.webcenter.logintracking;

public interface LoginTrackingAutomaticCleanup {
    String JNDI_NAME = "LoginTrackingAutomaticCleanup";

    LoginTrackingAutomatedCleanupPropertiesResponse getAutomaticOffloadingProperties();

    void setAutomaticOffloadProperties( LoginTrackingAutomatedCleanupUpdateRequest request, String username  );
}
