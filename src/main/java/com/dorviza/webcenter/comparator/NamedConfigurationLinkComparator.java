/*
 * Compares two named-configuration links on target ID, document inclusion and exclusion, calling
 * the matching abstract handler for each mismatch. Each check is independent, so one call can fire
 * up to three handlers.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.configuration.NamedConfigurationFeature;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;

import java.util.Objects;

public interface NamedConfigurationLinkComparator extends ConfigurationComparator<NamedConfigurationLink> {

    abstract void handleTargetDifference(NamedConfigurationLink obj1, NamedConfigurationLink obj2);
    abstract void handleIncludeDocDifference(NamedConfigurationLink obj1, NamedConfigurationLink obj2);
    abstract void handleExclusionDifference(NamedConfigurationLink obj1, NamedConfigurationLink obj2);

    @Override
    default void compare(NamedConfigurationLink obj1, NamedConfigurationLink obj2) {

        // Targets are compared null-safely; of the features, INCLUDE_DOCUMENTS and EXCLUSION are
        // checked.
        if (!Objects.equals(obj1.getTargetID(), obj2.getTargetID())) {
            handleTargetDifference(obj1, obj2);
        }
        // Only the presence of INCLUDE_DOCUMENTS on each side matters here; other features are not
        // compared.
        if (obj1.hasFeature(NamedConfigurationFeature.INCLUDE_DOCUMENTS) != obj2.hasFeature(NamedConfigurationFeature.INCLUDE_DOCUMENTS)){
            handleIncludeDocDifference(obj1, obj2);
        }
        // Exclusion is read through isExclusion rather than a feature lookup.
        if (obj1.isExclusion() != obj2.isExclusion()) {
            handleExclusionDifference(obj1, obj2);
        }

    }

}
