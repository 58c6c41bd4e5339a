/*
 * Translates a parsed query tree into an OpenSearch query by walking it as a visitor. Each node
 * kind maps to one query type, while groups and negations recurse into their children and combine
 * the results in bool queries. Term and phrase nodes are expanded over every configured field
 * prefix; ID terms target a fixed kw_<field>_id field, and language tags target a field built from
 * the first prefix. The nested path is prepended to every field name when a query is built. A
 * visit may return null when a node yields nothing, and groups and negations drop such null parts.
 */
package com.dorviza.webcenter.renderfw.engine.opensearch;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QEmpty;
import com.dorviza.webcenter.renderfw.queryparser.QI18nTags;
import com.dorviza.webcenter.renderfw.queryparser.QIdTerm;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QNot;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.renderfw.queryparser.QTreeVisitor;
import com.dorviza.webcenter.src.util.UnicodeNormalizer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.lucene.queryparser.classic.ParseException;
import org.opensearch.client.opensearch._types.FieldValue;
import org.opensearch.client.opensearch._types.query_dsl.BoolQuery;
import org.opensearch.client.opensearch._types.query_dsl.FuzzyQuery;
import org.opensearch.client.opensearch._types.query_dsl.MatchAllQuery;
import org.opensearch.client.opensearch._types.query_dsl.MatchPhraseQuery;
import org.opensearch.client.opensearch._types.query_dsl.MatchQuery;
import org.opensearch.client.opensearch._types.query_dsl.Operator;
import org.opensearch.client.opensearch._types.query_dsl.PrefixQuery;
import org.opensearch.client.opensearch._types.query_dsl.Query;
import org.opensearch.client.opensearch._types.query_dsl.TermsQuery;
import org.opensearch.client.opensearch._types.query_dsl.TermsQueryField;
import org.opensearch.client.opensearch._types.query_dsl.WildcardQuery;

/**
 * Visitor class for QueryTree to translate the query tree to a OpenSearch
 * query.
 */
public class QueryToOpenSearchQueryVisitor implements QTreeVisitor<Void, Query> {

    /**
     * Builds the query for one concrete field name, so matchesAnyField can run the same term logic
     * once per prefix and pass the ParseException on.
     */
    private interface QueryAnyOfFieldsCallback {
        Query query(String fieldName) throws ParseException;
    }

    /**
     * Field searched by both clauses of visitEmpty; it is used without a field prefix, only with
     * the nested path.
     */
    private final String notEmptyQueryField;
    /**
     * Text that visitEmpty places in its must_not clause against notEmptyQueryField.
     */
    private final String notEmptyLookupKey;
    private final String languageTagKey;
    /**
     * Prefixes tried in turn for term and phrase queries; the array needs at least one element,
     * because the constructor reads index 0.
     */
    private final String[] fieldPrefixes;
    private final String field;
    private final String fieldWithPrefix;
    /**
     * Prepended to every field name at build time, including names that already carry a prefix.
     */
    private final String nestedPath;

    public QueryToOpenSearchQueryVisitor(String field, String[] fieldPrefixes, String notEmptyQueryField,
            String notEmptyLookupKey, String nestedPath) {
        this.fieldPrefixes = fieldPrefixes;
        this.field = field;
        // Example: prefixes {"a_", "b_"} and field "title" give "a_title"; the other prefixes play
        // no part here.
        this.fieldWithPrefix = this.fieldPrefixes[0] + this.field;
        this.notEmptyQueryField = notEmptyQueryField;
        this.notEmptyLookupKey = notEmptyLookupKey;
        // Follows the same first-prefix rule: prefix "a_" and field "title" give
        // "a_title_languageTag".
        this.languageTagKey = this.fieldPrefixes[0] + this.field + "_languageTag";
        this.nestedPath = nestedPath;
    }

    /**
     * An empty Optional gives null, and so can a visit whose node produced no query, so callers
     * must handle null.
     */
    public Query transform(Optional<QNode> queryNode) {
        return queryNode.map(q -> q.visit(this, null)).orElse(null);
    }


    @Override
    public Query visitBoolGroup(QBoolGroup node, Void data) {
        QBoolGroup.Operator op = node.op;
        List<Query> queryParts = new ArrayList<>();

        // Values from OR children that are merged into one terms query instead of one query each;
        // the field variables stay null until a value is collected.
        List<String> normalTermValues = new ArrayList<>();
        List<String> idTermValues = new ArrayList<>();
        String normalTermField = null;
        String idTermField = null;

        // Iterate children (QNode); Build group of similar fields and IDs for optimization:
        for (QNode qNode : node.children) {
            // An OR query with a single field (no prefixes)
            if (op == QBoolGroup.Operator.OR && qNode instanceof QTerms &&
                    fieldPrefixes.length == 1 && SEOpenSearchUtils.isNonTokenizedField(fieldWithPrefix)) {
                // Reached only for an OR group with exactly one prefix whose prefixed field is
                // non-tokenized, so the joined lowercase text can be matched exactly in a terms
                // query.
                QTerms term = (QTerms) qNode;

                // Don't allow wildcards
                // (none of the individual non-wildcard terms has "isWildcard" set)
                boolean hasWildcard = Arrays.stream(term.pattern)
                        .anyMatch(termPattern -> termPattern.isWildcard);

                // A term with any wildcard skips this branch and is visited normally below,
                // becoming a prefix or wildcard query.
                if (!hasWildcard) {
                    // Create a string from term text.
                    StringBuilder sb = new StringBuilder();
                    for (QTerms.TermPattern pattern : term.pattern) {
                        sb.append(UnicodeNormalizer.normalize(pattern.text.toLowerCase(), true));
                    }
                    // Pattern texts are joined and lowercased, so "Foo" and "Bar" give "foobar".
                    // As in handleBareTokenQuery, each part is also Unicode-normalized.
                    normalTermValues.add(sb.toString());
                    // Every collected value shares this field, since the condition depends only on
                    // fieldWithPrefix.
                    normalTermField = fieldWithPrefix;

                    /// SKIP QUERY!
                    continue;
                }
                // An OR query: collect the ID elements
            } else if (op == QBoolGroup.Operator.OR && qNode instanceof QIdTerm) {
                // IDs are merged only under OR; under AND each QIdTerm reaches visitIdTerm and
                // becomes its own match query.
                QIdTerm qIdTerm = (QIdTerm) qNode;

                idTermValues.add(qIdTerm.tid);
                // No prefix is used for IDs: field "title" gives "kw_title_id", the same field
                // that visitIdTerm targets.
                idTermField = "kw_" + field + "_id";

                /// SKIP QUERY!
                continue;
            }

            // Resolve non-optimizable queries
            Query visited = qNode.visit(this, null);
            // Children that yield no query, such as an empty group, are dropped rather than added
            // as null clauses.
            if (visited != null) {
                queryParts.add(visited);
            }
        }

        // Merged parts follow the individually visited ones. Example: an OR of foo, bar and id 42
        // yields a terms query on the prefixed field with [foo, bar] and a second one on
        // kw_<field>_id with [42], joined as should clauses.
        if (!normalTermValues.isEmpty()) {
            TermsQueryField termsField = new TermsQueryField.Builder()
                    .value(normalTermValues.stream().map(FieldValue::of).toList()).build();

            String finalNormalTermField = nestedPath + normalTermField;
            queryParts.add(TermsQuery.of(t -> t
                    .field(finalNormalTermField)
                    .terms(termsField))._toQuery());
        }

        if (!idTermValues.isEmpty()) {
            TermsQueryField termsField = new TermsQueryField.Builder()
                    .value(idTermValues.stream().map(FieldValue::of).toList()).build();

            String finalIdTermField = nestedPath + idTermField;
            queryParts.add(TermsQuery.of(t -> t
                    .field(finalIdTermField)
                    .terms(termsField))._toQuery());
        }

        BoolQuery.Builder boolBuilder = new BoolQuery.Builder();
        // AND makes every part required; for OR the bool query holds only should clauses, so
        // OpenSearch requires at least one of them to match.
        if (op == QBoolGroup.Operator.AND) {
            boolBuilder.must(queryParts);
        } else {
            boolBuilder.should(queryParts);
        }

        // Built before the size check, but used only when two or more parts exist.
        Query finalQuery = boolBuilder.build()._toQuery();

        // A single part is returned unwrapped, and a group with no parts returns null so its
        // parent drops it.
        if (queryParts.size() == 1) {
            return queryParts.get(0);
        } else if (!queryParts.isEmpty()) {
            return finalQuery;
        } else {
            return null;
        }
    }


    @Override
    public Query visitEmpty(QEmpty node, Void data) {
        // Matches documents whose notEmptyQueryField holds "all" but does not hold
        // notEmptyLookupKey.
        BoolQuery.Builder boolBuilder = new BoolQuery.Builder();

        // Say that we must have all fields then say that all do not have a not-empty value
        try {
            // Both clauses go through handleBareTokenQuery, so the texts are lowercased,
            // normalized and turned into a match, prefix, wildcard or fuzzy query just like typed
            // terms.
            Query mustQuery = handleBareTokenQuery(notEmptyQueryField, QTerms.createFromText("all"));
            Query mustNotQuery = handleBareTokenQuery(notEmptyQueryField, QTerms.createFromText(notEmptyLookupKey));

            // The fact that we provide these as a list into the builder, makes everything be treated as AND queries
            boolBuilder.must(Collections.singletonList(mustQuery));
            boolBuilder.mustNot(Collections.singletonList(mustNotQuery));
        } catch (ParseException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }

        return boolBuilder.build()._toQuery();
    }

    @Override
    public Query visitNot(QNot node, Void data) {
        // we'll collect boolean statements into these buckets
        BoolQuery.Builder boolBuilder = new BoolQuery.Builder();

        // 1. positive conditions -> MUST
        Query left;
        // A missing left side means a bare negation; match_all supplies every document as the base
        // to exclude from.
        if (node.left.isPresent()) {
            left = node.left.get().visit(this, null);
        } else {
            left = MatchAllQuery.of(m -> m)._toQuery();
        }

        // If the left side visited to null, no must clause is added and only the exclusions
        // remain.
        if (left != null) {
            boolBuilder.must(Collections.singletonList(left));
        }

        // 2. negative conditions -> MUST NOT
        List<Query> mustNotQueries = new ArrayList<>();
        // Each right-hand child becomes its own must_not clause, so a document matching any one of
        // them is excluded.
        for (QNode qNode : node.right) {
            Query visited = qNode.visit(this, null);
            if (visited != null) {
                mustNotQueries.add(visited);
            }
        }
        if (!mustNotQueries.isEmpty()) {
            boolBuilder.mustNot(mustNotQueries);
        }

        BoolQuery finalBool = boolBuilder.build();

        // Null only when the left visit gave null and every right child did too; with an absent
        // left side match_all is always present, so a result is returned.
        if ((finalBool.must() != null && !finalBool.must().isEmpty()) || (finalBool.mustNot() != null && !finalBool.mustNot().isEmpty())) {
            return finalBool._toQuery();
        } else {
            return null;
        }
    }


    @Override
    public Query visitQuoted(QQuoted node, Void data) {
        try {
            return matchesAnyField(field -> handleQuotedTerm(field, node));
        } catch (Exception e) {
            // Any failure, including a ParseException from the callback, is rethrown as
            // WebCenterRemoteException.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }


    @Override
    public Query visitTerm(QTerms node, Void data) {
        try {
            // Example: prefixes {a_, b_} and field title give two queries on a_title and b_title,
            // either of which may match.
            return matchesAnyField(field -> handleBareTokenQuery(field, node));
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }


    @Override
    public Query visitIdTerm(QIdTerm node, Void data) {
        try {
            String idField = "kw_" + field + "_id";
            return handleIdTokenQuery(idField, node.tid);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private Query handleIdTokenQuery(String idField, String tid) {

        // The tid is passed as given, without the lowercasing and normalization that term text
        // gets.
        return Query.of(q -> q.match(m -> m
                .field(nestedPath + idField)
                .query(FieldValue.of(tid))
        ));
    }

    @Override
    public Query visitI18nTags(QI18nTags node, Void data) {
        // Each tag becomes one terms value, so a document matches if its language tag equals any
        // of them exactly.
        List<FieldValue> tagValues = Arrays.stream(node.tags).map(FieldValue::of)
                .collect(Collectors.toList());

        return Query.of(q -> q.terms(t -> t
                .field(nestedPath + languageTagKey)
                .terms(new TermsQueryField.Builder().value(tagValues).build())
        ));
    }


    private Query matchesAnyField(QueryAnyOfFieldsCallback callback) throws Exception {
        List<Query> queries = new ArrayList<>();

        // Runs the callback once per prefix, keeping the prefix order in the result.
        for (String fieldPrefix : fieldPrefixes) {
            Query q = callback.query(fieldPrefix + field);
            queries.add(q);
        }

        // The query count equals the prefix count: one prefix returns its query unwrapped, and
        // several are joined as should clauses so that any prefixed field can match.
        if (queries.isEmpty()) {
            return null;
        } else if (queries.size() == 1) {
            return queries.get(0);
        } else {
            return BoolQuery.of(b -> b.should(queries))._toQuery();
        }
    }


    /**
     * Generates a token (or wildcard/range) query statement from a QTerm instance.
     *
     * @param term a {@link QTerms} instance holding the token to evaluate
     * @return a {@link Query} instance
     */
    public Query handleBareTokenQuery(String qfield, QTerms term) throws ParseException {
        // The pattern is scanned once to choose one of four shapes: a prefix query (text*), a
        // wildcard query (other wildcard patterns), a fuzzy query (text~ with an optional factor)
        // or a plain match.
        Query q;
        boolean prefix = false;
        boolean wildcard = false;

        for (QTerms.TermPattern termPattern : term.pattern) {
            // A non-wildcard part, or the "~" marker (flagged as a wildcard but handled as fuzzy
            // later), clears prefix, so prefix survives only if no such part follows the first
            // wildcard.
            if (!termPattern.isWildcard || "~".equals(termPattern.text)) {
                prefix = false;
                continue;
            }
            // Prefix is set only when the first wildcard seen is "*"; a later "*" cannot set it,
            // because wildcard is already true. Example: text* gives a prefix query, but te*t does
            // not, because "t" clears prefix.
            if (!wildcard && "*".equals(termPattern.text)) {
                prefix = true;
            }
            wildcard = true;
        }
        // Make a modifiable length builder to accumulate the query text.
        StringBuilder sb;
        if (prefix) {
            // e.g. 'text*'
            sb = new StringBuilder();
            // Joins every part except the last one, the trailing "*", so "Text*" becomes the
            // prefix value "text".
            for (int i = 0; i < term.pattern.length - 1; i++) {
                sb.append(UnicodeNormalizer.normalize(term.pattern[i].text.toLowerCase(), true));
            }
            String text = sb.toString();
            q = getPrefixQuery(qfield, text);
        } else if (wildcard) {
            // Return a wildcard expression, e.g. 'text1?text3*'
            String text = UnicodeNormalizer.normalize(term.toString(), true);
            // Default: TOKEN
            q = getWildcardQuery(qfield, text);
        } else {
            // Return the original full expression as it was. This
            // is either a simple text token or a range expression.
            int lastFuzzyChar = -1;
            // Every wildcard-flagged part left here is a "~", since any other wildcard would have
            // taken an earlier branch; the scan starts at index 1, so a leading "~" stays part of
            // the text.
            boolean fuzzy = false;
            for (int i = 1; i < term.pattern.length; i++) {
                if (term.pattern[i].isWildcard) {
                    lastFuzzyChar = i;
                    fuzzy = true;
                } else if (fuzzy) {
                    // If only digits after the fuzzy char, we consider it fuzzy query.
                    String text = term.pattern[i].text;
                    // Any part after the last "~" that is more than digits and dots cancels
                    // fuzziness for the whole term. Example: roam~0.8 stays fuzzy, while roam~abc
                    // becomes a plain match on the joined text.
                    if (!text.matches("^[0-9.]*$")) {
                        // not only numbers or points behind the fuzzy char? => it is not a fuzzy query
                        fuzzy = false;
                    }
                }
            }
            sb = new StringBuilder();
            // For a fuzzy term the "~" and its factor are cut off, so roam~0.8 yields the text
            // "roam".
            for (int i = 0; i < (fuzzy ? lastFuzzyChar : term.pattern.length); i++) {
                sb.append(UnicodeNormalizer.normalize(term.pattern[i].text.toLowerCase(), true));
            }
            String text = sb.toString();

            if (fuzzy) {
                StringBuilder fuzzySlopStr = new StringBuilder();
                for (int i = lastFuzzyChar + 1; i < term.pattern.length; i++) {
                    fuzzySlopStr.append(term.pattern[i].text.toLowerCase());
                }

                // decide on certain fuzzy factor
                String editDistance;
                try {
                    // An empty factor, as in roam~, lets OpenSearch pick the edit distance with
                    // AUTO.
                    if (!fuzzySlopStr.isEmpty()) {
                        float fms = Float.valueOf(fuzzySlopStr.toString());
                        // The fms "factor" has to be between 0 and 1, otherwise it is treated as plain text.
                        if (fms < 0.0f || fms >= 1.0f) {
                            // Leads to the catch below, so a factor such as 1.5 falls back to a
                            // match on the text without the factor; text like "0.8.1" fails inside
                            // Float.valueOf and ends the same way.
                            throw new NumberFormatException();
                        }
                        // Example mapping: a factor of 0 gives 0, 0.8 gives 1, and 0.3 or 0.5 give
                        // 2.
                        editDistance = (fms == 0) ? "0" : ((fms > 0.5f) ? "1" : "2");
                        q = getFuzzyQuery(qfield, text, editDistance);
                    } else {
                        editDistance = "AUTO";
                        q = getFuzzyQuery(qfield, text, editDistance);
                    }
                } catch (NumberFormatException e) {
                    // Default: if the fuzzyFactor does not parse to a number or is outside [0, 1), just parse it as an ordinary text.
                    q = getFieldQuery(qfield, text);
                }
            } else {
                q = getFieldQuery(qfield, text);
            }
        }
        return q;
    }

    /**
     * Generate a phrase query statement from a QQuoted instance.
     */
    public Query handleQuotedTerm(String qfield, QQuoted quoted) throws ParseException {
        // Unlike bare terms, the phrase is trimmed and left to the field analyzer to split into
        // words.
        Query q;
        // Normalize and trim the phrase text.
        String normalizedText = UnicodeNormalizer.normalize(quoted.text.toLowerCase(), true).trim();

        int slop = quoted.slop;

        MatchPhraseQuery phraseQuery = MatchPhraseQuery.of(m -> m.
                field(nestedPath + qfield).
                query(normalizedText).
                slop(slop)); // slop -> word-distance

        q = phraseQuery._toQuery();
        return q;
    }

    private Query getPrefixQuery(String field, String value) {
        // A prefix query is not analyzed, which is why the caller lowercases and normalizes the
        // value first.
        PrefixQuery prefixQuery = PrefixQuery.of(p -> p
                .field(nestedPath + field)
                .value(value));

        return prefixQuery._toQuery();
    }

    private Query getWildcardQuery(String field, String value) {
        // The wildcard text is not lowercased by the caller, so the query itself is made
        // case-insensitive.
        WildcardQuery wildcardQuery = WildcardQuery.of(w -> w
                .field(nestedPath + field)
                .value(value)
                .caseInsensitive(true));

        return wildcardQuery._toQuery();
    }

    private Query getFuzzyQuery(String field, String value, String fuzziness) {
        // The fuzziness argument is "0", "1", "2" or "AUTO", as chosen by handleBareTokenQuery.
        FuzzyQuery fuzzyQuery = FuzzyQuery.of(f -> f
                .field(nestedPath + field)
                .value(FieldValue.of(value))
                .fuzziness(fuzziness));

        return fuzzyQuery._toQuery();
    }

    private Query getFieldQuery(String field, String value) {
        // Operator And requires every token the analyzer produces from the value to match, not
        // just one of them.
        MatchQuery tokenQuery = MatchQuery.of(m -> m
                .field(nestedPath + field)
                .query(FieldValue.of(value))
                .operator(Operator.And));

        return tokenQuery._toQuery();
    }

}
