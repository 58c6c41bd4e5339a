/*
 * Returns the JBoss MBean server located through JBoss's MBeanServerLocator.
 */
package com.dorviza.webcenter.jboss;

import javax.management.MBeanServer;

import org.jboss.mx.util.MBeanServerLocator;

public class JbossMBeanAccess {
    public static MBeanServer getJBossMbeanServer() {
        return MBeanServerLocator.locateJBoss();
    }
}
