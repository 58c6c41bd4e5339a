/*
 * Carries one project task together with the data that task lists show beside it: its type,
 * status, current and previous owners, creator, linked document pairs, and the parent project's
 * name, status, manager, sales person, customer and location as separate fields. Instances are
 * filled one field at a time through the setters, and clear returns every field to its starting
 * value so that an object can be refilled. isTaskComplete judges completion from a stored flag or
 * the task's status, and findTaskViewInListByOwnerID uses it to filter lists by owner. clone
 * builds a new view from another view, and getProjTask builds a plain task from this one.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

/**
 * A project task with its type, status, owners, creator, linked documents and the project data shown with it.
 */
public class ProjectWcTaskView extends ProjectWcTask {

    /**
     * Type, status and owner start as fresh empty objects, so reading them, and calling
     * getTaskTypeName, needs no null check unless a setter stores null; clear restores these same
     * defaults.
     */
    protected WcTaskType _TaskType = new WcTaskType();
    protected WcStatus _TaskStatus = new WcStatus();
    protected ProjectWCTaskOwner _TaskOwner = new ProjectWCTaskOwner();
    /**
     * The previous owner, owner location, creator and creator delegate start null and stay null
     * until they are set, so callers must check them before use.
     */
    protected ProjectWCTaskOwner _PreviousTaskOwner = null;
    protected LocationView _TaskOwnerLocation = null;
    protected User _TaskCreator = null;
    protected User _TaskCreatorDelegate = null;
    /**
     * The doc list starts empty rather than null; getDocList hands out this live vector, so
     * changes made through it change this view.
     */
    protected Vector<DocVersionPairView> _DocList = new Vector<DocVersionPairView>();
    protected String _AssigneeUserID = "";
    /**
     * This is one of the two inputs to isTaskComplete; no getter returns this flag on its own.
     */
    protected boolean _TaskComplete = false;
    protected Project _ParentProject = null;
    protected String _ProjectName = "";
    protected String _ProjectStatus = "";
    protected String _ProjectDescription = "";
    protected String _ProjectThumbnailURL = "";
    protected Timestamp _ProjectCreatedDate = null;
    protected Timestamp _ProjectModifiedDate = null;
    protected Timestamp _ProjectDueDate = null;
    protected String _ProjectManagerID = "";
    /**
     * isPMGroup returns this flag. It is set separately from the two manager fields below, and
     * nothing here ties its value to which of them holds an object.
     */
    protected boolean _ProjectManagerIsGroup = false;
    protected User _ProjectUserManager = null;
    protected Group _ProjectGroupManager = null;
    protected String _ProjectManagerLocationId = "";
    protected String _ProjectManagerLocationName = "";
    protected String _ProjectManagerCompanyName = "";
    protected String _ProjectSalesPersonId = "";
    protected String _ProjectSalesPersonFirstName = "";
    protected String _ProjectSalesPersonLastName = "";
    protected String _ProjectSalesPersonName = "";
    protected String _ProjectCustomerId = "";
    protected String _ProjectCustomerLegalName = "";
    protected String _ProjectLocationId = "";
    protected String _ProjectLocationName = "";
    /**
     * Unlike the doc list, both lists start null and clear sets them back to null, so readers must
     * test for null before iterating.
     */
    protected Vector<AttributeValueView> _ProjectAttributeValueViewList = null;
    protected Vector<Characteristic> _ProjectCharacteristicList = null;

    @Override
    public void clear() {
        // The superclass resets the task fields first, and then every field declared in this class
        // is set back to its declared default, so a reused instance reads like a new one. A field
        // added to this class needs a matching line here.
        super.clear();
        _TaskType = new WcTaskType();
        _TaskStatus = new WcStatus();
        _TaskOwner = new ProjectWCTaskOwner();
        _PreviousTaskOwner = null;
        _TaskOwnerLocation = null;
        _TaskCreator = null;
        _TaskCreatorDelegate = null;
        _DocList = new Vector<DocVersionPairView>();
        _AssigneeUserID = "";
        _TaskComplete = false;
        _ParentProject = null;
        _ProjectName = "";
        _ProjectStatus = "";
        _ProjectDescription = "";
        _ProjectThumbnailURL = "";
        _ProjectCreatedDate = null;
        _ProjectModifiedDate = null;
        _ProjectDueDate = null;
        _ProjectManagerID = "";
        _ProjectManagerIsGroup = false;
        _ProjectUserManager = null;
        _ProjectGroupManager = null;
        _ProjectManagerLocationId = "";
        _ProjectManagerLocationName = "";
        _ProjectManagerCompanyName = "";
        _ProjectSalesPersonId = "";
        _ProjectSalesPersonFirstName = "";
        _ProjectSalesPersonLastName = "";
        _ProjectSalesPersonName = "";
        _ProjectCustomerId = "";
        _ProjectCustomerLegalName = "";
        _ProjectLocationId = "";
        _ProjectLocationName = "";
        _ProjectAttributeValueViewList = null;
        _ProjectCharacteristicList = null;
    }

    public WcTaskType getTaskType() {
        return _TaskType;
    }

    public void setTaskType(WcTaskType value) {
        _TaskType = value;
    }

    public WcStatus getTaskStatus() {
        return _TaskStatus;
    }

    public void setTaskStatus(WcStatus value) {
        _TaskStatus = value;
    }

    public ProjectWCTaskOwner getTaskOwner() {
        return _TaskOwner;
    }

    public void setTaskOwner(ProjectWCTaskOwner value) {
        _TaskOwner = value;
    }

    public ProjectWCTaskOwner getPreviousTaskOwner() {
        return _PreviousTaskOwner;
    }

    public void setPreviousTaskOwner(ProjectWCTaskOwner value) {
        _PreviousTaskOwner = value;
    }

    public LocationView getTaskOwnerLocation() {
        return _TaskOwnerLocation;
    }

    public void setTaskOwnerLocation(LocationView value) {
        _TaskOwnerLocation = value;
    }

    public User getTaskCreator() {
        return _TaskCreator;
    }

    public void setTaskCreator(User value) {
        _TaskCreator = value;
    }

    public User getTaskCreatorDelegate() {
        return _TaskCreatorDelegate;
    }

    public void setTaskCreatorDelegate(User value) {
        _TaskCreatorDelegate = value;
    }

    public Vector<DocVersionPairView> getDocList() {
        return _DocList;
    }

    public void setDocList(Vector<DocVersionPairView> value) {
        _DocList = value;
    }

    public String getAssigneeUserID() {
        return _AssigneeUserID;
    }

    public void setAssigneeUserID(String value) {
        _AssigneeUserID = value;
    }

    public void setTaskComplete(boolean value) {
        _TaskComplete = value;
    }

    public Project getParentProject() {
        return _ParentProject;
    }

    public void setParentProject(Project value) {
        _ParentProject = value;
    }

    public String getProjectName() {
        return _ProjectName;
    }

    public void setProjectName(String value) {
        _ProjectName = value;
    }

    public String getProjectStatus() {
        return _ProjectStatus;
    }

    public void setProjectStatus(String value) {
        _ProjectStatus = value;
    }

    public String getProjectDescription() {
        return _ProjectDescription;
    }

    public void setProjectDescription(String value) {
        _ProjectDescription = value;
    }

    public String getProjectThumbnailURL() {
        return _ProjectThumbnailURL;
    }

    public void setProjectThumbnailURL(String value) {
        _ProjectThumbnailURL = value;
    }

    public Timestamp getProjectCreatedDate() {
        return _ProjectCreatedDate;
    }

    public void setProjectCreatedDate(Timestamp value) {
        _ProjectCreatedDate = value;
    }

    public Timestamp getProjectModifiedDate() {
        return _ProjectModifiedDate;
    }

    public void setProjectModifiedDate(Timestamp value) {
        _ProjectModifiedDate = value;
    }

    public Timestamp getProjectDueDate() {
        return _ProjectDueDate;
    }

    public void setProjectDueDate(Timestamp value) {
        _ProjectDueDate = value;
    }

    public String getProjectManagerID() {
        return _ProjectManagerID;
    }

    public void setProjectManagerID(String value) {
        _ProjectManagerID = value;
    }

    public boolean isPMGroup() {
        return _ProjectManagerIsGroup;
    }

    public void setProjectManagerIsGroup(boolean value) {
        _ProjectManagerIsGroup = value;
    }

    public User getProjectUserManager() {
        return _ProjectUserManager;
    }

    public void setProjectUserManager(User value) {
        _ProjectUserManager = value;
    }

    public Group getProjectGroupManager() {
        return _ProjectGroupManager;
    }

    public void setProjectGroupManager(Group value) {
        _ProjectGroupManager = value;
    }

    public String getProjectManagerLocationId() {
        return _ProjectManagerLocationId;
    }

    public void setProjectManagerLocationId(String value) {
        _ProjectManagerLocationId = value;
    }

    public String getProjectManagerLocationName() {
        return _ProjectManagerLocationName;
    }

    public void setProjectManagerLocationName(String value) {
        _ProjectManagerLocationName = value;
    }

    public String getProjectManagerCompanyName() {
        return _ProjectManagerCompanyName;
    }

    public void setProjectManagerCompanyName(String value) {
        _ProjectManagerCompanyName = value;
    }

    public String getProjectSalesPersonId() {
        return _ProjectSalesPersonId;
    }

    public void setProjectSalesPersonId(String value) {
        _ProjectSalesPersonId = value;
    }

    public String getProjectSalesPersonFirstName() {
        return _ProjectSalesPersonFirstName;
    }

    public void setProjectSalesPersonFirstName(String value) {
        _ProjectSalesPersonFirstName = value;
    }

    public String getProjectSalesPersonLastName() {
        return _ProjectSalesPersonLastName;
    }

    public void setProjectSalesPersonLastName(String value) {
        _ProjectSalesPersonLastName = value;
    }

    public String getProjectSalesPersonName() {
        return _ProjectSalesPersonName;
    }

    public void setProjectSalesPersonName(String value) {
        _ProjectSalesPersonName = value;
    }

    public String getProjectCustomerId() {
        return _ProjectCustomerId;
    }

    public void setProjectCustomerId(String value) {
        _ProjectCustomerId = value;
    }

    public String getProjectCustomerLegalName() {
        return _ProjectCustomerLegalName;
    }

    public void setProjectCustomerLegalName(String value) {
        _ProjectCustomerLegalName = value;
    }

    public String getProjectLocationId() {
        return _ProjectLocationId;
    }

    public void setProjectLocationId(String value) {
        _ProjectLocationId = value;
    }

    public String getProjectLocationName() {
        return _ProjectLocationName;
    }

    public void setProjectLocationName(String value) {
        _ProjectLocationName = value;
    }

    public Vector<AttributeValueView> getProjectAttributeValueViewList() {
        return _ProjectAttributeValueViewList;
    }

    public void setProjectAttributeValueViewList(Vector<AttributeValueView> value) {
        _ProjectAttributeValueViewList = value;
    }

    public Vector<Characteristic> getProjectCharacteristicList() {
        return _ProjectCharacteristicList;
    }

    public void setProjectCharacteristicList(Vector<Characteristic> value) {
        _ProjectCharacteristicList = value;
    }


    /** True when set so, or when the status is the completed status. */
    public boolean isTaskComplete() {
        // Example: with the flag false and getStatusID() equal to COMPLETED_STATUS_ID, the result
        // is true. With the flag true, the status is not read at all, because || stops at the
        // first true operand.
        return _TaskComplete || isCompleteStatus(getStatusID());
    }

    public static boolean isCompleteStatus(String statusID) {
        // The constant is the receiver of equals, so a null statusID yields false instead of
        // throwing.
        return COMPLETED_STATUS_ID.equals(statusID);
    }

    public String getTaskTypeName() {
        // Reads through _TaskType, so after setTaskType(null) this throws a NullPointerException.
        return _TaskType.getTaskTypeName();
    }

    /** The task part of this view, as a plain task. */
    public ProjectWcTask getProjTask() {
        ProjectWcTask task = new ProjectWcTask();
        // replaceBy fills the fresh task with this view as its source. The result is a plain
        // ProjectWcTask, so none of the fields declared in this class go with it.
        task.replaceBy(this);
        return task;
    }

    /** Builds a new view from the argument only; the receiver is neither read nor changed. */
    public ProjectWcTaskView clone(ProjectWcTaskView view) {
        ProjectWcTaskView cloned = new ProjectWcTaskView();
        // The task part comes from the argument through replaceBy; the assignments below then set
        // the view fields one by one from the argument.
        cloned.replaceBy(view);
        cloned._TaskType = view._TaskType;
        cloned._TaskStatus = view._TaskStatus;
        cloned._TaskOwner = view._TaskOwner;
        cloned._PreviousTaskOwner = view._PreviousTaskOwner;
        cloned._TaskOwnerLocation = view._TaskOwnerLocation;
        cloned._TaskCreator = view._TaskCreator;
        cloned._TaskCreatorDelegate = view._TaskCreatorDelegate;
        // A new Vector over the same elements: adding or removing entries on one view's list
        // leaves the other view's list unchanged. The DocVersionPairView objects themselves, like
        // every other object assigned here, are shared by both views. A null doc list on the
        // argument throws here.
        cloned._DocList = new Vector<DocVersionPairView>(view._DocList);
        cloned._AssigneeUserID = view._AssigneeUserID;
        cloned._TaskComplete = view._TaskComplete;
        cloned._ParentProject = view._ParentProject;
        cloned._ProjectName = view._ProjectName;
        cloned._ProjectStatus = view._ProjectStatus;
        cloned._ProjectDescription = view._ProjectDescription;
        cloned._ProjectThumbnailURL = view._ProjectThumbnailURL;
        cloned._ProjectManagerID = view._ProjectManagerID;
        cloned._ProjectManagerIsGroup = view._ProjectManagerIsGroup;
        cloned._ProjectUserManager = view._ProjectUserManager;
        cloned._ProjectGroupManager = view._ProjectGroupManager;
        return cloned;
    }

    public static Vector<String> getTaskIDsFromViewsVector(List<ProjectWcTaskView> views) {
        // This method and the next both pass the list to the inherited getTaskIDsFromVector, so
        // they give the same result for the same list.
        return getTaskIDsFromVector(views);
    }

    public static Vector<String> getProjectWCTaskIDsFromList(List<ProjectWcTaskView> views) {
        return getTaskIDsFromVector(views);
    }

    /**
     * The tasks of the list owned by ownerID as a user or as a group, as isGroup says. With
     * completedToo false, completed tasks are left out.
     */
    public static Vector<ProjectWcTaskView> findTaskViewInListByOwnerID(String ownerID, boolean isGroup,
            List<ProjectWcTaskView> views, boolean completedToo) {
        // Always a new vector, which is empty when nothing matches or the input list is empty.
        // Matches keep the input list's order, and a view that appears twice in the list appears
        // twice here.
        Vector<ProjectWcTaskView> found = new Vector<ProjectWcTaskView>();
        for (ProjectWcTaskView view : views) {
            // ownerID is the receiver of equals, so it must not be null; a view with a null owner
            // id simply does not match. Example: ownerID "g7" with isGroup false skips a view
            // owned by group "g7" because isOwnerGroup() differs. When completedToo is true,
            // isTaskComplete is never called, because || stops at the first true operand.
            if (ownerID.equals(view.getOwnerID()) && view.isOwnerGroup() == isGroup
                    && (completedToo || !view.isTaskComplete())) {
                found.add(view);
            }
        }
        return found;
    }
}
