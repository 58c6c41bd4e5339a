/*
 * Saves a project's document links by diffing the incoming list against the existing project's
 * list with ProjectDocumentsDiff. Each incoming document is first bound to the project and reset
 * as a new, loaded and modified row. The two-argument entry uses the saver itself as the listener.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.diff.ProjectDocumentsDiff;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

public class ProjectDocumentSaver extends GenericDiffSaver<ProjectDoc> {

    @Inject
    private ProjectDocumentsDiff diffhandler;

    public <T extends Project> boolean saveProjectDocuments(T project, T existing) {
        return saveProjectDocuments(project, existing, this);
    }

    protected <T extends Project> boolean saveProjectDocuments(T project, T existing,
            DiffListener<ProjectDoc> listener) {
        List<ProjectDoc> newValues = getDocuments(project);
        List<ProjectDoc> oldValues = getDocuments(existing);
        // Skips the diff and reports no change when neither side has documents.
        if (newValues.isEmpty() && oldValues.isEmpty()) {
            return false;
        }
        // A null project gives an empty list here, so getObjectID() is only reached when documents
        // exist.
        for (ProjectDoc doc : newValues) {
            doc.setProjectID(project.getObjectID());
            doc.setObjectID(null);
            doc.setLoaded(true);
            doc.setModified(true);
        }
        return diffhandler.diff(newValues, oldValues, listener);
    }

    /**
     * Either project, or its document list, may be null and then counts as empty.
     */
    protected <T extends Project> List<ProjectDoc> getDocuments(T data) {
        if (data != null && data.getDocumentList() != null) {
            return data.getDocumentList();
        } else {
            return Collections.emptyList();
        }
    }
}
