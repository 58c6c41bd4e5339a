/*
 * Saves a project's or template's status list by resolving the statuses of the incoming and
 * existing objects, stamping them with the incoming project's ID and loaded and modified flags,
 * and handing both lists to the diff handler. It returns false without calling the diff when both
 * lists are empty.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedProject;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.saver.diff.ProjectStatusListDiff;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ProjectStatusListSaver extends GenericDiffSaver<ProjectStatusesList> {
    @Inject
    ProjectStatusListDiff diffHandler;

    public <T extends Project> boolean saveProjectStatusList(T project, T existing) {
        // The project form is tried first, then the template form, then an empty list; the raw
        // casts let both resolved types' status collections share one pipeline.
        List<ProjectStatusesList> newStatuses = (List) ((Collection) EntityTypes.project.castResolved(project)
                .map(ResolvedProject::getProjectStatuses)
                .orElse(EntityTypes.template.castResolved(project).map(ResolvedTemplate::getProjectStatuses)
                        .orElse(Collections.emptyList())))
                .stream()
                .map(status -> mapper((ProjectStatusesList) status, project, true))
                .collect(Collectors.toList());
        
        // Existing statuses get the incoming project's ID but keep their object IDs, so the diff
        // can match them; only new statuses have their IDs cleared.
        List<ProjectStatusesList> oldStatuses = (List) ((Collection) EntityTypes.project.castResolved(existing)
                .map(ResolvedProject::getProjectStatuses)
                .orElse(EntityTypes.template.castResolved(existing).map(ResolvedTemplate::getProjectStatuses)
                        .orElse(Collections.emptyList())))
                .stream()
                .map(status -> mapper((ProjectStatusesList) status, project, false))
                .collect(Collectors.toList());

        if (newStatuses.isEmpty() && oldStatuses.isEmpty()) {
            return false;
        } else {
            return diffHandler.diff(newStatuses, oldStatuses, this);
        }
    }

    /**
     * Changes and returns the same object; isNew alone decides whether the object ID is cleared.
     */
    private static ProjectStatusesList mapper(ProjectStatusesList status, Project project, boolean isNew) {
        if (isNew) status.setObjectID(null);
        status.setProjectID(project.getObjectID());
        status.setLoaded(true);
        status.setModified(true);

        return status;
    }

}
