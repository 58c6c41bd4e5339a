/*
 * Resolves custom project statuses through ProjectStatusesDB, by name through an
 * Optional-returning lookup or by object ID by filling a new CustomProjectStatus in place.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IProjectStatusLoader;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;

import java.sql.SQLException;

public class ProjectStatusDBLoader extends AbstractDBLoader<CustomProjectStatus> implements IProjectStatusLoader {

    private final ProjectStatusesDB db;

    public ProjectStatusDBLoader() {
        db = new ProjectStatusesDB();
    }

    @Override
    protected CustomProjectStatus loadByKey(String key) throws SQLException {
        // The false flag is passed to findStatusByName unchanged, and an empty Optional becomes
        // null.
        return (CustomProjectStatus) db.findStatusByName(ctx, key, false).orElse(null);
    }

    @Override
    protected CustomProjectStatus loadById(String objectId) throws SQLException {
        // The ID path returns this object whether or not load filled it, so it never returns null.
        CustomProjectStatus result = new CustomProjectStatus();
        db.load(ctx, objectId, result);
        return result;
    }
}
