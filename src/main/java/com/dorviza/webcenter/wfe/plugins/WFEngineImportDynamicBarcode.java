/*
 * Workflow task that finds dynamic barcodes in artwork document versions and links each barcode to
 * a barcode document. For each input artwork it first checks the document reference attribute. It
 * then extracts the barcode elements and gives each one a document version, either reused from its
 * source reference or created from a template. It writes the references into the attribute. Each
 * loaded artwork lands in exactly one of three sets: success, no barcode, or reference error. The
 * error sets go through handleErrorFilesInTask with codes 99 and 100, the successes go out on
 * "wfoutput.ok", and the token is consumed.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicBarcodeElement;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.ImportDynamicArtParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.json.JSONException;

public class WFEngineImportDynamicBarcode extends WFEngineContentAbstractTask{

	private final static String sTempProjName = "importdynbarcode.tempprojname";
	private final static String sDocTemplate = "importdynbarcode.doctemplate";
	private final static String sUploadFolder = "importdynbarcode.uploadfolder";
	private final static String sDocRefAttribute = "importdynbarcode.docrefattr";
	private final static String sReuse = "importdynbarcode.resuse";

	@Override
	public String[] getParameterKeys() {
		return new String[] {
				sTempProjName,
				sDocTemplate,
				sUploadFolder,
				sDocRefAttribute,
				sReuse};
	}
		
	/**
	 * Defaults aligned with getParameterKeys: the upload folder defaults to "[root]" and reuse
	 * defaults to true.
	 */
	@Override
	public Object[] getParameterClasses() {
		return new Object[] {
				"",  //NO18N 
				"", //NO18N
				"[root]",
				"",
				true}; //NO18N

	}
	
	
	@Override
	public String[] getParameterTypes() {
		return new String[] {"String",//NO18N 
							"String",
							"String" ,
							"DocRefAttributeDefault", 
							"Boolean"};
	}
	

	public String getType() {
		return "importdynbarcode"; //NO18N

	}

	public String getHelpTopic() {
		return "common/wc/reference/re_wc_import_dynamic_barcode";
	}

	public String getIcon() {
		return "/workflow/images/AutomaticTask-Import-Barcodes.png";
	}

	public boolean isTransparent() {
		return false;
	}

	public void Execute(WF_TTaskExecution task) throws Exception {
		Vector<String> files = iData.getFiles();
		if (VectorUtils.isEmptyOrNull(files)) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}
		String docRefAttribute = (String) getParameter(task, sDocRefAttribute);
		String templateProjectName = (String) getParameter(task, sTempProjName); 
		String barcodeTemplate = (String) getParameter(task, sDocTemplate);
		String uploadFolder = (String) getParameter(task, sUploadFolder);
		// Boolean.parseBoolean yields true only for the text "true" in any case; null or any other
		// text turns reuse off.
		boolean reuse =  Boolean.parseBoolean((String) getParameter(task, sReuse));
		
		// The attribute names that template-created barcode documents receive are handed to
		// constructImportParameterObject, whose null result is reported as the template project or
		// document not being found.
		List<String> requiredAttrNameList = new ArrayList<String>();
		requiredAttrNameList.add("BARCODE_TYPE");
		requiredAttrNameList.add("BARCODE_BASECODE");
		ImportDynamicArtParameter importParam = constructImportParameterObject(templateProjectName, barcodeTemplate, uploadFolder, docRefAttribute, reuse, requiredAttrNameList);
		
		if(importParam == null) {
			throw new WFEngineNodeExecutionException("wferror.importdc.doctempprojnotfound");
		}
		
		ProjectDocMgrDB db = new ProjectDocMgrDB();
		Vector<DocVersionView> artworkDocVersionViews = new Vector<DocVersionView>();
		// Only versions that load as views are processed, so an input ID with no loaded view ends
		// up in none of the result sets.
		db.loadProjectDocVersionViewListByIds(getWebCenterContext(), files, artworkDocVersionViews);
		
		Set<String> successfiles = new HashSet<String>();
		Set<String> docRefErrorFiles = new HashSet<String>();
		Set<String> noDynamicBarcodeErrorFiles = new HashSet<String>();
		
		for (DocVersionView artworkDocVersionView : artworkDocVersionViews) {
			String artworkDocVerID = artworkDocVersionView.getDocVersion().getObjectID();
			
			// A missing reference attribute skips barcode extraction entirely and counts as a
			// reference error.
			boolean docRefAttrFound = validateDocumentAttribute(artworkDocVerID, docRefAttribute);
			if (docRefAttrFound) {		
				List<DynamicBarcodeElement> barCodeElements = doImportBarcodes(artworkDocVerID, importParam);
				// Null and empty extraction results are both reported as "no dynamic barcode".
				if (barCodeElements != null && barCodeElements.isEmpty() == false) {
					Map<String,List<DynElemRefAttribute>> docRefMap = createDocumentReferenceMap(docRefAttribute, barCodeElements);
					// A failed link is reported with code 100, the same code used for a missing
					// attribute.
					boolean docRefUpdatedSuccessfully = linkDocumentsToReferenceAttribute(artworkDocVersionView.getDocVersion().getObjectID(), docRefMap, null);
					if (docRefUpdatedSuccessfully){
						successfiles.add(artworkDocVerID);
					}else {
						docRefErrorFiles.add(artworkDocVerID);
					}
				} else {
					noDynamicBarcodeErrorFiles.add(artworkDocVerID);
				}
			} else {
				docRefErrorFiles.add(artworkDocVerID);
			}
		}
		handleErrorFilesInTask(task, noDynamicBarcodeErrorFiles, 99, "wferror.importdynbarcode.dynamicBarcodeNotFound");//NO18N
		handleErrorFilesInTask(task, docRefErrorFiles, 100,"wferror.docRefAttNotFound");
		if(successfiles.isEmpty() == false){
			// Success output is built from the incoming token data, using each file's name from
			// iData.
			WFEngineTokenData successData = new WFEngineTokenData(iData, true);
			for (String successfileID : successfiles) {
				successData.addFile(successfileID, iData.getFileName(successfileID));
			}
			task.addOutData("wfoutput.ok", successData);
		}
		task.getWFToken().setConsumed();
	}

	/**
	 * Returns the extracted list with a document version ID set on every element, or null after
	 * logging a warning when nothing was extracted.
	 */
	private List<DynamicBarcodeElement> doImportBarcodes(String artworkDocVerID, ImportDynamicArtParameter importParam) throws Exception {
		
		List<DynamicBarcodeElement> barcodeElements = getContentMgrTMBean().extractDynamicBarcodeFromArtworkLocal(artworkDocVerID);
		if (barcodeElements != null && barcodeElements.isEmpty() == false) {
			for (DynamicBarcodeElement bardcodeElement : barcodeElements) {
				String barcodeDocVerID = null;
				
				if (importParam.isReuse() && bardcodeElement.getSourceReference() != null) {
					// With reuse on, the latest version of the document behind the element's
					// source reference is used; if none is found, a new document is created
					// instead.
					String previousDocVerID = bardcodeElement.getSourceReference().getVersionIdentifier();
					DocVersion latestDocVersion = getLatestDocVersion(previousDocVerID);
					if (latestDocVersion != null) {
						barcodeDocVerID = latestDocVersion.getObjectID();
					}
				}
				if (StringUtils.checkForValue(barcodeDocVerID) == false) {
					Map<String,String> attributeMap = new HashMap<String, String>();
					attributeMap.put("BARCODE_TYPE", bardcodeElement.getElementType());
					attributeMap.put("BARCODE_BASECODE",bardcodeElement.getCode());
					// The composite component attribute is set only when the element has a second
					// code.
					if (StringUtils.checkForValue(bardcodeElement.getCode2())) {
						attributeMap.put("BARCODE_COMPOSITE_COMPONENT",bardcodeElement.getCode2());
					}
					// The new document comes from the template in the template project and goes
					// into the upload folder; its attributes come from the element.
					barcodeDocVerID = createDocumentFromTemplate(importParam.getTemplateDocument(), importParam.getTemplateDocVersion(), importParam.getTemplateProjectID(), importParam.getUploadFolderID(), attributeMap, bardcodeElement.getElementType());
				}
				bardcodeElement.setDocumentVersionID(barcodeDocVerID);
			}
			return barcodeElements;
		}
		else {
			sLogger.log(Level.WARNING, "No dynamic barcode found for document version ID " + artworkDocVerID);
		}
		return null;
	}
	
	
	
	/**
	 * Builds a single-entry map keyed by the attribute name, with one reference per barcode
	 * element in list order.
	 */
	private Map<String,List<DynElemRefAttribute>> createDocumentReferenceMap(String docRefAttr, List<DynamicBarcodeElement> barcodeElementList) throws JSONException {
		Map<String,List<DynElemRefAttribute>> docRefMap = new HashMap<String,List<DynElemRefAttribute>>();
		List<DynElemRefAttribute> refPropList = new ArrayList<DynElemRefAttribute>();
		for (DynamicBarcodeElement barcodeElement : barcodeElementList) {
			DynElemRefAttribute refProp = new DynElemRefAttribute();
			refPropList.add(refProp);
			refProp.setDocVersionID(barcodeElement.getDocumentVersionID());
			// The instance ID becomes a BigInteger by way of Long.valueOf, so it must fit in a
			// long.
			refProp.setInstanceSequence(BigInteger.valueOf(Long.valueOf(barcodeElement.getInstanceId())));
			refProp.setLocationListJSON(barcodeElement.getLocationListAsJSON());
		}
		docRefMap.put(docRefAttr, refPropList);
		return docRefMap;
	}
	
	
	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value,
			WF_TIteratorLogger logger) {
		// The doc-ref attribute parameter is resolved with the "docrefatt." prefix; all other
		// parameters use the inherited check.
		if (name.equals(sDocRefAttribute)) {
			resolveAndSetParameterValueOnly(nodeParameters, name, value, "docrefatt.", logger);
		}
		else {
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}
	
}
