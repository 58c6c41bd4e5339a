/*
 * Abstract project event carrying the new project manager as a user field and a group field. The
 * constructor sets only the project ID and event identifier, and both manager fields stay null
 * until their setters run.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoProjectManagerChangedEvent extends ProjectEvent {

   /**
    * Both fields share the annotation group name PM, as in the project-created event.
    */
   @Mandatory(groupName = "PM")
   private User newPMUser;
   @Mandatory(groupName = "PM")
   private Group newPMGroup;

   /**
    * Subclasses pass their own event identifier through to ProjectEvent.
    */
   public DuoProjectManagerChangedEvent(final AppContext appContext, final Operator operator,
         final String projectId, final String eventId) {
      super(appContext, operator, projectId, eventId);
   }

   public void setNewPMUser(final User newPMUser) {
      this.newPMUser = newPMUser;
   }

   public User getNewPMUser() {
      return newPMUser;
   }

   public Group getNewPMGroup() {
      return newPMGroup;
   }

   public void setNewPMGroup(final Group newPMGroup) {
      this.newPMGroup = newPMGroup;
   }
}
