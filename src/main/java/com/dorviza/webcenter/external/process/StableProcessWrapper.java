package com.dorviza.webcenter.external.process;

import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a process and destroys it when it does not finish within the timeout.
 */
public class StableProcessWrapper {
    private static final Logger logger = LogMgr.getLogger(StableProcessWrapper.class);
    /**
     * Milliseconds, because start waits using TimeUnit.MILLISECONDS.
     */
    private static final long DEFAULT_TIMEOUT = 5000; // 5 seconds

    /**
     *  Fired when the process has exited of its own accord, WITHIN the timeout period
     */
    @FunctionalInterface
    public interface SuccessHandler extends Consumer<ProcessExecutionResult> {
    }

    /**
     * Fired when the process has exceeded the timeout period. The process will be destroyed before this is called,
     * so its exit code and output may be incomplete.
     */
    @FunctionalInterface
    public interface TimeoutHandler extends Consumer<ProcessExecutionResult> {
    }

    private final ProcessBuilder builder;
    private final long timeout;
    private final Optional<SuccessHandler> successHandler;
    private final Optional<TimeoutHandler> timeoutHandler;

    /**
     * Uses DEFAULT_TIMEOUT and no handlers, so the process runs and its output is read but nothing
     * receives the result.
     */
    public StableProcessWrapper(List<String> commands) {
        this(commands, DEFAULT_TIMEOUT);
    }

    public StableProcessWrapper(List<String> commands, long timeout) {
        this(commands, timeout, Optional.empty(), Optional.empty());
    }

    /**
     * Optional.of throws NullPointerException for a null handler, so a handler passed here must
     * not be null.
     */
    public StableProcessWrapper(List<String> commands, long timeout, SuccessHandler onSuccessHandler) {
        this(commands, timeout, Optional.of(onSuccessHandler), Optional.empty());
    }

    public StableProcessWrapper(List<String> commands, long timeout, TimeoutHandler onTimeoutHandler) {
        this(commands, timeout, Optional.empty(), Optional.of(onTimeoutHandler));
    }

    public StableProcessWrapper(List<String> commands, long timeout, SuccessHandler onSuccessHandler,
                                TimeoutHandler onTimeoutHandler) {
        this(commands, timeout, Optional.of(onSuccessHandler), Optional.of(onTimeoutHandler));
    }

    private StableProcessWrapper(List<String> commands, long timeout,
                                 Optional<SuccessHandler> onSuccessHandler,
                                 Optional<TimeoutHandler> onTimeoutHandler) {
        this.builder = new ProcessBuilder(commands);
        this.timeout = timeout;
        this.successHandler = onSuccessHandler;
        this.timeoutHandler = onTimeoutHandler;

    }

    public void setWorkingDirectory(File file) {
        builder.directory(file);
    }

    /**
     * Starts the process, waits up to the timeout and then calls the success or timeout handler.
     * @throws IOException
     */
    public void start() throws IOException {
        // Throws IOException if the process cannot be launched, and in that case no handler is
        // called.
        final Process process = builder.start();

        logger.log(Level.INFO, "Starting process: " + process);

        // The output is read on a thread of its own while the process runs, so output larger than
        // the pipe buffer cannot block it.
        final CompletableFuture<ProcessExecutionResult> output = CompletableFuture.supplyAsync(() -> new ProcessExecutionResult(process), Thread.ofVirtual()::start);

        // Stays false when the wait is interrupted, so an interrupted wait is handled as a timeout
        // and the process is destroyed.
        boolean completedBeforeTimeout = false;
        try {
            completedBeforeTimeout = process.waitFor(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.log(Level.SEVERE, "StableProcessWrapper::start of process " + process + " was interrupted", e);
            Thread.currentThread().interrupt();
        }

        if (!completedBeforeTimeout) {
            destroyProcess(process);

            // The result is complete once the process is destroyed, so its output holds only what
            // was written before that.
            ProcessExecutionResult result = output.join();
            timeoutHandler.ifPresent(t -> t.accept(result));
        } else {
            // The output streams are drained by the reading thread whether or not there is a
            // success handler.
            ProcessExecutionResult result = output.join();
            successHandler.ifPresent(s -> s.accept(result));
        }
    }

    private void destroyProcess(Process process) {
        // A normal termination is requested first, and a forcible one only if the process is still
        // alive right after it.
        process.destroy();
        if (process.isAlive()) {
            process.destroyForcibly();
        }
        boolean interrupted = false;
        while (true) {
            try {
                process.waitFor();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        logger.log(Level.INFO, "Process: " + process + " has been destroyed");
    }
}
