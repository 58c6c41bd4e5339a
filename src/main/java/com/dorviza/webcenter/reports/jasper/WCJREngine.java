/*
 * Implements ReportEngine for JasperReports. generateReport builds a report synchronously through
 * a new WCJRBuilderImpl, while validation, parameter discovery and resource-bundle lookup are
 * delegated to WCJRUtility, from either a file path or a stream. Asynchronous generation is not
 * offered and throws UnsupportedOperationException.
 */
package com.dorviza.webcenter.reports.jasper;

import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.reports.ReportEngine;
import com.dorviza.webcenter.reports.bean.ReportBean;
import com.dorviza.webcenter.reports.bean.ReportParameter;
import com.dorviza.webcenter.reports.bean.ResultBean;
import com.dorviza.webcenter.reports.listener.ReportListener;

import java.io.InputStream;
import java.util.List;

/** 
* @description: This class represents Nucleus Jasper Report Engine, which on calling 
* generateReport Method creates instance of WCJRBuilder to build report for given 
* report Parameters 
*/

public class WCJREngine implements ReportEngine {

    public ResultBean generateReport(ReportBean rptBean) throws ReportException {
        // A new builder is made on each call, so no report state carries over between requests.
        WCJRBuilder rptBuilder = new WCJRBuilderImpl(rptBean);
        return rptBuilder.buildReport();
    }

    public void generateReportAsync(ReportBean rptBean, ReportListener listener) {
        throw new UnsupportedOperationException("Not supported!!!");
    }

    /**
     * A report counts as valid when compiling it returns a non-null report; a ReportException from
     * compilation propagates instead of yielding false.
     */
    public boolean validateReport(String rptFile) throws ReportException {
        if (WCJRUtility.compileReport(rptFile) != null) {
            return true;
        } else {
            return false;
        }
    }

    public List<ReportParameter> getReportParameters(String rptFile) throws ReportException {
        return WCJRUtility.getReportParameters(rptFile);
    }

    /**
     * Unlike the path overload, the stream overload returns WCJRUtility's boolean as it is.
     */
    public boolean validateReport(InputStream rptStream) throws ReportException {
        return WCJRUtility.compileReport(rptStream);
    }

    public List<ReportParameter> getReportParameters(InputStream rptStream) throws ReportException {
        return WCJRUtility.getReportParameters(rptStream);
    }

    public String getResourceBundle(String jrxmlFilePath) throws ReportException {
        return WCJRUtility.getResourceBundle(jrxmlFilePath);
    }

} // WCJREngine
