/*
 * Makes sure the single input InDesign document version has a perspective named
 * "ARTWORK_TEMPLATE_ELEMENTS" holding its extracted elements as XML. Execute and handleBootTrigger
 * both go through extractInDesignElements. If the perspective already exists, they add ok output
 * with the input file and finish at once. Otherwise they start an EXTRACT_XML request and return
 * null, and handleTrigger later saves the returned XML as the perspective and passes the input on.
 * After a restart no workflows are reconsidered, and only one concurrent execution is the default.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.StructuredContentTM;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ICustomBootNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class WFEngineExtractInDesignElements extends WFEngineStructuredContentAbstractTask
		implements ICustomBootNodeTrait, IAsyncNodeTrait {

	protected static final Logger sLogger = LogMgr.getLogger(WFEngineExtractInDesignElements.class);

	@Override
	public String getHelpTopic() {

		return "common/wc/reference/re_wc_extract_indesign_elements";
	}

	@Override
	public String getType() {

		return "extractindesignelements";
	}

	@Override
	public String getIcon() {

		return "/workflow/images/AutomaticTask-Extract-InDesign-Elements.png";
	}

	/**
	 * Execute the extract InDesign elements
	 * 
	 * @param task
	 */
	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		String trigger = getUniqueTriggerID(task);
		addTrigger(trigger, task);
		WFExecutionOutput executionOutput = executeAsync(task, trigger);
		// Output is non-null only when the perspective already existed. The helper then adds it
		// and consumes the token, while a null output waits for handleTrigger.
		Optional.ofNullable(executionOutput).ifPresent(output -> addExecutionOutputToTaskAndSetConsumed(task, output));
	}

	/**
	 * @see com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait#executeAsync(com.dorviza.wf.eng.WF_TTaskExecution,String)
	 */
	@Override
	public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {

		return extractInDesignElements(asyncTrigger, task);
	}

	/**
	 * Extracts the elements from the InDesign file. If a perspective already
	 * exists for the document version, the document is passed on; otherwise
	 * InDesign is triggered to extract the elements.
	 * 
	 * @param trigger
	 * @param task
	 * @return the execution output with the input file when the perspective
	 *         already exists (the trigger is removed), otherwise null.
	 */
	private WFExecutionOutput extractInDesignElements(String trigger, WF_TTaskExecution task) {

		String docVersionID = getDocVersionIDfromIData();

		if (doesPerspectiveExistForDocVersion(getWebCenterContext(), docVersionID)) {

			// No InDesign request is made on this path, so the trigger registered in Execute is
			// removed here.
			removeTrigger(trigger, task);
			return handlePerspectiveExists(docVersionID, task);

		} else {

			// Extraction runs with an empty language map, empty elements excluded, no PDF preset
			// and no rule.
			inDesignTemplateServiceImpl(getWebCenterContext(), docVersionID, new MultiKeyedDualHashBidiMap<>(), false,
					StructuredContentTM.InDesignOperation.EXTRACT_XML, null, trigger, alwaysWriteDebugInfo(task), false);
		}
		return null;
	}

	/**
	 * 
	 * @return docVersionId from IData
	 */
	private String getDocVersionIDfromIData() {

		Vector<String> files = iData.getFiles();

		// Exactly one input document is accepted. This check also runs again when the result is
		// handled.
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		} else if (files.size() > 1) {
			throw new WFEngineNodeExecutionException("wferror.morePOA");
		}

		return files.get(0);
	}

	/**
	 * Performs actions after the perspective exists
	 * 
	 * @param docVersionID
	 * @param task
	 * @return the execution output with the input file on the ok route.
	 */
	private WFExecutionOutput handlePerspectiveExists(String docVersionID, WF_TTaskExecution task) {

		WFEngineTokenData outData = new WFEngineTokenData(iData, Boolean.TRUE);
		DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionID);
		// The document name is read from the stored document so the token shows the stored name.
		String docName = getDocumentMgrTMBean().findByIdLocal(docVersion.getDocumentID()).getName();

		outData.addFile(docVersionID, docName);
		WFExecutionOutput output = new WFExecutionOutput();
		output.addOutputData("wfoutput.ok", outData);

		return output;
	}

	/**
	 * Handles the InDesign result: the extracted xml is saved as a
	 * perspective and the shared folder is cleaned up.
	 */
	@Override
	public void handleTrigger(WF_TTaskExecution task, String trigger, Object triggerData) throws Exception {
		boolean cleanupSharedFolder = false;
		StructuredContentTMBean.InDesignUpdateResult response = null;
		try {
			if (triggerData instanceof StructuredContentTMBean.InDesignUpdateResult) {
				response = (StructuredContentTMBean.InDesignUpdateResult) triggerData;
				handleInDesignScriptDebug(task, response);

				// When the script reports an error, nothing is saved and no output data is added.
				// The error is reported after cleanup and token consumption.
				if (StringUtils.checkForValue(response.getErrorMessage())) {
					cleanupSharedFolder = true;
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, response.getErrorMessage());
				} else {
					TempFile templateXMLFile = response.getResultFile();

					// A missing result file fails the node without setting the cleanup flag, so
					// the shared folder is left in place.
					if (!templateXMLFile.exists()) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
								"Could not find xml file in the expected location");
					}

					String docVersionID = getDocVersionIDfromIData();
					AppContext ctx = this.getWebCenterContext();
					DocVersion docVersion = this.getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionID);

					// The save method checks for the perspective again, so a perspective created
					// by another run in the meantime is not duplicated.
					saveArtworkTemplateAsPerspective(ctx, templateXMLFile, docVersion);

					WFEngineTokenData outData = new WFEngineTokenData(iData, true);

					String docName = getDocumentMgrTMBean().findByIdLocal(docVersion.getDocumentID()).getName();
					outData.addFile(docVersionID, docName);
					task.addOutData("wfoutput.ok", outData);
					cleanupSharedFolder = true;
				}
			} else if (triggerData instanceof InDesignError) {

				InDesignError error = (InDesignError) triggerData;
				throw new WebCenterRemoteException(error.tag(), error.message());
			} else if (triggerData instanceof WFExecutionOutput) {
				WFExecutionOutput outputData = (WFExecutionOutput) triggerData;
				WFEngineTokenData outdata = outputData.getFirstOutputData("wfoutput.ok");
				task.addOutData("wfoutput.ok", outdata);
			} else {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
						"Unable to extract inDesign elements");
			}
		} finally {

			if (cleanupSharedFolder) {
				cleanupSharedFolder(response);
			}

			// The trigger is removed and the token consumed on every path, including failures.
			removeTrigger(trigger, task);
			task.getWFToken().setConsumed();
		}
	}

	/**
	 * 
	 * saves InDesign marked up template into perspective
	 * 
	 * @param ctx
	 * @param output
	 * @param docVersion
	 */
	private void saveArtworkTemplateAsPerspective(AppContext ctx, TempFile output, DocVersion docVersion) {

		try {

			// Does nothing when the perspective already exists, so calling it twice for one
			// version stores one perspective.
			if (!doesPerspectiveExistForDocVersion(ctx, docVersion.getObjectID())) {

				PerspectiveDB perspectiveDB = new PerspectiveDB();
				Perspective perspective = new Perspective();
				// Must match the name searched in doesPerspectiveExistForDocVersion, or the
				// existence checks would never find the saved perspective.
				String perspectiveName = "ARTWORK_TEMPLATE_ELEMENTS";

				// The XML is copied into the file store under a "persp_" prefix with an ".xml"
				// extension, and the perspective references that stored file.
				RemoteFile perspectiveFile = ctx.fileAPI().savePerspectiveFile(output, "persp_", ".xml");

				perspective.setName(perspectiveName);
				perspective.setRemoteFile(perspectiveFile);
				perspective.setVersionID(docVersion.getObjectID());

				// The new perspective ID comes from the site's ID generator and is passed to the
				// insert.
				perspectiveDB.insert(ctx, ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID()), perspective);
			}

		} catch (FileDoesNotExistException e) {
			// Catch order matters: the missing-file and SQL cases get their own tags before the
			// general catch wraps everything else as UNKNOWN_EXCEPTION.
			throw e.getAsWCRRemote();
		} catch (java.sql.SQLException sqlE) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlE);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
	}

	@Override
	public void handleBootTrigger(WF_TTaskExecution task) throws Exception {

		WFExecutionOutput executionOutput = extractInDesignElements(task.getActTriggers()[0], task);
		Optional.ofNullable(executionOutput).ifPresent(output -> addExecutionOutputToTaskAndSetConsumed(task, output));
	}

	/**
	 *
	 * Checks if there is a perspective for docversion matching perspectiveName
	 * 
	 * @param ctx
	 * @param docVersionId
	 * @return true if perspective exists or false
	 */
	private boolean doesPerspectiveExistForDocVersion(AppContext ctx, String docVersionId) {
		boolean perspectiveExists = false;

		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Perspective perspective = new Perspective();
		String perspectiveName = "ARTWORK_TEMPLATE_ELEMENTS";

		try {
			// The result is written into the passed Perspective, and isLoaded shows whether a
			// matching row was found. An empty result returns false.
			perspectiveDB.findByVersionIdAndName(ctx, docVersionId, perspectiveName, perspective, false);
			if (perspective.isLoaded()) {
				perspectiveExists = true;
			}

		} catch (java.sql.SQLException sqlE) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlE);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		return perspectiveExists;
	}

	@Override
	public String[] getParameterKeys() {
		// Only the debug folder and debug flag are configurable. Their defaults ("" and false) and
		// types line up by index in the next two methods.
		return new String[] { "scAbstractTaskInDesign.debugFolder",
				"scAbstractTaskInDesign.debugAlwaysOn" };
	}

	@Override
	public Object[] getParameterClasses() {
		return new Object[] { "", Boolean.FALSE };
	}

	@Override
	public String[] getParameterTypes(String menu) {
		// The menu argument is ignored, and the same two types are returned for every menu.
		return new String[] { "String", "Boolean" };
	}

	@Override
	public Map<String, Collection<Element>> getParameterCustomData(Element root) {
		Map<String, Collection<Element>> customData = new HashMap<>();

		Element alwaysWriteDebug = root.getOwnerDocument().createElement("keepLeftAligned");
		alwaysWriteDebug.setTextContent("1");
		Collection<Element> alwaysWriteDebugElements = new HashSet<>();
		alwaysWriteDebugElements.add(alwaysWriteDebug);
		customData.put("scAbstractTaskInDesign.debugAlwaysOn", alwaysWriteDebugElements);

		return customData;
	}

	/**
	 * None of the WFs handled by this node are retriggered after a restart.
	 */
	@Override
	public List<String> loadWFsToReconsider(AppContext ctx) throws Exception {
		// An empty list, so no workflow using this node is picked up again after a restart.
		return Collections.emptyList();
	}

	@Override
	public int getDefaultMaxConcurrentExecutions() {
		return 1; // Limit the default number of concurrent InDesign tasks to 1.
	}
}
