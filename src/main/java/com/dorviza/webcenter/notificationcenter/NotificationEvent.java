/*
 * Holds one notification as a serializable record: an ID, a type, a message map, a user ID and
 * three long timestamps. Each setter assigns only when the new value differs by Objects.equals,
 * and in that case sets the inherited _Modified flag. As a result, the flag reflects real changes
 * rather than every setter call. The three-argument constructor goes through the same setters.
 */
package com.dorviza.webcenter.notificationcenter;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class NotificationEvent extends BaseObject implements Serializable
{
    private String eventId;

    private String eventType;
    private Map<String, Object> message;
    private String userId;

    /**
     * createdDate gets System.currentTimeMillis() in the three-argument constructor. lastRead and
     * lastDisplayed stay 0 until their setters run.
     */
    private long createdDate;
    private long lastRead;
    private long lastDisplayed;

    private static final long serialVersionUID = 1L;

    /**
     * Leaves every field null or 0, so callers fill the fields through the setters, each of which
     * marks the object modified on a real change.
     */
    public NotificationEvent() {
        super();
    }
    /**
     * Because it uses the setters, this marks the object modified even with all-null arguments:
     * new NotificationEvent(null, null, null) still moves createdDate from 0 to the current time.
     * eventType is left null.
     */
    public NotificationEvent(String eventId, Map<String, Object> message, String userId) {
        setEventId(eventId);
        setMessage(message);
        setUserId(userId);
        setCreatedDate(System.currentTimeMillis());
    }

    public String getEventId() {
        return eventId;
    }
    public void setEventId(String eventId) {
        if (!Objects.equals(eventId, this.eventId)) {
            this.eventId = eventId;
            _Modified = true;
        }
    }

    public String getEventType() {
        return eventType;
    }
    public void setEventType(String eventType) {
        if (!Objects.equals(eventType, this.eventType)) {
            this.eventType = eventType;
            _Modified = true;
        }
    }

    public Map<String, Object> getMessage() {
        return message;
    }
    /**
     * The map is stored and returned by reference, so edits made through getMessage do not set
     * _Modified; only assigning a map that is not equal to the current one does.
     */
    public void setMessage(Map<String, Object> message) {
        if (!Objects.equals(message, this.message)) {
            this.message = message;
            _Modified = true;
        }
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        if (!Objects.equals(userId, this.userId)) {
            this.userId = userId;
            _Modified = true;
        }
    }

    public long getCreatedDate() {
        return createdDate;
    }
    public void setCreatedDate(long createdDate) {
        // Objects.equals boxes both longs and compares their values, so setting the same timestamp
        // again leaves _Modified untouched.
        if (!Objects.equals(createdDate, this.createdDate)) {
            this.createdDate = createdDate;
            _Modified = true;
        }
    }

    public long getLastRead() {
        return lastRead;
    }
    public void setLastRead(long lastRead) {
        if (!Objects.equals(lastRead, this.lastRead)) {
            this.lastRead = lastRead;
            _Modified = true;
        }
    }

    public long getLastDisplayed() {
        return lastDisplayed;
    }
    public void setLastDisplayed(long lastDisplayed) {
        if (!Objects.equals(lastDisplayed, this.lastDisplayed)) {
            this.lastDisplayed = lastDisplayed;
            _Modified = true;
        }
    }
}
