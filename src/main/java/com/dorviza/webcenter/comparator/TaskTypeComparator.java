/*
 * Compares two task type configurations section by section and reports each mismatch through an
 * abstract handler that the implementing class supplies. compare runs nine section checks in a
 * fixed order: general info, specifications, dashboards, checklist, document settings, document
 * creation, document rendering, discussions and workflow. None of them stops the others, so one
 * pair can fire many handlers. Flat fields are checked directly, statuses and specifications are
 * matched by ID through CollectionUtils.compareCollections and handed to per-item callbacks, and
 * document creation, rendering and workflow are judged by XML comparators. The interface keeps no
 * state of its own, so anything recorded lives in the handlers.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.xml.docrender.DocumentRenderXmlComparator;
import com.dorviza.webcenter.configuration.xml.docsource.DocumentSourcesXmlComparator;
import com.dorviza.webcenter.configuration.xml.workflow.WorkflowXmlComparator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;

import java.util.Objects;
import java.util.Optional;

public interface TaskTypeComparator extends ConfigurationComparator<WcTaskType> {

    @Override
    default void compare(WcTaskType obj1, WcTaskType obj2) {
        // The order here only sets the order in which handlers are called. Each section reads both
        // objects on its own and no check depends on an earlier check's outcome.
        compareGeneralInfo(obj1, obj2);
        compareSpecification(obj1, obj2);
        compareDashboards(obj1, obj2);
        compareChecklist(obj1, obj2);
        compareDocumentSettings(obj1, obj2);
        compareDocumentCreation(obj1, obj2);
        compareDocumentRendering(obj1, obj2);
        compareDiscussions(obj1, obj2);
        compareWorkflow(obj1, obj2);
    }

    /**
     * Receives statuses paired by status ID from compareGeneralInfo; the Optional parameters allow
     * for a status that exists on only one side.
     */
    void compareTaskStatus(Optional<WcTaskTypeStatus> status1, Optional<WcTaskTypeStatus> status2);

    default void compareGeneralInfo(WcTaskType obj1, WcTaskType obj2) {
        if (!StringUtils.valueEquals(obj1.getTaskTypeName(), obj2.getTaskTypeName())) {
            handleNameDifference(obj1, obj2);
        }
        if (!StringUtils.valueEquals(obj1.getDescription(), obj2.getDescription())) {
            handleDescriptionDifference(obj1, obj2);
        }
        if (obj1.isWorkflow() != obj2.isWorkflow()) {
            handleIsWorkflowDifference(obj1, obj2);
        }
        // Length and time share one handler. If either differs, a single estimated-duration call
        // covers both, so length 2 vs 2 with time 1 vs 3 still fires it once.
        if (obj1.getApproximateLengthOfTask() != obj2.getApproximateLengthOfTask() || obj1.getApproximateTime() != obj2.getApproximateTime()) {
            handleEstimatedDurationDifference(obj1, obj2);
        }
        // Attribute ID and offset are reported together, so a change to only the offset, such as 0
        // vs 5 with the same attribute ID, still counts as a due-date attribute difference.
        if (!StringUtils.valueEquals(obj1.getDueDateAttributeID(), obj2.getDueDateAttributeID()) || obj1.getDueDateOffset() != obj2.getDueDateOffset()) {
            handleDueDateAttributeDifference(obj1, obj2);
        }
        if (obj1.getDueDateEditable() != obj2.getDueDateEditable()) {
            handleDueDateEditableDifference(obj1, obj2);
        }
        if (obj1.isRestrictAssignees() != obj2.isRestrictAssignees()) {
            handleRestrictedAssigneeDifference(obj1, obj2);
        }
        if (!StringUtils.valueEquals(obj1.getMainAssigneeID(), obj2.getMainAssigneeID())) {
            handleAllowedAssigneeDifference(obj1, obj2);
        }
        if (obj1.getUserSignoffOnCompletion() != obj2.getUserSignoffOnCompletion()) {
            handleUserSignoffOnCompletionDifference(obj1, obj2);
        }
        if (obj1.isAutomaticallyDeleted() != obj2.isAutomaticallyDeleted()) {
            handleAutomaticallyDeletedDifference(obj1, obj2);
        }
        if (obj1.isDeepValidationOfAttributes() != obj2.isDeepValidationOfAttributes()) {
            handleDeepValidationOfAttributesDifference(obj1, obj2);
        }
        if (!StringUtils.valueEquals(obj1.getIconURL(), obj2.getIconURL())) {
            handleIconDifference(obj1, obj2);
        }

        // Statuses are paired by getStatusID and each pair goes to compareTaskStatus. This runs
        // after every flat field check above, so status callbacks come after the general-info
        // handlers.
        CollectionUtils.compareCollections(obj1.getStatusList(), obj2.getStatusList(), WcTaskTypeStatus::getStatusID, this::compareTaskStatus);
    }

    void handleNameDifference(WcTaskType obj1, WcTaskType obj2);

    void handleDescriptionDifference(WcTaskType obj1, WcTaskType obj2);

    void handleIsWorkflowDifference(WcTaskType obj1, WcTaskType obj2);

    void handleEstimatedDurationDifference(WcTaskType obj1, WcTaskType obj2);

    void handleDueDateAttributeDifference(WcTaskType obj1, WcTaskType obj2);

    /**
     * Each of the three dashboard IDs has its own handler, so a task type can report any mix of
     * creation, execution and general dashboard differences.
     */
    default void compareDashboards(WcTaskType obj1, WcTaskType obj2) {
        if (!StringUtils.valueEquals(obj1.getCreationDashboardID(), obj2.getCreationDashboardID())) {
            handleCreationDashboardDifference(obj1, obj2);
        }
        if (!StringUtils.valueEquals(obj1.getExecutionDashboardID(), obj2.getExecutionDashboardID())) {
            handleExecutionDashboardDifference(obj1, obj2);
        }
        if (!StringUtils.valueEquals(obj1.getDashboardID(), obj2.getDashboardID())) {
            handleDashboardDifference(obj1, obj2);
        }
    }

    void handleDashboardDifference(WcTaskType obj1, WcTaskType obj2);

    void handleCreationDashboardDifference(WcTaskType obj1, WcTaskType obj2);

    void handleExecutionDashboardDifference(WcTaskType obj1, WcTaskType obj2);

    void handleDueDateEditableDifference(WcTaskType obj1, WcTaskType obj2);

    void handleRestrictedAssigneeDifference(WcTaskType obj1, WcTaskType obj2);

    void handleAllowedAssigneeDifference(WcTaskType obj1, WcTaskType obj2);

    void handleUserSignoffOnCompletionDifference(WcTaskType obj1, WcTaskType obj2);

    void handleAutomaticallyDeletedDifference(WcTaskType obj1, WcTaskType obj2);

    void handleDeepValidationOfAttributesDifference(WcTaskType obj1, WcTaskType obj2);

    void handleIconDifference(WcTaskType obj1, WcTaskType obj2);

    default void compareSpecification(WcTaskType obj1, WcTaskType obj2) {

        // The method reference resolves to the Optional overload of compareSpecification, not to
        // this default method, because the callback takes per-item Optionals; specifications are
        // paired by getSpecificationID.
        CollectionUtils.compareCollections(obj1.getSpecifications(), obj2.getSpecifications(), WcTaskTypeSpecification::getSpecificationID, this::compareSpecification);

        // What counts as a layout change is decided by WcTaskType.specificationLayoutEquals, not
        // here.
        if (!obj1.specificationLayoutEquals(obj2)) {
            handleSpecificationLayoutDifference(obj1, obj2);
        }

        if (obj1.isAutoUpdateProjectAttrs() != obj2.isAutoUpdateProjectAttrs()) {
            handleAutoUpdateProjectAttrsDifference(obj1, obj2);
        }

        if (obj1.doCleanProjAttrsByEmptySpecs() != obj2.doCleanProjAttrsByEmptySpecs()) {
            handleCleanProjAttrsByEmptySpecsDifference(obj1, obj2);
        }

        if (obj1.isAssignRolesByTaskSpecs() != obj2.isAssignRolesByTaskSpecs()) {
            handleAssignRolesByTaskSpecsDifference(obj1, obj2);
        }
    }

    /**
     * Shares its name with the default overload above, so the argument types choose the version:
     * WcTaskType pairs go to the default and Optional specification pairs come here.
     */
    void compareSpecification(Optional<WcTaskTypeSpecification> spec1, Optional<WcTaskTypeSpecification> spec2);

    void handleSpecificationLayoutDifference(WcTaskType obj1, WcTaskType obj2);

    void handleAutoUpdateProjectAttrsDifference(WcTaskType obj1, WcTaskType obj2);

    void handleCleanProjAttrsByEmptySpecsDifference(WcTaskType obj1, WcTaskType obj2);

    void handleAssignRolesByTaskSpecsDifference(WcTaskType obj1, WcTaskType obj2);

    default void compareChecklist(WcTaskType obj1, WcTaskType obj2) {
        if (obj1.isFinishIfCompleted() != obj2.isFinishIfCompleted()) {
            handleFinishIfCompletedDifference(obj1, obj2);
        }
        if (obj1.isChecklistEditableByAssigneeOnly() != obj2.isChecklistEditableByAssigneeOnly()) {
            handleChecklistEditableByAssigneeOnlyDifference(obj1, obj2);
        }
        // The whole checklist is compared through its own equals via Objects.equals, so any change
        // inside it is reported as one checklist difference.
        if (!Objects.equals(obj1.getChecklist(), obj2.getChecklist())) {
            handleChecklistDifference(obj1, obj2);
        }
    }

    void handleFinishIfCompletedDifference(WcTaskType obj1, WcTaskType obj2);

    void handleChecklistEditableByAssigneeOnlyDifference(WcTaskType obj1, WcTaskType obj2);

    void handleChecklistDifference(WcTaskType obj1, WcTaskType obj2);

    default void compareDocumentSettings(WcTaskType obj1, WcTaskType obj2) {
        if (obj1.isDocSectionEnabled() != obj2.isDocSectionEnabled()) {
            handleDocSectionEnabledDifference(obj1, obj2);
        }
        // Multi-upload only counts while the document section is enabled. With the section off on
        // both sides, multi-upload true vs false gives false vs false and nothing is reported. If
        // the section flag differs, for example on with multi-upload vs off with multi-upload,
        // both the section and the multi-upload handlers fire.
        boolean multi1 = obj1.isDocSectionEnabled() && obj1.isMultiUploadEnabled();
        boolean multi2 = obj2.isDocSectionEnabled() && obj2.isMultiUploadEnabled();
        if (multi1 != multi2) {
            handleMultiUploadEnabledDifference(obj1, obj2);
        }
        if (obj1.isDocRequiredToComplete() != obj2.isDocRequiredToComplete()) {
            handleDocRequiredToCompleteDifference(obj1, obj2);
        }
        if (obj1.isCompleteWhenAllApproved() != obj2.isCompleteWhenAllApproved()) {
            handleCompleteWhenAllApprovedDifference(obj1, obj2);
        }
        if (obj1.isAllApprovedRequiredToComplete() != obj2.isAllApprovedRequiredToComplete()) {
            handleAllApprovedRequiredToCompleteDifference(obj1, obj2);
        }
        if (obj1.isStartApprovalOnAttachedDoc() != obj2.isStartApprovalOnAttachedDoc()) {
            handleStartApprovalOnAttachedDocDifference(obj1, obj2);
        }
        if (!StringUtils.valueEquals(obj1.getDefDocAttrCatID(), obj2.getDefDocAttrCatID())) {
            handleDefDocAttrCatIDDifference(obj1, obj2);
        }
        if (obj1.isAutoUpdateDocAttrs() != obj2.isAutoUpdateDocAttrs()) {
            handleAutoUpdateDocAttrsDifference(obj1, obj2);
        }
        if (!StringUtils.valueEquals(obj1.getDefDocFolderName(), obj2.getDefDocFolderName())) {
            handleDefDocFolderNameDifference(obj1, obj2);
        }
    }

    void handleDocSectionEnabledDifference(WcTaskType obj1, WcTaskType obj2);

    void handleMultiUploadEnabledDifference(WcTaskType obj1, WcTaskType obj2);

    void handleDocRequiredToCompleteDifference(WcTaskType obj1, WcTaskType obj2);

    void handleCompleteWhenAllApprovedDifference(WcTaskType obj1, WcTaskType obj2);

    void handleAllApprovedRequiredToCompleteDifference(WcTaskType obj1, WcTaskType obj2);

    void handleStartApprovalOnAttachedDocDifference(WcTaskType obj1, WcTaskType obj2);

    void handleDefDocAttrCatIDDifference(WcTaskType obj1, WcTaskType obj2);

    void handleAutoUpdateDocAttrsDifference(WcTaskType obj1, WcTaskType obj2);

    void handleDefDocFolderNameDifference(WcTaskType obj1, WcTaskType obj2);

    default void compareDocumentCreation(WcTaskType obj1, WcTaskType obj2) {
        // A new DocumentSourcesXmlComparator is built on each call and judges the two task types
        // as a whole. Any mismatch yields one creation-config handler call, with no detail of
        // which source differs.
        if (!new DocumentSourcesXmlComparator().isEqual(obj1, obj2)) {
            handleDocCreationConfigDifference(obj1, obj2);
        }
    }

    void handleDocCreationConfigDifference(WcTaskType obj1, WcTaskType obj2);

    default void compareDocumentRendering(WcTaskType obj1, WcTaskType obj2) {
        // Follows the same pattern as document creation: a fresh DocumentRenderXmlComparator on
        // each call, and any mismatch becomes one rendering handler call.
        if (!new DocumentRenderXmlComparator().isEqual(obj1, obj2)) {
            handleDocumentRenderingDifference(obj1, obj2);
        }
    }

    void handleDocumentRenderingDifference(WcTaskType obj1, WcTaskType obj2);

    default void compareDiscussions(WcTaskType obj1, WcTaskType obj2) {
        if (obj1.isDiscussionsEnabled() != obj2.isDiscussionsEnabled()) {
            handleDiscussionsEnabledDifference(obj1, obj2);
        }
        if (obj1.getDiscussionContext() != obj2.getDiscussionContext()) {
            handleDiscussionContextDifference(obj1, obj2);
        }
        if (obj1.showDocumentDiscussions() != obj2.showDocumentDiscussions()) {
            handleShowDocumentDiscussionsDifference(obj1, obj2);
        }
    }

    void handleDiscussionsEnabledDifference(WcTaskType obj1, WcTaskType obj2);

    void handleDiscussionContextDifference(WcTaskType obj1, WcTaskType obj2);

    void handleShowDocumentDiscussionsDifference(WcTaskType obj1, WcTaskType obj2);

    default void compareWorkflow(WcTaskType obj1, WcTaskType obj2) {
        // Unlike document creation and rendering, the workflow comparator comes from the
        // implementing class through getWorkflowXmlComparator, which is called on every
        // compareWorkflow.
        if (!getWorkflowXmlComparator().isEqual(obj1, obj2)) {
            handleWorkflowDifference(obj1, obj2);
        }
    }

    WorkflowXmlComparator getWorkflowXmlComparator();

    void handleWorkflowDifference(WcTaskType obj1, WcTaskType obj2);
}
