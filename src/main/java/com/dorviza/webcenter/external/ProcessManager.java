package com.dorviza.webcenter.external;

import com.dorviza.webcenter.external.io.CopyThread;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps an external process running: starts it through its builder, hands its streams to the IO
 * handler and starts it again when it ends, until {@link #shutdown()}.
 */
public class ProcessManager implements Runnable {

	private static final int DEFAULT_RESTART_DELAY = 5;

	/**
	 * Connects the streams of a started process; the returned copiers are started by the manager.
	 */
	public interface ProcessIOHandler {
		CopyThread[] handle(ProcessWrapper pw);
	}

	private final WrappingJavaProcBuilder builder;
	private final Logger logger;
	private final int restartDelay;
	private final ProcessIOHandler ioHandler;

	private volatile boolean running = true;
	private ProcessWrapper current;

	/**
	 * @param restartDelay seconds to wait before a process that ended is started again
	 */
	public ProcessManager(WrappingJavaProcBuilder builder, Logger logger, int restartDelay,
			ProcessIOHandler ioHandler) {
		this.builder = builder;
		this.logger = logger;
		this.restartDelay = restartDelay;
		this.ioHandler = ioHandler;
	}

	public ProcessManager(WrappingJavaProcBuilder builder, ProcessIOHandler ioHandler) {
		this(builder, builder.getLogger(), DEFAULT_RESTART_DELAY, ioHandler);
	}

	@Override
	public void run() {
		while (running) {
			ProcessWrapper pw;
			CopyThread[] copiers;
			synchronized (this) {
				if (!running) {
					break;
				}
				try {
					pw = builder.start();
				} catch (IOException e) {
					logger.log(Level.SEVERE, "cannot start external process", e);
					pw = null;
				}
				current = pw;
			}
			if (pw != null) {
				copiers = ioHandler.handle(pw);
				for (CopyThread copier : copiers) {
					if (copier != null) {
						copier.start();
					}
				}
				try {
					int exit = pw.waitFor();
					logger.info("external process ended with " + exit);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					shutdown();
				}
				for (CopyThread copier : copiers) {
					if (copier != null) {
						copier.stopCopying();
					}
				}
			}
			if (running) {
				try {
					TimeUnit.SECONDS.sleep(restartDelay);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					shutdown();
				}
			}
		}
	}

	/**
	 * Stops the restarts and ends the running process: a {@link ManagedProcess} is asked to exit,
	 * any other is destroyed, as is a managed one that refuses.
	 */
	public void shutdown() {
		ProcessWrapper pw;
		synchronized (this) {
			running = false;
			pw = current;
		}
		if (pw != null && pw.isAlive()) {
			if (!(pw instanceof ManagedProcess) || !((ManagedProcess) pw).exit()) {
				pw.destroy();
			}
		}
	}
}
