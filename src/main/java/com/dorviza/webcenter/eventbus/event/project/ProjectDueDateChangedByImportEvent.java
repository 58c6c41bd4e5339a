/*
 * Represents an import-driven change of a project's due date, holding the old and current project
 * versions. InitialProjectDueDateByImportEvent extends it, so both share this constructor and
 * identifier while dispatching to different watcher methods.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectDueDateChangedByImportEvent extends DuoProjectDueDateChangedEvent
{
  /**
   * This explicit serial number differs from the value 1 used by most events in this package.
   */
  private static final long serialVersionUID = 3542462472936429934L;

  /*module*/ ProjectDueDateChangedByImportEvent(AppContext context, Operator user, String projectID, Project oldVersionProject, Project currentVersionProject)
  {
    // The subclass passes nothing extra, so the initial variant inherits this same identifier.
    super(context, user, projectID, "00001_0000000026", oldVersionProject, currentVersionProject);
  }
  
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
    eventBusWatcherAllEvents.onProjectDueDateChangedByImportEvent(this);
  }
}
