package com.dorviza.webcenter.src.root.usecases.dto;

import com.dorviza.webcenter.shared.util.Pair;

/**
 * The object a document reference attribute value belongs to, its kind, and the attribute.
 */
public class ParentIdWithAttributeId {
    private final String parentId;
    private final String attributeId;
    private final ParentType parentType;

    public ParentIdWithAttributeId(String parentId, String attributeId, ParentType parentType) {
        this.parentId = parentId;
        this.attributeId = attributeId;
        this.parentType = parentType;
    }

    public String getParentId() {
        return parentId;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public ParentType getParentType() {
        return parentType;
    }

    /**
     * The (parent id, attribute id) pair the attribute values of a parent are keyed by.
     */
    public Pair<String, String> toPair() {
        return new Pair<>(parentId, attributeId);
    }
}
