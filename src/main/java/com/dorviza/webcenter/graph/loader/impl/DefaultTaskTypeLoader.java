/*
 * Loads task types by name or id and fetches the specifications attached to a task type, all
 * through one WcTaskTypeDB. Id lookup fills a new WcTaskType, while name lookup receives an
 * instance from the database layer. Specifications are returned as the database list. A
 * SQLException is rethrown as a WebCenterRemoteException with the unknown-SQL tag.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.ITaskTypeLoader;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Singleton;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

@Singleton
public class DefaultTaskTypeLoader implements ITaskTypeLoader {

    private final WcTaskTypeDB db = new WcTaskTypeDB();

    @Override
    public Optional<WcTaskType> loadKey(AppContext ctx, String key) {
        WcTaskType result = null;
        try {
            // Unlike the id path, findByName returns the object itself, so the check below guards
            // against null before testing isLoaded. Either a null or an unloaded result gives an
            // empty Optional.
            result = db.findByName(ctx, key);

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return result != null && result.isLoaded() ? Optional.of(result) : Optional.empty();
    }

    @Override
    public Optional<WcTaskType> loadId(AppContext ctx, String id) {
        WcTaskType result = new WcTaskType();
        try {
            db.load(ctx, id, result);

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return result.isLoaded() ? Optional.of(result) : Optional.empty();
    }

    @Override
    public List<WcTaskTypeSpecification> loadSpecifications(AppContext ctx, String id) {
        try {
            // The list from the database layer is returned as it is, with no Optional wrapping or
            // copy in between.
            return db.loadSpecifications(ctx, id);

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
