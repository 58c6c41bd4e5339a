/*
 * Reverts structured-content documents in a Fonto edit session to the document versions named by
 * their SC_REVERT_TO attribute. collectItemsToRevert validates the user, the start version and the
 * session, then walks the session's document tree depth-first to gather descendants that also
 * carry the attribute and share the start item's project. Each ItemToRevert loads its documents
 * and checks lock and permissions while it is built, so a failure aborts the request before
 * anything changes. Afterwards isRevertable decides, parent by parent, which gathered items may be
 * reverted. Then revert undoes checkouts, redirects references, removes or renames the document,
 * repoints the session and posts one event per parent. shouldShowRevertButton applies similar
 * permission rules to a client-side document description.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentRevertCopyLocalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DefaultEventFactory;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * With bean-managed transactions the container starts no transaction around these methods.
 */
@Stateless(name = "StructuredContentRevertTM")
@LocalBean
@Remote(StructuredContentRevertTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentRevertTMBean implements StructuredContentRevertTM {

    @EJB
    DocumentMgrTMBean documentMgrTMBean;
    @EJB
    FontoEditorStatesTMBean fontoEditorStatesTMBean;
    @EJB
    EventBusBean eventBusBean;
    @EJB
    StructuredContentTMBean structuredContentTMBean;
    @EJB
    StructuredContentConfigTMBean structuredContentConfigTM;

    /**
     * Time part has no colons, so 14:22:33 renders as T142233, which keeps the suffix usable
     * inside a document name.
     */
    private static final DateTimeFormatter ISO_DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HHmmss");

    /**
     * Reverts the given document version and its revertable children to the versions referenced by their
     * "SC_REVERT_TO" attribute.
     *
     * @param userIdentity user identity
     * @param versionIdToRemove DocVersionID of the item to revert
     * @param editSessionID edit session ID
     * @return the Fonto document IDs of the reverted items.
     */

    @Override
    @WCRUser
    public List<String> revertLocalCopy(String userIdentity, String versionIdToRemove, String editSessionID) {
        // Collection builds every item and runs its lock and permission checks first, so any
        // exception leaves all documents untouched.
        List<ItemToRevert> itemList = collectItemsToRevert(userIdentity, versionIdToRemove, editSessionID);

        List<String> revertedFontoDocIdList = new ArrayList<>();
        for (ItemToRevert item : itemList) {
            // Items are in depth-first pre-order with the initial item first, so a parent is
            // checked and reverted before its children.
            if (item.isRevertable(itemList)) {
                item.revert();
                // The ID added is that of the source version the node now points to, not of the
                // version being replaced.
                revertedFontoDocIdList.add(item.getFontoDocId());
            }
        }
        return revertedFontoDocIdList;
    }

    @Override
    @WCRUser
    public List<String> getDocumentNamesToRevert(String userIdentity, String versionIdToRemove, String editSessionID) {
        // Runs the same collection and filter as revertLocalCopy but changes nothing, so it can
        // preview the affected names and raises the same exceptions.
        List<ItemToRevert> itemList = collectItemsToRevert(userIdentity, versionIdToRemove, editSessionID);

        return itemList.stream().filter(item -> item.isRevertable(itemList)).map(item -> item.document.getName()).collect(Collectors.toList());
    }

    /**
     * collects a list of items to revert. This list includes the initial item and the items below it in the tree
     * that have a "SC_REVERT_TO" attribute and are in the same project as the initial item.
     *
     * @param userIdentity user identity
     * @param docVersionIDToRevert DocVersionID of the initial item to revert
     * @param editSessionId edit session ID
     * @return the items to revert.
     */
    private List<ItemToRevert> collectItemsToRevert(String userIdentity, String docVersionIDToRevert, String editSessionId) {
        // ctx and setup from the context are handed to the factory, so every collected item shares
        // them.
        return EjbSetup.withContext((ctx, setup) -> {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            // Check AccessControlObject is valid
            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }

            DocVersion docVersionToRevert = documentMgrTMBean.findDocVersionById(userIdentity, docVersionIDToRevert);
            // The attribute value is the doc version ID to revert to.
            String docVersionIDToRevertTo = structuredContentTMBean.getUniqueDocRefAttribute(userIdentity, docVersionIDToRevert, "SC_REVERT_TO");

            // Check that the document has attribute SC_REVERT_TO and it is not pointing to itself.
            if (!StringUtils.checkForValue(docVersionIDToRevertTo) || docVersionIDToRevert.equals(docVersionIDToRevertTo)) {
                // Invalid doc version to revert to
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Document specified has no file to revert to");
            }

            // The session state holds the Fonto tree that links Fonto document IDs to doc version
            // IDs and parents to children.
            ReadOnlyFontoEditorState fes = fontoEditorStatesTMBean.getFESBySessionID(editSessionId);

            if (fes == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Session");
            }

            // Check that document is in a project
            Vector<Project> projectList = this.documentMgrTMBean.getDocumentProjectList(userIdentity, docVersionToRevert.getDocumentID(), false);
            if (projectList == null || projectList.isEmpty()) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Document specified is not in any projects");
            }
            // Only the first project is used, and every descendant must belong to this same
            // project.
            String projectID = projectList.get(0).getObjectID();

            ItemToRevertFactory itemFactory = new ItemToRevertFactory(ctx, setup, userIdentity, aco, projectID, fes);
            // The initial item is the only one whose parents' permissions are checked at
            // construction, and it is always treated as revertable.
            ItemToRevert item = itemFactory.createInitialItem(docVersionToRevert, docVersionIDToRevertTo);

            List<ItemToRevert> items = new ArrayList<>();
            items.add(item);

            //recursively walk through tree in collectItemsToRevertRecursively

            List<Pair<String, String>> childrenDocVersionIds = fes.getChildren(fes.getFontoDocumentId(item.docVersion.getObjectID()));

            if (childrenDocVersionIds != null) {
                for (Pair<String, String> child : childrenDocVersionIds) {
                    //walk through all children docversionid's and the fetch the docversion ID
                    collectItemsToRevertRecursively(fes.getDocVersionId(child.getLeft()), items, itemFactory);
                }
            }
            return items;
        });
    }

    /**
     * adds the given item and its children to the list of items to revert, as long as they have a "SC_REVERT_TO"
     * attribute and are in the same project as the initial item.
     *
     * @param docVersionIDToRevert DocVersionID of the item to revert
     * @param items the items collected so far
     * @param itemFactory factory for the items
     */
    private void collectItemsToRevertRecursively(String docVersionIDToRevert, List<ItemToRevert> items, ItemToRevertFactory itemFactory) {
        // Skips versions already collected, so a document reached through two parents is added
        // once and a cycle in the tree ends here.
        if (findItemForDocVersionID(docVersionIDToRevert, items).isPresent()) {
            return;
        }

        // The user identity travels on the factory because this method has no separate parameter
        // for it.
        DocVersion docVersionToRevert = documentMgrTMBean.findDocVersionById(itemFactory.userIdentity, docVersionIDToRevert);

        String docVersionIDToRevertTo = structuredContentTMBean.getUniqueDocRefAttribute(itemFactory.userIdentity, docVersionIDToRevert, "SC_REVERT_TO");

        // Check that the document has attribute SC_REVERT_TO and it is not pointing to itself.
        if (!StringUtils.checkForValue(docVersionIDToRevertTo) || docVersionIDToRevertTo.equals(docVersionIDToRevert)) {
            return;
        }

        // Just like Virtual project, the document needs to be connected to the same project as the original initial one
        // this is checked upon if so we have to add this document
        Vector<Project> list = documentMgrTMBean.getDocumentProjectList(itemFactory.userIdentity, docVersionToRevert.getDocumentID(), false);

        // A null project list counts as not found, so that branch is dropped.
        boolean foundInProjectList = list != null && list.stream().anyMatch(p -> itemFactory.projectID.equals(p.getObjectID()));
        if (!foundInProjectList) {
            return;
        }

        // Building the item can throw on a locked document or missing permission, which aborts the
        // whole collection; the item is added before its children are visited, which lets the
        // duplicate check end cycles.
        items.add(itemFactory.create(docVersionToRevert, docVersionIDToRevertTo));

        ReadOnlyFontoEditorState fes = itemFactory.fes;
        List<Pair<String, String>> children = fes.getChildren(fes.getFontoDocumentId(docVersionIDToRevert));
        if (children != null) {

            for (Pair<String, String> child : children) {
                collectItemsToRevertRecursively(fes.getDocVersionId(child.getLeft()), items, itemFactory);
            }
        }
    }

    /**
     * Linear scan comparing object IDs; it serves both the duplicate check during collection and
     * the parent lookup in isRevertable.
     */
    private Optional<ItemToRevert> findItemForDocVersionID(String docVersionID, List<ItemToRevert> items) {
        return items.stream().filter(item -> item.docVersion.getObjectID().equals(docVersionID)).findAny();
    }

    @Override
    public boolean shouldShowRevertButton(String editSessionId, StructuredContentDocumentFonto scDocument) {
        // A document without a revert target never shows the button.
        if (scDocument.getRevertTo() != null) {

            Permission permission = scDocument.getPermissions();
            if (isRevertAllowed(permission)) {

                //When permission escalation is on permission checking for parent documents is not required
                List<StructuredContentDocumentFontoParent> parents = scDocument.getParents();
                // With a parent list, every parent needs update permission unless escalation is
                // on; an empty list passes because allMatch is true on no elements. Without a
                // list, the project check against the session root applies instead.
                if (parents != null) {
                    List<Permission> parentPermissionList = parents.stream().map(StructuredContentDocumentFontoParent::getPermission).collect(Collectors.toList());
                    if (!isRevertAllowedOnParents(parentPermissionList)) {
                        return false;
                    }
                } else {
                    // This should be in the same project as the root
                    if (!isDocumentInSameProjectAsRoot(editSessionId, scDocument)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public boolean isRevertAllowed(Permission permission) {
        // Delete permission is not required here; during revert it only decides between removing
        // and renaming the document.
        return permission != null && permission.isAdd() && permission.isUpdate() && permission.isCheckin();
    }

    private boolean isDocumentInSameProjectAsRoot(String editSessionId, final StructuredContentDocumentFonto scDocument) {
        // Asks the editor-state bean for the project of the session's root document and compares
        // it to this document's project.
        String rootDocumentProjectId = fontoEditorStatesTMBean.getRootDocumentProjectId(editSessionId, scDocument.getDocVersionId());
        return scDocument.getProjectId().equals(rootDocumentProjectId);
    }

    public boolean isRevertAllowedOnParents(List<Permission> parentPermissionList) {
        //As permission escalation is on, permission checking is not required
        if (structuredContentConfigTM.isPermissionEscalationSet()) {
            return true;
        } else {
            // Only update permission is needed on parents; a parent list with no entries passes.
            return parentPermissionList.stream().allMatch(Permission::isUpdate);
        }
    }

    /**
     * Bundles the per-request values so every item built in one collection shares the same user,
     * access object, project and session state.
     */
    private class ItemToRevertFactory {

        private final AppContext ctx;
        private final EjbSetup setup;
        private final String userIdentity;
        private final AccessControlObject aco;
        private final String projectID;
        private final ReadOnlyFontoEditorState fes;

        public ItemToRevertFactory(AppContext ctx, EjbSetup setup, String userIdentity, AccessControlObject aco, String projectID, ReadOnlyFontoEditorState fes) {
            this.ctx = ctx;
            this.setup = setup;
            this.userIdentity = userIdentity;
            this.aco = aco;
            this.projectID = projectID;
            this.fes = fes;
        }

        public ItemToRevert createInitialItem(DocVersion docVersionToRevert, String docVersionIDToRevertTo) {
            // INITIALITEM makes the item always revertable, adds the parent permission check, and
            // triggers the reference update during revert.
            return new ItemToRevert(docVersionToRevert, docVersionIDToRevertTo, RevertableState.INITIALITEM, this);
        }

        public ItemToRevert create(DocVersion docVersionToRevert, String docVersionIDToRevertTo) {
            // UNCHECKED items get their final state lazily in isRevertable.
            return new ItemToRevert(docVersionToRevert, docVersionIDToRevertTo, RevertableState.UNCHECKED, this);
        }
    }

    private class ItemToRevert {

        /**
         * The document being reverted; sourceDocument and sourceDocVersion are the revert target.
         */
        private final Document document;
        private final Document sourceDocument;
        private final DocVersion docVersion;
        private final DocVersion sourceDocVersion;
        private final String projectID;
        /**
         * Set by checkPermissions from the delete permission on the version being replaced.
         */
        private boolean canDelete;
        private final AppContext ctx;
        private final String userIdentity;
        private final AccessControlObject aco;
        private final ReadOnlyFontoEditorState fes;
        /**
         * Doc version IDs of this node's parents in the session tree; used for the initial item's
         * permission check, the revertability check and one event per parent.
         */
        private final List<String> parentDocVersionIDs;
        /**
         * Starts as INITIALITEM or UNCHECKED and is memoised as YES or NO by isRevertable.
         */
        private RevertableState revertableState;

        public ItemToRevert(DocVersion docVersionToRevert, String docVersionIDToRevertTo, RevertableState revertableState, ItemToRevertFactory itemFactory) {
            this.ctx = itemFactory.ctx;
            this.userIdentity = itemFactory.userIdentity;
            this.aco = itemFactory.aco;
            this.projectID = itemFactory.projectID;
            this.revertableState = revertableState;
            this.fes = itemFactory.fes;

            this.docVersion = docVersionToRevert;
            // All loading and checking happens here, so a locked document fails as soon as it is
            // collected.
            this.document = StructuredContentRevertTMBean.this.documentMgrTMBean.findById(userIdentity, docVersionToRevert.getDocumentID());

            if (document.isDocLocked()) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Document specified or one of its children is locked");
            }

            // Get SourceDocument
            sourceDocVersion = StructuredContentRevertTMBean.this.documentMgrTMBean.findDocVersionById(userIdentity, docVersionIDToRevertTo);
            // The source document is resolved through the source version because only a version ID
            // comes from the attribute.
            sourceDocument = StructuredContentRevertTMBean.this.documentMgrTMBean.findById(userIdentity, sourceDocVersion.getDocumentID());

            parentDocVersionIDs = fes.getParentDocVersionIds(fes.getFontoDocumentId(docVersionToRevert.getObjectID()));

            // Must follow the parentDocVersionIDs assignment, since the initial-item branch of
            // checkPermissions reads it.
            checkPermissions(itemFactory.setup);
        }

        public String getFontoDocId() {
            // Looks up the Fonto ID of the source version, which matches the node only after
            // updateDocVersionIdAt has run in revert.
            return this.fes.getFontoDocumentId(sourceDocVersion.getObjectID());
        }

        private void checkPermissions(EjbSetup setup) {
            try {
                // Permissions are checked on the version being replaced, not on the source
                // version.
                Permission oldDocVersionPermission = setup.getDocVersionPermission(aco, docVersion.getObjectID());
                if (!isRevertAllowed(oldDocVersionPermission)) {
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "User does not have revert permissions");
                }

                // Check permissions for the parent documents of the initial item
                if (revertableState == RevertableState.INITIALITEM) {
                    List<Permission> parentPermissionList = new ArrayList<>();
                    for (String parentDocVersionID : parentDocVersionIDs) {
                        Permission p = setup.getDocVersionPermission(aco, parentDocVersionID);
                        parentPermissionList.add(p);
                    }

                    if (!isRevertAllowedOnParents(parentPermissionList)) {
                        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "User does not have edit permissions for one or more parents");
                    }
                }

                // Read only after all checks pass; it is the one permission revert uses to choose
                // removal over renaming.
                this.canDelete = oldDocVersionPermission.isDelete();

            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
        }

        private boolean isRevertable(List<ItemToRevert> items) {
            // Resolves once: every parent must be a collected item that is itself revertable. For
            // example, a child with parents A (the initial item) and B, where B was not collected,
            // becomes NO. A child with no parents becomes YES.
            if (revertableState == RevertableState.UNCHECKED) {
                for (String parentDocVersionID : parentDocVersionIDs) {
                    Optional<ItemToRevert> parentItem = findItemForDocVersionID(parentDocVersionID, items);

                    if (!parentItem.isPresent() || !parentItem.get().isRevertable(items)) {
                        revertableState = RevertableState.NO;
                        break;
                    }
                }
                if (revertableState == RevertableState.UNCHECKED) {
                    revertableState = RevertableState.YES;
                }
            }
            // The initial item is always revertable.
            return revertableState == RevertableState.YES || revertableState == RevertableState.INITIALITEM;
        }

        private void revert() {
            // Taken before updateDocVersionIdAt repoints the node, while it still maps from the
            // version being replaced.
            String fontoDocumentID = this.fes.getFontoDocumentId(docVersion.getObjectID());
            String docVersionIDToRevertTo = this.sourceDocVersion.getObjectID();
            Operator operator = AccessControlMgr.getInstance().getOperator(aco);
            // Undo Check out
            if (StringUtils.checkForValue(document.getCheckedOwnerID())) {
                StructuredContentRevertTMBean.this.documentMgrTMBean.undoCheckout(userIdentity, document.getObjectID());
            }

            if (revertableState == RevertableState.INITIALITEM) {
                // Calls updateDocumentReferences once for each version of the reverted document,
                // passing that version's ID together with the source document and version.
                updateDocumentReferencesForInitialItem(operator);
            }

            // Delete Doc (from project)
            if (canDelete) {
                StructuredContentRevertTMBean.this.documentMgrTMBean.removeDocFromProject(userIdentity, projectID, document.getObjectID(), true);
            } else {
                updateRevertedDocName();
            }

            // The session's node now refers to the source version.
            StructuredContentRevertTMBean.this.fontoEditorStatesTMBean.updateDocVersionIdAt(fes.getEditSessionId(), fontoDocumentID, docVersionIDToRevertTo);

            // One StructuredContentRevertCopyLocalEvent per parent, each carrying the reverted
            // document, the source document and that parent's version ID.
            for (String parentDocVersionID : parentDocVersionIDs) {
                DocVersion parentDocVersion = StructuredContentRevertTMBean.this.documentMgrTMBean.findDocVersionById(userIdentity, parentDocVersionID);
                Document parentDoc = StructuredContentRevertTMBean.this.documentMgrTMBean.findById(userIdentity, parentDocVersion.getDocumentID());
                eventBusBean.submitEvent(new StructuredContentRevertCopyLocalEvent(ctx, operator, projectID, parentDoc, document, sourceDocument, parentDocVersion.getObjectID()));
            }
        }

        private void updateRevertedDocName() {
            // Reloads the document instead of using this.document, which was loaded before the
            // checkout and references were changed.
            Document docObject = StructuredContentRevertTMBean.this.documentMgrTMBean.findById(userIdentity, this.document.getObjectID());

            if (docObject == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Document " + this.document.getObjectID() + " not found");
            }
            // A document named intro.xml, reverted at 14:22:33, becomes _reverted_intro.xml_
            // followed by the date and T142233.
            String docName = "_reverted_" + docObject.getName() + "_" + ISO_DATETIME_FORMAT.format(ZonedDateTime.now());
            docObject.setName(docName);

            StructuredContentRevertTMBean.this.documentMgrTMBean.save(userIdentity, docObject);
        }

        private void updateDocumentReferencesForInitialItem(Operator operator) {
            Vector<DocVersion> versionList = StructuredContentRevertTMBean.this.documentMgrTMBean.loadVersionList(userIdentity, document.getObjectID());
            // A null version list skips the reference update.
            if (versionList != null) {
                versionList.stream()
                    .forEach(version -> StructuredContentRevertTMBean.this.documentMgrTMBean.updateDocumentReferences(operator, document, version.getObjectID(), sourceDocument, sourceDocVersion, true, "", true, DefaultEventFactory.instance(), null));
            }
        }
    }
}
