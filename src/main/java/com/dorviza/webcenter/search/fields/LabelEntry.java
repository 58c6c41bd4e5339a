package com.dorviza.webcenter.search.fields;

import java.io.Serializable;

public class LabelEntry implements Serializable {

    private static final long serialVersionUID = 1L;
    private String key;
    private String fallback;

    /**
     * Private constructor: entries are made only through the factories below. A null key means
     * there is nothing to look up, and only the fallback text is used.
     */
    private LabelEntry(String key, String fallback) {
        this.key = key;
        this.fallback = fallback;
    }

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    // No key or message keys needed, try to translate fallback string as well. Can make a supergeneric label entry in case of generic user search where some dynamic formatting can be expected
    public static LabelEntry makeStaticStringLabelEntry(String staticString) {
        return new LabelEntry(null, staticString);
    }
    
    // Primary key of a translation message. Fallback string can always be the same (message keys should be human readable)
    public static LabelEntry makeTranslatedStringLabelEntry(String translationKey) {
        // The key doubles as the fallback text, so an untranslated key is shown as is.
        return new LabelEntry(translationKey, translationKey);
    }
    
    // Primary key of a translation message, but even translation of fallback label is optional
    public static LabelEntry makeOptionallyTranslatedStringLabelEntry(String translationKey, String fallback) {
        // Unlike the single-argument factory, the fallback here can differ from the key.
        return new LabelEntry(translationKey, fallback);
    }
    
}
