package com.dorviza.webcenter.reports.jasper;

import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.reports.ReportBean;
import com.dorviza.webcenter.reports.ResultBean;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;

/**
 * The steps of one report run over a single ReportBean are compile, fill once per document, and
 * then print all filled reports together. buildReport drives them in that order.
 */
public abstract class WCJRBuilder {
	
	/**
	 * Filling can overwrite parameter values in this bean, so the bean should not be shared with a
	 * concurrent run.
	 */
	protected ReportBean rptBean;

    protected WCJRBuilder(ReportBean rptBean) {
        this.rptBean = rptBean;
    }
    
    
    /**
     * Gets the Jasper Design Object for this Report
     * @return
     * @throws ReportException
     */
    public abstract JasperDesign getJasperDesign() throws ReportException;

    /**
     * Compiles the Report
     * @return 
     * @throws ReportException
     */
    public abstract JasperReport compileReport() throws ReportException;

    /**
     *Fills the Report
     * @throws ReportException
     */
    public abstract JasperPrint fillReport(JasperReport jasperReport) throws ReportException;

    /**
     * Prints the Report into a file with the specified format(PDF, Excel etc.)
     * @throws ReportException
     */
    public abstract Map<String, TempFile> printReport(List<JasperPrint> jasperPrintList) throws ReportException;

    public abstract ResultBean buildReport(String userIdentity) throws ReportException;


    
}
