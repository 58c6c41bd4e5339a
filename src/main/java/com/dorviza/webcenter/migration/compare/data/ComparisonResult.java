/*
 * Gathers comparison output as one DifferenceCollection per EntityType, merged as results arrive.
 * Boundary and list-warning sets and maps are attached alongside it, mostly as whole values.
 * Collections from several comparisons, or from another ComparisonResult, fold into the same
 * per-type entry.
 */
package com.dorviza.webcenter.migration.compare.data;

import com.dorviza.webcenter.enums.WarningType;
import com.dorviza.webcenter.graph.CustomListWarning;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ComparisonResult {

    /**
     * The EnumMap keeps at most one collection per entity type and iterates them in enum order.
     */
    private Map<EntityType, DifferenceCollection> results = new EnumMap<>(EntityType.class);

    private Set<EntityReference> blockedBoundaries;
    private Map<String, Set<EntityReference>> impactedListWarningsMap;
    private Map<WarningType.ListWarningType, Set<EntityReference>> listWarningsMap;
    private Set<CustomListWarning> customListDatabaseBlockings;

    public void add(EntityType type, DifferenceCollection results) {
        add(type, results, true);
    }

    /**
     * The first call for a type creates an empty collection that copies the incoming one's type,
     * key and fields, with the entity type set to the map key. Later calls reuse that collection,
     * so those values come from the first arrival only. The incoming entries are then merged by
     * addAll, with includeMissing passed through unchanged.
     */
    public void add(EntityType type, DifferenceCollection results, boolean includeMissing) {
        this.results.computeIfAbsent(type, t-> {
            DifferenceCollection c = new DifferenceCollection(results.getType());
            c.setKey(results.getKey());
            c.setEntityType(t);
            c.addFields(results.getFields());
            return c;
        }).addAll(results, includeMissing);
    }

    public DifferenceCollection getCollection(EntityType entityType, Function<EntityType, ? extends DifferenceCollection> mappingFunction) {
        return results.computeIfAbsent(entityType, mappingFunction);
    }

    public void addAll(ComparisonResult otherResults) {
        for( Map.Entry<EntityType, DifferenceCollection> entry : otherResults.getDifferences().entrySet() ) {
            add(entry.getKey(), entry.getValue());
        }
    }

    public Map<EntityType, DifferenceCollection> getDifferences() {
        return results;
    }

    /**
     * The set is created lazily, so getBlockedBoundaries returns null until the first boundary is
     * added. Duplicate boundaries collapse under EntityReference equality.
     */
    public void addBlockedBoundary( EntityReference boundary ) {
        if( blockedBoundaries == null ) {
            blockedBoundaries = new HashSet<>();
        }
        blockedBoundaries.add(boundary);
    }

    public Set<EntityReference> getBlockedBoundaries() {
        return blockedBoundaries;
    }

    public void setImpactedListWarningsMap(Map<String, Set<EntityReference>> impactedTermIdsMap) {
        this.impactedListWarningsMap = impactedTermIdsMap;
    }

    public Map<String, Set<EntityReference>> getImpactedListWarningsMap() {
        return impactedListWarningsMap;
    }

    public Set<CustomListWarning> getCustomListDatabaseBlockings() {
        return customListDatabaseBlockings;
    }

    public void setCustomListDatabaseBlockings(Set<CustomListWarning> customListBlockings) {
        this.customListDatabaseBlockings = customListBlockings;
    }

    public void setListWarnings( Map<WarningType.ListWarningType, Set<EntityReference>> listWarningsMap ) {
        this.listWarningsMap = listWarningsMap;
    }
}
