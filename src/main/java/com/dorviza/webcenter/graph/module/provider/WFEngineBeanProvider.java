/*
 * Gives Guice a WFEngineBean by passing each get call to LocalBeanFinder.find for that class.
 */
package com.dorviza.webcenter.graph.module.provider;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.google.inject.Provider;

public class WFEngineBeanProvider implements Provider<WFEngineBean> {

    @Override
    public WFEngineBean get() {
        return LocalBeanFinder.find(WFEngineBean.class);
    }
}
