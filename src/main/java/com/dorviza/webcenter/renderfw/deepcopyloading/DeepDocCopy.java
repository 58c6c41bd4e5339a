/*
 * Wraps a source id as a tree node; its equality, hash and string form all derive from that id
 * alone.
 */
package com.dorviza.webcenter.renderfw.deepcopyloading;

import java.util.Objects;

/**
 * A document version that is copied; identified by its version id.
 */
public class DeepDocCopy extends DeepDoc {
    private static final long serialVersionUID = 1L;

    public final String sourceId;

    public DeepDocCopy(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sourceId);
    }

    @Override
    public boolean equals(Object other) {
        // Null ids match each other, and a template with the same text never matches, since the
        // type is checked first.
        return other instanceof DeepDocCopy && Objects.equals(sourceId, ((DeepDocCopy) other).sourceId);
    }

    @Override
    public String toString() {
        return sourceId;
    }
}
