/*
 * Defines a workflow node that turns the one structured content document on the incoming token
 * into an output file in the chosen format, using StructuredContentTMBean. It resolves the target
 * folder in the current project and generates the output. On success it uploads the generated file
 * to the new-files output; otherwise it uploads the generation log and routes it, with the
 * original input, to the DITA error output. Images that failed to resize go to a separate warning
 * output on either path. Execute runs the same logic synchronously, and temporary files are
 * deleted after every outcome.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

public class WFEngineTransformStructuredContent extends WFEngineContentAbstractTask implements IAsyncNodeTrait {
	private static final Logger _logger = LogMgr.getLogger(WFEngineTransformStructuredContent.class);

	private static final String sOutputDocName = "exportStructuredContent.targetDocName";
	private static final String sFolderName = "exportStructuredContent.targetDFolder";

	private static final String sTransformDitaError = "wferror.sc.transformditaerror";
	private static final String sImageResizeWarning = "wferror.sc.imageresizewarning";
	private static final String sOutputFormat = "tsc.outputFormat";

	/**
	 * The single empty entry is the class given for the output format, the first key returned by
	 * getParameterKeys.
	 */
	private static final String[] sOutputOptions = new String[] { "" };

	public WFEngineTransformStructuredContent() {

	}

	public String getType() {
		return "transformStructuredContent";
	}

	public String getIcon() {
		return "/workflow/images/AutomaticTask-Structured-Content-Output.png";
	}

	public String getHelpTopic() {
		return "common/wc/reference/re_wc_Tranform_Structured_Content";
	}

	public String[] getParameterKeys() {
		return new String[] { sOutputFormat, sOutputDocName, sFolderName };
	}

	public boolean isTransparent() {
		return false;
	}

	public boolean isEnabled() {
		return StructuredContentLicense.hasLicense();
	}

	public Object[] getParameterClasses() {
		// The arrays line up by position with getParameterKeys and getParameterTypes: output
		// format, an empty default output name, and "[root]" as the default folder.
		return new Object[] { sOutputOptions, "", "[root]" };
	}

	public String[] getParameterTypes(String menu) {
		return new String[] { "StructuredContentPluginFolders", "String", "String" };
	}

	public void Execute(WF_TTaskExecution task) throws Exception {
		// A null trigger runs the same code as the async path; the result is then attached to the
		// task and the input token is marked consumed.
		WFExecutionOutput executionOutput = this.executeAsync(task, null);
		addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
	}

	@Override
	public WFExecutionOutput executeAsync(final WF_TTaskExecution task, final String asyncTrigger) throws Exception {
		final var executionOutput = new WFExecutionOutput();

		// Plugin specific parameters
		final var outputFormat = (String) getParameter(task, sOutputFormat);

		// Get the output filename
		var outputDocName = (String) getParameter(task, sOutputDocName);
		// Unresolved smartnames in the output name only log a warning; the name is still used as
		// it stands.
		if (!T_TName.IsFullyResolved(outputDocName)) {
			_logger.warning("Ouputfile " + outputDocName + " still has unresolved smartnames");
		}

		// Get the upload folder, or set as default if not set
		String folderName = (String) getParameter(task, sFolderName);
		if (!T_TName.IsFullyResolved(folderName)) {
			_logger.warning("Folder " + folderName + " still has unresolved smartnames");
		}
		// An empty folder falls back to "[root]", which is then resolved to an id inside the
		// current project.
		if (!StringUtils.checkForValue(folderName)) {
			folderName = "[root]";
		}
		String folderId = getUploadFolderId(folderName, getCurrentProjectID());

		// Create new TokenData
		WFEngineTokenData outData = new WFEngineTokenData(iData, true);

		// Check input tokens
		Vector<String> files = iData.getFiles();
		// Exactly one input document version is accepted; zero and two or more fail with distinct
		// message keys.
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}

		if (files.size() > 1) {
			throw new WFEngineNodeExecutionException("wferror.multipleInputDocuments");
		}

		// Unlike the name and folder, an unresolved output format is fatal. The check runs before
		// the empty check, so an unresolved value reports the smartname error.
		if (!T_TName.IsFullyResolved(outputFormat)) {
			_logger.warning("outputFormat " + outputFormat + " still has unresolved smartnames");
			throw new WFEngineNodeExecutionException("wferror.tsc.unresolvedsmartnames");
		}

		if (!StringUtils.checkForValue(outputFormat)) {
			_logger.warning("Output Format is not chosen in workflow node");
			throw new WFEngineNodeExecutionException("wferror.tsc.outputFormatNotSelected");
		}

		// Input
		var docVersionId = files.get(0);
		var docMgrTMBean = getDocumentMgrTMBean();
		var docVer = docMgrTMBean.findDocVersionByIdLocal(docVersionId);

		var structuredContentTMBean = LocalBeanFinder.find(StructuredContentTMBean.class);
		// The output is generated before the output name is settled, so a lookup failure for the
		// source document can only happen after generation has run.
		var execStatus = structuredContentTMBean.generateStructuredContentOutput(this.getWebCenterContext(), docVer, outputFormat);

		// If no name provided then use name of Structured Content Document
		if (StringUtils.checkForValue(outputDocName)) {
			outputDocName = FileUtils.getFileShortName(outputDocName);
		} else {
			var doc = docMgrTMBean.findByIdLocal(docVer.getDocumentID());
			outputDocName = FileUtils.getFileShortName(doc.getName());
		}

		// Each map entry pairs a document version id with its error. Both are added under the same
		// running index, so the nth file lines up with the nth error. These warnings are emitted
		// whether or not generation succeeded.
		var failedImageMap = execStatus.getFailedImageMap().orElse(null);
		if (failedImageMap != null && !failedImageMap.isEmpty()) {
			var failedImagesOutData = new WFEngineTokenData(iData, true);
			var index = 0;
			for (var e : failedImageMap.entrySet()) {
				var failedDocVer = docMgrTMBean.findDocVersionByIdLocal(e.getKey());
				var failedDoc = docMgrTMBean.findByIdLocal(failedDocVer.getDocumentID());
				failedImagesOutData.addFile(e.getKey(), failedDoc.getName());
				failedImagesOutData.addError(index++, e.getValue());
			}
			executionOutput.addOutputData(sImageResizeWarning, failedImagesOutData);
		}

		// The finally block ensures deleteTempFiles runs after a successful upload, after the
		// timeout exception, and after any missing-file exception.
		try {
			// Status 0 is the only code that leads to uploading a generated result.
			if (execStatus.statusCode() == 0) {
				var generatedOutput = execStatus.resultFile()
						.orElseThrow(() -> new WFEngineNodeExecutionException("wferror.docnotfound"));

				// Perfom any additional processing for the structuredContentcloud Output
				structuredContentTMBean.doPostProcessingForOutput(generatedOutput, docVer, this.getWebCenterContext(), outputFormat);
				// Update DocVer Fields for Output Created 
				structuredContentTMBean.doUpdateFieldsForOutput(generatedOutput, docVer, this.getWebCenterContext(), outputFormat);

				// Existence is checked after post-processing and field updates, because those
				// steps run against the generated file first.
				if (!generatedOutput.exists()) {
					throw new WFEngineNodeExecutionException("wferror.docnotfound");
				}

				// Upload Create Output
				var docVersionObj = uploadDoc(outputDocName + generatedOutput.getExtensionWithDot(), generatedOutput, folderId, null,
						null);

				var outputDocObject = docMgrTMBean.findByIdLocal(docVersionObj.getDocumentID());

				outData.addFile(docVersionObj.getObjectID(), outputDocObject.getName());

				// setting Output
				executionOutput.addOutputData(WFEngineConstants.sOutputNewFilesCreated, outData);
			} else {
				// StatusCode Time Out
				if (execStatus.statusCode() == 3) {
					throw new WFEngineNodeExecutionException("Execution of process timed out");
				}

				var logOutput = execStatus.logFile()
						.orElseThrow(() -> new WFEngineNodeExecutionException("wferror.lognotfound"));

				if (!logOutput.exists()) {
					throw new WFEngineNodeExecutionException("wferror.lognotfound");
				}

				// The log is uploaded under the same base name with the log file's own extension.
				var docVersionLog = uploadDoc(outputDocName + logOutput.getExtensionWithDot(), logOutput, folderId, null,
						null);

				var outputDocObject = docMgrTMBean.findByIdLocal(docVersionLog.getDocumentID());

				outData.addFile(docVersionLog.getObjectID(), outputDocObject.getName());
				// The original input is added next to the log, so the error output carries both
				// the log and the source document.
				outData.addFile(docVersionId, iData.getFileName(docVersionId));
				// setting Output
				executionOutput.addOutputData(sTransformDitaError, outData);
			}
		} finally {
			// Temporary files are deleted once the status has been handled, on every path.
			structuredContentTMBean.deleteTempFiles(execStatus);
		}

		return executionOutput;
	}

	@Override
	public Object[] getWorkflowOutputs() {
		// create the outgoing links (off node) in diagram
		var outputName = new Object[] {
				new Object[] { WFEngineConstants.sOutputNewFilesCreated, Integer.valueOf(0) },
				new Object[] { sImageResizeWarning, Integer.valueOf(1) },
				new Object[] { sTransformDitaError, Integer.valueOf(2) },
				new Object[] { WFEngineConstants.sOutputError, Integer.valueOf(2) }
		};

		return outputName;
	}

}
