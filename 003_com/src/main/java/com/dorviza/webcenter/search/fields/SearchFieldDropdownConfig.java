package com.dorviza.webcenter.search.fields;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown setup of one search field. It holds ordered value groups, each with static entries and
 * an optional value list ID, plus the dropdown mode and the database reference that supplies the
 * values.
 */
public class SearchFieldDropdownConfig implements Serializable {
    private static final long serialVersionUID = -5477122632024505328L;

    public static enum FilterDropdownMode {
        ID("id"),
        NAME("name");

        /**
         * Name of the entry property this mode works with: "id" or "name".
         */
        public final String dropdownModeEntryProperty;

        private FilterDropdownMode(String dropdownModeEntryProperty) {
            this.dropdownModeEntryProperty = dropdownModeEntryProperty;
        }
    }

    public static class DropdownValuesGroup implements Serializable {
        private static final long serialVersionUID = 1L;
        private LabelEntry[] categoryLabel;
        private List<SearchFieldDropdownEntry> staticListValues = new ArrayList<>();
        private String valueListId = null;

        public DropdownValuesGroup(LabelEntry[] labels) {
            this.categoryLabel = labels;
        }

        public DropdownValuesGroup setDropdownStaticEntries(List<SearchFieldDropdownEntry> staticListValues) {
            // Null becomes a fresh empty list, so adding entries and combining groups never meet
            // null. A non-null list is kept as given, not copied, so later changes to it show up
            // here.
            if (staticListValues == null) {
                this.staticListValues = new ArrayList<>();
            } else {
                this.staticListValues = staticListValues;
            }
            return this;
        }

        public LabelEntry[] getCategoryLabel() {
            return categoryLabel;
        }

        public List<SearchFieldDropdownEntry> getDropdownStaticEntries() {
            return staticListValues;
        }

        public DropdownValuesGroup addDropdownStaticEntry(SearchFieldDropdownEntry entry) {
            this.staticListValues.add(entry);
            return this;
        }

        public String getDropdownDynamicEntriesValuesListId() {
            return valueListId;
        }

        public DropdownValuesGroup setDropdownDynamicEntriesValuesListId(String globalListDataId) {
            this.valueListId = globalListDataId;
            return this;
        }
    }

    private SearchFieldDatabaseReference valuesDatabaseReference = null;

    private boolean supportsQuery = true;
    private FilterDropdownMode dropdownMode = FilterDropdownMode.ID;
    private List<DropdownValuesGroup> values = new ArrayList<>();

    /**
     * Returns whether there is a dropdown attached to this searchfield or not.
     */
    public boolean hasDropdown() {
        // True as soon as any group is added, even if that group has no entries or list ID.
        return !values.isEmpty();
    }

    /**
     * Sets whether or not the searchfield values support query or not.
     * 
     * @param supportsQuery
     *            The value that needs to be set, if <code>true</code> then
     *            query is supported if <code>false</code> query is not
     *            supported.
     */
    public void setSupportsQuery(boolean supportsQuery) {
        this.supportsQuery = supportsQuery;
    }

    /**
     * Returns whether this search field supports query or not.
     */
    public boolean isSupportsQuery() {
        return this.supportsQuery;
    }

    /**
     * Sets the filter dropdown mode for this search field.
     * 
     * @param dropdownMode
     *            The dropdown mode that needs to be set; <code>null</code>
     *            falls back to {@link FilterDropdownMode#ID}.
     */
    public void setFilterDropdownMode(FilterDropdownMode dropdownMode) {
        if (dropdownMode == null) {
            // Null falls back to ID, so getFilterDropdownMode never returns null.
            dropdownMode = FilterDropdownMode.ID;
        }
        this.dropdownMode = dropdownMode;
    }

    /**
     * Gets the current dropdown mode of this search field.
     */
    public FilterDropdownMode getFilterDropdownMode() {
        return this.dropdownMode;
    }

    /**
     * Sets the database reference that delivers the values of this search
     * field dropdown.
     */
    public void setDropdownValuesDatabaseReference(SearchFieldDatabaseReference type) {
        this.valuesDatabaseReference = type;
    }

    /**
     * Gets the database reference attached to this searchfield dropdown.
     */
    public SearchFieldDatabaseReference getDropdownValuesDatabaseReference() {
        return valuesDatabaseReference;
    }

    /**
     * Adds a new values group to this searchfield dropdown configuration.
     */
    public DropdownValuesGroup addValuesGroup() {
        // An empty label array is passed, so getCategoryLabel returns an empty array rather than
        // null.
        return addValuesGroup(new LabelEntry[] { });
    }

    /**
     * Adds a new values group to this searchfield dropdown configuration.
     */
    public DropdownValuesGroup addValuesGroup(LabelEntry label) {
        return addValuesGroup(new LabelEntry[] { label });
    }

    /**
     * Adds a new values group to this searchfield dropdown configuration.
     */
    public DropdownValuesGroup addValuesGroup(LabelEntry[] labels) {
        DropdownValuesGroup group = new DropdownValuesGroup(labels);
        this.values.add(group);
        return group;
    }

    /**
     * Gets a list of dropdown values groups.
     */
    public List<DropdownValuesGroup> getValuesGroups() {
        // Returns the live list; changes made through it alter this configuration.
        return this.values;

    }

    /**
     * Gets all the dropdown static entries combined.
     */
    public List<SearchFieldDropdownEntry> getAllDropdownStaticEntries() {
        List<SearchFieldDropdownEntry> list = new ArrayList<>();
        for (DropdownValuesGroup group : values) {
            list.addAll(group.getDropdownStaticEntries());
        }
        return list;
    }

    /**
     * Gets all the possible global list data ids.
     */
    public List<String> getAllDropdownValuesListIds() {
        List<String> list = new ArrayList<>();
        for (DropdownValuesGroup group : values) {
            // Groups whose list ID fails StringUtils.checkForValue are left out, so the result may
            // have fewer items than there are groups.
            if (StringUtils.checkForValue(group.getDropdownDynamicEntriesValuesListId())) {
                list.add(group.getDropdownDynamicEntriesValuesListId());
            }
        }
        return list;
    }

    /**
     * Returns whether the dropdown has static entries and a database
     * reference attached.
     */
    public boolean canContainDynamicValues() {
        // Both conditions are needed: at least one static entry across all groups and a database
        // reference. Each call rebuilds the combined entry list.
        return !getAllDropdownStaticEntries().isEmpty()
                && valuesDatabaseReference != null;
    }
}
