package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.saver.diff.result.ProjectGroupImportModel;
import com.dorviza.webcenter.graph.saver.diff.result.ProjectGroupPermissionRecord;
import com.dorviza.webcenter.src.root.Project;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saves the project group permissions of an imported project: the permissions of the import model
 * are paired with the existing ones by their member key.
 */
public class ProjectGroupPermissionSaver extends GenericDiffSaver<ProjectGroupPermissionRecord> {

    /**
     * A paired permission takes over the object ID of the existing one before it is updated.
     */
    public <T extends Project> void update(ProjectGroupImportModel<T> model) throws Exception {
        Map<String, ProjectGroupPermissionRecord> existing = new LinkedHashMap<>();
        model.getExistingPermissions().forEach(r -> existing.put(r.getMemberKey(), r));
        for (ProjectGroupPermissionRecord source : model.getSourcePermissions()) {
            ProjectGroupPermissionRecord old = existing.remove(source.getMemberKey());
            if (old == null) {
                onInsert(source);
            } else {
                source.getPermission().setObjectID(old.getPermission().getObjectID());
                onUpdate(source, old);
            }
        }
        for (ProjectGroupPermissionRecord old : existing.values()) {
            onRemove(old);
        }
    }
}
