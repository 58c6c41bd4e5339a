/*
 * Represents the status event raised for a project that is still being created.
 * ProjectEventFactory.createProjectStatusChangedEvent returns it in the initial case and a plain
 * ProjectStatusChangedEvent otherwise.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class InitialProjectStatusEvent extends ProjectStatusChangedEvent
{
  private static final long serialVersionUID = 1L;
  
  /*module*/ InitialProjectStatusEvent(AppContext context, Operator user, String projectID, Project project) {
    // The factory's previousInactiveStatus is dropped here, and false is fixed, because an initial
    // status has no earlier state.
    super(context, user, projectID, project, false);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
    eventBusWatcherAllEvents.onInitialProjectStatusEvent(this);
  }
}
