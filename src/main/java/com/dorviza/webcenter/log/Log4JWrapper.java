/*
 * Routes java.util.logging output into log4j. Log4JWrapperProvider hands out one cached
 * Log4JWrapper per logger name and, on its first call, creates a shared single-thread daemon
 * executor. Each wrapper copies its JUL level from the same-named log4j logger when it is built
 * and bypasses JUL handlers. log turns a LogRecord into prefixed text and queues the log4j call on
 * the executor, so callers do not wait for log4j. log relies on that executor, which exists only
 * after some provider getLogger call.
 */
package com.dorviza.webcenter.log;

import java.text.MessageFormat;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.log4j.Level;

class Log4JWrapper extends Logger {
  /**
   * Lock for every read and write of stringMap, since WeakHashMap has no synchronization of its
   * own.
   */
  private static final Object guard = new Object();
  /**
   * Volatile so the unlocked null test in getLogger sees a fully built executor; with one worker,
   * log4j calls run in the order log queued them.
   */
  private static volatile ExecutorService asyncExec = null;
  private static final Object EXEC_GUARD = new Object();

  public static class Log4JWrapperProvider implements LoggerPovider {
    @Override
    public Log4JWrapper getLogger(Class<?> clazz) {
      // Keys on the fully qualified class name, so passing a class or its name string returns the
      // same cached wrapper.
      return getLogger(clazz.getName());
    }

    @Override
    public Log4JWrapper getLogger(String loggerName) {
      // The outer test skips the lock once the executor exists; the inner one keeps two racing
      // first callers from building two pools.
      if (asyncExec == null) {
        synchronized (EXEC_GUARD) {
          if (asyncExec == null) {
            asyncExec = Executors.newFixedThreadPool(1, new ThreadFactory() {
              @Override
              public Thread newThread(Runnable r) {
                // Class.toString adds a "class " prefix, so the thread is named "class
                // com.dorviza.webcenter.log.Log4JWrapper-asyncExec"; being a daemon, it does not
                // hold the JVM open.
                Thread out = new Thread(r, Log4JWrapper.class + "-asyncExec");
                out.setDaemon(true);
                return out;
              }
            });
            // A fixed pool starts its worker on the first submitted task, so this no-op task
            // starts the thread now rather than on the first log call.
            asyncExec.execute(new Runnable() {
              @Override
              public void run() {
              }
            }); //Initalize the executor.
          }
        }
      }
      
      Log4JWrapper out;
      synchronized (guard) {
        out = stringMap.get(loggerName);
      }
      // The second lookup repeats inside the lock because another thread may add the name between
      // the two synchronized blocks.
      if (out == null) {
        synchronized (guard) {
          out = stringMap.get(loggerName);
          if (out == null) {
            out = new Log4JWrapper(loggerName);
            stringMap.put(loggerName, out);
          }
        }
      }
      return out;
    }
  }

  static WeakHashMap<String, Log4JWrapper> stringMap = new WeakHashMap<String, Log4JWrapper>();
  final org.apache.log4j.Logger log;
  final String name;

  /**
   * Converts between JUL and log4j Levels.
   * 
   * @param in JUL version.
   * @return Log4j version
   */
  protected static Level julToLog4jLevel(java.util.logging.Level in) {
    if (java.util.logging.Level.FINEST.equals(in)) {
      return Level.TRACE;
    }
    // FINER shares TRACE with FINEST, so the mapping cannot be reversed: a FINER record comes back
    // as FINEST through log4jToJulLevel.
    if (java.util.logging.Level.FINER.equals(in)) {
      return Level.TRACE;
    }
    if (java.util.logging.Level.FINE.equals(in)) {
      return Level.DEBUG;
    }
    if (java.util.logging.Level.CONFIG.equals(in)) {
      return Level.INFO;
    }
    if (java.util.logging.Level.INFO.equals(in)) {
      return Level.INFO;
    }
    if (java.util.logging.Level.WARNING.equals(in)) {
      return Level.WARN;
    }
    if (java.util.logging.Level.SEVERE.equals(in)) {
      return Level.ERROR;
    }
    if (java.util.logging.Level.ALL.equals(in)) {
      return Level.ALL;
    }
    if (java.util.logging.Level.OFF.equals(in)) {
      return Level.OFF;
    }
    // Any other level, such as a custom JUL Level, falls through to TRACE.
    return Level.TRACE;
  }

  /**
   * Converts between JUL and log4j Levels.
   * 
   * @param in Log4j version.
   * @return JUL version
   */
  protected static java.util.logging.Level log4jToJulLevel(Level in) {
    if (Level.TRACE.equals(in)) {
      return java.util.logging.Level.FINEST;
    }
    if (Level.DEBUG.equals(in)) {
      return java.util.logging.Level.FINE;
    }
    if (Level.INFO.equals(in)) {
      // Log4j INFO becomes CONFIG, one step below JUL INFO, so CONFIG records pass JUL's level
      // check and julToLog4jLevel logs them as INFO.
      return java.util.logging.Level.CONFIG;
    }
    if (Level.WARN.equals(in)) {
      return java.util.logging.Level.WARNING;
    }
    if (Level.ERROR.equals(in)) {
      return java.util.logging.Level.SEVERE;
    }
    if (Level.FATAL.equals(in)) {
      return java.util.logging.Level.SEVERE;
    }
    if (Level.ALL.equals(in)) {
      return java.util.logging.Level.ALL;
    }
    if (Level.OFF.equals(in)) {
      return java.util.logging.Level.OFF;
    }
    return java.util.logging.Level.FINEST;
  }

  /**
   * Creates a new logger.
   * 
   * @param loggerName name of the logger.
   */
  protected Log4JWrapper(String loggerName) {
    super(loggerName, null);
    // Records are not also handed to JUL parent handlers, so a root JUL handler does not print
    // them a second time.
    setUseParentHandlers(false);
    name = loggerName;
    log = org.apache.log4j.Logger.getLogger(loggerName);
    // syncLevel has no other caller, so later log4j level changes do not reach this logger.
    syncLevel();
  }

  /**
   * Skips the base class's isLoggable and filter checks, so a record passed straight to this
   * method is filtered only by log4j.
   */
  @Override
  public void log(final LogRecord lr) {
    // Add some meta data to the message.
      final StringBuilder sb = new StringBuilder();
      // The caller's thread ID is captured here because log4j runs on the worker thread. Example:
      // thread 12, source class a.B under logger a.C, method run, message "x={0}" with parameter 5
      // gives "{12} a.B -> run: x=5".
      sb.append("{").append(lr.getThreadID()).append("}");
      String clazz = lr.getSourceClassName();
      if (clazz != null && clazz.trim().length() > 0 && !clazz.equals(name)) {
        sb.append(" ").append(clazz);
      }
      String method = lr.getSourceMethodName();
      if (method != null && method.trim().length() > 0) {
        sb.append(" -> ").append(method).append(": ");
      }

      String msg = lr.getMessage();
      Object[] params = lr.getParameters();
      // Placeholders are expanded only when parameters exist, so braces in a message without
      // parameters pass through unchanged; with parameters, MessageFormat also treats single
      // quotes as escapes.
      if (msg != null && !msg.isEmpty() && params != null && params.length > 0) {
        msg = MessageFormat.format(msg, params);
      }

      if (msg != null && msg.trim().length() > 0) {
        sb.append(msg);
      }

      // The text and the throwable are fixed before queuing, but the level is read from lr on the
      // worker, after log has returned.
      final Throwable t = lr.getThrown();
      asyncExec.execute(new Runnable() {
        @Override
        public void run() {
          if (t == null) {
            log.log(julToLog4jLevel(lr.getLevel()), sb.toString());
          } else {
            log.log(julToLog4jLevel(lr.getLevel()), sb.toString(), t);
          }
        }
      });
    
  }

  /**
   * The effective level comes from the nearest ancestor logger when this one has none set.
   */
  private void syncLevel() {
    setLevel(log4jToJulLevel(log.getEffectiveLevel()));  
  }	
}
