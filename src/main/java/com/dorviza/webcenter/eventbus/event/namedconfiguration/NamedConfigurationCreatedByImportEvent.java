/*
 * Describes a named configuration brought in by an import with no prior version, so it extends the
 * single-configuration base directly rather than the duo class. It keeps the configuration's
 * entity references by entity type and optional export metadata, and routes itself to the
 * watcher's create-by-import handler.
 */
package com.dorviza.webcenter.eventbus.event.namedconfiguration;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.GraphMetadata;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

public class NamedConfigurationCreatedByImportEvent extends NamedConfigurationEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private Map<EntityType,List<EntityReference>> newNamedConfigurationReferences;
    private GraphMetadata exportMetadata;

    public NamedConfigurationCreatedByImportEvent(AppContext appCtx, Operator operator, MigrationChangeComment comment, NamedConfiguration newNamedConfiguration, Map<EntityType,List<EntityReference>> newConfigurationReferences) {
        // Shares its activity ID with NamedConfigurationCreatedEvent, distinct from the one used
        // by the change events.
        super(appCtx, operator,"00001_0000000205", comment, newNamedConfiguration);
        this.newNamedConfigurationReferences = newConfigurationReferences;
    }
    
    /**
     * Only constructor that sets exportMetadata; the other leaves it null.
     */
    public NamedConfigurationCreatedByImportEvent(AppContext appCtx, Operator operator, MigrationChangeComment comment, NamedConfiguration newNamedConfiguration, Map<EntityType,List<EntityReference>> newConfigurationReferences, GraphMetadata exportMetadata) {
        super(appCtx, operator,"00001_0000000205", comment, newNamedConfiguration);
        this.newNamedConfigurationReferences = newConfigurationReferences;
        this.exportMetadata = exportMetadata;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        // Calls the create-by-import handler, not the plain create handler, so watchers can tell
        // imported creations apart.
        watcher.onNamedConfigurationCreatedByImportEvent(this);
    }

    public Map<EntityType,List<EntityReference>> getNewNamedConfigurationReferences() {
        return newNamedConfigurationReferences;
    }
    
    /**
     * Null unless the six-argument constructor was used.
     */
    public GraphMetadata getExportMetadata() {
		return exportMetadata;
	}

}
