/*
 * Declares the remote service contract for projects. It covers saving projects, finding them and
 * marking them deleted, and loading their documents, folders, characteristics, members, roles,
 * permissions, attributes, history and document rendering setup. Most methods take the calling
 * user's ID first, and many list loaders also accept a Vector of Criteria clauses to narrow the
 * result. Results come back as Vectors of entities or of the imported view classes, and every
 * method reports failure through WebCenterRemoteException. Many operations are overload families
 * that add one argument or flag at a time, so the argument count picks the variant.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserMemberView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import jakarta.ejb.CreateException;

/**
 * Interface methods are implicitly public and abstract, so adding or changing a signature here
 * requires a matching change in every implementing class.
 */
public interface ProjectTM
{
    /**
     * Interface fields are implicitly public static final. This String is therefore a compile-time
     * constant that gets inlined into callers, and changing it means recompiling them.
     */
    static final String JNDI_NAME = "webcenter/ejb/ProjectTM";

    /**
     * Save a project instance.
     * 
     * @param project 
     * @return Project 
     * @see Project 
     */
    Project save(String userID, Project project) throws WebCenterRemoteException;
    
    /**
     * Save a project instance with a sequence setting.
     * 
     * @param project 
     * @return Project 
     * @see Project 
     */
    Project save(String userID, Project project, int requestNewProjectID) throws WebCenterRemoteException;

    /**
     * Save a project instance with a sequence setting.
     * 
     * @param project 
     * @param parentProject
     * @return Project 
     * @see Project 
     */
    Project save(String userID, Project project, Project parentProject, int requestNewProjectID) throws WebCenterRemoteException;

    /**
     * Save a project instance.
     * 
     * @param project 
     * @param checkProjectManager
     * @return Project 
     * @see Project 
     */
    Project save(String userID, Project project, boolean checkProjectManager) throws WebCenterRemoteException;
    
    /**
     * Find one project instance by uniqueID.
     * 
     * @param uniqueID 
     * @return Project 
     * @see Project 
     */
    Project findById(String userID, String uniqueID) throws WebCenterRemoteException;
    
    /**
     * Unlike findById, this lookup takes no user ID, so no caller identity reaches it through the
     * signature.
     */
    Project findByIdLocal(String uniqueID) throws WebCenterRemoteException;
    
    /**
     * Returns nothing, so a caller learns of a failed deletion only from WebCenterRemoteException.
     */
    void markAsDeleted(String userID, String uniqueID) throws WebCenterRemoteException;

    Vector<Characteristic> loadCharacteristics(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    Vector<Folder> loadFolders(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;
    
    /**
     * Overloads loadDocuments by arity. This three-argument form returns ProjectDocFolderView
     * rows, while the two-argument form below returns ProjectDoc entities and takes no clause
     * list.
     */
    Vector<ProjectDocFolderView> loadDocuments(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    /**
     * Has the same parameters and return type as the filtered loadDocuments and the next method,
     * so only the method name tells the three calls apart.
     */
    Vector<ProjectDocFolderView> loadVisibleDocuments(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    Vector<ProjectDocFolderView> loadVisibleDocumentsWithViewTaskInfo(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;
    
    Vector<ProjectDoc> loadDocuments(String userID, String projectID) throws WebCenterRemoteException;

    /**
     * Despite the name, the declared element type is DocVersionCheckoutView, not a folder view.
     */
    Vector<DocVersionCheckoutView> loadDocFolderViewList(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;
    
    /**
     * Filters by a plain searchClause String and a type String rather than a Criteria Vector, and
     * takes no project ID.
     */
    Vector<DocVersionView> loadDocVersionViewWithProjectByDocID(String userID, String searchClause, String type) throws WebCenterRemoteException;

    /**
     * Takes the whole Project, whereas clearProjectThumbnail below takes only the project's ID.
     */
    void resetThumbnail(String userID, Project project) throws WebCenterRemoteException;

    Vector<ProjectDocFolderView> loadDocumentTemplates(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    /**
     * Adds the excludeUnvisibleStatus flag to the three-argument loadDocumentTemplates.
     */
    Vector<ProjectDocFolderView> loadDocumentTemplates(String userID, String projectID, Vector<Criteria> clauses, boolean excludeUnvisibleStatus) throws WebCenterRemoteException;
    
    /**
     * The template's version view comes first in the returned Pair and a String comes second; the
     * Pair's type parameters fix that order.
     */
    Pair<DocVersionView, String> loadDocumentTemplateByName(String userID, String projectID, String documentTemplateName) throws WebCenterRemoteException;

    /**
     * Selects a template by file extension instead of by name, and returns the same Pair shape as
     * loadDocumentTemplateByName.
     */
    Pair<DocVersionView, String> loadDefaultDocumentTemplate(String userID, String projectID, String extension) throws WebCenterRemoteException;

    /**
     * Returns a single view rather than a Vector, although it takes a clause list like the list
     * loaders.
     */
    ProjectDocFolderView loadDocumentsByApproval(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    Vector<ProjectCharacteristic> loadProjectCharacteristics(String userID, String projectID) throws WebCenterRemoteException;

    /**
     * Answers only yes or no for the given user. IsProjectInUserFavorites below takes an explicit
     * favouriteOwnerUniqueID and returns the FavoriteProject itself.
     */
    boolean IsProjectInMyFavorites(String userID, String projectID) throws WebCenterRemoteException;

    Vector<ProjectUserMember> loadProjectUserMembers(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    Vector<User> loadUniqueProjectMemberUsers(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    /**
     * Adds the excludeProjectManager flag to the three-argument form.
     */
    Vector<User> loadUniqueProjectMemberUsers(String userID, String projectID, Vector<Criteria> clauses, boolean excludeProjectManager) throws WebCenterRemoteException;

    Vector<UserView> loadUserMembersWithLocations(String userID, String projectID, Vector<Criteria> clauses)  throws WebCenterRemoteException;
    
    Vector<ProjectUserMemberView> loadUserMemberViews(String userID, String projectID, Vector<Criteria> clauses, boolean isDisplayMemberPermission) throws WebCenterRemoteException;

    /**
     * Splits the filter into separate roleClauses and userClauses instead of one combined list.
     */
    Vector<ProjectUserMemberView> loadUserMemberViews(String userID, String projectID, Vector<Criteria> roleClauses, Vector<Criteria> userClauses, boolean isDisplayMemberPermission) throws WebCenterRemoteException;

    /**
     * Looks rows up by project member IDs alone, with no project ID argument.
     */
    Vector<ProjectUserMemberView> loadUserMemberViewsByIDs(String userID, Vector<String> projectMemberIDs) throws WebCenterRemoteException;

    /**
     * Arguments run projectID and then the user's ID, whereas findProjectGroupMembersOfGroup takes
     * groupID before projectID. All of these are Strings, so a swapped order still compiles.
     */
    Vector<ProjectUserMember> findProjectUserMembersOfUser(String userID, String projectID, String userUniqueID) throws WebCenterRemoteException;

    Vector<String> loadMemberIDsAssignedToProjectRole(String userID, String projectID, String roleID) throws WebCenterRemoteException;

    /**
     * Returns user IDs, while loadMemberIDsAssignedToProjectRole returns member IDs. Both are
     * Vector<String>, so the compiler will not catch the two results being mixed up.
     */
    Vector<String> loadUserIDsAssignedToProjectRole(String userID, String projectID, String roleID, boolean isAdmin) throws WebCenterRemoteException;

    Vector<User> loadPotentialUserMembers(String userID, String projectID, Vector<Criteria> clauses, boolean isRetrieveAllUsers) throws WebCenterRemoteException;
    
    /**
     * Returns UserView rows and adds excludeProjectManager to the flags of
     * loadPotentialUserMembers.
     */
    Vector<UserView> loadPotentialVisibleUserMembers(String userID, String projectID, Vector<Criteria> clauses, boolean isRetrieveAllUsers, boolean excludeProjectManager) throws WebCenterRemoteException;

    Vector<ProjectGroupMember> loadProjectGroupMembers(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    Vector<Group> loadUniqueProjectMemberGroups(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    Vector<ProjectGroupMemberView> loadGroupMembersWithRoles(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    Vector<ProjectGroupMemberView> loadGroupMembersWithRolesByIDs(String userID, Vector<String> projectMemberIDs) throws WebCenterRemoteException;

    /**
     * Takes no project ID, unlike getProjectCreationRolesSetup, so the setups to save are
     * identified only by the objects in the Vector.
     */
    void saveProjectCreationRolesSetup(String userID, Vector<ProjectCreationRolesSetup> assigners) throws WebCenterRemoteException;

    Vector<ProjectCreationRolesSetup> getProjectCreationRolesSetup(String userID, String projectID) throws WebCenterRemoteException;

    Vector<ProjectGroupMember> findProjectGroupMembersOfGroup(String userID, String groupID, String projectID) throws WebCenterRemoteException;

    Vector<Group> loadPotentialGroupMembers(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    Vector<ProjectUserPermissionView> loadProjectUserMembersPermissions(String userID, String projectID) throws WebCenterRemoteException;

    /**
     * Both overloads return a single Permission. The second one also takes a documentTemplateID.
     */
    Permission loadEffectiveUserPermission(String userID, String projectID) throws WebCenterRemoteException;

    Permission loadEffectiveUserPermission(String userID, String projectID, String documentTemplateID) throws WebCenterRemoteException;

    Vector<ProjectGroupPermissionView> loadProjectGroupMembersPermissions(String userID, String projectID) throws WebCenterRemoteException;

    void clearProjectThumbnail(String userID, String projectID) throws WebCenterRemoteException;

    /**
     * Needs the folder's ID in addition to the project ID, unlike clearProjectThumbnail.
     */
    void clearFolderThumbnail(String userID, String projectID, String folderUniqueID) throws WebCenterRemoteException;

    /**
     * sqlConditionClause is a Criteria Vector like the other clause arguments, not raw SQL text.
     */
    Vector<AttributeValueView> loadAttributeViewByCategory(String userID, String projectID, Vector<Criteria> sqlConditionClause) throws WebCenterRemoteException;

    /** As loadAttributeViewByCategory with no filter. */
    Vector<AttributeValueView> loadAttributeViewByCategory(String userID, String projectID) throws WebCenterRemoteException;

    Vector<ProjectAttribute> loadAttributeByCategory(String userID, String projectID, String categoryID) throws WebCenterRemoteException;

    /**
     * Receives the attributes as a Vector and returns a Vector of the same element type; the
     * signature does not say whether the argument itself is filled in.
     */
    Vector<ProjectAttribute> loadAttributeValues(String userID, String projectID, Vector<ProjectAttribute> projectAttributes, Vector<Criteria> clauses) throws WebCenterRemoteException;

    Project findByName(String userID, String name) throws WebCenterRemoteException;
    
    /**
     * startIndex and pageSize select a page of the rows under docOrFolderID, and whereClause
     * filters them.
     */
    Vector<ProjectDocFolderView> loadDocumentsByPage(String userID, String projectID, String docOrFolderID, int startIndex, int pageSize, Vector<Criteria> whereClause) throws WebCenterRemoteException;

    /**
     * Adds the showHiddenDoc flag to the paged loader.
     */
    Vector<ProjectDocFolderView> loadDocumentsByPage(String userID, String projectID, String docOrFolderID, int startIndex, int pageSize, Vector<Criteria> whereClause, boolean showHiddenDoc) throws WebCenterRemoteException;
    
    /**
     * Document counts are returned as long. getTotalFolderDocs narrows the count to one
     * parentUniqueID.
     */
    long getTotalDocs(String userID, String projectID) throws WebCenterRemoteException;

    long getTotalFolderDocs(String userID, String projectID, String parentUniqueID) throws WebCenterRemoteException;

    FavoriteProject IsProjectInUserFavorites(String userID, String projectID, String favouriteOwnerUniqueID) throws WebCenterRemoteException;

    Vector<UserMemberView> loadAllUserMembers(String userID, String projectID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    /**
     * The member being tested is passed separately from the calling userID.
     */
    boolean isUserProjectMember(String userID, String projectID, String projectMemberUserUniqueID) throws WebCenterRemoteException;

    /**
     * Returns a raw Hashtable, so key and value types are unchecked and callers must cast. This
     * method and its two-argument overload are the only ones here that also declare
     * jakarta.ejb.CreateException.
     */
    Hashtable getProjectMembersByLanguage(String userID, String projectID, String loginUserUniqueID, boolean isProjectManager) throws WebCenterRemoteException, CreateException;

    /**
     * The group member count is an int, while the all-user-member total below is a long.
     */
    int getProjectGroupMembersCount(String userID, String projectID) throws WebCenterRemoteException;

    long getProjectAllUserMembersTotal(String userID, String projectID) throws WebCenterRemoteException;

    // for the case projectUserMemberID comes from a group member.
    Vector<User> getProjectInheritedUserInGroupMembers(String userID,String projectID, Vector<String> projectUserMemberIDs, Vector<Criteria> clauses) throws WebCenterRemoteException;

    /**
     * The loadProjectView overloads form a ladder, each adding one boolean: loadAttributeValues,
     * then loadManagerLocations.
     */
    ProjectView loadProjectView(String userID, String uniqueID) throws WebCenterRemoteException;

    ProjectView loadProjectView(String userID, String uniqueID, boolean loadAttributeValues) throws WebCenterRemoteException;

    ProjectView loadProjectView(String userID, String uniqueID, boolean loadAttributeValues, boolean loadManagerLocations) throws WebCenterRemoteException;

    /**
     * customerUniqueID scopes the history, and loadAllRows is a caller-chosen flag alongside the
     * clause list.
     */
    Vector<ProjectHistoryView> loadProjectHistory(String userID, String projectID, Vector<Criteria> clauses,String customerUniqueID,boolean loadAllRows) throws WebCenterRemoteException;
    
    /**
     * Takes no project ID, so the scope comes only from customerUniqueID and the clauses.
     */
    Vector<ProjectHistoryView> loadDeletedProjectHistory(String userID, Vector<Criteria> clauses,String customerUniqueID,boolean loadAllRows) throws WebCenterRemoteException;

    Hashtable getProjectMembersByLanguage(String userID, String projectID) throws WebCenterRemoteException, CreateException;
    
    /**
     * Returns manager IDs as Strings rather than User objects.
     */
    Vector<String> loadProjectManagerUserIDs(String userID, String projectID) throws WebCenterRemoteException;

    /**
     * Takes no arguments at all, not even a user ID.
     */
    Vector<CustomProjectStatus> loadCustomProjectStatuses() throws WebCenterRemoteException;

    Vector<Group> getProjectRoles(String userID, String projectUniqueID) throws WebCenterRemoteException;
    
    /**
     * Adds a clause list to getProjectRoles. Roles are typed as Group throughout this interface.
     */
    Vector<Group> getProjectRoles(String userID, String projectUniqueID, Vector<Criteria> clauses) throws WebCenterRemoteException;

    Vector<ProjectGroupMemberView> getProjectRoleMembers(String userID, String projectUniqueID, Vector<Criteria> clauses) throws WebCenterRemoteException;
    
    /**
     * folderTye is a short code with no defined values in this interface, and the result is a
     * plain boolean.
     */
    boolean validateProjectFolder(String userID, String projectUniqueID,  String docFolderUniqueID,  short folderTye) throws WebCenterRemoteException;

    /**
     * Both member IDs are Strings, so the user member ID and the group member ID must not be
     * swapped.
     */
    boolean isProjectUserMemberInvolvedByGroup(String userID, String projectID, String projectUserMemberID, String projectMemberGroupID) throws WebCenterRemoteException;
    
    Vector<Group> loadRolesInProjectByUser(String userID, String projectID) throws WebCenterRemoteException;
    
    RoleAssignmentDataView loadRoleAssignmentDataView(String userID, String projectID, String roleID) throws WebCenterRemoteException;
    
    /**
     * manageGroupID is a separate argument from the caller's userID.
     */
    Vector<Group> loadManageableRolesByUser(String userID, String projectID, String manageGroupID) throws WebCenterRemoteException;

    /**
     * isVisible and checkGroupPermission are adjacent booleans, so their order matters at every
     * call site.
     */
    Vector<User> loadPotentialUserAssigneesForRoleManagement(String userID, String projectID,  String groupID, boolean  isVisible, boolean checkGroupPermission) throws WebCenterRemoteException;

    Vector<Group> loadPotentialGroupAssigneesForRoleManagement(String userID, String projectID, String groupID) throws WebCenterRemoteException;

    /**
     * The first parameter is named loginUserUniqueID, and this method accepts any Collection of
     * attribute IDs, not just a Vector.
     */
    Vector<AttributeValueView> loadAttributeByAttributeIDs(String loginUserUniqueID,String projectUniqueID,Collection<String> attributeIDs) throws WebCenterRemoteException;

    String findTemplateId(String userID, String type) throws WebCenterRemoteException;

    /**
     * The rendering setup XML is exchanged as raw bytes, and the user argument is named
     * accessUserID.
     */
    byte[] loadProjectDocRenderingSetupXML(String accessUserID,String projectUniqueID) throws WebCenterRemoteException;

    /**
     * Reports its result as a boolean in addition to possibly throwing.
     */
    boolean saveProjectDocRenderingSetupXML(String accessUserID, String projectUniqueID, byte[] docRenderingSetupXML) throws WebCenterRemoteException;
    
}
