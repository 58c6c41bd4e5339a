package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.reports.bean.ReportParameter;
import com.dorviza.webcenter.reports.bean.ReportParameterValueXml;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

/**
 * Session Bean Remote Interface.
 * 
 */
public interface WcReportMgrTM
{
/**
 * Both runReport overloads return a String. One runs an unsaved output setup with explicit
 * parameter values; the other runs a saved report by id. Each also takes a project id and an
 * output locale.
 */
String STREAMER_SERVLET_NAME = "TempImageStreamer.wcr";

public static final String JNDI_NAME = "webcenter/ejb/WcReportMgrTM";

/**
 * Runs the given 'unsaved' report with the specified input parameters
 * @param sessionId Administrator's sessionId
 * @param projectId the Id of the project
 */
public String runReport( String sessionId, WcReportOutputSetup inputReportOutputSetup, ReportParameterValueXml inputParameterValues, String projectId, String reportOutputLocale ) throws WebCenterRemoteException;

/**
 * Runs the given 'saved' report with the specified input parameters
 * @param sessionId Administrator's sessionId
 * @param reportId the Id of the report to run  
 * @param projectId the Id of the project
 */
public String runReport( String sessionId, String reportId, String projectId, String reportOutputLocale ) throws WebCenterRemoteException;

/**
 * Validates the given report's report definition
 * @param sessionId Administrator's sessionId
 */
public boolean validateReportDefinition( String sessionId, WcReport report ) throws WebCenterRemoteException;

/**
 * Validates and saves the given report, returns the saved result 
 * @param sessionId Administrator's sessionId
 */
public WcReport saveValidateDefinition( String sessionId, WcReport report ) throws WebCenterRemoteException;

/**
 * Returns the list of input parameters that are required to run the given report 
 * @param sessionId Administrator's sessionId
 */
public List<ReportParameter> loadReportParameters(String sessionId, WcReport arReport, String sessionLocale) throws WebCenterRemoteException;

}
