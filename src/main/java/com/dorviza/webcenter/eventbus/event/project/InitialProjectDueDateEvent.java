/*
 * Represents the event raised when a project's due date is first set during creation.
 * ProjectEventFactory.createProjectDueDateEvent returns it instead of a plain
 * ProjectDueDateChangedEvent when the project is in its initial phase. It keeps the parent's old
 * and current project versions.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class InitialProjectDueDateEvent extends ProjectDueDateChangedEvent
{
  private static final long serialVersionUID = 1L;
  
  /*module*/ InitialProjectDueDateEvent(AppContext context, Operator user, String projectID, Project oldVersionProject, Project currentVersionProject)
  {
    super(context, user, projectID, oldVersionProject, currentVersionProject);
  }


  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
    // Watchers get this as its own callback, so initial due dates are handled apart from later
    // changes.
    eventBusWatcherAllEvents.onInitialProjectDueDate(this);
  }
}
