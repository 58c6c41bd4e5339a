/*
 * Copies a chain of structured-content documents open in an editor session into the project that
 * holds the root document, so the session can go on editing local copies. copyLocal maps each
 * Fonto document id to a doc version through the editor state and takes the first project linked
 * to the root document as the target. It checks permissions up front, then copies the documents in
 * list order inside TransactionUtil.withTransaction. Each copy gets attributes set by the intent,
 * has its parents' references rewritten, emits audit events and duplicates its annotations, and
 * the editor state is then repointed at the new versions. targetProjectId is set once in copyLocal
 * and read by many helpers, so they must run after it.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DefaultEventFactory;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.EventFactory;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class StructuredContentCopyLocalHelper {
    private static final Logger log = LogMgr.getLogger(StructuredContentCopyLocalHelper.class);
    /**
     * Matched case-insensitively against the folder names of the target project to find the folder
     * that takes variant copies of dita files.
     */
    private static final String VARIANT_FOLDER_NAME = "Variant";
    private static final String PERMISSION_DENIED = "Permission Denied";


    private final DocumentMgrTMBean documentMgrTMBean;
    private final ProfileDefaultTMBean profileDefaultTMBean;

    private final EventBusBean eventBusBean;


    private final FontoEditorStatesTMBean fesTM;
    private final StructuredContentTMBean scmTM;
    private final String userIdentity;
    private final List<String> fontoDocumentIdsToCopyLocal;
    private final ReadOnlyFontoEditorState fes;
    private final StructuredContentMgr.CopyLocalIntent intent;

    private final EjbSetup setup;
    private final AppContext ctx;

    private final AccessControlObject aco;
    /**
     * When true, a user who lacks copy rights on a target folder gets an elevated event factory
     * instead of a denial, and reference updates skip the per-version update check.
     */
    private final boolean parentMapPermissionEscalation;
    /**
     * Not final: it is set by setTargetProjectId at the start of copyLocal, and
     * shouldCopyDocument, canUserCopyDoc and the copy calls all need it set first.
     */
    private String targetProjectId;

    public StructuredContentCopyLocalHelper(String userIdentity,
                                            List<String> fontoDocumentIdsToCopyLocal,
                                            ReadOnlyFontoEditorState fes,
                                            StructuredContentMgr.CopyLocalIntent intent,
                                            AppContext ctx,
                                            EjbSetup setup) {

        this.userIdentity = userIdentity;
        this.fontoDocumentIdsToCopyLocal = fontoDocumentIdsToCopyLocal;
        this.fes = fes;
        this.intent = intent;
        this.ctx = ctx;
        this.setup = setup;

        documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
        fesTM = LocalBeanFinder.find(FontoEditorStatesTMBean.class);
        scmTM = LocalBeanFinder.find(StructuredContentTMBean.class);
        // Authenticates at construction, so a caller who is not logged in fails here before any
        // lookup or copy.
        aco = getAccessControlObject();
        profileDefaultTMBean  = LocalBeanFinder.find(ProfileDefaultTMBean.class);
        eventBusBean = LocalBeanFinder.find(EventBusBean.class);
        // The profile option defaults to 0, and only the value 1 turns escalation on; any other
        // number leaves it off.
        parentMapPermissionEscalation = profileDefaultTMBean.loadOptionalLocal("WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION", 0) == 1;
    }

    /**
     * copy local
     * @return map of Fonto DocumentIds new DocVersionIds
     * @throws SQLException exception
     */
    public Map<String, String> copyLocal() throws SQLException {
        // Keyed by Fonto document id, with only the documents actually copied; an empty id list
        // returns this empty map without loading anything.
        Map<String, String> newDocVersionIds = new HashMap<>();
        if (!fontoDocumentIdsToCopyLocal.isEmpty()) {
            // The first id is treated as the root and the last as the child; with a single id both
            // name the same document.
            DocVersion rootDocVersion = getDocVersionFromFontoDocId(fontoDocumentIdsToCopyLocal.get(0));
            String childFontoDocumentId = fontoDocumentIdsToCopyLocal.get(fontoDocumentIdsToCopyLocal.size() - 1);
            DocVersion childDocVersion = getDocVersionFromFontoDocId(childFontoDocumentId);
            // The target project is the first project the root's document is linked in; this
            // throws if the root is linked nowhere.
            setTargetProjectId(rootDocVersion.getDocumentID());
            String variantFolderId = getVariantFolderId();
            // Download rights and the child's copy rights are checked before the transaction
            // starts, so a denial here happens before any copy is made.
            checkDownloadPermissions();
            // Only the child is checked up front, with no fallback folder; the boolean is ignored
            // because a denial throws.
            canUserCopyChildDoc(childDocVersion, variantFolderId, null);
            // The root version's SC_LANGUAGE value is used as the language for every copied
            // document.
            String language = getDocumentLanguage(rootDocVersion.getObjectID());
            TransactionUtil.withTransaction(log, ctx.getConnection(), t -> {
                // Each iteration's resolved target folder becomes the fallback for the next one. A
                // document with no same-named folder in the target project therefore lands where
                // the previous one went; for the first document the fallback is null.
                String fallbackTargetFolderId = null;
                for (int i = 0; i < fontoDocumentIdsToCopyLocal.size(); i++) {
                    String sourceFontoDocumentId = fontoDocumentIdsToCopyLocal.get(i);
                    DocVersion sourceDocVersion = getDocVersionFromFontoDocId(sourceFontoDocumentId);
                    // Parents are resolved inside the loop, so a parent copied in an earlier
                    // iteration is given by its new version instead of the original.
                    List<DocVersion> parentDocVersionList = getParentDocVersionList(sourceFontoDocumentId, newDocVersionIds);
                    CopyLocalDocumentRequest copyLocalRequest = new CopyLocalDocumentRequest(sourceFontoDocumentId,
                            sourceDocVersion, fallbackTargetFolderId, variantFolderId, language, parentDocVersionList);
                    fallbackTargetFolderId = checkPermissionsAndCopy(copyLocalRequest, newDocVersionIds);
                }
                return null;
            });
            // Runs after the transaction returns, pointing every copied Fonto document id in the
            // edit session at its new doc version id.
            String editSessionId = fes.getEditSessionId();
            newDocVersionIds.forEach((fontoDocumentIdToUpdate, newDocVersionId) ->
                    fesTM.updateDocVersionIdAt(editSessionId, fontoDocumentIdToUpdate, newDocVersionId)
            );
        }
        return newDocVersionIds;
    }

    private void checkDownloadPermissions() throws SQLException {
        // Each id is resolved again. Documents whose first linked project is already the target
        // are skipped, and any validation failure becomes a plain permission denial that drops the
        // original cause.
        for (String sourceFontoDocumentId : fontoDocumentIdsToCopyLocal) {
            DocVersion sourceDocVersion = getDocVersionFromFontoDocId(sourceFontoDocumentId);
            if (shouldCopyDocument(sourceDocVersion.getDocumentID())) {
                try {
                    setup.validateDocVersionCombined(userIdentity, sourceDocVersion.getObjectID(), Permission.DOWNLOAD);
                } catch (Exception e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, PERMISSION_DENIED);
                }
            }
        }
    }

    private String getSourceProjectIdForDocument(String docId) throws SQLException {
        // Only the first linked project counts. The result is an empty string when the document is
        // linked nowhere, so shouldCopyDocument reports true unless the target id is empty too.
        String sourceProjectId = "";
        List<Project> sourceProjects = documentMgrTMBean.getProjectsWhereDocIsLinkedIn(ctx, docId);
        if (!sourceProjects.isEmpty()) {
            sourceProjectId = sourceProjects.get(0).getObjectID();
        }
        return sourceProjectId;
    }

    private boolean shouldCopyDocument(String docId) throws SQLException {
        String sourceProjectId = getSourceProjectIdForDocument(docId);
        // Example: a document first linked in project P when targetProjectId is P gives false and
        // is left as is; one linked first in Q gives true and is copied.
        return !targetProjectId.equals(sourceProjectId);
    }

    /**
     *
     * @param childFontoDocumentId - child fonto document id of document
     * @param newDocVersionIds - map of old fonto document id to new doc version id
     * @return List<DocVersion> comprising of new DocVersions(Already copied local parents) and
     * DocVersions of parents to be copied local.
     * @throws SQLException exception
     */
    private List<DocVersion> getParentDocVersionList(String childFontoDocumentId,
                                                     Map<String, String> newDocVersionIds) throws SQLException {
        List<DocVersion> parentDocVersionList = new ArrayList<>();
        // Parents come from the editor state; a null list yields an empty result rather than null.
        List<FontoParent> fontoParentList = fes.getParents(childFontoDocumentId);
        if (fontoParentList != null) {
            for (FontoParent fontoParent : fontoParentList) {
                String parentFontoDocumentId = fontoParent.getFontoDocumentId();
                // The new version id recorded earlier in this run takes precedence over the editor
                // state's original version.
                if (newDocVersionIds.containsKey(parentFontoDocumentId)) {
                    parentDocVersionList.add(getDocVersion(newDocVersionIds.get(parentFontoDocumentId)));
                } else {
                    parentDocVersionList.add(getDocVersionFromFontoDocId(parentFontoDocumentId));
                }
            }
        }
        return parentDocVersionList;
    }

    private boolean canUserCopyChildDoc(DocVersion childDocVersion, String variantFolderId, String fallbackTargetFolderId) {
        boolean userHasCopyPermissionOnChild = false;
        // The folder is the same-named folder in the target project, or the given fallback when
        // none exists.
        String targetFolderID = getTargetFolderWithSameName(childDocVersion, fallbackTargetFolderId);
        userHasCopyPermissionOnChild = canUserCopyDoc(targetFolderID);
        // For a file whose name ends in "dita" while a variant folder exists, copy rights on the
        // variant folder are also required, so both folders must pass.
        if (StringUtils.checkForValue(variantFolderId) && userHasCopyPermissionOnChild &&
                childDocVersion.getOrigFileName().endsWith("dita")) {
            userHasCopyPermissionOnChild = canUserCopyDoc(variantFolderId);
        }
        if (!userHasCopyPermissionOnChild) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, PERMISSION_DENIED);
        }
        return userHasCopyPermissionOnChild;
    }

    private boolean canUserCopyDoc(String folderID) {
        boolean doesUserHavePermissionsToCopy;
        try {
            // An id-shaped value is checked as a folder, and anything else, including null, as the
            // target project itself. All three of CHECKOUT, UPDATE and ADD must pass; any
            // exception gives false.
            if (IdGenerator.isIDFormat(folderID)) {
                setup.validateFolder(userIdentity, targetProjectId, folderID, Permission.CHECKOUT);
                setup.validateFolder(userIdentity, targetProjectId, folderID, Permission.UPDATE);
                setup.validateFolder(userIdentity, targetProjectId, folderID, Permission.ADD);
            } else {
                setup.validateProject(userIdentity, targetProjectId, Permission.CHECKOUT);
                setup.validateProject(userIdentity, targetProjectId, Permission.UPDATE);
                setup.validateProject(userIdentity, targetProjectId, Permission.ADD);
            }
            doesUserHavePermissionsToCopy = true;
        } catch (Exception e) {
            doesUserHavePermissionsToCopy = false;
        }
        return doesUserHavePermissionsToCopy;
    }

    private boolean doesUserHaveChangePropertiesPermission(String folderID) {
        try {
            // Only CHECKOUT is checked, and the id-versus-project choice is the same as in
            // canUserCopyDoc.
            if (IdGenerator.isIDFormat(folderID)) {
                setup.validateFolder(userIdentity, targetProjectId, folderID, Permission.CHECKOUT);
            } else {
                setup.validateProject(userIdentity, targetProjectId, Permission.CHECKOUT);
            }
            return true;
        } catch (Exception e) {
            // A permission-denied remote exception is an expected outcome and is not logged; any
            // other failure is logged as SEVERE. Both return false.
            if (!(e instanceof WebCenterRemoteException) || !GeneralErrorTags.PERMISSION_DENIED.equals(((WebCenterRemoteException) e).getTag())) {
                log.log(Level.SEVERE, "Error while checking change properties permission on folder :  " + folderID + ".", e);
            }
            return false;
        }
    }

    private boolean canUserUpdateDocReferences(String docVersionId) {
        try {
            // Re-authenticates the user to get the permission for this particular version; the
            // answer is its update flag. SQL errors are wrapped, and remote exceptions pass
            // through unchanged.
            Permission perm = setup.getDocVersionPermission(AccessControlMgr.getInstance().authenticate(userIdentity), docVersionId);
            return perm.isUpdate();
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

    }

    private String checkPermissionsAndCopy(CopyLocalDocumentRequest copyLocalRequest,
                                           Map<String, String> newDocVersionIds) throws SQLException {
        Operator operator = AccessControlMgr.getInstance().getOperator(aco);
        DocVersion sourceDocVersion = copyLocalRequest.getSourceDocVersion();
        String fallbackTargetFolderId = copyLocalRequest.getFallbackTargetFolderId();
        // The folder is resolved even when the document is skipped, so it can still serve as the
        // fallback for the next document.
        String targetFolderId = getTargetFolder(sourceDocVersion, copyLocalRequest.getVariantFolderId(), fallbackTargetFolderId);
        if (shouldCopyDocument(sourceDocVersion.getDocumentID())) {
            EventFactory eventFactory = getEventFactory(targetFolderId);
            copyLocalOneDocument(operator, copyLocalRequest, targetFolderId, newDocVersionIds, eventFactory);
        }
        return targetFolderId;
    }

    private EventFactory getEventFactory(String targetFolderId) {
        // Full copy rights give the default factory. Without them, escalation must be enabled to
        // get the elevated factory; otherwise the denial thrown here aborts the whole loop.
        if (canUserCopyDoc(targetFolderId)) {
            return DefaultEventFactory.instance();
        } else {
            if (!parentMapPermissionEscalation) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, PERMISSION_DENIED);
            }
            return ElevatedEventFactory.instance();
        }
    }
    private EventFactory getEventFactoryForAudit(String targetFolderId) {
        // Unlike getEventFactory this never throws: it picks the elevated factory only when
        // CHECKOUT is missing and escalation is on, and the default factory otherwise.
        if (!doesUserHaveChangePropertiesPermission(targetFolderId) && parentMapPermissionEscalation) {
            return ElevatedEventFactory.instance();
        }
        return DefaultEventFactory.instance();
    }

    private void copyLocalOneDocument(Operator operator,
                                      CopyLocalDocumentRequest copyLocalRequest,
                                      String targetFolderID,
                                      Map<String, String> newDocVersionIds,
                                      EventFactory eventFactory) throws SQLException {

        DocVersion sourceDocVersion = copyLocalRequest.getSourceDocVersion();
        String fallbackTargetFolderId = copyLocalRequest.getFallbackTargetFolderId();
        String sourceDocVersionId = sourceDocVersion.getObjectID();
        List<DocVersion> parentDocVersionList = copyLocalRequest.getParentDocVersionList();
        Document sourceDocument = loadDocument(sourceDocVersion.getDocumentID());
        AttrValuesContainer attributes = new AttrValuesContainer();
        // The attribute container is a clone prepared for copying from the source version, which
        // the intent then adjusts.
        AttrValuesContainer attContainerForCopy = attributes.cloneForCopy(sourceDocVersionId);
        attContainerForCopy = setAttributesForIntent(attContainerForCopy, copyLocalRequest.getLanguage(),
                sourceDocVersion, sourceDocument);
        DocVersionPair newdocVersionPair = copyDocToProject(operator, targetFolderID, sourceDocVersion, sourceDocument,
                attContainerForCopy, eventFactory);
        // A null pair from the copy is treated as failure and raised as an unknown exception that
        // names the source version.
        if (newdocVersionPair == null) {
            String message = "Copy local failed on document with id " + sourceDocVersionId;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, message);
        }
        String newDocVersionId = newdocVersionPair.getVersionID();
        // The parents' SC_REFERENCE values are read before and after the reference update, giving
        // the old and new values for the audit events.
        Map<String, List<DocVerAttrValue>> parentOldAttributesMap = getParentRefAttrVal(parentDocVersionList);
        updateDocumentReferences(newDocVersionId, operator, sourceDocument, sourceDocVersionId, eventFactory);
        Map<String, List<DocVerAttrValue>> parentNewAttributesMap = getParentRefAttrVal(parentDocVersionList);
        logParentAttributeChangeEvent(parentDocVersionList, operator, copyLocalRequest, fallbackTargetFolderId,
                parentOldAttributesMap, parentNewAttributesMap);
        // Recorded before the next iteration so that later children find this document's new
        // version as their parent.
        newDocVersionIds.put(copyLocalRequest.getSourceFontoDocumentId(), newDocVersionId);

        // Annotations up to the source version are duplicated onto the new version. Object and
        // revision ids are cleared so each save creates a fresh record, and the Fonto document id
        // stays the same because the editor state will map it to the new version.
        List<FontoAnnotation> annotations = scmTM.loadAllAnnotationsOfDocTillVersion(userIdentity, sourceDocVersion, fes);
        for (FontoAnnotation annotation : annotations) {
            FontoAnnotation annotationCopy = annotation.copy();
            annotationCopy.setObjectID(null);
            annotationCopy.setFontoDocumentId(copyLocalRequest.getSourceFontoDocumentId());
            annotationCopy.setCreatedInDocVersionId(newDocVersionId);
            annotationCopy.setDocVersionId(newDocVersionId);
            annotationCopy.setRevisionId(null);
            scmTM.saveFontoAnnotation(userIdentity, annotationCopy, false);
        }

    }

    private void logParentAttributeChangeEvent(List<DocVersion> parentDocVersionList, Operator operator,
                                               CopyLocalDocumentRequest copyLocalRequest,
                                               String fallbackTargetFolderId,
                                               Map<String, List<DocVerAttrValue>> parentOldAttributesMap,
                                               Map<String, List<DocVerAttrValue>> parentNewAttributesMap) {
        // Each parent's folder is resolved the same way as for a copy, using this request's
        // fallback, and decides which audit factory applies. One event is submitted per project
        // link of the parent version.
        parentDocVersionList.stream().forEach(parentDocVersion -> {
            String parentDocVersionId = parentDocVersion.getObjectID();
            String parentDocFolder = getTargetFolder(parentDocVersion, copyLocalRequest.getVariantFolderId(),
                    fallbackTargetFolderId);
            EventFactory eventFactory = getEventFactoryForAudit(parentDocFolder);
            Document parentDocument = loadDocument(parentDocVersion.getDocumentID());
            // Project links are looked up by the parent version id, so a parent linked in two
            // projects produces two events.
            List<ProjectDoc> projectDocs = loadProjectDocs(parentDocVersionId);
            projectDocs.forEach(
                projectDoc -> eventBusBean.submitEvent(
                        eventFactory.createDocumentAttributesChangedEvent(ctx, operator, projectDoc.getProjectID(),
                                parentDocument, parentDocVersionId,
                parentOldAttributesMap.get(parentDocVersionId),
                parentNewAttributesMap.get(parentDocVersionId))));
        });
    }

    private List<ProjectDoc> loadProjectDocs(String docVersionId) {
        try {
            List<ProjectDoc> projectDocs = new ArrayList<>();
            ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
            projectDocMgrDB.loadByDocVersionId(ctx, docVersionId, projectDocs);
            return projectDocs;
        } catch (SQLException e) {
            String message = "Error while loading docversion id:  " + docVersionId + ".";
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, message, e);
        }
    }

    private Map<String, List<DocVerAttrValue>> getParentRefAttrVal(List<DocVersion> parentDocVersionList) {
        // Keyed by version object id, with a single-element list per parent. Collectors.toMap
        // throws IllegalStateException if the same parent version appears twice; a null list gives
        // an empty map.
        if (parentDocVersionList != null) {
            String referenceAttrId = attributeIdFor("SC_REFERENCE");
            return parentDocVersionList.stream().collect(Collectors.toMap(BaseObject::getObjectID,
                    parent -> Collections.singletonList(loadRefAttrValForDocVer(parent, referenceAttrId))));
        }
        return Collections.emptyMap();
    }

    private DocVerAttrValue loadRefAttrValForDocVer(DocVersion docVersion, String referenceAttrId) {
        try {
            return DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVersion.getObjectID(), docVersion.getDocumentID(),
                    referenceAttrId, true);
        } catch (SQLException e) {
            String message = "Error while getting reference attribute for document version: " + docVersion.getObjectID() + ".";
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, message, e);
        }
    }

    private void updateDocumentReferences(String newDocVersionId, Operator operator, Document sourceDocument,
                                          String sourceDocVersionId, EventFactory eventFactory) throws SQLException {
        DocVersion newDocVersion = getDocVersion(newDocVersionId);
        Document newDocument = loadDocument(newDocVersion.getDocumentID());
        // The predicate is asked per referencing version whether it may be updated; with
        // escalation on, every version passes without a permission lookup.
        documentMgrTMBean.updateDocumentReferences(operator, sourceDocument, sourceDocVersionId,
                newDocument, newDocVersion, true, targetProjectId, true, eventFactory,
                docVersionID -> parentMapPermissionEscalation || canUserUpdateDocReferences(docVersionID));
    }

    private DocVersionPair copyDocToProject(Operator operator, String folderId, DocVersion sourceDocVersion,
                                            Document sourceDocument, AttrValuesContainer attributes,
                                            EventFactory eventFactory) {
        // Creates the copy in targetProjectId under the given folder, reusing the source
        // document's name and description.
        return documentMgrTMBean.copyDocToProject(ctx, operator, targetProjectId, folderId,
                sourceDocVersion.getDocumentID(), sourceDocVersion.getObjectID(), sourceDocument.getName(),
                sourceDocument.getDescription(), attributes, false, false,
                false, false, null, null, eventFactory);
    }

    private String getTargetFolder(DocVersion sourceDocVersion, String variantFolderId, String fallbackTargetFolderId) {
        // Example: "topic.dita" with variant folder F1 goes to F1, while "image.png" goes to a
        // same-named folder or the fallback. With an empty variant id, every file takes the
        // same-name path.
        if (sourceDocVersion.getOrigFileName().endsWith("dita") && StringUtils.checkForValue(variantFolderId)) {
            return variantFolderId;
        } else {
            return getTargetFolderWithSameName(sourceDocVersion, fallbackTargetFolderId);
        }
    }

    private String getTargetFolderWithSameName(DocVersion sourceDocVersion, String fallbackTargetFolderId) {
        try {
            StructuredContentBranchMgr branchMgr = new StructuredContentBranchMgr(ctx, sourceDocVersion);
            // When the branch manager finds no matching folder the fallback is returned, which is
            // null for the first document.
            return branchMgr.getTargetFolderIDWithSameName(ctx, targetProjectId).orElse(fallbackTargetFolderId);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    private String getVariantFolderId() {
        // Only variant intents look for the folder; if several folders match, findAny may return
        // any of them. Otherwise, or when none matches, the empty string is returned, which
        // callers test with StringUtils.checkForValue.
        if (intent.isVariant()) {
            try {
                ProjectDB projectDB = new ProjectDB();
                Vector<Folder> folderList = new Vector<>();
                projectDB.loadFolders(ctx, targetProjectId, folderList);
                return folderList.stream()
                        .filter(targetFolder -> targetFolder.getName().equalsIgnoreCase(VARIANT_FOLDER_NAME))
                        .findAny().map(BaseObject::getObjectID).orElse("");
            } catch (Exception e) {
                // Any failure while loading folders is rethrown with a generic message that names
                // the project but not the original cause.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                        "Exception trying to get the Variant folder for Project " + targetProjectId);
            }
        }
        return "";
    }

    private AttrValuesContainer setAttributesForIntent(AttrValuesContainer attContainer,
                                                       String language,
                                                       DocVersion sourceDocVersion,
                                                       Document sourceDocument) {
        // A variant points SC_MASTER_VARIANT at the source and drops SC_MASTER_ID; a translation
        // that is not a variant does the reverse.
        if (intent.isVariant()) {
            attContainer = StructuredContentMgr.setDocrefByAttributeName(attContainer, "SC_MASTER_VARIANT", sourceDocVersion, sourceDocument);
            attContainer = StructuredContentMgr.removeDocrefByAttributeName(attContainer, "SC_MASTER_ID");
        }
        if (intent.isTranslation() && !intent.isVariant()) {
            attContainer = StructuredContentMgr.setDocrefByAttributeName(attContainer, "SC_MASTER_ID", sourceDocVersion, sourceDocument);
            attContainer = StructuredContentMgr.removeDocrefByAttributeName(attContainer, "SC_MASTER_VARIANT");
        }
        // The condition holds exactly when isTranslation is true, since its second clause implies
        // the first; the root's language is then written to SC_LANGUAGE.
        if (intent.isTranslation() || intent.isTranslation() && intent.isVariant()) {
            Attribute attribute = findAttributeByName("SC_LANGUAGE");
            BaseAttrValue baseAttrValue = new BaseAttrValue();
            baseAttrValue.setStringValue(language);
            baseAttrValue.setAttribute(attribute);
            attContainer.setAttrValue(attribute.getObjectID(), baseAttrValue);
        }
        // SC_REVERT_TO is pointed at the source for every intent, including when neither the
        // variant nor the translation flag is set.
        attContainer = StructuredContentMgr.setDocrefByAttributeName(attContainer, "SC_REVERT_TO", sourceDocVersion, sourceDocument);
        return attContainer;
    }

    private AccessControlObject getAccessControlObject() {
        // A null result means the user is not logged in, which is reported as an authentication
        // failure.
        AccessControlObject accessControlObj = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (accessControlObj == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
        }
        return accessControlObj;
    }

    private Attribute findAttributeByName(String attributeName) {
        // A missing attribute definition is reported as a missing required asset, which stops the
        // copy.
        Attribute attribute = AttributeDB.findAttributeByName(attributeName);
        if (attribute == null) {
            throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS,
                    attributeName + " cannot be found");
        }
        return attribute;
    }

    private String attributeIdFor(String attributeName) {
        return findAttributeByName(attributeName).getObjectID();
    }


    private String getDocumentLanguage(String docVersionId) throws SQLException {
        // The version is looked up through the document manager, and its SC_LANGUAGE attribute
        // value is returned as stored.
        DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
        return DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, "SC_LANGUAGE");

    }
    private DocVersion getDocVersionFromFontoDocId(String fontoDocId) {
        // The editor state supplies the version id; a SQL failure is wrapped with both the Fonto
        // id and the version id for diagnosis.
        String docVersionId = fes.getDocVersionId(fontoDocId);
        try {
            return getDocVersion(docVersionId);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                    "Unable to locate document version for Fonto document " + fontoDocId +
                            " (docVersion " + docVersionId + ")", ex);
        }
    }

    private DocVersion getDocVersion(String docVersionID) throws SQLException {
        DocVersion docVersion = DocVersionMgrDB.getDocVersionByID(ctx, docVersionID);
        // A version that fails to load is rejected as an illegal argument rather than passed on
        // half-filled.
        if (!docVersion.isLoaded()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "docVersion " + docVersionID + " not loaded");
        }
        return docVersion;
    }

    private Document loadDocument(String documentId) {
        DocumentDB documentDB = new DocumentDB();
        Document document = new Document();
        try {
            // Both the load result and the document's loaded flag must hold, or an unknown
            // exception is thrown.
            if (!documentDB.load(ctx, documentId, document) || !document.isLoaded()) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "document " + documentId + " not loaded");
            }
            return document;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

    }

    private void setTargetProjectId(String rootDocumentId) throws SQLException{
        // Sets the shared target as the first linked project, matching how
        // getSourceProjectIdForDocument picks a document's source project.
        List<Project> targetProjects = documentMgrTMBean.getProjectsWhereDocIsLinkedIn(ctx, rootDocumentId);
        if(targetProjects.isEmpty()){
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Target project is not found");
        }
        targetProjectId = targetProjects.get(0).getObjectID();
    }

    /**
     * An immutable bundle of one loop iteration's inputs, built fresh in copyLocal for each
     * document in the list.
     */
    private class CopyLocalDocumentRequest {
        private final String sourceFontoDocumentId;
        private final DocVersion sourceDocVersion;
        private final String fallbackTargetFolderId;
        private final String variantFolderId;
        private final String language;
        private final List<DocVersion> parentDocVersionList;

        public CopyLocalDocumentRequest(String sourceFontoDocumentId, DocVersion sourceDocVersion, String fallbackTargetFolderId, String variantFolderId, String language, List<DocVersion> parentDocVersionList) {

            this.sourceFontoDocumentId = sourceFontoDocumentId;
            this.sourceDocVersion = sourceDocVersion;
            this.fallbackTargetFolderId = fallbackTargetFolderId;
            this.variantFolderId = variantFolderId;
            this.language = language;
            this.parentDocVersionList = parentDocVersionList;
        }

        public String getSourceFontoDocumentId() {
            return sourceFontoDocumentId;
        }


        public DocVersion getSourceDocVersion() {
            return sourceDocVersion;
        }

        public String getFallbackTargetFolderId() {
            return fallbackTargetFolderId;
        }

        public String getVariantFolderId() {
            return variantFolderId;
        }

        public String getLanguage() {
            return language;
        }

        public List<DocVersion> getParentDocVersionList() {
            return parentDocVersionList;
        }

    }

}
