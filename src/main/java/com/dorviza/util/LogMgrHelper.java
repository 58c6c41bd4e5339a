package com.dorviza.util;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Logger;

/**
 * Logger look-up for the classes of this package, through the application's {@link LogMgr}.
 */
public final class LogMgrHelper {

	private LogMgrHelper() {
	}

	public static Logger getLogger(Class<?> clazz) {
		return LogMgr.getLogger(clazz);
	}
}
