/*
 * Persists imported task statuses through WcStatusDB and announces import changes on the event
 * bus, using the context, operator and comment inherited from AbstractDBSaver. Inserts and
 * placeholders take a fresh status ID from the site's ID generator and the display order the
 * database reports as latest. Updates reuse the stored row and only recompute the icon-changed
 * flag. The onUpdate and onCreate hooks turn saved results into change or creation events.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.comparator.equality.TaskStatusEqualityComparison;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusCreatedByImportEvent;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.ITaskStatusSaver;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.google.inject.Inject;

import java.util.Objects;
import java.util.Optional;

public class TaskStatusDBSaver extends AbstractDBSaver<WcStatus> implements ITaskStatusSaver {
    
    @Inject
    private WcStatusDB db;
    
    
    @Override
    public WcStatus update(WcStatus newData, ImportData<WcStatus> existing) throws Exception {
        newData.setLoaded(true);
        // Objects.equals treats two null icon IDs as equal, so the flag is false then; a change
        // from null to an ID, or between two different IDs, sets it true.
        newData.setModifiedIcon(!Objects.equals(newData.getIconID(), existing.getData().getIconID()));
        db.update(ctx, newData);
        return newData;
    }
    
    
    @Override
    public WcStatus insert(WcStatus data) throws Exception {
        // A new status has no earlier icon to compare with, so it counts as having a modified icon
        // whenever checkForValue accepts its icon ID.
        data.setModifiedIcon(StringUtils.checkForValue(data.getIconID()));
        int maxDisplayOrder = db.getLatestDisplayOrder(ctx);
        data.setDisplayOrder(maxDisplayOrder);
        db.insert(ctx, ctx.getIdGenerator().getNextWcStatusID(ctx.getSiteID()), data);
        data.setLoaded(true);
        return data;
    }
    
    @Override
    public WcStatus insertPlaceholder(EntityReference ref, Optional<WcStatus> sourceData) throws Exception {
        WcStatus result = createEmpty(ref, sourceData);
        int maxDisplayOrder = db.getLatestDisplayOrder(ctx);
        result.setDisplayOrder(maxDisplayOrder);
        db.insert(ctx, ctx.getIdGenerator().getNextWcStatusID(ctx.getSiteID()), result);
        // The placeholder row is written first so it holds an ID that other entities can point to,
        // then it is flagged deleted until real data replaces it.
        db.markAsDeleted(ctx, result.getObjectID());
        return result;
    }
    
    
    @Override
    public void onUpdate(WcStatus data, WcStatus existing) {
        // An event is sent only when the comparison finds a difference, so re-importing an
        // identical status submits nothing.
        if (new TaskStatusEqualityComparison(existing, data).areDifferent()) {
            eventBus.submitEvent(
                    new GlobalTaskStatusChangedByImportEvent(ctx, operator, comment, data, existing));
        }
    }
    
    
    @Override
    public void onCreate(WcStatus data) {
        eventBus.submitEvent(new GlobalTaskStatusCreatedByImportEvent(ctx, operator, comment, data));
    }
}
