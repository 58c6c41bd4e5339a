/*
 * Records that an import left a named configuration as it was, carrying that configuration, the
 * caller's version comment and the export metadata, and dispatching to the watcher's
 * unchanged-by-import handler.
 */
package com.dorviza.webcenter.eventbus.event.namedconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.graph.GraphMetadata;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class NamedConfigurationUnchangedByImportEvent extends NamedConfigurationEvent {
    private static final long serialVersionUID = 1L;

    private GraphMetadata exportMetadata;

    public NamedConfigurationUnchangedByImportEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment, NamedConfiguration namedConfiguration, GraphMetadata exportMetadata) {
        // Reuses the change events' activity ID; unlike the other import events it takes a plain
        // HistoryVersionComment and has no reference maps.
        super(appCtx, operator,"00001_0000000204", versionComment, namedConfiguration);
        this.exportMetadata = exportMetadata;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onNamedConfigurationUnchangedByImportEvent(this);
    }

    public GraphMetadata getExportMetadata() {
        return exportMetadata;
    }

}
