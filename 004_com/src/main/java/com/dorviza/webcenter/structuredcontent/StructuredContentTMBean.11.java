package com.dorviza.webcenter.structuredcontent;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationResolvedEvent;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipOutputStream;
import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bean-managed transactions: the container starts no transaction around these methods.
 */
@Stateless(name="StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {

    /**
     * Handed to the copy-local helper, which receives the context and this setup helper.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    @EJB
    EventBusBean eventBusBean;

    public FontoAnnotation saveFontoAnnotation(String userIdentity, FontoAnnotation annot, boolean doPermissionCheck) {
        return EjbSetup.withContext(ctx -> {
            // A null annotation is rejected together with a malformed doc version ID, before
            // authentication takes place.
            String docVersionId = annot != null ? annot.getDocVersionId() : null;
            if (annot == null || !IdGenerator.isIDFormat(docVersionId)) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "FontoAnnotation object or version ID of document this annotation is added to is not valid");
            }

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if(aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }

            Operator operator = AccessControlMgr.getInstance().getOperator(aco);

            ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();
            DocVersionView docVerView = projDocMgrDB.loadProjectDocVersionViewById(ctx, docVersionId);
            if (docVerView == null || !docVerView.getDocVersion().isLoaded()) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Docversion with id " + docVersionId + " not found");
            }
            DocVersion docVersion = docVerView.getDocVersion();
            // With doPermissionCheck false, only authentication is required and VIEW permission is
            // not checked.
            if (doPermissionCheck && !aco.authorizeDocVersionCombined(docVersion.getObjectID(), Permission.VIEW)) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Currently logged in user cannot see the document and thus also create/update its annotations");
            }

            // The first linked project is used. The ID stays empty when the doc version has no
            // project.
            String projectID = "";
            List<Project> projectList = docVerView.getProjectList();
            if (CollectionUtils.checkForValue(projectList) && projectList.get(0) != null) {
                projectID = projectList.get(0).getObjectID();
            }

            FontoAnnotationDB annotDB = new FontoAnnotationDB();
            // An object ID that is missing or malformed means the annotation is new. It gets the
            // next index and a fresh site-scoped ID, and an added event is sent.
            if (!IdGenerator.isIDFormat(annot.getObjectID())) {
                // must be new annotation: assign next annotation index, create new objectID - annotationID - and write to DB
                int nextAnnotIndex = getNextAnnotationIndex(userIdentity, docVersionId);
                annot.setIndex(nextAnnotIndex);
                String annotId = ctx.getIdGenerator().getNextSCAnnotationID(ctx.getSiteID());
                annotDB.insert(ctx, annotId, annot);

                eventBusBean.submitEvent(new StructuredContentAnnotationAddedEvent(ctx, operator, projectID, docVerView, annot));
            } else {
                // we have to check if there's already an existing annotation with the given annotationID
                List<FontoAnnotation> annotList = new ArrayList<FontoAnnotation>();
                // Looks the ID up across the document's versions up to this one. The first match
                // is taken as the annotation to update.
                annotDB.loadAnnotationByIDOfDocTillVersion(ctx, annot.getObjectID(), docVersion, annotList);
                if (annotList.size() == 0) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot find annotation to be updated");
                }
                FontoAnnotation annotToUpdate = annotList.get(0);
                // Updates are allowed only when the stored annotation was created in the same doc
                // version and by the same author, both compared case-insensitively. Anything else
                // is rejected below.
                if (annotToUpdate.getCreatedInDocVersionId().equalsIgnoreCase(annot.getCreatedInDocVersionId()) && annotToUpdate.getAuthor().getId().equalsIgnoreCase(annot.getAuthor().getId())) {
                    // we just update an existing annotation (by simply overwriting the values of the previous one)
                    annot.setRevisionId(annotToUpdate.getRevisionId());
                    annot.setIndex(annotToUpdate.getIndex());
                    annotDB.update(ctx, annot);

                    // event must be triggered only for certain actions during updating the annotation (e.g.: annotation was deleted)
                    DocumentEvent docEvent = null;
                    // At most one event is sent, with deleted taking priority over resolved, and
                    // resolved over changed. A save that archives and resolves at once reports
                    // only the deletion. A save with no user-visible change sends no event.
                    if (annot.isArchived() && !annotToUpdate.isArchived()) {        // annotation was deleted
                        docEvent = new StructuredContentAnnotationDeletedEvent(ctx, operator, projectID, docVerView, annot);
                    } else if (annot.isResolved() && !annotToUpdate.isResolved()) { // annotation was resolved
                        docEvent = new StructuredContentAnnotationResolvedEvent(ctx, operator, projectID, docVerView, annot);
                    } else if (annot.isChangedByUserComparedTo(annotToUpdate)) {
                        docEvent = new StructuredContentAnnotationChangedEvent(ctx, operator, projectID, docVerView, annotToUpdate, annot);
                    }
                    if (docEvent != null) {
                        eventBusBean.submitEvent(docEvent);
                    }
                } else {
                    // problem: the attempt to update the document annotation has a different 'Created_In_DocVer_ID' and/or 'Author_ID'!
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Attempt to update document annotation with different 'Created_In_DocVer_ID' and/or 'Author_ID'!");
                }
            }
            return annot;
        });
    }

    /**
     * Gives max existing reply index + 1, e.g. replies 1 and 3 give 4, and no replies give 1. A
     * null or unloaded annotation gives 0.
     */
    private int getNextAnnotationReplyIndex(FontoAnnotation annot) {
        int maxReplyIndex = 0;
        if (annot == null || !annot.isLoaded()) {
            return maxReplyIndex;
        }
        for (FontoAnnotationReply reply : annot.getReplies()) {
            if (reply.getIndex() > maxReplyIndex) {
                maxReplyIndex = reply.getIndex();
            }
        }
        return maxReplyIndex + 1; // next index should follow the highest existing index
    }

    public Pair<FontoAnnotation, FontoAnnotationReply> saveFontoAnnotationReply(String userIdentity, String annotID,
                                                                                String docVersionId, FontoAnnotationReply reply) {
        return EjbSetup.withContext(ctx -> {
            if (!IdGenerator.isIDFormat(annotID) || !IdGenerator.isIDFormat(docVersionId)) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "FontoAnnotation object or version ID of document this annotation is added to is not valid");
            }

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if(aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }

            Operator operator = AccessControlMgr.getInstance().getOperator(aco);

            ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();
            DocVersionView docVerView = projDocMgrDB.loadProjectDocVersionViewById(ctx, docVersionId);
            if (docVerView == null || !docVerView.getDocVersion().isLoaded()) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Docversion with id " + docVersionId + " not found");
            }
            DocVersion docVersion = docVerView.getDocVersion();
            // Unlike annotation saving, replies always require VIEW permission on the doc version.
            if (!aco.authorizeDocVersionCombined(docVersion.getObjectID(), Permission.VIEW)) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Currently logged in user cannot see the document and thus also create/update its annotations");
            }

            FontoAnnotationDB annotDB = new FontoAnnotationDB();
            FontoAnnotationVersionDB annotVerDB = new FontoAnnotationVersionDB();

            FontoAnnotation annotToUpdate = new FontoAnnotation();
            annotDB.loadAnnotationByIDForDocVersion(ctx, annotID, docVersionId, annotToUpdate);
            // An annotation not found for this doc version yields null instead of an exception.
            if (annotToUpdate.isLoaded()) {

                // we need the original annotation (before changing replies) for event handling
                FontoAnnotation origAnnotation = annotToUpdate.copy();
                Optional<FontoAnnotationReply> optReply = origAnnotation.findReplyByID(reply.getObjectID());

                // mark the former annotation content as deleted
                String annotVerId = annotToUpdate.getRevisionId();
                // The current annotation version is marked deleted before the new version with the
                // merged replies is inserted under a fresh version ID.
                annotVerDB.markAsDeleted(ctx, annotVerId);

                // only one reply was sent to be either added or changed
                Pair<FontoAnnotationReply, Boolean> updatedReplyPair = annotToUpdate.updateReplies(reply);
                FontoAnnotationReply updatedReply = updatedReplyPair.getLeft();
                boolean isNewReply = updatedReplyPair.getRight();
                if (isNewReply) {
                    // This runs after the reply has been merged into annotToUpdate, so the new
                    // reply's own current index is part of the maximum taken.
                    int nextReplyIndex = getNextAnnotationReplyIndex(annotToUpdate);
                    updatedReply.setIndex(nextReplyIndex);
                }

                // insert annotation version into DB under a new annotation version ID
                String newAnnotVerId = ctx.getIdGenerator().getNextSCAnnotationVersionID(ctx.getSiteID());
                // A reply without a valid ID takes the new annotation version ID. It is set before
                // the insert below, so the stored version already carries it.
                if (!IdGenerator.isIDFormat(updatedReply.getObjectID())) {
                    // must be new annotation reply: it gets the new annotation version ID as objectID
                    updatedReply.setObjectID(newAnnotVerId);
                }
                annotVerDB.insert(ctx, newAnnotVerId, annotToUpdate);

                String projectID = "";
                List<Project> projectList = docVerView.getProjectList();
                if (CollectionUtils.checkForValue(projectList) && projectList.get(0) != null) {
                    projectID = projectList.get(0).getObjectID();
                }

                // send different events for new, deleted and/or modified replies
                if (!isNewReply && optReply.isPresent()) {
                    if (updatedReply.isArchived() && !optReply.get().isArchived()) {
                        // annotation reply was deleted
                        eventBusBean.submitEvent(new StructuredContentAnnotationReplyDeletedEvent(ctx, operator, projectID, docVerView, origAnnotation, updatedReply));
                    } else {
                        eventBusBean.submitEvent(new StructuredContentAnnotationReplyChangedEvent(ctx, operator, projectID, docVerView, origAnnotation, optReply.get(), updatedReply));
                    }
                } else {
                    // new annotation reply
                    eventBusBean.submitEvent(new StructuredContentAnnotationReplyAddedEvent(ctx, operator, projectID, docVerView, origAnnotation, updatedReply));
                }
                return new Pair<>(annotToUpdate, updatedReply);
            } else {
                return null;
            }
        });
    }

    public Map<String, String> copyLocal(String userIdentity, List<String> fontoDocumentIdsToCopyLocal, ReadOnlyFontoEditorState fes,
                                         StructuredContentMgr.CopyLocalIntent intent) {
        return EjbSetup.withContext(ctx -> {
            StructuredContentCopyLocalHelper structuredContentDocOperationsTMBean = new StructuredContentCopyLocalHelper(userIdentity, fontoDocumentIdsToCopyLocal, fes, intent, ctx, _setupUtil);
            return structuredContentDocOperationsTMBean.copyLocal();
        });
    }

    public TempFile exportStructuredContent(String userIdentity, DocVersion docVersion) throws IOException {
        return EjbSetup.withContext((ctx, setup) -> {
            UserIdUtils.userIdCheck(userIdentity);
            TempFile zipFile = ctx.fileAPI().createTempDocVersionFile(docVersion.getObjectID(), ".zip");
            // The return happens inside try-with-resources, so the zip stream is closed and the
            // archive finished before the file goes back to the caller. Entry names are written as
            // UTF-8.
            try (ZipOutputStream zipStream = new ZipOutputStream(zipFile.openOutputStream(), StandardCharsets.UTF_8)) {
                downloadSCPackage(userIdentity, ctx, docVersion, true, zipStream, setup);
                return zipFile;
            }
        });
    }

    public TempFile exportStructuredContentLocal(DocVersion docVersion) throws IOException {
        return EjbSetup.withContext((ctx, setup) -> {
            TempFile zipFile = ctx.fileAPI().createTempDocVersionFile(docVersion.getObjectID(), ".zip");
            try (ZipOutputStream zipStream = new ZipOutputStream(zipFile.openOutputStream(), StandardCharsets.UTF_8)) {
                // No user identity and no setup are passed, so the local export skips the user
                // check done in exportStructuredContent.
                downloadSCPackage(null, ctx, docVersion, true, zipStream, null);
                return zipFile;
            }
        });
    }

    public Set<String> getDocVerIdsForHistory(DocVersion docVer) {
        // The set is filled inside the context by getSCReferenceDocVerIDs and then returned.
        Set<String> docVerIDSet = new HashSet<String>();
        return EjbSetup.withContext(ctx -> {
            getSCReferenceDocVerIDs(docVer, ctx, docVerIDSet);
            return docVerIDSet;
        });
    }

    public List<StructuredContentKey> getPossibleKeys(String userIdentity,
                                                      String fontoDocumentId,
                                                      ReadOnlyFontoEditorState readOnlyFES) {

        // Authentication happens before the context is opened, so an unauthenticated caller never
        // reaches withContext.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if(aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
        }

        return EjbSetup.withContext((ctx, setup) -> {
            // The doc version is resolved from the editor state for the given Fonto document ID.
            String docVersionID = readOnlyFES.getDocVersionId(fontoDocumentId);
            return StructuredContentKeyMapMgr.getAllKeys(ctx, setup, aco, docVersionID, readOnlyFES);
        });
    }

    // This method will read the corresponding property from the configuration files to check if the given properties should be
    // overwritten after the transformation to DOCX from the DITA format
    public void doPostProcessingForOutput(TempFile generatedOutput, DocVersion docVersion, AppContext ctx, String outputFormat) throws WebCenterRemoteException {
        try {
            Properties properties = readConfigFiles(outputFormat, ctx.getStructuredContentPluginDir());

            List<XWPFParagraph> headerParagraphs = new ArrayList<XWPFParagraph>();
            List<XWPFParagraph> footerParagraphs = new ArrayList<XWPFParagraph>();

            // Post-processing runs only when the property is exactly "true", which is
            // case-sensitive.
            if (StringUtils.checkForValue(properties.getProperty("doPostProcessing")) && properties.getProperty("doPostProcessing").equals("true")) {
                try (InputStream inStream = generatedOutput.openInputStream()) {
                    org.w3c.dom.Document xmlDoc = null;
                    RemoteFile ditaFile = ctx.fileAPI().getDocVersionFile(docVersion);
                    try (InputStream in = ditaFile.openInputStream()) {
                        xmlDoc = StructureContentFactory.convertToDOMDocument(in);
                    }
                    // If the DITA source cannot be turned into a DOM, the output is left as
                    // generated.
                    if (xmlDoc != null) {
                        try(XWPFDocument docx = new XWPFDocument(inStream)) {

                            XWPFHeaderFooterPolicy headerFooterPolicy = docx.getHeaderFooterPolicy();
                            // Only the default header and footer are processed. First-page and
                            // even-page headers and footers keep their placeholders.
                            if (headerFooterPolicy.getDefaultHeader() != null) {
                                headerParagraphs = docx.getHeaderFooterPolicy().getDefaultHeader().getListParagraph();
                            }
                            Map<String, String> metaDataMap = new HashMap<String, String>();
                            if (headerFooterPolicy.getDefaultFooter() != null) {
                                footerParagraphs = docx.getHeaderFooterPolicy().getDefaultFooter().getListParagraph();
                            }

                            NodeList prodInfo = xmlDoc.getElementsByTagName("prodname");
                            if (prodInfo != null && prodInfo.getLength() > 0) {
                                metaDataMap.put("prodname", prodInfo.item(0).getTextContent());
                            }
                            NodeList otherMetaNodes = xmlDoc.getElementsByTagName("othermeta");
                            if (otherMetaNodes != null) {
                                for (int i = 0; i < otherMetaNodes.getLength(); i++) {
                                    Node currentNode = otherMetaNodes.item(i);
                                    NamedNodeMap attributeList = currentNode.getAttributes();
                                    // An othermeta element lacking a name or content attribute
                                    // throws here. The catch below turns that into
                                    // DITA_POST_PROCESSING_ERROR.
                                    String metaDataName = attributeList.getNamedItem("name").getTextContent();
                                    String metaDataValue = attributeList.getNamedItem("content").getTextContent();
                                    // A later othermeta with the same name overwrites an earlier
                                    // one, including a "prodname" taken from the prodname element.
                                    metaDataMap.put(metaDataName, metaDataValue);
                                }

                                for (XWPFParagraph currentParagraph : headerParagraphs) {
                                    updateHeaderWithMetadata(currentParagraph, metaDataMap);
                                }

                                for (XWPFParagraph currentFooterParagraph : footerParagraphs) {
                                    updateHeaderWithMetadata(currentFooterParagraph, metaDataMap);
                                }
                                // Overwrites the generated output in place with the updated header
                                // and footer text.
                                try (OutputStream output = generatedOutput.openOutputStream()) {
                                    docx.write(output);
                                }
                            }
                        } catch (Exception e) {
                            throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_POST_PROCESSING_ERROR, "Check for missing images, unresolved keys, etc.");
                        }
                    }
                }
            }
        } catch (WebCenterRemoteException wrer) {
            throw wrer;
        } catch (Exception e) {
            throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_POST_PROCESSING_ERROR);
        }
    }

    // Enforces a field update in the generated DOCX output when the configuration asks for it
    public void doUpdateFieldsForOutput(TempFile generatedOutput, DocVersion docVersion, AppContext ctx, String outputFormat) throws WebCenterRemoteException {
        try {
            Properties properties = readConfigFiles(outputFormat, ctx.getStructuredContentPluginDir());
            if (StringUtils.checkForValue(properties.getProperty("doUpdateFields")) && properties.getProperty("doUpdateFields").equals("true")) {
                try (InputStream inStream = generatedOutput.openInputStream()) {
                    org.w3c.dom.Document xmlDoc = null;
                    RemoteFile ditaFile = ctx.fileAPI().getDocVersionFile(docVersion);
                    try (InputStream in = ditaFile.openInputStream()) {
                        xmlDoc = StructureContentFactory.convertToDOMDocument(in);
                    }
                    if (xmlDoc != null) {
                        // The parsed DITA only gates this step. When it is null, the fields are
                        // not forced to update.
                        try(XWPFDocument docx = new XWPFDocument(inStream)) {
                            docx.enforceUpdateFields();
                            try (OutputStream output = generatedOutput.openOutputStream()) {
                                docx.write(output);
                            }
                        } catch (Exception e) {
                            throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_UPDATE_FIELDS_ERROR);
                        }
                    }
                }
            }
        } catch (WebCenterRemoteException wrer) {
            throw wrer;
        } catch (Exception e) {
            throw new WebCenterRemoteException(StructuredContentErrorTags.DITA_UPDATE_FIELDS_ERROR);
        }
    }

    private void updateHeaderWithMetadata(XWPFParagraph currentParagraph, Map<String, String> metaDataMap) {

        List<XWPFRun> runList = currentParagraph.getRuns();
        for (int i = 0; i < runList.size(); i++) {
            XWPFRun currentRun = runList.get(i);
            String currentRunText = currentRun.getText(0);
            if (StringUtils.checkForValue(currentRunText)) {
                for (String metaDataName : metaDataMap.keySet()) {
                    // A plain substring match that can also hit a key inside a longer word. Only
                    // the bracketed form or the exact three-run split is actually rewritten.
                    if (currentRunText.contains(metaDataName)) {
                        String metaContent = metaDataMap.get(metaDataName);

                        if (currentRunText.contains("[" + metaDataName + "]")) {
                            // Replaces every bracketed occurrence in this run. currentRunText is
                            // reassigned, so later keys in the loop see the already replaced text.
                            // For example "[prodname] [rev]" with prodname "X" becomes "X [rev]"
                            // before "rev" is tried.
                            currentRunText = currentRunText.replace("[" + metaDataName + "]", metaContent);
                            currentRun.setText(currentRunText, 0);
                        } else {
                            // Handles a placeholder that Word split across three runs, e.g.
                            // "Version [", "prodname", "] 2". Only when this run is exactly the
                            // key and has a neighbour on both sides do the brackets get stripped
                            // from the neighbours and this run get the value, giving "Version ",
                            // value, " 2".
                            if (i>0 && i + 1 < runList.size() && currentRunText.equals(metaDataName)) {
                                XWPFRun previousRun = runList.get( i - 1 );
                                XWPFRun nextRun = runList.get( i + 1 );
                                String prevRunText  = previousRun.getText( 0 );
                                String nextRunText  = nextRun.getText( 0 );
                                if (prevRunText.endsWith("[") && nextRunText.startsWith("]")) {
                                    previousRun.setText(prevRunText.substring(0, prevRunText.length()-1), 0);
                                    nextRun.setText(nextRunText.substring(1, nextRunText.length()), 0);
                                    currentRun.setText(metaContent, 0);

                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
