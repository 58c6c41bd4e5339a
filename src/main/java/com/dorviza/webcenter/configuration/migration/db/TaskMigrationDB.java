package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.graph.data.ResolvedProjectTask;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.enterprise.inject.Vetoed;

/**
 * Task DB used during migration: creates resolved tasks and skips saving sub-items.
 */
@Vetoed
public class TaskMigrationDB extends ProjectWcTaskDB {

    protected TaskMigrationDB() {
        super();
    }

    @Override
    protected ProjectWcTask makeItem() {
        // Loaded tasks are ResolvedProjectTask instances.
        return new ResolvedProjectTask();
    }

    /**
     * Saving a task through this DB never writes its sub-items.
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    protected void saveSubitems(AppContext ctx,
                                ProjectWcTask object) throws Exception {
        //do intentionally nothing here
    }
}
