/*
 * Event carrying the old and the new StructuredContentConfig plus an import flag. The
 * five-argument constructor delegates with isImport set to false, so only the six-argument one can
 * mark an import. Both constructors pass the same fixed identifier string to SystemEvent. Watchers
 * receive the event through the structured-content handler, and the target object id is null.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.StructuredContentConfig;

public class StructuredContentConfigurationChangeEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final StructuredContentConfig oldConfig;

    @Mandatory
    private final StructuredContentConfig newConfig;

    /**
     * Not final, yet it is assigned only in the constructor and exposed read-only through
     * isImport().
     */
    private boolean isImport;

    public StructuredContentConfigurationChangeEvent(
                                                     final AppContext appCtx,
                                                     final Operator operator,
                                                     final HistoryVersionComment versionComment,
                                                     final StructuredContentConfig oldConfig,
                                                     final StructuredContentConfig newConfig) {
        // Default for callers that are not imports; it is the same as passing false explicitly.
        this(appCtx, operator, versionComment, oldConfig, newConfig, false);
    }

    public StructuredContentConfigurationChangeEvent(
                                                     final AppContext appCtx,
                                                     final Operator operator,
                                                     final HistoryVersionComment versionComment,
                                                     final StructuredContentConfig oldConfig,
                                                     final StructuredContentConfig newConfig,
                                                     final boolean isImport) {
        // The same identifier string is used whatever the import flag is.
        super(appCtx, operator, "00001_0000000184", versionComment);
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
        this.isImport = isImport;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
        // The handler name says Config, not Configuration, so search for
        // onStructuredContentConfigChangeEvent when tracing watchers.
        eventBusWatcher.onStructuredContentConfigChangeEvent(this);
    }

    @Override
    public String getTargetObjectID() {
        // No target object is reported.
        return null;
    }


    public StructuredContentConfig getOldConfig() {
        return oldConfig;
    }

    public StructuredContentConfig getNewConfig() {
        return newConfig;
    }

    public boolean isImport() {
        return isImport;
    }
}
