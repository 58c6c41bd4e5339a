package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Attribute;

/**
 * An attribute (characteristic or task specification) of a migration package, with the name of
 * the category its reference points at.
 */
public class ImportAttribute extends ImportObject {

    private static final long serialVersionUID = 1L;
    private Attribute attribute;
    private String refCatName;

    public Attribute getAttribute() {
        return attribute;
    }

    public String getRefCatName() {
        return refCatName;
    }
}
