/*
 * Wraps a template name as a tree node whose equality, hash and string form use only that name, so
 * two instances with one name count as one node.
 */
package com.dorviza.webcenter.renderfw.deepcopyloading;

import java.util.Objects;

/**
 * A document template of the target project's template library, taken by name.
 */
public class DeepDocTemplate extends DeepDoc {
    private static final long serialVersionUID = 1L;

    public final String documentTemplateName;

    public DeepDocTemplate(String documentTemplateName) {
        this.documentTemplateName = documentTemplateName;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(documentTemplateName);
    }

    @Override
    public boolean equals(Object other) {
        // Even a DeepDocCopy whose id equals this name stays unequal, because the class check
        // comes first.
        return other instanceof DeepDocTemplate
                && Objects.equals(documentTemplateName, ((DeepDocTemplate) other).documentTemplateName);
    }

    @Override
    public String toString() {
        return documentTemplateName;
    }
}
