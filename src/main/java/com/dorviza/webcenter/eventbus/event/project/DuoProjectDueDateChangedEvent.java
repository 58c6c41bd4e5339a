/*
 * Abstract event for a change of a project's due date. It reads both dates on demand from the old
 * and new Project held by ProjectBaseInfoChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;

public abstract class DuoProjectDueDateChangedEvent extends ProjectBaseInfoChangedEvent {

   /**
    * Unlike its sibling events, this passes an extra object ID to the parent constructor.
    */
   public DuoProjectDueDateChangedEvent(final AppContext appContext, final Operator operator, final String projectId, final String objectID,
         final Project oldProject, final Project newProject) {
      super(appContext, operator, projectId, objectID, oldProject, newProject);
   }

   /**
    * Reads the date from the new Project at call time, not from a value saved at construction.
    */
   public Timestamp getNewDueDate() {
      return getNewProject().getDueDate();
   }

   public Timestamp getOldDueDate() {
      return getOldProject().getDueDate();
   }
}
