package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Represents a task.
 */
@ExposeScripting
public interface JSTask
{
    /**
     * Retrieves the ID for the task.
     * @return The ID
     */
    String getID();
    
    /**
     * Returns the name of the task. This name matches the name that is displayed in the Current Work
     * section of the Activity Feed, and may include the job reference number.
     *
     * @return The task name.
     */
    String getName();


   /**
    * Get the task created date and time as a Java epoch,
    * Usage: If the value needs to be used in javascript as a normal date, use var date = new Date({it});
    * 
    * @return - The date and time the task was created, as a Java epoch.
    */
    Number getCreatedDate();

    /**
    * Get date the task was started as a Java epoch, or -1 if the task hasn't started yet
    * Usage: If the value needs to be used in javascript as a normal date, use var date = new Date({it});
    * 
    * @return - Date the task was started as a Java epoch.
    */
    Number getStartedDate();

    /**
     * Get the task estimated date and time as a Java epoch,
     * Usage: If the value needs to be used in javascript as a normal date, use var date = new Date({it});
     * 
     * @return The estimated date and time of the task completion as a Java epoch.
    */
    Number getEstimatedDate();

    /**
     * Get date the task was completed as a Java epoch, or 0 if the job hasn't been completed yet
     * Usage: If the value needs to be used in javascript as a normal date, use var date = new Date({it});
     * 
     * @return - the completed date as Java epoch.
    */
    Number getCompletedDate();

   /**
    * Get the task lead time. This is the total processing and waiting time of the job
    * 
    * @return  The lead time, in milliseconds.
    */
    Number getLeadTime();

   /**
    * Get the specifications of the task.
    * 
    * @return - The specification attribute values of the task.
    */ 
    JSAttributeValue[] getSpecifications();

    /**
     * Get the specification of the task.
     * 
     * @return - The specification attribute value of the task identified by the name.
     */ 
     JSAttributeValue getSpecification(String name);
    
    /**
     * Returns the task type name.
     * 
     * @return The task type name.
     */
    String getTaskTypeName();
    
    /**
     * Returns the task status name.
     * 
     * @return The task status name.
     */
    public String getStatusName();    

    /**
     * Returns the due date of this task as a Java epoch.
     * 
     * @return the due date of the task in ms or -1 if not set.
     */
    long getDueDate();
    
    /**
     * Set the due date on this task. This will automatically update the due date of the parent project to the same value
     * if this task has no parent task.
     * In case of deadline in the BPM we have to set a time for dueDate(e.g 14:30), however , here the time will be always 00:00
     * The method will throw Set deadline failed with this exception: java.lang.IllegalArgumentException: A deadline must be given in the future.
     * @param newDueDate the new date for the deadline as a Java epoch.
     */
    void setDueDate(long newDueDate);
}
