/*
 * Saves a project's attribute list by diffing it against the existing project's list with
 * ProjectAttributesDiff. The incoming attributes are first rebound to the project and reset as
 * new, loaded and modified rows. The public entry passes the saver itself as the diff listener,
 * and subclasses may supply another.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.diff.ProjectAttributesDiff;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

public class ProjectAttributeSaver extends GenericDiffSaver<ProjectAttribute> {

    @Inject
    ProjectAttributesDiff diffhandler;

    public <T extends Project> boolean saveProjectAttributes(T project, T existing) {
        return saveProjectAttributes(project, existing, this);
    }

    protected <T extends Project> boolean saveProjectAttributes(T project, T existing,
            DiffListener<ProjectAttribute> listener) {
        List<ProjectAttribute> newValues = getAttributes(project);
        List<ProjectAttribute> existingValues = getAttributes(existing);
        // Both sides empty means there is nothing to compare, so no change is reported.
        if (newValues.isEmpty() && existingValues.isEmpty()) {
            return false;
        }
        // A null project yields an empty newValues, so this loop never dereferences it even when
        // the existing side still has attributes.
        for (ProjectAttribute attribute : newValues) {
            attribute.setProjectID(project.getObjectID());
            attribute.setObjectID(null);
            attribute.setLoaded(true);
            attribute.setModified(true);
        }
        return diffhandler.diff(newValues, existingValues, listener);
    }

    /**
     * A null project or null attribute list both read as an empty immutable list.
     */
    protected <T extends Project> List<ProjectAttribute> getAttributes(T data) {
        if (data != null && data.getAttributeList() != null) {
            return data.getAttributeList();
        } else {
            return Collections.emptyList();
        }
    }
}
