package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;

import java.util.List;
import java.util.Vector;

/**
 * A task type of a migration package. Groups, attributes and dashboards it refers to are given by
 * name, to be looked up on the importing system.
 */
public class ImportTaskType extends ImportObject {

    private static final long serialVersionUID = 1L;
    private WcTaskType taskType;
    private Vector<ImportAttribute> specifications;
    private Vector<WcTaskTypeSpecification> specDisplayOrder;
    private List<ImportTaskTypeSpecificationView> taskViewSpecifications;
    private Vector<WcStatus> statuses;
    private String mainAssigneeName;
    private boolean mainAssigneeIsRole;
    private String dueDateAttributeName;
    private String dashboardName;
    private String creationDashboardName;
    private String executionDashboardName;

    /**
     * The warning for a value the task type's workflow refers to and the importing system lacks.
     */
    public static String getErrorMesage(String missingItem) {
        return "The workflow refers to \"" + missingItem + "\", which cannot be found in the database";
    }

    public WcTaskType getTaskType() {
        return taskType;
    }

    public Vector<ImportAttribute> getSpecifications() {
        return specifications;
    }

    public Vector<WcTaskTypeSpecification> getSpecDisplayOrder() {
        return specDisplayOrder;
    }

    public List<ImportTaskTypeSpecificationView> getTaskViewSpecifications() {
        return taskViewSpecifications;
    }

    public Vector<WcStatus> getStatuses() {
        return statuses;
    }

    public String getMainAssigneeName() {
        return mainAssigneeName;
    }

    public boolean getMainAssigneeIsRole() {
        return mainAssigneeIsRole;
    }

    public String getDueDateAttributeName() {
        return dueDateAttributeName;
    }

    public String getDashboardName() {
        return dashboardName;
    }

    public String getCreationDashboardName() {
        return creationDashboardName;
    }

    public String getExecutionDashboardName() {
        return executionDashboardName;
    }
}
