/*
 * Abstract project event for a change of a project's status. It holds the Project after the change
 * and a flag for whether the new status counts as active.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoProjectStatusChangedEvent extends ProjectEvent {

   @Mandatory
   private Project project;
   @Mandatory
   private boolean statusChangedToActive;

   public DuoProjectStatusChangedEvent(final AppContext appContext, final Operator operator, final String projectId,
         final Project project, final boolean statusChangedToActive, final String eventId) {

      super(appContext, operator, projectId, eventId);

      this.project = project;
      this.statusChangedToActive = statusChangedToActive;
   }

   /**
    * Reads the status ID from the stored project at each call, not from a value saved at
    * construction.
    */
   public String getNewStatusID() {
      return project.getStatusID();
   }

   public boolean getStatusChangedToActive() {
      return statusChangedToActive;
   }

   public Project getNewproject() {
      return project;
   }
}
