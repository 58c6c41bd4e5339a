/*
 * Pushes structured content into an InDesign document version and checks the updated file back in
 * as a new version of the same document. Execution is asynchronous: executeAsync registers a
 * trigger named after the single input version and sends the apply-content request, and the
 * workflow later resumes through one of the two handleTrigger overloads, one for an error report
 * and one for an update result. The result handler uploads the returned file, relinks the assets
 * listed in the result to the new version and emits it on the ok output. Every branch of that
 * handler cleans the shared folder and removes the trigger.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.structuredcontent.StructuredContentTM;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import com.dorviza.webcenter.wfe.WFEngineMgrDB;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ICustomBootNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ITriggerHandlerTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class WFEngineInDesignExport extends WFEngineStructuredContentAbstractTask implements ICustomBootNodeTrait, IAsyncNodeTrait,
    ITriggerHandlerTrait.IIndesignErrorHandlerTrait, ITriggerHandlerTrait.IIndesignUpdateResultHandlerTrait {

  private final static String sIndcTargetLanguageMap = "indc.targetlanguages";
  private static final String sIndcIncludeEmptyElement = "indc.includeemptyelements";
  private static final String sIndcApplyRule = "indc.applyrule";
  /**
   * Check-in comment attached to every version uploaded by the result handler.
   */
  private static final String  sIndcUploadComment = "Updated by InDesign workflow";

  protected static final Logger sLogger = LogMgr.getLogger(WFEngineInDesignExport.class);

  protected EjbSetup _setupUtil = new EjbSetup();

  @Override
  public String getType() {
    return "indesigncontentsync";
  }

  @Override
  public String getIcon() {
    return "/workflow/images/AutomaticTask-Text-to-INDD.png";
  }

  /**
   * Default values, read together with getParameterKeys and getParameterTypes by index: include
   * empty elements defaults to true, apply rule to false, the language map and debug folder to
   * empty text, and always-on debug to false.
   */
  @Override
  public Object[] getParameterClasses() {
    return new Object[]{Boolean.TRUE, Boolean.FALSE, "", "", Boolean.FALSE};
  }

  @Override
  public String[] getParameterKeys() {
    return new String[]{sIndcIncludeEmptyElement, sIndcApplyRule, sIndcTargetLanguageMap, "scAbstractTaskInDesign.debugFolder",
        "scAbstractTaskInDesign.debugAlwaysOn"};
  }

  @Override
  public String[] getParameterTypes() {
    return new String[]{"Boolean", "Boolean", "MultiTextContentLanguageMap", "String", "Boolean"};
  }

  /**
   * Writes additional configuration values as DOM elements into the WF XML definition.
   */
  @Override
  public Map<String, Collection<org.w3c.dom.Element>> getParameterCustomData(Element root) {
    // Adds one keepLeftAligned element with text 1 for each of the three Boolean parameters
    // (include empty elements, always-on debug, apply rule); the language map and debug folder get
    // no custom data.
    java.util.Map<String, java.util.Collection<org.w3c.dom.Element>> customData = new HashMap<>();

    Element includeEmptyContent = root.getOwnerDocument().createElement("keepLeftAligned");
    includeEmptyContent.setTextContent("1");

    java.util.Collection<org.w3c.dom.Element> includeEmptyContentElements = new HashSet<>();
    includeEmptyContentElements.add(includeEmptyContent);
    customData.put(sIndcIncludeEmptyElement, includeEmptyContentElements);

    Element alwaysWriteDebug = root.getOwnerDocument().createElement("keepLeftAligned");
    alwaysWriteDebug.setTextContent("1");

    java.util.Collection<org.w3c.dom.Element> alwaysWriteDebugElements = new HashSet<>();
    alwaysWriteDebugElements.add(alwaysWriteDebug);
    customData.put("scAbstractTaskInDesign.debugAlwaysOn", alwaysWriteDebugElements);

    Element applyRule = root.getOwnerDocument().createElement("keepLeftAligned");
    applyRule.setTextContent("1");

    Collection<Element> applyRules = new HashSet<>();
    applyRules.add(applyRule);
    customData.put(sIndcApplyRule, applyRules);

    return customData;
  }

  @Override
  public void Execute(WF_TTaskExecution wftte) throws Exception {
    // executeAsync as shown always returns null, so nothing is recorded here; the output is
    // produced later when handleTrigger receives the InDesign result.
    WFExecutionOutput output = executeAsync(wftte, null);
    if (output != null) {
      addExecutionOutputToTaskAndSetConsumed(wftte, output);
    }
  }

  @Override
  public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
    if (iData.getFiles().isEmpty()) {
      throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
    }
    // The trigger name ties the pending export to its document version, so an input version id V
    // gives indesignexport.V. It is registered before the request that carries it is sent.
    String trigger = "indesignexport." + iData.getFiles().getFirst();
    addTrigger(trigger, task);
    updateInDesignTemplate(task, trigger);
    // Returning null leaves the task waiting; completion happens in handleTrigger.
    return null;
  }

  private void updateInDesignTemplate(WF_TTaskExecution task, String trigger) throws Exception {
    Vector<String> files = iData.getFiles();
    if (files.isEmpty()) {
      throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
    }
    // Exactly one input version is accepted; two or more abort the node with wferror.morePOA, and
    // later lookups read index 0.
    if (files.size() > 1) {
      throw new WFEngineNodeExecutionException("wferror.morePOA");
    }
    Object langMapObj = getParameter(task, sIndcTargetLanguageMap);
    Boolean includeEmptyElement = true;
    Object includeEmptyElementObj = getParameter(task, sIndcIncludeEmptyElement);
    if (includeEmptyElementObj != null) {
      // Parameters arrive as text, and Boolean.parseBoolean maps only a case-insensitive "true" to
      // true, so a value like "yes" becomes false. A missing parameter keeps the default of true
      // here, and false for applyRule below.
      includeEmptyElement = Boolean.parseBoolean((String) includeEmptyElementObj);
    }
    Boolean applyRule = false;
    Object applyRuleObj = getParameter(task, sIndcApplyRule);
    if (applyRuleObj != null) {
      applyRule = Boolean.parseBoolean((String) applyRuleObj);
    }

    Map<String, String> tempLanguageMap = new HashMap<>();
    // Any non-map value, such as the empty-string default, leaves the language map empty before it
    // is converted into language codes.
    if (langMapObj instanceof Map) {
      tempLanguageMap = (Map<String, String>) langMapObj;
    }
    MultiKeyedDualHashBidiMap<String, TextContentLanguage> langCodeMap = getStructuredContentTMBean().getLanguageCodeMap(tempLanguageMap);
    String docVersionID = files.get(0);
    inDesignTemplateServiceImpl(getWebCenterContext(), docVersionID, langCodeMap, includeEmptyElement,
        StructuredContentTM.InDesignOperation.APPLY_CONTENT, null, trigger, alwaysWriteDebugInfo(task), applyRule);
  }


  @Override
  public void handleBootTrigger(WF_TTaskExecution task) throws Exception {
    // On boot the request is re-sent with the task's first active trigger instead of registering a
    // new one, so the pending trigger keeps its name.
    updateInDesignTemplate(task, task.getActTriggers()[0]);
  }

  private String uploadNewDocumentVersion(DocVersion docVersion, TempFile updatedINDDFile, String uploadComment) throws Exception {
    // Now upload the new INDD document version
    Document document = getDocumentMgrTMBean().findByIdLocal(docVersion.getDocumentID());
    // The new file keeps the existing document's name and document type, and the check-in targets
    // the same document in the current project.
    BackendDocArchive archive = generateDocArchive(document.getName(), updatedINDDFile.getFileName(), docVersion.getDocTypeID(), updatedINDDFile);

    String newDocVersionId = checkInArchiveToProject(archive, document.getObjectID(), false, uploadComment, getCurrentProjectID(), docVersion);

    // A returned value that is not in ID format means nothing was checked in, so the node fails
    // before view data is generated.
    if (!IdGenerator.isIDFormat(newDocVersionId)) {
      throw new WFEngineNodeExecutionException("wferror.nodocumentuploaded");
    }

    generateDocViewData(newDocVersionId, docVersion.getDocTypeID());

    return newDocVersionId;
  }

  @Override
  public String getHelpTopic() {
    return "common/wc/reference/re_wc_ApplyInDesignContent";
  }

  @Override
  public List<String> loadWFsToReconsider(AppContext ctx) throws Exception {
    // Each pending async operation of this node type yields its third triplet element, and those
    // values are returned as the workflows to reconsider.
    return new WFEngineMgrDB().getAsyncOperationToReconsider(ctx, getType()).stream()
                              .map(Triplet::getC)
                              .toList();
  }

  @Override
  public Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution task, String trigger,
                                                   WFEngineStructuredContentAbstractTask.InDesignError data) throws Exception {
    // The trigger is removed before throwing so the failed export no longer waits for a result.
    removeTrigger(trigger, task);
    throw new WebCenterRemoteException(data.tag(), data.message());
  }

  @Override
  public Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution task, String trigger, StructuredContentTMBean.InDesignUpdateResult data)
      throws Exception {
    WFExecutionOutput executionOutput = new WFExecutionOutput();

    handleInDesignScriptDebug(task, data);

    // An error message in the result skips the upload entirely and ends in the last branch.
    if (!StringUtils.checkForValue(data.getErrorMessage())) {
      TempFile updatedINDDFile = data.getResultFile();
      List<String> docVerIdsToUpdate = data.getDocVerIdsToUpdate();
      // When the result file is missing, the shared folder is cleaned up and the trigger is
      // removed.
      if (updatedINDDFile.exists()) {
        // The new version is uploaded against the original input version, and its document is then
        // loaded to name the output file.
        DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(iData.getFiles().get(0));
        String newDocVersionID = uploadNewDocumentVersion(docVersion, updatedINDDFile, sIndcUploadComment);
        DocVersion newVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(newDocVersionID);
        Document newDocument = getDocumentMgrTMBean().findByIdLocal(newVersion.getDocumentID());
        // Document versions listed in the result are relinked to the newly uploaded version.
        getStructuredContentTMBean().resetLinkedAsset(getWebCenterContext(), docVerIdsToUpdate, newVersion);

        // The output token is built from the incoming data plus the new version and sent on the
        // wfoutput.ok path.
        WFEngineTokenData outData = new WFEngineTokenData(iData, true);
        outData.addFile(newDocVersionID, newDocument.getName());
        executionOutput.addOutputData("wfoutput.ok", outData);

        // Cleanup and trigger removal run only after the upload and relinking succeed; an
        // exception thrown by those steps leaves the shared folder and the trigger in place.
        cleanupSharedFolder(data);

        removeTrigger(trigger, task);
        return Optional.of(executionOutput);
      } else {
        cleanupSharedFolder(data);
        removeTrigger(trigger, task);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not find output file in expected location");
      }
    } else {
      cleanupSharedFolder(data);
      removeTrigger(trigger, task);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, data.getErrorMessage());
    }
  }

}
