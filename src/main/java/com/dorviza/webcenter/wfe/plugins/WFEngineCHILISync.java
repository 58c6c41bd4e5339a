/*
 * For each input document version on the workflow token, reads the CHILI document XML and builds a
 * list of variable matches from the version's attributes: plain values, dates, rich text,
 * referenced PCM text content and referenced graphics. The changed XML is saved into a clone of
 * the CHILI document, and the clone is uploaded as a new version. executeAsync drives the per-file
 * loop, fed by putNewCHILIVariableValues and the reference-property helpers, and it hands the
 * upload to uploadCHILIDocumentAsNewVersion. Skipped or failed files are sorted into five instance
 * sets, which are reset at each run and reported as task errors with codes 99 to 103; new versions
 * go to the "wfoutput.ok" output.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.utl.mime.Base64;
import com.dorviza.webcenter.chili.CHILIAPIUtil;
import com.dorviza.webcenter.chili.CHILIAPIUtil.CHILIVariable;
import com.dorviza.webcenter.chili.CHILIAPIUtil.CHILIVariableMatch;
import com.dorviza.webcenter.chili.CHILIConst;
import com.dorviza.webcenter.chili.ChiliRestUtil;
import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filewriter.CheckinWriterBean;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ChiliMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentConstants;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import org.apache.poi.util.IOUtils;

public class WFEngineCHILISync extends WFEngineContentAbstractTask implements IAsyncNodeTrait {
    private static final Logger            sLogger     = LogMgr.getLogger(WFEngineCHILISync.class);
    /**
     * Outcome sets, one per skip reason, recreated at the start of every executeAsync call and
     * turned into task errors at its end. Each path that gives up on a file adds it to exactly one
     * set and then continues at once, so a failing input version lands in a single set per run.
     */
    protected Set<String> nonCHILIFiles;
    protected Set<String> failedToSyncFiles;
    protected Set<String> lockedFiles;
    protected Set<String> nonLocaleMapFiles;
    protected Set<String> noChange;

    /**
     * Synchronous entry point: runs the same path as the async trigger, with a null trigger, then
     * passes the output to addExecutionOutputToTaskAndSetConsumed.
     */
    public void Execute(WF_TTaskExecution task) throws Exception {
        WFExecutionOutput executionOutput = executeAsync(task,null);
        addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
    }

    /**
     * Synchronizes WebCenter attributes and PCM content into the CHILI variables and uploads the result as new document version
     */    
    public WFExecutionOutput executeAsync(WF_TTaskExecution task,String asyncTrigger) throws Exception {
        WFExecutionOutput executionOutput = new WFExecutionOutput();
        nonCHILIFiles = new HashSet();
        failedToSyncFiles = new HashSet();
        lockedFiles = new HashSet();
        nonLocaleMapFiles = new HashSet();
        noChange = new HashSet();
        String projectID = this.getCurrentProjectID();
        // One formatter and calendar are shared by every date attribute of every file in this run;
        // dates render as month/day/year in the default time zone.
        SimpleDateFormat  formatter    = new SimpleDateFormat("MM/dd/yyyy");
        Calendar            cal       = Calendar.getInstance();
        // Built from iData; only versions that were synced and uploaded are added to it below, and
        // it becomes the ok output.
        WFEngineTokenData outdata = new WFEngineTokenData(iData, true);
        Vector<String> inputDocVersionIds = iData.getFiles();
        // An empty input list fails the whole node rather than producing an empty output.
        if (inputDocVersionIds.isEmpty() ) 
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        
        TextContentLanguageSet textContentLanguageSet = null;
        // The language set is loaded once per run. A failure is only logged and leaves the set
        // null, which later marks any file that needs per-language sync as missing its locale
        // mapping.
        if(isPCMEnabled()) {
            try{
                textContentLanguageSet = getContentlanguagesTMBean().getAllLanguages();
            }
            catch(WebCenterRemoteException e) {
                sLogger.log(Level.WARNING, "Error while trying to load the PCM language lists", e);
            }
        }
        for (String inputDocVersionId : inputDocVersionIds) {
            try {
                // The CHILI id and setup are resolved before the CHILI-file check, so an exception
                // here sends the file to failedToSyncFiles through the catch below.
                String chiliId = this.getCHILIBean().getChiliId(getWebCenterContext(), inputDocVersionId);
                ChiliSetup setup = this.getCHILIMgrTMBean().loadChiliSetupLocal(getWebCenterContext(), chiliId);
                boolean isTrimText = setup.getSyncTrimText();    
                if (!isCHILIFile(inputDocVersionId)) {
                    sLogger.log(Level.SEVERE, "This is not a CHILI file");
                    nonCHILIFiles.add(inputDocVersionId);
                    continue;
                }
                
                
                DocVersion chiliDocVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(inputDocVersionId);
                //load latest docversion 
                String docID = chiliDocVersion.getDocumentID();
                // Only the latest version of a document may be synced; an older input version is
                // counted as failed, not as a non-CHILI file.
                DocVersion lastDocVersion = getDocumentMgrTMBean().loadLatestVersionLocal(docID);
                if (lastDocVersion == null
                        || (inputDocVersionId != null && !lastDocVersion.getObjectID().equals(inputDocVersionId) )) {
                    sLogger.log(Level.SEVERE,"New version of CHILI file not loaded");
                    failedToSyncFiles.add(inputDocVersionId);
                    continue;
                }

                //check the lock state of the document
                Document document = getDocumentMgrTMBean().findByIdLocal(docID);
                boolean isDocLocked = document.isDocLocked();
                // Checked against the fixed identifier also used for checkout and content loading
                // below.
                boolean isDocLockedByCurrentUser = document.isDocLockedByUser("00001_0000000004");
                //skip the file if the doc is locked by another user
                if (isDocLocked && !isDocLockedByCurrentUser) {
                    sLogger.log(Level.SEVERE, "This CHILI file locked by other user");
                    lockedFiles.add(inputDocVersionId);
                    continue;
                }
                
                
          
                //get CHILIProperties for XML
                String xml = getCHILIBean().getDocumentXml(getWebCenterContext(), inputDocVersionId);
                // Every lookup into this map lower-cases the name first, so variable matching
                // depends on the map's keys being lower case.
                HashMap<String,CHILIVariable> chiliHashMap = CHILIAPIUtil.getChiliVariables(xml);
            
                Vector<DocVerAttrValue> sourceDocVerAttrValues = getDocumentMgrTMBean().loadAttributeByCategoryLocal(chiliDocVersion.getDocumentID(), chiliDocVersion.getObjectID());
                // Locale mapping comes from the version's own attributes, falling back to
                // project-level attributes only when the version gives none.
                Map<String,String> localeInfoMaps = ContentUtil.initLocaleInfoMapAttr(sourceDocVerAttrValues);
                if (localeInfoMaps.isEmpty()) {
                    Vector<ProjectAttribute> projectAttributeList = getProjectTMBean().loadAttributeByCategoryLocal(projectID,null);
                    localeInfoMaps = ContentUtil.initLocaleInfoMapAttr(projectAttributeList);
                }
                
                // Set when a per-language reference cannot be mapped; it stops both the reference
                // loop and the attribute loop, and the file is then skipped.
                boolean localeMappingMissing = false;
                List<CHILIVariableMatch> matches = new ArrayList();
                // Each attribute falls into one of three branches: empty values add nothing,
                // document references feed text or image variables, and any other attribute fills
                // the variable whose name matches the attribute name.
                for (DocVerAttrValue sourceDocVerAttrValue : sourceDocVerAttrValues) {                
                    if (sourceDocVerAttrValue.isEmptyValue(true)) {                   
                        //nothing to be done
                    } else if (sourceDocVerAttrValue.getAttribute().isDocReferenceType()) {
                        //put content into new newResource
                        Vector<DocumentReferenceAttributeView> sourceDocRefs = sourceDocVerAttrValue.getDocReferences();
                        // A reference attribute without references moves on to the next attribute.
                        if (null == sourceDocRefs)
                            continue;

                        for (DocumentReferenceAttributeView sourceDocRef : sourceDocRefs) {
                            DocVersion docVersion = this.getDocumentMgrTMBean().findDocVersionByIdLocal(sourceDocRef.getDocVersionID());
                            //update text content into CHILI
                            if(isTextContentFile(sourceDocRef.getDocVersionID()) && isPCMEnabled()) {
                                
                                String newCHILIVariableName = getArtworkVariableValue(sourceDocRef);
                                if (newCHILIVariableName != null && !newCHILIVariableName.trim().isEmpty() ) {
                                    
                                    ContentRequest contentRequest = new ContentRequest(sourceDocRef.getDocVersionID(),getDocumentProject(sourceDocRef.getDocVersionID()));
                                    Content content = this.getContentMgrTMBean().getContentLocal("00001_0000000004", contentRequest);
                                    List<TextContentElement> textContentElementList = ((TextContent)content).getElements();
                                    
                                    String newCHILIVariableValue = null;
                                    // Takes the first element with non-blank text. If the named
                                    // variable is absent from the document, the loop never breaks,
                                    // the value stays null and no match is added.
                                    for(TextContentElement textContentElement: textContentElementList) {
                                        
                                        String tempStr = textContentElement.getTextData().getTextDataString();
                                        
                                        if(tempStr != null && !tempStr.trim().isEmpty() && chiliHashMap.containsKey(newCHILIVariableName.toLowerCase())) {
                                            newCHILIVariableValue = ContentUtil.getChiliText(content, textContentElement, isTrimText, chiliHashMap.get(newCHILIVariableName.toLowerCase()).getVariableType());
                                            break;
                                        }
                                        
                                    }                            
                                    if(newCHILIVariableValue != null ) {
                                        
                                        CHILIVariable chiliVariable = chiliHashMap.get(newCHILIVariableName.toLowerCase());
                                        if(chiliVariable!=null) {
                                            CHILIVariableMatch match = new CHILIVariableMatch(chiliVariable, newCHILIVariableName, newCHILIVariableValue,"", false);
                                            matches.add(match);
                                        }
                                        
                                    }                            
                                }
                                else {
                                    // Either source missing makes every per-language name
                                    // unresolvable. This break leaves only the reference loop; the
                                    // check after it leaves the attribute loop.
                                    if (localeInfoMaps.isEmpty() || textContentLanguageSet == null) {
                                        localeMappingMissing = true;
                                        break;
                                    }
                                    ContentRequest contentRequest = new ContentRequest(sourceDocRef.getDocVersionID(),getDocumentProject(sourceDocRef.getDocVersionID()));
                                    Content content = getContentMgrTMBean().getContentLocal("00001_0000000004", contentRequest);
                                    String instanceID = getInstanceSequence(sourceDocRef);
                                    List<TextContentElement> textContentElementList = ((TextContent)content).getElements();
                                    // The method appends to the same list and returns it, so the
                                    // reassignment keeps the matches from earlier references.
                                    matches = putNewCHILIVariableValues(chiliHashMap, instanceID,
                                            localeInfoMaps, textContentLanguageSet, content, textContentElementList, matches, isTrimText);                         
                                }
                                
                            }
                            else {
                                if (DocTypeIdUtils.isGraphics(docVersion.getDocTypeID())) {
                                    String imgDocVersionID = sourceDocRef.getDocVersionID();
                                    byte[] fileContent = null;
                                    // try-with-resources closes the stream even if reading fails;
                                    // a read error ends the file in the outer catch as failed.
                                    try (InputStream is = getWebCenterContext().fileAPI().getDocVersionFile(docVersion).openInputStream()) {
                                        fileContent = IOUtils.toByteArray(is);
                                    }
                                    // An empty image is skipped by moving on to the next
                                    // reference, so no resource XML or match is built for it.
                                    if (fileContent == null || fileContent.length == 0) {
                                        //skip empty image files
                                        continue;
                                    }
                                    // Image bytes travel Base64-encoded inside the resource XML
                                    // that becomes the variable's new value.
                                    String encodedString = Base64.encodeBytes(fileContent);
                                    //create new Image Resource in CHILI
                                    String newName = sourceDocRef.getDocumentName();
                                    String folder = ChiliRestUtil.getFolderName(imgDocVersionID);
                                    String newResourceXml = CHILIAPIUtil.getNewResourceXML(getWebCenterContext(), chiliId, newName, folder, encodedString);
                                
                                    String newCHILIVariableName = getArtworkVariableValue(sourceDocRef);
                                    // The image fills only the variable named by the reference's
                                    // CHILI variable property, and only if that variable exists in
                                    // the document.
                                    if (StringUtils.checkForValue(newCHILIVariableName)) {
                                        CHILIVariable chiliVariable = chiliHashMap.get(newCHILIVariableName.toLowerCase());
                                        if(null != chiliVariable){
                                            CHILIVariableMatch match = new CHILIVariableMatch(chiliVariable, newCHILIVariableName, newResourceXml, "",false);
                                            matches.add(match);
                                        }
                                    }
                                }
                            }
                        }
                        
                        if (localeMappingMissing)
                            break;
                        
                    } else {//attributes Values    
                        String newCHILIVariableValue = sourceDocVerAttrValue.getValueAsString();
                        String newCHILIVariableName = sourceDocVerAttrValue.getAttribute().getName();
                        if(sourceDocVerAttrValue.getAttribute().isDateAttributeType()) {
                            // Date values are stored as epoch milliseconds; for example "86400000"
                            // becomes 01/02/1970 in a UTC zone. A non-numeric value throws
                            // NumberFormatException, and the whole file lands in
                            // failedToSyncFiles.
                            long milliSeconds = Long.parseLong(newCHILIVariableValue);
                            cal.setTimeInMillis(milliSeconds);
                            newCHILIVariableValue = formatter.format(cal.getTime());
                        } else if (sourceDocVerAttrValue.getAttribute().isRichTextAttributeType()) {
                            // Rich text is flattened before use, because the value goes into a
                            // CHILI variable as simple text.
                            newCHILIVariableValue = ContentUtil.convertRichToSimpleText(newCHILIVariableValue);
                        }
                        // The trim setting comes from the CHILI setup loaded for this document and
                        // applies to attribute values as well as PCM text.
                        if(isTrimText) {
                            newCHILIVariableValue = newCHILIVariableValue.trim();
                        }
                        // Attributes with no variable of the same name (ignoring case) are
                        // silently ignored.
                        CHILIVariable chiliVariable = chiliHashMap.get(newCHILIVariableName.toLowerCase());
                        if(null != chiliVariable){
                            CHILIVariableMatch match = new CHILIVariableMatch(chiliVariable, newCHILIVariableName, newCHILIVariableValue, "",false);
                            matches.add(match);
                        }
                    }//ATTRIBUTE DOCREF ENDS                
                }
                
                // A file with unmappable per-language content is skipped as a whole, even if other
                // matches were found.
                if (localeMappingMissing) {
                    sLogger.log(Level.SEVERE, "Local mapping not found");
                    nonLocaleMapFiles.add(inputDocVersionId);
                    continue;
                }
                
                
                String modifieldXml = CHILIAPIUtil.getModifiedChiliVariablesXml(xml, matches);
                // Unchanged documents, whether null or the "<nochanges/>" marker in any letter
                // case, are filtered out before checkout, so no checkout or new version happens
                // for them.
                if (modifieldXml == null || modifieldXml.equalsIgnoreCase("<nochanges/>")) {
                    sLogger.log(Level.SEVERE, "No change made for this CHILI file");
                    noChange.add(inputDocVersionId);
                    continue;
                }
                // Checkout is attempted only on an unlocked document; a checkout error sends the
                // file to failedToSyncFiles and leaves the document unchanged.
                if (!isDocLocked) {
                    
                    try {
                        getDocumentMgrTMBean().checkoutLocal(docID, "00001_0000000004");
                    } catch (WebCenterRemoteException remEx) {
                        sLogger.log(Level.SEVERE, "Failed -", remEx);
                        failedToSyncFiles.add(inputDocVersionId);
                        continue;
                    }
                }
                
                getCHILIBean().cloneCHILIDocLocal(inputDocVersionId, false);
                // The call with true gives the name of the saved clone; when it returns null, the
                // name is derived from the input version id by CHILIConst.
                String saveCloneCHILIResourceName
                        = getCHILIBean().cloneCHILIDocLocal(inputDocVersionId, true);
                if (saveCloneCHILIResourceName == null)
                    saveCloneCHILIResourceName = CHILIConst.getSaveCloneCHILIDocumentName(inputDocVersionId);

                // The clone's resource id is found by name, and the modified XML is written into
                // it under the "Documents" resource type. The upload below reads the package of
                // this clone, so this save must come first.
                String resourceID = this.getCHILIBean().
                        getDocumentIDByName(getWebCenterContext(), chiliId, saveCloneCHILIResourceName, true);
                CHILIAPIUtil.resourceItemSave(getWebCenterContext(), chiliId,
                        "Documents", resourceID, modifieldXml);

                String newDocVersionID = uploadCHILIDocumentAsNewVersion(
                        saveCloneCHILIResourceName, document, chiliDocVersion);
                // The new version keeps the input file's name on the output token.
                outdata.addFile(newDocVersionID, iData.getFileName(inputDocVersionId));
               
            } 
            catch (Exception ex) {
                sLogger.log(Level.SEVERE, "Failed - ", ex);
                failedToSyncFiles.add(inputDocVersionId); 
            }
        }//for end
        
        //result
        if (!nonCHILIFiles.isEmpty()) {
            handleErrorFilesInTask(executionOutput, nonCHILIFiles, 99, "chili.invalidInputFile");
        }
        
        if (!failedToSyncFiles.isEmpty()) {
            handleErrorFilesInTask(executionOutput, failedToSyncFiles, 100, "chili.failedToSync");
        }
        
        if (!lockedFiles.isEmpty()) {
            handleErrorFilesInTask(executionOutput, lockedFiles, 101, "chili.lockedByAnotherUser");
        } 
        
        if (!nonLocaleMapFiles.isEmpty()) {
            handleErrorFilesInTask(executionOutput, nonLocaleMapFiles, 102, "chili.localeMapNotFound");
        } 
        
        if (!noChange.isEmpty()) {
            handleErrorFilesInTask(executionOutput, noChange, 103, "chili.noChanges");
        }        
        
        // The ok output is added only when at least one file was synced, so a run where every file
        // failed produces only error entries.
        if (!outdata.getFiles().isEmpty())
            executionOutput.addOutputData("wfoutput.ok", outdata);

        return executionOutput;
    }
    
    /**
     * Fetches the saved clone's package from its URL through CheckinWriterBean and checks the
     * bytes in as a new ".chp" version of the document, under the current project with a fixed
     * version comment.
     */
    private String uploadCHILIDocumentAsNewVersion(String saveCloneCHILIResourceName, Document document, DocVersion chiliDocVersion) throws NamingException, Exception{
        String fileUrl = getCHILIBean().getDocumentPackageUrl(saveCloneCHILIResourceName);
        Vector<String> projectIDs = new Vector<String>();
        projectIDs.add(getCurrentProjectID());
        CheckinWriterBean checkinWriter = LocalBeanFinder.find(CheckinWriterBean.class);
        byte[] fileBytes = checkinWriter.getBytesFromURL(fileUrl);
        
        String comment = "New version created by 'Sync CHILI Variables' workflow";
        return uploadNewDocumentVersion(fileBytes, document.getName(), document.getObjectID(),  ".chp", false, comment, getCurrentProjectID());
    }
    
    /**
     * For each element, looks up the language by the element's code, then the locale id by the
     * language descriptor or, failing that, by the language code. It builds the variable name as
     * element type + "_L" + locale + "_I" + instance; for type "Headline", locale "3" and instance
     * "2" that is "Headline_L3_I2", matched as "headline_l3_i2". Elements whose language or locale
     * is unknown, or whose variable is absent, are skipped. Matches are appended to the passed
     * list, which is also returned.
     */
    public List<CHILIVariableMatch> putNewCHILIVariableValues(HashMap<String,CHILIVariable> chiliHashMap, String instanceID,
            Map<String,String> localeInfoMaps, TextContentLanguageSet textContentLanguageSet, Content content,
            List<TextContentElement> textContentElementList,List<CHILIVariableMatch> matches, boolean isTrimText
    ) throws Exception {
        for(TextContentElement textContentElement: textContentElementList) {
            
            TextContentLanguage language = textContentLanguageSet.getLanguageByCode(textContentElement.getLanguage());
            
            if(language != null && (localeInfoMaps.get(language.getDescriptor()) != null || localeInfoMaps.get(language.getLanguageCode()) != null)) {
                String localeID = null;
                if(localeInfoMaps.get(language.getDescriptor()) != null) {
                    localeID = localeInfoMaps.get(language.getDescriptor());
                }
                else {
                    localeID = localeInfoMaps.get(language.getLanguageCode());
                }
                // If the reference has no instance property, instanceID is null and the name ends
                // in "_Inull", which matches only a variable of that exact name.
                String newCHILIVariableName = content.getElementType() + "_L" + localeID + "_I" + instanceID;
                if(chiliHashMap.get(newCHILIVariableName.toLowerCase()) != null) {
                    String newCHILIVariableValue = ContentUtil.getChiliText(content, textContentElement, isTrimText, chiliHashMap.get(newCHILIVariableName.toLowerCase()).getVariableType());
                    CHILIVariableMatch match = new CHILIVariableMatch(chiliHashMap.get(newCHILIVariableName.toLowerCase()), newCHILIVariableName, newCHILIVariableValue,"", false);
                    matches.add(match);
                }

            }
            
        }
        return matches;
    }
    
    
    private ChiliMgrTMBean getCHILIMgrTMBean() {
        return LocalBeanFinder.find(ChiliMgrTMBean.class);
    }

    /** The CHILI variable a reference fills, as set on the reference (ARTWORK_VARIABLE). */
    private String getArtworkVariableValue(DocumentReferenceAttributeView docRef) {
        return getDocRefPropertyValue(docRef, TextContentConstants.CHILI_VARIABLE);
    }

    /** The instance number of a reference (INSTANCE_SEQUENCE), used in per-language names. */
    private String getInstanceSequence(DocumentReferenceAttributeView docRef) {
        return getDocRefPropertyValue(docRef, TextContentConstants.INSTANCE_SEQUENCE);
    }

    /**
     * Returns the value of the first property whose attribute name equals the given name, ignoring
     * case, or null when none does.
     */
    private static String getDocRefPropertyValue(DocumentReferenceAttributeView docRef, String name) {
        for (DocumentRefAttrProperty property : docRef.getDocRefProperties()) {
            if (name.equalsIgnoreCase(property.getAttribute().getName()))
                return property.getValueAsString();
        }
        return null;
    }

    /**
     * The node is offered only while CHILI support is enabled.
     */
    public boolean isEnabled() {
        return isChiliEnabled();
    }

    public boolean isTransparent() {
        return false;
    }

    /**
     * Type key that identifies this node.
     */
    public String getType() {
        return "syncChiliVariables";
    }
    
    public String getIcon() {
        return "/workflow/images/Sync_CHILI_PCM.png";
    }
    public String getHelpTopic() {
        return "common/wc/concept/co_wc_UsingErrorHandlerNode";    }
}
