/*
 * Marks a restore of a project's default notifications that came from an import. Construction
 * matches the parent event exactly, including the project ID it keeps and its identifier string.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class DefaultProjectNotificationsRestoredByImportEvent extends DefaultProjectNotificationsRestoredEvent {
   
   private static final long serialVersionUID = 7619234153180829762L;

   public DefaultProjectNotificationsRestoredByImportEvent(final AppContext appContext, final Operator operator,
                                                      final Project project) {
      super(appContext, operator, project);
   }

   /**
    * Because this overrides the parent's dispatch, a watcher receives the import-specific callback
    * for this type instead of onDefaultProjectNotificationsRestoredEvent.
    */
   @Override
   public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
      eventBusWatcher.onDefaultProjectNotificationsRestoredByImportEvent(this);
   }

}
