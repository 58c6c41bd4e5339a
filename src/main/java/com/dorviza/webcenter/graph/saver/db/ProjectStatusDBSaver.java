/*
 * Persists imported custom project statuses through ProjectStatusesDB and reports the outcome on
 * the event bus. Inserts and placeholders take a fresh ID from the context's generator for the
 * current site, while updates write the imported object as it is. A placeholder is stored and then
 * marked deleted straight away. onCreate always submits a created-by-import event, but onUpdate
 * submits a changed event only when the equality comparison finds the two statuses different.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.comparator.equality.CustomProjectStatusEqualityComparison;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusCreatedByImportEvent;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IProjectStatusSaver;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.google.inject.Inject;

import java.util.Optional;

public class ProjectStatusDBSaver extends AbstractDBSaver<CustomProjectStatus> implements IProjectStatusSaver {

    @Inject
    private ProjectStatusesDB db;

    @Override
    public CustomProjectStatus update(CustomProjectStatus data, ImportData<CustomProjectStatus> existing) throws Exception {
        db.update(ctx, data);
        return data;
    }

    @Override
    public CustomProjectStatus insert(CustomProjectStatus data) throws Exception {
        db.insert(ctx, ctx.getIdGenerator().getNextCustomProjStatusID(ctx.getSiteID()), data);
        return data;
    }

    @Override
    public CustomProjectStatus insertPlaceholder(EntityReference ref, Optional<CustomProjectStatus> sourceData) throws Exception {
        CustomProjectStatus result = createEmpty(ref, sourceData);
        db.insert(ctx, ctx.getIdGenerator().getNextCustomProjStatusID(ctx.getSiteID()), result);
        // The placeholder keeps a stored row under its object ID but is flagged deleted right
        // after the insert.
        db.markAsDeleted(ctx, result.getObjectID());
        return result;
    }

    @Override
    public void onUpdate(CustomProjectStatus data, CustomProjectStatus existingData) {
        // Unchanged statuses produce no event, so re-importing identical data submits nothing.
        if (new CustomProjectStatusEqualityComparison(data, existingData).areDifferent()) {
            eventBus.submitEvent(new GlobalProjectStatusChangedByImportEvent(ctx, operator, comment, existingData, data));
        }
    }

    @Override
    public void onCreate(CustomProjectStatus data) {
        eventBus.submitEvent(new GlobalProjectStatusCreatedByImportEvent(ctx, operator, comment, data));
    }
}
