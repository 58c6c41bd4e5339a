package com.dorviza.webcenter.textcontent;

import java.util.Map;

/**
 * The delta of a referenced text content document, with the compared text of each language.
 */
public class DeltaText extends Delta {

    private static final long serialVersionUID = -1873360913617640512L;

    private Map<String, DeltaTextElement> deltaTextElements;

    /**
     * @param deltaTextElements the compared texts keyed by language code
     */
    public DeltaText(String docVersionId, String docRefId, DeltaType type, Map<String, DeltaTextElement> deltaTextElements) {
        super(docVersionId, docRefId, type, DataType.TEXT);
        this.deltaTextElements = deltaTextElements;
    }

    /**
     * The compared text of a language, or null when the language has none.
     */
    public DeltaTextElement getDeltaTextElement(String langCode) {
        return deltaTextElements.get(langCode);
    }

}
