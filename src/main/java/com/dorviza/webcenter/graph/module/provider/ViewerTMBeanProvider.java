/*
 * Gives Guice a ViewerTMBean by passing each get call to LocalBeanFinder.find for that class.
 */
package com.dorviza.webcenter.graph.module.provider;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.google.inject.Provider;

public class ViewerTMBeanProvider implements Provider<ViewerTMBean> {

    @Override
    public ViewerTMBean get() {
        return LocalBeanFinder.find(ViewerTMBean.class);
    }
}
