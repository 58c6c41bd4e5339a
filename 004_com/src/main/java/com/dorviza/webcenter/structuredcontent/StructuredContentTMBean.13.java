package com.dorviza.webcenter.structuredcontent;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.external.process.ProcessExecutionResult;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudConvertService;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.BarcodeElementGS1Detail;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.w3c.dom.Element;

@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {

    private static final Logger log = LogMgr.getLogger(StructuredContentTMBean.class);

    private static boolean debugDitaOT;
    private static DateTimeFormatter DITA_OT_LOG_NAME_FORMATTER = DateTimeFormatter
            .ofPattern("'DitaOT.log.'yyyy-MM-dd'.log'");

    /**
     * Generates unique barcode items from the language input elements. If cloud
     * services are allowed, it creates barcode files using those services.
     * Otherwise, it associates each element with its referenced barcode document.
     *
     * @param ctx
     *            the application context
     * @param barcodeElements
     *            the list of language input elements to process
     * @param isCloudServiceAllowed
     *            whether cloud services are allowed for barcode generation
     * @param resultMap
     *            the map to store the results into
     */
    public static void generateUniqueBarcodes(AppContext ctx, List<Map<String, JSONObject>> barcodeElements,
            boolean isCloudServiceAllowed, Map<String, List<BarcodeItem>> resultMap) {
        // Initialize lists to store processed barcode items and failed items
        List<BarcodeItem> uniqueBarcodeItems = new ArrayList<>();
        Map<Integer, TempFile> processedBarcodes = new HashMap<>();
        List<BarcodeItem> failedBarcodeDoc = new ArrayList<>();

        // Iterate over each language input element
        for (Map<String, JSONObject> barcodeElement : barcodeElements) {

            // Every element must carry "info", and it must have "nodeName", "orderID" and
            // "instanceSequence". A missing one throws before any item is built.
            JSONObject info = barcodeElement.get("info");

            String nodeName = info.getString("nodeName");
            // orderID arrives as a string. A non-numeric value throws NumberFormatException, which
            // is not caught, so one bad element aborts the whole batch.
            int orderId = Integer.parseInt(info.getString("orderID"));
            // BigInteger is used so that sequences longer than a long still parse.
            BigInteger instanceSequence = new BigInteger(info.getString("instanceSequence"));
            // optString yields an empty string rather than null when no locale is given.
            String localeId = info.optString("localeId");

            // Retrieve barcode properties from the element
            JSONObject barcodeProps = barcodeElement.get("barcodeProps");

            boolean hasBarcodeAttr = barcodeProps != null && !barcodeProps.isEmpty();

            // Create a BarcodeItem
            BarcodeItem barcodeItem = new BarcodeItem();
            // The random suffix (0 to 999999) makes names from the same node differ, but two items
            // can still collide. This name is sent with the conversion request, and in non-cloud
            // mode it is replaced by the referenced document name.
            barcodeItem.setName(nodeName + new Random().nextInt(1000000));
            barcodeItem.setTag(nodeName);
            barcodeItem.setOrderId(orderId);
            barcodeItem.setInstanceSequence(instanceSequence);
            barcodeItem.setLocaleId(localeId);

            if (isCloudServiceAllowed) {
                // In cloud mode an element whose props lack a non-empty "Value" is dropped
                // entirely and appears in neither result list.
                if (hasBarcodeAttr && barcodeProps.has("Value")
                        && StringUtils.checkForValue(barcodeProps.getString("Value"))) {
                    // Check if the barcode has already been processed
                    TempFile barcodePDF = processedBarcodes.get(barcodeProps.hashCode());

                    // Only a props hash not yet in processedBarcodes triggers a conversion
                    // request, so identical props in one call are converted once.
                    if (barcodePDF == null) {
                        try {
                            // Request barcode conversion
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("parameters", barcodeProps);
                            TempFile tempFile = new EskoCloudConvertService().barcodeConversionRequest(ctx, jsonObject,
                                    barcodeItem.getName());

                            if (tempFile.exists()) {
                                processedBarcodes.put(barcodeProps.hashCode(), tempFile); // Store the result
                                barcodeItem.setHasBarcode(true);
                                barcodeItem.setFile(tempFile);
                            } else {
                                // Thrown inside the try so that a missing output file takes the
                                // same failure path as an exception from the conversion service.
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG);
                            }
                        } catch (Exception e) {
                            // If there's an exception, mark the barcode item as failed
                            barcodeItem.setHasBarcode(false);
                            barcodeItem.setStatus("Failed: " + e); // Add error message here
                            failedBarcodeDoc.add(barcodeItem);
                            // A failed conversion skips the add below, so the item is reported
                            // only under "failedBarcodes" and never under "barcode".
                            continue;
                        }
                    }
                } else {
                    // Skip elements without a barcode value
                    continue;
                }
            } else {
                // Check if a replacing document is available
                if (info.has("docVersionID")) {
                    // All three keys are written together by updateBarcodeProps, so "docID" and
                    // "docName" must exist whenever "docVersionID" does, or getString throws.
                    barcodeItem.setHasBarcode(true);
                    barcodeItem.setDocVersionID(info.getString("docVersionID"));
                    barcodeItem.setDocID(info.getString("docID"));
                    barcodeItem.setName(info.getString("docName"));
                } else {
                    barcodeItem.setHasBarcode(false);
                }
            }

            // Set the barcode type if available
            if (hasBarcodeAttr) {
                // "Encoding" must be present whenever props are non-empty. In non-cloud mode a
                // missing key throws JSONException and aborts the whole call, because only the
                // conversion step is inside a try.
                barcodeItem.setType(barcodeProps.getString("Encoding"));
            }

            // Add to the unique barcode items list
            uniqueBarcodeItems.add(barcodeItem);
        }

        // Add the processed items to the result map
        resultMap.put("barcode", uniqueBarcodeItems);

        // If any barcode generation failed, add those items to the result map
        if (!failedBarcodeDoc.isEmpty()) {
            // The key is only added when something failed, so callers must treat an absent
            // "failedBarcodes" as no failures.
            resultMap.put("failedBarcodes", failedBarcodeDoc);
        }
    }

    /**
     * Updates barcode properties for structured content based on a referenced
     * dynamic element.
     *
     * @param scElements
     *            the list of structured content elements to update
     * @param refItem
     *            the referenced dynamic element containing barcode attributes
     * @param tag
     *            the tag name to match for updating specific elements
     * @param docName
     *            the document name stored with the referenced document
     * @param isCloudServiceAllowed
     *            whether cloud services are allowed for barcode generation
     */
    public static void updateBarcodeProps(List<Map<String, JSONObject>> scElements, DynElemRefAttribute refItem,
            String tag, String docName, boolean isCloudServiceAllowed) {

        // Check if the referenced item is a barcode detail object
        if (!(refItem instanceof BarcodeElementGS1Detail)) {
            // Only GS1 barcode references carry barcode attributes. Any other reference type
            // leaves the elements untouched.
            return;
        }

        // Retrieve barcode attributes from the referenced item
        Map<String, String> barcodeAttr = ((BarcodeElementGS1Detail) refItem).getBarcodeAttributes();

        // Iterate over each structured content element
        for (Map<String, JSONObject> scElement : scElements) {
            JSONObject barcodeProps = scElement.get("barcodeProps");
            JSONObject info = scElement.get("info");

            String nodeName = info.getString("nodeName");

            // Only elements matching the tag are updated
            if (tag.equalsIgnoreCase(nodeName)) {
                if (isCloudServiceAllowed) {
                    // Retrieve barcode attributes for type, basecode, and composite component
                    String basecode = barcodeAttr.get("BARCODE_BASECODE");
                    String compositeCompound = barcodeAttr.get("BARCODE_COMPOSITE_COMPONENT");
                    String type = barcodeAttr.get("BARCODE_TYPE");

                    // If neither basecode nor composite component exists, set barcode value to
                    // empty
                    if (!StringUtils.checkForValue(basecode) && !StringUtils.checkForValue(compositeCompound)) {
                        // With neither part present, existing props get an empty value and no
                        // props are created. In cloud mode generateUniqueBarcodes then skips the
                        // element.
                        if (barcodeProps != null) {
                            barcodeProps.put("Value", "");
                        }
                        continue;
                    }

                    // If barcode properties exist, update the barcode value based on the match
                    if (barcodeProps != null) {
                        // Existing props must already hold "Encoding", or getString throws.
                        String barcodeType = barcodeProps.getString("Encoding");

                        // An encoding that differs from the referenced type clears the value
                        // instead of keeping a stale one.
                        if (StringUtils.checkForValue(barcodeType) && barcodeType.equalsIgnoreCase(type)) {
                            // If type matches, concatenate basecode and composite component
                            barcodeProps.put("Value", basecode + compositeCompound);
                        } else {
                            // If type doesn't match, set the value to empty
                            barcodeProps.put("Value", "");
                        }
                    } else {
                        // If no barcode properties exist, create new properties and set barcode
                        // attributes
                        createBarcodeProps(scElement, type, basecode, compositeCompound);
                    }
                } else {
                    // If cloud services are not allowed, update the docVersionID and docID in the
                    // JSON object
                    info.put("docVersionID", refItem.getDocVersionID());
                    // These three keys are written together because generateUniqueBarcodes reads
                    // "docID" and "docName" whenever "docVersionID" is present.
                    info.put("docID", refItem.getDocID());
                    info.put("docName", docName);
                }
            }
        }
    }

    /**
     * Creates and assigns new barcode properties to the structured content element.
     *
     * @param scElement
     *            the structured content element to which barcode properties are to
     *            be added
     * @param type
     *            the type of the barcode, defining the barcode encoding
     * @param basecode
     *            the base code component of the barcode
     * @param compositeCompound
     *            the composite component of the barcode
     */
    private static void createBarcodeProps(Map<String, JSONObject> scElement, String type, String basecode,
            String compositeCompound) {
        // Create new barcode properties JSONObject
        JSONObject barcodeProps = new JSONObject();

        // Set the barcode encoding and value based on its composition
        barcodeProps.put("Encoding", type);
        // The value is the two parts joined with no separator, e.g. basecode "0123" and component
        // "456" give "0123456".
        barcodeProps.put("Value", basecode + compositeCompound);

        // Add the barcode properties to the element
        scElement.put("barcodeProps", barcodeProps);
    }

    /**
     * Returns a BiMap containing the key as the map input and the value as
     * TextContentLanguage from langMap.
     *
     * @param langMap
     *            a map containing key-value pairs where keys are identifiers and
     *            values are language descriptions or codes.
     * @return MultiKeyedDualHashBidiMap containing index-key to language mapping
     * @throws WFEngineNodeExecutionException
     *             if a language cannot be mapped to a valid TextContentLanguage
     */
    public MultiKeyedDualHashBidiMap<String, TextContentLanguage> getLanguageCodeMap(Map<String, String> langMap) {
        MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap = new MultiKeyedDualHashBidiMap<>();

        ContentLanguagesTMBean contentLangTMBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);

        // The two maps differ only in the first flag. The first is used for the description lookup
        // and the second for the code fallback.
        Map<String, TextContentLanguage> allLangsDescKey = contentLangTMBean.getLanguagesAsKeyMap(false, true, true);
        Map<String, TextContentLanguage> allLangsCodeKey = contentLangTMBean.getLanguagesAsKeyMap(true, true, true);

        // Iterate over langMap entries and map keys to languages
        for (Map.Entry<String, String> entry : langMap.entrySet()) {
            String description = entry.getValue();
            String index = entry.getKey();
            TextContentLanguage lang = allLangsDescKey.get(description);

            // Add the language to the map if found by description
            if (lang != null) {
                // The description lookup runs first, and the code lookup is only a fallback for a
                // non-empty value.
                langCodeMap.put(index, lang);
            } else if (StringUtils.checkForValue(description)) {
                // If not found by description and description is not empty, try by code
                lang = allLangsCodeKey.get(description);
                if (lang != null) {
                    // An entry whose value is null or empty and does not match a description is
                    // skipped silently rather than rejected.
                    langCodeMap.put(index, lang);
                } else {
                    // Throw exception if neither description nor code mapping is found
                    throw new WFEngineNodeExecutionException("wferror.invalidLangConfiguration");
                }
            }
        }

        // The map is keyed by the keys of langMap, and a single unmatched non-empty value throws
        // instead of returning a partial map.
        return langCodeMap;
    }

    public static void enableDitaOTDebug() {
        // The flag is static, so it switches debug output for every bean instance in the JVM at
        // once.
        debugDitaOT = true;
    }

    public static void disableDitaOTDebug() {
        debugDitaOT = false;
    }

    public static boolean isDitaOTDebugEnabled() {
        return debugDitaOT;
    }

    private static void dumpDitaOTLogText(Document doc, String logText) {
        // Without this property the text goes to the system log instead of a file.
        String jbossLoggingFolder = System.getProperty("jboss.server.log.dir");
        if (StringUtils.checkForValue(jbossLoggingFolder)) {
            File ditaOTSysLog = Paths
                    .get(jbossLoggingFolder,
                            Instant.now().atOffset(ZoneOffset.UTC).format(DITA_OT_LOG_NAME_FORMATTER))
                    .toFile();

            // Append mode lets every document processed on the same UTC day accumulate in one
            // file, as the name has day granularity.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(ditaOTSysLog, true))) {
                // Each block is framed by an 80-character line with the document name centred and
                // padded with '='.
                writer.write(org.apache.commons.lang3.StringUtils.center(" Log Start " + doc.getName() + " ", 80, '='));
                writer.newLine();

                // Dump the Dita log to the file
                writer.write(logText);
                writer.newLine();
                writer.write(org.apache.commons.lang3.StringUtils.center(" Log End " + doc.getName() + " ", 80, '='));
            } catch (IOException ex) {
                // Write failures are only logged, so a debug dump never fails the caller.
                log.log(Level.SEVERE, ex, () -> "Unexpected exception writing ");
            }
        } else {
            // If the log folder cannot be found, write to the system log as a fallback
            log.warning(() -> "Unable to determine system log folder!! Dumping Dita-OT log text for " + doc.getName()
                    + " to system log");
            log.warning(logText);
        }
    }

    private static void throwDitaProcessTimeout(ProcessExecutionResult result) {
        // Always throws. The result argument does not affect the message.
        throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_PROCESS_TIMEOUT,
                "Execution of Process timed out");
    }

    private static void checkDitaProcessOutput(TempFile logFile, File inputFile, TempFile outputFile,
            ProcessExecutionResult result) {
        List<String> consoleOutput;
        List<String> errorArrayList;
        List<String> fatalArrayList;
        // checking for error message
        if (!StringUtils.checkForValue(result.getErr())) {

            // The log is read as UTF-8.
            try (BufferedInputStream bis = new BufferedInputStream(logFile.openInputStream())) {
                // Initialise the error arraylists
                consoleOutput = null;
                errorArrayList = new ArrayList<>();
                fatalArrayList = new ArrayList<>();

                consoleOutput = IOUtils.readLines(bis, StandardCharsets.UTF_8);

                if (consoleOutput != null) {
                    // Filtering out [FATAL] and [ERROR] lines from the logs
                    fatalArrayList = consoleOutput.stream().filter(outputLine -> outputLine.contains("[FATAL]"))
                            .collect(Collectors.toList());
                    errorArrayList = consoleOutput.stream().filter(outputLine -> outputLine.contains("[ERROR]"))
                            .collect(Collectors.toList());
                }
                // checking for DITA-OT command exit code
                int exitCodeTransorm = result.getExitCode();

                // The order sets the reported reason: FATAL lines win over ERROR lines, and both
                // win over a non-zero exit code. Lines are matched by substring anywhere in the
                // line.
                if (!fatalArrayList.isEmpty()) {
                    throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_PROCESS_EXECUTION_EXCEPTION,
                            fatalArrayList.toString());

                } else if (!errorArrayList.isEmpty()) {
                    throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_PROCESS_EXECUTION_EXCEPTION,
                            errorArrayList.toString());
                } else if (exitCodeTransorm != 0) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                            "Execution of Dita command failed. Error message is:->" + result.getErr());

                }
                // copy the generated output into the output file's folder
                log.log(Level.INFO, "Command executed sucessfully");
                // The output is picked up from an "out" folder beside the input file, so the
                // process must write there. The copy happens only after every check above has
                // passed.
                FileUtils.copyDirectory(inputFile.toPath().resolveSibling("out").toFile(), outputFile.getTempDir(), null,
                        true);

            } catch (IOException | FileDoesNotExistException e1) {
                // A log file that was never created surfaces here as FileDoesNotExistException and
                // is reported as a missing log.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                        "Log file not generated during command execution", e1);
            }
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, result.getErr());
        }
    }

    /**
     * Inner, non-static class that holds the mutable state of one packaging run. The getters
     * return the live lists, so callers that add to them change this state.
     */
    private class SCPackageParams {
        private List<org.w3c.dom.Document> ditaDocList = new ArrayList<>();
        private List<String> xrefParaList = new ArrayList<>();
        private List<TempFile> allFileList = new ArrayList<>();
        private Optional<ResizeImageProcessor> imageResizer = Optional.empty();
        private Optional<ViewableImageProcessor> viewableProcessor = Optional.empty();
        private boolean isXREFProcessingRequired;
        private boolean isDownload;
        private boolean wrapOutputClasses = false;

        public List<String> getXrefParaIDList() {
            return this.xrefParaList;
        }

        public void addXrefParaIDList(String paraID) {
            this.xrefParaList.add(paraID);
        }

        public List<org.w3c.dom.Document> getDitaDocList() {
            return this.ditaDocList;
        }

        public void addDitaDocList(org.w3c.dom.Document ditaDoc) {
            this.ditaDocList.add(ditaDoc);
        }

        public List<TempFile> getAllFileList() {
            return this.allFileList;
        }

        public void addAllFileList(TempFile currentFile) {
            this.allFileList.add(currentFile);
        }

        public boolean isDownload() {
            return isDownload;
        }

        public void setDownload(boolean isDownload) {
            this.isDownload = isDownload;
        }

        public boolean isXREFProcessingRequired() {
            return isXREFProcessingRequired;
        }

        public void setXREFProcessingRequired(boolean isXREFProcessingRequired) {
            this.isXREFProcessingRequired = isXREFProcessingRequired;
        }

        public Optional<ResizeImageProcessor> getImageResizer() {
            return imageResizer;
        }

        public void setImageResizer(Optional<ResizeImageProcessor> imageResizer) {
            this.imageResizer = imageResizer;
        }

        public Optional<ViewableImageProcessor> getViewableProcessor() {
            return viewableProcessor;
        }

        public void setViewableProcessor(ViewableImageProcessor viewableProcessor) {
            // ofNullable turns null into empty. setImageResizer takes the Optional as given, so
            // its callers must not pass null.
            this.viewableProcessor = Optional.ofNullable(viewableProcessor);
        }

        public boolean shouldWrapOutputClasses() {
            return this.wrapOutputClasses;
        }

        public void setProcessOutputClasses(boolean wrapOutputClasses) {
            this.wrapOutputClasses = wrapOutputClasses;
        }
    }

    /**
     * The fields are final, but the sets are stored by reference, so later changes by the caller
     * show through.
     */
    private class UpdateXMLResult {
        private final String xmlContent;
        private final String ID;
        private final int versionCounter;
        private final Set<Pair<String, String>> docRefDocVersionIDsToUpdate;
        private final Set<Pair<String, String>> docRefDocVersionIDsToDelete;
        private final Set<String> referencedDocVersionIdsSC;
        private final Set<String> referencedDocVersionIdsImage;
        private final Set<String> referencedDocVersionIdsPCM;
        private final Set<String> referencedDocVersionIdsSegment;

        UpdateXMLResult(String xmlContentString, String idString, int counter,
                Set<Pair<String, String>> docRefDocVersionIDsToUpdate,
                Set<Pair<String, String>> docRefDocVersionIDsToDelete, Set<String> referencedDocVersionIdsSC,
                Set<String> referencedDocVersionIdsImage, Set<String> referencedDocVersionIdsPCM,
                Set<String> referencedDocVersionIdsSegment) {
            xmlContent = xmlContentString;
            ID = idString;
            versionCounter = counter;
            this.docRefDocVersionIDsToUpdate = docRefDocVersionIDsToUpdate;
            this.docRefDocVersionIDsToDelete = docRefDocVersionIDsToDelete;
            this.referencedDocVersionIdsSC = referencedDocVersionIdsSC;
            this.referencedDocVersionIdsImage = referencedDocVersionIdsImage;
            this.referencedDocVersionIdsPCM = referencedDocVersionIdsPCM;
            this.referencedDocVersionIdsSegment = referencedDocVersionIdsSegment;

        }

        public String getXMLContent() {
            return xmlContent;
        }

        public String getID() {
            return ID;
        }

        public int getVersionCounter() {
            return versionCounter;
        }

        public Set<Pair<String, String>> getdocRefDocVersionIDsToUpdate() {
            return docRefDocVersionIDsToUpdate;
        }

        public Set<Pair<String, String>> getDocRefDocVersionIDsToDelete() {
            return docRefDocVersionIDsToDelete;
        }

        public Set<String> getReferencedDocVersionIdsSC() {
            return referencedDocVersionIdsSC;
        }

        public Set<String> getReferencedDocVersionIdsImage() {
            return referencedDocVersionIdsImage;
        }

        public Set<String> getReferencedDocVersionIdsPCM() {
            return referencedDocVersionIdsPCM;
        }

        public Set<String> getReferencedDocVersionIdsSegment() {
            return referencedDocVersionIdsSegment;
        }
    }

    public interface SCStructureVisitor {
        public void visit(StructuredContentDocumentFonto doc);
    }

    private interface ElementVisitor {
        public void visit(Element element);
    }

    /**
     * Pairs a docVersionId reference with the id of the matching document.
     */
    class IDCombo {
        String docVersionIdReference;
        String fontoDocumentId;

        public IDCombo(String docVersionIdReference, String fontoDocumentId) {
            this.docVersionIdReference = docVersionIdReference;
            this.fontoDocumentId = fontoDocumentId;
        }

        public String getDocVersionIdReference() {
            return docVersionIdReference;
        }

        public String getFontoDocumentId() {
            return fontoDocumentId;
        }
    }

    public class DitaPluginExecutionResult {
        private final int statusCode;
        private final TempFile resultFile;
        private final TempFile logFile;
        private Map<String, String> failedImageMap;

        public DitaPluginExecutionResult(int statusCode, TempFile resultFile, TempFile logFile) {
            this.statusCode = statusCode;
            this.resultFile = resultFile;
            this.logFile = logFile;
        }

        public int statusCode() {
            return statusCode;
        }

        /**
         * The result and log files may be null when built. These accessors wrap them, so callers
         * get an empty Optional instead of null.
         */
        public Optional<TempFile> resultFile() {
            return Optional.ofNullable(resultFile);
        }

        public Optional<TempFile> logFile() {
            return Optional.ofNullable(logFile);
        }

        public Optional<Map<String, String>> getFailedImageMap() {
            return Optional.ofNullable(failedImageMap);
        }

        /**
         * The map is created even when the argument is null, so after any call getFailedImageMap
         * is present, possibly empty. Entries with the same key are overwritten by the later map.
         */
        public void mergeFailedImageMap(Map<String, String> failedImageMap) {
            if (this.failedImageMap == null) {
                this.failedImageMap = new HashMap<>();
            }

            if (failedImageMap != null) {
                this.failedImageMap.putAll(failedImageMap);
            }
        }
    }

    /**
     * Checked exception that carries a numeric error code alongside the message.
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

    public static class InDesignUpdateResult {
        private TempFile resultFile;
        private List<String> docVerIdsToUpdate;
        private int errorCode;
        private String errorMessage;
        private TempFile debugFile;

        /**
         * Only this class can create results or set fields other than the debug file.
         */
        private InDesignUpdateResult() {
        }

        public TempFile getResultFile() {
            return resultFile;
        }

        private void setResultFile(TempFile resultFile) {
            this.resultFile = resultFile;
        }

        public List<String> getDocVerIdsToUpdate() {
            return docVerIdsToUpdate;
        }

        private void setDocVerIdsToUpdate(List<String> docVerIdsToUpdate) {
            this.docVerIdsToUpdate = docVerIdsToUpdate;
        }

        public int getErrorCode() {
            return errorCode;
        }

        private void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        private void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public TempFile getDebugFile() {
            return debugFile;
        }

        public void setDebugFile(TempFile debugFile) {
            this.debugFile = debugFile;
        }
    }

}
