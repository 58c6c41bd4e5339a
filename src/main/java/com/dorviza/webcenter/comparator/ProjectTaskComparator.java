/*
 * Compares two project tasks in six fixed stages: scalar fields, attached documents, checklist,
 * predecessors, specifications and workflow XML. Each scalar mismatch goes to its own abstract
 * handle...Difference method. List members are keyed through CollectionUtils.compareCollections
 * and passed in Optional pairs to per-item callbacks. The workflow stage delegates equality to a
 * WorkflowXmlComparator that the implementer must provide. getTaskDocuments is the one overridable
 * data hook, and it lets an implementer change which documents take part.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.configuration.xml.workflow.WorkflowXmlComparator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.WcTaskRelation;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public interface ProjectTaskComparator
        extends ConfigurationComparator<ProjectWcTask> {

    @Override
    default void compare(ProjectWcTask obj1,
                         ProjectWcTask obj2) {
        // The stages run in this order on every call, so for one pair the basic-field handlers run
        // before the document, checklist, predecessor, specification and workflow callbacks.
        compareBasicInfo(obj1, obj2);

        compareTaskDocuments(obj1, obj2);

        compareChecklist(obj1, obj2);

        comparePredecessors(obj1, obj2);

        compareSpecification(obj1, obj2);

        compareWorkflow(obj1, obj2);
    }

    /**
     * Both tasks are read through direct getter calls, so neither may be null. Object-valued
     * fields use Objects.equals, where two nulls count as equal; flags and numeric options use !=
     * on the getter results.
     */
    default void compareBasicInfo(ProjectWcTask obj1, ProjectWcTask obj2) {
        if (!Objects.equals(obj1.getName(), obj2.getName())) {
            handleNameDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getTaskTypeID(), obj2.getTaskTypeID())) {
            handleTaskTypeDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) {
            handleDescriptionDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getStatusID(), obj2.getStatusID())) {
            handleStatusDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getOwnerID(), obj2.getOwnerID())) {
            handleOwnerDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getCreatorID(), obj2.getCreatorID())) {
            handleCreatorDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getDueDate(), obj2.getDueDate())) {
            handleDueDateDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getStartedDate(), obj2.getStartedDate())) {
            handleStartDateDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getEstimatedDate(), obj2.getEstimatedDate())) {
            handleEstimatedDateDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getActualCompletedDate(), obj2.getActualCompletedDate())) {
            handleCompletedDateDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getPreviousOwnerID(), obj2.getPreviousOwnerID())) {
            handlePreviousOwnerDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getCreatedDate(), obj2.getCreatedDate())) {
            handleCreatedDateDifference(obj1, obj2);
        }

        if (obj1.isPreviousOwnerGroup() != obj2.isPreviousOwnerGroup()) {
            handlePreviousOwnerGroupDifference(obj1, obj2);
        }

        if (obj1.isOwnerGroup() != obj2.isOwnerGroup()) {
            handleOwnerGroupDifference(obj1, obj2);
        }

        if (obj1.isOwnerRole() != obj2.isOwnerRole()) {
            handleOwnerRoleDifference(obj1, obj2);
        }

        if (obj1.getStartTaskOption() != obj2.getStartTaskOption()) {
            handleStartTaskConditionDifference(obj1, obj2);
        }

        if (obj1.getAllowManualStart() != obj2.getAllowManualStart()) {
            handleAllowManualStartDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getNewProjectStatusID(), obj2.getNewProjectStatusID())) {
            handleNewProjectStatusDifference(obj1, obj2);
        }

        if (obj1.getLeadTime() != obj2.getLeadTime()) {
            handleLeadTimeDifference(obj1, obj2);
        }

        if (obj1.getLinkPredecsDocs() != obj2.getLinkPredecsDocs()) {
            handleLinkPredecessorsDocsDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getMasterID(), obj2.getMasterID())) {
            handleMasterDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getMainAssigneeID(), obj2.getMainAssigneeID())) {
            handleMainAssigneeDifference(obj1, obj2);
        }

        if (obj1.isWorkflowTask() != obj2.isWorkflowTask()) {
            handleIsWorkflowDifference(obj1, obj2);
        }

        // Attribute ID and offset share one handler, which fires once if either differs. Example:
        // both tasks use the same due-date attribute with offsets 2 and 3. The ID check passes, 2
        // != 3 is true, and handleDueDateAttributeDifference is called a single time. If both
        // values differ, it is still called only once.
        if (!Objects.equals(obj1.getDueDateAttributeID(), obj2.getDueDateAttributeID())
        || obj1.getDueDateOffset() != obj2.getDueDateOffset()) {
            handleDueDateAttributeDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getDelegateID(), obj2.getDelegateID())) {
            handleDelegateDifference(obj1, obj2);
        }

        if (obj1.isSigned() != obj2.isSigned()) {
            handleSignedTaskDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getCreatorDelegateID(), obj2.getCreatorDelegateID())) {
            handleCreatorDelegateDifference(obj1, obj2);
        }

        if (!Objects.equals(obj1.getWorkflowSignature(), obj2.getWorkflowSignature())) {
            handleWorkflowSignatureDifference(obj1, obj2);
        }
    }

    /**
     * The checklist is compared as a whole with Objects.equals, so what counts as a change depends
     * on the checklist type's equals, and at most one handler call results.
     */
    default void compareChecklist(ProjectWcTask obj1, ProjectWcTask obj2) {
        if (!Objects.equals(obj1.getChecklist(), obj2.getChecklist())) {
            handleChecklistDifference(obj1, obj2);
        }
    }

    /**
     * Task documents are keyed by version ID, and compareTaskDocument receives each keyed pair as
     * Optionals.
     */
    default void compareTaskDocuments(ProjectWcTask obj1, ProjectWcTask obj2) {
        CollectionUtils.compareCollections(
                getTaskDocuments(obj1),
                getTaskDocuments(obj2),
                ProjectWcTaskDoc::getVersionID,
                this::compareTaskDocument
        );
    }

    /**
     * By default returns the task's own document list unchanged. Override it to narrow or replace
     * the set that compareTaskDocuments keys by version ID.
     */
    default Collection<ProjectWcTaskDoc> getTaskDocuments(ProjectWcTask source) {
        return source.getProjectWcTaskDocList();
    }

    void compareTaskDocument(Optional<ProjectWcTaskDoc> doc1, Optional<ProjectWcTaskDoc> doc2);

    /**
     * Predecessor relations are keyed by predecessor ID rather than by any relation ID.
     */
    default void comparePredecessors(ProjectWcTask obj1, ProjectWcTask obj2) {
        List<WcTaskRelation> predecessor1 = obj1.getPredecessors();
        List<WcTaskRelation> predecessor2 = obj2.getPredecessors();
        CollectionUtils.compareCollections(
                predecessor1, predecessor2, WcTaskRelation::getPredecessorID,
                this::comparePredecessor);
    }

    /**
     * This two-task overload keys specifications by attribute ID. Its method reference binds to
     * the Optional-pair overload below, chosen by the callback's parameter types, so changing
     * either signature can change which method is bound.
     */
    default void compareSpecification(ProjectWcTask obj1, ProjectWcTask obj2) {
        List<ProjectWcTaskSpecification> specs1 = obj1.getSpecifications();
        List<ProjectWcTaskSpecification> specs2 = obj2.getSpecifications();
        CollectionUtils.compareCollections(
                specs1, specs2, BaseAttrValue::getAttributeID,
                this::compareSpecification);
    }

    /**
     * Per-item callbacks receive an Optional for each side, so an entry present on only one side
     * can be passed.
     */
    void comparePredecessor(Optional<WcTaskRelation> predecessor1, Optional<WcTaskRelation> predecessor2);

    void compareSpecification(Optional<ProjectWcTaskSpecification> spec1, Optional<ProjectWcTaskSpecification> spec2);

    /**
     * Each handler receives both whole tasks, not just the differing values.
     */
    void handleNameDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleTaskTypeDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleDescriptionDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleStatusDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleOwnerDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleCreatorDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleDueDateDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleStartDateDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleEstimatedDateDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleCompletedDateDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handlePreviousOwnerDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleOwnerGroupDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleCreatedDateDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handlePreviousOwnerGroupDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleOwnerRoleDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleAllowManualStartDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleNewProjectStatusDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleLeadTimeDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleLinkPredecessorsDocsDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleMasterDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleMainAssigneeDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleIsWorkflowDifference(ProjectWcTask task1, ProjectWcTask task2);

    /**
     * Called when either the due-date attribute ID or the due-date offset differs.
     */
    void handleDueDateAttributeDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleDelegateDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleSignedTaskDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleCreatorDelegateDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleWorkflowSignatureDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleChecklistDifference(ProjectWcTask task1, ProjectWcTask task2);

    void handleStartTaskConditionDifference(ProjectWcTask task1, ProjectWcTask task2);

    /**
     * getWorkflowXmlComparator is called on every compare, so it must return a non-null
     * comparator. Its isEqual alone decides whether the two workflow XML values count as equal.
     */
    default void compareWorkflow(ProjectWcTask obj1, ProjectWcTask obj2) {
        if (!getWorkflowXmlComparator().isEqual(obj1.getWorkflowXML(),
                obj2.getWorkflowXML())) {
            handleWorkflowDifference(obj1, obj2);
        }
    }

    /**
     * Supplied by the implementer and used by compareWorkflow on every call.
     */
    WorkflowXmlComparator getWorkflowXmlComparator();

    void handleWorkflowDifference(ProjectWcTask task1, ProjectWcTask task2);
}
