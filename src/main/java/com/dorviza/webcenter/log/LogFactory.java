package com.dorviza.webcenter.log;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Logger;

/**
 * Picks one provider at class load; every getLogger call then delegates to it.
 */
public class LogFactory {
	private static LoggerPovider provider;

	static {
		LoggerPovider helper=null;
		Iterator<LoggerPovider> iter = ServiceLoader.load(LoggerPovider.class, LogFactory.class.getClassLoader())
			.iterator();
		// The first provider that instantiates wins; one whose next() throws an Exception or a
		// ServiceConfigurationError is skipped and the search continues.
		while(iter.hasNext()) {
			try {
				helper = iter.next();
			} catch (Exception | ServiceConfigurationError e) {
				// we should log this, but log is not yet available
				e.printStackTrace();
				continue;
			}
			break;
		}

		if(helper!=null) provider = helper;
		else{
            // No provider found, revert to JUL
            provider = new JULProvider();
        }
	}

	/**
	 * Get a Logger based on the class
	 * 
	 * @param clazz
	 * @return Logger
	 */
	public static Logger getLogger(Class<?> clazz) {
		return provider.getLogger(clazz);
	}

	/**
	 * Get a Logger based on the key
	 * 
	 * @param key
	 * @return Logger
	 */
	public static Logger getLogger(String key) {
		return provider.getLogger(key);
	}

}
