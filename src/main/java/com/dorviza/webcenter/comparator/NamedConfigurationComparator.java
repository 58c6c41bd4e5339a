/*
 * Compares two named configurations, calling an implementor-supplied handler for each name or
 * description mismatch. It then groups each side's links by entity type and hands both groupings
 * to CollectionUtils.compareCollections, which routes them to compareTypes.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.graph.EntityType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public interface NamedConfigurationComparator extends ConfigurationComparator<NamedConfiguration> {

    abstract void handleNameDifference(NamedConfiguration obj1, NamedConfiguration obj2);

    abstract void handleDescriptionDifference(NamedConfiguration obj1, NamedConfiguration obj2);

    @Override
    default void compare(NamedConfiguration obj1, NamedConfiguration obj2) {
        if (!Objects.equals(obj1.getName(), obj2.getName())) {
            handleNameDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) {
            handleDescriptionDifference(obj1, obj2);
        }

        // Holds the union of both sides' types, so a type on only one side still gets a key in
        // both maps; e.g. types {A} and {A, B} give keys A and B in each map.
        Set<EntityType> commonTypes = new HashSet<>();
        commonTypes.addAll(obj1.getNamedConfigurationTypes());
        commonTypes.addAll(obj2.getNamedConfigurationTypes());

        Map<EntityType, Set<NamedConfigurationLink>> obj1Map = new HashMap<>();
        Map<EntityType, Set<NamedConfigurationLink>> obj2Map = new HashMap<>();

        for (EntityType type : commonTypes) {
            Set<NamedConfigurationLink> obj1set = obj1.getNamedConfigurationLinks().getValues(type);
            Set<NamedConfigurationLink> obj2set = obj2.getNamedConfigurationLinks().getValues(type);

            // A null result from getValues is replaced by an empty set, so neither map holds a
            // null value.
            obj1Map.put(type, obj1set == null ? Collections.emptySet() : obj1set);
            obj2Map.put(type, obj2set == null ? Collections.emptySet() : obj2set);
        }

        // Entries are keyed by the enum constant's name, and compareTypes receives each side
        // wrapped in an Optional.
        CollectionUtils.compareCollections(obj1Map.entrySet(), obj2Map.entrySet(), entry -> entry.getKey().name(), this::compareTypes);
    }

    void compareTypes(Optional<Map.Entry<EntityType, Set<NamedConfigurationLink>>> opt1, Optional<Map.Entry<EntityType, Set<NamedConfigurationLink>>> opt2);

}
