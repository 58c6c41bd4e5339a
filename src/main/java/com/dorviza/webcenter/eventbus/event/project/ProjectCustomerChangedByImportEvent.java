/*
 * Represents an import-driven change of a project's customer, holding the project versions from
 * before and after the change. ProjectEventFactory.createProjectCustomerByImportEvent builds it
 * whether or not the project is in its initial phase.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectCustomerChangedByImportEvent extends DuoProjectCustomerChangedEvent
{
  private static final long serialVersionUID = 1L;
  
  /*module*/ ProjectCustomerChangedByImportEvent(AppContext context, Operator user, String projectID, Project oldVersionProject, Project currentVersionProject)
  {
    // Unlike the due-date import event, no identifier string is passed here; the parent receives
    // only the IDs and the two project versions.
    super(context, user, projectID, oldVersionProject, currentVersionProject);
  }


  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
    eventBusWatcherAllEvents.onProjectCustomerChangedByImportEvent(this);
  }
}
