/*
 * Abstract base for events that compare a project before and after a change to its base
 * information, storing both Project objects.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class ProjectBaseInfoChangedEvent extends ProjectEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private Project oldProject;

    @Mandatory
    private Project newProject;

    /**
     * For subclasses that supply their own event ID.
     */
    public ProjectBaseInfoChangedEvent(AppContext ctx, Operator operator, String projectID, String eventID, Project oldProject, Project newProject) {
        super(ctx, operator, projectID, eventID);
        this.oldProject = oldProject;
        this.newProject = newProject;
    }

    /**
     * Uses a fixed event ID, the same one ProjectCharacteristicsChangedEvent passes; apart from
     * that it assigns the same fields as the other constructor.
     */
    public ProjectBaseInfoChangedEvent(AppContext ctx, Operator operator, String projectID, Project oldProject, Project newProject) {
        super(ctx, operator, projectID, "00001_0000000027");
        this.oldProject = oldProject;
        this.newProject = newProject;
    }

    public Project getOldProject() {
        return oldProject;
    }

    public Project getNewProject() {
        return newProject;
    }
}
