/*
 * Reports field-by-field differences between a source and a target project task by implementing
 * the ProjectTaskComparator callbacks. Each non-empty handler reads one property from both tasks
 * and passes a report key and the two values to the inherited addDifference. Predecessors,
 * specifications and document versions are compared element by element instead. For each of these,
 * a compare method receives one Optional element per side and forwards it into its own sub-list
 * collection, together with a nested comparison constructor and a key extractor. Handlers for
 * status, creator, start, estimated, completed and created dates, previous owner, owner role,
 * master and delegates have empty bodies, so those properties add nothing. Workflow and checklist
 * differences are reported with fixed text rather than their contents.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.ProjectTaskComparator;
import com.dorviza.webcenter.configuration.xml.workflow.WorkflowXmlComparator;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.WcTaskRelation;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

public class ProjectTaskComparison extends ConfigWithSubListsComparison<ProjectWcTask>
        implements ProjectTaskComparator {

    /**
     * Report keys this comparison can produce; the nested comparisons expose their own lists the
     * same way, and those lists become the columns of the sub-list collections below.
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[] { "PROJECT_TASK_NAME",
            "PROJECT_TASK_TYPE", "PROJECT_TASK_DESCRIPTION", "PROJECT_TASK_OWNER", "DUE_DATE", "IS_OWNER_GROUP",
            "START_TASK_CONDITION", "ALLOW_MANUAL_START", "NEW_PROJECT_STATUS", "LEAD_TIME",
            "LINK_PREDECESSORS_DOCUMENTS", "MAIN_ASSIGNEE", "IS_SIGNED_TASK", "WORKFLOW_SIGNATURE", "IS_WORKFLOW",
            "DUE_DATE_ATTRIBUTE", "DUE_DATE_OFFSET", "PREDECESSORS", "SPECIFICATIONS", "DOCUMENT_VERSIONS" });
    /**
     * Holds per-version differences of task documents and is filled by compareTaskDocument; unlike
     * the other two collections it is assigned in the constructor, which runs after their inline
     * initializers.
     */
    private final DifferenceCollection taskDocumentDifferences;
    /**
     * Sub-list for predecessor relations, with columns taken from PredecessorComparison.fields and
     * entries added by comparePredecessor.
     */
    private final DifferenceCollection predecessorDifferences = createListCollection(
            "PREDECESSORS",
            PredecessorComparison.fields);
    /**
     * Sub-list for task specifications, with columns taken from
     * ProjectTaskSpecificationComparison.fields and entries added by compareSpecification.
     */
    private final DifferenceCollection specificationDifferences = createListCollection(
            "SPECIFICATIONS",
            ProjectTaskSpecificationComparison.fields);

    /**
     * Protected, so only this package or subclasses create it; the superclass receives both tasks
     * before the document-version collection is created.
     */
    protected ProjectTaskComparison(ProjectWcTask source, ProjectWcTask target) {
        super(source, target);
        this.taskDocumentDifferences = createListCollection(
                "DOCUMENT_VERSIONS",
                ProjectTaskDocumentVersionComparison.fields);
    }

    @Override
    public void compareTaskDocument(
            Optional<ProjectWcTaskDoc> obj1,
            Optional<ProjectWcTaskDoc> obj2) {
        // Document versions are paired by version ID, and
        // ProjectTaskDocumentVersionComparison::new builds the nested comparison for each pair.
        addDifference(
                taskDocumentDifferences,
                obj1,
                obj2,
                ProjectTaskDocumentVersionComparison::new,
                ProjectWcTaskDoc::getVersionID);
    }

    @Override
    public void handleNameDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("PROJECT_TASK_NAME", obj1.getName(), obj2.getName());
    }

    @Override
    public void handleTaskTypeDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        // The task type is compared by its ID, not by a resolved name.
        addDifference("PROJECT_TASK_TYPE", obj1.getTaskTypeID(), obj2.getTaskTypeID());
    }

    @Override
    public void handleDescriptionDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("PROJECT_TASK_DESCRIPTION", obj1.getDescription(), obj2.getDescription());
    }

    @Override
    public void handleStatusDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handleOwnerDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        // The owner is compared by ID; whether that ID names a group is reported separately under
        // IS_OWNER_GROUP.
        addDifference("PROJECT_TASK_OWNER", obj1.getOwnerID(), obj2.getOwnerID());
    }

    @Override
    public void handleCreatorDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handleDueDateDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("DUE_DATE", obj1.getDueDate(), obj2.getDueDate());
    }

    @Override
    public void handleStartDateDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handleEstimatedDateDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handleCompletedDateDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handlePreviousOwnerDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handleOwnerGroupDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("IS_OWNER_GROUP", obj1.isOwnerGroup(), obj2.isOwnerGroup());
    }

    @Override
    public void handleCreatedDateDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handleOwnerRoleDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handlePreviousOwnerGroupDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handleAllowManualStartDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("ALLOW_MANUAL_START", obj1.getAllowManualStart(), obj2.getAllowManualStart());
    }

    @Override
    public void handleNewProjectStatusDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("NEW_PROJECT_STATUS", obj1.getNewProjectStatusID(), obj2.getNewProjectStatusID());
    }

    @Override
    public void handleLeadTimeDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("LEAD_TIME", obj1.getLeadTime(), obj2.getLeadTime());
    }

    @Override
    public void handleLinkPredecessorsDocsDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("LINK_PREDECESSORS_DOCUMENTS", obj1.getLinkPredecsDocs(), obj2.getLinkPredecsDocs());
    }

    @Override
    public void handleMasterDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handleMainAssigneeDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("MAIN_ASSIGNEE", obj1.getMainAssigneeID(), obj2.getMainAssigneeID());
    }

    @Override
    public void handleIsWorkflowDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("IS_WORKFLOW", obj1.isWorkflowTask(), obj2.isWorkflowTask());
    }

    @Override
    public void handleDueDateAttributeDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        // One callback covers two report keys, and each is checked on its own so that only the
        // part that changed is reported. Objects.equals treats two null attribute IDs as equal and
        // a null on only one side as a difference.
        if (!Objects.equals(obj1.getDueDateAttributeID(), obj2.getDueDateAttributeID())) {
            // This overload receives a getter instead of values, so the superclass applies it to
            // the tasks it already holds.
            addDifference("DUE_DATE_ATTRIBUTE", ProjectWcTask::getDueDateAttributeID);
        }
        // If only the offset changed, for example the same attribute with offsets 2 and 5, only a
        // DUE_DATE_OFFSET entry is added.
        if (obj1.getDueDateOffset() != obj2.getDueDateOffset()) {
            addDifference("DUE_DATE_OFFSET", ProjectWcTask::getDueDateOffset);
        }
    }

    @Override
    public void handleDelegateDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handleSignedTaskDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("IS_SIGNED_TASK", obj1.isSigned(), obj2.isSigned());
    }

    @Override
    public void handleCreatorDelegateDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {

    }

    @Override
    public void handleWorkflowSignatureDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        addDifference("WORKFLOW_SIGNATURE", obj1.getWorkflowSignature(), obj2.getWorkflowSignature());
    }

    @Override
    public void handleStartTaskConditionDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        // The key is START_TASK_CONDITION, but the value comes from getStartTaskOption.
        addDifference("START_TASK_CONDITION", obj1.getStartTaskOption(), obj2.getStartTaskOption());
    }

    @Override
    public void handleWorkflowDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        // Both sides get the same BINARY_DATA text, so the report shows that the workflow differs
        // without showing its content.
        addDifference("WORKFLOW", "BINARY_DATA", "BINARY_DATA");
    }

    @Override
    public void comparePredecessor(
            Optional<WcTaskRelation> obj1,
            Optional<WcTaskRelation> obj2) {
        // Relations are matched by predecessor ID, so a link to the same predecessor on both sides
        // becomes one nested PredecessorComparison.
        addDifference(
                predecessorDifferences,
                obj1,
                obj2,
                PredecessorComparison::new,
                WcTaskRelation::getPredecessorID);
    }

    @Override
    public void compareSpecification(
            Optional<ProjectWcTaskSpecification> obj1,
            Optional<ProjectWcTaskSpecification> obj2) {
        // Specifications are matched by attribute ID; the method reference works because
        // ProjectWcTaskSpecification is a subtype of BaseAttrValue.
        addDifference(
                specificationDifferences,
                obj1,
                obj2,
                ProjectTaskSpecificationComparison::new,
                BaseAttrValue::getAttributeID);
    }

    @Override
    public WorkflowXmlComparator getWorkflowXmlComparator() {
        // A new WorkflowXmlComparator is built on every call, so no comparator state carries over
        // from one call to the next.
        return new WorkflowXmlComparator(false);
    }

    @Override
    public void handleChecklistDifference(
            ProjectWcTask obj1,
            ProjectWcTask obj2) {
        // As with the workflow, identical fixed text goes on both sides, which signals that the
        // checklists differ without listing any items.
        addDifference("CHECKLIST_DIFFERENCE", "CheckList Difference", "CheckList Difference");
    }

}
