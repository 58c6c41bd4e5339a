/*
 * Adds name handling to base object storage: the name is read and written through one BindingLink
 * whose path must be a string column. Insert and update reject empty names and names that already
 * exist, compared case-insensitively, on another row not marked deleted. A soft delete also
 * renames the row: NameGenerator derives a deleted name from the stored name, using getMaxName to
 * find the highest name already taken with the base name followed by U+00A9.
 */
package com.dorviza.webcenter.core;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.NameGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPath;

import java.sql.Timestamp;
import java.util.Optional;

public abstract class ANamedBaseObjectDB<D extends BaseObject, T extends RelationalPath<?>>
        extends ABaseObjectDB<D, T> {

    private final BindingLink<D, String> nameBinding;

    protected ANamedBaseObjectDB(T table, BindingLink<D, String> nameBinding) {
        super(table);
        this.nameBinding = nameBinding;
        // Checked here so that the cast in namePath cannot fail later.
        if(!(nameBinding.path() instanceof StringPath)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Programmer mistake, qdsl stringpath expected");
        }
    }

    /**
     * Writes the deleted name onto the object as well as the row, together with the deleted flag
     * and a new timestamp.
     */
    private long markDeletedImpl(D obj, String deletedName) {
        nameBinding.field().setter().accept(obj, deletedName);
        obj.setDeleted(true);
        obj.setModTimeStamp(new Timestamp(System.currentTimeMillis()));
        return wcrQuery.update(
                (query) -> query.update(table())
                        .set(BaseColumns.deleted(table()), obj.isDeleted())
                        .set(BaseColumns.lastModified(table()), obj.getModTimeStamp())
                        .set(namePath(), deletedName)
                        .where(BaseColumns.id(table()).eq(obj.getObjectID())));
    }

    @Override
    public long markAsDeleted(D obj) {
        validateID(obj.getObjectID());

        // The name is read from the database rather than from obj; it is empty when the row is
        // missing or already marked deleted, and then nothing is changed.
        var baseName = getBaseName(obj);
        if (baseName.isEmpty()) {
            //Already deleted ?
            return 0;
        }

        var deletedName = NameGenerator.calculateNextDeletedName(baseName.get(), (s)-> getMaxName(s).orElse(null), false);
        try {
            return markDeletedImpl(obj, deletedName);
        } catch (WebCenterRemoteException ex) {
            // Only the UNKNOWNSQLEXCEPTION tag triggers the single retry; a failure on the retry
            // propagates.
            if (ex.getTag() == GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG) {
                //Recalculate the deleted name with extra checks and try once more.
                deletedName = NameGenerator.calculateNextDeletedName(baseName.get(), (s)-> getMaxName(s).orElse(null), true);
                return markDeletedImpl(obj, deletedName);
            } else {
                //default, throw remaining exception
                throw ex;
            }
        }
    }

    private StringPath namePath() {
        return (StringPath) nameBinding.path();
    }

    /**
     * Only rows not marked deleted match, which is what lets markAsDeleted return 0 for a row
     * already deleted.
     */
    private Optional<String> getBaseName(D obj) {
        return wcrQuery.selectOne(q -> q.select(namePath()).from(table())
                .where(BaseColumns.id(table()).eq(obj.getObjectID())
                        .and(BaseColumns.deleted(table()).eq(false))));
    }

    private Optional<String> getMaxName(String baseName) {
        // Longer names sort first, then names in descending upper-case order, so of Foo©2 and
        // Foo©10 the first row is Foo©10; selectFirst returns that row.
        var order1 = new OrderSpecifier<Integer>(Order.DESC, namePath().length());
        var order2 = new OrderSpecifier<String>(Order.DESC, namePath().upper());
        // Matches every name that starts with the base name followed by U+00A9; both sides are
        // upper-cased, so the match ignores case.
        var likeExpression = baseName + "\u00a9%";

        return wcrQuery.selectFirst(q -> q.select(namePath()).from(table())
                .orderBy(order1)
                .orderBy(order2)
                .where(namePath().upper().like(likeExpression.toUpperCase())));
    }

    @Override
    public long insert(D obj) {
        var name = nameBinding.field().getter().apply(obj);
        if (!StringUtils.checkForValue(name)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot insert object with empty name");
        }
        // An existing name that differs only in case, such as ALPHA against Alpha, also counts as
        // taken.
        if (checkNameExistsOnInsert(name)) {
            throw new WebCenterRemoteException(GeneralErrorTags.NAME_CONFLICT_EXCEPTION_TAG);
        }

        return super.insert(obj);
    }

    @Override
    public long update(D obj) {
        var name = nameBinding.field().getter().apply(obj);
        if (!StringUtils.checkForValue(name)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot update object with empty name");
        }
        // The object's own ID is excluded, so saving an object under its unchanged name passes.
        if (checkNameExistsOnUpdate(name, obj.getObjectID())) {
            throw new WebCenterRemoteException(GeneralErrorTags.NAME_CONFLICT_EXCEPTION_TAG);
        }
        return super.update(obj);
    }

    protected boolean checkNameExistsOnInsert(String name) {
        return checkNameExists(name, null);
    }

    protected boolean checkNameExistsOnUpdate(String name, String excludeId) {
        return checkNameExists(name, excludeId);
    }

    /**
     * Returns false for an empty name without querying; rows marked deleted never conflict, so a
     * name is free again once its owner is soft-deleted and renamed.
     */
    private boolean checkNameExists(String name, String objectId) {
        if (!StringUtils.checkForValue(name)) {
            return false;
        }

        return wcrQuery.selectOne(q -> {
            var query = q.select(namePath())
                    .from(table())
                    .where(namePath().upper().eq(name.toUpperCase())
                            .and(BaseColumns.deleted(table()).eq(false)));
            // With no objectId every non-deleted row is compared, as on insert.
            if (StringUtils.checkForValue(objectId)) {
                query.where(BaseColumns.id(table()).ne(objectId));
            }
            return query;
        }).isPresent();
    }
}
