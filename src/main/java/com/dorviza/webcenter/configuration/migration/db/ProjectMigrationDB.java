/*
 * Project persistence used during migration. It reuses the inherited project save path, but the
 * empty saveSubitems means only the project row itself is written. setupData adds the
 * RuleSet_Collection_ID column after the inherited fields. getProjectDocDB exposes the injected
 * ProjectDocMigrationDB.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import jakarta.enterprise.inject.Vetoed;

import java.sql.SQLException;

@Vetoed
@Singleton
public class ProjectMigrationDB extends ProjectDB {
    /**
     * Filled by injection; returned as-is by getProjectDocDB.
     */
    @Inject private ProjectDocMigrationDB projectDocDB;

    ProjectMigrationDB() {
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void saveSubitems(AppContext ctx,
                                BaseObject object) throws SQLException, NameConflictException, Exception {
        // Do intentionally nothing
    }

    protected ProjectDocDB getProjectDocDB() {
        return projectDocDB;
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject project) {
        super.setupData(formatter, project);
        // Runs after super.setupData so the inherited fields are set first. The cast assumes only
        // Project instances are saved here; any other type throws ClassCastException.
        formatter.addIdField("RuleSet_Collection_ID", ((Project) project).getRuleSetId());
    }
}
