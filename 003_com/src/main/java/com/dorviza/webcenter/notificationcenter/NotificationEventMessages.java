package com.dorviza.webcenter.notificationcenter;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public enum NotificationEventMessages {
    PERSPECTIVE_CREATED ("", NotificationEventMessages::onPerspectiveCreated)
    ;

    private static final Map<String, NotificationEventMessages> reverseMap = new HashMap<>();
    private final String eventID;
    private final BiFunction<String, String, Map<String, Object>> createMessage;

    static {
        for (NotificationEventMessages value : values())
            reverseMap.put(value.eventID, value);
    }

    public static Map<String, Object> constructMessage (String eventID, String data1, String data2) {
        NotificationEventMessages message = reverseMap.get(eventID);
        if (message == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unknown EventID: " + eventID);
        } else {
            return message.createMessage.apply(data1, data2);
        }
    }

    NotificationEventMessages(String eventID, BiFunction<String, String, Map<String, Object>> createMessage){
        this.eventID = eventID;
        this.createMessage = createMessage;
    }

    private static Map<String, Object> onPerspectiveCreated(String downloadUrl, String origFilename) {
        Map<String, Object> message = new HashMap<>();
        message.put("downloadUrl", downloadUrl);
        message.put("origFilename", origFilename);
        return message;
    }
}
