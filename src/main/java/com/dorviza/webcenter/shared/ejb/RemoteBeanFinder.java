package com.dorviza.webcenter.shared.ejb;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * A utility class primarily used for looking up WebCenter beans that are registered in jndi.
 * 
 * preconditions:
 * Clazz should be assignable to bean
 */

public class RemoteBeanFinder extends JndiObjectFinder {

    final static RemoteBeanFinder instance = new RemoteBeanFinder();

    /**
     * Generates the app/module/bean!interface name to look up the remote bean
     * @param interfaze Interface class for looking up the interface's implementation
     * @return app/module/bean!interface name to look up the remote bean
     */
    protected static String getName(Class<?> interfaze) {
        if (interfaze == null) {
            throw new IllegalArgumentException("interfaze can not be null");
        }
        try {
            // fixed application and ejb module name, bean name from the interface or annotations
            final String appName = "wcr-ear";
            final String moduleName = "wcr-ejb";
            String beanName = getBeanName(interfaze);
            return appName + "/" + moduleName + "/" + beanName + "!" + interfaze.getName();
        } catch (SecurityException e) {
            throw new IllegalArgumentException("JNDI_NAME field in interfaze is not accessable", e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("JNDI_NAME field is possibly not static ", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("JNDI_NAME field is possibly not static ", e);

        }
    }

    /**
     * Single try with no reinit; null when nothing is found.
     */
    public static <T> T find(final Class<T> remoteInterface) {
        return JndiObjectFinder.find(remoteInterface, getName(remoteInterface));
    }

    public static <T> T find(final Class<T> remoteInterface, final int maxTries, final long retryDelayMS, final boolean reInit) {
        return JndiObjectFinder.find(remoteInterface, maxTries, retryDelayMS, reInit, getName(remoteInterface));
    }
    
    public static <T> T findException(final Class<T> remoteInterface) throws ClassCastException, NamingException {
        return JndiObjectFinder.findException(remoteInterface, getName(remoteInterface));
    }
    

    /**
     * @return the hostname and port number of the application server
     * @throws NamingException
     */
    public static String getAppServerHost() throws NamingException {
        String providerURL = _initialContext.getEnvironment().get(Context.PROVIDER_URL).toString();
        return providerURL.replaceAll("http-remoting://", "");
    }
}
