package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.ProjectWcTask;

public interface ITaskSaver extends IEntitySaver<ProjectWcTask> {
}
