/*
 * Adds three field checks to the inherited profile comparison, calling one handler per differing
 * field with both profiles. Only the trusted-domains handler has a default.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.ProfileDefault;

import java.util.Objects;

public interface GeneralPreferencesComparator extends GenericGeneralPreferencesComparator {

    void handleSiteHostURLDifference(ProfileDefault prof1, ProfileDefault prof2);

    void handleSiteHostInternalURLDifference(ProfileDefault prof1, ProfileDefault prof2);

    /** A comparator that does not report the trusted domains leaves this empty. */
    default void handleTrustedDomainsDifference(ProfileDefault prof1, ProfileDefault prof2) {
    }

    @Override
    default void compare(ProfileDefault prof1, ProfileDefault prof2) {
        // Inherited checks run first, so their handlers fire before these three.
        GenericGeneralPreferencesComparator.super.compare(prof1, prof2);

        // Objects.equals treats two nulls as equal; null on just one side counts as a difference.
        if (!Objects.equals(prof1.getSiteHostURL(), prof2.getSiteHostURL())) {
            handleSiteHostURLDifference(prof1, prof2);
        }
        if (!Objects.equals(prof1.getSiteHostInternalURL(), prof2.getSiteHostInternalURL())) {
            handleSiteHostInternalURLDifference(prof1, prof2);
        }
        if (!Objects.equals(prof1.getTrustedDomains(), prof2.getTrustedDomains())) {
            handleTrustedDomainsDifference(prof1, prof2);
        }
    }

}
