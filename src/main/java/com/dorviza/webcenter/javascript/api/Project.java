package com.dorviza.webcenter.javascript.api;

/**
 * A project representation for the API
 *
 */
public interface Project {
    /**
     * Returns the name of this project
     * @return Name of the project     
     */
    String getName();

    /**
     * Sets the name of this project 
     * @param name The name of this project  
     */
    void setName(String name);

    /**
     * Retrieves the project description  
     * @return Description of the project   
     */
    String getDescription();

    /**
     * Updates the description of this project
     * @param description The new description of this project       
     */
    void setDescription(String description);

    /**
     * Returns the due date associated with this project
     * @return The due date associated with this project object    
     */
    long getDueDate();

    /**
     * Updates the due date for this project.
     * 
     * @param dueDate The due date associated with this project object    
     */
    void setDueDate(long dueDate);

    /**
     * Finds a specific attribute with a given name.
     * @param attributeName Name of the attribute to find  
     * @return The attribute with the given name associated with this project
     */
    Attribute getAttribute(String attributeName);
    /**
     * Return all attributes without specifying a name 
     *
     * @return All attributes
     */
    Attribute[] getAttributes();

    /**
     * Return the name of the attribute category associated with this project 
     * @return The name of the associated attribute category
     */
    String getAttributeCategoryName();

    /**
     * Return the name of the status associated with this project 
     * @return The name of the associated status
     */
    String getStatusName();

    /**
     * Allows you to set the project status using its internal name.
     * @param name The name of the status to assign.
     * 
     */
    void setStatusByName(String name);

    /**
     * Returns the set of child projects associated with this project
     * @return Array of projects associated with this parent project
     */
    Project[] getChildProjects();

    /**
     * Returns the set of parent projects associated with this project
     * @return Array of parent projects of this project
     */
    Project[] getParentProjects();

    /**
     * Returns the set of workflow tasks associated with this project
     * @return Array of tasks associated with this project
     */
    Task[] getTasks();
}
