/*
 * Stores one reference from an attribute value to a document version, with its count, its
 * position, the kind and id of the value holding it, and an optional list of attribute properties
 * of the referenced document. Setters raise the inherited modified flag. copy and
 * copyDocRefAttribute both go through copyFields, which clones the property list element by
 * element, so source and target never hold the same property objects.
 */
package com.dorviza.webcenter.src.root;

import java.util.Vector;

/**
 * A document reference attribute value: the referenced document version and its count.
 */
public class DocumentReferenceAttribute extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected int _BomCount = 0;
    protected String _DocVersionID = "";
    protected String _ParentObjectID = "";
    protected int _ParentType = 0;
    protected int _Order = 0;
    /**
     * Null means there are no properties. getDocRefProperties returns this list itself, so edits
     * made through the returned list do not set _Modified.
     */
    protected Vector<DocumentRefAttrProperty> _DocRefProperties = null;

    public int getBomCount() {
        return _BomCount;
    }
    public String getDocVersionID() {
        return _DocVersionID;
    }
    public String getParentObjectID() {
        return _ParentObjectID;
    }
    public int getParentType() {
        return _ParentType;
    }
    public int getOrder() {
        return _Order;
    }
    public void setOrder(int order) {
        _Order = order;
        _Modified = true;
    }
    public void setDocVersionID(String docVersionID) {
        _DocVersionID = docVersionID;
        _Modified = true;
    }
    /**
     * The kind of value holding the reference (0 project, 1 document, 2 task, 3 sub version
     * attribute) and that value's id.
     */
    public void setParentObjectID(String parentObjectID) {
        _ParentObjectID = parentObjectID;
        _Modified = true;
    }
    public void setParentType(int parentType) {
        _ParentType = parentType;
        _Modified = true;
    }
    public void setTypeAndParent(int parentType, String parentObjectID) {
        _ParentType = parentType;
        _ParentObjectID = parentObjectID;
        _Modified = true;
    }
    public Vector<DocumentRefAttrProperty> getDocRefProperties() {
        return _DocRefProperties;
    }
    public void setDocRefProperties(Vector<DocumentRefAttrProperty> properties) {
        _DocRefProperties = properties;
        _Modified = true;
    }
    /** Copies of the properties, null when there are none. */
    public Vector<DocumentRefAttrProperty> cloneDocRefProperties() {
        // An empty list gives an empty copy, not null.
        if (_DocRefProperties == null)
            return null;
        Vector<DocumentRefAttrProperty> copies = new Vector<DocumentRefAttrProperty>(_DocRefProperties.size());
        for (DocumentRefAttrProperty property : _DocRefProperties)
            copies.add(property.clone());
        return copies;
    }
    /**
     * Takes over the referenced version, count, order, parent and (copied) properties of source;
     * the own id stays.
     */
    public void copyDocRefAttribute(DocumentReferenceAttribute source) {
        // Unlike copy, this does not call super.copy, which is how the inherited fields, the id
        // among them, are kept.
        copyFields(source);
        _Modified = true;
    }
    @Override
    public void copy(BaseObject base) {
        // super.copy runs first so the inherited fields are taken. The type check lets any
        // BaseObject be passed; one of another type changes only the inherited fields.
        super.copy(base);
        if (base instanceof DocumentReferenceAttribute)
            copyFields((DocumentReferenceAttribute) base);
    }
    private void copyFields(DocumentReferenceAttribute source) {
        _BomCount = source._BomCount;
        _DocVersionID = source._DocVersionID;
        _ParentObjectID = source._ParentObjectID;
        _ParentType = source._ParentType;
        _Order = source._Order;
        // The properties are cloned rather than shared, so changing one holder's properties leaves
        // the other's untouched.
        _DocRefProperties = source.cloneDocRefProperties();
    }
}
