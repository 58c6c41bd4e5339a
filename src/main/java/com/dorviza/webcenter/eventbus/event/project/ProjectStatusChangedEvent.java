/*
 * Reports a project status change. It adds no state of its own to DuoProjectStatusChangedEvent,
 * only a fixed code string and its own watcher handler. ProjectInitialStatusEvent extends it and
 * reroutes the dispatch.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectStatusChangedEvent extends DuoProjectStatusChangedEvent {
  private static final long serialVersionUID = 4025574766039161426L;

  /**
   * The short form assumes statusChangedToActive is false.
   */
  public ProjectStatusChangedEvent(AppContext appContext, Operator operator, String projectId, Project project) {
    this(appContext, operator, projectId, project, false);
  }

  /**
   * Takes the active flag explicitly and adds the code string before handing everything to the
   * superclass.
   */
  public ProjectStatusChangedEvent(AppContext appContext, Operator operator, String projectId, Project project, boolean statusChangedToActive) {
    super(appContext, operator, projectId, project, statusChangedToActive, "00001_0000000001");
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onProjectStatusChangedEvent(this);
  }

}
