package com.dorviza.webcenter.reports.jasper;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.reports.ReportUtil.FileFormat;
import com.dorviza.webcenter.reports.bean.ReportBean;
import com.dorviza.webcenter.reports.bean.ReportParameter;

import groovy.lang.GroovyShell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignSubreport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.FileHtmlResourceHandler;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.HtmlResourceHandler;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.export.ExporterOutput;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleHtmlReportConfiguration;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleReportExportConfiguration;
import net.sf.jasperreports.export.SimpleTextReportConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.export.SimpleXlsReportConfiguration;
import net.sf.jasperreports.export.SimpleXlsxReportConfiguration;
import net.sf.jasperreports.export.SimpleXmlExporterOutput;

import org.apache.log4j.Logger;

/**
 * This class will provide the utility to perform some frequently performed tasks.
 */
public class WCJRUtility
{
	static Logger log = Logger.getLogger(WCJRUtility.class);	

	/**
	 * This method will return the String representation of the exceptions stack trace.
	 * @param ex Exception
	 * @return String details of the exception trace
	 */
	public static String getStackTrace(Exception ex)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String stackTrace = sw.toString();
		
		try
		{
			pw.close();
			sw.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return stackTrace;
	}

	/**
 	* This method will compile the sub-reports found in the bands of the given design
 	* @param jasperDesign Design whose bands are searched for sub-reports
 	* @param reportRootPath Directory containing the "subreports" folder
 	*/
	public static void compileSubReports(JasperDesign jasperDesign, String reportRootPath) throws JRException
	{
		log.debug("Compile Sub Reports");

		JRBand[] allBands = jasperDesign.getAllBands();

		//Iterate through the list of bands and find out if any bands has a sub-report
		
		if (allBands != null)
		{
			for(int i = 0; i < allBands.length; i++)
			{
				compileSubReports(allBands[i], reportRootPath);
			}
		}
	}

	public static void compileSubReports(JRBand jrBand, String reportRootPath) throws JRException
	{
		log.debug("Compile Sub Reports");


		if(jrBand != null)
		{
			JRDesignBand jrDesignBand = (JRDesignBand)jrBand;
			JRElement[] jrElements = jrDesignBand.getElements();
			
			for(JRElement jrElement : jrElements)
			{
				if (jrElement instanceof JRDesignSubreport)
				{
					JRDesignSubreport subReportDesign = (JRDesignSubreport)jrElement;
					

					JRExpression jrExpression = subReportDesign.getExpression();
					String jasperFileName = jrExpression.getChunks()[1].getText().replace("+", "").replaceAll("\"","").trim();
					String subReportPath = reportRootPath + "/subreports/";
					String jrxmlPath = subReportPath + jasperFileName;
					
					String file = jrxmlPath.substring(0,jrxmlPath.length()-7) + ".jrxml";
					log.debug("Compiling sub report file: " + file);				

					//Compile and create the jasper file
					if (needsCompilation(file))
					{
						JasperCompileManager.compileReportToFile(file);
					}

					//Get the jasper design
					JasperDesign jasperDesign = getJasperDesign(file);
					
					compileSubReports(jasperDesign, reportRootPath);
				}
			}
		}
	}

	private static boolean needsCompilation(String jrxmlPath)
	{
		String file = jrxmlPath.substring(0,jrxmlPath.length()-6) + ".jasper";
		File fileObj = new File(file);
		if (!fileObj.exists())
			return true;
		
		File jrxmlFileObj = new File(jrxmlPath);
		if (jrxmlFileObj.lastModified() > fileObj.lastModified())
		{
			return true;
		}
		return false;
	}
	
	/**
	* This method will compile a specific report
	* @param jrxmlPath Path of the JRXML file
	* @return A compiled JasperReport instance
	* @throws com.dorviza.webcenter.exceptions.ReportException
	*/
	public static JasperReport compileReport(String jrxmlPath) throws ReportException 
	{
		log.debug("Compile Report");
		
		try
		{
			log.debug("Compiling report file: " + jrxmlPath);
			

			//Compile and create the jasper file
			if (needsCompilation(jrxmlPath))
			{
				JasperCompileManager.compileReportToFile(jrxmlPath);
			}

			//Get the jasper design
			JasperDesign jasperDesign = getJasperDesign(jrxmlPath);
		
			int fileSeparatorIdx = jrxmlPath.lastIndexOf("\\");
			if (fileSeparatorIdx == -1)
			{
				fileSeparatorIdx = jrxmlPath.lastIndexOf("/");
			}
			String reportPath = fileSeparatorIdx == -1 ? "." : jrxmlPath.substring(0, fileSeparatorIdx);			
	
			compileSubReports(jasperDesign,reportPath);
		
			JasperReport report = 
				JasperCompileManager.compileReport(jasperDesign);
	
			// verify the design
			Collection problems = 
				JasperCompileManager.verifyDesign(jasperDesign);
			// Design problems?
			if ((problems != null) && !(problems.isEmpty())) 
			{
				String errorDisplay = "";
				for (Object res : problems)
				{
					errorDisplay = errorDisplay + res + "\n";
				}			
				throw(new ReportException(errorDisplay));
			}			
			return report;
		}
		catch(JRException jrEx)
		{
			throw(new ReportException(jrEx));
		}
	}

	/**
	 * This method will return the String representation of a Collection where the contents are all Strings.
	 * @param colObj Collection Object
	 * @return String representation of the Collection Object
	 */
	
	public static String getCollectionAsString(Collection colObj)
	{
		StringBuilder sBuf = new StringBuilder();
		if (colObj != null && colObj.size() > 0)
		{
			for (Object item : colObj)
			{
				sBuf.append((String)item);
			}
		}
		return sBuf.toString();
	}

	/**
	* Thie method will return a list of files which are of Jasper extension 
	* @param path from which the reports are going to be listed
	* @return List of reports
	*/
	public static List<String> getReportList(String path)
	{
		File file = new File(path);
		String[] fileArray = file.list(new JasperFileFilter());
		
		List<String> retList = new ArrayList<String>();
		if (fileArray == null)
			return retList;
		for(String fileName : fileArray)
		{
			retList.add(fileName.substring(0,fileName.lastIndexOf(".")));
		}
		return retList;
	}

	/**
	* This method will export a jasper print object using the given exporter.
	* @param exporter JRAbstractExporter Instance
	* @param jasperPrint JasperPrint Instance
	* @param outFileName File to which the report will be created
	* @throws net.sf.jasperreports.engine.JRException Exception thrown during exporting process
	*/
	public static void doExport(JRAbstractExporter<SimpleReportExportConfiguration, ?, SimpleWriterExporterOutput, ?> exporter, JasperPrint jasperPrint, String outFileName) throws JRException 
	{
		exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
		exporter.exportReport();
	}

	/**
 	* This method will perform the export and returns the export file
 	* @param jasperPrint JasperPrint design
 	* @param rptBean ReportBean
 	* @return Map of export file objects
 	*/
	public static Map<String,String> doExport(JasperPrint jasperPrint, ReportBean rptBean)
		throws net.sf.jasperreports.engine.JRException
	{
		Map<String,String> fileMap = new HashMap<String,String>();

		Object exporter = null;
		JRPropertiesMap propertiesMap = jasperPrint.getPropertiesMap();
		for (FileFormat format : rptBean.getFormats())
		{
			String outputFilePath = rptBean.getOutputFilePath();
			if (!outputFilePath.endsWith("\\") && !outputFilePath.endsWith("/"))
				outputFilePath = outputFilePath + File.separator;

			String outFileName = outputFilePath  + FileUtils.safeExtensionConCat(rptBean.getOutputBaseFileName(), format.getExtension());
			
			Object exporterOutput = null;		
			if(FileFormat.PDF == format)
			{
				exporter = new JRPdfExporter();
				exporterOutput = new SimpleOutputStreamExporterOutput(outFileName);
			}
			else if(FileFormat.CSV == format)
			{
				exporterOutput = new SimpleWriterExporterOutput(outFileName);
				exporter = new JRCsvExporter();
			}
			else if(FileFormat.HTML == format || FileFormat.XHTML == format)
			{	
				exporter = new HtmlExporter();	
				SimpleHtmlReportConfiguration htmlReportConfiguration = new SimpleHtmlReportConfiguration();
				((JRAbstractExporter)exporter).setConfiguration(htmlReportConfiguration);
				exporterOutput = new SimpleHtmlExporterOutput(outFileName);
				HtmlResourceHandler imageHandler = new FileHtmlResourceHandler(new File(outputFilePath), rptBean.getHtmlImagesUri() + "{0}");
				((SimpleHtmlExporterOutput)exporterOutput).setImageHandler(imageHandler);
			}
			else if(FileFormat.TEXT == format)
			{
				exporter = new JRTextExporter();	

				Integer pageHeight = new Integer(jasperPrint.getPageHeight());
				Integer pageWidth = new Integer(jasperPrint.getPageWidth());

				SimpleTextReportConfiguration textReportConfig = new SimpleTextReportConfiguration();
				textReportConfig.setCharHeight(new Float(11));
				textReportConfig.setCharWidth(new Float(11));
				textReportConfig.setPageWidthInChars(pageWidth);
				textReportConfig.setPageHeightInChars(pageHeight);

				((JRAbstractExporter)exporter).setConfiguration(textReportConfig);

				exporterOutput = new SimpleWriterExporterOutput(outFileName);
			}
			else if(FileFormat.XML == format)
			{
				exporter = new JRXmlExporter();	
				exporterOutput = new SimpleXmlExporterOutput(outFileName);
			}
			else if(FileFormat.RTF == format)
			{
				exporter = new JRRtfExporter();	
				exporterOutput = new SimpleWriterExporterOutput(outFileName);
			}
			else if(FileFormat.XLS == format)
			{
				exporter = new JRXlsExporter();	

				SimpleXlsReportConfiguration xlsReportConfig = new SimpleXlsReportConfiguration();

				((JRAbstractExporter)exporter).setConfiguration(setXlsReportProperties(xlsReportConfig, propertiesMap));

				exporterOutput = new SimpleOutputStreamExporterOutput(outFileName);
			}
			else if(FileFormat.XLSX == format)
			{
				exporter = new JRXlsxExporter();	

				SimpleXlsxReportConfiguration xlsxReportConfig = new SimpleXlsxReportConfiguration();

				((JRAbstractExporter)exporter).setConfiguration(setXlsReportProperties(xlsxReportConfig, propertiesMap));

				exporterOutput = new SimpleOutputStreamExporterOutput(outFileName);
			}

			if (exporter != null)
			{
				((JRAbstractExporter)exporter).setExporterOutput((ExporterOutput)exporterOutput);

				doExport((JRAbstractExporter)exporter,jasperPrint,outFileName);
				fileMap.put(format.getName(), outFileName);
			}
		}
		
		return fileMap;
	}

	private static SimpleXlsReportConfiguration setXlsReportProperties(SimpleXlsReportConfiguration xlsReportConfig, JRPropertiesMap propertiesMap)
	{
		if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.one.page.per.sheet"))
		{
			xlsReportConfig.setOnePagePerSheet(Boolean.FALSE);
		}
		if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.collapse.row.span"))
		{
			xlsReportConfig.setCollapseRowSpan(Boolean.TRUE);
		}
		if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.white.page.background"))
		{
			xlsReportConfig.setWhitePageBackground(Boolean.FALSE);
		}
		if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.ignore.cell.background"))
		{
			xlsReportConfig.setIgnoreCellBackground(Boolean.FALSE);
		}
		if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.ignore.cell.border"))
		{
			xlsReportConfig.setIgnoreCellBorder(Boolean.FALSE);
		}
		if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.detect.cell.type"))
		{
			xlsReportConfig.setDetectCellType(Boolean.FALSE);
		}
		if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.remove.empty.space.between.rows"))
		{
			xlsReportConfig.setRemoveEmptySpaceBetweenRows(Boolean.TRUE);
		}
		if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.remove.empty.space.between.columns"))
		{
			xlsReportConfig.setRemoveEmptySpaceBetweenColumns(Boolean.TRUE);
		}
		if (!propertiesMap.containsProperty("net.sf.jasperreports.export.xls.shrink.to.fit"))
		{
			xlsReportConfig.setShrinkToFit(Boolean.TRUE);
		}								
	
		//Set printer properties
		if (!propertiesMap.containsProperty("net.sf.jasperreports.print.keep.full.text"))
		{
			propertiesMap.setProperty("net.sf.jasperreports.print.keep.full.text","true");		
		}	
		return xlsReportConfig;	
	}


	/*
	* This method will return a jasper design instance for the path given	
 	* @param jrxmlPath Path of the jasper design file
 	* @return Jasper Design instance
 	*/	
	public static JasperDesign getJasperDesign(String jrxmlPath) throws net.sf.jasperreports.engine.JRException
	{
		return JRXmlLoader.load(jrxmlPath);
	}

	public static String getResourceBundle(String jrxmlFilePath) throws ReportException
	{
		String resourceBundle = null;
		
		try
		{
			JasperDesign jasperDesign = getJasperDesign(jrxmlFilePath);
			resourceBundle = jasperDesign.getResourceBundle();
			
			return resourceBundle;		
		}
		catch(JRException ex)
		{
			throw new ReportException(ex);
		}
	}
	
	/**
	 * This method will return a list of {@link ReportParameter} instances for the report file given
	 * @param jrxmlFilePath File name of the jrxml file
	 * @return List of {@link ReportParameter} instance
	 * @throws com.dorviza.webcenter.exceptions.ReportException Exception thrown while getting the parameters
	 */
	public static List<ReportParameter> getReportParameters(String jrxmlFilePath) throws ReportException
	{
		InputStream rptStream;
		
		try 
		{
			rptStream = new FileInputStream(jrxmlFilePath);
		} catch (FileNotFoundException ex) 
		{
			throw new ReportException(ex);			
		}

		try
		{
			return getReportParameters(rptStream);
		}
		finally
		{
			try
			{
				rptStream.close();
			}
			catch (IOException ex)
			{
				log.debug("Could not close report stream", ex);
			}
		}
	}	

	private static ReportParameter getReportParameter(JRParameter jrParam)
	{
		ReportParameter rptParam = new ReportParameter();
		rptParam.setName(jrParam.getName());
		
		String type = jrParam.getValueClassName();	

		rptParam.setType(type);

		String nestedType = jrParam.getNestedTypeName();
		rptParam.setNestedTypeName(nestedType);

		String description = jrParam.getDescription();
		if (description != null && description.length() > 0)
		{
			description = description.replace("\"", "");			
		}
		rptParam.setDescription(description);

		if (jrParam.getDefaultValueExpression() != null)
		{
			String expression = jrParam.getDefaultValueExpression().getText();
			
			Object defaultValue=null;
			try {
				defaultValue = new GroovyShell().evaluate(expression);
			} catch (Exception ex) {}
			
			rptParam.setDefaultValue(defaultValue);			
		}

		JRPropertiesMap propMap = jrParam.getPropertiesMap();
					
		if(propMap.containsProperty("isRequired"))
		{
			String value = propMap.getProperty("isRequired");
  
			rptParam.setRequired(Boolean.parseBoolean(value));
		}

		if (propMap.containsProperty("uiTypeID"))
		{
			String uiTypeId = propMap.getProperty("uiTypeID");
			if (uiTypeId != null && uiTypeId.trim().length() > 0)
			{
				rptParam.setUiTypeId(uiTypeId);
			}
		}

		if (propMap.containsProperty("uiTypeAttrName"))
		{
			String value = propMap.getProperty("uiTypeAttrName");
			rptParam.setUiTypeAttrName(value);
		}

		if (propMap.containsProperty("uiTypeAttrID"))
		{
			String value = propMap.getProperty("uiTypeAttrID");
			rptParam.setUiTypeAttrId(value);
  		}
		return rptParam;
	}
	
	/**
	* This method will check whether a report compiles
	* @param rptStream InputStream of the JRXML content
	* @return true if the report compiled without design problems
	* @throws ReportException 
	*/
	public static boolean compileReport(InputStream rptStream) throws ReportException 
	{
		log.debug("Compile Report");
		
		try
		{
			JasperDesign jasperDesign = JRXmlLoader.load(rptStream);
			JasperCompileManager.compileReport(jasperDesign);
	
			// verify the design
			Collection problems = 
				JasperCompileManager.verifyDesign(jasperDesign);
			// Design problems?
			if ((problems != null) && !(problems.isEmpty())) 
			{
				String errorDisplay = "";
				for (Object res : problems)
				{
					errorDisplay = errorDisplay + res + "\n";
				}			
				throw(new ReportException(errorDisplay));
			}			
			return true;			
		}
		catch(JRException jrEx)
		{
			throw(new ReportException(jrEx));
		}
	}
	
	/**
	 * This method will return a list of {@link ReportParameter} instances for the report file given
	 * @param rptStream InputStream instance 
	 * @return List of {@link ReportParameter} instance
	 * @throws com.dorviza.webcenter.exceptions.ReportException Exception thrown while getting the parameters
	 */	
	public static List<ReportParameter> getReportParameters(InputStream rptStream) throws ReportException
	{
		List<ReportParameter> rptParameters = new ArrayList<ReportParameter>();
		
		JasperDesign jasperDesign = null;
		try 
		{
			jasperDesign = JRXmlLoader.load(rptStream);
		} catch (JRException e)
		{
			throw new ReportException(e);
		}

		List<JRParameter> jrParameters = jasperDesign.getParametersList();

		for(JRParameter jrParam:jrParameters)
		{	
			if (
				((!jrParam.isSystemDefined() && jrParam.isForPrompting()) || jrParam.getName().equals("JR_BEAN_CLASS")) ||
					jrParam.getName().equals(WCJRConstant.PARAM_DISPLAY_COLUMNS)
				)
			{
				ReportParameter rptParam = getReportParameter(jrParam);
				
				rptParameters.add(rptParam);
			}
		}

		return rptParameters;
	}
}
