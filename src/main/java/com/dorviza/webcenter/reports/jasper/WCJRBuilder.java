package com.dorviza.webcenter.reports.jasper;

import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.reports.bean.ReportBean;
import com.dorviza.webcenter.reports.bean.ResultBean;

import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;

/**
 * Base for a report pipeline in which buildReport is expected to chain the compile, fill and
 * export steps. The bean is fixed at construction and read by every step, so one builder serves
 * one report request.
 */
public abstract class WCJRBuilder {
    protected ReportBean rptBean;
    
    protected WCJRBuilder(ReportBean rptBean) {
        this.rptBean = rptBean;
    }
    
    /**Get JasperDesign Instance from .jrxml file
     * @return Instance of JasperDesign
     * @throws ReportException
     */
    public abstract JasperDesign getJasperDesign() throws ReportException;
    
    /**Compiles .Jrxml to Compiled JasperReport instance 
     * @return Compiled Jasper Report instance
     * @throws ReportException
     */
    public abstract JasperReport compileReport() throws ReportException;
    
    /**Method to fill/populate report output
     * @param jasperReport 
     * @return Instance of JasperPrint
     * @throws ReportException
     */
    public abstract JasperPrint fillReport(JasperReport jasperReport) throws ReportException;
    
    /** Method to export the filled report into its output files
     * @param jasperPrint
     * @return map of exported files
     * @throws ReportException
     */
    public abstract Map<String,String> printReport(JasperPrint jasperPrint) throws ReportException;
    
    /**Build report for given parameters and return result using
     * ResultBean from build layer
     * @return ResultBean (Build Layer Result Object)
     */
    public abstract ResultBean buildReport() throws ReportException;
}
