package com.dorviza.webcenter.search12;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.search.FacetRequestData;
import com.dorviza.webcenter.src.search.FacetResultData;
import com.dorviza.webcenter.src.search.SearchQuery;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.search.SortingCriteria;
import com.dorviza.webcenter.src.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetResult;
import org.apache.lucene.facet.Facets;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.LabelAndValue;
import org.apache.lucene.facet.range.DoubleRange;
import org.apache.lucene.facet.range.DoubleRangeFacetCounts;
import org.apache.lucene.facet.range.LongRange;
import org.apache.lucene.facet.range.LongRangeFacetCounts;
import org.apache.lucene.facet.taxonomy.FastTaxonomyFacetCounts;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.queryparser.complexPhrase.ComplexPhraseQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.join.JoinUtil;
import org.apache.lucene.search.join.ScoreMode;

/**
 * Manager class that handles the search in indexes
 * 
 */
class IndexSearch12
{
	private static final Logger log = LogMgr.getLogger(IndexSearch12.class);
	protected static final int MAX_NUMBER_OF_CLAUSES = 1024;
	protected static final int MAX_NUMBER_OF_PROJECTIDS = 500000;
	private IndexSearch12()
	{
		// The clause limit is a JVM-wide static in Lucene. Setting it in this constructor applies
		// it to every BooleanQuery built afterwards.
		int maxClauseCount = AppConfig.getInstance().getLuceneMaxClauseCount();
		BooleanQuery.setMaxClauseCount(maxClauseCount);
	}

	// static attribute for singleton pattern
	public final static IndexSearch12 singleton = new IndexSearch12();

	// singleton accessor
	public static IndexSearch12 getInstance()
	{
		return singleton;
	}

	// get the index instance manager
	public final static IndexSearcherInstanceMgr indexSearchMgr = IndexSearcherInstanceMgr.getInstance();

	//
	// Do search in the index
	//
    /**
     * @param applyDirectVisibilityForAdmin - if true AND the user is admin, instead of no visibility restriction among the documents, the visibility will be according to his userID.
     * 										  This parameter has no effect on non-admins.
     */
	public void search(String mainIndexName, Vector<SearchQuery> searchingCriteria, Vector<SortingCriteria> sortingCriteria, boolean doScoredSearch, SearchUser searchuser, SearchResults resultsData, boolean doFacetSearch, List<FacetRequestData> requestedFacets, List<FacetResultData> facetResults, boolean applyDirectVisibilityForAdmin ) throws ParseException, IOException, Exception
	{
		if (!StringUtils.checkForValue(mainIndexName))
		{
			throw new Exception("Index name can not be null or empty");
		}

		if(null == resultsData)
		{
			throw new NullPointerException("null(invalid) search results object");
		}

		if(null == searchingCriteria)
		{
			throw new NullPointerException("null(invalid) search criteria list");
		}

		int maxClauseCount = BooleanQuery.getMaxClauseCount();

		// the all revision filter (type 8) will be handled in the join query, not here!
		boolean hasNumberOrAllRevisionFiltering = false;
		// The loop runs backwards so that removing an element does not skip the next one. Type 8
		// entries must be removed here, or the leftover check further down would reject them.
		for (int i = searchingCriteria.size() - 1; i >= 0; i--)
		{
			if (searchingCriteria.get(i).getType() == 8)
			{
				hasNumberOrAllRevisionFiltering = true;
				searchingCriteria.remove(i);
			}
		}

		// Define Main query that contains all the other queries
		BooleanQuery.Builder lMainQuery = new BooleanQuery.Builder();

		// get visibility replacement for user
		String viewUserId = applyDirectVisibilityForAdmin ? searchuser.getUserId() : searchuser.getViewUserId();
		
		
		// add visibility (View option) criteria if needed for admin, manager and user
		StringBuffer visibilityStrBuf = new StringBuffer("(((" + "db_viewable_user" + ":" + "(" + viewUserId + ")");

		// Three parentheses are opened above. The admin branch closes them at once, so the filter
		// is only the db_viewable_user term. Otherwise the closings are spread out, e.g. "(((U OR
		// G1 OR G2) AND -R) OR (M1 OR M2))". Every clause added here has to keep that balance or
		// parsing fails.
		if (searchuser.isAdmin() && !applyDirectVisibilityForAdmin)
		{
			// admins are not restricted unless direct visibility is requested
			visibilityStrBuf.append(")))");
		}
		else
		{
			// one clause is reserved for db_viewable_restricted
			if(maxClauseCount < searchuser.getGroups().size() + 1)
			{
				// Throw an exception in case the user is in too many groups and there is no way to do a visibility filter for him...
				String error_msg = "search can not be performed, because the user is in too many groups";
				log.logp(Level.SEVERE, "IndexSearchMgr", "search", error_msg);
				throw new Exception (error_msg);
			}

			// The user term plus one term per group form one OR of groups+1 clauses. That count is
			// what the check above keeps within the clause limit, so parsing cannot exceed it.
			for (Group userInGroup : searchuser.getGroups())
			{
				visibilityStrBuf.append(" OR " + "db_viewable_group" + ":" + "(" + userInGroup.getObjectID()
						+ ")");
			}
			visibilityStrBuf.append(") AND -" + "db_viewable_restricted" + ":(" + viewUserId + ")");
			visibilityStrBuf.append(")");

			// The manager part is added only when there are groups, because " OR ()" would not
			// parse.
			if (searchuser.isMgr() && searchuser.getGroups().size() > 0)
			{
				boolean first = true;
				for (Group userInGroup : searchuser.getGroups())
				{
					if (first)
					{
						visibilityStrBuf.append(" OR (");
						first = false;
					}
					else
					{
						visibilityStrBuf.append(" OR ");
					}

					visibilityStrBuf.append("db_viewable_pmgroup" + ":" + "(" + userInGroup.getObjectID() + ")");
				}
				visibilityStrBuf.append(")");
			}

			visibilityStrBuf.append(")");
		}

		//
		// Handle Main criteria: build queries
		//
		
		QueryParser mainParser = getQueryParser(null, false);
		// This parser has AND as its default operator, so every alternative above needs an
		// explicit " OR ".
		Query visibilityQuery = mainParser.parse(visibilityStrBuf.toString());

		// Add the visibility query to the main query
		lMainQuery.add(visibilityQuery, BooleanClause.Occur.MUST);

	    // Process the search queries and add those to the main query (also modifies the passed searchingCriteria by removing the processed queries!)
		Query searchQuery = processSearchQueries(searchingCriteria, BooleanClause.Occur.MUST);
		// No clause is added when nothing was built, because an empty BooleanQuery as MUST would
		// match nothing.
		if (searchQuery != null) {
		    lMainQuery.add(searchQuery, BooleanClause.Occur.MUST);
		}

		addNumericRangeQueries(lMainQuery, searchingCriteria);

		//
		// Handle Join criteria (type 7)
		//
		BooleanQuery.Builder lJoinQuery = null;
		String joinIndexName = null;
		String fromFieldName = null;
		String toFieldName = null;
		
		// A join is built only when exactly one criterion is left and it is type 7. A type 7 next
		// to any other leftover falls through to the exception below.
		if (searchingCriteria.size() == 1 && searchingCriteria.get(0).getType() == 7)
		{
			lJoinQuery = new BooleanQuery.Builder();
			SearchQuery joinCriteria = searchingCriteria.get(0);
			joinIndexName = joinCriteria.getChildIndexName();			
	        // add the visibility query to the join query
			lJoinQuery.add(visibilityQuery, BooleanClause.Occur.MUST);	
			
			// Process the child search queries and add those to the join query (also modifies the passed join query's children by removing the processed queries!)
			Query joinSearchQuery = processSearchQueries(joinCriteria.getChildren(), BooleanClause.Occur.MUST);
			if (joinSearchQuery != null) {
			    lJoinQuery.add(joinSearchQuery, BooleanClause.Occur.MUST);
			}
			
			addNumericRangeQueries(lJoinQuery, joinCriteria.getChildren());
			
			// Every child criterion must have been consumed by the two steps above.
			if(joinCriteria.getChildren().size()>0)
			{
				throw new InvalidIndexParamException ("Invalid Search Criteria. There was a join criterium we could not process...");
			}
			fromFieldName = joinCriteria.getJoinFromFieldName();			
			toFieldName = joinCriteria.getJoinToFieldName();
			// The join criterion is removed here so that the leftover check below passes.
			searchingCriteria.remove(joinCriteria);
		}

		// Criteria that neither processSearchQueries nor the numeric range step removed end up
		// here.
		if(searchingCriteria.size() > 0)
		{
			throw new InvalidIndexParamException ("Invalid Search Criteria. There was a main criterium we could not process...");
		}
		
		//
		// Prepare sort
		//
		Sort sort = new Sort();

		if (doScoredSearch)
		{
			// A scored search ignores sortingCriteria completely. Otherwise sortingCriteria must
			// not be null.
			sort = Sort.RELEVANCE;
		}
		else
		{
			if (sortingCriteria.size() > 0)
			{
				Vector<SortField> sortFieldVector = new Vector<SortField>();
				// This sorts the caller's vector in place. The resulting order sets the priority
				// of the sort fields.
				Collections.sort(sortingCriteria);
				for (int i = 0; i < sortingCriteria.size(); i++)
				{
					SortingCriteria sortCriteria = sortingCriteria.get(i);

					// The reverse flag is the inverse of ascending.
					SortField.Type sortFieldType = SortField.Type.valueOf(sortCriteria.getSortFieldType().name());
					SortField sortField = new SortField(sortCriteria.getSortingField(), sortFieldType, !sortCriteria.getSortingAsc());
					
					if(sortFieldType == SortField.Type.LONG)
					{
						if (sortCriteria.getSortingAsc())
						{
							// Missing values always sort after present ones. Ascending uses the
							// maximum and descending (reverse) uses the minimum. STRING_LAST and
							// STRING_FIRST are swapped in the same way.
							sortField.setMissingValue(Long.MAX_VALUE);
						}
						else
						{
							sortField.setMissingValue(Long.MIN_VALUE);
						}
					}
					else if (sortFieldType == SortField.Type.INT)
					{
						if (sortCriteria.getSortingAsc())
						{
							sortField.setMissingValue(Integer.MAX_VALUE);
						}
						else
						{
							sortField.setMissingValue(Integer.MIN_VALUE);
						}
					}
					else if (sortFieldType == SortField.Type.DOUBLE)
					{
						if (sortCriteria.getSortingAsc())
						{
							sortField.setMissingValue(Double.POSITIVE_INFINITY);
						}
						else
						{
							sortField.setMissingValue(Double.NEGATIVE_INFINITY);
						}
					}
					else if (sortFieldType == SortField.Type.FLOAT)
					{
						if (sortCriteria.getSortingAsc())
						{
							sortField.setMissingValue(Float.POSITIVE_INFINITY);
						}
						else
						{
							sortField.setMissingValue(Float.NEGATIVE_INFINITY);
						}
					}
					else if (sortFieldType == SortField.Type.STRING)
					{
						if (sortCriteria.getSortingAsc())
						{
							sortField.setMissingValue(SortField.STRING_LAST);
						}
						else
						{
							sortField.setMissingValue(SortField.STRING_FIRST);
						}
					}					
					sortFieldVector.add(sortField);
				}
				SortField[] sortFields = new SortField[sortFieldVector.size()];
				sortFieldVector.toArray(sortFields);
				sort = new Sort(sortFields);
			}
		}

		Vector<String> results = new Vector<String>();
		Vector<Float> scores = new Vector<Float>();

		try
		{
			IndexSearcherInstance mainSearcher = indexSearchMgr.takeSearcher(mainIndexName);
			IndexSearcherInstance joinSearcher = null;
			try
			{
				// do not carry on with searching if the index is empty
				if (! mainSearcher.hasDocumentsInIndex())
				{
					// On an empty index, numHits is left unset. facetResults still gets one empty
					// entry per requested facet, so positions match the requests. requestedFacets
					// must be non-null when facets are requested.
					resultsData.setResults(results);
					if (doFacetSearch)
					{
						for(int i = 0 ; i < requestedFacets.size();i++)
						{
							facetResults.add(new FacetResultData());
						}						
					}
					return;
				}
				
				if(doFacetSearch)
				{// needs a taxonomy index
					mainSearcher.requireTaxonomyIndex();
				}
				
				// The start document is 1-based. With start 11 and 10 docs, the top 20 are
				// collected and indexes 10..19 are returned.
				int startDoc = resultsData.getStartDoc() - 1;
				int numDocs = resultsData.getNumDocs();
				TopFieldDocs lTopFieldDocs = null;
				Query lFinalQuery = lMainQuery.build();
				if (lJoinQuery != null)
				{					
					joinSearcher = indexSearchMgr.takeSearcher(joinIndexName);
					BooleanQuery.Builder finalQuery = new BooleanQuery.Builder();
	
					finalQuery.add(lFinalQuery, BooleanClause.Occur.MUST);
					// Values of fromFieldName are collected from join-index documents that match
					// lJoinQuery. Main documents whose toFieldName holds one of those values then
					// match.
					Query joinQuery = JoinUtil.createJoinQuery(fromFieldName, true, toFieldName, lJoinQuery.build(), joinSearcher.getIndexSearcher() , ScoreMode.Max);
					
					if (hasNumberOrAllRevisionFiltering)
					{
						// With the revision filter, join on both the target field and the higher revision project id field
						BooleanQuery.Builder revisionMainQuery = new BooleanQuery.Builder();
						
						// The same join values are also matched against
						// db_project_id_higher_revision. A document matches through either SHOULD
						// clause.
						Query revisionQuery = JoinUtil.createJoinQuery(fromFieldName, true, "db_project_id_higher_revision", lJoinQuery.build(), joinSearcher.getIndexSearcher(), ScoreMode.Max);
						
						revisionMainQuery.add(joinQuery, BooleanClause.Occur.SHOULD);
						revisionMainQuery.add(revisionQuery, BooleanClause.Occur.SHOULD);
						finalQuery.add(revisionMainQuery.build(), BooleanClause.Occur.MUST);
					}
					else
					{
						// only use the direct join query
						finalQuery.add(joinQuery, BooleanClause.Occur.MUST);
					}
					
					lFinalQuery = finalQuery.build();
				}

				log.info("lucene query: [Query: " + lFinalQuery + "] [Sort: " + sort + "] [Facets: " + (doFacetSearch && requestedFacets != null ? requestedFacets.size() : 0) + "]");
				if(doFacetSearch)
				{					
					// Lucene requires a hit count of at least 1, so a request for zero documents
					// still asks for one.
					lTopFieldDocs = executeFacetSearch(mainSearcher, lFinalQuery, Math.max(startDoc + numDocs, 1), sort, doScoredSearch, requestedFacets, facetResults);					
				}
				else
				{				
					// scoring and max score tracking follow doScoredSearch
					lTopFieldDocs = mainSearcher.getIndexSearcher().search(lFinalQuery, Math.max(startDoc + numDocs, 1), sort, doScoredSearch, doScoredSearch);
				}
				int numHits = lTopFieldDocs.totalHits;
				resultsData.setNumHits(numHits);

				if (startDoc < numHits)
				{
					// The page is cut at the hit count. With 15 hits, start 10 and 10 docs, 5 are
					// returned.
					if (startDoc + numDocs >= numHits)
					{
						numDocs = numHits - startDoc;
					}
					ScoreDoc[] scoreDocsArray = lTopFieldDocs.scoreDocs;
					// The hits are typed ids of the index's object type, as SearchResults holds them.
					RFDataObjectTypeEnum resultType = RFDataObjectTypeEnum.valueOf(RFDataObjectTypeEnum.getNameForIndexName(mainIndexName));
					// scoreDocs holds at most startDoc+numDocs entries, which the clamp above
					// stays within.
					for (int i = startDoc; i < startDoc + numDocs; i++)
					{
						Document doc = mainSearcher.getIndexSearcher().doc(scoreDocsArray[i].doc);
						results.addElement(resultType.toTypedId(doc.getField("db_indexDocName").stringValue()));
						scores.addElement(scoreDocsArray[i].score);
					}
					// When the start lies beyond the hits, numDocs is left as it was and the
					// results stay empty.
					resultsData.setNumDocs(numDocs);
				}

				resultsData.setResults(results);
			}
			finally
			{
				// Searchers are released even on failure or on the early empty-index return. The
				// join searcher is released only if it was taken.
				indexSearchMgr.releaseSearcher(mainSearcher);
				if (joinSearcher != null)
				{
					indexSearchMgr.releaseSearcher(joinSearcher);
				}
			}
		}
		catch (Exception ex)
		{
			log.logp(Level.SEVERE, "IndexSearchMgr", "search", "", ex);
			throw ex;
		}
	}
	
	/**
	 * This consumes the criteria it handles by removing them from the passed vector. Callers use
	 * what is left to detect criteria nobody processed. It returns null when no clause was built.
	 */
	private Query processSearchQueries(Vector<SearchQuery> searchingCriteria, BooleanClause.Occur occur) throws InvalidIndexParamException, ParseException {
	    // Define Main query that contains all queries to be returned
	    BooleanQuery.Builder combinedQuery = new BooleanQuery.Builder();
	    
        //
        //    Handle Main criteria
        //
        for (int i = 0; i < searchingCriteria.size(); i++)
        {
            SearchQuery lCriterion = searchingCriteria.elementAt(i);

            // set the corresponding values according to the search criteria type
            switch (lCriterion.getType())
            {
                case 1: // keyword search
                    lCriterion.setValue(AdvancedLuceneQueryEscapingProcessor.detectEmptyKeyword(lCriterion.getValue()));                    

                    if (isNonTokenizedField(lCriterion))
                    {
                        lCriterion.setValue(AdvancedLuceneQueryEscapingProcessor.escapeUntokenizedField(lCriterion.getValue()));
                    }
                    lCriterion.setValue(SearchTextQueryLogic.escapeAdvancedCharacters(lCriterion.getValue(), new String[] { "/", ":", "-", "+", "!", "^", "[", "]", "{", "}" }, false, true));
                    lCriterion.setValue(AdvancedLuceneQueryEscapingProcessor.applyEmptyKeyword(lCriterion.getValue(), lCriterion.getFieldName()));

                    Vector<String> unTokenizedIds = new Vector<String>();
                    if (isNonTokenizedField(lCriterion))
                    {
                        unTokenizedIds.add(lCriterion.getFieldName());
                    }
                    if (lCriterion.getOperands() != null)
                    {
                        // check for untokenized fields in sub-terms as well
                        Vector<String> subIds = getNonTokenizedIds(lCriterion.getOperands());
                        unTokenizedIds.addAll(subIds);
                    }

                    QueryParser parser = getQueryParser(unTokenizedIds, lCriterion.supportsComplexPhrases());
                    
                    // The value is wrapped in parentheses so that every term in it is scoped to
                    // the criterion's field.
                    Query queryPart = parser.parse(lCriterion.getFieldName() + ":" + "(" + lCriterion.getValue() + ")");
                    combinedQuery.add(queryPart, occur);

                    // The index is stepped back after the removal so that the next element is not
                    // skipped.
                    searchingCriteria.remove(i);
                    i--;
 
                    break;
                // AND children become MUST and OR children become SHOULD inside one nested query.
                case 6: // AND
                case 5: // OR
                    Vector<SearchQuery> subcriteria = lCriterion.getOperands();
                    // skip empty boolean
                    if (subcriteria.size() == 0)
                    {
                        searchingCriteria.remove(i);
                        i--;
                        break;
                    }
                    BooleanClause.Occur localOccur = BooleanClause.Occur.SHOULD;
                    if (lCriterion.getType() == 6)
                    {
                        localOccur = BooleanClause.Occur.MUST;
                    }
                    
                    // A sub-query is added even if some of its children were left unprocessed. In
                    // that case the operator stays in the list and later fails the leftover check.
                    Query subQuery = processSearchQueries(subcriteria, localOccur);
                    if(subQuery != null) {
                        combinedQuery.add(subQuery, occur);
                    }

                    // The operator is removed only once all of its children were consumed.
                    if(subcriteria.isEmpty()) {
                        searchingCriteria.remove(i);
                        i--;
                    }
                    
                    break;
                case -1: // undefined
                    // An undefined criterion type aborts the whole search.
                    throw new InvalidIndexParamException("Invalid Search Criteria");
                default:
                    // other criteria don't have to do anything in this additional step
                    break;
            }
        }
        
        BooleanQuery resultQuery = combinedQuery.build();
        if (resultQuery.clauses().size() == 0) {
            return null;
        }
      
        return resultQuery;
	}
	
	/**
	 * Untokenized fields get a KeywordAnalyzer so the whole value stays a single term. All other
	 * fields use the searching analyzer. Duplicate ids just overwrite the same map entry.
	 * Unqualified terms go to db_keyword.
	 */
	private QueryParser getQueryParser(Vector<String> unTokenizedIds, boolean allowComplexPhrases) throws InvalidIndexParamException
	{
		// NULL can be passed from outside meaning there are no untokenized ids...
		if (unTokenizedIds == null)
		{
			unTokenizedIds = new Vector<String>();
		}
		
		QueryParser parser = null; 
		
		if (unTokenizedIds.size() == 0) 
		{
			if(allowComplexPhrases)
			{
				parser = new ComplexPhraseQueryParser("db_keyword", IndexBaseMgr.getAnalyzerSearching());
			}
			else
			{
				parser = new QueryParser("db_keyword", IndexBaseMgr.getAnalyzerSearching());
			}
		}
		else
		{
			// untokenized fields are analyzed with a keyword analyzer, all others with the searching analyzer
			Map<String, Analyzer> analyzerPerField = new HashMap<String, Analyzer>();
			
			for ( int i = 0; i < unTokenizedIds.size(); i++)
			{
				analyzerPerField.put(unTokenizedIds.get(i), new KeywordAnalyzer());
			}			
			PerFieldAnalyzerWrapper aWrapper = new PerFieldAnalyzerWrapper(IndexBaseMgr.getAnalyzerSearching(), analyzerPerField);
			if(allowComplexPhrases)
			{
				parser = new ComplexPhraseQueryParser("db_keyword", aWrapper);
			}
			else
			{
				parser = new QueryParser("db_keyword", aWrapper);
			}
		}
		
		parser.setAllowLeadingWildcard(true);
		// AND is the default for all keyword based search
		parser.setDefaultOperator(QueryParser.Operator.AND);

		return parser;
	}

	/**
	 * Creates numeric range queries for actual search criteria and adds those as a MUST query to the main query
	 * @param lMainQuery - main query
	 * @param searchingCriteria - actual inputs
	 */
	private void addNumericRangeQueries(BooleanQuery.Builder lMainQuery, Vector<SearchQuery> searchingCriteria)
	{
		List<Query> queries = new ArrayList<Query>();
		SearchNumericCriteriaQueryGenerator.createNumericRangeQueries(searchingCriteria, queries);
		if(queries.size() > 0)
		{
			BooleanQuery.Builder bQuery = new BooleanQuery.Builder();
			for(Query q : queries)
			{
				bQuery.add(q, BooleanClause.Occur.MUST);
			}
			lMainQuery.add(bQuery.build(), BooleanClause.Occur.MUST);
		}
	}

	/**
	 * This recurses through all nested operands. The same field name may appear more than once.
	 */
	private Vector<String> getNonTokenizedIds(Vector<SearchQuery> searchingCriteria)
	{
		Vector<String> ids = new Vector<String>();
		
		if (searchingCriteria != null && searchingCriteria.size() > 0)
		{
			for (SearchQuery searchCriteria : searchingCriteria)			
			{
				if (isNonTokenizedField(searchCriteria))
				{
					ids.add(searchCriteria.getFieldName());
				}
				
				if (searchCriteria.getOperands() != null)
				{
					Vector<String> subIds = getNonTokenizedIds(searchCriteria.getOperands());
					ids.addAll(subIds);
				}
			}
		}
		return ids;
	}
	
	private boolean isNonTokenizedField(SearchQuery query)
	{
		// Criteria without a field name never count as untokenized.
		return ((query.getFieldName() != null) && (!query.isTokenized()));
	}
	
	/**
	 * Do the actual faceted search
	 * @param searcherInstance - searcher index
	 * @param lMainQuery - query to be executed
	 * @param numOfHits - number of wanted hits in the result set
	 * @param sort - a sort object to be used in the search
	 * @param doScoring - whether scoring should be done
	 * @param requestedFacets - facets requested
	 * @param facetResults - a result list where the facets should be stored
	 * @return - the top field docs of the search
	 * @throws IOException - for I/O issues
	 */
	private TopFieldDocs executeFacetSearch(IndexSearcherInstance searcherInstance, Query lMainQuery, int numOfHits, Sort sort, boolean doScoring,List<FacetRequestData> requestedFacets, List<FacetResultData> facetResults) throws IOException
	{				
		FacetsCollector fc = new FacetsCollector();
		// scoring and max score tracking follow doScoring
		TopFieldDocs lTopFieldDocs = null;
		// One pass both collects the top hits and gathers facet data into fc.
		lTopFieldDocs = FacetsCollector.search(searcherInstance.getIndexSearcher(), lMainQuery, numOfHits, sort, doScoring,doScoring,fc);
		FastTaxonomyFacetCounts counts = new FastTaxonomyFacetCounts(searcherInstance.getTaxonomyReader(),searcherInstance.getFacetConfig(),fc);
		
		if(requestedFacets!= null)
		{
			// process the facet requests and facet request values here to get the list of facet result data to be returned
			for( FacetRequestData frc: requestedFacets)
			{										
				// Only the first request type and the first field name of each request are used.
				if(frc.getFacetRequestTypes()[0] == FacetRequestData.FacetRequestType.LONGRANGE)
				{
					FacetResultData resultData = new FacetResultData();
					List<LongRange> ranges = new ArrayList<LongRange>();
					FacetRequestData.FacetRequestValue[] alsoLoadValues = frc.getSpecificRequestedValues();
					for(FacetRequestData.FacetRequestValue loadDateRange:alsoLoadValues)
					{
						Long left = (Long)loadDateRange.rangeQuery.getLeft();
						Long right = (Long)loadDateRange.rangeQuery.getRight();
						// An inverted range gets a count of 0 directly instead of being passed to
						// Lucene. Bounds are inclusive on both ends, so left 100 and right 50
						// gives 0.
						if(left > right)
						{
							resultData.specificFacetCounts.put(loadDateRange.id, 0);
						}
						else
						{
							ranges.add(new LongRange(loadDateRange.id,left, true, right, true));
						}
					}					
					
					Facets facetsRange = new LongRangeFacetCounts(frc.getFacetIndexFieldNames()[0], fc ,ranges.toArray(new LongRange[ranges.size()]));
					// Asking for ranges.size() children returns every range. Each range is
					// labelled with its request id, which becomes the key in specificFacetCounts.
					FacetResult result = facetsRange.getTopChildren(ranges.size(),frc.getFacetIndexFieldNames()[0], new String[0]);
					for(LabelAndValue dateRangeResultEntry : result.labelValues )
					{
						resultData.specificFacetCounts.put(dateRangeResultEntry.label, dateRangeResultEntry.value);
					}					
					// One result is added per request, in request order.
					facetResults.add(resultData);					
				}
				else if(frc.getFacetRequestTypes()[0] == FacetRequestData.FacetRequestType.DOUBLERANGE)
				{
					FacetResultData resultData = new FacetResultData();
					List<DoubleRange> ranges = new ArrayList<DoubleRange>();
					FacetRequestData.FacetRequestValue[] alsoLoadValues = frc.getSpecificRequestedValues();
					for(FacetRequestData.FacetRequestValue loadDateRange:alsoLoadValues)
					{
						Double left = (Double)loadDateRange.rangeQuery.getLeft();
						Double right = (Double)loadDateRange.rangeQuery.getRight();
						if(left > right)
						{
							resultData.specificFacetCounts.put(loadDateRange.id, 0);
						}
						else
						{
							ranges.add(new DoubleRange(loadDateRange.id,left, true, right, true));
						}
					}					
					
					Facets facetsRange = new DoubleRangeFacetCounts(frc.getFacetIndexFieldNames()[0], fc ,ranges.toArray(new DoubleRange[ranges.size()]));
					FacetResult result = facetsRange.getTopChildren(ranges.size(),frc.getFacetIndexFieldNames()[0], new String[0]);

					for(LabelAndValue dateRangeResultEntry : result.labelValues )
					{
						resultData.specificFacetCounts.put(dateRangeResultEntry.label, dateRangeResultEntry.value);
					}					
					facetResults.add(resultData);				
				}
				else
				{	
					int topValueRequestCount = frc.getRequestedTopValuesCount();
					// If we need top values, retrieve them first.
					FacetResult result = null;
					// Top values are fetched only when a positive count is requested.
					if(topValueRequestCount > 0)
					{
						result = counts.getTopChildren(topValueRequestCount, frc.getFacetIndexFieldNames()[0], new String[0]);					
					}
					
					// Covering both the case when there are NO top values and there ARE some top values + getting the "alsoLoadValues" requests
					FacetResultData resultData = new FacetResultData();	
					if(result != null) 
					{
						for(LabelAndValue categoryResultEntry : result.labelValues )
						{
							resultData.topFacetCounts.add(new Pair<String,Number> (categoryResultEntry.label,categoryResultEntry.value));
						}
					}
					// but also load other values
					FacetRequestData.FacetRequestValue[] alsoLoadValues = frc.getSpecificRequestedValues(); 
					Number specificValue;
					for( FacetRequestData.FacetRequestValue alsoLoadValue: alsoLoadValues)
					{
						specificValue = counts.getSpecificValue(frc.getFacetIndexFieldNames()[0], alsoLoadValue.categoryQuery);
						
						// Lucene returns -1 for a category that is not in the taxonomy, and that
						// is reported as 0.
						if(specificValue.intValue() == -1)
						{
							specificValue = 0;
						}
						resultData.specificFacetCounts.put(alsoLoadValue.id, specificValue);							
					}
					
					if(result != null)
					{
						// With 5 requested and a childCount of 8, there are more top values.
						resultData.hasMoreTopResults = (frc.getRequestedTopValuesCount() < result.childCount) ? true : false;						
					}
					else
					{
						resultData.hasMoreTopResults = false;
					}
					
					facetResults.add(resultData);									
				}
				
			}			
		}		
		return lTopFieldDocs;
	}
}
