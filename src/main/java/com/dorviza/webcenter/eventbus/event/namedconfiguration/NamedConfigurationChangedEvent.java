/*
 * Records a named configuration replaced by a new version through a plain version comment rather
 * than a migration comment, holding the old and new versions plus the new version's entity
 * references grouped by entity type. It dispatches itself to the watcher's plain change handler.
 */
package com.dorviza.webcenter.eventbus.event.namedconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

public class NamedConfigurationChangedEvent extends DuoNamedConfigurationEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private Map<EntityType,List<EntityReference>> newNamedConfigurationReferences;

    public NamedConfigurationChangedEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment, NamedConfiguration oldNamedConfiguration, NamedConfiguration newNamedConfiguration, Map<EntityType,List<EntityReference>> newConfigurationReferences) {
        // Shares its activity ID with the import-driven change and unchanged events; the old and
        // new configurations pass up through the duo base class.
        super(appCtx, operator,"00001_0000000204", versionComment, oldNamedConfiguration, newNamedConfiguration);
        this.newNamedConfigurationReferences = newConfigurationReferences;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onNamedConfigurationChangedEvent(this);
    }

    /**
     * Alias for the inherited getter, which holds the new version.
     */
    public NamedConfiguration getNewNamedConfiguration() {
        return super.getNamedConfiguration();
    }

    public Map<EntityType,List<EntityReference>> getNewNamedConfigurationReferences() {
        return newNamedConfigurationReferences;
    }

}
