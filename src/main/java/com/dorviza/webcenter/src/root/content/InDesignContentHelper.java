/*
 * Applies structured text, barcode and image content to an InDesign Server workspace, and builds
 * the document handed back to the caller with its mapped content. applyContent parses placeholder
 * JSON, resolves a language map from the artwork's first project or template, and collects
 * referenced text contents. It applies placeholder override values to those contents and
 * regenerates barcodes when any barcode placeholder carries an override. It then adds graphic and
 * barcode assets, writes an icxml byte document, syncs the workspace and asks the connection to
 * apply content. prepareReturnIndesignDocument works on a serialized clone of the connection's
 * document and attaches mapped content, barcode props and locales. Every call reads its workspace
 * and document from a connection rather than from fields.
 */
package com.dorviza.webcenter.src.root.content;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.indesign.ApplyContentResult;
import com.dorviza.webcenter.indesign.InDesignDocument;
import com.dorviza.webcenter.indesign.InDesignDocument.InDesignPlaceholder;
import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.dorviza.webcenter.indesign.InDesignServerMetric;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.indesign.core.InDesignServerConnection;
import com.dorviza.webcenter.src.root.indesign.workspace.FileMapping;
import com.dorviza.webcenter.src.root.indesign.workspace.InDesignWorkspace;
import com.dorviza.webcenter.src.root.indesign.workspace.InDesignWorkspaceByteDoc;
import com.dorviza.webcenter.src.root.textcontent.service.BarcodeBuilder;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.textcontent.BarcodeElementGS1Detail;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.InDesignContentGenerator;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.util.InDesignDocRefPropFilter;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONObject;

/**
 * Keeps no per-call state: every field is set once in the constructor, and each operation fetches
 * its workspace and document fresh from an InDesignServerConnection.
 */
public class InDesignContentHelper {
    private final AppContext ctx;
    private final DocumentMgrTMBean documentMgrTMBean;
    private final TextContentMgrTMBean textContentMgrTMBean;
    private final StructuredContentTMBean structuredContentTMBean;
    private final InDesignServerConnection connection;
    private final InDesignServerMetric metric;
    private final String userIdentity;
    private final ContentMgrTMBean contentMgrTMBean;
    private final ProfileDefaultTMBean profileDefaultTMBean;
    private final BarcodeBuilder barcodeBuilder;

    /**
     * Static, so all helper instances share one mapper; it is used only to read the placeholder
     * JSON in applyContent.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final Logger log = LogMgr.getLogger(InDesignContentHelper.class);
    // Captures the digits of the last "l<number>" locale id in a placeholder name
    private static final Pattern LOCALE_ID_PATTERN = Pattern.compile("(?i).*?l(\\d+)(?!.*l\\d*)");

    /**
     * The userIdentity stored here is the one applyContent uses to load doc versions and the
     * language map; prepareReturnIndesignDocument is given its own user identity and connection
     * instead.
     */
    public InDesignContentHelper(AppContext ctx, DocumentMgrTMBean documentMgrTMBean,
                                 TextContentMgrTMBean textContentMgrTMBean, StructuredContentTMBean structuredContentTMBean,
                                 InDesignServerConnection connection, InDesignServerMetric metric, String userIdentity,
                                 ContentMgrTMBean contentMgrTMBean, ProfileDefaultTMBean profileDefaultTMBean, BarcodeBuilder barcodeBuilder) {
        this.ctx = ctx;
        this.documentMgrTMBean = documentMgrTMBean;
        this.textContentMgrTMBean = textContentMgrTMBean;
        this.structuredContentTMBean = structuredContentTMBean;
        this.connection = connection;
        this.metric = metric;
        this.userIdentity = userIdentity;
        this.contentMgrTMBean = contentMgrTMBean;
        this.profileDefaultTMBean = profileDefaultTMBean;
        this.barcodeBuilder = barcodeBuilder;
    }

    /**
     * Whatever docVerId is passed, the version id actually used is the workspace artwork doc's,
     * read on the next lines.
     */
    public ApplyContentResult applyContent(String placeholdersJson, String docVerId) throws Exception {

        InDesignWorkspace workspace = connection.getWorkspace();
        docVerId = workspace.getArtworkDoc().getDocVersionId();
        String docId = workspace.getArtworkDoc().getDocId();

        // A malformed JSON string makes readValue throw, and the exception propagates before the
        // workspace is touched.
        InDesignDocument inDesignDoc = mapper.readValue(placeholdersJson, InDesignDocument.class);
        List<InDesignPlaceholder> placeholdersList = inDesignDoc.getPlaceholders();

        ContentSourceHelper contentSourceHelper = new ContentSourceHelper(ctx, docId, docVerId,
                this.documentMgrTMBean);
        // getLangCodeMap throws when the document is in no project or template, or has no language
        // mapping, so failure happens before any asset is added.
        MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap = getLangCodeMap(userIdentity, contentSourceHelper.getDocVerId(),
                contentSourceHelper.getDocId());
        // Filled in place by the reference lookup and the barcode builder; its "barcode" entry is
        // later read by addBarCodeDocsToWorkspace, and the whole map is returned as barcode error
        // messages.
        Map<String, List<BarcodeItem>> resultMap = new HashMap<>();
        // The profile option defaults to 0, so cloud barcode generation is enabled only when the
        // option is explicitly set to 1.
        boolean isCloudServiceAllowed = profileDefaultTMBean.loadOptionalLocal("WC_CLOUD_BARCODE_GENERATION", 0) == 1;
        // Barcode parameters come from the structure bytes of the connection's current document,
        // not from the document parsed out of placeholdersJson.
        List<DynElemRefAttribute> referencedContent = getReferencedContentsForInDesign(ctx, connection.getInDesignDocument(), placeholdersList, langCodeMap, resultMap,
                isCloudServiceAllowed);

        // Placeholders without a doc version id are skipped; duplicate ids are kept, and a Vector
        // is built because the loader takes one.
        Vector<String> docVersionIdList = placeholdersList.stream()
                .map(InDesignPlaceholder::getDocVersionId)
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(Vector::new));
        List<DocVersionView> docVersionViewList = documentMgrTMBean.loadDocVersionViewListByIdsLocal(userIdentity, docVersionIdList, false, true, false, false, null);
        Map<String, DocVersion> docVersionOverrides = new HashMap<>();
        // Only versions flagged as graphic documents are placed as images; text or other versions
        // in the list are left out of this asset set.
        List<DocVersionView> graphicDocVersions = docVersionViewList.stream()
                .filter(docVersionView -> docVersionView.getDocVersion().isGraphicDocument()).collect(Collectors.toList());

        InDesignServerMgr inDesignServerMgr = new InDesignServerMgr(documentMgrTMBean, structuredContentTMBean);
        // Reference images found through structured content are appended to the graphics, so they
        // also receive overrides and are added to the workspace assets.
        List<DocVersionView> scReferenceImages = inDesignServerMgr.getSCReferenceImages(ctx, userIdentity, docVersionViewList);
        graphicDocVersions.addAll(scReferenceImages);

        // Overrides are looked up and graphics added only when at least one graphic exists.
        if (!graphicDocVersions.isEmpty()) {
            docVersionOverrides.putAll(inDesignServerMgr.getSCImagesOverrides(userIdentity, graphicDocVersions));
            workspace.addDocVersions(ctx, graphicDocVersions, FileMapping.WorkspaceDocType.GRAPHIC, InDesignWorkspace.ASSETS);
        }
        // Barcode assets are resolved against the same loaded view list, so a barcode doc version
        // not referenced by any placeholder cannot be matched there.
        addBarCodeDocsToWorkspace(ctx, workspace, resultMap, docVersionViewList);

        // The icxml document and the version overrides are set before sync(metric), and the
        // server-side apply runs only after the sync.
        workspace.setIcxmlByteDoc(generateIcxmlFile(docVerId, referencedContent, langCodeMap));
        workspace.addDocVersionOverrides(ctx, docVersionOverrides);
        workspace.sync(metric);
        connection.applyContent(metric);
        ApplyContentResult applyContentResult = new ApplyContentResult();
        // The returned placeholders are read from the connection's document after the apply, not
        // from the input JSON.
        applyContentResult.setPlaceholders(connection.getInDesignDocument().getPlaceholders());
        applyContentResult.setBarcodeErrorMessages(resultMap);
        return applyContentResult;
    }

    /**
     * Sorts placeholders by override and name prefix, fetches referenced contents, applies text
     * overrides, and, when barcode overrides exist, updates barcode values and regenerates the
     * barcodes itself. For example "Barcode_1" with an override goes to the barcode-override list,
     * and "intro" with an override and document "a.wcc" goes to the text-override list.
     */
    private List<DynElemRefAttribute> getReferencedContentsForInDesign(AppContext ctx, InDesignDocument inDesignDoc, List<InDesignPlaceholder> placeholdersList, MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap, Map<String, List<BarcodeItem>> resultMap, boolean isCloudServiceAllowed) {
        byte[] byteXml = inDesignDoc.getStructureByteArray();
        List<Map<String, JSONObject>> barcodeElements = null;
        // With an empty structure array barcodeElements stays null and is passed on as null to the
        // lookup and the barcode builder.
        if (byteXml.length > 0) {
            barcodeElements = structuredContentTMBean.getBarcodeParams(byteXml);
        }

        List<InDesignPlaceholder> textPlaceholdersWithOverrides = new ArrayList<>();
        List<InDesignPlaceholder> barcodePlaceholdersWithOverrides = new ArrayList<>();
        List<InDesignPlaceholder> barcodePlaceholdersWithoutOverrides = new ArrayList<>();

        for (InDesignPlaceholder placeholder : placeholdersList) {
            // Lower-casing is used only for the case-insensitive "barcode" prefix test; the
            // original name is kept on the placeholder.
            final String placeholderNameLower = placeholder.getName().toLowerCase();
            boolean hasOverride = placeholder.getOverrideValue() != null;
            String documentName = placeholder.getDocumentName();
            if (hasOverride) {
                // A placeholder with an override can land in both override lists, for example
                // "barcode_x" whose document name ends with ".wcc"; one with an override that fits
                // neither list gets no override processing but is still converted below.
                if (StringUtils.checkForValue(documentName) && documentName.endsWith(".wcc")) {
                    textPlaceholdersWithOverrides.add(placeholder);
                }
                if (placeholderNameLower.startsWith("barcode")) {
                    barcodePlaceholdersWithOverrides.add(placeholder);
                }
            } else if (placeholderNameLower.startsWith("barcode")) {
                barcodePlaceholdersWithoutOverrides.add(placeholder);
            }
        }
        // With no barcode overrides the lookup generates barcodes itself; otherwise generation is
        // suppressed there and done after the override values are written.
        final boolean shouldGenerateBarcodesWhileGetRefContent = barcodePlaceholdersWithOverrides.isEmpty();

        List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList =
                convertPlaceHoldersToDynElemRefs(placeholdersList, langCodeMap);

        List<DynElemRefAttribute> referencedContent = textContentMgrTMBean
                .getReferencedTextContents(ctx, "00001_0000000001", docVersionIdsRefPairList, langCodeMap, true, barcodeElements, isCloudServiceAllowed, true, resultMap, shouldGenerateBarcodesWhileGetRefContent, true);

        // Text overrides are written onto the returned attributes after the lookup, so they
        // replace the stored content.
        updateTextContent(textPlaceholdersWithOverrides, referencedContent);

        // Update, generate and remove must run in this order: values are written into
        // barcodeElements, barcodes are built from them, and then the GS1 detail entries are
        // dropped so only the remaining contents reach generateIcxmlFile.
        if (!shouldGenerateBarcodesWhileGetRefContent) {
            updateBarcodeProps(barcodePlaceholdersWithOverrides, barcodePlaceholdersWithoutOverrides, barcodeElements, isCloudServiceAllowed, referencedContent);
            barcodeBuilder.generateBarCodesWithUpdatedValues(ctx, barcodeElements, isCloudServiceAllowed, resultMap, referencedContent);
            referencedContent.removeIf(BarcodeElementGS1Detail.class::isInstance);
        }

        return referencedContent;
    }

    /**
     * Placeholders without a document name are skipped. ".wcc" placeholders are deduplicated by
     * element type plus identifier and need a doc version id. All other placeholders are always
     * added, even with a null doc version id, and may get one locale language taken from the end
     * of their name.
     */
    private List<Pair<String, DynElemRefAttribute>> convertPlaceHoldersToDynElemRefs(List<InDesignPlaceholder> placeholdersList, MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap) {
        List<String> existingKeys = new ArrayList<>();
        List<Pair<String, DynElemRefAttribute>> referencedTextContents = new ArrayList<>();
        for (InDesignPlaceholder placeholder : placeholdersList) {
            String docVersionName = placeholder.getDocumentName();
            if (!StringUtils.checkForValue(docVersionName)) {
                continue;
            }

            String docVersionId = placeholder.getDocVersionId();
            DynElemRefAttribute textContentRefAttribute = new DynElemRefAttribute(placeholder.getName());

            if (docVersionName.endsWith(".wcc")) {
                // Two ".wcc" placeholders that yield the same type and identifier produce one
                // pair, the first one's doc version id winning.
                String key = textContentRefAttribute.getElementType() + textContentRefAttribute.identifier();
                if (!existingKeys.contains(key) && StringUtils.checkForValue(docVersionId)) {
                    existingKeys.add(key);
                    referencedTextContents.add(new Pair<>(docVersionId, textContentRefAttribute));
                }
            } else {
                Matcher matcher = LOCALE_ID_PATTERN.matcher(placeholder.getName());
                // matches() needs the whole name to fit, so the digits must end it: "Label_L7"
                // gives "7" and looks it up in langCodeMap, while "L7_title" gives no match and
                // leaves the locale languages unset.
                TextContentLanguage langCode = matcher.matches() ? langCodeMap.get(matcher.group(1)) : null;
                if (langCode != null) {
                    textContentRefAttribute.setLocaleLanguages(Collections.singletonList(langCode));
                }
                referencedTextContents.add(new Pair<>(docVersionId, textContentRefAttribute));
            }
        }
        return referencedTextContents;
    }

    /**
     * Scans every reference view in all lists and returns the locale languages of the first whose
     * doc version id equals docVersionId, or an empty list when none does; docVersionId must not
     * be null.
     */
    private List<TextContentLanguage> getLocaleLanguages(Map<String, List<DocumentReferenceAttributeView>> docRefs, String docVersionId) {
        return docRefs.values().stream()
                .flatMap(Collection::stream)
                .filter(view -> docVersionId.equals(view.getDocVersionID()))
                .map(view -> contentMgrTMBean.getContentReferenceProperties(view, false).getLocaleLanguages())
                .findFirst()
                .orElse(Collections.emptyList());
    }

    /**
     * For each referenced attribute, the first override placeholder whose name equals the
     * attribute key, ignoring case, supplies its content; later placeholders with the same name
     * are ignored because of the break.
     */
    private void updateTextContent(List<InDesignPlaceholder> textPlaceholdersWithOverrides, List<DynElemRefAttribute> referencedContent) {
        if (!textPlaceholdersWithOverrides.isEmpty() && !referencedContent.isEmpty()) {
            for (DynElemRefAttribute dynElemRefAttribute : referencedContent) {
                for (InDesignPlaceholder placeholder : textPlaceholdersWithOverrides) {
                    if (placeholder.getName().equalsIgnoreCase(dynElemRefAttribute.key())) {
                        // Non-SIMPLE text types pass the override through
                        // RCKFormatter.cleanTextDataString with both flags false; SIMPLE text is
                        // stored exactly as typed.
                        String cleanContent = dynElemRefAttribute.getTextType() != ContentTextType.SIMPLE ? RCKFormatter.cleanTextDataString(placeholder.getOverrideValue(), false, false)
                                : placeholder.getOverrideValue();
                        dynElemRefAttribute.setContent(cleanContent);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike updateTextContent, names are matched to attribute keys case-sensitively here. A
     * placeholder without an override gets its props refreshed using its document's name, while
     * one with an override gets the override written as the barcode value.
     */
    private void updateBarcodeProps(List<InDesignPlaceholder> barcodePlaceholdersWithOverrides, List<InDesignPlaceholder> barcodePlaceholdersWithoutOverrides, List<Map<String, JSONObject>> barcodeElements, boolean isCloudServiceAllowed, List<DynElemRefAttribute> referencedContent) {
        for (DynElemRefAttribute dynElemRefAttribute : referencedContent) {
            String key = dynElemRefAttribute.key();

            barcodePlaceholdersWithoutOverrides.stream()
                    .filter(placeholder -> placeholder.getName().equals(key))
                    .findFirst()
                    .ifPresent(placeholder -> {
                                // The document is looked up only when a matching placeholder
                                // exists, and its name is passed to the static props update.
                                Document doc = documentMgrTMBean.findByIdLocal(dynElemRefAttribute.getDocID());
                                StructuredContentTMBean.updateBarcodeProps(barcodeElements, dynElemRefAttribute, key, doc.getName(), isCloudServiceAllowed);
                            }
                    );

            barcodePlaceholdersWithOverrides.stream()
                    .filter(placeholder -> placeholder.getName().equals(key))
                    .findFirst()
                    .ifPresent(placeholder -> updateBarcodeElementValue(barcodeElements, dynElemRefAttribute, key, placeholder.getOverrideValue(), isCloudServiceAllowed));
        }
    }

    /**
     * Acts only for GS1 detail attributes when cloud generation is allowed. It sets "Value" on
     * every barcode element whose info nodeName equals the tag ignoring case, skipping elements
     * without barcodeProps; org.json getString throws if nodeName is missing.
     */
    private void updateBarcodeElementValue(List<Map<String, JSONObject>> barcodeElements, DynElemRefAttribute refItem, String tag, String value, boolean isCloudServiceAllowed) {
        if (refItem instanceof BarcodeElementGS1Detail && isCloudServiceAllowed) {
            for (Map<String, JSONObject> barcodeElement : barcodeElements) {
                JSONObject info = barcodeElement.get("info");
                if (info != null && tag.equalsIgnoreCase(info.getString("nodeName"))) {
                    JSONObject barcodeProps = barcodeElement.get("barcodeProps");
                    if (barcodeProps != null) {
                        barcodeProps.put("Value", value);
                    }
                }
            }
        }
    }

    /**
     * Each "barcode" item with an existing temp file is added as a file. Otherwise its doc version
     * id is matched, ignoring case, against the loaded views. Items with neither are dropped, and
     * nothing happens when the map has no "barcode" entry.
     */
    public void addBarCodeDocsToWorkspace(AppContext ctx, InDesignWorkspace workspace, Map<String, List<BarcodeItem>> resultMap, List<DocVersionView> docVersionViewList) throws FileDoesNotExistException {
        List<BarcodeItem> barcodeList = resultMap.get("barcode");
        List<DocVersionView> barcodeDocVersions = new ArrayList<>();
        List<BarcodeItem> barcodeFiles = new ArrayList<>();

        if (barcodeList != null) {
            for (BarcodeItem barcodeItem : barcodeList) {
                TempFile file = barcodeItem.getFile();
                if (file != null && file.exists()) {
                    barcodeFiles.add(barcodeItem);
                } else if (StringUtils.checkForValue(barcodeItem.getDocVersionID())) {
                    docVersionViewList.stream()
                            .filter(d -> d.getDocVersion().getObjectID().equalsIgnoreCase(barcodeItem.getDocVersionID()))
                            .findFirst()
                            .ifPresent(barcodeDocVersions::add);
                }
            }

            if (!barcodeDocVersions.isEmpty()) {
                workspace.addDocVersions(ctx, barcodeDocVersions, FileMapping.WorkspaceDocType.BARCODE, InDesignWorkspace.ASSETS);
            }
            if (!barcodeFiles.isEmpty()) {
                workspace.addBarcodeDocuments(barcodeFiles);
            }
        }
    }

    /**
     * Builds the key-to-document details map for the returned document. Any failure, including an
     * exception already tagged, is rewrapped as GET_MAPPED_CONTENT_FAILED, and the sub-metric is
     * stopped in finally on both paths.
     */
    private Map<String, InDesignPlaceholder> getMappedContent(String userIdentity, InDesignServerConnection connection,
                                                              List<Map<String, JSONObject>> barcodeElements, InDesignServerMetric metric) {
        InDesignServerMetric subMetric = metric.startSubMetric("GET_MAPPED_CONTENT");
        // Starts as an empty string so the error message still has a value if the failure comes
        // before the workspace is read.
        String docVerId = "";

        try {
            InDesignWorkspace workspace = connection.getWorkspace();
            docVerId = workspace.getArtworkDoc().getDocVersionId();
            String docId = workspace.getArtworkDoc().getDocId();

            ContentSourceHelper contentSourceHelper = new ContentSourceHelper(ctx, docId, docVerId,
                    this.documentMgrTMBean);
            // When there are no attributes with an instance sequence the pair list stays empty and
            // the lookup receives no references.
            List<String> attributesWithInstanceSeq = contentSourceHelper.getDocRefAttributesWithInstanceSequence();
            // The ids the helper reports replace the workspace's values for the language map and
            // the reference query.
            docVerId = contentSourceHelper.getDocVerId();
            docId = contentSourceHelper.getDocId();
            MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap = getLangCodeMap(userIdentity, docVerId, docId);
            List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList = new ArrayList<>();

            if (attributesWithInstanceSeq != null && !attributesWithInstanceSeq.isEmpty()) {
                docVersionIdsRefPairList = getTextContentDocumentsForDocReference(docVerId, attributesWithInstanceSeq, docVersionIdsRefPairList);
            }
            // Cloud use is passed as true here regardless of the profile option, and barcode
            // messages go into a throwaway map.
            List<DynElemRefAttribute> referencedTextContents = textContentMgrTMBean
                    .getReferencedTextContents(ctx, "00001_0000000001", docVersionIdsRefPairList, langCodeMap, true, barcodeElements, true, false, new HashMap<>(), false, true);

            return createMappedContentMap(userIdentity, referencedTextContents);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.GET_MAPPED_CONTENT_FAILED,
                    "Unable to get mapped content for docVersion " + docVerId + ". " + ex.getMessage(), ex);
        } finally {
            subMetric.stop();
        }
    }

    /**
     * Content-not-found and GS1-export-failed errors are tolerated and return the list that was
     * passed in, which the caller passes empty; any other tagged error is rethrown.
     */
    private List<Pair<String, DynElemRefAttribute>> getTextContentDocumentsForDocReference(String docVerId, List<String> attributesWithInstanceSeq, List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList) {
        try {
            docVersionIdsRefPairList = contentMgrTMBean.getContentDocumentsForDocReference(docVerId, new InDesignDocRefPropFilter(attributesWithInstanceSeq));
        } catch (WebCenterRemoteException e) {
            if (!ContentErrorTags.CONTENT_NOT_FOUND.equals(e.getTag()) &&
                    !ContentErrorTags.GS1_EXPORT_FAILED.equals(e.getTag())) {
                throw e;
            }
        }
        return docVersionIdsRefPairList;
    }

    /**
     * Entries are keyed by attribute key, so a later attribute with the same key overwrites an
     * earlier one; attributes whose document cannot be found are logged at INFO and left out.
     */
    private Map<String, InDesignPlaceholder> createMappedContentMap(String userIdentity, List<DynElemRefAttribute> referencedTextContents) {
        Map<String, InDesignPlaceholder> mappedContentMap = new HashMap<>();
        for (DynElemRefAttribute textContentRefAttribute : referencedTextContents) {
            Document document = documentMgrTMBean.findById(userIdentity, textContentRefAttribute.getDocID());
            if (document != null) {
                InDesignPlaceholder documentDetails = new InDesignPlaceholder();
                documentDetails.setDocId(document.getObjectID());
                documentDetails.setDocumentName(document.getName());
                documentDetails.setDocVersionId(textContentRefAttribute.getDocVersionID());
                documentDetails.setAttributeName(textContentRefAttribute.getAttributeName());
                // Only GS1 detail attributes carry barcode props into the placeholder; other
                // attributes leave them unset.
                if (textContentRefAttribute instanceof BarcodeElementGS1Detail) {
                    documentDetails.setBarcodeProps(((BarcodeElementGS1Detail) textContentRefAttribute).getBarcodeProps());
                }
                mappedContentMap.put(textContentRefAttribute.key(), documentDetails);
            } else {
                log.log(Level.INFO, () -> "Document not found " + textContentRefAttribute.getDocID() + " for " + textContentRefAttribute.key());
            }
        }
        return mappedContentMap;
    }

    /**
     * Projects are listed before templates, so the first project is used when one exists and the
     * first template otherwise; with neither, or with an empty language map, a
     * WebCenterRemoteException is thrown.
     */
    private MultiKeyedDualHashBidiMap<String, TextContentLanguage> getLangCodeMap(String userIdentity, String docVerId,
                                                                                  String docId) {
        Vector<Project> projects = documentMgrTMBean.getDocumentProjectList(userIdentity, docId);
        Vector<Project> templates = documentMgrTMBean.getDocumentTemplateList(userIdentity, docId);
        projects.addAll(templates);

        if (projects.isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "The passed text content object is not contained in any project!");
        }

        String projectID = projects.elementAt(0).getObjectID();
        Map<String, String> localeMapping = contentMgrTMBean.getLocaleMapping(userIdentity, projectID, docId, docVerId,
                true);
        MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap = structuredContentTMBean
                .getLanguageCodeMap(localeMapping);

        if (langCodeMap.isEmpty()) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION,
                    "Language mapping not found for docVersion " + docVerId);
        }

        return langCodeMap;

    }

    public InDesignDocument prepareReturnIndesignDocument(String userIdentity,
                                                          InDesignServerConnection connection, InDesignServerMetric metric) {
        InDesignWorkspace workspace = connection.getWorkspace();
        InDesignDocument indesignDocument = connection.getInDesignDocument();
        // Cloned through Java serialization, so mapped content, barcode props and locales are set
        // on the copy and the connection's document is left as it was.
        InDesignDocument clonedIndesignDocument = SerializationUtils.clone(indesignDocument);

        // Without a user identity or an attribute category on the artwork, the clone is returned
        // with no mapped content added.
        if (StringUtils.checkForValue(userIdentity) && workspace.getArtworkDoc().hasAttributeCategory()) {
            List<Map<String, JSONObject>> barcodeElements = null;
            byte[] byteXml = clonedIndesignDocument.getStructureByteArray();
            if (byteXml.length > 0) {
                barcodeElements = structuredContentTMBean.getBarcodeParams(byteXml);
            }

            Map<String, InDesignPlaceholder> mappedContentMap = getMappedContent(userIdentity, connection,
                    barcodeElements, metric);

            // An empty mapping leaves the clone's mapped content as it was, while barcode props
            // are set even when null.
            if (!mappedContentMap.isEmpty()) {
                clonedIndesignDocument.setMappedContent(mappedContentMap);
            }
            clonedIndesignDocument.setBarcodeProps(barcodeElements);
            clonedIndesignDocument.setLocales(workspace.getLocaleMap());
        }
        return clonedIndesignDocument;
    }

    /**
     * Generates icxml bytes from the referenced contents and wraps them as "icxml.xml"; when the
     * generator returns null or no bytes, null is returned instead of a document.
     */
    private InDesignWorkspaceByteDoc generateIcxmlFile(String docVerId,
                                                       List<DynElemRefAttribute> referencedTextContents,
                                                       MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap)
            throws Exception {

        byte[] icxmlByteFile = new InDesignContentGenerator().generateInDesignXMLContent(referencedTextContents, "icxml", docVerId,
                langCodeMap, "");

        InDesignWorkspaceByteDoc icxmlByteDoc = null;

        if (icxmlByteFile != null && icxmlByteFile.length > 0) {
            icxmlByteDoc = new InDesignWorkspaceByteDoc("icxml.xml", icxmlByteFile);
        }

        return icxmlByteDoc;
    }

}
