package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserPermission;
import com.dorviza.webcenter.src.root.ProjectWcTask;

import java.util.Collection;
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

}
