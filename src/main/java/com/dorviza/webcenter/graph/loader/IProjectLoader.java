package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserPermission;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.dorviza.webcenter.src.root.ProjectWcTask;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Loads a project and what hangs off it: characteristics, attributes, folders, documents, tasks,
 * members and permissions.
 */
public interface IProjectLoader extends IEntityLoader<Project> {

    Collection<ProjectCharacteristic> loadProjectCharacteristics(Project project);

    /**
     * Returns only the project attributes the filter accepts.
     */
    Collection<ProjectAttribute> loadProjectAttributes(Project project, Predicate<ProjectAttribute> filter);

    Collection<Folder> loadProjectFolders(Project project);

    Collection<ProjectDoc> loadProjectDocuments(Project project);

    Collection<ProjectWcTask> loadNonStartedTasks(Project project);

    Collection<ProjectWcTask> loadAllTasks(Project project);

    /**
     * Return the list of all project group members in the project
     */
    Collection<ProjectGroupMember> loadProjectGroupMembers(Project project);

    /**
     * Return the list of all project user members in the project
     */
    Collection<ProjectUserMember> loadProjectUserMembers(Project project);

    /**
     * Per-user permission entries of the project; group entries come from loadGroupPermissions.
     */
    Collection<ProjectUserPermission> loadUserPermissions(Project project);

    Collection<ProjectGroupPermission> loadGroupPermissions(Project project);

    Collection<DocTypeAutonaming> loadAllDoctypes(Project project);

    /**
     * A document type whose auto-naming option is 2 takes the system settings, so its own prefix,
     * suffix and counter length do not apply and are cleared. The list is changed in place and
     * returned.
     */
    default List<DocTypeAutonaming> clearAutonamingSettingsOnDefault(List<DocTypeAutonaming> docTypes) {
        for (DocTypeAutonaming docType : docTypes) {
            if (docType.getAutoNameOption() == 2) {
                docType.setPrefix("");
                docType.setSuffix("");
                docType.setCounterLength(0);
            }
        }
        return docTypes;
    }

    Collection<ProjectStatusesList> loadProjectStatuses(Project project);

    Collection<ProjectWcEvent> loadProjectNotifications(Project project);

    /**
     * The creation roles setup of the project, for the given roles.
     */
    Collection<ProjectCreationRolesSetup> loadProjectCreationRolesSetup(Project project, Set<String> roleIDs);

    Optional<ProjectWorkflow> loadProjectWorkflowConnection(Project project, boolean loadDeleted);

    /**
     * The project documents that hold the given document version, in whichever project.
     */
    List<ProjectDoc> fetchProjectDocsWithVersionID(String versionId);

}
