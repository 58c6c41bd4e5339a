/*
 * Exports the referenced content of each input document version to an Excel workbook, using a
 * named report layout and a chosen set of languages, and stores the workbook in the project. If a
 * document with the same name exists, the workbook becomes a new version of it; otherwise it is
 * added as a new document. executeAsync does the per-document work and collects results in
 * instance fields: outputSuccess, plus the error sets acatErrorFiles and duplicateReportName.
 * processResults then turns those fields into workflow outputs, so it must run after the loop.
 * Execute runs the same path synchronously and attaches the output to the task.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportLayoutSetup;
import com.dorviza.webcenter.src.root.ContentExcelReportTMBean;
import com.dorviza.webcenter.src.root.ContentLanguagesTM;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.textcontent.DocumentReferenceContents;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;

public class WFEngineContentSheetExportExcel extends WFEngineContentAbstractTask implements IAsyncNodeTrait {
    /**
     * Parameter keys; their order must match the positions in getParameterClasses and
     * getParameterTypes, which describe the same four parameters.
     */
    private static final String wfExcelFileName = "excel.filename";
    private static final String wfExcelOutputFolder = "excel.foldername";
    private static final String wfExcelLanguages = "excel.languages";
    private static final String wfExcelLayoutName = "excel.layoutname";
    private ContentMgrTMBean contentMgrTMBean = null;
    /**
     * The report bean is looked up on the first get() and the same instance is reused for later
     * calls.
     */
    private Supplier<ContentExcelReportTMBean> contentExcelTMBean = Suppliers.memoize(() -> LocalBeanFinder.find(ContentExcelReportTMBean.class));
    /**
     * Maps each stored workbook's document version id to its file name, including the ".xlsx"
     * extension.
     */
    private Map<String, String> outputSuccess = new HashMap<>();
    /**
     * Keyed by output name; the only key this class puts is "wfoutput.ok", always mapped to the
     * outputSuccess map itself.
     */
    private Map<String, Map<String, String>> dataFiles = new HashMap<>();
    /**
     * Input document version ids with no referenced content, or whose export raised a
     * WFEngineNodeExecutionException; reported under error code 100.
     */
    protected Set<String> acatErrorFiles = new HashSet<>();
    /**
     * Input ids whose resolved report name was already produced by a different input in the same
     * run; reported under error code 102.
     */
    protected Set<String> duplicateReportName = new HashSet<>();
    /**
     * Empty option list passed as the parameter class of the layout-name parameter, whose type is
     * "PDFLayoutNames".
     */
    private static final String[] sLayoutNameOptions={};

    @Override
    public String getType() {
        return "contentsheetexportexcel";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/Export_to_excel.png";
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public Object[] getParameterClasses() {
        return new Object[]{"", "[root]", "", sLayoutNameOptions};
    }

    @Override
    public String[] getParameterKeys() {
        return new String[]{wfExcelFileName, wfExcelOutputFolder, wfExcelLanguages, wfExcelLayoutName};
    }

    @Override
    public String[] getParameterTypes() {
        return new String[]{"String", "String", "String", "PDFLayoutNames"};
    }

    @Override
    public Object[] getWorkflowOutputs() {
        // Output "wfoutput.ok" carries code 0 and the error output carries code 2.
        return new Object[]{new Object[]{"wfoutput.ok", 0}, new Object[]{WFEngineConstants.sOutputError, 2}};
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        // A null trigger is passed because the synchronous path has no asynchronous event behind
        // it.
        WFExecutionOutput executionOutput = executeAsync(task, null);
        this.addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
    }

    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        WFExecutionOutput executionOutput = new WFExecutionOutput();
        // These fields live on the instance, so results from an earlier run are cleared before
        // this run fills them again.
        outputSuccess.clear();
        acatErrorFiles.clear();
        duplicateReportName.clear();
        this.contentMgrTMBean = getContentMgrTMBean();
        Vector<String> files = this.iData.getFiles();
        Map<String, String> reportDocMap = new HashMap<>();
        // Without input documents the whole node fails rather than producing empty outputs.
        if (files.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        } else {
            // The file name is read raw so that smart names can be resolved separately for each
            // document further down.
            String excelFileName = getRawParameter(task, wfExcelFileName);
            String excelFolder = (String) getParameter(task, wfExcelOutputFolder);
            String languageString = (String) getParameter(task, wfExcelLanguages);
            if (!StringUtils.checkForValue(excelFileName)) {
                throw new WFEngineNodeExecutionException("wferror.noReportName");
            }
            String layoutName = getRawParameter(task, wfExcelLayoutName);
            // The first configured layout is the default when no layout parameter is given; an
            // empty list means no report setup exists at all.
            List<String> pdfLayoutNames = contentExcelTMBean.get().loadPDFLayoutNames();
            if (pdfLayoutNames.isEmpty()) {
                throw new WFEngineNodeExecutionException("wferror.noSetup");
            } else {
                if (!StringUtils.checkForValue(layoutName)) {
                    layoutName = pdfLayoutNames.get(0);
                } else {
                    // A value was given, so the resolved parameter must name one of the configured
                    // layouts, or the node fails.
                    layoutName = (String) this.getParameter(task, wfExcelLayoutName);
                    if (!StringUtils.checkForValue(layoutName) || !pdfLayoutNames.contains(layoutName)) {
                        throw new WFEngineNodeExecutionException("wferror.noLayoutName");
                    }
                }
                // languages are separated by " | "
                String[] languages = languageString.split("\\s\\|\\s");
                // Computed once from the configured folder; when no folder is configured it is
                // replaced per document below.
                String folderId = getUploadFolderId(excelFolder, this.getCurrentProjectID());
                ContentLanguagesTM contentLanguagesTMBean = LocalBeanFinder.find(ContentLanguagesTM.class);
                TextContentLanguageSet allLanguageSet = contentLanguagesTMBean.getAllLanguages();
                Iterator<String> docVersionIdIter = files.iterator();


                while (docVersionIdIter.hasNext()) {
                    String docVersionId = docVersionIdIter.next();
                    // With no output folder, each report goes into the same folder as its source
                    // document; a source that cannot be loaded aborts the node.
                    if (!StringUtils.checkForValue(excelFolder)) {
                        DocVersion newVersion = this.getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionId);
                        ProjectDoc lProjectDoc = new ProjectDoc();
                        ProjectDocDB lProjectDocDB = new ProjectDocDB();
                        lProjectDocDB.load(this.getWebCenterContext(), this.getCurrentProjectID(), newVersion.getDocumentID(), lProjectDoc);
                        if (!lProjectDoc.isLoaded()) {
                            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
                        }

                        folderId = lProjectDoc.getFolderID();
                    }

                    // Expands smart names in the configured file name for this document, giving a
                    // distinct report name per input.
                    String newFileName = resolveFileSmartNamesAndOtherSmartnames(excelFileName, this.iData.getFileName(docVersionId), docVersionId);
                    String ext = FilenameUtils.getExtension(newFileName);
                    // Any extension is stripped because ".xlsx" is appended later; "report.pdf"
                    // becomes "report", while a name of just ".xlsx" strips to empty and fails the
                    // node.
                    if (StringUtils.checkForValue(ext)) {
                        newFileName = FilenameUtils.removeExtension(newFileName);
                        if (!StringUtils.checkForValue(newFileName)) {
                            throw new WFEngineNodeExecutionException("wferror.noReportName");
                        }
                    }

                    // reportDocMap records which source produced each report name. A different
                    // source resolving to a taken name is skipped and flagged; the same id
                    // appearing again is exported again.
                    String docIDForReport = reportDocMap.get(newFileName);
                    if (docIDForReport != null && !docVersionId.equals(docIDForReport)) {
                        duplicateReportName.add(docVersionId);
                    } else {
                        TextContentLanguageSet languageSet = contentLanguagesTMBean.getDocumentLanguages("ADMIN", docVersionId);

                        try {
                            // A document without referenced content is flagged and skipped. Any
                            // exception from this lookup aborts the whole node instead.
                            Map<String, DocumentReferenceContents> docRefMap = this.contentMgrTMBean.getReferencedContentLocal(docVersionId, null, false);
                            if (docRefMap == null || docRefMap.isEmpty()) {
                                this.acatErrorFiles.add(docVersionId);
                                continue;
                            }
                        } catch (Exception referenceException) {
                            throw new WFEngineNodeExecutionException("wferror.acatNotFound");
                        }

                        try {
                            // Any WFEngineNodeExecutionException raised in this block, including a
                            // layout without Excel setup, is caught below. That document is
                            // flagged and the loop continues with the next one.
                            ContentSheetReportLayoutSetup setup = contentExcelTMBean.get().getSetupLayout(layoutName);
                            if (setup.getExcelSetup() == null) {
                                throw new WFEngineNodeExecutionException("wferror.invalidexcelreportsetup");
                            }

                            // The language set may be null when none of the requested languages
                            // matched anything.
                            byte[] workBookByte = contentExcelTMBean.get().getReferencedContentExcelReportLocal(docVersionId, this.getLanguageSequence(languages, languageSet, allLanguageSet), setup.getExcelSetup(), setup.isGridLayout());
                            String docExt = ".xlsx";
                            String projId = this.getCurrentProjectID();
                            // Looks up an existing project document named like the report with its
                            // extension to choose between adding a new document and uploading a
                            // new version.
                            String docVerId = getDocVerIDForName(projId, newFileName + docExt);
                            String newDocVerId = null;
                            if (null == docVerId) {
                                newDocVerId = this.addDocumentToProject(workBookByte, newFileName, docExt, projId, folderId, "00001_0000000005", null);
                            } else {
                                // The version upload takes a stream, so the workbook bytes are
                                // copied into one sized to fit them exactly.
                                ByteArrayOutputStream baos = new ByteArrayOutputStream(workBookByte.length);
                                baos.write(workBookByte, 0, workBookByte.length);
                                newDocVerId = this.uploadNewDocumentVersion(baos, docVerId, false, null, projId, docExt, null);
                            }

                            // View data is generated from the stored version's document type so
                            // the new workbook can be viewed.
                            DocVersion newDocVersion = this.getDocumentMgrTMBean().findDocVersionByIdLocal(newDocVerId);
                            this.generateDocViewData(newDocVerId, newDocVersion.getDocTypeID());
                            // The name is recorded only after a successful store, so a document
                            // that failed earlier does not block a later one with the same name.
                            reportDocMap.put(newFileName, docVersionId);
                            this.outputSuccess.put(newDocVerId, newFileName + docExt);
                            this.dataFiles.put("wfoutput.ok", this.outputSuccess);
                        } catch (WFEngineNodeExecutionException setupException) {
                            this.acatErrorFiles.add(docVersionId);
                        }
                    }
                }

                this.processResults(executionOutput, files);
                return executionOutput;
            }
        }
    }

    /**
     * Adds every successfully stored workbook to the "wfoutput.ok" token, then routes each error
     * set to its own error output.
     */
    private void processResults(WFExecutionOutput executionOutput, Vector<String> files) {
        Iterator<String> keyIter = this.dataFiles.keySet().iterator();


        while (keyIter.hasNext()) {
            String key = keyIter.next();
            if (key.equals("wfoutput.ok")) {
                Map<String, String> okFilesMap = this.dataFiles.get(key);
                // The token is attached to the output only when at least one workbook succeeded;
                // otherwise no ok output is produced.
                WFEngineTokenData okFiles = executionOutput.getFirstOutputData("wfoutput.ok");
                if (okFiles == null) {
                    okFiles = new WFEngineTokenData(this.iData, true);
                    if (!okFilesMap.isEmpty()) {
                        executionOutput.addOutputData("wfoutput.ok", okFiles);
                    }
                }

                Iterator<String> okFileIter = okFilesMap.keySet().iterator();


                while (okFileIter.hasNext()) {
                    String docVersionId = okFileIter.next();
                    // Each file is added with its document version id and its report file name.
                    okFiles.addFile(docVersionId, okFilesMap.get(docVersionId));
                }
            }
        }

        // Code 100 covers missing content and failed exports, and code 102 covers report-name
        // clashes.
        this.handleErrorFilesInTask(executionOutput, this.acatErrorFiles, 100, "wferror.acatNotFound");
        this.handleErrorFilesInTask(executionOutput, this.duplicateReportName, 102, "wferror.duplicateExcelReportNameFound");
    }

    /**
     * Resolves each requested language against the document's languages first and the global set
     * second. For each set it tries code then description, and within each tries the lookup whose
     * result goes to the master list before the one whose result goes to the translation list. The
     * first match wins. Both maps are TreeMaps keyed by numeric language index, so results come
     * out in index order, not request order. A language requested twice, or reached by two names,
     * keeps one entry. For example, "FR | EN", with EN a master at index 1 and FR a translation at
     * index 3, yields master [EN] and translation [FR].
     */
    private TextContentLanguageSet getLanguageSequence(String[] languages, TextContentLanguageSet documentLanguageSet, TextContentLanguageSet allLanguageSet) {
        Map<Integer, TextContentLanguage> masterLang = new TreeMap<>();
        Map<Integer, TextContentLanguage> translationLang = new TreeMap<>();
        String[] languageArray = languages;
        int languageCount = languages.length;

        for (int languageIndex = 0; languageIndex < languageCount; ++languageIndex) {
            String requestedLanguage = languageArray[languageIndex];
            // Trimming tolerates stray spaces that the " | " split leaves behind.
            requestedLanguage = requestedLanguage.trim();
            TextContentLanguage foundLanguage = documentLanguageSet.getLanguageByCode(requestedLanguage, true);
            if (foundLanguage != null) {
                masterLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
            } else {
                foundLanguage = documentLanguageSet.getLanguageByCode(requestedLanguage, false);
                if (foundLanguage != null) {
                    translationLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
                } else {
                    foundLanguage = documentLanguageSet.getLanguageByDescription(requestedLanguage, true);
                    if (foundLanguage != null) {
                        masterLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
                    } else {
                        foundLanguage = documentLanguageSet.getLanguageByDescription(requestedLanguage, false);
                        if (foundLanguage != null) {
                            translationLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
                        } else {
                            // Not found among the document's languages; falls back to every
                            // language known to the system.
                            foundLanguage = allLanguageSet.getLanguageByCode(requestedLanguage, true);
                            if (foundLanguage != null) {
                                masterLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
                            } else {
                                foundLanguage = allLanguageSet.getLanguageByCode(requestedLanguage, false);
                                if (foundLanguage != null) {
                                    translationLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
                                } else {
                                    foundLanguage = allLanguageSet.getLanguageByDescription(requestedLanguage, true);
                                    if (foundLanguage != null) {
                                        masterLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
                                    } else {
                                        foundLanguage = allLanguageSet.getLanguageByDescription(requestedLanguage, false);
                                        if (foundLanguage != null) {
                                            translationLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        List<TextContentLanguage> master = new ArrayList<>(masterLang.values());
        List<TextContentLanguage> translation = new ArrayList<>(translationLang.values());
        // Null rather than an empty set when no requested language matched.
        if (master.size() <= 0 && translation.size() <= 0) {
            return null;
        } else {
            TextContentLanguageSet textContentLanguageSet = new TextContentLanguageSet();
            textContentLanguageSet.setMasterLanguages(master);
            textContentLanguageSet.setTranslationLanguages(translation);
            return textContentLanguageSet;
        }
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_ExcelExport";
    }
}
