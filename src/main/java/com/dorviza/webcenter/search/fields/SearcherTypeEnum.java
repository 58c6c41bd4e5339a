package com.dorviza.webcenter.search.fields;

/**
 * The searcher a search information provider runs on: the search index or the database.
 */
public enum SearcherTypeEnum {
    INDEXSEARCHER,
    DATABASEGENERIC
}
