/*
 * Holds one task's state while it is loaded, edited and saved. Each setter stores its value and
 * raises the inherited _Modified flag. setStatusID and setWorkflowXML also raise their own flags,
 * but only when the value actually changes, and successfulUpdate lowers both. Status queries
 * compare _StatusID with the status constants, and lead time in milliseconds is split into whole
 * days and leftover hours. replaceBy takes the fields of another task by reference, and the static
 * helpers compare task lists by their sets of IDs. The autonaming base name, the regeneration
 * flag, the reassigned task IDs and the notification tags change without marking the task
 * modified.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

/**
 * A task of a project (PROJECT_WCTasks): its type, status, owner, dates, workflow and the
 * predecessors, specifications, checklist and documents saved with it. Lead time and due date
 * offset are held in milliseconds.
 */
public class ProjectWcTask extends BaseObject implements java.io.Serializable {

    protected String _ProjectID = "";
    protected String _TaskTypeID = "";
    protected String _Name = "";
    protected String _Description = "";
    protected String _OwnerID = "";
    /**
     * The owner kind flags are independent: setOwner sets the group flag but leaves the role flag
     * as it is.
     */
    protected boolean _OwnerIsGroup = false;
    protected boolean _OwnerIsRole = false;
    protected String _DelegateID = "";
    protected String _CreatorID = "";
    protected String _CreatorDelegateID = "";
    protected String _PreviousOwnerID = "";
    protected boolean _PreviousOwnerIsGroup = false;
    protected Timestamp _DueDate = null;
    protected Timestamp _StartedDate = null;
    protected Timestamp _EstimatedDate = null;
    protected Timestamp _ActualCompletedDate = null;
    protected Timestamp _CreatedDate = null;
    protected boolean _OverdueNotificationSent = false;
    protected Timestamp _OverdueNotificationSentAt = null;
    protected short _StartTaskOption = 0;
    protected boolean _AllowManualStart = false;
    protected String _NewProjectStatusID = "";
    protected boolean _LinkPredecsDocs = false;
    protected String _MasterID = "";
    protected String _MainAssigneeID = "";
    protected boolean _IsWorkflowTask = false;
    protected String _DueDateAttributeID = "";
    protected long _DueDateOffset = 0;
    protected boolean _IsSigned = false;
    protected String _WorkflowSignature = "";
    protected byte[] _WfReportXML = null;
    /**
     * The collections stay null until they are set, and clear() returns them to null; callers have
     * to handle null.
     */
    protected Vector<WcTaskRelation> _Predecessors = null;
    protected Vector<ProjectWcTaskSpecification> _Specifications = null;
    protected Vector<ProjectWcTaskSpecificationView> _SpecificationViews = null;
    protected Vector<ProjectWcTaskChecklistItem> _Checklist = null;
    protected Vector<ProjectWcTaskDoc> _ProjectWcTaskDocList = null;

    /**
     * Resets every field, including the status, workflow and transient fields declared further
     * down, after the base class has reset its own fields.
     */
    @Override
    public void clear() {
        super.clear();
        _ProjectID = "";
        _TaskTypeID = "";
        _Name = "";
        _Description = "";
        _OwnerID = "";
        _OwnerIsGroup = false;
        _OwnerIsRole = false;
        _DelegateID = "";
        _CreatorID = "";
        _CreatorDelegateID = "";
        _PreviousOwnerID = "";
        _PreviousOwnerIsGroup = false;
        _DueDate = null;
        _StartedDate = null;
        _EstimatedDate = null;
        _ActualCompletedDate = null;
        _CreatedDate = null;
        _OverdueNotificationSent = false;
        _OverdueNotificationSentAt = null;
        _StartTaskOption = 0;
        _AllowManualStart = false;
        _NewProjectStatusID = "";
        _LinkPredecsDocs = false;
        _MasterID = "";
        _MainAssigneeID = "";
        _IsWorkflowTask = false;
        _DueDateAttributeID = "";
        _DueDateOffset = 0;
        _IsSigned = false;
        _WorkflowSignature = "";
        _WfReportXML = null;
        _Predecessors = null;
        _Specifications = null;
        _SpecificationViews = null;
        _Checklist = null;
        _ProjectWcTaskDocList = null;
        _StatusID = "";
        _ModifiedStatus = false;
        _LeadTime = 0;
        _WorkflowXML = null;
        _ModifiedWorkflowXML = false;
        _AutonamingBaseName = null;
        _DoRegenerateProjectIndeces = false;
        _ReassignedTaskIDs = null;
        // Gets a new empty vector rather than null, so addNotificationTag still works after
        // clear().
        _NotificationTags = new Vector<String>();
    }

    public String getProjectID() {
        return _ProjectID;
    }

    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }

    public String getTaskTypeID() {
        return _TaskTypeID;
    }

    public void setTaskTypeID(String value) {
        _TaskTypeID = value;
        _Modified = true;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
        _Modified = true;
    }

    public String getDescription() {
        return _Description;
    }

    public void setDescription(String value) {
        _Description = value;
        _Modified = true;
    }

    public String getOwnerID() {
        return _OwnerID;
    }

    public boolean isOwnerGroup() {
        return _OwnerIsGroup;
    }

    public void setOwnerIsGroup(boolean value) {
        _OwnerIsGroup = value;
        _Modified = true;
    }

    public boolean isOwnerRole() {
        return _OwnerIsRole;
    }

    public void setOwnerIsRole(boolean value) {
        _OwnerIsRole = value;
        _Modified = true;
    }

    public String getDelegateID() {
        return _DelegateID;
    }

    public void setDelegateID(String value) {
        _DelegateID = value;
        _Modified = true;
    }

    public String getCreatorID() {
        return _CreatorID;
    }

    public void setCreatorID(String value) {
        _CreatorID = value;
        _Modified = true;
    }

    public String getCreatorDelegateID() {
        return _CreatorDelegateID;
    }

    public void setCreatorDelegateID(String value) {
        _CreatorDelegateID = value;
        _Modified = true;
    }

    public String getPreviousOwnerID() {
        return _PreviousOwnerID;
    }

    public boolean isPreviousOwnerGroup() {
        return _PreviousOwnerIsGroup;
    }

    public void setPreviousOwnerIsGroup(boolean value) {
        _PreviousOwnerIsGroup = value;
        _Modified = true;
    }

    public Timestamp getDueDate() {
        return _DueDate;
    }

    public void setDueDate(Timestamp value) {
        _DueDate = value;
        _Modified = true;
    }

    public Timestamp getStartedDate() {
        return _StartedDate;
    }

    public void setStartedDate(Timestamp value) {
        _StartedDate = value;
        _Modified = true;
    }

    public Timestamp getEstimatedDate() {
        return _EstimatedDate;
    }

    public void setEstimatedDate(Timestamp value) {
        _EstimatedDate = value;
        _Modified = true;
    }

    public Timestamp getActualCompletedDate() {
        return _ActualCompletedDate;
    }

    public void setActualCompletedDate(Timestamp value) {
        _ActualCompletedDate = value;
        _Modified = true;
    }

    public Timestamp getCreatedDate() {
        return _CreatedDate;
    }

    public void setCreatedDate(Timestamp value) {
        _CreatedDate = value;
        _Modified = true;
    }

    public boolean isOverdueNotificationSent() {
        return _OverdueNotificationSent;
    }

    public void setOverdueNotificationSent(boolean value) {
        _OverdueNotificationSent = value;
        _Modified = true;
    }

    public Timestamp getOverdueNotificationSentAt() {
        return _OverdueNotificationSentAt;
    }

    public void setOverdueNotificationSentAt(Timestamp value) {
        _OverdueNotificationSentAt = value;
        _Modified = true;
    }

    public short getStartTaskOption() {
        return _StartTaskOption;
    }

    public void setStartTaskOption(short value) {
        _StartTaskOption = value;
        _Modified = true;
    }

    public boolean getAllowManualStart() {
        return _AllowManualStart;
    }

    public void setAllowManualStart(boolean value) {
        _AllowManualStart = value;
        _Modified = true;
    }

    public String getNewProjectStatusID() {
        return _NewProjectStatusID;
    }

    public void setNewProjectStatus(String value) {
        _NewProjectStatusID = value;
        _Modified = true;
    }

    public boolean getLinkPredecsDocs() {
        return _LinkPredecsDocs;
    }

    public void setLinkPredecsDocs(boolean value) {
        _LinkPredecsDocs = value;
        _Modified = true;
    }

    public String getMasterID() {
        return _MasterID;
    }

    public void setMasterID(String value) {
        _MasterID = value;
        _Modified = true;
    }

    public String getMainAssigneeID() {
        return _MainAssigneeID;
    }

    public void setMainAssigneeID(String value) {
        _MainAssigneeID = value;
        _Modified = true;
    }

    public boolean isWorkflowTask() {
        return _IsWorkflowTask;
    }

    public void setIsWorkflowTask(boolean value) {
        _IsWorkflowTask = value;
        _Modified = true;
    }

    public String getDueDateAttributeID() {
        return _DueDateAttributeID;
    }

    public void setDueDateAttributeID(String value) {
        _DueDateAttributeID = value;
        _Modified = true;
    }

    public long getDueDateOffset() {
        return _DueDateOffset;
    }

    public void setDueDateOffset(long value) {
        _DueDateOffset = value;
        _Modified = true;
    }

    public boolean isSigned() {
        return _IsSigned;
    }

    public void setIsSigned(boolean value) {
        _IsSigned = value;
        _Modified = true;
    }

    public String getWorkflowSignature() {
        return _WorkflowSignature;
    }

    public void setWorkflowSignature(String value) {
        _WorkflowSignature = value;
        _Modified = true;
    }

    public byte[] getWfReportXML() {
        return _WfReportXML;
    }

    public void setWfReportXML(byte[] value) {
        _WfReportXML = value;
        _Modified = true;
    }

    public Vector<WcTaskRelation> getPredecessors() {
        return _Predecessors;
    }

    public void setPredecessors(Vector<WcTaskRelation> value) {
        _Predecessors = value;
        _Modified = true;
    }

    public Vector<ProjectWcTaskSpecification> getSpecifications() {
        return _Specifications;
    }

    public void setSpecifications(Vector<ProjectWcTaskSpecification> value) {
        _Specifications = value;
        _Modified = true;
    }

    public Vector<ProjectWcTaskSpecificationView> getSpecificationViews() {
        return _SpecificationViews;
    }

    public void setSpecificationViews(Vector<ProjectWcTaskSpecificationView> value) {
        _SpecificationViews = value;
        _Modified = true;
    }

    /**
     * Takes the task's specification values as attribute value views: each becomes a
     * specification of this task (saved from getSpecifications) and a specification view with
     * its required flag and its position as display order. Each keeps the modified flag of its
     * value.
     */
    public void setAttrAsSpecifications(Vector<AttributeValueView> values) {
        // Both vectors are replaced rather than appended to, so earlier specifications are
        // dropped. values must not be null, since the loop iterates it directly.
        _Specifications = new Vector<ProjectWcTaskSpecification>();
        _SpecificationViews = new Vector<ProjectWcTaskSpecificationView>();
        for (AttributeValueView value : values) {
            ProjectWcTaskSpecificationView view = new ProjectWcTaskSpecificationView();
            view.copy(value.getValue());
            // The project and task IDs are taken from this task at call time, so set them before
            // this call; a later setProjectID does not reach the views.
            view.setProjectID(_ProjectID);
            view.setTaskID(_ObjectId);
            view.setIsRequired(value.isRequired());
            // The size before the add gives display orders 0, 1, 2, and so on; for example, the
            // third value gets display order 2.
            view.setDisplayOrder(_SpecificationViews.size());
            // Set after the other setters, so the view's modified flag ends up equal to the
            // value's.
            view.setModified(value.getValue().isModified());
            _SpecificationViews.add(view);
            // Both vectors grow in the same iteration, so index i refers to the same value in
            // each.
            _Specifications.add(view.getProjectWcTaskSpecificationObj());
        }
        _Modified = true;
    }

    public Vector<ProjectWcTaskChecklistItem> getChecklist() {
        return _Checklist;
    }

    public void setChecklist(Vector<ProjectWcTaskChecklistItem> value) {
        _Checklist = value;
        _Modified = true;
    }

    public Vector<ProjectWcTaskDoc> getProjectWcTaskDocList() {
        return _ProjectWcTaskDocList;
    }

    public void setProjectWcTaskDocList(Vector<ProjectWcTaskDoc> value) {
        _ProjectWcTaskDocList = value;
        _Modified = true;
    }


    /**
     * The status IDs that _StatusID is compared with.
     */
    public static final String CREATED_STATUS_ID = "00001_0000000001";
    public static final String IN_PROGRESS_STATUS_ID = "00001_0000000002";
    public static final String COMPLETED_STATUS_ID = "00001_0000000003";
    public static final String CANCELLED_STATUS_ID = "00001_0000000005";

    /**
     * HOUR_MS is 3,600,000 ms and DAY_MS is 86,400,000 ms.
     */
    private static final long HOUR_MS = 3600L * 1000L;
    private static final long DAY_MS = 24L * HOUR_MS;

    protected String _StatusID = "";
    /**
     * Becomes true on a real status change and stays true until successfulUpdate, even if the
     * status is later set back to its old value.
     */
    protected boolean _ModifiedStatus = false;
    protected long _LeadTime = 0;
    protected byte[] _WorkflowXML = null;
    protected boolean _ModifiedWorkflowXML = false;
    protected String _AutonamingBaseName = null;
    protected boolean _DoRegenerateProjectIndeces = false;
    protected Vector<String> _ReassignedTaskIDs = null;
    /**
     * Starts non-null, unlike the other vectors, so tags can be added right away.
     */
    protected Vector<String> _NotificationTags = new Vector<String>();

    public String getStatusID() {
        return _StatusID;
    }

    public void setStatusID(String statusID) {
        // Setting null or the current ID does not raise the change flag, but the value is still
        // stored and _Modified is still raised.
        if (statusID != null && !statusID.equals(_StatusID)) {
            _ModifiedStatus = true;
        }
        _StatusID = statusID;
        _Modified = true;
    }

    public boolean isModifiedStatus() {
        return _ModifiedStatus;
    }

    public boolean isCompleted() {
        // Calling equals on the constant means a null status gives false instead of a
        // NullPointerException.
        return COMPLETED_STATUS_ID.equals(_StatusID);
    }

    public boolean isCancelled() {
        return CANCELLED_STATUS_ID.equals(_StatusID);
    }

    public boolean isNotStartedTask() {
        return CREATED_STATUS_ID.equals(_StatusID);
    }

    public void setOwner(String ownerID, boolean isGroup) {
        _OwnerID = ownerID;
        _OwnerIsGroup = isGroup;
        _Modified = true;
    }

    /** Sets the owner ID alone, keeping the group flag, as a column binding does. */
    public void configureOwnerId(String ownerID) {
        _OwnerID = ownerID;
        _Modified = true;
    }

    public void setPreviousOwner(String ownerID, boolean isGroup) {
        _PreviousOwnerID = ownerID;
        _PreviousOwnerIsGroup = isGroup;
        _Modified = true;
    }

    /**
     * Keeps the previous owner's group flag, in the same way as configureOwnerId.
     */
    public void configurePreviousOwnerId(String ownerID) {
        _PreviousOwnerID = ownerID;
        _Modified = true;
    }

    public long getLeadTime() {
        return _LeadTime;
    }

    public void setLeadTime(long leadTime) {
        _LeadTime = leadTime;
        _Modified = true;
    }

    /**
     * Integer division drops the rest. For example, 90,000,000 ms (25 h) gives 1 day, and
     * getLeadTimeHours gives (90,000,000 % 86,400,000) / 3,600,000 = 1 hour. Minutes are lost, and
     * a negative lead time gives negative parts.
     */
    public int getLeadTimeDays() {
        return (int) (_LeadTime / DAY_MS);
    }

    public int getLeadTimeHours() {
        return (int) ((_LeadTime % DAY_MS) / HOUR_MS);
    }

    public boolean hasDueDateAttributeLink() {
        // Depends only on the format of the stored attribute ID, not on whether that attribute
        // exists.
        return IdGenerator.isIDFormat(_DueDateAttributeID);
    }

    public byte[] getWorkflowXML() {
        return _WorkflowXML;
    }

    public void setWorkflowXML(byte[] workflowXML) {
        // Arrays.equals compares contents and handles null, so storing an equal array, or null
        // over null, does not raise the change flag.
        if (!Arrays.equals(workflowXML, _WorkflowXML)) {
            _ModifiedWorkflowXML = true;
        }
        _WorkflowXML = workflowXML;
        _Modified = true;
    }

    public boolean isModifiedWorkflowXML() {
        return _ModifiedWorkflowXML;
    }

    /**
     * Lowers the status and workflow change flags once the base has handled a save, so the next
     * change is detected afresh.
     */
    @Override
    public void successfulUpdate() {
        super.successfulUpdate();
        _ModifiedStatus = false;
        _ModifiedWorkflowXML = false;
    }

    public Optional<String> getAutonamingBaseName() {
        // Empty while no base name has been set or after clear().
        return Optional.ofNullable(_AutonamingBaseName);
    }

    public void setAutonamingBaseName(String baseName) {
        _AutonamingBaseName = baseName;
    }

    public boolean doRegenerateProjectIndeces() {
        return _DoRegenerateProjectIndeces;
    }

    public void setDoRegenerateProjectIndeces(boolean regenerate) {
        _DoRegenerateProjectIndeces = regenerate;
    }

    public Vector<String> getReassignedTaskIDs() {
        return _ReassignedTaskIDs;
    }

    public void setReassignedTaskIDs(Vector<String> taskIDs) {
        _ReassignedTaskIDs = taskIDs;
    }

    /** Notes a message tag for the caller; each tag is kept once. */
    public void addNotificationTag(String tag) {
        // Tags are compared with equals by a linear search of the vector.
        if (!_NotificationTags.contains(tag)) {
            _NotificationTags.add(tag);
        }
    }

    public Vector<String> getAllNotificationTags() {
        // Returns the live vector, so changes the caller makes to it affect this task.
        return _NotificationTags;
    }

    /** Days from the start to the completion, or to now while the task runs; 0 when not started. */
    public double getDuration() {
        Duration duration = new Duration(_ObjectId, Duration.OVERALL_DURATION);
        duration.setDates(getStartedDate(), getActualCompletedDate());
        return duration.getDuration();
    }

    /** Days from the due date to the completion, or to now while the task runs; 0 without a due date. */
    public double getDurationOverdue() {
        // The same as getDuration, except that the due date takes the place of the start date.
        Duration duration = new Duration(_ObjectId, Duration.OVERALL_DURATION_OVERDUE);
        duration.setDates(getDueDate(), getActualCompletedDate());
        return duration.getDuration();
    }

    /** Same as replaceBy. */
    public void clone(ProjectWcTask task) {
        replaceBy(task);
    }

    /** Takes over all fields of the given task, its ID included. */
    public void replaceBy(ProjectWcTask task) {
        // The base fields come first through copy. The fields below are then assigned directly, so
        // vectors and byte arrays are shared with the source, and changing them later affects both
        // tasks.
        copy(task);
        _ProjectID = task._ProjectID;
        _TaskTypeID = task._TaskTypeID;
        _Name = task._Name;
        _Description = task._Description;
        _StatusID = task._StatusID;
        // The status and its change flag are copied directly rather than through setStatusID, so
        // the copy itself records no status change.
        _ModifiedStatus = task._ModifiedStatus;
        _OwnerID = task._OwnerID;
        _OwnerIsGroup = task._OwnerIsGroup;
        _OwnerIsRole = task._OwnerIsRole;
        _DelegateID = task._DelegateID;
        _CreatorID = task._CreatorID;
        _CreatorDelegateID = task._CreatorDelegateID;
        _PreviousOwnerID = task._PreviousOwnerID;
        _PreviousOwnerIsGroup = task._PreviousOwnerIsGroup;
        _DueDate = task._DueDate;
        _StartedDate = task._StartedDate;
        _EstimatedDate = task._EstimatedDate;
        _ActualCompletedDate = task._ActualCompletedDate;
        _CreatedDate = task._CreatedDate;
        _OverdueNotificationSent = task._OverdueNotificationSent;
        _OverdueNotificationSentAt = task._OverdueNotificationSentAt;
        _StartTaskOption = task._StartTaskOption;
        _AllowManualStart = task._AllowManualStart;
        _NewProjectStatusID = task._NewProjectStatusID;
        _LeadTime = task._LeadTime;
        _LinkPredecsDocs = task._LinkPredecsDocs;
        _MasterID = task._MasterID;
        _MainAssigneeID = task._MainAssigneeID;
        _IsWorkflowTask = task._IsWorkflowTask;
        _DueDateAttributeID = task._DueDateAttributeID;
        _DueDateOffset = task._DueDateOffset;
        _IsSigned = task._IsSigned;
        _WorkflowSignature = task._WorkflowSignature;
        _WorkflowXML = task._WorkflowXML;
        _ModifiedWorkflowXML = task._ModifiedWorkflowXML;
        _WfReportXML = task._WfReportXML;
        _Predecessors = task._Predecessors;
        _Specifications = task._Specifications;
        _SpecificationViews = task._SpecificationViews;
        _Checklist = task._Checklist;
        _ProjectWcTaskDocList = task._ProjectWcTaskDocList;
        _Modified = task._Modified;
        // The modified and loaded flags are set last, so they end up as in the source. The
        // autonaming base name, regeneration flag, reassigned task IDs and notification tags are
        // not taken over.
        _Loaded = task._Loaded;
    }

    public static Vector<String> getTaskIDsFromVector(List<? extends ProjectWcTask> tasks) {
        Vector<String> ids = new Vector<String>();
        // A null list gives an empty vector; order and duplicate IDs are kept.
        if (tasks != null) {
            for (ProjectWcTask task : tasks) {
                ids.add(task.getObjectID());
            }
        }
        return ids;
    }

    /** True when the two lists do not hold the same task IDs; order is ignored. */
    public static boolean areListsDifferent(List<? extends ProjectWcTask> list1, List<? extends ProjectWcTask> list2) {
        Vector<String> ids1 = getTaskIDsFromVector(list1);
        Vector<String> ids2 = getTaskIDsFromVector(list2);
        // The size check and the set comparison are both needed. [A,B] against [B,A] gives false,
        // [A,A] against [A] gives true because the sizes differ, and [A,A,B] against [A,B,B] gives
        // false because the sizes and sets match. Two null lists give false.
        return ids1.size() != ids2.size() || !new HashSet<String>(ids1).equals(new HashSet<String>(ids2));
    }
}
