/*
 * Records an operator's update of the whole accessor setup, carrying both the new and the previous
 * list of AccessorSetup entries. It extends SystemEvent directly and reports no single target
 * object. It reaches watchers through onAccessorSetupChangedEvent, where getSetup and getOldSetup
 * give the two lists.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class AccessorSetupChangedEvent extends SystemEvent {
  
  private static final long serialVersionUID = 1L;
  
  @Mandatory
  private final List<AccessorSetup> setup;
  @Mandatory
  private final List<AccessorSetup> oldSetup;
  
  
  /**
   * Updated accessor setup that was done by an {@link Operator}.
   * @param setup the new setup
   * @param oldSetup the setup before the update
   */
  public AccessorSetupChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
      List<AccessorSetup> setup, List<AccessorSetup> oldSetup) {
    super(context, operator, "00001_0000000188", versionComment);
    // The new list is the first list argument and the old one the second. That is the reverse of
    // the old-then-new order used by the accessor, external API and web connection changed events.
    this.setup = setup;
    this.oldSetup = oldSetup;

  }

  @Override
  public String getTargetObjectID() {
    return null;
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onAccessorSetupChangedEvent(this);
  }
  
  public List<AccessorSetup> getSetup() {
    return setup;
  }
  
  public List<AccessorSetup> getOldSetup() {
    return oldSetup;
  }
}
