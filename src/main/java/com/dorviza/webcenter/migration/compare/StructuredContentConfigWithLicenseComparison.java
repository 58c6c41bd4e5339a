/*
 * Compares two resolved structured content configurations in two steps: compare checks the license
 * flag itself, then builds a nested StructuredContentComparison over the same two objects and
 * merges its differences into this one. createDifferences registers the nested comparison's field
 * names together with the license field, so the result knows every field either step can report.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.DifferenceLevel;
import com.dorviza.webcenter.structuredcontent.ResolvedStructuredContentConfig;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Structured content configuration of the global preferences: the settings, as
 * StructuredContentComparison compares them, and the license of each side. As for the PCM
 * configuration, a license mismatch is blocking.
 */
public class StructuredContentConfigWithLicenseComparison extends ConfigComparison<ResolvedStructuredContentConfig> {

    /**
     * The settings fields come first and HAS_SCM_LICENSE is appended last; createDifferences
     * registers this combined list.
     */
    public static final Collection<String> fields = ImmutableList.<String>builder()
            .add(StructuredContentComparison.fields).add("HAS_SCM_LICENSE").build();

    public StructuredContentConfigWithLicenseComparison(ResolvedStructuredContentConfig source, ResolvedStructuredContentConfig target) {
        super(source, target);
    }

    @Override
    protected DifferenceCollection createDifferences() {
        DifferenceCollection coll = super.createDifferences();
        coll.addFields(fields);
        return coll;
    }

    @Override
    public void compare(ResolvedStructuredContentConfig obj1, ResolvedStructuredContentConfig obj2) {
        if (obj1.hasScmLicense() != obj2.hasScmLicense()) {
            addDifference("HAS_SCM_LICENSE", obj1.hasScmLicense(), obj2.hasScmLicense()).withLevel(DifferenceLevel.BLOCKING);
        }
        StructuredContentComparison settings = new StructuredContentComparison(obj1, obj2);
        // The nested comparison receives this comparison's inherited context before its
        // differences are merged in the next step.
        settings.configure(context);
        addDifferences(settings);
    }
}
