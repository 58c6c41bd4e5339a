/*
 * Writes an imported project to the database, either refreshing an existing row or inserting a new
 * one, then saves its nested data and posts events on the event bus. Both update and insert first
 * fix the creator and manager, then write the main row, then fire events, then call the nested
 * savers in a fixed order. The group member saver returns a model that the group and folder
 * permission savers consume, so it must run before them. Event firing compares the imported
 * project against the existing one, or against a blank instance when there is none.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.migration.db.ProjectMigrationDB;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectEventFactory;
import com.dorviza.webcenter.eventbus.event.project.ProjectImportedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedByImportEvent;
import com.dorviza.webcenter.exceptions.InvalidProjectManager;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.loader.db.ProjectStatusDBLoader;
import com.dorviza.webcenter.graph.saver.IGenericProjectSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ComplexApprovalRuleDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.FolderGroupPermissionDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ProjectAttributeDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ProjectCharacteristicDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ProjectCreationRolesSetupDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ProjectDocumentDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ProjectDocumentTypeDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ProjectGroupMemberDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ProjectGroupPermissionDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ProjectStatusListDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ProjectWcEventDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ProjectWorkflowConnectionDBSaver;
import com.dorviza.webcenter.graph.saver.diff.result.ProjectGroupImportModel;
import com.dorviza.webcenter.src.documentreference.DocRefDependencyMgr;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public abstract class GenericProjectDBSaver<T extends Project> extends AbstractDBSaver<T> implements IGenericProjectSaver<T> {

    @Inject
    ProjectMigrationDB db;

    @Inject
    ProjectAttributeDBSaver attributeSaver;

    @Inject
    ProjectCharacteristicDBSaver characteristicSaver;

    @Inject
    ProjectDocumentDBSaver projectDocSaver;

    @Inject
    ProjectGroupMemberDBSaver projectGroupMemberSaver;

    @Inject
    ProjectGroupPermissionDBSaver groupPermissionSaver;

    @Inject
    FolderGroupPermissionDBSaver folderPermissionSaver;

    @Inject
    ProjectStatusDBLoader statusLoader;

    /**
     * Held as a Provider so the dependency manager is only obtained, via get(), when a status
     * change to active needs it.
     */
    @Inject
    Provider<DocRefDependencyMgr> docRefDependencyMgr;

    @Inject
    ProjectDocumentTypeDBSaver projectDocumentTypeSaver;

    @Inject
    ComplexApprovalRuleDBSaver approvalRuleSaver;

    @Inject
    ProjectStatusListDBSaver projectStatusListSaver;

    @Inject
    ProjectWcEventDBSaver projectWcEventListSaver;

    @Inject
    ProjectWorkflowConnectionDBSaver projectWFConnectionSaver;

    @Inject
    ProjectCreationRolesSetupDBSaver projectCreationRolesSetupSaver;

    @Override
    public T update(EntityReference sourceReference, T newData, ImportData<T> existing) throws Exception {
        // A placeholder counts as no existing data, so the project is handled like a new one: the
        // operator becomes creator, an unmapped manager falls back to the operator, and creation
        // events are fired instead of update events.
        T existingData = existing.isPlaceHolder() ? null : existing.getData();
        // Creator and manager are settled before db.update so the written row already holds the
        // final values.
        updateCreator(newData, existingData);
        updateManager(newData, existingData);
        try {
            // Called with the source reference and the project's current ID before the row is
            // written.
            onObjectIDChange(sourceReference, newData.getObjectID(), newData);
            db.update(ctx, newData);
        } catch (InvalidProjectManager e) {
            String message = String.format(
                    "Invalid Project Manager. The Project Manager in the Project \"%s\" needs to be a Group or User with Project Manager rights.",
                    newData.getName());
            importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.ERROR, EntityTypes.project.reference(newData), message));
            throw new WebCenterRemoteException(e.getTag(), message);
        }

        if (existingData != null) {
            fireProjectUpdateEvent(newData, existingData);
        } else {
            fireProjectCreationEvent(newData, newData.getObjectID());
        }

        // Nested savers get existingData, which is null for a placeholder, so each can tell a
        // fresh save from a change.
        characteristicSaver.saveProjectCharacteristics(newData, existingData);
        attributeSaver.saveProjectAttributes(newData, existingData);
        projectDocSaver.saveProjectDocuments(newData, existingData);
        // The returned model carries the group membership result that the two permission savers
        // below need.
        ProjectGroupImportModel<T> model = projectGroupMemberSaver.saveProjectGroupMembers(sourceReference, newData, existingData);
        groupPermissionSaver.update(model);
        folderPermissionSaver.update(model);
        projectDocumentTypeSaver.saveDocType(newData, existingData);
        projectWcEventListSaver.saveProjectWcEvent(newData, existingData);
        approvalRuleSaver.saveProjectRule(newData, existingData);
        updateDocRenderingConfigXml(newData);
        projectStatusListSaver.saveProjectStatusList(newData, existingData);
        projectWFConnectionSaver.saveWorkFlowConnection(newData, existingData);
        projectCreationRolesSetupSaver.saveProjectCreationRolesSetup(newData, existingData);

        return newData;
    }

    @Override
    public T insert(EntityReference sourceReference, T data) throws Exception {
        updateCreator(data, null);
        updateManager(data, null);
        String id;
        try {
            // A fresh project ID is drawn from the site's ID generator before anything is written,
            // so events and nested savers all see this ID.
            id = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
            onObjectIDChange(sourceReference, id, data);
            // Only the main row is written here; the nested data is added by the savers below,
            // each given null as the existing state.
            db.minimalInsert(ctx, id, data);
        } catch (InvalidProjectManager e) {
            String message = String.format(
                    "Invalid Project Manager. The Project Manager in the Project \"%s\" needs to be a Group or User with Project Manager rights.",
                    data.getName());
            importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.ERROR, EntityTypes.project.reference(data), message));
            throw new WebCenterRemoteException(e.getTag(), message);
        }

        fireProjectCreationEvent(data, id);

        attributeSaver.saveProjectAttributes(data, null);
        characteristicSaver.saveProjectCharacteristics(data, null);
        projectDocSaver.saveProjectDocuments(data, null);
        ProjectGroupImportModel<T> model = projectGroupMemberSaver.saveProjectGroupMembers(sourceReference, data, null);
        groupPermissionSaver.update(model);
        folderPermissionSaver.update(model);
        projectDocumentTypeSaver.saveDocType(data, null);
        projectWcEventListSaver.saveProjectWcEvent(data, null);
        approvalRuleSaver.saveProjectRule(data, null);
        updateDocRenderingConfigXml(data);
        projectStatusListSaver.saveProjectStatusList(data, null);
        projectWFConnectionSaver.saveWorkFlowConnection(data, null);
        projectCreationRolesSetupSaver.saveProjectCreationRolesSetup(data, null);
        return data;
    }

    /**
     * A new project gets the import operator as creator and no delegate; an existing one keeps its
     * stored creator and creator delegate, so an import never changes who created a project.
     */
    private void updateCreator(T data, T existing) {
        if (existing == null) {
            data.setCreatorID(operator.getUserID());
            data.setDelegateID(null);
        } else {
            data.setCreatorID(existing.getCreatorID());
            data.setDelegateID(existing.getCreatorDelegateID());
        }
    }

    private void updateDocRenderingConfigXml(T data) throws Exception {
        // When checkForValue rejects the imported bytes, null is written, which clears any
        // rendering setup stored for this project.
        byte[] xml = StringUtils.checkForValue(data.getDocumentRenderingConfigXML()) ? data.getDocumentRenderingConfigXML() : null;
        db.updateDocRenderingSetupXML(ctx, data.getObjectID(), xml);
    }

    /**
     * If there is an existing project present, reuse the data from it, otherwise, use the operator of the import
     */
    private void updateManager(T data, T existing) throws SQLException {
        // A manager ID that is not in ID format could not be mapped to the target system; a
        // well-formed ID is left as it is.
        if (!IdGenerator.isIDFormat(data.getManagerID())) {
            if (existing != null) {
                importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.INFO, EntityTypes.project.reference(data),
                        "Could not map the manager to the target system, keeping existing manager"));
                // The group flag is copied along with the ID so the pair stays consistent, e.g. an
                // existing group manager stays a group even if the import named a user.
                data.setIsGroupPM(existing.isGroupPM());
                data.setManagerID(existing.getManagerID());
            } else {
                importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.INFO, EntityTypes.project.reference(data),
                        "Could not map the manager to the target system, replacing by the operator of the import"));
                data.setIsGroupPM(false);
                data.setManagerID(operator.getUserID());
            }
        }
    }

    /**
     * With no existing project a status event is always posted with the active-change flag false;
     * otherwise it is posted only when the status ID changed and the new status resolves in the
     * importer, and nothing is posted if it does not.
     */
    private void fireProjectStatusEvent(T data, T existing) {
        if (existing == null) {
            eventBus.submitEvent(new ProjectEventFactory(operator, true).createProjectStatusChangedByImportEvent(ctx, data, false));
        } else {
            if (Objects.equals(existing.getStatusID(), data.getStatusID())) {
                return;
            }
            importer.tryGetTargetObject(EntityTypes.projectStatus, data.getStatusID()).ifPresent(customProjectStatus -> {
                boolean statusChangedToActive = false;
                // The flag becomes true only when the new status is active and the old status
                // loads and was inactive; if the old status cannot be loaded the flag stays false.
                if (customProjectStatus.getData().isIsActive()) {
                    Optional<CustomProjectStatus> existingStatus = statusLoader.loadId(existing.getStatusID());
                    if (existingStatus.isPresent()) {
                        statusChangedToActive = !existingStatus.get().isIsActive();
                    }
                }
                if (statusChangedToActive) {
                    // Document reference attributes are updated before the status event is posted.
                    WebCenterRemoteException.wrapNoReturn(() -> docRefDependencyMgr.get().updateProjectDocRefAttributes(ctx, data));
                }

                eventBus.submitEvent(new ProjectEventFactory(operator, true).createProjectStatusChangedByImportEvent(ctx, data, statusChangedToActive));
            });
        }
    }

    private void fireProjectCreationEvent(T data, String newId) {
        // A blank instance of the same entity type, carrying only the new ID, serves as the before
        // state for the due date comparison below.
        T existing = (T) EntityTypes.getHandler(data).newInstance();
        existing.setObjectID(newId);
        eventBus.submitEvent(new ProjectImportedEvent(ctx, operator, comment, data));
        ProjectCreatedByImportEvent createdEvent = new ProjectCreatedByImportEvent(ctx, operator, data);
        // Customer, location and salesperson are set on the event only when they resolve in the
        // importer; unresolved ones are left unset without error.
        importer.tryGetTargetObject(EntityTypes.company, data.getCustomerID()).map(ImportData::getData).ifPresent(createdEvent::setCustomer);
        importer.tryGetTargetObject(EntityTypes.location, data.getLocationID()).map(ImportData::getData).ifPresent(createdEvent::setLocation);
        importer.tryGetTargetObject(EntityTypes.user, data.getSalespersonID()).map(ImportData::getData).ifPresent(createdEvent::setSalesPerson);
        // Unlike the optional links above, the manager must resolve, or resolveGroupOrUser throws
        // and the created event is not posted.
        resolveGroupOrUser(data, createdEvent::setPMGroup, createdEvent::setPMUser);
        eventBus.submitEvent(createdEvent);

        fireProjectStatusEvent(data, null);
        // Fires whenever the imported due date, due date attribute or offset differs from the
        // blank instance's defaults.
        if (!Objects.equals(data.getDueDate(), existing.getDueDate())
                || !StringUtils.valueEquals(data.getDueDateAttributeID(), existing.getDueDateAttributeID())
                || data.getDueDateOffset() != existing.getDueDateOffset()) {
            eventBus.submitEvent(new ProjectEventFactory(operator, false).createProjectDueDateByImportEvent(ctx, existing, data));
        }

    }

    private void resolveGroupOrUser(T data, Consumer<Group> groupSetter, Consumer<User> userSetter) {
        if (data.isGroupPM()) {
            // A group manager is looked up with tryGetTargetObject and a user manager with
            // loadTargetObject; either missing one throws a WebCenterRemoteException tagged
            // UNKNOWN_EXCEPTION.
            Group pmGroup = importer.tryGetTargetObject(EntityTypes.group, data.getManagerID())
                    .map(ImportData::getData)
                    .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "The project manager group was not found"));
            groupSetter.accept(pmGroup);
        } else {
            User user = importer.loadTargetObject(EntityTypes.user, data.getManagerID()).orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "The project manager user could not be loaded"));
            userSetter.accept(user);
        }
    }

    private void fireProjectUpdateEvent(T data, T existing) {
        // The category is resolved up front and may be null, in which case the category event
        // carries a null new category.
        Category projectCategory = importer.tryGetTargetObject(EntityTypes.category, data.getCategoryID()).map(ImportData::getData).orElse(null);

        // The imported event is always posted; each event below is posted only when its compared
        // fields differ, e.g. a rename alone posts just the information event besides the status
        // check.
        eventBus.submitEvent(new ProjectImportedEvent(ctx, operator, comment, data));
        if (!StringUtils.valueEquals(data.getName(), existing.getName()) || !StringUtils.valueEquals(data.getDescription(), existing.getDescription())) {
            eventBus.submitEvent(new ProjectEventFactory(operator, false).createProjectInformationByImportEvent(ctx, existing, data));
        }
        if (!StringUtils.valueEquals(data.getManagerID(), existing.getManagerID())) {
            ProjectManagerChangedByImportEvent pmChangedEvent = new ProjectEventFactory(operator, false).createProjectManagerByImportEvent(ctx, data.getObjectID());
            resolveGroupOrUser(data, pmChangedEvent::setNewPMGroup, pmChangedEvent::setNewPMUser);
            eventBus.submitEvent(pmChangedEvent);
        }
        if (!StringUtils.valueEquals(data.getSalespersonID(), existing.getSalespersonID())) {
            eventBus.submitEvent(new ProjectEventFactory(operator, false).createSalesPersonByImportEvent(ctx, existing, data));
        }
        if (!StringUtils.valueEquals(data.getCustomerID(), existing.getCustomerID()) || !StringUtils.valueEquals(data.getLocationID(), existing.getLocationID())) {
            eventBus.submitEvent(new ProjectEventFactory(operator, false).createProjectCustomerByImportEvent(ctx, existing, data));
        }
        if (!Objects.equals(data.getDueDate(), existing.getDueDate())
                || !StringUtils.valueEquals(data.getDueDateAttributeID(), existing.getDueDateAttributeID())
                || data.getDueDateOffset() != existing.getDueDateOffset()) {
            eventBus.submitEvent(new ProjectEventFactory(operator, false).createProjectDueDateByImportEvent(ctx, existing, data));
        }
        if (!StringUtils.valueEquals(data.getCategoryID(), existing.getCategoryID())) {
            ProjectAttributeCategoryChangedByImportEvent attCatChangedEvent = new ProjectAttributeCategoryChangedByImportEvent(ctx, operator, data.getObjectID());
            attCatChangedEvent.setNewAttributeCategory(projectCategory);
            eventBus.submitEvent(attCatChangedEvent);
        }
        // Status handling runs last and may also update document reference attributes.
        fireProjectStatusEvent(data, existing);
    }
}
