/*
 * Represents a member invited to a project by import, passing the project ID and a fixed
 * identifier to its parent. It dispatches to the import-specific watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectMemberInvitedByImportEvent extends DuoProjectMemberInvitedEvent
{
  private static final long serialVersionUID = 1L;

  public ProjectMemberInvitedByImportEvent(AppContext context, Operator user, String projectID)
  {
    // No other event shown here passes this identifier.
    super(context, user, projectID, "00001_0000000011");
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents)
  {
    eventBusWatcherAllEvents.onProjectMemberInvitedByImportEvent(this);
  }
}
