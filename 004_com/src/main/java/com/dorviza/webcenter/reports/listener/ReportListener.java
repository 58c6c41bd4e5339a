/*
 * Callback contract: implementers receive a ReportBean through callBack.
 */
package com.dorviza.webcenter.reports.listener;

import com.dorviza.webcenter.reports.ReportBean;

public interface ReportListener {

	public void callBack(ReportBean reportBean);
}
