/*
 * Reports that a project's notification setup was replaced during an import. It holds the same
 * data as ProjectNotificationsChangedEvent and differs only in which watcher callback it triggers.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * this event informs when the notifications of a project are updated by import
 */
public class ProjectNotificationsChangedByImportEvent extends ProjectNotificationsChangedEvent {

  private static final long serialVersionUID = -8365750603305058812L;

  /**
   * Passes every argument to the parent, which stores both event lists and sorts them.
   */
  public ProjectNotificationsChangedByImportEvent(AppContext context, Operator operator, Project project, SetupType setupType, List<WcEvent> oldEventSetup,
                List<WcEvent> newEventSetup) {
    super(context, operator, project, setupType, oldEventSetup, newEventSetup);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onProjectNotificationsChangedByImportEvent(this);
  }
}
