/*
 * Holds one task type's settings as fields, with each setter setting the inherited _Modified flag,
 * plus four XML documents kept as byte arrays with one modified flag each; successfulUpdate clears
 * those four flags after the inherited reset. Several int fields are bit sets that the is...
 * methods test against the masks declared here. The specification, checklist and status lists stay
 * null until set. Two comparison methods report whether another task type has the same
 * specification layout or the same basic settings.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * A task type (WCTask_type): its settings, workflow and layout, and the statuses,
 * specifications and checklist items it is saved with. The documents and discussions options are
 * bits of the documents_prefs, discussions_prefs and Properties columns; due date offset is held in
 * milliseconds.
 */
public class WcTaskType extends BaseObject implements java.io.Serializable {

    protected String _TaskTypeName = "";
    protected String _Description = "";
    protected String _CreatorID = "";
    protected boolean _FinishIfCompleted = false;
    protected int _ApproximateLengthOfTask = 0;
    protected int _ApproximateTime = 0;
    /**
     * Bit set over the PROP_ masks; for example 5 is 1 | 4, so isAutoUpdateProjectAttrs and
     * isChecklistEditableByAssigneeOnly are true and the other two are false.
     */
    protected int _Properties = 0;
    protected String _DefDocAttrCatID = "";
    protected String _DefDocAttrCatName = "";
    protected String _DefDocFolderName = "";
    /**
     * Bit set over the DOC_ masks; for example 34 is 2 | 32, so documents are required to complete
     * and multi upload is enabled, while DOC_SECTION_ENABLED is off.
     */
    protected int _DocumentPrefs = 0;
    /**
     * Only the DISCUSSIONS_ENABLED bit is tested here; other bits are kept and compared but never
     * read.
     */
    protected int _DiscussionPrefs = 0;
    protected int _DiscussionContext = 0;
    protected boolean _ShowDocumentDiscussions = false;
    protected String _IconURL = "";
    /**
     * Defaults to null, not an empty string, here and in clear; setIconID and setIconURL are
     * independent and neither sets the other.
     */
    protected String _IconID = null;
    protected boolean _RestrictAssignees = false;
    protected String _MainAssigneeID = "";
    protected boolean _CleanProjAttrsByEmptySpecs = false;
    protected boolean _AutomaticallyDeleted = false;
    protected boolean _NotifyCreator = false;
    protected boolean _DeepValidationOfAttributes = false;
    protected String _DueDateAttributeID = "";
    /**
     * A value of 86,400,000 is one day.
     */
    protected long _DueDateOffset = 0;
    protected boolean _DueDateEditable = false;
    /**
     * Any non-zero value counts as sign-off required; setPasswdRequiredOnCompletion only ever
     * writes 1 or 0.
     */
    protected int _UserSignoffOnCompletion = 0;
    /**
     * The three dashboard IDs default to null.
     */
    protected String _DashboardID = null;
    protected String _CreationDashboardID = null;
    protected String _ExecutionDashboardID = null;
    protected boolean _ExecutionDashboardOpensViewer = false;
    /**
     * Independent of _WorkflowXML; setting the XML does not change this flag.
     */
    protected boolean _IsWorkflow = false;
    protected String _WorkflowSignature = "";
    /**
     * Changed only through setLayoutXMLDirty; setLayoutXML does not touch it, and the
     * successfulUpdate override below does not clear it.
     */
    protected boolean _LayoutXMLDirty = false;
    /**
     * These lists are null until a setter fills them, and clear sets them back to null, so readers
     * must allow for null.
     */
    protected Vector<WcTaskTypeSpecification> _Specifications = null;
    protected Vector<WcTaskTypeChecklistItem> _Checklist = null;
    protected Vector<WcTaskTypeStatus> _StatusList = null;
    /**
     * Stored as the list passed in, not a copy; getStatusIDList hands out a fresh Vector copy
     * instead.
     */
    protected List<String> _StatusIDList = null;

    @Override
    public void clear() {
        // Also resets the four XML arrays and their modified flags, which are declared further
        // down.
        super.clear();
        _TaskTypeName = "";
        _Description = "";
        _CreatorID = "";
        _FinishIfCompleted = false;
        _ApproximateLengthOfTask = 0;
        _ApproximateTime = 0;
        _Properties = 0;
        _DefDocAttrCatID = "";
        _DefDocAttrCatName = "";
        _DefDocFolderName = "";
        _DocumentPrefs = 0;
        _DiscussionPrefs = 0;
        _DiscussionContext = 0;
        _ShowDocumentDiscussions = false;
        _IconURL = "";
        _IconID = null;
        _RestrictAssignees = false;
        _MainAssigneeID = "";
        _CleanProjAttrsByEmptySpecs = false;
        _AutomaticallyDeleted = false;
        _NotifyCreator = false;
        _DeepValidationOfAttributes = false;
        _DueDateAttributeID = "";
        _DueDateOffset = 0;
        _DueDateEditable = false;
        _UserSignoffOnCompletion = 0;
        _DashboardID = null;
        _CreationDashboardID = null;
        _ExecutionDashboardID = null;
        _ExecutionDashboardOpensViewer = false;
        _IsWorkflow = false;
        _WorkflowSignature = "";
        _LayoutXMLDirty = false;
        _Specifications = null;
        _Checklist = null;
        _StatusList = null;
        _StatusIDList = null;
        _WorkflowXML = null;
        _LayoutXML = null;
        _DocCreationConfigXML = null;
        _DocRenderingConfigXML = null;
        _ModifiedWorkflowXML = false;
        _ModifiedLayoutXML = false;
        _ModifiedDocCreationConfigXML = false;
        _ModifiedDocRenderingConfigXML = false;
    }

    public String getTaskTypeName() {
        return _TaskTypeName;
    }

    /**
     * Like every plain setter here, this marks the object modified even when the value is
     * unchanged.
     */
    public void setTaskTypeName(String value) {
        _TaskTypeName = value;
        _Modified = true;
    }

    public String getDescription() {
        return _Description;
    }

    public void setDescription(String value) {
        _Description = value;
        _Modified = true;
    }

    public String getCreatorID() {
        return _CreatorID;
    }

    public void setCreatorID(String value) {
        _CreatorID = value;
        _Modified = true;
    }

    public boolean isFinishIfCompleted() {
        return _FinishIfCompleted;
    }

    public void setFinishIfCompleted(boolean value) {
        _FinishIfCompleted = value;
        _Modified = true;
    }

    public int getApproximateLengthOfTask() {
        return _ApproximateLengthOfTask;
    }

    public void setApproximateLengthOfTask(int value) {
        _ApproximateLengthOfTask = value;
        _Modified = true;
    }

    public int getApproximateTime() {
        return _ApproximateTime;
    }

    public void setApproximateTime(int value) {
        _ApproximateTime = value;
        _Modified = true;
    }

    public int getProperties() {
        return _Properties;
    }

    public void setProperties(int value) {
        _Properties = value;
        _Modified = true;
    }

    public String getDefDocAttrCatID() {
        return _DefDocAttrCatID;
    }

    public void setDefDocAttrCatID(String value) {
        _DefDocAttrCatID = value;
        _Modified = true;
    }

    public String getDefDocAttrCatName() {
        return _DefDocAttrCatName;
    }

    public void setDefDocAttrCatName(String value) {
        _DefDocAttrCatName = value;
        _Modified = true;
    }

    public String getDefDocFolderName() {
        return _DefDocFolderName;
    }

    public void setDefDocFolderName(String value) {
        _DefDocFolderName = value;
        _Modified = true;
    }

    public int getDocumentPrefs() {
        return _DocumentPrefs;
    }

    public void setDocumentPrefs(int value) {
        _DocumentPrefs = value;
        _Modified = true;
    }

    public int getDiscussionPrefs() {
        return _DiscussionPrefs;
    }

    public void setDiscussionPrefs(int value) {
        _DiscussionPrefs = value;
        _Modified = true;
    }

    public int getDiscussionContext() {
        return _DiscussionContext;
    }

    public void setDiscussionContext(int value) {
        _DiscussionContext = value;
        _Modified = true;
    }

    public boolean showDocumentDiscussions() {
        return _ShowDocumentDiscussions;
    }

    public void setShowDocumentDiscussions(boolean value) {
        _ShowDocumentDiscussions = value;
        _Modified = true;
    }

    public String getIconURL() {
        return _IconURL;
    }

    public void setIconURL(String value) {
        _IconURL = value;
        _Modified = true;
    }

    public String getIconID() {
        return _IconID;
    }

    /**
     * Changing the icon ID here sets only _Modified; this class keeps no separate icon flag.
     */
    public void setIconID(String value) {
        _IconID = value;
        _Modified = true;
    }

    public boolean isRestrictAssignees() {
        return _RestrictAssignees;
    }

    public void setRestrictAssignees(boolean value) {
        _RestrictAssignees = value;
        _Modified = true;
    }

    public String getMainAssigneeID() {
        return _MainAssigneeID;
    }

    public void setMainAssigneeID(String value) {
        _MainAssigneeID = value;
        _Modified = true;
    }

    public boolean doCleanProjAttrsByEmptySpecs() {
        return _CleanProjAttrsByEmptySpecs;
    }

    public void setCleanProjAttrsByEmptySpecs(boolean value) {
        _CleanProjAttrsByEmptySpecs = value;
        _Modified = true;
    }

    public boolean isAutomaticallyDeleted() {
        return _AutomaticallyDeleted;
    }

    public void setAutomaticallyDeleted(boolean value) {
        _AutomaticallyDeleted = value;
        _Modified = true;
    }

    public boolean isNotifyCreator() {
        return _NotifyCreator;
    }

    public void setNotifyCreator(boolean value) {
        _NotifyCreator = value;
        _Modified = true;
    }

    public boolean isDeepValidationOfAttributes() {
        return _DeepValidationOfAttributes;
    }

    public void setDeepValidationOfAttributes(boolean value) {
        _DeepValidationOfAttributes = value;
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

    public boolean getDueDateEditable() {
        return _DueDateEditable;
    }

    public void setDueDateEditable(boolean value) {
        _DueDateEditable = value;
        _Modified = true;
    }

    public int getUserSignoffOnCompletion() {
        return _UserSignoffOnCompletion;
    }

    public void setUserSignoffOnCompletion(int value) {
        _UserSignoffOnCompletion = value;
        _Modified = true;
    }

    public String getDashboardID() {
        return _DashboardID;
    }

    public void setDashboardID(String value) {
        _DashboardID = value;
        _Modified = true;
    }

    public String getCreationDashboardID() {
        return _CreationDashboardID;
    }

    public void setCreationDashboardID(String value) {
        _CreationDashboardID = value;
        _Modified = true;
    }

    public String getExecutionDashboardID() {
        return _ExecutionDashboardID;
    }

    public void setExecutionDashboardID(String value) {
        _ExecutionDashboardID = value;
        _Modified = true;
    }

    public boolean isExecutionDashboardOpensViewer() {
        return _ExecutionDashboardOpensViewer;
    }

    public void setExecutionDashboardOpensViewer(boolean value) {
        _ExecutionDashboardOpensViewer = value;
        _Modified = true;
    }

    public boolean isWorkflow() {
        return _IsWorkflow;
    }

    public void setIsWorkflow(boolean value) {
        _IsWorkflow = value;
        _Modified = true;
    }

    public String getWorkflowSignature() {
        return _WorkflowSignature;
    }

    public void setWorkflowSignature(String value) {
        _WorkflowSignature = value;
        _Modified = true;
    }

    public boolean isLayoutXMLDirty() {
        return _LayoutXMLDirty;
    }

    public void setLayoutXMLDirty(boolean value) {
        _LayoutXMLDirty = value;
        _Modified = true;
    }

    public Vector<WcTaskTypeSpecification> getSpecifications() {
        return _Specifications;
    }

    public Vector<WcTaskTypeChecklistItem> getChecklist() {
        return _Checklist;
    }

    public Vector<WcTaskTypeStatus> getStatusList() {
        return _StatusList;
    }

    public Vector<String> getStatusIDList() {
        // A new Vector on each call, so changing the result leaves the stored list untouched; null
        // stays null.
        return _StatusIDList == null ? null : new Vector<>(_StatusIDList);
    }

    public void setStatusIDList(List<String> value) {
        _StatusIDList = value;
        _Modified = true;
    }


    /** Bits of Properties. */
    public static final int PROP_AUTO_UPDATE_PROJECT_ATTRS = 1;
    /**
     * Each mask is a distinct power of two, so masks can be combined with | and tested
     * independently with &.
     */
    public static final int PROP_ASSIGN_ROLES_BY_TASK_SPECS = 2;
    public static final int PROP_CHECKLIST_EDITABLE_BY_ASSIGNEE_ONLY = 4;
    public static final int PROP_AUTO_UPDATE_DOC_ATTRS = 8;

    /** Bits of documents_prefs. */
    public static final int DOC_SECTION_ENABLED = 1;
    /**
     * For example a documents_prefs value of 9 is 1 | 8: the section is enabled and the task
     * completes when all are approved.
     */
    public static final int DOC_REQUIRED_TO_COMPLETE = 2;
    public static final int DOC_ALL_APPROVED_REQUIRED_TO_COMPLETE = 4;
    public static final int DOC_COMPLETE_WHEN_ALL_APPROVED = 8;
    public static final int DOC_START_APPROVAL_ON_ATTACHED_DOC = 16;
    public static final int DOC_MULTI_UPLOAD_ENABLED = 32;

    /** Bit of discussions_prefs. */
    public static final int DISCUSSIONS_ENABLED = 1;

    protected byte[] _WorkflowXML = null;
    protected boolean _ModifiedWorkflowXML = false;
    protected byte[] _LayoutXML = null;
    protected boolean _ModifiedLayoutXML = false;
    protected byte[] _DocCreationConfigXML = null;
    protected boolean _ModifiedDocCreationConfigXML = false;
    protected byte[] _DocRenderingConfigXML = null;
    protected boolean _ModifiedDocRenderingConfigXML = false;

    public boolean isAutoUpdateProjectAttrs() {
        // A non-zero result after masking means the bit is set; with _Properties 6, 6 & 1 is 0, so
        // this is false.
        return (_Properties & PROP_AUTO_UPDATE_PROJECT_ATTRS) != 0;
    }

    public boolean isAssignRolesByTaskSpecs() {
        return (_Properties & PROP_ASSIGN_ROLES_BY_TASK_SPECS) != 0;
    }

    public boolean isChecklistEditableByAssigneeOnly() {
        return (_Properties & PROP_CHECKLIST_EDITABLE_BY_ASSIGNEE_ONLY) != 0;
    }

    public boolean isAutoUpdateDocAttrs() {
        return (_Properties & PROP_AUTO_UPDATE_DOC_ATTRS) != 0;
    }

    public boolean isDocSectionEnabled() {
        // With _DocumentPrefs 3, 3 & 1 is 1, so the section is enabled.
        return (_DocumentPrefs & DOC_SECTION_ENABLED) != 0;
    }

    public boolean isDocRequiredToComplete() {
        return (_DocumentPrefs & DOC_REQUIRED_TO_COMPLETE) != 0;
    }

    public boolean isAllApprovedRequiredToComplete() {
        return (_DocumentPrefs & DOC_ALL_APPROVED_REQUIRED_TO_COMPLETE) != 0;
    }

    public boolean isCompleteWhenAllApproved() {
        return (_DocumentPrefs & DOC_COMPLETE_WHEN_ALL_APPROVED) != 0;
    }

    public boolean isStartApprovalOnAttachedDoc() {
        return (_DocumentPrefs & DOC_START_APPROVAL_ON_ATTACHED_DOC) != 0;
    }

    public boolean isMultiUploadEnabled() {
        return (_DocumentPrefs & DOC_MULTI_UPLOAD_ENABLED) != 0;
    }

    public boolean isDiscussionsEnabled() {
        // With _DiscussionPrefs 2, 2 & 1 is 0, so discussions count as disabled even though the
        // value is non-zero.
        return (_DiscussionPrefs & DISCUSSIONS_ENABLED) != 0;
    }

    /** Any sign-off setting but 0 asks for the password on completion. */
    public boolean getPasswdRequiredOnCompletion() {
        return _UserSignoffOnCompletion != 0;
    }

    public void setPasswdRequiredOnCompletion(boolean required) {
        // Goes through setUserSignoffOnCompletion, so the object is marked modified; a stored
        // value such as 2 becomes 1 when set to true.
        setUserSignoffOnCompletion(required ? 1 : 0);
    }

    public boolean isUserSignoffOnCompletionNeeded() {
        // Same test as getPasswdRequiredOnCompletion: true for any non-zero sign-off value.
        return getPasswdRequiredOnCompletion();
    }

    public boolean hasDueDateAttributeLink() {
        // Depends only on whether IdGenerator.isIDFormat accepts the stored attribute ID.
        return IdGenerator.isIDFormat(_DueDateAttributeID);
    }

    public void setSpecifications(List<WcTaskTypeSpecification> specifications) {
        // The stored Vector may be the caller's own list, so later changes by either side are seen
        // by both.
        _Specifications = toVector(specifications);
        _Modified = true;
    }

    public void setChecklist(List<WcTaskTypeChecklistItem> checklist) {
        _Checklist = toVector(checklist);
        _Modified = true;
    }

    public void setStatusList(List<WcTaskTypeStatus> statusList) {
        _StatusList = toVector(statusList);
        _Modified = true;
    }

    @SuppressWarnings("unchecked")
    private static <E> Vector<E> toVector(List<E> list) {
        // Reached only for null or a Vector, so the unchecked cast holds; null comes back as null
        // and a Vector as the same object, while any other list is copied below.
        if (list == null || list instanceof Vector) {
            return (Vector<E>) list;
        }
        return new Vector<E>(list);
    }

    /** True when both types have the same layout and the same specifications in the same order. */
    public boolean specificationLayoutEquals(WcTaskType other) {
        // Arrays.equals treats two null layouts as equal and a null layout against a non-null one
        // as different; other must not be null, since its fields are read directly.
        if (!Arrays.equals(_LayoutXML, other._LayoutXML)) {
            return false;
        }
        // A null specification list compares as an empty one, so null against an empty Vector
        // counts as equal.
        List<WcTaskTypeSpecification> mine = _Specifications == null ? new Vector<WcTaskTypeSpecification>() : _Specifications;
        List<WcTaskTypeSpecification> theirs = other._Specifications == null ? new Vector<WcTaskTypeSpecification>() : other._Specifications;
        if (mine.size() != theirs.size()) {
            return false;
        }
        // Compared position by position on ID and required flag only: the same specifications in
        // another order give false, and other specification fields are ignored.
        for (int i = 0; i < mine.size(); i++) {
            WcTaskTypeSpecification a = mine.get(i);
            WcTaskTypeSpecification b = theirs.get(i);
            if (!Objects.equals(a.getSpecificationID(), b.getSpecificationID()) || a.isRequired() != b.isRequired()) {
                return false;
            }
        }
        return true;
    }

    public byte[] getWorkflowXML() {
        return _WorkflowXML;
    }

    public void setWorkflowXML(byte[] xml) {
        // The array is stored as given, not copied, and the matching flag records that the
        // workflow XML was set since the last successful update, even if the bytes are the same.
        _WorkflowXML = xml;
        _ModifiedWorkflowXML = true;
        _Modified = true;
    }

    public boolean isModifiedWorkflowXML() {
        return _ModifiedWorkflowXML;
    }

    public byte[] getLayoutXML() {
        return _LayoutXML;
    }

    public void setLayoutXML(byte[] xml) {
        // Setting the layout leaves _LayoutXMLDirty as it was.
        _LayoutXML = xml;
        _ModifiedLayoutXML = true;
        _Modified = true;
    }

    public boolean isModifiedLayoutXML() {
        return _ModifiedLayoutXML;
    }

    public byte[] getDocCreationConfigXML() {
        return _DocCreationConfigXML;
    }

    public void setDocCreationConfigXML(byte[] xml) {
        _DocCreationConfigXML = xml;
        _ModifiedDocCreationConfigXML = true;
        _Modified = true;
    }

    public boolean isModifiedDocCreationConfigXML() {
        return _ModifiedDocCreationConfigXML;
    }

    public byte[] getDocRenderingConfigXML() {
        return _DocRenderingConfigXML;
    }

    public void setDocRenderingConfigXML(byte[] xml) {
        _DocRenderingConfigXML = xml;
        _ModifiedDocRenderingConfigXML = true;
        _Modified = true;
    }

    public boolean isModifiedDocRenderingConfigXML() {
        return _ModifiedDocRenderingConfigXML;
    }

    @Override
    public void successfulUpdate() {
        // The four XML flags are cleared after the inherited reset, so each one counts again only
        // from its next set.
        super.successfulUpdate();
        _ModifiedWorkflowXML = false;
        _ModifiedLayoutXML = false;
        _ModifiedDocCreationConfigXML = false;
        _ModifiedDocRenderingConfigXML = false;
    }

    /**
     * True when other has the same own settings as this task type; its specifications, checklist,
     * statuses, workflow and creator are not compared. With compareIDs the object IDs must match
     * too.
     */
    public boolean equalsBasicSettings(WcTaskType other, boolean compareIDs) {
        // A null other gives false before any field is read.
        if (other == null) {
            return false;
        }
        // With compareIDs false, two task types with different IDs but the same settings compare
        // equal.
        if (compareIDs && !Objects.equals(getObjectID(), other.getObjectID())) {
            return false;
        }
        // Primitive fields are boxed by Objects.equals and compared by value, so a sign-off of 1
        // and one of 2 differ here although both require sign-off. Besides what the method comment
        // names, _DefDocAttrCatName, _IconURL, _WorkflowSignature, _LayoutXMLDirty and the layout
        // and document config XMLs are not compared either.
        return Objects.equals(_TaskTypeName, other._TaskTypeName)
                && Objects.equals(_Description, other._Description)
                && Objects.equals(_FinishIfCompleted, other._FinishIfCompleted)
                && Objects.equals(_ApproximateLengthOfTask, other._ApproximateLengthOfTask)
                && Objects.equals(_ApproximateTime, other._ApproximateTime)
                && Objects.equals(_Properties, other._Properties)
                && Objects.equals(_DefDocAttrCatID, other._DefDocAttrCatID)
                && Objects.equals(_DefDocFolderName, other._DefDocFolderName)
                && Objects.equals(_DocumentPrefs, other._DocumentPrefs)
                && Objects.equals(_DiscussionPrefs, other._DiscussionPrefs)
                && Objects.equals(_DiscussionContext, other._DiscussionContext)
                && Objects.equals(_ShowDocumentDiscussions, other._ShowDocumentDiscussions)
                && Objects.equals(_IconID, other._IconID)
                && Objects.equals(_RestrictAssignees, other._RestrictAssignees)
                && Objects.equals(_MainAssigneeID, other._MainAssigneeID)
                && Objects.equals(_CleanProjAttrsByEmptySpecs, other._CleanProjAttrsByEmptySpecs)
                && Objects.equals(_AutomaticallyDeleted, other._AutomaticallyDeleted)
                && Objects.equals(_NotifyCreator, other._NotifyCreator)
                && Objects.equals(_DeepValidationOfAttributes, other._DeepValidationOfAttributes)
                && Objects.equals(_DueDateAttributeID, other._DueDateAttributeID)
                && Objects.equals(_DueDateOffset, other._DueDateOffset)
                && Objects.equals(_DueDateEditable, other._DueDateEditable)
                && Objects.equals(_UserSignoffOnCompletion, other._UserSignoffOnCompletion)
                && Objects.equals(_DashboardID, other._DashboardID)
                && Objects.equals(_CreationDashboardID, other._CreationDashboardID)
                && Objects.equals(_ExecutionDashboardID, other._ExecutionDashboardID)
                && Objects.equals(_ExecutionDashboardOpensViewer, other._ExecutionDashboardOpensViewer)
                && Objects.equals(_IsWorkflow, other._IsWorkflow);
    }
}
