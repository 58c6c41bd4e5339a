package com.dorviza.webcenter.src.viewer;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.XMLUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds a JDF ticket for a back-stage pyrout or SWFT task as a plain string. Variable values go
 * through XMLUtils.encodeXml, and the fixed fragments are written as they are.
 */
public class JDFForPyroutTask {

	public static final String JOBNAME = "WebCenterViewerJob";
	private static final Logger logger = LogMgr.getLogger(JDFForPyroutTask.class);
	
	private static final String encodingHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * The hex string in this ID also appears in the TaskParamsLink ID in getPyroutTaskname and in
	 * resourceLinkPool, so change all three together.
	 */
	private static final String JDFHeader_Part1 = "<JDF xmlns=\"http://www.esko-graphics.com/EGschema1_0\" xmlns:eg=\"http://www.esko-graphics.com/EGschema1_0\" DescriptiveName=\""+ JOBNAME +"\" ID=\"51225b2e0a1f865c0092de02c36bfbd7\"";
	private static final String JDFHeader_Part2 = "Status=\"Waiting\" Type=\"eg:BackStageTask\" Version=\"1.2\">";
	private static final String JDFend = "</JDF>"; 	
								
	private static final String resourcePoolStart = "<ResourcePool>";
	private static final String resourcePoolEnd = "</ResourcePool>";
	
	private static final String defaultPyroutTaskName = "Default";
	private static final String defaultPyroutTaskType = "pyrout";
	private static final String smartWorkflowTicketTaskType = "swft";
	private static final String workflowParamOutputDir = "OutputDir";

	private static final String destinationDirPart1 = "<RunList Class=\"Parameter\" DescriptiveName=\"outputdirectory\" ID=\"DestinationDir\" ";
	private static final String destinationDirPart2 = "PartIDKeys=\"Run\" Status=\"Available\"/> ";
	
	private static final String sourceFileListMultiPart = "<RunList Class=\"Parameter\" DescriptiveName=\"Bitmap view source files\" ID=\"SourceFileList\" PartIDKeys=\"Run\" Status=\"Available\"> \n";
	private static final String sourceFileListMultiPartEnd = "</RunList>";
	
	private static final String sourceFileListPartRun = " <RunList Run=\"Run";
	private static final String sourceFileListPart1 = "\"> \n<LayoutElement> \n<FileSpec URL=";
	private static final String sourceFileListPart2 = "/> \n</LayoutElement> \n</RunList>";
	
	/**
	 * Each rRef must equal an ID written into the ResourcePool: the TaskParamsLink ID,
	 * "SourceFileList" and "DestinationDir". Otherwise the links point at nothing.
	 */
	private static final String resourceLinkPool = "<ResourceLinkPool> \n<eg:BackStageTaskParamsLink Usage=\"Input\" " +
			"rRef=\"TaskParamsLink-51225b2e0a1f865c0092de02c36bfbd7\"/> \n<RunListLink Usage=\"Input\" " +
			"rRef=\"SourceFileList\"/> \n<RunListLink Usage=\"Output\" " +
			"rRef=\"DestinationDir\"/> \n</ResourceLinkPool>";
	
	private static final String NodeInfo1 = "<NodeInfo JobPriority=\"80\"/> \n";
	private static final String NodeInfo2_firstpart = "<NodeInfo OutDir=\"";	

	/**
	 * Builds the BackStageTaskParams element that names the task ticket to run
	 * @param taskName The task ticket name; "Default" is used when it has no value
	 * @param useSWFTTask This parameter specifies whether the Smart WorkFlow Task is used in the ticket
	 * @param parameters The optional parameters for the SWFT task	
	 * @return The BackStageTaskParams element as a string
	 */
	
	private static String getPyroutTaskname(String taskName, boolean useSWFTTask, Map<String,String> parameters)
	{
		String taskType = defaultPyroutTaskType;
	    if (useSWFTTask)
	    {
	    	taskType = smartWorkflowTicketTaskType;
	    }
		if (!StringUtils.checkForValue(taskName)) {
			taskName = defaultPyroutTaskName;
		}
		// For example, SWFT with name "ticket" gives "/swft/ticket", and pyrout with a name that
		// checkForValue rejects gives "/pyrout/Default".
		taskType = "/" + XMLUtils.encodeXml(taskType) + "/" + XMLUtils.encodeXml(taskName);
		StringBuilder sbld = new StringBuilder();
		sbld.append("<eg:BackStageTaskParams Class=\"Parameter\" ID=\"TaskParamsLink-51225b2e0a1f865c0092de02c36bfbd7\" Status=\"Available\" eg:Hold=\"false\"").append(" eg:TicketName=\"").append(taskType).append("\"");
		
		// PublicParameters is flagged only when there is at least one parameter. The map must not
		// be null.
		if (!parameters.isEmpty())
		{
			sbld.append(" eg:PublicParameters=\"true\"");
		}
		sbld.append(">\n");
		
		// The order of the entries follows HashMap iteration, so with several parameters the
		// written order is not fixed.
		for (String param : parameters.keySet())
		{
			sbld.append("<eg:swftParam>");
			sbld.append("<eg:PublicParameter>");
			sbld.append("<eg:name>").append(XMLUtils.encodeXml(param)).append("</eg:name>");
			sbld.append("<eg:value>").append(XMLUtils.encodeXml(parameters.get(param))).append("</eg:value>");
			sbld.append("</eg:PublicParameter>");
			sbld.append("</eg:swftParam>");
		}	
		
		sbld.append("</eg:BackStageTaskParams>");
		return sbld.toString();
	}
	
	private static String convertViewstoreUNCtoURL(String viestorFileURL, String appServerName)
	{
		// first check if the path is already in the URL format
		if (viestorFileURL.toLowerCase().startsWith("file:"))
			return viestorFileURL;
		// make sure we are talking about UNC path here. Not a URL or relative path
		else if (viestorFileURL.toLowerCase().startsWith("\\"))
		{
			String viewStoreFileURL = "file:" + viestorFileURL;			
			return viewStoreFileURL.replace("\\", "/");
		}
		else
		{			
			logger.log(Level.SEVERE, "Failed to create JDF converd view store UNC");
			return null;
		}
	}
	/**
	 * This generates the JDF ticket for the pyrout task
	 * @param DocVersionID This specifies the job part ID of the ticket
	 * @param inputFileURLs This specifies the input file URLs which will be passed to pyrout
	 * @param DestinationTempDirUNC This specifies the UNC path of the output directory
	 * @param appServerName This specifies the application server name
	 * @param encodedDocName This specifies the output folder name below the output directory
	 * @param taskName This specifies the task ticket name
	 * @param useSWFTTask This parameter specifies whether the Smart WorkFlow Task is used in the ticket
	 * @return The JDF ticket as a string, or null when the output directory cannot be converted to a URL
	 */
	public static String generateJDFTicket(String DocVersionID, String[] inputFileURLs, String DestinationTempDirUNC, String appServerName, String encodedDocName, String taskName, boolean useSWFTTask)
	{

		StringBuilder JDFStream = new StringBuilder();
		
		// write header and generate JDF ticket
		JDFStream.append(encodingHeader).append("\n");
		// The document version ID becomes the JobPartID attribute of the root element.
		JDFStream.append(JDFHeader_Part1).append(" ").append("JobPartID=\"").append(XMLUtils.encodeXml(DocVersionID)).append("\" ").append(JDFHeader_Part2).append("\n");
		JDFStream.append(resourcePoolStart).append("\n");
		
		// the output path
		Map<String, String> parameters = new HashMap<String,String>();
		if (useSWFTTask)
		{
			// The SWFT task receives its output folder as a UNC path with backslashes, the same
			// value as the NodeInfo OutDir below.
			parameters.put(workflowParamOutputDir, DestinationTempDirUNC + "\\" + encodedDocName);
		}
		JDFStream.append(getPyroutTaskname(taskName, useSWFTTask, parameters)).append("\n");
		
		// If conversion fails, the partly built ticket is dropped and the caller gets null.
		String DestinationTempDirURL = convertViewstoreUNCtoURL(DestinationTempDirUNC, appServerName);
		if (DestinationTempDirURL == null)
			return null;
		
		JDFStream.append(destinationDirPart1).append(" Directory=\"").append(XMLUtils.encodeXml(DestinationTempDirURL)).append("\" ").append(destinationDirPart2).append(" \n");
		
		
		JDFStream.append(sourceFileListMultiPart);
	
		//if the input is multiPart, loop add for each file
		if (inputFileURLs != null)
		{
			for(int i = 0; i < inputFileURLs.length; i++)
			{
				// Parts are numbered from zero, for example Run="Run0" and Run="Run1". The input
				// URLs are written as given, without UNC conversion.
				JDFStream.append(" <RunList Run=\"Run").append(String.valueOf(i));
				JDFStream.append(sourceFileListPart1).append("\"").append(XMLUtils.encodeXml(inputFileURLs[i])).append("\"").append(sourceFileListPart2).append("\n");
			}
		}
		JDFStream.append(sourceFileListMultiPartEnd);
		JDFStream.append(resourcePoolEnd);
		JDFStream.append(resourceLinkPool).append("\n");
		JDFStream.append(NodeInfo1).append("\n");	
		
		// add the output dir
		String OutDirUNC = DestinationTempDirUNC + "\\" + encodedDocName;
		JDFStream.append(NodeInfo2_firstpart).append(XMLUtils.encodeXml(OutDirUNC)).append("\"/>").append("\n");
		JDFStream.append(JDFend);
		return JDFStream.toString();
		
	}
	
	/**
	 * Prints a ticket for a local folder. File.list returns bare names, or null when the folder is
	 * missing, and null yields an empty source list.
	 */
	public static void main(String[] args)
	{
		String testDir = "D:\\JobContainer\\Job_52";
		File output = new File(testDir);
		String [] files = output.list();
		String jdfString = generateJDFTicket("00002_0000000020", files, "\\\\appserver.example\\FileStore\\temp\\test", "appserver.example", "appserver2", "ticket", false);
		System.out.println(jdfString);
	}
}
