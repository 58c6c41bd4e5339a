/*
 * Event bus watcher, run as a stateless bean with bean-managed transactions, that reacts to three
 * events: a user joining a group, a user being reactivated, and flexible admin rights appearing on
 * a group. Each path funnels into checkPMLicencesExceeded, which counts admin PM users against the
 * counted license total.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.eventbus.event.group.GroupFlexibleAdminRightChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserReactivatedEvent;
import com.dorviza.webcenter.exceptions.LicenseErrorTags;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.inttune.LicenseCache;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Listens to events concerning user permissions (adding to groups, reactivating users, granting flexible admin
 * rights) and throws a NoLicenseException if the number of Admin PM licenses is exceeded
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@SuppressWarnings({"checkstyle:MagicNumber", "checkstyle:JavaNCSS"})
public class AdminPMLicenseListener extends EventBusWatcherSpecificEvents
{

    @Override
    public void onGroupUserMemberAddedEvent(GroupUserMemberAdded event)
    {
        checkPMLicencesExceeded();
    }

    @Override
    public void onUserReactivatedEvent(UserReactivatedEvent event)
    {
        checkPMLicencesExceeded();
    }

    @Override
    public void onGroupFlexibleAdminRightChanged(final GroupFlexibleAdminRightChangedEvent event)
    {
        // Checks only the transition where checkForValue fails for the old rights and holds for
        // the new ones. A group that already had rights and gets more, or loses them, is not
        // checked.
        boolean flexAdminRightsAdded = !CollectionUtils.checkForValue(event.getOldRights())
            && CollectionUtils.checkForValue(event.getNewRights());
        if (flexAdminRightsAdded)
        {
            checkPMLicencesExceeded();
        }
    }

    private void checkPMLicencesExceeded()
    {
        // Without counted licenses no limit applies and the database is not queried.
        if (LicenseMgr.hasCountedLicenses())
        {
            EjbSetup.withContextNoReturn(ctx ->
            {
                final int availableLicenses = LicenseCache.getInstance().getNumberCountedLicenses(1);
                // The test is strictly greater. With 5 licenses, 5 admin PM users pass, and a
                // sixth makes the call throw NoLicenseException parameterized with the 5
                // available.
                if (UserDB.countNrAdminPMUsers(ctx) > availableLicenses)
                {
                    throw new NoLicenseException(
                        LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_ADMINPM.parameterize(availableLicenses));
                }
            });
        }
    }

}
