/*
 * Contract for a search backend. An implementation is set up through init with a QueenBee. For
 * each key it hands out a SearchEngineIndex and reports whether that key is ready for searching.
 * It runs queries with sorting, nesting and facet requests.
 */
package com.dorviza.webcenter.renderfw.engine.api;

import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.search.FacetRequestData;
import com.dorviza.webcenter.src.search.FacetResultData;
import com.dorviza.webcenter.src.search.SearchQuery;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.search.SortingCriteria;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.apache.lucene.queryparser.classic.ParseException;

public interface SearchEngine {

  void init(QueenBee bee) ;

  SearchEngineIndex getSearchEngineIndex(String key) throws IOException;

  boolean isReadyForSearching(String key);

  /**
   * The method returns nothing, so results reach the caller only through the passed searchResults
   * and listOfFacetResultDatas, which it fills.
   */
  void search(String key, Vector<SearchQuery> searchQueries, Vector<SortingCriteria> sortCriteria, boolean isAscending,
              SearchUser searchUser, SearchResults searchResults, boolean isNestedSearch,
              List<FacetRequestData> listOfFacetRequestDatas,
              List<FacetResultData> listOfFacetResultDatas) throws ParseException, IOException, Exception;
}
