package com.dorviza.webcenter.search.fields;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.dataobjects.SearchResultsTableConstants;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dropdown setup of one search field. It holds ordered value groups, each offered in some scopes
 * (filter, rule, facet, edit) with static entries and an optional value list, plus the dropdown mode and the database reference that supplies the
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
        private SearchFieldDropdownEntryScope[] scope;
        private List<Pair<SearchFieldDropdownEntry, SearchFieldDropdownEntryScope[]>> staticListValues = new ArrayList<>();
        private Pair<Map<String, String>, SearchFieldDropdownEntryScope[]> valueList = null;

        /**
         * @param scope The scopes the group is offered in; none means all scopes
         */
        public DropdownValuesGroup(LabelEntry[] labels, SearchFieldDropdownEntryScope... scope) {
            this.categoryLabel = labels;
            this.scope = scope == null || scope.length == 0 ? SearchFieldDropdownEntryScope.values() : scope;
        }

        public DropdownValuesGroup setDropdownStaticEntries(List<SearchFieldDropdownEntry> staticListValues) {
            // Null empties the group. The entries get no scopes of their own, so they are
            // offered wherever the group is.
            this.staticListValues = new ArrayList<>();
            if (staticListValues != null) {
                for (SearchFieldDropdownEntry entry : staticListValues) {
                    addDropdownStaticEntry(entry);
                }
            }
            return this;
        }

        public LabelEntry[] getCategoryLabel() {
            return categoryLabel;
        }

        public SearchFieldDropdownEntryScope[] getScope() {
            return scope;
        }

        /**
         * The static entries with the scopes each was added for; an empty array means the
         * scopes of the group.
         */
        public List<Pair<SearchFieldDropdownEntry, SearchFieldDropdownEntryScope[]>> getDropdownStaticEntries() {
            return staticListValues;
        }

        /**
         * The static entries offered in the given scope, or all of them for null.
         */
        public List<SearchFieldDropdownEntry> getDropdownStaticEntries(SearchFieldDropdownEntryScope inScope) {
            List<SearchFieldDropdownEntry> list = new ArrayList<>();
            if (inScope != null && !Arrays.asList(scope).contains(inScope)) {
                return list;
            }
            for (Pair<SearchFieldDropdownEntry, SearchFieldDropdownEntryScope[]> entry : staticListValues) {
                if (inScope == null || entry.getRight().length == 0 || Arrays.asList(entry.getRight()).contains(inScope)) {
                    list.add(entry.getLeft());
                }
            }
            return list;
        }

        /**
         * @param entryScope The scopes the entry is limited to; none means the scopes of the group
         */
        public DropdownValuesGroup addDropdownStaticEntry(SearchFieldDropdownEntry entry, SearchFieldDropdownEntryScope... entryScope) {
            this.staticListValues.add(new Pair<>(entry, entryScope == null ? new SearchFieldDropdownEntryScope[0] : entryScope));
            return this;
        }

        /**
         * The configuration of the value list that fills the group ("type": the list id,
         * "columnView", "columnId" and the extra options) with the scopes of the group, or null.
         */
        public Pair<Map<String, String>, SearchFieldDropdownEntryScope[]> getDropdownDynamicEntriesValuesListId() {
            return valueList;
        }

        /**
         * Fills the group from a value list.
         *
         * @param globalListDataId The id of the value list
         * @param viewColumn The column of the list that is shown, or null
         * @param idColumn The column of the list that is stored as the value, or null for the id
         * @param options Extra settings of the list (such as "additionalFilters"), or null
         */
        public DropdownValuesGroup setDropdownDynamicEntriesValuesListId(String globalListDataId, String viewColumn, String idColumn,
                Map<String, String> options) {
            Map<String, String> config = new LinkedHashMap<>();
            if (options != null) {
                config.putAll(options);
            }
            config.put(SearchResultsTableConstants.METADATA_DROPDOWN_SEARCHLISTID, globalListDataId);
            if (viewColumn != null) {
                config.put(SearchResultsTableConstants.METADATA_DROPDOWN_VIEWCOLUMNID, viewColumn);
            }
            if (idColumn != null) {
                config.put(SearchResultsTableConstants.METADATA_DROPDOWN_IDCOLUMNID, idColumn);
            }
            this.valueList = new Pair<>(config, scope);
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
    public DropdownValuesGroup addValuesGroup(SearchFieldDropdownEntryScope... scope) {
        // An empty label array is passed, so getCategoryLabel returns an empty array rather than
        // null.
        return addValuesGroup(new LabelEntry[] { }, scope);
    }

    /**
     * Adds a new values group to this searchfield dropdown configuration.
     */
    public DropdownValuesGroup addValuesGroup(LabelEntry label, SearchFieldDropdownEntryScope... scope) {
        return addValuesGroup(new LabelEntry[] { label }, scope);
    }

    /**
     * Adds a new values group to this searchfield dropdown configuration.
     */
    public DropdownValuesGroup addValuesGroup(LabelEntry[] labels, SearchFieldDropdownEntryScope... scope) {
        DropdownValuesGroup group = new DropdownValuesGroup(labels, scope);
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
     * Gets the dropdown values groups offered in the given scope, or all of them for null.
     */
    public List<DropdownValuesGroup> getValuesGroups(SearchFieldDropdownEntryScope scope) {
        if (scope == null) {
            return this.values;
        }
        List<DropdownValuesGroup> list = new ArrayList<>();
        for (DropdownValuesGroup group : values) {
            if (Arrays.asList(group.getScope()).contains(scope)) {
                list.add(group);
            }
        }
        return list;
    }

    /**
     * Gets all the dropdown static entries combined.
     */
    public List<SearchFieldDropdownEntry> getAllDropdownStaticEntries() {
        return getAllDropdownStaticEntries(null);
    }

    /**
     * Gets the dropdown static entries offered in the given scope (all of them for null) combined.
     */
    public List<SearchFieldDropdownEntry> getAllDropdownStaticEntries(SearchFieldDropdownEntryScope scope) {
        List<SearchFieldDropdownEntry> list = new ArrayList<>();
        for (DropdownValuesGroup group : values) {
            list.addAll(group.getDropdownStaticEntries(scope));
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
            String listId = group.getDropdownDynamicEntriesValuesListId() == null ? null
                    : group.getDropdownDynamicEntriesValuesListId().getLeft().get(SearchResultsTableConstants.METADATA_DROPDOWN_SEARCHLISTID);
            if (StringUtils.checkForValue(listId)) {
                list.add(listId);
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
