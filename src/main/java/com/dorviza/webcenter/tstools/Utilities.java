package com.dorviza.webcenter.tstools;

import java.io.File;

/**
 * Checks the troubleshooting tools share.
 */
public final class Utilities {

	private static final long GB = 1024L * 1024L * 1024L;

	/** The free space, in GB, below which a drive is reported BAD when the check names none. */
	private static final long DEFAULT_MINIMUM_FREE_GB = 10L;

	private Utilities() {
	}

	public static Result testStorage(File dir, String driveName) {
		return testStorage(dir, driveName, DEFAULT_MINIMUM_FREE_GB);
	}

	/**
	 * OK when the drive holding dir has at least minimumFreeGB free, BAD when it has less; FAILED
	 * when dir cannot be reached or the drive's size cannot be read.
	 */
	public static Result testStorage(File dir, String driveName, long minimumFreeGB) {
		if (!dir.isDirectory()) {
			return new Result(ResultValue.FAILED, Strings.get(Strings.Key.UTIL_unaccessible, driveName), dir.getAbsolutePath());
		}
		long total = dir.getTotalSpace();
		if (total == 0L) {
			return new Result(ResultValue.FAILED, Strings.get(Strings.Key.UTIL_nodata, driveName), dir.getAbsolutePath());
		}
		long free = dir.getUsableSpace();
		String details = Strings.get(Strings.Key.UTIL_remain, driveName, free / GB, total / GB);
		if (free < minimumFreeGB * GB) {
			return new Result(ResultValue.BAD, Strings.get(Strings.Key.UTIL_less, driveName, minimumFreeGB), details);
		}
		return new Result(ResultValue.OK, Strings.get(Strings.Key.UTIL_more, driveName, minimumFreeGB), details);
	}
}
