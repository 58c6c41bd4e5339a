/*
 * Ties each notification event ID to the ordered list of message keys its payload uses.
 * constructMessage builds a payload map by pairing caller values with those keys by position.
 */
package com.dorviza.webcenter.notificationcenter;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum NotificationEventMessages {
    PERSPECTIVE_CREATED ("00001_0000000212", "downloadUrl", "origFilename", "projectId"),
    PERSPECTIVE_FAILED ("00001_0000000246", "origFilename", "projectId", "errorMessage"),
    TASK_COMPLETED ("00001_0000000034", "taskName", "completedBy", "projectId", "taskId"),
    TASK_STATUS_CHANGED ("00001_0000000002", "taskName", "completedBy", "projectId", "taskId", "errorMessage")
    ;

    /**
     * Filled once in the static block after all constants exist, and only read afterwards; the
     * four IDs are distinct, so no entry overwrites another.
     */
    private static final Map<String, NotificationEventMessages> reverseMap = new HashMap<>();
    private final String eventID;
    private final List<String> keys;

    static {
        for (NotificationEventMessages value : values())
            reverseMap.put(value.eventID, value);
    }

    /**
     * The two values go to the event's first two keys: for PERSPECTIVE_CREATED that is downloadUrl
     * and origFilename, and projectId is left out of the map.
     */
    public static Map<String, Object> constructMessage (String eventID, String data1, String data2) {
        return constructMessage(eventID, Arrays.asList(data1, data2));
    }

    /**
     * The message of the event: its values under the event's keys, in the order given.
     */
    public static Map<String, Object> constructMessage (String eventID, List<String> data) {
        NotificationEventMessages message = reverseMap.get(eventID);
        // An ID with no matching constant is rejected with a WebCenterRemoteException tagged as an
        // illegal argument, rather than producing an empty map.
        if (message == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unknown EventID: " + eventID);
        } else {
            Map<String, Object> result = new HashMap<>();
            // Pairing stops at the shorter list: five values for TASK_COMPLETED's four keys drop
            // the fifth, and a single value fills only taskName. Null values are stored as null
            // entries.
            for (int i = 0; i < Math.min(data.size(), message.keys.size()); i++) {
                result.put(message.keys.get(i), data.get(i));
            }
            return result;
        }
    }

    NotificationEventMessages(String eventID, String... keys){
        this.eventID = eventID;
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        this.keys = Arrays.asList(keys);
    }
}
