/*
 * LogFactory loads implementations via ServiceLoader, and the first one that instantiates serves
 * all its logger requests.
 */
package com.dorviza.webcenter.log;

import java.util.logging.Logger;

/**
 * Provider of loggers
 */
public interface LoggerPovider {
	public Logger getLogger(Class<?> clazz);

	public Logger getLogger(String key);

}
