/*
 * Logs the phases of an upload run at info level. Each line gives the operation type, user name,
 * file name, project name and milliseconds since the state was created.
 */
package com.dorviza.wcrsdk.v1.handler;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.LoginContext;

import jakarta.inject.Inject;

import java.util.logging.Logger;

public class UploadLogger {

    /**
     * Messages are built lazily through suppliers, so the state is read only when info logging is
     * enabled.
     */
    private static final Logger logger = LogMgr.getLogger(UploadLogger.class);

    @Inject
    private LoginContext loginContext;

    private static final String UPLOAD_TYPE = "Upload";
    private static final String RELINK_TYPE = "Relink";

    /**
     * When the message is built, state.project() throws if no project has been set, so these calls
     * belong after setProject.
     */
    public void logStart(UploadHandlerState state) {
        logger.info(() -> "%s started, %s\t%s\t%s, (%d ms)".formatted(
                state.hasLinkedFile() ? RELINK_TYPE : UPLOAD_TYPE, loginContext.getAco().getUserName(), state.fileName(), state.project().getName(),
                System.currentTimeMillis() - state.startTime()));
    }

    public void logStartPostProcessing(UploadHandlerState state) {
        logger.info(() -> "%s postprocessing, %s\t%s\t%s, (%d ms)".formatted(
                state.hasLinkedFile() ? RELINK_TYPE : UPLOAD_TYPE, loginContext.getAco().getUserName(), state.fileName(), state.project().getName(),
                System.currentTimeMillis() - state.startTime()));
    }


    public void logComplete(UploadHandlerState state) {
        logger.info(() -> "%s completed, %s\t%s\t%s, (%d ms)".formatted(
                state.hasLinkedFile() ? RELINK_TYPE : UPLOAD_TYPE, loginContext.getAco().getUserName(), state.fileName(), state.project().getName(),
                System.currentTimeMillis() - state.startTime()));
    }

    public void logFailed(UploadHandlerState state) {
        // Failures are logged at info level too, with the same fields as the other phases.
        logger.info(() -> "%s terminated unexpectedly, %s\t%s\t%s, (%d ms)".formatted(
                state.hasLinkedFile() ? RELINK_TYPE : UPLOAD_TYPE, loginContext.getAco().getUserName(), state.fileName(), state.project().getName(),
                System.currentTimeMillis() - state.startTime()));
    }
}
