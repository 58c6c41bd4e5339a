/*
 * Static helpers for configuration comparisons. They index the project document versions in an
 * EntityGraph, record a difference for a pair of optional list entries that are themselves lists,
 * and pad attribute value lists with placeholder values for attributes that have no value.
 */
package com.dorviza.webcenter.migration.compare.utils;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.data.ResolvedDocumentVersionAttribute;
import com.dorviza.webcenter.graph.data.ResolvedProjectAttribute;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.interfaces.ICompareDifferences;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ComparisonUtils {

    private ComparisonUtils() {}

    /**
     * The document versions that the graph's projects hold (their PROJECT_DOC edges), as version ids
     * by project id: the project documents the system side of a comparison indexes too.
     */
    public static Map<String, Set<String>> collectProjectDocsToIndexInSystem(EntityGraph graph) {
        Map<String, Set<String>> projectDocs = new HashMap<>();
        // Each version adds its id under every project that reaches it by a PROJECT_DOC edge. A
        // version shared by two projects therefore appears in both sets, and a version with no
        // such edge appears nowhere.
        graph.nodes(EntityType.DOCUMENT_VERSION).forEach(version -> graph.incomingWithEdge(version, EdgeType.PROJECT_DOC)
                .forEach(project -> projectDocs.computeIfAbsent(project.getId(), id -> new HashSet<>()).add(version.getId())));
        return projectDocs;
    }

    /**
     * Like ConfigComparison.addListDifference, for entries that are lists themselves: when both
     * sides are present, the inner list comparison is added if it holds anything but equal names,
     * else the entry counts as equal. One side only gives a local or remote entry.
     */
    public static <U> void addDoubleListDifference(DifferenceCollection coll, Optional<U> optSource, Optional<U> optTarget,
            BiFunction<U, U, ? extends ICompareDifferences> comparisonConstructor, Function<U, String> nameFunction) {
        // The final else reads the source without checking it, so at least one of the two sides
        // must be present.
        if (optSource.isPresent() && optTarget.isPresent()) {
            final DifferenceCollection inner = comparisonConstructor.apply(optSource.get(), optTarget.get()).getDifferences();
            if (inner.hasNonEqualResults()) {
                coll.addDifference(inner);
            } else {
                coll.addEqual(nameFunction.apply(optSource.get()));
            }
        } else if (optTarget.isPresent()) {
            coll.addRemote(nameFunction.apply(optTarget.get()));
        } else {
            coll.addLocal(nameFunction.apply(optSource.get()));
        }
    }

    /**
     * For each attribute whose ID has no entry in attributeValues, appends a new value of the
     * class that makeObject picks for type, carrying only that ID. For example, values for A with
     * attributes A and B add one placeholder, for B. attributeValues must accept add, and the
     * chosen class must fit T because the cast is unchecked.
     */
    public static <T extends BaseAttrValue, U extends BaseObject> void populateGhostAttributes(Collection<T> attributeValues, Collection<U> attributes, int type ) {
        if (!CollectionUtils.checkForValue(attributes)) {
            return;
        }
        // The IDs are collected once into a set for constant-time lookups. Placeholders added
        // below are not put into this set, so an attribute listed twice gets two placeholders.
        Set<String> attributeIDs = attributeValues.stream().map(BaseAttrValue::getAttributeID).collect(Collectors.toSet());
        for (U attr : attributes) {
            String attributeID = getAttributeID(attr);
            if (!attributeIDs.contains(attributeID)) {
                @SuppressWarnings("unchecked")
                T ghostAttr = (T) makeObject(type);
                ghostAttr.setAttributeIDUnchecked(attributeID);
                attributeValues.add( ghostAttr );
            }
        }
    }

    private static <U extends BaseObject> String getAttributeID(U attr) {
        // Task type specifications are matched by their specification ID, and every other object
        // by its object ID.
        if ( attr instanceof WcTaskTypeSpecification ) {
            return ((WcTaskTypeSpecification)attr).getSpecificationID();
        }
        return attr.getObjectID();
    }

    private static BaseAttrValue makeObject( int type) {
        // 0 creates a ResolvedProjectAttribute, 1 a ResolvedDocumentVersionAttribute, 2 a
        // ProjectWcTaskSpecification, and any other value a plain BaseAttrValue.
        switch ( type ) {
            case 0:
                return new ResolvedProjectAttribute();
            case 1:
                return new ResolvedDocumentVersionAttribute();
            case 2:
                return new ProjectWcTaskSpecification();
            default:
                return new BaseAttrValue();
        }
    }
}
