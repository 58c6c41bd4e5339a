package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;

/**
 * This is an entry in a reference list (object id list, attribute category list, number, letter, date)
 * A label is a key that can be used to translate the label, in most cases this key will be put in the TranslationService to retrieve the real label to show to the end user.
 * The value data object contains the data by (property, value) pairs.
 * If an object id needs to be stored, the ValueData should at least contain the pair ("id", [object id])
 */

public class SearchValueListEntry implements Serializable {

    private static final long serialVersionUID = 6903805288604076947L;

    public static final String VALUE = "value";

    private LabelEntry[] label;
    private ValueData data;

    /**
     * Makes a search value list entry that can be used for an object without a representative name (such as tasks, aspects of tasks, etc)
     */
    public SearchValueListEntry(LabelEntry label, String id) {
        // This form stores only "id". It stores no "name" entry.
        if (label == null || id == null) {
            throw new IllegalArgumentException("Wrong arguments passed to SearchValueListEntry");
        }
        this.label = new LabelEntry[] { label };
        data = new ValueData();
        data.setValue("id", id);
    }

    /**
     * Name + id for static values, plus optional additional (property, value) pairs.
     * 
     * Label is the variable part. Use translation service for translation.
     */
    public SearchValueListEntry(LabelEntry label, String name, String id, String... additionalProps) {
        // && binds tighter than ||, so an odd number of extra strings is rejected. A null varargs
        // array is allowed. For example, ("color","red","size") throws an exception.
        if (label == null || name == null || id == null || additionalProps != null && additionalProps.length % 2 == 1) {
            throw new IllegalArgumentException("Wrong arguments passed to SearchValueListEntry");
        }
        this.label = new LabelEntry[] { label };
        data = new ValueData();
        data.setValue("name", name);
        data.setValue("id", id);

        if (additionalProps != null) {
            // Steps by two: the key is at i and its value is at i+1. The extra pairs are set after
            // "name" and "id".
            for (int i = 0; i < additionalProps.length; i = i + 2) {
                data.setValue(additionalProps[i], additionalProps[i + 1]);
            }
        }
    }
 
    public SearchValueListEntry(LabelEntry[] label, ValueData data) {
        if (label == null || data == null) {
            throw new IllegalArgumentException("Wrong arguments passed to SearchValueListEntry");
        }
        // The array is stored as passed and not copied, so later changes by the caller show
        // through. Elements are not checked for null.
        this.label = label;
        this.data = data;
    }

    public LabelEntry[] getLabel() {
        return label;
    }

    public ValueData getData() {
        return data;
    }
    
    
    /**
     * Empty static label and empty id. Each call returns a new instance.
     */
    public static final SearchValueListEntry makeEmpty() {
        return new SearchValueListEntry(LabelEntry.makeStaticStringLabelEntry(""), "");
    }
    
}
