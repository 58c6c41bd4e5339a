/*
 * Builds SearchQuery trees by setting a type, an operator, a field and a string value on each
 * node, and nests child nodes under AND or OR nodes with addToQuery. Inputs given as
 * SmartnameableString are first resolved through the shared smartnameResolver into text, into a
 * lowest or highest number, or into every matching number, and a value that resolves to nothing
 * gives a null query. Null children are skipped when nodes are attached, so the methods can be
 * chained without null checks. Double bounds are widened by getDoubleFuzz, so that a double
 * equality becomes a narrow less-than and greater-than pair under an AND node.
 */
package com.dorviza.webcenter.search12.buildquery.utils;

import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.src.search.SearchQuery;

import java.util.List;
import java.util.Vector;

/**
 * Utility functions related to building search queries and adding them to queries.
 */
public class SearchQueryBuilder {

	/**
	 * Shared with the caller: addTopLevelQuery appends to this list directly, so the caller sees
	 * each added query without any extra step.
	 */
	private List<SearchQuery>				listOfQuery;

	/**
	 * Resolves smartnames for each text and numeric method that takes a SmartnameableString.
	 */
	private SearchQuerySmartnameResolver	smartnameResolver;

	/**
	 * 
	 * @param listOfQuery
	 *            The list of queries which will be populated with the generated search queries.
	 */
	public SearchQueryBuilder(List<SearchQuery> listOfQuery, SearchQuerySmartnameResolver smartnameResolver) {
		this.listOfQuery = listOfQuery;
		this.smartnameResolver = smartnameResolver;
	}

	/**
	 * Skips null so that the result of a make method that found nothing, such as an empty text
	 * query or an unresolved range, can be passed straight in.
	 */
	public void addTopLevelQuery(SearchQuery child) {
		if (child == null) {
			return;
		}
		listOfQuery.add(child);
	}

	public void addTopLevelQueries(List<SearchQuery> children) {
		for (SearchQuery child : children) {
			addTopLevelQuery(child);
		}
	}

	/**
	 * Of the methods here, only makeANDQuery and makeORQuery give a node an operand list, so the
	 * parent should come from one of them.
	 */
	public void addToQuery(SearchQuery parent, SearchQuery child) {
		if (parent == null || child == null) {
			return;
		}
		parent.getOperands().add(child);
	}

	public SearchQuery makeANDQuery() {
		SearchQuery lQuery = new SearchQuery();
		lQuery.setType(6);
		lQuery.setOperator(5);
		lQuery.setOperands(new Vector<SearchQuery>());

		return lQuery;
	}

	public SearchQuery makeORQuery() {
		SearchQuery lQuery = new SearchQuery();
		lQuery.setType(5);
		lQuery.setOperator(4);
		lQuery.setOperands(new Vector<SearchQuery>());

		return lQuery;
	}

	public SearchQuery makeSpecialAllOrSpecificRevisionQuery() {
		SearchQuery lQuery = new SearchQuery();
		lQuery.setType(8);

		return lQuery;
	}

	/**
	 * Resolves smartnames into plain Lucene text and then delegates to the String overload, which
	 * returns null when the resolved text is empty.
	 */
	public SearchQuery makeTextQuery(String luceneFieldName, SmartnameableString luceneQuery, boolean tokenized) {
		//resolves the smartnames in the query
		String resolvedLuceneQuery=smartnameResolver.resolveSmartnamesInFieldWithLuceneSyntax(luceneQuery);
		
		return makeTextQuery(luceneFieldName, resolvedLuceneQuery, tokenized);
	}

	
	/**
	 * Turns free text into a complex phrase query: every word but the last gets a fuzzy suffix,
	 * the last gets a prefix wildcard, and the phrase slop is the word count plus one. For example
	 * "big red car" gives "big~0.8 red~0.8 car*" in quotes with ~4 after it, with each word
	 * escaped first, while a single word such as "horse" gives horse* without quotes.
	 */
	public SearchQuery makeFuzzySentenceSearchQuery(String luceneFieldName, String textContent) {
		
		//process the string to include the fuzzy query
		StringBuffer queryBuffer = new StringBuffer();
		// Splits on runs of spaces after trimming, so repeated spaces between words do not produce
		// empty words.
		String [] textContentWords=textContent.trim().split(" +");
		
		if(textContentWords.length>1)
		{
			// Allows one more position than the number of words, so the words can match with small
			// gaps or in a slightly changed order.
			int proximity=textContentWords.length + 1;
			String fuzzyFactor = "0.8";//exclude results that aren't 80% the same
			
			queryBuffer.append("\"");
			for (int i= 0; i <textContentWords.length; i++){
				String word=SearchTextQueryLogic.escapeAllAdvancedCharacters(textContentWords[i],false);
				if((i+1)!=textContentWords.length){ // This is not last term, append normally
					queryBuffer.append(word).append("~").append(fuzzyFactor);
					queryBuffer.append(" ");
				}else{
					queryBuffer.append(word).append("*"); // Last term should also be a prefix field, x* query
				}
					
			}
			queryBuffer.append("\"").append("~").append(proximity);
		}else{
			// A single word needs no phrase, so it is sent as a plain prefix query.
			queryBuffer.append(SearchTextQueryLogic.escapeAllAdvancedCharacters(textContentWords[0],false)).append("*");
		}
		
		// We are building complex phrase query with fuzzy matching, set to true
		return makeComplexPhraseQuery(luceneFieldName, queryBuffer.toString());
	}
	
	
	/**
	 * Overloaded method that can set complex phrase support on search query.
	 * 
	 * Complex phrase query is a lucene specific based additional query type that allows use of wild cards, or fuzzy
	 * matches, inside phrase query mode. Examples: * "horse x*" - looks for terms near each other, with prefix searching on x* * "house dh-?" - looks for terms near each other
	 * *"some~0.8 test~0.8" - looks for all terms very close to what was entered 80% terms
	 */
	public SearchQuery makeComplexPhraseQuery(String luceneFieldName, String luceneQuery) {
		// Relies on makeTextQuery returning a node, which it only does for a non-empty
		// luceneQuery.
		SearchQuery query = makeTextQuery(luceneFieldName, luceneQuery, true);
		query.setSupportsComplexPhrases(true);
		return query;
	}

	public SearchQuery makeTextQuery(String luceneFieldName, String luceneQuery, boolean tokenized) {
		// An empty query yields null, and addTopLevelQuery and addToQuery then leave it out of the
		// tree.
		if (luceneQuery == null || luceneQuery.length() == 0) {
			return null;
		}

		SearchQuery lQuery = new SearchQuery();
		lQuery.setType(1);
		lQuery.setFieldName(luceneFieldName);
		lQuery.setValue(luceneQuery);
		lQuery.setTokenized(tokenized);

		return lQuery;
	}

	/**
	 * Both bounds are optional: with neither resolved the result is null, with one resolved it is
	 * that single query, and with both it is an AND node holding the less-than query first and the
	 * greater-than query second.
	 */
	public SearchQuery makeDoubleRangeQuery(String luceneFieldName, SmartnameableString lessThanValue, SmartnameableString greaterThanValue) {
		SearchQuery gt = makeDoubleGreaterThanQuery(luceneFieldName, greaterThanValue);
		SearchQuery lt = makeDoubleLessThanQuery(luceneFieldName, lessThanValue);

		if (lt == null && gt == null) {
			return null;
		} else if (lt != null && gt != null) {
			SearchQuery andQuery = makeANDQuery();
			addToQuery(andQuery, lt);
			addToQuery(andQuery, gt);
			return andQuery;
		} else if (lt != null) {
			return lt;
		} else {
			return gt;
		}
	}

	/**
	 * Same combining rules as the double range, using the long resolvers and no fuzz.
	 */
	public SearchQuery makeLongRangeQuery(String luceneFieldName, SmartnameableString lessThanValue, SmartnameableString greaterThanValue) {
		SearchQuery gt = makeLongGreaterThanQuery(luceneFieldName, greaterThanValue);
		SearchQuery lt = makeLongLessThanQuery(luceneFieldName, lessThanValue);

		if (lt == null && gt == null) {
			return null;
		} else if (lt != null && gt != null) {
			SearchQuery andQuery = makeANDQuery();
			addToQuery(andQuery, lt);
			addToQuery(andQuery, gt);
			return andQuery;
		} else if (lt != null) {
			return lt;
		} else {
			return gt;
		}
	}

	/**
	 * Uses the lowest resolved value, so a smartname matching several numbers gives the widest
	 * lower bound; NaN from the resolver means nothing resolved and gives null.
	 */
	public SearchQuery makeDoubleGreaterThanQuery(String luceneFieldName, SmartnameableString value) {
		double lowestValue = smartnameResolver.resolveSmartnamesNumericGetLowestDouble(value);
		if (Double.isNaN(lowestValue)) {
			return null;
		}
		// Lowers the bound by the fuzz so that values stored a little below it still match, for
		// example a lowest value of 10 gives a bound of 9.97.
		double fuzz = getDoubleFuzz(lowestValue);
		return makeDoubleGreaterThanQueryNoFuzz(luceneFieldName, lowestValue - fuzz);
	}

	public SearchQuery makeDoubleGreaterThanQuery(String luceneFieldName, double value) {
		double fuzz = getDoubleFuzz(value);
		return makeDoubleGreaterThanQueryNoFuzz(luceneFieldName, value - fuzz);
	}

	public SearchQuery makeDoubleGreaterThanQueryNoFuzz(String luceneFieldName, double value) {
		SearchQuery lQuery = new SearchQuery();
		lQuery.setType(3);
		lQuery.setOperator(2);
		lQuery.setFieldName(luceneFieldName);
		lQuery.setValue(Double.toString(value));
		return lQuery;
	}

	/**
	 * Long.MAX_VALUE from the resolver is treated as no value and gives null.
	 */
	public SearchQuery makeLongGreaterThanQuery(String luceneFieldName, SmartnameableString value) {
		long lowestValue = smartnameResolver.resolveSmartnamesNumericGetLowestLong(value);
		if (Long.MAX_VALUE == lowestValue) {
			return null;
		}
		return makeLongGreaterThanQuery(luceneFieldName, lowestValue);
	}

	public SearchQuery makeLongGreaterThanQuery(String luceneFieldName, long value) {
		SearchQuery lQuery = new SearchQuery();
		lQuery.setType(2);
		lQuery.setOperator(2);
		lQuery.setFieldName(luceneFieldName);
		lQuery.setValue(Long.toString(value));
		return lQuery;
	}

	/**
	 * Uses the highest resolved value and raises it by the fuzz, for example 0.5 gives 0.505; NaN
	 * gives null.
	 */
	public SearchQuery makeDoubleLessThanQuery(String luceneFieldName, SmartnameableString value) {
		double highestValue = smartnameResolver.resolveSmartnamesNumericGetHighestDouble(value);
		if (Double.isNaN(highestValue)) {
			return null;
		}

		double fuzz = getDoubleFuzz(highestValue);
		return makeDoubleLessThanQueryNoFuzz(luceneFieldName, highestValue + fuzz);
	}

	public SearchQuery makeDoubleLessThanQuery(String luceneFieldName, double value) {
		double fuzz = getDoubleFuzz(value);
		return makeDoubleLessThanQueryNoFuzz(luceneFieldName, value + fuzz);
	}

	public SearchQuery makeDoubleLessThanQueryNoFuzz(String luceneFieldName, double value) {
		SearchQuery lQuery = new SearchQuery();
		lQuery.setType(3);
		lQuery.setOperator(3);
		lQuery.setFieldName(luceneFieldName);
		lQuery.setValue(Double.toString(value));
		return lQuery;
	}

	/**
	 * Long.MIN_VALUE from the resolver is treated as no value and gives null.
	 */
	public SearchQuery makeLongLessThanQuery(String luceneFieldName, SmartnameableString value) {
		long highestValue = smartnameResolver.resolveSmartnamesNumericGetHighestLong(value);
		if (highestValue == Long.MIN_VALUE) {
			return null;
		}
		return makeLongLessThanQuery(luceneFieldName, highestValue);
	}

	public SearchQuery makeLongLessThanQuery(String luceneFieldName, long value) {
		SearchQuery lCriterion = new SearchQuery();
		lCriterion.setType(2);
		lCriterion.setOperator(3);
		lCriterion.setFieldName(luceneFieldName);
		lCriterion.setValue(Long.toString(value));
		return lCriterion;
	}

	/**
	 * Builds one fuzzed equality per resolved value and joins them under an OR node when there are
	 * several; with no resolved values the result is null.
	 */
	public SearchQuery makeDoubleEqualsQuery(String luceneFieldName, SmartnameableString value) {
		double[] allValues = smartnameResolver.resolveSmartnamesDouble(value);
		if (allValues.length > 1) {
			SearchQuery orMultiValueCriterion = makeORQuery();
			for (double val : allValues) {
				SearchQuery equalsCriterion = makeDoubleEqualsQuery(luceneFieldName, val);
				addToQuery(orMultiValueCriterion, equalsCriterion);
			}
			return orMultiValueCriterion;
		} else if (allValues.length == 1) {
			return makeDoubleEqualsQuery(luceneFieldName, allValues[0]);
		}
		return null;
	}

	/**
	 * Widens each value by the tolerance and the fuzz on both sides, for example a value of 2 with
	 * a tolerance of 0.5 gives the range from 1.47 to 2.53 under an AND node; with several values
	 * each range goes under an OR node.
	 */
	public SearchQuery makeDoubleEqualsQuery(String luceneFieldName, SmartnameableString value, SmartnameableString tolerance) {
		double[] allValues = smartnameResolver.resolveSmartnamesDouble(value);
		double resolvedTolerance = smartnameResolver.resolveSmartnamesNumericGetHighestDouble(tolerance);
		// A tolerance that does not resolve, or one below zero, falls back to zero, so only the
		// fuzz widens the range.
		if (Double.isNaN(resolvedTolerance) || resolvedTolerance < 0) {
			resolvedTolerance = 0;
		}

		if (allValues.length > 1) {
			SearchQuery orMultiValueCriterion = makeORQuery();
			for (double val : allValues) {
				//here there are smartnames
				double fuzz = getDoubleFuzz(val);
				SearchQuery lessCriterion = makeDoubleLessThanQueryNoFuzz(luceneFieldName, (val + resolvedTolerance + fuzz));
				SearchQuery greaterCriterion = makeDoubleGreaterThanQueryNoFuzz(luceneFieldName, (val - resolvedTolerance - fuzz));
				SearchQuery andCriterion = makeANDQuery();
				addToQuery(andCriterion, lessCriterion);
				addToQuery(andCriterion, greaterCriterion);
				addToQuery(orMultiValueCriterion, andCriterion);
			}
			return orMultiValueCriterion;
		} else if (allValues.length == 1) {
			//here no smartnames are used			
			double fuzz = getDoubleFuzz(allValues[0]);
			SearchQuery lessCriterion = makeDoubleLessThanQueryNoFuzz(luceneFieldName, (allValues[0] + resolvedTolerance + fuzz));
			SearchQuery greaterCriterion = makeDoubleGreaterThanQueryNoFuzz(luceneFieldName, (allValues[0] - resolvedTolerance - fuzz));
			SearchQuery andCriterion = makeANDQuery();
			addToQuery(andCriterion, lessCriterion);
			addToQuery(andCriterion, greaterCriterion);
			return andCriterion;
		}
		return null;
	}

	/**
	 * Equality on doubles is turned into a range from value minus fuzz to value plus fuzz instead
	 * of an exact match, for example 5 gives 4.97 to 5.03.
	 */
	public SearchQuery makeDoubleEqualsQuery(String luceneFieldName, double value) {

		double fuzz = getDoubleFuzz(value);
		SearchQuery lessCriterion = makeDoubleLessThanQueryNoFuzz(luceneFieldName, (value + fuzz));
		SearchQuery greaterCriterion = makeDoubleGreaterThanQueryNoFuzz(luceneFieldName, (value - fuzz));
		SearchQuery andCriterion = makeANDQuery();
		addToQuery(andCriterion, lessCriterion);
		addToQuery(andCriterion, greaterCriterion);
		return andCriterion;
	}

	public SearchQuery makeLongEqualsQuery(String luceneFieldName, SmartnameableString value) {
		long[] allValues = smartnameResolver.resolveSmartnamesLong(value);
		if (allValues.length > 1) {
			SearchQuery orMultiValueCriterion = makeORQuery();
			for (long val : allValues) {
				SearchQuery equalsCriterion = makeLongEqualsQuery(luceneFieldName, val);
				addToQuery(orMultiValueCriterion, equalsCriterion);
			}
			return orMultiValueCriterion;
		} else if (allValues.length == 1) {
			return makeLongEqualsQuery(luceneFieldName, allValues[0]);
		}
		return null;
	}

	/**
	 * Long equality with tolerance has no fuzz: a value of 100 with a tolerance of 5 gives
	 * less-than 105 and greater-than 95 under an AND node, and several values go under an OR node.
	 */
	public SearchQuery makeLongEqualsQuery(String luceneFieldName, SmartnameableString value, SmartnameableString tolerance, long defaultTolerance) {
		long[] allValues = smartnameResolver.resolveSmartnamesLong(value);
		long resolvedTolerance = smartnameResolver.resolveSmartnamesNumericGetHighestLong(tolerance);
		// An unresolved tolerance (Long.MIN_VALUE) or one below zero is replaced by
		// defaultTolerance, which the caller supplies.
		if (Long.MIN_VALUE == resolvedTolerance || resolvedTolerance < 0) {
			resolvedTolerance = defaultTolerance;
		}

		if (allValues.length > 1) {
			SearchQuery orMultiValueCriterion = makeORQuery();
			for (long val : allValues) {
				SearchQuery lessCriterion = makeLongLessThanQuery(luceneFieldName, (val + resolvedTolerance));
				SearchQuery greaterCriterion = makeLongGreaterThanQuery(luceneFieldName, (val - resolvedTolerance));
				SearchQuery andCriterion = makeANDQuery();
				addToQuery(andCriterion, lessCriterion);
				addToQuery(andCriterion, greaterCriterion);
				addToQuery(orMultiValueCriterion, andCriterion);
			}
			return orMultiValueCriterion;
		} else if (allValues.length == 1) {
			SearchQuery lessCriterion = makeLongLessThanQuery(luceneFieldName, (allValues[0] + resolvedTolerance));
			SearchQuery greaterCriterion = makeLongGreaterThanQuery(luceneFieldName, (allValues[0] - resolvedTolerance));
			SearchQuery andCriterion = makeANDQuery();
			addToQuery(andCriterion, lessCriterion);
			addToQuery(andCriterion, greaterCriterion);
			return andCriterion;
		}
		return null;
	}

	/**
	 * Long equality is an exact single node with no range, unlike the double form.
	 */
	public SearchQuery makeLongEqualsQuery(String luceneFieldName, long value) {
		SearchQuery lCriterion = new SearchQuery();
		lCriterion.setType(2);
		lCriterion.setOperator(1);
		lCriterion.setFieldName(luceneFieldName);
		lCriterion.setValue(Long.toString(value));
		return lCriterion;
	}

	/**
	 * Fuzz applied around a double value when building range and equality queries.
	 */
	private static double getDoubleFuzz(double val) {
		double fuzz;
		// Values above 1 or below -1 get a fixed fuzz of 0.03, for example 250 gives 0.03; values
		// from -1 to 1 get 1% of their size, for example 0.5 and -0.5 both give 0.005, 1 gives
		// 0.01, and 0 gives zero fuzz.
		if ((val > 1) || (val < -1)) {
			// outside -1 to 1 a fixed absolute fuzz is used
			fuzz = 0.03;
		} else if (val > 0) {
			// for 0 to 1 the fuzz is 1% of the value
			fuzz = val / 100.0;
		} else {
			// for -1 to 0 the fuzz is 1% of the absolute value
			fuzz = val / -100.0;
		}
		return fuzz;
	}

}
