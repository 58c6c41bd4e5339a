package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * Loads the task definitions (Task) of the Tasks table.
 */
public class TaskDB extends BaseObjectDB<Task> {

    public static final String TABLENAME = "Tasks";

    public TaskDB() {
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected Task makeItem() {
        return new Task();
    }

    /**
     * Loads row Id of Tasks into task. False when there is none.
     */
    public boolean load(AppContext ctx, String Id, Task task) throws SQLException {
        return super.load(ctx, TABLENAME, Id, task);
    }
}
