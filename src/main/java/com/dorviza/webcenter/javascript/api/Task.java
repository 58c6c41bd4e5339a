package com.dorviza.webcenter.javascript.api;

/**
 * A task representation for the API
 *
 */
public interface Task {
    /**
     * Returns the name of this task
     * @return Name of the task     
     */
    String getName();

    /**
     * Returns the due date associated with this task
     * @return The due date associated with this task object    
     */
    long getDueDate();

    /**
     * Updates the due date for this task.
     * 
     * @param dueDate The due date associated with this task object    
     */
    void setDueDate(long dueDate);

    /**
     * Returns the name of the type of this task.
     * 
     * @return The type name associated with this task  
     */
    String getTaskTypeName();

    /**
     * Returns the name of the current status of this workflow task
     * 
     * @return The name of the workflow task status  
     */
    String getStatusName();
    
    /**
     * Returns the lead time of this workflow task
     * 
     * @return The duration of this task  
     */    
    long getLeadTime();

    /**
     * Returns the date when this workflow task was created
     *  
     * @return the date as time stamp
     */    
    long getCreatedDate();

    /**
     * Returns the scheduled execution date of this workflow task
     *  
     * @return the date as time stamp
     */    
    long getEstimatedDate();
    
    /**
     * Returns the date when this workflow task was completed
     *  
     * @return the date as time stamp
     */        
    long getCompletedDate();
    
    /**
     * Returns the date when this workflow task was started
     *  
     * @return the date as time stamp
     */        
    long getStartedDate();
    
    /**
     * Finds a specific specification of a given specification type    
     * @param specificationTypeKey Key of the specification type for which to find the value(s)  
     * @return Specification represents specification information with a specific type
     */
    Specification getSpecification(String specificationTypeKey);  
    /**
     * Returns all specifications of this task    
     * @return All specifications of this task
     */
    Specification[] getSpecifications();
}
