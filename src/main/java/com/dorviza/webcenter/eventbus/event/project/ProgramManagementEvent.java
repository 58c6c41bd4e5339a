/*
 * Abstract base for events about parent-child links between projects: every subclass shares one
 * fixed event ID and stores the child and parent projects in the order they are given.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class ProgramManagementEvent extends ProjectEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private Project childProject;

    @Mandatory
    private Project parentProject;

    /**
     * Child comes before parent; both are Project, so swapped arguments still compile and would
     * silently invert the link.
     */
    public ProgramManagementEvent(AppContext ctx, Operator operator, String projectId, Project childProject,
        Project parentProject) {
        super(ctx, operator, projectId, "00001_0000000048");
        this.childProject = childProject;
        this.parentProject = parentProject;
    }

    public Project getChildProject() {
        return childProject;
    }

    public Project getParentProject() {
        return parentProject;
    }
}
