/*
 * Persists imported restricted sets through RestrictedSetDB and announces creations and changes on
 * the event bus. On update, the value list is rebuilt before the database write, so the stored set
 * keeps its previous values flagged deleted next to fresh copies of the imported ones. Inserts and
 * placeholders draw a new restricted set ID for the current site, and a placeholder is inserted
 * and then marked deleted. onUpdate submits a changed event on every call and does not compare the
 * two sets.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetCreatedByImportEvent;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IRestrictedSetSaver;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.root.RestrictedSetValue;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.Optional;

public class RestrictedSetDBSaver extends AbstractDBSaver<RestrictedSet> implements IRestrictedSetSaver {

    @Inject
    private RestrictedSetDB db;

    @Override
    public RestrictedSet update(RestrictedSet newData, ImportData<RestrictedSet> existing) throws Exception {
        // This must run before db.update, which writes the rebuilt value list that newData now
        // holds.
        updateValues(existing.getData(), newData);
        db.update(ctx, newData);
        return newData;
    }

    @Override
    public RestrictedSet insert(RestrictedSet data) throws Exception {
        db.insert(ctx, ctx.getIdGenerator().getNextRestrictedSetID(ctx.getSiteID()), data);
        return data;
    }

    @Override
    public RestrictedSet insertPlaceholder(EntityReference ref, Optional<RestrictedSet> sourceData) throws Exception {
        RestrictedSet result = createEmpty(ref, sourceData);
        db.insert(ctx, ctx.getIdGenerator().getNextRestrictedSetID(ctx.getSiteID()), result);
        db.markAsDeleted(ctx, result.getObjectID());
        return result;
    }

    /**
     * Example: existing values A, B and imported values B, C give the list A(deleted), B(deleted),
     * B, C. The last two are new objects that carry only the string value, so nothing from the
     * imported value objects except their text is kept.
     */
    private void updateValues(RestrictedSet existingData, RestrictedSet newData) {
        List<RestrictedSetValue> values = new ArrayList<>();
        for (RestrictedSetValue oldValue : existingData.getValuesList()) {
            oldValue.setDeleted(true);
            values.add(oldValue);
        }
        for (RestrictedSetValue newValue : newData.getValuesList()) {
            RestrictedSetValue value = new RestrictedSetValue();
            value.setStringValue(newValue.getValueAsString());
            values.add(value);
        }
        newData.setValuesList(new Vector<>(values));
    }

    @Override
    public void onUpdate(RestrictedSet data, RestrictedSet existingData) {
        eventBus.submitEvent(new RestrictedSetChangedByImportEvent(ctx, operator, comment, existingData, data));
    }

    @Override
    public void onCreate(RestrictedSet data) {
        eventBus.submitEvent(new RestrictedSetCreatedByImportEvent(ctx, operator, comment, data));
    }
}
