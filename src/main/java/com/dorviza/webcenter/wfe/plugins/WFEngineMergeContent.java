/*
 * Compares each input text content document with content in the library projects. The outcome is
 * one of four: the input matches, a library document is queued for a merged update, the input is
 * queued for copying into the library, or the input is recorded as a duplicate or an error.
 * executeAsync clears the per-run instance maps and classifies every input through
 * processMatchingContent and identifyMatchOrMergeContent. Only after that loop does it write to
 * the library, through updateContentToLibrary and copyDocToLibrary. Each step records results in
 * dataFiles, which is keyed by output name and holds docVersionId-to-name entries, or in
 * errorMapFiles, which is keyed by failure kind. processResults turns both into the execution
 * output, so it must run after all library writes.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionContentHash;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentMergeReuseEnum;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.FileTransferMode;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * The Merge Text Content node compares the master text of the input text
 * content documents with the text content stored in the library projects.
 * <ul>
 * <li>If no matching library content is found, the document is copied to the
 * library and added to the "New Files" output.</li>
 * <li>If it matches library content, the library document is added to the
 * "Matched Files" output.</li>
 * <li>If the library content has to be updated with languages from the input
 * document, a new library version is uploaded and added to the "New Version"
 * output.</li>
 * <li>If it matches more than one library document, it is added to the
 * "Duplicate Files" output.</li>
 * <li>Documents that cannot be processed are reported as errors.</li>
 * </ul>
 */
public class WFEngineMergeContent extends WFEngineContentAbstractTask implements IAsyncNodeTrait, IWIPNodeTrait {

    protected static final Logger sLogger = LogMgr.getLogger(WFEngineMergeContent.class);
    /**
     * Parameter keys read through getParameter. The fields whose names start with b hold string
     * keys, not flags; their task values are turned into booleans with Boolean.parseBoolean in
     * executeAsync.
     */
    private static String sContentLibrary = "textcontent.contentlibrary";
    private static String bIgnoreCase = "textcontent.ignorecase";
    private static String bIgnoreWhiteSpace = "textcontent.ignorewhitespace";
    private static String bMatchElementType = "reuse.elementtypematch";
    private static String bIgnoreRichTextDiff = "textcontent.ignorerichtextdiff";
    private static String bApproveLibContent = "merge.approvelibdoc";
    private static String bOnlyCheckOnMasterLang = "merge.checkOnMasterLang";
    private static String sFolder = "merge.folder";
    /**
     * Looked up again at the start of every executeAsync call and shared by the helper methods
     * during that run.
     */
    private ContentMgrTMBean contentMgrTMBean = null;
    private DocumentMgrTMBean documentMgrTMBean = null;
    /**
     * Output map from docVersionId to document name. Each such map is registered in dataFiles
     * under its output name, so helpers write through dataFiles.get(...) and processResults reads
     * them back from there.
     */
    private Map<String, String> outputMatchedFiles = new HashMap<>();
    private Map<String, String> outputNewVersion = new HashMap<>();
    private Map<String, String> outputSuccess = new HashMap<>();
    private Map<String, String> outputNewFiles = new HashMap<>();
    private Map<String, String> outputError = new HashMap<>();
    private Map<String, String> duplicateFiles = new HashMap<>();
    /**
     * Library documents that matched an input whose master text equalled several library
     * documents. An entry is taken out again when only one library document really matched.
     */
    private Map<String, String> targetDuplicateFiles = new HashMap<>();
    /**
     * Input content mapped to the library content it should be merged into. Filled while inputs
     * are classified, consumed after classification, and recreated on every run.
     */
    Map<TextContent, TextContent> updateContentInLibrary = null;
    /**
     * Inputs with no usable library match. They are copied into the first library project after
     * all inputs are classified.
     */
    List<TextContent> copyContentToLib = null;
    /**
     * Indexes the six output maps by output name; processResults dispatches on these keys.
     */
    private Map<String, Map<String, String>> dataFiles = new HashMap<String, Map<String, String>>();
    /**
     * Failed inputs grouped by failure kind as (docVersionId, document name) pairs, filled by
     * addFailedDoc.
     */
    private Map<ContentMergeReuseEnum, List<Pair<String, String>>> errorMapFiles = new HashMap<ContentMergeReuseEnum, List<Pair<String, String>>>();

    /**
     * Declares the node's seven outputs. The first six names are the same keys under which
     * executeAsync registers its output maps.
     */
    @Override
    public Object[] getWorkflowOutputs() {
        return new Object[]{new Object[]{"wfoutput.ok", 0},
        new Object[]{WFEngineConstants.sOutputNewVersion, 0},
        new Object[]{WFEngineConstants.sOutputMatchedFiles, 0},
        new Object[]{WFEngineConstants.sOutputNewFiles, 0},
        new Object[]{WFEngineConstants.sOutputDuplicateFiles, 1},
        new Object[]{WFEngineConstants.sOutputTargetDuplicateFiles, 1},
        new Object[]{WFEngineConstants.sOutputError, 2}};
    }

    /**
     * Synchronous entry point. Runs the same logic as the asynchronous path with no trigger, then
     * attaches the result to the task through the inherited helper.
     */
    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        WFExecutionOutput executionOutput = executeAsync(task, null);
        addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
    }

    /**
     * Steps must run in this order: reset state, classify inputs, run queued library updates, run
     * queued copies, then assemble results.
     */
    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        WFExecutionOutput executionOutput = new WFExecutionOutput();
        // These maps are instance fields, so leftovers from an earlier run on the same node
        // instance are cleared here. The two work queues are replaced outright.
        dataFiles.clear();
        outputMatchedFiles.clear();
        outputNewVersion.clear();
        outputSuccess.clear();
        outputNewFiles.clear();
        outputError.clear();
        errorMapFiles.clear();
        duplicateFiles.clear();
        targetDuplicateFiles.clear();
        updateContentInLibrary = new HashMap<TextContent, TextContent>();
        copyContentToLib = new ArrayList<TextContent>();
        contentMgrTMBean = getContentMgrTMBean();
        documentMgrTMBean = getDocumentMgrTMBean();
        // Helpers and processResults reach the output maps only through these keys, so a key
        // without a put here would give null from dataFiles.get.
        dataFiles.put(WFEngineConstants.sOutputNewVersion, outputNewVersion);
        dataFiles.put("wfoutput.ok", outputSuccess);
        dataFiles.put(WFEngineConstants.sOutputMatchedFiles, outputMatchedFiles);
        dataFiles.put(WFEngineConstants.sOutputNewFiles, outputNewFiles);
        dataFiles.put(WFEngineConstants.sOutputDuplicateFiles, duplicateFiles);
        dataFiles.put(WFEngineConstants.sOutputTargetDuplicateFiles, targetDuplicateFiles);

        // Splits the inputs into text content document versions (left) and other documents
        // (right).
        Pair<Set<String>, Set<String>> wccFilesPair = validateInputWCCFiles();
        Set<String> wccFiles = wccFilesPair.getLeft();
        Set<String> nonWccFiles = wccFilesPair.getRight();

        // Non-text inputs are never compared. Their document name is looked up only to label the
        // NON_TEXTCONTENT_FILE error.
        for (String nonWccDocVer : nonWccFiles) {
            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(nonWccDocVer);
            Document doc = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
            addFailedDoc(ContentMergeReuseEnum.NON_TEXTCONTENT_FILE, nonWccDocVer, doc.getName());
        }

        // Resolves the library project names to IDs and throws if none resolve. The search uses
        // every resolved project, but new documents are copied only into the first one.
        List<String> projectIdsList = resolveLibraryProjectParameter(task);
        String folder = (String) getParameter(task, sFolder);
        String libraryProjectId = projectIdsList.getFirst();
        // An empty or missing folder parameter falls back to the root folder of that first library
        // project.
        if (!StringUtils.checkForValue(folder)) {
            folder = "[root]";
        }
        String folderId = getUploadFolderId(folder, libraryProjectId);
        // Boolean.parseBoolean gives false for null or for any text other than a case-insensitive
        // true, so an unset parameter reads as false here.
        boolean isIgnoreCase = Boolean.parseBoolean((String) getParameter(task, bIgnoreCase));
        boolean isIgnoreWhiteSpace = Boolean.parseBoolean((String) getParameter(task, bIgnoreWhiteSpace));
        boolean isApproveLibDoc = Boolean.parseBoolean((String) getParameter(task, bApproveLibContent));
        boolean isOnlyCheckOnMasterLang = Boolean.parseBoolean((String) getParameter(task, bOnlyCheckOnMasterLang));
        boolean isMatchElementType = Boolean.parseBoolean((String) getParameter(task, bMatchElementType));
        boolean isIgnoreRichTextDiff = Boolean.parseBoolean((String) getParameter(task, bIgnoreRichTextDiff));

        for (String docVersionId : wccFiles) {
            /**
             * Get content objects of all wcc's and their library elements
             */
            ContentRequest contentRequest = new ContentRequest(docVersionId, getDocumentProject(docVersionId));
            // Any loaded content that is not a TextContent is reported as a non-text file in the
            // else branch below.
            Content content = contentMgrTMBean.getContentLocal("00001_0000000004", contentRequest);
            if (content instanceof TextContent) {
                TextContent textContent = (TextContent) content;
                // An input with no master or with several masters is recorded under that error
                // kind and skipped. Any other result goes on to the library search.
                Pair<ContentMergeReuseEnum, String> masterValidResults = ContentUtil.validateMasterElement(textContent, isIgnoreWhiteSpace);
                if (masterValidResults.getLeft().equals(ContentMergeReuseEnum.NO_MASTER_TEXT)) {
                    addFailedDoc(ContentMergeReuseEnum.NO_MASTER_TEXT, docVersionId, content.getDocName());
                    continue;
                } else if (masterValidResults.getLeft().equals(ContentMergeReuseEnum.MULTIPLE_MASTER_TEXT)) {
                    addFailedDoc(ContentMergeReuseEnum.MULTIPLE_MASTER_TEXT, docVersionId, content.getDocName());
                    continue;
                }
                // Candidate library documents are gathered from all library projects.
                // processMatchingContent then fills the update and copy queues or the outputs from
                // them.
                Vector<DocVersionContentHash> matchingcontentInLibrary = searchContentInLibrary(textContent, projectIdsList);
                processMatchingContent(matchingcontentInLibrary, textContent, isIgnoreCase, isIgnoreWhiteSpace, isOnlyCheckOnMasterLang, isMatchElementType, isIgnoreRichTextDiff);

            } else {
                addFailedDoc(ContentMergeReuseEnum.NON_TEXTCONTENT_FILE, docVersionId, content.getDocName());
            }
        }
        // Library writes start only after every input is classified, so each input was compared
        // against the library as it stood before this run changed it. Invariant library documents
        // are not touched; the input is reported as INVARIANT_DOC instead.
        for (TextContent textContent : updateContentInLibrary.keySet()) {
            TextContent libraryContent = updateContentInLibrary.get(textContent);
            if (!libraryContent.isInvariant()) {
                updateContentToLibrary(libraryContent, textContent, isApproveLibDoc, isOnlyCheckOnMasterLang);
            } else {
                addFailedDoc(ContentMergeReuseEnum.INVARIANT_DOC, textContent.getDocVersionId(), textContent.getDocName());
            }

        }
        // Copies run after updates, each into the resolved folder of the first library project.
        for (TextContent textContent : copyContentToLib) {
            copyDocToLibrary(libraryProjectId, textContent, folderId, isApproveLibDoc);
        }
        // Runs last so it sees every output entry and error added by the update and copy steps.
        processResults(executionOutput);
        return executionOutput;
    }

    /**
     * Appends a (docVersionId, name) pair to the list for this failure kind, creating the list on
     * first use. The same document can be listed more than once; processResults later collapses
     * the lists into sets.
     */
    private void addFailedDoc(ContentMergeReuseEnum mergeEnum, String docVerId, String docName) {
        if (errorMapFiles.get(mergeEnum) == null) {
            Pair<String, String> failedDocPair = new Pair<String, String>(docVerId, docName);
            List<Pair<String, String>> failedDocList = new ArrayList<Pair<String, String>>();
            failedDocList.add(failedDocPair);
            errorMapFiles.put(mergeEnum, failedDocList);
        } else {
            errorMapFiles.get(mergeEnum).add(new Pair<String, String>(docVerId, docName));
        }
    }

    /**
     * Copies each input language with non-empty text into the matching library language element,
     * creating a DRAFT element when the library lacks that language. It then uploads the library
     * content as a new version. A failure on any language stops the loop, and nothing is uploaded.
     */
    private void updateContentToLibrary(TextContent libraryContent, TextContent textContent, boolean isApproveContent, boolean isOnlyCheckOnMasterLang) throws Exception {
        boolean isMergeComplete = false;
        boolean isMasterUpdated = false;
        for (TextContentElement contentLanguageElement : textContent.getElements()) {
            String inputContentText = ContentUtil.getSimpleText(textContent, contentLanguageElement, true);
            String language = contentLanguageElement.getLanguage();
            // Languages with no text in the input are left unchanged in the library.
            if (!StringUtils.checkForValue(inputContentText)) {
                continue;
            }
            TextContentElement libraryContentLanguageElement = libraryContent.getElementForLanguage(language);
            if (null == libraryContentLanguageElement) {
                // The element is fetched again after creation so that the new empty element is the
                // one written below.
                getTextContentMgrTMBean().createNewEmptyContent(libraryContent, contentLanguageElement.getLanguage(), false, ContentState.DRAFT);
                libraryContentLanguageElement = libraryContent.getElementForLanguage(language);
            } else {
                libraryContentLanguageElement.setParentContent(libraryContent);
            }
            String libraryContentText = ContentUtil.getSimpleText(libraryContent, libraryContentLanguageElement, true);
            // A library language that already has text is kept as it is. When the
            // only-check-on-master-language option is set, that language is overwritten with the
            // input text instead.
            if (StringUtils.checkForValue(libraryContentText) && !isOnlyCheckOnMasterLang) {
                continue;
            }
            // isMergeComplete reflects only the last language written. If every language is
            // skipped by the checks above, it stays false and no version is uploaded.
            isMergeComplete = setTextData(libraryContentLanguageElement, contentLanguageElement);
            if (isApproveContent) {
                // The condition reduces to: the element is not the master and the library master
                // is not approved. In that case the input is reported and the update is abandoned,
                // because the loop ends with isMergeComplete false. Master elements, and any
                // element once the master is approved, are approved as SYSTEM.
                if (!libraryContentLanguageElement.isMaster() && (libraryContentLanguageElement.isMaster() || !libraryContent.isMasterApproved())) {
                    addFailedDoc(ContentMergeReuseEnum.MASTER_NOT_APPROVED_IN_LIBRARY, textContent.getDocVersionId(), textContent.getDocName());
                    isMergeComplete = false;
                    break;
                } else {
                    libraryContentLanguageElement.setState(ContentState.APPROVED);
                    libraryContentLanguageElement.addApproval(ContentState.APPROVED, "SYSTEM", "SYSTEM");
                }

            }
            // A failed write records the input under FAILED_UPDATE_CONTENT_IN_LIBRARY and stops
            // processing further languages.
            if (!isMergeComplete) {
                addFailedDoc(ContentMergeReuseEnum.FAILED_UPDATE_CONTENT_IN_LIBRARY, textContent.getDocVersionId(), textContent.getDocName());
                break;
            } else if (libraryContentLanguageElement.isMaster() && isRaiseRevisionForPCM()) {
                isMasterUpdated = true;
            }
        }
        // The updated library content is marshalled through ContentWrapper and uploaded as a new
        // .wcc version of the library document in its own project. The new version is recorded
        // under New Version and the input under the ok output.
        if (isMergeComplete) {
            libraryContent.updateDocumentState();
            libraryContent.setUpdated(new Date());
            ContentWrapper tcWrapper = new ContentWrapper(libraryContent);
            ByteArrayOutputStream baos = tcWrapper.marshallContentObj();
            String newDocVerID = uploadNewDocumentVersion(baos, libraryContent.getDocVersionId(), isMasterUpdated, "Update by 'Merge Content WF Node'", libraryContent.getProjectId(), ".wcc", "00001_0000000019");
            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(newDocVerID);
            Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
            dataFiles.get(WFEngineConstants.sOutputNewVersion).put(newDocVerID, document.getName());
            dataFiles.get("wfoutput.ok").put(textContent.getDocVersionId(), textContent.getDocName());
        }
    }

    /**
     * Copies the input document into the library project and folder, optionally approving it
     * through a further upload. The resulting library version is recorded under New Files and the
     * input under ok.
     */
    private void copyDocToLibrary(String libraryProjectId, TextContent textContent, String folderId, boolean isApprovalRequired) throws WebCenterRemoteException, NamingException, Exception {
        String fromProjectId = getCurrentProjectID();
        // The name gets the current time in milliseconds and an underscore as a prefix. For
        // example, label.wcc copied at 12345 becomes 12345_label.wcc, so repeated copies of the
        // same input get distinct names.
        String docName = System.currentTimeMillis() + "_" + textContent.getDocName();
        AttrValuesContainer attributes = new AttrValuesContainer();
        DocVersionPair newdoc = copyOrMoveDocumentToProject(FileTransferMode.COPY, false, fromProjectId, libraryProjectId, textContent.getDocId(), textContent.getDocVersionId(), folderId, docName, "", attributes, false, false, false, false, "Copied by Merge WF Node");
        Document document = documentMgrTMBean.findByIdLocal(newdoc.getDocID());
        // With approval, the version reported is the one uploaded by approveLibraryContent, not
        // the copied version.
        if (isApprovalRequired) {
            String newDocVerId = approveLibraryContent(newdoc.getVersionID());
            dataFiles.get(WFEngineConstants.sOutputNewFiles).put(newDocVerId, document.getName());
            dataFiles.get("wfoutput.ok").put(textContent.getDocVersionId(), textContent.getDocName());
        } else if (newdoc != null && newdoc.getVersionID() != null) {
            dataFiles.get(WFEngineConstants.sOutputNewFiles).put(newdoc.getVersionID(), document.getName());
            dataFiles.get("wfoutput.ok").put(textContent.getDocVersionId(), textContent.getDocName());
        } else {
            // Reached without approval when the copy returned no version ID.
            addFailedDoc(ContentMergeReuseEnum.FAILED_COPY_CONTENT_TO_LIBRARY, textContent.getDocVersionId(), textContent.getDocName());
        }
    }

    /**
     * Loads the freshly copied library version, marks every element APPROVED with a SYSTEM
     * approval, refreshes the document state and time, and uploads the result as a new .wcc
     * version whose ID it returns. Unlike updateContentToLibrary, the revision flag here comes
     * straight from isRaiseRevisionForPCM().
     */
    private String approveLibraryContent(String textDocVerId) throws Exception {
        TextContent newLibContent = (TextContent) contentMgrTMBean.getContentLocal("00001_0000000004", new ContentRequest(textDocVerId));
        for (TextContentElement element : newLibContent.getElements()) {
            element.setState(ContentState.APPROVED);
            element.addApproval(ContentState.APPROVED, "SYSTEM", "SYSTEM");
        }
        newLibContent.updateDocumentState();
        newLibContent.setUpdated(new Date());
        ContentWrapper tcWrapper = new ContentWrapper(newLibContent);
        ByteArrayOutputStream baos = tcWrapper.marshallContentObj();
        String newDocVerID = uploadNewDocumentVersion(baos, newLibContent.getDocVersionId(), isRaiseRevisionForPCM(), "Merge Content WF Node - Approved Content", newLibContent.getProjectId(), ".wcc", "00001_0000000019");
        return newDocVerID;
    }

    /**
     * Decides what happens to one input from the library candidates. No candidate means copy,
     * exactly one means a full comparison, and several means the master text is compared against
     * each to find the real match.
     */
    private void processMatchingContent(Vector<DocVersionContentHash> matchingcontentInLibrary,
            TextContent textContent, boolean isIgnoreCase,
            boolean isIgnoreWhiteSpace, boolean isOnlyCheckOnMasterLang, boolean isMatchElementType,
            boolean isIgnoreRichTextDiff) {
        // For an empty vector the size checks below match neither branch, so copying is the only
        // action taken.
        if (!CollectionUtils.checkForValue(matchingcontentInLibrary)) {
            copyContentToLib.add(textContent);
        }
        if (matchingcontentInLibrary.size() == 1) {
            TextContent newLibContent = (TextContent) contentMgrTMBean.getContentLocal("00001_0000000004", new ContentRequest(matchingcontentInLibrary.get(0).getDocVersionId()));
            // When element types must match, a single candidate of another type counts as no match
            // and the input is copied.
            if (isMatchElementType) {
                if (newLibContent.getElementType().equals(textContent.getElementType())) {
                    identifyMatchOrMergeContent(newLibContent, textContent, isIgnoreCase, isIgnoreWhiteSpace, isOnlyCheckOnMasterLang,
                            isIgnoreRichTextDiff);
                } else {
                    copyContentToLib.add(textContent);
                }
            } else {
                identifyMatchOrMergeContent(newLibContent, textContent, isIgnoreCase, isIgnoreWhiteSpace, isOnlyCheckOnMasterLang,
                        isIgnoreRichTextDiff);
            }

        } else if (matchingcontentInLibrary.size() > 1) {
            List<Pair<String, TextContent>> matchedDocVersions = new ArrayList<Pair<String, TextContent>>();
            // Only the first master element on each side is compared; inputs reported as having no
            // master or several masters never reach this method.
            TextContentElement artworkElement = textContent.getMasterElements().get(0);
            String artworkContentText = ContentUtil.getSimpleText(textContent, artworkElement, isIgnoreWhiteSpace);
            for (DocVersionContentHash contentHash : matchingcontentInLibrary) {
                TextContent newLibContent = (TextContent) contentMgrTMBean.getContentLocal("00001_0000000004", new ContentRequest(contentHash.getDocVersionId()));
                TextContentElement libElement = newLibContent.getMasterElements().get(0);
                String libraryContentText = ContentUtil.getSimpleText(newLibContent, libElement, isIgnoreWhiteSpace);
                if (isMatchElementType) {
                    if (newLibContent.getElementType().equals(textContent.getElementType())) {
                        // Whitespace runs collapse to one space, so "a \n  b" and "a b" compare
                        // equal. Reassigning artworkContentText on each pass gives the same text,
                        // because applying the replacement again changes nothing.
                        if (isIgnoreWhiteSpace) {
                            artworkContentText = artworkContentText.replaceAll("\\s+", " ");
                            libraryContentText = libraryContentText.replaceAll("\\s+", " ");
                        }
                        boolean isSameText = isIgnoreCase ? libraryContentText.equalsIgnoreCase(artworkContentText)
                                : libraryContentText.equals(artworkContentText);
                        // Equal plain text is checked again against the rich text data, unless
                        // rich text differences are ignored.
                        if (isSameText && !isIgnoreRichTextDiff) {
                            isSameText = ContentUtil.compareRichText(libElement.getTextData().getTextDataString(), artworkElement.getTextData().getTextDataString(), isIgnoreCase,
                                    isIgnoreWhiteSpace);
                        }
                        // Every match is listed as a target duplicate at once; the list is trimmed
                        // below when only one match turns up.
                        if (isSameText) {
                            matchedDocVersions.add(new Pair<String, TextContent>(contentHash.getDocVersionId(), newLibContent));
                            dataFiles.get(WFEngineConstants.sOutputTargetDuplicateFiles).put(newLibContent.getDocVersionId(), newLibContent
                                    .getDocName());
                        }
                    }
                } else {
                    // Same comparison as the branch above, without the element type filter.
                    if (isIgnoreWhiteSpace) {
                        artworkContentText = artworkContentText.replaceAll("\\s+", " ");
                        libraryContentText = libraryContentText.replaceAll("\\s+", " ");
                    }
                    boolean isSameText = isIgnoreCase ? libraryContentText.equalsIgnoreCase(artworkContentText)
                            : libraryContentText.equals(artworkContentText);
                    if (isSameText && !isIgnoreRichTextDiff) {
                        isSameText = ContentUtil.compareRichText(libElement.getTextData().getTextDataString(), artworkElement.getTextData().getTextDataString(), isIgnoreCase,
                                isIgnoreWhiteSpace);
                    }
                    if (isSameText) {
                        matchedDocVersions.add(new Pair<String, TextContent>(contentHash.getDocVersionId(), newLibContent));
                        dataFiles.get(WFEngineConstants.sOutputTargetDuplicateFiles).put(newLibContent.getDocVersionId(), newLibContent
                                .getDocName());
                    }
                }
            }
            // Several equal library documents send the input to Duplicate Files, and the matched
            // library documents stay in Target Duplicate Files. Exactly one is handled like a
            // single candidate and taken back out of the target list. None means the candidates
            // did not hold up on closer comparison, so the input is copied.
            if (matchedDocVersions.size() > 1) {
                dataFiles.get(WFEngineConstants.sOutputDuplicateFiles).put(
                        textContent.getDocVersionId(), textContent.getDocName());
            } else if (matchedDocVersions.size() == 1) {
                identifyMatchOrMergeContent(matchedDocVersions.get(0).getRight(), textContent, isIgnoreCase, isIgnoreWhiteSpace,
                        isOnlyCheckOnMasterLang, isIgnoreRichTextDiff);
                dataFiles.get(WFEngineConstants.sOutputTargetDuplicateFiles).remove(matchedDocVersions.get(0).getRight().getDocVersionId());
            } else {
                copyContentToLib.add(textContent);
            }
        }
    }

    /**
     * Maps the library comparison result to an action. NO_ERROR reports the library document as
     * matched and the input as ok, UPDATE_LIB_CONTENT queues a merge, NO_MATCH queues a copy, and
     * INCONSISTENT_LIBRARY_TRANSLATION is recorded as that error.
     */
    private void identifyMatchOrMergeContent(TextContent libContent, TextContent textContent, boolean isIgnoreCase, boolean isIgnoreWhiteSpace, boolean isOnlyCheckOnMasterLang, boolean isIgnoreRichTextDiff) {
        ContentMergeReuseEnum contentMergeReuseEnum = ContentUtil.processMatchingContentFromLibrary(libContent, textContent,
                isIgnoreCase, isIgnoreWhiteSpace, isOnlyCheckOnMasterLang, isIgnoreRichTextDiff);
        if (contentMergeReuseEnum.equals(ContentMergeReuseEnum.NO_ERROR)) {
            dataFiles.get(WFEngineConstants.sOutputMatchedFiles).put(
                    libContent.getDocVersionId(), libContent.getDocName());
            dataFiles.get("wfoutput.ok").put(
                    textContent.getDocVersionId(), textContent.getDocName());
        } else if (contentMergeReuseEnum.equals(ContentMergeReuseEnum.INCONSISTENT_LIBRARY_TRANSLATION)) {
            addFailedDoc(ContentMergeReuseEnum.INCONSISTENT_LIBRARY_TRANSLATION, textContent.getDocVersionId(), textContent.getDocName());
        } else if (contentMergeReuseEnum.equals(ContentMergeReuseEnum.UPDATE_LIB_CONTENT)) {
            // Keyed by the input content, so each input maps to a single library document. The
            // update itself runs after all inputs are classified.
            updateContentInLibrary.put(textContent, libContent);
        } else if (contentMergeReuseEnum.equals(ContentMergeReuseEnum.NO_MATCH)) {
            copyContentToLib.add(textContent);
        } else {
            // Any other result is recorded under NO_MATCH. NO_MATCH has no case of its own in
            // processResults, so the input is reported in the failed-to-merge error set.
            addFailedDoc(ContentMergeReuseEnum.NO_MATCH, textContent.getDocVersionId(), textContent.getDocName());
        }
    }

    /**
     * Copies each output map into the execution output. It then gathers errorMapFiles into one set
     * per failure kind and hands each set to the error helpers with its own code and message key.
     */
    private void processResults(WFExecutionOutput executionOutput) {
        // Each branch reuses the token data already on the output under that name, or creates new
        // token data only when the map has entries. For an empty map the loop body never runs, so
        // null token data is never used.
        for (String key : dataFiles.keySet()) {
            if (key.equals(WFEngineConstants.sOutputNewVersion)) {
                Map<String, String> newVerFilesMap = dataFiles.get(key);
                WFEngineTokenData newVerFiles = executionOutput.getFirstOutputData(WFEngineConstants.sOutputNewVersion);
                if (newVerFiles == null && !newVerFilesMap.isEmpty()) {
                    newVerFiles = new WFEngineTokenData(iData, true);
                    executionOutput.addOutputData(WFEngineConstants.sOutputNewVersion, newVerFiles);
                }
                for (String docVersionId : newVerFilesMap.keySet()) {
                    newVerFiles.addFile(docVersionId, newVerFilesMap.get(docVersionId));
                }
            } else if (key.equals("wfoutput.ok")) {
                Map<String, String> okFilesMap = dataFiles.get(key);
                WFEngineTokenData okFiles = executionOutput.getFirstOutputData("wfoutput.ok");
                if (okFiles == null && !okFilesMap.isEmpty()) {
                    okFiles = new WFEngineTokenData(iData, true);
                    executionOutput.addOutputData("wfoutput.ok", okFiles);
                }
                for (String docVersionId : okFilesMap.keySet()) {
                    okFiles.addFile(docVersionId, okFilesMap.get(docVersionId));
                }
            } else if (key.equals(WFEngineConstants.sOutputMatchedFiles)) {
                Map<String, String> matchedFilesMap = dataFiles.get(key);
                WFEngineTokenData matchedFiles = executionOutput.getFirstOutputData(WFEngineConstants.sOutputMatchedFiles);
                if (matchedFiles == null && !matchedFilesMap.isEmpty()) {
                    matchedFiles = new WFEngineTokenData(iData, true);
                    executionOutput.addOutputData(WFEngineConstants.sOutputMatchedFiles, matchedFiles);
                }
                for (String docVersionId : matchedFilesMap.keySet()) {
                    matchedFiles.addFile(docVersionId, matchedFilesMap.get(docVersionId));
                }
            } else if (key.equals(WFEngineConstants.sOutputNewFiles)) {
                Map<String, String> newFilesMap = dataFiles.get(key);
                WFEngineTokenData newFiles = executionOutput.getFirstOutputData(WFEngineConstants.sOutputNewFiles);
                if (newFiles == null && !newFilesMap.isEmpty()) {
                    newFiles = new WFEngineTokenData(iData, true);
                    executionOutput.addOutputData(WFEngineConstants.sOutputNewFiles, newFiles);
                }
                for (String docVersionId : newFilesMap.keySet()) {
                    newFiles.addFile(docVersionId, newFilesMap.get(docVersionId));
                }
            } else if (key.equals(WFEngineConstants.sOutputDuplicateFiles)) {
                Map<String, String> duplicateFileMap = dataFiles.get(key);
                WFEngineTokenData duplicateFiles = executionOutput.getFirstOutputData(WFEngineConstants.sOutputDuplicateFiles);
                if (duplicateFiles == null && !duplicateFileMap.isEmpty()) {
                    duplicateFiles = new WFEngineTokenData(iData, true);
                    executionOutput.addOutputData(WFEngineConstants.sOutputDuplicateFiles, duplicateFiles);
                }
                for (String docVersionId : duplicateFileMap.keySet()) {
                    duplicateFiles.addFile(docVersionId, duplicateFileMap.get(docVersionId));
                }
            } else if (key.equals(WFEngineConstants.sOutputTargetDuplicateFiles)) {
                Map<String, String> targetDupFilesMap = dataFiles.get(key);
                WFEngineTokenData targetDupFiles = executionOutput.getFirstOutputData(WFEngineConstants.sOutputTargetDuplicateFiles);
                if (targetDupFiles == null && !targetDupFilesMap.isEmpty()) {
                    targetDupFiles = new WFEngineTokenData(iData, true);
                    executionOutput.addOutputData(WFEngineConstants.sOutputTargetDuplicateFiles, targetDupFiles);
                }
                for (String docVersionId : targetDupFilesMap.keySet()) {
                    targetDupFiles.addFile(docVersionId, targetDupFilesMap.get(docVersionId));
                }
            }
        }
        // The sets keep only document version IDs, so an input reported twice under one failure
        // kind is passed on once.
        Set<String> nonTextContentErrorFiles = new HashSet<String>();
        Set<String> mergeFailedErrorFiles = new HashSet<String>();
        Set<String> multipleMasterErrorFiles = new HashSet<String>();
        Set<String> noMasterErrorFiles = new HashSet<String>();
        Set<String> copyFailedToLibErrorFiles = new HashSet<String>();
        Set<String> updateFailedToLibErrorFiles = new HashSet<String>();
        Set<String> masterNotApprovedInLibErrorFiles = new HashSet<String>();
        Set<String> inconsistentLibTransErrorFiles = new HashSet<String>();
        Set<String> duplicateLibErrorFiles = new HashSet<String>();
        Set<String> invariantFiles = new HashSet<String>();
        Set<String> resolveFailedFiles = new HashSet<String>();
        Set<Pair<String, String>> targetDuplicateFiles = new HashSet<Pair<String, String>>();

        // Each listed kind moves on to the next key once its set is filled. NO_MATCH, the only
        // other kind this class records, falls to the default and is reported as failed to merge.
        for (ContentMergeReuseEnum mergeErrorEnum : errorMapFiles.keySet()) {
            switch (mergeErrorEnum) {
                case MULTIPLE_MASTER_TEXT:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        multipleMasterErrorFiles.add(errorFile.getLeft());
                    }
                    continue;
                case FAILED_TO_MERGE:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        mergeFailedErrorFiles.add(errorFile.getLeft());
                    }
                    continue;
                case NO_MASTER_TEXT:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        noMasterErrorFiles.add(errorFile.getLeft());
                    }
                    continue;
                case NON_TEXTCONTENT_FILE:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        nonTextContentErrorFiles.add(errorFile.getLeft());
                    }
                    continue;
                case FAILED_COPY_CONTENT_TO_LIBRARY:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        copyFailedToLibErrorFiles.add(errorFile.getLeft());
                    }
                    continue;
                case FAILED_UPDATE_CONTENT_IN_LIBRARY:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        updateFailedToLibErrorFiles.add(errorFile.getLeft());
                    }
                    continue;
                case MASTER_NOT_APPROVED_IN_LIBRARY:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        masterNotApprovedInLibErrorFiles.add(errorFile.getLeft());
                    }
                    continue;
                case INCONSISTENT_LIBRARY_TRANSLATION:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        inconsistentLibTransErrorFiles.add(errorFile.getLeft());
                    }
                    continue;
                case DUPLICATE_LIBRARY_TEXT:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        duplicateLibErrorFiles.add(errorFile.getLeft());
                    }
                    continue;
                case INVARIANT_DOC:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        invariantFiles.add(errorFile.getLeft());
                    }
                    continue;
                case RESOLVE_FAILED:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        resolveFailedFiles.add(errorFile.getLeft());
                    }
                default:
                    for (Pair<String, String> errorFile : errorMapFiles.get(mergeErrorEnum)) {
                        mergeFailedErrorFiles.add(errorFile.getLeft());
                    }
                    break;
            }
        }
        // Each failure set is passed with its own number and message key, unchanged, to the
        // inherited helper.
        handleErrorFilesInTask(executionOutput, nonTextContentErrorFiles, 99, "wferror.noInputWCCDocuments");
        handleErrorFilesInTask(executionOutput, mergeFailedErrorFiles, 100, "wferror.failedToMerge");
        handleErrorFilesInTask(executionOutput, multipleMasterErrorFiles, 101, "wferror.multipleMasterText");
        handleErrorFilesInTask(executionOutput, noMasterErrorFiles, 102, "wferror.noMasterText");
        handleErrorFilesInTask(executionOutput, copyFailedToLibErrorFiles, 103,
                "wferror.copyFaileToLib");
        handleErrorFilesInTask(executionOutput, inconsistentLibTransErrorFiles, 104,
                "wferror.inconsistentLibTran");
        handleErrorFilesInTask(executionOutput, duplicateLibErrorFiles, 105,
                "wferror.dupLibText");
        handleErrorFilesInTask(executionOutput, invariantFiles, 106,
                "wferror.invariant.doc");
        handleErrorFilesInTask(executionOutput, resolveFailedFiles, 107,
                "wferror.resolve.failed");
        handleErrorFilesInTask(executionOutput, updateFailedToLibErrorFiles, 108,
                "wferror.merge.updatelibrary");
        handleErrorFilesInTask(executionOutput, masterNotApprovedInLibErrorFiles, 109,
                "wferror.merge.libmasternotapproved");
        handleErrorForNonTaskFiles(executionOutput, targetDuplicateFiles, 110,
                "wferror.targetdupLibText");
    }

    /**
     * Keys here, defaults in getParameterClasses and type names in getParameterTypes are matched
     * by position, so all three arrays must change together.
     */
    @Override
    public String[] getParameterKeys() {
        return new String[]{sContentLibrary, bApproveLibContent, bIgnoreCase, bIgnoreRichTextDiff, bOnlyCheckOnMasterLang, bIgnoreWhiteSpace, bMatchElementType, sFolder};
    }

    /**
     * Defaults by position: empty library and folder; approval and master-language-only off;
     * ignore case, ignore rich text differences, ignore whitespace and element type match on.
     */
    @Override
    public Object[] getParameterClasses() {
        return new Object[]{"", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, ""};
    }

    /**
     * Two strings around six booleans, in the same order as the keys.
     */
    @Override
    public String[] getParameterTypes() {
        return new String[]{"String", "Boolean", "Boolean", "Boolean", "Boolean", "Boolean", "Boolean", "String"};
    }

    @Override
    public String getType() {
        return "mergecontent";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-MergeText.png";
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_merge_text_content";
    }

    @Override
    public boolean hasTargetProject(WF_TTaskExecution taskExec) {
        return true;
    }

    /**
     * The target project is the first library project resolved from the parameter, which is also
     * the project copies go into.
     */
    @Override
    public String calculateTargetProjectID(WF_TTaskExecution taskExec) {
        return resolveLibraryProjectParameter(taskExec).getFirst();
    }

    /**
     * Reads the library parameter as project names and resolves them to IDs, inside
     * WebCenterRemoteException.wrap. An empty result throws a node execution exception with the
     * projectnotfound key.
     */
    private List<String> resolveLibraryProjectParameter(WF_TTaskExecution taskExec) {
        return WebCenterRemoteException.wrap(() -> {
            String libraryProjects = (String) getParameter(taskExec, sContentLibrary);
            List<String> projectIdsList = getProjectIDsForNames(libraryProjects);
            if (projectIdsList.isEmpty()) {
                throw new WFEngineNodeExecutionException("wferror.projectnotfound");
            }
            return projectIdsList;
        });
    }
}
