/*
 * Turns a parsed tree of QNode objects into a Lucene Query by visiting each node, with transform
 * as the entry point that returns null for an absent tree. Each visit returns a Query or null, and
 * parent visits skip null children so empty subtrees drop out. Term and phrase nodes are expanded
 * over the field prefixes through matchesAnyField, while the inner QueryParserUtil reuses
 * QueryParserBase's builders for field, prefix, wildcard and fuzzy queries with the analyzer and
 * the settings exposed by the setters. The visitor keeps no per-visit state, only configuration.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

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
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.TermsQuery;
import org.apache.lucene.queryparser.classic.CharStream;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.queryparser.classic.QueryParserBase;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public class QueryToLuceneQueryVisitor implements QTreeVisitor<Void, org.apache.lucene.search.Query> {
    /**
     * Set up in the constructor with the first prefix's field and the analyzer; visitBoolGroup
     * checks that default field to decide whether terms are non-tokenized.
     */
    private QueryParserUtil util = new QueryParserUtil();
    private String notEmptyQueryField;
    private String notEmptyLookupKey;
    private String languageTagKey;
    private String[] fieldPrefixes;
    private String field;

    public QueryToLuceneQueryVisitor(String field, String[] fieldPrefixes, Analyzer analyzer, String notEmptyQueryField, String notEmptyLookupKey) {
        // fieldPrefixes must hold at least one entry, since the first prefix names both the
        // parser's default field and the language tag field.
        this.util.init(fieldPrefixes[0] + field, analyzer);
        this.fieldPrefixes = fieldPrefixes;
        this.field = field;
        this.notEmptyQueryField = notEmptyQueryField;
        this.notEmptyLookupKey = notEmptyLookupKey;
        this.languageTagKey = this.fieldPrefixes[0] + this.field + "_languageTag";
    }

    public org.apache.lucene.search.Query transform(Optional<QNode> queryNode) {
        if (queryNode.isPresent()) {
            return queryNode.get().visit(this, null);
        } else {
            return null;
        }
    }

    @Override
    public Query visitBoolGroup(QBoolGroup node, Void data) {
        // AND groups require every child (MUST); OR groups need any one of them (SHOULD).
        BooleanClause.Occur occur = BooleanClause.Occur.MUST;
        if (node.op == QBoolGroup.Operator.OR) {
            occur = BooleanClause.Occur.SHOULD;
        }

        // Plain terms and id terms from an OR group are gathered here and later sent as one
        // TermsQuery rather than one clause each.
        List<Term> termQueryTerms = new ArrayList<>();
        BooleanQuery.Builder finalQuery = new BooleanQuery.Builder();
        for (QNode qNode : node.children) {
            if (node.op == QBoolGroup.Operator.OR) {
                // Collapsing applies only with a single prefix and a non-tokenized field, where
                // the whole lower-cased, normalized text is the indexed term; with several
                // prefixes each term must still go through matchesAnyField.
                if (qNode instanceof QTerms && this.fieldPrefixes.length == 1 && SELuceneUtils.isNonTokenizedField(util.getField())) {
                    QTerms term = (QTerms) qNode;
                    boolean hasWildcard = false;
                    for (QTerms.TermPattern termPattern : term.pattern) {
                        if (termPattern.isWildcard) hasWildcard = true;
                    }
                    // if we only have text in this query and found multiple, add to a termsQuery
                    if (!hasWildcard) {
                        // Pattern parts are joined without separators, so parts "Ab" and "c"
                        // become the term "abc" after lower-casing and normalizing.
                        String text = "";
                        for (int i = 0; i < term.pattern.length; i++) {
                            text = text + UnicodeNormalizer.normalize(term.pattern[i].text.toLowerCase(), true);
                        }
                        termQueryTerms.add(new Term(util.getField(), text));
                        continue;
                    }
                    //id terms in the bool group are added to the termsQuery too
                } else if (qNode instanceof QIdTerm) {
                    QIdTerm qIdTerm = (QIdTerm) qNode;
                    // Same id field as visitIdTerm, but here the id goes in as an exact term
                    // without passing through the analyzer.
                    termQueryTerms.add(new Term("tk_" + this.field + "_id", qIdTerm.tid));
                    continue;
                }
            }
            org.apache.lucene.search.Query visited = qNode.visit(this, null);

            if (visited != null) {
                finalQuery.add(visited, occur);
            }
        }

        if (termQueryTerms.size() > 0) {
            // Example: "a OR b OR c*" on a non-tokenized field yields the wildcard query for c*
            // plus one TermsQuery over a and b, both as SHOULD.
            finalQuery.add(new TermsQuery(termQueryTerms), occur);
        }

        // if the only result is a booleanQuery with a single clause, use this as final nested boolean query
        BooleanQuery resultQuery = finalQuery.build();
        // A lone clause is returned unwrapped; this keeps the meaning because its occur here is
        // only MUST or SHOULD, never MUST_NOT.
        if (resultQuery.clauses().size() == 1) {
            return resultQuery.clauses().get(0).getQuery();
        }
        //otherwise use the resultQuery
        if (!resultQuery.clauses().isEmpty()) {
            return resultQuery;
        }
        // An empty group returns null so its parent drops it.
        return null;
    }

    @Override
    public Query visitEmpty(QEmpty node, Void data) {
        //for empty queries match only objects without the lookup key
        BooleanQuery.Builder finalQuery = new BooleanQuery.Builder();
        try {
            // Matches documents that have "all" in notEmptyQueryField but lack notEmptyLookupKey;
            // both values go through the bare-token path and are analyzed like user terms.
            org.apache.lucene.search.Query qAll = util.handleBareTokenQuery(this.notEmptyQueryField, QTerms.createFromText("all"));
            finalQuery.add(qAll, BooleanClause.Occur.MUST);
            org.apache.lucene.search.Query qNot = util.handleBareTokenQuery(this.notEmptyQueryField, QTerms.createFromText(this.notEmptyLookupKey));
            finalQuery.add(qNot, BooleanClause.Occur.MUST_NOT);
        } catch (ParseException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }

        return finalQuery.build();
    }

    @Override
    public Query visitNot(QNot node, Void data) {
        BooleanQuery.Builder finalQuery = new BooleanQuery.Builder();
        // Without a left side, a match-all wildcard term supplies the positive set, since a
        // Boolean query made only of MUST_NOT clauses matches nothing.
        org.apache.lucene.search.Query left = node.left.isPresent() ?
                node.left.get().visit(this, null)
                :
                visitTerm(QTerms.createMatchAllWildcard(), null);
        if (left != null) {
            finalQuery.add(left, BooleanClause.Occur.MUST);
        }
        for (QNode qNode : node.right) {
            org.apache.lucene.search.Query visited = qNode.visit(this, null);
            if (visited != null) {
                finalQuery.add(visited, BooleanClause.Occur.MUST_NOT);
            }

        }

        BooleanQuery resultQuery = finalQuery.build();
        // Empty only when the left side and every right-hand child all produced null.
        if (resultQuery.clauses().isEmpty()) {
            return null;
        }

        return resultQuery;
    }

    /**
     * Builds the callback's query once per prefix, each on prefix + field; one prefix returns that
     * query as is, and more are combined as SHOULD clauses, so prefixes "a_" and "b_" with field
     * "title" give a_title OR b_title.
     */
    private org.apache.lucene.search.Query matchesAnyField(QueryAnyOfFieldsCallback callback) throws ParseException {
        org.apache.lucene.search.Query previousQuery = null;
        BooleanQuery.Builder boolQuery = null;
        for (String fieldPrefix : this.fieldPrefixes) {
            org.apache.lucene.search.Query q = callback.query(fieldPrefix + this.field);
            if (previousQuery == null && boolQuery == null) {
                previousQuery = q;
            } else if (boolQuery != null) {
                boolQuery.add(q, BooleanClause.Occur.SHOULD);
            } else {
                boolQuery = new BooleanQuery.Builder();
                boolQuery.add(previousQuery, BooleanClause.Occur.SHOULD);
                boolQuery.add(q, BooleanClause.Occur.SHOULD);
            }

        }
        if (boolQuery != null) {
            return boolQuery.build();
        } else {
            return previousQuery;
        }
    }

    @Override
    public org.apache.lucene.search.Query visitQuoted(QQuoted node, Void data) {
        try {
            return matchesAnyField(field -> util.handleQuotedTerm(field, node));
        } catch (ParseException e) {
            // Parse errors are rethrown as WebCenterRemoteException, which the visit signatures
            // allow without a throws clause.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public org.apache.lucene.search.Query visitTerm(QTerms node, Void data) {
        try {
            return matchesAnyField(field ->  util.handleBareTokenQuery(field, node) );
        } catch (ParseException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public org.apache.lucene.search.Query visitIdTerm(QIdTerm node, Void data) {
        try {
            return util.handleIdTokenQuery("tk_" + this.field + "_id", node.tid);
        } catch (ParseException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public org.apache.lucene.search.Query visitI18nTags(QI18nTags node, Void data) {
        // Each language tag becomes an exact term on languageTagKey, and the TermsQuery matches
        // documents carrying any of them.
        List<Term> terms = Arrays.asList(node.tags).stream().map(tag -> new Term(this.languageTagKey, tag)).collect(Collectors.toList());
        return new TermsQuery(terms);
    }

    private interface QueryAnyOfFieldsCallback {
        org.apache.lucene.search.Query query(String fieldName) throws ParseException;
    }

    /**
     * Exposes QueryParserBase's query builders and its leading-wildcard and default-operator
     * settings without ever parsing a query string.
     */
    private class QueryParserUtil extends QueryParserBase {
        //this util class never parses query strings itself, so these are no-ops
        @Override
        public void ReInit(CharStream stream) {
        }

        @Override
        public org.apache.lucene.search.Query TopLevelQuery(String field) throws ParseException {
            return null;
        }

        public Query handleBareTokenQuery(String qfield, QTerms term) throws ParseException {
            Query q;

            // prefix ends up true only when the first non-"~" wildcard is "*" and no plain text or
            // "~" follows it; "~" never sets wildcard, so it is handled in the fuzzy branch below.
            boolean prefix = false;
            boolean wildcard = false;
            for (QTerms.TermPattern termPattern : term.pattern) {
                if (termPattern.isWildcard && !"~".equals(termPattern.text)) {
                    if (!wildcard && "*".equals(termPattern.text)) {
                        prefix = true;
                    }
                    wildcard = true;
                } else {
                    prefix = false;
                }
            }

            if (prefix) {
                String text = "";
                // The trailing "*" is dropped, so patterns "Foo" and "*" give a prefix query for
                // "foo".
                for (int i = 0; i < term.pattern.length - 1; i++) {
                    text = text + UnicodeNormalizer.normalize(term.pattern[i].text.toLowerCase(), true);
                }

                q = getPrefixQuery(qfield, text);
            } else if (wildcard) {
                // Other wildcard patterns, such as a "*" before more text, use the node's string
                // form, normalized but not lower-cased here; the wildcard builder rejects a
                // leading wildcard unless setAllowLeadingWildcard enabled it.
                q = util.getWildcardQuery(qfield, UnicodeNormalizer.normalize(term.toString(), true));
            } else {
                // check if there is a ~ in the query and if the text behind the ~ is just a slop
                // if only digits and dots follow the ~ assume it's a real slop, otherwise assume it shouldn't be used as fuzzy
                int lastFuzzyChar = -1;
                boolean fuzzy = false;
                // Starts at 1 so a leading "~" is never a fuzzy marker; each later "~" turns fuzzy
                // back on and records its position, and any following text other than digits and
                // dots turns it off.
                for (int i = 1; i < term.pattern.length; i++) {
                    if (term.pattern[i].isWildcard) {
                        lastFuzzyChar = i;
                        fuzzy = true;
                    } else if (fuzzy) {
                        String text = term.pattern[i].text;
                        if (! text.matches("^[0-9.]*$")) {
                            fuzzy = false;
                        }
                    }
                }

                // take the part in the query before any wildcards ~ *
                String text = "";
                // With fuzzy set, only the parts before the last "~" form the term; otherwise
                // every part is joined, "~" included.
                for (int i = 0; i < (fuzzy ? lastFuzzyChar : term.pattern.length); i++) {
                    text = text + UnicodeNormalizer.normalize(term.pattern[i].text.toLowerCase(), true);
                }
                if (fuzzy) {
                    // take the part behind the last ~ and use it as the slop
                    String fuzzySlopStr = "";
                    for (int i = lastFuzzyChar + 1; i < term.pattern.length; i++) {
                        fuzzySlopStr = fuzzySlopStr + term.pattern[i].text.toLowerCase();
                    }
                    try {
                        // Examples: "roam~0.7" gives a fuzzy query with 0.7, "roam~" uses 0.5, and
                        // "roam~2" or "roam~1.2.3" fail the range check or the parse and fall back
                        // to a field query on "roam".
                        float fms = fuzzySlopStr.length() > 0 ? Float.valueOf(fuzzySlopStr) : 0.5f;
                        if (fms < 0 || fms >= 1f) { throw new NumberFormatException(); }

                        q = getFuzzyQuery(qfield, text, fms); // part behind the ~ is just a number within allowed range so it can be used as fuzzy factor
                    } catch (NumberFormatException e) {
                        // part behind the ~ is not a number within allowed range so just perform fieldQuery
                        q = getFieldQuery(qfield, text, false);
                    }
                } else {
                    q = getFieldQuery(qfield, text, false);
                }
            }
            return q;
        }

        public Query handleIdTokenQuery(String qIdfield, String tid) throws ParseException {
            // The id goes to the analyzer unchanged, without lower-casing or normalization.
            return getFieldQuery(qIdfield, tid, false);
        }

        public org.apache.lucene.search.Query handleQuotedTerm(String qfield, QQuoted quoted) throws ParseException {
            // The lower-cased, normalized and trimmed text is analyzed into a phrase query that
            // uses the node's slop.
            return getFieldQuery(qfield, UnicodeNormalizer.normalize(quoted.text.toLowerCase(), true).trim(), quoted.slop);
        }
    }

    public void setAllowLeadingWildcard(boolean allowLeadingWildcard) {
        this.util.setAllowLeadingWildcard(allowLeadingWildcard);
    }

    public boolean getAllowLeadingWildcard() {
        return this.util.getAllowLeadingWildcard();
    }

    public void setDefaultOperator(QueryParser.Operator op) {
        // This operator joins the clauses getFieldQuery builds when the analyzer splits text into
        // several tokens.
        this.util.setDefaultOperator(op);
    }

    public QueryParser.Operator getDefaultOperator() {
        return util.getDefaultOperator();
    }
}
