/*
 * Extends the generic general preferences comparison with three more settings: the site host URL,
 * the internal site host URL and the trusted domains. Each is recorded under its own key, and all
 * three keys are added to the difference collection.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.GeneralPreferencesComparator;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;

public class GeneralPreferencesComparison extends GenericGeneralPreferencesComparison implements GeneralPreferencesComparator {

    /**
     * This is the parent's field list followed by the three extra keys, copied into an immutable
     * list. GlobalPreferencesComparison builds its general section from
     * GenericGeneralPreferencesComparison instead, so these three keys are not part of that
     * section.
     */
    public static final Collection<String> fields = ImmutableList
            .copyOf(Iterables.concat(GenericGeneralPreferencesComparison.fields, Lists.newArrayList("SITE_HOST_URL", "SITE_HOST_URL_INTERNAL", "TRUSTED_DOMAINS")));

    public GeneralPreferencesComparison(final ProfileDefault source, final ProfileDefault target) {
        super(source, target);
    }

    @Override
    protected DifferenceCollection createDifferences() {
        // The parent's collection is built first, then the combined list is added to it.
        final DifferenceCollection coll = super.createDifferences();
        coll.addFields(fields);
        return coll;
    }

    @Override
    public void handleSiteHostURLDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("SITE_HOST_URL", obj1.getSiteHostURL(), obj2.getSiteHostURL());
    }

    @Override
    public void handleSiteHostInternalURLDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("SITE_HOST_URL_INTERNAL", obj1.getSiteHostInternalURL(), obj2.getSiteHostInternalURL());
    }

    @Override
    public void handleTrustedDomainsDifference(ProfileDefault object1, ProfileDefault object2) {
        // Trusted domains are compared as whatever value getTrustedDomains returns, with no
        // normalisation.
        this.addDifference("TRUSTED_DOMAINS", object1.getTrustedDomains(), object2.getTrustedDomains());
    }
}
