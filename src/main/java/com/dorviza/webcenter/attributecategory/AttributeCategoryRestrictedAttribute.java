package com.dorviza.webcenter.attributecategory;

import java.io.Serializable;

/**
 * An attribute of a category layout whose reference properties are restricted by a parent
 * attribute, as AttributeCategoryUtils reads it from the layout XML.
 */
public class AttributeCategoryRestrictedAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    public String attributeId;
    public String restrictingAttributeId;
    public boolean allowMultiValue;
    public boolean correctRestrictedAttribute;
}
