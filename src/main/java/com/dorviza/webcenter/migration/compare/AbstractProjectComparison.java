/*
 * Compares a source and a target project of type T and records where they differ, both in single
 * settings and in lists of related items. Single settings go through the handle...Difference
 * methods, each calling the inherited addDifference with a name from fields and a getter. List
 * items arrive as pairs of Optionals in the compare... methods. Each pair goes to its own
 * DifferenceCollection, together with the nested comparison's constructor and a key function.
 * Project and folder permissions are first copied into the comparator's permission data types.
 * Folder permissions are compared only from inside compareFolder, and only for folders present in
 * both projects.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.GenericProjectComparator;
import com.dorviza.webcenter.comparator.data.FolderGroupMemberPermission;
import com.dorviza.webcenter.comparator.data.FolderUserMemberPermission;
import com.dorviza.webcenter.comparator.data.ProjectDocumentVersion;
import com.dorviza.webcenter.comparator.data.ProjectGroupMemberPermission;
import com.dorviza.webcenter.comparator.data.ProjectUserMemberPermission;
import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.CharacteristicObject;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectCreationForm;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserPermission;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Abstract comparison of Project objects
 * This class can be used to build comparisons of the base project class {@link Project} for possible extensions of Project classes
 * @param <T> Type of project being compared
 */
public class AbstractProjectComparison <T extends Project>
        extends ConfigWithSubListsComparison<T>
        implements GenericProjectComparator<T>
{

    /*
        All fields that should be compared for the project
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[]{
            "NAME",
            "DESCRIPTION",
            "IS_TEMPLATE",
            "IS_GROUP_PM",
            "THUMBNAIL",
            "DUE_DATE_OFFSET",
            "DUE_DATE",
            "TOTAL_THREADS",
            "DOCUMENT_RENDERING_CONFIG",
            "DOC_TEMPLATE_LIBRARY_TYPE",
            "AUTONAME_PREFIX",
            "AUTONAME_SUFFIX",
            "AUTONAME_OPTION",
            "AUTONAME_COUNTER_LENGTH",
            "CATEGORY",
            "CUSTOMER",
            "LOCATION",
            "MANAGER",
            "RULESET",
            "SALES_PERSON",
            "SRC_TEMPLATE",
            "TEMPLATE_CONFIG",
            "DOC_TEMPLATE_LIBRARY",
            "DUE_DATE_ATTRIBUTE",
            "PROJECT_STATUS",
            "SHOW_PROJNAME",
            "SHOW_PROJMANAGER",
            "SHOW_CUSTOMER",
            "SHOW_DESCRIPTION",
            "SHOW_DUEDATE",
            "SHOW_UPLOADDOCS",
            "SHOW_REPLACEGROUPS",
            "SHOW_INVITEMEMBERS",
            "SHOW_SETATTRIBUTES",
            "SHOW_SETTHUMBNAIL",
            "SHOW_SETPLANNING",
            "SHOW_SETSTATUS",
            "SHOW_BOM",
            "DEFAULT_PLANNING",
            "PROJECT_CREATOR_SALES_PERSON",

            "PROJECT_CHARACTERISTICS",
            "PROJECT_ATTRIBUTES",
            "FOLDERS",
            "DOCUMENT_VERSIONS",

            "GROUP_ROLE_PERMISSIONS",
            "USER_PERMISSIONS",
            "FOLDER_GROUP_ROLE_PERMISSIONS",
            "FOLDER_USER_PERMISSIONS",
            "USER",
            "GROUP_ROLE",
            "TASKS"
    });


    /**
     * Each collection holds one list section whose name matches an entry in fields, and it is
     * given the nested comparison's own fields list. Every name passed here, and every setting
     * name passed to addDifference below, appears in fields. A new section or setting that is not
     * listed there breaks that match.
     */
    private final DifferenceCollection characteristicDifferences = createListCollection("PROJECT_CHARACTERISTICS", ProjectCharacteristicComparison.fields);
    private final DifferenceCollection projectAttributeDifferences = createListCollection("PROJECT_ATTRIBUTES", ProjectAttributeComparison.fields);
    /**
     * The folders section gets only the folder's own fields; the permissions of matched folders go
     * to the two folder permission sections further down.
     */
    private final DifferenceCollection folderDifferences = createListCollection("FOLDERS", FolderComparison.fields);
    /**
     * Only the document version and task sections also pass an entity type to
     * createListCollection.
     */
    private final DifferenceCollection documentVersionDifferences = createListCollection(EntityType.DOCUMENT_VERSION, "DOCUMENT_VERSIONS", ProjectDocumentVersionComparison.fields);
    private final DifferenceCollection projectTaskDifferences = createListCollection(EntityType.TASK, "TASKS", ProjectTaskComparison.fields);
    /**
     * Unlike the other collections, these two are assigned in the constructor body. Java runs the
     * field initializers above after super returns and before that body, so USER and GROUP_ROLE
     * are created last.
     */
    private final DifferenceCollection userMemberDifferences;
    private final DifferenceCollection groupMemberDifferences;
    private final DifferenceCollection projectGroupPermissionDifferences = createListCollection("GROUP_ROLE_PERMISSIONS", ProjectGroupPermissionComparison.fields);
    private final DifferenceCollection projectUserPermissionDifferences = createListCollection("USER_PERMISSIONS", ProjectUserPermissionComparison.fields);
    private final DifferenceCollection folderGroupPermissionDifferences = createListCollection("FOLDER_GROUP_ROLE_PERMISSIONS", FolderGroupPermissionComparison.fields);
    private final DifferenceCollection folderUserPermissionDifferences = createListCollection("FOLDER_USER_PERMISSIONS", FolderUserPermissionComparison.fields);

    /**
     * Both projects go to the parent comparison first. Every collection, whether from an
     * initializer or from the body, exists once construction ends, before any compare or handle
     * method can run.
     */
    public AbstractProjectComparison(T source, T target)
    {
        super(source, target);
        userMemberDifferences = createListCollection("USER", ProjectUserMemberComparison.fields);
        groupMemberDifferences = createListCollection("GROUP_ROLE", ProjectGroupMemberComparison.fields);
    }

    /**
     * Collection of document versions for a {@link Project}
     * @param source Project to extract document versions from
     * @return Collection of {@link ProjectDocumentVersion}
     */
    @Override
    public Collection<ProjectDocumentVersion> getDocumentVersions(T source)
    {
        // Each document entry is resolved to its version through the project's graph: getGraph
        // gives an Optional graph and getByID an Optional version, and an entry-version pair is
        // built only when both are present. Entries that fail either lookup become null and are
        // filtered out, so the result keeps document-list order with the gaps closed. For example,
        // three entries whose graph holds versions for only two give a list of two pairs, and a
        // project with no graph gives an empty list.
        return source.getDocumentList().stream()
                .map(projectDoc -> getGraph(source)
                        .flatMap(g -> g.<DocVersion>getByID(EntityType.DOCUMENT_VERSION, projectDoc.getVersionID()))
                        .map(docVersion -> new ProjectDocumentVersion(projectDoc, docVersion))
                        .orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * The hash of a {@link FilePointer} attached to a {@link Project} as thumbnail
     * Could be null if no thumbnail is set for this project
     * @param source Project to extract thumbnail hash from
     * @return Hash of attached {@link FilePointer} if set (optional)
     */
    @Override
    public String getThumbnailHash(T source)
    {
        // Only the first outgoing file-pointer link of the project is read, and any further file
        // pointers are ignored. With no link the method returns null rather than an empty string.
        return outgoing(source, source, EntityTypes.filePointer)
                .findFirst()
                .map(FilePointer::getFileHash)
                .orElse(null);
    }

    /**
     * Collection of {@link Folder}s linked to a {@link Project}
     * @param source Project to extract folders from
     * @return all folders linked to the source
     */
    @Override
    public Collection<Folder> getFolders(T source)
    { return outgoing(source, source, EntityTypes.folder).collect(Collectors.toList()); }

    /**
     * Tasks, like folders above, are every outgoing link of the matching entity type from the
     * project, collected into a new list. A project with no task links gives an empty list.
     */
    @Override
    public Collection<ProjectWcTask> getTasks(T source)
    { return outgoing(source, source, EntityTypes.task).collect(Collectors.toList()); }

    /**
     * Each compare method hands a pair to the inherited addDifference with the target collection,
     * the nested comparison's constructor and the key that identifies the entry. For document
     * versions that key is the document key.
     */
    @Override
    public void compareDocumentVersion(T project, Optional<ProjectDocumentVersion> obj1, Optional<ProjectDocumentVersion> obj2)
    { addDifference(documentVersionDifferences, obj1, obj2, ProjectDocumentVersionComparison::new, ProjectDocumentVersion::getDocumentKey); }

    /**
     * Characteristics are identified by the characteristic ID from the shared CharacteristicObject
     * type rather than from the project-specific class.
     */
    @Override
    public void compareCharacteristic(Optional<ProjectCharacteristic> obj1, Optional<ProjectCharacteristic> obj2)
    { addDifference(characteristicDifferences, obj1, obj2, ProjectCharacteristicComparison::new, CharacteristicObject::getCharacteristicID); }

    /**
     * Attributes use BaseAttrValue's attribute ID as their key.
     */
    @Override
    public void compareProjectAttribute(Optional<ProjectAttribute> obj1, Optional<ProjectAttribute> obj2)
    { addDifference(projectAttributeDifferences, obj1, obj2, ProjectAttributeComparison::new, BaseAttrValue::getAttributeID); }

    @Override
    public void compareFolder(Optional<Folder> obj1, Optional<Folder> obj2)
    {
        // The folder pair is recorded first, keyed by folder name, whether or not both sides
        // exist.
        addDifference(folderDifferences, obj1, obj2, FolderComparison::new, Folder::getName);
        // The permissions of a folder found on both sides go to the project's folder permission sections.
        if (obj1.isPresent() && obj2.isPresent()) {
            // compareCollections matches the two copied lists by generateKey and passes each match
            // to compareFolderUserPermissions as a pair of Optionals.
            CollectionUtils.compareCollections(folderUserPermissions(obj1.get()), folderUserPermissions(obj2.get()),
                    FolderUserMemberPermission::generateKey, this::compareFolderUserPermissions);
            // Group permissions are matched in a separate list, so a user permission is never
            // compared against a group permission.
            CollectionUtils.compareCollections(folderGroupPermissions(obj1.get()), folderGroupPermissions(obj2.get()),
                    FolderGroupMemberPermission::generateKey, this::compareFolderGroupPermissions);
        }
    }

    /**
     * Copies each of the folder's user permissions, field by field, into a
     * FolderUserMemberPermission, the type whose generateKey and nested comparison the folder
     * sections work on. The folder and project IDs are kept alongside the member, user and
     * permission. An empty permission list gives an empty list.
     */
    private static List<FolderUserMemberPermission> folderUserPermissions(Folder folder)
    {
        return folder.getUserPermissions().stream().map(p -> {
            FolderUserMemberPermission m = new FolderUserMemberPermission();
            m.setObjectID(p.getObjectID());
            m.setFolderID(p.getFolderID());
            m.setProjectID(p.getProjectID());
            m.setMemberID(p.getMemberID());
            m.setUserID(p.getUserID());
            m.setPerm(p.getPerm());
            return m;
        }).collect(Collectors.toList());
    }

    /**
     * Same copy for group permissions, with the group ID in place of the user ID.
     */
    private static List<FolderGroupMemberPermission> folderGroupPermissions(Folder folder)
    {
        return folder.getGroupPermissions().stream().map(p -> {
            FolderGroupMemberPermission m = new FolderGroupMemberPermission();
            m.setObjectID(p.getObjectID());
            m.setFolderID(p.getFolderID());
            m.setProjectID(p.getProjectID());
            m.setMemberID(p.getMemberID());
            m.setGroupID(p.getGroupID());
            m.setPerm(p.getPerm());
            return m;
        }).collect(Collectors.toList());
    }

    /**
     * Tasks, like folders, are identified by name.
     */
    @Override
    public void compareProjectTask(Optional<ProjectWcTask> obj1, Optional<ProjectWcTask> obj2)
    { addDifference(projectTaskDifferences, obj1, obj2, ProjectTaskComparison::new, ProjectWcTask::getName); }

    /**
     * User and group members are identified by the key each member type generates for itself.
     */
    @Override
    public void compareUserMember(Optional<ProjectUserMember> obj1, Optional<ProjectUserMember> obj2)
    { addDifference(userMemberDifferences, obj1, obj2, ProjectUserMemberComparison::new, ProjectUserMember::generateMemberKey); }

    @Override
    public void compareGroupMember(Optional<ProjectGroupMember> obj1, Optional<ProjectGroupMember> obj2)
    { addDifference(groupMemberDifferences, obj1, obj2, ProjectGroupMemberComparison::new, ProjectGroupMember::generateMemberKey); }

    /**
     * Optional.map converts only a present side, so a permission found in one project reaches
     * compareGroupPermissions with the other side still empty.
     */
    @Override
    public void compareGroupPermission(Optional<ProjectGroupPermission> obj1, Optional<ProjectGroupPermission> obj2)
    { compareGroupPermissions(obj1.map(AbstractProjectComparison::groupMemberPermission), obj2.map(AbstractProjectComparison::groupMemberPermission)); }

    /**
     * Project-level copy with the same fields as the folder copy except the folder ID.
     */
    private static ProjectGroupMemberPermission groupMemberPermission(ProjectGroupPermission p)
    {
        ProjectGroupMemberPermission m = new ProjectGroupMemberPermission();
        m.setObjectID(p.getObjectID());
        m.setProjectID(p.getProjectID());
        m.setMemberID(p.getMemberID());
        m.setGroupID(p.getGroupID());
        m.setPerm(p.getPerm());
        return m;
    }

    /**
     * Public, so already converted permissions can also be compared directly; entries are
     * identified by ProjectGroupMemberPermission.generateKey.
     */
    public void compareGroupPermissions(Optional<ProjectGroupMemberPermission> obj1, Optional<ProjectGroupMemberPermission> obj2)
    { addDifference(projectGroupPermissionDifferences, obj1, obj2, ProjectGroupPermissionComparison::new, ProjectGroupMemberPermission::generateKey); }

    /**
     * User permissions take the same path as group permissions: each present side is converted,
     * then the pair is compared.
     */
    @Override
    public void compareUserPermission(Optional<ProjectUserPermission> obj1, Optional<ProjectUserPermission> obj2)
    { compareUserPermissions(obj1.map(AbstractProjectComparison::userMemberPermission), obj2.map(AbstractProjectComparison::userMemberPermission)); }

    /**
     * Copies the user ID where the group copy takes the group ID.
     */
    private static ProjectUserMemberPermission userMemberPermission(ProjectUserPermission p)
    {
        ProjectUserMemberPermission m = new ProjectUserMemberPermission();
        m.setObjectID(p.getObjectID());
        m.setProjectID(p.getProjectID());
        m.setMemberID(p.getMemberID());
        m.setUserID(p.getUserID());
        m.setPerm(p.getPerm());
        return m;
    }

    public void compareUserPermissions(Optional<ProjectUserMemberPermission> obj1, Optional<ProjectUserMemberPermission> obj2)
    { addDifference(projectUserPermissionDifferences, obj1, obj2, ProjectUserPermissionComparison::new, ProjectUserMemberPermission::generateKey); }

    /**
     * Called from compareFolder for every folder present on both sides, so the permissions of all
     * those folders collect in this one section. The same holds for the group variant below.
     */
    public void compareFolderUserPermissions(Optional<FolderUserMemberPermission> obj1, Optional<FolderUserMemberPermission> obj2)
    { addDifference(folderUserPermissionDifferences, obj1, obj2, FolderUserPermissionComparison::new, FolderUserMemberPermission::generateKey); }

    public void compareFolderGroupPermissions(Optional<FolderGroupMemberPermission> obj1, Optional<FolderGroupMemberPermission> obj2)
    { addDifference(folderGroupPermissionDifferences, obj1, obj2, FolderGroupPermissionComparison::new, FolderGroupMemberPermission::generateKey); }

    /**
     * Each handler for a single setting passes a name from fields and a getter to the inherited
     * addDifference. The value compared comes from that getter, not from the two arguments.
     */
    @Override
    public void handleNameDifference(T obj1, T obj2)
    { addDifference("NAME", Project::getName); }

    @Override
    public void handleDescriptionDifference(T obj1, T obj2)
    { addDifference("DESCRIPTION", Project::getDescription); }

    @Override
    public void handleIsTemplateDifference(T obj1, T obj2)
    { addDifference("IS_TEMPLATE", Project::isTemplate); }

    @Override
    public void handleGroupPMDifference(T obj1, T obj2)
    { addDifference("IS_GROUP_PM", Project::isGroupPM); }

    /**
     * DUE_DATE compares the fixed due date and DUE_DATE_OFFSET the offset value. They are separate
     * entries and can differ independently.
     */
    @Override
    public void handleDueDateDifference(T obj1, T obj2)
    { addDifference("DUE_DATE", Project::getDueDate); }

    @Override
    public void handleDueDateOffsetDifference(T obj1, T obj2)
    { addDifference("DUE_DATE_OFFSET", Project::getDueDateOffset); }

    // Created date is not compared
    @Override
    public void handleCreatedDateDifference(T obj1, T obj2)
    { }

    @Override
    public void handleTotalThreadsDifference(T obj1, T obj2)
    { addDifference("TOTAL_THREADS", Project::getTotalThreads); }

    /**
     * The fixed text BINARY_DATA is passed for both sides instead of the rendering configuration
     * itself, so the recorded difference names the field without carrying its content.
     */
    @Override
    public void handleDocumentRenderingConfigXMLDifference(T obj1, T obj2)
    { addDifference("DOCUMENT_RENDERING_CONFIG", "BINARY_DATA", "BINARY_DATA"); }

    @Override
    public void handleDocTemplateLibraryTypeDifference(T obj1, T obj2)
    { addDifference("DOC_TEMPLATE_LIBRARY_TYPE", Project::getDocTemplateLibraryType); }

    @Override
    public void handleAutoNamePrefixDifference(T obj1, T obj2)
    { addDifference("AUTONAME_PREFIX", Project::getAutoNamePrefix); }

    @Override
    public void handleAutoNameSuffixDifference(T obj1, T obj2)
    { addDifference("AUTONAME_SUFFIX", Project::getAutoNameSuffix); }

    @Override
    public void handleAutoNameOptionDifference(T obj1, T obj2)
    { addDifference("AUTONAME_OPTION", Project::getAutoNameOption); }

    @Override
    public void handleAutoNameCounterLengthDifference(T obj1, T obj2)
    { addDifference("AUTONAME_COUNTER_LENGTH", Project::getAutoNameCounterLength); }

    /**
     * CATEGORY and the other reference settings below, except THUMBNAIL, compare the referenced
     * object's ID as the getter returns it. Two projects pointing to different category IDs
     * therefore differ even if those categories match in content.
     */
    @Override
    public void handleCategoryDifference(T obj1, T obj2)
    { addDifference("CATEGORY", Project::getCategoryID); }

    @Override
    public void handleCustomerDifference(T obj1, T obj2)
    { addDifference("CUSTOMER", Project::getCustomerID); }

    @Override
    public void handleLocationDifference(T obj1, T obj2)
    { addDifference("LOCATION", Project::getLocationID); }

    @Override
    public void handleManagerDifference(T obj1, T obj2)
    { addDifference("MANAGER", Project::getManagerID); }

    // Creator delegate is not compared
    @Override
    public void handleCreatorDelegateDifference(T obj1, T obj2)
    { }

    @Override
    public void handleRuleSetDifference(T obj1, T obj2)
    { addDifference("RULESET", Project::getRuleSetId); }

    @Override
    public void handleSalesPersonDifference(T obj1, T obj2)
    { addDifference("SALES_PERSON", Project::getSalespersonID); }

    @Override
    public void handleSrcTemplateDifference(T obj1, T obj2)
    { addDifference("SRC_TEMPLATE", Project::getSrcTemplateID); }

    @Override
    public void handleTemplateConfigDifference(T obj1, T obj2)
    { addDifference("TEMPLATE_CONFIG", Project::getTemplateConfigID); }

    /**
     * Like the rendering configuration, the thumbnail is reported with BINARY_DATA on both sides;
     * getThumbnailHash is not used here.
     */
    @Override
    public void handleThumbnailDifference(T obj1, T obj2)
    { addDifference("THUMBNAIL", "BINARY_DATA", "BINARY_DATA"); }

    @Override
    public void handleDocTemplateLibraryDifference(T obj1, T obj2)
    { addDifference("DOC_TEMPLATE_LIBRARY", Project::getDocTemplateLibraryID); }

    @Override
    public void handleDueDateAttributeDifference(T obj1, T obj2)
    { addDifference("DUE_DATE_ATTRIBUTE", Project::getDueDateAttributeID); }

    @Override
    public void handleProjectStatusDifference(T obj1, T obj2)
    { addDifference("PROJECT_STATUS", Project::getStatusID); }

    // PROJECT CREATION FORM ITEMS

    /**
     * Each creation-form item that differs goes to its handler below; a form missing on one side
     * is not compared.
     */
    @Override
    public void compareProjectCreationForm(Optional<ProjectCreationForm> form1, Optional<ProjectCreationForm> form2)
    {
        if (!form1.isPresent() || !form2.isPresent()) return;
        // Objects.equals treats two nulls as equal, so a flag unset on both forms reports nothing.
        // A null on one side and a value on the other reports a difference.
        ProjectCreationForm f1 = form1.get(), f2 = form2.get();
        // Handlers receive the inherited source and target projects, not f1 and f2, and each one
        // then reads the flag again from its project's own creation form.
        if (!Objects.equals(f1.getProjNameShow(), f2.getProjNameShow())) handleProjNameShowDifference(source, target);
        if (!Objects.equals(f1.getProjManagerShow(), f2.getProjManagerShow())) handleProjManagerShowDifference(source, target);
        if (!Objects.equals(f1.getCustomerShow(), f2.getCustomerShow())) handleCustomerShowDifference(source, target);
        if (!Objects.equals(f1.getDescriptionShow(), f2.getDescriptionShow())) handleDescriptionShowDifference(source, target);
        if (!Objects.equals(f1.getDueDateShow(), f2.getDueDateShow())) handleDueDateShowDifference(source, target);
        if (!Objects.equals(f1.getUploadDocsShow(), f2.getUploadDocsShow())) handleUploadDocsShowDifference(source, target);
        if (!Objects.equals(f1.getReplaceGroupsShow(), f2.getReplaceGroupsShow())) handleReplaceGroupsShowDifference(source, target);
        if (!Objects.equals(f1.getInviteMembersShow(), f2.getInviteMembersShow())) handleInviteMembersShowDifference(source, target);
        if (!Objects.equals(f1.getSetAttributesShow(), f2.getSetAttributesShow())) handleSetAttributesShowDifference(source, target);
        if (!Objects.equals(f1.getSetThumbnailShow(), f2.getSetThumbnailShow())) handleSetThumbnailShowDifference(source, target);
        if (!Objects.equals(f1.getSetPlanningShow(), f2.getSetPlanningShow())) handleSetPlanningShowDifference(source, target);
        if (!Objects.equals(f1.getSetStatusShow(), f2.getSetStatusShow())) handleSetStatusShowDifference(source, target);
        if (!Objects.equals(f1.getBOMShow(), f2.getBOMShow())) handleBOMShowDifference(source, target);
        if (!Objects.equals(f1.getDefaultPlanning(), f2.getDefaultPlanning())) handleDefaultPlanningDifference(source, target);
        if (f1.getIsProjectCreatorSalesPerson() != f2.getIsProjectCreatorSalesPerson()) handleProjectCreatorSalesPersonDifference(source, target);
    }

    /**
     * Reads the flag through each project's getProjectCreationForm. compareProjectCreationForm
     * calls these handlers only when both forms are present. Being public and not final, they can
     * be overridden to change what is recorded.
     */
    public void handleProjNameShowDifference(T obj1, T obj2)
    { addDifference("SHOW_PROJNAME", d -> d.getProjectCreationForm().getProjNameShow()); }

    public void handleProjManagerShowDifference(T obj1, T obj2)
    { addDifference("SHOW_PROJMANAGER", d -> d.getProjectCreationForm().getProjManagerShow()); }

    public void handleCustomerShowDifference(T obj1, T obj2)
    { addDifference("SHOW_CUSTOMER", d -> d.getProjectCreationForm().getCustomerShow()); }

    public void handleDescriptionShowDifference(T obj1, T obj2)
    { addDifference("SHOW_DESCRIPTION", d -> d.getProjectCreationForm().getDescriptionShow()); }

    public void handleDueDateShowDifference(T obj1, T obj2)
    { addDifference("SHOW_DUEDATE", d -> d.getProjectCreationForm().getDueDateShow()); }

    public void handleUploadDocsShowDifference(T obj1, T obj2)
    { addDifference("SHOW_UPLOADDOCS", d -> d.getProjectCreationForm().getUploadDocsShow()); }

    public void handleReplaceGroupsShowDifference(T obj1, T obj2)
    { addDifference("SHOW_REPLACEGROUPS", d -> d.getProjectCreationForm().getReplaceGroupsShow()); }

    public void handleInviteMembersShowDifference(T obj1, T obj2)
    { addDifference("SHOW_INVITEMEMBERS", d -> d.getProjectCreationForm().getInviteMembersShow()); }

    public void handleSetAttributesShowDifference(T obj1, T obj2)
    { addDifference("SHOW_SETATTRIBUTES", d -> d.getProjectCreationForm().getSetAttributesShow()); }

    public void handleSetThumbnailShowDifference(T obj1, T obj2)
    { addDifference("SHOW_SETTHUMBNAIL", d -> d.getProjectCreationForm().getSetThumbnailShow()); }

    public void handleSetPlanningShowDifference(T obj1, T obj2)
    { addDifference("SHOW_SETPLANNING", d -> d.getProjectCreationForm().getSetPlanningShow()); }

    public void handleSetStatusShowDifference(T obj1, T obj2)
    { addDifference("SHOW_SETSTATUS", d -> d.getProjectCreationForm().getSetStatusShow()); }

    public void handleBOMShowDifference(T obj1, T obj2)
    { addDifference("SHOW_BOM", d -> d.getProjectCreationForm().getBOMShow()); }

    /**
     * DEFAULT_PLANNING is not a show flag, but it is read from the same form.
     */
    public void handleDefaultPlanningDifference(T obj1, T obj2)
    { addDifference("DEFAULT_PLANNING", d -> d.getProjectCreationForm().getDefaultPlanning()); }

    public void handleProjectCreatorSalesPersonDifference(T obj1, T obj2)
    { addDifference("PROJECT_CREATOR_SALES_PERSON", d -> d.getProjectCreationForm().getIsProjectCreatorSalesPerson()); }

    /**
     * Returns the project's own attribute list as is; no copy or filtering happens here.
     */
    @Override
    public Collection<ProjectAttribute> getAttributeList(T obj)
    { return obj.getAttributeList(); }

    // Workflow connection, approval rule, document-type auto-naming, statuses, notifications and
    // roles setup are not among the fields of this comparison and are not reported.
    @Override
    public void compareProjectWorkflowConnection(Optional<ProjectWorkflow> obj1, Optional<ProjectWorkflow> obj2)
    { }

    @Override
    public void compareApprovalRule(Optional<ComplexApprovalRule> rule1, Optional<ComplexApprovalRule> rule2)
    { }

    @Override
    public void compareDocumentTypes(Optional<DocTypeAutonaming> obj1, Optional<DocTypeAutonaming> obj2)
    { }

    @Override
    public void handleDefaultProjectNotificationSettingDifference(T obj1, T obj2)
    { }

    @Override
    public void handleDefaultProjectStatusesDifference(T obj1, T obj2)
    { }

    @Override
    public void compareProjectStatuses(Optional<ProjectStatusesList> statuses1, Optional<ProjectStatusesList> statuses2)
    { }

    @Override
    public void compareProjectNotification(Optional<ProjectWcEvent> obj1, Optional<ProjectWcEvent> obj2)
    { }

    @Override
    public void compareProjectCreationRolesSetup(Optional<ProjectCreationRolesSetup> rolesSetup1, Optional<ProjectCreationRolesSetup> rolesSetup2)
    { }

}
