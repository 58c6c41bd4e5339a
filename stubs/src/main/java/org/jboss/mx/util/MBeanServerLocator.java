package org.jboss.mx.util;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/**
 * Stand-in for the legacy JBoss MBean server locator, which no served package holds: only the
 * lookup the code calls. The host (WildFly) registers its MBeans in the platform MBean server, so
 * that is the server returned.
 */
public class MBeanServerLocator {

	public static MBeanServer locateJBoss() {
		return ManagementFactory.getPlatformMBeanServer();
	}
}
