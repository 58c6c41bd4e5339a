/*
 * Represents an import-driven change to a project's information, holding the project versions from
 * before and after the change. ProjectEventFactory.createProjectInformationByImportEvent returns
 * this type whether or not the project is in its initial phase.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectInformationChangedByImportEvent extends DuoProjectInformationChangedEvent
{
  private static final long serialVersionUID = 1L;

  public ProjectInformationChangedByImportEvent(AppContext context, Operator user, String projectID, Project oldVersionProject, Project currentVersionProject)
  {
    // The constructor is public, unlike several sibling events, so code outside the package can
    // create it without the factory.
    super(context, user, projectID, oldVersionProject, currentVersionProject);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
    eventBusWatcherAllEvents.onProjectInformationChangedByImportEvent(this);
  }
}
