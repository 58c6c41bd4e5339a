/*
 * Saves a project's or template's WcEvent records by resetting the incoming events into new
 * records under the incoming project's ID and diffing them against the existing ones; it returns
 * false when both lists are empty.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedProject;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.saver.diff.ProjectWcEventDiff;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class ProjectWcEventSaver extends GenericDiffSaver<ProjectWcEvent>{

    @Inject
    private ProjectWcEventDiff diffhandler;

    public <T extends Project> boolean saveProjectWcEvent(T data, T existing) throws SQLException {
    	List<ProjectWcEvent> newValues = getValues(data);
        List<ProjectWcEvent> oldValues = getValues(existing);

        if (newValues.isEmpty() && oldValues.isEmpty()) {
            return false;
        }

        // Only incoming events are reset; existing events go to the diff unchanged.
        for(ProjectWcEvent projEvents : newValues){
            projEvents.setProjectID(data.getObjectID());
            projEvents.setObjectID(null);
            projEvents.setLoaded(true);
            projEvents.setModified(true);
        }

        return diffhandler.diff(newValues, oldValues, this);
    }

    /**
     * Tries the resolved project first, then the resolved template, and falls back to an empty
     * list.
     */
    protected List<ProjectWcEvent> getValues(Project data) {
        return (List) EntityTypes.project.castResolved(data).flatMap(ResolvedProject::getProjectWcEventsList)
                .orElse(EntityTypes.template.castResolved(data).flatMap(ResolvedTemplate::getProjectWcEventsList).orElse(
                        Collections.emptyList()));
    }
}
