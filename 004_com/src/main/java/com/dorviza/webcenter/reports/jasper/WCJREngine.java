package com.dorviza.webcenter.reports.jasper;

import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.reports.ReportBean;
import com.dorviza.webcenter.reports.ReportEngine;
import com.dorviza.webcenter.reports.ReportParameter;
import com.dorviza.webcenter.reports.ResultBean;
import com.dorviza.webcenter.reports.listener.ReportListener;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Report engine based on Jasper Reports.
 *
 */
public class WCJREngine implements ReportEngine {

    private static final long serialVersionUID = 1L;


    /**
     * Generates the Report using the specifications specified in the Report Bean.
     */
    @Override
    public ResultBean generateReport(String userIdentity, ReportBean rptBean) throws ReportException {
        // A new builder is created per call, so the engine itself keeps no per-report state
        // between reports.
        WCJRBuilder rptBuilder = new WCJRBuilderImpl(rptBean);
        return rptBuilder.buildReport(userIdentity);
    }

    @Override
    public void generateReportAsync(ReportBean rptBean, ReportListener listener) {
        // Always throws, so asynchronous generation is unavailable with this engine.
        throw new UnsupportedOperationException("Not supported!!!");
    }

    @Override
    public boolean validateReport(File rptFile) throws ReportException {
        // Returns false only for a null compile result. Compile errors propagate as
        // ReportException rather than as false.
        if(WCJRUtility.compileReport(rptFile) != null) {
            return true;
        }
        return false;
    }

    /**
     * Get the Report Parameters of the JasperReport Template.
     * @param rptFile The WCRFile of the Report.
     * @return List
     */
    @Override
    public List<ReportParameter> getReportParameters(WCRFile rptFile) throws ReportException {
        return WCJRUtility.getReportParameters(rptFile);
    }

    @Override
    public boolean validateReport(InputStream rptStream) throws ReportException {
        // The stream variant returns the compile outcome directly as its boolean result.
        return WCJRUtility.compileReport(rptStream);
    }

    /**
     * Get the Report Parameters of the JasperReport Template.
     * @param rptStream The Jasper Report Input Stream.
     * @return List
     */
    @Override
    public List<ReportParameter> getReportParameters(InputStream rptStream) throws ReportException {
        return WCJRUtility.getReportParameters(rptStream);
    }

    /**
     * Gets the Local Resource Bundle if defined for the Report.
     * @param jrxmlFile the WCRFile for the Report.
     * @return String
     */
    @Override
    public String getResourceBundle(WCRFile jrxmlFile) throws ReportException {
        return WCJRUtility.getResourceBundle(jrxmlFile);
    }

}
