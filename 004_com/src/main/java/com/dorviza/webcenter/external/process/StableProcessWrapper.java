/*
 * Runs an external command once under a time limit in milliseconds and hands its captured output
 * to an optional callback. start launches the process from the builder made in the constructor,
 * reads its output on a virtual thread, and waits up to the timeout. A process that ends in time
 * goes to the success handler; otherwise it is killed and the result goes to the timeout handler.
 * setWorkingDirectory only takes effect if called before start.
 */
package com.dorviza.webcenter.external.process;

import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.jboss.logmanager.Level;

public class StableProcessWrapper {
    private static final Logger logger = LogMgr.getLogger( StableProcessWrapper.class );
    /**
     * Five seconds, used by the constructor that takes no timeout.
     */
    private static final long DEFAULT_TIMEOUT = 5000L;
    private final ProcessBuilder builder;
    private final long timeout;
    /**
     * Empty when the chosen constructor took no such handler; the result of that outcome is then
     * still collected but passed to nobody.
     */
    private final Optional<SuccessHandler> successHandler;
    private final Optional<TimeoutHandler> timeoutHandler;

    public StableProcessWrapper( final List<String> commands ) {
        this( commands, DEFAULT_TIMEOUT, Optional.empty(), Optional.empty() );
    }

    public StableProcessWrapper( final List<String> commands, final long timeout ) {
        this( commands, timeout, Optional.empty(), Optional.empty() );
    }

    public StableProcessWrapper( final List<String> commands, final long timeout, final SuccessHandler onSuccessHandler ) {
        this( commands, timeout, Optional.of( onSuccessHandler ), Optional.empty() );
    }

    public StableProcessWrapper( final List<String> commands, final long timeout, final TimeoutHandler onTimeoutHandler ) {
        this( commands, timeout, Optional.empty(), Optional.of( onTimeoutHandler ));
    }

    public StableProcessWrapper( final List<String> commands, final long timeout, final SuccessHandler onSuccessHandler, final TimeoutHandler onTimeoutHandler ) {
        this( commands, timeout, Optional.of( onSuccessHandler ), Optional.of( onTimeoutHandler ));
    }

    /**
     * All public constructors end here; because they wrap handlers with Optional.of, a null
     * handler argument throws NullPointerException instead of being treated as absent.
     */
    private StableProcessWrapper( final List<String> commands, final long timeout, final Optional<SuccessHandler> onSuccessHandler, final Optional<TimeoutHandler> onTimeoutHandler ) {
        this.builder = new ProcessBuilder( commands );
        this.timeout = timeout;
        this.successHandler = onSuccessHandler;
        this.timeoutHandler = onTimeoutHandler;
    }

    /**
     * ProcessBuilder treats a null directory as the JVM's current working directory.
     */
    public void setWorkingDirectory( final File file ) {
        this.builder.directory( file );
    }

    /**
     * Blocks the caller until the process has ended and the matching handler has run; an exception
     * thrown by a handler leaves start with it.
     */
    public void start() throws IOException {
        final Process process = builder.start();
        logger.log( Level.INFO, "Starting process: " + process );

        // The output is read on a thread of its own while the process runs, so output larger than
        // the pipe buffer cannot block it.
        final CompletableFuture<ProcessExecutionResult> output = CompletableFuture.supplyAsync( () -> new ProcessExecutionResult( process ), Thread.ofVirtual()::start );

        // Stays false when the wait is interrupted, so an interrupted wait takes the timeout path:
        // the process is destroyed and the timeout handler runs.
        boolean completedBeforeTimeout = false;
        try {
            completedBeforeTimeout = process.waitFor( timeout, TimeUnit.MILLISECONDS );
        } catch (InterruptedException e) {
            logger.log( Level.SEVERE, "StableProcessWrapper::start of process " + process + " was interrupted", e );
        }

        if( !completedBeforeTimeout ) {     // destroy it if it did not reach completion within the timeout...
            destroyProcess( process );
            // Joined only after destroyProcess has waited for the process to end, which closes its
            // pipes and lets the reader finish; the result holds whatever output came before the
            // kill.
            final ProcessExecutionResult result = output.join();
            timeoutHandler.ifPresent( consumer -> consumer.accept( result ));
        } else { // the process 'ultimately' completed
            // waitFor returned true, so the process has exited; the join still waits for the
            // reader to reach the end of both streams.
            final ProcessExecutionResult result = output.join();
            successHandler.ifPresent( consumer -> consumer.accept( result ));
        }
    }

    /**
     * Asks for normal termination first, escalates to destroyForcibly if the process is still
     * alive straight after, then waits with no limit for it to end.
     */
    private void destroyProcess( Process process ) {
        process.destroy();
        // It is possible that destroy() did not terminate the process so check if it is alive
        if( process.isAlive() ) {
            process.destroyForcibly();
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the process may then still be running
            // when the log line is written.
            Thread.currentThread().interrupt();
        }
        logger.log(Level.INFO, "Process: " + process + " has been destroyed");
    }

    /**
     * Two distinct interfaces of the same shape let the constructors be overloaded by handler
     * kind; a bare lambda matches both and needs a cast to pick one.
     */
    @FunctionalInterface
    public interface TimeoutHandler extends Consumer<ProcessExecutionResult> { }
    @FunctionalInterface
    public interface SuccessHandler extends Consumer<ProcessExecutionResult> { }
}
