/*
 * Abstract project event for the creation of a project. The constructor takes the new Project and
 * derives the event's project ID from it. Everything else is attached afterwards through setters
 * and stays null otherwise: the copy definition and source project for a copied project, the
 * customer, location, sales person and project manager.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CopyProject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoProjectCreatedEvent extends ProjectEvent {
   private static final long serialVersionUID = 1L;

   @Mandatory
   private Project project;
   @Optional
   private CopyProject copyDefinition;
   @Optional
   private Project fromProject;

   @Optional
   private Company customer;

   @Optional
   private Location location;

   @Optional
   private User salesPerson;

   /**
    * The PM user and PM group share the annotation group name PM, unlike the event's other
    * Mandatory field.
    */
   @Mandatory(groupName = "PM")
   private User userPM;
   @Mandatory(groupName = "PM")
   private Group groupPM;

   public DuoProjectCreatedEvent(final AppContext appContext, final Operator operator, final Project project, final String eventId) {
      // The project is dereferenced for its ID before it is stored, so a null project throws
      // NullPointerException.
      super(appContext, operator, project.getObjectID(), eventId);
      this.project = project;
   }

   public void setCopyDefinition(final CopyProject copyDefinition) {
      this.copyDefinition = copyDefinition;
   }

   public CopyProject getCopyDefinition() {
      return this.copyDefinition;
   }

   /**
    * Stores the value in the field fromProject, while the setter and getter use the name
    * sourceProject.
    */
   public void setSourceProject(final Project sourceProject) {
      this.fromProject = sourceProject;
   }

   public Project getSourceProject() {
      return fromProject;
   }

   public void setCustomer(final Company customer) {
      this.customer = customer;
   }

   public Company getCustomer() {
      return customer;
   }

   public void setLocation(final Location location) {
      this.location = location;
   }

   public Location getLocation() {
      return location;
   }

   /**
    * The PM setters and getters put the role first in their names, while the fields put it last.
    */
   public void setPMGroup(final Group groupPM) {
      this.groupPM = groupPM;
   }

   public Group getPMGroup() {
      return groupPM;
   }

   public void setPMUser(final User userPM) {
      this.userPM = userPM;
   }

   public User getPMUser() {
      return userPM;
   }

   public void setSalesPerson(final User salesPerson) {
      this.salesPerson = salesPerson;
   }

   public User getSalesPerson() {
      return salesPerson;
   }

   public Project getProject() {
      return project;
   }
}
