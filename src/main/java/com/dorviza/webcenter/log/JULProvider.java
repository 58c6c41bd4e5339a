package com.dorviza.webcenter.log;

import java.util.logging.Logger;

/**
 * Fallback provider of LogFactory when no other LoggerPovider is registered: plain
 * java.util.logging loggers, named after the class or the key.
 */
public class JULProvider implements LoggerPovider {

	public Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	public Logger getLogger(String key) {
		return Logger.getLogger(key);
	}

}
