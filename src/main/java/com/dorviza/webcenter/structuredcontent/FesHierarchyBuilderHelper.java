/*
 * Walks the structured-content reference graph from one document version and registers each
 * referenced version as a child in the session's Fonto editor state. Along the way it collects the
 * Fonto document ids that should show a display status. The constructor resolves the needed
 * attribute ids by name. addReferencesInFes then recurses through
 * getDocVersionIdsOfReferencedFiles, which reads the reference attributes of DITA and DITAMAP
 * versions, registers their children and returns the child ids to follow next. A DITA topic under
 * a DITA map is marked when the topic, one of its direct references or its master has a newer
 * version.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class FesHierarchyBuilderHelper {

    private static final Logger log = LogMgr.getLogger(FesHierarchyBuilderHelper.class);

    private final AppContext ctx;
    private final DocumentMgrTMBean documentMgrTMBean;
    private final DocVerAttrMgrDB docVerAttrMgrDB;
    /**
     * Writes child registrations and returns Fonto document ids for the session named by fes.
     */
    private final FontoEditorStatesTMBean fesTM;
    /**
     * Read side of the editor state: supplies the edit session id, the parents of a version and
     * per-document info.
     */
    private final ReadOnlyFontoEditorState fes;
    /**
     * Ids of the four reference attributes plus the master-language attribute, used as one filter
     * in a single attribute lookup.
     */
    private final List<String> scDocRefAttrIDs;
    private final String masterLangAttrId;

    public FesHierarchyBuilderHelper(AppContext ctx, DocumentMgrTMBean documentMgrTMBean, FontoEditorStatesTMBean fesTM,
                                     ReadOnlyFontoEditorState fes) {
        this.ctx = ctx;
        this.documentMgrTMBean = documentMgrTMBean;
        this.docVerAttrMgrDB = new DocVerAttrMgrDB();
        this.fesTM = fesTM;
        this.fes = fes;
        // Each name is resolved when the object is built, so a missing attribute throws
        // WebCenterRemoteException here rather than partway through a walk.
        masterLangAttrId = attributeIdFor("SC_MASTER_ID");
        // The master-language id is included so its value comes back in the same query.
        // getDocVersionIdsOfReferencedFiles removes it again before collecting children.
        scDocRefAttrIDs = Arrays.asList(
                attributeIdFor("SC_REFERENCE"),
                attributeIdFor("SC_REFERENCE_IMAGE"),
                attributeIdFor("SC_REFERENCE_STATEMENT"),
                attributeIdFor("SC_REFERENCE_SEGMENT"),
                masterLangAttrId);
    }

    /**
     * Entry point: starts a fresh visited set for each call, so separate walks never share edges.
     */
    public void addReferencesInFes(String docVersionId, Set<String> documentsWithDisplayStatus) {
        HashSet<String> checkedReferences = new HashSet<>();
        addReferencesInFes(docVersionId, checkedReferences, documentsWithDisplayStatus);
    }

    /**
     * Visited entries are parent:child pairs, not single versions. A version reached through two
     * parents is therefore walked once per edge. If A refers to B and C, and both refer to D, D is
     * processed twice. A cycle A to B to A stops when A:B comes up a second time.
     */
    private void addReferencesInFes(String docVersionId, Set<String> checkedReferences, Set<String> documentsWithDisplayStatus) {
        Set<String> docVersionReferenceIdSet = getDocVersionIdsOfReferencedFiles(docVersionId, documentsWithDisplayStatus);
        for (String docVersionIdReference : docVersionReferenceIdSet) {
            // Both ids are joined with a colon so the pair fits in one string set.
            String docVersionIdAndRef = docVersionId + ":" + docVersionIdReference;
            if (!checkedReferences.contains(docVersionIdAndRef)) {
                checkedReferences.add(docVersionIdAndRef);
                addReferencesInFes(docVersionIdReference, checkedReferences, documentsWithDisplayStatus);
            }
        }
    }

    /**
     * Returns the ids of the versions this version refers to. For types other than DITA and
     * DITAMAP it returns an empty set, so the walk stops there. It registers children and may add
     * to documentsWithDisplayStatus as side effects.
     */
    public Set<String> getDocVersionIdsOfReferencedFiles(String docVersionId, Set<String> documentsWithDisplayStatus) {
        HashSet<String> docVersionIdsReferencedFiles = new HashSet<>();
        DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
        StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(docVersion.getOrigFileName());
        if (StructuredContentMgr.DocumentTypeEnum.DITA == type || StructuredContentMgr.DocumentTypeEnum.DITAMAP == type) {
            BaseAttrValue baseAttValForMasterLang = null;
            Map<String, BaseAttrValue> attrVals = findDocVersionAttributeByAttIDs(docVersion);
            // The master reference is removed from the map so it is not registered as a child or
            // followed. It is kept only for the newer-version check below.
            baseAttValForMasterLang = attrVals.remove(masterLangAttrId);
            docVersionIdsReferencedFiles = getDocRefFromDocVerAttrs(docVersion, attrVals);

            // check for new versions
            if (StructuredContentMgr.DocumentTypeEnum.DITA == type) {
                // Gets or creates this topic's Fonto document id before the check, so an id exists
                // whenever the topic is marked.
                String fontoDocumentId = fesTM.getOrAddFontoDocumentId(fes.getEditSessionId(), docVersion);
                // The parent test runs first, so the version lookups are skipped for topics that
                // have no DITA map parent. hasNewVersion looks only at the direct references
                // collected just above, not at deeper ones.
                if (isDocVersionChildOfDitaMap(docVersionId) && (hasNewVersion(docVersionId, docVersionIdsReferencedFiles)
                                || doesMasterDocVersionHaveNewVersion(baseAttValForMasterLang))) {
                    // docVersionId, a referenced item or the master has a newer version: mark for display status
                    documentsWithDisplayStatus.add(fontoDocumentId);
                }
            }
        }
        return docVersionIdsReferencedFiles;
    }

    /**
     * True if any recorded parent of the version is a DITA map. If no parents are recorded (null),
     * it returns false.
     */
    private boolean isDocVersionChildOfDitaMap(String docVersionId) {
        List<FontoParent> fontoParents = fes.getParentsOfDocVersionId(docVersionId);
        if (fontoParents != null) {
            FontoDocumentInfo fdInfo;
            for (FontoParent fontoParent : fontoParents) {
                fdInfo = fes.getFontoDocumentInfo(fontoParent.getFontoDocumentId());
                if (fdInfo.isDitaMap()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the version itself first, then each referenced id. It stops at the first one whose
     * latest version has a different object id.
     */
    private boolean hasNewVersion(String docVersionId, Set<String> referencedDocVersionIds) {
        DocVersion latestVer;
        latestVer = getLatestDocVersion(docVersionId);
        if (!docVersionId.equals(latestVer.getObjectID())) {
            return true;
        }
        for (String referencedDocVersionId : referencedDocVersionIds) {
            latestVer = getLatestDocVersion(referencedDocVersionId);
            if (!referencedDocVersionId.equals(latestVer.getObjectID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when there is no master attribute or it resolves to no version. Otherwise it
     * compares the master's id with the id of its latest version.
     */
    private boolean doesMasterDocVersionHaveNewVersion(BaseAttrValue baseAttValForMasterLang) {
        if (baseAttValForMasterLang != null) {
            DocVersion masterDocVersion = getMasterDocVersion(baseAttValForMasterLang);
            if (masterDocVersion != null) {
                String masterDocVerId = masterDocVersion.getObjectID();
                DocVersion latestVer = getLatestDocVersion(masterDocVerId);
                if (!latestVer.getObjectID().equals(masterDocVerId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first document reference of the master attribute is used. An empty or missing
     * reference list, or a null first entry, gives null.
     */
    private DocVersion getMasterDocVersion(BaseAttrValue baseAttValForMasterLang) {
        Vector<DocumentReferenceAttributeView> docRefs = baseAttValForMasterLang.getDocReferences();
        if (docRefs != null && !docRefs.isEmpty()) {
            DocumentReferenceAttributeView docRefAttrView = docRefs.get(0);
            if (docRefAttrView != null) {
                return documentMgrTMBean.findDocVersionByIdLocal(docRefAttrView.getDocVersionID());
            }
        }
        return null;
    }

    /**
     * For each attribute value, registers its referenced versions as children of the referrer. It
     * returns the union of their ids, and duplicates across attributes collapse in the set.
     */
    private HashSet<String> getDocRefFromDocVerAttrs(DocVersion referrerDocVersion, Map<String, BaseAttrValue> attrVals) {
        HashSet<String> refDocVersionIds = new HashSet<>();
        attrVals.values().forEach(attrVal -> {
            List<Pair<DocVersion, List<String>>> docVerRefIndexes = getDocVersionAndRefIndexes(attrVal);
            if (!docVerRefIndexes.isEmpty()) {
                // Registration happens here, before the returned ids are recursed into, so each
                // child is recorded under this parent before it is visited.
                addChildDocumentsToFES(referrerDocVersion.getObjectID(), docVerRefIndexes);
                refDocVersionIds.addAll(docVerRefIndexes.stream()
                        .map(p -> p.getLeft().getObjectID())
                        .collect(Collectors.toList()));
            }
        });
        return refDocVersionIds;
    }

    /**
     * SQLException is wrapped in WebCenterRemoteException carrying the referrer's id. The walk
     * aborts instead of going on without references.
     */
    private Map<String, BaseAttrValue> findDocVersionAttributeByAttIDs(DocVersion referrerDocVersion) {
        try {
            return docVerAttrMgrDB.findDocVersionAttributeByAttIDs(ctx, referrerDocVersion.getObjectID(), scDocRefAttrIDs);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Unable to load document references for docVersion: " + referrerDocVersion.getObjectID(), e);
        }
    }

    /**
     * One single-element parent list is shared by all children of this parent. Each child is
     * passed its own list of reference indexes.
     */
    private void addChildDocumentsToFES(String parentDocVersionId, List<Pair<DocVersion, List<String>>> docVersionRefIndexPair) {
        List<String> parentIds;
        List<String> referenceIndexes;
        parentIds = new ArrayList<>();
        parentIds.add(parentDocVersionId);
        for (Pair<DocVersion, List<String>> result : docVersionRefIndexPair) {
            DocVersion docVersionReference;
            docVersionReference = result.getLeft();
            referenceIndexes = result.getRight();
            fesTM.getOrAddFontoDocumentId(fes.getEditSessionId(), docVersionReference, parentIds, referenceIndexes);
        }
    }

    /**
     * Builds one pair per referenced version, each holding every SC_REFERENCE_INDEX value found
     * for it. Deleted references and references without properties are skipped. A reference whose
     * properties lack that index gets no pair, so it is neither registered nor followed.
     */
    private List<Pair<DocVersion, List<String>>> getDocVersionAndRefIndexes(BaseAttrValue docRefAttr) {
        List<Pair<DocVersion, List<String>>> results = new ArrayList<>();
        if (docRefAttr != null) {
            Vector<DocumentReferenceAttributeView> docRefs = docRefAttr.getDocReferences();

            if (docRefs != null) {
                for (DocumentReferenceAttributeView drView : docRefs) {
                    if (!drView.isDeleted() && drView.getDocRefProperties() != null) {
                        processDocRefProperties(drView.getDocRefProperties(), drView.getDocVersionID(), results);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Only the first property named SC_REFERENCE_INDEX counts, and the name match ignores case.
     * Its string value is appended to the index list for the referenced version.
     */
    private void processDocRefProperties(List<DocumentRefAttrProperty> docRefProperties, String docVersionID, List<Pair<DocVersion, List<String>>> docVersionRefIndexList) {
        for (DocumentRefAttrProperty drProp : docRefProperties) {
            Attribute attribute = drProp.getAttribute();
            if (attribute != null && "SC_REFERENCE_INDEX".equalsIgnoreCase(attribute.getName())) {
                List<String> refIndexes = getRefIndexList(docVersionRefIndexList, docVersionID);
                refIndexes.add(drProp.getValueAsString());
                break;
            }
        }
    }

    /**
     * Several references to one version share a single pair. For example, two references to
     * version V with indexes 1 and 3 give one pair, V with the list 1 and 3.
     */
    private List<String> getRefIndexList(List<Pair<DocVersion, List<String>>> docVersionRefIndexList, String docVersionID) {
        for (Pair<DocVersion, List<String>> entry : docVersionRefIndexList) {
            // Versions are matched by object id through a linear scan. This is cheap for the few
            // references a single attribute holds.
            if (entry.getLeft().getObjectID().equals(docVersionID)) {
                return entry.getRight();
            }
        }

        // doc version not in the list yet, so add a new entry with an empty index list
        DocVersion docVersionReference;
        // On a miss the version is loaded and a new pair with an empty list is appended to the
        // caller's list. The caller then fills that list through the returned reference.
        docVersionReference = documentMgrTMBean.findDocVersionByIdLocal(docVersionID);

        Pair<DocVersion, List<String>> docVersionRefIndex = new Pair<>(docVersionReference, new ArrayList<>());
        docVersionRefIndexList.add(docVersionRefIndex);
        return docVersionRefIndex.getRight();
    }

    /**
     * Never returns null. Both a null result and an SQLException end in a WebCenterRemoteException
     * naming the version id.
     */
    private DocVersion getLatestDocVersion(String docVersionId) {
        DocVersion latestVersion;
        try {
            latestVersion = documentMgrTMBean.getLatestForDocVersionIdLocal(ctx, docVersionId);
            if (latestVersion == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Latest version for docVersionId:  " + docVersionId + " not found.");
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Latest version for docVersionId:  " + docVersionId + " not found.", e);
        }
        return latestVersion;
    }

    /**
     * A missing attribute throws with the structured-content missing-assets tag, not a SQL tag.
     */
    private Attribute findAttributeByName(String attributeName) {
        Attribute attribute = AttributeDB.findAttributeByName(attributeName);
        if (attribute == null) {
            throw new WebCenterRemoteException(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, attributeName + " cannot be found");
        }
        return attribute;
    }

    private String attributeIdFor(final String attributeName) {
        return findAttributeByName(attributeName).getObjectID();
    }

}
