/*
 * Workflow task, enabled only with a structured-content license, that exports exactly one
 * structured-content document version as a zip and uploads it to a folder resolved from the task
 * parameters. Execute runs executeAsync inline with no trigger and attaches the result to the
 * task. The token goes to wfoutput.ok with the uploaded zip, or to wfoutput.error with the
 * original input when the export produced no file.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public class WFEngineDownloadDitaContent extends WFEngineContentAbstractTask implements IAsyncNodeTrait {
    private static final String sTargetDocName = "exportStructuredContent.targetDocName";
    private static final String sTargetFolder = "exportStructuredContent.targetDFolder";
    private static final String ZIP_EXT = ".zip";

    public String getType() {
        return "exportStructuredContent";
    }

    public String getIcon() {
        return "/workflow/images/AutomaticTask-Export-Structured-Content.png";
    }

    public String getHelpTopic() {
        return "common/wc/reference/re_wc_export_structured_content";
    }

    /**
     * Index-aligned with getParameterClasses and getParameterTypes: the target name defaults to an
     * empty string and the target folder to "[root]", both typed String.
     */
    public String[] getParameterKeys() {
        return new String[]{sTargetDocName, sTargetFolder};
    }

    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return StructuredContentLicense.hasLicense();
    }

    @Override
    public Object[] getParameterClasses() {
        return new Object[] {"", "[root]"};
    }

    @Override
    public String[] getParameterTypes() {
        return (new String[]{"String", "String"});
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        WFExecutionOutput executionOutput = executeAsync(task, null);
        addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
    }

    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        WFExecutionOutput executionOutput = new WFExecutionOutput();
        StructuredContentTMBean structuredContentTMBean = LocalBeanFinder.find(StructuredContentTMBean.class);
        WFEngineTokenData outData = new WFEngineTokenData(iData, true);
        Vector<String> files = iData.getFiles();
        if (files.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }
        // Exactly one input is accepted; its first file name is paired with its version ID below.
        if (files.size() > 1) {
            throw new WFEngineNodeExecutionException("wferror.multipleInputDocuments");
        }
        String docVersionId = files.get(0);
        String outputDocName = getRawParameter(task, sTargetDocName);
        String inputFileName = iData.getFileNames().get(0);
        String docName = outputDocName;
        // Smart names in the configured name are resolved against the input file name and version
        // ID before the name is checked.
        docName = resolveFileSmartNamesAndOtherSmartnames(docName, inputFileName, docVersionId);
        DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionId);
        // An empty resolved name falls back to the document's own name, cut to its FileUtils short
        // name plus .zip; a given name not ending in .zip is rebuilt the same way. The check is
        // case-sensitive, so a name ending in ".ZIP" is also rebuilt.
        if (!StringUtils.checkForValue(docName)) {
            docName = getDocumentMgrTMBean().findByIdLocal(docVersion.getDocumentID()).getName();
            docName = FileUtils.getFileShortName(docName) + ZIP_EXT;
        } else {
            if (!docName.endsWith(ZIP_EXT)) {
                docName = FileUtils.getFileShortName(docName) + ZIP_EXT;
            }
        }

        // A version that is not structured content fails the node with a WebCenterRemoteException
        // rather than a node execution error.
        if (!docVersion.isStructuredContentDocument()) {
            throw new WebCenterRemoteException(StructuredContentErrorTags.SC_ERROR_INVALID_DOCUMENT_TYPE);
        }

        // The folder parameter, "[root]" by default, is resolved within the current project to the
        // folder ID used for the upload.
        String outputFolderName = (String) getParameter(task, sTargetFolder);
        // Resolve the upload folder.
        String folderId = getUploadFolderId(outputFolderName, getCurrentProjectID());

        TempFile zipFile = structuredContentTMBean.exportStructuredContentLocal(docVersion);
        try {
            // A missing export file is reported, not thrown: the input version is passed on under
            // wfoutput.error with error code 99.
            if (!zipFile.exists()) {
                outData.addFile(docVersionId, inputFileName);
                outData.addError(99, "Failed" + " to export incoming document");
                executionOutput.addOutputData("wfoutput.error", outData);
            } else {
                // On the ok path the uploaded zip's new version ID and the resolved name replace
                // the input.
                DocVersion zipDoc = uploadDoc(docName, zipFile, folderId, null, null);
                outData.addFile(zipDoc.getObjectID(), docName);
                executionOutput.addOutputData("wfoutput.ok", outData);
            }
        } finally {
            // The temporary export directory is removed whether or not the export and upload succeed.
            FileUtils.deleteDirectory(zipFile.getTempDir());
        }
        return executionOutput;
    }
}
