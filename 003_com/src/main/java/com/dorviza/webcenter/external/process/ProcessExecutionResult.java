/*
 * Captures the outcome of a process as its exit code plus its whole standard output and standard
 * error, each trimmed to a string. Everything is read once in the constructor, so the getters only
 * return stored values, and any read failure is logged and rethrown as a WebCenterRemoteException.
 */
package com.dorviza.webcenter.external.process;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessExecutionResult {
    private static final Logger logger = LogMgr.getLogger(ProcessExecutionResult.class);

    private final String stdOut;
    private final String stdErr;
    private final int exitCode;

    /**
     * Process.exitValue throws unless the process has already terminated, so this constructor
     * expects a finished process.
     */
    public ProcessExecutionResult(Process process) {
        this.exitCode = process.exitValue();
        try (final Reader r = new InputStreamReader(process.getInputStream())) {
            // Reads the stream to its end and trims it, so an output of "ok\n" is stored as "ok".
            this.stdOut = CharStreams.toString(r).trim();
        } catch (IOException e) {
            final String message = "ProcessExecutionResult unable to convert process std output to a java String";
            logger.log(Level.SEVERE, message, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, message, e);
        }
        // Standard error is read only after standard output has reached its end.
        try (Reader r = new InputStreamReader(process.getErrorStream())) {
            this.stdErr = CharStreams.toString(r).trim();
        } catch (IOException e) {
            final String message = "ProcessExecutionResult unable to convert process std error to a java String";
            logger.log(Level.SEVERE, message, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, message, e);
        }
    }

    public String getOut() {
        return stdOut;
    }

    public String getErr() {
        return stdErr;
    }

    public int getExitCode() {
        return exitCode;
    }
}
