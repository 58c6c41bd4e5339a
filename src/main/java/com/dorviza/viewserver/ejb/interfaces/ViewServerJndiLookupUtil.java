/*
 * Builds the WildFly naming client settings for a remote+http provider on localhost port 4444,
 * with the EJB context enabled and a service principal and credentials set. Each call returns a
 * new mutable HashMap, so a caller can change it freely.
 */
package com.dorviza.viewserver.ejb.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the default naming properties for a WildFly naming client context.
 */
class ViewServerJndiLookupUtil {

    public Map<String, String> getDefaultJNDIProperties() {
        final Map<String, String> properties = new HashMap<>();
        properties.put("java.naming.provider.url", "remote+http://localhost:4444");
        properties.put("java.naming.factory.initial", "org.wildfly.naming.client.WildFlyInitialContextFactory");
        properties.put("jboss.naming.client.ejb.context", "true");
        properties.put("java.naming.security.principal", "svcaccount");
        properties.put("java.naming.security.credentials", "PASSWORD_PLACEHOLDER");
        return properties;
    }
}
