/*
 * Runs InDesign template operations for workflow tasks on static, shared background threads, one
 * per configured InDesign server. inDesignTemplateServiceImpl lazily builds a merged JSX script
 * from files on disk and creates the thread pool. It then queues an InDesignTask, which copies the
 * document version to a temp file, optionally prepares content XML and barcode data, and runs the
 * script through the structured content bean. The task reports its result, or an InDesignError, by
 * firing the given workflow trigger. Subclasses then pass the result to handleInDesignScriptDebug,
 * which may upload a debug zip asynchronously, and to cleanupSharedFolder.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.structuredcontent.StructuredContentTM;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public abstract class WFEngineStructuredContentAbstractTask extends WFEngineContentAbstractTask {
    /**
     * Poll interval while waiting for a result file; with the default timeout the wait loop sleeps
     * at most 12 times (60000 / 5000).
     */
    private static final long SLEEP_TIME = 5000L; // 5 seconds
    /**
     * Wait limit in milliseconds, read from the system property
     * com.dorviza.webcenter.wfe.indesign.timeout and defaulting to 60000.
     */
    private static final long MAX_SLEEP_TIME = Long.getLong("com.dorviza.webcenter.wfe.indesign.timeout", 60 * 1000L); // 1 minute
    /**
     * Serves both as the name of a workflow output and as the key under which script errors are
     * sent to it.
     */
    private static final String SW_INDD_SCRIPT_ERROR = "wferror.sc.inddscripterror";

    protected static final String SW_INDD_DEBUG_FOLDER = "scAbstractTaskInDesign.debugFolder";
    protected static final String SW_INDD_DEBUG_ALWAYS_ON = "scAbstractTaskInDesign.debugAlwaysOn";
    /**
     * Profile default key; only the value 1 turns on cloud barcode generation.
     */
    private static final String WC_CLOUD_BARCODE_GENERATION = "WC_CLOUD_BARCODE_GENERATION";

    /**
     * Looks the bean up on first use and caches it in the instance field for later calls.
     */
    @Override
    protected StructuredContentTMBean getStructuredContentTMBean() {
        if ( structuredContentTMBean == null) {
            structuredContentTMBean = LocalBeanFinder.find(StructuredContentTMBean.class);
        }
        return structuredContentTMBean;
    }

    /**
     * Enabled with a structured content license or when PCM is enabled.
     */
    @Override
    public boolean isEnabled() {
        return StructuredContentLicense.hasLicense() || isPCMEnabled();
    }

    /**
     * Payload fired on the trigger when an InDesign job fails, in place of the update result.
     */
    public static record InDesignError(Exception exception) {
        /**
         * Uses the exception's own tag when it is a WebCenterRemoteException, otherwise the
         * generic unknown exception tag.
         */
        public ErrorTag tag() {
            return exception instanceof WebCenterRemoteException wcrEx
                    ? wcrEx.getTag()
                    : GeneralErrorTags.UNKNOWN_EXCEPTION;
        }

        public String message() {
            return exception.getMessage();
        }
    }

    protected static final Logger sLogger = LogMgr.getLogger(WFEngineStructuredContentAbstractTask.class);

    /**
     * Built by getMergedScriptText and then reused by every task as the script text passed to the
     * server.
     */
    private static String mergedScriptText = null;
    /**
     * Merged after the shared scripts, in this order, from the ./assets/indd directory.
     */
    private static final String[] wcrCustomScriptsFileArray = {"json2.js", "VersionDetector.jsx", "indesign-open.jsx", "main-script.jsx"};
    /**
     * Merged first, in this order, from ./assets/indd/shared.
     */
    private static final String[] sharedScriptsFileArray = {"indesign-content.jsx", "Logger.jsx"};
    /**
     * Created on first use under INDESIGN_EXECUTOR_SERVICE_GUARD; volatile so the unlocked null
     * check sees a fully created pool.
     */
    private static volatile ExecutorService inDesignExecutorService = null;
    /**
     * Pool thread bound for life to one InDesign server URL; updateInDesignTemplate reads it to
     * pick the server, so jobs must run on these threads.
     */
    private static class InDesignThread extends Thread {
        private final String server;

        public InDesignThread(Runnable run, String server) {
            super(run);
            this.server = server;
            // Daemon so pool threads do not keep the JVM alive on shutdown.
            this.setDaemon(true);
        }

        public String getServer () {
            return server;
        }
    }
    private static final Object INDESIGN_EXECUTOR_SERVICE_GUARD = new Object();

    /**
     * Inner, non-static class so it can reach the enclosing task's beans; holds the arguments of
     * one job captured at submit time.
     */
    private class InDesignTask implements Runnable {
        private final String docVersionId;

        private final MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap;

        private final boolean includeEmptyElement;

        private final boolean applyRule;

        private final String pdfPresetSettings;

        private final StructuredContentTM.InDesignOperation operation;

        private final String trigger;

        private final boolean alwaysWriteDebugInfo;

        public InDesignTask(String docVersionId, MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap, boolean includeEmptyElement,
                            StructuredContentTM.InDesignOperation operation, String pdfPresetSettings, String trigger, boolean alwaysWriteDebugInfo, boolean applyRule) {
            this.docVersionId = docVersionId;
            this.langCodeMap = langCodeMap;
            this.includeEmptyElement = includeEmptyElement;
            this.applyRule = applyRule;
            this.operation = operation;
            this.pdfPresetSettings = pdfPresetSettings;
            this.trigger = trigger;
            this.alwaysWriteDebugInfo = alwaysWriteDebugInfo;
        }

        /**
         * Runs the job inside an application context, waits for the result file, then fires the
         * trigger with the result; any exception, including one from that trigger call, is logged
         * and fired on the same trigger as an InDesignError.
         */
        @Override
        public void run() {
            ContextPoviderBean contextProviderBean = LocalBeanFinder.find(ContextPoviderBean.class);
            InDesignError errorInfo = null;
            try {
                contextProviderBean.execInContext(ctx -> {
                    StructuredContentTMBean.InDesignUpdateResult result = updateInDesignTemplate(ctx);
                    // There is nothing to wait for when the operation produced no result file.
                    if (result.getResultFile() != null) {
                        // Wait (up to MAX_SLEEP_TIME) until the result file is saved
                        // to the share before firing the trigger
                        long currentSleepTime = 0L;
                        while (currentSleepTime< MAX_SLEEP_TIME && !result.getResultFile().exists()) {
                            Thread.sleep(SLEEP_TIME);
                            currentSleepTime += SLEEP_TIME;
                        }
                    }
                    // Fired even when the wait timed out and the file is still absent.
                    getWFEngineBean().FireTrigger(trigger, result);
                    return null;
                });
            } catch (Exception e) {
                errorInfo = new InDesignError(e);
                sLogger.log(Level.SEVERE, e.getMessage(), e);
            } finally {
                // Only reached with an error; a failure here is just logged because no other
                // channel is left to report it.
                if (errorInfo != null) {
                    try {
                        getWFEngineBean().FireTrigger(trigger, errorInfo);
                    } catch (Exception ex) {
                        sLogger.log(Level.SEVERE, "Failed to fire error trigger", ex);
                    }
                }
            }
        }

        /**
         * Validates the input, copies it to a local temp file and calls the script runner; for
         * operations other than EXTRACT_XML it first prepares barcode data, content XML and linked
         * asset mappings in the temp file's directory.
         */
        private StructuredContentTMBean.InDesignUpdateResult updateInDesignTemplate(AppContext ctx) throws Exception {
            // The cast throws ClassCastException when called from a thread not made by the pool's
            // thread factory.
            InDesignThread current = (InDesignThread)Thread.currentThread();
            // each thread has it's own server
            String serverURL = current.getServer();

            //we will need the following variables further
            DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionId);
            Document document = getDocumentMgrTMBean().findByIdLocal(docVersion.getDocumentID());

            String docName = document.getName();
            //check the format of the input document, apply indesign processing only if it's .indd or .idml
            if (!docName.endsWith(".indd") && !docName.endsWith(".idml")) {
                throw new WFEngineNodeExecutionException("Incoming document is not an InDesign document");
            }
            // Stays null unless content is applied, in which case the script receives no content
            // XML.
            TempFile icxmlFile = null;

            sLogger.finest(() -> "serverURL: " + serverURL + " docName:" + docName);

            RemoteFile indesignFile = ctx.fileAPI().getDocVersionFile(docVersion);
            TempFile indesignTempFile = indesignFile.copyAsTempFile(docName);

            // Extraction passes no content XML and an empty file mapping path.
            if(StructuredContentTM.InDesignOperation.EXTRACT_XML == operation) {
                return getStructuredContentTMBean().constructArgsAndRunIndesignScript(serverURL, indesignTempFile, icxmlFile, "",
                        mergedScriptText, operation, pdfPresetSettings, alwaysWriteDebugInfo, applyRule);
            } else {
                File parentDir = indesignTempFile.getTempDir();
                //barcodes are generated through the cloud service only if enabled in the profile defaults
                boolean isCloudServiceAllowed = getProfileDefaultTMBean().loadOptionalLocal(WC_CLOUD_BARCODE_GENERATION, 0) == 1;
                //barcodeElements map will be loaded only when cloud barcode generation is enabled
                List<Map<String, JSONObject>> barcodeElements = List.of();
                if(isCloudServiceAllowed) {
                    Perspective perspective = new Perspective();
                    PerspectiveDB perspectiveDB = new PerspectiveDB();
                    // Loads this version's template element perspective into the object; isLoaded
                    // tells whether it was found.
                    perspectiveDB.findByVersionIdAndName(ctx, docVersionId, "ARTWORK_TEMPLATE_ELEMENTS", perspective, false);
                    if(perspective.isLoaded()){
                        RemoteFile file = ctx.fileAPI().getPerspectiveFile(perspective);
                        try(InputStream is = file.openInputStream()){
                            barcodeElements = getStructuredContentTMBean().getBarcodeParams(IOUtils.toByteArray(is));
                        }
                    } else {
                        // With cloud generation on, the perspective is required, so its absence
                        // fails the job.
                        throw new WFEngineNodeExecutionException("Structured XML for " + docVersionId + " not found");
                    }
                }
                // Filled by createInDesignContentXMLForPOA; its "barcode" entry is handed to
                // copyLinkedAssetsToShare.
                Map<String, List<BarcodeItem>> resultMap = new HashMap<>();
                // Only applying content builds the content XML; for other operations resultMap
                // stays empty and get("barcode") yields null.
                if(StructuredContentTM.InDesignOperation.APPLY_CONTENT == operation || StructuredContentTM.InDesignOperation.APPLY_CONTENT_EXPORT_PDF == operation) {
                    icxmlFile = getStructuredContentTMBean().createInDesignContentXMLForPOA(ctx, docVersion, parentDir, langCodeMap,
                            barcodeElements, includeEmptyElement, isCloudServiceAllowed, resultMap, false);
                }

                // Copies linked assets next to the temp file and returns the mapping path passed
                // to the script.
                String fileMappingPath = getStructuredContentTMBean().copyLinkedAssetsToShare(docVersion, parentDir, ctx, resultMap.get("barcode"));
                return getStructuredContentTMBean().constructArgsAndRunIndesignScript(
                        serverURL, indesignTempFile, icxmlFile, fileMappingPath, mergedScriptText, operation, pdfPresetSettings, alwaysWriteDebugInfo, applyRule);
            }
        }
    }

    private StructuredContentTMBean structuredContentTMBean;

    /**
     * Returns right after queuing the job; the outcome arrives later through the trigger.
     */
    protected void inDesignTemplateServiceImpl (AppContext ctx, String docVersionId, MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap, boolean includeEmptyElement,
                                                StructuredContentTM.InDesignOperation indesignOperation, String pdfPresetSettings, String trigger, boolean alwaysWriteDebugInfo, boolean applyRule)  {
        // Builds the script on the first call, or again if an earlier build left it empty.
        if (!StringUtils.checkForValue(mergedScriptText)) {
            getMergedScriptText();
        }
        // The executor has one thread per InDesign server; the thread factory
        // assigns the servers to the threads round robin.
        if (inDesignExecutorService == null) {
            // Double-checked so only one caller builds the pool, using the server list of that
            // caller's context.
            synchronized (INDESIGN_EXECUTOR_SERVICE_GUARD) {
                if (inDesignExecutorService == null) {
                    initializeInDesignExecutorService(ctx);
                }
            }
        }

        // Jobs queue while all threads are busy; each runs on the thread, and so on the server,
        // that picks it up.
        inDesignExecutorService.execute(new InDesignTask(docVersionId, langCodeMap, includeEmptyElement, indesignOperation, pdfPresetSettings, trigger, alwaysWriteDebugInfo, applyRule));
    }

    /**
     * Creates one pool thread per configured server; a null list fails with
     * APP_CONTEXT_INIT_EXCEPTION, and an empty list makes newFixedThreadPool throw
     * IllegalArgumentException.
     */
    private static void initializeInDesignExecutorService(AppContext ctx) {
        List<String> servers = ctx.getInDesignServersUrl();
        if (servers == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION,
                    "Unable to initialize the InDesign servers information");
        }
        final int serversCount = servers.size();
        inDesignExecutorService = Executors.newFixedThreadPool(serversCount, new ThreadFactory() {
            private final AtomicLong counter = new AtomicLong(0L);
            @Override
            public Thread newThread(Runnable r) {
                // Round robin by creation order: with 3 servers, threads 0, 1 and 2 get servers 0,
                // 1 and 2, and a fourth thread created later, for instance to replace one that
                // died, gets 3 % 3 = 0.
                int index = (int)counter.getAndIncrement() % serversCount;
                String server = servers.get(index);
                return new InDesignThread(r, server);
            }
        });
    }

    /**
     * Merge together multiple scripts into one large script.
     */
    private static void getMergedScriptText() {
        // Relative paths resolve against the process working directory; merge order is shared
        // scripts, then the fixed custom list, then the rules.
        File topDir = new File("./assets/indd");
		File rulesDir = new File("./assets/indd/shared/rules");
		File sharedScriptsDir = new File("./assets/indd/shared");

        // The merged text is written to merged-script.jsx under the top directory, overwriting any
        // earlier copy, and then read back.
        String mergedScriptFilePath = topDir.getAbsolutePath() + File.separator + "merged-script.jsx";
        try (PrintWriter pw = new PrintWriter(mergedScriptFilePath, StandardCharsets.UTF_8)) {
            for (String fileName : sharedScriptsFileArray) {
                addScriptToMergedScript(new File(sharedScriptsDir, fileName), pw);
            }
            for (String fileName : wcrCustomScriptsFileArray) {
                addScriptToMergedScript(new File(topDir, fileName), pw);
            }
			
			// A missing rules directory yields null and is skipped; File.listFiles guarantees no
			// order, so rule scripts may merge in any order.
			File[] files = rulesDir.listFiles();
				if(files != null) {
					// Only regular files ending in .jsx are merged; a failure inside throws an
					// unchecked WebCenterRemoteException that leaves the try block.
					Arrays.stream(files)
					.filter(File::isFile)
					.filter(f -> f.getName().endsWith(".jsx"))
					.forEach(f -> addScriptToMergedScript(f, pw));
				}

        } catch (IOException e1) {
            // Also covers PrintWriter failing to open the output file.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Error while reading script from path " + mergedScriptFilePath, e1);
        }

        try {
            // Only assigned after the file was fully written and read back, so a failure leaves
            // the previous value in place.
            mergedScriptText = new String(Files.readAllBytes(Paths.get(mergedScriptFilePath)));
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Error while reading script from path " + mergedScriptFilePath, e);
        }
    }

    /**
     * Copies one script line by line into the writer, removing every "¿", "»" and "ï" character
     * and ending each line with the platform line separator.
     */
    private static void addScriptToMergedScript(File scriptFile, PrintWriter mergedScriptWriter) {
        try (InputStream is = new FileInputStream(scriptFile);
             BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                mergedScriptWriter.println(line.replace("¿", "").replace("»", "").replace("ï", ""));
            }
            // Flushing after each file writes its text out before the next file is opened.
            mergedScriptWriter.flush();
        } catch (FileNotFoundException e) {
            // A missing file reports just its name; other read errors report the full path.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Error while merging script file " + scriptFile.getName(), e);
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Error while merging script file " + scriptFile.getAbsolutePath(), e);
        }
    }

    @Override
    public Object[] getWorkflowOutputs() {
        // Three outputs, each paired with a number; script errors have their own output, separate
        // from the general error output.
        return new Object[]{
                new Object[]{"wfoutput.ok", 0},
                new Object[]{SW_INDD_SCRIPT_ERROR, 2},
                new Object[]{"wfoutput.error", 2}
        };
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    /**
     * Uploads a debug zip when the always-on flag is set, or when the script reported an error and
     * a debug folder is configured, then routes any error to the script error output.
     */
    protected void handleInDesignScriptDebug(WF_TTaskExecution task, StructuredContentTMBean.InDesignUpdateResult updateResult) throws Exception {
        // Error state depends on a non-empty error message, not on the error code.
        boolean inErrorState = StringUtils.checkForValue(updateResult.getErrorMessage());
        // Evaluated on every call, so a configured debug folder is looked up or created even when
        // no upload follows.
        String uploadFolderId = getDebugFolderId(task);
        if (alwaysWriteDebugInfo(task) || (inErrorState && StringUtils.checkForValue(uploadFolderId))) {
            // Named after the first input file: input "box.indd" with debug file "d.zip" gives
            // "box.indd_d.zip".
            String inputDocVersionId = iData.getFiles().getFirst();
            String scriptErrorFilename = iData.getFileName(inputDocVersionId) + "_" + updateResult.getDebugFile().getFileName();

            // Copied locally first so the asynchronous upload works on its own copy, which
            // uploadDebugDoc deletes when done.
            DebugTempFile localDebugZip = new DebugTempFile(File.createTempFile("debugInfo", ".zip"));
            updateResult.getDebugFile().copyTo(localDebugZip);

            // Read here, on the task thread, and passed in, since the upload runs later in a
            // daemon context.
            String projectId = getCurrentProjectID();
            getContextProviderBean().asyncExecInContextDaemon(ctx -> {
                uploadDebugDoc(ctx, scriptErrorFilename, localDebugZip, uploadFolderId, projectId);
                return null;
            });
        }
        if (inErrorState) {
            WFEngineTokenData outData = new WFEngineTokenData(iData, false);
            // Carries the script's error code and message to the script error output.
            outData.addError(updateResult.getErrorCode(), updateResult.getErrorMessage());
            task.addOutData(SW_INDD_SCRIPT_ERROR, outData);
        }
    }

    /**
     * Returns the object ID of the folder named by the debug folder parameter in the current
     * project, creating it when absent, or an empty string when the parameter is unset.
     */
    private String getDebugFolderId(WF_TTaskExecution task) throws Exception {
        String debugFolder = (String)getParameter(task, SW_INDD_DEBUG_FOLDER);
        if (!StringUtils.checkForValue(debugFolder)) {
            return "";
        }

        String projectId = getCurrentProjectID();

        FolderDB folderDb = new FolderDB();
        Folder folder = folderDb.loadByFolderNameAndProject(getWebCenterContext(), debugFolder, projectId).orElse(null);
        if (folder == null) {
            folder = new Folder();
            folder.setName(debugFolder);
            folder.setProjectID(projectId);
            folder = getFolderTMBean().getOrCreateFolder(new Operator("00001_0000000004"), folder);
        }
        return folder.getObjectID();
    }

    /**
     * Reads the parameter as a String; "true" in any letter case gives true, while any other text
     * or a missing parameter gives false.
     */
    protected boolean alwaysWriteDebugInfo(WF_TTaskExecution task) {
        Object alwaysWriteDebugInfo = getParameter(task, SW_INDD_DEBUG_ALWAYS_ON);
        if (alwaysWriteDebugInfo != null) {
            return Boolean.parseBoolean((String)alwaysWriteDebugInfo);
        }
        return false;
    }

    /**
     * Deletes the directory one level above the temp dir of the result file, or of the debug file
     * when there is no result file, with all its contents; a null result or file does nothing.
     */
    protected void cleanupSharedFolder(StructuredContentTMBean.InDesignUpdateResult result) {
        if (result != null) {
            TempFile fileToClean = result.getResultFile() != null ? result.getResultFile() : result.getDebugFile();
            if (fileToClean != null) {
                FileUtils.deleteDirectory(fileToClean.getTempDir().getParentFile());
            }
        }
    }

    /**
     * Deletes only its own file and logs instead of throwing on failure, so the finally in
     * uploadDebugDoc cannot mask an earlier exception.
     */
    private static class DebugTempFile extends TempFile {
        private static final long serialVersionUID = 1L;

        DebugTempFile(File file) {
            super(file);
        }

        @Override
        public void delete() {
            try {
                Files.deleteIfExists(file.toPath());
            } catch (IOException e) {
                sLogger.log(Level.SEVERE, "DebugTempFile::delete failed", e);
            }
        }
    }

    /**
     * Stores the zip under a random UUID name, then adds it as a new version of a same-named
     * project document or as a new document in folderId; the local zip is deleted whether or not
     * this succeeds.
     */
    private void uploadDebugDoc(AppContext ctx, String fileName, DebugTempFile file, String folderId, String projectId) throws Exception {
        try {
            String docTypeId = "00001_0000000005";
            ProjectMgrDB projectMgrDB = new ProjectMgrDB();
            // Matched by file name within the project.
            ProjectDoc projectDoc = projectMgrDB.doesDocAlreadyExistInProject(ctx, projectId, fileName);
            BackendDocArchive docArchive = null;
            try (InputStream input = file.openInputStream()) {
                RemoteFile dataDoc = ctx.fileAPI().saveDocumentVersionFile(docTypeId, input, UUID.randomUUID() + file.getExtensionWithDot());
                docArchive = new BackendDocArchive(dataDoc, fileName, file.getFileName());
            }
            String newVersionId;
            // A new version is added only to a found document with a valid ID; otherwise a new
            // document is created.
            if (projectDoc.isLoaded() && IdGenerator.isIDFormat(projectDoc.getObjectID())) {
                String folderExistingDocId = projectDoc.getFolderID();
                // A document in a folder accepts a new version only from that same folder, and a
                // document outside any folder only when no debug folder is set; either mismatch
                // throws.
                if (IdGenerator.isIDFormat(folderExistingDocId)) {
                    // the doc already exist, verify if folderExistingDocId is the same as folderId as there can be only 1 folderId for each document version
                    if (!folderExistingDocId.equals(folderId)) {
                        throw new WFEngineNodeExecutionException("wferror.nodocumentuploadedfolderunmatch");
                    }
                } else {
                    if (StringUtils.checkForValue(folderId)) {
                        //we are not checking in to the parent folder but to 'project.projectId', we need to return an error here
                        throw new WFEngineNodeExecutionException("wferror.nodocumentuploadedfolderunmatch");
                    }
                }
                // Checks the archive in as a new version of the existing document and returns its
                // version ID or throws.
                newVersionId =  getCheckinWriterWorkerBean().storeBackendArchive(ctx, Operator.getWorkflowOperator(),
                        projectDoc.getDocumentID(), "", docArchive, java.util.Arrays.asList(projectId), false,
                        (operator, docVersionID) -> true,  null,  false, false, false)
                        .getDocVersionIDOrThrowException();
            } else {
                DocVersionPair docVersionPair = getDocWriterWorkerBean().storeBackendDocArchive(ctx, Operator.getWorkflowOperator(), docArchive, projectId, folderId, docTypeId, null, null);
                // A null pair leaves newVersionId null, which the check below logs as a warning.
                newVersionId = docVersionPair != null ? docVersionPair.getVersionID() : null;
            }
            if (!StringUtils.checkForValue(newVersionId)) {
                sLogger.warning(() -> "Debug zip was not uploaded for " + fileName);
            } else {
                sLogger.info(() -> "Uploaded debug zip " + fileName + " (" + newVersionId + ")");
            }
        } finally {
            file.delete();
        }
    }
}
