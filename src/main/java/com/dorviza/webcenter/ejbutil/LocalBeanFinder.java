package com.dorviza.webcenter.ejbutil;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.ejb.JndiObjectFinder;

import jakarta.ejb.Singleton;
import jakarta.ejb.Stateful;
import jakarta.ejb.Stateless;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves no-interface local beans by the name built from the application name and the bean's
 * EJB name (the name its bean annotation gives, else its simple class name).
 */
public class LocalBeanFinder extends JndiObjectFinder {

    private final static Logger log = LogMgr.getLogger(LocalBeanFinder.class);

    public static String EAR;

    final static LocalBeanFinder instance = new LocalBeanFinder();

    static {
        // Fallback application name, used when the JNDI lookup throws or returns null.
        String helper = "wcr-ear";
        String temp = helper;
        try {
            // If this throws, temp keeps the fallback, so EAR is still set below.
            temp = JndiObjectFinder.find(String.class, "java:app/AppName");
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "RuntimeException", e);
        }
        if (temp == null) {
            EAR = helper;
            log.log(Level.SEVERE, "Lookup returned null");
        } else {
            EAR = temp;
        }
    }

    protected static String getName(Class<?> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("clazz can not be null");
        }
        String name;
        try {
            // Example: with EAR "wcr-ear" and class FooBean this yields
            // "wcr-ear/FooBean/no-interface"; two bean classes of one simple name differ in their
            // EJB names, which the container keeps unique.
            name = EAR + "/" + ejbName(clazz) + "/no-interface";
        } catch (SecurityException e) {
            throw new IllegalArgumentException(
                    "JNDI_NAME field in interfaze is not accessable ", e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(
                    "JNDI_NAME field is possibly not static ", e);
        }
        return name;
    }

    private static String ejbName(Class<?> clazz) {
        String name = "";
        if (clazz.isAnnotationPresent(Stateless.class)) {
            name = clazz.getAnnotation(Stateless.class).name();
        } else if (clazz.isAnnotationPresent(Stateful.class)) {
            name = clazz.getAnnotation(Stateful.class).name();
        } else if (clazz.isAnnotationPresent(Singleton.class)) {
            name = clazz.getAnnotation(Singleton.class).name();
        }
        return name.isEmpty() ? clazz.getSimpleName() : name;
    }

    public static <T> T find(Class<T> remoteInterface) {
        return JndiObjectFinder.find(remoteInterface, getName(remoteInterface));
    }

    /**
     * Same name as find(Class), with the retry options handed through to JndiObjectFinder.
     */
    public static <T> T find(Class<T> remoteInterface, int maxTries,
                             long retryDelayMS, boolean reInit) {
        return JndiObjectFinder.find(remoteInterface, maxTries, retryDelayMS, reInit, getName(remoteInterface));
    }

}
