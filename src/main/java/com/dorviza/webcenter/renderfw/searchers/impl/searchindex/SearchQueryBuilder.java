/*
 * Builds SearchQuery trees for the search index. Factory methods create leaf nodes for text,
 * numeric comparison and special queries, plus compound nodes that hold a Vector of operands
 * filled through addToQuery. Numeric inputs given as strings are parsed first; a parse failure is
 * logged and the method returns null. addToQuery and addTopLevelQuery skip nulls, so failed parses
 * simply drop out of the tree. Double comparisons are widened by a small margin from
 * getDoubleFuzz, while long comparisons use the exact value. Top-level queries are appended to the
 * list passed to the constructor, so the caller sees them in its own list.
 */
package com.dorviza.webcenter.renderfw.searchers.impl.searchindex;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.src.search.SearchQuery;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

class SearchQueryBuilder {

    private final static Logger log = LogMgr.getLogger(SearchQueryBuilder.class);

    /**
     * The caller's list itself, not a copy. addTopLevelQuery mutates it in place, so it must be
     * modifiable.
     */
    private List<SearchQuery> listOfQuery;

    public SearchQueryBuilder(List<SearchQuery> listOfQuery) {
        this.listOfQuery = listOfQuery;
    }

    /**
     * A null child is ignored rather than stored. Methods here return null on bad input, so their
     * results can be passed in unchecked.
     */
    public void addTopLevelQuery(SearchQuery child) {

        if (child == null) {
            return;
        }

        listOfQuery.add(child);
    }

    /**
     * Each element goes through addTopLevelQuery, so null elements are skipped. The list itself
     * must not be null, or the for loop throws.
     */
    public void addTopLevelQueries(List<SearchQuery> children) {

        for (SearchQuery query : children) {
            addTopLevelQuery(query);
        }
    }

    /**
     * Appends to the parent's operand collection. The parent should come from makeANDQuery,
     * makeORQuery or makeANDNOTQuery, which install a Vector. A null on either side makes this a
     * no-op, which is how a failed bound drops out of a range.
     */
    public void addToQuery(SearchQuery parent, SearchQuery child) {

        if (parent == null || child == null) {
            return;
        }

        parent.getOperands().add(child);
    }

    /**
     * The operand Vector starts empty and is filled afterwards through addToQuery.
     */
    public SearchQuery makeANDQuery() {
        SearchQuery lQuery = new SearchQuery();
        lQuery.setType(6);
        lQuery.setOperator(5);

        lQuery.setOperands(new Vector<SearchQuery>());

        return lQuery;
    }

    /**
     * Same shape as makeANDQuery, differing only in the type and operator codes. Operands are
     * added afterwards through addToQuery.
     */
    public SearchQuery makeORQuery() {
        SearchQuery lQuery = new SearchQuery();
        lQuery.setType(5);
        lQuery.setOperator(4);

        lQuery.setOperands(new Vector<SearchQuery>());

        return lQuery;
    }

    /**
     * Unlike addToQuery, the child is added without a null check, so a null argument ends up as an
     * element of the operand Vector.
     */
    public SearchQuery makeANDNOTQuery(SearchQuery child) {
        SearchQuery lQuery = new SearchQuery();
        lQuery.setType(7);
        lQuery.setOperator(6);

        lQuery.setOperands(new Vector<SearchQuery>());

        lQuery.getOperands().addElement(child);

        return lQuery;
    }

    /**
     * Only the type is set; there is no field, value or operand list on this node.
     */
    public SearchQuery makeSpecialExpandToAllVersionsQuery() {
        SearchQuery lQuery = new SearchQuery();
        lQuery.setType(9);
        return lQuery;
    }

    /**
     * Splits on single spaces and escapes each piece. The escaped words are only used in the
     * one-word branch; the multi-word branch passes the raw text on unchanged.
     */
    public SearchQuery makeFuzzySentenceSearchQuery(String fieldName, String textContent) {
        List<String> escapedTextContentWords = Arrays.stream(textContent.split(" "))
                .map(SearchTextQueryLogic::escapeAllAdvancedCharactersLegacyLuceneQuery)
                .collect(Collectors.toList());

        // For one word w, the string parsed is "w* OR w". If parsing yields an empty Optional,
        // makeTextQuery returns null.
        if (escapedTextContentWords.size() == 1) {
            // Prefix match OR exact match on the single word
            StringBuilder queryBuffer = new StringBuilder();
            queryBuffer.append(escapedTextContentWords.get(0)).append("*");
            queryBuffer.append(" OR ").append(escapedTextContentWords.get(0));

            Optional<QNode> parse =
                    SearchTextQueryLogic.parse(queryBuffer.toString(), false, null, SearchFieldFeaturesInfo.createWithNoFeatures().withUseAdvancedCharacters(), true,
                            false);
            return makeTextQuery(fieldName, parse, true);
        } else {
            // Reached for two or more space-separated pieces. It is also reached when the text is
            // only spaces, because String.split then drops every trailing empty piece and returns
            // zero elements.
            return makePCMTypeQuery(fieldName, textContent);
        }
    }

    /**
     * Null or empty text gives null, so addToQuery and addTopLevelQuery will skip it.
     */
    private SearchQuery makePCMTypeQuery(String fieldName, String query) {

        if (query == null || query.length() == 0) {
            return null;
        }

        SearchQuery lQuery = new SearchQuery();
        lQuery.setType(10);
        lQuery.setFieldName(fieldName);
        lQuery.setValue(query);
        lQuery.setTokenized(true);

        return lQuery;
    }

    /**
     * The Optional itself is stored on the node, not its contents. An empty Optional yields null
     * instead of a node.
     */
    public SearchQuery makeTextQuery(
            String luceneFieldName,
            Optional<QNode> parsedQuery,
            boolean tokenized) {

        if (!parsedQuery.isPresent()) {
            return null;
        }

        SearchQuery lQuery = new SearchQuery();
        lQuery.setType(1);
        lQuery.setFieldName(luceneFieldName);
        lQuery.setQueryNode(parsedQuery);
        lQuery.setTokenized(tokenized);

        return lQuery;
    }

    /**
     * Each bound is parsed independently, and an unparseable bound becomes null. One valid bound
     * is returned alone; two are ANDed with the less-than node added first. For example, bounds
     * "5" and "10" give greater-than 9.97 AND less-than 10.03 once the 0.03 fuzz is applied.
     */
    public SearchQuery makeDoubleRangeQuery(
            String luceneFieldName,
            SmartnameableString lessThanValue,
            SmartnameableString greaterThanValue) {
        SearchQuery gt = makeDoubleGreaterThanQuery(luceneFieldName, greaterThanValue);
        SearchQuery lt = makeDoubleLessThanQuery(luceneFieldName, lessThanValue);

        if (lt == null && gt == null) {
            return null;
        }

        if (lt == null) {
            return gt;
        } else if (gt == null) {
            return lt;
        } else {
            // gt does not have to be < lt here!  e.g., if gt is lessThan and lt is greaterThan, you have "invalid" queries
            SearchQuery andQuery = makeANDQuery();
            addToQuery(andQuery, lt);
            addToQuery(andQuery, gt);

            return andQuery;
        }
    }

    /**
     * Same combination logic as makeDoubleRangeQuery, but bounds are parsed as longs and used
     * exactly, with no fuzz.
     */
    public SearchQuery makeLongRangeQuery(
            String luceneFieldName,
            SmartnameableString lessThanValue,
            SmartnameableString greaterThanValue) {
        SearchQuery gt = makeLongGreaterThanQuery(luceneFieldName, greaterThanValue);
        SearchQuery lt = makeLongLessThanQuery(luceneFieldName, lessThanValue);

        if (lt == null && gt == null) {
            return null;
        }

        if (lt == null) {
            return gt;
        } else if (gt == null) {
            return lt;
        } else {
            // gt does not have to be < lt here!  e.g., if gt is lessThan and lt is greaterThan, you have "invalid" queries
            SearchQuery andQuery = makeANDQuery();
            addToQuery(andQuery, lt);
            addToQuery(andQuery, gt);

            return andQuery;
        }
    }

    public SearchQuery makeDoubleGreaterThanQuery(
            String luceneFieldName,
            SmartnameableString value) {
        // NaN marks a failed parse. A literal "NaN" input also parses to NaN and is rejected the
        // same way.
        double doubleVal = Double.NaN;
        try {
            doubleVal = Double.parseDouble(value.getValue(false));
        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not parse value for numeric field. Value \"" + value.getValue(false) + "\" is not a number...");
        }
        // Either way, no query is built and the caller gets null.
        if (Double.isNaN(doubleVal)) {
            return null;
        }
        return makeDoubleGreaterThanQuery(luceneFieldName, doubleVal);
    }

    public SearchQuery makeDoubleGreaterThanQuery(
            String luceneFieldName,
            double value) {
        // The bound is lowered by the fuzz, so a stored value slightly below the requested one
        // still matches. For example, 10.0 becomes 9.97 and 0.5 becomes 0.495.
        double fuzz = getDoubleFuzz(value);
        return makeDoubleGreaterThanQueryNoFuzz(luceneFieldName, value - fuzz);
    }

    public SearchQuery makeDoubleGreaterThanQueryNoFuzz(
            String luceneFieldName,
            double value) {
        SearchQuery lQuery = new SearchQuery();
        lQuery.setType(3);
        lQuery.setOperator(2);
        lQuery.setFieldName(luceneFieldName);
        lQuery.setValue(Double.toString(value));
        return lQuery;
    }

    public SearchQuery makeLongGreaterThanQuery(
            String luceneFieldName,
            SmartnameableString value) {
        // Long.MAX_VALUE is the failure marker, so an input that parses to exactly Long.MAX_VALUE
        // is also treated as unparseable.
        long longVal = Long.MAX_VALUE;
        try {
            longVal = Long.parseLong(value.getValue(false));
        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not parse value for numeric field. Value \"" + value.getValue(false) + "\" is not a long...");
        }
        if (Long.MAX_VALUE == longVal) {
            return null;
        }
        return makeLongGreaterThanQuery(luceneFieldName, longVal);
    }

    /**
     * No fuzz for longs; the value is written as given.
     */
    public SearchQuery makeLongGreaterThanQuery(
            String luceneFieldName,
            long value) {
        SearchQuery lQuery = new SearchQuery();
        lQuery.setType(2);
        lQuery.setOperator(2);
        lQuery.setFieldName(luceneFieldName);
        lQuery.setValue(Long.toString(value));
        return lQuery;
    }

    public SearchQuery makeDoubleLessThanQuery(
            String luceneFieldName,
            SmartnameableString value) {
        // As in makeDoubleGreaterThanQuery, NaN marks a parse failure.
        double doubleVal = Double.NaN;
        try {
            doubleVal = Double.parseDouble(value.getValue(false));
        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not parse value for numeric field. Value \"" + value.getValue(false) + "\" is not a number...");
        }
        if (Double.isNaN(doubleVal)) {
            return null;
        }
        return makeDoubleLessThanQuery(luceneFieldName, doubleVal);
    }// makeDoubleLessThanQuery

    public SearchQuery makeDoubleLessThanQuery(
            String luceneFieldName,
            double value) {
        // The bound is raised by the fuzz, so 10.0 becomes 10.03 and -0.5 becomes -0.495.
        double fuzz = getDoubleFuzz(value);
        return makeDoubleLessThanQueryNoFuzz(luceneFieldName, value + fuzz);
    }// makeDoubleLessThanQuery

    public SearchQuery makeDoubleLessThanQueryNoFuzz(
            String luceneFieldName,
            double value) {
        SearchQuery lQuery = new SearchQuery();

        lQuery.setType(3);
        lQuery.setOperator(3);
        lQuery.setFieldName(luceneFieldName);
        lQuery.setValue(Double.toString(value));

        return lQuery;
    }// makeDoubleLessThanQueryNoFuzz

    public SearchQuery makeLongLessThanQuery(
            String luceneFieldName,
            SmartnameableString value) {
        // Long.MIN_VALUE is the failure marker here, unlike the greater-than variant, which uses
        // MAX_VALUE. An input of exactly Long.MIN_VALUE is therefore rejected.
        long longVal = Long.MIN_VALUE;
        try {
            longVal = Long.parseLong(value.getValue(false));
        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not parse value for numeric field. Value \"" + value.getValue(false) + "\" is not a long...");
        }
        if (Long.MIN_VALUE == longVal) {
            return null;
        }
        return makeLongLessThanQuery(luceneFieldName, longVal);
    }// makeLongLessThanQuery

    public SearchQuery makeLongLessThanQuery(
            String luceneFieldName,
            long value) {
        SearchQuery lCriterion = new SearchQuery();
        lCriterion.setType(2);
        lCriterion.setOperator(3);
        lCriterion.setFieldName(luceneFieldName);
        lCriterion.setValue(Long.toString(value));
        return lCriterion;
    }// makeLongLessThanQuery

    public SearchQuery makeDoubleEqualsQuery(
            String luceneFieldName,
            SmartnameableString value) {
        return makeDoubleEqualsQuery(luceneFieldName, value.getValue(false));
    }// makeDoubleEqualsQuery

    public SearchQuery makeDoubleEqualsQuery(
            String luceneFieldName,
            String value) {
        // Builds nothing for an unparseable string. A valid one is delegated to the double
        // overload, which brackets the value.
        double doubleVal = Double.NaN;
        try {
            doubleVal = Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not parse value for numeric field. Value \"" + value + "\" is not a number...");
        }
        if (Double.isNaN(doubleVal)) {
            return null;
        }
        return makeDoubleEqualsQuery(luceneFieldName, doubleVal);
    }// makeDoubleEqualsQuery

    public SearchQuery makeDoubleEqualsQuery(
            String luceneFieldName,
            SmartnameableString value,
            SmartnameableString tolerance) {
        double doubleVal = Double.NaN;
        double doubleValTolerance = Double.NaN;
        try {
            doubleVal = Double.parseDouble(value.getValue(false));
        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not parse value for numeric field. Value \"" + value.getValue(false) + "\" is not a number...");
        }

        // The tolerance is parsed even when the value has failed, so both problems are logged
        // before the null return below.
        try {
            doubleValTolerance = Double.parseDouble(tolerance.getValue(false));
        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not parse value for numeric field. Value \"" + tolerance.getValue(false) + "\" is not a number...");
        }

        if (Double.isNaN(doubleValTolerance) || doubleValTolerance < 0.0) {
            // fall back to a non-negative tolerance of 0
            doubleValTolerance = 0.0;
        }

        if (Double.isNaN(doubleVal)) {
            return null;
        }
        // The fuzz depends on the value, not the tolerance. For value 2.0 and tolerance 0.5: fuzz
        // 0.03, so the bounds are less-than 2.53 and greater-than 1.47.
        double fuzz = getDoubleFuzz(doubleVal);

        // The NoFuzz builders are used because the fuzz is already folded in; the fuzzing builders
        // would add it a second time.
        SearchQuery lessCriterion = makeDoubleLessThanQueryNoFuzz(luceneFieldName, doubleVal + doubleValTolerance + fuzz);
        SearchQuery greaterCriterion = makeDoubleGreaterThanQueryNoFuzz(luceneFieldName, doubleVal - doubleValTolerance - fuzz);
        SearchQuery andCriterion = makeANDQuery();
        addToQuery(andCriterion, lessCriterion);
        addToQuery(andCriterion, greaterCriterion);

        return andCriterion;
    }// makeDoubleEqualsQuery

    public SearchQuery makeDoubleEqualsQuery(
            String luceneFieldName,
            double value) {
        // An equality test is expressed as a narrow two-sided range. For value 0.5, the fuzz is
        // 0.005, giving less-than 0.505 AND greater-than 0.495.
        double fuzz = getDoubleFuzz(value);

        SearchQuery lessCriterion = makeDoubleLessThanQueryNoFuzz(luceneFieldName, value + fuzz);
        SearchQuery greaterCriterion = makeDoubleGreaterThanQueryNoFuzz(luceneFieldName, value - fuzz);
        SearchQuery andCriterion = makeANDQuery();
        addToQuery(andCriterion, lessCriterion);
        addToQuery(andCriterion, greaterCriterion);

        return andCriterion;
    }// makeDoubleEqualsQuery

    public SearchQuery makeLongEqualsQuery(
            String luceneFieldName,
            SmartnameableString value) {
        return makeLongEqualsQuery(luceneFieldName, value.getValue(false));
    }// makeLongEqualsQuery

    public SearchQuery makeLongEqualsQuery(
            String luceneFieldName,
            String value) {
        // The string is parsed here; a failure or the MAX_VALUE marker yields null. A valid value
        // goes to the long overload, which builds one exact node rather than a range.
        long longVal = Long.MAX_VALUE;
        try {
            longVal = Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not parse value for numeric field. Value \"" + value + "\" is not a long...");
        }
        if (Long.MAX_VALUE == longVal) {
            return null;
        }
        return makeLongEqualsQuery(luceneFieldName, longVal);
    }// makeLongEqualsQuery

    public SearchQuery makeLongEqualsQuery(
            String luceneFieldName,
            SmartnameableString value,
            SmartnameableString tolerance,
            long defaultTolerance) {

        long longVal = Long.MAX_VALUE;
        try {
            longVal = Long.parseLong(value.getValue(false));
        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not parse value for numeric field. Value \"" + value.getValue(false) + "\" is not a long...");
        }

        // A tolerance that is unparseable, negative, or exactly Long.MAX_VALUE is replaced by
        // defaultTolerance below. The defaultTolerance itself is used without any check.
        long resolvedTolerance = Long.MAX_VALUE;
        try {
            resolvedTolerance = Long.parseLong(tolerance.getValue(false));
        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not parse value for numeric field. Value \"" + tolerance.getValue(false) + "\" is not a long...");
        }

        if (Long.MAX_VALUE == resolvedTolerance || resolvedTolerance < 0L) {
            resolvedTolerance = defaultTolerance;
        }

        if (Long.MAX_VALUE == longVal) {
            return null;
        }

        // Integer bounds carry no fuzz. For value 10 and tolerance 2, the result is less-than 12
        // AND greater-than 8.
        SearchQuery lessCriterion = makeLongLessThanQuery(luceneFieldName, longVal + resolvedTolerance);
        SearchQuery greaterCriterion = makeLongGreaterThanQuery(luceneFieldName, longVal - resolvedTolerance);
        SearchQuery andCriterion = makeANDQuery();
        addToQuery(andCriterion, lessCriterion);
        addToQuery(andCriterion, greaterCriterion);

        return andCriterion;
    }// makeLongEqualsQuery

    /**
     * A single node with its own operator code. Unlike the tolerance overload, no range is built.
     */
    public SearchQuery makeLongEqualsQuery(
            String luceneFieldName,
            long value) {
        SearchQuery lCriterion = new SearchQuery();
        lCriterion.setType(2);
        lCriterion.setOperator(1);
        lCriterion.setFieldName(luceneFieldName);
        lCriterion.setValue(Long.toString(value));

        return lCriterion;
    }// makeLongEqualsQuery

    /**
     * Returns a non-negative margin. It is 0.03 for magnitudes above 1; otherwise it is one
     * percent of the magnitude, so 0.5 and -0.5 both give 0.005.
     */
    private static double getDoubleFuzz(double val) {
        if (val > 1.0 || val < -1.0) {
            return 0.03; // if unit is inches, this is approx 0.75 mm
        } else if (val > 0.0) {
            return val / 100.0;
        } else {
            // For val = 0 this gives -0.0, so a comparison at zero gets no widening.
            return val / -100.0;
        }
    }
}
