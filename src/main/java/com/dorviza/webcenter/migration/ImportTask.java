/*
 * Holds one task read from a migration package and the results of importing it. Every field but
 * afterImportID and taskAlreadyExisted has only a getter. These two have setters, and the import
 * fills them in once it has handled the task.
 */
package com.dorviza.webcenter.migration;

import java.io.Serializable;
import java.util.Optional;
import java.util.Vector;

/**
 * A task of an imported project, with its values as written in the package: users, groups, task
 * types and attributes by name, dates and flags as text ("1" for a set flag, "group" for a group
 * owner), its ID on the exporting system and the IDs of its predecessors there. The import records
 * the ID the task gets here and whether it existed already.
 */
public class ImportTask implements Serializable {

    /**
     * Fixed at 1 so serialized instances still load after compatible changes to the class;
     * changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String taskName;
    private String taskTypeName;
    private String taskCreatorName;
    private String taskCreatorDelegateName;
    private String taskOwnerName;
    private String taskOwnerType;
    /**
     * Kept as text like the other flags, so a null value (no flag in the package) stays distinct
     * from an unset flag.
     */
    private String hasPreviousTaskOwner;
    private String previousTaskOwnerName;
    private String previousTaskOwnerType;
    private String taskDescription;
    private String createdDate;
    private String dueDate;
    private String estimatedDate;
    private String actualCompletedDate;
    private String startedDate;
    private String approximateLength;
    private String approximateTime;
    private String allowManualStart;
    private String linkPredecessorDocs;
    private String startTaskOption;
    private String dueDateAttributeName;
    private String projectStatusAfterCompletion;
    private String originalId;
    /**
     * A primitive long, so it reads 0 when no offset was set, unlike the text fields, which read
     * null.
     */
    private long dueDateAttributeOffset;
    /**
     * Holds the exporting system's IDs of this task's predecessors, matching other tasks'
     * originalId values.
     */
    private Vector<String> predecessors;
    private ImportAttributeValueWrapper specificationvalues;
    private String afterImportID;
    private boolean taskAlreadyExisted;

    public String getTaskName() {
        return taskName;
    }

    public String getTaskTypeName() {
        return taskTypeName;
    }

    public String getTaskCreatorName() {
        return taskCreatorName;
    }

    public String getTaskCreatorDelegateName() {
        return taskCreatorDelegateName;
    }

    public String getTaskOwnerName() {
        return taskOwnerName;
    }

    public String getTaskOwnerType() {
        return taskOwnerType;
    }

    public String getHasPreviousTaskOwner() {
        return hasPreviousTaskOwner;
    }

    public String getPreviousTaskOwnerName() {
        return previousTaskOwnerName;
    }

    public String getPreviousTaskOwnerType() {
        return previousTaskOwnerType;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getEstimatedDate() {
        return estimatedDate;
    }

    public String getActualCompletedDate() {
        return actualCompletedDate;
    }

    public String getStartedDate() {
        return startedDate;
    }

    public String getApproximateLength() {
        return approximateLength;
    }

    public String getApproximateTime() {
        return approximateTime;
    }

    public String getAllowManualStart() {
        return allowManualStart;
    }

    public String getLinkPredecessorDocs() {
        return linkPredecessorDocs;
    }

    public String getStartTaskOption() {
        return startTaskOption;
    }

    public String getDueDateAttributeName() {
        return dueDateAttributeName;
    }

    public String getProjectStatusAfterCompletion() {
        return projectStatusAfterCompletion;
    }

    public String getOriginalId() {
        return originalId;
    }

    public long getDueDateAttributeOffset() {
        return dueDateAttributeOffset;
    }

    /**
     * Returns the field itself, not a copy, so changes made through the result change this task;
     * it may be null.
     */
    public Vector<String> getPredecessors() {
        return predecessors;
    }

    /**
     * Wraps the field so a task without attribute values yields an empty Optional rather than
     * null; the other getters return null directly.
     */
    public Optional<ImportAttributeValueWrapper> getSpecificationvalues() {
        return Optional.ofNullable(specificationvalues);
    }

    public String getAfterImportID() {
        return afterImportID;
    }

    /**
     * Records the ID the task got on the importing system; getAfterImportID returns null until
     * this is called.
     */
    public void setAfterImportID(String afterImportID) {
        this.afterImportID = afterImportID;
    }

    /**
     * Named without an "is" prefix; it reads false until setTaskAlreadyExisted is called, because
     * a boolean field defaults to false.
     */
    public boolean taskAlreadyExisted() {
        return taskAlreadyExisted;
    }

    public void setTaskAlreadyExisted(boolean taskAlreadyExisted) {
        this.taskAlreadyExisted = taskAlreadyExisted;
    }
}
