/*
 * Picks the search engine singleton from the configured SearchEngineType. LUCENE yields the Lucene
 * instance; every other type falls to the else branch and yields the OpenSearch instance.
 */
package com.dorviza.webcenter.renderfw.engine.api;

import com.dorviza.webcenter.renderfw.engine.lucene.SearchEngineLucene;
import com.dorviza.webcenter.renderfw.engine.opensearch.SearchEngineOpenSearch;
import com.dorviza.webcenter.search.SearchEngineType;

/**
 * Utility class to initialize a search engine
 */
public class SearchEngineUtils {

    private SearchEngineUtils() {}

    public static final SearchEngine getEngine(){

        SearchEngine SEARCH_ENGINE;

        // Nothing is cached here, and each call asks SearchEngineType.getType anew.
        SearchEngineType engineType = SearchEngineType.getType();
        if(engineType == SearchEngineType.LUCENE){
            SEARCH_ENGINE = SearchEngineLucene.getInstance();
        } else{
            SEARCH_ENGINE = SearchEngineOpenSearch.getInstance();
        }
        return SEARCH_ENGINE;
    }
}
