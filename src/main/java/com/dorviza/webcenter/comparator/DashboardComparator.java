package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedDashboard;
import com.dorviza.webcenter.src.root.CategoryDashboard;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONObject;

/**
 * Interface for comparing Dashboard objects. Extends ConfigurationComparator to inherit the basic comparison
 * functionality.
 */
public interface DashboardComparator extends ConfigurationComparator<Dashboard> {

    /**
     * Compares two Dashboard objects and handles differences. This method overrides the compare method
     * from the ConfigurationComparator interface.
     *
     * @param obj1 The first Dashboard object.
     * @param obj2 The second Dashboard object.
     */
    @Override
    default void compare(Dashboard obj1, Dashboard obj2) {
        // Both arguments must be non-null. Each check below runs whether or not an earlier one
        // fired, so one call can report name, context, configuration and category differences
        // together. Two null names count as equal.
        if (!Objects.equals(obj1.getName(), obj2.getName())) {
            handleNameDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getContext(), obj2.getContext())) {
            handleContextDifference(obj1, obj2);
        }

        String configA = obj1.toComparableString();
        String configB = obj2.toComparableString();
        // A null comparable string is treated as an empty JSON object, so null on one side and
        // "{}" on the other are not reported. The comparison is structural, so key order does not
        // matter. Text that is not a JSON object makes the constructor throw.
        JSONObject configAJson = configA != null ? new JSONObject(configA) : new JSONObject();
        JSONObject configBJson = configB != null ? new JSONObject(configB) : new JSONObject();
        if (!configAJson.similar(configBJson)) {
            // The handler receives the raw strings, which may be null, not the parsed objects.
            handleConfigurationDifference(obj1, obj2, configA, configB);
        }

        Collection<CategoryDashboard> categoryDashboards1 = getCategoryDashboards(obj1);
        Collection<CategoryDashboard> categoryDashboards2 = getCategoryDashboards(obj2);
        CollectionUtils.compareCollections(categoryDashboards1, categoryDashboards2,
                CategoryDashboard::generateMemberKeyForDashboard, this::compareCategory);
    }


    /**
     * Compares two category dashboards matched by their member key; either side may be empty.
     *
     * @param category1 the category dashboard of the first dashboard
     * @param category2 the category dashboard of the second dashboard
     */
    void compareCategory(Optional<CategoryDashboard> category1, Optional<CategoryDashboard> category2);


    /**
     * Anything that is not a resolved dashboard contributes no categories, so the other side's
     * categories have nothing to match against.
     */
    default Collection<CategoryDashboard> getCategoryDashboards(Dashboard source) {
        return EntityTypes.dashboard.castResolved(source)
                .map(ResolvedDashboard::getCategories)
                .orElse(Collections.emptyList());
    }

    /**
     * Handles the difference in name between two Dashboard objects.
     *
     * @param obj1 The first Dashboard object.
     * @param obj2 The second Dashboard object.
     */
    void handleNameDifference(Dashboard obj1, Dashboard obj2);

    /**
     * Handles the difference in context between two Dashboard objects.
     *
     * @param obj1 The first Dashboard object.
     * @param obj2 The second Dashboard object.
     */
    void handleContextDifference(Dashboard obj1, Dashboard obj2);

    /**
     * Handles the difference in configuration between two Dashboard objects.
     *
     * @param obj1    The first Dashboard object.
     * @param obj2    The second Dashboard object.
     * @param configA The configuration value of the first Dashboard object.
     * @param configB The configuration value of the second Dashboard object.
     */
    void handleConfigurationDifference(Dashboard obj1, Dashboard obj2, String configA, String configB);
}
