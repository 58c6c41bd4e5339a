package com.dorviza.webcenter.external.process;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import org.jboss.logmanager.Level;

/**
 * Captures the full, trimmed stdout and stderr of a process as it runs, and its exit code once it
 * has ended.
 */
public class ProcessExecutionResult {
    private static final Logger logger = LogMgr.getLogger( ProcessExecutionResult.class);
    private final String stdOut;
    private final String stdErr;
    private final int exitCode;

    public ProcessExecutionResult( Process process ) {
        // Reads with the platform default charset. Stderr is drained on a thread of its own while
        // stdout is read, so a running process cannot block on either full pipe.
        final CompletableFuture<String> errOutput = CompletableFuture.supplyAsync(() -> {
            try( Reader reader  = new InputStreamReader( process.getErrorStream())) {
                return CharStreams.toString( reader ).trim();
            } catch( IOException ioEx ) {
                logger.log( Level.SEVERE, "ProcessExecutionResult unable to convert process std error to a java String", ioEx);
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ProcessExecutionResult unable to convert process std error to a java String", ioEx );
            }
        }, Thread.ofVirtual()::start);

        try( Reader reader = new InputStreamReader( process.getInputStream())) {
            stdOut = CharStreams.toString( reader ).trim();
        } catch( IOException ioEx ) {
            logger.log( Level.SEVERE, "ProcessExecutionResult unable to convert process std output to a java String", ioEx);
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ProcessExecutionResult unable to convert process std output to a java String", ioEx );
        }

        stdErr = errOutput.join();
        // Taken once the process has ended, which can be after it closed its output.
        exitCode = process.onExit().join().exitValue();
    }

    public String getOut() { return stdOut; }
    public String getErr() { return stdErr; }
    public int getExitCode() { return exitCode; }
}
