package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * The attribute values given with an upload, copy or check in, keyed by attribute ID, together
 * with the upload's named properties ("categoryId", "autoname", "editfield", ...) and the user's
 * timezone offset.
 */
public class AttrValuesContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, BaseAttrValue> _attrValues = new LinkedHashMap<>();
    private final HashMap<String, String> _properties = new HashMap<>();
    private int _timezoneOffset = 0;
    private Properties _projectAttributes = null;

    // Attribute values /////////////////////////////////////////////////////////

    public void setAttrValue(String attributeID, BaseAttrValue value) {
        _attrValues.put(attributeID, value);
    }

    /** Keyed by the value's own attribute ID. */
    public void setAttrValue(BaseAttrValue value) {
        setAttrValue(value.getAttributeID(), value);
    }

    /** Takes the values themselves (not copies), each keyed by its attribute ID. */
    public void setAttrValues(Collection<? extends BaseAttrValue> values) {
        for (BaseAttrValue value : values) {
            setAttrValue(value);
        }
    }

    public BaseAttrValue getAttrValue(String attributeID) {
        return _attrValues.get(attributeID);
    }

    public BaseAttrValue getAttributeValue(String attributeID) {
        return getAttrValue(attributeID);
    }

    public boolean containsAttrValue(String attributeID) {
        return _attrValues.containsKey(attributeID);
    }

    /** The value as a string, or null when the attribute has no value here. */
    public String getAttrStringValue(String attributeID) {
        BaseAttrValue value = _attrValues.get(attributeID);
        return value == null ? null : value.getValueAsString();
    }

    public Vector<BaseAttrValue> getAttrValues() {
        return new Vector<>(_attrValues.values());
    }

    public Set<String> getAttrValuesKeySet() {
        return _attrValues.keySet();
    }

    public Enumeration<String> getAttrValuesKeys() {
        return Collections.enumeration(_attrValues.keySet());
    }

    public int getNrAttributes() {
        return _attrValues.size();
    }

    /** True when any value was changed since it was loaded or last saved. */
    public boolean getAttrIsModified() {
        for (BaseAttrValue value : _attrValues.values()) {
            if (value != null && value.isModified()) {
                return true;
            }
        }
        return false;
    }

    /** Attribute ID to the value as a string. */
    public Map<String, String> getStringAttrValuesInMap() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, BaseAttrValue> entry : _attrValues.entrySet()) {
            if (entry.getValue() != null) {
                map.put(entry.getKey(), entry.getValue().getValueAsString());
            }
        }
        return map;
    }

    /**
     * A container of its own for one copy of the document version docVersionID: the same
     * properties and offset, and a copy of each value with no object ID, so that what a copy
     * changes stays out of this container and the copy's values are stored as new rows.
     */
    public AttrValuesContainer cloneForCopy(String docVersionID) {
        AttrValuesContainer clone = new AttrValuesContainer();
        clone._properties.putAll(_properties);
        clone._timezoneOffset = _timezoneOffset;
        clone._projectAttributes = _projectAttributes;
        for (Map.Entry<String, BaseAttrValue> entry : _attrValues.entrySet()) {
            BaseAttrValue copy = null;
            if (entry.getValue() != null) {
                copy = new BaseAttrValue();
                copy.copy(entry.getValue());
                copy.setObjectID("");
            }
            clone._attrValues.put(entry.getKey(), copy);
        }
        return clone;
    }

    // Properties ///////////////////////////////////////////////////////////////

    /** A null value removes the property. */
    public void putProperty(String key, String value) {
        if (value == null) {
            _properties.remove(key);
        } else {
            _properties.put(key, value);
        }
    }

    /** A number property, read back by getPropertyInt. */
    public void putProperty(String key, int value) {
        _properties.put(key, String.valueOf(value));
    }

    public String getProperty(String key) {
        return _properties.get(key);
    }

    /** The property as a number; defaultValue when it is absent or no number. */
    public int getPropertyInt(String key, int defaultValue) {
        String value = _properties.get(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // not a number: the default
            }
        }
        return defaultValue;
    }

    public boolean containsProperty(String key) {
        return _properties.containsKey(key);
    }

    public void removeProperty(String key) {
        _properties.remove(key);
    }

    /** The user's timezone offset in milliseconds; 0 when none applies. */
    public int getTimezoneOffset() {
        return _timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        _timezoneOffset = timezoneOffset;
    }

    /** The project's attributes as document properties; null when they are to be read from the database. */
    public Properties getProjectAttributes() {
        return _projectAttributes;
    }
}
