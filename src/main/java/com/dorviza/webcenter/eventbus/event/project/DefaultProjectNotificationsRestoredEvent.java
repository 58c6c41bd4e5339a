/*
 * Project event announcing that a project's default notifications were restored. It keeps only the
 * project's ID and dispatches to the watcher's matching callback.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class DefaultProjectNotificationsRestoredEvent extends ProjectEvent {

   private static final long serialVersionUID = 1L;

   public DefaultProjectNotificationsRestoredEvent(final AppContext appContext, final Operator operator,
         final Project project) {
      // Only the project's object ID goes to ProjectEvent, so the Project itself is not retained,
      // and a null project throws NullPointerException here.
      super(appContext, operator, project.getObjectID(), "00001_0000000119");
   }

   @Override
   public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
      eventBusWatcher.onDefaultProjectNotificationsRestoredEvent(this);
   }

}
