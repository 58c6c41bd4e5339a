/*
 * Represents creation of a project by import and also reports to usage tracking through
 * UsageTrackingEvent. It passes the Project and a fixed identifier to its parent, and it
 * dispatches to the import-specific watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.usagetracking.UsageTrackingEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectCreatedByImportEvent extends DuoProjectCreatedEvent implements UsageTrackingEvent
{
  private static final long serialVersionUID = 1L;

  public ProjectCreatedByImportEvent(AppContext context, Operator user, Project project)
  {
    // The identifier here matches the ones in ProjectCreatedEvent and ProjectCreationEndedEvent.
    super(context, user, project, "00001_0000000039");
  }
  
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
    eventBusWatcherAllEvents.onProjectCreatedByImportEvent(this);
  }


  /**
   * The category and label are the same strings ProjectCreatedEvent returns, so usage tracking
   * records both under one entry; only the watcher callback tells them apart.
   */
  @Override
  public String getCategory()
  {
    return "Project";
  }


  @Override
  public String getEventLabel()
  {
    return "Project created";
  }
  
}
