/*
 * Registers the session, crawler and workflow engine monitors on the platform MBean server, and
 * removes them again. registerMonitors builds each ObjectName from DOMAIN plus type and name keys,
 * looks up the backing bean with LocalBeanFinder, and records each successful registration in
 * registeredSet. unregisterAll walks that set to remove them. Both public methods use
 * double-checked locking on registerGuard around the static registered flag, so a repeat
 * registerMonitors after success, or a repeat unregisterMonitors, does nothing.
 */
package com.dorviza.webcenter.jmx;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.src.root.AccessControlMgrTMBean;
import com.dorviza.webcenter.wfe.WFEngineStateBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers the monitor MBeans on the platform MBean server as
 * com.dorviza.webcenter:type=Monitor,name=....
 */
public class JMX {

	private static final Logger log = LogMgr.getLogger(JMX.class);
	
	private static final String DOMAIN = "com.dorviza.webcenter";
	
	private static boolean registered = false;
	
	private static Object registerGuard = new Object();
	
	/**
	 * Names registered so far. A name leaves the set only when its removal succeeds, so a failed
	 * removal stays listed for the next attempt.
	 */
	private static final HashSet<ObjectName> registeredSet = new HashSet<ObjectName>();

	public static void registerMonitors() {
		
		if(!registered){
			synchronized (registerGuard) {
				if(!registered){
					
					final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
					
					try {
						
						Hashtable<String, String> properties = new Hashtable<String, String>();
						properties.put("type", "Monitor");
						properties.put("name", "Session");
						ObjectName name = new ObjectName(DOMAIN, properties);
				        mbs.registerMBean(new SessionMonitor(LocalBeanFinder.find(AccessControlMgrTMBean.class)), name);
				        registeredSet.add(name);
				        
						properties = new Hashtable<String, String>();
						properties.put("type", "Monitor");
						properties.put("name", "Cawler");
						name = new ObjectName(DOMAIN, properties);
				        mbs.registerMBean(new CrawlMonitor(LocalBeanFinder.find(CrawlSingleton.class)), name);
				        registeredSet.add(name);
				        
						properties = new Hashtable<String, String>();
						properties.put("type", "Monitor");
						properties.put("name", "WFEngine");
						name = new ObjectName(DOMAIN, properties);
				        mbs.registerMBean(new WFEngineMonitor(LocalBeanFinder.find(WFEngineStateBean.class)), name);
				        registeredSet.add(name);
				        registered = true;
					} catch (Exception e) {
						log.log(Level.SEVERE, "failed to register MBean", e);
						// Rolls back the monitors registered before the failure. registered stays
						// false, so a later call tries all three again.
						unregisterAll(mbs);
					}
				}
			}
		}
	}
	
	public static void unregisterMonitors() {
		if(registered){
			synchronized (registerGuard) {
				if(registered){
					
					final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
					// Cleared before removing, so registerMonitors can run again afterwards even
					// if some removals fail.
					registered = false;
					
					unregisterAll(mbs);
				}
			}
		}
	}
	
	private static void unregisterAll(MBeanServer mbs) {
		// Iterates over a copy because the loop removes entries from registeredSet while it walks
		// it.
		for (final ObjectName name : new ArrayList<ObjectName>(registeredSet)) {
			try {
				mbs.unregisterMBean(name);
				registeredSet.remove(name);
			} catch (Exception e) {
				log.log(Level.SEVERE, "failed to remove MBean", e);
			}
		}
	}

}
