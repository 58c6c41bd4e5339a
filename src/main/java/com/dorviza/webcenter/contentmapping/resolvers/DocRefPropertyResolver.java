/*
 * Resolves properties stored on the individual references of a document-reference attribute, not
 * attributes of the referenced documents. All attribute views of the target, a document version or
 * a project depending on the subclass, are loaded in one call; each resolver then scans them for
 * its reference attribute, walks every document reference in it and passes each property whose ID
 * matches, with that reference's document version ID, to the resolver. A target ID without a
 * value, a null load result or a WebCenterRemoteException stops resolution, while a null reference
 * or property list only skips that entry.
 */
package com.dorviza.webcenter.contentmapping.resolvers;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.contentmapping.ValueResolver;
import com.dorviza.webcenter.contentmapping.valueloaders.DocRefPropertyValueLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DocRefPropertyResolver<T extends DocRefPropertyValueLoader> extends ISourceTypeResolver<T> {

    private static final Logger _logger = LogMgr.getLogger(DocRefPropertyResolver.class);

    private final String targetID;

    protected DocRefPropertyResolver(String targetID) {
        this.targetID = targetID;
    }

    @Override
    protected final void resolve(List<ValueResolver<T>> valueResolvers, ResolverBeansHolder beans) {
        if (!StringUtils.checkForValue(targetID)) {
            return;
        }

        List<AttributeValueView> attrValueViews;
        try {
            // Unlike the attribute resolvers, nothing is filtered by ID at load time; all matching
            // happens in the loops below.
            attrValueViews = loadDocRefsWithProperties(targetID, beans);
            if (attrValueViews == null) {
                _logger.log(Level.WARNING, "attrValueViews is null, exiting resolve method early.");
                return;
            }
        }
        catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "Failed to load attributes", e);
            return;
        }
        // Every match is delivered, so an attribute holding two references that both carry the
        // property yields two calls, each with its own document version ID.
        for (ValueResolver<T> valueResolver : valueResolvers) {
            for (AttributeValueView attrValue : attrValueViews) {
                // Matches on the object ID of the attribute definition from getAttribute, not on
                // the value's attribute ID.
                if (valueResolver.loader().refAttributeID().equals(attrValue.getAttribute().getObjectID())) {
                    Vector<DocumentReferenceAttributeView> docRefAttrViews = attrValue.getValue().getDocReferences();
                    if (docRefAttrViews == null) {
                        _logger.log(Level.WARNING, "docRefAttrViews is null for attribute value: " + attrValue);
                        continue;
                    }
                    for (DocumentReferenceAttributeView docRefAttrView : docRefAttrViews) {
                        Vector<DocumentRefAttrProperty> docRefProps = docRefAttrView.getDocRefProperties();
                        if (docRefProps == null) {
                            _logger.log(Level.WARNING, "docRefProps is null, skipping processing.");
                            continue;
                        }
                        for (DocumentRefAttrProperty docRefProp : docRefProps) {
                            if (valueResolver.loader().propertyID().equals(docRefProp.getAttributeID())) {
                                valueResolver.resolveWithReferencedDocVersion(docRefAttrView.getDocVersionID(), docRefProp.getValueAsString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies the attribute views that the loops scan; a null return stops resolution.
     */
    protected abstract List<AttributeValueView> loadDocRefsWithProperties(String targetID, ResolverBeansHolder beans);

    public static class DocumentDocRefPropertyResolver extends DocRefPropertyResolver<DocRefPropertyValueLoader.DocumentDocRefPropertyValueLoader> {

        public DocumentDocRefPropertyResolver(String docVersionID) {
            super(docVersionID);
        }

        @Override
        protected List<AttributeValueView> loadDocRefsWithProperties(String docVersionID, ResolverBeansHolder beans) {
            // The category load needs the document ID as well as the version ID, so the version is
            // looked up first; the load itself runs inside a context supplied by
            // EjbSetup.withContext.
            DocVersion docVersion = beans.documentMgrTMBean().findDocVersionByIdLocal(docVersionID);
            String docID = docVersion.getDocumentID();
            return EjbSetup.withContext(ctx -> beans.documentMgrTMBean()
                .loadAttributeViewByCategoryLocal(ctx, docID, docVersionID)
            );
        }
    }

    public static class ProjectDocRefPropertyResolver extends DocRefPropertyResolver<DocRefPropertyValueLoader.ProjectDocRefPropertyValueLoader> {

        public ProjectDocRefPropertyResolver(String projectID) {
            super(projectID);
        }

        @Override
        protected List<AttributeValueView> loadDocRefsWithProperties(String projectID, ResolverBeansHolder beans) {
            // A project needs only its own ID for the category load.
            return beans.projectTMBean().loadAttributeViewByCategoryLocal(projectID);
        }
    }

}
