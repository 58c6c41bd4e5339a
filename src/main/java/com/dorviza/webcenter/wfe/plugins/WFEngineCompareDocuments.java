/*
 * Compares two document versions chosen in a workflow task by running an external word-compare
 * program in a separate JVM, then uploads the result as a new document. executeAsync resolves both
 * versions and the output name and folder from task parameters, and compareWordDocuments builds
 * the child-process command line. Two handlers turn a non-zero exit code or a timeout into a
 * WebCenterRemoteException. The temporary output file is deleted whether the upload succeeds or
 * fails. The synchronous Execute entry point runs the same path and records its output on the
 * task.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.external.VM;
import com.dorviza.webcenter.external.process.ProcessExecutionResult;
import com.dorviza.webcenter.external.process.StableProcessWrapper;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WFEngineCompareDocuments extends WFEngineAbstractTaskExecuterWithParameter implements IAsyncNodeTrait {

    private static final String COMPARE_DOCUMENTS_PREFIX = "comparedocuments.";
    private static final String DOCX = ".docx";
    private static final String WORD_COMPARE_JAR_LOCATION = "native/WordCompare/wcr-aspose-1.0.1-onejar.jar";
    /**
     * System property names read on every comparison; both are optional, and the timeout falls
     * back to TIME_OUT_DEFAULT.
     */
    private static final String MAX_HEAP_SIZE = "esko.wcr.word_compare.max_heap_size";
    private static final String TIME_OUT = "esko.wcr.word_compare.time_out";
    private static final long TIME_OUT_DEFAULT = 300_000L;

    private static final Logger logger = LogMgr.getLogger(WFEngineCompareDocuments.class);

    /**
     * Parameter keys all start with "comparedocuments."; the two doc-version parameters hold raw
     * document-reference attributes, not plain IDs.
     */
    private static final WFEngineAbstractTaskExecuterWithParameter.Parameter<String> ORIGINAL_DOC_VERSION = WFEngineAbstractTaskExecuterWithParameter.Parameter.defaultDocRefAttribute(COMPARE_DOCUMENTS_PREFIX + "originaldocversion", "");
    private static final WFEngineAbstractTaskExecuterWithParameter.Parameter<String> REVISED_DOC_VERSION = WFEngineAbstractTaskExecuterWithParameter.Parameter.defaultDocRefAttribute(COMPARE_DOCUMENTS_PREFIX + "reviseddocversion", "");
    private static final WFEngineAbstractTaskExecuterWithParameter.Parameter<String> OUTPUT_DOC_NAME = WFEngineAbstractTaskExecuterWithParameter.Parameter.string(COMPARE_DOCUMENTS_PREFIX + "target.doc.name", "");
    private static final WFEngineAbstractTaskExecuterWithParameter.Parameter<String> OUTPUT_FOLDER_NAME = WFEngineAbstractTaskExecuterWithParameter.Parameter.string(COMPARE_DOCUMENTS_PREFIX + "outputfolder.name", "");
    /**
     * Relative path passed to the child process as its final argument.
     */
    private static final String LICENSE_FILE_PATH = "assets/aspose/Aspose.Total.Java.lic";

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_compare_documents";
    }

    public String getType() {
        return "comparedocuments";
    }

    public String getIcon() {
        return "/workflow/images/AutomaticTask-Compare-Documents.png";
    }

    @Override
    public boolean isEnabled() {
        // The node is only offered when StructuredContentLicense reports a license.
        return StructuredContentLicense.hasLicense();
    }

    public void Execute(WF_TTaskExecution task) throws Exception {
        // A null async trigger runs the comparison directly; the returned output is attached to
        // the task and the task is marked consumed.
        WFExecutionOutput executionOutput = executeAsync(task, null);
        this.addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
    }

    /**
     * Returns null when the raw parameter has no value or resolves to an empty or null reference
     * list; only the first reference is looked up, and any extra references are ignored.
     */
    private DocVersion getDocVersionParameter(WF_TTaskExecution task, String parameterName) throws Exception {
        String docVersionRawParam = this.getRawParameter(task, parameterName);
        if (StringUtils.checkForValue(docVersionRawParam)) {
            List<DocumentReferenceAttributeView> docVersionViewList = getDocumentReferenceAttributeValueCopyFromRawParameter(docVersionRawParam);
            if (docVersionViewList != null && !docVersionViewList.isEmpty()) {
                return getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionViewList.get(0).getDocVersionID());
            }
        }
        return null;
    }

    /**
     * The supplier runs only when StringUtils.checkForValue rejects the stored value, so a costly
     * default such as generateDefaultOutputName runs only when no name was configured.
     */
    private String getStringParameter(WF_TTaskExecution task, String parameterName, Supplier<String> defaultValue) {
        String value = (String) getParameter(task, parameterName);
        return !StringUtils.checkForValue(value) ? defaultValue.get() : value;
    }

    /**
     * For two versions of one document, version numbers 2 and 5 give "<short name> v2 to v5
     * Comparison.docx"; different documents give "Compared <originalObjectID>
     * <revisedObjectID>.docx". Any failure, including the document lookup, is rethrown as a
     * generic WebCenterRemoteException without the original cause.
     */
    private String generateDefaultOutputName(DocVersion original, DocVersion revised) {
        try {
            if (original.getDocumentID().equals(revised.getDocumentID())) {
                Document document = getDocumentMgrTMBean().findByIdLocal(original.getDocumentID());
                return FileUtils.getFileShortName(document.getName()) + " v" + original.getDocumentVersionNumber() + " to v" + revised.getDocumentVersionNumber() + " Comparison" + DOCX;
            }
            return "Compared " +  original.getObjectID() + " " + revised.getObjectID() + DOCX;
        } catch (Exception ex) {
             throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * The caller owns the returned temp file and must delete it; it is deleted here only if
     * starting the process throws.
     */
    private TempFile compareWordDocuments(RemoteFile original, RemoteFile revised, String outputName) throws FileDoesNotExistException, IOException {
        AppContext ctx = getWebCenterContext();
        TempFile outputFile = ctx.fileAPI().createTempDocVersionFile(outputName);
        List<String> commandList = new ArrayList<>();

        String maxHeapSize = System.getProperty(MAX_HEAP_SIZE);
        // The -Xmx option is added only when the heap-size property is set, so otherwise the child
        // JVM uses its default heap.
        if (StringUtils.checkForValue(maxHeapSize)) {
            commandList.add("-Xmx" + maxHeapSize);
        }

        commandList.add("-cp");
        commandList.add(WORD_COMPARE_JAR_LOCATION);
        commandList.add("com.simontuffs.onejar.Boot");

        // Argument order after "-c" is original, revised, output, license; the output path is the
        // temp file created above.
        commandList.add("-c");
        commandList.add(original.getURI().getPath());
        commandList.add(revised.getURI().getPath());
        commandList.add(outputFile.getAbsolutePath());

        commandList.add(LICENSE_FILE_PATH);

        // Long.getLong yields TIME_OUT_DEFAULT (300000) when the property is absent or not a valid
        // long.
        long timeOut = Long.getLong(TIME_OUT, TIME_OUT_DEFAULT);
        StableProcessWrapper compare = new StableProcessWrapper(
                Arrays.asList(VM.X64.argsToCMDArray(commandList.toArray(new String[0]))),
                timeOut,
                handleSuccessfulExecutionResult(),
                handleExecutionTimeout()
        );

        try {
            compare.start();
        } catch (Exception e) {
            outputFile.deleteTempFolderAndFiles();
            throw e;
        }
        return outputFile;
    }

    /**
     * Exit code 0 passes silently; any other code logs the process's error stream and throws, with
     * "Out of Memory" as the message for -911 and the exit code in the message otherwise.
     */
    private StableProcessWrapper.SuccessHandler handleSuccessfulExecutionResult() {
        return result -> {
            int exitState = result.getExitCode();
            if (exitState != 0) {
                String errMsg = "Unknown error while comparing word documents. exit code : " + exitState;
                if (exitState == -911) {
                    errMsg = "Out of Memory";
                }

                logger.log(Level.SEVERE, () -> "WFEngineCompareDocuments::compareWordDocuments " + result.getErr());
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, errMsg);
            }
        };
    }

    /**
     * Any timeout result becomes an exception whose message executeAsync passes on unchanged,
     * because it is a WebCenterRemoteException.
     */
    private StableProcessWrapper.TimeoutHandler handleExecutionTimeout() {
        return result -> {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Compare word documents timed out");
        };
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        // An unset output folder falls back to "[root]", which getUploadFolderId resolves against
        // the current project.
        String outputFolder = getStringParameter(task, OUTPUT_FOLDER_NAME.key(), () -> "[root]");
        DocVersion originalDocVersion = getDocVersionParameter(task, ORIGINAL_DOC_VERSION.key());
        DocVersion revisedDocVersion = getDocVersionParameter(task, REVISED_DOC_VERSION.key());

        // Both versions must resolve; otherwise the node fails with the
        // "wferror.docVersionNotFound" key before any file work.
        if (originalDocVersion != null && revisedDocVersion != null) {
            String outputFolderId = this.getUploadFolderId(outputFolder, getCurrentProjectID());
            String outputName = getStringParameter(task, OUTPUT_DOC_NAME.key(), () -> generateDefaultOutputName(originalDocVersion, revisedDocVersion));
            WFExecutionOutput output = new WFExecutionOutput();
            TempFile outputTempFile = null;
            try {
                AppContext ctx = getWebCenterContext();
                outputTempFile = this.compareWordDocuments(
                        ctx.fileAPI().getDocVersionFile(originalDocVersion),
                        ctx.fileAPI().getDocVersionFile(revisedDocVersion),
                        outputName);

                // The comparison output is uploaded under the same name as the temp file.
                DocVersion outputDocVersion = this.uploadDoc(outputName, outputTempFile, outputFolderId, null, null);
                // On success the temp folder is removed after the upload has produced a document
                // version.
                outputTempFile.deleteTempFolderAndFiles();
                // The uploaded version's object ID and name travel on the "wfoutput.ok" output so
                // later nodes can use the new file.
                WFEngineTokenData outData = new WFEngineTokenData(this.iData, true);
                outData.addFile(outputDocVersion.getObjectID(), outputName);
                output.addOutputData("wfoutput.ok", outData);
                return output;
            } catch (Exception e) {
                // outputTempFile is null when compareWordDocuments threw, because in that case the
                // method already deleted it.
                if (outputTempFile != null) {
                    outputTempFile.deleteTempFolderAndFiles();
                }
                String errorMessagePrefix = e.getClass().getName() + " while comparing doc versions " + originalDocVersion.getObjectID() + " and " + revisedDocVersion.getObjectID();
                // Messages from WebCenterRemoteException, such as the timeout or exit-code text,
                // are kept; other exceptions are summarized by class name and both version IDs.
                // The original exception is always attached as the cause.
                String message = e instanceof WebCenterRemoteException ? e.getMessage() : errorMessagePrefix;
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, message, e);
            }

        } else {
            throw new WFEngineNodeExecutionException("wferror.docVersionNotFound");
        }
    }

    @Override
    protected List<WFEngineAbstractTaskExecuterWithParameter.Parameter<?>> parameters(String menu) {
        return WFEngineAbstractTaskExecuterWithParameter.Parameter.toList(ORIGINAL_DOC_VERSION, REVISED_DOC_VERSION, OUTPUT_DOC_NAME, OUTPUT_FOLDER_NAME);
    }

    @Override
    public int getDefaultMaxConcurrentExecutions() {
        // Only one comparison runs at a time by default, which limits how many child JVMs can run
        // at once.
        return 1;
    }

}
