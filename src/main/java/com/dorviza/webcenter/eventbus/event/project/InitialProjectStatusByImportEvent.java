/*
 * Represents the initial status event for a project set up by import.
 * ProjectEventFactory.createProjectStatusChangedByImportEvent builds it when the project counts as
 * under creation, and otherwise builds the parent type.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class InitialProjectStatusByImportEvent extends ProjectStatusChangedByImportEvent
{
  private static final long serialVersionUID = 1L;
  /*module*/ InitialProjectStatusByImportEvent(AppContext context, Operator user, String objectID, Project project) {
    // For the non-initial variant the factory fills this argument from previousInactiveStatus; the
    // initial variant always passes false.
    super(context, user, objectID, project, false);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
    eventBusWatcherAllEvents.onInitialProjectStatusByImportEvent(this);
  }
}
