/*
 * Workflow node that runs a stored report template and puts the document versions it generates on
 * the node's "wfoutput.ok" output. executeAsync reads and checks the node parameters, finds the
 * target project and folder, and loads the workflow user's default output setup. It then fills a
 * parameter XML and runs the report once for all documents, once per input document, once for the
 * current project, or once with only the custom parameters. Execute is the synchronous entry,
 * which wraps executeAsync. getMenus, getParameterKeys, getParameterTypes and getParameterClasses
 * describe the node's editor form; for a given menu their arrays line up by index.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.licensing.LicenseTMBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.reports.bean.ReportParameter;
import com.dorviza.webcenter.reports.bean.ReportParameterUtil;
import com.dorviza.webcenter.reports.bean.ReportParameterValue;
import com.dorviza.webcenter.reports.bean.ReportParameterValueXml;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportMgrTMBean;
import com.dorviza.webcenter.src.root.WcReportOutputSetup;
import com.dorviza.webcenter.src.root.WcReportTMBean;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WFEngineGenerateReport extends WFEngineAbstractTaskExecuter implements IAsyncNodeTrait {
	
	/**
	 * Only configuration errors are logged, at SEVERE, each just before a
	 * WFEngineNodeExecutionException is thrown.
	 */
	protected static final Logger sLogger = LogMgr.getLogger(WFEngineGenerateReport.class);
	
	//menus and parameter keys
	private static final String sReportHeader = "generateReport.generateReportHeader";
	/**
	 * Used as the default when sReportHeader is unset; this key and the two other option keys
	 * below are also the radio choices offered under sDetails.
	 */
	private static final String sGenerateDocumentsReport = "generateReport.option1DocumentReport";
	private static final String sGenerateOneReport = "generateReport.generateOneReport";
	private static final String sGenerateProjectReport = "generateReport.option2ProjectReport";
	private static final String sGenerateOtherReport = "generateReport.option3OtherReport";
	private static final String sReportTemplName = "generateReport.reportName";
	private static final String sTargetReportName = "generateReport.targetReportName";
	private static final String sTargetProject = "generateReport.targetProject";
	private static final String sTargetFolder = "generateReport.targetFolder";
	/**
	 * Key of the custom parameter list, read as a map from report parameter name to its value.
	 */
	private static final String mParameterList = "sw.customListParameter";
	private static final String sDetails = "generateReport.details";
	private static final String sParameters = "generateReport.parameters";
	
	/**
	 * Bean caches, filled on first use by the matching getter and then reused for the life of this
	 * executer instance.
	 */
	WcReportTMBean wcReportTMBean;
	WcReportMgrTMBean wcReportMgrTMBean;
	LicenseTMBean licenseTMBean;
	
	/**
	 * Looks the bean up through LocalBeanFinder only while the cached field is null; later calls
	 * return the cached reference.
	 */
	private LicenseTMBean getLicenseTMBean() {
		if(licenseTMBean ==  null) {
			licenseTMBean = LocalBeanFinder.find(LicenseTMBean.class);
		}
		return licenseTMBean;
	}
	
	private WcReportTMBean getWcReportTMBean() {
		if(wcReportTMBean == null) {
			wcReportTMBean = LocalBeanFinder.find(WcReportTMBean.class);
		}
		return wcReportTMBean;
	}
	
	private WcReportMgrTMBean getWcReportMgrTMBean() {
		if(wcReportMgrTMBean == null) {
			wcReportMgrTMBean = LocalBeanFinder.find(WcReportMgrTMBean.class);
		}
		return wcReportMgrTMBean;
	}

	/**
	 * Synchronous path: runs executeAsync with a null trigger, which executeAsync never reads, and
	 * attaches the resulting output to the task.
	 */
	@Override
	public void Execute(final WF_TTaskExecution task) throws Exception {
		WFExecutionOutput executionOutput = this.executeAsync(task, null);
		addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
	}

	@Override
	public WFExecutionOutput executeAsync(final WF_TTaskExecution task, final String asyncTrigger) throws Exception {
		
		final WFExecutionOutput executionOutput = new WFExecutionOutput();
		
		String generateReportFor = (String)getParameter(task, sReportHeader) ;
		// A node saved without a header choice behaves as a document report.
		if (generateReportFor == null) {
			generateReportFor = sGenerateDocumentsReport;
		}
		boolean generateOneReport = false;
		if (generateReportFor.equals(sGenerateDocumentsReport)) {
			// The one-report flag is read only in document mode; if the parameter is missing,
			// parseBoolean(null) gives false, so one report is made per document.
			generateOneReport = Boolean.parseBoolean( (String)getParameter(task, sGenerateOneReport) );
		}
					
		String reportTemplId = (String)getParameter(task, sReportTemplName);
		String targetReportName = (String)getParameter(task, sTargetReportName);
		String targetProjectName = (String)getParameter(task, sTargetProject);
		String targetFolderName = (String)getParameter(task, sTargetFolder);

		Object objParam = getParameter(task, mParameterList);
		
		Hashtable<String, String> reportParams = new Hashtable<String, String>();
		
		// Values that are not a Map are ignored. Each entry needs a non-empty key and a fully
		// resolved smart-name value; a single bad entry fails the whole node before anything is
		// run.
		if (null != objParam && objParam instanceof Map<?, ?>) {
			Map<String, String> parameters = (Map<String, String>) objParam;
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				String parameterKey  = parameter.getKey();
				String parameterValue = parameter.getValue();
				if (StringUtils.checkForValue(parameterKey) && T_TName.IsFullyResolved(parameterValue)) {
					reportParams.put(parameterKey, parameterValue);
				} else {
					sLogger.log(Level.SEVERE, "Invalid node configuration: Smartname was not resolved");
					throw new WFEngineNodeExecutionException("wferror.invalidNodeConfiguration");
				}
			}
		}
		
		// Template ID and report name are required in every mode. Project and folder are checked
		// only by the lookups below.
		if (!StringUtils.checkForValue(reportTemplId)) {
			sLogger.log(Level.SEVERE, "Invalid node configuration: Report Template");
			throw new WFEngineNodeExecutionException("wferror.invalidNodeConfiguration");
		}
		if (!StringUtils.checkForValue(targetReportName)) {
			sLogger.log(Level.SEVERE, "Invalid node configuration: Report Name");
			throw new WFEngineNodeExecutionException("wferror.invalidNodeConfiguration");
		}
		
		//Get the project. If not found, raise exception.
		Project targetProject = getProjectTMBean().findByNameLocal(targetProjectName);
		// A project name that does not resolve stops the node, even in modes that later report on
		// the current project, because the output is always stored in this project.
		if (targetProject == null) {
			throw new WFEngineNodeExecutionException("wferror.projectnotfound");
		}
		String projectID = targetProject.getObjectID();
		
		//Get the folder ID.
		String folderId = getUploadFolderId(targetFolderName, projectID);

		
		WFEngineTokenData outdata = new WFEngineTokenData(iData, true);
		// File IDs line up by index with iData.getFileNames(), which the per-document loop depends
		// on.
		Vector<String> docVersionIdList = iData.getFiles();
		
		//Check the input documents/files
		if (generateReportFor.equals(sGenerateDocumentsReport)) {
			// Only document mode needs input files; project and other reports run without them.
			if (docVersionIdList.isEmpty() ) {
				throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
			}
		}

		WcReport report = getWcReportTMBean().findReportByIdLocal(reportTemplId);
		
		if(report == null) {
			throw new WFEngineNodeExecutionException("wferror.invalidNodeConfiguration");
		}
		
		AccessControlObject aco = AccessControlMgr.getWorkflowUserAco();
		String userIdentity = aco.getEncryptedValue();
		// The output setup is loaded for the workflow user's identity. Its file name, project and
		// folder are then overwritten with this node's settings, so the report lands where the
		// node says.
		WcReportOutputSetup reportOutput = getWcReportTMBean().loadDefaultReportOutputSetup(userIdentity, report.getObjectID());
		String outputSetupId = reportOutput.getObjectID();
		reportOutput.setFileName(targetReportName);		
		reportOutput.setType((short) 1);
		reportOutput.setProjectID(projectID);
		reportOutput.setFolderID(folderId);

		// Parameters are loaded against this particular output setup, and paramsXML is built from
		// them below.
		List<ReportParameter> reportParameters = getWcReportMgrTMBean().loadReportParameters(userIdentity, report, outputSetupId);

		// get certain standard parameters
		ReportParameter projParam = ReportParameterUtil.getParamByName(reportParameters, "projectId");
		ReportParameter docParam = ReportParameterUtil.getParamByName(reportParameters, "documentId");
		ReportParameter docVerParam = ReportParameterUtil.getParamByName(reportParameters, "documentVerId");
		
		//check the reports parameters
		if ( generateReportFor.equals(sGenerateDocumentsReport) ) {
			// A document report must take at least one of documentId or documentVerId, and a
			// project report must take projectId. Other reports have no required parameter.
			if ( (docParam == null) && (docVerParam == null) ) {
				throw new WFEngineNodeExecutionException("wferror.invalidNodeConfiguration");
			}
		} else if (generateReportFor.equals(sGenerateProjectReport) ) {
			if (projParam == null) {
				throw new WFEngineNodeExecutionException("wferror.invalidNodeConfiguration");
			}
		}
		
		// If the default output setup has no report ID, it is linked to the chosen template.
		if(! StringUtils.checkForValue(reportOutput.getReportID())) {
			reportOutput.setReportID(report.getObjectID());
		}

		// All values passed to runReportLocal go through paramsXML, so every later assignment is
		// made on it rather than on reportParameters.
		ReportParameterValueXml paramsXML = new ReportParameterValueXml(reportParameters);
		
		//fill in the custom parameters
		for ( String paramName : reportParams.keySet()) {
			// Custom entries whose name is not a parameter of this report are skipped without
			// error.
			ReportParameter reportParam = ReportParameterUtil.getParamByName(reportParameters, paramName);
			if (reportParam != null) {
				ReportParameterValue paramValue = paramsXML.getReportParameterValue(reportParam.getName());
				ReportParameterUtil.setParamValueFromString(paramValue, reportParams.get(paramName));
			}
		}		
		
		//generate the reports
		if (generateReportFor.equals(sGenerateDocumentsReport)) {
			
			if (generateOneReport) {
				//Generate one report for all documents
				List<String> docIds = new ArrayList<String>();				
				if (docParam != null) {
					//we generate a single report for all docs
					
					for (String docVersionId : docVersionIdList) {
						DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionId);
						docIds.add(docVersion.getDocumentID());
					}
					String docID = String.join(" | ", docIds);
					ReportParameterValue paramDocId = paramsXML.getReportParameterValue(docParam.getName());
					ReportParameterUtil.setParamValueFromString(paramDocId, docID);				
				}
				if (docVerParam != null) {
					//we generate a single report for all doc versions

					String docVerID = String.join(" | ", docVersionIdList);
					ReportParameterValue paramDocVerId = paramsXML.getReportParameterValue(docVerParam.getName());
					ReportParameterUtil.setParamValueFromString(paramDocVerId, docVerID);					
				}
				// A run can return several new version IDs; null entries are skipped and the rest
				// are added to the output.
				List<String> newDocVersionIDs = getWcReportMgrTMBean().runReportLocal(userIdentity, reportOutput, paramsXML, "WORKFLOW", null);
				for (String newDocVersionID : newDocVersionIDs) {
					if(newDocVersionID != null) {
						this.addReportToOutput(newDocVersionID, outdata);
					}
				}
			} else {
				//Generate a report for each document
				targetReportName = this.getRawParameter(task, sTargetReportName);
				for (int i = 0; i < docVersionIdList.size(); i++ ) {
					String docVersionId = docVersionIdList.get(i);
					// Uses the same index i as the version list, which assumes both lists have the
					// same length.
					String fileName = iData.getFileNames().get(i);
					String newfilename = targetReportName;
					newfilename = this.resolveFileSmartNamesAndOtherSmartnames(newfilename, fileName, docVersionId);
					// reportOutput and paramsXML are reused on every pass. Each pass overwrites
					// the file name and document values before its run, so a run never sees the
					// previous document's values.
					reportOutput.setFileName(newfilename);
					
					if (docParam != null) {
						DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionId);
						ReportParameterValue paramDocId = paramsXML.getReportParameterValue(docParam.getName());
						ReportParameterUtil.setParamValueFromString(paramDocId, docVersion.getDocumentID());
					}
					if (docVerParam != null) {
						ReportParameterValue paramDocVerId = paramsXML.getReportParameterValue(docVerParam.getName());
						ReportParameterUtil.setParamValueFromString(paramDocVerId, docVersionId);
					}
					// One run per input version; outputs from all runs accumulate in outdata.
					List<String> newDocVersionIDs = getWcReportMgrTMBean().runReportLocal(userIdentity, reportOutput, paramsXML, "WORKFLOW", null);
					for (String newDocVersionID : newDocVersionIDs) {
						if(newDocVersionID != null) {
							this.addReportToOutput(newDocVersionID, outdata);
						}
					}
				}				
			}
		} else if (generateReportFor.equals(sGenerateProjectReport)) {
			
			//Generate a report for the current project
			Project currentProject = getCurrentProject();					
			// projParam cannot be null here, because project mode was rejected earlier when
			// projectId is missing.
			ReportParameterValue paramProjId = paramsXML.getReportParameterValue(projParam.getName());
			ReportParameterUtil.setParamValueFromString(paramProjId, currentProject.getObjectID());

			if (docParam != null) {
				// Clears any value held on the document parameter objects, since a project report
				// sets no document.
				docParam.setValue(null);
			}
			if (docVerParam != null) {
				docVerParam.setValue(null);
			}						
			List<String> newDocVersionIDs = getWcReportMgrTMBean().runReportLocal(userIdentity, reportOutput, paramsXML, "WORKFLOW", null);
			for (String newDocVersionID : newDocVersionIDs) {
				if(newDocVersionID != null) {
					this.addReportToOutput(newDocVersionID, outdata);
				}
			}
			
		} else {
			
			// Other reports run once, using only the custom parameter values filled in above.
			List<String> newDocVersionIDs = getWcReportMgrTMBean().runReportLocal(userIdentity, reportOutput, paramsXML, "WORKFLOW", null);
			for (String newDocVersionID : newDocVersionIDs) {
				if(newDocVersionID != null) {
					this.addReportToOutput(newDocVersionID, outdata);
				}
			}
		}		
		// Generated files are published under the single "wfoutput.ok" output; no other output
		// name is produced.
		executionOutput.addOutputData("wfoutput.ok", outdata);

		return executionOutput;
	}
	
	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_generatereport";
	}

	@Override
	public String getType() {
		return "generateReportNode";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-CreateReport.png";
	}

	@Override
	public String[] getMenus() {
		// The two menu keys are the only values for which the parameter methods below return
		// non-empty arrays.
		return new String[]{ sDetails, sParameters };
	}

	@Override
	public Object[] getParameterClasses(String menu) {
		switch (menu) {
		
		case sDetails:
			
			// Radio choices map to their sub-parameters; only the document option carries the
			// one-report Boolean, which defaults to false.
			Hashtable<String, WFEngineParameterWrapper[]> createReportFor = new Hashtable<String, WFEngineParameterWrapper[]>();
			WFEngineParameterWrapper generateOneReport = new WFEngineParameterWrapper(sGenerateOneReport, "Boolean", false);
			createReportFor.put(sGenerateProjectReport, new WFEngineParameterWrapper[0]);
			createReportFor.put(sGenerateOtherReport, new WFEngineParameterWrapper[0]);
			createReportFor.put(sGenerateDocumentsReport, new WFEngineParameterWrapper[]{generateOneReport});

			// Defaults in getParameterKeys order: radio map, template, report name, project
			// "<projname/>", folder "[root]".
			return  new Object[]{ createReportFor, "", "",  "<projname/>", "[root]"};
			
		case sParameters:
			WFEngineParameterWrapper customListParameter = new WFEngineParameterWrapper(mParameterList, "MultiParameters", "");
			return new Object[]{customListParameter};
			
		default:
			break;

		}
		// An unknown menu gives an empty array; getParameterKeys and getParameterTypes do the
		// same.
		return new Object[0];
	}

	@Override
	public String[] getParameterKeys(String menu) {
		switch (menu) {
		case sDetails: return new String[]{sReportHeader, sReportTemplName, sTargetReportName, sTargetProject, sTargetFolder};
		case sParameters: return new String[]{mParameterList};
		default: break;
		}
		return new String[0];
	}

	@Override
	public String[] getParameterTypes(String menu) {
		switch (menu) {
		// Types line up with the keys from getParameterKeys; the template field uses the "Report"
		// type.
		case sDetails: return new String[]{"radio", "Report", "String", "String", "String"};
		case sParameters: return new String[]{"MultiParameters"};
		default: break;
		}
		return new String[0];
	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
		// A template value containing a smart name is resolved through smart names only. Any other
		// value is resolved as a plain value with the "report." prefix. Every other parameter
		// keeps the parent's handling.
		if(name.equals(sReportTemplName)) {
			if(this.getSmartNameResolver().containsSmartName(value)) {
				resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, value, logger);
			} else {
				resolveAndSetParameterValueOnly(nodeParameters, name, value, "report.", logger);
			}
		} else {
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}
			
	/**
	 * Looks up the new version, then its document, to get the document name; that name is paired
	 * with the version ID in outdata.
	 */
	private void addReportToOutput(String newDocVersionID, WFEngineTokenData outdata) throws Exception {
		DocVersion newDocVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(newDocVersionID);
		String docName = getDocumentMgrTMBean().findByIdLocal(newDocVersion.getDocumentID()).getName();
		outdata.addFile(newDocVersionID, docName);
	}

	@Override
	public int getDefaultMaxConcurrentExecutions() {
		// Allows one concurrent execution of this node by default.
		return 1;
	}
		
	
}
