/*
 * Abstract event for a change of a project's sales person. It adds nothing to
 * ProjectBaseInfoChangedEvent: the project ID and the old and new Project pass straight through to
 * it.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoSalesPersonChangedEvent extends ProjectBaseInfoChangedEvent {

   public DuoSalesPersonChangedEvent(final AppContext appContext, final Operator operator, final String projectId, final Project oldProject,
         final Project newProject) {
      super(appContext, operator, projectId, oldProject, newProject);
   }
}
