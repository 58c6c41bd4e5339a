package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSDocumentReference;
import com.dorviza.webcenter.javascript.api.interfaces.JSDocumentVersion;
import com.dorviza.webcenter.javascript.api.interfaces.JSReferenceProperty;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The implementation of the Webcenter JS API for Document References.
 * A document reference is a link to a document version together with a set of properties
 * defined by the reference category.
 */
public class WebCenterJSDocumentReference implements JSDocumentReference {
    private final WebCenterJSAPIContext context;
    private final DocumentReferenceAttributeView documentReference;
    private final String referenceCategoryID;

    /**
     * Both caches are filled on first access and then reused for the lifetime of this object. They
     * are never refreshed.
     */
    private WebCenterJSDocumentVersion cachedDocumentVersion = null;
    private Map<String, WebCenterJSReferenceProperty> cachedDocumentReferenceProperties = null;

    /**
     * @param context The context in which all webcenter operations are executed.
     * @param documentReference The data that will be used for the properties.
     * @param referenceCategoryID The used category id for the properties.
     */
    WebCenterJSDocumentReference(WebCenterJSAPIContext context, DocumentReferenceAttributeView documentReference, String referenceCategoryID) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (documentReference == null) {
            throw new IllegalArgumentException("Document Reference cannot be null");
        }

        this.context = context;
        this.documentReference = documentReference;
        // referenceCategoryID may be null. It is only used when IdGenerator.isIDFormat accepts it.
        this.referenceCategoryID = referenceCategoryID;
    }

    /**
     * @return the underlying document reference.
     */
    DocumentReferenceAttributeView getDocumentReference() { return this.documentReference; }

    /**
     * @return the DocumentVersion object associated to this Document Reference.
     */
    @Override
    public JSDocumentVersion getDocumentVersion() {
        // Exactly one version must come back. Zero or several results throw
        // WebCenterRemoteException.
        if (cachedDocumentVersion == null) {
            Set<String> docVersionIDs = new HashSet<>();
            docVersionIDs.add(this.documentReference.getDocVersionID());
            WebCenterJSDocumentVersion[] documentVersions = WebCenterJSUtils.fetchDocumentVersions(this.context, docVersionIDs);
            if (documentVersions.length != 1) {
                throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load the Document Version " + this.documentReference.getDocVersionID());
            }
            cachedDocumentVersion = documentVersions[0];
        }

        return this.cachedDocumentVersion;
    }

    /**
     * @return an array of properties or an empty array if no properties are found.
     */
    @Override
    public JSReferenceProperty[] getReferenceProperties() {
        // This getter and getReferenceProperty share one map, which is built only once.
        if (cachedDocumentReferenceProperties == null) {
            cachedDocumentReferenceProperties = fetchReferenceProperties();
        }

        Collection<WebCenterJSReferenceProperty> refProperties = cachedDocumentReferenceProperties.values();
        // The array order follows the HashMap, not the order in which the properties were stored.
        return refProperties.toArray(new JSReferenceProperty[0]);
    }

    /**
     * @param referencePropertyName The name of the reference property.
     * @return a single property or null if it doesn't exists.
     */
    @Override
    public JSReferenceProperty getReferenceProperty(String referencePropertyName) {
        if (referencePropertyName == null) {
            throw new IllegalArgumentException("Reference Property Name cannot be null");
        }

        if (cachedDocumentReferenceProperties == null) {
            cachedDocumentReferenceProperties = fetchReferenceProperties();
        }

        // Keys are attribute names, matched exactly. An unknown name gives null.
        return cachedDocumentReferenceProperties.get(referencePropertyName);
    }

    /**
     * Fetches reference properties on demand. Also checks against the defined properties of the category so that
     * the implementation will always have a property even if it doesn't have properties stored.
     *
     * @return The properties for the reference.
     */
    private Map<String, WebCenterJSReferenceProperty> fetchReferenceProperties() {
        Vector<DocumentRefAttrProperty> properties = this.documentReference.getDocRefProperties();

        // Properties may be null if no properties was ever saved with the relation.
        if (properties == null) {
            // The new vector is stored back on the reference, so the placeholder properties
            // appended below end up in the reference's own list.
            properties = new Vector<>();
            this.documentReference.setDocRefProperties(properties);
        }

        // Convert default properties that are stored.
        java.util.Map<String, WebCenterJSReferenceProperty> result = new HashMap<>();
        for (int i = 0; i < properties.size(); i++) {
            DocumentRefAttrProperty docRefAttrProperty = properties.get(i);
            // Document reference attributes are left out. If two stored properties share an
            // attribute name, the later one wins.
            if (!docRefAttrProperty.getAttribute().isDocReferenceType()) {
                WebCenterJSReferenceProperty property = new WebCenterJSReferenceProperty(docRefAttrProperty);
                result.put(docRefAttrProperty.getAttribute().getName(), property);
            }
        }

        // Check if all properties exists on the data.
        if (IdGenerator.isIDFormat(this.referenceCategoryID)) {
            Category refCategory = this.context.getCategory(this.referenceCategoryID);
            final Vector<Attribute> refAttributes = refCategory.getAttributeList();
            for (int i = 0; i < refAttributes.size(); i++) {
                Attribute attribute = refAttributes.get(i);
                // Names already present are skipped, so stored values take precedence over empty
                // placeholders.
                if (!attribute.isDocReferenceType() && !result.containsKey(attribute.getName())) {
                    DocumentRefAttrProperty emptyDocRefAttrProperty = new DocumentRefAttrProperty();
                    emptyDocRefAttrProperty.setAttribute(attribute);
                    // This changes the underlying reference. Later calls to getDocRefProperties
                    // also see these placeholders.
                    properties.add(emptyDocRefAttrProperty);

                    WebCenterJSReferenceProperty property = new WebCenterJSReferenceProperty(emptyDocRefAttrProperty);
                    result.put(attribute.getName(), property);
                }
            }
        }

        return result;
    }
}
