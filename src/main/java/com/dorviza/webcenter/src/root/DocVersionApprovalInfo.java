/*
 * Holds one approval stage row of a document version, with a getter and setter for each field.
 * Every setter also sets the inherited _Modified flag, so the base object records that it has
 * changes. DocVersionApprovalInfoMgr.startNextStage builds a new stage in order: it calls
 * initializeDocVersionApprovalInfo to copy the project, version and stage-definition values, then
 * sets the state, cycle state, started date, due date, starter and workflow task before saving.
 * clone copies a whole stage. Two derived reads report whether a workflow task is linked and
 * return the due date cut to whole seconds.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import java.sql.Timestamp;

/**
 * One approval stage of a document version (docVersion_approval_info).
 */
public class DocVersionApprovalInfo extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * The manager sets this to 1 when a stage starts and to 0 in stopStage; its readers also test
     * for 3, and getUsedDocVersions tests for 2.
     */
    protected short _ApprovalCycleState = 0;
    /**
     * Stays null until it is set; startNextStage stores new Timestamp(0) when getDueDate returns
     * no date.
     */
    protected Timestamp _ApprovalDueDate = null;
    protected String _ApprovalState = "";
    protected String _AuthorID = "";
    protected boolean _CondApprovalAllowed = false;
    /**
     * Read and written through getIsCurrentStage and setIsCurrentStage.
     */
    protected boolean _CurrentStage = false;
    protected String _DocID = "";
    protected String _DocVersionID = "";
    /**
     * Copied from the stage definition. When it is in ID format, the manager's getDueDate takes
     * the due date from this project attribute plus _DueDateOffset instead of from the rule.
     */
    protected String _DueDateAttributeID = "";
    protected long _DueDateOffset = 0;
    protected short _NewVersionPinStatus = 0;
    /**
     * changeDocVersionDueDate resets this flag to false and _OverdueNotificationSentAt to null
     * whenever it writes a new due date.
     */
    protected boolean _OverdueNotificationSent = false;
    protected Timestamp _OverdueNotificationSentAt = null;
    protected String _ProjectID = "";
    protected String _StageCopiedFrom = "";
    /**
     * getLastStage picks the stage with the highest value here. startNextStage then starts the
     * stage at this counter plus one, or at the same counter again when the last stage has cycle
     * state 0.
     */
    protected short _StageCounter = 0;
    protected String _StageID = "";
    protected String _StageName = "";
    protected Timestamp _StartedDate = null;
    protected String _StartedUserID = "";
    protected String _StarterDelegateID = "";
    protected short _VersionCounter = 0;
    /**
     * startNextStage sets this only when the given task id has ID format; otherwise it keeps its
     * empty default.
     */
    protected String _WorkflowTaskID = "";

    public short getApprovalCycleState() {
        return _ApprovalCycleState;
    }
    public void setApprovalCycleState(short value) {
        _ApprovalCycleState = value;
        _Modified = true;
    }
    public Timestamp getApprovalDueDate() {
        return _ApprovalDueDate;
    }
    public void setApprovalDueDate(Timestamp value) {
        _ApprovalDueDate = value;
        _Modified = true;
    }
    public String getApprovalState() {
        return _ApprovalState;
    }
    public void setApprovalState(String value) {
        _ApprovalState = value;
        _Modified = true;
    }
    public String getAuthorID() {
        return _AuthorID;
    }
    public void setAuthorID(String value) {
        _AuthorID = value;
        _Modified = true;
    }
    public boolean getCondApprovalAllowed() {
        return _CondApprovalAllowed;
    }
    public void setCondApprovalAllowed(boolean value) {
        _CondApprovalAllowed = value;
        _Modified = true;
    }
    public boolean getIsCurrentStage() {
        return _CurrentStage;
    }
    public void setIsCurrentStage(boolean value) {
        _CurrentStage = value;
        _Modified = true;
    }
    public String getDocID() {
        return _DocID;
    }
    public void setDocID(String value) {
        _DocID = value;
        _Modified = true;
    }
    public String getDocVersionID() {
        return _DocVersionID;
    }
    public void setDocVersionID(String value) {
        _DocVersionID = value;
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
    public short getNewVersionPinStatus() {
        return _NewVersionPinStatus;
    }
    public void setNewVersionPinStatus(short value) {
        _NewVersionPinStatus = value;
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
    public String getProjectID() {
        return _ProjectID;
    }
    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }
    public String getStageCopiedFrom() {
        return _StageCopiedFrom;
    }
    public void setStageCopiedFrom(String value) {
        _StageCopiedFrom = value;
        _Modified = true;
    }
    public short getStageCounter() {
        return _StageCounter;
    }
    public void setStageCounter(short value) {
        _StageCounter = value;
        _Modified = true;
    }
    public String getStageID() {
        return _StageID;
    }
    public void setStageID(String value) {
        _StageID = value;
        _Modified = true;
    }
    public String getStageName() {
        return _StageName;
    }
    public void setStageName(String value) {
        _StageName = value;
        _Modified = true;
    }
    public Timestamp getStartedDate() {
        return _StartedDate;
    }
    public void setStartedDate(Timestamp value) {
        _StartedDate = value;
        _Modified = true;
    }
    public String getStartedUserID() {
        return _StartedUserID;
    }
    public void setStartedUserID(String value) {
        _StartedUserID = value;
        _Modified = true;
    }
    public String getStarterDelegateID() {
        return _StarterDelegateID;
    }
    public void setStarterDelegateID(String value) {
        _StarterDelegateID = value;
        _Modified = true;
    }
    public short getVersionCounter() {
        return _VersionCounter;
    }
    public void setVersionCounter(short value) {
        _VersionCounter = value;
        _Modified = true;
    }
    public String getWorkflowTaskID() {
        return _WorkflowTaskID;
    }
    public void setWorkflowTaskID(String value) {
        _WorkflowTaskID = value;
        _Modified = true;
    }

    /** A stage is managed by a workflow when a workflow task is linked to it. */
    public boolean isWorkflowManaged() {
        // The result depends on this field alone, so an unrelated workflow state never makes a
        // stage count as workflow-managed.
        return StringUtils.checkForValue(_WorkflowTaskID);
    }

    /** The due date without its milliseconds, or null. */
    public Timestamp getNormalizedApprovalDueDate() {
        // Integer division drops the milliseconds. For example, 1234567 ms becomes 1234 and then
        // 1234000. Before the epoch, the division rounds toward zero, so -1500 becomes -1000. A
        // new Timestamp is returned, and the stored field is left unchanged.
        return _ApprovalDueDate == null ? null : new Timestamp(_ApprovalDueDate.getTime() / 1000 * 1000);
    }

    /**
     * The project, version and stage fields of a new stage of docVersion.
     */
    public void initializeDocVersionApprovalInfo(String projectID, DocVersion docVersion, ComplexApprovalStage stage) {
        // Every value goes through its setter, so the object ends up marked modified. The state,
        // cycle state, dates, starter and workflow task are not set here.
        setProjectID(projectID);
        setDocVersionID(docVersion.getObjectID());
        setDocID(docVersion.getDocumentID());
        setAuthorID(docVersion.getAuthorID());
        // The version's counter is stored with the stage, so stages of different versions of one
        // document can be told apart.
        setVersionCounter(docVersion.getVersionCounter());
        setStageID(stage.getObjectID());
        setStageName(stage.name());
        // stage.counter() is narrowed to short, so a counter above 32767 wraps to a negative
        // value.
        setStageCounter((short) stage.counter());
        setCondApprovalAllowed(stage.isCondApprovalAllowed());
        // The due-date attribute and offset are kept on the stage so that getDueDate can work out
        // the date from them later.
        setDueDateAttributeID(stage.getDueDateAttributeID());
        setDueDateOffset(stage.getDueDateOffset());
    }

    /**
     * Takes every value of source, its base fields included.
     */
    public void clone(DocVersionApprovalInfo source) {
        // copy brings over the base fields first. The assignments below write the fields directly
        // instead of through the setters, so they do not set _Modified themselves.
        copy(source);
        _ApprovalCycleState = source._ApprovalCycleState;
        // Assignment shares the Timestamp objects with source, so a later setTime on one of them
        // changes both stages.
        _ApprovalDueDate = source._ApprovalDueDate;
        _ApprovalState = source._ApprovalState;
        _AuthorID = source._AuthorID;
        _CondApprovalAllowed = source._CondApprovalAllowed;
        _CurrentStage = source._CurrentStage;
        _DocID = source._DocID;
        _DocVersionID = source._DocVersionID;
        _DueDateAttributeID = source._DueDateAttributeID;
        _DueDateOffset = source._DueDateOffset;
        _NewVersionPinStatus = source._NewVersionPinStatus;
        _OverdueNotificationSent = source._OverdueNotificationSent;
        _OverdueNotificationSentAt = source._OverdueNotificationSentAt;
        _ProjectID = source._ProjectID;
        _StageCopiedFrom = source._StageCopiedFrom;
        _StageCounter = source._StageCounter;
        _StageID = source._StageID;
        _StageName = source._StageName;
        _StartedDate = source._StartedDate;
        _StartedUserID = source._StartedUserID;
        _StarterDelegateID = source._StarterDelegateID;
        _VersionCounter = source._VersionCounter;
        _WorkflowTaskID = source._WorkflowTaskID;
    }
}
