/*
 * Single-instance task-type persistence for migration. It builds ResolvedTaskType items, writes no
 * sub-items, and offers a context-free loadAllTaskTypes that runs the inherited loader with the
 * injected context.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.graph.data.ResolvedTaskType;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.sql.SQLException;
import java.util.List;

@Singleton
public class TaskTypeMigrationDB extends WcTaskTypeDB {
    /**
     * Supplies the context for the no-argument loadAllTaskTypes.
     */
    @Inject private AppContext ctx;

    TaskTypeMigrationDB() {
    }

    @Override
    protected WcTaskType makeItem() {
        return new ResolvedTaskType();
    }

    public List<WcTaskType> loadAllTaskTypes() {
        // Calls the inherited loader through WebCenterRemoteException.wrap, so this overload
        // declares no checked exceptions.
        return WebCenterRemoteException.wrap(() -> super.loadAllTaskTypes(ctx));
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void saveSubitems(AppContext ctx,
                                BaseObject object) throws SQLException, Exception {
        // do intentionally nothing
    }

}
