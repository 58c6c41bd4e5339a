package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.Specification;
import com.dorviza.webcenter.javascript.api.Task;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationView;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Wraps a task view for the scripting API. Specifications are loaded on first use and cached for
 * the life of this wrapper.
 */
public class WebCenterJSTask implements Task {
    private final WebCenterJSAPIContext context;
    private final ProjectWcTaskView task;

    private Map<String, WebCenterJSSpecification> cachedSpecifications = null;

    WebCenterJSTask(WebCenterJSAPIContext context, ProjectWcTaskView task) {
        if(context == null)
            throw new IllegalArgumentException("Context cannot be null");
        if(task == null)
            throw new IllegalArgumentException("Task cannot be null");
        // Status and type must be present because getStatusName and getTaskTypeName dereference
        // them without checking.
        if(task.getTaskStatus() == null)
            throw new IllegalArgumentException("Task Status cannot be null");
        if(task.getTaskType() == null)
            throw new IllegalArgumentException("Task Type cannot be null");
        this.context = context;
        this.task = task;
    }

    ProjectWcTaskView getTask() {
        return task;
    }

    /**
     * Gets the name of this Task
     *
     * @return the Task's name
     */
    public String getName() {
        return task.getName();
    }

    /**
     * Gets the Due date of this Task
     *
     * @return the Task's Due date as a UTC timestamp in milliseconds. Returns 0 if no Due date was set for this Task.
     */
    public long getDueDate() {
        // An unset due date is reported as 0.
        if(task.getDueDate() != null)
            return task.getDueDate().getTime();
        return 0;
    }

    /**
     * Sets the due date of this Task
     *
     * @param newDueDate the new Due date of the Task becomes a UTC timestamp in milliseconds
     */
    public void setDueDate(long newDueDate) {
        // A due date linked to a project attribute is rejected; the task is left unchanged when
        // this throws.
        if(task.hasDueDateAttributeLink())
            throw new UnsupportedOperationException("Due date cannot be changed because it is linked to a project attribute.");
        task.setDueDate(new Timestamp(newDueDate));
    }

    /**
     * Gets the Type of this Task
     *
     * @return the Task's Type name
     */
    public String getTaskTypeName() {
        return task.getTaskType().getTaskTypeName();
    }

    /**
     * Gets the name of the current Status of this Task
     *
     * @return the Status name
     */
    public String getStatusName() {
        return task.getTaskStatus().getStatusName();
    }

    /**
     * Gets the Lead time of this Task
     *
     * @return the Task's Lead time
     */
    public long getLeadTime() {
        return task.getLeadTime();
    }

    /**
     * Gets the Created date of this Task
     *
     * @return the Task's Created date as a UTC timestamp in milliseconds
     */
    public long getCreatedDate() {
        return task.getCreatedDate().getTime();
    }

    /**
     * Gets the Estimated date of this Task
     *
     * @return the Task's Estimated date as a UTC timestamp in milliseconds. Returns 0 if no Estimated date was set for this Task.
     */
    public long getEstimatedDate() {
        final Timestamp estimatedDate = task.getEstimatedDate();
        if(estimatedDate != null)
            return estimatedDate.getTime();
        return 0;
    }

    /**
     * Gets the Completed date of this Task
     *
     * @return the Task's Completed date as a UTC timestamp in milliseconds. Returns 0 if the Task was not completed yet.
     */
    public long getCompletedDate() {
        final Timestamp completedDate = task.getActualCompletedDate();
        if(completedDate != null)
            return completedDate.getTime();
        return 0;
    }

    /**
     * Gets the Started date of this Task
     *
     * @return the Task's Started date as a UTC timestamp in milliseconds. Returns 0 if the Task was not started yet.
     */
    public long getStartedDate() {
        final Timestamp startedDate = task.getStartedDate();
        if(startedDate != null)
            return startedDate.getTime();
        return 0;
    }

    /**
     * Fetches a Specification on Task level by its name
     *
     * @param specificationName the name of the Specification
     * @return the specification
     */
    public Specification getSpecification(String specificationName) {
        if(specificationName == null)
            throw new IllegalArgumentException("Specification Name cannot be null");

        if(cachedSpecifications == null)
            cachedSpecifications = fetchSpecifications();

        // Returns null when no specification has that name. The match is exact and case-sensitive.
        return cachedSpecifications.get(specificationName);
    }

    /**
     * Fetches all Specifications on Task level
     *
     * @return the specifications. The array can be empty.
     */
    public Specification[] getSpecifications() {
        if(cachedSpecifications == null)
            cachedSpecifications = fetchSpecifications();

        final Collection<WebCenterJSSpecification> specifications = cachedSpecifications.values();
        return specifications.toArray(new Specification[specifications.size()]);
    }

    /**
     * Loads the values for this task's project, task and type. With duplicate names the last one
     * wins. Any failure is rethrown as WebCenterRemoteException carrying the task ID.
     */
    private Map<String, WebCenterJSSpecification> fetchSpecifications() {
        final Map<String, WebCenterJSSpecification> result = new HashMap<String, WebCenterJSSpecification>();
        final ProjectWcTaskSpecificationMgrDB projectWcTaskSpecificationMgrDB = new ProjectWcTaskSpecificationMgrDB();
        try {
            Vector<AttributeValueView> taskSpecifications = projectWcTaskSpecificationMgrDB
                .loadAttributesViewByTask(context.getAppContext(), task.getProjectID(), task.getObjectID(), task.getTaskTypeID(), null);
            // The wrappers are built from the views the task exposes after this call, not from
            // taskSpecifications directly, so this call must come before getSpecificationViews.
            task.setAttrAsSpecifications(taskSpecifications);
            Vector<ProjectWcTaskSpecificationView> taskSpecificationValues = task.getSpecificationViews();
            for(ProjectWcTaskSpecificationView taskSpecification : taskSpecificationValues) {
                final WebCenterJSSpecification specification = new WebCenterJSSpecification(context, taskSpecification);
                result.put(specification.getName(), specification);
            }
        } catch(SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load Task Specification for task " + task.getObjectID());
        } catch(Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load Task Specification for task " + task.getObjectID());
        }
        return result;
    }
}
