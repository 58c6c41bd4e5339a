/*
 * Compares two named configurations: name and description differences are recorded under the keys
 * in fields, and linked entity types are compared as a nested list. typeDifferences is created
 * once per instance under the TYPES key. Each compareTypes call passes a pair of entity-type
 * entries to ComparisonUtils.addDoubleListDifference, together with a
 * NamedConfigurationLinkMapComparison constructor for the pair and a label taken from the entity
 * type's name.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.NamedConfigurationComparator;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.utils.ComparisonUtils;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class NamedConfigurationComparison extends ConfigWithSubListsComparison<NamedConfiguration> implements NamedConfigurationComparator {
    public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
            "NAME",
            "DESCRIPTION"
    });

    /**
     * Built during construction from an empty list; every compareTypes call adds to this same
     * collection.
     */
    private final DifferenceCollection typeDifferences
            = createListCollection("TYPES", Collections.emptyList());

    public NamedConfigurationComparison(NamedConfiguration source, NamedConfiguration target) {
        super(source, target);
    }

    @Override
    public void handleNameDifference(NamedConfiguration object1, NamedConfiguration object2) {
        addDifference("NAME", NamedConfiguration::getName);
    }

    @Override
    public void handleDescriptionDifference(NamedConfiguration object1, NamedConfiguration object2) {
        addDifference("DESCRIPTION", NamedConfiguration::getDescription);
    }

    @Override
    public void compareTypes(Optional<Map.Entry<EntityType, Set<NamedConfigurationLink>>> obj1,
                             Optional<Map.Entry<EntityType, Set<NamedConfigurationLink>>> obj2)
    {
        // Either Optional may be empty when an entity type appears on only one side; the label
        // lambda reads name() from the entry's EntityType key.
        ComparisonUtils.addDoubleListDifference(typeDifferences,
                obj1, obj2, NamedConfigurationLinkMapComparison::new,
                p -> p.getKey().name());
    }
}
