/*
 * Holds one attribute value of a referenced document: which attribute it belongs to, which
 * reference attribute it hangs under, a string value and an XML flag. Every setter and updateValue
 * set the inherited modified flag, so a caller can tell that the object has changed since it was
 * loaded or created.
 */
package com.dorviza.webcenter.src.root;


/**
 * A property value of a document reference attribute (one attribute of the referenced document).
 */
public class DocumentRefAttrProperty extends BaseAttrValue {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty string rather than null. The attribute id itself is the inherited
     * _AttributeID.
     */
    protected String _DocRefAttributeID = "";

    public String getAttributeID() {
        return _AttributeID;
    }
    public void setAttributeID(String value) {
        _AttributeID = value;
        _Modified = true;
    }
    public String getDocRefAttributeID() {
        return _DocRefAttributeID;
    }
    public void setDocRefAttributeID(String value) {
        _DocRefAttributeID = value;
        _Modified = true;
    }
    public void setStringValue(String value) {
        _StringValue = value;
        _Modified = true;
    }
    public void setUsesXmlValue(boolean value) {
        _UsesXmlValue = value;
        _Modified = true;
    }


    public Attribute getAttribute() {
        return _Attribute;
    }

    public void setAttribute(Attribute attribute) {
        _Attribute = attribute;
        _Modified = true;
    }

    public String getValueAsString() {
        // A null value reads as an empty string, so callers get "" instead of null.
        return _StringValue == null ? "" : _StringValue;
    }

    /** The value; an empty one gives the given text when asked for. */
    public String getValueAsString(boolean emptyAsText, String emptyText) {
        // Emptiness is tested with trimming, so a value of "  " also returns emptyText when
        // emptyAsText is true.
        return emptyAsText && isEmptyValue(true) ? emptyText : getValueAsString();
    }

    public boolean isEmptyValue(boolean trim) {
        String value = getValueAsString();
        // With trim false, "  " counts as not empty; with trim true, it counts as empty.
        return (trim ? value.trim() : value).isEmpty();
    }

    /**
     * Takes only the value and the XML flag from other; the attribute, attribute id and reference
     * id stay as they are.
     */
    public void updateValue(DocumentRefAttrProperty other) {
        _StringValue = other._StringValue;
        _UsesXmlValue = other._UsesXmlValue;
        _Modified = true;
    }

    /** A copy holding the same attribute, reference and value. */
    @Override
    public DocumentRefAttrProperty clone() {
        DocumentRefAttrProperty copy = new DocumentRefAttrProperty();
        // copy(this) first takes the inherited fields, then the own fields are set one by one.
        // _Attribute is the same object in both, not a copy of it.
        copy.copy(this);
        copy._AttributeID = _AttributeID;
        copy._DocRefAttributeID = _DocRefAttributeID;
        copy._StringValue = _StringValue;
        copy._UsesXmlValue = _UsesXmlValue;
        copy._Attribute = _Attribute;
        return copy;
    }
}
