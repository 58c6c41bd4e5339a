/*
 * Compares a local and a remote resolved entity graph and gathers what differs into one
 * ComparisonResult. compareDifferences goes through every entity type found in either graph's map.
 * It keeps only named, root, comparable types whose handler has a comparator, and lets each
 * handler's comparison report differences through a shared ComparisonContext that wraps both
 * graphs as in-memory models. Named configurations also contribute exclusion targets that exist
 * locally but not remotely. After that pass, context differences, the local graph's failed lookups
 * and its list warnings are merged in; compare wraps the whole run in a GSONObject that serializes
 * on demand.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.enums.WarningType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.InMemoryModel;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.gson.GSONObject;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.migration.compare.data.ComparisonContext;
import com.dorviza.webcenter.migration.compare.data.ComparisonResult;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.DifferenceObjectType;
import com.dorviza.webcenter.migration.compare.interfaces.ICompareDifferences;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ResolvedGraphComparator {

    /**
     * The class holds only static members, so no instance is ever created.
     */
    private ResolvedGraphComparator() {
    };

    /**
     * These types are skipped as comparison roots and also when failed lookups are reported.
     */
    public static final Set<EntityType> nonComparableTypes = Collections
                    .unmodifiableSet(Sets.newHashSet(EntityType.ATTRIBUTE_UNIT, EntityType.FILE_POINTER));

    /**
     * @param graph
     * @return A list of root references.
     */
    public static List<EntityReference> getRootReferences(ResolvedEntityGraph graph) {
        // Each node that passes the root test becomes a new reference that keeps only its key and
        // type, with null as the third argument; the list follows the order of the graph's node
        // stream.
        return graph.graph().nodes().filter(ResolvedGraphComparator::isRootReference)
                        .map(r -> new EntityReference(r.getKey(), r.getType(), null)).collect(Collectors.toList());
    }

    private static boolean isRootReference(EntityReference reference) {
        return isRootReference(reference.getType());
    }

    /**
     * The exclusion check comes last, so ATTRIBUTE_UNIT and FILE_POINTER never pass, whatever
     * their named and root flags say.
     */
    public static boolean isRootReference(EntityType type) {
        return type.isNamedType() && type.isRootType() && !nonComparableTypes.contains(type);
    }

    public static ComparisonResult compareDifferences(ResolvedEntityGraph local, ResolvedEntityGraph remote,
                    boolean debugBinaryCompare) {
        Map<EntityType, List<Object>> localMap = local.map();
        Map<EntityType, List<Object>> remoteMap = remote.map();
        // The context carries both graphs as models and collects differences found during the
        // per-type comparisons; those are merged into the result after the loop.
        ComparisonContext context = new ComparisonContext(new InMemoryModel(local), new InMemoryModel(remote));
        context.setDebug(debugBinaryCompare);
        // The union of both key sets lets a type that exists on only one side still be compared,
        // against an empty list.
        Set<EntityType> keys = new HashSet<>(localMap.keySet());
        keys.addAll(remoteMap.keySet());
        ComparisonResult differences = new ComparisonResult();

        for (EntityType type : keys) {
            if (!isRootReference(type)) {
                continue;
            }

            EntityTypeHandler<?> handler = EntityTypes.getHandler(type);
            if (!handler.hasComparator()) {
                continue;
            }
            // computeIfAbsent gives the handler two non-null lists, putting an empty list into the
            // map returned by map() for the side that lacks the type.
            List<Object> localList = localMap.computeIfAbsent(type, k -> new ArrayList<>());
            List<Object> remoteList = remoteMap.computeIfAbsent(type, k -> new ArrayList<>());

            ICompareDifferences diff = handler.getObjectComparison(localList, remoteList);
            // configure is called before getDifferences so that the comparison works with the
            // shared context and can record into it.
            diff.configure(context);
            differences.add(handler.type(), diff.getDifferences());
            // Only local named configurations are scanned, so a configuration that exists only
            // remotely adds no blocked boundaries.
            if (type == EntityType.NAMED_CONFIGURATION) {
                // Cast to NamedConfiguration and add any blocked/missing boundaries to the result.
                localList.forEach(o -> EntityTypes.namedConfiguration.cast(o)
                                .ifPresent(nc -> logMissingBoundaries(nc, local, remote, differences)));
            }
        }
        // Add all context differences to the result.
        differences.addAll(context.getDifferences());
        // Failed lookups are taken from the local graph only, and each one is filed under the type
        // of its target.
        for (FailedLookup failure : local.getFailedLookups()) {
            // don't handle ignored.
            if (nonComparableTypes.contains(failure.getTarget().getType())) {
                continue;
            }
            // The lambda supplies a List-type collection tagged with the target's entity type for
            // the case where the result holds no collection for that type yet.
            DifferenceCollection collection = differences.getCollection(failure.getTarget().getType(), type -> {
                DifferenceCollection newCollection = new DifferenceCollection(DifferenceObjectType.List);
                newCollection.setEntityType(type);
                return newCollection;
            });
            collection.addFailedLookup(failure);
        }

        // List warnings are read from the local graph only and are stored after all other
        // differences.
        handleListWarnings(local, differences);

        return differences;
    }

    /**
     * Takes the list warnings of the graph, drops the impacted-list warnings of lists whose list manager is missing,
     * and stores both maps in the result.
     * 
     * @param graph to read the warnings from.
     * @param differences to store the warnings in.
     */
    private static void handleListWarnings(ResolvedEntityGraph graph, ComparisonResult differences) {

        // The warnings map may be null, which the check below allows for; the impacted map is
        // keyed by the string key of a list manager.
        Map<WarningType.ListWarningType, Set<EntityReference>> unimportableLists = graph.getListWarningsMap();
        Map<String, Set<EntityReference>> impactedListMap = graph.getImpactedListWarningsMap();
        // if no list manager is found, remove all list warnings relating to that list manager
        if (CollectionUtils.checkForValue(impactedListMap) && unimportableLists != null
                        && unimportableLists.containsKey(WarningType.ListWarningType.MISSING_LIST_MANAGER)) {
            Set<EntityReference> missingListManagers =
                            unimportableLists.get(WarningType.ListWarningType.MISSING_LIST_MANAGER);
            // Each missing list manager drops its own entry from the impacted map; for example, a
            // missing manager with key "X" removes the "X" entry, so only managers that were found
            // keep impacted-list warnings.
            missingListManagers.forEach(list -> {
                Set set = impactedListMap.remove(list.getKey());
            });
        }

        // Both maps are stored as they stand, including when one is null or nothing was removed.
        differences.setListWarnings(unimportableLists);
        differences.setImpactedListWarningsMap(impactedListMap);
    }

    /**
     * Looks up each exclusion link's target ID, under its entity type, in both graphs and records
     * it as a blocked boundary only when the target is present locally and absent remotely;
     * non-exclusion links and targets missing locally add nothing.
     */
    private static void logMissingBoundaries(NamedConfiguration nc, ResolvedEntityGraph local,
                    ResolvedEntityGraph remote, ComparisonResult result) {
        for (Map.Entry<EntityType, Set<NamedConfigurationLink>> entry : nc.getNamedConfigurationLinks()
                        .entrySet()) {
            for (NamedConfigurationLink link : entry.getValue()) {
                if (link.isExclusion()) {
                    Optional<EntityReference> localReference =
                                    local.graph().getNodeByKey(entry.getKey(), link.getTargetID());
                    Optional<EntityReference> remoteReference =
                                    remote.graph().getNodeByKey(entry.getKey(), link.getTargetID());
                    if (localReference.isPresent() && !remoteReference.isPresent()) {
                        result.addBlockedBoundary(localReference.get());
                    }
                }
            }
        }
    }

    /**
     * Nothing is computed when the object is created; every toJSON call runs a full comparison of
     * the two captured graphs with debug off and serializes the result with the shared Gson
     * instance.
     */
    public static GSONObject compare(final ResolvedEntityGraph local, final ResolvedEntityGraph remote) {
        return new GSONObject() {
            @Override
            public String toJSON() {
                return GSONProvider.gson.toJson(compareDifferences(local, remote, false));
            }
        };
    }

}
