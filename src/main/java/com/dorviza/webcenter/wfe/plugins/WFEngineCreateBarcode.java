/*
 * Generates a barcode PDF for the single input document and stores it in a named project folder,
 * reporting each outcome as a workflow output. executeAsync reads the node parameters and builds
 * barcode technical parameters, either from a referenced .json document or from literal JSON text.
 * overrideBarcodeJSON then merges the document's own barcode attributes into those parameters. The
 * merged parameters go to the conversion service, and the returned temporary file is either added
 * as a new document or checked in as a new version of a same-named document in the same folder.
 * Execute runs the same path synchronously and marks the task consumed, while type-mismatch,
 * generation and naming failures are recorded on the error output rather than thrown.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudConvertService;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.textcontent.BarcodeElementGS1Detail;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

/**
 * 
 * Accepts a Document
 * 
 * Creates a barcode PDF for the document.
 * 
 * Uploads the PDF to the target project folder.
 * 
 *
 */

public class WFEngineCreateBarcode extends WFEngineAbstractTaskExecuterWithParameter implements IAsyncNodeTrait {

	protected static final Logger sLogger = LogMgr.getLogger(WFEngineCreateBarcode.class);
	
	/**
	 * Keys of the node parameters; executeAsync reads their values back through getParameter or
	 * getRawParameter.
	 */
	private static final String wfBarcodeFileName ="barcode.filename";
	private static final String wfTargetProject = "barcode.project";
	private static final String wfTargetFolder = "barcode.folder";
	private static final String wfBarcodeParameters ="barcode.parameter";
	private static final String wfBarcodeUpVersion = "copymove.newversionifexists";
	/**
	 * Message keys passed with error code 100 when a document ends on the error output.
	 */
	private static final String wfDocAlreadyExits = "wferror.nodocumentuploaded_docalreadyexists";
	private static final String wfDocExitsInDiffFolder = "wferror.nodocumentuploadedfolderunmatch";
	private static final String wfNoBarcodeComponent = "wferror.noBarcodeComponent";
	private static final String wfNoBarcodeGeneration = "wferror.noBarcodeGeneration";
	private static final String wfNoBarcodeFile = "wferror.noBarcodeFile";
	private static final String wfInvalidJSONData = "wferror.inValidJSON";
	private static final String wfTypeMismatch = "wferror.typeMismatch";
	/**
	 * JSON keys of the technical parameters: ENCODING holds the barcode type and VALUE the data to
	 * encode, and both must be non-empty before conversion is requested.
	 */
	private static final String ENCODING = "Encoding";
	private static final String VALUE = "Value";
	private static final String extPDF = ".pdf";

	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	protected List<Parameter<?>> parameters(String menu) {
		// Defaults: the project is looked up by name at run time, the folder falls back to the
		// project root, the file name and barcode parameters start empty, and versioning is off.
		return Parameter.toList(Parameter.string(wfTargetProject, "<projname/>"), Parameter.string(wfTargetFolder, "[root]"),
				Parameter.string(wfBarcodeFileName,""),Parameter.string(wfBarcodeParameters, ""),
				Parameter.checkbox(wfBarcodeUpVersion, false));
	}

	@Override
	public void Execute(WF_TTaskExecution task)
			throws Exception {
		// Runs the asynchronous path with no trigger, then attaches its output to the task and
		// marks the task consumed.
		WFExecutionOutput executionOutput = executeAsync(task, null);
		addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
	}

	/**
	 * asyncTrigger is not read; the method runs to completion in one call and returns every ok and
	 * error output it collected.
	 */
	@Override
	public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
		WFExecutionOutput executionOutput = new WFExecutionOutput();
		JSONObject jsonObject = null; 
		// Starts empty, so when no barcode parameter is given the Value and Encoding check below
		// passes only if the document's barcode attributes supply both.
		JSONObject technicalParams = new JSONObject();
		ContentMgrTMBean _contentMgrTMBean = getContentMgrTMBean();
		DocumentMgrTMBean _documentMgrTMBean = getDocumentMgrTMBean();
		Vector<String> files = iData.getFiles();
		// Exactly one input document is accepted, so the later loops each handle at most one
		// document version.
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		} else if (files.size() > 1) {
			throw new WFEngineNodeExecutionException("wferror.multipleInputDocuments");
		}
		
		String targetProject = (String) getParameter(task, wfTargetProject);
		String targetFolder = (String) getParameter(task, wfTargetFolder);
		// The file name and barcode parameters are read raw, because the name is resolved against
		// the document later and the barcode parameter is first treated as a document reference.
		String barcodeFileName = getRawParameter(task, wfBarcodeFileName);
		String barcodeParamRawAttr = getRawParameter(task, wfBarcodeParameters);
		// Boolean.parseBoolean yields true only for the text true, in any letter case; null or any
		// other text leaves versioning off.
		boolean barcodeUpVersion = Boolean
				.parseBoolean(((String) getParameter(task, wfBarcodeUpVersion)));

		boolean hasJsonFile = false;
		// The target project is found by name, and its object ID scopes the folder lookup, the
		// duplicate-name check and the upload.
		Project project = getProjectTMBean().findByNameLocal(targetProject);
		String projectID = null;
		if (project == null) {
			throw new WFEngineNodeExecutionException("wferror.projectnotfound");
		} else {
			projectID = project.getObjectID();
		}

		// Fall back to the project root when no folder is given
		if (!StringUtils.checkForValue(targetFolder)) {
			targetFolder = "[root]";
		}
		String uploadFolderID = getUploadFolderId(targetFolder, projectID);
		// A name is required here even though an empty result after smart-name resolution later
		// falls back to the document name.
		if (!StringUtils.checkForValue(barcodeFileName)) {
			sLogger.log(Level.SEVERE, "Barcode name not specified");
			throw new WFEngineNodeExecutionException("wferror.noBarcodeName");
		}
			if (StringUtils.checkForValue(barcodeParamRawAttr)) {
				try {
					Vector<DocumentReferenceAttributeView> docRefAttrViewList = getDocumentReferenceAttributeValueCopyFromRawParameter(
							barcodeParamRawAttr);
					if (docRefAttrViewList == null) {
						sLogger.log(Level.SEVERE, "Smartname Resolve: Empty value provided for barcode parameter: ",
								docRefAttrViewList);
						throw new WFEngineNodeExecutionException(wfInvalidJSONData);		
					}
					for (DocumentReferenceAttributeView docRefAttrView : docRefAttrViewList) {
						String documentName = docRefAttrView.getDocumentName();
						// Only the first referenced document with a json extension is used, and
						// the comparison ignores case, so data.JSON also matches.
						if (FilenameUtils.getExtension(documentName).equalsIgnoreCase("json")) {
							technicalParams = _contentMgrTMBean.getBarcodeTechnicalParams(getWebCenterContext(),
									docRefAttrView.getDocVersionID());
							hasJsonFile = true;
							break;
						}
					}
					if (!hasJsonFile) {
						sLogger.log(Level.SEVERE,"Smartname Resolve: No .json file found in the provided barcode parameter.");
						throw new WFEngineNodeExecutionException(wfInvalidJSONData);
					}
				} catch (WebCenterRemoteException e) {
					sLogger.log(Level.SEVERE, "Smartname Resolve: ", e);
					// When the value cannot be resolved as document references, the resolved
					// parameter text is parsed as literal JSON. readTree rejects malformed text
					// before it reaches JSONObject, and any failure becomes the invalid JSON
					// error.
					try {
						String barcodeParamAttr = (String) getParameter(task, wfBarcodeParameters);
						ObjectMapper objectMapper = new ObjectMapper();
						objectMapper.readTree(barcodeParamAttr);
						technicalParams = new JSONObject(barcodeParamAttr);
					} catch (Exception ex) {
						sLogger.log(Level.SEVERE, "Smartname Resolve: ", ex);
						throw new WFEngineNodeExecutionException(wfInvalidJSONData);
					}
				}
			}

		List<String> barcodeComponents = new ArrayList<String>();
		List<String> nonBarcodeComponents = new ArrayList<String>();

		// isBarcodeFile splits the inputs, and a document without a barcode component only
		// produces the no-barcode-component error in the final loop.
		for (String docVersionId : files) {
			if (isBarcodeFile(docVersionId)) {
				barcodeComponents.add(docVersionId);
			} else {
				nonBarcodeComponents.add(docVersionId);
			}
		}
		// Strips any extension so that .pdf is appended only once; for example, label.pdf becomes
		// label and the upload is named label.pdf.
		barcodeFileName = FilenameUtils.removeExtension(barcodeFileName);
			for (String docVersionID : barcodeComponents) {
				DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVersionID);
				Vector<DocVerAttrValue> docAttributes = _documentMgrTMBean
						.loadAttributeByCategoryLocal(docVersion.getDocumentID(), docVersion.getObjectID());
				Document document = _documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
				String newfilename = barcodeFileName;
				newfilename = resolveFileSmartNamesAndOtherSmartnames(newfilename, document.getName(), docVersionID);

				// If smart-name resolution leaves nothing, the source document's own name is
				// reused, so carton.ai becomes carton.pdf.
				if (!StringUtils.checkForValue(newfilename)) {
					newfilename = FilenameUtils.removeExtension(document.getName());
				}
				newfilename = newfilename + extPDF;

				BarcodeElementGS1Detail barcodeElementGS1Detail = new BarcodeElementGS1Detail(null, null, null,
						docVersion.getObjectID(), docVersion.getDocumentID(), docAttributes);

				// The barcode attributes come from the version's attribute values;
				// overrideBarcodeJSON concatenates the base code and composite component into the
				// encoded value.
				Map<String, String> barcodeAttr = barcodeElementGS1Detail.getBarcodeAttributes();
				String basecode = barcodeAttr.get("BARCODE_BASECODE");
				String compositeCompound = barcodeAttr.get("BARCODE_COMPOSITE_COMPONENT");
				String type = barcodeAttr.get("BARCODE_TYPE");

				WFEngineTokenData outData = new WFEngineTokenData(iData, true);
				
				// overrideBarcodeJSON edits technicalParams in place, and a false result means the
				// configured encoding and the document's barcode type disagree.
				if (!overrideBarcodeJSON(type, basecode, compositeCompound, technicalParams)) {
					outData.addError(100,wfTypeMismatch);
					outData.addFile(docVersionID, document.getName());
					executionOutput.addOutputData("wfoutput.error", outData);
					continue;
				}
				// Conversion is requested only when both Value and Encoding are non-empty, and the
				// parameters are wrapped under a parameters key for the service request.
				if (!technicalParams.isEmpty() && technicalParams.has(VALUE) && technicalParams.has(ENCODING) 
						&& StringUtils.checkForValue(technicalParams.getString(VALUE)) && StringUtils.checkForValue(technicalParams.getString(ENCODING))) {
					 jsonObject = new JSONObject();
					 jsonObject.put("parameters", technicalParams);
				}else {
					outData.addError(100, wfNoBarcodeGeneration);
					outData.addFile(docVersionID, document.getName());
					executionOutput.addOutputData("wfoutput.error", outData);
					continue;
				}
				 TempFile tempFile = null;  
					try {
				            // The conversion service returns a temporary PDF. A missing file or
				            // any exception ends this document on the error output, with the
				            // exception message used as the error text.
				            tempFile = new EskoCloudConvertService().barcodeConversionRequest(getWebCenterContext(),jsonObject,docVersionID);
				           if(!tempFile.exists()) {
				        	   sLogger.log(Level.SEVERE, "Barcode Generation: Could not find generated Barcode PDF");
				        	   outData.addError(100, wfNoBarcodeFile);
								outData.addFile(docVersionID, document.getName());
								executionOutput.addOutputData("wfoutput.error", outData);
				        	   continue;
				           }
					      } catch (Exception e) {
					    	  sLogger.log(Level.SEVERE, "Barcode Generation failed: ", e);
					    	  outData.addError(100, e.getMessage());
								outData.addFile(docVersionID, document.getName());
								executionOutput.addOutputData("wfoutput.error", outData);
							continue;
					      }
				ProjectDocDB pddb = new ProjectDocDB();
				ProjectDoc projdoc = new ProjectDoc();
				String docId = null;

				// Looks up a document of the same name anywhere in the target project; a match in
				// a different folder is rejected rather than duplicated.
				boolean docNameExists = pddb.findProjectIdAndDocName(getWebCenterContext(), projectID, newfilename,

						projdoc, true);
		if (docNameExists && (projdoc.isLoaded())) {
					if (!projdoc.getFolderID().equals(uploadFolderID)) {
						outData.addError(100, wfDocExitsInDiffFolder);
						outData.addFile(docVersionID, newfilename);
						executionOutput.addOutputData("wfoutput.error", outData);
						continue;
					} else {
						docId = projdoc.getDocumentID();
					}
				} 
						String newDocVersionID = null;				
						// An existing same-folder document gets a new version only when versioning
						// is enabled, using the doc type of its latest version. Otherwise no
						// version ID is produced and the already-exists error follows.
						if (docId != null) {
					if (barcodeUpVersion) {
						String uploadComment = "Uploaded File Through Workflow - Create Barcode Workflow";
						DocVersion targetVersion = new DocVersion();
						DocumentDB docdb = new DocumentDB();
						docdb.loadLatestVersion(getWebCenterContext(), docId, targetVersion);
						BackendDocArchive docArchive = generateDocArchive(newfilename, newfilename,
								targetVersion.getDocTypeID(), tempFile);
						newDocVersionID = checkInArchiveToProject(docArchive, docId, false, uploadComment, projectID,
								targetVersion);
					} else {
						newDocVersionID = null;
					}
				} else {				
					// A new document is added to the upload folder, and the same fixed doc type ID
					// is used for both the archive and the upload.
					BackendDocArchive docArchive = generateDocArchive(newfilename, newfilename,
							"00001_0000000004", tempFile);					
					newDocVersionID = addArchiveToProject(docArchive, projectID, uploadFolderID,
							"00001_0000000004", null);
				}
						// On success, view data is generated for the new version, and the ok
						// output lists that version under its stored document name.
						if (newDocVersionID != null) {
					DocVersion newDocVersion = _documentMgrTMBean.findDocVersionByIdLocal(newDocVersionID);
					String docName = _documentMgrTMBean.findByIdLocal(newDocVersion.getDocumentID()).getName();
					generateDocViewData(newDocVersionID, newDocVersion.getDocTypeID());
					outData.addFile(newDocVersionID, docName);
					executionOutput.addOutputData("wfoutput.ok", outData);
				} else {
					outData.addError(100, wfDocAlreadyExits);
					outData.addFile(docVersionID, newfilename);
					executionOutput.addOutputData("wfoutput.error", outData);
				}
			}
		// Each input without a barcode component is reported as an error under its own version ID
		// and document name.
		for(String docversionId:nonBarcodeComponents) {
			DocVersion newDocVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docversionId);
			String docName = getDocumentMgrTMBean().findByIdLocal(newDocVersion.getDocumentID()).getName();
			WFEngineTokenData outData = new WFEngineTokenData(iData, true);
			outData.addError(100, wfNoBarcodeComponent);
			outData.addFile(docversionId, docName);
			executionOutput.addOutputData("wfoutput.error", outData);
		}
		return executionOutput;
	}
	
	/**
	 * Merges the document's barcode data into jsonObject. Example: Encoding EAN13 in the JSON and
	 * type ean13 on the document match ignoring case, so Value becomes base code plus composite
	 * component. Encoding EAN13 against type QR returns false and leaves the object unchanged.
	 * With no Encoding in the JSON the document type is written in, and with no document type the
	 * JSON's Encoding is kept.
	 */
	private static boolean  overrideBarcodeJSON(String type, String basecode, String compositeCompound, JSONObject jsonObject) {
		String barcodeValue = basecode+compositeCompound;
		String barcodeType = jsonObject.optString(ENCODING, null);
		boolean isTypeValid = StringUtils.checkForValue(type);
		boolean isBarcodeTypeValid = StringUtils.checkForValue(barcodeType);
		if (isBarcodeTypeValid && isTypeValid) { 
	        if (!barcodeType.equalsIgnoreCase(type)) {
	        	return false;
	        }
	    } else if (isTypeValid) {
	        jsonObject.put(ENCODING, type);
	    }
		if(StringUtils.checkForValue(barcodeValue)){
			jsonObject.put(VALUE, barcodeValue);
		}
		return true;
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_CreateBarcode";
	}

	@Override
	public String getType() {
		return "createbarcode";
	}
	
	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Create-Barcodes.png";
	}

}
