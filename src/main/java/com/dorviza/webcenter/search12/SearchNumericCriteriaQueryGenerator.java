package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.src.search.SearchQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

/**
 * Turns numeric criteria into inclusive point range queries and removes each converted
 * criterion from the vector. Criteria it does not handle stay in the vector.
 */
public class SearchNumericCriteriaQueryGenerator {
	
	public static void createNumericRangeQueries(Vector<SearchQuery> searchingCriteria,List<Query> luceneQueries) {
		//we will process numeric queries inside AND/OR logical queries and outside too
		processQueries(true, searchingCriteria, luceneQueries);
	}

	private static void processQueries(boolean operatorIsAnd, Vector<SearchQuery> searchingCriteria, List<Query> luceneQueries) {
		// Removing at index i leaves lower indexes unchanged, so the backward walk stays correct.
		for(int i=searchingCriteria.size()-1;i>=0;--i) { //iterating backwards to avoid issues with removal
			SearchQuery criterium = searchingCriteria.get(i);
			// logical criteria: operator 4 with type 5, operator 5 with type 6
			if((criterium.getOperator()==4 && criterium.getType()==5) 
					|| (criterium.getOperator()==5 && criterium.getType()==6)) {
				processLogicalCriterium(criterium, searchingCriteria, luceneQueries);
			}
		}
		if(operatorIsAnd) {
			processNumericQueriesInAndGroup(searchingCriteria, luceneQueries);
		} else {
			processNumericQueriesInOrGroup(searchingCriteria, luceneQueries);
		}
	}

	/** Process inner logical criteria, generate Lucene BooleanQuery from it.
	 * Add numeric range queries firstly and generate Boolean queries from querylist as second step
	 */
	private static void processLogicalCriterium(SearchQuery criterium, Vector<SearchQuery> searchingCriteria,
			List<Query> luceneQueries) {
		// Operator 5 combines its operands with MUST, and operator 4 with SHOULD.
		boolean operatorIsAnd = criterium.getOperator()==5;
		BooleanClause.Occur booleanQueryOccur = operatorIsAnd ? BooleanClause.Occur.MUST : BooleanClause.Occur.SHOULD;
		List<Query> subQueryList = new ArrayList<Query>();
		
		// Recurses into the operands vector, which is also changed: its converted numeric criteria
		// are removed from it.
		processQueries(operatorIsAnd, criterium.getOperands(),subQueryList);
		BooleanQuery.Builder logicalQuery = new BooleanQuery.Builder();
		for(Query q : subQueryList) {
			logicalQuery.add(new BooleanClause(q, booleanQueryOccur));
		}
		
		luceneQueries.add(logicalQuery.build());
		searchingCriteria.remove(criterium);
	}
	
	//only (from, inclusive) & (to, inclusive) ranges are generated here.
	//type 2 is long, type 3 is double; operator 2 is "from", operator 3 is "to"
	private static void processNumericQueriesInAndGroup(Vector<SearchQuery> searchingCriteria,
			List<Query> luceneQueries) {
		// Pairing relies on SearchQuery's ordering placing a field's operator 2 entry just before
		// its operator 3 entry. Walking backwards, previous is the later element. Non-numeric
		// entries in between are skipped without resetting previous. Example: sorted [price op2
		// 10, price op3 20] gives one range, price in [10, 20].
		Collections.sort(searchingCriteria);
		
		SearchQuery previous = null;
		for(int i=searchingCriteria.size()-1;i>=0;--i) { //iterating backwards to avoid issues with removal
			SearchQuery current = searchingCriteria.get(i);
			
			if(current.getType()==2 || current.getType()==3) {
				if(previous!=null) { //can only collaborate if we have a fitting "from" and "to" parallel
					if (current.getFieldName().equals(previous.getFieldName()) 
							&& current.getOperator() == 2 
							&& previous.getOperator() == 3) {
						createMatchedRangeQuery(current, previous, searchingCriteria, luceneQueries);
						previous=null;
					} else {
						// No pair was formed, so previous becomes an open-ended or exact range on
						// its own. current may still pair with the next element.
						createSingleRangeQuery(previous, searchingCriteria, luceneQueries);
						previous = current;
					}
				} else {
					previous = searchingCriteria.get(i);
				}
			}
		}
		if(previous!=null) { //final "else" case
			createSingleRangeQuery(previous, searchingCriteria, luceneQueries);
		}
	}
	
	private static void processNumericQueriesInOrGroup(Vector<SearchQuery> searchingCriteria,
			List<Query> luceneQueries) {
		for(int i=searchingCriteria.size()-1;i>=0;--i) { //iterating backwards to avoid issues with removal
			SearchQuery current = searchingCriteria.get(i);
			if(current.getType()==2 || current.getType()==3) {
				// In an OR group, a from and a to on the same field are not merged. Each becomes
				// its own open range, combined with the others.
				createSingleRangeQuery(current, searchingCriteria, luceneQueries);
			}
		}
	}

	private static void createMatchedRangeQuery(SearchQuery fromSearchQuery, SearchQuery toSearchQuery,
			Vector<SearchQuery> searchingCriteria, List<Query> luceneQueries) {
		Query rangeQuery = null;
		
		// The type of the from entry decides the kind of range, and every type other than 3 is
		// parsed as long.
		if (fromSearchQuery.getType() == 3){
			rangeQuery = getMatchedDoubleRangeQuery(fromSearchQuery,
					toSearchQuery);
		} else {
			rangeQuery = getMatchedLongRangeQuery(fromSearchQuery, toSearchQuery);
		}
		luceneQueries.add(rangeQuery);
		searchingCriteria.remove(toSearchQuery);
		searchingCriteria.remove(fromSearchQuery);
	}
	
	private static Query getMatchedLongRangeQuery(
			SearchQuery fromSearchQuery, SearchQuery toSearchQuery) {
		Query rangeQuery;
		// A value that is not a plain integer throws NumberFormatException.
		long fromRange = Long.parseLong(fromSearchQuery.getValue());
		long toRange = Long.parseLong(toSearchQuery.getValue());
		rangeQuery = LongPoint.newRangeQuery(
				fromSearchQuery.getFieldName(), fromRange, toRange);
		return rangeQuery;
	}
	
	private static Query getMatchedDoubleRangeQuery(SearchQuery fromSearchQuery,
			SearchQuery toSearchQuery) {
		Query rangeQuery;

		rangeQuery = DoublePoint.newRangeQuery(fromSearchQuery.getFieldName(),
				new Double(fromSearchQuery.getValue()),
				new Double(toSearchQuery.getValue()));
		return rangeQuery;
	}

	/** Creates a range query for a single criterium (equals, to, or from) and removes it from the criteria.
	 */
	private static void createSingleRangeQuery(SearchQuery searchCriteria,
			Vector<SearchQuery> searchingCriteria, List<Query> luceneQueries) {
		//check on all three ops here: 1 equals, 3 "to", 2 "from"
		if(searchCriteria.getOperator()==1 
				|| searchCriteria.getOperator()==3 
				|| searchCriteria.getOperator()==2) {
			
			Query rangeQuery = null;
			if (searchCriteria.getType()==3){
				rangeQuery = getSingleDoubleRangeQuery(searchCriteria);
			} else {
				rangeQuery = getSingleLongRangeQuery(searchCriteria);
			}
			luceneQueries.add(rangeQuery);
			searchingCriteria.remove(searchCriteria);
		}
	}

	private static Query getSingleLongRangeQuery(SearchQuery searchCriteria) {
		Query rangeQuery;
		long longVal = Long.parseLong(searchCriteria.getValue());
		Long fromRange=null;
		Long toRange=null;
		// Operator 1 gives [v, v], operator 3 gives [Long.MIN_VALUE, v], and otherwise [v,
		// Long.MAX_VALUE], all inclusive. Example: operator 2 with "5" gives [5, Long.MAX_VALUE].
		if(searchCriteria.getOperator()==1) {
			fromRange = new Long(longVal);
			toRange = fromRange;
		} else if(searchCriteria.getOperator()==3) {
			fromRange = new Long(Long.MIN_VALUE);
			toRange = new Long(longVal);
		} else {
			fromRange = new Long(longVal);
			toRange= new Long(Long.MAX_VALUE);
		}
		rangeQuery = LongPoint.newRangeQuery(
				searchCriteria.getFieldName(), fromRange, toRange);
		return rangeQuery;
	}

	private static Query getSingleDoubleRangeQuery(SearchQuery searchCriteria) {
		Double fromRange=null;
		Double toRange=null;
		if(searchCriteria.getOperator()==1) {
			fromRange = new Double(searchCriteria.getValue());
			toRange = fromRange;
		} else if(searchCriteria.getOperator()==3) {
			// The infinite bound makes the range cover every finite value below the limit.
			fromRange = new Double(Double.NEGATIVE_INFINITY);
			toRange = new Double(searchCriteria.getValue());
		} else {
			fromRange = new Double(searchCriteria.getValue());
			toRange= new Double(Double.POSITIVE_INFINITY);
		}
		return DoublePoint.newRangeQuery(searchCriteria.getFieldName(), 
				fromRange, toRange);
	}

}
