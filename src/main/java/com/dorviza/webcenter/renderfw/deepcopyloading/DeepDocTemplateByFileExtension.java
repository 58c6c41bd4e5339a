package com.dorviza.webcenter.renderfw.deepcopyloading;

import java.util.Objects;

/**
 * A root asking for the target project's default document template of a file extension; the
 * loader resolves it to a DeepDocTemplate, or to a copy of fallbackCopySourceId when the project
 * has no such template.
 */
public class DeepDocTemplateByFileExtension extends DeepDoc {
    private static final long serialVersionUID = 1L;

    public final String documentTemplateByFileExtension;
    public final String fallbackCopySourceId;

    public DeepDocTemplateByFileExtension(String documentTemplateByFileExtension, String fallbackCopySourceId) {
        this.documentTemplateByFileExtension = documentTemplateByFileExtension;
        this.fallbackCopySourceId = fallbackCopySourceId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(documentTemplateByFileExtension, fallbackCopySourceId);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DeepDocTemplateByFileExtension)) {
            return false;
        }
        DeepDocTemplateByFileExtension that = (DeepDocTemplateByFileExtension) other;
        return Objects.equals(documentTemplateByFileExtension, that.documentTemplateByFileExtension)
                && Objects.equals(fallbackCopySourceId, that.fallbackCopySourceId);
    }

    @Override
    public String toString() {
        return documentTemplateByFileExtension;
    }
}
