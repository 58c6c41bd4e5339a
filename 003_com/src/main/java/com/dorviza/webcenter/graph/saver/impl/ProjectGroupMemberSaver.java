package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.diff.ProjectGroupMembersDiff;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class ProjectGroupMemberSaver extends GenericDiffSaver<ProjectGroupMember> {

    @Inject
    ProjectGroupMembersDiff diffHandler;

    /**
     * The saver itself receives the diff callbacks.
     */
    public <T extends Project> boolean saveProjectGroupMembers(T project, T existing) throws SQLException, Exception {
        return saveProjectGroupMembers(project, existing, this);
    }

    /**
     * Null projects or member lists count as empty. When both are empty, this returns false before
     * any diff runs. Incoming members get cleared object IDs and the project's ID, and are marked
     * loaded and modified. project is read only when it has members.
     */
    public <T extends Project> boolean saveProjectGroupMembers(T project, T existing,
            DiffListener<ProjectGroupMember> listener) throws SQLException, Exception {

        List<ProjectGroupMember> newGroupMembers = getGroupMembers(project);
        List<ProjectGroupMember> oldGroupMembers = getGroupMembers(existing);

        if (newGroupMembers.isEmpty() && oldGroupMembers.isEmpty()) {
            return false;
        }

        for (ProjectGroupMember member : newGroupMembers) {
            member.setObjectID(null);
            member.setProjectID(project.getObjectID());
            member.setLoaded(true);
            member.setModified(true);
        }

        return diffHandler.diff(newGroupMembers, oldGroupMembers, listener);
    }

    /**
     * Null-safe: a missing project or list gives an empty list.
     */
    protected <T extends Project> List<ProjectGroupMember> getGroupMembers(T data) {
        if (data != null && data.getGroupMemberList() != null) {
            return data.getGroupMemberList();
        } else {
            return Collections.emptyList();
        }
    }
}
