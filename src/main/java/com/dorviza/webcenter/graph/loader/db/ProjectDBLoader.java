/*
 * Reads projects and the data attached to them from the database helpers, using one shared ctx.
 * The ID and name lookups fill a fresh project and report a template as null. Most load methods
 * query one helper with the project's object ID, store the rows on the project and return the same
 * rows, so callers can use either the return value or the project afterwards. Every public method
 * rethrows a helper failure as WebCenterRemoteException with a general error tag.
 * loadNonStartedTasks also prunes its tasks through predecessor relations until a pass changes
 * nothing.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.configuration.migration.db.FolderMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.ProjectAttributeMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.ProjectDocMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.ProjectMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.ProjectStatusesListMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.TaskMigrationDB;
import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflowDB;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocTypeAutonamingDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetupDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;
import com.dorviza.webcenter.src.root.ProjectGroupPermissionDB;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectUserPermission;
import com.dorviza.webcenter.src.root.ProjectUserPermissionDB;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.dorviza.webcenter.src.root.ProjectWcEventMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcTaskRelation;
import com.dorviza.webcenter.src.root.WcTasksRelationsDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import io.jsonwebtoken.lang.Collections;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The ctx passed to every query below is not declared in this class, so it comes from its
 * supertypes and is shared by all load calls on an instance.
 */
public class ProjectDBLoader extends AbstractDBLoader<Project> implements IProjectLoader {

    @Inject
    private ProjectMigrationDB db;

    @Inject
    private ProjectDocMigrationDB projectDocdb;

    @Inject
    private ProjectAttributeMigrationDB attDb;

    @Inject
    private FolderMigrationDB folderDB;

    @Inject
    private TaskMigrationDB taskDb;

    @Inject
    private WcTasksRelationsDB relDB;

    @Inject
    private ProjectGroupMemberMgrDB groupmemberMgrDb;

    @Inject
    private ProjectUserMemberMgrDB usermemberMgrDb;

    @Inject
    private ProjectUserPermissionDB userPermissionDb;

    @Inject
    private ProjectGroupPermissionDB groupPermissionDb;

    @Inject
    private DocTypeAutonamingDB docTypeAutonameDB;

    @Inject
    private ProjectStatusesListMigrationDB projectStatusesListDB;

    @Inject
    private ProjectWorkflowDB workflowConnectionDB;

    @Inject(optional = true)
    private Predicate<BaseObject> filter;

    @Inject
    private ProjectCreationRolesSetupDB projectCreationRolesSetupDB;

    @Override
    protected Project loadById(String id) throws SQLException {
        // db.load fills this EntityTypes instance in place rather than returning a new object.
        Project result = EntityTypes.project.newInstance();

        db.load(ctx, id, result);

        // A record flagged as a template is reported as absent, so a template ID never resolves
        // through this project loader.
        return result.isTemplate() ? null : result;
    }

    @Override
    protected Project loadByKey(String key) throws SQLException {
        Project result = EntityTypes.project.newInstance();

        db.findByName(ctx, key, result);

        // The template rule from loadById applies here too: a name that belongs to a template
        // yields null.
        return result.isTemplate() ? null : result;
    }

    @Override
    public Collection<ProjectAttribute> loadProjectAttributes(Project project, Predicate<ProjectAttribute> filter) {
        Vector<ProjectAttribute> results = new Vector<>();
        try {
            // filter here is the method parameter, which shadows the injected field of the same
            // name. Attributes are read for the project's own category.
            results = attDb.loadAttributesByCategory(ctx, project.getObjectID(), project.getCategoryID())
                    .stream().filter(filter)
                    .collect(Collectors.toCollection(Vector::new));
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        // The filtered list replaces the project's attribute list, so an attribute the filter
        // rejects is missing from the project as well as from the return value.
        project.setAttributeList(results);
        return results;
    }

    @Override
    public Collection<ProjectCharacteristic> loadProjectCharacteristics(Project project) {
        Vector<ProjectCharacteristic> results = new Vector<>();

        try {
            // The helper fills the passed vector, which is then handed to the project unchanged.
            db.loadProjectCharacteristics(ctx, project.getObjectID(), results);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        project.setCharacteristicList(results);
        return results;
    }

    public Collection<Folder> loadProjectFolders(Project project)
    {
        Vector<Folder> results = new Vector<>();
        try {
            folderDB.loadList(ctx, project.getObjectID(), results);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        // The list is set only after a successful load. On failure the exception is thrown first
        // and the project keeps its old folders.
        project.setFolderList(results);

        return results;
    }

    public Collection<ProjectDoc> loadProjectDocuments(Project project) {
        try
        {
            // Documents are loaded straight into the list the project already holds, not into a
            // new one, and that same list object is returned.
            db.loadDocuments(ctx, project.getObjectID(), project.getDocumentList());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return project.getDocumentList();
    }

    @Override
    public Collection<ProjectWcTask> loadNonStartedTasks(Project project) {
        try {
            List<ProjectWcTask> tasks = taskDb.findNonStartedTasksByProject(ctx, project.getObjectID(), true);

            List<String> taskIds = tasks.stream().map(BaseObject::getObjectID).collect(Collectors.toList());
            // Relations are fetched for the whole candidate set in one call. The ID list is copied
            // into a Vector for this helper.
            List<WcTaskRelation> allRelations = relDB.findTaskRelationsForTaskList(ctx, new Vector<>(taskIds), true);

            // This is the working set that the loop below shrinks. tasks stays untouched, so the
            // final filter keeps the helper's order.
            Set<String> nonstartedTasks = tasks.stream().map(BaseObject::getObjectID).collect(Collectors.toSet());

            // repeatedly drop tasks that have a predecessor outside the non-started set, until nothing changes
            boolean wasModified = true;
            // A pass that removes any task forces another pass, because a removal can break the
            // chain for a relation that was already checked. Example with relations in the order C
            // after B, A after X, B after A, where X is not in the set: pass one keeps C because B
            // is still present, then drops A and B. Pass two drops C, and pass three changes
            // nothing. Tasks with no relations, and cycles made only of non-started tasks, are
            // never removed.
            while (wasModified) {
                wasModified = false;
                for (WcTaskRelation relation : allRelations) {
                    if (nonstartedTasks.contains(relation.getTaskID())
                            && !nonstartedTasks.contains(relation.getPredecessorID())) {
                        nonstartedTasks.remove(relation.getTaskID());
                        wasModified = true;
                    }
                }

                // Relations whose task was already removed can never match again, so dropping them
                // only shortens later passes; the result does not depend on this step.
                allRelations = allRelations.stream().filter(relation -> nonstartedTasks.contains(relation.getTaskID())).collect(Collectors.toList());
            }

            return tasks.stream().filter(task -> nonstartedTasks.contains(task.getObjectID())).collect(Collectors.toList());

        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    public Collection<ProjectWcTask> loadAllTasks(Project project) {
        try {
            // Unlike the other loaders here, this returns the helper's list as is, with no pruning
            // and without storing it on the project.
            return taskDb.findTasksByProject(ctx, project.getObjectID());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    public Collection<ProjectGroupMember> loadProjectGroupMembers(Project project)
    {
        try
        {
            Vector<ProjectGroupMember> groupMemberList = new Vector<>();
            Vector<Group> uniqueMemberGroups = new Vector<>();

            groupmemberMgrDb.getProjectGroupMembers(ctx, project.getObjectID(), groupMemberList, uniqueMemberGroups, null, false);
            // Only groupMemberList is kept. It is added to the project and returned as the same
            // object.
            project.addGroupMembers(groupMemberList);
            return groupMemberList;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    public Collection<ProjectUserMember> loadProjectUserMembers(Project project) {
        try
        {
            Vector<ProjectUserMember> userMemberList = new Vector<>();
            Vector<User> uniqueMemberUsers = new Vector<>();

            // This follows the same pattern as loadProjectGroupMembers, but for users.
            usermemberMgrDb.getProjectUserMembers(ctx, project.getObjectID(), userMemberList, uniqueMemberUsers, null, false);
            project.addUserMembers(userMemberList);
            return userMemberList;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    public Collection<ProjectUserPermission> loadUserPermissions(Project project) {
        // From here on, failures carry UNKNOWN_EXCEPTION instead of the SQL-specific tag used by
        // the methods above.
        try {
            List<ProjectUserPermission> results = userPermissionDb.loadProjectUserPermission(ctx, project.getObjectID(), true);
            project.addAllUserPermissions(results);
            return results;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public Collection<ProjectGroupPermission> loadGroupPermissions(Project project) {
        try {
            List<ProjectGroupPermission> results = groupPermissionDb.loadProjectGroupPermission(ctx, project.getObjectID(), true);
            project.addAllGroupPermissions(results);
            return results;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public Collection<DocTypeAutonaming> loadAllDoctypes(Project project) {
        try {
            // An empty Optional from the helper becomes null here. Both the check and the return
            // below handle that null.
            List<DocTypeAutonaming> docTypes = docTypeAutonameDB.loadByProjectID(ctx, project.getObjectID()).orElse(null);
            if (CollectionUtils.checkForValue(docTypes)) {
                // The project receives the list after clearAutonamingSettingsOnDefault, while the
                // caller receives docTypes itself. When checkForValue rejects the list, the
                // project's settings are left as they were.
                project.setDocTypeAutonamingSettingsList(clearAutonamingSettingsOnDefault(docTypes));
            }

            // Callers never get null: a missing result becomes an empty list.
            return docTypes == null ? Collections.emptyList() : docTypes;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public Collection<ProjectStatusesList> loadProjectStatuses(Project project) {
        try {
            Collection<ProjectStatusesList> projectStatusesList = projectStatusesListDB.loadByProjectID(ctx, project.getObjectID(), true, null);

            if (CollectionUtils.checkForValue(projectStatusesList)) {
                // The object may be a plain project or a template. Both typed views are tried, and
                // the setter runs on whichever one castResolved returns a value for.
                EntityTypes.project.castResolved(project).ifPresent(p -> p.setProjectStatuses(projectStatusesList));
                EntityTypes.template.castResolved(project).ifPresent(p -> p.setProjectStatuses(projectStatusesList));
            }

            // The collection is returned even when checkForValue rejected it and nothing was set
            // on the project.
            return projectStatusesList;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public Collection<ProjectWcEvent> loadProjectNotifications(Project project) {
        try {
            Vector<ProjectWcEvent> projectWcEventsList = new Vector<>();
            // This helper is called statically and fills the passed vector. The
            // project-or-template assignment below follows the same pattern as
            // loadProjectStatuses.
            ProjectWcEventMgrDB.loadProjectWcEventDefinitions(ctx, projectWcEventsList, project.getObjectID(), true, false);

            if (CollectionUtils.checkForValue(projectWcEventsList)) {
                EntityTypes.project.castResolved(project).ifPresent(p -> p.setProjectWcEventsList(projectWcEventsList));
                EntityTypes.template.castResolved(project).ifPresent(p -> p.setProjectWcEventsList(projectWcEventsList));
            }

            return projectWcEventsList;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public Collection<ProjectCreationRolesSetup> loadProjectCreationRolesSetup(Project project, Set<String> roleIDs) {
        try {
            List<ProjectCreationRolesSetup> setups = projectCreationRolesSetupDB.loadByProjectID(ctx, project.getObjectID());

            // A null roleIDs means no role filtering, while an empty set removes every setup.
            if(roleIDs != null) {
                removeMissingRolesConfig(setups, roleIDs);
            }

            // Filtering runs before this check, so only the setups that survived can reach the
            // project.
            if (CollectionUtils.checkForValue(setups)) {
                EntityTypes.project.castResolved(project).ifPresent(p -> p.setProjectCreationRoleSetup(setups));
                EntityTypes.template.castResolved(project).ifPresent(p -> p.setProjectCreationRoleSetup(setups));
            }

            return setups;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Removes, in place, each setup whose role ID is not in roleIDs, so the list must support
     * removal. The iterator's remove avoids the ConcurrentModificationException that removing
     * inside a for-each would raise. Example: setups for roles r1, r2 and r3 with roleIDs {r2}
     * leave only the r2 setup.
     */
    private void removeMissingRolesConfig(List<ProjectCreationRolesSetup> setups, Set<String> roleIDs) {
        Iterator<ProjectCreationRolesSetup> iterator = setups.iterator();
        while (iterator.hasNext()){
            ProjectCreationRolesSetup setup = iterator.next();
            if(!roleIDs.contains(setup.getRoleID())) {
                iterator.remove();
            }
        }
    }

    @Override
    public Optional<ProjectWorkflow> loadProjectWorkflowConnection(Project project, boolean loadDeleted) {
        try {
            // The helper's flag is the negation of loadDeleted, so loadDeleted true sends false.
            ProjectWorkflow workflowConnection = workflowConnectionDB.loadByProjectID(ctx, project.getObjectID(), !loadDeleted);
            // The connection is set on the project only when BaseObjectPredicates.filter yields a
            // value, and the object set is workflowConnection itself.
            Optional<ProjectWorkflow> result = BaseObjectPredicates.filter(workflowConnection);

            result.ifPresent(r -> {
                EntityTypes.project.castResolved(project).ifPresent(p -> p.setWorkflowConnection(workflowConnection));
                EntityTypes.template.castResolved(project).ifPresent(p -> p.setWorkflowConnection(workflowConnection));
            });

            return result;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<ProjectDoc> fetchProjectDocsWithVersionID(String versionId){
        try {
            // Looks up documents by version ID alone. No project is read or updated, and the
            // helper fills the list.
            List<ProjectDoc> projectDocs = new ArrayList<>();
            projectDocdb.loadByDocVersionId(ctx, versionId, projectDocs);
            return projectDocs;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}
