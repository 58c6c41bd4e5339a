/*
 * Carries the proof report settings from before and after a change, both as ProfileDefaultBlob
 * objects, as a system event on the event bus. It also carries the operator, app context and
 * version comment that go to SystemEvent. Of the two constructors, the shorter one records the
 * change as not coming from an import. A watcher receives it through
 * invokeMatchingEventWatcherMethod, which calls the watcher's proof-report handler with this
 * event.
 */
package com.dorviza.webcenter.eventbus.event.pdfdownloadoptions;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultBlob;
import com.dorviza.webcenter.src.util.AppContext;

public class ProofReportSettingsChangedEvent extends SystemEvent {
   private static final long serialVersionUID = 1L;

   /**
    * Both settings fields carry the Mandatory annotation and hold the caller's references as
    * given.
    */
   @Mandatory
   private final ProfileDefaultBlob oldProofReportSettings;
   @Mandatory
   private final ProfileDefaultBlob newProofReportSettings;
   private boolean isImport;

   public ProofReportSettingsChangedEvent(final AppContext appContext, final Operator operator, final HistoryVersionComment versionComment,
         final ProfileDefaultBlob oldProofReportSettings, final ProfileDefaultBlob newProofReportSettings, boolean isImport) {
      // The fixed identifier string differs from the one the approval stamp event passes to
      // SystemEvent.
      super(appContext, operator, "00001_0000000248", versionComment);
      this.oldProofReportSettings = oldProofReportSettings;
      this.newProofReportSettings = newProofReportSettings;
      this.isImport = isImport;
   }
   
   /**
    * Delegates to the full constructor with isImport set to false.
    */
   public ProofReportSettingsChangedEvent(final AppContext appContext, final Operator operator, final HistoryVersionComment versionComment,
         final ProfileDefaultBlob oldProofReportSettings, final ProfileDefaultBlob newProofReportSettings) {
      this(appContext, operator, versionComment, oldProofReportSettings, newProofReportSettings, false);
   }

   /**
    * Reports no target object ID, so callers get null here.
    */
   @Override
   public String getTargetObjectID() {
      return null;
   }

   public ProfileDefaultBlob getOldProofReportSettings() {
      return oldProofReportSettings;
   }

   public ProfileDefaultBlob getNewProofReportSettings() {
      return newProofReportSettings;
   }

   public boolean isImport() {
      return isImport;
   }

   @Override
   public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
      eventBusWatcher.onProofReportSettingsChangedEvent(this);
   }
}
