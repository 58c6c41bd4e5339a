/*
 * Turns the long, float and date criteria in a criteria vector into Lucene point range queries and
 * appends them to a caller's query list. Group criteria are handled first, each recursing into its
 * own operands and collapsing them into one BooleanQuery. The remaining criteria are then turned
 * into ranges. At the top level, and inside an AND group, a sorted greater-than followed by a
 * less-than on the same field merges into one bounded range; inside an OR group each criterion
 * gets its own range. Every criterion that produces a query is removed from the vector it came
 * from, so callers see only the criteria left unconsumed.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.search.SearchSharedUtils;
import com.dorviza.webcenter.src.search.SearchCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.lucene.document.FloatPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public class SearchNumericAndDateCriteriaQueryGenerator {

	/**
	 * Entry point: the top level is treated as an AND group, so adjacent greater-than and
	 * less-than criteria on one field merge into a single range.
	 */
	public static void createNumericAndDateQueries(Vector<SearchCriteria> searchingCriteria, List<Query> luceneQueries) {
		processQueries(true, searchingCriteria, luceneQueries);
	}

	private static void processQueries(boolean operatorIsAnd, Vector<SearchCriteria> searchingCriteria, List<Query> luceneQueries) {
		// Walking backwards lets group criteria be removed from the vector without skipping
		// entries not yet visited.
		for (int i = searchingCriteria.size() - 1; i >= 0; i--) {
			SearchCriteria criterium = searchingCriteria.get(i);
			// logical group criteria: operator 4 with type 5 (OR group), operator 5 with type 6 (AND group)
			if ((criterium.getOperator() == 4 && criterium.getType() == 5) || 
					(criterium.getOperator() == 5 && criterium.getType() == 6)) {
				processLogicalCriterium(criterium, searchingCriteria, luceneQueries);
			}
		}
		// Group criteria have been removed by now, so only plain criteria reach the range
		// builders.
		if (operatorIsAnd) {
			processNumericAndDateQueriesInAndGroup(searchingCriteria, luceneQueries);
		} else {
			processNumericAndDateQueriesInOrGroup(searchingCriteria, luceneQueries);
		}
	}

	private static void processLogicalCriterium(SearchCriteria criterium, Vector<SearchCriteria> searchingCriteria, List<Query> luceneQueries) {
		// Only called for operator 4 (OR) or 5 (AND); AND maps to MUST clauses and OR to SHOULD
		// clauses.
		boolean operatorIsAnd = criterium.getOperator() == 5;
		BooleanClause.Occur booleanQueryOccur = operatorIsAnd ? BooleanClause.Occur.MUST : BooleanClause.Occur.SHOULD;
		List<Query> subQueryList = new ArrayList<Query>();
		// The recursion consumes the group's own operands: nested groups and numeric criteria are
		// removed from the operand vector as their queries are built.
		processQueries(operatorIsAnd, criterium.getOperands(), subQueryList);
		BooleanQuery.Builder logicalQuery = new BooleanQuery.Builder();
		for (Query q : subQueryList) {
			logicalQuery.add(new BooleanClause(q, booleanQueryOccur));
		}
		// The BooleanQuery is added even when the group produced no sub-queries.
		luceneQueries.add(logicalQuery.build());
		searchingCriteria.remove(criterium);
	}

	/**
	 * Pairs neighbours after sorting. Example: sorted [price >(2) 10, price <(3) 50]; at i=1 the
	 * less-than becomes previous, at i=0 the greater-than matches it, giving one inclusive range
	 * [10, 50] and removing both.
	 */
	private static void processNumericAndDateQueriesInAndGroup(Vector<SearchCriteria> searchingCriteria, List<Query> luceneQueries) {
		// SearchCriteria must be Comparable; merging works only when the sort puts a field's
		// greater-than directly before its less-than.
		Collections.sort(searchingCriteria);
		SearchCriteria previous = null;
		for (int i = searchingCriteria.size() - 1; i >= 0; i--) {
			SearchCriteria current = searchingCriteria.get(i);
			// types 2, 3 and 4: long, float and date criteria
			if (current.getType() == 2 || current.getType() == 3 || current.getType() == 4) {
				if (previous != null) {
					// a greater-than (2) followed by a less-than (3) on the same field forms one range
					if (current.getFieldName().equals(previous.getFieldName()) && current.getOperator() == 2 && previous.getOperator() == 3) {
						createMatchedRangeQuery(current, previous, searchingCriteria, luceneQueries);
						// Both halves are consumed, so the next criterion starts a fresh pair.
						previous = null;
					} else {
						// No match: the held criterion becomes its own range, and at i == 0 the
						// current one is flushed too because the loop is ending.
						createSingleRangeQuery(previous, searchingCriteria, luceneQueries);
						if (i == 0) {
							createSingleRangeQuery(current, searchingCriteria, luceneQueries);
						}
						previous = (i == 0) ? null : current;
					}
				} else if (i == 0) {
					createSingleRangeQuery(current, searchingCriteria, luceneQueries);
				} else {
					// Held until the next lower-index criterion is seen to test whether the two
					// form a range.
					previous = searchingCriteria.get(i);
				}
			}
		}
		// Flushes a held criterion that never met a lower-index partner.
		if (previous != null) {
			createSingleRangeQuery(previous, searchingCriteria, luceneQueries);
		}
	}

	/**
	 * Inside an OR group no merging is done; each numeric or date criterion becomes its own range.
	 */
	private static void processNumericAndDateQueriesInOrGroup(Vector<SearchCriteria> searchingCriteria, List<Query> luceneQueries) {
		for (int i = searchingCriteria.size() - 1; i >= 0; i--) {
			SearchCriteria current = searchingCriteria.get(i);
			if (current.getType() == 2 || current.getType() == 3 || current.getType() == 4) {
				createSingleRangeQuery(current, searchingCriteria, luceneQueries);
			}
		}
	}

	/**
	 * Type 3 uses float points; types 2 and 4 share long points because dates are indexed as long
	 * values.
	 */
	private static void createMatchedRangeQuery(SearchCriteria fromSearchCriteria, SearchCriteria toSearchCriteria, Vector<SearchCriteria> searchingCriteria, List<Query> luceneQueries) {
		Query rangeQuery = null;
		if (fromSearchCriteria.getType() == 3) {
			rangeQuery = getMatchedFloatRangeQuery(fromSearchCriteria, toSearchCriteria);
		} else {
			rangeQuery = getMatchedLongRangeQuery(fromSearchCriteria, toSearchCriteria);
		}
		luceneQueries.add(rangeQuery);
		searchingCriteria.remove(toSearchCriteria);
		searchingCriteria.remove(fromSearchCriteria);
	}

	/**
	 * From and to bounds are inclusive in LongPoint.newRangeQuery, so [10, 50] matches 10 and 50.
	 */
	private static Query getMatchedLongRangeQuery(SearchCriteria fromSearchCriteria, SearchCriteria toSearchCriteria) {
		long fromRange = 0;
		long toRange = 0;
		if (fromSearchCriteria.getType() == 4) {
			// The lower date bound is fuzzed with false and the upper with true; non-date values
			// go through Long.parseLong and throw NumberFormatException if not numeric.
			fromRange = SearchSharedUtils.applyDateFuzz(false, fromSearchCriteria.getYear().trim(), fromSearchCriteria.getMonth().trim(), fromSearchCriteria.getDay().trim(), fromSearchCriteria.getHour(), fromSearchCriteria.getMinute(), fromSearchCriteria.getTimezone().trim());
			toRange = SearchSharedUtils.applyDateFuzz(true, toSearchCriteria.getYear().trim(), toSearchCriteria.getMonth().trim(), toSearchCriteria.getDay().trim(), toSearchCriteria.getHour(), toSearchCriteria.getMinute(), toSearchCriteria.getTimezone().trim());
		} else {
			fromRange = Long.parseLong(fromSearchCriteria.getValue());
			toRange = Long.parseLong(toSearchCriteria.getValue());
		}
		return LongPoint.newRangeQuery(fromSearchCriteria.getFieldName(), fromRange, toRange);
	}

	private static Query getMatchedFloatRangeQuery(SearchCriteria fromSearchCriteria, SearchCriteria toSearchCriteria) {
		return FloatPoint.newRangeQuery(fromSearchCriteria.getFieldName(), new Float(fromSearchCriteria.getValue()), new Float(toSearchCriteria.getValue()));
	}

	/**
	 * Operators other than 1, 2 and 3 produce no query and leave the criterion in the vector.
	 */
	private static void createSingleRangeQuery(SearchCriteria searchCriteria, Vector<SearchCriteria> searchingCriteria, List<Query> luceneQueries) {
		if (searchCriteria.getOperator() == 1 || searchCriteria.getOperator() == 3 || searchCriteria.getOperator() == 2) {
			Query rangeQuery = null;
			if (searchCriteria.getType() == 3) {
				rangeQuery = getSingleFloatRangeQuery(searchCriteria);
			} else {
				rangeQuery = getSingleLongRangeQuery(searchCriteria);
			}
			luceneQueries.add(rangeQuery);
			searchingCriteria.remove(searchCriteria);
		}
	}

	private static Query getSingleLongRangeQuery(SearchCriteria searchCriteria) {
		long longVal = 0;
		if (searchCriteria.getType() == 4) {
			// The date flag is true for equal (1) and less-than (3), false for greater-than (2),
			// matching the to and from sides of a merged range.
			longVal = SearchSharedUtils.applyDateFuzz(searchCriteria.getOperator() != 2, searchCriteria.getYear().trim(), searchCriteria.getMonth().trim(), searchCriteria.getDay().trim(), searchCriteria.getHour(), searchCriteria.getMinute(), searchCriteria.getTimezone().trim());
		} else {
			longVal = Long.parseLong(searchCriteria.getValue());
		}
		Long fromRange = null;
		Long toRange = null;
		// Equal gives [v, v]; less-than gives [MIN, v]; the else branch can only be greater-than
		// and gives [v, MAX]. Example: less-than 100 becomes [Long.MIN_VALUE, 100], i.e. at most
		// 100.
		if (searchCriteria.getOperator() == 1) {
			fromRange = new Long(longVal);
			toRange = new Long(longVal);
		} else if (searchCriteria.getOperator() == 3) {
			fromRange = new Long(Long.MIN_VALUE);
			toRange = new Long(longVal);
		} else {
			fromRange = new Long(longVal);
			toRange = new Long(Long.MAX_VALUE);
		}
		return LongPoint.newRangeQuery(searchCriteria.getFieldName(), fromRange, toRange);
	}

	private static Query getSingleFloatRangeQuery(SearchCriteria searchCriteria) {
		Float fromRange = null;
		Float toRange = null;
		if (searchCriteria.getOperator() == 1) {
			fromRange = new Float(searchCriteria.getValue());
			toRange = new Float(searchCriteria.getValue());
		} else if (searchCriteria.getOperator() == 3) {
			// Infinities stand in for the open end, so less-than 2.5 becomes [-inf, 2.5]
			// inclusive.
			fromRange = new Float(Float.NEGATIVE_INFINITY);
			toRange = new Float(searchCriteria.getValue());
		} else {
			fromRange = new Float(searchCriteria.getValue());
			toRange = new Float(Float.POSITIVE_INFINITY);
		}
		return FloatPoint.newRangeQuery(searchCriteria.getFieldName(), fromRange, toRange);
	}
}
