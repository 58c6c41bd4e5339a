/*
 * Event for a project's initial attribute values. It is built exactly like
 * ProjectAttributeChangedEvent but dispatched to its own watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class InitialProjectAttributeEvent extends ProjectAttributeChangedEvent {

   private static final long serialVersionUID = 1L;

   /**
    * The constructor is package-private, so instances come only from code in this package, and all
    * arguments pass unchanged to the parent.
    */
   InitialProjectAttributeEvent(final AppContext appContext, final Operator operator,
                               final String projectId, final List<ProjectAttribute> oldAttributes, final List<ProjectAttribute> newAttributes) {
      super(appContext, operator, projectId, oldAttributes, newAttributes);
   }

   /**
    * Overrides the parent's dispatch, so watchers see onInitialProjectAttributeEvent for this
    * type.
    */
   @Override
   public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
      eventBusWatcher.onInitialProjectAttributeEvent(this);
   }
}
