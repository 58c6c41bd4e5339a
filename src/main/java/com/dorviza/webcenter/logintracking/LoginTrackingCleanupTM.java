/*
 * Declares a JNDI-named login-tracking cleanup service: one request type drives both information
 * lookup and scheduling, and progress is tracked by execution uid.
 */
package com.dorviza.webcenter.logintracking;

public interface LoginTrackingCleanupTM {

    String JNDI_NAME = "LoginTrackingCleanupTM";


    LoginTrackingInfoResponse getInformation( LoginTrackingCleanupRequest request );

    LoginTrackingScheduleResponse scheduleCleanup( LoginTrackingCleanupRequest request );

    LoginTrackingCleanupResponse getProgressInformation( String executionUid );

    boolean isRunning();
}
