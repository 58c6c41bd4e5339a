/*
 * Builds the notification settings in the global preferences from two reads: the profile defaults
 * and a filtered list of events from the injected event store. Both are passed to a new
 * NotificationSettings, which is set on the caller's object. A SQLException from either read is
 * rethrown as a WebCenterRemoteException naming the caller's preference type.
 */
package com.dorviza.webcenter.graph.loader.db.preferences;

import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.graph.loader.db.GlobalPreferencesDBLoader;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.root.WcEventDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Loader Class to load notification settings information from DB into a  {@link GlobalPreferences}
 * @see GlobalPreferences
 * @see GlobalPreferencesDBLoader
 *
 */
public class NotificationSettingsDBLoader extends GlobalPreferencesDBLoader {
    /** Refer {@link WcEventDB} type */
    @Inject
    private WcEventDB wcEventDB;

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(GlobalPreferences globalPreferences) {
        try {
            ProfileDefault profileDefaults = new ProfileDefault();
            profileDefaultDB.load(ctx, profileDefaults);
            // The event list is read while this constructor's arguments are evaluated, so its
            // SQLException also reaches the catch below.
            NotificationSettings notificationSettings = new NotificationSettings(profileDefaults, loadGlobalNotificationEvents());
            globalPreferences.setNotifications(notificationSettings);

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                    String.format("Unable to load global preferences of type: %s", globalPreferences.getPreferenceType()));
        }
    }

    /**
     * Asks the event store for events of six fixed type codes, passing true and a flag that is set
     * when no task-management license is present. It then drops the two events whose object IDs
     * equal the listed strings and returns the rest as a new list. Objects.equals lets an event
     * with a null ID pass the filter without throwing.
     */
    private List<WcEvent> loadGlobalNotificationEvents() throws SQLException {
        return wcEventDB.loadEventsByType(ctx,
                Arrays.asList(1, 3, 2, 4, 6, 5),
                true, !TaskManagementLicense.hasTaskManagementLicense()).stream()
                .filter(e -> !Objects.equals(e.getObjectID(), "00001_0000000119") && !Objects.equals(e.getObjectID(), "00001_0000000039"))
                .collect(Collectors.toList());
    }
}
