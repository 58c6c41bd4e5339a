/*
 * Status-list persistence for migration whose only change is that lists are created as
 * ResolvedProjectStatusesList instances through the makeItem factory.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.graph.data.ResolvedProjectStatusesList;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.dorviza.webcenter.src.root.ProjectStatusesListDB;

public class ProjectStatusesListMigrationDB extends ProjectStatusesListDB {
    ProjectStatusesListMigrationDB() {
    }

    @Override
    protected ProjectStatusesList makeItem() {
        return new ResolvedProjectStatusesList();
    }
}
