/*
 * Exports text content documents from a workflow token to XLIFF files, one file for each pairing
 * of source and target language, and stores each file as a document in the current project.
 * Execute reads the task parameters and checks that both language lists are non-empty. It then
 * resolves the token's files to text content documents through getTextContentDocuments. For every
 * source and target pair it turns the language descriptions into codes, builds a file name and
 * calls createXLIFF. All results collect in one token data object, which goes to the ok output
 * when every pair produced a document and to the error output otherwise, and the token is then
 * consumed.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.XLIFFMgrTMBean;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.NamingException;

import org.apache.commons.io.FilenameUtils;

/**
 * This class provides a task form to export a content translations into
 * an XLIFF file(s)
 */
public class WFEngineXLIFFExport extends WFEngineContentAbstractTask
{
    /**
     * Parameter keys. getParameterKeys lists them in the same order as the defaults in
     * getParameterClasses and the type names in getParameterTypes, so the three arrays must stay
     * matched by index.
     */
    private static final String sXliffName = "xliff.name"; //$NON-NLS-1$
    private static final String sIncludeMasterSignedOffOnly = "xliff.includeMasterSignedOffOnly"; //$NON-NLS-1$
    private static final String sIncludeOnlyIfTargetLanguageisAdded = "xliff.includeOnlyIfTargetLanguageisAdded"; //$NON-NLS-1$
    private static final String sTargetFolder = "xliff.targetFolder"; //$NON-NLS-1$
    private static final String sXliffSrcLang = "xliff.srclang"; //$NON-NLS-1$
    private static final String sXliffTgtLang = "xliff.tgtlang"; //$NON-NLS-1$

    @Override
    public String getType()
    {
        return "xliffexport"; //$NON-NLS-1$
    }

    @Override
    public String getIcon()
    {
        return "/workflow/images/AutomaticTask-XLIFFExport.png"; //$NON-NLS-1$
    }

    @Override
    public boolean isTransparent()
    {
        return false;
    }

    @Override
    public Object[] getParameterClasses()
    {
        // Defaults by index: empty name, target folder "[root]", empty source and target
        // languages, master signed-off only on, and include-only-if-target-added off.
        return new Object[] { "", "[root]", "", "", Boolean.TRUE, Boolean.FALSE }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    @Override
    public String[] getParameterKeys()
    {
        return new String[] { sXliffName, sTargetFolder, sXliffSrcLang, sXliffTgtLang, sIncludeMasterSignedOffOnly,
                sIncludeOnlyIfTargetLanguageisAdded };
    }

    @Override
    public String[] getParameterTypes()
    {
        return new String[] { "String", "String", "String", "String", "Boolean", "Boolean" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception
    {
        String xliffName = (String) getParameter(task, sXliffName);
        // Boolean parameters arrive as strings, and Boolean.parseBoolean yields false for null or
        // for any text other than "true" in any letter case.
        boolean includeMasterLanguageSignedOff = Boolean
                .parseBoolean((String) getParameter(task, sIncludeMasterSignedOffOnly));
        boolean includeOnlyIfTargetLanguageisAdded = Boolean
                .parseBoolean((String) getParameter(task, sIncludeOnlyIfTargetLanguageisAdded));
        String targetFolder = (String) getParameter(task, sTargetFolder);
        String srcLang = (String) getParameter(task, sXliffSrcLang);
        String tgtLang = (String) getParameter(task, sXliffTgtLang);
        // The folder may be null, and createXLIFF then passes a null folder ID when it adds a new
        // document.
        Folder folder = getUploadFolder(targetFolder);
        WFEngineTokenData outdata = new WFEngineTokenData(iData, true);
        boolean isTaskSuccess = true;
        ContentLanguagesTMBean contentLanguagesTMBean = getContentlanguagesTMBean();
        TextContentMgrTMBean textContentMgrTMBean = getTextContentMgrTMBean();
        XLIFFMgrTMBean xliffMgrTMBean = getXLIFFMgrTMBean();

        // Languages are checked before any document is looked at, so a blank language list fails
        // the node even when the token carries documents.
        if (srcLang.trim().isEmpty() || tgtLang.trim().isEmpty())
        {
            sLogger.log(Level.SEVERE, "execute", "Invalid Src or Tgt Language - SrcLanguage-" + srcLang //$NON-NLS-1$ //$NON-NLS-2$
                    + "; TgtLanguage-" + tgtLang); //$NON-NLS-1$
            throw new WFEngineNodeExecutionException("wferror.invalidSrcOrTgtLang"); //$NON-NLS-1$
        }

        Vector<String> docVersionIdList = iData.getFiles();
        if (docVersionIdList.isEmpty())
        {
            throw new Exception("wferror.noInputDocuments"); //$NON-NLS-1$
        }

        // Resolves the selection to text content document version IDs, and throws its own node
        // errors for mixed or ambiguous selections.
        Vector<String> textContentList = getTextContentDocuments(docVersionIdList);
        if (textContentList.isEmpty())
        {
            throw new WFEngineNodeExecutionException("wferror.xliffNoTextContentDocType"); //$NON-NLS-1$
        }

        //Split the SrcLanguage and TgtLanguage and construct them into a list
        String[] sourceLangs = srcLang.split("\\s\\|\\s"); //$NON-NLS-1$
        // The pattern splits only on a pipe with one whitespace character on each side, so
        // "English | French" gives two entries while "English|French" stays one.
        String[] targetLangs = tgtLang.split("\\s\\|\\s"); //$NON-NLS-1$

        // Every source is paired with every target, so two sources and three targets give six
        // exports. A failed pair only clears isTaskSuccess, and the remaining pairs still run.
        for (String sourceLang : sourceLangs)
        {
            for (String targetLang : targetLangs)
            {
                String sourceLangCode = getLanguageCode(sourceLang.trim(), contentLanguagesTMBean, true);
                String targetLangCode = getLanguageCode(targetLang.trim(), contentLanguagesTMBean, false);
                String xliffNameFormatted = generateXLIFFName(xliffName, sourceLangCode, targetLangCode);
                String xliffDocVersionID = createXLIFF(xliffMgrTMBean, textContentMgrTMBean, textContentList,
                        sourceLangCode, targetLangCode, includeMasterLanguageSignedOff,
                        includeOnlyIfTargetLanguageisAdded, xliffNameFormatted, folder);
                //Error Handle
                if (null != xliffDocVersionID)
                {
                    outdata.addFile(xliffDocVersionID, xliffNameFormatted);
                }
                else
                {
                    isTaskSuccess = false;
                }
            }
        }

        // One failed pair sends the whole output to the error branch, including the files that
        // were created.
        if (isTaskSuccess)
        {
            task.addOutData("wfoutput.ok", outdata); //$NON-NLS-1$
        }
        else
        {
            task.addOutData("wfoutput.error", outdata); //$NON-NLS-1$
        }

        // This is reached only when nothing above threw, and the token is consumed after its out
        // data is set.
        task.getWFToken().setConsumed();
    }

    /**
     * Takes the base name without path or extension, so "exports/Brochure.xlf" with codes en and
     * fr gives "Brochure_en_fr". When StringUtils.checkForValue rejects the base name, the current
     * project's name is used instead.
     */
    private String generateXLIFFName(String fileName, String srcLang, String tgtLang) throws Exception
    {
        String fileBaseName = FilenameUtils.getBaseName(fileName);
        String xliffName = !StringUtils.checkForValue(fileBaseName) ? getCurrentProject().getName() : fileBaseName;
        return xliffName + "_" + srcLang + "_" + tgtLang; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Looks the description up through getLanguageByDescription, with isMaster true for source
     * languages and false for targets. When nothing matches, or the match has no code, the
     * description is returned unchanged and used as the code.
     */
    private String getLanguageCode(String lang, ContentLanguagesTMBean contentLanguagesTMBean, boolean isMaster)
    {

        TextContentLanguage textContentLanguage = contentLanguagesTMBean.getAllLanguages()
                .getLanguageByDescription(lang, isMaster);

        if (null != textContentLanguage && null != textContentLanguage.getLanguageCode())
        {
            lang = textContentLanguage.getLanguageCode();
        }
        return lang;
    }

    /**
     * Returns the new document version ID, or null when exportXliffLocal gives no bytes, which
     * Execute counts as a failed pair. If the current project already has a document of this name
     * with the .xlf extension, it receives a new version; otherwise a new document is added to the
     * target folder.
     */
    private String createXLIFF(XLIFFMgrTMBean xliffMgrTMBean, TextContentMgrTMBean textContentMgrTMBean,
            Vector<String> textContentList, String srcLang, String tgtLang, boolean includeMasterLanguageSignedOff,
            boolean includeOnlyIfTargetLanguageisAdded, String xliffName, Folder folder) throws Exception
    {
        String xliffDocVersionID = null;
        String docId = null;

        byte[] output = xliffMgrTMBean.exportXliffLocal("SYSTEM_000000001", textContentList, srcLang, tgtLang, //$NON-NLS-1$
                includeMasterLanguageSignedOff, includeOnlyIfTargetLanguageisAdded);

        if (output != null)
        {
            docId = textContentMgrTMBean.isDocAlreadyExists(getCurrentProjectID(), xliffName, ".xlf"); //$NON-NLS-1$
            if (docId != null)
            {
                String uploadComment = "Uploaded File Through Workflow - XLIFF Export for source:" + srcLang + " target:" //$NON-NLS-1$ //$NON-NLS-2$
                        + tgtLang;
                xliffDocVersionID = uploadNewDocumentVersion(output, xliffName, docId, ".xlf", false, uploadComment, //$NON-NLS-1$
                        null);
            }
            else
            {
                xliffDocVersionID = addDocumentToProject(output, xliffName, ".xlf", getCurrentProjectID(), //$NON-NLS-1$
                        folder == null ? null : folder.getObjectID(), "00001_0000000005", null); //$NON-NLS-1$
            }
        }

        return xliffDocVersionID;
    }

    /**
     * Returns all TextContent docs out of doc's selection. In case the selection is a single non-TextContent doc,
     * the TextContent docs it references are returned.
     * @param docVersionIdList
     * @return
     * @throws NamingException
     * @throws Exception
     */
    private Vector<String> getTextContentDocuments(Vector<String> docVersionIdList) throws NamingException, Exception
    {
        int textContentDocCount = 0;
        int nonTextContentDocCount = 0;

        Vector<String> textContentList = new Vector<String>();

        for (String docVersionId : docVersionIdList)
        {
            if (isTextContentFile(docVersionId))
            {
                textContentDocCount++;
                textContentList.add(docVersionId);
            }
            else
            {
                nonTextContentDocCount++;
            }
        }
        // Take text content docs A and B and other docs X and Y: [A, B] returns both, [X] returns
        // the documents X references, [A, X] fails as conflicting, and [X, Y] fails as multiple.
        if (textContentDocCount > 0 && nonTextContentDocCount > 0)
        {
            throw new WFEngineNodeExecutionException("wferror.xliffConflictingDocType"); //$NON-NLS-1$
        }

        if (nonTextContentDocCount > 1)
        {
            throw new WFEngineNodeExecutionException("wferror.xliffMultipleNonTextContentDocType"); //$NON-NLS-1$
        }
        
        if(textContentList.size()>0)
            return textContentList;
        
        // This is reached only with exactly one non-text-content document, because the checks
        // above and the caller's empty-list check rule out every other case.
        String docVersionId = docVersionIdList.get(0);

        // get the TextContent documents referenced by this document. Only one non-TextContent doc is allowed per selection.
        TextContentMgrTMBean textContentMgrTMBean = getTextContentMgrTMBean();
        Map<String, Vector<DocumentRefAttrProperty>> docVersionIds = textContentMgrTMBean
                .getTextContentDocumentsForDocumentLocal(docVersionId);

        if (docVersionIds.size() <= 0)
        {
            throw new WFEngineNodeExecutionException("wferror.xliffNoTextContentDocsReferenced"); //$NON-NLS-1$
        }
        
        // Only the map's keys, the referenced document version IDs, are kept; the attribute
        // properties in its values are not used.
        textContentList.addAll(docVersionIds.keySet());

        return textContentList;
    }
    
    @Override
    public String getHelpTopic()
    {
        return "common/wc/reference/re_wc_ExporttoXLIFF"; //$NON-NLS-1$
    }
}
