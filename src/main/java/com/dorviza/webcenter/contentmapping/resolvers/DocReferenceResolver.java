package com.dorviza.webcenter.contentmapping.resolvers;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.contentmapping.ValueResolver;
import com.dorviza.webcenter.contentmapping.valueloaders.DocReferenceValueLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of {@link ISourceTypeResolver} which resolves the document reference ID of an attribute marked
 * as document reference.
 */
public abstract class DocReferenceResolver<T extends DocReferenceValueLoader> extends ISourceTypeResolver<T> {

    private static final Logger _logger = LogMgr.getLogger(DocReferenceResolver.class);

    /**
     * For a project document reference loader, this is a projectID,
     * for a document reference loader, it's a document version ID
     */
    private final String targetID;



    /**
     * The meaning of the ID depends on the subclass: a document version ID for the document
     * variant and a project ID for the project variant.
     */
    protected DocReferenceResolver(String targetID) {
        this.targetID = targetID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void resolve(List<ValueResolver<T>> valueResolvers, ResolverBeansHolder beans) {
        // A missing or empty target ID returns before anything is loaded, so every resolver in the
        // list stays unresolved.
        if (!StringUtils.checkForValue(targetID)) {
            return;
        }
        // Resolvers are grouped by reference attribute ID so that each attribute is requested
        // once. For example, resolvers on R1, R1 and R2 give two keys and a single load of [R1,
        // R2].
        Map<String, List<ValueResolver<T>>> loadersByReferenceAttr = new HashMap<>();
        for (ValueResolver<T> resolver : valueResolvers) {
            loadersByReferenceAttr.computeIfAbsent(resolver.loader().refAttributeID(), k -> new ArrayList<>())
                .add(resolver);
        }

        List<String> referenceAttrIds = new ArrayList<>(loadersByReferenceAttr.keySet());
        List<AttributeValueView> attributeViews;
        try {
            // A remote failure is logged and ends the whole call, so none of the grouped resolvers
            // is resolved.
            attributeViews = loadReferenceAttributes(targetID, referenceAttrIds, beans);
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "Failed to load document reference attributes", e);
            return;
        }

        // Nothing could be loaded, so nothing gets resolved
        if (attributeViews == null) {
            return;
        }

        for (AttributeValueView attrView : attributeViews) {
            // Attribute views whose ID was not requested by any resolver are skipped.
            List<ValueResolver<T>> refResolvers = loadersByReferenceAttr.get(attrView.getAttribute().getObjectID());
            if (refResolvers == null || refResolvers.isEmpty()) {
                continue;
            }

            // A view without document references contributes nothing and is skipped.
            Vector<DocumentReferenceAttributeView> refs = attrView.getValue().getDocReferences();
            if (refs == null) {
                continue;
            }
            for (DocumentReferenceAttributeView ref : refs) {
                String referencedDocVerId = ref.getDocVersionID();
                // References without a document version ID are skipped rather than passed on.
                if (!StringUtils.checkForValue(referencedDocVerId)) {
                    continue;
                }
                // Every resolver for this attribute receives every referenced version, in list
                // order. A multi-valued reference therefore calls a resolver once per referenced
                // document.
                for (ValueResolver<T> resolver : refResolvers) {
                    resolver.resolveWithReferencedDocVersion(referencedDocVerId, referencedDocVerId);
                }
            }
        }
    }

    /**
     * Given a target ID, returns a list of attribute views which contain document
     * references.
     * <p>
     * For a document reference type, the target ID is expected to be a document version ID.
     * For a project reference type, it's expected to be a project ID.
     *
     * @param id The target ID, for document reference, expected to be a document version ID,
     *           otherwise a project ID.
     * @return The given list of attributes which are containing the document reference, or null when nothing
     * could be loaded.
     */
    protected abstract List<AttributeValueView> loadReferenceAttributes(String id, List<String> referenceAttrIds, ResolverBeansHolder beans);


    /**
     * Implementation of {@link DocReferenceResolver} which loads the document reference based on a document reference
     * in the current document.
     */
    public static class DocumentDocReferenceResolver extends DocReferenceResolver<DocReferenceValueLoader.DocumentDocReferenceValueLoader> {

        public DocumentDocReferenceResolver(String docVersionID) {
            super(docVersionID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected List<AttributeValueView> loadReferenceAttributes(String docVersionID, List<String> referenceAttrIds, ResolverBeansHolder beans) {
            return beans.documentMgrTMBean().loadAttributeByAttributeIDsLocal(docVersionID, referenceAttrIds);
        }
    }


    /**
     * Implementation of {@link DocReferenceResolver} which loads the document reference based on a document reference
     * in the current project.
     */
    public static class ProjectDocReferenceResolver extends DocReferenceResolver<DocReferenceValueLoader.ProjectDocReferenceValueLoader> {

        public ProjectDocReferenceResolver(String projectID) {
            super(projectID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected List<AttributeValueView> loadReferenceAttributes(String projectID, List<String> referenceAttrIds, ResolverBeansHolder beans) {
            return beans.projectTMBean().loadAttributeByAttributeIDsLocal(projectID, referenceAttrIds);
        }
    }

}
