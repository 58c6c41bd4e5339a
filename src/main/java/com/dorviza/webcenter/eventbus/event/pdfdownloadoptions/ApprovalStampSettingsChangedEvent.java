/*
 * Carries the approval stamp settings from before and after a change, both as ProfileDefault
 * objects, as a system event on the event bus. It also carries the operator, app context and
 * version comment that go to SystemEvent. Either constructor builds it; the shorter one records
 * the change as not coming from an import. A watcher receives it through
 * invokeMatchingEventWatcherMethod, which calls the watcher's approval-stamp handler with this
 * event.
 */
package com.dorviza.webcenter.eventbus.event.pdfdownloadoptions;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.util.AppContext;

public class ApprovalStampSettingsChangedEvent extends SystemEvent {
   private static final long serialVersionUID = 1L;

   /**
    * Old and new settings are kept as the references passed in, not copies, and both fields carry
    * the Mandatory annotation.
    */
   @Mandatory
   private final ProfileDefault oldApprovalStampSettings;
   @Mandatory
   private final ProfileDefault newApprovalStampSettings;
   private boolean isImport;

   public ApprovalStampSettingsChangedEvent(final AppContext appContext, final Operator operator, final HistoryVersionComment versionComment,
         final ProfileDefault oldApprovalStampSettings, final ProfileDefault newApprovalStampSettings, boolean isImport) {
      super(appContext, operator, "00001_0000000247", versionComment);
      this.oldApprovalStampSettings = oldApprovalStampSettings;
      this.newApprovalStampSettings = newApprovalStampSettings;
      this.isImport = isImport;
   }
   
   /**
    * Delegates to the full constructor with isImport set to false.
    */
   public ApprovalStampSettingsChangedEvent(final AppContext appContext, final Operator operator, final HistoryVersionComment versionComment,
         final ProfileDefault oldApprovalStampSettings, final ProfileDefault newApprovalStampSettings) {
      this(appContext, operator, versionComment, oldApprovalStampSettings, newApprovalStampSettings, false);
   }

   @Override
   public String getTargetObjectID() {
      // Reports no target object ID for a settings change, so callers get null here.
      return null;
   }

   public ProfileDefault getOldApprovalStampSettings() {
      return oldApprovalStampSettings;
   }

   public ProfileDefault getNewApprovalStampSettings() {
      return newApprovalStampSettings;
   }

   public boolean isImport() {
      return isImport;
   }

   /**
    * The event picks the watcher method that matches its own type.
    */
   @Override
   public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
      eventBusWatcher.onApprovalStampSettingsChangedEvent(this);
   }
}
