/*
 * Defines the contract a report engine offers: it builds a report from a ReportBean for a user, or
 * asynchronously with a listener. It also checks a report definition read from a file or stream,
 * lists its parameters and reads its resource bundle.
 */
package com.dorviza.webcenter.reports;

import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.reports.listener.ReportListener;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Extends Serializable, so fields added by an implementation must themselves be serializable for
 * the engine to be serialized.
 */
public interface ReportEngine extends Serializable {

    public ResultBean generateReport(String userIdentity, ReportBean rptBean) throws ReportException;

    public void generateReportAsync(ReportBean rptBean, ReportListener listener);

    /**
     * Validates the Report
     *
     * @throws ReportException
     */
    public boolean validateReport(File rptFile) throws ReportException;

    public boolean validateReport(InputStream rptStream) throws ReportException;

    /**
     * @throws ReportException
     */
    public List<ReportParameter> getReportParameters(WCRFile rptFile) throws ReportException;

    /**
     * @throws ReportException
     */
    public List<ReportParameter> getReportParameters(InputStream rptStream) throws ReportException;

    /**
     * @throws ReportException
     */
    public String getResourceBundle(WCRFile jrxmlFile) throws ReportException;
}
