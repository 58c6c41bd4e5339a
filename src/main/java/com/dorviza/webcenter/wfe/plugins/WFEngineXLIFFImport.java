/*
 * Imports a translated XLIFF file into the text content documents it covers and stores each
 * updated document as a new version. Execute reads only the first file of the token and passes its
 * bytes and the approve and create flags to importXLIFFLocal. The result maps document version IDs
 * to per-file statuses and content, and Execute hands that map to processTask. processTask sorts
 * each entry into one of five error sets or uploads its content. It then reports each non-empty
 * set to the task, sends the uploaded versions to the ok output and consumes the token.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.XLIFFMgrTMBean;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TextContentConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * This class handles translated XLIFF file import into the original content
 */
public class WFEngineXLIFFImport extends WFEngineContentAbstractTask
{
    protected static final Logger sLogger = LogMgr.getLogger(WFEngineXLIFFImport.class);
    /**
     * Keys of the two boolean parameters, matched by index with the defaults in
     * getParameterClasses: approve translation off and create translation on.
     */
    private static String sApproveTranslation = "xliff.approvetranslation"; //$NON-NLS-1$
    private static String sCreateTranslation = "xliff.createtranslation"; //$NON-NLS-1$

    @Override
    public String getType()
    {
        return "xliffimport"; //$NON-NLS-1$
    }

    @Override
    public String getIcon()
    {
        return "/workflow/images/AutomaticTask-XLIFFImport.png"; //$NON-NLS-1$
    }

    @Override
    public boolean isTransparent()
    {
        return false;
    }

    @Override
    public Object[] getParameterClasses()
    {
        return new Object[] { Boolean.FALSE, Boolean.TRUE };
    }

    @Override
    public String[] getParameterKeys()
    {
        return new String[] { sApproveTranslation, sCreateTranslation };
    }

    @Override
    public String[] getParameterTypes()
    {
        return new String[] { "Boolean", "Boolean" }; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception
    {
        ContentMgrTMBean contentMgrTM = getContentMgrTMBean();
        XLIFFMgrTMBean xliffMgrTM = getXLIFFMgrTMBean();
        Vector<String> docVersionIdList = iData.getFiles();
        
        if (docVersionIdList.isEmpty())
        {
            throw new Exception("wferror.noInputDocuments"); //$NON-NLS-1$
        }
        
        // A missing parameter string, or any value other than "true", parses to false.
        boolean isApproveTranslation = Boolean.parseBoolean((String) getParameter(task, sApproveTranslation));
        boolean isCreateTranslation = Boolean.parseBoolean((String) getParameter(task, sCreateTranslation));
        String docVerID = docVersionIdList.get(0); // Use only first file from list
        byte[] fileContentBytes = contentMgrTM.getContentBytesLocal("00001_0000000004", docVerID); //$NON-NLS-1$
        
        Map<String, Pair<Set<TextContentConstants.XliffTranslation>, ContentWrapper>> updatedTextContentMap = xliffMgrTM
                .importXLIFFLocal("00001_0000000004", "WORKFLOW", fileContentBytes, isApproveTranslation, isCreateTranslation); //$NON-NLS-1$ //$NON-NLS-2$
        
        // An empty map means no text content was affected, so the node fails instead of emitting
        // an empty ok output.
        if (updatedTextContentMap.isEmpty())
        {
            throw new Exception("wferror.ImportXliffFalied"); //$NON-NLS-1$
        }

        processTask(task, updatedTextContentMap);
    }

    private void processTask(WF_TTaskExecution task,
            Map<String, Pair<Set<TextContentConstants.XliffTranslation>, ContentWrapper>> updatedTextContentMap)
            throws NamingException, Exception
    {
        WFEngineTokenData outdata = new WFEngineTokenData(iData, true);
        DocumentMgrTMBean documentMgrTM = getDocumentMgrTMBean();
        
        Set<String> invariantErrorFiles = new HashSet<>();
        Set<String> contentApprovedErrorFiles = new HashSet<>();
        Set<String> langCannotAddErrorFiles = new HashSet<>();
        Set<String> updateFailedErrorFiles = new HashSet<>();
        Set<String> textContentDeletedErrorFiles = new HashSet<>();
        
        // Each entry's status set decides its path. FILE_IS_INVARIANT or FILE_UPDATE_FAILED skips
        // the upload. TEXTCONTENT_DELETED, CONTENT_APPROVED and LANGUAGE_NOT_CREATED record an
        // error, but the upload is still tried.
        for (String docVersionId : updatedTextContentMap.keySet())
        {
            Pair<Set<TextContentConstants.XliffTranslation>, ContentWrapper> mapValuePair = updatedTextContentMap
                    .get(docVersionId);

            Set<TextContentConstants.XliffTranslation> fileUpdateStatuses = mapValuePair.getLeft();
            DocVersion docVersion = getLatestDocVersion(docVersionId);
            // A missing latest version is only logged, so the entry goes into no error set and no
            // output.
            if (docVersion == null)
            {
                sLogger.log(Level.INFO, "Unable to find latest TextContent for the DocVersionId" + docVersionId); //$NON-NLS-1$
                continue;
            }
            Document document = documentMgrTM.findByIdLocal(docVersion.getDocumentID());
            
            // Register the file in the input data; error files are collected and reported after the loop
            iData.addFile(docVersionId, document.getName());
              
            // These are checked in this order, so a status set holding both FILE_IS_INVARIANT and
            // FILE_UPDATE_FAILED is reported only as invariant.
            if (fileUpdateStatuses.contains(TextContentConstants.XliffTranslation.FILE_IS_INVARIANT))
            {
                invariantErrorFiles.add(docVersionId);
                continue;
            }
            
            if (fileUpdateStatuses.contains(TextContentConstants.XliffTranslation.FILE_UPDATE_FAILED))
            {
                updateFailedErrorFiles.add(docVersionId);
                continue;
            }
            
            // The else-if chain records only the first of these three statuses that is present.
            // For example, a set holding CONTENT_APPROVED and LANGUAGE_NOT_CREATED goes only to
            // contentApprovedErrorFiles, though that file can still also land in
            // updateFailedErrorFiles below.
            if(fileUpdateStatuses.contains(TextContentConstants.XliffTranslation.TEXTCONTENT_DELETED))
            {
                textContentDeletedErrorFiles.add(docVersionId);
            }
            else if (fileUpdateStatuses.contains(TextContentConstants.XliffTranslation.CONTENT_APPROVED))
            {
                contentApprovedErrorFiles.add(docVersionId);
            }
            else if (fileUpdateStatuses.contains(TextContentConstants.XliffTranslation.LANGUAGE_NOT_CREATED))
            {
                langCannotAddErrorFiles.add(docVersionId);
            }
            
            // Upload the imported content as a new file version
            ContentWrapper contentWrapper = mapValuePair.getRight();
            // A null wrapper counts as a failed update, even when the file was already put in one
            // of the sets above.
            if (contentWrapper == null)
            {
                updateFailedErrorFiles.add(docVersionId);
                sLogger.log(Level.INFO, "Fail to Import TextContent - " + document.getName()); //$NON-NLS-1$
                continue;
            }
            
            // A wrapper without content is skipped with no error recorded and no output.
            if(null == contentWrapper.getContent())
            {
                continue;
            }
            
            ByteArrayOutputStream baos = contentWrapper.marshallContentObj();
            String uploadComment = "Uploaded File Through Workflow - XLIFF Import"; //$NON-NLS-1$
            // The marshalled content is uploaded as a .wcc version under the document's existing
            // name and ID, in the project that getDocumentProject returns for this version.
            String newDocVersionID = uploadNewDocumentVersion(baos.toByteArray(), document.getName(),
                    docVersion.getDocumentID(), ".wcc", false, uploadComment, getDocumentProject(docVersionId)); //$NON-NLS-1$
            
            if (newDocVersionID == null)
            {
                updateFailedErrorFiles.add(docVersionId);
                sLogger.log(Level.INFO,
                        "Unable to upload new version of TextContent Document - " + document.getName()); //$NON-NLS-1$
                continue;
            }
            
            // Only uploaded versions reach the output, and they appear under the new version ID,
            // not the imported one.
            outdata.addFile(newDocVersionID, document.getName());
            sLogger.log(Level.INFO,
                    "Upload new version of TextContent Document is success for - " + document.getName()); //$NON-NLS-1$
        }
        // Each non-empty set is reported through handleErrorFilesInTask with its own numeric code
        // and message key, so one run can report several of them.
        if (!invariantErrorFiles.isEmpty())
        {
            handleErrorFilesInTask(task, invariantErrorFiles, 99, "wferror.addTranslationNotAllowedForInvariant"); //$NON-NLS-1$
        }
        if (!contentApprovedErrorFiles.isEmpty())
        {
            handleErrorFilesInTask(task, contentApprovedErrorFiles, 100,
                    "wferror.updateTranslationNotAllowedApprovedContent"); //$NON-NLS-1$
        }
        if (!langCannotAddErrorFiles.isEmpty())
        {
            handleErrorFilesInTask(task, langCannotAddErrorFiles, 101,
                    "wferror.addTranslationNotAllowedCreateTranslationFlagOff"); //$NON-NLS-1$
        }
        if (!updateFailedErrorFiles.isEmpty())
        {
            handleErrorFilesInTask(task, updateFailedErrorFiles, 102, "wferror.addTranslationTaskFailed"); //$NON-NLS-1$
        }
        if (!textContentDeletedErrorFiles.isEmpty())
        {
            handleErrorFilesInTask(task, textContentDeletedErrorFiles, 103,
                    "wferror.textcontentdeleted"); //$NON-NLS-1$
        }
        // The ok output is used even when error sets were reported, and it carries only the files
        // that were uploaded.
        task.addOutData("wfoutput.ok", outdata); //$NON-NLS-1$
        task.getWFToken().setConsumed();
    }

    @Override
    public String getHelpTopic()
    {
        return "common/wc/reference/re_wc_ImportXLIFFContent"; //$NON-NLS-1$
    }
}
