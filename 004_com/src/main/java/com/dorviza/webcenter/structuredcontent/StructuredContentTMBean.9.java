package com.dorviza.webcenter.structuredcontent;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.content.ContentSourceHelper;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Stateless bean with bean-managed transactions, so the container starts no transaction around
 * these methods.
 */
@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {

    private static final Logger log = LogMgr.getLogger(StructuredContentTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    @EJB
    ContentLanguagesTMBean contentLanguagesTMBean;
    @EJB
    ContentMgrTMBean contentMgrTMBean;
    @EJB
    DocumentMgrTMBean documentMgrTMBean;

    private List<String> getCommandList(String ditaHome, File inputFile, TempFile resultFile, String transformationType) {
        // Passes null for both optional trailing arguments.
        return getCommandList(ditaHome, inputFile, resultFile, transformationType, null, null);
    }

    private void addChunkAttributeToRootDitaMap(File docFile) throws IOException, ParserConfigurationException, SAXException {
        try (InputStream input = new FileInputStream(docFile)) {
            org.w3c.dom.Document ditaDoc = StructureContentFactory.convertToDOMDocument(input);
            // Only the first map element gets the chunk attribute; without one the file is left
            // unchanged.
            Element docElement = (Element) ditaDoc.getElementsByTagName("map").item(0);
            if (docElement != null) {
                docElement.setAttribute("chunk", "to-content");
                transformDocToDita(ditaDoc, TempFile.getTempFile(docFile), false);
            }
        }
    }

    private String ditaToHtmlConversion(File file) {
        String htmlBodyString = "";
        try {

            String htmlFile = FileUtils.readFileAsString(file);
            org.jsoup.nodes.Document document = Jsoup.parse("<" + htmlFile + "/>", "", Parser.xmlParser());
            Elements imageElementList = document.body().getElementsByTag("img");
            for (org.jsoup.nodes.Element imageElement : imageElementList) {
                String srcValue = imageElement.attr("src");
                String docVerId = FileUtils.getFileShortName(srcValue);
                DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVerId);
                Document doc = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
                imageElement.attr("name", doc.getName());
                imageElement.attr("docversionid", docVersion.getObjectID());
                imageElement.attr("docid", doc.getObjectID());
                imageElement.outerHtml();
                org.jsoup.nodes.Element imageParent = imageElement.parent();
                // Images inside non-block parents or elements with class "p" or "title" are
                // flagged inline.
                if (imageParent != null
                        && (!imageParent.isBlock() || imageParent.hasClass("p") || imageParent.hasClass("title")))
                    imageElement.attr("data-inline", "true");
            }

            OutputClassMgr.convertWrappedClasses(document);
            OutputClassMgr.shiftBodyOutputClassToFirstTopic(document);
            ColGroupStyleExtractor.redistributeColStyles(document);
            // Topic titles whose text fails checkForValue are removed.
            Elements titleElements = document.select("[class*=topictitle]");
            for (org.jsoup.nodes.Element titleElement : titleElements) {
                if (!StringUtils.checkForValue(titleElement.text())) {
                    titleElement.remove();
                }
            }
            document.select("span.fig--title-label").remove();
            Elements body = document.body().getElementsByTag("body");
            htmlBodyString = body.toString();
            // Both non-breaking-space entity forms become the literal U+00A0 character in the
            // returned body.
            htmlBodyString = htmlBodyString.replaceAll("&nbsp;", "\u00A0");
            htmlBodyString = htmlBodyString.replaceAll("&#160;", "\u00A0");
            return htmlBodyString;
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Returns the content of the empty default holder when the ID is malformed, the version does
     * not exist or the user lacks view permission; only failed authentication throws.
     */
    public String getContentOfSCDocumentRevByDocVerId(final String userIdentity, final String docVersionId, final String editSessionId) {
        return EjbSetup.withContext((ctx, setup) -> {
            XMLContentForFonto xmlContentForFonto = new XMLContentForFonto("", null);
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }
            if (IdGenerator.isIDFormat(docVersionId)) {
                DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
                if (docVersion != null) {
                    Permission p = setup.getDocVersionPermission(aco, docVersionId);
                    if (p.isView()) {
                        xmlContentForFonto = getXMLContentForFonto(ctx, setup, aco, docVersion, editSessionId);
                    }
                }
            }
            return xmlContentForFonto.getXmlContent();
        });
    }

    /**
     * Per-version problems become error-tag entries in the map instead of exceptions; only failed
     * authentication, or an exception that is not a WebCenterRemoteException, aborts the batch. A
     * null or empty list gives an empty map, and a repeated ID keeps only its last result.
     */
    public Map<String, XMLContentForFonto> getContentOfSCDocumentRevsByDocVerIds(final String userIdentity, final List<String> docVersionIds, final String editSessionId) {
        return EjbSetup.withContext((ctx, setup) -> {
            Map<String, XMLContentForFonto> result = new HashMap<>();
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }
            if (docVersionIds != null && !docVersionIds.isEmpty()) {
                XMLContentForFonto xmlContentForFonto = null;
                for (String docVersionId : docVersionIds) {
                    if (IdGenerator.isIDFormat(docVersionId)) {
                        try {
                            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);

                            if (docVersion == null) {
                                xmlContentForFonto = new XMLContentForFonto(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG);
                            } else {
                                Permission p = setup.getDocVersionPermission(aco, docVersionId);
                                if (p.isView()) {
                                    xmlContentForFonto = getXMLContentForFonto(ctx, setup, aco, docVersion, editSessionId);
                                } else {
                                    xmlContentForFonto = new XMLContentForFonto(GeneralErrorTags.PERMISSION_DENIED);
                                }
                            }
                        } catch (WebCenterRemoteException remEx) {
                            xmlContentForFonto = new XMLContentForFonto(remEx.getTag());
                        }
                    } else {
                        xmlContentForFonto = new XMLContentForFonto(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG);
                    }

                    result.put(docVersionId, xmlContentForFonto);
                }
                return result;
            } else {
                return result;
            }
        });
    }

    /**
     * Returns null unless both names have a value; with a null fileName it only creates the
     * folder. mkdir makes a single level, and its result is not checked.
     */
    private String copyFileToShare(String fileName, String folderName, String docVersionId, File parentDir) {
        String fullFilePath = null;
        File folder = null;
        if (StringUtils.checkForValue(folderName)) {
            folder = FileUtils.safeConcat(parentDir, FileUtils.convertToValidFileName(folderName));
            if (!folder.exists()) {
                folder.mkdir();
            }
            if (StringUtils.checkForValue(fileName)) {
                File doc = FileUtils.safeConcat(folder, FileUtils.convertToValidFileName(fileName));
                downloadDocumentToFolder(docVersionId, doc);
                fullFilePath = doc.getAbsolutePath();
            }
        }

        return fullFilePath;
    }

    private void copyReferenceToShare(DocVersion docVersion, File parentDir, JSONArray assets, String assetType, Map<String, String> otherProps) throws SQLException {
        copyReferenceToShare(docVersion, docVersion.getObjectID(), parentDir, assets, assetType, otherProps);
    }

    /**
     * docVersionOverrideId chooses which version's file is downloaded, while the name, project and
     * JSON metadata still come from docVersion.
     */
    private void copyReferenceToShare(DocVersion docVersion, String docVersionOverrideId, File parentDir, JSONArray assets, String assetType, Map<String, String> otherProps) throws SQLException {
        ProjectMgrDB projectMgrDB = new ProjectMgrDB();
        List<Project> projectList = new ArrayList<>();
        projectMgrDB.loadProjectsUsingDocVersion(_setupUtil.getWebCenterContext(), docVersion.getObjectID(), projectList);
        boolean isProjectListEmpty = projectList.isEmpty();
        // The folder is the first project that uses this version, or "<versionId> (no project)"
        // when none does.
        String folderName = isProjectListEmpty ? docVersion.getObjectID() + " (no project)" : projectList.get(0).getObjectID();
        String projectName = isProjectListEmpty ? "" : projectList.get(0).getName();
        String projectID = isProjectListEmpty ? "" : projectList.get(0).getObjectID();
        String docName = docNameForInDesign(docVersion);
        String assetFilePath = copyFileToShare(docName, folderName, docVersionOverrideId, parentDir);
        JSONObject jsonObject = assetJsonFileMapping(docName, docVersion, projectName, projectID, assetFilePath, assetType, otherProps);
        assets.put(jsonObject);
    }


    public String copyLinkedAssetsToShare(DocVersion docVersion, File parentDir, AppContext ctx, List<BarcodeItem> barcodeList) throws SQLException {
        return this.copyLinkedAssetsToShare(null, docVersion, parentDir, ctx, barcodeList, true);
    }

    /**
     * Builds the assets folder and filemapping.json for a structured-content version. With
     * bypassDownloadCheck true no download permission is checked, so userIdentity may be null.
     */
    public String copyLinkedAssetsToShare(String userIdentity, DocVersion docVersion, File parentDir, AppContext ctx, List<BarcodeItem> barcodeList, boolean bypassDownloadCheck) throws SQLException {

        JSONObject parentObject = new JSONObject();
        JSONArray assets = new JSONArray();

        // Called without a file name, this only creates the "assets" folder.
        copyFileToShare(null, "assets", null, parentDir);

        File assetDir = FileUtils.safeConcat(parentDir, "assets");

        ContentSourceHelper contentSourceHelper = new ContentSourceHelper(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), documentMgrTMBean);
        Set<String> linkedAssetDocVerIds = contentSourceHelper.getLinkedAssetDocVerIds();
        Set<String> fontDocVerIds = contentSourceHelper.getFontDocVerIds();
        Set<String> otherDocVerIds = contentSourceHelper.getOtherDocVerIds();

        Set<String> referencedDocVersionIds = new HashSet<>();
        referencedDocVersionIds.addAll(linkedAssetDocVerIds);
        referencedDocVersionIds.addAll(fontDocVerIds);
        referencedDocVersionIds.addAll(otherDocVerIds);

        JSONObject attributes = new JSONObject(contentSourceHelper.getAttributeMap());

        Vector<DocVersionView> referencedDocVersions = new Vector<>();
        // All referenced versions are loaded in one query rather than one lookup per ID.
        new ProjectDocMgrDB().loadProjectDocVersionViewListByIds(ctx, new Vector(referencedDocVersionIds), referencedDocVersions);

        List<DocVersion> otherDocVersionList = new ArrayList<>();

        for (DocVersionView docVerView : referencedDocVersions) {
            DocVersion docVer = docVerView.getDocVersion();
            String docVerId = docVer.getObjectID();
            if (!bypassDownloadCheck && !documentMgrTMBean.validateDocumentVersion(userIdentity, docVerId, Permission.DOWNLOAD)) {
                log.fine("Cannot download document version " + docVerId + " to assets folder");
                continue;
            }

            // These checks are independent, not else-if: one version in several sets is handled
            // once per set.
            if (linkedAssetDocVerIds.contains(docVerId)) {
                copyReferenceToShare(docVer, assetDir, assets, "GRAPHIC_LINK", null);
            }
            if (fontDocVerIds.contains(docVerId)) {
                Document doc = documentMgrTMBean.findByIdLocal(docVer.getDocumentID());
                // Fonts go under parentDir, not assetDir, and get no entry in the assets array.
                copyFileToShare(doc.getName(), "document fonts", docVerId, parentDir);
            }
            if (otherDocVerIds.contains(docVerId)) {
                otherDocVersionList.add(docVer);
            }
        }

        copyGraphicsToShare(ctx, assets, assetDir, otherDocVersionList);
        copyBarCodesToShare(docVersion, barcodeList, assets, assetDir, userIdentity, bypassDownloadCheck);

        JSONObject indesignLanguages = mapLocalesToIndesignLanguages(contentSourceHelper.getAttributeMap());

        parentObject.put("assets", assets);
        parentObject.put("attributes", attributes);
        parentObject.put("indesignLanguages", indesignLanguages);

        return writeJsonObjectToFile(parentDir, parentObject);
    }

    private void copyGraphicsToShare(AppContext ctx, JSONArray assets, File assetDir, List<DocVersion> docVersionList) throws SQLException {
        for (DocVersion docVerRef : docVersionList) {
            String docType = contentMgrTMBean.getContentTypeLocal(docVerRef);
            // Content types other than images, symbols and the type checked below are skipped.
            if ("images".equals(docType) || "symbols".equals(docType)) {
                copyReferenceToShare(docVerRef, assetDir, assets, "GRAPHIC", null);
                continue;
            }
            // for documents of this type, copy the graphics they reference instead
            if ("00001_0000000022".equals(docVerRef.getDocTypeID())) {
                Set<String> docVerIDSet = new HashSet<>();
                getSCReferenceDocVerIDs(docVerRef, ctx, docVerIDSet);
                for (String docVerID : docVerIDSet) {
                    DocVersion docVer = documentMgrTMBean.findDocVersionByIdLocal(docVerID);
                    if (docVer.isGraphicDocument()) {
                        // The output image version is copied when one exists; otherwise the
                        // graphic version itself is.
                        String overrideDocVersionId = findOutputImageDocVersionIdLocal(docVer).orElse(docVer.getObjectID());
                        copyReferenceToShare(docVer, overrideDocVersionId, assetDir, assets, "GRAPHIC", null);
                    }
                }
            }
        }
    }

    /**
     * Every barcode entry always gets "path", "name", "type" and "orderId"; "path" stays empty if
     * no file is copied.
     */
    private void copyBarCodesToShare(DocVersion docVersion, List<BarcodeItem> barcodeList, JSONArray assets, File assetDir, String userIdentity, boolean bypassDownloadCheck) throws SQLException {
        if (barcodeList != null) {
            for (BarcodeItem item : barcodeList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", "");
                TempFile barcodePdf = item.getFile();
                // If the PDF is missing or assetDir is not a directory, the item is treated as a
                // stored document version instead, and the temporary PDF is not deleted here.
                if (barcodePdf != null && barcodePdf.exists() && assetDir.isDirectory()) {
                    File targetFile = FileUtils.safeConcat(assetDir, item.getName() + ".pdf");
                    try (BufferedInputStream inputStream = new BufferedInputStream(barcodePdf.openInputStream());
                         BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile))) {
                        IOUtils.copy(inputStream, outputStream);
                        jsonObject.put("path", targetFile.getAbsolutePath());
                    } catch (IOException | FileDoesNotExistException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG);
                    } finally {
                        // The generated PDF is deleted even when the copy fails, so a retry needs
                        // a fresh barcode file.
                        barcodePdf.delete();
                    }
                } else {
                    String docVerID = item.getDocVersionID();
                    // A barcode without a generated PDF and without a document version is left out
                    // of the assets.
                    if (!StringUtils.checkForValue(docVerID)) {
                        continue;
                    }
                    Document doc = documentMgrTMBean.findByIdLocal(item.getDocID());
                    DocVersion docVerRef = documentMgrTMBean.findDocVersionByIdLocal(docVerID);
                    if (!bypassDownloadCheck && !documentMgrTMBean.validateDocumentVersion(userIdentity, docVerID, Permission.DOWNLOAD)) {
                        log.fine("Cannot download document version " + docVerID + " to assets folder");
                        continue;
                    }
                    String docName = doc.getName();
                    List<Project> projectList = new ArrayList<>();
                    ProjectMgrDB projectMgrDB = new ProjectMgrDB();
                    projectMgrDB.loadProjectsUsingDocVersion(_setupUtil.getWebCenterContext(), docVerRef.getObjectID(), projectList);
                    boolean isProjectListEmpty = projectList.isEmpty();
                    // Unlike copyReferenceToShare, the no-project folder is named after the
                    // structured-content version passed in, not the barcode's own version.
                    String folderName = isProjectListEmpty ? docVersion.getObjectID() + " (no project)" : projectList.get(0).getObjectID();
                    String projectName = isProjectListEmpty ? "" : projectList.get(0).getName();
                    String projectID = isProjectListEmpty ? "" : projectList.get(0).getObjectID();
                    String assetFilePath = copyFileToShare(docName, folderName, docVerRef.getObjectID(), assetDir);
                    // This replaces the object built above, so "path" is set again, and name, type
                    // and orderId below override whatever the mapping holds.
                    jsonObject = assetJsonFileMapping(docName, docVerRef, projectName, projectID, assetFilePath, "BARCODE", null);
                    jsonObject.put("path", assetFilePath);
                }
                jsonObject.put("name", item.getName());
                jsonObject.put("type", "BARCODE");
                jsonObject.put("orderId", item.getOrderId());
                assets.put(jsonObject);
            }
        }
    }


    private String docNameForInDesign(DocVersion docVer) {
        Document doc = documentMgrTMBean.findByIdLocal(docVer.getDocumentID());
        String docName = doc.getName();
        // Version 3 of a document gets "_v3" between its short name and its extension.
        return FileUtils.getFileShortName(docName) + "_v" + docVer.getDocumentVersionNumber() + FileUtils.getFileExtension(docName);
    }

    private JSONObject mapLocalesToIndesignLanguages(Map<String, String> attributeMap) {
        JSONObject indesignLanguages = new JSONObject();
        TextContentLanguageSet allLanguages = contentLanguagesTMBean.getAllLanguages();
        // Without a language set the result is an empty object, not null.
        if (allLanguages == null) {
            return indesignLanguages;
        }

        for (Map.Entry<String, String> entry : attributeMap.entrySet()) {
            String key = entry.getKey();
            // Matching is case-insensitive, but the original key is kept in the output.
            if (key.toLowerCase().startsWith("locale_")) {
                String localeValue = entry.getValue();
                String indesignLanguage = allLanguages.getIndesignLanguage(localeValue);
                // org.json drops a key whose value is null on put, so a locale with no InDesign
                // language yields no entry.
                indesignLanguages.put(key, indesignLanguage);
            }
        }

        return indesignLanguages;
    }

    private String writeJsonObjectToFile(File parentDir, JSONObject parentObject) {
        // Any existing filemapping.json in parentDir is overwritten; FileWriter uses the platform
        // default charset.
        File fileMapping = FileUtils.safeConcat(parentDir, "filemapping.json");

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileMapping))) {
            writer.write(parentObject.toString());
            return fileMapping.getAbsolutePath();
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

}
