package org.jboss.system.server.jmx;

/**
 * Stand-in for the management interface of the legacy JBoss kernel MBean (jboss.system:type=Server),
 * which no served package holds: only the operation the code calls. AlternateProcWrap reaches the
 * MBean through a javax.management proxy of this interface, so shutdown() invokes the server's own
 * operation of that name.
 */
public interface JMXKernelMBean<K, C> {

	void shutdown();
}
