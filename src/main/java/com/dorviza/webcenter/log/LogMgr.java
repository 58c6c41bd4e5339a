package com.dorviza.webcenter.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.XMLFormatter;

public class LogMgr{

	public static final int SIMPLE_FORMAT = 1; // logfile in text format
	public static final int XML_FORMAT = 2; // logfile in xml format
	
	private static final String LOGGERKEY = "com.dorviza.webcenter";
	private static int _format = SIMPLE_FORMAT;
	private static String _filename = "c:\\tmp\\webcenterlog.%g.txt";
	private static final String LOG4J_KEY = "WEBCENTER";


	private LogMgr() {
	}

	/**
	 * Initialize the JUL logger with a rotating log file and the given level.
	 * 
	 * @param filename
	 * @param logLevel
	 * @return logger
	*/
	@Deprecated
	public static Logger initialize(String filename, Level logLevel) {
		// Inserts the rotation index %g before the last dot of the file name, e.g. "log.txt" becomes
		// "log.%g.txt" and "app" becomes "app.%g". A null or empty name keeps the previous one.
		if (null != filename && filename.length() > 0){
			setFilename(filename);
		}

		// Every call adds one more FileHandler to this shared logger.
		Logger logger = Logger.getLogger(LOGGERKEY);
		if (null != logLevel){
			logger.setLevel(logLevel);
		}else{
			logger.setLevel(Level.FINER);
		}

		// Any format value other than SIMPLE_FORMAT selects XML output.
		if (SIMPLE_FORMAT == _format) {
			try {
				// Rotates over 5 files of at most 1048576 bytes each; %g becomes the generation 0
				// to 4.
				FileHandler fh = new FileHandler(_filename, 1024 * 1024, 5);
				fh.setFormatter(new SimpleFormatter());
				logger.addHandler(fh);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				FileHandler fh = new FileHandler(_filename, 1024 * 1024, 5);
				fh.setFormatter(new XMLFormatter());
				logger.addHandler(fh);
			} catch (IOException ex) {
				ex.printStackTrace();
			}			
		}		
		
		return logger;
	}
	
	/**
	 * Same %g insertion as initialize, stored statically and used by the next initialize call.
	 */
	public static void setFilename(String filename)
	{
		_filename = filename;
		if (null != _filename && _filename.length() > 0){
			int dotPos = _filename.lastIndexOf(".");
			if (dotPos == -1 || dotPos < Math.max(_filename.lastIndexOf('/'), _filename.lastIndexOf('\\'))){
				_filename = _filename.concat(".%g");
			}else{
				String extension = _filename.substring(dotPos);
				String basename = _filename.substring(0,dotPos);
				_filename = basename.concat(".%g");
				_filename = _filename.concat(extension);
			}
		}
	}

	/**
	 * Only initialize reads this value.
	 */
	public static void setFormat(int format){
		_format = format;
	}


	/**
	 * Retrieve the default Logger
	 * This method is deprecated, it is preferred to use LogMgr.getLogger(Class<?> clazz) or LogMgr.getLogger(String loggername) for better granularity
	 * @return Logger
	*/
	@Deprecated
	public static Logger getLogger() {
		// NoClassDefFoundError means LogFactory or its provider could not load; fall back to the
		// plain JUL logger under LOGGERKEY.
		try{
			return LogFactory.getLogger(LOG4J_KEY);    
		} catch (NoClassDefFoundError e){
			return getHistoricalLogger();
		}
	}

	/**
	 * Retrieve the Logger based on the Class
	 * 
	 * @return Logger
	*/
	public static Logger getLogger(Class<?> clazz){
		try{
			return LogFactory.getLogger(clazz);
		} catch (NoClassDefFoundError e){
			return getHistoricalLogger();
		}
	}	

	/**
	 * Retrieve the Logger based on the provided key
	 * 
	 * @return Logger
	*/
	public static Logger getLogger(String key){
		try{
			return LogFactory.getLogger(key);
		} catch (NoClassDefFoundError e){
			return getHistoricalLogger();
		}
	}

	/**
	 * Get the original JUL Logger, used when the LogFactory is not available.
	 */
	private static Logger getHistoricalLogger(){
		return Logger.getLogger(LOGGERKEY);
	}

}
