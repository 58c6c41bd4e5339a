/*
 * Persists imported named configurations and publishes events that carry, for each entity type,
 * references to the entities the configuration points to. update takes a snapshot of the old
 * references before db.update overwrites the stored row. It then announces a creation if the
 * stored row was a placeholder and a change otherwise. Every event from update and insert includes
 * the importer's export metadata when there is any. Placeholders are inserted and then marked
 * deleted. onNoChange publishes an unchanged event.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationDB;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationUnchangedByImportEvent;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.INamedConfigurationSaver;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class NamedConfigurationDBSaver extends AbstractDBSaver<NamedConfiguration> implements INamedConfigurationSaver {

    @Inject
    private NamedConfigurationDB db;

    @Override
    public NamedConfiguration update(NamedConfiguration newData, ImportData<NamedConfiguration> existing)
        throws Exception {
        // This stays null for a placeholder and is read only in the change branch below.
        Map<EntityType, List<EntityReference>> oldReferenceMap = null;
        if (!existing.isPlaceHolder()) {
            oldReferenceMap = new EnumMap<>(EntityType.class);
            // Old references are resolved with loadTargetObject, and IDs that no longer resolve
            // are silently skipped. createReferenceMap instead throws on a missing target.
            for (EntityType type : existing.getData().getNamedConfigurationTypes()) {
                final EntityTypeHandler<Object> handler = EntityTypes.getHandler(type);
                // Each type gets a list even when it lists no IDs, so the map has one key per
                // configured type.
                List<EntityReference> refs = oldReferenceMap.computeIfAbsent(type, t -> new ArrayList<>());
                for (String targetId : existing.getData().getNamedConfigurationIDsFor(type)) {
                    importer.loadTargetObject(handler, targetId).ifPresent(tgt -> refs.add(handler.reference(tgt)));
                }
            }
        }

        // The old references must be collected before this write, because it replaces the stored
        // data they are read from.
        db.update(ctx, newData);

        if (existing.isPlaceHolder()) {
            // The same event is built with or without export metadata, depending on whether the
            // importer has any.
            if (importer.getExportMetadata() != null) {
                eventBus.submitEvent(new NamedConfigurationCreatedByImportEvent(ctx, operator, comment, newData,
                    createReferenceMap(newData), importer.getExportMetadata()));
            } else {
                eventBus.submitEvent(new NamedConfigurationCreatedByImportEvent(ctx, operator, comment, newData,
                    createReferenceMap(newData)));
            }
        } else {
            if (importer.getExportMetadata() != null) {
                eventBus.submitEvent(
                    new NamedConfigurationChangedByImportEvent(ctx, operator, comment, existing.getData(),
                        oldReferenceMap, newData, createReferenceMap(newData), importer.getExportMetadata()));
            } else {
                eventBus.submitEvent(new NamedConfigurationChangedByImportEvent(ctx, operator, comment,
                    existing.getData(), oldReferenceMap, newData, createReferenceMap(newData)));
            }
        }

        return newData;
    }

    @Override
    public NamedConfiguration insert(NamedConfiguration data) throws Exception {
        db.insert(ctx, ctx.getIdGenerator().getNextNamedConfigurationID(ctx.getSiteID()), data);
        if (importer.getExportMetadata() != null) {
            eventBus.submitEvent(new NamedConfigurationCreatedByImportEvent(ctx, operator, comment, data,
                createReferenceMap(data), importer.getExportMetadata()));
        } else {
            eventBus.submitEvent(new NamedConfigurationCreatedByImportEvent(ctx, operator, comment, data,
                createReferenceMap(data)));
        }
        return data;
    }

    @Override
    public NamedConfiguration insertPlaceholder(EntityReference ref, Optional<NamedConfiguration> sourceData)
            throws Exception {
        final NamedConfiguration namedConfiguration = createEmpty(ref, sourceData);
        db.insert(ctx, ctx.getIdGenerator().getNextNamedConfigurationID(ctx.getSiteID()), namedConfiguration);
        db.markAsDeleted(ctx, namedConfiguration.getObjectID());
        return namedConfiguration;
    }

    /**
     * Each ID is resolved through tryGetTargetObject, and the handler is chosen from the resolved
     * object itself. A missing mapping throws noTargetFound, so one unresolved ID fails the whole
     * event. For example, a type listing IDs "a" and "b" maps to two references in that order.
     * EnumMap iterates the types in enum declaration order.
     */
    private Map<EntityType, List<EntityReference>> createReferenceMap(final NamedConfiguration namedConfiguration){

        final Map<EntityType, List<EntityReference>> referenceMap = new EnumMap<>(EntityType.class);

        for (EntityType type : namedConfiguration.getNamedConfigurationTypes()) {
            final List<EntityReference> referenceList = referenceMap.computeIfAbsent(type, t -> new ArrayList<>());
            for (String targetId : namedConfiguration.getNamedConfigurationIDsFor(type)) {
                final EntityReference reference = importer.tryGetTargetObject(type, targetId)
                    .map(importData -> EntityTypes.getHandler(importData.getData()).reference(importData.getData()))
                    .orElseThrow(() -> ImportUtils.noTargetFound(type, targetId));
                referenceList.add(reference);
            }
        }
        return referenceMap;
    }

    @Override
    public void onNoChange(NamedConfiguration data){
        eventBus.submitEvent(new NamedConfigurationUnchangedByImportEvent(ctx,
            operator, comment, data, importer.getExportMetadata()));
    }

}
