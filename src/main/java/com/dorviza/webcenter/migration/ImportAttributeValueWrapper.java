package com.dorviza.webcenter.migration;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The attribute values of an imported project or task by attribute name: plain values as text,
 * and document references.
 */
public class ImportAttributeValueWrapper implements Serializable {

    private static final long serialVersionUID = 1L;
    private Map<String, String> simpleAttributes;
    private Map<String, List<ImportDocumentReference>> documentReferenceAttributes;

    public Map<String, String> getSimpleAttributes() {
        return simpleAttributes;
    }

    public Map<String, List<ImportDocumentReference>> getDocumentReferenceAttributes() {
        return documentReferenceAttributes;
    }
}
