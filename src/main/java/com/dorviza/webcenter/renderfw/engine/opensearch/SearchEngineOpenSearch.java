/*
 * Translates the application's search criteria into one OpenSearch query, runs it and writes the
 * hits back into the caller's result object. search() checks its input and removes the special
 * criteria. processSearchQueries then recursively turns the remaining criteria into query parts,
 * removing each handled one from the caller's vector. It hands joins to buildJoinNestedQuery,
 * numeric criteria to buildRangeQuery and string criteria to a query visitor. buildSortOptions
 * produces either a score sort or field and script sorts. One shared instance caches index
 * handlers in a synchronized map, finds the client service bean lazily on the first search, and
 * routes facets through OpenSearchFacetService.
 */
package com.dorviza.webcenter.renderfw.engine.opensearch;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngine;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.search.opensearch.OpenSearchClientServiceBean;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.search.FacetRequestData;
import com.dorviza.webcenter.src.search.FacetResultData;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.search.SearchQuery;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.search.SortingCriteria;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.UnicodeNormalizer;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import org.opensearch.client.json.JsonData;
import org.opensearch.client.opensearch.OpenSearchClient;
import org.opensearch.client.opensearch._types.FieldSort;
import org.opensearch.client.opensearch._types.FieldValue;
import org.opensearch.client.opensearch._types.ScriptSortType;
import org.opensearch.client.opensearch._types.SortOptions;
import org.opensearch.client.opensearch._types.SortOrder;
import org.opensearch.client.opensearch._types.mapping.FieldType;
import org.opensearch.client.opensearch._types.query_dsl.BoolQuery;
import org.opensearch.client.opensearch._types.query_dsl.ChildScoreMode;
import org.opensearch.client.opensearch._types.query_dsl.Operator;
import org.opensearch.client.opensearch._types.query_dsl.Query;
import org.opensearch.client.opensearch.core.SearchResponse;
import org.opensearch.client.opensearch.core.search.Hit;

/**
 * Holds no per-search state apart from the lazily found service bean and the cache of index
 * handlers. Every query-building helper takes what it needs as parameters.
 */
public class SearchEngineOpenSearch implements SearchEngine {
	
	
	/**
	 * Created when the class loads. The private constructor below makes this the only instance,
	 * and getInstance always returns it.
	 */
	private static final SearchEngineOpenSearch singleton = new SearchEngineOpenSearch();
	/**
	 * Missing value for double and duration sorts. A finite number is used because JSON cannot
	 * encode a Double infinity; ascending, 1E308 still sorts after any real value.
	 */
	private static final double NEG_INF_SENTINEL = -1E308;  
	private static final double POS_INF_SENTINEL = 1E308;
	/**
	 * Null until the first search() call looks it up through LocalBeanFinder; every later search
	 * reuses it.
	 */
	private OpenSearchClientServiceBean serviceBean;
	public static SearchEngineOpenSearch getInstance() {
		return singleton;
	}
	
	private SearchEngineOpenSearch() {
		
	}
	

	/**
	 * Nothing is prepared here; the client bean is instead found on the first search.
	 */
	@Override
	public void init(QueenBee queenBee) {
	}
	
	/**
	 * One SEOpenSearchIndex per index name, shared by all callers. The synchronized wrapper also
	 * makes computeIfAbsent atomic, so concurrent first requests for a name create only one
	 * handler.
	 */
	private Map<String, SEOpenSearchIndex> indexHandlers = Collections.synchronizedMap(new HashMap<>());
	
	@Override
	public SearchEngineIndex getSearchEngineIndex(String name) throws IOException {
		// On the first request for a name, the handler is built with the name as its constructor
		// argument; later requests get the cached one.
		return indexHandlers.computeIfAbsent(name, SEOpenSearchIndex::new);
	}
	
	@Override
	public boolean isReadyForSearching(String name) {
		return true; //OpenSearch indices are always "ready" once created
	}
	
	/**
	 * Performs a search using OpenSearch with the given parameters.
	 * @param mainIndexName The technical name of the OpenSearch index to be used during the main search process.
	 * @param searchingCriteria A {@link Vector} of all parameters, meta data fields, etc, which should be taken into account throughout the search.
	 * @param sortingCriteria A {@link Vector} of fields, sorting parameters, etc, which specifies how the search results should be sorted.
	 * @param doScoredSearch Set to true iff results should be sorted by relevance score; if set to true, {@code sortingCriteria} 
	 * 				       will be ignored.
	 * @param user The applicable (logged-in) user for which the search should be performed.
	 * @param searchData The search data holding information such as number of hits, number of search results, etc.
	 * @param doFacetedSearch Whether (true) or not (false) faceted search should be performed.
	 * @param requestedFacets The list of {@link FacetRequestData} that should be used for faceted search, if applicable.
	 * @param retrievedFacets A list of {@link FacetResultData} elements, that will be filled if faceted search is to be performed.
	 * @throws ParseException In case the given {@code searchingCriteria} holds data which cannot be parsed.
	 * @throws IOException In case an I/O exception occurs during any part of the search.
	 * @throws Exception In case some other type of exception occurs during the search.
	 */
	@Override
	public void search(String mainIndexName, Vector<SearchQuery> searchingCriteria, 
			Vector<SortingCriteria> sortingCriteria, boolean doScoredSearch, 
			SearchUser user, SearchResults searchData, 
			boolean doFacetedSearch, 
			List<FacetRequestData> requestedFacets, 
			List<FacetResultData> retrievedFacets) throws ParseException, IOException, Exception {
		
		// All three checks run before any criterion is removed, so a rejected call leaves the
		// caller's vector untouched.
		if (!StringUtils.checkForValue(mainIndexName)) {
			throw new Exception("Index name cannot be null or empty");
		}
		if (searchData == null) {
			throw new NullPointerException("Null (invalid) search results object");
		}
		if (searchingCriteria == null) {
			throw new NullPointerException("Null (invalid) search criteria list");
		}
		
		//Criteria of type 9 (latest versions) expand the search to non-latest versions and are removed from the list
		boolean expandSearchToNonlatestVersions = false;
		// Walks backwards so that removing by index does not shift the positions still to be
		// visited. Several type-9 entries are all removed but set the flag only once.
		for (int i = searchingCriteria.size()-1; i >= 0; i--) {
			if (searchingCriteria.get(i).getType() == 9) {
				expandSearchToNonlatestVersions = true;
				searchingCriteria.remove(i);
			}	
		}
		
		//Filter the first "db_page_textContent" criterion out of the search criteria
		//(not done for index "00000_0000000005")
		SearchQuery textContentSearchQuery = null;
		Iterator<SearchQuery> it = searchingCriteria.iterator();
		// Stops at the first match, so only one such criterion is taken out. For the index named
		// here the loop never runs, and the criterion goes on to processSearchQueries like any
		// other.
		while (it.hasNext() && textContentSearchQuery == null && !"00000_0000000005".equals(mainIndexName)) {
			SearchQuery s = it.next();
			if (s.getFieldName() != null && s.getFieldName().equals("db_page_textContent")) {
				textContentSearchQuery = s;
				it.remove();
			}
		}
		
		// Consumes the handled criteria from searchingCriteria, so afterwards the caller's vector
		// holds only types that processSearchQueries ignores. The result is null when no criterion
		// produced a query part.
		Query openSearchMainQuery = processSearchQueries(searchingCriteria, expandSearchToNonlatestVersions, "");
		
		// Runs after the criteria are consumed. When doScoredSearch is false, sortingCriteria must
		// be non-null, because it is sorted in place.
		List<SortOptions> sortOptions = buildSortOptions(doScoredSearch, sortingCriteria);
		
		Vector<String> results = new Vector<>();
		
		// Resolved once and kept in the field for every later search on this shared instance.
		if (serviceBean == null) {
			serviceBean = LocalBeanFinder.find(OpenSearchClientServiceBean.class);
		}
		OpenSearchClient openSearchClient = serviceBean.getService().getClient();

		OpenSearchFacetService openSearchFacetService = new OpenSearchFacetService();
		// The lambda fills the request builder, reading searchData's start and size at that point.
		// For example, startDoc 21 with numDocs 10 gives from 20 and size 10, which are hits 21 to
		// 30.
		SearchResponse<Object> response = openSearchClient.search(s -> {
			s.index(mainIndexName)
			 .from(searchData.getStartDoc() - 1)  //OpenSearch offsets start from 0 while the start document is 1-based
			 .size(searchData.getNumDocs())
			 .query(openSearchMainQuery)
			 .sort(sortOptions);
			
			// Aggregations are requested only for a non-empty facet list.
			if (doFacetedSearch && requestedFacets != null && !requestedFacets.isEmpty()) {
				openSearchFacetService.addFacetAggregations(s, requestedFacets);
			}
			
			return s;
		}, Object.class);
		
		
		
		// The total is a long; toIntExact throws ArithmeticException above Integer.MAX_VALUE. A
		// response without a total counts as 0. numHits is the full match count, not the page
		// size.
		int numHits = Math.toIntExact(response.hits().total() != null ? response.hits().total().value() : 0);
		searchData.setNumHits(numHits);
		
		List<Hit<Object>> hits = response.hits().hits();
		// Only document ids are kept, in the order OpenSearch returned them, which follows
		// sortOptions.
		for (Hit<Object> hit : hits) {
			String docUid = hit.id();
			results.add(docUid);
		}
        
		// Overwrites the requested page size with the actual count. Asking for 10 on a last page
		// holding 3 hits leaves numDocs at 3.
		searchData.setNumDocs(results.size());
		searchData.setResults(results);
		
		// Unlike the request side, this also runs for an empty requestedFacets list. The results
		// go into the caller-supplied retrievedFacets list.
		if (doFacetedSearch && requestedFacets != null) {
			openSearchFacetService.populateFacetResults(response.aggregations(), requestedFacets, retrievedFacets);
		}
	}
	
	/**
     * Compiles and processes the search queries contained in the given search criteria elements.
     * Processed elements are removed from the given list.
     * @param searchingCriteria Search criteria elements for which an OpenSearch query should be created
     */
    private Query processSearchQueries(Vector<SearchQuery> searchingCriteria, boolean expandSearchToNonlatestVersions, String nestedPath) {
    	// nestedPath is put in front of every field name. It is empty at top level and holds a
    	// nested prefix inside a join, so the same code serves both levels.
    	List<Query> queryParts = new ArrayList<>();
    	
        Iterator<SearchQuery> it = searchingCriteria.iterator();
        while (it.hasNext()) {
            SearchQuery criterion = it.next();
            // Each handled case removes its criterion through the iterator. Unhandled types fall
            // to default and stay in the vector.
            switch (criterion.getType()) {
    	        case -1: // invalid search criteria
    	        	// Aborts the whole search; criteria removed before this one stay removed from
    	        	// the caller's vector.
    	        	throw new InvalidIndexParamException("Invalid Search Criteria");
    
    	        case 1: // string criterion
    	            // Empty checks use a separate field when one is given, otherwise the
    	            // criterion's own field.
    	            final String emptyCheckField = criterion.getFieldNameForEmptyChecks() != null ? criterion.getFieldNameForEmptyChecks() : criterion.getFieldName(); 
    	            final Query queryPart;
    	        	// Untokenized fields are queried under the kw_ prefix only. Tokenized ones
    	        	// pass both ti_ and ts_ to the visitor.
    	        	if (isNonTokenizedField(criterion)) {
    	        		queryPart = transformQNodeToOpenSearchQuery(criterion.getFieldName(), new String[] {"kw_"}, emptyCheckField, Optional.ofNullable(criterion.getQueryNode()), nestedPath);
    	        	} else {
    	        		queryPart = transformQNodeToOpenSearchQuery(criterion.getFieldName(), new String[] {"ti_", "ts_"}, emptyCheckField, Optional.ofNullable(criterion.getQueryNode()), nestedPath);
    	        	}
    	        	if (queryPart != null) {
    	        		queryParts.add(queryPart);
    	        	}
    	            it.remove();
    	            break;
    	            
                case 2: // numeric criteria
                case 3:
                    // Only operators 1, 2 and 3 build a range. A numeric criterion with any other
                    // operator is still removed but adds nothing to the query.
                    if (criterion.getOperator() == 1
                         || criterion.getOperator() == 3
                         || criterion.getOperator() == 2) { // equal to or range search
        	            final Query rangeQuery = buildRangeQuery(criterion, nestedPath);
        	            if (rangeQuery != null) {
        	            	queryParts.add(rangeQuery);
        	            }
                    }
                    it.remove();
                    break;
                    
                case 5: // or
                case 6: // and
                case 7: // not
                	// Each operand is processed alone in a one-element copy, so the recursive
                	// call's removal never touches the operands vector. Nested groups recurse
                	// further the same way.
                	final Vector<SearchQuery> subcriteria = criterion.getOperands();
                    if (subcriteria != null && !subcriteria.isEmpty()) {
                        BoolQuery.Builder subBool = new BoolQuery.Builder();
                        
                        for (SearchQuery sub : subcriteria) {
                        	final Query subQuery = processSearchQueries(new Vector<>(List.of(sub)), expandSearchToNonlatestVersions, nestedPath);
                        	
                        	if (subQuery != null) {
	                        	// AND puts every operand in must, OR puts them in should (a bool
	                        	// with no must clause then needs at least one should to match),
	                        	// and NOT puts them in mustNot. So NOT over A and B excludes
	                        	// documents matching either one.
	                        	if (criterion.getType() == 6) {
	                        		subBool.must(subQuery);
	                        	} else if (criterion.getType() == 5) {
	                        		subBool.should(subQuery);
	                        	} else if (criterion.getType() == 7) {
	                        		subBool.mustNot(subQuery);
	                        	}
                        	}
                        }
                        
                        // The group is added even when every operand yielded null; its bool query
                        // then has no clauses.
                        final Query combinedLogicalQuery = Query.of(q -> q.bool(subBool.build()));
                        queryParts.add(combinedLogicalQuery);
                        
                        it.remove();
                    } else {
                    	//No operands: skip the criterion
                        it.remove();
                    }
                    break;
    
    	        case 8: // join
    	        	// The join builds its own nested query from the criterion's children; its
    	        	// nested path does not come from the nestedPath parameter.
    	        	Query joinQuery = buildJoinNestedQuery(criterion, expandSearchToNonlatestVersions);
    	        	if (joinQuery != null) {
    	        		queryParts.add(joinQuery);
    	        	}
    	            it.remove();
    	            break;
    	            
    	            
    	        case 10: // auto-suggest
    	        	String field = criterion.getFieldName();
	            	String normalizedQueryText = UnicodeNormalizer.normalize(criterion.getValue(), true);
	                // A null normalized value becomes the empty string, which skips the criterion
	                // below.
	                String queryText = normalizedQueryText == null ? "" : normalizedQueryText.trim().toLowerCase();
	                // Slop is the word count plus one: "foo bar" splits into 2 words and gives
	                // slop 3.
	                int proximity = queryText.split("\\s+").length + 1;  //The MatchPhrasePrefixQuery can also be used to search for multiple words
	                
	                if (!queryText.isEmpty()) {
	                	final BoolQuery.Builder autoSuggestQuery = new BoolQuery.Builder();
	                    // There are three alternatives and any one may match. The first is a
	                    // phrase prefix on ti_ boosted 2 and the second a phrase prefix on ts_.
	                    // The third is a fuzzy match on ts_, boosted 0.5, that needs every term
	                    // (Operator.And) and an exact first character (prefixLength 1).
	                    autoSuggestQuery.should(Query.of(q -> q.matchPhrasePrefix(m -> m.field("ti_" + field).query(queryText).slop(proximity).boost(2.0f))));
	                    autoSuggestQuery.should(Query.of(q -> q.matchPhrasePrefix(m -> m.field("ts_" + field).query(queryText).slop(proximity))));
	                    autoSuggestQuery.should(Query.of(q -> q.match(m -> m.field("ts_" + field).query(FieldValue.of(queryText)).fuzziness("AUTO").prefixLength(1).operator(Operator.And).boost(0.5f))));
	                    
	                    queryParts.add(Query.of(q -> q.bool(autoSuggestQuery.build())));
	                }
	                it.remove();
	                break;

    	            
                default:
                    // Other types are neither translated nor removed.
                    break;
            }
        }
        
        // Null means nothing to query. The callers in this class skip null parts, while search
        // passes the result on as its main query.
        if (queryParts.isEmpty()) {
            return null;
        }
        
        // A single part is returned as it is, without a wrapping bool query.
        if (queryParts.size() == 1) {
            return queryParts.get(0);
        }
        
        // Several top-level parts are ANDed: criteria A and B become a bool with must A and must
        // B.
        BoolQuery.Builder boolBuilder = new BoolQuery.Builder();
        for (Query part : queryParts) {
            boolBuilder.must(part);
        }
        return Query.of(q -> q.bool(boolBuilder.build()));
    }

    /**
     * Builds a nested query on the projects for the children of the given join criterion;
     * when expanding to non-latest versions, the higher project versions are searched as well.
     */
	private Query buildJoinNestedQuery(SearchQuery joinQuery, boolean expandSearchToNonlatestVersions) {
		
		// Join children are searched inside the nested documents at this path, and their field
		// names get "nested_projects." in front.
		String nestedProjectsPath = "nested_projects";
		   
		// The children are copied into a new Vector, so processSearchQueries removes entries from
		// the copy only. The join's own child list stays intact, which the second pass below
		// relies on.
		final Query childQuery = processSearchQueries(new Vector<>(joinQuery.getChildren()), expandSearchToNonlatestVersions, nestedProjectsPath + ".");
        
        if (childQuery == null) {
            return null;
        }

        List<Query> shouldQueries = new ArrayList<>();

        if (expandSearchToNonlatestVersions) {
	        // ChildScoreMode.None: nested matches decide which parents match but add nothing to
	        // their score.
	        shouldQueries.add(Query.of(q2 -> q2.nested(n -> n.path(nestedProjectsPath)
	                .scoreMode(ChildScoreMode.None)
	                .query(childQuery))));
	
	        //Also match against the higher project versions:
	        String higherVersionsPath = "nested_projects_higher_versions";
	        // A second pass over the same children uses the higher-versions prefix. It passes true
	        // because this branch runs only when expansion is on.
	        Query higherVersionChildQuery = processSearchQueries(new Vector<>(joinQuery.getChildren()), true, higherVersionsPath + ".");
	        shouldQueries.add(Query.of(q2 -> q2.nested(n -> n
	                             .path(higherVersionsPath)
	                             .scoreMode(ChildScoreMode.None)
	                             .query(higherVersionChildQuery))));
        } else {
        	shouldQueries.add(Query.of(q2 -> q2.nested(n -> n.path(nestedProjectsPath)
                    .scoreMode(ChildScoreMode.None)
                    .query(childQuery))));
        }

        // At least one nested clause must match. With expansion, a parent that matches only in the
        // higher versions still qualifies.
        return Query.of(q -> q.bool(b -> b.should(shouldQueries).minimumShouldMatch("1")));
	}

	/**
	 * Builds sorting parameters for the main search
	 * @param doScoredSearch
	 * @param sortingCriteria
	 */
    private List<SortOptions> buildSortOptions(boolean doScoredSearch, List<SortingCriteria> sortingCriteria) {
        List<SortOptions> sortOptions = new ArrayList<>();
        // A score sort replaces all criteria: one descending _score option is returned and
        // sortingCriteria is never read.
        if (doScoredSearch) {
            sortOptions.add(new SortOptions.Builder().score(s -> s.order(SortOrder.Desc)).build());
            return sortOptions;
        }
        
        // An empty list adds no sort option, leaving OpenSearch's default order.
        if (sortingCriteria.isEmpty()) {
            return sortOptions;
        }
        
        // Sorts the caller's list in place by the natural order of SortingCriteria, which sets the
        // priority of the sort keys.
        Collections.sort(sortingCriteria);
        
        for (SortingCriteria sc : sortingCriteria) {
            String field = sc.getSortingField();
            boolean asc = sc.getSortingAsc();
            SortOrder order = asc ? SortOrder.Asc : SortOrder.Desc;
            if (IndexConstants.isDurationField(field)) {
            	SortOptions.Builder builder = new SortOptions.Builder();
                boolean isInvertedDuration = IndexConstants.isInvertedDuration(field);
                
                // Chosen so documents without a duration sort last in both directions, once the
                // script's negation is taken into account. Ascending and inverted passes -1E308;
                // the script returns +1E308, which sorts after real values. Descending and not
                // inverted passes -1E308, which also sorts last.
                double defValue;
                if (asc) {
                    defValue = isInvertedDuration ? NEG_INF_SENTINEL : POS_INF_SENTINEL; 
                } else {
                    defValue = isInvertedDuration ? POS_INF_SENTINEL : NEG_INF_SENTINEL;
                }
                
                // Now is taken once per duration sort key, while the request is built. The script
                // compares each document's stored indexes against these values.
                Timestamp now = new Timestamp(System.currentTimeMillis());
                Optional<Triplet<Integer, Integer, Double>> dateMetrics = TimestampUtility.getDateMetrics(now);

                // getDateMetrics must yield a value, because an empty Optional makes get() throw
                // NoSuchElementException. Its A, B and C become weekIndexNow, dayIndexNow and
                // hourIndexNow.
                int weekIndexNow = dateMetrics.get().getA();
                int dayIndexNow = dateMetrics.get().getB();
                float hourIndexNow = dateMetrics.get().getC().floatValue();

                // The four script fields below are all derived from this normalized name with
                // fixed prefixes and suffixes.
                String normalizedField = IndexConstants.getNormalizedFieldName(field);
                
                //Painless script computing the duration from the "weekIndex", "dayIndex" and "hourIndex" fields
                //relative to now, plus the full duration field "<fieldName>_sort";
                //documents missing both the week index and the full duration get the missing value

                String scriptCode =
                		"double result = 0.0; " +
                	    "boolean hasWeekIndex = doc.containsKey(params.weekIndexField) && !doc[params.weekIndexField].empty; " +
                	    "boolean hasDayIndex  = doc.containsKey(params.dayIndexField)  && !doc[params.dayIndexField].empty; " +
                	    "boolean hasHourIndex = doc.containsKey(params.hourIndexField) && !doc[params.hourIndexField].empty; " +
                	    "boolean hasFullDuration = doc.containsKey(params.fieldName) && !doc[params.fieldName].empty; " +
                	 
                	    "long weekIndex = hasWeekIndex ? (long) doc[params.weekIndexField].value : 0L; " +
                	    "long dayIndex  = hasDayIndex  ? (long) doc[params.dayIndexField].value  : 0L; " +
                	    "double hourIndex = hasHourIndex ? doc[params.hourIndexField].value : 0.0; " +
                	    "double fullDuration = hasFullDuration ? doc[params.fieldName].value : 0.0; " +
	              
                	    "boolean weekIndexMissing = !hasWeekIndex; " +
                	    "boolean fullDurationMissing = !hasFullDuration; " +
                	 
                	    //Manage nulls - last when empty
                	    "if (weekIndexMissing && fullDurationMissing) { " +
                	    "  result = (double) params.missingValue; " +
                	    "} else { " +
                	    "  double duration = 0.0; " +
	              
                	    "  if (!weekIndexMissing) { " +
                	    "    long weekDiff = params.weekIndexNow - weekIndex; " +
                	    "    duration += weekDiff; " +
                	    "    duration += weekDiff * 4; " +
                	    "    duration += (params.dayIndexNow - dayIndex); " +
                	    "    duration += (params.hourIndexNow - hourIndex); " +
                	    "  } " +
	              
                	    "  if (!fullDurationMissing) { " +
                	    "    duration += fullDuration; " +
                	    "  } " +
	              
                	    "  result = duration; " +
                	    "} " +
	              
                	    "return params.invertedDuration ? -result : result;";

                // A week of difference counts 5 (weekDiff plus weekDiff*4), while a day or hour of
                // difference counts 1. For example, weekIndexNow 10, dayIndexNow 2 and
                // hourIndexNow 3.5 against stored 8, 4 and 1.0 give 10 - 2 + 2.5 = 10.5, plus the
                // full duration if one is present. Map.of takes at most ten pairs, so one more
                // parameter fits but further ones need Map.ofEntries.
                sortOptions.add(builder
                        .script(s -> s
                            .type(ScriptSortType.Number)
                            .order(order)
                            .script(script -> script
                                .inline(inline -> inline
                                    .lang("painless")
                                    .source(scriptCode)
                                    .params(Map.of(
                                        "weekIndexNow", JsonData.of(weekIndexNow),
                                        "dayIndexNow", JsonData.of(dayIndexNow),
                                        "hourIndexNow", JsonData.of(hourIndexNow),
                                        "missingValue", JsonData.of(defValue),
                                        "invertedDuration", JsonData.of(isInvertedDuration),
                                        "fieldName", JsonData.of("double_" + normalizedField + "_sort"),
                                        "weekIndexField", JsonData.of("long_" + normalizedField + "_sort_weekIndex"),
                                        "dayIndexField", JsonData.of("long_" + normalizedField + "_sort_dayIndex"),
                                        "hourIndexField", JsonData.of("double_" + normalizedField + "_sort_hourIndex")
                                    ))
                                )
                            )
                        ).build());
            } else {
            
            	// Fields other than durations sort on a stored typed field instead of a script.
            	SortOptions.Builder builder = new SortOptions.Builder();
	            // Sort on the typed field matching the sort field type
	            builder.field(f -> {
	            	FieldSort.Builder fs = new FieldSort.Builder()
	            	                        .order(order);
	            			
	            	// The sort field type picks the field prefix and how missing values are
	            	// placed.
	            	switch (sc.getSortFieldType()) {
	            		case LONG:
			                fs.field("long_" + IndexConstants.getNormalizedFieldName(field));
			                // Missing longs get the extreme value of the sort direction, so they
			                // come last either way: Long.MAX_VALUE ascending, Long.MIN_VALUE
			                // descending.
			                fs.missing(FieldValue.of(asc ? Long.MAX_VALUE : Long.MIN_VALUE));
			                fs.unmappedType(FieldType.Long);
			                break;
	            		case DOUBLE:
	            			fs.field("double_" + IndexConstants.getNormalizedFieldName(field));
			                // Same scheme as longs, using the double missing values defined at the
			                // top of the class.
			                fs.missing(FieldValue.of(asc ? POS_INF_SENTINEL : NEG_INF_SENTINEL));
			                fs.unmappedType(FieldType.Double);
			                break;
	            		case STRING:
	            			fs.field("kw_" + IndexConstants.getNormalizedFieldName(field) + "_sort");
			                // Strings use the _last and _first keywords instead. Ascending puts
			                // missing values last, while descending puts them first.
			                fs.missing(FieldValue.of(asc ? "_last" : "_first"));
			                // An index lacking the field is sorted as if the field had this type
			                // and no values, instead of failing the request.
			                fs.unmappedType(FieldType.Keyword);
			                break;
					default:
						break;
	            	}
	            	return fs;
	            });
	            sortOptions.add(builder.build());
            }
        }
        
        return sortOptions;
    }
    
    
    /**
     * Operator 1 sets both bounds to the value, 3 sets only an upper bound, and any other operator
     * sets only a lower bound; all bounds are inclusive.
     */
    private Query buildRangeQuery(SearchQuery criterion, String nestedPath) {
    	Query rangeQuery = null;
		String fieldName = criterion.getFieldName();
		int operator = criterion.getOperator();
		String valueStr = criterion.getValue();
		
		// type 3: double values, otherwise long values
		if (criterion.getType() == 3) {
			// parseDouble throws NumberFormatException for a non-numeric value, which ends the
			// search.
			double val = Double.parseDouble(valueStr);
			
			final Double fromRange;
			final Double toRange;
			if (operator == 1) {
				fromRange = val;
				toRange = val;
			} else if (operator == 3) {
				// The infinities mark an open side and are never sent. Operator 3 with 5.0 yields
				// only lte 5.0.
				fromRange = Double.NEGATIVE_INFINITY;
				toRange = val;
			} else {
				fromRange = val;
				toRange = Double.POSITIVE_INFINITY;
			}
			
			if (IndexConstants.isDurationField(fieldName)) {
				final String actualFieldId = IndexConstants.getNormalizedFieldName(fieldName);
				final Query completedRangeQuery = Query.of(q -> q.range(r -> {
	                // Completed durations: the double field under the normalized name, with open
	                // sides left out.
	                r.field(nestedPath + "double_" + actualFieldId);
	                if (!fromRange.equals(Double.NEGATIVE_INFINITY)) {
	                    r.gte(JsonData.of(fromRange));
	                }
	                if (!toRange.equals(Double.POSITIVE_INFINITY)) {
	                    r.lte(JsonData.of(toRange));
	                }
	                return r;
	            }));
				
				//Composite range query for both completed and ongoing tasks
				final Pair<Long, Long> convertedRange = TimestampUtility.convertDurationRangeToTimeRange(fromRange, toRange, IndexConstants.isInvertedDuration(fieldName));
				final Query ongoingRangeQuery = Query.of(q -> q.range(r -> {  
	                r.field(nestedPath + "long_" + actualFieldId + "_filtering");
	                r.gte(JsonData.of(convertedRange.getLeft()));
	                r.lte(JsonData.of(convertedRange.getRight()));
	                return r;
	            }));
				
				// A document passes if either the completed or the ongoing range matches.
				rangeQuery = Query.of(q -> q.bool(b -> b
						 .should(completedRangeQuery)
						 .should(ongoingRangeQuery)
						 .minimumShouldMatch("1")
			    ));
			} else {
				// Plain double fields use the name as given, without the normalization applied to
				// duration fields.
				final String finalField = nestedPath + "double_" + fieldName;
				final Double finalFrom = fromRange;
				final Double finalTo = toRange;
				rangeQuery = Query.of(q -> q.range(r -> {
	                r.field(finalField);
	                if (!finalFrom.equals(Double.NEGATIVE_INFINITY)) {
	                    r.gte(JsonData.of(finalFrom));
	                }
	                if (!finalTo.equals(Double.POSITIVE_INFINITY)) {
	                    r.lte(JsonData.of(finalTo));
	                }
	                return r;
	            }));
			}
		} else {
			// Long fields get the nested prefix and "long_" in front of the raw name.
			fieldName = nestedPath + "long_" + fieldName;
			long val = Long.parseLong(valueStr);
			
			final Long fromRange;
			final Long toRange;
			if (operator == 1) {
				fromRange = val;
				toRange = val;
			} else if (operator == 3) {
				fromRange = Long.MIN_VALUE;
				toRange = val;
			} else {
				fromRange = val;
				toRange = Long.MAX_VALUE;
			}
			
			final Long finalFrom = fromRange;
			final Long finalTo = toRange;
			final String finalField = fieldName;
			rangeQuery = Query.of(q -> q.range(r -> {
                r.field(finalField);
                // finalFrom is a Long compared with a long constant, so it is unboxed and compared
                // by value. Operator 2 with 100 yields only gte 100.
                if (finalFrom != Long.MIN_VALUE) {
                    r.gte(JsonData.of(finalFrom));
                }
                if (finalTo != Long.MAX_VALUE) {
                    r.lte(JsonData.of(finalTo));
                }
                return r;
            }));
		}
		return rangeQuery;
    }
    
    private boolean isNonTokenizedField(SearchQuery query) {
		// A criterion without a field name counts as tokenized and gets the ti_ and ts_ prefixes.
		return query.getFieldName() != null && !query.isTokenized();
	}
    
    private Query transformQNodeToOpenSearchQuery(String field, String[] fieldPrefixes, String plainFieldName, Optional<QNode> query, String nestedPath) { 
		// A new visitor is made for each call. It receives the field, its prefixes, the
		// kw_db_hasValue field, the empty-check field and the nested prefix, and the query is
		// whatever transform returns for the optional node.
		String fieldsWhichHaveValuesField = "kw_db_hasValue";
		QueryToOpenSearchQueryVisitor parser = new QueryToOpenSearchQueryVisitor(field, fieldPrefixes, fieldsWhichHaveValuesField, plainFieldName, nestedPath);
		return parser.transform(query);
	}
}
