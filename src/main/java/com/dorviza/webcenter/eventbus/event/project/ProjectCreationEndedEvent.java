/*
 * Marks the end of a project's creation, carrying only the project ID and a fixed identifier to
 * the base ProjectEvent.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectCreationEndedEvent extends ProjectEvent
{
  private static final long serialVersionUID = 1L;
  
  public ProjectCreationEndedEvent(AppContext context, Operator user, String projectID)
  {
    // The identifier string is the same one the two project-created events pass.
    super(context, user, projectID, "00001_0000000039");
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents)
  {
    eventBusWatcherAllEvents.onProjectCreationEndedEvent(this);
  }
}
