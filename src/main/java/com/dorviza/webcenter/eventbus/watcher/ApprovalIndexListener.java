package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalActionEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStageFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStoppedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInheritApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalForwardEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalRevokeEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedFromDBEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentMovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectRestoredEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Listens to events and updates the approval index where needed.
 *
 */
@Stateless(name = ApprovalIndexListener.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@SuppressWarnings("checkstyle:MethodCount")
public class ApprovalIndexListener extends EventBusWatcherSpecificEvents
{

    /**
     * Used as the bean name in the Stateless annotation, so name lookups depend on this value.
     */
    public static final String JNDI_NAME = "ApprovalIndexListener";

    /**
     * Injected by the container; every reindex below goes through this bean.
     */
    @EJB
    private IndexModifierBean _indexModifier;

    /**
     * Runs after the current transaction to update the "approval" search index for a document.
     *
     * @param event where the agent in which we are running in, keeps the context and also force the altering docVersion
     *              action
     * @param docId document object Id to be reindexed
     */
    private void updateApprovalIndexForDocument(final EBEvent event,
                                                final String docId, final boolean updateForceApproval)
    {
        // If successful reindex the approval indexes regarding the event
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> this._indexModifier.updateApprovalByDocument(ctx,
            docId, updateForceApproval)));
    }

    /**
     * Runs after the current transaction to update the "approval" search index for a document version.
     *
     * @param event where the agent in which we are running in, keeps the context and also force the altering doc
     *              action
     * @param versionId document version object Id to be reindexed
     */
    private void updateApprovalIndexForDocumentVersion(final EBEvent event,
                                                       final String versionId, final boolean updateForceApproval)
    {
        // If successful reindex the approval indexes regarding the event
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> this._indexModifier.updateApprovalByDocVersion(ctx,
            versionId, updateForceApproval)));
    }

    /**
     * Runs after the current transaction to update the "approval" search index regarding to the document version
     * attached to the given stageID.
     *
     * @param event    where the agent in which we are running in, keeps the context and also force the altering doc
     *                 action
     * @param stageID  the id of the stage we should use
     * @param updateForceApproval flag indicating to update the forceApprove flag value
     */
    private void updateApprovalIndexForDocumentStage(final EBEvent event,
                                                     final String stageID, final boolean updateForceApproval)
    {
        // If successful reindex the approval indexes regarding the event
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> this._indexModifier.updateApprovalByStage(ctx,
            stageID, updateForceApproval)));
    }

    /**
     * Runs after the current transaction to update the "approval" search index regarding to the document versions
     * attached to the given stageIDs.
     *
     * @param event    where the agent in which we are running in, keeps the context and also force the altering doc
     *                 action
     * @param stageIDs the ids of the document approval stages we should use
     * @param updateForceApproval flag indicating if the forceApprove flag should be updated
     */
    private void updateApprovalIndexForDocumentStages(final EBEvent event,
                                                      final Collection<String> stageIDs, final boolean updateForceApproval)
    {
        // A null or empty collection schedules nothing, so events without stages add no
        // after-transaction work.
        if (CollectionUtils.checkForValue(stageIDs))
        {
            // If successful reindex the approval indexes regarding the event
            event
                .afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> stageIDs
                    .forEach(stageID -> this._indexModifier.updateApprovalByStage(ctx, stageID, updateForceApproval))));
        }
    }

    /**
     * Runs after the current transaction to update the "approval" search index regarding to the project
     *
     * @param event                where the project event
     * @param updateForceApproval flag indicating if the forceApprove flag should be updated
     */
    private void updateApprovalIndexForProject(final ProjectEvent event, final boolean updateForceApproval)
    {
        // If successful reindex the approval indexes regarding the event
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> this._indexModifier.updateApprovalByProject(ctx,
            event.getProjectId(), updateForceApproval)));
    }

    /**
     * Runs after the current transaction to update the "approval" search index regarding the group as approver
     *
     * @param event                where the group event
     * @param includeDeleted       flag indicating if deleted approvals should be included
     */
    private void updateApprovalIndexForGroup(final GroupEvent event, final boolean includeDeleted)
    {
        // The group id is read now, not inside the deferred task. The first approver argument is
        // left null and the group id is passed instead.
        final String groupID = event.getGroupID();
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx ->
            this._indexModifier.updateApprovalsByApprover(ctx, null, groupID, includeDeleted)));
    }

    // ApprovalStartedEvent

    @Override
    public void onApprovalStartedEvent(final ApprovalStartedEvent event)
    {
        // An approval start reindexes its stage and leaves the forceApprove value unchanged.
        final String stageID = event.getDocVersionAppInfo().getStageID();
        updateApprovalIndexForDocumentStage(event, stageID, false);
    }

    // ApprovalActionEvent

    @Override
    public void onApprovalActionEvent(final ApprovalActionEvent event)
    {
        // All values are read from the event before deferring, so the deferred task does not touch
        // the event after the transaction.
        final List<String> approverIDs = event.getAppEvent().getApproverIDs();
        final String stageID = event.getDocVersionAppInfo().getStageID();
        final String approvalStatus = event.getAppStatus().getApprovalStatus();
        event.afterTransaction(() ->
        {
            // If successful reindex the approval indexes regarding the event
            if (CollectionUtils.checkForValue(approverIDs))
            {
                // Named approvers are each reindexed individually, without opening a context; with
                // no approvers, the whole stage is reindexed instead.
                approverIDs.forEach(approverID -> this._indexModifier.updateApprovalByApprover(approverID));
            }
            else
            {
                EjbSetup.withContextNoReturn(ctx -> this._indexModifier.updateApprovalByStage(ctx, stageID, false));
            }
            // For these three status codes the stage's forceApprove value is recomputed as well.
            // Case is ignored in the comparison, and approvalStatus must not be null here.
            if (approvalStatus.equalsIgnoreCase("00001_0000000005") ||
                approvalStatus.equalsIgnoreCase("00001_0000000004") ||
                approvalStatus.equalsIgnoreCase("00001_0000000007"))
            {
                // The flow of the approval has changed, so the value of the forceApprove should also get
                // updated
                this._indexModifier.updateForceApprovalByStage(stageID);
            }
        });
    }

    // ApprovalRejectedEvent

    @Override
    public void onApprovalRejectedEvent(final ApprovalRejectedEvent event)
    {
        // There is nothing to do here
    }

    // ApprovalDueDateChangeEvent

    @Override
    public void onApprovalDueDateChangeEvent(final ApprovalDueDateChangedEvent event)
    {
        final String stageID = event.getDocVersionAppInfo().getStageID();
        updateApprovalIndexForDocumentStage(event, stageID, false);
    }

    // ApprovalCycleFinishedEvent

    @Override
    public void onApprovalCycleFinishedEvent(final ApprovalCycleFinishedEvent event)
    {
        final String stageID = event.getDocVersionAppInfo().getStageID();
        updateApprovalIndexForDocumentStage(event, stageID, false);
    }

    // ApprovalStageFinishedEvent

    @Override
    public void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent event)
    {
        final String stageID = event.getDocVersionAppInfo().getStageID();
        updateApprovalIndexForDocumentStage(event, stageID, false);
    }

    // ApprovalStoppedEvent

    @Override
    public void onApprovalStoppedEvent(ApprovalStoppedEvent event)
    {
        final String stageID = event.getDocVersionAppInfo().getStageID();
        updateApprovalIndexForDocumentStage(event, stageID, false);
    }

    // DocumentApprovalSetupChangedEvent

    @Override
    public void onDocumentApprovalSetupChangedEvent(final DocumentApprovalSetupChangedEvent event)
    {
        // The collected set is mutable and drops duplicates, so a stage present in both the old
        // and the new rule is reindexed once. With no old rule, only the new stages are reindexed.
        final Set<String> stageIDs = event.getNewRule().stages().stream()
            .map(stage -> stage.getObjectID()).collect(Collectors.toSet());
        if (event.getOldRule() != null)
        {
            final Set<String> oldStages = event.getOldRule().stages().stream()
                .map(stage -> stage.getObjectID()).collect(Collectors.toSet());
            stageIDs.addAll(oldStages);
        }
        updateApprovalIndexForDocumentStages(event, stageIDs, false);
    }

    // DocumentApprovalSetupDueDateChangedEvent

    @Override
    public void onDocumentApprovalSetupDueDateChangedEvent(final DocumentApprovalSetupDueDateChangedEvent event)
    {
        // There is nothing to do here
    }

    // DocumentApprovalSetupClearedEvent

    @Override
    public void onDocumentApprovalSetupClearedEvent(final DocumentApprovalSetupClearedEvent event)
    {
        // Only the old rule's stages are reindexed, so getOldRule must not be null here.
        final List<ComplexApprovalStage> stages = event.getOldRule().stages();
        final List<String> stageIDs = stages.stream().map(stage -> stage.getObjectID())
            .collect(Collectors.toList());
        updateApprovalIndexForDocumentStages(event, stageIDs, false);
    }

    // DocumentInfoChangedEvent

    @Override
    public void onDocumentInfoChangedEvent(final DocumentInfoChangedEvent event)
    {
        // Only a name change triggers a reindex, and it then updates forceApprove; Objects.equals
        // treats two null names as equal.
        final String origName = event.getOldDocument().getName();
        final String newName = event.getNewDocument().getName();
        // If the name is renamed we should reindex the index for force approval value
        if (!Objects.equals(origName, newName))
        {
            updateApprovalIndexForDocument(event, event.getDocument().getObjectID(), true);
        }
    }

    // DocumentMovedEvent

    @Override
    public void onDocumentMovedEvent(final DocumentMovedEvent event)
    {
        // Every move reindexes the document and updates forceApprove, with no comparison of old
        // and new locations.
        updateApprovalIndexForDocument(event, event.getDocument().getObjectID(), true);
    }

    // DocumentAttributeCategoryChangedEvent

    @Override
    public void onDocumentAttributeCategoryChangedEvent(final DocumentAttributeCategoryChangedEvent event)
    {
        // Every category change reindexes the document and updates forceApprove.
        updateApprovalIndexForDocument(event, event.getDocument().getObjectID(), true);
    }

    // DocumentRemovedEvent

    @Override
    public void onDocumentRemovedEvent(final DocumentRemovedEvent event)
    {
        // Removal reindexes the stage ids carried by the event and updates forceApprove; an empty
        // collection schedules nothing.
        final Collection<String> stageIDs = event.getStageIDs();
        updateApprovalIndexForDocumentStages(event, stageIDs, true);
    }

    // DocVersionRemovedFromDBEvent

    @Override
    public void onDocVersionRemovedFromDBEvent(final DocVersionRemovedFromDBEvent event)
    {
        // Same handling as document removal, using the stage ids carried by this event.
        final Collection<String> stageIDs = event.getStageIDs();
        updateApprovalIndexForDocumentStages(event, stageIDs, true);
    }

    // DocumentVersionUploadEvent

    @Override
    public void onDocumentVersionUploadEvent(final DocVersionUploadEvent event)
    {
        // An upload reindexes the whole document, found through the version's document id, and
        // leaves forceApprove unchanged.
        final String documentId = event.getDocVersion().getDocumentID();
        updateApprovalIndexForDocument(event, documentId, false);
    }

    // DocForwardApprovalLinkEvent

    @Override
    public void onDocForwardApprovalLinkEvent(final DocumentApprovalForwardEvent event)
    {
        // Forwarding and revoking an approval link both reindex only the linked stage, without
        // forceApprove.
        final String stageId = event.getApprovalStage().getObjectID();
        updateApprovalIndexForDocumentStage(event, stageId, false);
    }

    // DocRevokeApprovalLinkEvent

    @Override
    public void onDocRevokeApprovalLinkEvent(final DocumentApprovalRevokeEvent event)
    {
        final String stageId = event.getApprovalStage().getObjectID();
        updateApprovalIndexForDocumentStage(event, stageId, false);
    }

    // DocumentAttributeChangedEvent

    @Override
    public void onDocumentAttributeChangedEvent(final DocumentAttributesChangedEvent event)
    {
        final String versionId = event.getDocVersionId();
        // Attribute changes reindex this single version and update forceApprove; inheriting an
        // approval setup below reindexes the version without it.
        updateApprovalIndexForDocumentVersion(event, versionId, true);
    }

    // DocInheritApprovalSetupEvent

    @Override
    public void onDocInheritApprovalSetupEvent(final DocInheritApprovalSetupEvent event)
    {
        final String versionId = event.getDocVersionId();
        updateApprovalIndexForDocumentVersion(event, versionId, false);
    }

    // ProjectCreatedEvent

    @Override
    public void onProjectCreatedEvent(final ProjectCreatedEvent event)
    {
        // A new project is reindexed without forceApprove; the later project handlers pass true.
        updateApprovalIndexForProject(event, false);
    }

    // ProjectInformationChangedEvent

    @Override
    public void onProjectInformationChangedEvent(final ProjectInformationChangedEvent event)
    {
        // Only a rename triggers a reindex; other information changes leave the index as it is.
        final String origName = event.getOldProject().getName();
        final String newName = event.getNewProject().getName();
        // If the name is renamed we should reindex the index listed for force approval value
        if (!Objects.equals(origName, newName))
        {
            updateApprovalIndexForProject(event, true);
        }
    }

    // ProjectDeletedEvent

    @Override
    public void onProjectDeletedEvent(final ProjectDeletedEvent event)
    {
        // Project deletion works from the stage ids in the event, like document removal, and
        // updates forceApprove.
        final Collection<String> stageIDs = event.getStageIDs();
        updateApprovalIndexForDocumentStages(event, stageIDs, true);
    }

    // FolderDeletedEvent

    @Override
    public void onFolderDeletedEvent(final FolderDeletedEvent event)
    {
        // There is nothing to do here
    }

    // ProjectRestoredEvent

    @Override
    public void onProjectRestoredEvent(final ProjectRestoredEvent event)
    {
        updateApprovalIndexForProject(event, true);
    }

    // ProjectMemberInvitedEvent

    @Override
    public void onProjectMemberInvitedEvent(final ProjectMemberInvitedEvent event)
    {
        // Membership, manager and permission changes all reindex the whole project and update
        // forceApprove.
        updateApprovalIndexForProject(event, true);
    }

    // ProjectMemberRemovedEvent

    @Override
    public void onProjectMemberRemovedEvent(final ProjectMemberRemovedEvent event)
    {
        updateApprovalIndexForProject(event, true);
    }

    // ProjectManagerChangedEvent

    @Override
    public void onProjectManagerChangedEvent(final ProjectManagerChangedEvent event)
    {
        updateApprovalIndexForProject(event, true);
    }

    // UserMemberPermissionsChangedEvent

    @Override
    public void onUserMemberPermissionsChangedEvent(final UserMemberPermissionsChangedEvent event)
    {
        updateApprovalIndexForProject(event, true);
    }

    // GroupMemberPermissionsChangedEvent

    @Override
    public void onGroupMemberPermissionsChangedEvent(final GroupMemberPermissionsChangedEvent event)
    {
        updateApprovalIndexForProject(event, true);
    }

    // GroupNameChangedEvent

    @Override
    public void onGroupNameChangedEvent(final GroupNameChangedEvent event)
    {
        // Renames leave deleted approvals out of the reindex; includeDeleted is true only for
        // group and role deletion.
        updateApprovalIndexForGroup(event, false);
    }

    // RoleNameChangedEvent

    @Override
    public void onRoleNameChangedEvent(final RoleNameChangedEvent event)
    {
        updateApprovalIndexForGroup(event, false);
    }

    // GroupDeletedEvent

    @Override
    public void onGroupDeletedEvent(final GroupDeletedEvent event)
    {
        // Deletion includes deleted approvals in the group reindex.
        updateApprovalIndexForGroup(event, true);
    }

    // RoleDeletedEvent

    @Override
    public void onRoleDeletedEvent(RoleDeletedEvent event)
    {
        updateApprovalIndexForGroup(event, true);
    }

    // GroupConvertedToRoleEvent

    @Override
    public void onGroupConvertedToRoleEvent(final GroupConvertedToRoleEvent event)
    {
        // Handled like a rename: deleted approvals are left out.
        updateApprovalIndexForGroup(event, false);
    }

}
