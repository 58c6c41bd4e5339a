package com.dorviza.webcenter.reports;

import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.reports.bean.ReportBean;
import com.dorviza.webcenter.reports.bean.ReportParameter;
import com.dorviza.webcenter.reports.bean.ResultBean;
import com.dorviza.webcenter.reports.listener.ReportListener;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * The generic report engine. All engines need to implement this interface
 * 
 */
public interface ReportEngine extends Serializable {

	/** Generate a report based on the report bean and return the output
	 * @param bean input details of the report to be generated
	 * @return ResultBean will contain the output details of the report
	 */ 
	public ResultBean generateReport(ReportBean bean)
			throws ReportException;

	/**
	 * This returns nothing and declares no checked exception, so the result has to reach the
	 * caller through the listener.
	 */
	public void generateReportAsync(ReportBean bean, ReportListener listener);

	/**
	 * @param inputStream
	 * @return true if report template is good, false otherwise
	 * @throws ReportException
	 */
	public boolean validateReport(InputStream inputStream) throws ReportException;
	
	/**
	 * @param rptmeta
	 * @return true if report template is good, false otherwise
	 * @throws ReportException
	 */
	public boolean validateReport(String rptmeta) throws ReportException;
	
	/** 
	 * @param rptmeta
	 * @return the report parameters as a list
	 * @throws ReportException
	 */
	public List<ReportParameter> getReportParameters(String rptmeta) throws ReportException;
	
	/**
	 * @param inputStream
	 * @return the report parameters as a list
	 * @throws ReportException
	 */
	public List<ReportParameter> getReportParameters(InputStream inputStream) throws ReportException;
	
	/**
	 * @param name
	 * @return the file containing the resource bundle
	 * @throws ReportException
	 */
	public String getResourceBundle(String name) throws ReportException;
}
