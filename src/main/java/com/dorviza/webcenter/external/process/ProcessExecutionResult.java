package com.dorviza.webcenter.external.process;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.logging.Logger;

import org.jboss.logmanager.Level;

/**
 * Captures the exit code and the full, trimmed stdout and stderr of a process that has already
 * ended.
 */
public class ProcessExecutionResult {
    private static final Logger logger = LogMgr.getLogger( ProcessExecutionResult.class);
    private final String stdOut;
    private final String stdErr;
    private final int exitCode;

    public ProcessExecutionResult( Process process ) {
        // exitValue() throws IllegalThreadStateException while the process is still running, so
        // build this only after the process has terminated.
        exitCode = process.exitValue();

        // Reads with the platform default charset. Stdout is drained completely before stderr is
        // read.
        try( Reader reader = new InputStreamReader( process.getInputStream())) {
            stdOut = CharStreams.toString( reader ).trim();
        } catch( IOException ioEx ) {
            logger.log( Level.SEVERE, "ProcessExecutionResult unable to convert process std output to a java String", ioEx);
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ProcessExecutionResult unable to convert process std output to a java String", ioEx );
        }

        try( Reader reader  = new InputStreamReader( process.getErrorStream())) {
            stdErr = CharStreams.toString( reader ).trim();
        } catch( IOException ioEx ) {
            logger.log( Level.SEVERE, "ProcessExecutionResult unable to convert process std error to a java String", ioEx);
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ProcessExecutionResult unable to convert process std error to a java String", ioEx );
        }
    }

    public String getOut() { return stdOut; }
    public String getErr() { return stdErr; }
    public int getExitCode() { return exitCode; }
}
