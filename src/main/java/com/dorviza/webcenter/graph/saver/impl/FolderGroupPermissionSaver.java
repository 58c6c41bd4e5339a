package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.saver.diff.result.FolderGroupPermissionRecord;
import com.dorviza.webcenter.graph.saver.diff.result.ProjectGroupImportModel;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Saves the folder group permissions of an imported project, folder by folder: the permissions of
 * the import model are paired with those of the existing folder by their member key. Inserts hear
 * the member's existing project permission, removals the member's imported project permission
 * (an empty permission when it has none), which the folder falls back to.
 */
public class FolderGroupPermissionSaver extends GenericDiffSaver<FolderGroupPermissionRecord> {

    public <T extends Project> void update(ProjectGroupImportModel<T> model) throws Exception {
        for (ProjectGroupImportModel.FolderImportModel folder : model.getFolders()) {
            Map<String, FolderGroupPermissionRecord> existing = new LinkedHashMap<>();
            folder.getExistingPermissions().forEach(r -> existing.put(r.getMemberKey(), r));
            for (FolderGroupPermissionRecord source : folder.getSourcePermissions()) {
                FolderGroupPermissionRecord old = existing.remove(source.getMemberKey());
                if (old == null) {
                    onInsert(source, model.getExistingPermissionByMemberKey(source.getMemberKey())
                            .map(r -> r.getPermission().getPerm()));
                } else {
                    source.getPermission().setObjectID(old.getPermission().getObjectID());
                    onUpdate(source, old);
                }
            }
            for (FolderGroupPermissionRecord old : existing.values()) {
                onRemove(old, model.getSourcePermissionByMemberKey(old.getMemberKey())
                        .map(r -> r.getPermission().getPerm()).orElseGet(Permission::new));
            }
        }
    }

    public void onInsert(FolderGroupPermissionRecord data, Optional<Permission> existingProjectPermission) throws Exception {
        onInsert(data);
    }

    public void onRemove(FolderGroupPermissionRecord existing, Permission sourceProjectPermission) throws Exception {
        onRemove(existing);
    }
}
