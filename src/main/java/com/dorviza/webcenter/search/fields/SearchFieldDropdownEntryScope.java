package com.dorviza.webcenter.search.fields;

/**
 * Where a dropdown entry of a search field is offered: filtering, rules, facets or editing.
 */
public enum SearchFieldDropdownEntryScope {
    FILTER,
    RULE,
    FACET,
    EDIT
}
