/*
 * Translates caller search criteria into Lucene queries, runs them against named indexes and
 * returns one page of document names, with optional facet counts. One shared instance, built when
 * the class loads, sets the global Boolean clause limit from configuration and keeps one index
 * handler per name. The search method first strips type 9 criteria and any db_page_textContent
 * criterion, then lets processSearchQueries consume the rest; anything left afterwards, other than
 * a lone join criterion, rejects the search. Join and text-content criteria become JoinUtil
 * queries against searchers borrowed from the shared searcher manager and handed back in a finally
 * block. Facet requests go through executeFacetSearch, which appends one result per request in
 * request order.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngine;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.search.FacetRequestData;
import com.dorviza.webcenter.src.search.FacetRequestData.FacetRequestValue;
import com.dorviza.webcenter.src.search.FacetResultData;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.search.SearchQuery;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.search.SortingCriteria;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.UnicodeNormalizer;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.facet.FacetResult;
import org.apache.lucene.facet.Facets;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.LabelAndValue;
import org.apache.lucene.facet.range.DoubleRange;
import org.apache.lucene.facet.range.DoubleRangeFacetCounts;
import org.apache.lucene.facet.range.LongRange;
import org.apache.lucene.facet.range.LongRangeFacetCounts;
import org.apache.lucene.facet.taxonomy.FastTaxonomyFacetCounts;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.queries.function.valuesource.DoubleFieldSource;
import org.apache.lucene.queries.function.valuesource.IntFieldSource;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.queryparser.complexPhrase.ComplexPhraseQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FieldComparator;
import org.apache.lucene.search.FieldComparatorSource;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortField.Type;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.join.JoinUtil;
import org.apache.lucene.search.join.ScoreMode;

/**
 * Lucene-backed SearchEngine whose only state is the per-name handler map and the static searcher
 * manager, shared by every caller through the singleton.
 */
public class SearchEngineLucene implements SearchEngine
{
    /**
     * Used for the per-search query log line and for the severe message when duration metrics are
     * unavailable.
     */
    private static final Logger log = LogMgr.getLogger( SearchEngineLucene.class );

    protected static final int MAX_NUMBER_OF_CLAUSES = 1024;
    protected static final int MAX_NUMBER_OF_PROJECTIDS = 500000;

    /**
     * Singleton instance.
     */
    private static final SearchEngineLucene singleton = new SearchEngineLucene();

    /**
     * Method for getting the singleton instance.
     *
     * @return the singleton instance
     */
    public static SearchEngineLucene getInstance()
    {
        // Every caller shares this instance, and with it the index handler map.
        return singleton;
    }

    /**
     * Private, so the static singleton is the only instance, and the clause limit is set once,
     * when the class is first loaded.
     */
    private SearchEngineLucene()
    {
        int maxClauseCount = AppConfig.getInstance().getLuceneMaxClauseCount();

        // BooleanQuery.setMaxClauseCount is static in Lucene, so this limit applies to every
        // Boolean query built in the JVM, not only those built here; adding more clauses than this
        // throws TooManyClauses.
        BooleanQuery.setMaxClauseCount( maxClauseCount );
    }

    //
    // Search
    //

    public static final SELuceneIndexSearcherInstanceMgr indexSearchMgr = SELuceneIndexSearcherInstanceMgr.getInstance();

    @Override
    public void init( QueenBee mom )
    {
        // Nothing is stored on this engine; the coordinator is passed on through a static method
        // of the threaded index writer.
        SELuceneIndexThreadedWriter.registerQueenMom( mom );
    }

    /**
     * A concurrent map, so computeIfAbsent below creates at most one SELuceneIndex per name even
     * when several threads ask for the same index at once.
     */
    private Map<String, SELuceneIndex> indexHandlers = new ConcurrentHashMap<>();

    @Override
    public SearchEngineIndex getSearchEngineIndex( String name ) throws IOException
    {
        // Handlers are created lazily under the configured index directory and then reused;
        // nothing in this class removes entries, so a name keeps its first handler.
        return indexHandlers.computeIfAbsent( name, n -> new SELuceneIndex( AppConfig.getInstance().getIndexDir(), n ) );
    }

    /**
     * Mutates its inputs: consumed criteria are removed from searchingCriteria, sortingCriteria is
     * sorted in place, hit count, page size and names are written into resultsData, and facet
     * results are appended to facetResults.
     */
    @Override
    public void search( String mainIndexName, Vector<SearchQuery> searchingCriteria,
            Vector<SortingCriteria> sortingCriteria, boolean doScoredSearch, SearchUser searchuser,
            SearchResults resultsData,
            boolean doFacetSearch, List<FacetRequestData> requestedFacets, List<FacetResultData> facetResults )
            throws ParseException, IOException, Exception
    {
        // Validation runs before any criterion is consumed, so a rejected call leaves the criteria
        // list untouched.
        if( !StringUtils.checkForValue( mainIndexName ) )
        {
            throw new Exception( "Index name can not be null or empty" );
        }

        if( null == resultsData )
        {
            throw new NullPointerException( "null(invalid) search results object" );
        }

        if( null == searchingCriteria )
        {
            throw new NullPointerException( "null(invalid) search criteria list" );
        }

        boolean expandSearchToNonlatestVersions = false;

        // Walks backwards so that removing index i never shifts an entry still to be visited; e.g.
        // types [9, 1, 9] lose positions 2 and 0 and keep the type 1 criterion.
        for( int i = searchingCriteria.size() - 1; i >= 0; i-- )
        {
            if( searchingCriteria.get( i ).getType() == 9 )
            {
                expandSearchToNonlatestVersions = true;
                searchingCriteria.remove( i );
            }
        }

        SearchQuery textContentSearchQuery = null;
        // At most one db_page_textContent criterion is pulled out, since the loop stops once one
        // is found. When the main index is 00000_0000000005 itself, none is pulled out, and such a
        // criterion stays in the list and goes through processSearchQueries like any other.
        for( Iterator<SearchQuery> it = searchingCriteria.iterator();
                it.hasNext() && textContentSearchQuery == null
                        && !"00000_0000000005".equals( mainIndexName ); )
        {
            SearchQuery s = it.next();
            if( s.getFieldName() != null && s.getFieldName().equals( "db_page_textContent" ) )
            {
                textContentSearchQuery = s;
                it.remove();
            }
        }

        // Consumes every criterion it can turn into a clause, all top-level clauses required; the
        // result may be null when nothing yields a clause.
        Query lMainQuery = processSearchQueries( searchingCriteria, Occur.MUST );

        Query lJoinQuery = null;
        String joinIndexName = null;
        String fromFieldName = null;
        String toFieldName = null;
        // processSearchQueries leaves type 8 criteria in place, so a join is recognised only when
        // it is the sole remaining entry; a join next to another leftover criterion ends in the
        // invalid-criteria exception below.
        if( searchingCriteria.size() == 1 && searchingCriteria.get( 0 ).getType() == 8 )
        {
            SearchQuery joinCriteria = searchingCriteria.get( 0 );
            joinIndexName = joinCriteria.getChildIndexName();
            // The children are consumed the same way as the main list, so anything still in them
            // afterwards is a child that produced no clause.
            lJoinQuery = processSearchQueries( joinCriteria.getChildren(), Occur.MUST );

            // The join criteria should not have unparsed entries - these are criteria which were meant for the root index. If this happens we won't do the join,
            // since we might get strange results - it would be better to stop here on an "invalid search" error and make it clear that the caller has misformed the search criteria.
            if( joinCriteria.getChildren().size() > 0 )
            {
                throw new InvalidIndexParamException(
                        "Invalid Search Criteria. There was a join criterium we could not process..." );
            }

            // These feed JoinUtil: fromFieldName is read in the join index, and toFieldName, with
            // the tk_ prefix, is matched in the main index.
            fromFieldName = joinCriteria.getJoinFromFieldName();
            toFieldName = joinCriteria.getJoinToFieldName();

            // Remove the now processed join
            searchingCriteria.remove( joinCriteria );
        }

        Query textContentQuery = null;
        // Only built here; it becomes a join later, once the searcher for 00000_0000000005 is
        // taken and the query can be rewritten against that reader.
        if( textContentSearchQuery != null )
        {
            Vector<SearchQuery> textContentCriteria = new Vector<>();
            textContentCriteria.add( textContentSearchQuery );
            textContentQuery = processSearchQueries( textContentCriteria, Occur.MUST );
        }

        // Anything still listed was neither consumed nor recognised as the join, e.g. a criterion
        // of an unhandled type or a group whose operands were not all consumed.
        if( searchingCriteria.size() > 0 )
        {
            throw new InvalidIndexParamException(
                    "Invalid Search Criteria. There was a main criterium we could not process..." );
        }

        // The no-argument Sort is Lucene's relevance sort, the same as Sort.RELEVANCE, and it
        // stays in force when no sorting criteria are given.
        Sort sort = new Sort();
        // Scored search takes precedence: any sorting criteria are ignored and hits come back by
        // descending score.
        if( doScoredSearch )
        {
            sort = Sort.RELEVANCE;
        }
        else if( sortingCriteria.size() > 0 )
        {
            Vector<SortField> sortFieldVector = new Vector<SortField>();
            // SortingCriteria's natural order decides which field is the primary key and which
            // ones only break ties.
            Collections.sort( sortingCriteria );
            for( int i = 0; i < sortingCriteria.size(); i++ )
            {
                SortingCriteria sortCriteria = sortingCriteria.get( i );
                String field = sortCriteria.getSortingField();
                boolean reverse = !sortCriteria.getSortingAsc();

                SortField sortField = null;
                Type sortType = null;

                // Duration fields are sorted through a custom comparator on the normalized name
                // plus _sort rather than through a plain typed SortField.
                boolean isDurationField = IndexConstants.isDurationField( sortCriteria.getSortingField() );
                if( isDurationField )
                {
                    /*
                     * Sorting on job duration
                     * includes a dirty
                     * hack: the order
                     * depends on the value
                     * of the field -> if
                     * the actual value is of
                     * the field is needed for
                     * sorting, then we need
                     * to look for the
                     * associated boolean
                     * field to check if it is
                     * reverse ordered
                     */
                    boolean isInvertedDuration = IndexConstants.isInvertedDuration(
                            sortCriteria.getSortingField() );

                    /*
                     * Need to consider
                     * ascending and
                     * descending order
                     */
                    final double defValue;
                    // Picks the comparator default from direction and inversion: ascending gives
                    // +infinity, or -infinity when inverted, and descending gives the opposite
                    // pair, e.g. descending and not inverted gives -infinity.
                    if( sortCriteria.getSortingAsc() )
                    {
                        defValue = isInvertedDuration ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
                    }
                    else
                    {
                        defValue = isInvertedDuration ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
                    }

                    // The date metrics are computed once per search from the current time and
                    // shared by every comparator this source creates, so all segments compare
                    // against the same moment.
                    final Timestamp now = new Timestamp( System.currentTimeMillis() );
                    final Optional<Triplet<Integer, Integer, Double>> dateMetrics =
                            TimestampUtility.getDateMetrics( now );
                    FieldComparatorSource comparatorSource = new FieldComparatorSource()
                    {
                        @Override
                        public FieldComparator<?> newComparator( String fieldname, int numHits, int sortPos,
                                boolean reversed )
                        {
                            // The triplet's parts are passed in order, the third narrowed from
                            // double to float for DurationComparator.
                            return new DurationComparator( numHits, fieldname, defValue, dateMetrics.get().getA(),
                                    dateMetrics.get().getB(), dateMetrics.get().getC()
                                            .floatValue(), isInvertedDuration );
                        }
                    };

                    // The key is the normalized name plus _sort, the same field
                    // createDurationValueSource reads as its duration source.
                    sortField = new SortField( IndexConstants.getNormalizedFieldName( field ) + "_sort",
                            comparatorSource, reverse );
                }
                else
                {
                    // Maps the criterion's type onto a Lucene sort type; only STRING, DOUBLE and
                    // LONG are mapped here.
                    if( sortCriteria.getSortFieldType() == SortingCriteria.SortingType.STRING )
                    {
                        sortType = Type.STRING;
                    }
                    else if( sortCriteria.getSortFieldType() == SortingCriteria.SortingType.DOUBLE )
                    {
                        sortType = Type.DOUBLE;
                    }
                    else if( sortCriteria.getSortFieldType() == SortingCriteria.SortingType.LONG )
                    {
                        sortType = Type.LONG;
                    }
                    sortField = new SortField( field, sortType, reverse );

                    // Missing values go to the end in both directions. Ascending uses the largest
                    // value, and descending, which reverses the order, uses the smallest. For
                    // example, a LONG field sorted descending puts documents without a value after
                    // every real value.
                    if( sortType == Type.LONG )
                    {
                        if( sortCriteria.getSortingAsc() )
                        {
                            sortField.setMissingValue( Long.MAX_VALUE );
                        }
                        else
                        {
                            sortField.setMissingValue( Long.MIN_VALUE );
                        }
                    }
                    else if( sortType == Type.INT )
                    {
                        if( sortCriteria.getSortingAsc() )
                        {
                            sortField.setMissingValue( Integer.MAX_VALUE );
                        }
                        else
                        {
                            sortField.setMissingValue( Integer.MIN_VALUE );
                        }
                    }
                    else if( sortType == Type.DOUBLE )
                    {
                        if( sortCriteria.getSortingAsc() )
                        {
                            sortField.setMissingValue( Double.POSITIVE_INFINITY );
                        }
                        else
                        {
                            sortField.setMissingValue( Double.NEGATIVE_INFINITY );
                        }
                    }
                    else if( sortType == Type.FLOAT )
                    {
                        if( sortCriteria.getSortingAsc() )
                        {
                            sortField.setMissingValue( Float.POSITIVE_INFINITY );
                        }
                        else
                        {
                            sortField.setMissingValue( Float.NEGATIVE_INFINITY );
                        }
                    }
                    else if( sortType == Type.STRING )
                    {
                        // Strings need STRING_LAST when ascending and STRING_FIRST when
                        // descending, because the reverse flag flips the end that STRING_FIRST
                        // lands on.
                        if( sortCriteria.getSortingAsc() )
                        {
                            sortField.setMissingValue( SortField.STRING_LAST );
                        }
                        else
                        {
                            sortField.setMissingValue( SortField.STRING_FIRST );
                        }
                    }
                }

                sortFieldVector.add( sortField );
            }

            // The vector's order, set by the sort above, becomes the priority order of the sort
            // keys.
            SortField[] sortFields = new SortField[sortFieldVector.size()];
            sortFieldVector.toArray( sortFields );
            sort = new Sort( sortFields );
        }

        // results holds the page's document names in hit order and is handed to resultsData on
        // every path that does not throw, including an empty index.
        Vector<String> results = new Vector<String>();
        Vector<Float> scores = new Vector<>();

        try
        {
            // Each searcher taken from the shared manager is released in the finally block; the
            // join searchers start as null so that only those actually taken are released.
            SELuceneIndexSearcherInstance mainSearcher = indexSearchMgr.takeSearcher( mainIndexName );
            SELuceneIndexSearcherInstance joinSearcher = null;
            SELuceneIndexSearcherInstance joinSearcherPageContent = null;

            try
            {
                // An empty index returns before joins or facets are touched; one empty
                // FacetResultData per requested facet keeps facetResults aligned with
                // requestedFacets.
                if( !mainSearcher.hasDocumentsInIndex() )
                {
                    resultsData.setResults( results );
                    if( doFacetSearch )
                    {
                        // return the default empty facet result
                        for( int i = 0; i < requestedFacets.size(); i++ )
                        {
                            facetResults.add( new FacetResultData() );
                        }
                    }
                    return;
                }

                if( doFacetSearch )
                {
                    // Facet counting reads the taxonomy index, so it is required before
                    // executeFacetSearch uses the taxonomy reader.
                    mainSearcher.requireTaxonomyIndex();
                }

                // getStartDoc is 1-based and is turned into a 0-based offset; e.g. a start of 11
                // with numDocs 10 gives startDoc 10 and a request for the top 20 hits.
                int startDoc = resultsData.getStartDoc() - 1;
                int numDocs = resultsData.getNumDocs();

                TopFieldDocs lTopFieldDocs = null;

                // Documents in the join index that match lJoinQuery supply their fromFieldName
                // values. Main-index documents whose tk_ field holds one of those values match,
                // and only if lMainQuery also matches.
                if( lJoinQuery != null )
                {
                    joinSearcher = indexSearchMgr.takeSearcher( joinIndexName );
                    // Rewritten against the join index's reader, because JoinUtil runs it there to
                    // collect the from-field terms.
                    lJoinQuery = lJoinQuery.rewrite( joinSearcher.getIndexSearcher().getIndexReader() );
                    BooleanQuery.Builder finalQuery = new BooleanQuery.Builder();
                    finalQuery.add( lMainQuery, Occur.MUST );
                    // multipleValuesPerDocument is true, so every value of the from field counts,
                    // and ScoreMode.Max gives each main document the best score among its joined
                    // documents.
                    Query joinQuery = JoinUtil
                            .createJoinQuery( fromFieldName, true, "tk_" + toFieldName, lJoinQuery,
                                    joinSearcher.getIndexSearcher(), ScoreMode.Max );

                    if( expandSearchToNonlatestVersions )
                    {
                        /*
                         * Extend the search so that it will also find older versions (a kind of "explode" to
                         * lower/higher versions of the returned projects of the search)
                         */
                        BooleanQuery.Builder revisionMainQuery = new BooleanQuery.Builder();
                        // The second join matches main documents through
                        // tk_db_projects_id_higher_versions with the same child query; both joins
                        // are SHOULD inside a required group, so at least one must hold.
                        Query revisionQuery = JoinUtil
                                .createJoinQuery( fromFieldName, true,
                                        "tk_db_projects_id_higher_versions",
                                        lJoinQuery, joinSearcher.getIndexSearcher(), ScoreMode.Max );
                        revisionMainQuery.add( joinQuery, Occur.SHOULD );
                        revisionMainQuery.add( revisionQuery, Occur.SHOULD );
                        finalQuery.add( revisionMainQuery.build(), Occur.MUST );
                    }
                    else
                    {
                        finalQuery.add( joinQuery, Occur.MUST );
                    }
                    // From here lMainQuery is the full required conjunction, which a text-content
                    // join, if present, wraps once more.
                    lMainQuery = finalQuery.build();
                }

                if( textContentQuery != null )
                {
                    // The index name is fixed; the join reads tk_db_page_docVersion there and
                    // matches it against db_indexDocName in the main index.
                    joinSearcherPageContent = indexSearchMgr.takeSearcher( "00000_0000000005" );
                    textContentQuery = textContentQuery.rewrite(
                            joinSearcherPageContent.getIndexSearcher().getIndexReader() );
                    BooleanQuery.Builder finalQuery = new BooleanQuery.Builder();
                    finalQuery.add( lMainQuery, Occur.MUST );
                    Query joinQuery = JoinUtil
                            .createJoinQuery( "tk_db_page_docVersion", true,
                                    "db_indexDocName", textContentQuery,
                                    joinSearcherPageContent.getIndexSearcher(), ScoreMode.Max );
                    finalQuery.add( joinQuery, Occur.MUST );
                    lMainQuery = finalQuery.build();
                }

                // Logs the final query, the sort and the number of requested facets for every
                // search that reaches execution.
                log.info( "lucene query: [Query: " + lMainQuery + "] [Sort: " + sort + "] [Facets: "
                        + ( doFacetSearch && requestedFacets != null ? requestedFacets.size() : 0 ) + "]" );
                if( doFacetSearch )
                {
                    // At least one hit is requested even for an empty page, because Lucene rejects
                    // a hit count of zero. The top list must hold every hit up to the end of the
                    // page, because paging is done by slicing it.
                    lTopFieldDocs = executeFacetSearch( mainSearcher, lMainQuery, Math.max( startDoc + numDocs, 1 ), sort,
                        doScoredSearch, requestedFacets, facetResults );
                }
                else
                {
                    // The two flags make Lucene compute per-hit scores and the maximum score only
                    // for scored searches.
                    lTopFieldDocs = mainSearcher.getIndexSearcher().search( lMainQuery, Math.max( startDoc + numDocs, 1 ), sort,
                            doScoredSearch, doScoredSearch );
                }

                // totalHits counts every match, not just those returned, so it can exceed the
                // length of scoreDocs.
                int numHits = lTopFieldDocs.totalHits;
                resultsData.setNumHits( numHits );

                // A start past the last hit leaves results empty and numDocs as the caller set it.
                // Otherwise the page is clipped to the hits that exist; e.g. startDoc 10, numDocs
                // 10 and 15 hits give numDocs 5 and indexes 10 to 14.
                if( startDoc < numHits )
                {
                    if( startDoc + numDocs >= numHits )
                    {
                        numDocs = numHits - startDoc;
                    }

                    ScoreDoc[] scoreDocsArray = lTopFieldDocs.scoreDocs;

                    for( int i = startDoc; i < startDoc + numDocs; i++ )
                    {
                        // Loads the stored document for each hit, and the page records that
                        // document's db_indexDocName value.
                        Document doc = mainSearcher.getIndexSearcher().doc( scoreDocsArray[i].doc );
                        String docuid = doc.getField( "db_indexDocName" ).stringValue();
                        results.addElement( docuid );
                        scores.addElement( scoreDocsArray[i].score );
                    }
                    resultsData.setNumDocs( numDocs );
                }
                resultsData.setResults( results );
            }
            finally
            {
                // Runs whether the search finished, returned early on an empty index, or threw.
                indexSearchMgr.releaseSearcher( mainSearcher );
                if( joinSearcher != null )
                {
                    indexSearchMgr.releaseSearcher( joinSearcher );
                }
                if( joinSearcherPageContent != null )
                {
                    indexSearchMgr.releaseSearcher( joinSearcherPageContent );
                }
            }
        }
        catch( Exception ex )
        {
            throw ex;
        }
    }

    /**
     * Builds one Boolean query from the criteria it understands, adding each clause with the given
     * occur, and removes each consumed criterion from the passed vector so the caller can see what
     * is left.
     */
    private Query processSearchQueries( Vector<SearchQuery> searchingCriteria, Occur occur )
            throws InvalidIndexParamException, ParseException
    {
        BooleanQuery.Builder combinedQuery = new BooleanQuery.Builder();

        // Processed criteria are removed from searchingCriteria while iterating; every removal is followed by i--
        // so that no entry is skipped.
        for( int i = 0; i < searchingCriteria.size(); i++ )
        {
            SearchQuery lCriterion = searchingCriteria.elementAt( i );
            switch( lCriterion.getType() )
            {
            // A type -1 criterion aborts the whole search instead of being skipped.
            case -1:
                throw new InvalidIndexParamException( "Invalid Search Criteria" );
            case 1:
                Query queryPart = null;

                // Empty-value checks may use a different field than the query; without one set,
                // the query field itself is used.
                String emptyCheckField = lCriterion.getFieldNameForEmptyChecks() != null ?
                        lCriterion.getFieldNameForEmptyChecks() :
                        lCriterion.getFieldName();

                // Untokenized criteria are matched on the tk_ variant of the field, tokenized ones
                // on both the ti_ and ts_ variants.
                if( isNonTokenizedField( lCriterion ) )
                {
                    queryPart = transformQNodeToLuceneQuery( lCriterion.getFieldName(), new String[] { "tk_" },
                            emptyCheckField, Optional.ofNullable( lCriterion.getQueryNode() ) );
                }
                else
                {
                    queryPart = transformQNodeToLuceneQuery( lCriterion.getFieldName(), new String[] { "ti_", "ts_" },
                            emptyCheckField, Optional.ofNullable( lCriterion.getQueryNode() ) );
                }

                // A criterion whose node yields no query is still removed, so it adds no clause
                // and does not trigger the unprocessed-criteria error.
                if( queryPart != null )
                {
                    combinedQuery.add( queryPart, occur );
                }
                searchingCriteria.remove( i );
                i--;
                break;

            /*
             * TODO: the following code can (and should) be reused
             */
            case 2:
            case 3:
                // Only operators 1, 3 and 2 build a range; with any other operator the criterion
                // is removed below without adding a clause.
                if( lCriterion.getOperator() == 1
                        || lCriterion.getOperator() == 3
                        || lCriterion.getOperator() == 2 )
                {
                    Query rangeQuery = null;

                    // Type 3 values are parsed as double and type 2 values as long; a value that
                    // does not parse throws NumberFormatException out of the search.
                    if( lCriterion.getType() == 3 )
                    {
                        double doubleVal = Double.parseDouble( lCriterion.getValue() );
                        Double fromRange = null;
                        Double toRange = null;
                        // Operator 1 gives the inclusive range [v, v], an exact match; operator 3
                        // gives everything up to v and operator 2 everything from v, both
                        // inclusive. For example, operator 3 with value 5.5 matches every indexed
                        // value up to and including 5.5.
                        if( lCriterion.getOperator() == 1 )
                        {
                            fromRange = new Double( doubleVal );
                            toRange = new Double( doubleVal );
                        }
                        else if( lCriterion.getOperator() == 3 )
                        {
                            fromRange = new Double( Double.NEGATIVE_INFINITY );
                            toRange = new Double( doubleVal );
                        }
                        else
                        {
                            fromRange = new Double( doubleVal );
                            toRange = new Double( Double.POSITIVE_INFINITY );
                        }

                        /*
                         * If the field is an aggregated duration field from all part
                         * times, then we need to consider that it might consist a part
                         * of an ongoing part of a job (since we don't know that, we need
                         * to check both cases
                         */
                        if( IndexConstants.isDurationField( lCriterion.getFieldName() ) )
                        {
                            // Duration fields match when the stored duration falls in the range,
                            // or when the _filtering long field falls in the time range
                            // TimestampUtility derives from the bounds and the inversion flag. The
                            // two are SHOULD clauses, so one suffices.
                            String actualFieldId = IndexConstants.getNormalizedFieldName( lCriterion.getFieldName() );

                            /*
                             * either the actual duration is in range -> use Double range query
                             */
                            Query rangeCompletedQuery =
                                    DoublePoint.newRangeQuery( actualFieldId, fromRange, toRange );

                            /*
                             * or the field applies to an ongoing running part time recording, then we need to check the time range
                             */
                            Pair<Long, Long> convertedRange =
                                    TimestampUtility.convertDurationRangeToTimeRange( fromRange, toRange,
                                            IndexConstants.isInvertedDuration(
                                                    lCriterion.getFieldName() ) );
                            Query rangeOngoingQuery =
                                    LongPoint.newRangeQuery( actualFieldId + "_filtering", convertedRange.getLeft(),
                                            convertedRange.getRight() );
                            BooleanQuery.Builder combinedRangeQuery = new BooleanQuery.Builder();
                            combinedRangeQuery.add( rangeCompletedQuery, Occur.SHOULD );
                            combinedRangeQuery.add( rangeOngoingQuery, Occur.SHOULD );

                            rangeQuery = combinedRangeQuery.build();
                        }
                        else
                        {
                            // Plain double fields use the criterion's field name as given, with no
                            // prefix.
                            rangeQuery = DoublePoint.newRangeQuery( lCriterion.getFieldName(), fromRange, toRange );
                        }
                    }
                    else
                    {
                        long longVal = Long.parseLong( lCriterion.getValue() );
                        Long fromRange = null;
                        Long toRange = null;
                        if( lCriterion.getOperator() == 1 )
                        {
                            fromRange = new Long( longVal );
                            toRange = new Long( longVal );
                        }
                        else if( lCriterion.getOperator() == 3 )
                        {
                            // Long.MIN_VALUE and Long.MAX_VALUE leave an end open, as the
                            // infinities do for doubles.
                            fromRange = new Long( Long.MIN_VALUE );
                            toRange = new Long( longVal );
                        }
                        else
                        {
                            fromRange = new Long( longVal );
                            toRange = new Long( Long.MAX_VALUE );
                        }
                        rangeQuery = LongPoint.newRangeQuery( lCriterion.getFieldName(), fromRange, toRange );
                    }
                    combinedQuery.add( rangeQuery, occur );
                }
                // Types 2 and 3 are always removed, including criteria whose operator built no
                // clause.
                searchingCriteria.remove( i );
                i--;
                break;
            case 5:
            case 6:
            case 7:
                // Types 5, 6 and 7 group their operands: 5 joins them with SHOULD, 6 with MUST,
                // and 7 joins them with SHOULD and adds the whole group as MUST_NOT.
                Vector<SearchQuery> subcriteria = lCriterion.getOperands();
                // An empty group is dropped without adding a clause.
                if( subcriteria.size() == 0 )
                {
                    searchingCriteria.remove( i );
                    i--;
                    break;
                }
                else
                {
                    Occur localOccur = Occur.SHOULD;
                    Occur thisOccur = occur;
                    if( lCriterion.getType() == 6 )
                    {
                        localOccur = Occur.MUST;
                    }
                    else if( lCriterion.getType() == 7 )
                    {
                        thisOccur = Occur.MUST_NOT;
                    }

                    // The recursion consumes the operands it can. The group is removed only when
                    // every operand was consumed, so a leftover operand keeps the group listed and
                    // the top-level search then rejects it.
                    Query query = processSearchQueries( subcriteria, localOccur );
                    if( query != null )
                    {
                        combinedQuery.add( query, thisOccur );
                    }
                    if( subcriteria.isEmpty() )
                    {
                        searchingCriteria.remove( i );
                        i--;
                    }
                }
                break;

            // Type 10 criteria become the phrase queries of buildPCMQuery and are always removed,
            // even when an empty value adds no clause.
            case 10:
            {
                buildPCMQuery( occur, lCriterion, combinedQuery );
                searchingCriteria.remove( i );
                i--;
                break;
            }
            // Other types, including join type 8, stay in the list for the caller to handle or
            // reject.
            default:
                break;
            }
        }

        // With no clauses the method returns null, with exactly one it returns that clause's query
        // unwrapped, and otherwise it returns the Boolean query.
        BooleanQuery resultQuery = combinedQuery.build();
        if( resultQuery.clauses().isEmpty() )
        {
            return null;
        }
        else if( resultQuery.clauses().size() == 1 )
        {
            return resultQuery.clauses().get( 0 ).getQuery();
        }
        else
        {
            return resultQuery;
        }
    }

    /**
     * Turns free text into two phrase queries over the ti_ and ts_ variants of the field, grouped
     * into one clause added with the given occur.
     */
    private void buildPCMQuery( Occur occur, SearchQuery lCriterion, BooleanQuery.Builder combinedQuery )
            throws ParseException
    {
        String textContent = lCriterion.getValue();

        if( textContent == null )
        {
            return;
        }

        // Splits on runs of whitespace, drops empty tokens such as the one a leading space
        // produces, and escapes each word before any query syntax is added.
        List<String> escapedWords = Arrays.stream( textContent.split( "\\s+" ) ).filter( word -> !word.isEmpty() )
                .map( SearchTextQueryLogic::escapeAllAdvancedCharactersLegacyLuceneQuery )
                .collect( Collectors.toList() );
        if( escapedWords.isEmpty() )
        {
            return;
        }

        // The slop is one more than the word count, e.g. three words give ~4, so matching words
        // may stand a little apart.
        int proximity = escapedWords.size() + 1;
        String fuzzyFactor = "0.8";

        StringBuilder queryBuffer = new StringBuilder();
        queryBuffer.append( "\"" );
        for( int i = 0; i < escapedWords.size(); i++ )
        {
            // Every word but the last gets a fuzzy ~0.8 suffix, and the last gets a trailing * for
            // prefix matching; e.g. the plain words foo bar baz give "foo~0.8 bar~0.8 baz*"~4.
            if( i + 1 != escapedWords.size() )
            {
                queryBuffer.append( escapedWords.get( i ) ).append( "~" ).append( fuzzyFactor ).append( " " );
            }
            else
            {
                queryBuffer.append( escapedWords.get( i ) ).append( "*" );
            }
        }
        queryBuffer.append( "\"~" ).append( proximity );

        // The escape list leaves out quotes, ~ and *, so the phrase, fuzzy and wildcard syntax
        // built above survives.
        String complexPhraseQuery = normalizeAndEscape( queryBuffer.toString() );

        queryBuffer.setLength( 0 );
        // The second query holds the same words as a plain sloppy phrase, "foo bar baz"~4 in the
        // example, with no fuzzy or wildcard terms.
        queryBuffer.append( "\"" ).append( String.join( " ", escapedWords ) ).append( "\"~" ).append( proximity );

        String scoringQuery = normalizeAndEscape( queryBuffer.toString() );

        BooleanQuery.Builder resultQuery = new BooleanQuery.Builder();

        BooleanQuery.Builder filteringQueryBuilder = new BooleanQuery.Builder();

        filteringQueryBuilder.add(
                parseLegacyComplexPhaseQuery( "ti_" + lCriterion.getFieldName(),
                        complexPhraseQuery ), Occur.SHOULD );
        filteringQueryBuilder.add(
                parseLegacyComplexPhaseQuery( "ts_" + lCriterion.getFieldName(),
                        complexPhraseQuery ), Occur.SHOULD );

        BooleanQuery.Builder scoringQueryBuilder = new BooleanQuery.Builder();

        scoringQueryBuilder.add(
                parseLegacyComplexPhaseQuery( "ti_" + lCriterion.getFieldName(), scoringQuery ),
                Occur.SHOULD );
        scoringQueryBuilder.add( parseLegacyComplexPhaseQuery(
                "ts_" + lCriterion.getFieldName(),
                scoringQuery ), Occur.SHOULD );

        // Both groups are SHOULD, so a document matching either phrase passes, and one matching
        // both scores higher from the summed clause scores.
        resultQuery.add( filteringQueryBuilder.build(), Occur.SHOULD );
        resultQuery.add( scoringQueryBuilder.build(), Occur.SHOULD );

        combinedQuery.add( resultQuery.build(), occur );
    }

    private String normalizeAndEscape( String query )
    {
        // Normalization runs before escaping, so characters produced by normalization are escaped
        // too.
        query = UnicodeNormalizer.normalize( query, true );
        query = SearchTextQueryLogic.escapeAdvancedCharactersLegacyLuceneQuery( query,
                new String[] { "/", ":", "-", "+", "!", "^", "[", "]", "{", "}" }, true );
        return query;
    }

    private Query parseLegacyComplexPhaseQuery( String field, String query ) throws ParseException
    {
        // The same analyzer call transformQNodeToLuceneQuery uses, so both query paths analyze
        // text alike.
        Analyzer searchAnalyzer = SELuceneUtils.getAnalyzer( false );
        // The complex phrase parser is used because the phrases contain fuzzy and wildcard terms,
        // which the classic parser does not accept inside quotes.
        QueryParser parser = new ComplexPhraseQueryParser( field, searchAnalyzer );

        // Without this, a term beginning with * or ? would make parse throw ParseException; AND as
        // default makes unquoted terms all required.
        parser.setAllowLeadingWildcard( true );
        parser.setDefaultOperator( QueryParser.Operator.AND );

        return parser.parse( query );
    }

    private Query transformQNodeToLuceneQuery( String field, String[] fieldPrefixes, String plainFieldName,
            Optional<QNode> query )
    {
        Analyzer searchAnalyzer = SELuceneUtils.getAnalyzer( false );

        // The visitor gets this fixed tk_db_hasValue field together with plainFieldName, the field
        // processSearchQueries chose for empty checks.
        String fieldsWhichHaveValuesField = "tk_db_hasValue";

        // A fresh visitor per criterion, set up like the complex phrase parser; an empty Optional
        // is passed through to transform unchanged.
        QueryToLuceneQueryVisitor parser = new QueryToLuceneQueryVisitor( field, fieldPrefixes, searchAnalyzer,
                fieldsWhichHaveValuesField,
                plainFieldName );

        parser.setAllowLeadingWildcard( true );
        parser.setDefaultOperator( QueryParser.Operator.AND );

        return parser.transform( query );
    }

    /**
     * Note: Keep in mind the naming convention: "tk_" for non-tokenized criteria, "ts_" or "ti_" for tokenized
     * criteria
     */
    private boolean isNonTokenizedField( SearchQuery query )
    {
        // A criterion without a field name counts as tokenized and takes the ti_/ts_ path.
        return query.getFieldName() != null && !query.isTokenized();
    }

    /**
     * Runs the query once, collecting the top hits and the matching documents together, then
     * appends one FacetResultData per request, in request order.
     */
    private TopFieldDocs executeFacetSearch(
            SELuceneIndexSearcherInstance searcherInstance, Query lMainQuery, int numOfHits, Sort sort,
            boolean doScoring, List<FacetRequestData> requestedFacets,
            List<FacetResultData> facetResults ) throws IOException
    {
        FacetsCollector fc = new FacetsCollector();

        TopFieldDocs lTopFieldDocs = null;
        // FacetsCollector.search fills fc while it collects the top hits, so the range and
        // taxonomy counts below cover all matching documents, not only the returned page.
        lTopFieldDocs = FacetsCollector.search( searcherInstance.getIndexSearcher(), lMainQuery, numOfHits, sort, doScoring, doScoring, fc );

        // Retrieve results
        FastTaxonomyFacetCounts counts = new FastTaxonomyFacetCounts( searcherInstance.getTaxonomyReader(), searcherInstance.getFacetConfig(), fc );

        // Only the first request type and the first index field name of each request are used.
        if( requestedFacets != null )
        {
            for( FacetRequestData frc : requestedFacets )
            {
                if( frc.getFacetRequestTypes()[0] == FacetRequestData.FacetRequestType.LONGRANGE )
                {
                    // handle LongRange Facets (Type=LONGRANGE)
                    FacetResultData resultData = new FacetResultData();
                    List<LongRange> ranges = new ArrayList<>();
                    FacetRequestValue[] alsoLoadValues = frc.getSpecificRequestedValues();
                    for( FacetRequestValue loadDateRange : alsoLoadValues )
                    {
                        // check for empty intervals, otherwise an
                        // IllegalArgumentException is thrown
                        Long left = ( Long ) loadDateRange.rangeQuery.getLeft();
                        Long right = ( Long ) loadDateRange.rangeQuery.getRight();
                        // For example, left 200 and right 100 is stored as count 0 under that
                        // request value's id. The bounds are inclusive otherwise, so left equal to
                        // right is kept as a one-value range.
                        if( left > right )
                        {
                            /*
                             * No match possible for this range query
                             * (dates out of range) put the specific
                             * facet to 0
                             */
                            resultData.specificFacetCounts.put( loadDateRange.id, 0 );
                        }
                        else
                        {
                            // The range label is the request value's id, which is why the counts
                            // come back keyed by id.
                            ranges.add( new LongRange( loadDateRange.id, left, true, right, true ) );
                        }
                    }
                    Facets facetsRange =
                            new LongRangeFacetCounts( frc.getFacetIndexFieldNames()[0], fc,
                                    ranges.toArray( new LongRange[ranges.size()] ) );
                    FacetResult result = facetsRange.getTopChildren( ranges.size(), // doesn't
                                                                                    // matter,
                                                                                    // because
                                                                                    // we
                                                                                    // return
                                                                                    // all
                                                                                    // "specific
                                                                                    // values"
                                    frc.getFacetIndexFieldNames()[0], // doesn't
                                                                      // matter
                                                                      // because
                                                                      // in
                                                                      // this
                                                                      // case
                                                                      // we
                                                                      // have
                                                                      // only
                                                                      // 1
                                                                      // facet
                                                                      // node
                                    new String[0] );

                    // Each label is a request id, so these entries join the zero counts set above
                    // in the same id-keyed map.
                    for( LabelAndValue dateRangeResultEntry : result.labelValues )
                    {
                        resultData.specificFacetCounts.put( dateRangeResultEntry.label, dateRangeResultEntry.value );
                    }

                    facetResults.add( resultData );
                }
                else if( frc.getFacetRequestTypes()[0] == FacetRequestData.FacetRequestType.DOUBLERANGE )
                {
                    // handle DoubleRange Facets (Type=DOUBLERANGE)
                    FacetResultData resultData = new FacetResultData();
                    List<DoubleRange> ranges = new ArrayList<>();
                    FacetRequestValue[] alsoLoadValues = frc.getSpecificRequestedValues();
                    for( FacetRequestValue loadDateRange : alsoLoadValues )
                    {
                        // check for empty intervals, otherwise an
                        // IllegalArgumentException is thrown
                        Double left = ( Double ) loadDateRange.rangeQuery.getLeft();
                        Double right = ( Double ) loadDateRange.rangeQuery.getRight();
                        // Handled like long ranges but with doubles, except that duration fields
                        // count on a computed value instead of the stored one.
                        if( left > right )
                        {
                            /*
                             * No match possible for this range query
                             * (dates out of range) put the specific
                             * facet to 0
                             */
                            resultData.specificFacetCounts.put( loadDateRange.id, 0 );
                        }
                        else
                        {
                            ranges.add( new DoubleRange( loadDateRange.id, left, true, right, true ) );
                        }
                    }
                    Facets facetsRange = null;
                    /*
                     * If the field is an aggregated duration field from all part
                     * times, then we need to consider that it might consist a part
                     * of an ongoing part of a job (since we don't know that, we need
                     * to check both cases
                     */
                    if( IndexConstants.isDurationField( frc.getFacetIndexFieldNames()[0] ) )
                    {
                        // The value source combines the normalized field's _sort duration with its
                        // week, day and hour index fields and the current date metrics, so each
                        // document's ranges are checked against that computed value.
                        String normalizedFieldName = IndexConstants
                                .getNormalizedFieldName( frc.getFacetIndexFieldNames()[0] );

                        /*
                         * something like doc['duration_sort'] = doc['duration'].value + Math.max(0, (evaluateTime -
                         * doc['start'].value));
                         */
                        ValueSource ongoingDuration =
                                createDurationValueSource( normalizedFieldName, DurationFloatFunction.NO_DEFAULT_VALUE,
                                        IndexConstants.isInvertedDuration(
                                                frc.getFacetIndexFieldNames()[0] ) );
                        // The duration source fixes the current time when it is created, once per
                        // facet request.
                        facetsRange = new DoubleRangeFacetCounts( frc.getFacetIndexFieldNames()[0], ongoingDuration, fc,
                                ranges.toArray( new DoubleRange[ranges.size()] ) );
                    }
                    else
                    {
                        facetsRange =
                                new DoubleRangeFacetCounts( frc.getFacetIndexFieldNames()[0], fc,
                                        ranges.toArray( new DoubleRange[ranges.size()] ) );
                    }

                    FacetResult result = facetsRange.getTopChildren( ranges.size(), // doesn't
                            // matter,
                            // because
                            // we
                            // return
                            // all
                            // "specific
                            // values"
                            frc.getFacetIndexFieldNames()[0], // doesn't
                                                              // matter
                                                              // because
                                                              // in
                                                              // this
                                                              // case
                                                              // we
                                                              // have
                                                              // only
                                                              // 1
                                                              // facet
                                                              // node
                            new String[0] );

                    for( LabelAndValue dateRangeResultEntry : result.labelValues )
                    {
                        resultData.specificFacetCounts.put( dateRangeResultEntry.label, dateRangeResultEntry.value );
                    }
                    facetResults.add( resultData );
                }
                else
                {
                    // Standard Facets (Type=STRING)
                    int topValueRequestCount = frc.getRequestedTopValuesCount();
                    FacetResult result = null;
                    // A zero or negative top count skips the top list and leaves result null.
                    if( topValueRequestCount > 0 )
                    {
                        result = counts.getTopChildren( topValueRequestCount, frc.getFacetIndexFieldNames()[0],
                                new String[0] );
                    }

                    // Take first-level values and build Facets
                    FacetResultData resultData = new FacetResultData();
                    if( result != null ) // could be null if requesting 0
                                         // topvalues
                    {
                        for( LabelAndValue categoryResultEntry : result.labelValues )
                        {
                            resultData.topFacetCounts.add( new Pair( categoryResultEntry.label, categoryResultEntry.value ) );
                        }
                    }

                    FacetRequestValue[] alsoLoadValues = frc.getSpecificRequestedValues();
                    for( FacetRequestValue alsoLoadValue : alsoLoadValues )
                    {
                        // Each specific value is counted by its category path under the request's
                        // first field and stored under the request value's id.
                        Number specificValue = counts.getSpecificValue( frc.getFacetIndexFieldNames()[0],
                                new String[] { alsoLoadValue.categoryQuery } );
                        if( specificValue.intValue() == -1 )
                        {
                            // occurs if no results found for the filtered
                            // siblings
                            specificValue = 0;
                        }

                        resultData.specificFacetCounts.put( alsoLoadValue.id, specificValue );
                    }

                    if( result != null )
                    {
                        // The flag is set when the dimension has more children than were
                        // requested, e.g. 5 requested and a childCount of 8 sets it.
                        resultData.hasMoreTopResults = frc.getRequestedTopValuesCount() < result.childCount;
                    }
                    else
                    {
                        resultData.hasMoreTopResults = false;
                    }

                    facetResults.add( resultData );
                }

            }
        }
        return lTopFieldDocs;
    }

    /**
     * Builds a function source over four per-document fields derived from fieldName and the
     * current date metrics, and returns null, after a severe log entry, when TimestampUtility
     * yields no metrics for now.
     */
    public ValueSource createDurationValueSource( String fieldName, double defValue, boolean isInvertedDuration )
    {
        // The field names are fieldName plus _sort_weekIndex and _sort_dayIndex, read as ints, and
        // _sort_hourIndex and _sort, read as doubles.
        IntFieldSource weekIndexSource = new IntFieldSource( fieldName + "_sort_weekIndex" );
        IntFieldSource dayIndexSource = new IntFieldSource( fieldName + "_sort_dayIndex" );
        DoubleFieldSource hoursSource = new DoubleFieldSource( fieldName + "_sort_hourIndex" );
        DoubleFieldSource durationSource = new DoubleFieldSource( fieldName + "_sort" );

        final Timestamp now = new Timestamp( System.currentTimeMillis() );
        final Optional<Triplet<Integer, Integer, Double>> dateMetrics = TimestampUtility.getDateMetrics( now );
        if( dateMetrics.isPresent() )
        {
            // The current time is fixed when this source is created, and the third metric is
            // narrowed to float, as in the sort comparator.
            return new DurationFloatFunction( weekIndexSource, dayIndexSource, hoursSource, durationSource,
                    dateMetrics.get().getA(), dateMetrics.get().getB(), dateMetrics.get().getC().floatValue(),
                    DurationFloatFunction.NO_DEFAULT_VALUE, isInvertedDuration );
        }
        else
        {
            String message = "Cannot create a duration value source - field " + fieldName;
            log.severe( message );
            return null;
        }
    }

    @Override
    public boolean isReadyForSearching( String name )
    {
        // Readiness is decided by the shared searcher manager for that name; the handler map is
        // not consulted.
        return indexSearchMgr.isInitialized( name );
    }

}
