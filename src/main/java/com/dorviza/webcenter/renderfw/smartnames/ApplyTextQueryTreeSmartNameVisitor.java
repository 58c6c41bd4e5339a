/*
 * Rewrites a text query holding encoded smart names into query text in which each smart name is
 * replaced by the values it resolves to. Smart names are swapped for a placeholder character, the
 * text is parsed, and this visitor walks the tree. Quoted phrases and terms that hold placeholders
 * are re-encoded with their smart names and resolved through the preloaded resolver. Several
 * results are joined in OR groups, and the cleaned-up tree is printed back to text. The smartNames
 * offsets and the resolver are set for each call before the walk.
 */
package com.dorviza.webcenter.renderfw.smartnames;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.renderfw.queryparser.QTerms.TermPattern;
import com.dorviza.webcenter.renderfw.queryparser.QTreeTransformVisitorBase;
import com.dorviza.webcenter.renderfw.queryparser.translators.QueryCleanupVisitor;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ApplyTextQueryTreeSmartNameVisitor extends QTreeTransformVisitorBase<Void> {

    // Placeholder marking the position of a smart name in the text handed to the query parser
    private static final String smartNameChar = "\u009C";

    /**
     * Offset of each placeholder in the parsed text, paired with the smart name it stands for, in
     * text order; filled before the tree is visited.
     */
    List<Pair<Integer, SmartName>> smartNames;

    private SmartNameResolver preloadedResolver;

    /**
     * Private, so instances come only from the static entry point, which gives each query a fresh
     * instance and its own smartNames list.
     */
    private ApplyTextQueryTreeSmartNameVisitor() {
    }

    public static String resolveSmartnamesInFieldWithLuceneSyntax(SmartNameResolver preloadedResolver,
            SearchFieldFeaturesInfo searchFeatures, String queryStr, SearchField field) {
        return new ApplyTextQueryTreeSmartNameVisitor().resolveSmartnamesInFieldWithLuceneSyntaxImpl(preloadedResolver,
                searchFeatures, queryStr, field);
    }

    public String resolveSmartnamesInFieldWithLuceneSyntaxImpl(SmartNameResolver preloadedResolver,
            SearchFieldFeaturesInfo searchFeatures, String queryStr, SearchField field) {
        this.preloadedResolver = preloadedResolver;

        List<SmartNameStringPart> decodedSmartNameString = SmartNameEncoding.STANDARD.decodeSmartNameString(queryStr);
        StringBuilder queryToParse = new StringBuilder();
        smartNames = new ArrayList<>();
        for (SmartNameStringPart part : decodedSmartNameString) {
            if (part.isTextPart()) {
                // Placeholder characters already in plain text are stripped, so every placeholder
                // left in queryToParse stands for a recorded smart name.
                queryToParse.append(part.getAsText().replace(smartNameChar, ""));
            } else {
                // The offset is taken before the placeholder is appended, so it is the
                // placeholder's own index, later compared with node start and end.
                smartNames.add(new Pair<Integer, SmartName>(queryToParse.length(), part.getAsSmartName()));
                queryToParse.append(smartNameChar);
            }
        }

        Optional<QNode> query = SearchTextQueryLogic.parse(queryToParse.toString(), false, field, searchFeatures, false,
                false);
        if (!query.isPresent()) {
            return "";
        }

        // visit can return null, for example when a quoted phrase resolves to nothing, so the
        // result is wrapped with ofNullable before cleanup.
        query = QueryCleanupVisitor.cleanup(Optional.ofNullable(query.get().visit(this, null)));
        if (!query.isPresent()) {
            return "";
        }

        return query.get().toString();
    }

    private Collection<String> resolveSmartNames(int start, int end, String text) {
        // Keeps names whose offset lies in the half-open range [start, end), in recorded order, so
        // the nth placeholder in text takes the nth name.
        List<SmartName> allSmartNamesInRangeInOrder = smartNames.stream()
                .filter(pair -> pair.getLeft() >= start && pair.getLeft() < end)
                .map(pair -> pair.getRight())
                .collect(Collectors.toList());
        int smartNamesFound = 0;
        int processed = 0;

        int smartNameIdx = text.indexOf(smartNameChar);
        List<SmartNameStringPart> parts = new ArrayList<>();

        // Example: text "a", placeholder, "b", placeholder with names N1, N2 gives parts "a", N1,
        // "b", N2 and a final empty text part.
        while (smartNameIdx != -1) {
            parts.add(SmartNameStringPart.makePlainTextPart(text.substring(processed, smartNameIdx)));
            parts.add(SmartNameStringPart.makeSmartNamePart(allSmartNamesInRangeInOrder.get(smartNamesFound)));
            ++smartNamesFound;
            processed = smartNameIdx + 1;
            smartNameIdx = text.indexOf(smartNameChar, smartNameIdx + 1);
        }
        parts.add(SmartNameStringPart.makePlainTextPart(text.substring(processed)));

        String encodedSmartNameString = SmartNameEncoding.STANDARD.encodeSmartNameString(parts);
        return preloadedResolver.resolveContainingSmartNames(null, encodedSmartNameString);
    }

    @Override
    public QNode visitQuoted(QQuoted node, Void data) {
        Collection<String> resolved = resolveSmartNames(node.start, node.end, node.text);
        // Empty resolved values are dropped; if none are left, returning null removes the phrase
        // from the tree.
        resolved = resolved.stream().filter(v -> v.length() != 0).collect(Collectors.toList());

        if (resolved.size() == 0) {
            return null;
        }

        if (resolved.size() == 1) {
            return new QQuoted(node.start, node.end, resolved.iterator().next());
        }

        // Several values become an OR group of phrases that keep the original start and end.
        return new QBoolGroup(node.start, node.end, QBoolGroup.Operator.OR, resolved.stream()
                .map(s -> new QQuoted(node.start, node.end, s))
                .collect(Collectors.toList()));
    }

    @Override
    public QNode visitTerm(QTerms node, Void data) {
        TermPattern[] oldPattern = node.pattern;
        List<TermPattern>[] newPatterns = new List[oldPattern.length];
        for (int i = 0; i < oldPattern.length; ++i) {
            TermPattern termPattern = oldPattern[i];
            // Wildcard patterns are kept unchanged as their only option.
            if (termPattern.isWildcard) {
                newPatterns[i] = Arrays.asList(termPattern);
            } else {
                Collection<String> resolved = resolveSmartNames(termPattern.start, termPattern.end, termPattern.text);
                newPatterns[i] = resolved.stream().map(t -> {
                    // A resolved value of exactly "*" becomes a wildcard pattern.
                    if ("*".equals(t)) {
                        return new TermPattern(true, t, termPattern.start, termPattern.end);
                    }
                    return new TermPattern(false, t, termPattern.start, termPattern.end);
                }).collect(Collectors.toList());
            }
        }

        // Example: positions resolving to {x, y} and {z} give combinations [x, z] and [y, z], so
        // the group holds two QTerms.
        List<TermPattern[]> combinations = makeCombinations(newPatterns, 0, new TermPattern[0]);
        return new QBoolGroup(node.start, node.end, QBoolGroup.Operator.OR, combinations.stream()
                                              .map(pattern -> new QTerms(node.start, node.end, pattern))
                                              .collect(Collectors.toList()));
    }

    private List<TermPattern[]> makeCombinations(List<TermPattern>[] patterns, int idx, TermPattern[] previous) {
        if (idx < patterns.length) {
            TermPattern[] next = new TermPattern[previous.length + 1];

            for (int i = 0; i < previous.length; i++) {
                next[i] = previous[i];
            }

            List<TermPattern> options = patterns[idx];
            // A position with no options is skipped, so its pattern is left out of every
            // combination.
            if (options.size() == 0) {
                return makeCombinations(patterns, idx + 1, previous);
            } else {
                List<TermPattern[]> newPatterns = new ArrayList<>();
                // The same next array is reused for each option, which is why the leaf copies it
                // before adding it to the result.
                options.stream().forEach(opt -> {
                    next[next.length - 1] = opt;
                    newPatterns.addAll(makeCombinations(patterns, idx + 1, next));
                });
                return newPatterns;
            }
        } else {
            TermPattern[] copy = new TermPattern[previous.length];
            for (int i = 0; i < previous.length; i++) {
                copy[i] = previous[i];
            }

            List<TermPattern[]> list = new ArrayList<>();
            list.add(copy);
            return list;
        }
    }
}
