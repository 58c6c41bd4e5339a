/*
 * Builds a JasperReports report from a ReportBean. buildReport compiles the definition once and
 * reads the documentId and documentVerId parameters, splitting each on " | ". It then fills the
 * compiled report once per id pair, or once if there is at most one id, and exports all filled
 * prints together through WCJRUtility.doExport into a map of temporary files. Before each fill it
 * calls WCJRUtility.getJRDataSourceData with the bean. The ids are handed to each fill by
 * overwriting the values of the bean's own parameter objects, so the bean is changed by a build.
 */
package com.dorviza.webcenter.reports.jasper;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.reports.ReportBean;
import com.dorviza.webcenter.reports.ReportParameter;
import com.dorviza.webcenter.reports.ReportParameterUtil;
import com.dorviza.webcenter.reports.ResultBean;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class WCJRBuilderImpl extends WCJRBuilder {

    /**
     * One logger shared by every instance; the fill and build steps log at FINER.
     */
    static Logger log = LogMgr.getLogger(WCJRBuilderImpl.class);

    public WCJRBuilderImpl(ReportBean rptBean) {
        super(rptBean);
    }

    @Override
    public JasperDesign getJasperDesign() throws ReportException {
        log.log(Level.FINER, "Get Jasper Design");
        JasperDesign jasperDesign;
        try {
            // Loads the JRXML from the definition's absolute path; a JRException is logged with
            // its stack at FINER and INFO, then wrapped in a ReportException.
            jasperDesign = JRXmlLoader.load(this.rptBean.getReportDefinition().getAbsolutePath());
        } catch (JRException jrEx) {
            log.log(Level.FINER,
                    "Error Stack: \n" + WCJRUtility.getStackTrace(jrEx));
            log.log(Level.INFO,
                    "Error Stack: \n" + WCJRUtility.getStackTrace(jrEx));
            throw new ReportException(jrEx);
        }

        return jasperDesign;
    }

    /**
     * Compiles the report definition file of the ReportBean.
     *
     * @return the compiled JasperReport
     * @throws ReportException
     */
    @Override
    public JasperReport compileReport() throws ReportException {
        // buildReport calls this once and reuses the compiled report for every fill, so a compile
        // failure stops the build before any data step or fill runs.
        return WCJRUtility.compileReport(this.rptBean.getReportDefinition().getFile());
    }

    @Override
    public JasperPrint fillReport(JasperReport jasperReport) throws ReportException {

        log.log(Level.FINER, "Filling Report");
        log.log(Level.FINER, "ReportBean:\n" + this.rptBean.toString());

        try {
	       	// The template parameters go in first, so the fixed keys put below replace any
	       	// template parameter of the same name, e.g. one named REPORT_LOCALE.
	       	Map<String, Object> parameters = WCJRBuilderImpl.generateParameters(this.rptBean.getParameters());
	       	
	        parameters.put("REPORT_LOCALE", this.rptBean.getLocale());
	        parameters.put("REPORT_TIME_ZONE", this.rptBean.getTimezone());
	       
	        // The IOException and FileDoesNotExistException caught at the end of this try are
	        // wrapped in ReportException just like JRException.
	        parameters.put("ROOT_DIR", rptBean.getReportDir().getDefinitionDir().getAbsolutePath());
	 
	        // Each optional entry below is added only when non-null, so a missing value leaves its
	        // key out of the map rather than mapping it to null.
	        if (this.rptBean.getStyleFile() != null) {
	            parameters.put("STYLE_FILE_NAME", this.rptBean.getStyleFile());
	        }
	
	        if (this.rptBean.getResourceBundle() != null) {
	            parameters.put("REPORT_RESOURCE_BUNDLE", this.rptBean.getResourceBundle());
	        }
	
	        if (this.rptBean.getDbType() != null) {
	            parameters.put("DbType", this.rptBean.getDbType());
	        }
	
	        if (this.rptBean.getUserId() != null) {
	            parameters.put("REPORT_USER_ID", this.rptBean.getUserId());
	        }
	
	        if (this.rptBean.getUserName() != null) {
	            parameters.put("REPORT_USER_NAME", this.rptBean.getUserName());
	        }

        	if (this.rptBean.getThumbnailDir() != null) {
				parameters.put("WCR_THUMBNAIL_DIR", this.rptBean.getThumbnailDir());
			}

			if (this.rptBean.getDocumentThumbnailsDir() != null) {
				parameters.put("WCR_DOCUMENT_DIR", this.rptBean.getDocumentThumbnailsDir());
			}
			// JR_BEAN_CLASS can only come from the bean's parameters, since this method never adds
			// it; when present the fill uses JREmptyDataSource, which gives one record, otherwise
			// it reads from the bean's JDBC connection, which is not closed here.
			if(parameters.containsKey("JR_BEAN_CLASS")) {
				return JasperFillManager.fillReport(jasperReport, parameters, new JREmptyDataSource());
			}else {
				return JasperFillManager.fillReport(jasperReport, parameters, this.rptBean.getDbConnection());
			}
        } catch (JRException jrEx) {
            throw new ReportException(jrEx);
		} catch (IOException | FileDoesNotExistException e) {
			throw new ReportException(e);
		}

    }

    @Override
    public Map<String, TempFile> printReport(List<JasperPrint> jasperPrintList) throws ReportException {
        log.log(Level.FINER, "Printing Report");

        try {
            // doExport receives every filled print plus the bean; its four checked exception types
            // are all wrapped in ReportException.
            return WCJRUtility.doExport(jasperPrintList, rptBean);
        } catch (WebCenterRemoteException | JRException | IOException | FileDoesNotExistException e) {
            throw new ReportException(e);
        }

    }

    /**
     * Converts the Array od Report Parameters to a Map that will be used by the
     * Jasper Fill Manager.
     *
     * @param rptParameters The parameter array that we get from the template.
     *
     * @return Map
     */
    public static Map<String, Object> generateParameters(List<ReportParameter> rptParameters) {
        // Builds a new mutable HashMap so fillReport can add its own keys; a null or empty list
        // yields an empty map.
        log.log(Level.FINER, "Generating Parameters");
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        if (rptParameters == null || rptParameters.size() == 0) {
            return parameterMap;
        }

        for (ReportParameter rptParam : rptParameters) {
            Object value = rptParam.getValue();

            // The default is used only when the value is null: value null with default "EN" gives
            // "EN", and with both null the name maps to null. A repeated name keeps the last
            // entry's value.
            if (value == null && rptParam.getDefaultValue() != null) {
                value = rptParam.getDefaultValue();
            }

            parameterMap.put(rptParam.getName(), value);
        }

        return parameterMap;
    }

    /**
     * Builds the Report based on the Specifications defined in the ReportBean.
     *
     * @return ResultBean
     */
    @Override
    public ResultBean buildReport(String userIdentity) throws ReportException {
        log.log(Level.FINER, "Started Building report.....");

        ResultBean resBean = new ResultBean();
        JasperReport jasperReport = compileReport();
        String[] docIds = null;
        // Both lookups return null when the parameter is absent; the values are cast to String, so
        // only String values are expected.
        ReportParameter docParam = ReportParameterUtil.getParamByName(this.rptBean.getParameters(), "documentId");

        String[] docVerIds = null;
        ReportParameter docVerParam = ReportParameterUtil.getParamByName(this.rptBean.getParameters(), "documentVerId");

        if (docParam != null) {
            String docID = (String) docParam.getValue();
            if (StringUtils.checkForValue(docID)) {
                // The pattern needs whitespace on both sides of the pipe: "A | B | C" gives three
                // ids, while "A|B" stays a single id "A|B".
                docIds = docID.split("\\s\\|\\s");
            }
        }

        if (docVerParam != null) {
            String docVerId = (String) docVerParam.getValue();
            if (StringUtils.checkForValue(docVerId)) {
                docVerIds = docVerId.split("\\s\\|\\s");
            }
        }

        int noOfIDs = 0;

        // When both lists exist they must be the same length, or a ReportException is thrown
        // before anything is filled; with one list its length is used, and with neither the count
        // stays 0.
        if (docIds != null && docVerIds != null) {
            if (docIds.length != docVerIds.length) {
                throw new ReportException("Document ID and Document Version ID array are of different size");
            } else {
                noOfIDs = docIds.length;
            }
        } else if (docIds != null) {
            noOfIDs = docIds.length;
        } else if (docVerIds != null) {
            noOfIDs = docVerIds.length;
        }

        List<JasperPrint> jasperPrintList = new ArrayList<JasperPrint>();

        // With "A | B" and "1 | 2" the loop sets the shared parameters to (A,1) and fills, then
        // (B,2) and fills, giving two prints. The bean is left holding B and 2 afterwards.
        if (noOfIDs > 1) {
            for (int i = 0; i < noOfIDs; i++) {
                if (docParam != null && docIds != null) {
                    docParam.setValue(docIds[i]);
                }

                if (docVerParam != null && docVerIds != null) {
                    docVerParam.setValue(docVerIds[i]);
                }

                addJasperFilledReportToList(userIdentity, jasperReport, jasperPrintList);
            }
        } else {
            // With zero or one id the parameters are not rewritten, so a single id is filled with
            // its original string, which equals its only element.
            addJasperFilledReportToList(userIdentity, jasperReport, jasperPrintList);
        }

        Map<String, TempFile> fileMap = new HashMap<>();
        if (jasperPrintList.size() > 0) {
            fileMap.putAll(printReport(jasperPrintList));
        }

        // Set to true whenever no exception was thrown; the file map holds whatever printReport
        // returned.
        resBean.setReportGenerated(true);
        resBean.setOutputFilePath(fileMap);

        log.log(Level.FINER, "End Building report.....\n");
        return resBean;
    }

    /**
     * Runs the data step and then one fill, in that order, so the data step sees the bean with
     * this pass's id values already set; its reflection exceptions are wrapped in ReportException.
     */
    private void addJasperFilledReportToList(String userIdentity, JasperReport jasperReport,
                                             List<JasperPrint> jasperPrintList) throws ReportException {
        try {
            WCJRUtility.getJRDataSourceData(userIdentity, this.rptBean);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new ReportException(e);
        }

        jasperPrintList.add(fillReport(jasperReport));

    }

}
