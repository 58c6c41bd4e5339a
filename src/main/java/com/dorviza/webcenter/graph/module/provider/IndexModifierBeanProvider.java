/*
 * Gives Guice an IndexModifierBean by passing each get call to LocalBeanFinder.find for that
 * class.
 */
package com.dorviza.webcenter.graph.module.provider;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.google.inject.Provider;

public class IndexModifierBeanProvider implements Provider<IndexModifierBean> {

    @Override
    public IndexModifierBean get() {
        return LocalBeanFinder.find(IndexModifierBean.class);
    }
}
