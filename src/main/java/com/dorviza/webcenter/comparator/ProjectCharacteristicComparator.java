/*
 * Supplies a default compare that checks six properties in order and calls one handler per
 * differing property; the four reference properties are compared by their IDs, not by the objects
 * they identify.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.ProjectCharacteristic;

import java.util.Objects;

/**
 * Compares two project characteristics by name, description, characteristic, project, customer
 * and sales person, and reports each differing property through its own handler.
 */
public interface ProjectCharacteristicComparator extends ConfigurationComparator<ProjectCharacteristic>
{
    /**
     * Neither argument may be null, because the first getter call would throw before any handler
     * runs.
     */
    @Override
    default void compare(ProjectCharacteristic obj1, ProjectCharacteristic obj2)
    {
        if (!Objects.equals(obj1.getName(), obj2.getName())) {
            handleNameDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) {
            handleDescriptionDifference(obj1, obj2);
        }
        // Comparison is by ID alone, and the handler is named after the characteristic rather than
        // the ID.
        if (!Objects.equals(obj1.getCharacteristicID(), obj2.getCharacteristicID())) {
            handleCharacteristicDifference(obj1, obj2);
        }
        // Project, customer and sales person follow the same ID-based rule: Objects.equals lets a
        // missing ID on both sides pass, while a missing ID on one side only is reported.
        if (!Objects.equals(obj1.getProjectID(), obj2.getProjectID())) {
            handleProjectDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getCustomerID(), obj2.getCustomerID())) {
            handleCustomerDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getSalespersonID(), obj2.getSalespersonID())) {
            handleSalesPersonDifference(obj1, obj2);
        }
    }

    void handleNameDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2);

    void handleDescriptionDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2);

    void handleCharacteristicDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2);

    void handleProjectDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2);

    void handleCustomerDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2);

    void handleSalesPersonDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2);
}
