/*
 * Represents an import-driven change to a project's attribute category, passing the context,
 * operator and project ID to its parent. It also fixes an identifier string for the parent.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectAttributeCategoryChangedByImportEvent extends DuoProjectAttributeCategoryChangedEvent
{
  private static final long serialVersionUID = 1L;
  
  public ProjectAttributeCategoryChangedByImportEvent(AppContext context, Operator user, String projectID)
  {
    // The parent gets the same fixed identifier as ProjectAttributeChangedByImportEvent.
    super(context, user, projectID, "00001_0000000005");
  }


  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents)
  {
    eventBusWatcherAllEvents.onProjectAttributeCategoryChangedByImportEvent(this);
  }
}
