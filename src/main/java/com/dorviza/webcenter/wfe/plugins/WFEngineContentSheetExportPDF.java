/*
 * For each input document version, renders a content sheet PDF with a chosen layout and language
 * selection, then stores it in the project as a new document or as a new version of a document
 * with the same name. executeAsync reads and checks the parameters, works out the target folder
 * and report name per document, skips name clashes and documents without referenced content, and
 * generates and uploads each PDF. processResults then turns the success map and the two error sets
 * into workflow outputs. outputSuccess, acatErrorFiles and duplicateReportName are instance fields
 * shared by both methods and cleared at the start of each run.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportLayoutSetup;
import com.dorviza.webcenter.src.root.ContentExcelReportTMBean;
import com.dorviza.webcenter.src.root.ContentLanguagesTM;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.ContentPdfReportTMBean;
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;

/**
 * Workflow node that exports the content sheet of each input document to a PDF report.
 */
public class WFEngineContentSheetExportPDF extends WFEngineContentAbstractTask implements IAsyncNodeTrait {

  /**
   * Parameter keys, listed in the same position order in getParameterKeys as the classes and types
   * returned by the two neighbouring methods.
   */
  private static final String wfPDFFileName = "pdf.filename";
  private static final String wfPDFOutputFolder = "pdf.foldername";
  private static final String wfPDFLayoutName = "pdf.layoutname";
  private static final String wfPDFLanguages = "pdf.languages";

  /**
   * Empty option list used as the parameter class of the layout key, whose type is declared as
   * "PDFLayoutNames".
   */
  private static final String sLayoutNameOptions[] = new String[] {};

  /**
   * Assigned from getContentMgrTMBean at the start of every run and used to look up referenced
   * content per document.
   */
  private ContentMgrTMBean contentMgrTMBean = null;

  /**
   * Maps each generated report version id to its file name with the ".pdf" extension, for the ok
   * output.
   */
  private Map<String, String> outputSuccess = new HashMap<String, String>();
  /**
   * Keyed by output name; only "wfoutput.ok" is ever put, and it points at outputSuccess itself,
   * so later additions to outputSuccess are visible here.
   */
  private Map<String, Map<String, String>> dataFiles = new HashMap<String, Map<String, String>>();

  // List to accumulate the files in error
  protected Set<String> acatErrorFiles = new HashSet<String>();
  /**
   * Input version ids skipped because an earlier input in the same run already produced a report
   * with the same base name.
   */
  protected Set<String> duplicateReportName = new HashSet<String>();

  /*--------------------------------------------------------------------------------------------------------------*\
   | Workflow Engine standard declarations
  \*--------------------------------------------------------------------------------------------------------------*/

  public String getType() {
    return "contentsheetexportpdf";
  }

  public String getIcon() {
    return "/workflow/images/Export_Content_Sheet_To_PDF.png";
  }

  public boolean isTransparent() {
    return false;
  }

  /**
   * Positions match getParameterKeys: file name, output folder (carrying "[root]"), languages,
   * then the layout options.
   */
  public Object[] getParameterClasses() {
    return new Object[] { "", "[root]", "", sLayoutNameOptions };
  }

  public String[] getParameterKeys() {
    return new String[] { wfPDFFileName, wfPDFOutputFolder, wfPDFLanguages, wfPDFLayoutName };
  }

  public String[] getParameterTypes() {
    return new String[] { "String", "String", "String", "PDFLayoutNames" };
  }

  public Object[] getWorkflowOutputs() {
    // Two outputs: the ok output and the shared error output, each paired with its number.
    final Object aResults[] = new Object[2];
    aResults[0] = new Object[] { "wfoutput.ok", Integer.valueOf(0) };
    aResults[1] = new Object[] { WFEngineConstants.sOutputError, Integer.valueOf(2) };
    return aResults;
  }

  /*--------------------------------------------------------------------------------------------------------------*\
   | Workflow Execution functions
  \*--------------------------------------------------------------------------------------------------------------*/

  @Override
  public void Execute(WF_TTaskExecution task) throws Exception {
    // Runs the whole export synchronously with no async trigger, then attaches the result to the
    // task and marks it consumed.
    WFExecutionOutput executionOutput = executeAsync(task, null);
    addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
  }

  @Override
  public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
    WFExecutionOutput executionOutput = new WFExecutionOutput();

    // Instance fields outlive a single call, so the per-run sets are emptied before any document
    // is processed.
    outputSuccess.clear();
    acatErrorFiles.clear();
    duplicateReportName.clear();

    contentMgrTMBean = getContentMgrTMBean();
    ContentExcelReportTMBean contentExcelTMBean = LocalBeanFinder.find(ContentExcelReportTMBean.class);
    Vector<String> files = iData.getFiles();
    Map<String, String> reportDocMap = new HashMap<String, String>();
    
    // An empty input fails the node before any parameter is read.
    if (files.isEmpty()) {
      throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
    }

    // Get parameters
    String pdfFileName = getRawParameter(task, wfPDFFileName);
    // The file name is read raw and is resolved separately for each document further down.
    String pdfFolder = (String) getParameter(task, wfPDFOutputFolder);
    String languageString = (String) getParameter(task, wfPDFLanguages);

    if (!StringUtils.checkForValue(pdfFileName)) {
      throw new WFEngineNodeExecutionException("wferror.noReportName");
    }

    // Read raw first to tell whether a layout was set at all. With layouts ["A","B"], a blank
    // value falls back to "A"; a resolved value of "C" is not in the list and fails with
    // noLayoutName.
    String layoutName = getRawParameter(task, wfPDFLayoutName);
    List<String> pdfLayoutNames = contentExcelTMBean.loadPDFLayoutNames();
    if (pdfLayoutNames.isEmpty()) {
      throw new WFEngineNodeExecutionException("wferror.noSetup");
    }
    if (!StringUtils.checkForValue(layoutName)) {
        layoutName = pdfLayoutNames.get(0);
    } else {
        layoutName = (String) getParameter(task, wfPDFLayoutName);
        if (!StringUtils.checkForValue(layoutName) || !pdfLayoutNames.contains(layoutName)) {
            throw new WFEngineNodeExecutionException("wferror.noLayoutName");
        }
    }

    // Splits on a bar with one whitespace character on each side: "EN | FR" gives ["EN","FR"],
    // while "EN|FR" stays a single entry.
    String[] languages = languageString.split("\\s\\|\\s");

    boolean proceedWithDocument = true;
    // Computed once from the parameter; replaced per document below when no folder was given.
    String folderId = getUploadFolderId(pdfFolder, getCurrentProjectID());

    ContentLanguagesTM contentLanguagesTMBean = LocalBeanFinder.find(ContentLanguagesTM.class);
    TextContentLanguageSet allLanguageSet = contentLanguagesTMBean.getAllLanguages();
    
    for (String docVersionId : files) {
      proceedWithDocument = true;
  
      // Without a folder, each report lands in the folder of its own input document; an input that
      // cannot be loaded in the current project throws and ends the run.
      if (!StringUtils.checkForValue(pdfFolder)) {
        // No folder specified, we need to group the input document to the same folder
        DocVersion newVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionId);
        ProjectDoc lProjectDoc = new ProjectDoc();
        ProjectDocDB lProjectDocDB = new ProjectDocDB();
        lProjectDocDB.load(getWebCenterContext(), getCurrentProjectID(), newVersion.getDocumentID(), lProjectDoc);
        if (!lProjectDoc.isLoaded()) {
          throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        }
        folderId = lProjectDoc.getFolderID();
      }

      // resolve the report file name (without extension):
      String newFileName = resolveFileSmartNamesAndOtherSmartnames(pdfFileName, iData.getFileName(docVersionId), docVersionId);
      // The extension is stripped so ".pdf" can be appended later: "report.pdf" becomes "report",
      // while ".pdf" leaves an empty base name and fails with noReportName.
      String origFileName = newFileName;
      
      String ext = FilenameUtils.getExtension(origFileName);
      if (StringUtils.checkForValue(ext)) {
        origFileName = FilenameUtils.removeExtension(origFileName);
        if (!StringUtils.checkForValue(origFileName)) {
          throw new WFEngineNodeExecutionException("wferror.noReportName");
        }
      }
      // reportDocMap maps a base name to the input version whose report was written in this
      // run. A later input that resolves to the same name is skipped and sent to the duplicate
      // error output instead of overwriting that report.
      String docIDForReport = reportDocMap.get(origFileName);
      boolean skipDoc = false;
      // The same version id listed again is not counted as a duplicate and gets its report
      // regenerated.
      if (docIDForReport != null) {
    	  if (!docVersionId.equals(docIDForReport)) {
    		  duplicateReportName.add(docVersionId);
    		  skipDoc = true;
    	  }
      }
      if (skipDoc)
    	  continue;
      // Languages defined on this document; they are searched before the full language list in
      // getLanguageSequence.
      TextContentLanguageSet languageSet = contentLanguagesTMBean.getDocumentLanguages("ADMIN",docVersionId);
      
      try {
        // A document with no referenced content goes to the error set and is not exported; an
        // exception from the lookup itself ends the whole run with acatNotFound.
        Map<String,DocumentReferenceContents> docRefMap = contentMgrTMBean.getReferencedContentLocal(docVersionId,null, false);    
        if (docRefMap == null || docRefMap.isEmpty()) {
          acatErrorFiles.add(docVersionId);
          proceedWithDocument = false;
        }
      }
      catch (Exception e) {
        throw new WFEngineNodeExecutionException("wferror.acatNotFound");
      }

      if (proceedWithDocument) {   
        try {
          // Generate the PDF report for the selected languages and layout:
          ContentPdfReportTMBean contentPdfTMBean = LocalBeanFinder.find(ContentPdfReportTMBean.class);
          ContentSheetReportLayoutSetup layoutSetup = contentExcelTMBean.getSetupLayout(layoutName);
          // The language sequence may be null when none of the requested languages matched.
          byte[] workBookByte = contentPdfTMBean.generatePdf("00001_0000000004", docVersionId, getLanguageSequence(languages, languageSet, allLanguageSet), layoutSetup);
          
          String docExt = "." + "pdf";
          
          String projId = getCurrentProjectID();
          // If the project already holds a document with this report name, a new version is
          // uploaded instead of adding a second document.
          String docVerId = getDocVerIDForName(projId, origFileName + docExt);
          String newDocVerId = null;
          if (null == docVerId) {
            newDocVerId = addDocumentToProject(workBookByte, origFileName, docExt, projId, folderId, "00001_0000000004", null);
          } else {
            // The PDF bytes are copied into a stream because the version upload takes a stream,
            // not a byte array.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(workBookByte.length);
            baos.write(workBookByte, 0, workBookByte.length);
            newDocVerId = uploadNewDocumentVersion(baos, docVerId, false, null, projId, docExt, null);
          }
          DocVersion newDocVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(newDocVerId);
          // View data is generated for the stored version, using its document type from the lookup
          // just above.
          generateDocViewData(newDocVerId, newDocVersion.getDocTypeID());
          // The base name is recorded only after a successful export, so if this document fails, a
          // later input with the same name can still produce the report.
          reportDocMap.put(origFileName, docVersionId);
          outputSuccess.put(newDocVerId, origFileName + docExt);
          dataFiles.put("wfoutput.ok", outputSuccess);
        }
        catch (WFEngineNodeExecutionException ex) {
          acatErrorFiles.add(docVersionId);
        }
      }
    }
    processResults(executionOutput, files);
    return executionOutput;
  }
  
  /**
   * Only the "wfoutput.ok" entry of dataFiles is read. An output token already attached under that
   * name is reused; otherwise a new one is created and attached only when there are successful
   * files. The two error sets then become error outputs with numbers 100 and 102.
   */
  private void processResults(WFExecutionOutput executionOutput, Vector<String> files) {
    for (String key : dataFiles.keySet()) {
      if (key.equals("wfoutput.ok")) {
        // Success output
        Map<String, String> okFilesMap = dataFiles.get(key);
        WFEngineTokenData okFiles = executionOutput.getFirstOutputData("wfoutput.ok");
        if (okFiles == null) {
          okFiles = new WFEngineTokenData(iData, true);
          if (!okFilesMap.isEmpty())
            executionOutput.addOutputData("wfoutput.ok", okFiles);
        }

        for (String docVersionId : okFilesMap.keySet()) {
          okFiles.addFile(docVersionId, okFilesMap.get(docVersionId));
        }
      }
    }
    // If there are any files in the error sets, create the error output data in the executionOutput
    handleErrorFilesInTask(executionOutput, acatErrorFiles, 100, "wferror.acatNotFound");
    handleErrorFilesInTask(executionOutput, duplicateReportName, 102, "wferror.duplicatePdfReportNameFound");
  }
  
  /**
   * Each requested entry is looked up in a fixed order: document languages by code as master, then
   * as translation, then by description as master and as translation, then the same four lookups
   * in all languages. The first hit wins; master hits go to masterLang, translation hits to
   * translationLang. Entries that match nothing are dropped without error.
   */
  private TextContentLanguageSet getLanguageSequence(String[] languages, TextContentLanguageSet documentLanguageSet, TextContentLanguageSet allLanguageSet) {
        
    // TreeMaps keyed by numeric language index, so the result follows index order, not request
    // order. For "FR | EN", with master languages EN at index 1 and FR at index 2, the result is
    // [EN, FR]; two hits with the same index keep the later one.
    Map<Integer, TextContentLanguage> masterLang = new TreeMap<>();
    Map<Integer, TextContentLanguage> translationLang = new TreeMap<>();
        
    for (String requestedLanguage : languages) {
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
          }
          else {
            foundLanguage = documentLanguageSet.getLanguageByDescription(requestedLanguage, false);
            if (foundLanguage != null) {
              translationLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
            } else {
              foundLanguage = allLanguageSet.getLanguageByCode(requestedLanguage, true);
              if (foundLanguage != null) {
                masterLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
              }
              else {
                foundLanguage = allLanguageSet.getLanguageByCode(requestedLanguage, false);
                if (foundLanguage != null) {
                  translationLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
                } else {
                  foundLanguage = allLanguageSet.getLanguageByDescription(requestedLanguage, true);
                  if (foundLanguage != null) {
                    masterLang.put(Integer.parseInt(foundLanguage.getLanguagIndex()), foundLanguage);
                  }
                  else {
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
    
    List<TextContentLanguage> master = new ArrayList<TextContentLanguage>(masterLang.values());
    List<TextContentLanguage> translation = new ArrayList<TextContentLanguage>(translationLang.values());
    
    // Returns null when nothing matched, rather than an empty set.
    if (master.size() > 0 || translation.size() > 0) {
      TextContentLanguageSet textContentLanguageSet = new TextContentLanguageSet();
      textContentLanguageSet.setMasterLanguages(master);
      textContentLanguageSet.setTranslationLanguages(translation);
      return textContentLanguageSet;
    }
    
    return null;
  }

  @Override
  public String getHelpTopic() {
    return "common/wc/reference/re_wc_Export_Content_Sheet_to_Pdf";
  }
}
