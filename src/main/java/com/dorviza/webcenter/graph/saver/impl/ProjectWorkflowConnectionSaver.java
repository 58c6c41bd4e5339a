/*
 * Synchronizes the single optional workflow connection of a project or template. When both sides
 * have one it updates, when only the existing side has one it removes, when only the new side has
 * one it inserts, and when neither does it does nothing. It calls onUpdate, onRemove and onInsert
 * directly rather than using a diff handler.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.src.root.Project;

import java.util.Optional;

public class ProjectWorkflowConnectionSaver extends GenericDiffSaver<ProjectWorkflow> {

    public <T extends Project> void saveWorkFlowConnection(T newData, T existing) throws Exception {
        Optional<ProjectWorkflow> existingWFConnection = getValue(existing);
        Optional<ProjectWorkflow> newWFConnection = getValue(newData);

        if (existingWFConnection.isPresent()) {
            if (newWFConnection.isPresent()) {
                // The project ID is set on the new connection before both the update and the
                // insert, so it is stored under the incoming project.
                newWFConnection.get().setProjectID(newData.getObjectID());
                onUpdate(newWFConnection.get(), existingWFConnection.get());
            } else {
                onRemove(existingWFConnection.get());
            }
        } else {
            if (newWFConnection.isPresent()) {
                newWFConnection.get().setProjectID(newData.getObjectID());
                onInsert(newWFConnection.get());
            }
        }
    }

    /**
     * Returns empty for null data; otherwise isTemplate picks template or project resolution.
     */
    public <T extends Project> Optional<ProjectWorkflow> getValue(T data) {
        if (data == null) {
            return Optional.empty();
        }

        return data.isTemplate() ? 
        		EntityTypes.template.safeCastResolved(data).getWorkflowConnection() : 
        		EntityTypes.project.safeCastResolved(data).getWorkflowConnection();
    }

}
