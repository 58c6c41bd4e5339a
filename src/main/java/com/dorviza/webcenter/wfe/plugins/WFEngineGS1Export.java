/*
 * Workflow task that turns the incoming document versions into one GS1 XML file and saves it in
 * the current project. Execute sorts the inputs into text-content files and other documents and
 * refuses a mix of the two. It then runs one of two export paths, and both produce bytes from the
 * text content manager bean. addFileToProject then stores those bytes either as a new version of a
 * same-named .xml document or as a new document. It publishes the result on "wfoutput.ok" and
 * consumes the token.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;

import org.apache.commons.collections.BidiMap;

public class WFEngineGS1Export extends WFEngineContentAbstractTask {

	/**
	 * Parameter keys; getParameterKeys, getParameterClasses and getParameterTypes line up index by
	 * index, so reordering one array means reordering all three.
	 */
	private final static String wfgs1FileName = "gs1.filename";
	private final static String wfgs1Folder = "gs1.folder";
	private final static String targetLanguageMap = "gs1.targetLanguages";

	public String getType() {
		return "gs1export";
	}

	public String getIcon() {
		return "/workflow/images/AutomaticTask-GS1-Export.png";
	}

	public boolean isTransparent() {
		return false;
	}

	/**
	 * Default values per key: empty file name, the "[root]" folder, and an empty language map.
	 */
	public Object[] getParameterClasses() {
		return new Object[] { "", // NO I18n
			"[root]", // NO I18n
			"" // NO I18n  Parameter has its own type, even though the Value is String.
		};
	}

	public String[] getParameterKeys() {
		return new String[] {
			wfgs1FileName,
			wfgs1Folder,
			targetLanguageMap
		};
	}

	public String[] getParameterTypes() {
		return new String[] { "String", // NO I18n
			"String", // NO I18n
			"MultiTextContentLanguageMap" // NO I18n
		};
	}

	public void Execute(WF_TTaskExecution task) throws Exception {
		Vector<String> files = iData.getFiles();
		// An empty input is rejected before any parameter is read.
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}

		String gs1FileName = (String) getParameter(task, wfgs1FileName);
		String gs1Folder = (String) getParameter(task, wfgs1Folder);

		Object langMapObj = getParameter(task, targetLanguageMap);
		
		// Falls back to an empty map when the parameter is absent or not a Map; the cast is
		// unchecked, so entry types are not verified here.
		Map<String, String> tempLanguageMap = new HashMap<String, String>();
		if(langMapObj != null && langMapObj instanceof Map) {
			tempLanguageMap = (Map<String, String>) langMapObj;
		}

		Folder folder = null;
		// A blank folder parameter leaves folder null, so a null target folder ID reaches
		// addFileToProject.
		if (StringUtils.checkForValue(gs1Folder)) {
			folder = getUploadFolder(gs1Folder);
		}
		BidiMap langCodeMap = getLanguageCodeMap(tempLanguageMap);
		
		List<String> documentsList = new ArrayList<String>();
		List<String> textContentList = new ArrayList<String>();

		// Each input goes to exactly one list, decided by isTextContentFile.
		for (String docVersionID : files) {
			if (isTextContentFile(docVersionID)) {
				textContentList.add(docVersionID);
			}
			else {
				documentsList.add(docVersionID);
			}
		}
		if (textContentList.size() > 0 && documentsList.size() > 0) {
			throw new WFEngineNodeExecutionException("wferror.conflictDocumentType");
		}
		if (!documentsList.isEmpty()) {
			// Only a single non-text-content document is accepted, so two such inputs raise
			// "wferror.morePOA" and the loop below runs at most once.
			if (documentsList.size() > 1) {
				throw new WFEngineNodeExecutionException("wferror.morePOA");
			}
			for (String docVersionID : documentsList) {
				exportGS1ForDocument(docVersionID, langCodeMap, task, gs1FileName, folder == null ? null : folder.getObjectID());
			}
		}
		if (!textContentList.isEmpty()) {
			// One DynElemRefAttribute instance is created and shared by every pair built in the
			// loop.
			DynElemRefAttribute textContentRefAttribute = new DynElemRefAttribute();
			Pair<String, DynElemRefAttribute> docVersionIdsRefpair = null;
			List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList = new ArrayList<Pair<String, DynElemRefAttribute>>();
			for (String docVersionID : textContentList) {
				docVersionIdsRefpair = new Pair(docVersionID, textContentRefAttribute);
				docVersionIdsRefPairList.add(docVersionIdsRefpair);
			}
			// All text-content files go into a single export call, producing one output file.
			exportGS1ForTextContent(docVersionIdsRefPairList, langCodeMap, task, gs1FileName, folder == null ? null : folder.getObjectID());
		}

		/*
		 * Consume token
		 */
		task.getWFToken().setConsumed();

	}


	private void exportGS1ForDocument(String docVersionID, BidiMap languageMap, WF_TTaskExecution task, String gs1FileName, String targetfolderID)
			throws NamingException, Exception {
		TextContentMgrTMBean textContentMgrTM = getTextContentMgrTMBean();

		if (!StringUtils.checkForValue(gs1FileName)) {
			// With no configured name, the name is "WebCenter_GS1_Export_" plus a yyyyMMdd_HHmmss
			// timestamp and ".xml". Two runs in the same second get the same name, and
			// addFileToProject then treats the second as a new version.
			gs1FileName = "WebCenter_GS1_Export_" + new SimpleDateFormat("yyyyMMdd'_'HHmmss").format(new Date()) + ".xml";
		}
		byte[] output = textContentMgrTM.generateGS1ForDocumentLocal("00001_0000000001", docVersionID, languageMap, gs1FileName, getCurrentProjectID());
		addFileToProject(output, gs1FileName, task, targetfolderID);
	}
	
	private void exportGS1ForTextContent(List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList, BidiMap languageMap, WF_TTaskExecution task, String gs1FileName, String targetFolderID) 
			throws NamingException, Exception {
		TextContentMgrTMBean textContentMgrTM = getTextContentMgrTMBean();

		if (!StringUtils.checkForValue(gs1FileName)) {
			gs1FileName = "WebCenter_GS1_Export_" + new SimpleDateFormat("yyyyMMdd'_'HHmmss").format(new Date()) + ".xml";
		}
		byte[] output = textContentMgrTM.generateGS1ForWccDocumentsLocal("00001_0000000001", docVersionIdsRefPairList, languageMap, gs1FileName, getCurrentProjectID());
		addFileToProject(output, gs1FileName, task, targetFolderID);
	}

	/**
	 * Stores the generated bytes and registers the resulting version as this task's "wfoutput.ok"
	 * output. Null bytes raise "wferror.unableToGenerateGS1".
	 */
	private void addFileToProject(byte[] output, String gs1FileName, WF_TTaskExecution task, String targetfolderID) throws Exception{
		String newDocVersionID = null;
		String docId = null;
		TextContentMgrTMBean textContentMgrTM = getTextContentMgrTMBean();
		WFEngineTokenData outdata = new WFEngineTokenData(iData, true);
		if (output != null) {

			// Looks for an existing .xml document with the same name in the current project; a
			// non-null ID selects the new-version path.
			docId = textContentMgrTM.isDocAlreadyExists(getCurrentProjectID(), gs1FileName, ".xml");

			if (docId != null) {
				String uploadComment = "Uploaded File Through Workflow - Export to GS1 Format";
				// The version path does not use targetfolderID, so the file stays wherever the
				// existing document lives.
				newDocVersionID = uploadNewDocumentVersion(output, gs1FileName, docId , ".xml", false, uploadComment, null);
			} else {
				newDocVersionID = addDocumentToProject(output, gs1FileName, ".xml",  getCurrentProjectID(), targetfolderID, "00001_0000000005", null);
			}
			// Either upload path returning null is reported as "wferror.gs1UploadFailed", and no
			// output is added.
			if (newDocVersionID == null) {
				throw new WFEngineNodeExecutionException("wferror.gs1UploadFailed");
			}
			outdata.addFile(newDocVersionID, gs1FileName);
			task.addOutData("wfoutput.ok", outdata);

		} else {
			throw new WFEngineNodeExecutionException("wferror.unableToGenerateGS1");
		}
		
	}


	
	public String getHelpTopic(){
		return "common/wc/reference/re_wc_GS1Export";
	}

}
