/*
 * Callback interface whose single method receives a ReportBean.
 */
package com.dorviza.webcenter.reports.listener;

import com.dorviza.webcenter.reports.bean.ReportBean;

public interface ReportListener {
    public void callBack(ReportBean reportBean);
}
