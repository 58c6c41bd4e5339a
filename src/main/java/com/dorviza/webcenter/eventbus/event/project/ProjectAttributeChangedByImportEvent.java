/*
 * Represents an import-driven change to a project's attribute list, holding the attribute list
 * from before the change and the one after it.
 * ProjectEventFactory.createProjectAttributeByImportEvent creates it when the project is not in
 * its initial phase.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class ProjectAttributeChangedByImportEvent extends DuoProjectAttributeChangedEvent
{
  private static final long serialVersionUID = 7183553388904430929L;

  /**
   * The constructor is package-private, so code outside this package obtains the event through
   * ProjectEventFactory.
   */
  ProjectAttributeChangedByImportEvent(AppContext appContext, Operator user, String projectID, List<ProjectAttribute> oldProjectAttributes, List<ProjectAttribute> currentProjectAttributes)
  {
    // The identifier string matches the one in ProjectAttributeCategoryChangedByImportEvent.
    super(appContext, user, projectID, "00001_0000000005", oldProjectAttributes, currentProjectAttributes);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents)
  {
    eventBusWatcherAllEvents.onProjectAttributeChangeByImportEvent(this);
  }
}
