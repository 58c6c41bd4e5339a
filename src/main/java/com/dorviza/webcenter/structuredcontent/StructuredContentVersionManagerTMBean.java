/*
 * Records which version of a referenced document a structured-content referrer has accepted, and
 * adds version information to editor-session documents about their children and about their
 * master, variant and revert-to sources. acceptCurrentContentVersion checks the IDs, the user's
 * permissions and the referrer's attribute category. It then writes three SC_KEPT_VERSION_*
 * properties onto the matching document reference and submits one accepted event for each project
 * of the referrer. addChildVersionList and getVersionData compare a child's version counter with
 * its latest version, and with the stored latest-available number, to flag newer or accepted
 * versions. addMasterDocumentReferences uses one MasterVersionDataBuilder, which walks editor
 * parents up to root documents and caches the master reference graph, so each document can report
 * which master version its parents reference in context.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentDocumentVersionAcceptedEvent;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Exposed both locally and through the remote StructuredContentVersionManagerTM interface; with
 * bean-managed transactions the container starts no transaction around these methods.
 */
@Stateless(name = "StructuredContentAcceptDocVerTM")
@LocalBean
@Remote(StructuredContentVersionManagerTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentVersionManagerTMBean implements StructuredContentVersionManagerTM {

    /**
     * Prefix for error messages; the trailing space separates it from the ID that follows, giving
     * messages of the form "DocVersionID <id> not valid".
     */
    private static final String DOC_VERSION_ID = "DocVersionID ";
    /**
     * Reference attributes searched in this order by updateAcceptedDataDocRefProperties, where the
     * first attribute holding a reference to the accepted version wins;
     * getReferenceAttributeForDocType picks one of the same four names by document type.
     */
    private static final List<String> REF_ATTR_NAMES = Arrays.asList("SC_REFERENCE",
            "SC_REFERENCE_IMAGE", "SC_REFERENCE_STATEMENT", "SC_REFERENCE_SEGMENT");

    @EJB
    DocumentMgrTMBean documentMgrTMBean;

    @EJB
    ContentMgrTMBean contentMgrTMBean;

    @EJB
    EventBusBean eventBusBean;

    /**
     * Used only to obtain an editor document ID for a child's latest version when that version is
     * newer than the one in the session.
     */
    @EJB
    FontoEditorStatesTMBean fesTM;

    private static final java.util.logging.Logger log = LogMgr.getLogger(StructuredContentVersionManagerTMBean.class);

    /**
     * Value type for one SC_REFERENCE target. Equality and hash use both the document ID and the
     * version ID, so a HashSet keeps one entry per distinct pair, and the same document referenced
     * at two versions gives two entries.
     */
    private static class InContextReference {
        private final String documentId;
        private final String docVersionId;

        private InContextReference(String documentId, String docVersionId) {
            this.documentId = documentId;
            this.docVersionId = docVersionId;
        }

        private String getDocumentId() {
            return documentId;
        }

        private String getDocVersionId() {
            return docVersionId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(docVersionId, documentId);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            // The pattern match also rejects null, so equals(null) returns false.
            if (!(obj instanceof InContextReference other))
                return false;
            return Objects.equals(docVersionId, other.docVersionId) && Objects.equals(documentId, other.documentId);
        }

    }

    /**
     * Per-call helper for addMasterDocumentReferences. It holds the request context, the session
     * documents keyed by editor ID and the editor state, and caches the master reference graph in
     * computedInContextRefs for its whole lifetime, so later documents reuse graphs already walked
     * for earlier ones. It is non-static so it can use the outer bean's getDocVersion,
     * getDocRefAttrValueForDocVersion and attributeIdFor.
     */
    private class MasterVersionDataBuilder {
        private final AppContext ctx;
        /**
         * Documents already loaded for this session, keyed by editor document ID;
         * getDocVersionFromFontoId checks this map before loading from the database.
         */
        private final Map<String, StructuredContentDocumentFonto> scDocuments;
        private final ReadOnlyFontoEditorState fes;

        /*
         * Populated by computeInContextReferenceHiearchy
         * 
         * Key: Document ID
         * Value: Set of InContextReference child document references
         */
        private final Map<String, Set<InContextReference>> computedInContextRefs = new HashMap<>();


        private MasterVersionDataBuilder(AppContext ctx, Map<String, StructuredContentDocumentFonto> scDocuments, ReadOnlyFontoEditorState fes) {
            this.ctx = ctx;
            this.scDocuments = scDocuments;
            this.fes = fes;
        }

        /**
         * The three builders differ only in which reference attribute names the source version;
         * each returns null when that attribute holds no reference.
         */
        private StructuredContentDocumentFonto.MasterVersionData buildMasterLanguage(String fontoDocId, StructuredContentDocumentFonto scDocument) {
            return buildMasterVersionData(fontoDocId, scDocument, "SC_MASTER_ID");
        }

        private StructuredContentDocumentFonto.MasterVersionData buildMasterVariant(String fontoDocId, StructuredContentDocumentFonto scDocument) {
            return buildMasterVersionData(fontoDocId, scDocument, "SC_MASTER_VARIANT");
        }

        private StructuredContentDocumentFonto.MasterVersionData buildRevertTo(String fontoDocId, StructuredContentDocumentFonto scDocument) {
            return buildMasterVersionData(fontoDocId, scDocument, "SC_REVERT_TO");
        }

        /**
         * Follows the first reference in masterAttrName to the source version, then records its
         * ID, the latest version of its document and its SC_LANGUAGE value. In-context IDs are
         * filled in only for documents that have editor parents. For each parent, the map goes
         * from the parent's editor ID to the version of this document's master that the parent's
         * master references. Example: this document's master is version V2 of document D, and the
         * parent's master references D at V1, so the map gets parentId -> V1.
         */
        private StructuredContentDocumentFonto.MasterVersionData buildMasterVersionData(String fontoDocId, StructuredContentDocumentFonto scDocument, String masterAttrName) {
            Optional<DocVersion> masterDocVerOpt = getReferenceDocVersion(scDocument.getDocVersion(), masterAttrName);
            if (masterDocVerOpt.isPresent()) {
                DocVersion masterDocVer = masterDocVerOpt.get();
                String masterLanguage = getDocVersionAttrVal(masterDocVer, "SC_LANGUAGE");
                DocVersion latestMasterDocVer = documentMgrTMBean.loadLatestVersionLocal(ctx, masterDocVer.getDocumentID());
                StructuredContentDocumentFonto.MasterVersionData data = new StructuredContentDocumentFonto.MasterVersionData(masterDocVer.getObjectID());
                data.setLatestDocVersionId(latestMasterDocVer.getObjectID());
                data.setLanguage(masterLanguage);

                // The reference graph must be computed from every root above this document before
                // getInContextRef reads computedInContextRefs; a root whose own version has no
                // masterAttrName reference adds nothing.
                List<String> foundRoots = new ArrayList<>();
                discoverFontoRootDocs(fontoDocId, foundRoots, new HashSet<>());
                for (String foundRoot : foundRoots) {
                    computeInContextReferenceHiearchy(foundRoot, masterAttrName);
                }

                List<FontoParent> fontoParents = fes.getParents(fontoDocId);
                // For a top-level document without parents, setInContextVersionIds is never
                // called, rather than being given an empty map.
                if (fontoParents != null && !fontoParents.isEmpty()) {
                    Map<String, String> inContextVersionIds = new HashMap<>();
                    for (FontoParent fontoParent : fontoParents) {
                        // A parent whose master does not reference this document's master document
                        // is left out of the map.
                        getInContextRef(fontoParent, masterDocVer, masterAttrName).ifPresent(inContextRef ->
                                inContextVersionIds.put(fontoParent.getFontoDocumentId(), inContextRef.getDocVersionId()));
                    }

                    data.setInContextVersionIds(inContextVersionIds);
                }
                return data;
            } else {
                return null;
            }
        }

        /*
         * fontoParent - parent Fonto document that we want to find the in-context reference for
         * masterDocVer - master version of the current document
         */
        private Optional<InContextReference> getInContextRef(FontoParent fontoParent, DocVersion masterDocVer, String masterAttrName) {
            DocVersion parentDocVer = getDocVersionFromFontoId(fontoParent.getFontoDocumentId());
            Optional<DocVersion> parentMasterDocVerOpt = getReferenceDocVersion(parentDocVer, masterAttrName);
            if(parentMasterDocVerOpt.isPresent()) {
                Set<InContextReference> inContextDocRefs = this.computedInContextRefs.get(parentMasterDocVerOpt.get().getDocumentID());
                if (inContextDocRefs != null) {
                    return inContextDocRefs.stream()
                                .filter(p -> masterDocVer.getDocumentID().equals(p.getDocumentId()))
                                .findAny();
                }
            }
            return Optional.empty();
        }

        /**
         * Depth-first walk over SC_REFERENCE links from one version, adding each version's targets
         * to the set for its document ID. The version is marked visited before its targets are
         * walked, so a cycle such as A -> B -> A stops at the second A. Two versions of one
         * document share a single set, and the loop covers every entry already in that set, not
         * just those added in this call.
         */
        private void computeInContextReferences(String docVersionId, Set<String> visitedDocs) {
            if (!visitedDocs.contains(docVersionId)) {
                DocVersion docVersion = getDocVersionUnchecked(docVersionId);
                // computeIfAbsent keeps an existing set, so entries from earlier walks stay and
                // new targets are added to them.
                Set<InContextReference> references = computedInContextRefs.computeIfAbsent(docVersion.getDocumentID(), (docId) -> new HashSet<>());
                for (DocumentReferenceAttributeView documentReference : getDocumentReferences(docVersion, "SC_REFERENCE")) {
                    references.add(new InContextReference(documentReference.getDocumentId(), documentReference.getDocVersionID()));
                }
                visitedDocs.add(docVersionId);
                for (InContextReference reference : references) {
                    computeInContextReferences(reference.getDocVersionId(), visitedDocs);
                }
            }
        }


        /**
         * Climbs editor parent links from fontoDocId and collects each document with no parents as
         * a root, so a document with several parents can lead to several roots. The visited set
         * stops a shared ancestor from being added twice. Example: C with parents A and B, both
         * under R, visits C, A and R, adds R, then skips R through B, giving [R].
         */
        private void discoverFontoRootDocs(String fontoDocId, List<String> foundRoots, Set<String> visitiedDocs) {
            if (!visitiedDocs.contains(fontoDocId)) {
                List<FontoParent> parents = fes.getParents(fontoDocId);
                if (parents != null && !parents.isEmpty()) {
                    for (FontoParent parent : parents) {
                        discoverFontoRootDocs(parent.getFontoDocumentId(), foundRoots, visitiedDocs);
                    }
                } else {
                    foundRoots.add(fontoDocId);
                }
                visitiedDocs.add(fontoDocId);
            }
        }


        /**
         * Only a root whose own version references a source through masterAttrName contributes,
         * and the walk starts at that source version rather than at the root.
         */
        private void computeInContextReferenceHiearchy(String fontoDocId, String masterAttrName) {
            DocVersion docVersion = getDocVersionFromFontoId(fontoDocId);
            Optional<DocVersion> masterDocVerOpt = getReferenceDocVersion(docVersion, masterAttrName);
            if (masterDocVerOpt.isPresent()) {
                computeInContextReferences(masterDocVerOpt.get().getObjectID(), new HashSet<>());
            }
        }


        /**
         * Uses the DocVersion already held in the session map and otherwise loads it by the
         * version ID from the editor state. A load failure becomes WebCenterRemoteException naming
         * both IDs, and a version that comes back not loaded fails inside getDocVersion.
         */
        private DocVersion getDocVersionFromFontoId(String fontoDocId) {
            String docVersionId = fes.getDocVersionId(fontoDocId);
            StructuredContentDocumentFonto scDocument = scDocuments.get(fontoDocId);
            if (scDocument != null) {
                return scDocument.getDocVersion();
            } else {
                try {
                    return getDocVersion(ctx, docVersionId);
                } catch (SQLException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Unable to locate document version for Fonto document " + fontoDocId + " (docVersion " + docVersionId + ")", ex);
                }
            }
        }

        /**
         * Turns the checked SQLException into WebCenterRemoteException, so the recursive walk
         * needs no throws clause.
         */
        private DocVersion getDocVersionUnchecked(String docVersionId) {
            try {
                return getDocVersion(ctx, docVersionId);
            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Unable to locate document version (docVersion " + docVersionId + ")", ex);
            }
        }


        /**
         * Uses only the first document reference in attrName; further references in the same
         * attribute are ignored. The result is empty when the attribute has no value or no
         * references. A referenced version that fails to load throws instead of giving an empty
         * result.
         */
        private Optional<DocVersion> getReferenceDocVersion(DocVersion docVersion, String attrName) {
            try {
                DocVerAttrValue docVerAttrVal = getDocRefAttrValueForDocVersion(ctx, docVersion, attrName);
                if (docVerAttrVal != null && docVerAttrVal.hasDocReferences()) {
                    DocumentReferenceAttributeView docRefAttrView = docVerAttrVal.getDocReferences().get(0);
                    return Optional.of(getDocVersion(ctx, docRefAttrView.getDocVersionID()));
                }
            } catch (SQLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Unable to locate document reference " + attrName + " for " + docVersion.getObjectID(), e);
            }
            return Optional.empty();
        }

        /**
         * Returns every reference in the attribute as a read-only view, or an empty list, so
         * callers can iterate without null checks.
         */
        private List<DocumentReferenceAttributeView> getDocumentReferences(DocVersion docVersion, String attrName) {
            try {
                DocVerAttrValue docVerAttrVal = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVersion.getObjectID(), docVersion.getDocumentID(), attributeIdFor(attrName), true);
                if (docVerAttrVal != null && docVerAttrVal.hasDocReferences()) {
                    return Collections.unmodifiableList(docVerAttrVal.getDocReferences());
                } else {
                    return Collections.emptyList();
                }
            } catch (SQLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Unable to load document references for " + docVersion.getObjectID(), e);
            }
        }

        /**
         * Reads a plain attribute value such as SC_LANGUAGE; SQL errors are reported with the
         * attribute name and the version ID.
         */
        private String getDocVersionAttrVal(DocVersion docVersion, String attrName) {
            try {
                return DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, attrName, false);
            } catch (SQLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Unable to load value for " + attrName + " on " + docVersion.getObjectID(), e);
            }
        }
    }

    /**
     * Finds, in referenceAttributeName on the referrer version, the reference whose target is
     * refereeDocVersionId and reads its stored acceptance properties. The result is empty when the
     * attribute has no value or no reference targets that version. A matching reference without
     * acceptance properties gives a data object whose fields are never set.
     */
    @Override
    public Optional<StructuredContentAcceptVersionData> getAcceptVersionDataLocal(AppContext ctx, DocVersion referrerDocVersion, String refereeDocVersionId,
                                                                                  String referenceAttributeName) {

        // The three attributes are looked up by name on every call; setAcceptedData compares their
        // object IDs with each property's attribute ID.
        Attribute acceptedAttribute = AttributeDB.findAttributeByName("SC_KEPT_VERSION_LATEST_AVAILABLE");
        Attribute userAttribute = AttributeDB.findAttributeByName("SC_KEPT_VERSION_USER");
        Attribute acceptedDateAttribute = AttributeDB.findAttributeByName("SC_KEPT_VERSION_TIME");
        DocVerAttrValue docVerAttrValue = getDocRefAttrValueForDocVersion(ctx, referrerDocVersion, referenceAttributeName);
        if (docVerAttrValue != null) {
            DocumentReferenceAttributeView docRefAttrView = getDocRefFromAttrVal(docVerAttrValue, refereeDocVersionId);
            if (docRefAttrView != null) {
                StructuredContentAcceptVersionData scAcceptVersionData = setAcceptedData(docRefAttrView,
                        acceptedAttribute, userAttribute, acceptedDateAttribute);
                return Optional.of(scAcceptVersionData);
            }
        }
        return Optional.empty();
    }

    /**
     * Copies the values of the three acceptance properties into a new data object. Properties of
     * other attributes are ignored, and if one attribute appears twice, the later value wins.
     */
    private StructuredContentAcceptVersionData setAcceptedData(DocumentReferenceAttributeView docRefAttrView,
                                                               Attribute acceptedAttribute, Attribute userAttribute, Attribute acceptedDateAttribute) {
        StructuredContentAcceptVersionData scAcceptVersionData = new StructuredContentAcceptVersionData();
        docRefAttrView.getDocRefProperties().stream().forEach(refProp -> {
            if (refProp.getAttributeID().equals(acceptedAttribute.getObjectID()))
                scAcceptVersionData.setAcceptedVersionLatestAvailable(refProp.getValueAsString());
            else if (refProp.getAttributeID().equals(userAttribute.getObjectID()))
                scAcceptVersionData.setAcceptedVersionUser(refProp.getValueAsString());
            else if (refProp.getAttributeID().equals(acceptedDateAttribute.getObjectID()))
                scAcceptVersionData.setAcceptedVersionTime(refProp.getValueAsString());
        });
        return scAcceptVersionData;
    }


    /**
     * Records, inside EjbSetup.withContextNoReturn, that the referrer accepted a referee version.
     * Checks run in this order: format of all three IDs, loading the referrer view, permission to
     * change attributes on an approved version, login, view and update rights, and an attribute
     * category. Only then is the latest referee version loaded. Its counter is stored as the
     * latest-available value, so a newer referee version later makes the stored value stale.
     */
    @WCRUser
    @Override
    public void acceptCurrentContentVersion(String userIdentity, String referrerDocVersionID,
                                            String refereeAcceptedVersionID, String refereeLatestDocVersionID) {

        EjbSetup.withContextNoReturn((ctx, setup) -> {
            // Format checks come first, so malformed IDs fail before any lookup in this method.
            verifyDocVersionID(referrerDocVersionID);
            verifyDocVersionID(refereeAcceptedVersionID);
            verifyDocVersionID(refereeLatestDocVersionID);

            DocVersionView referrerDocVersionView = findDocVersionViewById(userIdentity, referrerDocVersionID);
            DocVersion referrerDocVersion = referrerDocVersionView.getDocVersion();
            // Runs before the user is authenticated below; it needs only the context and the
            // version.
            checkCanChangeDocAttOnApprovedDocVersion(ctx, referrerDocVersion);

            // A null result means the identity is not logged in, and the call is refused as
            // AUTHENTICATION_FAILED.
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }
            // Verify user permissions on referrer document version
            verifyUserPermissionsOnDocVersion(aco, referrerDocVersionID, setup);
            checkDocVersionHasAttributeCategory(referrerDocVersion);

            DocVersion refereeLatestDocVersion = getDocVersion(ctx, refereeLatestDocVersionID);

            // Example: the latest referee version has counter 5, so "5" is stored as
            // latest-available. A second call while 5 is still the latest hits
            // SC_VERSION_ALREADY_ACCEPTED.
            updateAcceptedDataDocRefProperties(ctx, referrerDocVersion, refereeAcceptedVersionID,
                    Integer.toString(refereeLatestDocVersion.getVersionCounter()), getUserDisplayString(aco));

            // Reached only when the update did not throw, so a rejected or failed acceptance sends
            // no event.
            logDocVersionAcceptedEventAudit(ctx, aco, refereeLatestDocVersion, refereeAcceptedVersionID, referrerDocVersionView);
        });

    }

    /**
     * IdGenerator.isIDFormat decides validity; an ID that fails is reported as
     * ILLEGALARGUMENTEXCEPTION_TAG with the ID in the message.
     */
    private void verifyDocVersionID(String docVersionID) {
        if (!IdGenerator.isIDFormat(docVersionID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, DOC_VERSION_ID + docVersionID + " not valid");
        }
    }

    /**
     * A version that comes back not loaded is treated as an illegal argument, so callers get
     * either a loaded version or an exception.
     */
    private DocVersion getDocVersion(AppContext ctx, String docVersionID) throws SQLException {
        DocVersion docVersion = DocVersionMgrDB.getDocVersionByID(ctx, docVersionID);
        if (!docVersion.isLoaded()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, DOC_VERSION_ID + docVersionID + " not loaded");
        }
        return docVersion;
    }

    /**
     * A null view from loadDocVersionViewById is turned into the same "not loaded" error that
     * getDocVersion raises.
     */
    private DocVersionView findDocVersionViewById(String userIdentity, String docVersionID) {
        verifyDocVersionID(docVersionID);
        DocVersionView docVersionView = documentMgrTMBean
                .loadDocVersionViewById(userIdentity, docVersionID, true);
        if (docVersionView == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, DOC_VERSION_ID + docVersionID + " not loaded");
        }
        return docVersionView;
    }

    /**
     * The refusal is logged and reported as PERMISSION_DENIED, with the DOCUMENT_NOT_AUTHORIZED
     * code name as the message.
     */
    private void checkCanChangeDocAttOnApprovedDocVersion(AppContext ctx, DocVersion docVersion) throws SQLException {
        if (!EJBSecurityUtils.canChangeDocAtttributesOnApprovedDocVersion(ctx, docVersion)) {
            log.warning(() -> "Cannot change attributes of approved document with version id " + docVersion.getObjectID());
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                    StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED.name());
        }
    }

    /**
     * Both view and update rights are required; if either is missing, the call is refused with the
     * same error as the approval check.
     */
    private void verifyUserPermissionsOnDocVersion(AccessControlObject aco, String docVersionID, EjbSetup setup)
            throws SQLException {
        Permission permission = setup.getDocVersionPermission(aco, docVersionID);
        if (!permission.isView() || !permission.isUpdate()) {
            log.warning(() -> "No update permissions on document with version id " + docVersionID);
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                    StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED.name());
        }
    }

    /**
     * Acceptance data lives in attributes of the version's attribute category, so a version
     * without one is rejected; StringUtils.checkForValue decides whether the ID counts as present.
     */
    private void checkDocVersionHasAttributeCategory(DocVersion docVersion) {
        if (!StringUtils.checkForValue(docVersion.getAttributeCategoryID())) {
            log.warning(() -> "No attribute category on document with version id " + docVersion.getObjectID());
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, DOC_VERSION_ID + docVersion.getObjectID() + " must have an Attribute Category");
        }
    }

    /**
     * Matches by target version ID only and returns the first match, or null when the attribute
     * has no reference list or no reference targets docVersionID.
     */
    private static DocumentReferenceAttributeView getDocRefFromAttrVal(DocVerAttrValue docVerAttrValue,
                                                                       String docVersionID) {
        List<DocumentReferenceAttributeView> documentReferences = docVerAttrValue.getDocReferences();
        if (documentReferences != null) {
            return documentReferences.stream().filter(p -> docVersionID.equals(p.getDocVersionID()))
                    .findFirst()
                    .orElse(null);
        }
        return null;

    }

    /**
     * Updates the SC_KEPT_VERSION_LATEST_AVAILABLE, SC_KEPT_VERSION_TIME and SC_KEPT_VERSION_USER
     * for the reference which matches the referred document version id in the provided attribute
     * category
     *
     * @param referrerDocVersion      Document Version with attribute category to update
     * @param refereeAcceptedVersionId     Document Version ID of the document being referred in the
     *                                document
     * @param refereeLatestDocVersionNumber Version number of the latest version of the referred document
     * @param userName                Name of the current user
     */
    private void updateAcceptedDataDocRefProperties(AppContext ctx, DocVersion referrerDocVersion,
                                                    String refereeAcceptedVersionId, String refereeLatestDocVersionNumber,
                                                    String userName) throws Exception {

        // determine reference attribute name based on refereeAcceptedVersionId
        DocumentReferenceAttributeView docRefAttrView = null;
        // docRefAttr must end up as the attribute value that holds the matched reference, because
        // that whole value is written back below; the break keeps later attributes from
        // overwriting it.
        DocVerAttrValue docRefAttr = null;
        try {
            // Tries SC_REFERENCE first, then the image, statement and segment references; an
            // attribute with no value is skipped.
            for (String reference : REF_ATTR_NAMES) {
                docRefAttr = getDocRefAttrValueForDocVersion(ctx, referrerDocVersion, reference);
                if (docRefAttr == null) {
                    continue;
                }
                docRefAttrView = getDocRefFromAttrVal(docRefAttr, refereeAcceptedVersionId);
                if (docRefAttrView != null) {
                    break;
                }
            }
            // The referrer document is loaded only to name it in the error message.
            if (docRefAttrView == null) {
                Document referrerDocument = documentMgrTMBean.findByIdLocal(referrerDocVersion.getDocumentID());
                throw new WebCenterRemoteException(StructuredContentErrorTags.SC_CANNOT_FIND_REFERENCED_DOCUMENT, "Unable to find referenced document for " + refereeAcceptedVersionId + " in doc " + referrerDocument.getName());
            } else {
                // The view is changed in place inside docRefAttr, and the update then saves the
                // whole attribute value, including the references that did not change.
                setAcceptedDataAttributeValues(docRefAttrView, refereeLatestDocVersionNumber, userName);
                new DocVerAttrMgrDB().update(ctx, docRefAttr);
            }
        } catch (SQLException e) {
            // Only SQLException is converted here; a WebCenterRemoteException from the
            // already-accepted check passes through unchanged.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                    "Unable to save attributes for category: " + referrerDocVersion.getAttributeCategoryID(), e);
        }
    }

    /**
     * Passes false as the last flag, unlike getDocumentReferences. An unknown attribute name fails
     * in attributeIdFor before any query runs.
     */
    private DocVerAttrValue getDocRefAttrValueForDocVersion(AppContext ctx, DocVersion docVersion, String attrName) {
        try {
            return DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVersion.getObjectID(), docVersion.getDocumentID(), attributeIdFor(attrName), false);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Unable to load attributes for category:  " + docVersion.getAttributeCategoryID(), e);
        }
    }

    /**
     * Refuses to record the same latest-available number twice: if the stored value is non-empty
     * and equal, it throws SC_VERSION_ALREADY_ACCEPTED with the stored data serialized to JSON
     * from its getters. Otherwise it sets the number, the user string and the current time.
     * Example: stored "3" and new "4" overwrites all three properties; stored "4" and new "4"
     * throws and changes nothing.
     */
    private void setAcceptedDataAttributeValues(DocumentReferenceAttributeView docRefAttrview, String latestVersionNumber, String userName) {

        String latestVersionAttrID = attributeIdFor("SC_KEPT_VERSION_LATEST_AVAILABLE");
        String userAttrID = attributeIdFor("SC_KEPT_VERSION_USER");
        String timeOfAcceptanceAttrID = attributeIdFor("SC_KEPT_VERSION_TIME");

        if (docRefAttrview.getDocRefProperties() != null) {
            StructuredContentAcceptVersionData acceptedVersionData = getAcceptedDataFromDocRefAttrView(docRefAttrview,
                    latestVersionAttrID, userAttrID, timeOfAcceptanceAttrID);

            String existingLatestVersionNumber = acceptedVersionData
                    .getAcceptedVersionLatestAvailable();
            if (StringUtils.checkForValue(existingLatestVersionNumber)
                    && latestVersionNumber.equals(existingLatestVersionNumber)) {
                JSONObject acceptedVersionDataJsonObject = new JSONObject(acceptedVersionData);
                throw new WebCenterRemoteException(StructuredContentErrorTags.SC_VERSION_ALREADY_ACCEPTED, acceptedVersionDataJsonObject.toString());
            }
        } else {
            // A reference with no property list gets an empty Vector, so
            // setDocRefPropForViewInAttribute can add to it.
            docRefAttrview.setDocRefProperties(new Vector<>());
        }

        setDocRefPropForViewInAttribute(docRefAttrview, latestVersionAttrID, latestVersionNumber);
        setDocRefPropForViewInAttribute(docRefAttrview, userAttrID, userName);
        // The acceptance time is stored as epoch milliseconds in decimal text.
        setDocRefPropForViewInAttribute(docRefAttrview, timeOfAcceptanceAttrID,
                Long.toString(System.currentTimeMillis()));
    }

    /**
     * Updates the first property with the given attribute ID in place, or appends a new one if
     * none exists, so repeated calls do not add duplicates.
     */
    private void setDocRefPropForViewInAttribute(DocumentReferenceAttributeView docRefAttrview, String attributeId,
                                                 String stringValue) {
        DocumentRefAttrProperty documentRefAttrProperty = docRefAttrview.getDocRefProperties()
                .stream()
                .filter(p -> attributeId.equals(p.getAttributeID()))
                .findAny()
                .orElse(null);

        if (documentRefAttrProperty == null) {
            documentRefAttrProperty = new DocumentRefAttrProperty();
            documentRefAttrProperty.setAttributeID(attributeId);
            docRefAttrview.getDocRefProperties().add(documentRefAttrProperty);
        }
        documentRefAttrProperty.setStringValue(stringValue);
    }


    /**
     * Submits one StructuredContentDocumentVersionAcceptedEvent per project of the referrer view,
     * so a referrer in no project produces no event. Each event carries the referrer document and
     * version ID, the referee document, and the counter of the accepted version, not the latest
     * one.
     */
    private void logDocVersionAcceptedEventAudit(AppContext ctx, AccessControlObject aco, DocVersion refereeLatestDocVersion, String refereeAcceptedVersionID, DocVersionView referrerDocVersionView) throws SQLException {
        final Operator operator = AccessControlMgr.getInstance().getOperator(aco);
        final Document refereeDocument = documentMgrTMBean.findByIdLocal(refereeLatestDocVersion.getDocumentID());
        final DocVersion refereeAcceptedDocVersion = DocVersionMgrDB.getDocVersionByID(ctx, refereeAcceptedVersionID);
        referrerDocVersionView.getProjectList()
                .forEach(project -> eventBusBean
                        .submitEvent(new StructuredContentDocumentVersionAcceptedEvent(ctx, operator,
                                project.getObjectID(), referrerDocVersionView.getDoc(), referrerDocVersionView.getDocVersion().getObjectID(),
                                refereeDocument, Integer.toString(refereeAcceptedDocVersion.getVersionCounter()))));
    }

    /**
     * Same mapping as setAcceptedData, but it matches on attribute ID strings instead of Attribute
     * objects.
     */
    private StructuredContentAcceptVersionData getAcceptedDataFromDocRefAttrView(
            DocumentReferenceAttributeView docRefAttrview, String latestVersionAttrID, String userAttrID,
            String timeOfAcceptanceAttrID) {
        StructuredContentAcceptVersionData scAcceptVersionData = new StructuredContentAcceptVersionData();
        docRefAttrview.getDocRefProperties().stream().forEach(refProp -> {
            if (refProp.getAttributeID().equals(latestVersionAttrID)) {
                scAcceptVersionData.setAcceptedVersionLatestAvailable(refProp.getValueAsString());
            } else if (refProp.getAttributeID().equals(userAttrID)) {
                scAcceptVersionData.setAcceptedVersionUser(refProp.getValueAsString());
            } else if (refProp.getAttributeID().equals(timeOfAcceptanceAttrID)) {
                scAcceptVersionData.setAcceptedVersionTime(refProp.getValueAsString());
            }
        });

        return scAcceptVersionData;
    }

    /**
     * Returns the object ID of the named attribute; findAttributeByName throws
     * STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS when no attribute has that name.
     */
    private String attributeIdFor(String attributeName) {
        Attribute attribute = findAttributeByName(attributeName);
        return attribute.getObjectID();
    }

    private Attribute findAttributeByName(String attributeName) {
        Attribute attribute = AttributeDB.findAttributeByName(attributeName);
        if (attribute == null) {
            throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, attributeName + " cannot be found");
        }

        return attribute;
    }

    /**
     * Builds the text stored as the accepting user, in the form "Last, First (login)".
     */
    private String getUserDisplayString(AccessControlObject aco) {
        return aco.getUserLastName() + ", " + aco.getUserFirstName() + " (" + aco.getUserName() + ")";
    }

    /**
     * Calls addChildVersionListForFontoDocument for each key of scDocuments, one document at a
     * time, replacing each document's child list.
     */
    public void addChildVersionList(Map<String, StructuredContentDocumentFonto> scDocuments,
                                    ReadOnlyFontoEditorState fes) {
        scDocuments.entrySet().stream().forEach(scDoc -> {
            addChildVersionListForFontoDocument(scDoc.getKey(), scDocuments, fes);
        });
    }

    /**
     * One builder serves every document, so the reference graph cached from one document's roots
     * is reused by the others. Each document gets master-language, master-variant and revert-to
     * data, with null wherever the attribute holds no reference.
     */
    @Override
    public void addMasterDocumentReferences(AppContext ctx, Map<String, StructuredContentDocumentFonto> scDocuments,
                                            ReadOnlyFontoEditorState fes) {
        MasterVersionDataBuilder builder = new MasterVersionDataBuilder(ctx, scDocuments, fes);

        scDocuments.forEach((fontoDocId, scDoc) -> {
            scDoc.setMasterLanguage(builder.buildMasterLanguage(fontoDocId, scDoc));
            scDoc.setMasterVariant(builder.buildMasterVariant(fontoDocId, scDoc));
            scDoc.setRevertTo(builder.buildRevertTo(fontoDocId, scDoc));
        });
    }

    /**
     * Builds the list of editor children that have a newer version or whose latest version the
     * parent has already accepted, and stores it on the document. A fontoDocumentId missing from
     * the map is refused before any work is done.
     */
    private void addChildVersionListForFontoDocument(String fontoDocumentId,
                                                     Map<String, StructuredContentDocumentFonto> scDocuments,
                                                     ReadOnlyFontoEditorState fes) {
        List<StructuredContentDocVersionData> childVersionList = new ArrayList<>();
        // Each pair's left value is the child's editor document ID; the right value is not used
        // here.
        List<Pair<String, String>> children = fes.getChildren(fontoDocumentId);
        StructuredContentDocumentFonto docVerScd = scDocuments.get(fontoDocumentId);
        if (docVerScd == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Unable to find the structured content fonto object for fontoDocumentId " + fontoDocumentId);
        }
        try {
            DocVersion docVersion = docVerScd.getDocVersion();
            children.forEach(child -> {
                String childFontoDocumentId = child.getLeft();
                boolean hasVersions = false;
                boolean hasAcceptedVersions = false;
                String latestVersion = null;
                StructuredContentDocumentFonto childScd = scDocuments.get(childFontoDocumentId);
                DocVersion childDocVersion = null;
                DocVersion latestDocVersion = null;
                // A child outside the session map is loaded by its version ID from the editor
                // state, and its document's latest version comes from the database. A child inside
                // the map uses the session copies, where the latest version is
                // getLatestVersionOutsideContext.
                if (childScd == null) {
                    String childDocVersionId = fes.getDocVersionId(childFontoDocumentId);
                    childDocVersion = documentMgrTMBean
                            .findDocVersionByIdLocal(childDocVersionId);
                    latestDocVersion = documentMgrTMBean.loadLatestVersionLocal(childDocVersion.getDocumentID());
                } else {
                    childDocVersion = childScd.getDocVersion();
                    latestDocVersion = childScd.getLatestVersionOutsideContext();
                }
                // Without a latest version, neither flag can be set, so the child is left out of
                // the list.
                if (latestDocVersion != null) {
                    // Example: a child at counter 2 whose latest version is at 5 sets hasVersions
                    // and gets an editor ID for version 5; equal counters leave latestVersion
                    // null.
                    if (latestDocVersion.getVersionCounter() > childDocVersion
                            .getVersionCounter()) {
                        hasVersions = true;
                        // child has newer versions, so look up or add a Fonto document id for the latest one
                        List<String> parentDocVersionIds = fes
                                .getParentDocVersionIds(childFontoDocumentId);
                        latestVersion = fesTM.getOrAddFontoDocumentId(fes, latestDocVersion, parentDocVersionIds, null);
                    }
                    // Checked whether or not newer versions exist; it is true when the parent's
                    // stored latest-available value for this child equals the latest counter, for
                    // example "5" against 5.
                    hasAcceptedVersions = checkDocVersionHasAcceptedVersions(childDocVersion, docVersion,
                            String.valueOf(latestDocVersion.getVersionCounter()));
                }
                // Only children with something to report are added, so an up-to-date, unaccepted
                // child does not appear.
                if (hasVersions || hasAcceptedVersions) {
                    StructuredContentDocVersionData childData = new StructuredContentDocVersionData();
                    childData.setFontoDocumentId(childFontoDocumentId);
                    childData.setHasVersions(hasVersions);
                    childData.setHasAcceptedVersions(hasAcceptedVersions);
                    childData.setLatestVersion(latestVersion);
                    childVersionList.add(childData);
                }

            });

            // Set only after every child succeeds; if any child fails, the document keeps its
            // previous list.
            docVerScd.setChildVersionList(childVersionList);
        } catch (Exception e) {
            // Wraps any exception from the loop, including WebCenterRemoteException, into
            // UNKNOWN_EXCEPTION naming the editor and version IDs. The missing-document check
            // above sits outside the try and keeps its own tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Unexpected exception while getting children having versions for fontoDocumentId: "
                            + fontoDocumentId + " and doc versionId " + docVerScd.getDocVersionId(),
                    e);
        }
    }

    /**
     * Compares strings, so the stored value must equal the decimal text of the counter; a missing
     * or empty stored value gives false.
     */
    private boolean checkDocVersionHasAcceptedVersions(DocVersion docVersion, DocVersion parentDocVersion,
                                                       String latestDocVersionNumber) {
        boolean hasAcceptedVersions = false;
        Optional<StructuredContentAcceptVersionData> scAcceptVersionData = getAcceptedVersionDataForDocVersion(
                docVersion, parentDocVersion);
        if (scAcceptVersionData.isPresent()) {
            String avLatestAvailable = scAcceptVersionData
                    .get().getAcceptedVersionLatestAvailable();
            if (StringUtils.checkForValue(avLatestAvailable)
                    && latestDocVersionNumber.equals(avLatestAvailable)) {
                hasAcceptedVersions = true;
            }
        }
        return hasAcceptedVersions;
    }

    /**
     * Opens its own context through EjbSetup.withContext, picks the reference attribute for the
     * child's type and reads the parent's acceptance data for the child version. The result is
     * empty when no attribute applies.
     */
    public Optional<StructuredContentAcceptVersionData> getAcceptedVersionDataForDocVersion(DocVersion docVersion,
                                                                                            DocVersion parentDocVersion) {
        return EjbSetup.withContext(ctx -> {
            String refAttribute = getReferenceAttributeForDocType(docVersion);
            if (StringUtils.checkForValue(refAttribute)) {
                return getAcceptVersionDataLocal(ctx, parentDocVersion,
                        docVersion.getObjectID(), refAttribute);
            } else {
                return Optional.empty();
            }
        });
    }

    /**
     * Two fixed document type IDs select image references or, after loading the content, segment
     * or statement references; every other type uses SC_REFERENCE. For the type that needs
     * content, null content leaves the empty string, which callers treat as no reference
     * attribute.
     */
    private String getReferenceAttributeForDocType(DocVersion docVersion) {
        String refAttribute = "";
        if ("00001_0000000019".equals(docVersion.getDocTypeID())) {
            Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001",
                    ContentRequest.onlyForBackend(docVersion.getObjectID()));
            if (content != null) {
                // Boolean.TRUE.equals treats a null isSegment as false, which gives
                // SC_REFERENCE_STATEMENT.
                if (Boolean.TRUE.equals(content.isSegment())) {
                    refAttribute = "SC_REFERENCE_SEGMENT";
                } else {
                    refAttribute = "SC_REFERENCE_STATEMENT";
                }
            }
        } else if ("00001_0000000012".equals(docVersion.getDocTypeID())) {
            refAttribute = "SC_REFERENCE_IMAGE";
        } else {
            refAttribute = "SC_REFERENCE";
        }
        return refAttribute;
    }

    /**
     * Returns a JSON array string with one entry per version of the child document whose counter
     * is at least the child's current counter, in the order loadVersionList returns them. Example:
     * a child at counter 3 with versions 1 to 5 gives entries for 3, 4 and 5. Only the child's own
     * entry can get a user and timestamp, and only when the parent's stored latest-available
     * equals the highest counter.
     */
    @WCRUser
    @Override
    public String getVersionData(String userIdentity, String childFontoId, String parentFontoId,
                                 ReadOnlyFontoEditorState fes) {
        // Authentication comes before any lookup, so a caller who is not logged in gets
        // AUTHENTICATION_FAILED and nothing is loaded.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
        }
        JSONArray versionDataArray = new JSONArray();
        String childDocVersionId = fes.getDocVersionId(childFontoId);
        // A missing or empty version ID for either editor ID is reported as UNKNOWN_EXCEPTION
        // naming that editor ID.
        if (!StringUtils.checkForValue(childDocVersionId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to find docVersion for fontoId : " + childFontoId);
        }
        String parentDocVersionId = fes.getDocVersionId(parentFontoId);
        if (!StringUtils.checkForValue(parentDocVersionId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to find docVersion for fontoId : " + parentFontoId);
        }

        DocVersion childDocVersion = documentMgrTMBean.findDocVersionById(userIdentity, childDocVersionId);
        DocVersion parentDocVersion = documentMgrTMBean.findDocVersionById(userIdentity, parentDocVersionId);

        List<DocVersion> childDocVersionList = documentMgrTMBean.loadVersionList(userIdentity, childDocVersion.getDocumentID());
        if (childDocVersionList == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to find versions for docVersion: " + childDocVersionId);
        }
        // Computed once before the loop, and null only if the version list is empty.
        DocVersion latestDocVersion = getLatestVersion(childDocVersionList);
        childDocVersionList.stream().forEach(docVer -> {
            // The return leaves only this lambda call, so older versions are skipped and the loop
            // goes on.
            if (docVer.getVersionCounter() < childDocVersion.getVersionCounter()) {
                return;
            }
            JSONObject versionData = new JSONObject();
            // The creation time is sent as epoch milliseconds in string form, while versionIndex
            // stays numeric.
            versionData.put("dateSourceModified", Long.toString(docVer.getCreatedTimestamp().getTime()));
            versionData.put("versionIndex", docVer.getVersionCounter());
            versionData.put("documentVersionId", docVer.getObjectID());
            // If the editor state returns null for a version with no editor ID, org.json's put
            // removes the key, so that entry has no fontoDocumentId.
            versionData.put("fontoDocumentId", fes.getFontoDocumentId(docVer.getObjectID()));
            if (childDocVersionId.equals(docVer.getObjectID())) {
                Optional<StructuredContentAcceptVersionData> scAcceptVersionData = getAcceptedVersionDataForDocVersion(childDocVersion, parentDocVersion);
                scAcceptVersionData.ifPresent(acceptedVersionData -> {
                    String avLatestAvailable = acceptedVersionData.getAcceptedVersionLatestAvailable();
                    if (latestDocVersion != null && String.valueOf(latestDocVersion.getVersionCounter()).equals(avLatestAvailable)) {
                        versionData.put("user", acceptedVersionData.getAcceptedVersionUser());
                        versionData.put("timestamp", acceptedVersionData.getAcceptedVersionTime());
                    }
                });
            }
            versionDataArray.put(versionData);
        });
        return versionDataArray.toString();
    }

    /**
     * The highest counter wins. On a tie the later element in the list is kept, because the
     * comparison is strict; an empty list gives null.
     */
    private DocVersion getLatestVersion(List<DocVersion> docVersionList) {
        Optional<DocVersion> latest = docVersionList.stream().reduce((v1, v2) ->
                v1.getVersionCounter() > v2.getVersionCounter() ? v1 : v2);
        return latest.isPresent() ? latest.get() : null;
    }
}
