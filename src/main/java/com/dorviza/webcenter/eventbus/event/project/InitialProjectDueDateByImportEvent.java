/*
 * Represents the event raised when an import sets a project's due date while the project still
 * counts as under creation. ProjectEventFactory.createProjectDueDateByImportEvent picks this type
 * over its parent only in that initial case. It carries the same old and current project versions
 * as the parent but goes to its own watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class InitialProjectDueDateByImportEvent extends ProjectDueDateChangedByImportEvent
{
  private static final long serialVersionUID = 1L;
  
  InitialProjectDueDateByImportEvent(AppContext context, Operator user, String projectID, Project oldVersionProject, Project currentVersionProject)
  {
    super(context, user, projectID, oldVersionProject, currentVersionProject);
  }


  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
    // Overriding the parent's dispatch sends initial import due dates to a separate handler rather
    // than the ordinary change-by-import handler.
    eventBusWatcherAllEvents.onInitialProjectDueDateByImport(this);
  }
}
