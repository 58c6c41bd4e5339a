package com.dorviza.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtilsHelper {
	private static final Logger log = LogMgrHelper.getLogger(FileUtilsHelper.class);
	public static final int FILE_WAIT_INTERVAL = 50;

	/**
	 * Waits for a file to appear. Note: polls in a loop, sleeping between checks.
	 * 
	 * @param f
	 *            file to wait for
	 * @param unit
	 *            unit of wait time
	 * @param wait
	 *            maximum amount of time to wait
	 * @return true if the file appeared in the given time or was already available, false otherwise
	 */
	public static boolean waitForFileToAppear(File f, TimeUnit unit, long wait) {
		return waitForFileToAppear(f.toPath(), unit, wait);
	}

	/**
	 * Waits for a file to appear. Note: polls in a loop, sleeping between checks.
	 * 
	 * @param file
	 *            file to wait for
	 * @param unit
	 *            unit of wait time
	 * @param wait
	 *            maximum amount of time to wait
	 * @return true if the file appeared in the given time or was already available, false otherwise
	 */
	public static boolean waitForFileToAppear(Path file, TimeUnit unit, long wait) {
		// Whole 50 ms intervals only, e.g. 1 second gives 20 sleeps; anything under 50 ms gives 0,
		// so only one check.
		long count = unit.toMillis(wait) / FILE_WAIT_INTERVAL;
		boolean result = false;
		long i = 0;
		// The assignment keeps the last existence result, so the file is checked once more after
		// the final sleep, for count + 1 checks in total.
		while (!(result = Files.exists(file)) && i < count) {
			try {
				Thread.sleep(FILE_WAIT_INTERVAL);
				++i;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				log.log(Level.SEVERE, "interupted while waiting for a file to appear", e);
				// Interruption reports false without checking the file again.
				return false;
			}
		}
		if (result) {
			// Counts only sleep time, not time spent in the checks.
			log.log(Level.INFO, "waited for {0} ms, for file to appear: {1}", new Object[] { i * FILE_WAIT_INTERVAL, file });
		} else {
			log.log(Level.WARNING, "waited for {0} ms, but file did not appear: {1}",
                    new Object[] { i * FILE_WAIT_INTERVAL, file });
		}
		return result;
	}

}
