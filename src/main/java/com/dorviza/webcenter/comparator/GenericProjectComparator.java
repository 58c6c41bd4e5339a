/*
 * Compares two projects or templates of one Project subtype field by field and reports each
 * difference through abstract handlers and compare callbacks that implementors supply. compare
 * drives the whole walk. Scalar fields come first, and each calls its handleXDifference method
 * only when the two values differ. Each section after that is fetched through a getter and paired
 * by a key with CollectionUtils.compareCollections, whose callbacks receive Optionals. Many
 * getters try the resolved project view first and then the resolved template view, and some return
 * empty defaults that implementors override to switch a section on; callbacks fire in the order of
 * the statements in compare.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.comparator.data.ProjectDocumentVersion;
import com.dorviza.webcenter.configuration.xml.docrender.DocumentRenderXmlComparator;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedProject;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.CharacteristicObject;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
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

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * T ties both compared objects and every handler to one Project subtype, so an implementor
 * compares like with like.
 */
public interface GenericProjectComparator<T extends Project> extends ConfigurationComparator<T> {

    @Override
    default void compare(T obj1, T obj2) {
        // Objects.equals treats two nulls as equal and a null against a value as a difference,
        // without throwing, and the same holds for every ID and date check below.
        if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);

        if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) handleDescriptionDifference(obj1, obj2);

        // Flags, counts and the library type are compared with !=, which compares values for
        // primitives and references for object types.
        if (obj1.isTemplate() != obj2.isTemplate()) handleIsTemplateDifference(obj1, obj2);

        if (obj1.isGroupPM() != obj2.isGroupPM()) handleGroupPMDifference(obj1, obj2);

        // getThumbnailHash returns null by default, so implementors that track thumbnails must
        // override it for this check to see real hashes.
        if (!StringUtils.valueEquals(getThumbnailHash(obj1), getThumbnailHash(obj2))) {
            handleThumbnailDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getDueDate(), obj2.getDueDate())) handleDueDateDifference(obj1, obj2);

        if (obj1.getDueDateOffset() != obj2.getDueDateOffset()) handleDueDateOffsetDifference(obj1, obj2);

        if (!Objects.equals(obj1.getCreatedDate(), obj2.getCreatedDate())) handleCreatedDateDifference(obj1, obj2);

        if (obj1.getTotalThreads() != obj2.getTotalThreads()) handleTotalThreadsDifference(obj1, obj2);

        if (obj1.getDocTemplateLibraryType() != obj2.getDocTemplateLibraryType()) handleDocTemplateLibraryTypeDifference(obj1, obj2);

        // Auto-naming checks run here, so their handlers fire after the library type check and
        // before the category and ID checks.
        compareAutoNamingOptions(obj1, obj2);

        if (!Objects.equals(obj1.getCategoryID(), obj2.getCategoryID())) handleCategoryDifference(obj1, obj2);

        if (!Objects.equals(obj1.getCustomerID(), obj2.getCustomerID())) handleCustomerDifference(obj1, obj2);

        if (!Objects.equals(obj1.getLocationID(), obj2.getLocationID())) handleLocationDifference(obj1, obj2);

        if (!Objects.equals(obj1.getManagerID(), obj2.getManagerID())) handleManagerDifference(obj1, obj2);

        if (!Objects.equals(obj1.getCreatorDelegateID(), obj2.getCreatorDelegateID())) handleCreatorDelegateDifference(obj1, obj2);

        if (!Objects.equals(obj1.getRuleSetId(), obj2.getRuleSetId())) handleRuleSetDifference(obj1, obj2);

        if (!Objects.equals(obj1.getSalespersonID(), obj2.getSalespersonID())) handleSalesPersonDifference(obj1, obj2);

        if (!Objects.equals(obj1.getSrcTemplateID(), obj2.getSrcTemplateID())) handleSrcTemplateDifference(obj1, obj2);

        if (!Objects.equals(obj1.getTemplateConfigID(), obj2.getTemplateConfigID())) handleTemplateConfigDifference(obj1, obj2);

        if (!Objects.equals(obj1.getStatusID(), obj2.getStatusID())) handleProjectStatusDifference(obj1, obj2);

        if (!Objects.equals(obj1.getDocTemplateLibraryID(), obj2.getDocTemplateLibraryID())) handleDocTemplateLibraryDifference(obj1, obj2);

        if (!Objects.equals(obj1.getDueDateAttributeID(), obj2.getDueDateAttributeID())) handleDueDateAttributeDifference(obj1, obj2);

        // A fresh DocumentRenderXmlComparator is built on each call and given the whole projects,
        // so the rendering configuration is judged by that class rather than by a getter here.
        if (!new DocumentRenderXmlComparator().isEqual(obj1, obj2)) {
            handleDocumentRenderingConfigXMLDifference(obj1, obj2);
        }

        // From here on each section goes to a compareX callback with Optional arguments instead of
        // a single handler, so one section can report several differences.
        compareProjectCharacteristics(obj1, obj2);

        // The creation form is wrapped by getProjectCreationForm, so a project without a form
        // reaches the callback as an empty Optional.
        compareProjectCreationForm(getProjectCreationForm(obj1), getProjectCreationForm(obj2));

        compareProjectWorkflowConnection(getProjectWorkflow(obj1), getProjectWorkflow(obj2));

        //            <!-- Project Attributes -->
        compareProjectAttributes(obj1, obj2);

        //            <!-- Project Folders -->
        compareFolders(obj1, obj2);

        // <label>Project Documents Section</label>
        compareProjectDocuments(obj1, obj2);

        // <label>Project Tasks Section</label>
        CollectionUtils.compareCollections(
                getTasks(obj1),
                getTasks(obj2),
                (pTask) -> pTask.getName(),
                this::compareProjectTask);

        // <label>Project Members Section</label>
        compareMembersAndPermissions(obj1, obj2);

        // <label>Project Advanced Section</label>
        CollectionUtils.compareCollections(
                obj1.getDocTypeAutonamingSettingsList(),
                obj2.getDocTypeAutonamingSettingsList(),
                (docType) -> docType.getDocTypeID(),
                this::compareDocumentTypes);

        //            <!-- Approval Rules -->
        compareApprovalRule(getApprovalRule(obj1), getApprovalRule(obj2));

// PROJECT STATUSES SECTION
        compareProjectStatuses(obj1, obj2);

// NOTIFICATIONS SECTION
        compareNotifications(obj1, obj2);

// ROLES SETUP SECTION
        compareProjectRolesSetup(obj1, obj2);
    }

    /**
     * The four auto-naming settings are checked independently, so one pair of projects can trigger
     * from zero to four handlers.
     */
    default void compareAutoNamingOptions(T obj1, T obj2) {
        if (!Objects.equals(obj1.getAutoNamePrefix(), obj2.getAutoNamePrefix()))
            handleAutoNamePrefixDifference(obj1, obj2);
        if (!Objects.equals(obj1.getAutoNameSuffix(), obj2.getAutoNameSuffix()))
            handleAutoNameSuffixDifference(obj1, obj2);
        if (obj1.getAutoNameOption() != obj2.getAutoNameOption()) handleAutoNameOptionDifference(obj1, obj2);
        if (obj1.getAutoNameCounterLength() != obj2.getAutoNameCounterLength())
            handleAutoNameCounterLengthDifference(obj1, obj2);
    }

    /**
     * Members are keyed by their generated member key and permissions by member ID, so a user who
     * is both a member and has a permission entry is paired in two separate passes.
     */
    default void compareMembersAndPermissions(T obj1, T obj2) {
        CollectionUtils.compareCollections(obj1.getUserMemberList(),
                obj2.getUserMemberList(),
                ProjectUserMember::generateMemberKey,
                this::compareUserMember);
        CollectionUtils.compareCollections(obj1.getUserPermissions(),
                obj2.getUserPermissions(),
                ProjectUserPermission::getMemberID,
                this::compareUserPermission);
        CollectionUtils.compareCollections(obj1.getGroupMemberList(),
                obj2.getGroupMemberList(),
                ProjectGroupMember::generateMemberKey,
                this::compareGroupMember);
        CollectionUtils.compareCollections(obj1.getGroupPermissions(),
                obj2.getGroupPermissions(),
                ProjectGroupPermission::getMemberID,
                this::compareGroupPermission);
    }

    /**
     * Role setups are paired by role ID, and the list comes from getCreationRolesSetup, which
     * picks the template or project view by the isTemplate flag.
     */
    default void compareProjectRolesSetup(T obj1, T obj2) {
        List<ProjectCreationRolesSetup> creationRolesSetups1 = getCreationRolesSetup(obj1);
        List<ProjectCreationRolesSetup> creationRolesSetups2 = getCreationRolesSetup(obj2);

        CollectionUtils.compareCollections(
                creationRolesSetups1,
                creationRolesSetups2,
                ProjectCreationRolesSetup::getRoleID,
                this::compareProjectCreationRolesSetup);
    }

    /**
     * Both lists are already filtered by isFilteredEvent, so the per-event comparison and the
     * emptiness check below never see the two excluded events.
     */
    default void compareNotifications(T obj1, T obj2) {
        List<ProjectWcEvent> projectWcEvents1 = getNotificationSettings(obj1);
        List<ProjectWcEvent> projectWcEvents2 = getNotificationSettings(obj2);

        CollectionUtils.compareCollections(
                projectWcEvents1,
                projectWcEvents2,
                ProjectWcEvent::getEventID,
                this::compareProjectNotification);

        // Handle case when PWCE is completely removed
        if (projectWcEvents1.isEmpty() != projectWcEvents2.isEmpty()) {
            // Reached only when exactly one side is empty after filtering; for example, obj1
            // holding only "Project Created" filters to an empty list while obj2 with one other
            // event does not, so true != false and this handler runs in addition to the per-event
            // callbacks.
            handleDefaultProjectNotificationSettingDifference(obj1, obj2);
        }
    }

    default void compareProjectStatuses(T obj1, T obj2) {
        Collection<ProjectStatusesList> statuses1 = getStatuses(obj1);
        Collection<ProjectStatusesList> statuses2 = getStatuses(obj2);

        // The method reference resolves to the Optional overload of compareProjectStatuses, not
        // this two-project method, because the callback takes Optional arguments.
        CollectionUtils.compareCollections(
                statuses1,
                statuses2,
                ProjectStatusesList::getStatusID,
                this::compareProjectStatuses);

        // Special case when PPS is completely removed
        if (statuses1.isEmpty() != statuses2.isEmpty()) {
            // Statuses are not filtered, so this fires only when one side has no statuses at all
            // from either the project or the template view.
            handleDefaultProjectStatusesDifference(obj1, obj2);
        }
    }

    default void compareProjectDocuments(T obj1, T obj2) {
        Collection<ProjectDocumentVersion> documentversions1 = getDocumentVersions(obj1);
        Collection<ProjectDocumentVersion> documentversions2 = getDocumentVersions(obj2);

        // The lambda captures obj1, so every document pair, including documents found only in
        // obj2, is compared with the first project as its context.
        CollectionUtils.compareCollections(documentversions1, documentversions2,
                ProjectDocumentVersion::getDocumentKey,
                (doc1, doc2) -> compareDocumentVersion(obj1, doc1, doc2));
    }

    default void compareFolders(T obj1, T obj2) {
        Collection<Folder> folder1 = getFolders(obj1);
        Collection<Folder> folder2 = getFolders(obj2);

        // Folders are paired by name, not by identity, so the name is what links a folder in one
        // project to its counterpart in the other.
        CollectionUtils.compareCollections(folder1, folder2, Folder::getName, this::compareFolder);
    }


    default void compareProjectAttributes(T obj1, T obj2) {
        Collection<ProjectAttribute> pAttrs1 = getAttributeList(obj1);
        Collection<ProjectAttribute> pAttrs2 = getAttributeList(obj2);

        // Attributes are paired by the attribute ID inherited from BaseAttrValue, and the lists
        // come from the abstract getAttributeList.
        CollectionUtils.compareCollections(pAttrs1, pAttrs2, BaseAttrValue::getAttributeID, this::compareProjectAttribute);
    }

    default void compareProjectCharacteristics(T obj1, T obj2) {
        // An absent characteristic list is treated as an empty list, so the comparison always gets
        // two non-null lists.
        List<ProjectCharacteristic> pchars1 = obj1.getCharacteristicList().orElse(Collections.emptyList());
        List<ProjectCharacteristic> pchars2 = obj2.getCharacteristicList().orElse(Collections.emptyList());

        CollectionUtils.compareCollections(
                pchars1,
                pchars2,
                CharacteristicObject::getCharacteristicID,
                this::compareCharacteristic);
    }

    /**
     * Receives the project that owns the documents alongside each pair, because
     * compareProjectDocuments passes obj1 for every pair.
     */
    void compareDocumentVersion(T project, Optional<ProjectDocumentVersion> obj1, Optional<ProjectDocumentVersion> obj2);

    /**
     * Looks up the workflow connection through the resolved project view first, because a Project
     * may be resolved as either a project or a template.
     */
    default Optional<ProjectWorkflow> getProjectWorkflow(T obj) {
        Optional<ProjectWorkflow> connection =
                EntityTypes.project.castResolved(obj)
                        .flatMap(ResolvedProject::getWorkflowConnection);

        // Falls back to the template view only when the project view produced nothing, and returns
        // an empty Optional if neither has a connection.
        if (!connection.isPresent()) {
            connection = EntityTypes.template.castResolved(obj)
                    .flatMap(ResolvedTemplate::getWorkflowConnection);
        }

        return connection;
    }

    /**
     * The default yields no document versions, so the documents section has nothing to compare
     * unless an implementor overrides this.
     */
    default Collection<ProjectDocumentVersion> getDocumentVersions(T source) {
        return Collections.emptyList();
    }

    /**
     * Unlike most getters, this reads straight from the project without a resolved view.
     */
    default Collection<Folder> getFolders(T source) {
        return source.getFolderList();
    }

    default Optional<ProjectCreationForm> getProjectCreationForm(T source) {
        return Optional.ofNullable(source.getProjectCreationForm());
    }

    /**
     * The default yields no tasks, so the tasks section in compare has nothing to pair unless
     * overridden.
     */
    default Collection<ProjectWcTask> getTasks(T source) {
        return Collections.emptyList();
    }

    default Collection<ProjectGroupPermission> getProjectGroupPermission(T source) {
        return Collections.emptyList();
    }

    default String getThumbnailHash(T source) {
        return null;
    }

    /**
     * Uses the same project-then-template fallback as getProjectWorkflow.
     */
    default Optional<ComplexApprovalRule> getApprovalRule(T obj) {
        Optional<ComplexApprovalRule> rule =
                EntityTypes.project.castResolved(obj)
                        .flatMap(ResolvedProject::getApprovalRule);

        if (!rule.isPresent()) {
            rule = EntityTypes.template.castResolved(obj)
                    .flatMap(ResolvedTemplate::getApprovalRule);
        }

        return rule;
    }

    // <label>Project Statuses Section</label>
    default Collection<ProjectStatusesList> getStatuses(T obj) {
        // Uses map rather than flatMap because getProjectStatuses returns a plain collection; if
        // it returns null, Optional.map gives an empty Optional and the template view is tried
        // next.
        Optional<Collection<ProjectStatusesList>> list = EntityTypes.project.castResolved(obj)
                .map(ResolvedProject::getProjectStatuses);

        if (!list.isPresent()) {
            list = EntityTypes.template.castResolved(obj).map(ResolvedTemplate::getProjectStatuses);
        }

        // When neither view yields statuses the result is an empty collection, never null, which
        // the isEmpty check in compareProjectStatuses relies on.
        return list.orElse(Collections.emptyList());
    }

// NOTIFICATIONS SECTION
    default List<ProjectWcEvent> getNotificationSettings(T obj) {
        // orElseGet defers the template lookup, so it runs only when the project view yields no
        // event list.
        List<ProjectWcEvent> events = EntityTypes.project.castResolved(obj)
                .flatMap(ResolvedProject::getProjectWcEventsList)
                .orElseGet(() -> EntityTypes.template.castResolved(obj)
                        .flatMap(ResolvedTemplate::getProjectWcEventsList)
                        .orElse(Collections.emptyList()));

        // Collects into a new list holding only events that isFilteredEvent keeps.
        return events.stream().filter(this::isFilteredEvent).collect(Collectors.toList());
    }

// ROLES SETUP SECTION
    default List<ProjectCreationRolesSetup> getCreationRolesSetup(T obj) {
        // Chooses the view from the isTemplate flag instead of trying both, and calls the getter
        // on the cast result directly.
        return obj.isTemplate() ?
                EntityTypes.template.safeCastResolved(obj).getProjectCreationRoleSetup() :
                EntityTypes.project.safeCastResolved(obj).getProjectCreationRoleSetup();
    }

    // Excludes the predefined "Project Notifications Setup changed " and "Project Created" events from comparing
    default boolean isFilteredEvent(ProjectWcEvent event) {
        String eventId = event.getEventID();
        // Returns true for events to keep; the first literal ends with a space, so only an exact
        // match is excluded, and an event with a null ID throws NullPointerException here.
        return !(eventId.equals("Project Notifications Setup changed ") || eventId.equals("Project Created"));
    }

    void compareProjectWorkflowConnection(Optional<ProjectWorkflow> obj1, Optional<ProjectWorkflow> obj2);

    void compareProjectAttribute(Optional<ProjectAttribute> attr1, Optional<ProjectAttribute> attr2);

    void compareCharacteristic(Optional<ProjectCharacteristic> characteristic1, Optional<ProjectCharacteristic> characteristic2);

    void compareFolder(Optional<Folder> folder1, Optional<Folder> folder2);

    void compareProjectTask(Optional<ProjectWcTask> task1, Optional<ProjectWcTask> task2);


    //            <!-- Project Members -->
    void compareUserMember(Optional<ProjectUserMember> obj1, Optional<ProjectUserMember> obj2);

    void compareUserPermission(Optional<ProjectUserPermission> obj1, Optional<ProjectUserPermission> obj2);

    void compareGroupPermission(Optional<ProjectGroupPermission> obj1, Optional<ProjectGroupPermission> obj2);

    //            <!-- Approval Rules -->
    void compareApprovalRule(Optional<ComplexApprovalRule> rule1, Optional<ComplexApprovalRule> rule2);


    /**
     * Each handleXDifference method receives both full projects and is called only after compare
     * found that field different.
     */
    void handleNameDifference(T obj1, T obj2);

    void handleDescriptionDifference(T obj1, T obj2);

    void handleIsTemplateDifference(T obj1, T obj2);

    void handleGroupPMDifference(T obj1, T obj2);

    void handleDueDateDifference(T obj1, T obj2);

    void handleDueDateOffsetDifference(T obj1, T obj2);

    void handleCreatedDateDifference(T obj1, T obj2);

    void handleTotalThreadsDifference(T obj1, T obj2);

    void handleDocumentRenderingConfigXMLDifference(T obj1, T obj2);

    void handleDocTemplateLibraryTypeDifference(T obj1, T obj2);

    void handleAutoNamePrefixDifference(T obj1, T obj2);

    void handleAutoNameSuffixDifference(T obj1, T obj2);

    void handleAutoNameOptionDifference(T obj1, T obj2);

    void handleAutoNameCounterLengthDifference(T obj1, T obj2);

    void handleCategoryDifference(T obj1, T obj2);

    void handleCustomerDifference(T obj1, T obj2);

    void handleLocationDifference(T obj1, T obj2);

    void handleManagerDifference(T obj1, T obj2);

    void handleCreatorDelegateDifference(T obj1, T obj2);

    void handleRuleSetDifference(T obj1, T obj2);

    void handleSalesPersonDifference(T obj1, T obj2);

    void handleSrcTemplateDifference(T obj1, T obj2);

    void handleTemplateConfigDifference(T obj1, T obj2);

    void handleThumbnailDifference(T obj1, T obj2);

    void handleDocTemplateLibraryDifference(T obj1, T obj2);

    void handleDueDateAttributeDifference(T obj1, T obj2);

    void handleProjectStatusDifference(T obj1, T obj2);

    void compareGroupMember(Optional<ProjectGroupMember> obj1, Optional<ProjectGroupMember> obj2);

    void compareDocumentTypes(Optional<DocTypeAutonaming> obj1, Optional<DocTypeAutonaming> obj2);

    /**
     * Called in addition to the per-event callbacks when exactly one side has no notification
     * events after filtering.
     */
    void handleDefaultProjectNotificationSettingDifference(T obj1, T obj2);

    /**
     * Called when exactly one side has no statuses, after the per-status callbacks have already
     * run.
     */
    void handleDefaultProjectStatusesDifference(T obj1, T obj2);

    //            <!-- Project Statuses -->
    void compareProjectStatuses(Optional<ProjectStatusesList> statuses1, Optional<ProjectStatusesList> statuses2);

    //            <!-- Project Notifications -->
    void compareProjectNotification(Optional<ProjectWcEvent> obj1, Optional<ProjectWcEvent> obj2);

    void compareProjectCreationForm(Optional<ProjectCreationForm> form1, Optional<ProjectCreationForm> form2);

    void compareProjectCreationRolesSetup(Optional<ProjectCreationRolesSetup> rolesSetup1, Optional<ProjectCreationRolesSetup> rolesSetup2);

    /**
     * Has no default, so every implementor must say where the project attributes come from.
     */
    Collection<ProjectAttribute> getAttributeList(T obj);
}
