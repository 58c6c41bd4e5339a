/*
 * Gives each reference in an edited XML document a numbered reference index, which is stored as a
 * document-reference property on a document version, and records which stored references must be
 * added or removed. buildUpDataModel must run first: it loads the existing SC_REFERENCE_INDEX
 * properties into the data-model and marks every one of them for deletion.
 * resolveHRefOrConRefForWebCenter is then called for each element. It rewrites href/conref values
 * to ids of the form "documentId_refIndex", reusing or allocating indexes, and unmarks any
 * deletion whose reference is still in use. Xrefs are instead looked up in a lazily built
 * hierarchy of SC_REFERENCE links that is walked through parent documents. Afterwards the caller
 * reads the update and delete sets.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.docreferences.DocReferenceTMBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Every map and set below starts empty and only grows or shrinks through calls on this instance,
 * so an instance carries the state of one processing pass.
 */
class StructuredContentRefIndexHelper {

    /**
     * A single empty Project, shared by all instances, passed as the project argument when parent
     * documents are fetched.
     */
    private static final Project DUMMY_PROJECT = new Project();

    private final AppContext ctx;
    private final DocumentMgrTMBean documentMgrTMBean;
    private final DocReferenceTMBean docReferenceTMBean;
    /**
     * Translates editor-side document ids (an href value, or the fontoDocumentId of an image) into
     * doc version ids.
     */
    private final ReadOnlyFontoEditorState fes;

    // The data-model
    private final Map<String, RefIndexWrapper> mappingRefIndexToWrapper = new HashMap<>();
    /**
     * Keys are a doc version id joined with its conref fragment, such as "V1#topic/p1"; values are
     * ref indexes. Following this map and then mappingRefIndexToWrapper turns a written reference
     * into its wrapper.
     */
    private final Map<String, String> mappingReferenceToRefIndex = new HashMap<>();

    /**
     * Pairs of (referenced doc version id, ref index) for indexes newly allocated in
     * resolveOrCreateByReference; reused indexes are never added here.
     */
    private final Set<Pair<String, String>> docReferencesToUpdate = new HashSet<>();
    /**
     * Starts as every pair loaded by buildUpDataModel, and pairs are removed as their references
     * are found in use, so after processing only unused references remain.
     */
    private final Set<Pair<String, String>> docReferencesToDelete = new HashSet<>();

    // Caching of the references within this map-hierarchy
    private boolean referenceHierarchyWasInitialized = false;
    /**
     * Maps a doc version object id to one wrapper per SC_REFERENCE reference it holds, taken from
     * the first SC_REFERENCE_INDEX property of that reference.
     */
    private final Map<String, List<RefIndexWrapper>> referenceHierarchy = new HashMap<>();

    public StructuredContentRefIndexHelper(AppContext ctx, DocumentMgrTMBean documentMgrTMBean,
            DocReferenceTMBean docReferenceTMBean, ReadOnlyFontoEditorState fes) {
        this.ctx = ctx;
        this.documentMgrTMBean = documentMgrTMBean;
        this.docReferenceTMBean = docReferenceTMBean;
        this.fes = fes;
    }

    /**
     * Returns the list of document references to update after all references are processed. The client only has to call
     * this method once, after all conrefs are processed.
     */
    public Set<Pair<String, String>> getDocReferencesToUpdate() {
        // Returns the live set rather than a copy, so its content reflects every index allocated
        // up to the moment it is read.
        return docReferencesToUpdate;
    }

    /**
     * Only final after every reference has been resolved; before that it still holds loaded pairs
     * that simply haven't been reached yet.
     */
    public Set<Pair<String, String>> getDocReferencesToDelete() {
        return docReferencesToDelete;
    }

    /**
     * Pre-processing of the XML document-representation. In this phase, the following is done: <b>Build up the
     * data-model.</b> We scan the current document version's references and construct a data-model that will be used
     * during the rest of the pre-processing-tasks, and in the post-processing task
     */
    public Set<String> buildUpDataModel(String docrefAttributeNameOfType, DocVersion docVersion) throws SQLException {
        Attribute referenceAttribute = AttributeDB.findAttributeByName(docrefAttributeNameOfType);

        DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
        DocVerAttrValue referenceAttrValue =
                docVerAttrValueDB.findDocAttributeValue(ctx, docVersion.getDocumentID(), docVersion.getObjectID(),
                        referenceAttribute.getObjectID(), true);

        // Collects the doc version ids that the stored references of this attribute point to.
        Set<String> referencedDocVersionIds = new HashSet<>();
        if (referenceAttrValue != null) {
            List<DocumentReferenceAttributeView> docReferences = referenceAttrValue.getDocReferencesSortedByOrder();
            docReferences.forEach(docReference -> {
                final String referencedDocVersionId = docReference.getDocVersionID();
                DocVersion referencedDocVersion = documentMgrTMBean.findDocVersionByIdLocal(referencedDocVersionId);
                final String referencedDocumentId = referencedDocVersion.getDocumentID();

                // Every SC_REFERENCE_INDEX property of a reference is registered here, whereas the
                // hierarchy build keeps only the first one. A later index with the same value
                // replaces the earlier wrapper in the map.
                docReference.getDocRefProperties().forEach(property -> {
                    if (property.getAttribute().getName().equalsIgnoreCase("SC_REFERENCE_INDEX")) {
                        final String referenceIndex = property.getValueAsString();

                        addRefIndexToModel(referenceIndex, referencedDocumentId, referencedDocVersionId);

                        // Each loaded pair is assumed unused until
                        // getSCReferenceIdAndUpdateDataStructure sees it again and removes it.
                        docReferencesToDelete.add(new Pair<>(referencedDocVersionId, referenceIndex));
                        referencedDocVersionIds.add(referencedDocVersionId);
                    }
                });
            });
        }
        return referencedDocVersionIds;
    }

    private void buildUpReferenceHierarchy(DocVersion docVersion) throws SQLException {
        // Always uses the SC_REFERENCE attribute, independent of the attribute name given to
        // buildUpDataModel.
        Attribute referenceAttribute = AttributeDB.findAttributeByName("SC_REFERENCE");
        DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
        buildUpReferenceHierarchy(docVersion, referenceAttribute, docVerAttrValueDB, new HashSet<>());
    }

    /**
     * Construct the hierarchy-map containing all references between documents by fetching references of all related
     * documents. References will be built up between child- and parent-documents too. This results in a special
     * root-document not being available in the map, but this will not influence functionality.
     * 
     * @param visited Used to make sure each document is only scanned once.
     */
    private void buildUpReferenceHierarchy(DocVersion docVersion, Attribute referenceAttribute,
            DocVerAttrValueDB docVerAttrValueDB, HashSet<String> visited) throws SQLException {
        // The visited set holds doc version object ids, so a cycle of parent links ends instead of
        // recursing forever.
        if (!visited.contains(docVersion.getObjectID())) {
            visited.add(docVersion.getObjectID());

            DocVerAttrValue referenceAttrValue =
                    docVerAttrValueDB.findDocAttributeValue(ctx, docVersion.getDocumentID(), docVersion.getObjectID(),
                            referenceAttribute.getObjectID(), true);

            if (referenceAttrValue != null) {
                // A key is created only for versions that have a reference attribute value;
                // versions without one get no entry.
                List<RefIndexWrapper> childReferences = referenceHierarchy.computeIfAbsent(docVersion.getObjectID(),
                        key -> new ArrayList<>());

                List<DocumentReferenceAttributeView> docReferences = referenceAttrValue.getDocReferencesSortedByOrder();
                docReferences.forEach(docReference -> {
                    final String referencedDocVersionId = docReference.getDocVersionID();
                    DocVersion referencedDocVersion = documentMgrTMBean.findDocVersionByIdLocal(referencedDocVersionId);
                    final String referencedDocumentId = referencedDocVersion.getDocumentID();

                    for (DocumentRefAttrProperty property : docReference.getDocRefProperties()) {
                        if (property.getAttribute().getName().equalsIgnoreCase("SC_REFERENCE_INDEX")) {
                            String referenceIndex = property.getValueAsString();

                            RefIndexWrapper childReference =
                                    new RefIndexWrapper(referenceIndex, referencedDocumentId, referencedDocVersionId);
                            childReferences.add(childReference);
                            // Stops after the first matching property, so one wrapper is added per
                            // reference.
                            break;
                        }
                    }
                });
            }

            // Recursing into every parent means the map covers this version, all its ancestors,
            // and the direct references of each of them.
            List<DocVersionPairView> parentReferences =
                    docReferenceTMBean.getParentDocumentsLocal(docVersion, referenceAttribute, DUMMY_PROJECT);
            for (DocVersionPairView parentReference : parentReferences) {
                DocVersion parentDocVer = documentMgrTMBean.findDocVersionByIdLocal(parentReference.getDocVersionID());
                buildUpReferenceHierarchy(parentDocVer, referenceAttribute, docVerAttrValueDB, visited);
            }
        }
    }

    // Resolve HREF/CONREF
    public boolean resolveHRefOrConRefForWebCenter(Element element, DocVersion docVersion, String key,
            Set<String> referencedDocVersionIdsOfType) {
        boolean referenceResolved = false;

        String docVersionIdHRef = null;
        String hrefOrConref = element.getAttribute(key);
        String conrefContent = "";
        String keyRefKeyName = null;

        if (StringUtils.checkForValue(hrefOrConref)) {
            // An image is a special case. It can also have a key-reference instead of
            // a normale reference to file.
            if ("image".equals(element.getTagName())) {
                // For images the attribute holds a JSON object. A non-empty keyName turns it into
                // a key reference; otherwise fontoDocumentId identifies the target.
                JSONObject hrefObject = new JSONObject(hrefOrConref);
                keyRefKeyName = hrefObject.optString("keyName");

                if (!StringUtils.checkForValue(keyRefKeyName)) {
                    String fontoDocumentId = hrefObject.optString("fontoDocumentId");
                    docVersionIdHRef = fes.getDocVersionId(fontoDocumentId);
                }
            } else {
                if (hrefOrConref.contains("#")) {
                    // For example "doc.xml#topic/p1" gives the lookup key "doc.xml" and the
                    // fragment "#topic/p1", which is appended again to the rewritten value.
                    String[] conrefSplit = hrefOrConref.split("#");
                    hrefOrConref = conrefSplit[0];
                    conrefContent = "#" + conrefSplit[1];
                }

                docVersionIdHRef = fes.getDocVersionId(hrefOrConref);
            }
        }

        if (StringUtils.checkForValue(keyRefKeyName)) {
            // The key reference replaces the "href" attribute specifically, whatever key was
            // passed in.
            element.removeAttribute("href");
            element.setAttribute("keyref", keyRefKeyName);
            referenceResolved = true;
        } else if (StructuredContentMgr.isXref(element)) {
            // Xrefs are resolved from the hierarchy only, so they never change the update or
            // delete sets.
            referenceResolved = resolveXRefForWebCenter(docVersion, docVersionIdHRef, conrefContent, element);
        } else if (IdGenerator.isIDFormat(docVersionIdHRef)) {
            String scReferenceId =
                    getSCReferenceIdAndUpdateDataStructure(docVersionIdHRef, conrefContent,
                            referencedDocVersionIdsOfType);

            // For example, document "D7" with index "2" and fragment "#topic/p1" gives
            // "D7_2#topic/p1".
            String referenceValue = scReferenceId + conrefContent;
            element.setAttribute(key, referenceValue);
            referenceResolved = true;
        }

        return referenceResolved;
    }

    /**
     * @return The reference-id as used directly in the XML data file.
     */
    public String getSCReferenceIdAndUpdateDataStructure(String docVersionIdReferencedDocument, String conrefContent,
            Set<String> referencedDocVersionIdsOfType) {
        // The update-data-structure was computed and is updated here,
        // while fetching the reference-info.
        RefIndexWrapper refIndexWrapper =
                getByReference(docVersionIdReferencedDocument, conrefContent)
                        .orElse(resolveOrCreateByReference(docVersionIdReferencedDocument, conrefContent));

        // The id is added whether the index was found, reused or newly created.
        referencedDocVersionIdsOfType.add(docVersionIdReferencedDocument);

        // The reference is still used in the document, so no longer mark it to be
        // removed during post-processing.
        docReferencesToDelete.remove(new Pair<>(docVersionIdReferencedDocument, refIndexWrapper.getRefIndex()));

        // For example, document "D7" with index "0" gives "D7_0"; the fragment is added by the
        // caller.
        return refIndexWrapper.getDocumentID() + "_" + refIndexWrapper.getRefIndex();
    }

    public boolean resolveXRefForWebCenter(DocVersion docVersion, String docVersionIdHRef, String hrefContent,
            Element element) {
        // Starts true, so an href that isn't in ID format is left untouched but still counts as
        // resolved.
        boolean referenceResolved = true;

        try {
            if (IdGenerator.isIDFormat(docVersionIdHRef)) {
                // If not yet done so, build up the reference hierarchy.
                // Don't do this at pre-processing time when not needed.
                if (!referenceHierarchyWasInitialized) {
                    // Built at most once per instance, on the first xref whose target is in ID
                    // format.
                    referenceHierarchyWasInitialized = true;
                    buildUpReferenceHierarchy(docVersion);
                }

                RefIndexWrapper refIndexWrapper =
                        findReferenceInHiearchy(docVersion.getObjectID(), ref -> docVersionIdHRef
                                .equals(ref.getDocVersionID()), new HashSet<>());
                if (refIndexWrapper == null) {
                    DocVersion referencedDocVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionIdHRef);
                    final String referencedDocumentId = referencedDocVersion.getDocumentID();

                    // Falls back to matching on the document id, so an xref to a different version
                    // of an already referenced document still finds that reference.
                    refIndexWrapper =
                            findReferenceInHiearchy(docVersion.getObjectID(), ref -> referencedDocumentId
                                    .equals(ref.getDocumentID()), new HashSet<>());
                }

                if (refIndexWrapper == null) {
                    referenceResolved = false;
                } else {
                    String scReferenceId =
                            refIndexWrapper.getDocumentID() + "_" + refIndexWrapper.getRefIndex();
                    // Always writes "href", independent of the attribute key used by the caller.
                    element.setAttribute("href", scReferenceId + hrefContent);
                }
            }
        } catch (SQLException ex) {
            // The checked SQLException is rethrown as the unchecked remote exception, keeping this
            // method's signature free of it.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }

        return referenceResolved;
    }

    /**
     * Searches the references of docVersionId first, then climbs to every version that references
     * it and searches there, sharing one visited set. For example, if A references B and B
     * references C, searching from C for B finds nothing under C, finds parent B, then finds
     * nothing under B, and finally finds B's wrapper under A.
     */
    private RefIndexWrapper findReferenceInHiearchy(String docVersionId,
            Predicate<RefIndexWrapper> referenceFilter, HashSet<String> visited) {
        RefIndexWrapper childReference = null;
        if (!visited.contains(docVersionId)) {
            visited.add(docVersionId);

            List<RefIndexWrapper> childReferences = referenceHierarchy.get(docVersionId);
            if (childReferences != null) {
                childReference = childReferences.stream()
                        .filter(referenceFilter)
                        .findFirst().orElse(null);
            }
            if (childReference == null) {
                // Parents are found by scanning every entry for a child with this doc version id,
                // so each step costs a full pass over the map.
                List<String> parentDocVersionIds = referenceHierarchy.entrySet().stream()
                        .filter(refEntry -> refEntry.getValue().stream()
                        .anyMatch(child -> docVersionId.equals(child.getDocVersionID())))
                        .map(Map.Entry::getKey)
                        .collect(Collectors.toList());

                for (String parentDocVersionId : parentDocVersionIds) {
                    childReference = findReferenceInHiearchy(parentDocVersionId, referenceFilter, visited);
                    if (childReference != null) {
                        break;
                    }
                }
            }
        }
        return childReference;
    }

    // The data-model

    private RefIndexWrapper addRefIndexToModel(String refIndex, String docId, String docVerId) {
        // Overwrites any wrapper already stored under the same index.
        RefIndexWrapper refIndexWrapper = new RefIndexWrapper(refIndex, docId, docVerId);
        mappingRefIndexToWrapper.put(refIndex, refIndexWrapper);
        return refIndexWrapper;
    }

    private Optional<RefIndexWrapper> getByReference(String docVersionId, String conrefContent) {
        String reference = docVersionId + conrefContent;
        String refIndex = mappingReferenceToRefIndex.get(reference);
        // A reference never seen before gives an empty Optional.
        if (StringUtils.checkForValue(refIndex)) {
            return Optional.of(mappingRefIndexToWrapper.get(refIndex));
        }
        return Optional.empty();
    }

    private RefIndexWrapper resolveOrCreateByReference(String docVersionId, String conrefContent) {
        String reference = docVersionId + conrefContent;

        // Before allocating, tries to reuse a loaded wrapper for the same doc version whose index
        // no written reference claims yet. If several qualify, which one findAny returns is
        // unspecified. A null result leaves no mapping, which the next check detects.
        mappingReferenceToRefIndex.computeIfAbsent(reference, key -> {
            RefIndexWrapper unreferencedWrapper =
                    mappingRefIndexToWrapper.values().stream()
                            .filter(p -> p.getDocVersionID().equals(docVersionId))
                            .filter(p -> !mappingReferenceToRefIndex.values().contains(p.getRefIndex()))
                            .findAny().orElse(null);
            return unreferencedWrapper == null ? null : unreferencedWrapper.getRefIndex();
        });

        // Create a new index
        if (!mappingReferenceToRefIndex.containsKey(reference)) {
            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
            final String documentId = docVersion.getDocumentID();

            // Find next index-value
            long nextRefIndex = 0;
            // Picks the smallest non-negative integer not yet used as an index: with "0", "1" and
            // "3" present it chooses "2". Non-numeric indexes never match and are skipped.
            while (mappingRefIndexToWrapper.containsKey(Long.toString(nextRefIndex))) {
                nextRefIndex++;
            }

            // Register reference
            String newRefIndex = Long.toString(nextRefIndex);
            Pair<String, String> newDocumentReference =
                    new Pair<>(docVersionId, addRefIndexToModel(newRefIndex, documentId,
                            docVersionId).getRefIndex());
            docReferencesToUpdate.add(newDocumentReference);

            // Registered last, so a later call for the same reference hits getByReference and no
            // second index is allocated.
            mappingReferenceToRefIndex.put(reference, newRefIndex);
        }

        return mappingRefIndexToWrapper.get(mappingReferenceToRefIndex.get(reference));
    }

    // The Model

    private static class RefIndexWrapper {
        private final String refIndex;
        private final String documentID;
        private final String docVersionID;

        public RefIndexWrapper(String refIndex, String documentID, String docVersionID) {
            this.refIndex = refIndex;
            this.documentID = documentID;
            this.docVersionID = docVersionID;
        }

        public String getRefIndex() {
            return refIndex;
        }

        public String getDocumentID() {
            return documentID;
        }

        public String getDocVersionID() {
            return docVersionID;
        }
    }
}
