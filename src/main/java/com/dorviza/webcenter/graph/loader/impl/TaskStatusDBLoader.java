/*
 * Loads task statuses, which are WcStatus objects, through WcStatusDB by object ID or by name
 * under the AbstractDBLoader contract.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.ITaskStatusLoader;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;

import java.sql.SQLException;

public class TaskStatusDBLoader extends AbstractDBLoader<WcStatus> implements ITaskStatusLoader {

    private final WcStatusDB db;

    public TaskStatusDBLoader() {
        db = new WcStatusDB();
    }

    @Override
    protected WcStatus loadById(String objectId) throws SQLException {
        WcStatus result = new WcStatus();
        // A new WcStatus is filled in place and returned as it is.
        db.load(ctx, objectId, result);
        return result;
    }

    @Override
    protected WcStatus loadByKey(String key) throws SQLException {
        // The name path returns WcStatusDB's own object rather than filling a new one, and the
        // false flag is passed through unchanged.
        return db.findStatusByName(ctx, key, false);
    }

}
