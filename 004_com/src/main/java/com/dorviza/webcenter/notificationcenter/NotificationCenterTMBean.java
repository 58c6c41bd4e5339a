package com.dorviza.webcenter.notificationcenter;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.src.notificationcenter.NotificationCenterEventDB;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.List;

/**
 * Uses bean-managed transactions, so the container starts none; every call runs inside the context
 * that EjbSetup supplies.
 */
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
    // userID is not passed to the database layer; the query is scoped only by the context EjbSetup
    // provides.
    return EjbSetup.withContext(ctx -> new NotificationCenterEventDB().getNotificationEvents(ctx, source, eventType, firstRow, nRows, sortLiteral,
        sortOrder));
  }

  @WCRUser
  @Override
  public int getNotificationEventCount(String userID, String source, String eventType)
  {
    return EjbSetup.withContext(ctx -> new NotificationCenterEventDB().getNotificationEventCount(ctx, source, eventType));
  }

  @WCRUser
  @Override
  public List<NotificationEvent> getUnreadNotificationEvents(String userID, String eventType)
  {
    return EjbSetup.withContext(ctx -> new NotificationCenterEventDB().getUnreadNotificationEvents(ctx, eventType));
  }

  @WCRUser
  @Override
  public void markAsRead(String userID, List<String> ids)
  {
    // An empty ids list is passed through unchanged; what it does is up to the database layer.
    EjbSetup.withContextNoReturn(ctx -> new NotificationCenterEventDB().markAsRead(ctx, ids));
  }

  @Override
  public void markAsDisplayed(String userID, String id)
  {
    EjbSetup.withContextNoReturn(ctx -> new NotificationCenterEventDB().markAsDisplayed(ctx, id));
  }

  @WCRUser
  @Override
  public void deleteNotificationEvent(String userID, String id)
  {
    EjbSetup.withContextNoReturn(ctx -> new NotificationCenterEventDB().markAsDeleted(ctx, id));
  }

}
