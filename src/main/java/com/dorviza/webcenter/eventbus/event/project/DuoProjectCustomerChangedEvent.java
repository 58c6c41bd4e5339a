/*
 * Abstract event for a change of a project's customer. It adds nothing to
 * ProjectBaseInfoChangedEvent and passes the project ID and the old and new Project straight
 * through.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoProjectCustomerChangedEvent extends ProjectBaseInfoChangedEvent {

   public DuoProjectCustomerChangedEvent(final AppContext appContext, final Operator operator, final String projectId, final Project oldProject,
         final Project newProject) {
      super(appContext, operator, projectId, oldProject, newProject);
   }
}
