/*
 * Event for a project's initial attribute values that comes from an import. It is built exactly
 * like ProjectAttributeChangedByImportEvent but dispatched to its own watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class InitialProjectAttributeByImportEvent extends ProjectAttributeChangedByImportEvent {

   private static final long serialVersionUID = 1L;

   /**
    * The constructor is package-private, so only code in this package can create the event.
    */
   InitialProjectAttributeByImportEvent(final AppContext appContext, final Operator operator,
                               final String projectId, final List<ProjectAttribute> oldAttributes, final List<ProjectAttribute> newAttributes) {
      super(appContext, operator, projectId, oldAttributes, newAttributes);
   }

   /**
    * Routes to onInitialProjectAttributeByImportEvent rather than the parent's callback.
    */
   @Override
   public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
      eventBusWatcher.onInitialProjectAttributeByImportEvent(this);
   }
}
