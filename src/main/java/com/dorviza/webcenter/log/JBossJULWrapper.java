/*
 * Adapts java.util.logging calls to a JBoss LogManager logger of the same name, so code that asks
 * for a JUL Logger writes into the JBoss log. JBossJULProvider hands out one wrapper per name and
 * records each in two Guava weak maps. Wrappers that callers no longer hold can be collected. A
 * daemon Timer walks the weak-keyed map every 30 seconds and copies each JBoss logger's effective
 * level onto its wrapper. That keeps isLoggable checks in step when the JBoss configuration
 * changes. log() rewrites each record into one prefixed text line before handing it to the JBoss
 * logger.
 */
package com.dorviza.webcenter.log;

import com.dorviza.webcenter.ejb.util.auth.WCRAuthorisationValidator;
import com.google.common.cache.CacheBuilder;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class JBossJULWrapper extends Logger {

  /**
   * Ordered from most to least verbose: detectLevel returns the first one the JBoss logger
   * accepts, which is therefore its finest enabled level.
   */
  private final static Level[] LEVELS = {Level.FINER, Level.FINE,Level.CONFIG, Level.INFO, Level.WARNING, Level.SEVERE };

  public static class JBossJULProvider implements LoggerPovider {
    public Logger getLogger(Class<?> clazz) {
      return getLogger(clazz.getName());
    }
    /**
     * Double-checked creation: the unlocked read serves the common case, and the second read under
     * guard stops two racing threads from each building and registering a wrapper for the same
     * key.
     */
    public Logger getLogger(final String key) {
      JBossJULWrapper out = stringMap.get(key);
      if (out == null) {
        synchronized (guard) { // ensure only 1 instance per key
          out = stringMap.get(key);
          if (out == null) {
            out = new JBossJULWrapper(key);
            stringMap.put(key, out);
            refreshMap.put(out,OBJECT);
          }
        }
      }
      return out;
    }
  }


  /**
   * Placeholder value only; refreshMap is used as a set of live wrappers.
   */
  static private final Object OBJECT = new Object();
  final Logger log;
  final String name;
  private static final Object guard = new Object();
  /**
   * Weak values let an entry vanish once no caller holds the wrapper, after which getLogger builds
   * a fresh one for that name.
   */
  static ConcurrentMap<String, JBossJULWrapper> stringMap = CacheBuilder.newBuilder().weakValues().<String, JBossJULWrapper>build().asMap();
  /**
   * Guava weakKeys compares keys by identity, so each wrapper instance is its own entry and drops
   * out of the 30-second sync once collected.
   */
  static ConcurrentMap<JBossJULWrapper, Object> refreshMap = CacheBuilder.newBuilder().weakKeys().<JBossJULWrapper, Object>build().asMap();

  /**
   * Daemon thread, so the timer never keeps the JVM alive; the first sync runs 30 000 ms after
   * class load and then every 30 000 ms.
   */
  private static Timer timer = new Timer(JBossJULWrapper.class.getName(),true);
  static {
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        syncLevels();
      }
    }, 30*1000l, 30*1000l);
  }
  /**
   * The RuntimeException is caught per logger so one failing wrapper neither skips the rest nor
   * escapes run(), which would cancel the Timer for good.
   */
  private static void syncLevels() {
    for (JBossJULWrapper logger: refreshMap.keySet()) {
      try {
        logger.syncLevel();
      }catch(RuntimeException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * No parent and no parent handlers, so a record reaches output only through log(); syncLevel
   * runs here so the level is right before the first timer tick.
   */
  protected JBossJULWrapper(String name) {
    super(name, null);
    setUseParentHandlers(false);
    this.name = name;
    log = org.jboss.logmanager.Logger.getLogger(name);
    syncLevel();
  }
  /**
   * Builds "{threadId}{authFragment}", then the source class only when it differs from the logger
   * name, then " -> method: ", then the text. Example: thread 12, method run, message "a {0}" with
   * parameter "b" gives "{12}{<fragment>} -> run: a b".
   */
  @Override
  public void log(LogRecord lr) {
    StringBuilder sb = new StringBuilder();
    sb.append("{").append(lr.getThreadID()).append("}");
    sb.append("{").append(WCRAuthorisationValidator.getRegisteredAuthFragment()).append("}");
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
    // MessageFormat runs only when parameters exist, so a parameterless message containing braces
    // or apostrophes is passed through unchanged.
    if (msg != null && !msg.isEmpty() && params != null && params.length > 0 ) {
      msg = MessageFormat.format(msg, params);
    }
    if (msg != null && msg.trim().length() > 0) {
      sb.append(msg);
    }
    Throwable t = lr.getThrown();
    if (t == null) {
      // Source class and method are passed as null because they are already embedded in the text
      // built above.
      log.logp(lr.getLevel(), null,null, sb.toString());
    }else {
      log.logp(lr.getLevel(), null,null, sb.toString(),t);
    }
  }

  private void syncLevel() {
    setLevel(detectLevel());
  }
  /**
   * Example: a JBoss logger at INFO rejects FINEST, FINER, FINE and CONFIG, so INFO is returned;
   * accepting FINEST yields ALL, and rejecting every level yields OFF.
   */
  private Level detectLevel() {
    if (log.isLoggable(Level.FINEST)) {
      return Level.ALL;
    }
    for (Level l: LEVELS) {
      if (log.isLoggable(l)) {
        return l;
      }
    }
    return Level.OFF;
  }
}
