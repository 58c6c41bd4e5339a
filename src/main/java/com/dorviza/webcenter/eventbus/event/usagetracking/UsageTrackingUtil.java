/*
 * Builds the JSON payloads for usage tracking. Every builder starts from setCommonEventProperties,
 * which writes time, application, product, server, user, and a category and event name looked up
 * from the event ID. getStandardUsageTrackingData then overwrites category and event with the
 * event's own values, and the specific builders add counts, flags or license fields on top. The
 * lookups of logged-in users, user totals and host name catch their failures and log them. They
 * fall back to zero or empty values, so a payload is still produced.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.enums.Events;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskCreatedEvent;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.FontoEditorConcurrentSessionExceededEvent;
import com.dorviza.webcenter.structuredcontent.FontoEditorSessionCreatedEvent;
import com.dorviza.webcenter.util.VersionUtils;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsageTrackingUtil {

    static Logger logger = LogMgr.getLogger(UsageTrackingUtil.class.getName());

    /**
     * Gson's addProperty replaces an existing member with the same name; the later CATEGORY and
     * EVENT calls rely on this to overwrite the derived values.
     */
    private static void addUsageTrackingDataToJson(JsonObject data, UsageTrackingKeys key, String value) {
        data.addProperty(key.toString(), value);
    }

    static String getProductName() {
        // Example: if buildNumber is the unexpanded text ${build.number}, the result ends in "-1"
        // after the replace below.
        String name = String.format("WebCenter %s %s", VersionUtils.webcenterVersion, VersionUtils.buildNumber);
        // replace unresolved build number values with -1
        name = name.replace("${build.number}", "-1");
        // The text not_available in either field is also turned into -1.
        name = name.replace("not_available", "-1");
        return name;
    }

    static String getServer() {
        try {
            // InetAddress.toString gives the host name and the IP literal joined by a slash.
            return InetAddress.getLocalHost().toString();
        } catch (UnknownHostException e) {
            logger.log(Level.SEVERE, "Failed to get server id", e);
            // On failure the SERVER property is still written, as an empty string.
            return "";
        }
    }

    private static String getCategory(String eventId) {
        // Falls back to an empty string when the event ID is unknown or has no entity type.
        return Events.getByID(eventId).flatMap(Events::getEntityType).map(EntityType::getHistoryLabel).orElse("");
    }

    private static String getEventName(String eventId) {
        return WcEvent.getEventName(eventId);
    }

    /**
     * Set the common attributes of any event
     *
     * T       : Event class specific parameter
     * trackingData: Common attributes
     * event   : Event object
     */
    private static <T extends UsageTrackingEvent> void setCommonEventProperties(JsonObject trackingData, T event) {
        // The time is taken when the JSON is built, in epoch milliseconds as a string, not when
        // the event was created.
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.TIME, Long.toString(Instant.now().toEpochMilli()));
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.APPLICATION, "WebCenter");
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.PRODUCT, getProductName());
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.SERVER, getServer());
        // Without an operator the USER key is left out entirely, not written as empty.
        if (event.getOperator() != null) {
            addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.USER, event.getOperator().getUserID());
        } else {
            logger.log(Level.WARNING, "Missing operator for event: {0} ", getEventName(event.getEventId()));
        }
        // getStandardUsageTrackingData and the concurrent-session builder replace these two
        // derived values with the event's own.
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.CATEGORY, getCategory(event.getEventId()));
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.EVENT, getEventName(event.getEventId()));
    }

    /**
     * Common attributes with the event's own category and label
     *
     * T       : Event class specific parameter
     * event   : The event object
     */
    public static <T extends UsageTrackingEvent> JsonObject getStandardUsageTrackingData(T event) {
        // The result holds the common fields, with category and event taken from getCategory and
        // getEventLabel.
        JsonObject trackingData = new JsonObject();
        setCommonEventProperties(trackingData, event);

        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.CATEGORY, event.getCategory());
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.EVENT, event.getEventLabel());
        return trackingData;
    }

    /**
     * Login event - category: Login, event: Log in, ec_i@loggedInUsers
     *
     * event   : Login event
     */
    public static JsonObject getLoginUsageTrackingData(LoginEvent event) {
        JsonObject trackingData = getStandardUsageTrackingData(event);

        int count = 0;
        try {
            // A null list counts as 0; a thrown exception also leaves the count at 0 after
            // logging.
            List<String> usersLoggedIn = AccessControlMgr.getInstance().getUniqueUsersLoggedIn();
            count = usersLoggedIn != null ? usersLoggedIn.size() : 0;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to get session info", e);
        }
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.LOGGEDIN_USERS, Integer.toString(count));

        return trackingData;
    }

    /**
     * User count change event - category, event, ec_i@activeUsers, ec_i@inactiveUsers
     *
     * T       : Event class specific parameter
     * event   : The event object
     * context : AppContext
     */
    public static <T extends UsageTrackingEvent> JsonObject getUserCountsChangedUsageTrackingData(T event, AppContext context) {
        JsonObject trackingData = getStandardUsageTrackingData(event);

        long activeUsers = 0;
        long inactiveUsers = 0;
        try {
            // The call with false is taken as the total and the call with true as the active
            // count; for example, 120 total and 100 active gives 20 inactive. Because
            // inactiveUsers is assigned only after both calls return, a failure in either leaves
            // both values at 0.
            long totalUsers = UserDB.getTotalNumberOfUsers(context, false);
            activeUsers = UserDB.getTotalNumberOfUsers(context, true);
            inactiveUsers = totalUsers - activeUsers;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to get user info", e);
        }

        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.ACTIVE_USERS, Long.toString(activeUsers));
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.INACTIVE_USERS, Long.toString(inactiveUsers));

        return trackingData;
    }

    /**
     * Information on type of tasks created for Duo.
     * Reports "true" only for a workflow task of a workflow task type, otherwise "false"
     *
     * T        : Event class specific parameter
     * event    : The event object
     */
    public static <T extends DuoTaskCreatedEvent> JsonObject getTaskCreatedUsageTrackingData(T event) {
        // Passing a DuoTaskCreatedEvent to getStandardUsageTrackingData compiles only because that
        // class is also a UsageTrackingEvent.
        JsonObject trackingData = getStandardUsageTrackingData(event);
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.WORKFLOW_TYPE, event.getTask().isWorkflowTask() && event.getTaskType().isWorkflow() ? "true" : "false");

        return trackingData;
    }

    public static JsonObject getFontoEditorConcurrentSessionExceededUsageTrackingData(FontoEditorConcurrentSessionExceededEvent event) {
        // Starts from the common properties instead of getStandardUsageTrackingData, then sets
        // category and event itself. The event text comes from the group mode's display value; for
        // example, "Editor" gives "Concurrent Editor session exceeded event".
        JsonObject trackingData = new JsonObject();
        setCommonEventProperties(trackingData, event);
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.CATEGORY, event.getCategory());
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.EVENT, new MessageFormat("Concurrent {0} session exceeded event").format(new String[] {event.getUserGroupMode().display()}));
        // The active, assigned and purchased figures are written as strings exactly as the event
        // returns them.
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.FONTO_ACTIVE, event.getActive());
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.FONTO_ASSIGNED, event.getAssigned());
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.FONTO_PURCHASED, event.getPurchased());

        return trackingData;
    }

    public static JsonObject getFontoEditorSessionCreatedUsageTracking(FontoEditorSessionCreatedEvent event) {
        // Adds the license and mode on top of the standard fields.
        JsonObject trackingData = getStandardUsageTrackingData(event);
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.FONTO_LICENSE, event.getLicense());
        addUsageTrackingDataToJson(trackingData, UsageTrackingKeys.FONTO_MODE, event.getMode());
        return trackingData;
    }
}
