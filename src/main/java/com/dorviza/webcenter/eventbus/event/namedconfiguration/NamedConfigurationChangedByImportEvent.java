/*
 * Carries the old and new versions of a named configuration as supplied by an import, each with
 * its entity references grouped by entity type, plus optional metadata of the export being
 * imported. The two constructors differ only in whether that metadata is set, and watchers receive
 * the event through their dedicated change-by-import handler.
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

public class NamedConfigurationChangedByImportEvent extends DuoNamedConfigurationEvent {
    private static final long serialVersionUID = 1L;
    
    @Mandatory
    private Map<EntityType,List<EntityReference>> newNamedConfigurationReferences;
    @Mandatory
    private Map<EntityType,List<EntityReference>> oldConfigurationReferences;
    private GraphMetadata exportMetadata;

    public NamedConfigurationChangedByImportEvent(AppContext appCtx, Operator operator, MigrationChangeComment comment, NamedConfiguration oldNamedConfiguration, Map<EntityType,List<EntityReference>> oldConfigurationReferences, NamedConfiguration newNamedConfiguration, Map<EntityType,List<EntityReference>> newNamedConfigurationReferences) {
        // Uses the same activity ID as NamedConfigurationChangedEvent and
        // NamedConfigurationUnchangedByImportEvent; the migration comment is passed up as the
        // version comment.
        super(appCtx, operator,"00001_0000000204", comment, oldNamedConfiguration, newNamedConfiguration);
        this.oldConfigurationReferences = oldConfigurationReferences;
        this.newNamedConfigurationReferences = newNamedConfigurationReferences;
    }

    /**
     * Same as the other constructor but also records the export metadata; with the other
     * constructor exportMetadata stays null.
     */
    public NamedConfigurationChangedByImportEvent(AppContext appCtx, Operator operator, MigrationChangeComment comment, NamedConfiguration oldNamedConfiguration, Map<EntityType,List<EntityReference>> oldConfigurationReferences, NamedConfiguration newNamedConfiguration, Map<EntityType,List<EntityReference>> newNamedConfigurationReferences, GraphMetadata exportMetadata) {
        super(appCtx, operator,"00001_0000000204", comment, oldNamedConfiguration, newNamedConfiguration);
        this.oldConfigurationReferences = oldConfigurationReferences;
        this.newNamedConfigurationReferences = newNamedConfigurationReferences;
        this.exportMetadata = exportMetadata;
    }

    /**
     * Double dispatch: a watcher handed this event as its abstract type gets its change-by-import
     * handler called with the concrete type, so no instanceof checks are needed.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onNamedConfigurationChangedByImportEvent(this);
    }

    /**
     * Returns the configuration held by the base class, which the constructor chain fills with the
     * new version.
     */
    public NamedConfiguration getNewNamedConfiguration() {
        return super.getNamedConfiguration();
    }

    public Map<EntityType,List<EntityReference>> getNewNamedConfigurationReferences() {
        return newNamedConfigurationReferences;
    }

    public Map<EntityType,List<EntityReference>> getOldConfigurationReferences() {
        return oldConfigurationReferences;
    }
    
    /**
     * Returns null when the event was built without export metadata.
     */
    public GraphMetadata getExportMetadata() {
    	return exportMetadata;
    }
    
}
