package com.dorviza.webcenter.structuredcontent;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This class is used to recursively contents of a Root XML/DITA file and format the Mentioned refs using the affected Attributes
 * Also the files corresponding each doc version is fetched and added to a temp file set
 **/

@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {
	
	/**
	 * Entries are lowercase and have no leading dot. appendImageKeydefXML strips the dot and
	 * lowercases before it looks up an extension here.
	 */
	private static final Set<String> IMAGE_FORMATS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("svg", "gif", "bmp", "jpg", "tif", "eps", "jpeg", "png", "tiff")));

	private static final Logger log = LogMgr.getLogger(StructuredContentTMBean.class);

	@EJB
	ContentMgrTMBean contentMgrTMBean;

	@EJB
	DocumentMgrTMBean documentMgrTMBean;
	
	private void processHref(String userIdentity, AppContext ctx, DocVersion docVer, Set<TempFile> tempFileSet,
			EjbSetup setup, Element element, SCPackageParams scpParams) {
		String href = element.getAttribute("href");
		String referenceIndex = extractReferenceIndex(href);
		String refDocVerID = StructuredContentMgr.isXref(element)
				? findDocVersionByXReference(ctx, docVer, href)
				: findDocVersionBySCReference(ctx, docVer, referenceIndex);
		// When the reference resolves to no ID, or to a value that is not in ID format, the href
		// is left unchanged.
		if (StringUtils.checkForValue(refDocVerID) && IdGenerator.isIDFormat(refDocVerID)) {
			DocVersion refDocVer;
			// A null userIdentity skips the download permission check and loads the version
			// directly.
			if (userIdentity != null) {
				refDocVer = documentMgrTMBean.findDocVersionById(userIdentity, refDocVerID);
				if (refDocVer != null) {
					try {
						setup.validateDocVersionCombined(userIdentity, refDocVer.getObjectID(), Permission.DOWNLOAD);
					} catch (WebCenterRemoteException e) {
						// An SQL failure during validation is reported as an invalid document.
						// Every other validation failure is reported as a security error.
						if (e.getTag().equals(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG)) {
							log.severe(() ->  "The document requested could not be found in the database. Document Version Id - " + refDocVer.getObjectID());
							throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG, e);
						} else {
							log.severe(
									() ->  "Unable to validate download permission for documentVersion object with ID: "
									+ refDocVer.getObjectID());
							throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, e);
						}
					}
				}
			} else {
				refDocVer = documentMgrTMBean.findDocVersionByIdLocal(refDocVerID);
			}
			if (refDocVer == null) {
				log.severe(() ->  "The document requested could not be found in the database. Document Version Id - " + refDocVerID);
				throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
			}
			TempFile resizedTempFile = null;
			// Resizing applies only to non-download exports. If it yields nothing, the viewable
			// processor is tried. If both yield nothing, the original file is referenced and
			// processed further.
			if (!scpParams.isDownload() && scpParams.getImageResizer().isPresent()) {
				resizedTempFile = scpParams.getImageResizer().get().resizeImage(refDocVer);
			}
			if (resizedTempFile == null) {
				resizedTempFile = scpParams.getViewableProcessor().map(vp ->  vp.processImage(refDocVer)).orElse(null);
			}
			if (resizedTempFile != null) {
				element.setAttribute("href", resizedTempFile.getFileName());
				addUniqueFilenameToExportPackage(tempFileSet, resizedTempFile);
			}
			if (resizedTempFile == null) {
				String content = extractContentReference(href);
				String refFileName;
				if (scpParams.isDownload()) {
					refFileName = getFileNameOfDocument(refDocVer, ctx);
				} else {
					Document refDoc = documentMgrTMBean.findByIdLocal(refDocVer.getDocumentID());
					// Outside a download, the packaged file is named by the version ID plus the
					// document's extension, not by the document name.
					refFileName = FileUtils.safeExtensionConCat(refDocVerID,
							FileUtils.getFileExtension(refDoc.getName()));
				}
				// Only the file name is encoded. The fragment part taken from the original href is
				// appended as is.
				String ditaURI = getEncodedFilename(refFileName) + content;

				element.setAttribute("href", ditaURI);
				// now we gotta change the topic @ID to match that of
				// scID
				if (StringUtils.checkForValue(content)) {
					// When the reference has a fragment, the topic ID in it is replaced with the
					// referenced version's SC_ID.
					replaceTopicWithSCID(element, getAttributeForDownload(ctx, refDocVer, "SC_ID"));
				}
				try {
					// A referenced file already in the package is not processed again.
					if (!isFileAlreadyAddedToExportPackage(tempFileSet, refFileName)) {
						processSCFiles(userIdentity, ctx, refDocVer, tempFileSet, setup, scpParams);
					}
				} catch (FileDoesNotExistException e) {
					log.severe(() ->  "The TempFile cannot be found in the specified location for docVersion- " + refDocVer);
					throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG);
				}
			}
		}
	}
	
	private void processConRef(String userIdentity, AppContext ctx, DocVersion docVer, Set<TempFile> tempFileSet,
			EjbSetup setup, Element element, SCPackageParams scpParams) {
		String conref = element.getAttribute("conref");
		String referenceIndex = extractReferenceIndex(conref);
		String refDocVerID = findDocVersionBySCReference(ctx, docVer, referenceIndex);

		if (StringUtils.checkForValue(refDocVerID) && IdGenerator.isIDFormat(refDocVerID)) {
			DocVersion refDocVer = documentMgrTMBean.findDocVersionByIdLocal(refDocVerID);

			if (refDocVer == null) {
				log.severe(() ->  "The document requested could not be found in the database. Document Version Id - " + refDocVerID);
				throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
			}

			try {
				Document refDoc = documentMgrTMBean.findByIdLocal(refDocVer.getDocumentID());
				String refFileName = null;
				if (scpParams.isDownload()) {
					// For a download, the encoded name is used both in the attribute and for the
					// package check below.
					refFileName = getEncodedFilename(getFileNameOfDocument(refDocVer, ctx));
				} else {
					refFileName = FileUtils.safeExtensionConCat(refDocVerID,
							FileUtils.getFileExtension(refDoc.getName()));
				}

				String content = extractContentReference(conref);

				element.setAttribute("conref", refFileName + content);

				if (StringUtils.checkForValue(content)) {
					String attrValue = getAttributeForDownload(ctx, refDocVer, "SC_ID");
					replaceTopicWithSCID(element, attrValue);
				}

				if (!isFileAlreadyAddedToExportPackage(tempFileSet, refFileName)) {
					processSCFiles(userIdentity, ctx, refDocVer, tempFileSet, setup, scpParams);
				}
			} catch (FileDoesNotExistException e) {
				// In this path a missing file is reported as an invalid document, whereas
				// processHref reports it as file not found.
				log.severe(() ->  "The document requested could not be found in the database. Document Version Id - " + refDocVer.getObjectID());
				throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
			}
		}
	}

	private void processDitaMap(AppContext ctx, DocVersion docVer, org.w3c.dom.Document xmlDoc, Set<TempFile> tempFileSet, SCPackageParams scpParams)
			throws SQLException, ExecutionException {
		DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
		List<DocVerAttrValue> ditamapAttrValues = docVerAttrMgrDB.loadAttributesByCategory(ctx,
				docVer.getDocumentID(), docVer.getObjectID(), docVer.getAttributeCategoryID());

		for (DocVerAttrValue attrValue : ditamapAttrValues) {
			if ("SC_KEYMAP"
					.equalsIgnoreCase(attrValue.getAttribute().getName()) && attrValue.getDocReferences() != null) {
				// Keymap maprefs are appended to the first map element of the document.
				NodeList mapNodeList = xmlDoc.getElementsByTagName("map");
				Node mapNode = mapNodeList.getLength() > 0 ? mapNodeList.item(0) : null;

				// Maprefs are added in the reference order of the SC_KEYMAP attribute.
				for (DocumentReferenceAttributeView docRefView : attrValue.getDocReferencesSortedByOrder()) {
					String keymapHref = recreateAndEmbedKeymap(ctx, docRefView.getDocVersionID(), scpParams.isDownload(), tempFileSet, scpParams.getImageResizer());
					if (StringUtils.checkForValue(keymapHref)) {
						Element maprefElem = xmlDoc.createElement("mapref");
						maprefElem.setAttribute("href", keymapHref);
						mapNode.appendChild(maprefElem);
					} else {
						log.info(() ->  "Skipping export of " + docRefView.getDocumentName() + " as it was already exported...");
					}
				}
			}
		}
	}
	
	private String getEncodedFilename(String filename) {
		String encodedFileName = null;
		try {
			// URLEncoder produces form encoding, so a space becomes '+', '*' is kept and '~'
			// becomes %7E. These replacements turn that into URI-style percent encoding. For
			// example, "my file~1*.xml" becomes "my%20file~1%2A.xml".
			encodedFileName = URLEncoder.encode(filename, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException ex) {
			log.severe(() ->  "Unable to do proper encoding for document with name: " + filename);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, ex);
		}
		return encodedFileName;
	}

	public StructuredContentKeyMap loadKeymapDataFromSystem(AppContext ctx, DocVersion docVersion, String categoryID,
			Set<String> alreadyProcessedKeymapNames) throws WebCenterRemoteException {
		StructuredContentKeyMap keymap = new StructuredContentKeyMap(docVersion, categoryID);

		try {
			DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
			Vector<DocVerAttrValue> keymapAttrValues = docVerAttrMgrDB.loadAttributesByCategory(ctx,
					docVersion.getDocumentID(), docVersion.getObjectID(), categoryID);

			DocumentDB documentDB = new DocumentDB();
			Document keymapDoc = new Document();
			documentDB.load(ctx, docVersion.getDocumentID(), keymapDoc);
			keymap.setWebCenterKeymapName(keymapDoc.getName());

			String docNameWithoutEx = FileUtils.getFileShortName(getFileNameOfDocument(docVersion, ctx));
			// The suffix is added only once, checked case-insensitively. "Label.xml" gives
			// "Label_keys.ditamap", while "Label_KEYS.xml" gives "Label_KEYS.ditamap".
			if(!docNameWithoutEx.toLowerCase().endsWith("_keys")) {
				docNameWithoutEx += "_keys";
			}
			String keymapFileName = docNameWithoutEx + ".ditamap";
			keymap.setKeymapFileName(keymapFileName);
			
			// A null return means this keymap file is already in the export package.
			// recreateAndEmbedKeymap passes that null on, and processDitaMap then logs the skip
			// instead of adding a mapref.
			if(alreadyProcessedKeymapNames != null && StringUtils.checkForValue(keymapFileName) && alreadyProcessedKeymapNames.contains(keymapFileName)) {
				//already exported, no need to add it again
				return null;
			}
			
			for (DocVerAttrValue attrValue : keymapAttrValues) {
				if ("SC_ID".equalsIgnoreCase(attrValue.getAttribute().getName())) {
					keymap.setKeymapIDName(attrValue.getValueAsString());
				} else if ("SC_LANGUAGE".equalsIgnoreCase(attrValue.getAttribute().getName())) {
					keymap.setKeymapLanguageCode(attrValue.getValueAsString());
				} else if ("SC_REFERENCE_STATEMENT".equalsIgnoreCase(attrValue.getAttribute().getName())
						&& attrValue.getDocReferences() != null) {
					for (DocumentReferenceAttributeView docRefView : attrValue.getDocReferencesSortedByOrder()) {
						// Every referenced statement or image must carry an SC_KEY property, or
						// the whole keymap fails.
						DocumentRefAttrProperty refProp = docRefView.getDocRefProperties().stream().filter(rp ->  "SC_KEY".equalsIgnoreCase(rp.getAttribute().getName())).findAny().orElse(null);
						if(refProp == null) {
							throw new Exception("Required reference property SC_KEY is missing!");
						}
						String keyName = refProp.getValueAsString();

						String keyDocVersionID = docRefView.getDocVersionID();
						Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", ContentRequest.onlyForBackend(keyDocVersionID));
						Optional<String> keyValue = getTextContentAnyLanguage(content);
						// A statement with no text content in any language is left out of the
						// keymap without error.
						if(keyValue.isPresent()) {
							StructuredContentKey keyDef = new StructuredContentKey(keyName, keyValue.get(), StructuredContentKey.KeyType.SEGMENT);
							keyDef.setKeyDocVersionID(keyDocVersionID);
							keymap.addKeyDefinition(keyDef);
						}
					}

				} else if ("SC_REFERENCE_IMAGE".equalsIgnoreCase(attrValue.getAttribute().getName())
						&& attrValue.getDocReferences() != null) {
					for (DocumentReferenceAttributeView docRefView : attrValue.getDocReferencesSortedByOrder()) {
						DocumentRefAttrProperty refProp = docRefView.getDocRefProperties().stream().filter(rp ->  "SC_KEY".equalsIgnoreCase(rp.getAttribute().getName())).findAny().orElse(null);
						if(refProp == null) {
							throw new Exception("Required reference property SC_KEY is missing!");
						}
						String keyName = refProp.getValueAsString();

						String imgHref = docRefView.getDocumentName();
						if(!StringUtils.checkForValue(imgHref)) {
							// An image key with an empty document name aborts the keymap.
							throw new Exception("Href of image key is empty!");
						}
						
						StructuredContentKey keyDef = new StructuredContentKey(keyName, imgHref, StructuredContentKey.KeyType.IMAGE);
						keyDef.setKeyDocVersionID(docRefView.getDocVersionID());
						keymap.addKeyDefinition(keyDef);
					}
				}
			}

			return keymap;
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to create Keymap document", e);
		}
	
	}
	
	private String recreateAndEmbedKeymap(AppContext ctx, String docVersionID, boolean isDownload, Set<TempFile> tempFileSet, Optional<ResizeImageProcessor> imageResizer) throws WebCenterRemoteException {
		String keymapHref = null;

		try {
			DocVersion docVer = documentMgrTMBean.findDocVersionByIdLocal(docVersionID);
			if(docVer == null) {
				return null;
			}
			String keymapCategoryID = StructuredContentMgr.getCategoryID(ctx, StructuredContentMgr.DocumentTypeEnum.KEYMAP);
			// Only documents in the keymap attribute category are rebuilt. Anything else returns
			// null and is skipped by the caller.
			if(!IdGenerator.isIDFormat(keymapCategoryID) || !keymapCategoryID.equals(docVer.getAttributeCategoryID())) {//not a keymap document existing in Webcenter
				return null;
			}
			// Names of the temp files already in the package. loadKeymapDataFromSystem checks them
			// to avoid exporting the same keymap twice.
			Set<String> alreadyProcessedKeymapNames = tempFileSet.stream().map(item ->  item.getFileName()).collect(Collectors.toSet());
			StructuredContentKeyMap keymap = loadKeymapDataFromSystem(ctx, docVer, keymapCategoryID, alreadyProcessedKeymapNames);
			if(keymap == null) {
				return null;
			}
			
			List<StructuredContentKey> imgKeydefs = keymap.getImageKeys();
			if(imgKeydefs != null) {
				for(StructuredContentKey keyDef : imgKeydefs) {
					DocVersion imgDocVersion = documentMgrTMBean.findDocVersionByIdLocal(keyDef.getKeyDocVersionID());
					if (imgDocVersion != null) {
						RemoteFile imgFile = ctx.fileAPI().getDocVersionFile(imgDocVersion);

						TempFile imgFileToExport = null;
						if(!isDownload && imageResizer.isPresent()) {
							imgFileToExport = imageResizer.get().resizeImage(imgDocVersion);
							// The key's href is repointed to the resized file so the generated
							// keymap references what is actually packaged.
							if(imgFileToExport != null) {
								keyDef.setValue(imgFileToExport.getFileName());
							}
						}
						
						if(imgFileToExport == null) {
							// The copy is named the same way appendImageKeydefXML writes the href
							// (value for download, value for transform otherwise), so the keydef
							// resolves to this file.
							imgFileToExport = imgFile.copyAsTempFile(isDownload ? keyDef.getValue() : keyDef.getValueForTransform());
						}
						addUniqueFilenameToExportPackage(tempFileSet, imgFileToExport);
					}
				}
			}
			
			String keymapXMLStr = generateKeymapXMLString(keymap, isDownload);
			org.w3c.dom.Document keymapDoc = StructureContentFactory.convertToDOMDocument(
					new ByteArrayInputStream(keymapXMLStr.getBytes(StandardCharsets.UTF_8)));

			TempFile keymapFile = ctx.fileAPI().createTempDocVersionFile(keymap.getKeymapFileName());
			transformDocToDita(keymapDoc, keymapFile, isDownload);

			addUniqueFilenameToExportPackage(tempFileSet, keymapFile);
			keymapHref = keymapFile.getFileName();

		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to create Keymap document", e);
		}

		return keymapHref;
	}
	
	private String generateKeymapXMLString(StructuredContentKeyMap keymap, boolean isDownload) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE map PUBLIC \"-//OASIS//DTD DITA Map//EN\" \"map.dtd\">");
		sb.append("<map id=\"").append(escapeXml(keymap.getKeymapIDName())).append("\" xml:lang=\"").append(escapeXml(keymap.getKeymapLanguageCode())).append("\">");
		sb.append("<title>").append(escapeXml(keymap.getKeymapIDName())).append("</title>");
		
		List<StructuredContentKey> stmtKeydefs = keymap.getStatementKeys();
		if(stmtKeydefs != null && stmtKeydefs.size() > 0) {
			stmtKeydefs.forEach(keydef -> {
				// The value is escaped before the tm elements are inserted, so the inserted markup
				// stays as real markup. appendStatementKeydefXML appends this value without
				// escaping it again.
				String keyValue = escapeXml(keydef.getValue());
				//replace trademark symbols with DITA tm elements
				keyValue = keyValue.replaceAll("®", "<tm tmtype=\"reg\"/>");
				keyValue = keyValue.replaceAll("™", "<tm tmtype=\"trade\"/>");
				keyValue = keyValue.replaceAll("™", "<tm tmtype=\"tm\"/>");
				keyValue = keyValue.replaceAll("℠", "<tm tmtype=\"service\"/>");
				
				appendStatementKeydefXML(sb, keydef.getKeyName(), keyValue);
			});
		}
		
		List<StructuredContentKey> imgKeydefs = keymap.getImageKeys();
		if(imgKeydefs != null && imgKeydefs.size() > 0) {
			imgKeydefs.forEach(keydef -> appendImageKeydefXML(sb, keydef, isDownload));
		}
		sb.append("</map>");
		return sb.toString();
	}
	
	private void appendStatementKeydefXML(StringBuilder sb, String keyName, String keyValue) {
		sb.append("<keydef keys=\"").append(escapeXml(keyName)).append("\" processing-role=\"normal\">");
		// keyValue is written as given, so callers must pass text that is already escaped.
		sb.append("<topicmeta><keywords><keyword>").append(keyValue).append("</keyword></keywords></topicmeta>");
		sb.append("</keydef>");
	}
	
	private void appendImageKeydefXML(StringBuilder sb, StructuredContentKey keyDef, boolean isDownload) {
		String keyName = keyDef.getKeyName();
		String href = isDownload ? keyDef.getValue() : keyDef.getValueForTransform();
		String ext = FileUtils.getFileExtension(href);
		// The first character is dropped because the extension comes back with its leading dot.
		// The ".PNG" to "PNG" step is what lets it match IMAGE_FORMATS.
		if (ext.length() > 0) {
			ext = ext.substring(1);
		}
		// For a transform, any listed image extension is reported as the DITA format "image". A
		// download keeps the real extension. For example, "logo.PNG" gives "PNG", which matches
		// "png" and becomes "image".
		if(!isDownload && IMAGE_FORMATS.contains(ext.toLowerCase())) {
			ext = "image";
		}
		
		sb.append("<keydef keys=\"").append(escapeXml(keyName)).append("\" format=\"").append(escapeXml(ext)).append("\" href=\"").append(escapeXml(href)).append("\"/>");
	}

	/**
	 * A null value is returned as null rather than as an empty string.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
