/*
 * Abstract project event describing a change to a project's characteristics: the project itself,
 * and optionally the characteristic lists before and after. The constructor sets only the project
 * ID and the event identifier. The Project and both lists arrive afterwards through setters, so a
 * publisher must call setProject to fill the Mandatory project field.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public abstract class DuoProjectCharacteristicsChangedEvent extends ProjectEvent {

   /**
    * Null until setProject runs, because the constructor receives only the project ID.
    */
   @Mandatory
   private Project project;
   /**
    * Either list stays null when a caller does not set it.
    */
   @Optional
   private List<Characteristic> oldCharacteristics;
   @Optional
   private List<Characteristic> newCharacteristics;

   public DuoProjectCharacteristicsChangedEvent(final AppContext appContext, final Operator operator,
         final String projectId, final String eventId) {
      super(appContext, operator, projectId, eventId);
   }

   public Project getProject() {
      return project;
   }

   public void setProject(final Project project) {
      this.project = project;
   }

   public List<Characteristic> getOldCharacteristics() {
      return oldCharacteristics;
   }

   public void setOldCharacteristics(final List<Characteristic> oldCharacteristics) {
      this.oldCharacteristics = oldCharacteristics;
   }

   public List<Characteristic> getNewCharacteristics() {
      return newCharacteristics;
   }

   public void setNewCharacteristics(final List<Characteristic> newCharacteristics) {
      this.newCharacteristics = newCharacteristics;
   }
}
