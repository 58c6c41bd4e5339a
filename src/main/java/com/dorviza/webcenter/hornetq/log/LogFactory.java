package com.dorviza.webcenter.hornetq.log;

import java.util.logging.Logger;

/**
 * The loggers of the JMS tunnel, which runs in the approval clients as well as in the server: the
 * JDK's own loggers, named after their class.
 */
public final class LogFactory {

	private LogFactory() {
	}

	public static Logger getLogger(Class<?> owner) {
		return Logger.getLogger(owner.getName());
	}
}
