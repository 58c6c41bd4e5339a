/*
 * Stateless bean with bean-managed transactions that serves one user's notification events. Each
 * method runs its database work inside EjbSetup.withContext or withContextNoReturn and creates a
 * fresh NotificationCenterEventDB for that call. The read methods first resolve the user through
 * the access control object, load that user's whole event list, and then filter by type and page
 * the list in memory. The write methods pass the given ids straight to the database layer.
 */
package com.dorviza.webcenter.notificationcenter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.src.notificationcenter.NotificationCenterEventDB;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@Stateless(name = "NotificationCenterTM")
@LocalBean
@Remote(NotificationCenterTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class NotificationCenterTMBean implements NotificationCenterTM
{

  @WCRUser
  @Override
  public List<NotificationEvent> getNotificationEvents(String userID, String source, String eventType, int firstRow, int nRows, String sortLiteral,
      int sortOrder)
  {
    // The caller's own notifications (newest first), of the given type when one is given, from firstRow on, nRows of them (all when
    // nRows is not positive).
    return EjbSetup.withContext(ctx -> {
      List<NotificationEvent> events = ofType(new NotificationCenterEventDB().getNotificationEvents(ctx, userOf(userID)), eventType);
      // Clamps the start into 0..size, so a negative firstRow such as -3 starts at 0, and a
      // firstRow of 50 over 20 events gives an empty page instead of an exception.
      int from = Math.min(Math.max(firstRow, 0), events.size());
      // Copies the page because subList is only a view of the loaded list. For example, from 5
      // with nRows 10 over 12 events takes subList(5, 12).
      return new ArrayList<>(events.subList(from, nRows > 0 ? Math.min(from + nRows, events.size()) : events.size()));
    });
  }

  @WCRUser
  @Override
  public int getNotificationEventCount(String userID, String source, String eventType)
  {
    // Counts by loading and filtering the same list the paged read uses, so the count matches the
    // pages built from it.
    return EjbSetup.withContext(ctx -> ofType(new NotificationCenterEventDB().getNotificationEvents(ctx, userOf(userID)), eventType).size());
  }

  @WCRUser
  @Override
  public List<NotificationEvent> getUnreadNotificationEvents(String userID, String eventType)
  {
    return EjbSetup.withContext(ctx -> ofType(new NotificationCenterEventDB().getUnreadNotificationEvents(ctx, userOf(userID)), eventType));
  }

  /** The user the session key belongs to. */
  private static String userOf(String userIdentity)
  {
    return EjbSetup.getAccessControlObject(userIdentity).getUserId();
  }

  private static List<NotificationEvent> ofType(List<NotificationEvent> events, String eventType)
  {
    // Calls equals on eventType, so events whose own type is null never match. When eventType
    // fails StringUtils.checkForValue, the list is returned unfiltered.
    return StringUtils.checkForValue(eventType) ? events.stream().filter(e -> eventType.equals(e.getEventType())).collect(Collectors.toList()) : events;
  }

  @WCRUser
  @Override
  public void markAsRead(String userID, List<String> ids)
  {
    EjbSetup.withContextNoReturn(ctx -> new NotificationCenterEventDB().markAsRead(ctx, ids));
  }

  @WCRUser
  @Override
  public void markAsDisplayed(String userID, String id)
  {
    // List.of throws NullPointerException for a null id before the database layer is reached.
    EjbSetup.withContextNoReturn(ctx -> new NotificationCenterEventDB().markAsDisplayed(ctx, List.of(id)));
  }

  @WCRUser
  @Override
  public void deleteNotificationEvent(String userID, String id)
  {
    EjbSetup.withContextNoReturn(ctx -> new NotificationCenterEventDB().markAsDeleted(ctx, id));
  }

}
