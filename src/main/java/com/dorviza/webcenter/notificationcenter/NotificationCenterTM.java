/*
 * Declares per-user notification access: paged and counted queries filtered by event type and read
 * date, unread lookups, and status changes. Read and displayed marks are keyed by user name, while
 * deletion is keyed by session id.
 */
package com.dorviza.webcenter.notificationcenter;

import java.util.List;

public interface NotificationCenterTM {
    String JNDI_NAME = "NotificationCenterTM";

    List<NotificationEvent> getNotificationEvents(String userName, String eventType, String readDate, int resultSize, int offset, String dir, int highlightFrom);
    int getNotificationEventCount(String userName, String eventType, String readDate);
    List<NotificationEvent> getUnreadNotificationEvents(String userName, String readDate);
    void markAsRead(String userName, List<String> notificationIds);
    void markAsDisplayed(String username, String notificationId);
    void deleteNotificationEvent(String sessionId, String notificationId);

}
