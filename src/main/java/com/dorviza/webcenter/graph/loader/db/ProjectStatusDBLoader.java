/*
 * Resolves custom project statuses by name or ID through ProjectStatusesDB. A name with no match
 * yields null. An ID lookup always returns a new status filled by db.load, so its result is never
 * null.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IProjectStatusLoader;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class ProjectStatusDBLoader extends AbstractDBLoader<CustomProjectStatus> implements IProjectStatusLoader {
    @Inject
    private ProjectStatusesDB db;

    @Override
    protected CustomProjectStatus loadByKey(String key) throws SQLException {
        return db.findStatusByName(ctx, key, true).orElse(null);
    }

    @Override
    protected CustomProjectStatus loadById(String id) throws SQLException {
        CustomProjectStatus status = new CustomProjectStatus();
        db.load(ctx, id, status);
        return status;
    }
}
