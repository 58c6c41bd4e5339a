package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import java.sql.SQLException;

/**
 * ProjectMgr EJB interface
 */
public interface ProjectMgrTM {
    /**
     * The jndi name to look up the session.
     */
    String JNDI_NAME = "webcenter/ejb/ProjectMgrTM";
    
    public abstract Vector<Project> loadProjectList(String sessionID,
            String projectNameFilterVal, int listSizeLimit) throws WebCenterRemoteException;

    /**
     * The count is an int, unlike the long totals further down.
     */
    public abstract int loadProjectListTotalCount(String sessionID, String projectNameFilterVal)
            throws WebCenterRemoteException;

	/**
     * Get list of all attributes related to project 
     * (depending on attrId and attrValue - this is needed in "Copy Project" wizard)
     */
    public abstract Vector<ProjectAttribute> loadProjectListWithAttrValue(
            String sessionID, String attrId, String attrValue)
                    throws WebCenterRemoteException;

    /**
     * Counts the projects for the given attr(id) and value pair.
     */
    public abstract int countProjectsWithAttrValue(String sessionID,
            String attrId, String attrValue, String userName)
                    throws WebCenterRemoteException;

    public abstract Vector<ProjectView> loadListViewByIDs(String sessionID,
            Vector<String> ids, boolean doCache) throws WebCenterRemoteException;

    /**
     * Nine positional booleans follow doCache, and any swap of two of them still compiles. Keep
     * the argument order exactly matched at each call site when adding or reordering flags.
     */
    public abstract Vector<ProjectView> loadListViewByIDs(String sessionID,
            Vector<String> ids, boolean doCache, boolean skipAll,
            ProjectLoadCriteria pcriteria, Vector<Attribute> attrs,
            Vector<Group> groups, boolean skipOwner, boolean skipStatuses,
            boolean skipFolders, boolean skipCustomAttributes,
            boolean skipGroups, boolean skipTemplate)
            throws WebCenterRemoteException;

    public abstract Vector<ProjectView> loadListViewByIDs(String sessionID,
            Vector<String> ids, boolean doCache, boolean skipAll)
            throws WebCenterRemoteException;

    public abstract Vector<Project> loadListByIDs(String sessionID,
            Vector<String> ids) throws WebCenterRemoteException;

    public abstract void deleteProjects(String sessionID,
            Vector<String> projectIds) throws WebCenterRemoteException;

    public abstract void saveProjectCharacteristics(String sessionID,
            String pid, Vector<String> values) throws WebCenterRemoteException;

    /**
     * To invite users to a project. If an invited user is in the project, skip it. Send a notification email.
     */
    public abstract Vector<ProjectUserMember> inviteUsersToProject(String sessionID,
            String projectID, Vector<String> userIDs, Vector<HashMap<String, Permission>> maps)
                    throws WebCenterRemoteException;

    /**
     * This overload adds canNotify ahead of the permission maps. The short form has no such flag.
     */
    public abstract Vector<ProjectUserMember> inviteUsersToProject(String sessionID,
            String projectID, Vector<String> userIDs, boolean canNotify,
            Vector<HashMap<String, Permission>> maps)
                    throws WebCenterRemoteException;

    /**
     * To invite and assign roles to users to a project. If an invited user is
     * in the project, assign roles and change the notification option. Send a
     * notification email. Arg1 - project ID; Arg2 - role ID; Arg3 - user ID
     * vector; Arg4 - Default userperms map vector
     */
    public abstract Vector<ProjectUserMember> assignInviteNewUsersToProject(String sessionID,
            String projectID, String roleID, Vector<String> userIDs, Vector<HashMap<String, Permission>> userPermsMapVector)
                    throws WebCenterRemoteException;

    /**
     * To invite groups to a project.
     */
    public abstract Vector<ProjectGroupMember> inviteGroupsToProject(String sessionID,
            String projectID, Vector<String> groupIdList, Vector<HashMap<String, Permission>> permList)
                    throws WebCenterRemoteException;

    /**
     * This overload adds canNotify ahead of the permission maps.
     */
    public abstract Vector<ProjectGroupMember> inviteGroupsToProject(String sessionID,
            String groupID, Vector<String> groupIDs, boolean canNotify,
            Vector<HashMap<String, Permission>> maps)
                    throws WebCenterRemoteException;

    /**
     * To invite and assign roles to groups to a project. If an invited group is
     * in the project, assign roles and change the notification option. Send a
     * notification email. Arg1 - project ID; Arg2 - roleID; Arg3 - group ID
     * vector; Arg4 - Default userperms map vector
     */
    public abstract Vector<ProjectGroupMember> assignInviteNewGroupsToProject(String sessionID,
            String pid, String roleID, Vector<String> gids, Vector<HashMap<String, Permission>> maps)
                    throws WebCenterRemoteException;

    /**
     * To filter out the users who are invited in person directly to a project in the given user ID list.
     */
    public abstract Vector<String> filterOutUsersInvitedInPerson(Vector<String> userIDs,
            String typeID) throws WebCenterRemoteException;

    public abstract HashMap<String, Permission> getFullSetOfEffectiveUserPermsInProject(String sessionID,
            String projectID) throws WebCenterRemoteException;

    public abstract void uninviteUsersFromProject(String sessionID,
            String pid, Vector<String> uids)
                    throws WebCenterRemoteException;

    public abstract void uninviteGroupsFromProject(String sessionID,
            String pid, Vector<String> gids)
                    throws WebCenterRemoteException;

    /**
     * Takes ID vectors and member-view vectors for both users and groups in one call. Keep each ID
     * vector and its view vector paired in the same argument positions.
     */
    public abstract void uninviteMembersFromProject(String sessionID,
            String pid, Vector<String> uids, Vector<String> gids,
            Vector<ProjectUserMemberView> umemberView,
            Vector<ProjectGroupMemberView> gmemberView)
                    throws WebCenterRemoteException;

    /**
     * uninvite, eligibleForAutoAssignment and isNewAssignment are positional booleans, so their
     * order must match at every call site. validity is passed as a String.
     */
    public abstract void assignProjectRole(String sessionID,
            String pmid, String assignedEntityId, String assignedRoleId,
            boolean uninvite, String validity, boolean eligibleForAutoAssignment,
            boolean isNewAssignment) throws WebCenterRemoteException;

    public abstract void updateProjectRolesAssignment(String sessionID,
            String projectId, Vector<ProjectRoleAssignmentMap> roleAssignmentMaps,
            boolean isNewAssignment) throws WebCenterRemoteException;

	/**
	 * Unlike most methods here, this one declares no WebCenterRemoteException, so implementations
	 * cannot throw it as a checked exception and callers are not made to catch it.
	 */
	public abstract void replaceRoleAssignments(String sessionID,
    		String projectId, Vector<ProjectMember> projectMembersToReplace,
    		ProjectRoleAssignmentMap replaceWithThis, boolean uninvite);
    
    /**
     * To save the user permission changes in the project for the member.
     */
    public abstract void saveUserPermissionsForMember(String sessionID,
            String pid, String mid, String eid, Permission userPerms)
                    throws WebCenterRemoteException;

    /**
     * To save the group permission changes in the project for the member.
     */
    public abstract void saveGroupPermissionsForMember(String sessionID,
            String pid, String mid, String eid, Permission userPerms)
                    throws WebCenterRemoteException;

    public abstract void restoreDefaultUserPermissionsForMember(String sessionID,
            String pid, String mid, String eid)
                    throws WebCenterRemoteException;

    public abstract void restoreDefaultGroupPermissionsForMember(String sessionID,
            String pid, String mid, String eid)
                    throws WebCenterRemoteException;

    public abstract void changeProjectCategory(String sessionID,
            String projectID, String newCat)
                    throws WebCenterRemoteException;

    public abstract Vector<Template> loadTemplateList(String sessionID,
            Vector<Criteria> filters) throws WebCenterRemoteException;

    /**
     * To get all the visible templates for the user, including the templates
     * that are visible to the groups, which the user is in.
     */
    public abstract Vector<Template> loadVisibleTemplatesForUser(String sessionID,
            String usr, Vector<Criteria> filters)
                    throws WebCenterRemoteException;

    public abstract boolean isTemplateVisible(String sessionID, 
    		Project template) throws WebCenterRemoteException;

    /**
     * To test if user/group is a project manager of the project or not.
     */
    public abstract boolean isProjectMgr(String sessionID, Project project)
            throws WebCenterRemoteException;

    /**
     * Both ID parameters are Strings, so passing pid and gid in swapped order compiles without
     * error. The same holds for uid and pid in isUserProjectMgr.
     */
    public abstract boolean isGroupProjectMgr(String sessionID, String gid,
            String pid) throws WebCenterRemoteException;

    public abstract boolean isUserProjectMgr(String sessionID, String uid,
            String pid) throws WebCenterRemoteException;

    /**
     * Creates a new project based on the template.
     */
    public abstract Project createProjectFromTemplate(String sessionID,
            CopyProject template) throws WebCenterRemoteException;

    /**
     * This overload returns the new project paired with a map of DocVersionPair keyed by String.
     * The single-argument form returns only the Project.
     */
    public abstract Pair<Project, Map<String, DocVersionPair>> createProjectFromTemplate(String sessionID,
            CopyProject template, int mode, Timestamp timestamp, int timezoneOffset) throws WebCenterRemoteException;

    /**
     * Creates a new template based on the old template.
     */
    public abstract Template createTemplateFromTemplate(String sessionID, 
    		CopyProject fromTemplate) throws WebCenterRemoteException;

    /**
     * Copy the project and save it as a template.
     */
    public abstract Template createTemplateFromProject(String sessionID, 
    		CopyProject project) throws WebCenterRemoteException;

    /**
     * To add a URL into a project
     */
    public abstract DocVersionPair addURLToProject(String sessionID,
            String projectId, String folderId, String url, String title)
                    throws WebCenterRemoteException;

    public abstract Vector<Folder> loadTotalDocsInFolders(String sessionID,
            String projectId) throws WebCenterRemoteException;

    /**
     * The total comes back as Integer here but as Long from the "own", "my" and "user" page
     * loaders. Code that merges these results has to convert between the two types.
     */
    public abstract Pair<Integer, Vector<ProjectView>> loadProjectListViewByPage(String sessionID,
            Vector<Criteria> filters, int pageNum, int pageSize, int pageSorting)
                    throws WebCenterRemoteException;

    public abstract Pair<Integer, Vector<ProjectView>> loadDeletedProjectListViewByPage(String sessionID, 
            Vector<Criteria> filters, int pageNum, int pageSize, int pageSorting) throws WebCenterRemoteException;

    public abstract Project loadDeletedProject(String sessionID)
            throws WebCenterRemoteException;

    /**
     * The count is a Long. Narrowing it to int for a UI total can overflow once it passes
     * Integer.MAX_VALUE.
     */
    public abstract Pair<Long, Vector<ProjectView>> loadOwnProjectListViewByPage(
            String sessionID, String uid, String charID, boolean hasCharId, Vector<Criteria> filters,
            int pageNum, int pageSize, int projectSorting) throws WebCenterRemoteException;

    /**
     * Server side page loading for "My Projects".
     */
    public abstract Pair<Long, Vector<ProjectView>> loadMyAllProjectListViewByPage(
            String sessionID, String uid, String charID, boolean hasCharId, Vector<Criteria> filters,
            int pageNum, int pageSize, int projectSorting)
                    throws WebCenterRemoteException;

    /**
     * Server side page loading for "All Projects".
     */
    public abstract Pair<Long, Vector<ProjectView>> loadUserProjectListViewByPage(
            String sessionID, String uid, String charID, boolean hasCharId, Vector<Criteria> filters,
            int pageNum, int pageSize, int projectSorting, int isManager)
                    throws WebCenterRemoteException;

    /**
     * Returns a primitive long total for the filters, while loadProjectListTotalCount returns an
     * int.
     */
    public abstract long getTotalProjects(String sessionID,
            Vector<Criteria> filters) throws WebCenterRemoteException;

    public abstract boolean areProjectsCreatedFromTemplate(String sessionID,
            String tid)
                    throws WebCenterRemoteException;

    public abstract long getTotalOwnProjects(String sessionID,
            String pmid, String charId, boolean hasCharId,
            Vector<Criteria> filters)
                    throws WebCenterRemoteException;

    public abstract long getTotalUserProjects(String sessionID,
            String pmid, String charId, boolean hasCharId,
            Vector<Criteria> filters, int isManager)
                    throws WebCenterRemoteException;

    public abstract long getTotalTemplates(String sessionID,
            Vector<Criteria> filters) throws WebCenterRemoteException;

    public abstract Vector<ProjectView> loadTemplateListViewByPage(
            String sessionID, Vector<Criteria> filters, int pageNum,
            int pageSize, int pageSorting) throws WebCenterRemoteException;

    /**
     * To copy an existing project which is not a template.
     */
    public abstract Project copyProjectFromAnotherProject(String sessionID,
            CopyProject fromProjectDef) throws WebCenterRemoteException;

    /**
     * This overload returns the copied project with a String-keyed DocVersionPair map, like the
     * matching createProjectFromTemplate overload.
     */
    public abstract Pair<Project, Map<String, DocVersionPair>> copyProjectFromAnotherProject(String sessionID,
            CopyProject fromProjectDef, int mode, Timestamp timestamp, int timezoneOffset) throws WebCenterRemoteException;

    /**
     * Select n number of projects according the criteria and return them.
     */
    public abstract Vector<ProjectView> loadListViewNRows(String sessionID,
            Vector<Criteria> filters, int rows, int sortBy)
                    throws WebCenterRemoteException;


    public abstract Vector<Project> loadProjectsListByPM(String sessionID,
            String userID, boolean isAdmin) throws WebCenterRemoteException;

    /**
     * To get a mapping between userID and a vector of projectIDs, in which the group is the project manager.
     */
    public abstract HashMap<String, Vector<String>> getGroupManagedProjectsByUserID(String sessionID,
            String emcsUID) throws WebCenterRemoteException;
    
    public abstract Vector<CustomProjectStatus> loadProjectStatuses(String sessionID) 
    		throws WebCenterRemoteException;

    public abstract Vector<CustomProjectStatus> loadDeletedProjectStatuses(String sessionID) 
    		throws WebCenterRemoteException;
    
    public abstract Vector<Project> getProjectsManagedByUserPersonally(String sessionID, String appUserId)
   		 throws WebCenterRemoteException;

    public abstract Vector<Folder> getProjectFoldersForUploadingDocByUser(String sessionID, String userId, String projectId)
    		throws WebCenterRemoteException;
    
    public abstract Vector<String> getProjectGroupMemberIDsByUserId(String sessionID, String projectID, String userId)
    		throws WebCenterRemoteException;
        
    /**
     * Restore Project Manager from a source project to a target project.
     */
    public abstract Project restoreProjectManagerFromSourceProject(String sessionID,
            String sourceProjectId, boolean notsendemail)
                    throws WebCenterRemoteException;

    /**
     * The only method in this interface without a session ID, so no caller session is passed into
     * the call.
     */
    public abstract boolean startProjectTasksAfterProjectCreation(String pid)
            throws WebCenterRemoteException;

    /**
     * Given either a user ID or group ID, and the given project, decide
     * if the user or one of the user groups, to which the user belongs,
     * is assigned as approval.
     */
    public abstract boolean isProjectApprover(String sessionID,
            String projectID, String approverID, boolean isGroupApprover)
                    throws WebCenterRemoteException;
    
    /**
     * outputStatuses is a Set, so statuses that are equal under CustomProjectStatus
     * equals/hashCode collapse into one entry. inputStatuses is a List and keeps duplicates.
     */
    public void updateProjectStatuses(String sessionID,
            List<CustomProjectStatus> inputStatuses, Set<CustomProjectStatus> outputStatuses,
            Set<String> statusesIdToRemove)
                    throws WebCenterRemoteException;

    /**
     * isDraft is a short rather than a boolean, so the type admits any value in its range. Neither
     * this method nor the abstract keyword constrains it; like every interface method it is
     * implicitly public abstract.
     */
    public String addNewProjectStatus(String sessionID, String statusName, short isDraft, List<CustomProjectStatus> outputStatuses)
            throws WebCenterRemoteException;

    public void updateProjectStatusesLists(String sessionID,
            String projectID, Map<String, ProjectStatusesList> statusLists)
                    throws WebCenterRemoteException;

    public abstract void deleteProjectStatus(String sessionID,
            CustomProjectStatus customProjectStatus)
                    throws WebCenterRemoteException;

    /**
     * Returns the complete list of custom project statuses related with the
     * corresponding project.
     */
    public abstract Vector<CustomProjectStatus> loadCompleteProjectStatusesListForProject(String sessionID,
            String projectID, Hashtable<String, CustomProjectStatus> statuseIDs)
                    throws WebCenterRemoteException;

    /**
     * statuseIDs is a Hashtable, which allows no null keys or values.
     */
    public abstract Vector<CustomProjectStatus> loadProjectStatusesListForProject(String sessionID,
            String projectID, Hashtable<String, CustomProjectStatus> statuseIDs)
                    throws WebCenterRemoteException;

    /**
     * This method declares no checked exception. The statuses Hashtable rejects null keys and
     * values, so a map built with nulls fails on insertion, before this call.
     */
    public abstract Pair<Vector<CustomProjectStatus>, Collection<ProjectStatusesList>> loadProjectStatusesListForProjectExtended(
            String sessionID, String projectID,
            Hashtable<String, CustomProjectStatus> statuseIDs);

    /**
     * This method declares no checked exception. The result groups planning items per String key
     * of a Map, so a duplicate key in projectIDs can still yield only one entry.
     */
    public abstract Map<String, List<ProjectStatusPlanningItem>> getProjectStatusPlanningItems(String sessionID,
            Collection<String> projectIDs, Hashtable<String, CustomProjectStatus> statuses);
    
    /**
     * Returns an untyped Object[], so the element types and count are not checked by the compiler.
     * Any cast at a call site must match what the implementation puts in.
     */
    public abstract Object[] removeStatusesFromProjectStatusesList(String sessionID,
            String projectID, Vector<String> statusIds, Hashtable<String, CustomProjectStatus> statusesMap)
                    throws WebCenterRemoteException;

    /**
     * Each element is a String[] whose length and slot meaning the type does not fix.
     */
    public abstract void assignRolesWithValues(String sessionID,
            String pid, Vector<String[]> values)
                    throws WebCenterRemoteException;

    public abstract void assignRolesWithAttributes(String sessionID,
            String pid)
                    throws WebCenterRemoteException;
    
    /**
     * Results come back in a Hashtable keyed by String, which holds no null keys or values.
     */
    public abstract Hashtable<String, Vector<ProjectHistoryView>> loadProjectsStatusHistory(String sessionID,
            Vector<String> ids)
                    throws WebCenterRemoteException;

    public abstract void writeCreatedStatusProjectHistory(String sessionID, Project project)
    	throws WebCenterRemoteException;
    
    /**
     * The sort order is chosen by an int code in orderField. The accepted codes are not fixed by
     * this signature.
     */
    public abstract Vector<Pair<String, String>> loadProjectNameIDList(String sessionID,
    		String pmgrId, int orderField)
    		 throws WebCenterRemoteException;
    
    public abstract Vector<Pair<String, String>> loadtemplateNameIDList(String sessionID,
    		String pmgrId, int orderField)
    		 throws WebCenterRemoteException;
    
    public abstract void reassignPMToAdmin(String sessionId, String adminId)
    		throws WebCenterRemoteException;
    
    /**
     * Retrieve the projects with the given IDs where the correspondig folders
     * are of type "Library". Besides that the return Projects have the folders
     * inside the Project fetched.
     * 
     */
    public abstract Vector<Pair<String, Project>> getDocLibraryProjectsWithFolders(String sessionId,
    		Vector<String> projectIds)
    		 throws WebCenterRemoteException;
    
    /**
     * This method declares no checked exception.
     */
    public abstract Collection<String> getRolesAndGroupsForProjectMember(String sessionId,
    		String productId);
    
    /**
     * This method declares no checked exception. It has no abstract keyword, which changes nothing
     * in an interface.
     */
    public String getOriginallyUsedTemplateId(String sessionId, String projectId);

    public abstract void restoreDeletedProjects(String sessionId,
            Vector<String> IDs)
                    throws WebCenterRemoteException;
    
    /**
     * Restrict to only "View" permissions in all folders in the project. Only the project manager is exempted from this.
     */
    public abstract Vector<HashMap<String, Permission>> restrictToSingleFolderViewPermission(String sessionId,
    		String inviteeId, String pid)
    		throws WebCenterRemoteException;
    
    /**
     * This method declares no checked exception.
     */
    public abstract ProjectMembersTree loadProjectMembersTreeData(
            String sessionID, String projectID);

    void assignRoleInProject(AppContext ctx, Operator operator, String projectID, String roleID, String roleAssigneeID, boolean isAssigneeGroup, String groupOfficialID, boolean checkTaskAssignee, RoleAssignmentData roleAssignmentData) throws SQLException, Exception;
}
