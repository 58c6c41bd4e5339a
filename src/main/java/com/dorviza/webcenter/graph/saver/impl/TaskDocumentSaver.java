package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;

/**
 * Saves the document versions an imported task links, paired with the existing links by the
 * version; the links are bound to the task and its project.
 */
public class TaskDocumentSaver extends NestedRowSaver<ProjectWcTask, ProjectWcTaskDoc> {

    public TaskDocumentSaver() {
        super(ProjectWcTask::getProjectWcTaskDocList, (doc, task) -> {
            doc.setTaskID(task.getObjectID());
            doc.setProjectID(task.getProjectID());
        }, ProjectWcTaskDoc::getVersionID);
    }

    public boolean saveTaskDocuments(ProjectWcTask task, ProjectWcTask existing, DiffListener<ProjectWcTaskDoc> listener) {
        return saveRows(task, existing, listener);
    }
}
