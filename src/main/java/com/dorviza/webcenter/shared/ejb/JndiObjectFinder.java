package com.dorviza.webcenter.shared.ejb;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.ServiceConfigurationError;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.Singleton;
import jakarta.ejb.Stateful;
import jakarta.ejb.Stateless;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks up objects in JNDI through one shared InitialContext, built from jndi.properties on the
 * class path and rebuilt only on request.
 */
public class JndiObjectFinder {

    public static final String JNDI_PROPERTIES = "jndi.properties";
    public static final String JNDI_NAME = "JNDI_NAME";
    private static final Logger log = LogMgr.getLogger(JndiObjectFinder.class);

    /**
     * Package visible so subclasses can read the environment; null until the first getContext
     * call.
     */
    static volatile InitialContext _initialContext = null;
    private static final Object INITIALCONTEXTGUARD = new Object();
    /**
     * Starts at Long.MIN_VALUE so the first timestamp check always passes.
     */
    private static volatile long lastReinit = Long.MIN_VALUE;

    private static InitialContext getContext(boolean reinit) throws NamingException {

        // Taken before the lock so a caller whose request predates a rebuild finished while it
        // waited reuses that context. E.g. two reinit calls at t=100: the first rebuilds and sets
        // lastReinit to 105, the second sees 100 > 105 false.
        long timeStamp = System.currentTimeMillis();
        if (_initialContext == null || reinit) {

            // creating the InitialContext is guarded, like a usual singleton
            synchronized (INITIALCONTEXTGUARD) {
                if (_initialContext == null || reinit) {
                    if (timeStamp > lastReinit) { // avoid multiple reinit here
                        try {
                            Properties jndiProperties = new Properties();
                            // A missing file gives a null stream, so load throws and the catch
                            // falls back to the no-argument InitialContext.
                            try (InputStream jndiStream = JndiObjectFinder.class.getClassLoader().getResourceAsStream(JNDI_PROPERTIES)) {
                                jndiProperties.load(jndiStream);
                            }
                            _initialContext = new InitialContext(jndiProperties);
                        } catch (Exception e) {
                            //this should not happen in normal cases. avoid an exception here.
                            log.logp(Level.WARNING, null, "getContext", "error finding jndi.properties", e);
                            // This fallback can still throw NamingException, which find turns into
                            // ServiceConfigurationError.
                            _initialContext = new InitialContext();
                        }
                        lastReinit = System.currentTimeMillis();
                    }
                }
            }
        }

        return _initialContext;
    }
    
    /**
     * see {@link JndiObjectFinder#find(Class, int, long, boolean, String)}
     */
    public static <T> T find(final Class<T> remoteInterface,  String name) {
        // One try, no delay, no reinit; null when the lookup fails.
        return find(remoteInterface, 1, 0l, false, name);
    }

    /**
     * look up a bean in the jndi, cast it to specified remote interface and return it. If it cannot find it,
     * a null is returned
     * 
     * @param remoteInterface the interface the object should be cast to
     * @param maxTries max numbers of tries to find the object in the context
     * @param retryDelayMS amount of millisecond retries are delayed if object cannot be found
     * @param reInit reinit the jndi naming service (discard the current and create a new naming context)
     * @param jndiName the bean ref/name used as lookup in jndi
     * @return the object found mapped to the specified remote interface, or null.
     */
    public static <T> T find(final Class<T> remoteInterface, final int maxTries, final long retryDelayMS, final boolean reInit, String jndiName) {
        return find(remoteInterface, maxTries, retryDelayMS, reInit, jndiName, false);
    }

    /**
     * A context that cannot be created is always thrown as ServiceConfigurationError, whatever
     * throwException says. With maxTries of 0 or less no lookup runs and the result is null, or a
     * RuntimeException with a null cause.
     */
    public static <T> T find(final Class<T> remoteInterface, final int maxTries, final long retryDelayMS, final boolean reInit, String jndiName, final boolean throwException) {
        InitialContext localInitialContext;
        Exception lastException;
        try {
            localInitialContext = getContext(reInit);
            lastException = null;
        } catch (NamingException e) {
            throw new ServiceConfigurationError("Faulty naming configuration", e);
        }
        // Tries after the first sleep retryDelayMS first; an interrupt keeps the thread's
        // interrupt flag and ends the retries.
        for (int i = 0; i < maxTries; i++) {
            boolean isRetry = i > 0;
            if (isRetry) {
                log.logp(Level.SEVERE, null, "find", "JNDI lookup (" + jndiName + ") failed: retry " + i);
                try {
                    log.logp(Level.FINE, null, "find", "retry sleep");
                    Thread.sleep(retryDelayMS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }

            }
            // A null result or a wrong type counts as a failed try like a naming error;
            // lastException keeps only the latest cause.
            try {
                Object bean = localInitialContext.lookup(jndiName);
                if (bean == null) {
                    String msg = "jndi lookup returned null";
                    log.logp(Level.SEVERE, null, "find", msg);
                    lastException = new NamingException(msg);
                    continue;
                }
                // Checks the runtime class, so the cast below cannot fail.
                if (!remoteInterface.isAssignableFrom(bean.getClass())) {
                    String msg = "jndi returned object is not of correct type, but of type: " + bean.getClass();
                    log.logp(Level.SEVERE, null, "find", msg);
                    lastException = new ClassCastException(msg);
                    continue;
                }
                T out = remoteInterface.cast(bean);

                return out;
            } catch (NamingException e) {
                log.logp(Level.SEVERE, null, "find", "naming exception", e);
                lastException = e;
            }
        }
        if (throwException) {
            throw new RuntimeException("failed to find bean", lastException);
        }
        return null;
    }
    
    /**
     * Unwraps the cause so callers get ClassCastException or NamingException; other runtime
     * exceptions pass through unchanged.
     */
    public static <T> T findException(final Class<T> remoteInterface,  String name) throws ClassCastException, NamingException{
        try {
            return find(remoteInterface, 1, 0l, false, name, true);
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                if (cause instanceof ClassCastException) {
                    throw (ClassCastException)cause;
                } else if (cause instanceof NamingException) {
                    throw (NamingException)cause;
                }
            }
            throw e;
        }
    }

    /**
     * An interface must declare a public static String JNDI_NAME field. For a class, the name
     * comes from the first of Stateless, Stateful and Singleton present. An empty name, the
     * annotations' default, falls back to the simple class name.
     */
    protected static String getBeanName(Class<?> clazz) throws SecurityException,
            IllegalArgumentException, IllegalAccessException {

        if (clazz.isInterface()) {
            try {
                Field field = clazz.getField(JNDI_NAME);
                return (String) field.get(null);
            } catch (NoSuchFieldException e) {
                log.log(Level.SEVERE,
                        "JndiObjectFinder:getBeanName - The bean interface used for lookup doesn't have the mandatory " + JNDI_NAME + " property set. Make sure to set this field", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "The specified bean interface does not have mandatory property " + JNDI_NAME + " set", e);
            }
        }

        String beanName = null;
        if (clazz.getAnnotation(Stateless.class) != null) {
            beanName = clazz.getAnnotation(Stateless.class).name();
        } else if (clazz.getAnnotation(Stateful.class) != null) {
            beanName = clazz.getAnnotation(Stateful.class).name();
        } else if (clazz.getAnnotation(Singleton.class) != null) {
            beanName = clazz.getAnnotation(Singleton.class).name();
        }

        return (StringUtils.checkForValue(beanName))? beanName : clazz.getSimpleName();
    }
}
