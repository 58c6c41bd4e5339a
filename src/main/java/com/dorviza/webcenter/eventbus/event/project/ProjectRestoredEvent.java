/*
 * Tells watchers that a previously deleted project was restored. It carries no fields beyond the
 * ProjectEvent basics.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectRestoredEvent extends ProjectEvent {
  private static final long serialVersionUID = 1L;

  /**
   * Passes the same code string that the created and deleted events use.
   */
  public ProjectRestoredEvent(AppContext appContext, Operator operator, String restoredProjectID) {
    super(appContext, operator, restoredProjectID, "00001_0000000039");
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onProjectRestoredEvent(this);
  }

}
