package com.dorviza.webcenter.src.root;

/**
 * What changed in an attribute, as the categories and task types using it need to know.
 */
public class AttributeUpdateDetails {

    private final boolean nameChanged;

    public AttributeUpdateDetails(boolean nameChanged) {
        this.nameChanged = nameChanged;
    }

    public boolean isNameChanged() {
        return nameChanged;
    }
}
