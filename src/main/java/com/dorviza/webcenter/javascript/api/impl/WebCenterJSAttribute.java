/*
 * Script-facing wrapper around one attribute value. It exposes the value's name, string value and
 * type, and edits its document references in place on the wrapped BaseAttrValue. Reference
 * wrappers are built with the shared script context and the attribute's reference category.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.Attribute;
import com.dorviza.webcenter.javascript.api.interfaces.JSAttributeValue;
import com.dorviza.webcenter.javascript.api.interfaces.JSDocumentReference;
import com.dorviza.webcenter.javascript.api.interfaces.JSDocumentVersion;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.search.AttributeTypeConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for an attribute value.
 *
 */
public class WebCenterJSAttribute implements Attribute, JSAttributeValue {
    private final WebCenterJSAPIContext context;
    private final BaseAttrValue attributeValue;
    
    /**
     * Both arguments are required; a null throws IllegalArgumentException at construction rather
     * than on a later call.
     */
    WebCenterJSAttribute(final WebCenterJSAPIContext context, final BaseAttrValue attributeValue) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null");                
        }
        if(attributeValue == null) {
            throw new IllegalArgumentException("AttributeValue cannot be null");                
      }
      
        this.context = context;
        this.attributeValue = attributeValue;
    }
    
    @Override
    public String getName() {
        // An attribute value without an attribute definition reports an empty name.
        com.dorviza.webcenter.src.root.Attribute attr = attributeValue.getAttribute();
        if (attr != null) {
            return attr.getName();
        } else {
            return "";
        }
    }

    @Override
    public String getValue() {
        return attributeValue.getValueAsString(true);
    }

    @Override
    public void setValue(String newValue) {
        attributeValue.setStringValue(newValue);
    }

    /**
     * The name of the attribute's unit type, such as Text or DocumentReference.
     */
    @Override
    public String getType() {
        com.dorviza.webcenter.src.root.Attribute attr = attributeValue.getAttribute();
        // Looks up the unit type ID in ATTRTYPE and gives an empty string when there is no
        // definition or no entry.
        return attr == null ? "" : AttributeTypeConstant.ATTRTYPE.getOrDefault(attr.getUnitTypeID(), "");
    }

    /**
     * Adds a reference to the document version after the existing ones.
     */
    @Override
    public JSDocumentReference addDocumentReference(JSDocumentVersion document) {
        DocumentReferenceAttributeView reference = new DocumentReferenceAttributeView();
        reference.setDocVersionID(document.getVersionID());
        // The new order is one above the highest existing order, or 1 when there are none; with
        // orders 1 and 3, the new reference gets 4.
        reference.setOrder(attributeValue.getDocReferences().stream().mapToInt(DocumentReferenceAttribute::getOrder).max().orElse(0) + 1);
        attributeValue.addDocReference(reference);
        return newDocumentReference(reference);
    }

    @Override
    public JSDocumentReference[] getDocumentReferences() {
        // Deleted references are hidden, and the rest come back sorted by their order.
        return attributeValue.getDocReferencesSortedByOrder().stream().filter(reference -> !reference.isDeleted())
                .map(this::newDocumentReference).toArray(JSDocumentReference[]::new);
    }

    /**
     * A stored reference is kept, marked deleted, so the save removes it; a new one is dropped.
     */
    @Override
    public void removeDocumentReference(JSDocumentReference documentReference) {
        List<DocumentReferenceAttributeView> remaining = new ArrayList<>(attributeValue.getDocReferences());
        // Expects a reference obtained from this API; any other JSDocumentReference implementation
        // fails the cast. The shortened copy of the list is then handed back to the attribute
        // value as a whole.
        remaining.remove(((WebCenterJSDocumentReference) documentReference).getDocumentReference());
        attributeValue.updateDocReferences(remaining, true);
    }

    private WebCenterJSDocumentReference newDocumentReference(DocumentReferenceAttributeView reference) {
        com.dorviza.webcenter.src.root.Attribute attr = attributeValue.getAttribute();
        // Without an attribute definition, the reference gets a null category ID.
        return new WebCenterJSDocumentReference(context, reference, attr == null ? null : attr.getReferenceCategoryID());
    }

}
