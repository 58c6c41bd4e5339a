/*
 * Represents an import-driven change to a project's characteristics, passing the project ID and a
 * fixed identifier string to its parent.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectCharacteristicsChangedByImportEvent extends DuoProjectCharacteristicsChangedEvent
{
  private static final long serialVersionUID = 1L;
  
  public ProjectCharacteristicsChangedByImportEvent(AppContext context, Operator user, String projectID)
  {
    // The same identifier is passed by ProjectManagerChangedByImportEvent.
    super(context, user, projectID, "00001_0000000027");
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents)
  {
    eventBusWatcherAllEvents.onProjectCharacteristicsChangedByImportEvent(this);
  }
}
