/*
 * Builds keyed views of one imported project's group members, project group permissions and folder
 * group permissions, on both the source side and the existing target side, so that a diff step can
 * pair records by member key. The constructor does all the work and its steps depend on each
 * other. It keys the source members, resolves the source permissions through them, keys the
 * existing members that also occur in the source, resolves the existing permissions, and then
 * builds a FolderImportModel for each source folder from the maps filled earlier. Source members
 * and permissions are changed in place: their object IDs are cleared and their project and group
 * IDs are rewritten, so they are written as new records.
 */
package com.dorviza.webcenter.graph.saver.diff.result;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

public class ProjectGroupImportModel<T extends Project> {
    private static final Logger logger = LogMgr.getLogger(ProjectGroupImportModel.class);

    private T project;
    private T existing;

    /**
     * Keyed by the generated member key, so two members with the same key collapse into one entry;
     * the insertion order keeps getSourceMembers and getExistingMembers in the order of the
     * project's member list.
     */
    private Map<String, ProjectGroupMember> sourceMembers = new LinkedHashMap<>();
    private Map<String, ProjectGroupMember> existingMembers = new LinkedHashMap<>();

    private List<FolderImportModel> folders = new ArrayList<>();

    /**
     * Each member key holds at most one permission record, so a later permission for the same
     * member replaces an earlier one.
     */
    private Map<String, ProjectGroupPermissionRecord> sourcePermissions = new HashMap<>();
    private Map<String, ProjectGroupPermissionRecord> existingPermissions = new HashMap<>();

    /**
     * Maps a member's object ID, as it was before the constructor cleared it, to its member key;
     * permissions refer to members by that old ID.
     */
    private Map<String, String> sourceMemberToKey = new HashMap<>();
    private Map<String, String> existingMemberToKey = new HashMap<>();

    /**
     * Existing folders keyed by name, so among folders with the same name the last one wins;
     * FolderImportModel pairs source folders with existing ones by this name.
     */
    private Map<String, Folder> existingFolders = new HashMap<>();

    /**
     * existing may be null, in which case only the source maps and the folder models are filled.
     */
    public ProjectGroupImportModel(EntityReference projectRef, T project, DependencyImporter importer, T existing) {
        this.project = project;
        this.existing = existing;

        // we flatten the member list, generate object keys and set the object id's to null
        if (CollectionUtils.checkForValue(project.getGroupMemberList())) {
            for (ProjectGroupMember member : project.getGroupMemberList()) {
                String memberKey = ProjectGroupMember.generateMemberKey(member);
                sourceMembers.put(memberKey, member);
                // The old object ID has to be recorded before it is cleared below, or no
                // permission could be matched back to its member.
                sourceMemberToKey.put(member.getObjectID(), memberKey);

                // Clearing the ID and setting the loaded and modified flags marks the member to be
                // written as a new record under the source project's ID.
                member.setObjectID(null);
                member.setProjectID(project.getObjectID());

                member.setLoaded(true);
                member.setDeleted(false);
                member.setModified(true);
            }
        }

        // we set the group member IDs properly and also the project reference
        if (CollectionUtils.checkForValue(project.getGroupPermissions())) {
            for (ProjectGroupPermission permission : project.getGroupPermissions()) {
                String memberkey = sourceMemberToKey.get(permission.getMemberID());
                // A permission whose member is not in the source member list is dropped and left
                // unchanged.
                if (memberkey == null) {
                    continue;
                }

                ProjectGroupMember member = sourceMembers.get(memberkey);
                ProjectGroupPermissionRecord precord = new ProjectGroupPermissionRecord(memberkey, member, permission);

                permission.setObjectID(null);
                permission.setLoaded(true);
                // The group ID is taken from the matched member's group member ID, so permission
                // and member refer to the same group.
                permission.setGroupID(member.getGroupMemberID());

                permission.setProjectID(project.getObjectID());
                permission.setModified(true);

                sourcePermissions.put(memberkey, precord);
            }
        }

        if (existing != null) {
            if (CollectionUtils.checkForValue(existing.getGroupMemberList())) {
                for (ProjectGroupMember member : existing.getGroupMemberList()) {
                    String memberKey = ProjectGroupMember.generateMemberKey(member);
                    // Existing members that the import does not mention stay out of every map, so
                    // the diff never sees them.
                    if (!sourceMembers.containsKey(memberKey)) {
                        continue; // the member info was not imported, skip
                    }

                    existingMemberToKey.put(member.getObjectID(), memberKey);
                    existingMembers.put(memberKey, member);
                }
            }

            if (CollectionUtils.checkForValue(existing.getGroupPermissions())) {
                for (ProjectGroupPermission permission : existing.getGroupPermissions()) {
                    // Resolving through existingMemberToKey also skips permissions of untracked
                    // existing members; existing records are only read, never changed.
                    String memberkey = existingMemberToKey.get(permission.getMemberID());
                    if (memberkey == null) {
                        continue;
                    }

                    ProjectGroupMember member = existingMembers.get(memberkey);
                    ProjectGroupPermissionRecord precord = new ProjectGroupPermissionRecord(memberkey, member, permission);

                    existingPermissions.put(memberkey, precord);
                }
            }

            if (CollectionUtils.checkForValue(existing.getFolderList())) {
                for (Folder existingFolder : existing.getFolderList()) {
                    existingFolders.put(existingFolder.getName(), existingFolder);
                }
            }
        }

        // This has to run last because each FolderImportModel reads the member maps filled above;
        // folders missing from the import or without a mapped target are logged and skipped.
        importer.getSourceGraph().outgoing(projectRef).filter(EntityType.FOLDER).forEach(folderReference -> {
            Optional<Folder> sourceFolder = importer.getSourceObject(folderReference);
            Optional<EntityReference> targetFolder = importer.tryGetTargetById(EntityType.FOLDER, folderReference.getId());

            if (!sourceFolder.isPresent()) {
                logger.warning(String.format("The %s data for %s could not be found in the import", folderReference , projectRef));
                return;
            }

            if (!targetFolder.isPresent()) {
                logger.warning(String.format("The %s data for %s has not been mapped", folderReference , projectRef));
                return;
            }

            FolderImportModel folderModel = new FolderImportModel(sourceFolder.get(), targetFolder.get(), this);
            folders.add(folderModel);
        });
    }

    /**
     * These getters return live views of the map values, not copies.
     */
    public Collection<ProjectGroupMember> getSourceMembers() {
        return sourceMembers.values();
    }

    public Collection<ProjectGroupMember> getExistingMembers() {
        return existingMembers.values();
    }

    public Collection<ProjectGroupPermissionRecord> getSourcePermissions() {
        return sourcePermissions.values();
    }

    public Collection<ProjectGroupPermissionRecord> getExistingPermissions() {
        return existingPermissions.values();
    }

    public Optional<ProjectGroupPermissionRecord> getSourcePermissionByMemberKey(String memberKey) {
        return Optional.ofNullable(sourcePermissions.get(memberKey));
    }

    public Optional<ProjectGroupPermissionRecord> getExistingPermissionByMemberKey(String memberKey) {
        return Optional.ofNullable(existingPermissions.get(memberKey));
    }

    public List<FolderImportModel> getFolders() {
        return folders;
    }

    public static class PermissionData {
        String memberKey;
        ProjectGroupPermission permission;
    }

    /**
     * Pairs one source folder with the existing folder of the same name and keys both sides'
     * folder group permissions by member key, using the member maps of the enclosing model.
     */
    public static class FolderImportModel {
        private final Folder sourceFolder;
        private final Folder existingFolder;
        private final EntityReference targetReference;
        private Map<String, FolderGroupPermissionRecord> sourcePermissions = new HashMap<>();
        private Map<String, FolderGroupPermissionRecord> existingPermissions = new HashMap<>();

        public FolderImportModel(Folder sourceFolder, EntityReference targetReference, ProjectGroupImportModel<?> context) {
            this.sourceFolder = sourceFolder;
            // Null when there is no existing project or no existing folder with this name; then
            // only source permissions are collected.
            this.existingFolder = context.existingFolders.get(sourceFolder.getName());
            this.targetReference = targetReference;

            if (CollectionUtils.checkForValue(sourceFolder.getGroupPermissions())) {
                for (FolderGroupPermission permission : sourceFolder.getGroupPermissions()) {
                    String memberkey = context.sourceMemberToKey.get(permission.getMemberID());
                    if (memberkey == null) {
                        continue;
                    }

                    ProjectGroupMember member = context.sourceMembers.get(memberkey);
                    FolderGroupPermissionRecord precord = new FolderGroupPermissionRecord(memberkey, member, permission);

                    permission.setObjectID(null);
                    permission.setGroupID(member.getGroupMemberID());
                    // The folder ID comes from the mapped target folder, while the project ID
                    // comes from the source project object.
                    permission.setFolderID(targetReference.getId());
                    permission.setLoaded(true);
                    permission.setModified(true);
                    permission.setProjectID(context.project.getObjectID());

                    sourcePermissions.put(memberkey, precord);
                }
            }

            if (existingFolder != null && CollectionUtils.checkForValue(existingFolder.getGroupPermissions())) {
                for (FolderGroupPermission permission : existingFolder.getGroupPermissions()) {
                    // Existing folder permissions resolve through the existing member map, so they
                    // pair with source records only when both sides share a member key.
                    String memberkey = context.existingMemberToKey.get(permission.getMemberID());
                    if (memberkey == null) {
                        continue;
                    }

                    ProjectGroupMember member = context.existingMembers.get(memberkey);
                    FolderGroupPermissionRecord precord = new FolderGroupPermissionRecord(memberkey, member, permission);
                    existingPermissions.put(memberkey, precord);
                }
            }
        }

        public Collection<FolderGroupPermissionRecord> getSourcePermissions() {
            return sourcePermissions.values();
        }

        public Collection<FolderGroupPermissionRecord> getExistingPermissions() {
            return existingPermissions.values();
        }
    }
}
