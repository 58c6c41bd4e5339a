/*
 * Applies a batch of edit deltas from the render framework to documents and their versions. It
 * creates documents by upload, by copy from a source version, by download from a DAM link or from
 * a template, and it checks in new versions. It also saves names, descriptions, version comments,
 * attributes, content perspectives, project links and moves, and text content. preCheck runs first
 * and fills the instance maps, which the three hooks from getSaveSteps read later. Creation may
 * run on a thread pool that shares these concurrent maps, and failures are recorded per delta in
 * SaveFeedback.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.PasswordRecheckCallScope;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filewriter.CheckinWriterBean;
import com.dorviza.webcenter.filewriter.DocWriterBean;
import com.dorviza.webcenter.filewriter.DocumentThumbnailWriter;
import com.dorviza.webcenter.filewriter.WriterBeanUtil;
import com.dorviza.webcenter.functional.exceptions.ThrowingConsumer;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.multithreading.WCRThreadContext;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.CallerOrigin;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.RenderFWExecutionParams;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.impl.document.pcm.PCMDocRefUpdater;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionMgr;
import com.dorviza.webcenter.src.dam.DAMProviderTM;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocTypeAutonamingDB;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.usecases.dto.ParentType;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.save.ContentSaveAction;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * A stateful bean keeps the maps filled by preCheck alive for the later save hooks of the same
 * conversation, until the 30 minute timeout or release. Because transactions are bean-managed, no
 * container transaction is opened around these methods, and transaction handling is left to the
 * beans and database classes they call.
 */
@Stateful
@StatefulTimeout(value = 30, unit = TimeUnit.MINUTES)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DPDocVersionDeltaSaver extends DPBaseDeltaSaver {

    private static final Logger log = LogMgr.getLogger(DPDocVersionDeltaSaver.class);

    /**
     * This is the profile option that sets the pool size in createDocumentsMultiThreaded; when the
     * option is not set, the pool uses 2 threads.
     */
    private static final String WC_DASHBOARD_OPERATION_THREAD_COUNT = "WC_DASHBOARD_OPERATION_THREAD_COUNT";

    /**
     * Holds documents keyed by real document id. preCheck fills it from document deltas, and a
     * check-in in saveDocVersionsChanges adds a freshly reloaded document. saveDocumentChanges
     * edits these objects and saves only those that report themselves modified.
     */
    private final Map<String, Document> documentIdToDocument = new ConcurrentHashMap<>();
    /**
     * Keys are real version ids, except after a check-in, when the new version is stored under the
     * decoded uid string of the new-version delta. That way, later steps looking up the delta's id
     * find the new version rather than the replaced one.
     */
    private final Map<String, DocVersion> docVersionIdToDocVersion = new ConcurrentHashMap<>();
    /**
     * Holds source versions for copy-style creations, loaded once per sourceid in preCheck.
     * createDocument returns null for a creation whose source is not here, because preCheck has
     * already reported that failure.
     */
    private final Map<String, DocVersionView> sourceIdToDocVersionView = new ConcurrentHashMap<>();
    /**
     * Holds placeholder views for DAM creations. Each holds only a Document carrying the name,
     * description and encoded thumbnail URL taken from the creation id. createDocument reads the
     * description and thumbnail URL from it.
     */
    private final Map<String, DocVersionView> externalIdToDocVersionView = new ConcurrentHashMap<>();
    /**
     * Maps a creation id, which is the JSON temp object id of a new version, to the doc type id
     * that preCheck resolved from the source, the template or the file name.
     */
    private final Map<String, String> creationIdToDocTypeId = new ConcurrentHashMap<>();
    /**
     * Holds the autonaming settings per creation id. createDocument passes them on so that their
     * category can serve as a fallback attribute category.
     */
    private final Map<String, DocTypeAutonaming> creationIdToDocTypeSettings = new ConcurrentHashMap<>();
    /**
     * Holds the template per creation id. The left side is the template version view, and the
     * right side is a folder name that createDocument uses when the creation data names no target
     * folder.
     */
    private final Map<String, Pair<DocVersionView, String>> creationIdToTemplateDoc = new ConcurrentHashMap<>();
    /**
     * Caches projects per project id, filled by preCheck and createDocument, so the template
     * library type is read without reloading the project for every creation in the same project.
     */
    private final Map<String, Project> projectIdToProject = new ConcurrentHashMap<>();
    /**
     * Holds the version ids created in this save by createDocument. The final save loop in
     * saveDocVersionsChanges passes membership as the flag to documentMgrTMBean.save.
     */
    private final Set<String> docVersionIdIsNewlyCreatedDoc = ConcurrentHashMap.newKeySet();
    private final DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);

    /**
     * Runs each pool task in createDocumentsMultiThreaded under the user session with its own
     * request id, and supplies the AppContext that the task uses on its worker thread.
     */
    @Inject
    private WCRThreadContext threadContext;

    /**
     * A delta on the "versions" field asks for a check-in of a new version. Its data holds a uid
     * whose decoded id is JSON with docVersionId, context, originalFileName and the approval
     * options. A delta with no field is never treated as a new-version delta.
     */
    private boolean isNewVersionDelta(DPDeltaSaver.Delta delta) {
        return delta.field != null && delta.field.getFieldId().equals("versions");
    }

    /**
     * Applies name and description deltas only to documents that preCheck already loaded, and
     * skips deltas for any other id. It then saves every cached document that reports a
     * modification. A save failure is attached to all deltas of that document id, and the loop
     * goes on with the next document.
     */
    private void saveDocumentChanges(AppContext ctx, String userSessionId, DeltasCollection deltas, SaveFeedback feedback, SearchTimingInfo timings) {
        for (Delta delta : deltas.toList()) {
            String documentId = delta.objectId;
            Document document = documentIdToDocument.get(documentId);
            if (document == null) {
                continue;
            }
            SearchField field = delta.field;
            if ("db_description".equals(field.getFieldId())) {
                // When several description deltas target the same document, only the last one is
                // applied, so the latest edit in the batch wins.
                if (!deltas.isLastOnObjectField(delta)) {
                    continue;
                }
                document.setDescription(delta.get("value"));
            } else if ("db_name".equals(field.getFieldId())) {
                if (deltas.isLastOnObjectField(delta)) {
                    document.setName(delta.get("value"));
                }
            }
        }

        timings.startTimer("saveDocumentChanges - saving changes");

        // This loops over the whole cache rather than over the deltas, so a document reloaded
        // after a check-in is saved here too, but only if it reports a modification.
        for (String docId : documentIdToDocument.keySet()) {
            Document document = documentIdToDocument.get(docId);
            if (document != null && document.isModified()) {
                try {
                    documentMgrTMBean.save(userSessionId, document);
                } catch (WebCenterRemoteException e) {
                    log.log(Level.SEVERE, "Failed to save document " + docId, e);
                    // A remote exception keeps its own error tag. Any other exception is reported
                    // with the generic IO tag, and in both cases the issue is attached to every
                    // delta on this document.
                    feedback.addIssue(e.getTag(), deltas.filter(x -> x.objectId.equals(docId)).toDeltaIds());
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to save document " + docId, e);
                    feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.filter(x -> x.objectId.equals(docId)).toDeltaIds());
                }
            }
        }

        timings.stopTimer("saveDocumentChanges - saving changes");

    }

    /**
     * Works in ordered phases. It batch-loads the referenced versions, then loads folder
     * permissions for check-ins, then attribute lists for attribute deltas. It then applies each
     * delta, resolves document-reference attributes, saves every cached version, and finally
     * applies db_projects link and move deltas. If the batch load fails, all deltas are flagged
     * and the method returns before any later phase.
     */
    private void saveDocVersionsChanges(AppContext ctx, String userSessionId, DeltasCollection deltas, SaveFeedback feedback, SearchTimingInfo timings,
            RenderFWExecutionParams renderFWExecutionParams) {
        // The FetchHandler collects the loads queued in the loop below and runs them together in
        // loadAllAndGet. returnValue gathers the errors bubbled up from each queued load.
        FetchHandler fh = new FetchHandler();
        FetchResult<Void> returnValue = FetchResult.nop();

        ViewerTMBean viewerTMBean = LocalBeanFinder.find(ViewerTMBean.class);
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
        ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();
        Map<String, Vector<DocVerAttrValue>> docVersionIdToAttributesList = new HashMap<>();
        Set<String> docVersionsWithAttributeChanges = new HashSet<>();
        Set<String> docVersionIdsWithAttibutesToload = new HashSet<>();
        Map<String, Permission> docIdToFolderPermission = new HashMap<>();

        timings.startTimer("saveDocVersionsChanges - Loading data");
        for (Delta delta : deltas.toList()) {
            // For an ordinary version delta the object id is the version to load. For a
            // new-version delta it is the version being replaced, taken from docVersionId inside
            // the decoded uid JSON, because the check-in needs that version's document id.
            String tmpDocVerId = delta.objectType == RFDataObjectTypeEnum.DOCVERSIONS ? delta.objectId : null;
            if (delta.data.has("uid") && isNewVersionDelta(delta)) {
                String id = TypedIdEncoding.extractId(delta.data.getString("uid"));
                JSONObject idJson = new JSONObject(id);
                tmpDocVerId = idJson.has("docVersionId") ? TypedIdEncoding.extractId(idJson.optString("docVersionId")) : tmpDocVerId;
            }
            // This is an effectively final copy of the id so that the load callback lambda can
            // capture it.
            String docVerId = tmpDocVerId;
            // Only real ids are loaded. Temporary creation ids fail isIDFormat and are skipped,
            // since versions created in this save come in through other paths.
            if (IdGenerator.isIDFormat(docVerId)) {
                // The consume callback runs later, when fh loads the batch. A version that is
                // missing or not loaded flags only this delta, and other versions still load.
                docVersionDB.load(fh, ctx, docVerId).errorsBubbleTo(returnValue).consume(docVersion -> {
                    if (docVersion != null && docVersion.isLoaded()) {
                        docVersionIdToDocVersion.put(docVerId, docVersion);
                    } else {
                        log.log(Level.SEVERE, "Failed to load the docVersion " + docVerId);
                        feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
                    }
                });
                // Attribute deltas need the version's current attribute list. The list is loaded
                // after the batch, once the version's document id and category are known.
                if (delta.field != null && SearchFieldGroupTag.ATTRIBUTE.equals(delta.field.getFieldTag())) {
                    docVersionIdsWithAttibutesToload.add(docVerId);
                }
            }
        }
        try {
            // If any queued load throws, every delta in this call is flagged and nothing is saved.
            // Loads that already succeeded stay in the shared cache.
            fh.loadAllAndGet(returnValue);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load document versions" + deltas.toObjectIds(), e);
            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.toDeltaIds());
            return;
        }
        timings.stopTimer("saveDocVersionsChanges - Loading data");
        timings.startTimer("saveDocVersionsChanges - Loading permissions");

        // For each check-in delta, this finds the folder of the document in the target project and
        // reads the user's folder permission. The permission is stored per document id and checked
        // in the apply phase.
        for (Delta delta : deltas.toList()) {
            if (delta.data.has("uid") && isNewVersionDelta(delta)) {
                String id = TypedIdEncoding.extractId(delta.data.getString("uid"));
                JSONObject idJson = new JSONObject(id);
                String oldDocVersionId = TypedIdEncoding.extractId(idJson.getString("docVersionId"));
                String encodedProjectId = idJson.optString("context");
                // A temporary project id created earlier in the same save is mapped to its real id
                // by lookupActualProjectId.
                String projectId = lookupActualProjectId(encodedProjectId, feedback);

                // If the replaced version failed to load, oldDocVersion is null. The following
                // getDocumentID call then throws, the catch flags this delta, and no permission is
                // stored for it.
                DocVersion oldDocVersion = docVersionIdToDocVersion.get(oldDocVersionId);
                EjbSetup ejbSetup = new EjbSetup();
                try {
                    ProjectDoc projDocInfo = new ProjectDoc();
                    projDocMgrDB.loadByProjectIdAndDocId(ctx, projectId, oldDocVersion.getDocumentID(), projDocInfo);
                    AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userSessionId);
                    Permission perm = ejbSetup.getFolderPermission(aco, projectId, projDocInfo.getFolderID());
                    docIdToFolderPermission.put(oldDocVersion.getDocumentID(), perm);
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to load permissions for updating document version  " + oldDocVersionId, e);
                    feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
                }
            }
        }

        timings.stopTimer("saveDocVersionsChanges - Loading permissions");
        timings.startTimer("saveDocVersionsChanges - Loading attributes");

        // Loads the attribute list of the version's attribute category for every version that has
        // an attribute delta. A failure flags only that version's attribute deltas, and its other
        // deltas still apply.
        for (String docVerId : docVersionIdsWithAttibutesToload) {
            DocVersion docVersion = docVersionIdToDocVersion.get(docVerId);
            if (docVersion != null) {
                try {
                    Vector<DocVerAttrValue> list = docVerAttrMgrDB.loadAttributesByCategory(ctx, docVersion.getDocumentID(), docVerId,
                            docVersion.getAttributeCategoryID());
                    docVersionIdToAttributesList.put(docVerId, list);
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to load attributes for docVersion " + docVerId, e);
                    feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                            deltas.filter(x -> x.objectId.equals(docVerId) && SearchFieldGroupTag.ATTRIBUTE.equals(x.field.getFieldTag())).toDeltaIds());
                }
            }
        }
        timings.stopTimer("saveDocVersionsChanges - Loading attributes");

        for (Delta delta : deltas.toList()) {
            // docVersionId starts as the object id of a version delta, or null for other object
            // types. A successful check-in replaces it with the uid id, so the rest of the loop
            // body targets the new version.
            String docVersionId = delta.objectType == RFDataObjectTypeEnum.DOCVERSIONS ? delta.objectId : null;
            if (delta.data.has("uid") && isNewVersionDelta(delta)) {
                // New version of document
                String id = TypedIdEncoding.extractId(delta.data.getString("uid"));
                JSONObject idJson = new JSONObject(id);
                String oldDocVersionId = TypedIdEncoding.extractId(idJson.getString("docVersionId"));
                String originalDocName = idJson.optString("originalFileName");
                String versionComment = idJson.optString("versionComment");
                boolean isStartApproval = idJson.optBoolean("startApproval");
                Long apprDueDate = idJson.optLong("approvalDueDate");
                // optLong returns 0 when the key is absent, so only a positive epoch-millisecond
                // value becomes an approval due date. Zero or a negative value means none.
                Timestamp approvalDueDate = apprDueDate > 0 ? new Timestamp(apprDueDate) : null;
                String encodedProjectId = idJson.optString("context");
                String projectId = lookupActualProjectId(encodedProjectId, feedback);
                String instantUploadId = idJson.optString("uploadid");

                DocVersion oldDocVersion = docVersionIdToDocVersion.get(oldDocVersionId);
                // The replaced version failed to load, and that failure was already reported in
                // the load phase, so the delta is skipped.
                if (oldDocVersion == null) {
                    continue;
                }
                String docID = oldDocVersion.getDocumentID();
                Permission perm = docIdToFolderPermission.get(oldDocVersion.getDocumentID());
                // A missing permission means the permission phase failed for this document and
                // already reported it.
                if (perm == null) {
                    continue;
                }
                // A check-in needs the check-in right on the folder. Without it, an issue naming
                // the document is raised and no new version is created.
                if (!perm.isCheckin()) {
                    feedback.addIssue(
                            DocumentErrorTags.DOCUMENT_NO_UPDATE_PERMISSION.parameterize(documentIdToDocument.get(docID).getName()),
                            delta.deltaId);
                    continue;
                } else {
                    // The writer is closed by try-with-resources. The calls must go in order:
                    // open, then setDocProperties, then getResult, which returns the new version
                    // id and takes the optional approval due date.
                    try (CheckinWriterBean checkinWriter = LocalBeanFinder.find(CheckinWriterBean.class)) {
                        Vector<String> projectIDs = new Vector<>();
                        String extensionToAdd = "";
                        projectIDs.add(projectId);
                        // The check-in is registered for just the one project named in the uid
                        // context.
                        checkinWriter.open(userSessionId, docID, versionComment, projectIDs, isStartApproval, false, false, instantUploadId);
                        String targetDocTypeId = null;
                        UploadDocProperties uploadProps = new UploadDocProperties(originalDocName, originalDocName);
                        // For versions of this one doc type id, the target doc type is derived
                        // from the uploaded file name, so the new version can take a different
                        // type. For any other type, targetDocTypeId stays null.
                        if ("00001_0000000021".equals(oldDocVersion.getDocTypeID())) {
                            targetDocTypeId = DocTypeIdUtils.getDocTypeId(ctx, originalDocName);
                            extensionToAdd = FileUtils.getFileExtension(originalDocName);
                        }
                        uploadProps.setTargetDocTypeId(targetDocTypeId);
                        checkinWriter.setDocProperties(userSessionId, uploadProps);
                        String newDocVersionId = checkinWriter.getResult(approvalDueDate);
                        DocVersion newDocVersion = new DocVersion();
                        docVersionDB.load(ctx, newDocVersionId, newDocVersion);
                        // The new version is cached under the decoded uid string, not under its
                        // real id. docVersionId is set to the same string so that later branches
                        // of this loop and the final save loop reach it.
                        docVersionIdToDocVersion.put(id, newDocVersion);
                        docVersionId = id;
                        Document doc = new Document();
                        // The document is reloaded after the check-in and cached, so the later
                        // saveDocumentChanges call works on the latest stored state.
                        new DocumentDB().load(ctx, docID, doc);
                        documentIdToDocument.put(docID, doc);
                        viewerTMBean.generateDocViewData(ctx, newDocVersionId, newDocVersion.getDocTypeID());
                        // Maps the client's uid id to the real new version id so the caller can
                        // replace its temporary reference.
                        feedback.registerCreatedItem(RFDataObjectTypeEnum.DOCVERSIONS, id, newDocVersionId);
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "Failed to update docVersion with id " + oldDocVersionId, e);
                        feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
                    }
                }
            }
            // Deltas on other object types, and versions that failed to load or check in, stop
            // here.
            DocVersion docVersion = docVersionId != null ? docVersionIdToDocVersion.get(docVersionId) : null;

            if (docVersion == null) {
                continue;
            }
            SearchField field = delta.field;
            if (field != null && SearchFieldGroupTag.ATTRIBUTE.equals(field.getFieldTag())) {
                Vector<DocVerAttrValue> attributes = getAttributesForDocVersionId(ctx, feedback, docVerAttrMgrDB, docVersionIdToAttributesList, delta,
                        docVersionId);
                if (attributes != null) {
                    // For document references we must disregard this delta,
                    // otherwise we keep reverting document attribute values to
                    // what the user selected.
                    if (setAttributeValueForOneDeltaOnlyIfNotDocRef(deltas, delta, attributes, feedback)) {
                        docVersionsWithAttributeChanges.add(docVersionId);
                    }
                }
            } else if (field != null && "db_versioncomment".equals(field.getFieldId())) {
                // Only the last version comment delta per version is applied.
                if (!deltas.isLastOnObjectField(delta)) {
                    continue;
                }
                docVersion.setComments(delta.get("value"));
            } else if (field != null && "content_perspective".equals(field.getFieldId())) {
                // Writes the JSON text as UTF-8 over the existing perspective named "CE_JSON" of
                // this version. If the version has no such perspective, an issue is raised and no
                // file is created.
                if (deltas.isLastOnObjectField(delta)) {
                    try {
                        String json = delta.data.getString("content_perspective_json");
                        byte[] jsonBytes = json.getBytes(StandardCharsets.UTF_8);

                        PerspectiveDB perspectiveDB = new PerspectiveDB();
                        Perspective perspective = new Perspective();
                        boolean found = perspectiveDB.findByVersionIdAndName(ctx, docVersionId, "CE_JSON", perspective);
                        if (found) {
                            RemoteFile remoteFile = ctx.fileAPI().getPerspectiveFile(perspective);
                            try (OutputStream os = remoteFile.openOutputStream()) {
                                os.write(jsonBytes);
                            }
                        } else {
                            log.log(Level.SEVERE, "Content perspective file not found for docVersion " + docVersionId);
                            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
                        }
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "Failed to save content perspective for docVersion " + docVersionId, e);
                        feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
                    }
                }
            }
        }

        // setAttributeValuesForDocRef uses this callback to fetch attribute lists of versions that
        // reference deltas point at, including versions not loaded above. Such versions are loaded
        // and cached here, together with their attributes, so the save loop later writes them. The
        // callback returns null when loading fails.
        FetchAttributesCallback fetchAttributesCallback = new FetchAttributesCallback() {
            @Override
            public Collection<? extends BaseAttrValue> getAttributesForObjectId(String docVersionId) {
                if (!docVersionIdToDocVersion.containsKey(docVersionId)) {
                    // If we currently don't have docVersion's document in
                    // cache, load it first
                    DocVersion docVersion = new DocVersion();
                    try {
                        docVersionDB.load(ctx, docVersionId, docVersion);

                        if (docVersion == null || !docVersion.isLoaded()) {
                            log.log(Level.SEVERE, "Failed to load the docVersion " + docVersionId);
                            return null;
                        }
                        Vector<DocVerAttrValue> attributesForDocumentVersion = docVerAttrMgrDB.loadAttributesByCategory(ctx,
                                docVersion.getDocumentID(), docVersionId, docVersion.getAttributeCategoryID());
                        docVersionIdToAttributesList.put(docVersionId, attributesForDocumentVersion);
                        docVersionIdToDocVersion.put(docVersionId, docVersion);
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "Failed to load document for docVersionId " + docVersionId, e);
                        return null;
                    }
                }
                // The delta is passed as null, so a load failure inside
                // getAttributesForDocVersionId is reported under the NO_DELTA_ID marker instead of
                // a real delta id.
                return getAttributesForDocVersionId(ctx, feedback, docVerAttrMgrDB, docVersionIdToAttributesList, null, docVersionId);
            }

            @Override
            public ParentType getParentType() {
                return ParentType.DOC_VERSION;
            }
        };
        // Returns the ids of versions whose reference attributes changed. They join the
        // attribute-change set so their lists are written in the save loop.
        LinkedList<String> documentVersionIdsWithChangedChildDocumentReferences = setAttributeValuesForDocRef(deltas, fetchAttributesCallback, feedback,
                timings, ctx);

        docVersionsWithAttributeChanges.addAll(documentVersionIdsWithChangedChildDocumentReferences);

        timings.startTimer("saveDocVersionsChanges - saving changes");
        // Every cached version is saved, including ones loaded only to read a document id. The
        // newly-created flag comes from createDocument running earlier in this same bean instance.
        for (String docVerId : docVersionIdToDocVersion.keySet()) {
            DocVersion docVersion = docVersionIdToDocVersion.get(docVerId);
            if (docVersion != null) {
                // The in-memory attribute list replaces the version's list only when a delta
                // actually changed it. Other versions keep their attributes as loaded.
                if (docVersionsWithAttributeChanges.contains(docVerId)) {
                    // When updating attributes, we are 100% sure the attribute
                    // was
                    // modified
                    docVersion.setAttributeList(docVersionIdToAttributesList.get(docVerId));
                }
                try {
                    documentMgrTMBean.save(userSessionId, docVersion, docVersionIdIsNewlyCreatedDoc.contains(docVerId));
                } catch (WebCenterRemoteException e) {
                    log.log(Level.SEVERE, "Failed to save docVersion " + docVerId, e);
                    feedback.addIssue(e.getTag(), deltas.filter(x -> x.objectId.equals(docVerId)).toDeltaIds());
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to save docVersion " + docVerId, e);
                    feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.filter(x -> x.objectId.equals(docVerId)).toDeltaIds());
                }
            }
        }

        // docversions deltas on db_projects - should be executed after the
        // previous docversion save process (create + update)
        deltas.filter(delta -> delta.field.getFieldId().equals("db_projects")).toList().forEach(delta -> {
            try {
                saveDocVersionChangesForDBProjectDelta(ctx, delta, feedback, userSessionId, renderFWExecutionParams);
            } catch (WebCenterRemoteException e) {
                log.log(Level.SEVERE, () -> e.getTag().getDefaultMessage() + e.getMessage());
                feedback.addIssue(e.getTag(), e.getMessage(), delta.deltaId);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to parse changes to db_projects field of docVersion");
                feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
            }
        });

        timings.stopTimer("saveDocVersionsChanges - saving changes");
    }

    /**
     * The "op" value selects the action: "add" links the document to another project and "replace"
     * moves it. Any other value is logged and ignored, while a missing op makes getString throw,
     * and the caller reports a generic issue.
     */
    private void saveDocVersionChangesForDBProjectDelta(AppContext ctx, Delta delta, SaveFeedback feedback, String userSessionId,
            RenderFWExecutionParams renderFWExecutionParams) throws SQLException {

        if (delta.data == null) {
            log.log(Level.WARNING, "found a delta for DocVersions for db_projects field, but without a op field, ignoring!" + delta);
            return;
        }

        String op = delta.data.getString("op");
        switch (op) {
            case "add":
                saveDocVersionChangesForAddDBProjectDelta(ctx, delta, feedback, userSessionId, renderFWExecutionParams);
                break;
            case "replace":
                saveDocVersionChangesForReplaceDBProjectDelta(ctx, delta, feedback, userSessionId, renderFWExecutionParams);
                break;
            default:
                log.log(Level.WARNING,
                        "found a delta for DocVersions for db_projects field, but without a supported action, ignoring!" + delta);
        }

    }

    /**
     * Links the document of the cached version into the target project, inside the folder named
     * targetFolder if that project has it. A missing named folder is an error only when the caller
     * is a workflow node; otherwise the link is made without a folder.
     */
    private void saveDocVersionChangesForAddDBProjectDelta(AppContext ctx, Delta delta, SaveFeedback feedback, String userSessionId,
            RenderFWExecutionParams renderFWExecutionParams) throws SQLException {
        String folderName = delta.data.getString("targetFolder");
        String encodedProjectId = delta.data.getString("project");
        String toProjectId = lookupActualProjectId(encodedProjectId, feedback);
        // The version must already be cached by saveDocVersionsChanges, because its document id is
        // read from it.
        String documentId = docVersionIdToDocVersion.get(delta.objectId).getDocumentID();

        Folder folder = new FolderDB().loadByFolderNameAndProject(ctx, folderName, toProjectId).orElse(null);
        if (StringUtils.checkForValue(folderName) && folder == null && renderFWExecutionParams.getCallerOrigin() == CallerOrigin.WORFKLOW_NODE) {    // if workflow get error
            feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED_INVALID_FOLDER, delta.deltaId);
            return;
        }
        String folderObjectId = folder != null ? folder.getObjectID() : null;
        Operator operator = AccessControlMgr.getInstance().getOperator(userSessionId);
        documentMgrTMBean.linkDocToProjectLocal(toProjectId, folderObjectId, documentId, delta.objectId, operator, null);
    }

    /**
     * Moves the document from the project in "fromproject" to the target project, using the same
     * folder rules as the add case. Unlike the target project, the source project id is used as
     * given and is not mapped through lookupActualProjectId.
     */
    private void saveDocVersionChangesForReplaceDBProjectDelta(AppContext ctx, Delta delta, SaveFeedback feedback, String userSessionId,
            RenderFWExecutionParams renderFWExecutionParams) throws SQLException {
        String encodedProjectId = delta.data.getString("project");
        String toProjectId = lookupActualProjectId(encodedProjectId, feedback);
        String folderName = delta.data.getString("targetFolder");
        String documentId = docVersionIdToDocVersion.get(delta.objectId).getDocumentID();
        Folder folder = new FolderDB().loadByFolderNameAndProject(ctx, folderName, toProjectId).orElse(null);
        if (StringUtils.checkForValue(folderName) && folder == null && renderFWExecutionParams.getCallerOrigin() == CallerOrigin.WORFKLOW_NODE) {    // if workflow get error
            feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED_INVALID_FOLDER, delta.deltaId);
            return;
        }
        String folderObjectId = folder != null ? folder.getObjectID() : null;
        String fromProjectId = delta.data.getString("fromproject");
        documentMgrTMBean.moveDocFromProjectToProject(userSessionId, fromProjectId, toProjectId, folderObjectId, documentId);
    }

    /**
     * Returns the cached attribute list for a version id. For an id that is not a real id and not
     * yet cached, such as the uid string of a check-in, it first maps the id to the created
     * version through feedback. It then loads that version's attributes and caches them under the
     * original id. Real ids are only looked up here, never loaded.
     */
    private Vector<DocVerAttrValue> getAttributesForDocVersionId(AppContext ctx, SaveFeedback feedback, DocVerAttrMgrDB docVerAttrMgrDB,
            Map<String, Vector<DocVerAttrValue>> docVersionIdToAttributesList, Delta delta, String docVersionId) {
        if (!IdGenerator.isIDFormat(docVersionId) && !docVersionIdToAttributesList.containsKey(docVersionId)) {
            // If we currently don't have docVersion's document in cache, load
            // it first
            DocVersion docVersion = docVersionIdToDocVersion.get(docVersionId);
            // The id is encoded as a typed version id, because getNewWebcenterId looks up the
            // pairs registered through registerCreatedItem.
            String encodedDocVersionId = TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, docVersionId);
            String newDocVersionId = feedback.getNewWebcenterId(encodedDocVersionId);
            try {
                Vector<DocVerAttrValue> list = docVerAttrMgrDB.loadAttributesByCategory(ctx, docVersion.getDocumentID(), newDocVersionId,
                        docVersion.getAttributeCategoryID());
                docVersionIdToAttributesList.put(docVersionId, list);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to load attributes for docVersion " + newDocVersionId, e);
                feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta != null ? delta.deltaId : "NO_DELTA_ID");
            }
        }
        return docVersionIdToAttributesList.get(docVersionId);
    }

    /**
     * Sends every db_pcm_data delta to the content manager in one bulk call, together with the
     * password recheck scope. Each result carries the original version id, the possibly new
     * version id and any errors. After each result, PCMDocRefUpdater runs with the version changes
     * collected so far. The method always returns an empty list, so no delta is passed on from
     * this step.
     */
    private List<Delta> savePCMChanges(AppContext ctx, String userSessionId, DeltasCollection fullDeltas, SaveFeedback feedback, SearchTimingInfo timings,
            RenderFWExecutionParams renderFWExecutionParams) {
        DeltasCollection pcmDeltas = fullDeltas.filter(d -> "db_pcm_data".equals(d.field.getFieldId()));

        ContentMgrTMBean contentMgrTMBean = LocalBeanFinder.find(ContentMgrTMBean.class);

        List<Pair<ContentRequest, List<ContentSaveAction>>> bulkSavePairs = new ArrayList<>();

        for (Delta delta : pcmDeltas.toList()) {
            // Each delta's object id is the version whose content is saved, and it becomes a
            // backend-only content request.
            ContentRequest contentRequest = ContentRequest.onlyForBackend(delta.objectId);
            List<ContentSaveAction> saveActions = readContentSaveActionsFromDelta(delta);
            bulkSavePairs.add(new Pair<>(contentRequest, saveActions));
        }

        try {
            List<Triplet<String, String, TextContentSaveFailureException>> results = contentMgrTMBean.bulkSaveCheck(userSessionId, bulkSavePairs,
                    renderFWExecutionParams.getPasswordRecheckCallScope());

            HashMap<String, String> updatedPCMVersions = new HashMap<>();

            for (Triplet<String, String, TextContentSaveFailureException> result : results) {
                String originalVersionId = result.getA();
                String newVersionId = result.getB();
                TextContentSaveFailureException errors = result.getC();

                // Errors on a result are attached to every delta of that original version, not
                // only to its content delta.
                if (errors != null) {
                    //Propagate error to feedback
                    errors.getEmbeddedErrors().forEach(error -> {
                        feedback.addIssue(error.getTag(), fullDeltas.filter(x -> x.objectId.equals(originalVersionId)).toDeltaIds());
                    });
                } else if (StringUtils.checkForValue(newVersionId) && !StringUtils.equals(newVersionId, originalVersionId)) {
                    updatedPCMVersions.put(originalVersionId, newVersionId);
                }

                new PCMDocRefUpdater(fullDeltas, updatedPCMVersions, ctx, userSessionId, feedback, timings).update();
            }

        } catch (Exception e) {
            log.log(Level.SEVERE, "Unexpected error occured during bulk save!", e);
            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, pcmDeltas.toDeltaIds());
        }
        return Collections.<Delta>emptyList();
    }

    /**
     * The delta's "value" array is taken as a string and deserialized into save actions. Both the
     * pre-check and the bulk save read actions this way.
     */
    private List<ContentSaveAction> readContentSaveActionsFromDelta(Delta delta) {
        String saveActionsStr = delta.getArrayAsString("value");
        List<ContentSaveAction> saveActions = ContentUtil.deserializeSaveActions(saveActionsStr);
        return saveActions;
    }

    /**
     * Creates one document from its JSON creation id and the deltas grouped for it. The branch is
     * chosen in order: upload id present, then sourceid, then externalid, then template.
     * Attribute, name and description deltas feed into the creation, and other deltas besides
     * CREATE are returned with the new ids. On failure it returns null after recording issues.
     */
    private List<Delta> createDocument(AppContext ctx, String userSessionId, String tempObjectId, DeltasCollection deltas, SaveFeedback feedback,
            SearchTimingInfo timings, RenderFWExecutionParams renderFWExecutionParams) {
        DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
        ViewerTMBean viewerTMBean = LocalBeanFinder.find(ViewerTMBean.class);
        ProjectDB projectDB = new ProjectDB();
        DAMConnectionMgr damConnectionMgr = LocalBeanFinder.find(DAMConnectionMgr.class);
        DAMConnection damConn = null;
        DAMProviderTM proxy = LocalBeanFinder.find(DAMProviderTM.class);
        JSONObject dataJsonObject = new JSONObject(tempObjectId);
        Iterator<String> keys = dataJsonObject.keys();
        Map<String, String> data = new HashMap<>();

        // Copies every key of the creation JSON except "_" into a string map. A key absent from
        // the JSON reads as null from the map below.
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"_".equals(key)) {
                data.put(key, dataJsonObject.optString(key));
            }
        }

        String documentTemplateName = data.get("docTemplateName");
        String docTemplateMode = dataJsonObject.optString("docTemplateMode");
        String folderName = data.get("targetFolder");
        String attCategoryId = data.get("attCategoryId");
        String originalDocName = data.get("originalFileName");
        String encodedProjectId = data.get("context");
        String projectId = lookupActualProjectId(encodedProjectId, feedback);
        String instantUploadId = data.get("uploadid");
        String sourceid = data.get("sourceid");
        String name = null;
        String description = null;
        // These flags are true only for the text "true" in any letter case, so an absent key means
        // false.
        boolean copyViewerAnnotations = "true".equalsIgnoreCase(data.get("copyViewerAnnotations"));
        boolean copyAsNewVersion = "true".equalsIgnoreCase(data.get("source_upload_new_version"));
        boolean copyAsNewRevision = "true".equalsIgnoreCase(data.get("source_upload_new_revision"));
        AttrValuesContainer attrValuesContainer = new AttrValuesContainer();
        DocVersionView sourceDocVerView = null;
        // The source view was loaded by preCheck. If it is missing, preCheck has already reported
        // the failure. A copied document takes the source document's name as its original name.
        if (sourceid != null) {
            sourceDocVerView = sourceIdToDocVersionView.get(sourceid);
            if (sourceDocVerView == null) {
                return null; // failed to load the source document
            }
            originalDocName = sourceDocVerView.getDoc().getName();
        }
        String damId = data.get("damId");
        String damProvider = data.get("damProvider");
        String externalid = data.get("externalId");

        // A DAM creation requires the placeholder view built in preCheck and takes its description
        // from it.
        if (StringUtils.checkForValue(externalid)) {
            sourceDocVerView = externalIdToDocVersionView.get(externalid);
            if (sourceDocVerView == null) {
                return null;
            }
            description = sourceDocVerView.getDoc().getDescription();
        }
        // Deltas to be returned for normal flow
        List<Delta> deltasNotsaved = new LinkedList<>();
        String docTypeId = creationIdToDocTypeId.get(tempObjectId);
        DocVersionView docTemplateVerView = null;

        // The template pair comes from preCheck. When the creation data has no target folder, the
        // template's folder name is used.
        Pair<DocVersionView, String> template = creationIdToTemplateDoc.get(tempObjectId);
        if (template != null) {
            docTemplateVerView = template.getLeft();

            if (!StringUtils.checkForValue(folderName)) {
                folderName = template.getRight();
            }
        }

        DocVersionPair docVersionPair;
        try {
            String folderId = null;
            if (StringUtils.checkForValue(folderName)) {
                Folder folder = new FolderDB().loadByFolderNameAndProject(ctx, folderName, projectId).orElse(null);
                // A folder that is missing, not loaded or deleted leaves folderId null, so
                // creation still goes ahead without a folder. Workflow callers also get an
                // invalid-folder issue.
                if (folder == null || folder.isLoaded() == false || folder.isDeleted() == true) { // folder was not found or was deleted.
                    if (renderFWExecutionParams.getCallerOrigin() == CallerOrigin.WORFKLOW_NODE) {
                        feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED_INVALID_FOLDER, deltas.toDeltaIds());
                    }
                } else {
                    folderId = folder.getObjectID();
                }
            }
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userSessionId);
            EjbSetup ejbSetup = new EjbSetup();
            Permission perm = ejbSetup.getFolderPermission(aco, projectId, folderId);
            // Without the add right on the chosen folder, the folder is dropped and the document
            // is created with a null folder id.
            if (!perm.isAdd()) {
                folderId = null;
            }

            // Copies as a new version skip the attribute preset. All other creations get category
            // attributes from the source or template.
            if (!copyAsNewVersion) {
                loadAndSetAttributesForDocumentCreation(ctx, sourceDocVerView == null ? null : sourceDocVerView.getDocVersion(),
                        docTemplateVerView == null ? null : docTemplateVerView.getDocVersion(), attrValuesContainer, attCategoryId,
                        creationIdToDocTypeSettings.get(tempObjectId));
            }

            // A deep copy of the preset values taken before any delta is applied. After creation
            // it is compared with the stored values to find reference links created by the copy.
            AttrValuesContainer attrValuesContainerOriginal = new AttrValuesContainer();
            for (String attrId : attrValuesContainer.getAttrValuesKeySet()) {
                BaseAttrValue attrValue = attrValuesContainer.getAttrValue(attrId);
                DocVerAttrValue copy = new DocVerAttrValue();
                copy.copy(attrValue);
                attrValuesContainerOriginal.setAttrValue(attrId, copy);
            }

            for (Delta delta : deltas.toList()) {

                SearchField field = delta.field;
                if (SearchFieldGroupTag.ATTRIBUTE.equals(field.getFieldTag())) {
                    // An attribute delta that is not applied here, such as a document reference,
                    // is returned for the update step instead of being lost.
                    if (!setAttributeValueForOneDeltaOnlyIfNotDocRef(deltas, delta, attrValuesContainer.getAttrValues(), feedback)) {
                        deltasNotsaved.add(delta);
                    }
                } else if ("db_description".equals(field.getFieldId())) {
                    description = delta.get("value");
                } else if ("db_name".equals(field.getFieldId())) {
                    name = delta.get("value");
                } else if (!"CREATE".equals(field.getFieldId())) {
                    deltasNotsaved.add(delta);
                }
            }

            // "editfield" receives the explicit name, or an empty string when there is none. The
            // name used for creation then falls back to the original file name.
            attrValuesContainer.putProperty("editfield", name == null ? "" : name);
            if (name == null) {
                name = originalDocName;
            }

            docVersionPair = null;
            if (instantUploadId != null) {
                attrValuesContainer.putProperty("instantUploadID", instantUploadId);

                // Upload path: the writer is closed by try-with-resources. The calls go in order:
                // open with project, folder and type, then setDocProperties, setDescription, and
                // finally getResult for the new document and version ids.
                try (DocWriterBean docWriter = LocalBeanFinder.find(DocWriterBean.class)) {
                    docWriter.open(userSessionId, projectId, folderId, docTypeId, null, false, attrValuesContainer);
                    docWriter.setDocProperties(userSessionId, new UploadDocProperties(name, originalDocName));
                    docWriter.setDescription(userSessionId, description);
                    docVersionPair = docWriter.getResult();
                }
            } else if (sourceid != null) {
                docVersionPair = documentMgrTMBean.copyDocToProject(userSessionId, projectId, folderId, sourceDocVerView.getDoc().getObjectID(), sourceid, name,
                        description, attrValuesContainer, copyViewerAnnotations, false, copyAsNewVersion, copyAsNewRevision);
            } else if (StringUtils.checkForValue(externalid)) {
                // DAM path: an empty download URL aborts with an upload-failed issue. Otherwise
                // the file is fetched with an HTTP POST into a temp file named after the original,
                // so that "plan.pdf" gives base "plan" and suffix ".pdf".
                damConn = damConnectionMgr.getDAMConnectionById(userSessionId, damId);
                String url = proxy.generateDownloadUrl(userSessionId, damProvider, damConn, externalid);
                if (!StringUtils.checkForValue(url)) {
                    log.log(Level.SEVERE, "Failed to dowload document from " + damProvider);
                    feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED, deltas.toDeltaIds());
                    return null;
                }
                TempFile tempFile = ctx.fileAPI().createTempDocVersionFile(FilenameUtils.getBaseName(originalDocName),
                        "." + FilenameUtils.getExtension(originalDocName));
                try (CloseableHttpClient client = HttpClients.createDefault()) {
                    HttpPost post = new HttpPost(new URL(url).toURI());
                    try (CloseableHttpResponse httpPostResponse = client.execute(post)) {
                        HttpEntity entity = httpPostResponse.getEntity();
                        if (entity != null) {
                            tempFile.copyFrom(entity.getContent());
                            EntityUtils.consume(entity);
                        }
                    }
                } catch (IOException e) {
                    log.log(Level.SEVERE, "Failed to dowload document from " + damProvider);
                    feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED, deltas.toDeltaIds());
                    return null;
                }
                // The document is added as the operator's user. The new version is then linked to
                // the external id and reloaded, so that the document and version ids can be
                // paired.
                final String userId = AccessControlMgr.getInstance().getOperator(userSessionId).getUserID();
                String newDocVersionID = documentMgrTMBean.addDocToProjectOptimizedLocal(userSessionId, userId, name, tempFile, null, projectId, docTypeId,
                        folderId, description, null, null, null, true, null, false, false, attrValuesContainer, false);

                damConnectionMgr.createDocumentLink(userSessionId, damConn, newDocVersionID, externalid);
                DocVersion docVersion = documentMgrTMBean.findDocVersionById(userSessionId, newDocVersionID);

                docVersionPair = new DocVersionPair(docVersion.getDocumentID(), docVersion.getObjectID());
            } else {
                // must be a create new using template
                if (ItemUidUtils.isNewDocumentFromTemplate(tempObjectId)) {
                    originalDocName = documentTemplateName; // just in case
                                                            // template was
                                                            // set
                    if (!StringUtils.checkForValue(originalDocName)) {
                        throw new IllegalArgumentException("The parameter is invalid. It cannot be null or blank");
                    }
                    // For names ending in ".ard", the project's template library type is passed
                    // along with the upload type, and the project is cached for later creations.
                    if (originalDocName.toLowerCase().endsWith(".ard")) {
                        Project project = projectIdToProject.get(projectId);
                        if (project == null) {
                            project = new Project();
                            projectDB.load(ctx, projectId, project);
                            projectIdToProject.put(projectId, project);
                        }
                        int docLibType = project.getDocTemplateLibraryType();

                        attrValuesContainer.putProperty("upload_doc_type", "doc_source_new");
                        attrValuesContainer.putProperty("document_template_library_type", docLibType);
                    }
                    if (attCategoryId != null) {
                        attrValuesContainer.putProperty("categoryId", attCategoryId);
                    }
                    Document templateDoc = docTemplateVerView.getDoc();
                    docVersionPair = documentMgrTMBean.copyDocToProject(userSessionId, projectId, folderId, templateDoc.getObjectID(),
                            docTemplateVerView.getDocVersion().getObjectID(), name, description, attrValuesContainer);
                } else {
                    log.log(Level.SEVERE,
                            "Failed to upload document with temporary Id " + tempObjectId + ", Temporary id format incorrect.");
                    feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED, deltas.toDeltaIds());
                    return null;
                }
            }
            // Issues name the document by its chosen name, else by its original file name. If both
            // are blank, the generic upload-failed tag is used.
            if (docVersionPair == null) {
                log.log(Level.SEVERE, "Failed to upload document with temporary Id " + tempObjectId + ".");
                String failedDocNames = null;
                if (StringUtils.checkForValue(name)) {
                    failedDocNames = name;
                } else if (StringUtils.checkForValue(originalDocName)) {
                    failedDocNames = originalDocName;
                }
                if (StringUtils.checkForValue(failedDocNames)) {
                    feedback.addIssue(DocumentErrorTags.DOC_CREATION_DOC_CREATION_FAILED.parameterize(failedDocNames), deltas.toDeltaIds());
                } else {
                    feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED, deltas.toDeltaIds());
                }
                return null;
            } else {
                // Registers two mappings: the temporary version id to the new version id, and the
                // derived temporary document id to the new document id. The document uid comes
                // from the same helper that createObjects and preCheck use to group document
                // deltas.
                feedback.registerCreatedItem(RFDataObjectTypeEnum.DOCVERSIONS, tempObjectId, docVersionPair.getVersionID());
                // When creating a new document we create 2 objects one
                // webcenter DocVersion and the other is Document
                String docUid = ItemUidUtils.createDocumentUidForNewVersionUid(TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, tempObjectId));
                feedback.registerCreatedItem(RFDataObjectTypeEnum.DOCUMENTS, TypedIdEncoding.extractId(docUid), docVersionPair.getDocID());
                // Marks the version as newly created, so the update step's save loop passes true
                // for it.
                docVersionIdIsNewlyCreatedDoc.add(docVersionPair.getVersionID());

                // Reloads the attribute values as stored after the copy and compares them with the
                // pre-delta copy, to register reference links that the copy created.
                Map<String, DocVerAttrValue> documentAttributesAfterCopy = new DocVerAttrValueDB().findDocAttributeValues(ctx, docVersionPair.getDocID(),
                        docVersionPair.getVersionID(), true);
                discoverCreatedRefPropLinksOnCopy(ctx, feedback, RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(tempObjectId), attrValuesContainerOriginal,
                        documentAttributesAfterCopy);
                // A failure to generate viewer data is only logged. The document stays created and
                // no issue is reported.
                try {
                    viewerTMBean.generateDocViewData(ctx, docVersionPair.getVersionID(), docTypeId);
                } catch (Exception e) {
                    log.log(Level.SEVERE, "An issue occured during view file generation for docVersion " + docVersionPair.getVersionID());
                }
            }
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, "Failed to upload document with temporary Id " + tempObjectId, e);
            String failedDocNames = null;
            if (StringUtils.checkForValue(name)) {
                failedDocNames = name;
            } else if (StringUtils.checkForValue(originalDocName)) {
                failedDocNames = originalDocName;
            }
            if (StringUtils.checkForValue(failedDocNames)) {
                feedback.addIssue(DocumentErrorTags.DOC_CREATION_DOC_CREATION_FAILED.parameterize(failedDocNames), deltas.toDeltaIds());
            } else {
                feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED, deltas.toDeltaIds());
            }
            feedback.addIssue(e.getTag(), deltas.toDeltaIds());
            return null;
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to upload document with temporary Id " + tempObjectId, e);
            String failedDocNames = null;
            if (StringUtils.checkForValue(name)) {
                failedDocNames = name;
            } else if (StringUtils.checkForValue(originalDocName)) {
                failedDocNames = originalDocName;
            }
            if (StringUtils.checkForValue(failedDocNames)) {
                feedback.addIssue(DocumentErrorTags.DOC_CREATION_DOC_CREATION_FAILED.parameterize(failedDocNames), deltas.toDeltaIds());
            } else {
                feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED, deltas.toDeltaIds());
            }
            return null;
        }

        // The thumbnail step runs only after creation succeeded. A failure here flags the create
        // deltas but does not undo the document, and the unsaved deltas are still returned.
        final DocVersionPair finalDocVersionPair = docVersionPair;
        try {
            // write damProvider thumbnail as final step after document has been
            // created
            if (StringUtils.checkForValue(externalid) && damConn != null) {
                String thumbnailUrl = proxy.transformThumbnailURL(userSessionId, damProvider, damConn,
                        sourceDocVerView.getDoc().getEncodedThumbnailUrl());
                Path tmpThumbnailFile = Files.createTempFile("thumbnail_", "");
                try (InputStream in = new URL(thumbnailUrl).openStream()) {
                    Files.copy(in, tmpThumbnailFile, StandardCopyOption.REPLACE_EXISTING);
                    writeDocumentThumbnail(userSessionId, tmpThumbnailFile, finalDocVersionPair.getDocID());
                } finally {
                    Files.deleteIfExists(tmpThumbnailFile);
                }
            }
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, "Failed to upload Thumbnail for " + tempObjectId, e);
            feedback.addIssue(e.getTag(), deltas.filterByCreateFlag().toDeltaIds());
        } catch (Exception e) {
            String failedDocNames = null;
            if (StringUtils.checkForValue(name)) {
                failedDocNames = name;
            } else if (StringUtils.checkForValue(originalDocName)) {
                failedDocNames = originalDocName;
            }
            log.log(Level.SEVERE, "Failed to upload Thumbnail for  " + tempObjectId, e);
            feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_THUMBNAIL_FAILED.parameterize(failedDocNames), deltas.filterByCreateFlag().toDeltaIds());
        }
        // Re-targets each unsaved delta to the created object. Document deltas get the new
        // document id, all others the new version id, and field, data and delta id stay the same.
        return deltasNotsaved.stream().map(delta -> new Delta(delta.objectType,
                delta.objectType == RFDataObjectTypeEnum.DOCUMENTS ? finalDocVersionPair.getDocID() : finalDocVersionPair.getVersionID(), delta.field,
                delta.data, delta.deltaId)).collect(Collectors.toList());
    }

    @Override
    protected Logger getLogger() {
        return log;
    }

    /**
     * Every object id carrying a create flag is a version to create. Its group holds the deltas on
     * that temporary version plus the document deltas on the derived temporary document id. Deltas
     * that fall in no group are appended unchanged after the creation results.
     */
    private List<Delta> createObjects(AppContext ctx, String userSessionId, DeltasCollection fullDeltas, SaveFeedback feedback, SearchTimingInfo timings,
            RenderFWExecutionParams renderFWExecutionParams) {
        Set<String> versionsToCreate = fullDeltas.filterByCreateFlag().toObjectIds();

        Set<Delta> deltasProcessed = new HashSet<>();
        // The LinkedHashMap keeps the creation order, which the single-threaded path follows.
        Map<String, DeltasCollection> docDeltaMap = new LinkedHashMap<>();
        timings.startTimer("createDocument");

        for (String versionToCreate : versionsToCreate) {

            String expectedTempDocObjectId = TypedIdEncoding.extractId(
                    ItemUidUtils.createDocumentUidForNewVersionUid(TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, versionToCreate)));
            DeltasCollection deltasForNewDoc = fullDeltas.filter(d -> (d.objectType == RFDataObjectTypeEnum.DOCVERSIONS && versionToCreate.equals(d.objectId))
                    || (d.objectType == RFDataObjectTypeEnum.DOCUMENTS && expectedTempDocObjectId.equals(d.objectId)));

            docDeltaMap.put(versionToCreate, deltasForNewDoc);
            deltasProcessed.addAll(deltasForNewDoc.toList());
        }

        List<Delta> deltasNotsaved = createDocuments(ctx, userSessionId, docDeltaMap, feedback, timings, renderFWExecutionParams);

        timings.stopTimer("createDocument");
        deltasNotsaved.addAll(fullDeltas.filter(d -> !deltasProcessed.contains(d)).toList());

        return deltasNotsaved;
    }

    /**
     * The execution parameters choose between sequential and pooled creation. Any other
     * concurrency mode throws IllegalArgumentException.
     */
    private List<Delta> createDocuments(AppContext ctx, String userSessionId, Map<String, DeltasCollection> docDeltaMap, SaveFeedback feedback,
            SearchTimingInfo timings, RenderFWExecutionParams renderFWExecutionParams) {
        switch (renderFWExecutionParams.getConcurrencyMode()) {
            case FORCE_SINGLE_THREADED:
                return createDocumentsSingleThreaded(ctx, userSessionId, docDeltaMap, feedback, timings, renderFWExecutionParams);
            case ALLOW_MULTI_THREADED:
                return createDocumentsMultiThreaded(userSessionId, docDeltaMap, feedback, timings, renderFWExecutionParams);
            default:
                throw new IllegalArgumentException(
                        "This ConcurrenyMode is not supported in DPDocVersionDeltaSaver:createDocuments!" + renderFWExecutionParams.getConcurrencyMode());
        }
    }

    /**
     * Creates documents one after another in map order using the caller's context. Null results
     * from failed creations add nothing.
     */
    private List<Delta> createDocumentsSingleThreaded(AppContext ctx, String userSessionId, Map<String, DeltasCollection> docDeltaMap, SaveFeedback feedback,
            SearchTimingInfo timings, RenderFWExecutionParams renderFWExecutionParams) {
        List<DPDeltaSaver.Delta> deltaNotSavedList = new ArrayList<>();
        docDeltaMap.forEach((versionToCreate, deltasForNewDoc) -> {
            List<Delta> deltaNotApplied = createDocument(ctx, userSessionId, versionToCreate, deltasForNewDoc, feedback, timings, renderFWExecutionParams);
            if (deltaNotApplied != null) {
                deltaNotSavedList.addAll(deltaNotApplied);
            }
        });
        return new LinkedList<>(deltaNotSavedList);
    }

    /**
     * Runs one createDocument task per new document on a fixed pool whose size comes from the
     * profile option, with 2 as the default. For example, 5 documents on 2 threads run at most 2
     * at once. Each task gets a fresh context through threadContext, and results gather in a
     * synchronized list.
     */
    private List<Delta> createDocumentsMultiThreaded(String userSessionId, Map<String, DeltasCollection> docDeltaMap, SaveFeedback feedback,
            SearchTimingInfo timings, RenderFWExecutionParams renderFWExecutionParams) {
        ProfileDefaultTMBean profileTMBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);
        int threadSize = profileTMBean.loadOptionalLocal(WC_DASHBOARD_OPERATION_THREAD_COUNT, 2);
        ExecutorService executor = Executors.newFixedThreadPool(threadSize);
        List<DPDeltaSaver.Delta> deltaNotSavedList = Collections.synchronizedList(new LinkedList<>());
        List<String> saveTasks = new ArrayList<>();
        CountDownLatch taskWaiter = new CountDownLatch(docDeltaMap.entrySet().size());

        for (Map.Entry<String, DeltasCollection> docDeltaEntry : docDeltaMap.entrySet()) {
            String versionToCreate = docDeltaEntry.getKey();
            DeltasCollection deltasForNewDoc = docDeltaEntry.getValue();
            String requestID = "DPDocVersionDeltaSaver-" + UUID.randomUUID().toString();
            saveTasks.add(versionToCreate);
            executor.execute(() -> {
                try {
                    // threadContext supplies an AppContext for the user session on the worker
                    // thread. The caller's ctx is not used in this path.
                    threadContext.execute(userSessionId, requestID, (ThrowingConsumer) loaded -> {
                        AppContext ctx = (AppContext) loaded;
                        List<Delta> deltaNotApplied = createDocument(ctx, userSessionId, versionToCreate, deltasForNewDoc, feedback, timings,
                                renderFWExecutionParams);
                        if (deltaNotApplied != null) {
                            deltaNotSavedList.addAll(deltaNotApplied);
                        }
                    });
                } finally {
                    // The latch is counted down in finally, so await returns even when a task
                    // throws.
                    taskWaiter.countDown();
                }
            });
        }
        // shutdown lets the queued tasks finish but accepts no new ones. The latch, not the
        // executor, decides when this method returns.
        executor.shutdown();

        try {
            taskWaiter.await();
        } catch (InterruptedException e) {
            log.log(Level.SEVERE, "Interrupted while waiting for documents to be created.", e);
        }
        return new LinkedList<>(deltaNotSavedList);
    }

    /**
     * Splits the deltas three ways. Document deltas exclude check-ins. Version deltas include
     * check-in deltas whatever their object type. Reference link deltas are merged into the
     * version save. Versions are saved before documents, so documents reloaded by a check-in are
     * saved afterwards. The whole input list is returned.
     */
    private List<Delta> updateObjects(AppContext ctx, String userSessionId, DeltasCollection deltas, SaveFeedback feedback, SearchTimingInfo timings,
            RenderFWExecutionParams renderFWExecutionParams) {
        DeltasCollection docDeltas = deltas.filter(d -> d.objectType == RFDataObjectTypeEnum.DOCUMENTS && !isNewVersionDelta(d));
        DeltasCollection docVerDeltas = deltas.filter(d -> d.objectType == RFDataObjectTypeEnum.DOCVERSIONS || isNewVersionDelta(d));
        DeltasCollection refPropLinkDeltas = deltas.filter(d -> d.objectType == RFDataObjectTypeEnum.REFPROPLINK);

        saveDocVersionsChanges(ctx, userSessionId, docVerDeltas.mergeWith(refPropLinkDeltas), feedback, timings, renderFWExecutionParams);
        saveDocumentChanges(ctx, userSessionId, docDeltas, feedback, timings);
        // Attribute values on documents are set in saveDocVersionsChanges and
        // saved there. This way we don't reload DocVersion in 2 different
        // places.

        return deltas.toList();
    }

    /**
     * Fills the container with one value per attribute of the chosen category: the source's stored
     * values first, then the template's values overriding them. If the source has no category, the
     * default id is used, and after that the autonaming category when its option is non-zero. A
     * template's category replaces any earlier choice. For example, with a valid default and a
     * template present, the template's category is used.
     */
    private void loadAndSetAttributesForDocumentCreation(
            AppContext ctx,
            DocVersion sourceDocument,
            DocVersion template,
            AttrValuesContainer attrValuesContainer,
            String defaultTaskAttCategoryId,
            DocTypeAutonaming docTypeAutonaming) throws SQLException, ExecutionException {
        DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
        Map<String, DocVerAttrValue> documentAttributes = new Hashtable<>();
        String categoryID = null;
        if (sourceDocument != null) {
            documentAttributes = docVerAttrValueDB.findDocAttributeValues(ctx, sourceDocument.getDocumentID(), sourceDocument.getObjectID(), true);
            categoryID = sourceDocument.getAttributeCategoryID();
        }
        if (IdGenerator.isIDFormat(defaultTaskAttCategoryId) && !StringUtils.checkForValue(categoryID)) {
            categoryID = defaultTaskAttCategoryId;
        }
        if (docTypeAutonaming != null && docTypeAutonaming.getCategoryOption() != 0
                && IdGenerator.isIDFormat(docTypeAutonaming.getCategoryID()) && !StringUtils.checkForValue(categoryID)) {
            categoryID = docTypeAutonaming.getCategoryID();
        }
        if (template != null) {
            documentAttributes.putAll(docVerAttrValueDB.findDocAttributeValues(ctx, template.getDocumentID(), template.getObjectID(), true));
            categoryID = template.getAttributeCategoryID();
        }
        // If no valid category id results, no category property and no attributes are set.
        if (!IdGenerator.isIDFormat(categoryID)) {
            return;
        }
        attrValuesContainer.putProperty("categoryId", categoryID);
        Category category = CategoryCache.get(ctx, categoryID);
        if (category != null) {
            for (Attribute attribute : category.getAttributeList()) {
                BaseAttrValue attributeValue = documentAttributes.get(attribute.getObjectID());
                // An attribute with no stored value gets an empty placeholder marked unmodified,
                // so the container holds every attribute of the category.
                if (attributeValue == null) {
                    attributeValue = new BaseAttrValue();
                    attributeValue.setAttributeID(attribute.getObjectID());
                    attributeValue.setModified(false);
                }
                attrValuesContainer.setAttrValue(attribute.getObjectID(), attributeValue);
            }
        }
    }

    /**
     * Registers the three hooks: creation, version and document updates, and text content saving.
     * Each refers to a method of this bean, so all of them share the maps filled by preCheck.
     */
    @Override
    public Map<DPDeltaSaver.SaveHook, SaveHookExecutor> getSaveSteps() {
        Map<DPDeltaSaver.SaveHook, SaveHookExecutor> saveSteps = new HashMap<>();
        saveSteps.put(DPDeltaSaver.SaveHook.CREATE, this::createObjects);
        saveSteps.put(DPDeltaSaver.SaveHook.UPDATE_DOCVERSIONS, this::updateObjects);
        saveSteps.put(DPDeltaSaver.SaveHook.DOCUMENT_PCMSAVE, this::savePCMChanges);
        return saveSteps;
    }

    /**
     * Validates the batch and preloads data for the save hooks. For existing documents it
     * batch-loads them, runs the text content pre-check and validates renames. For each creation
     * it resolves the source, DAM placeholder, template, doc type and autonaming settings. It also
     * checks names for duplicates within the batch and in the store, and runs the running-standard
     * check for template ".ard" creations.
     */
    @Override
    public void preCheck(AppContext ctx, String userSessionId, DeltasCollection fullDeltas, SaveFeedback feedback, SearchTimingInfo timings,
            RenderFWExecutionParams renderFWExecutionParams) {
        DeltasCollection deltasOnVersions = fullDeltas.filter(d -> d.objectType == RFDataObjectTypeEnum.DOCVERSIONS);
        DeltasCollection deltasOnDocs = fullDeltas.filter(d -> d.objectType == RFDataObjectTypeEnum.DOCUMENTS);

        Set<String> createVersions = deltasOnVersions.filterByCreateFlag().toObjectIds();
        // Version deltas that do not belong to a creation count as modifications of existing
        // versions.
        Set<String> modifyVersions = deltasOnVersions.filter(d -> !createVersions.contains(d.objectId)).toObjectIds();
        Set<String> modifyDocs = deltasOnDocs.filter(d -> IdGenerator.isIDFormat(d.objectId)).toObjectIds();

        // When the batch holds only creations, this block, including the text content pre-check,
        // is skipped.
        if (modifyVersions.size() > 0 || modifyDocs.size() > 0) {
            FetchHandler fh = new FetchHandler();
            FetchResult<Void> returnValue = FetchResult.nop();

            DocumentDB documentDB = new DocumentDB();

            for (Delta delta : fullDeltas.toList()) {
                String documentId = null;
                if (delta.objectType == RFDataObjectTypeEnum.DOCUMENTS && IdGenerator.isIDFormat(delta.objectId)) {
                    documentId = delta.objectId;
                }
                final String docIdFinal = documentId;
                if (docIdFinal != null) {
                    documentDB.load(fh, ctx, docIdFinal).errorsBubbleTo(returnValue).consume(document -> {
                        if (document != null && document.isLoaded()) {
                            documentIdToDocument.put(docIdFinal, document);
                        } else {
                            log.log(Level.SEVERE, "Failed to load document " + docIdFinal);
                            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
                        }
                    });
                }
                // The text content pre-check runs for every delta in the batch, not only for
                // document deltas, but only db_pcm_data deltas are acted on.
                doTextContentPreCheck(userSessionId, feedback, delta, renderFWExecutionParams.getPasswordRecheckCallScope());
            }
            try {
                fh.loadAllAndGet(returnValue);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to load documents " + modifyDocs, e);
                feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltasOnDocs.filter(d -> IdGenerator.isIDFormat(d.objectId)).toDeltaIds());
                // If loading documents fails, only deltas on real document ids are flagged, and
                // the creation checks below are skipped too.
                return;
            }
            for (Delta delta : fullDeltas.toList()) {
                if (delta.field != null && "db_name".equals(delta.field.getFieldId())) {
                    if (!fullDeltas.isLastOnObjectField(delta)) {
                        continue;
                    }
                    String documentId = delta.objectId;
                    Document document = documentIdToDocument.get(documentId);
                    if (document == null) {
                        continue;
                    }
                    String newDocName = delta.get("value");
                    // A rename to the same name is not checked. Otherwise the check uses the
                    // document id, so the per-document name test applies rather than the project
                    // test.
                    if (!document.getName().equals(newDocName)) {
                        ErrorTag errorTag = checkDocumentName(ctx, newDocName, documentId, null);
                        if (errorTag != null) {
                            feedback.addIssue(errorTag, delta.deltaId);
                        }
                    }
                }
            }
        }

        // Collects the (project id, name) pairs of creations in this batch. For example, two
        // uploads of "a.pdf" into the same project without renames flag the second one as a
        // duplicate.
        Set<Pair<String, String>> names = new HashSet<>();
        if (createVersions.size() > 0) {
            ProjectTMBean projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);
            for (String createVersionData : createVersions) {
                String originalDocName = ItemUidUtils.extractInfo(createVersionData, "originalFileName");
                String documentTemplateName = ItemUidUtils.extractInfo(createVersionData, "docTemplateName");
                String docTemplateMode = ItemUidUtils.extractInfo(createVersionData, "docTemplateMode");
                String attCategoryId = ItemUidUtils.extractInfo(createVersionData, "attCategoryId");
                String encodedProjectId = ItemUidUtils.extractInfo(createVersionData, "context");
                // The project id is decoded from the context. A value that is not a real id is
                // passed through ItemUidUtils.getSourceId instead.
                String projectId = TypedIdEncoding.extractId(encodedProjectId);
                if (!IdGenerator.isIDFormat(projectId)) {
                    projectId = ItemUidUtils.getSourceId(projectId);
                }
                String sourceid = ItemUidUtils.getSourceId(createVersionData);
                String expectedTempDocObjectId = TypedIdEncoding.extractId(
                        ItemUidUtils.createDocumentUidForNewVersionUid(TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, createVersionData)));
                DeltasCollection deltasForNewDoc = fullDeltas
                        .filter(d -> (d.objectType == RFDataObjectTypeEnum.DOCVERSIONS && createVersionData.equals(d.objectId))
                                || (d.objectType == RFDataObjectTypeEnum.DOCUMENTS && expectedTempDocObjectId.equals(d.objectId)));
                DocVersionView sourceDocVerView = null;
                // A source version is loaded once per sourceid and cached for createDocument. A
                // load failure or a null result skips the rest of this creation.
                if (sourceid != null) {
                    if (sourceIdToDocVersionView.get(sourceid) == null) {
                        try {
                            sourceDocVerView = documentMgrTMBean.loadDocVersionViewById(userSessionId, sourceid, true);
                        } catch (WebCenterRemoteException e) {
                            log.log(Level.SEVERE,
                                    "Failed to copy document with temporary Id " + createVersionData + ", original document to copy not loaded correctly", e);
                            feedback.addIssue(e.getTag(), deltasForNewDoc.filterByCreateFlag().toDeltaIds());
                            continue;
                        }
                    } else {
                        sourceDocVerView = sourceIdToDocVersionView.get(sourceid);
                    }
                    if (sourceDocVerView == null) {
                        log.log(Level.SEVERE, "Failed to copy document with temporary Id " + createVersionData + ", original document to copy not loaded correctly");
                        feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED, deltasForNewDoc.filterByCreateFlag().toDeltaIds());
                        continue;
                    }
                    originalDocName = sourceDocVerView.getDoc().getName();
                    sourceIdToDocVersionView.put(sourceid, sourceDocVerView);
                } else if (ItemUidUtils.isNewDocumentFromTemplate(createVersionData)) { // new document from a template
                    originalDocName = documentTemplateName;
                }

                String externalid = ItemUidUtils.getExternalId(createVersionData);
                String description = ItemUidUtils.extractInfo(createVersionData, "description");
                String thumbnailUrl = ItemUidUtils.extractInfo(createVersionData, "thumbnail");
                // The DAM placeholder is built only once per external id. A second creation with
                // the same external id reuses the first placeholder.
                if (externalid != null && externalIdToDocVersionView.get(externalid) == null) {
                    Document document = new Document();
                    document.setName(originalDocName);
                    document.setDescription(description);
                    document.setEncodedThumbnailUrl(thumbnailUrl);
                    DocVersionView sourceDocVersionView = new DocVersionView();
                    sourceDocVersionView.setDoc(document);
                    externalIdToDocVersionView.put(externalid, sourceDocVersionView);
                }
                Pair<DocVersionView, String> template = null;
                try {
                    // In "file" mode the template is loaded by its name, and when it is not found,
                    // all create deltas of the whole batch are flagged. In "extension" mode the
                    // project's default template for the file's extension is loaded.
                    if (SourceSavedSearchInstanceConfig.DocumentTemplateMode.file.toString().equals(docTemplateMode)
                            && StringUtils.checkForValue(documentTemplateName)) {
                        template = projectTMBean.loadDocumentTemplateByName(userSessionId, projectId, documentTemplateName);
                        if (template == null) {
                            log.log(Level.SEVERE, "Document template \"" + documentTemplateName + "\" not found");
                            feedback.addIssue(DocumentErrorTags.DOC_CREATION_DOC_TEMPLATE_NOT_FOUND, fullDeltas.filterByCreateFlag().toDeltaIds());
                        }
                    } else if (SourceSavedSearchInstanceConfig.DocumentTemplateMode.extension.toString().equals(docTemplateMode)
                            && projectId != null) { // extension template
                        template = projectTMBean.loadDefaultDocumentTemplate(userSessionId, projectId, FileUtils.getFileExtension(originalDocName));
                    }
                    // For new-from-template creations the template stands in as the source, so the
                    // doc type below comes from the template version.
                    if (template != null && sourceDocVerView == null && ItemUidUtils.isNewDocumentFromTemplate(createVersionData)) {
                        sourceDocVerView = template.getLeft();
                    }
                } catch (WebCenterRemoteException e) {
                    log.log(Level.SEVERE, "Failed to load document template for document upload with temporary Id " + createVersionData, e);
                    feedback.addIssue(e.getTag(), fullDeltas.filterByCreateFlag().toDeltaIds());
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to load document template for document upload with temporary Id " + createVersionData, e);
                    feedback.addIssue(DocumentErrorTags.DOC_CREATION_DOC_TEMPLATE_LOADIND_FAILED, fullDeltas.filterByCreateFlag().toDeltaIds());
                }
                if (template != null) {
                    creationIdToTemplateDoc.put(createVersionData, template);
                }

                ConfigData config = ConfigMgrUtil.getConfiguration();
                String docTypeId;
                // The doc type is taken from the source or template version when there is one.
                // Otherwise it is derived from the lower-cased file name and the configured list
                // of supported desktop graphics, and a failure there skips this creation.
                if (sourceDocVerView != null) {
                    docTypeId = sourceDocVerView.getDocVersion().getDocTypeID();
                } else {
                    try {
                        docTypeId = new DocTypeDB().getDocTypeIdFromDocName(ctx, originalDocName.toLowerCase(), config.getSupportedDesktopGraphicsList());
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "Failed to load document type for document with temporary Id " + createVersionData);
                        feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED, deltasForNewDoc.filterByCreateFlag().toDeltaIds());
                        continue;
                    }
                }
                creationIdToDocTypeId.put(createVersionData, docTypeId);
                boolean isAutonamed = false;
                DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
                DocTypeAutonaming docTypeAutonaming = null;
                try {
                    docTypeAutonaming = docTypeAutonamingDB.loadRealSettingsByProjectIDDocTypeID(ctx, projectId, docTypeId);
                    // A document counts as autonamed when the naming option is non-zero and the
                    // normalized prefix is not empty. Autonamed creations skip all name checks,
                    // since their name is not taken from the user.
                    isAutonamed = docTypeAutonaming != null && docTypeAutonaming.getAutoNameOption() != 0
                            && StringUtils.checkForValue(docTypeAutonaming.getPrefixNormalized());
                    creationIdToDocTypeSettings.put(createVersionData, docTypeAutonaming);
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to load autonaming settings", e);
                }
                if (!isAutonamed) {
                    String name = null;
                    // The name is the last db_name delta on the derived temporary document,
                    // falling back to the original file name.
                    Delta nameDelta = deltasForNewDoc.getLastOnObjectField(RFDataObjectTypeEnum.DOCUMENTS, expectedTempDocObjectId, "db_name");
                    if (nameDelta != null) {
                        name = nameDelta.get("value");
                    }
                    if (name == null) {
                        name = originalDocName;
                    }

                    if (names.contains(new Pair<>(projectId, name))) {
                        // The issue goes on the name delta when one exists. Otherwise it goes on
                        // the creation's create-flag deltas, so the client can mark the right
                        // field.
                        if (nameDelta != null) {
                            feedback.addIssue(DocumentErrorTags.DUPLICATEDOCNAMEMSG, nameDelta.deltaId);
                        } else {
                            feedback.addIssue(DocumentErrorTags.DUPLICATEDOCNAMEMSG, deltasForNewDoc.filterByCreateFlag().toDeltaIds());
                        }
                    } else {
                        names.add(new Pair<>(projectId, name));
                    }

                    // Creation ids whose JSON sets "source_upload_new_version" to true skip the
                    // stored-name check, because the name belongs to an existing document. A
                    // creation id that cannot be parsed keeps the check.
                    boolean skipCheckDocumentName = false;
                    try {
                        JSONObject jsonObject = new JSONObject(createVersionData);
                        if (jsonObject.has("source_upload_new_version")) {
                            skipCheckDocumentName = jsonObject.getBoolean("source_upload_new_version");
                        }
                    } catch (Exception e) {
                        // not a JSON id or no boolean flag: keep checking the name
                    }
                    if (!skipCheckDocumentName) {
                        ErrorTag errorTag = checkDocumentName(ctx, name, null, projectId);
                        if (errorTag != null) {
                            if (nameDelta != null) {
                                feedback.addIssue(errorTag, nameDelta.deltaId);
                            } else {
                                feedback.addIssue(errorTag, deltasForNewDoc.filterByCreateFlag().toDeltaIds());
                            }
                        }
                    }
                }
                // A blank original name throws out of preCheck rather than becoming an issue. This
                // covers creations from sources or templates that supplied no name.
                if (!StringUtils.checkForValue(originalDocName)) {
                    throw new IllegalArgumentException("The parameter is invalid. It cannot be null or blank");
                }
                // Template creations of ".ard" files need a template. Its attributes and the
                // project are loaded so that the running-standard check can read the project's
                // library type.
                if (ItemUidUtils.isNewDocumentFromTemplate(createVersionData) && originalDocName.toLowerCase().endsWith(".ard")) {
                    if (template == null) {
                        feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED, deltasForNewDoc.filterByCreateFlag().toDeltaIds());
                        continue;
                    }
                    ProjectDB projectDB = new ProjectDB();
                    Project project = new Project();
                    AttrValuesContainer attrValuesContainer = new AttrValuesContainer();

                    try {
                        loadAndSetAttributesForDocumentCreation(ctx, null, template.getLeft().getDocVersion(), attrValuesContainer, attCategoryId,
                                docTypeAutonaming);
                        projectDB.load(ctx, projectId, project);
                        projectIdToProject.put(projectId, project);
                    } catch (SQLException | ExecutionException e) {
                        log.log(Level.SEVERE, "Failed to load autonaming settings", e);
                        feedback.addIssue(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED, deltasForNewDoc.filterByCreateFlag().toDeltaIds());
                        continue;
                    }

                    if (!checkAttributesForRunningStandard(createVersionData, project.getDocTemplateLibraryType(), attrValuesContainer, fullDeltas)) {
                        feedback.addIssue(DocumentErrorTags.RUN_STANDARD_ERROR_INFO_MISSING, deltasForNewDoc.filterByCreateFlag().toDeltaIds());
                    }
                }
            }
        }
    }

    /**
     * Only db_pcm_data deltas are checked. Their save actions are validated by the content manager
     * under the password recheck scope, and a remote failure becomes an issue on that delta.
     */
    private void doTextContentPreCheck(String userSessionId, SaveFeedback feedback, Delta delta, PasswordRecheckCallScope passwordRecheckCallScope) {
        if ("db_pcm_data".equals(delta.field.getFieldId())) {
            try {
                List<ContentSaveAction> saveActions = readContentSaveActionsFromDelta(delta);
                ContentMgrTMBean contentMgrTMBean = LocalBeanFinder.find(ContentMgrTMBean.class);

                contentMgrTMBean.doPreCheckLocal(userSessionId, saveActions, passwordRecheckCallScope);
            } catch (WebCenterRemoteException e) {
                feedback.addIssue(e.getTag(), delta.deltaId);
            }
        }
    }

    /**
     * Each attribute is read from the last delta on field "db_attr_" plus its attribute id,
     * falling back to the preset value. Library type 2 passes at once. Type 1 needs an ISSTANDARD
     * attribute and runs the checks only when its value is "yes"; other types go straight to them.
     * The checks require a non-empty attribute whose name starts with "board", and non-empty
     * attributes named exactly L, W and D.
     */
    private boolean checkAttributesForRunningStandard(String itemid, int docLibType, AttrValuesContainer attrValuesContainer, DeltasCollection deltas) {
        List<String> dimensions = Arrays.asList("L", "W", "D");
        Delta delta;
        if (docLibType == 2) {
            return true;
        } else if (docLibType == 1) {
            Optional<BaseAttrValue> isStandardValue = attrValuesContainer.getAttrValues().stream()
                    .filter(att -> att.getAttribute().getName().equalsIgnoreCase("ISSTANDARD")).findAny();

            if (!isStandardValue.isPresent()) {
                return false;
            } else {
                BaseAttrValue isStandardAttr = isStandardValue.get();
                delta = deltas.getLastOnObjectField(RFDataObjectTypeEnum.DOCVERSIONS, itemid, "db_attr_" + isStandardAttr.getAttributeID());
                String isStandard = delta == null ? isStandardAttr.getValueAsString() : delta.get("value");
                // For example, with type 1, an ISSTANDARD value of "no" passes at once. With
                // "yes", board "B1", L "10" and W "5" but no D attribute, the check fails.
                if (!isStandard.equals("yes")) {
                    return true;
                }
            }
        }

        Optional<BaseAttrValue> boardAttrValue = attrValuesContainer.getAttrValues().stream()
                .filter(att -> att.getAttribute().getName().toLowerCase().startsWith("Board".toLowerCase())).findAny();

        String board = null;
        if (boardAttrValue.isPresent()) {
            BaseAttrValue boardAttr = boardAttrValue.get();
            delta = deltas.getLastOnObjectField(RFDataObjectTypeEnum.DOCVERSIONS, itemid, "db_attr_" + boardAttr.getAttributeID());
            board = delta == null ? boardAttr.getValueAsString() : delta.get("value");
        }

        if (!StringUtils.checkForValue(board)) {
            return false;
        }

        for (String dim : dimensions) {
            // Dimension names must match exactly, including case. A missing attribute fails the
            // check just like an empty value.
            Optional<BaseAttrValue> OptAttrValue = attrValuesContainer.getAttrValues().stream().filter(att -> att.getAttribute().getName().equals(dim))
                    .findAny();

            String attr = null;
            if (OptAttrValue.isPresent()) {
                BaseAttrValue attrValue = OptAttrValue.get();
                delta = deltas.getLastOnObjectField(RFDataObjectTypeEnum.DOCVERSIONS, itemid, "db_attr_" + attrValue.getAttributeID());
                attr = delta == null ? attrValue.getValueAsString() : delta.get("value");
            }

            if (!StringUtils.checkForValue(attr)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the name is acceptable, otherwise an error tag. A blank name is invalid.
     * Unless the context allows duplicates, the name must also be unique overall. It is then
     * checked per document when a real document id is given, else within the project when a real
     * project id is given. Any exception maps to the generic IO tag.
     */
    private ErrorTag checkDocumentName(AppContext ctx, String name, String documentId, String projectId) {
        if (!StringUtils.checkForValue(name)) {
            return DocumentErrorTags.INVALIDDOCNAMEMSG;
        }
        try {
            boolean isAllowDuplicateDocName = ctx.isAllowDuplicateDocName();
            if (!isAllowDuplicateDocName) {
                ProjectDocMgrDB projdocMgr = new ProjectDocMgrDB();
                if (!projdocMgr.isDocNameUnique(ctx, name)) {
                    return DocumentErrorTags.NAMECONFLICTEXCEPTION_SPECIFIC_TAG.parameterize(name);
                }
            }

            ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();

            // check the name is unique within the project
            if (IdGenerator.isIDFormat(documentId)) {
                if (!projectDocMgrDB.checkDocumentName(ctx, documentId, name)) {
                    return DocumentErrorTags.NAMECONFLICTEXCEPTION_SPECIFIC_TAG.parameterize(name);
                }
            } else if (IdGenerator.isIDFormat(projectId) && projectDocMgrDB.existsProjIDDocName(ctx, projectId, name)) {
                return DocumentErrorTags.NAMECONFLICTEXCEPTION_SPECIFIC_TAG.parameterize(name);
            }

            return null;
        } catch (Exception e) {
            log.log(Level.SEVERE, "An error occured when checking the document name: " + name);
            return GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG;
        }
    }

    /**
     * Reports the format name of the last image reader that recognises the file header. If no
     * reader recognises it, a file that parses as XML is taken to be "svg". Otherwise the method
     * returns null.
     */
    private static String getThumbnailFileExtension(Path tmpThumbnailFile) throws IOException {
        // we just try to detect the thumbnail format by reading the image
        // header
        String format = null;
        try (ImageInputStream iis = ImageIO.createImageInputStream(tmpThumbnailFile.toFile())) {
            Iterator<ImageReader> imageReaders = ImageIO.getImageReaders(iis);

            while (imageReaders.hasNext()) {
                ImageReader reader = imageReaders.next();
                format = reader.getFormatName();
            }
        }

        if (!StringUtils.checkForValue(format)) {
            try (InputStreamReader isr = new InputStreamReader(new FileInputStream(tmpThumbnailFile.toFile()))) {
                boolean validXML = XMLUtils.validateXML(isr);
                if (validXML) {
                    format = "svg";
                }
            }
        }
        return format;
    }

    /**
     * Names the stored thumbnail after the temp file's base name plus the detected format, such as
     * "thumbnail_123.png". It opens the writer before streaming the file into it in buffered
     * chunks, and try-with-resources closes both the writer and the stream.
     */
    private static void writeDocumentThumbnail(String userSessionId, Path tmpThumbnailFile, String docID) throws IOException {
        String extension = getThumbnailFileExtension(tmpThumbnailFile);
        try (DocumentThumbnailWriter documentThumbnailWriter = LocalBeanFinder.find(DocumentThumbnailWriter.class);
                FileInputStream fis = new FileInputStream(tmpThumbnailFile.toFile());) {
            documentThumbnailWriter.open(userSessionId, docID, FilenameUtils.getBaseName(tmpThumbnailFile.toFile().getName()) + "." + extension);
            WriterBeanUtil.bufferedWriteToBean(fis, documentThumbnailWriter);
        }
    }

    /**
     * A real id is used as it is. Any other value is treated as a project created earlier in this
     * save and is looked up through feedback by the full encoded id, not by the extracted part.
     */
    private String lookupActualProjectId(final String encodedProjectId, SaveFeedback feedback) {
        String projectId = TypedIdEncoding.extractId(encodedProjectId);
        if (!IdGenerator.isIDFormat(projectId)) {
            projectId = feedback.getNewWebcenterId(encodedProjectId);
        }
        return projectId;
    }

    @Override
    @Remove
    public void release() {

    }
}
