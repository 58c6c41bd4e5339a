/*
 * Singleton timer bean that drives InDesign server upkeep: every 30 seconds it checks the
 * connection pool and every 30 minutes it cleans up servers, each time finding
 * InDesignServerTMBean through LocalBeanFinder and delegating to it. The READ lock lets both
 * timers run at the same time, and because the timers are not persistent they are not kept across
 * server restarts.
 */
package com.dorviza.webcenter.src.root.indesign;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Scheduler to manage InDesign servers.
 */

@Singleton(name = InDesignServerSchedulerBean.JNDI_NAME)
@LocalBean
@Lock(LockType.READ)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class InDesignServerSchedulerBean {

	/** JNDI name for this bean. */
	public static final String JNDI_NAME = "InDesignServerSchedulerBean";

    /**
     * Check connection pool
     */
    @Schedule(second="*/30", minute="*", hour="*", persistent=false)
    public void checkConnectionPool() {
        final InDesignServerTMBean inDesignServerTMBean = LocalBeanFinder.find(InDesignServerTMBean.class);
        inDesignServerTMBean.checkConnectionPool();
    }

    /**
     * Clean up servers.
     */
    @Schedule(minute="*/30", hour="*", persistent=false)
    public void cleanupServers() {
        final InDesignServerTMBean inDesignServerTMBean = LocalBeanFinder.find(InDesignServerTMBean.class);
        inDesignServerTMBean.cleanupServers();
    }

}
