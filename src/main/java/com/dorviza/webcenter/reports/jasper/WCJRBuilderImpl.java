/*
 * Turns one ReportBean into exported report files with JasperReports. buildReport runs the steps
 * in a fixed order: compileReport resolves the .jrxml path and compiles it, fillReport merges the
 * bean's parameter list with engine and application parameters and fills the report, and
 * printReport hands the filled print to WCJRUtility for export. The report is filled from either
 * an empty data source or the bean's database connection. The bean given to the constructor is the
 * only state, and every step reads from it.
 */
package com.dorviza.webcenter.reports.jasper;

import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.reports.bean.ReportBean;
import com.dorviza.webcenter.reports.bean.ReportParameter;
import com.dorviza.webcenter.reports.bean.ResultBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.log4j.Logger;

/**
 * @description: This class represents Nucleus Jasper Report Build Engine
 * Various APIs of Jasper Report Builder are implemented here
 */

public class WCJRBuilderImpl extends WCJRBuilder {

    static Logger log = Logger.getLogger(WCJRBuilderImpl.class);

    public WCJRBuilderImpl(ReportBean rptBean) {
        super(rptBean);
    }

    /**
     * Loads the report's .jrxml into an editable design without compiling it. A load failure is
     * logged with its stack trace and rethrown as ReportException.
     */
    public JasperDesign getJasperDesign() throws ReportException {
        log.debug("Get Jasper Design");
        try {
            String reportPath = rptBean.getReportPath();
            // A separator is added when the path does not end in one, so "reports" plus
            // "a.jrxml" gives "reports\a.jrxml". A path already using "/" gets "/", otherwise a
            // backslash is added.
            if (!reportPath.endsWith("\\") && !reportPath.endsWith("/")) {
                reportPath += reportPath.indexOf("/") != -1 ? "/" : "\\";
            }
            String file = reportPath + rptBean.getRptMetaFile();

            return JRXmlLoader.load(file);
        } catch (JRException jrEx) {
            log.debug("Error Stack: \n" + WCJRUtility.getStackTrace(jrEx));
            log.info("Error Stack: \n" + WCJRUtility.getStackTrace(jrEx));
            throw new ReportException(jrEx);
        }
    }

    public JasperReport compileReport() throws ReportException {
        String reportPath = rptBean.getReportPath();
        // Uses the same separator rule as getJasperDesign, so both methods resolve the same file;
        // keep the two in step when changing either.
        if (!reportPath.endsWith("\\") && !reportPath.endsWith("/")) {
            reportPath += reportPath.indexOf("/") != -1 ? "/" : "\\";
        }
        String file = reportPath + rptBean.getRptMetaFile();
        // Compilation and its error handling are left to WCJRUtility, and any ReportException it
        // raises passes straight up through buildReport.
        return WCJRUtility.compileReport(file);
    }

    public JasperPrint fillReport(JasperReport jasperReport) throws ReportException {
        log.debug("Filling Report");
        log.debug("ReportBean:\n" + rptBean.toString());
        // The bean's own parameters go in first, so each fixed key put below replaces a report
        // parameter of the same name; for example, a ReportParameter named REPORT_LOCALE is
        // overwritten by rptBean.getLocale().
        Map<String, Object> parameters = generateParameters(rptBean.getParameters());
        // Locale and time zone are put even when null. Every entry below is added only when its
        // value is non-null, which leaves any same-named report parameter in place.
        parameters.put("REPORT_LOCALE", rptBean.getLocale());
        parameters.put("REPORT_TIME_ZONE", rptBean.getTimezone());

        if (rptBean.getReportPath() != null) {
            parameters.put("ROOT_DIR", rptBean.getReportPath());
        }

        if (rptBean.getStyleFile() != null) {
            parameters.put("STYLE_FILE_NAME", rptBean.getStyleFile());
        }

        if (rptBean.getResourceBundle() != null) {
            parameters.put("REPORT_RESOURCE_BUNDLE", rptBean.getResourceBundle());
        }

        if (rptBean.getDbType() != null) {
            parameters.put("DbType", rptBean.getDbType());
        }
        
        if(rptBean.getUserId() != null) {
            parameters.put("REPORT_USER_ID", rptBean.getUserId());
        }
        
        if(rptBean.getUserName() != null) {
            parameters.put("REPORT_USER_NAME", rptBean.getUserName());
        }

        if (rptBean.getThumbnailDir() != null) {
            parameters.put("WCR_THUMBNAIL_DIR", rptBean.getThumbnailDir());
        }

        if (rptBean.getDocumentThumbnailsDir() != null) {
            parameters.put("WCR_DOCUMENT_DIR", rptBean.getDocumentThumbnailsDir());
        }

        if (rptBean.getViewDataDir() != null) {
            parameters.put("WCR_VIEWDATA_DIR", rptBean.getViewDataDir());
        }

        try {
            // A report whose parameters include JR_BEAN_CLASS is filled without a database, using
            // an empty data source; all other reports run their query over the bean's connection.
            if (parameters.containsKey("JR_BEAN_CLASS")) {
                return JasperFillManager.fillReport(jasperReport, parameters, new JREmptyDataSource());
            } else {
                return JasperFillManager.fillReport(jasperReport, parameters, rptBean.getDbConnection());
            }
        } catch (JRException jrEx) {
            throw new ReportException(jrEx);
        }
    }

    public Map<String,String> printReport(JasperPrint jasperPrint) throws ReportException {
        log.debug("Printing Report");
        try {
            return WCJRUtility.doExport(jasperPrint, rptBean);
        } catch (JRException jrEx) {
            throw new ReportException(jrEx);
        }
    }

    /**
     * Static, and returns a new mutable HashMap on each call, which fillReport then adds to; a
     * null or empty list yields an empty map.
     */
    public static Map<String, Object> generateParameters(List<ReportParameter> rptParameters) {
        log.debug("Generating Parameters");
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        if (rptParameters == null || rptParameters.size() == 0) {
            return parameterMap;
        } else {
            for (ReportParameter rptParam : rptParameters) {
                Object value = rptParam.getValue();
                // A parameter's default is used only when its value is null. If both are null, the
                // name is still put with a null value, and with duplicate names the later entry
                // wins.
                if (value == null && rptParam.getDefaultValue() != null) {
                    value = rptParam.getDefaultValue();
                }
                parameterMap.put(rptParam.getName(), value);
            }
            return parameterMap;
        }
    }

    public ResultBean buildReport() throws ReportException {
        log.debug("Started Building report.....");
        ResultBean resBean = new ResultBean();
        JasperReport jasperReport = compileReport();
        JasperPrint jasperPrint = fillReport(jasperReport);
        Map<String, String> fileMap = printReport(jasperPrint);
        // Reached only when compile, fill and export have all succeeded, since each step throws
        // ReportException otherwise, so a returned ResultBean always has reportGenerated set to
        // true.
        resBean.setReportGenerated(true);
        resBean.setOutputFilePath(fileMap);
        log.debug("End Building report.....\n");
        return resBean;
    }
}
