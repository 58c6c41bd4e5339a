/*
 * Converts the first file on a workflow token to another format through a cloud conversion
 * service, then stores the result as a new document in a project folder. Execute submits the
 * request and records a wait with a deadline. A later trigger (the service callback, a boot
 * trigger or the timeout) runs completeFileConversion, which fires the node's trigger with either
 * an ok output or an "@AnyError@" output. State passes between the submit step and the completion
 * step only through iData convert properties: folderid, documentName, remoteId, format, taskid and
 * nodeid. Cancel and forced output remove the wait and delete the conversion on the service.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CloudConvertLicense;
import com.dorviza.webcenter.convert.ConvertEndpoints;
import com.dorviza.webcenter.eventbus.event.usagetracking.ConversionCompletedEvent;
import com.dorviza.webcenter.exceptions.CloudErrorTags;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.dam.eskocloud.BaseConversionParameters;
import com.dorviza.webcenter.src.dam.eskocloud.BaseConversionRequestPayload;
import com.dorviza.webcenter.src.dam.eskocloud.CloudConvertServiceResponse;
import com.dorviza.webcenter.src.dam.eskocloud.ConversionExternalProperties;
import com.dorviza.webcenter.src.dam.eskocloud.ConversionParameters;
import com.dorviza.webcenter.src.dam.eskocloud.ConversionRequestPayloadStandard;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudConvertService;
import com.dorviza.webcenter.src.dam.eskocloud.Scale;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.WFEngineWait;
import com.dorviza.webcenter.src.root.WFEngineWaitDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DocumentnameUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineMgrDB;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ICustomBootNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ICustomCancelTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.net.URL;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.w3c.dom.Element;

public class WFEngineFileTypeConversion extends WFEngineAbstractTaskExecuterWithParameter implements IAsyncNodeTrait, ICustomBootNodeTrait, ICustomCancelTrait {
    /**
     * Menu keys; getMenus returns them in this order and parameters() picks a parameter list by
     * them.
     */
    private static final String SETTINGS = "fileTypeConversion.settings";
    private static final String PARAMETERS = "fileTypeConversion.parameters";

    private static final String DAMCONPARAMETER = "fileTypeConversion.damconnection";

    private static final String OUTPUTFOLDERNAME = "fileTypeConversion.outputfolder.name";

    private static final String OUTPUT_DOCUMENT_NAME = "fileTypeConversion.output.document.name";

    private static final String FACTOR = "fileTypeConversion.factor";
    private static final String FORMAT = "fileTypeConversion.format";
    private static final String SCALE = "fileTypeConversion.scale";



    private static final String PAGE = "fileTypeConversion.page";

    /**
     * Maps the dropdown label to the format string sent to the service, for example "PNG" to
     * "png"; LinkedHashMap keeps the dropdown order JPG, PNG, PDF.
     */
    private static final LinkedHashMap<String, String> outputFormats = new LinkedHashMap<String, String>() {
        {
            put("JPG", "jpg");
            put("PNG", "png");
            put("PDF", "pdf");
        }
    };

    /**
     * Maps the dropdown label to the service's Scale value, in insertion order for the dropdown.
     */
    private static final LinkedHashMap<String, Scale> conversionUnits = new LinkedHashMap<>() {
        {
            put("PPI", Scale.ppi);
            put("PIXELS", Scale.pixels);
            put("PERCENT", Scale.percent);
        }
    };

    /**
     * Used as the string default "72" of the factor parameter.
     */
    private static final int iDefaultFactor = 72;

    private static final int iDefaultPage = 1;

    /**
     * Fallback for the CONVERT_INPUT_FILE_TYPES profile option; entries are compared to the
     * extension without regard to case after trimming.
     */
    private static final String CONVERT_INPUT_FILE_TYPES_DEFAULT = "pdf,ps,eps,ai,epf,psd,tif,tiff,jpg,jpeg,pdfpla,png,bmp,tga,doc,docx,xls,xlsx,ppt,pptx";

    private static final Logger logger = LogMgr.getLogger(WFEngineFileTypeConversion.class);

    @Override
    public String[] getMenus() {
        return new String[]{SETTINGS, PARAMETERS};
    }

    @Override
    protected List<Parameter<?>> parameters(String menu) {
        List<Parameter<?>> list;
        switch (menu) {
            case SETTINGS:
                list = List.of(
                        Parameter.damConnection(DAMCONPARAMETER, ""),
                        Parameter.string(OUTPUTFOLDERNAME, ""),
                        Parameter.string(OUTPUT_DOCUMENT_NAME, "")
                );
                break;
            case PARAMETERS:
                list = customParameters();
                break;
            default:
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Unknown menu %s in node %s".formatted(menu, this.getClass()));
        }
        return list;
    }

    /**
     * Protected so a subclass can supply its own conversion fields; the dropdowns list the labels
     * of the two maps above.
     */
    protected List<Parameter<?>> customParameters() {
        return List.of(
                Parameter.dropdown(FORMAT, new ArrayList<>(outputFormats.keySet())),
                Parameter.string(FACTOR, String.valueOf(iDefaultFactor)),
                Parameter.dropdown(SCALE, new ArrayList<>(conversionUnits.keySet())),
                Parameter.string(PAGE, String.valueOf(iDefaultPage))
        );
    }

    @Override
    public Map<String, Collection<Element>> getParameterCustomData(Element root) {
        Map<String, Collection<Element>> customData = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("EskoCloud-Convert");
        Collection<Element> damProviderElements = new HashSet<>();

        Element damProviders = root.getOwnerDocument().createElement("damProviders");
        damProviders.setTextContent(jsonArray.toString());
        damProviderElements.add(damProviders);

        Element labelOnTopElement = root.getOwnerDocument().createElement("labelOnTop");
        labelOnTopElement.setTextContent("1");
        damProviderElements.add(labelOnTopElement);

        customData.put(DAMCONPARAMETER, damProviderElements);
        return customData;
    }

    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
        if (Objects.equals(name, DAMCONPARAMETER)) {
            resolveAndSetParameterValueOnly(nodeParameters, name, value, "damconnection.", logger);
        } else {
            super.checkParameterStringValue(nodeParameters, name, value, logger);
        }
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        executeAsync(task, getUniqueTriggerID(task));
    }

    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        try {
            convertFile(task, asyncTrigger);
            return null;
        } catch (WebCenterRemoteException e) {
            Throwable cause = e.getCause();
            if (cause instanceof UnknownHostException || cause instanceof HttpHostConnectException) {
                logger.log(Level.SEVERE,"WFEngineFileTypeConversion::executeAsync", e);
                throw new WFEngineNodeExecutionException("fileTypeConversion.connection.failed");
            }
            throw e;
        }
    }

    private void convertFile(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        String damConnectionID = (String) getParameter(task, DAMCONPARAMETER);

        // An empty connection ID fails before any database access.
        if (!StringUtils.checkForValue(damConnectionID)) {
            throw new WFEngineNodeExecutionException("fileTypeConversion.nodamconnection");
        }

        DAMConnection damConnection = new DAMConnection();
        // The ID format is checked before the load, and a deleted connection is rejected just as a
        // missing one is.
        if (!IdGenerator.isIDFormat(damConnectionID) ||
                !new DAMConnectionDB().load(getWebCenterContext(), damConnectionID, damConnection) ||
                damConnection.isDeleted()) {
            throw new WFEngineNodeExecutionException("fileTypeConversion.invalidconnection");
        }

        // When the lookup gives no folder, the ID is stored as an empty string; the supplier gives
        // the exception that loadProjectFolder may raise.
        String folderId = loadProjectFolder(getCurrentProjectID(),
                (String) getParameter(task, OUTPUTFOLDERNAME),
                () -> new WFEngineNodeExecutionException("fileTypeConversion.foldernotfound")
        ).map(BaseObject::getObjectID)
                .orElse("");
        // Saved on the token data because the completion step runs under a later trigger and reads
        // the folder back from here.
        iData.setConvertProperty("folderid", folderId);

        // Only the first file of the token is converted; its name is taken from index 0 of
        // getFileNames to match it.
        if (iData.getFiles() == null ||
                iData.getFiles().isEmpty() ||
                !StringUtils.checkForValue(iData.getFiles().get(0))) {
            throw new WFEngineNodeExecutionException("fileTypeConversion.inputfilenotfound");
        }

        String docVersionId = iData.getFiles().get(0);
        // The latest version of the document is converted, not necessarily the version ID carried
        // on the token.
        DocVersion docVersion = getLatestDocVersion(docVersionId);
        RemoteFile sourceFile = getWebCenterContext().fileAPI().getDocVersionFile(docVersion);
        if (null == sourceFile) {
            throw new WFEngineNodeExecutionException("fileTypeConversion.remotefilenotfound");
        }

        String sourceUrl = sourceFile.getURI().toString();

        if (!StringUtils.checkForValue(sourceUrl)) {
            throw new WFEngineNodeExecutionException("fileTypeConversion.remotefilenotfound");
        }

        String inputDocName = iData.getFileNames().get(0);
        validateInputFile(inputDocName);

        // Page and conversion parameters are checked before the trigger is registered, so bad
        // input fails the node before anything is submitted.
        int page = getPage(task);
        BaseConversionParameters conversionParameters = extractAndValidateParameters(task);

        String documentNameParam = (String) getParameter(task, OUTPUT_DOCUMENT_NAME);
        String documentName = conversionParameters.getOutputDocumentName(documentNameParam, inputDocName);
        iData.setConvertProperty("documentName", documentName);

        // The trigger must exist before the request is sent, because the service callback fires
        // it.
        addTrigger(asyncTrigger, task);

        String uploadUrl = null;
        // Reset so the completion step can tell whether a blank target version was prepared; only
        // getUploadUrl sets a non-empty value.
        iData.setConvertProperty("remoteId", "");

        // A file: URI points to server-local storage, so it is replaced by a download URL. No
        // upload URL is made, and the result must then come back as a URL from the callback or a
        // status query.
        if (sourceUrl.startsWith("file:")) {
            sourceUrl = EskoCloudConvertService.getDownloadUrl(sourceFile.getURI().toString(), docVersion, null,
                    getWebCenterContext());
        } else {
            // the service uploads the result into a prepared blank document version
            uploadUrl = getUploadUrl(getDocTypeId(documentName), UUID.randomUUID() + FileUtils.getFileExtension(documentName));
        }

        // The callback URL and auth token in the payload are both built from asyncTrigger, which
        // ties the service's reply to this node's trigger.
        BaseConversionRequestPayload requestPayload = createConversionRequestPayload(inputDocName, sourceUrl,
                uploadUrl, conversionParameters, page, asyncTrigger);

        CloudConvertServiceResponse response = new EskoCloudConvertService().submitConversionRequest(damConnection,
                requestPayload);

        // The status is compared without regard to case, so "SUCCESS" also passes; any other
        // status fails the node and names the input document.
        if (!"success".equalsIgnoreCase(response.getStatus())) {
            throw new WebCenterRemoteException(CloudErrorTags.CLOUD_CONVERSION_FAILED.parameterize(inputDocName), response.getStatus());
        }

        // Kept for cleanupCloudObjects and for the status query when the callback carries no URL.
        iData.setConvertProperty("taskid", response.getTaskId());
        iData.setConvertProperty("nodeid", response.getNodeId());

        // Deadline is now plus WF_CONVERT_WAIT seconds, 1800 by default, so 30 minutes.
        WFEngineWait wait = new WFEngineWait(task.getWFToken().getWFID(), asyncTrigger, getWaitTime());

        // The wait record and its date trigger are only created while the deadline is still ahead.
        if (!isWaitOver(wait.getWaitUntil())) {
            new WFEngineWaitDB().save(getWebCenterContext(), wait);
            getWFEngineBean().addDateTrigger(wait.getWaitUntil(), asyncTrigger);
        }
    }

    /**
     * A missing or non-numeric value throws NumberFormatException in parseInt and becomes a node
     * error; the value is not range-checked, so 0 or negative pages are passed on.
     */
    protected int getPage(WF_TTaskExecution task)  {
        int page = iDefaultPage;
        try {
            page = Integer.parseInt((String) getParameter(task, PAGE));
        } catch (NumberFormatException e) {
            throw new WFEngineNodeExecutionException("fileTypeConversion.invalid.page");
        }
        return page;
    }

    protected void validateInputFile(String inputDocName) {
        if (!isInputFileTypeSupported(inputDocName)) {
            throw new WFEngineNodeExecutionException("fileTypeConversion.input.file.not.supported");
        }
    }

    /**
     * For example FACTOR "50", FORMAT "PDF" and SCALE "PERCENT" give factor 50, format "pdf",
     * Scale.percent and a named worker. A label missing from either map looks up null and fails
     * with noformat or noscale.
     */
    protected BaseConversionParameters extractAndValidateParameters(WF_TTaskExecution task) throws WFEngineNodeExecutionException {
        int factor = iDefaultFactor;
        try {
            factor = Integer.parseInt((String) getParameter(task, FACTOR));
        } catch (NumberFormatException e) {
            throw new WFEngineNodeExecutionException("fileTypeConversion.invalid.factor");
        }

        String format = outputFormats.get(getParameter(task, FORMAT));

        if (!StringUtils.checkForValue(format)) {
            throw new WFEngineNodeExecutionException("fileTypeConversion.noformat");
        }

        Scale scale = conversionUnits.get(getParameter(task, SCALE));

        if (scale == null) {
            throw new WFEngineNodeExecutionException("fileTypeConversion.noscale");
        }

        // Only PDF output names a specific worker; other formats send an empty worker name.
        String useWorker = Objects.equals(format, "pdf")
                ? "Aspose"
                : "";

        // Stored on the token data as a side effect before the parameters are returned.
        iData.setConvertProperty("format", format);
        return new ConversionParameters(factor, format, scale, false, useWorker);
    }

    protected BaseConversionRequestPayload createConversionRequestPayload(String inputDocName,
                                                                          String sourceUrl,
                                                                          String uploadUrl,
                                                                          BaseConversionParameters conversionParameters,
                                                                          int page,
                                                                          String asyncTrigger) throws SQLException {
        // The payload is cast to ConversionParameters, so a subclass whose
        // extractAndValidateParameters returns another BaseConversionParameters type must also
        // override this method.
        return new ConversionRequestPayloadStandard(
                1,
                600,
                ConvertEndpoints.CONVERT_ENDPOINT.getRequestType(),
                1,
                page,
                inputDocName,
                (ConversionParameters) conversionParameters,
                new ConversionExternalProperties(
                        sourceUrl,
                        uploadUrl,
                        EskoCloudConvertService.getConvertServiceCallbackURL(asyncTrigger, null, getWebCenterContext()),
                        EskoCloudConvertService.getConvertServiceCallbackAuthToken(asyncTrigger, ConvertEndpoints.CONVERT_ENDPOINT.getTopic()),
                        "",
                        ""
                )
        );
    }

    @Override
    public void handleTrigger(WF_TTaskExecution task, String asyncTrigger, Object triggerData) throws Exception {
        if (triggerData instanceof String) {
            completeFileConversion(task, asyncTrigger, (String) triggerData);
        } else if (triggerData instanceof Boolean) {
            completeFileConversion(task, asyncTrigger, "");
        } else {
            cleanupCloudObjects(task);
            super.handleTrigger(task, asyncTrigger, triggerData);
        }
    }

    @Override
    public void handleBootTrigger(WF_TTaskExecution task) throws Exception {
        completeFileConversion(task, task.getActTriggers()[0], null);
    }

    private void timeoutConversion(final String asyncTrigger) {
        getContextProviderBean().asyncExecInContextDaemon(ctx -> {
            setWebCenterContext(ctx);

            WFExecutionOutput executionOutput = new WFExecutionOutput();
            iData.addError(999, "fileTypeConversion.maxwaittimeexceeded");
            executionOutput.addOutputData("@AnyError@", new WFEngineTokenData(iData, true));
            getWFEngineBean().FireTrigger(asyncTrigger, executionOutput);
            return null;
        });
    }

    /**
     * Does nothing unless both task and node IDs were stored; any failure is only logged, so
     * cancel and forced output always finish their own steps.
     */
    private void cleanupCloudObjects(WF_TTaskExecution task) {
        try {
            String taskId = iData.getConvertProperty("taskid");
            String nodeId = iData.getConvertProperty("nodeid");

            if (!StringUtils.checkForValue(taskId) || !StringUtils.checkForValue(nodeId))
                return;

            DAMConnection damConnection = new DAMConnection();
            new DAMConnectionDB().load(getWebCenterContext(), (String) getParameter(task, DAMCONPARAMETER), damConnection);

            new EskoCloudConvertService().deleteConversion(damConnection, taskId, nodeId);
        } catch (Exception e) {
           logger.log(Level.SEVERE, "WFEngineFileTypeConversion::cleanupCloudObjects", e);
        }
    }

    @Override
    public void handleCancel(WF_TTaskExecution task, Collection<String> triggersToCancel) throws Exception {
        triggersToCancel.forEach(asyncTrigger -> {
            try {
                cancelAndDeleteWait(asyncTrigger);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "WFEngineFileTypeConversion::handleCancel", e);
            }
        });
        cleanupCloudObjects(task);
    }

    @Override
    public void handleForceOutput(WF_TTaskExecution task, String asyncTrigger, String output) throws Exception {
        // Only the ok and error outputs are honoured, without regard to case; any other value
        // returns before the trigger, wait or cloud conversion are touched.
        if (output.equalsIgnoreCase("wfoutput.ok")) {
            WFEngineTokenData outdata = new WFEngineTokenData(this.iData, true);
            task.addOutData("wfoutput.ok", outdata);
        } else if (output.equalsIgnoreCase("wfoutput.error")) {
            WFEngineTokenData outdata = new WFEngineTokenData(this.iData, true);
            task.addOutData("wfoutput.error", outdata);
        } else {
            return;
        }
        // The dependent trigger is removed and the token consumed before the wait and the cloud
        // conversion are deleted.
        task.removeDepTrigger(asyncTrigger);
        task.getWFToken().setConsumed();

        cancelAndDeleteWait(asyncTrigger);
        cleanupCloudObjects(task);
    }

    private void completeFileConversion(final WF_TTaskExecution task, final String asyncTrigger, final String url) throws Exception {
        // The wait is cancelled first so the deadline trigger cannot fire again after a result has
        // arrived.
        cancelAndDeleteWait(asyncTrigger);

        String remoteId = iData.getConvertProperty("remoteId");

        // Times out only when no target version was prepared and no URL came with the trigger, as
        // with a boot trigger on a file: source.
        if (remoteId == null || remoteId.length() == 0) {
            if (url == null) {
                timeoutConversion(asyncTrigger);
                return;
            }
        }

        // The rest runs asynchronously in a daemon context; any exception is logged and turned
        // into an "@AnyError@" output, code 999, carrying the exception message.
        getContextProviderBean().asyncExecInContextDaemon(ctx -> {
            setWebCenterContext(ctx);
            WFExecutionOutput executionOutput = new WFExecutionOutput();
            try {
                String taskId = iData.getConvertProperty("taskid");
                String nodeId = iData.getConvertProperty("nodeid");
                String documentName = iData.getConvertProperty("documentName");
                String docTypeId = getDocTypeId(documentName);
                String folderId = iData.getConvertProperty("folderid");
                DocVersion docVersion = new DocVersion();
                docVersion.setDocumentDataRemoteID(remoteId);
                docVersion.setDocTypeID(docTypeId);

                RemoteFile remoteFile;
                remoteFile = ctx.fileAPI().getDocVersionFile(docVersion);

                // If the service has already uploaded into the prepared blank version, that file
                // is used as is; otherwise the result is downloaded from a URL.
                if (isFileUploaded(remoteFile)) {
                    uploadDocumentToFolder(documentName, remoteFile, folderId, docTypeId, asyncTrigger, executionOutput);
                } else {
                    String outputUrl = url;

                    // An empty URL means a Boolean callback or a file: source, so the service is
                    // asked for the result URL with the stored task and node IDs; an unloaded
                    // connection or an empty answer fails.
                    if (outputUrl == null || outputUrl.isEmpty()) {
                        DAMConnection damConnection = new DAMConnection();

                        new DAMConnectionDB().load(getWebCenterContext(),
                                (String) getParameter(task, DAMCONPARAMETER),
                                damConnection);

                        if (damConnection.isLoaded()) {
                            outputUrl =  new EskoCloudConvertService().getConversionStatus(damConnection, taskId, nodeId);
                        }

                        if (outputUrl == null || outputUrl.isEmpty()) {
                            throw new WFEngineNodeExecutionException("fileTypeConversion.downloadurlnotvalid");
                        }
                    }

                    // The downloaded stream is stored under a random UUID name plus the extension
                    // FileUtils takes from documentName, so the stored file name does not clash.
                    remoteFile = ctx.fileAPI().saveDocumentVersionFile(docTypeId, new URL(outputUrl).openConnection().getInputStream(), UUID.randomUUID() + FileUtils.getFileExtension(documentName));
                    uploadDocumentToFolder(documentName, remoteFile, folderId, docTypeId, asyncTrigger, executionOutput);
                }
                // A failed usage event is logged only as a warning and does not turn a finished
                // conversion into an error.
                try {
                    getEventBus().submitEvent(new ConversionCompletedEvent(ctx, new Operator("00001_0000000004")));
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Failed to submit event", e);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE,"WFEngineFileTypeConversion::completeFileConversion",e);
                iData.addError(999, e.getMessage());
                executionOutput.addOutputData("@AnyError@", new WFEngineTokenData(iData, true));
                getWFEngineBean().FireTrigger(asyncTrigger, executionOutput);
            }
            return null;
        });
    }

    /**
     * Creates the document in the folder with uploadDoc, adds it to a copy of the token data under
     * documentName, and fires the trigger on the ok output.
     */
    private void uploadDocumentToFolder(String documentName, WCRFile remoteFile, String folderId,
                                        String docTypeId, String asyncTrigger, WFExecutionOutput executionOutput) throws Exception {
        DocVersion newDoc;
        newDoc = uploadDoc(documentName, remoteFile, folderId, docTypeId, null);
        WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
        tokenData.addFile(newDoc.getObjectID(), documentName);
        executionOutput.addOutputData("wfoutput.ok", tokenData);
        getWFEngineBean().FireTrigger(asyncTrigger, executionOutput);
    }

    /**
     * Creates the blank version the service uploads into and records its remote ID for the
     * completion step; it returns null when the store gives no upload URL.
     */
    private String getUploadUrl(String docTypeId, String filename) throws Exception {
        RemoteFile remoteFile = getWebCenterContext().fileAPI().createBlankDocumentVersion(docTypeId, filename);
        iData.setConvertProperty("remoteId", remoteFile.getRemoteID());
        return remoteFile.getUploadURL().map(URL::toString).orElse(null);
    }

    /**
     * A direct download URL is taken as proof that the service finished uploading; a null file or
     * a lookup error counts as not uploaded, so the code falls back to downloading.
     */
    private boolean isFileUploaded(RemoteFile remoteFile){
        if (remoteFile == null) {
            return false;
        }

        try {
            return remoteFile.getDirectDownloadableURL(null).isPresent();
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"WFEngineFileTypeConversion::isFileUploaded", ex);
            return false;
        }
    }

    /**
     * The configured list is lower-cased, split on commas and trimmed, then matched without regard
     * to case; an extension that comes back as "PDF" matches "pdf".
     */
    private boolean isInputFileTypeSupported(String fileName) {
        String ext = DocumentnameUtils.getExtension(fileName);
        return Arrays.stream(getProfileDefaultTMBean().loadOptionalLocal("CONVERT_INPUT_FILE_TYPES",
                        CONVERT_INPUT_FILE_TYPES_DEFAULT).toLowerCase().split(","))
                .map(String::trim).anyMatch(s -> ext.equalsIgnoreCase(s));
    }

    /**
     * With the default 1800 seconds the offset is 1,800,000 milliseconds.
     */
    private Timestamp getWaitTime() {
        int waitOffsetInSeconds = getProfileDefaultTMBean().loadOptionalLocal("WF_CONVERT_WAIT", 1800);
        return new Timestamp(System.currentTimeMillis() + waitOffsetInSeconds * 1000);
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        // The node is available only while the cloud conversion license is present.
        return CloudConvertLicense.hasLicense();
    }

    @Override
    public boolean isUpdatingTokenData() {
        // True because the node writes the new document into the token data it passes on.
        return true;
    }

    @Override
    protected boolean canForceOutput() {
        // Allows the forced outputs that handleForceOutput acts on.
        return true;
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_convert_file_type";
    }

    @Override
    public String getType() {
        // This type key also selects this node's pending async operations in loadWFsToReconsider.
        return "fileTypeConversion";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-File-Type-Conversion.png";
    }
    @Override
    public List<String> loadWFsToReconsider(AppContext ctx) throws Exception {
        // Lists pending async operations stored for this node type and returns the third element
        // of each triplet.
        return new WFEngineMgrDB().getAsyncOperationToReconsider(ctx, this.getType()).stream().map(Triplet::getC).toList();
    }

}
