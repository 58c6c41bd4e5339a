/*
 * Exposes one project record to script code. Simple getters and setters read and write the wrapped
 * project directly. Attributes, statuses, category, child and parent projects and tasks are loaded
 * on first request through database manager classes, using the context's application context. Each
 * loaded result is kept in a field and reused for the life of this object, so later database
 * changes are not seen. Related projects and tasks are obtained through the context rather than
 * built here. Database failures surface as WebCenterRemoteException, with a tag that separates SQL
 * errors from other failures.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.javascript.api.Attribute;
import com.dorviza.webcenter.javascript.api.Project;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectRelationMgrDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WebCenterJSProject implements Project {
    /**
     * Supplies the application context for every database load and hands out the wrappers for
     * related projects and tasks.
     */
    private final WebCenterJSAPIContext context;
    private final com.dorviza.webcenter.src.root.Project project;

    /**
     * Each cache field stays null until its getter first runs, so null means not loaded yet;
     * nothing here resets a cache once it is set.
     */
    private Map<String, WebCenterJSAttribute> cachedAttributes = null;
    /**
     * Keyed the same way getStatusName looks statuses up, by the project's status ID.
     */
    private Map<String, CustomProjectStatus> cachedStatuses = null;
    private WebCenterJSProject[] cachedChildProjects = null;
    private WebCenterJSProject[] cachedParentProjects = null;
    private Category cachedCategory = null;
    private WebCenterJSTask[] cachedTasks = null;

    /**
     * Package-private, so wrappers are created only from this package; a null argument throws
     * IllegalArgumentException before any field is set.
     */
    WebCenterJSProject(WebCenterJSAPIContext context, com.dorviza.webcenter.src.root.Project project) {
        if(context == null)
            throw new IllegalArgumentException("Context cannot be null");
        if(project == null)
            throw new IllegalArgumentException("Project cannot be null");

        this.context = context;
        this.project = project;
    }

    com.dorviza.webcenter.src.root.Project getProject() {
        return project;
    }

    /**
     * Gets the name of this Project
     *
     * @return the Project's name
     */
    public String getName() {
        return project.getName();
    }

    /**
     * Sets the name of this Project.
     *
     * @param newName the new name of the Project
     */
    public void setName(String newName) {
        if(newName == null)
            throw new IllegalArgumentException("New Project Name cannot be null");
        // Null is rejected; any other string, including an empty one, is passed to the underlying
        // project unchanged.
        project.setName(newName);
    }

    /**
     * Gets the description of this Project
     *
     * @return the Project's description
     */
    public String getDescription() {
        return project.getDescription();
    }

    /**
     * Sets the description of this Project
     *
     * @param newDescription the new description of the Project
     */
    public void setDescription(String newDescription) {
        if(newDescription == null)
            throw new IllegalArgumentException("New Project Description cannot be null");
        project.setDescription(newDescription);
    }

    /**
     * Gets the due date of this Project
     *
     * @return the Project's Due date as a UTC timestamp in milliseconds
     */
    public long getDueDate() {
        // Converts the stored Timestamp to epoch milliseconds, so a due date at the epoch itself
        // returns 0.
        return project.getDueDate().getTime();
    }

    /**
     * Sets the due date of this Project
     *
     * @param newDueDate the new Due date of the Project becomes a UTC timestamp in milliseconds
     */
    public void setDueDate(long newDueDate) {
        // A due date linked to a project attribute is read-only here; the check runs before the
        // write, so the project stays unchanged when it fails.
        if(project.hasDueDateAttributeLink())
            throw new UnsupportedOperationException("Due date cannot be changed because it is linked to a project attribute.");
        // The value is taken as epoch milliseconds, so for example 86400000 becomes one day after
        // the epoch.
        project.setDueDate(new Timestamp(newDueDate));
    }

    /**
     * Fetches an Attribute on Project level by its name
     *
     * @param attributeName the name of the Attribute
     * @return the attribute
     */
    public Attribute getAttribute(String attributeName) {
        if(attributeName == null)
            throw new IllegalArgumentException("Attribute Name cannot be null");

        // Loaded once and shared with getAttributes; a name that is not present returns null
        // rather than throwing, and the lookup is case-sensitive because it is a HashMap key.
        if(cachedAttributes == null)
            cachedAttributes = fetchAttributes();

        return cachedAttributes.get(attributeName);
    }

    /**
     * Fetches all Attribute on Project level
     *
     * @return the attributes. The array can be empty.
     */
    public Attribute[] getAttributes() {
        if(cachedAttributes == null)
            cachedAttributes = fetchAttributes();

        final Collection<WebCenterJSAttribute> attributes = cachedAttributes.values();
        // Builds a new array on each call, so callers can change it without touching the cache;
        // the order follows HashMap iteration and is not stable.
        return attributes.toArray(new Attribute[attributes.size()]);
    }

    /**
     * Gets the name of the attribute category of project
     *
     * @return the attribute category name
     */
    public String getAttributeCategoryName() {
        // fetchCategory never returns null, so the cache is filled after the first call even when
        // the project has no category.
        if(cachedCategory == null)
            cachedCategory = fetchCategory();

        return cachedCategory.getName();
    }

    /**
     * Gets the name of the current Status of this Project
     *
     * @return the Status name
     */
    public String getStatusName() {
        if(cachedStatuses == null)
            cachedStatuses = fetchProjectStatuses();

        // A status ID that is missing from the custom statuses yields an empty string instead of
        // null.
        final CustomProjectStatus status = cachedStatuses.get(project.getStatusID());
        if(status != null)
            return status.getStatusName();
        return "";
    }

    /**
     * Sets a Status by its name for this Project. The Status must be registered in the custom statuses of Projects.
     *
     * @param newProjectStatusName the name of the new Status of the Project
     */
    public void setStatusByName(String newProjectStatusName) {
        if(newProjectStatusName == null)
            throw new IllegalArgumentException("New Project Status cannot be null");

        if(cachedStatuses == null)
            cachedStatuses = fetchProjectStatuses();

        CustomProjectStatus newStatus = null;
        // Linear scan that compares names ignoring case, so "done" matches a status named "Done";
        // if two statuses share a name ignoring case, the one picked depends on HashMap iteration
        // order.
        for(Map.Entry<String, CustomProjectStatus> status : cachedStatuses.entrySet()) {
            final CustomProjectStatus customProjectStatus = status.getValue();
            if(newProjectStatusName.equalsIgnoreCase(customProjectStatus.getStatusName())) {
                newStatus = customProjectStatus;
                break;
            }
        }
        if(newStatus == null)
            throw new IllegalArgumentException("Project Status '" + newProjectStatusName + "' not found");

        // Only the ID is written and the status cache is left as is, so getStatusName later
        // resolves the new ID from the same map.
        project.setStatusID(newStatus.getObjectID());
    }

    /**
     * Gets the Child Projects
     *
     * @return the child projects. The array can be empty.
     */
    public WebCenterJSProject[] getChildProjects() {
        if(cachedChildProjects == null)
            cachedChildProjects = fetchChildProjects();

        // Returns the cached array itself, so changes a caller makes to it are seen by later
        // calls.
        return cachedChildProjects;
    }

    /**
     * Gets the Parent Projects
     *
     * @return the parent projects. The array can be empty.
     */
    public WebCenterJSProject[] getParentProjects() {
        if(cachedParentProjects == null)
            cachedParentProjects = fetchParentProjects();

        return cachedParentProjects;
    }

    /**
     * Gets the Tasks of this Project
     *
     * @return the tasks. The array can be empty.
     */
    public WebCenterJSTask[] getTasks() {
        if(cachedTasks == null)
            cachedTasks = fetchTasks();

        return cachedTasks;
    }

    /**
     * Runs once per wrapper, on the first call to getChildProjects.
     */
    private WebCenterJSProject[] fetchChildProjects() {
        WebCenterJSProject[] result = new WebCenterJSProject[0];
        final ProjectRelationMgrDB projectRelationMgrDB = new ProjectRelationMgrDB();
        try {
            // Relations are looked up by this project's object ID; the context turns each returned
            // project into a wrapper, and the array keeps the list's order.
            final List<com.dorviza.webcenter.src.root.Project> childProjects = projectRelationMgrDB.findProjectChildren(context.getAppContext(), project.getObjectID());
            result = new WebCenterJSProject[childProjects.size()];
            for(int i = 0; i < childProjects.size(); i++) {
                final com.dorviza.webcenter.src.root.Project child = childProjects.get(i);
                final WebCenterJSProject jsProject = context.addPotentiallyChangedProject(child);
                result[i] = jsProject;
            }
        } catch(SQLException e) {
            // The new exception carries only the tag and a message that names the project ID.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load Child Projects for project " + project.getObjectID());
        }
        return result;
    }

    private WebCenterJSProject[] fetchParentProjects() {
        WebCenterJSProject[] result = new WebCenterJSProject[0];
        final ProjectRelationMgrDB projectRelationMgrDB = new ProjectRelationMgrDB();
        try {
            // Same steps as fetchChildProjects, but for the parents of this project.
            final List<com.dorviza.webcenter.src.root.Project> parentProjects = projectRelationMgrDB.findProjectParents(context.getAppContext(), project.getObjectID());
            result = new WebCenterJSProject[parentProjects.size()];
            for(int i = 0; i < parentProjects.size(); i++) {
                final com.dorviza.webcenter.src.root.Project parent = parentProjects.get(i);
                final WebCenterJSProject jsProject = context.addPotentiallyChangedProject(parent);
                result[i] = jsProject;
            }
        } catch(SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load Parent Projects for project " + project.getObjectID());
        }
        return result;
    }

    private Map<String, WebCenterJSAttribute> fetchAttributes() {
        final Map<String, WebCenterJSAttribute> result = new HashMap<String, WebCenterJSAttribute>();
        final ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
        try {
            // Attributes are selected by both the project ID and its current category ID, so
            // changing the category after the first load does not refresh the cache.
            Vector<ProjectAttribute> projectAttributes = projectAttributeMgrDB
                .loadAttributesByCategory(context.getAppContext(), project.getObjectID(), project.getCategoryID());
            // Stores the loaded list on the underlying project before its elements are wrapped.
            project.setAttributeList(projectAttributes);
            for(ProjectAttribute projectAttribute : projectAttributes) {
                final WebCenterJSAttribute attribute = new WebCenterJSAttribute(context, projectAttribute);
                // Keyed by attribute name; if two attributes share a name, the later one replaces
                // the earlier.
                result.put(attribute.getName(), attribute);
            }
        } catch(SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load Project Attributes for project " + project.getObjectID());
        } catch(Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load Project Attributes for project " + project.getObjectID());
        }
        return result;
    }

    private Map<String, CustomProjectStatus> fetchProjectStatuses() {
        Map<String, CustomProjectStatus> projectStatuses = new HashMap<String, CustomProjectStatus>();
        final ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
        try {
            // The empty map created above is replaced by whatever the loader returns.
            projectStatuses = projectStatusesDB.getCustomProjectStatuses(context.getAppContext());
        } catch(SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load Project Statuses");
        } catch(Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load Project Statuses");
        }
        return projectStatuses;
    }

    private Category fetchCategory() {
        final CategoryDB categoryDB = new CategoryDB();
        final Category category = new Category();
        String categoryID = project.getCategoryID();
        // With no category ID the load is skipped and a new, unloaded Category is returned.
        if(StringUtils.checkForValue(categoryID))
            try {
                categoryDB.load(context.getAppContext(), categoryID, category);
            } catch(SQLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load Project Attribute Category");
            } catch(Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load Project Attribute Category");
            }
        return category;
    }

    private WebCenterJSTask[] fetchTasks() {
        WebCenterJSTask[] result = new WebCenterJSTask[0];
        final ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
        final Vector<ProjectWcTaskView> resultTaskViewList = new Vector<ProjectWcTaskView>();
        try {
            // Fills the vector in place; the null last argument is passed as is.
            projectWcTaskMgrDB.loadProjectWcTasks(context.getAppContext(), project.getObjectID(), resultTaskViewList, null);
            result = new WebCenterJSTask[resultTaskViewList.size()];
            for(int i = 0; i < resultTaskViewList.size(); i++) {
                final ProjectWcTaskView projectWcTaskView = resultTaskViewList.get(i);
                // As with related projects, the context supplies the wrapper for each task view,
                // and the array keeps the vector's order.
                final WebCenterJSTask jsTask = context.addPotentiallyChangedTask(projectWcTaskView);
                result[i] = jsTask;
            }
        } catch(SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load Project Tasks");
        } catch(Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load Project Tasks");
        }
        return result;
    }
}
