package com.dorviza.webcenter.structuredcontent;

import com.adobe.ns.indesign.soap.Data;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.indesign.core.InDesignScriptArgsBuilder;
import com.dorviza.webcenter.src.root.indesign.core.InDesignScriptResponse;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServer;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServerClient;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServerClientFactory;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Transactions are bean-managed, so the container opens none around these methods.
 */
@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {

	private static final Logger log = LogMgr.getLogger(StructuredContentTMBean.class);

	@EJB ContentMgrTMBean contentMgrTMBean;
	@EJB DocumentMgrTMBean documentMgrTMBean;

	/**
	 * Carries the server's error number to the caller, or -1 when the server connection was reset.
	 */
	private static class InDesignScriptException extends Exception {
		private static final long serialVersionUID = -3717071414591787835L;

		private final int errorCode;

		public InDesignScriptException(int errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}

		public InDesignScriptException(int errorCode, String message, Throwable cause) {
			super(message, cause);
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}

	public InDesignUpdateResult constructArgsAndRunIndesignScript(String inDesignServerURL, TempFile inputINDDFile, TempFile icxmlFile, String fileMappingPath, String scriptText, InDesignOperation operation, String pdfPresetSettings, boolean alwaysWriteDebugInfo, boolean applyRule) {

		InDesignScriptArgsBuilder scriptArgs = new InDesignScriptArgsBuilder();
		File outputFolder = new File(inputINDDFile.getTempDir(), "output");
		if (!outputFolder.exists()) {
			outputFolder.mkdir();
		}

		TempFile outputFile = TempFile.getTempFile(
				FileUtils.safeConcat(outputFolder, new String[]{inputINDDFile.getFileName()}));
		String outputFilePath = outputFile.getAbsolutePath();

		scriptArgs.templatePath(inputINDDFile.getAbsolutePath());
		scriptArgs.fileMappingPath(fileMappingPath);
		if (icxmlFile != null) {
			scriptArgs.icXmlPath(icxmlFile.getAbsolutePath());
		}

		InDesignUpdateResult result = new InDesignUpdateResult();

		boolean shouldWriteDebugInfo = alwaysWriteDebugInfo;
		InDesignScriptException caughtInDesignScriptException = null;

		// Any operation other than the four checked here runs no script and sets no result file.
		try {
			if (InDesignOperation.EXPORT_PDF == operation || InDesignOperation.APPLY_CONTENT_EXPORT_PDF == operation) {
				String inputINDDFileName = inputINDDFile.getFileName();
				TempFile pdfDoc = TempFile.getTempFile(
						FileUtils.safeConcat(outputFolder, new String[]{FileUtils.getFileShortName(
								inputINDDFileName) + ".pdf"}));

				scriptArgs.pdfOutputPath(pdfDoc.getAbsolutePath());
				scriptArgs.pdfPresetSettings(pdfPresetSettings);
				scriptArgs.outputPath(outputFilePath);

				if (alwaysWriteDebugInfo) {
					scriptArgs.debug(true);
				}

				if (InDesignOperation.APPLY_CONTENT_EXPORT_PDF == operation) {
					scriptArgs.applyContent(true);
					scriptArgs.applyRule(applyRule);
				}
				runInDesignScript(inDesignServerURL, scriptText, scriptArgs);
				result.setResultFile(pdfDoc);

			} else {
				if (InDesignOperation.EXTRACT_XML == operation) {
					scriptArgs.getXML(true);
					// For extraction the output path is the folder, not a file. The first path the
					// script returns becomes the result. With none, the result is the unused path
					// named after the template.
					scriptArgs.outputPath(outputFolder.getAbsolutePath());

					List<String> templateXmlPath = runInDesignScript(inDesignServerURL, scriptText, scriptArgs);

					if (!templateXmlPath.isEmpty()) {
						outputFile = TempFile.getTempFile(new File(templateXmlPath.get(0)));
					}

					result.setResultFile(outputFile);

				} else if (InDesignOperation.APPLY_CONTENT == operation) {

					scriptArgs.applyContent(true);
					scriptArgs.applyRule(applyRule);
					scriptArgs.outputPath(outputFilePath);

					List<String> docVerIdsToUpdate = runInDesignScript(inDesignServerURL, scriptText, scriptArgs);

					// An empty list leaves the result's doc-version ids untouched.
					if (!docVerIdsToUpdate.isEmpty()) {
						result.setDocVerIdsToUpdate(docVerIdsToUpdate);
					}

					result.setResultFile(outputFile);
				}
			}
		} catch (InDesignScriptException ex) {
			result.setErrorCode(ex.getErrorCode());
			result.setErrorMessage(ex.getMessage());
			shouldWriteDebugInfo = true;
			caughtInDesignScriptException = ex;
		}

		if (shouldWriteDebugInfo) {
			try {
				File scriptFolder = new File(inputINDDFile.getTempDir(), "scripts");
				scriptFolder.mkdir();
				File script = new File(scriptFolder, "script.jsx");
				try (Writer fileWriter = new FileWriter(script)) {
					IOUtils.write(scriptText, fileWriter);
				}

				File workFolder = outputFolder.getParentFile();

				// The zip is built outside the work folder and moved in afterwards, so the walk
				// never meets the half-written archive. The move does not replace an existing
				// script_info.zip; if one is there, the move fails and the failure is only logged.
				File tempZip = File.createTempFile("temp", "zip");
				try (FileOutputStream fos = new FileOutputStream(tempZip);
						ZipOutputStream zos = new ZipOutputStream(fos, StandardCharsets.UTF_8)) {
					// Entries are named relative to the temp dir, so the archive holds
					// "scripts/script.jsx" next to the "output" folder's files.
					for (File workItem : workFolder.listFiles()) {
						addFolderOrFileToZip(workItem, workItem.getName(), zos);
					}
				}
				File debugInfo = new File(outputFolder, "script_info.zip");
				Files.move(tempZip.toPath(), debugInfo.toPath());

				result.setDebugFile(TempFile.getTempFile(debugInfo));

			} catch (FileDoesNotExistException | IOException ioEx) {
				log.log(Level.SEVERE, ioEx, () -> "Unexpected exception while capturing script debug info");

				// A failed debug capture is rethrown only when a script error happened, and it
				// carries the script error. A failed capture after a successful run is only
				// logged.
				if (caughtInDesignScriptException != null) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
							caughtInDesignScriptException);
				}
			}
		}
		return result;
	}

	private static void addFolderOrFileToZip(File file, String filename, ZipOutputStream zos)
			throws FileDoesNotExistException, IOException {
		// Hidden files and folders are skipped together with everything under them.
		if (!file.isHidden()) {
			if (file.isDirectory()) {
				// A zip directory entry is marked by a trailing slash. Children are then named
				// under it, as in "output/file".
				if (!filename.endsWith("/")) {
					filename += "/";
				}

				zos.putNextEntry(new ZipEntry(filename));
				zos.closeEntry();
				File[] children = file.listFiles();
				for (File child : children) {
					addFolderOrFileToZip(child, filename + child.getName(), zos);
				}

			} else {
				addFileToZipfile(zos, filename, TempFile.getTempFile(file));
			}
		}
	}

	public void resetLinkedAsset(AppContext ctx, List<String> docVerIdsToUpdate, DocVersion docVersion)
			throws SQLException, ExecutionException {
		// A null or empty list is a no-op. The LINKED_ASSETS check and its exception apply only
		// when there are ids to set.
		if (docVerIdsToUpdate != null && !docVerIdsToUpdate.isEmpty()) {

			DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
			Vector<DocVerAttrValue> attList = docVerAttrMgrDB.loadAttributesByCategory(ctx,
					docVersion.getDocumentID(),
					docVersion.getObjectID(), docVersion.getAttributeCategoryID());
			DocVerAttrValue attr = null;
			for (DocVerAttrValue attValue : attList) {
				if (attValue.getAttribute().getName().equals("LINKED_ASSETS")) {
					attr = attValue;
					break;
				}
			}

			if (attr != null && attr.getAttribute().isDocReferenceType()) {
				Vector<DocumentReferenceAttributeView> attdocRefs = attr.getDocReferencesSortedByOrder();
				if (attdocRefs != null) {
					// Existing references are flagged deleted, not removed, so the new ids replace
					// them when the attribute is saved.
					for (DocumentReferenceAttributeView drView : attdocRefs) {
						drView.setDeleted(true);
					}
				}
				boolean isUpdated = false;
				for (String docVersionIdToUpdate : docVerIdsToUpdate) {
					DocumentReferenceAttributeView docRefValue = new DocumentReferenceAttributeView();
					docRefValue.setDocVersionID(docVersionIdToUpdate);
					// The order is read fresh for each id from the current reference count.
					int order = attr.getDocReferences() == null ? 0 : attr.getDocReferences().size();
					docRefValue.setOrder(order);
					attr.addDocReference(docRefValue);
					isUpdated = true;
				}

				// An unloaded version gets the new references in memory only and is not saved.
				if (isUpdated && docVersion.isLoaded()) {
					docVersion.setAttributeList(attList);
					documentMgrTMBean.saveLocal(ctx, docVersion, false, new Operator("00001_0000000001"));
				}
			} else {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"LINKED_ASSETS is either not available or not a Document Reference type attribute.");
			}

		}
	}

	private List<String> runInDesignScript(String hostURL, String scriptText, InDesignScriptArgsBuilder arguments)
			throws InDesignScriptException {
		try (InDesignServerClient client = InDesignServerClientFactory.createClient(hostURL)) {
			InDesignScriptResponse response = client.runScript(scriptText, arguments);
			if (response.getErrorNumber() != 0) {
				String message = "Error number: " + response.getErrorNumber() + ". ";
				if (response.getErrorString() != null) {
					message += response.getErrorString();
				}
				throw new InDesignScriptException(response.getErrorNumber(), message);
			}
			log.log(Level.INFO, "Script success");
			if (response.getData() != null) {
				List<String> dataList = new ArrayList<>();

				// In XML mode the data is cast to a single String. Otherwise it is cast to a SOAP
				// list, and items with null data are dropped.
				if (arguments.getXML()) {
					dataList.add((String) response.getData());
				} else {
					com.adobe.ns.indesign.soap.List resultsList = (com.adobe.ns.indesign.soap.List) response.getData();
					Data[] resultsArray = resultsList.getItem();
					if (resultsArray != null) {
						for (int i = 0; i < resultsArray.length; i++) {
							if (resultsArray[i].getData() != null) {
								dataList.add(resultsArray[i].getData().toString());
							}
						}
					}
				}
				log.info(() -> "(" + response.getData().getClass().getName() + "): " + response.getData());
				return dataList;
			}

			log.log(Level.INFO, "Script reported no errors");

		} catch (MalformedURLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Bad Host URL " + hostURL, e);
		} catch (RemoteException e) {
			String addonMsg = "Error while running script on " + hostURL;
			ErrorTag errorTag = InDesignServer.errorTagFor(e);

			// A reset connection becomes a script error (code -1), so the caller records it and
			// writes debug info. A refused connection or any other remote failure is thrown
			// directly and skips debug capture.
			if (InDesignServerErrorTag.CONNECTION_RESET.equals(errorTag)) {
				addonMsg = "Unable to complete operation. InDesign Server (" + hostURL + ") has stopped.";
				throw new InDesignScriptException(-1, addonMsg, e);

			} else if (InDesignServerErrorTag.CONNECTION_REFUSED.equals(errorTag)) {
				addonMsg = "Unable to connect. InDesign Server (" + hostURL + ") may be down or unavailable.";
			}
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, addonMsg, e);

		} catch (IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

		// Reached when the server reports no error and returns no data, so callers always get a
		// list, never null.
		return Collections.emptyList();
	}

	public TempFile createInDesignContentXMLForPOA(AppContext ctx, DocVersion docVersion, File parentDir,
			MultiKeyedDualHashBidiMap<String, TextContentLanguage> languageMap,
			List<Map<String, JSONObject>> barcodeElements, boolean includeEmptyElement, boolean isCloudServiceAllowed,
			Map<String, List<BarcodeItem>> resultMap, boolean isViewer) throws Exception {

		byte[] icxmlBytes = contentMgrTMBean.createInDesignForArtworkLocal(ctx, "00001_0000000001",
				docVersion, languageMap, "icxml", includeEmptyElement, barcodeElements,
				isCloudServiceAllowed, resultMap, isViewer);

		return createTempFile(ctx, icxmlBytes, "icxml.xml", parentDir);

	}

	private TempFile createTempFile(AppContext ctx, byte[] content, String docName, File parentDir)
			throws IOException {
		TempFile result = null;

		// Without a parent dir the file comes from the context's file API. Null content leaves the
		// file as created.
		if (parentDir != null) {
			result = TempFile.getTempFile(FileUtils.safeConcat(parentDir, new String[]{docName}));
		} else {
			result = ctx.fileAPI().createTempDocVersionFile(docName);
		}

		if (content != null) {
			try (InputStream input = new ByteArrayInputStream(content)) {
				result.copyFrom(input);
			}
		}

		return result;
	}

	private JSONObject assetJsonFileMapping(String docName, DocVersion docVersion, String projectName,
			String projectID, String assetPath, String type, Map<String, String> otherProps) {

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("name", docName);
		jsonObject.put("type", type);
		jsonObject.put("docVersionId", (docVersion).getObjectID());
		jsonObject.put("projectId", projectID);
		jsonObject.put("projectName", projectName);
		jsonObject.put("path", assetPath);
		jsonObject.put("docId", docVersion.getDocumentID());

		// Extra properties are put after the fixed keys, so an entry such as "type" replaces the
		// fixed value.
		if ((otherProps != null) && !otherProps.isEmpty()) {
			otherProps.forEach(jsonObject::put);
		}

		return jsonObject;

	}

	public FontoAnnotation loadFontoAnnotationByRevisionId(String userIdentity, String annotRevisionId,
			ReadOnlyFontoEditorState fes) {

		return EjbSetup.withContext(ctx -> {

			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
			}

			FontoAnnotationDB annotDB = new FontoAnnotationDB();
			FontoAnnotation annotObj = new FontoAnnotation();
			annotDB.loadFontoAnnotationByRevisionID(ctx, annotRevisionId, annotObj);

			// Returns null, not an error, when the annotation is missing, its doc-version id is
			// not in ID format, or the user lacks VIEW.
			if (annotObj.isLoaded() && IdGenerator.isIDFormat(annotObj.getDocVersionId())
					&& aco.authorizeDocVersionCombined(annotObj.getDocVersionId(), Permission.VIEW)) {
				annotObj.updateFontoDocId(fes);
				return annotObj;
			} else {
				return null;
			}
		});
	}

	public FontoAnnotation loadAnnotationByIdOfDocTillVersion(String userIdentity, String annotId, String docVersionId,
			ReadOnlyFontoEditorState fes) {

		return EjbSetup.withContext(ctx -> {

			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
			}

			FontoAnnotationDB annotDB = new FontoAnnotationDB();
			DocVersionDB docVersionDB = new DocVersionDB();
			DocVersion docVersion = new DocVersion();

			// Try to load the document version, that must be there
			if (!docVersionDB.load(ctx, docVersionId, docVersion)) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"Document version with ID: " + docVersionId + " cannot be loaded.");
			}

			if (!aco.authorizeDocVersionCombined(docVersion.getObjectID(), Permission.VIEW)) {
				return null;
			}

			List<FontoAnnotation> annotList = new ArrayList<>(1);
			annotDB.loadAnnotationByIDOfDocTillVersion(ctx, annotId, docVersion, annotList);

			if (annotList.size() > 0) {
				FontoAnnotation annotObj = annotList.get(0);
				if (annotObj.isLoaded()) {
					annotObj.updateFontoDocId(fes);
					return annotObj;
				}
			}

			return null;

		});
	}

	public List<FontoAnnotation> loadAllAnnotationsOfDocTillVersion(String userIdentity, DocVersion docVersion,
			ReadOnlyFontoEditorState fes) {

		return EjbSetup.withContext(ctx -> {

			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
			}

			if (!aco.authorizeDocVersionCombined(docVersion.getObjectID(), Permission.VIEW)) {
				return null;
			}

			FontoAnnotationDB annotDB = new FontoAnnotationDB();

			List<FontoAnnotation> annotList = new ArrayList<>();
			annotDB.loadAllAnnotationsOfDocTillVersion(ctx, docVersion, annotList);

			// Returns an empty list when the first entry did not load. Without VIEW it returns
			// null instead.
			if (annotList.size() > 0 && !annotList.get(0).isLoaded()) {
				return new ArrayList<>();
			}

			for (FontoAnnotation annot : annotList) {
				annot.updateFontoDocId(fes);
			}

			return annotList;
		});
	}

	// This method will return the index of the next annotation
	private int getNextAnnotationIndex(String userIdentity, String docVersionId) {

		return (int) EjbSetup.withContext(ctx -> {

			FontoAnnotationDB annotDB = new FontoAnnotationDB();
			DocVersionDB docVersionDB = new DocVersionDB();
			DocVersion docVersion = new DocVersion();

			// Try to load the document version, that must be there
			if (!docVersionDB.load(ctx, docVersionId, docVersion)) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"Document version with ID: " + docVersionId + " cannot be loaded.");
			}

			List<FontoAnnotation> annotList = new ArrayList<>(1);
			annotDB.loadLatestAnnotationsOfDoc(ctx, docVersion, annotList);

			// Yields 1 when there are no loaded annotations. With loaded indexes 2 and 5 it yields
			// 6.
			int maxAnnotIndex = 0;

			for (FontoAnnotation annot : annotList) {
				if (annot.isLoaded() && annot.getIndex() > maxAnnotIndex) {
					maxAnnotIndex = annot.getIndex();
				}
			}

			return maxAnnotIndex + 1;
		});
	}

	public FontoAnnotation saveFontoAnnotation(String userIdentity, FontoAnnotation annot) {
		return saveFontoAnnotation(userIdentity, annot, true);
	}
}
