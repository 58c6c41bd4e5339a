/*
 * Represents an import-driven change of a project's manager, carrying only the project ID and a
 * fixed identifier. ProjectEventFactory builds it the same way in both its initial and regular
 * branches.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectManagerChangedByImportEvent extends DuoProjectManagerChangedEvent
{
  private static final long serialVersionUID = 1L;
  
  /*module*/ ProjectManagerChangedByImportEvent(AppContext context, Operator user, String projectID)
  {
    // ProjectCharacteristicsChangedByImportEvent passes this same identifier.
    super(context, user, projectID, "00001_0000000027");
  }
  

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
    eventBusWatcherAllEvents.onProjectManagerChangedByImportEvent(this);
  }
}
