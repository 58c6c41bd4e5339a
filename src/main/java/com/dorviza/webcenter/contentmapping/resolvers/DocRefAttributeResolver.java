/*
 * Resolves attribute values held by the document versions that a document-reference attribute of a
 * target points to; subclasses make the target a document version or a project. Resolvers are
 * grouped by reference attribute ID, those reference attributes are read from the target in one
 * subclass call, and for each referenced version the attributes its group asks for are read and
 * handed back with that version ID. A target ID without a value, a null load result or a
 * WebCenterRemoteException on the first load ends resolution; a failure on one referenced version
 * only skips that version.
 */
package com.dorviza.webcenter.contentmapping.resolvers;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.contentmapping.ValueResolver;
import com.dorviza.webcenter.contentmapping.valueloaders.DocRefAttributeValueLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public abstract class DocRefAttributeResolver<T extends DocRefAttributeValueLoader> extends ISourceTypeResolver<T> {

    private static final Logger _logger = LogMgr.getLogger(DocRefAttributeResolver.class);

    private final String targetID;

    protected DocRefAttributeResolver(String targetID) {
        this.targetID = targetID;
    }

    @Override
    protected final void resolve(List<ValueResolver<T>> valueResolvers, ResolverBeansHolder beans) {
        if (!StringUtils.checkForValue(targetID)) {
            return;
        }

        // Example: loaders (refA, title), (refA, size) and (refB, title) give {refA: [first,
        // second], refB: [third]}, so refA is loaded once and its referenced documents are asked
        // for both title and size.
        Map<String, List<ValueResolver<T>>> loadersByReferenceAttr = new HashMap<>();
        for (ValueResolver<T> resolver : valueResolvers) {
            loadersByReferenceAttr.computeIfAbsent(resolver.loader().refAttributeID(), k -> new ArrayList<>()).add(resolver);
        }

        // The map's keys give each reference attribute ID once for the batched load.
        List<String> referenceAttrIds = new ArrayList<>(loadersByReferenceAttr.keySet());

        List<AttributeValueView> attributeViews;
        try {
            attributeViews = loadReferenceAttributes(targetID, referenceAttrIds, beans);
            if (attributeViews == null) {
                _logger.log(Level.WARNING, "attributeViews is null. Resolution process stopped.");
                return;
            }
        }
        catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "Failed to load attributes", e);
            return;
        }

        Map<String, AttributeValueView> attrValueMap = attributeViews.stream()
            .collect(Collectors.toMap(attr -> attr.getValue().getAttributeID(), Function.identity()));

        for (Map.Entry<String, List<ValueResolver<T>>> entry : loadersByReferenceAttr.entrySet()) {
            // The same attribute ID list is requested from every document that this group's
            // reference attribute points to.
            List<String> docRefAttrIds = entry.getValue().stream()
                .map(ValueResolver::loader)
                .map(DocRefAttributeValueLoader::attributeID)
                .toList();

            // A reference attribute the target did not return means no resolver in its group is
            // called.
            AttributeValueView referenceAttrView = attrValueMap.get(entry.getKey());
            if (referenceAttrView == null) {
                continue;
            }

            List<DocumentReferenceAttributeView> referencedDocs = referenceAttrView.getValue().getDocReferences();
            if (referencedDocs == null) {
                continue;
            }

            List<String> referencedDocIds = referencedDocs.stream().map(DocumentReferenceAttribute::getDocVersionID).toList();

            // Each referenced version is loaded on its own, so a reference attribute pointing at
            // three documents can give each resolver up to three values, each tagged with its own
            // version ID.
            for (String referencedDocId : referencedDocIds) {
                try {
                    // Referenced targets are always document versions, so the document bean is
                    // used here whatever the subclass.
                    List<AttributeValueView> referencedAttrViews = beans.documentMgrTMBean().loadAttributeByAttributeIDsLocal(referencedDocId, docRefAttrIds);
                    // Collectors.toMap throws IllegalStateException if an attribute ID repeats;
                    // the catch below then logs it and moves on to the next version.
                    Map<String, AttributeValueView> attrMap = referencedAttrViews.stream()
                        .collect(Collectors.toMap(attr -> attr.getValue().getAttributeID(), Function.identity()));

                    for (ValueResolver<T> resolver : entry.getValue()) {
                        AttributeValueView attrView = attrMap.get(resolver.loader().attributeID());
                        if (null != attrView) {
                            resolver.resolveWithReferencedDocVersion(referencedDocId, attrView.getValue().getValueAsString());
                        }
                    }
                }
                catch (Exception e) {
                    // Catching every exception here keeps one failing referenced version from
                    // stopping the others.
                    _logger.log(Level.SEVERE, "Failed to load attributes", e);
                }
            }
        }
    }

    /**
     * Loads the named reference attributes from the target; a null return is logged and stops
     * resolution.
     */
    protected abstract List<AttributeValueView> loadReferenceAttributes(String targetID, List<String> referenceAttrIds, ResolverBeansHolder beans);

    public static class DocumentDocRefAttributeResolver extends DocRefAttributeResolver<DocRefAttributeValueLoader.DocumentDocRefAttributeValueLoader> {

        public DocumentDocRefAttributeResolver(String docVersionID) {
            super(docVersionID);
        }

        @Override
        protected List<AttributeValueView> loadReferenceAttributes(String docVersionID, List<String> referenceAttrIds, ResolverBeansHolder beans) {
            return beans.documentMgrTMBean().loadAttributeByAttributeIDsLocal(docVersionID, referenceAttrIds);
        }
    }

    public static class ProjectDocRefAttributeResolver extends DocRefAttributeResolver<DocRefAttributeValueLoader.ProjectDocRefAttributeValueLoader> {

        public ProjectDocRefAttributeResolver(String projectID) {
            super(projectID);
        }

        @Override
        protected List<AttributeValueView> loadReferenceAttributes(String projectID, List<String> referenceAttrIds, ResolverBeansHolder beans) {
            return beans.projectTMBean().loadAttributeByAttributeIDsLocal(projectID, referenceAttrIds);
        }
    }

}
