/*
 * Holds a fixed list of (type source, value source) pairs that a generator definition may not
 * combine; every pair not listed is allowed. The eight entries are four pairs listed in both
 * orders, each joining a PROJECT_ reference source with a DOCUMENT_ reference source, so pairs
 * from the same side stay allowed.
 */
package com.dorviza.webcenter.contentmapping.generators;

import com.dorviza.webcenter.contentmapping.valueloaders.SourceType;

import java.util.HashSet;
import java.util.Set;

public class SourceTypeValidator {

    private static final Set<Pair> disallowedCombinations = new HashSet<>();

    static {
        addDisallowed(SourceType.PROJECT_DOCUMENT_REFERENCE_ATTRIBUTE, SourceType.DOCUMENT_DOCUMENT_REFERENCE_ATTRIBUTE);
        addDisallowed(SourceType.PROJECT_DOCUMENT_REFERENCE_ATTRIBUTE, SourceType.DOCUMENT_REFERENCE_PROPERTY);
        addDisallowed(SourceType.DOCUMENT_DOCUMENT_REFERENCE_ATTRIBUTE, SourceType.PROJECT_DOCUMENT_REFERENCE_ATTRIBUTE);
        addDisallowed(SourceType.DOCUMENT_DOCUMENT_REFERENCE_ATTRIBUTE, SourceType.PROJECT_REFERENCE_PROPERTY);
        addDisallowed(SourceType.PROJECT_REFERENCE_PROPERTY, SourceType.DOCUMENT_DOCUMENT_REFERENCE_ATTRIBUTE);
        addDisallowed(SourceType.PROJECT_REFERENCE_PROPERTY, SourceType.DOCUMENT_REFERENCE_PROPERTY);
        addDisallowed(SourceType.DOCUMENT_REFERENCE_PROPERTY, SourceType.PROJECT_DOCUMENT_REFERENCE_ATTRIBUTE);
        addDisallowed(SourceType.DOCUMENT_REFERENCE_PROPERTY, SourceType.PROJECT_REFERENCE_PROPERTY);
    }

    private static void addDisallowed(SourceType type, SourceType value) {
        disallowedCombinations.add(new Pair(type, value));
    }

    /**
     * Example: (PROJECT_REFERENCE_PROPERTY, DOCUMENT_REFERENCE_PROPERTY) is listed and returns
     * false; (PROJECT_REFERENCE_PROPERTY, PROJECT_DOCUMENT_REFERENCE_ATTRIBUTE) is not and returns
     * true.
     */
    public static boolean isCombinationAllowed(SourceType type, SourceType value) {
        return !disallowedCombinations.contains(new Pair(type, value));
    }

    /**
     * A record, so a freshly built Pair equals the stored one by its components, which the HashSet
     * lookup relies on.
     */
    private record Pair(
            SourceType type,
            SourceType value
    ) {
    }
}
