/*
 * Inserts a task specification during migration. A non-empty value gets its CLOB written, a new ID
 * and a row in the inherited table; an empty one gets no row but is still marked updated.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class TaskSpecificationMigrationDB extends ProjectWcTaskSpecificationDB {
    TaskSpecificationMigrationDB() {
    }

    public void insert(AppContext ctx, ProjectWcTaskSpecification base) throws SQLException, Exception {
        // isEmptyValue(true) alone decides whether a row is written; successfulUpdate runs in both
        // branches.
        if (!base.isEmptyValue(true)) {
            setClob(ctx, base);

            String id = getNewID(ctx);
            super.insert(ctx, getTableName(), id, base);
        }
        base.successfulUpdate();
    }
}
