package com.dorviza.webcenter.graph;

/**
 * A reference known by its type and id alone, without a key.
 */
public class IdReference extends EntityReference {

    private static final long serialVersionUID = 1L;

    public IdReference(EntityType type, String id) {
        super(null, type, id);
    }
}
