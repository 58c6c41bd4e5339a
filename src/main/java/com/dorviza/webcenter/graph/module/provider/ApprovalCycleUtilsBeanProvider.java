/*
 * Gives Guice an ApprovalCycleUtilsBean by passing each get call to LocalBeanFinder.find for that
 * class.
 */
package com.dorviza.webcenter.graph.module.provider;

import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.google.inject.Provider;

public class ApprovalCycleUtilsBeanProvider implements Provider<ApprovalCycleUtilsBean> {

    @Override
    public ApprovalCycleUtilsBean get() {
        return LocalBeanFinder.find(ApprovalCycleUtilsBean.class);
    }
}
