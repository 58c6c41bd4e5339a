package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectStatusChangedEvent extends ProjectEvent {
  private static final long serialVersionUID = 4025574766039161426L;

  @Mandatory
  private Project project;

  public ProjectStatusChangedEvent(AppContext appContext, Operator operator, String projectId, Project project) {
    super(appContext, operator, projectId, "00001_0000000001");
    this.project = project;
  }

  /**
   * @return the new status ID of the Project this event is affiliated to
   */
  public String getNewStatusID() {
    // Reads the status from the stored Project at call time, so it reflects later changes to that
    // object. Throws NullPointerException if project was null.
    return project.getStatusID();
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onProjectStatusChangedEvent(this);
  }

}
