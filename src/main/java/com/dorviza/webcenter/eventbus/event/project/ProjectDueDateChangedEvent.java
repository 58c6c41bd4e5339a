package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;

/**
 * If this event is sent, <b>the event sending code must guarantee</b> that the
 * due date of the Project has really changed. The old project's due date could
 * be valid (!= null) while the new one is null.
 **/
public class ProjectDueDateChangedEvent extends ProjectBaseInfoChangedEvent {
    private static final long serialVersionUID = 3542462472936429934L;

    public ProjectDueDateChangedEvent(AppContext appContext, Operator operator, String projectId, Project oldProject,
            Project newProject) {
      // Unlike the other base-info events, this one passes its own event code to the base
      // constructor.
      super(appContext, operator, projectId, "00001_0000000026", oldProject, newProject);
    }

  /**
   * May return null when the due date was cleared. Throws NullPointerException if the new Project
   * itself is null.
   */
  public Timestamp getNewDueDate() {
    return super.getNewProject().getDueDate();
  }

  /**
   * Same null rules apply to the old Project and its due date.
   */
  public Timestamp getOldDueDate() {
    return super.getOldProject().getDueDate();
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
      eventBusWatcher.onProjectDueDateChangedEvent(this);
  }

}
