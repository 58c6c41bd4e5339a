package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.SearchConstants;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.io.Serializable;

/**
 * A static entry of a field's dropdown: its label, and its data as (property, value) pairs with
 * at least "id", and "name" when one is given.
 */
public class SearchFieldDropdownEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private LabelEntry[] label;
    private ValueData data;

    /**
     * @param name May be null, in which case no "name" is stored
     * @param additionalProps Extra (property, value) pairs, key first
     */
    public SearchFieldDropdownEntry(LabelEntry label, String name, String id, String... additionalProps) {
        if (label == null || id == null || additionalProps != null && additionalProps.length % 2 == 1) {
            throw new IllegalArgumentException("Wrong arguments passed to SearchFieldDropdownEntry");
        }
        this.label = new LabelEntry[] { label };
        data = new ValueData();
        data.setValue("name", name);
        data.setValue("id", id);
        if (additionalProps != null) {
            for (int i = 0; i < additionalProps.length; i = i + 2) {
                data.setValue(additionalProps[i], additionalProps[i + 1]);
            }
        }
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
    public static SearchFieldDropdownEntry makeEmpty() {
        return new SearchFieldDropdownEntry(LabelEntry.makeStaticStringLabelEntry(""), null, "");
    }

    /**
     * The entry that finds the items whose value is empty: its id is the EMPTY query word.
     */
    public static SearchFieldDropdownEntry makeFindEmptyEntry() {
        return new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("SearchInputs", "DROPDOWN_FINDEMPTY"), null,
                SearchConstants.DROPDOWNEMPTYOPTION);
    }

    /**
     * The entry for items that have no value at all, found like {@link #makeFindEmptyEntry()}.
     */
    public static SearchFieldDropdownEntry makeNothingEntry() {
        return new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("SearchInputs", "DROPDOWN_NOTHING"), null,
                SearchConstants.DROPDOWNEMPTYOPTION);
    }
}
