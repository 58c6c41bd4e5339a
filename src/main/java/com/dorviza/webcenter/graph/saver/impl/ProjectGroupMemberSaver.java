package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.diff.ListDiff;
import com.dorviza.webcenter.graph.saver.diff.ProjectGroupMembersDiff;
import com.dorviza.webcenter.graph.saver.diff.result.ProjectGroupImportModel;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectGroupMemberSaver extends GenericDiffSaver<ProjectGroupMember> {

    @Inject
    ProjectGroupMembersDiff diffHandler;

    @Inject
    protected DependencyImporter importer;

    /**
     * Pairs the model's members by their member key, the key the model matched them with.
     */
    private final ListDiff<ProjectGroupMember> memberKeyDiff = new ListDiff<>() {
        @Override
        protected Object key(ProjectGroupMember item) {
            return ProjectGroupMember.generateMemberKey(item);
        }
    };

    /**
     * Builds the import model of the project's members and permissions, and saves the members:
     * the model has bound them to the project as new rows and kept only the existing members that
     * the import names. When anything changed, onChanged hears the inserted members. The model is
     * returned for the permission savers.
     */
    public <T extends Project> ProjectGroupImportModel<T> saveProjectGroupMembers(EntityReference projectRef, T project, T existing) {
        ProjectGroupImportModel<T> model = new ProjectGroupImportModel<>(projectRef, project, importer, existing);
        List<ProjectGroupMember> inserted = new ArrayList<>();
        boolean changed = memberKeyDiff.diff(model.getSourceMembers(), model.getExistingMembers(), new DiffListener<>() {
            @Override
            public void onInsert(ProjectGroupMember data) throws Exception {
                ProjectGroupMemberSaver.this.onInsert(data);
                inserted.add(data);
            }

            @Override
            public void onRemove(ProjectGroupMember old) throws Exception {
                ProjectGroupMemberSaver.this.onRemove(old);
            }

            @Override
            public void onUpdate(ProjectGroupMember source, ProjectGroupMember old) throws Exception {
                ProjectGroupMemberSaver.this.onUpdate(source, old);
            }
        });
        if (changed) {
            onChanged(project.getObjectID(), inserted);
        }
        return model;
    }

    /**
     * Hears the members an import inserted into a project; this base does nothing.
     */
    protected void onChanged(String projectID, List<ProjectGroupMember> groupMembers) {
    }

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
