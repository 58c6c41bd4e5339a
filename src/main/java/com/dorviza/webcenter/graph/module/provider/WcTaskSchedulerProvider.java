/*
 * Gives Guice a WcTaskScheduler by passing each get call to LocalBeanFinder.find for that class.
 */
package com.dorviza.webcenter.graph.module.provider;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.google.inject.Provider;

public class WcTaskSchedulerProvider implements Provider<WcTaskScheduler> {

    @Override
    public WcTaskScheduler get() {
        return LocalBeanFinder.find(WcTaskScheduler.class);
    }
}
