/*
 * Basic data access for base objects stored in a table with id, deleted and lastModified columns.
 * Writes use the subclass's tableDefinition to map object fields to columns and run through the
 * injected wcrQuery. New IDs come from IDGeneratorService under the index name the subclass gives.
 * Deletion comes in two forms: markAsDeleted only sets the deleted flag, and loads filter those
 * rows out, while destroyByObjectIDs removes rows.
 */
package com.dorviza.webcenter.core;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.sql.RelationalPath;

import jakarta.inject.Inject;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class ABaseObjectDB<WCROBJECT extends BaseObject, WCRTABLE extends RelationalPath<?>>
        extends AObjectDB<WCROBJECT, WCRTABLE> {

    /**
     * Injected, so getNextID and inserts of objects without a valid ID fail until injection has
     * run.
     */
    @Inject
    private IDGeneratorService generator;

    protected ABaseObjectDB(WCRTABLE table) {
        super(table);
    }

    public long insert(WCROBJECT obj) {
        // The ID is assigned before populate so that the generated ID is written into the row and
        // onto obj, and the row gets a fresh timestamp as in batchInsert.
        ensureID(obj);
        obj.setModTimeStamp(new Timestamp(System.currentTimeMillis()));
        return wcrQuery.insert(
                (query) -> query.insert(table())
                        .populate(obj, tableDefinition()));
    }

    /**
     * Each call asks the generator for a new ID under this table's index name.
     */
    public String getNextID() {
        return generator.generateID(getIndexName());
    }

    /**
     * The object's timestamp is changed before the query runs, so the caller sees the new value
     * even if the update fails; every mapped field of the row with that ID is overwritten.
     */
    public long update(WCROBJECT obj) {
        validateID(obj.getObjectID());
        obj.setModTimeStamp(new Timestamp(System.currentTimeMillis()));

        return wcrQuery.update(
                (query) -> query.update(table())
                        .where(BaseColumns.id(table()).eq(obj.getObjectID()))
                        .populate(obj, tableDefinition()));
    }

    /**
     * A soft delete: only the deleted flag and lastModified are written, other columns keep their
     * stored values.
     */
    public long markAsDeleted(WCROBJECT obj) {
        validateID(obj.getObjectID());
        obj.setDeleted(true);
        obj.setModTimeStamp(new Timestamp(System.currentTimeMillis()));
        return wcrQuery.update(
                (query) -> query.update(table())
                        .set(BaseColumns.deleted(table()), obj.isDeleted())
                        .set(BaseColumns.lastModified(table()), obj.getModTimeStamp())
                        .where(BaseColumns.id(table()).eq(obj.getObjectID())));
    }

    /**
     * Empty both when no row has this ID and when the row is marked deleted.
     */
    public Optional<WCROBJECT> loadByID(String objectID) {
        validateID(objectID);
        return wcrQuery.selectOne(
                (query) -> query.select(tableDefinition())
                        .from(table())
                        .where(BaseColumns.id(table())
                                .eq(objectID)
                                .and(BaseColumns.deleted(table()).eq(false))));
    }

    /**
     * IDs are not validated here; rows marked deleted are left out, so the result can be smaller
     * than objectIDs.
     */
    public Collection<WCROBJECT> loadByIDs(Collection<String> objectIDs) {
        return wcrQuery.select(
                (query) -> query.select(tableDefinition())
                        .from(table())
                        .where(BaseColumns.id(table())
                                .in(objectIDs)
                                .and(BaseColumns.deleted(table()).eq(false))));
    }

    /**
     * Provide the index name used to generate new IDs.
     */
    protected abstract String getIndexName();

    /**
     * A null or empty collection returns 0 without running a query; each object may get a new ID
     * and gets its own timestamp before it is added to the batch.
     */
    public long batchInsert(Collection<WCROBJECT> objects) {
        if (!CollectionUtils.checkForValue(objects)) {
            return 0L;
        }
        
        return wcrQuery.insert((query) -> {
            var insert = query.insert(table());
            for (WCROBJECT obj : objects) {
                ensureID(obj);
                obj.setModTimeStamp(new Timestamp(System.currentTimeMillis()));
                insert.populate(obj, tableDefinition()).addBatch();
            }

            return insert;
        });
    }

    /**
     * Unlike batchInsert, IDs and timestamps are written as they are; any object without a valid
     * ID throws before the insert runs.
     */
    public long batchCopy(Collection<WCROBJECT> objects) {
        if (!CollectionUtils.checkForValue(objects)) {
            return 0L;
        }
        
        return wcrQuery.insert((query) -> {
            var insert = query.insert(table());
            for (WCROBJECT obj : objects) {
                validateID(obj.getObjectID());
                insert.populate(obj, tableDefinition()).addBatch();
            }

            return insert;
        });
    }

    /**
     * Each object is validated and stamped, then its ID condition and field values are added as
     * one batch entry.
     */
    public long batchUpdate(Collection<WCROBJECT> objects) {
        if (!CollectionUtils.checkForValue(objects)) {
            return 0L;
        }
        
        return wcrQuery.update((query) -> {
            var update = query.update(table());
            for (WCROBJECT obj : objects) {
                validateID(obj.getObjectID());

                obj.setModTimeStamp(new Timestamp(System.currentTimeMillis()));

                update.where(BaseColumns.id(table()).eq(obj.getObjectID()))
                        .populate(obj, tableDefinition()).addBatch();
            }
            return update;
        });
    }

    /**
     * Every ID is checked before the delete runs, so one invalid ID aborts the call with no rows
     * removed; this removes rows rather than flagging them.
     */
    public long destroyByObjectIDs(List<String> objectIDs) {
        if (!CollectionUtils.checkForValue(objectIDs)) {
            return 0L;
        }

       
        for(var objectID : objectIDs) {
            validateID(objectID);
        }

        return wcrQuery.delete((query) -> query.delete(table())
                                              .where(BaseColumns.id(table()).in(objectIDs)));
    }

    private void ensureID(WCROBJECT obj) {
        //An object that already has a valid ID keeps it; otherwise a new ID is generated.
        if (!IdGenerator.isIDFormat(obj.getObjectID())) {
            obj.setObjectID(getNextID());
        }
    }

    /**
     * Rejects IDs that IdGenerator does not accept as an ID, with the ILLEGALSTATEEXCEPTION tag.
     */
    protected void validateID(String objectID) {
        if (!IdGenerator.isIDFormat(objectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "Cannot update base object with invalid id: " + objectID);
        }
    }
}
