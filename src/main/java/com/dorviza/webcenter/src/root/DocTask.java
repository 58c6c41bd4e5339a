/*
 * Holds one document processing task: its document version, a status ID string, view type, start
 * and finish timestamps, message, log file, several payload fields and a retry state. Most setters
 * ignore null or unchanged input and set the inherited _Modified flag on a real change; the
 * 800-character payload setters throw instead of storing oversized values. compareTo gives
 * field-by-field equality, and the task predicates and resetFieldsToOngoingTask read and write the
 * status ID as fixed strings.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.TimestampUtility;

import java.sql.Timestamp;
import java.util.Objects;

public class DocTask extends BaseObject implements java.io.Serializable {
    // Generic View task types
    public static final int VIEW_TYPE_PYRAMID = 0;
    public static final int VIEW_TYPE_ESVG = 1;
    
    // View task type for CHILI
    public static final int VIEW_TYPE_CHILI = 2;
    
    /**
     * fromInt matches a number against each constant's ordinal, so declaration order defines the
     * mapping, and reordering would change how a number obtained earlier is read.
     */
    public static enum RetryState {
        NONE,
        RETRY,
        WAITING,
        REGENERATE,
        WAITING_LOW_PRIORITY,
        PENDING_REGENERATE;
        
        /**
         * Checks the ordinals one at a time with NONE as the fallback: 0 and any unknown value
         * such as -1 or 9 give NONE, while 2 gives WAITING.
         */
        public static RetryState fromInt(int value) {
            if (value == RETRY.ordinal()) {
                return RETRY;
            }
            else if (value == WAITING.ordinal()) {
                return WAITING;
            }
            else if (value == REGENERATE.ordinal()) {
                return REGENERATE;
            }
            else if (value == WAITING_LOW_PRIORITY.ordinal()) {
                return WAITING_LOW_PRIORITY;
            }
            else if (value == PENDING_REGENERATE.ordinal()) {
                return PENDING_REGENERATE;
            }
            else {
                return NONE;
            }
        }
    }

    protected String _DocVersionID = "";
    protected String _StatusID = "";
    /**
     * Expected to be one of the VIEW_TYPE_ constants, but setViewType does not check the range.
     */
    protected int _ViewType = DocTask.VIEW_TYPE_PYRAMID;
    
    protected Timestamp _StartedDate = null;
    protected Timestamp _FinishedDate = null;
    protected String _Message = "";
    protected String _LogFile = "";
    protected int _annotation = 0;
    /**
     * Null by default; setCloudData limits it to 800 characters.
     */
    private String _cloudData = null;
    protected RetryState _retryState = RetryState.NONE;
    private String _inDesignData = null;
    private String _regenRequestId = null;

    public void clear() {
        _DocVersionID = "";
        _StatusID = "";
        _ViewType = DocTask.VIEW_TYPE_PYRAMID;
        _StartedDate = null;
        _FinishedDate = null;
        _Message = "";
        _LogFile = "";
        _annotation = 0;
        _cloudData = null;
        _retryState = RetryState.NONE;
        _inDesignData = null;
        _regenRequestId = null;
    }
    
    /**
     * Ignores the object it is called on and returns a new task built from the argument. Fields
     * are assigned directly instead of through the setters, so their size checks and modified
     * marking do not run; the retry state goes through setRetryState.
     */
    public DocTask clone(DocTask task) {
        DocTask clonedTask = new DocTask();
        clonedTask.setObjectID(task.getObjectID());
        clonedTask.setLoaded(task.isLoaded());
        clonedTask.setDeleted(task.isDeleted());
        clonedTask.setModTimeStamp(task.getModTimeStamp());
        clonedTask._StartedDate = task.getStartedDate();
        clonedTask._FinishedDate = task.getFinishedDate();
        clonedTask._DocVersionID = task.getDocVersionID();
        clonedTask._StatusID = task.getStatusID();
        clonedTask._ViewType = task.getViewType();
        clonedTask._Message = task.getMessage();
        clonedTask._LogFile = task.getLogFile();
        clonedTask._annotation = task.getAnnotation();
        clonedTask._cloudData = task.getCloudData();
        clonedTask.setRetryState(task.getRetryState());
        clonedTask._inDesignData = task.getInDesignData();
        clonedTask._regenRequestId = task.getRegenRequestId();
        return clonedTask;
    }

    /**
     * Returns equality, not an ordering. It stops at the first mismatch: base fields, version ID,
     * status ID, message (null-safe, since resetFieldsToOngoingTask can set it to null), view
     * type, then both timestamps. Log file, annotation, retry state and the payload fields are not
     * compared.
     */
    public boolean compareTo(DocTask task) {
        boolean retval = false;
        retval = super.compareTo(task);
        if (retval) {
            retval = (0 == _DocVersionID.compareTo(task.getDocVersionID()));
        }
        if (retval) {
            retval = (0 == _StatusID.compareTo(task.getStatusID()));
        }
        if (retval) {
            retval = Objects.equals(_Message, task.getMessage());
        }
        if (retval) {
            retval = (_ViewType == task.getViewType());
        }

        boolean equalTimestamp = false;
        // Two null timestamps are equal and exactly one null is unequal; two values go to
        // TimestampUtility.compareTo, whose boolean result is used as equality.
        if (retval) {
            if ( (null == _StartedDate && null != task.getStartedDate())
            ||   (null != _StartedDate && null == task.getStartedDate()) ) {
                equalTimestamp = false;
            }
            else if (null != _StartedDate && null != task.getStartedDate()) {
                equalTimestamp = TimestampUtility.compareTo(_StartedDate, task.getStartedDate());
            }
            else {
                equalTimestamp = true;
            }
        }

        // Finish dates are checked only if the start dates matched; otherwise equalTimestamp is
        // already false.
        if (retval && equalTimestamp) {
            if ( (null == _FinishedDate && null != task.getFinishedDate())
            ||   (null != _FinishedDate && null == task.getFinishedDate()) ) {
                equalTimestamp = false;
            }
            else if (null != _FinishedDate && null != task.getFinishedDate()) {
                equalTimestamp = TimestampUtility.compareTo(_FinishedDate, task.getFinishedDate());
            }
            else {
                equalTimestamp = true;
            }
        }

        return (retval && equalTimestamp);
    }

    /**
     * Assigns fields directly, so this reset does not set _Modified. Message and log file become
     * null, which their setters would refuse, and the start date is kept. The status becomes the
     * ID that taskWaiting tests for.
     */
    public void resetFieldsToOngoingTask() {
        this._FinishedDate = null;
        // waiting status
        this._StatusID = "00001_0000000002";
        this._Message = null;
        this._LogFile = null;
    }

    /**
     * All three predicates match exact strings, so any other status ID, including an empty one,
     * makes them all false.
     */
    public boolean taskSuccessOrWarning () {
		return _StatusID.equals("00001_0000000003") ||
			_StatusID.equals("00001_0000000004");
	}

	public boolean taskWaiting () {
		return _StatusID.equals("00001_0000000002");
	}

	public boolean taskFailed () {
		return _StatusID.equals("00001_0000000005");
	}

    public String getDocVersionID() {
        return _DocVersionID;
    }

    public void setDocVersionID(String docVersionID) {
        if (null == docVersionID) return;

        if (0 != docVersionID.compareTo(_DocVersionID) ) {
            _DocVersionID = docVersionID;
            _Modified = true;
        }
    }

    public Timestamp getFinishedDate() {
        return _FinishedDate;
    }

    /**
     * The string must be in the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...], or
     * Timestamp.valueOf throws IllegalArgumentException. Null is ignored, and _Modified is set
     * only when TimestampUtility.compareTo finds the parsed value differs from the current one.
     */
    public void setFinishedDate(String finishedDate) {
        if (null == finishedDate) return;

        Timestamp ts = Timestamp.valueOf(finishedDate);
        if (null != _FinishedDate) {
            boolean equalTimestamp = TimestampUtility.compareTo(_FinishedDate, ts);
            if (!equalTimestamp) {
                _FinishedDate = ts;
                _Modified = true;
            }
        }
        else {
            _FinishedDate = ts;
            _Modified = true;
        }

    }
    
    /**
     * This overload accepts null, which clears the date, and always marks modified, even for the
     * same value.
     */
    public void setFinishedDate(Timestamp finishedDate) {
        _FinishedDate = finishedDate;
        _Modified = true;
    }

    public String getMessage() {
        return _Message;
    }

    public void setMessage(String message) {
        if (null == message) return;

        if (!message.equals(_Message) ) {
            _Message = message;
            _Modified = true;
        }
    }

    public Timestamp getStartedDate() {
        return _StartedDate;
    }

    /**
     * Same parsing and change rules as the string form of setFinishedDate.
     */
    public void setStartedDate(String startedDate) {
        if (null == startedDate) return;

        Timestamp ts = Timestamp.valueOf(startedDate);
        if (null != _StartedDate) {
            boolean equalTimestamp = TimestampUtility.compareTo(_StartedDate, ts);
            if (!equalTimestamp) {
                _StartedDate = ts;
                _Modified = true;
            }
        }
        else {
            _StartedDate = ts;
            _Modified = true;
        }

    }
    
    public void setStartedDate(Timestamp startedDate) {
        _StartedDate = startedDate;
        _Modified = true;
    }

    public String getStatusID() {
        return _StatusID;
    }

    public void setStatusID(String statusID) {
        if (null == statusID) return;

        if (0 != statusID.compareTo(_StatusID) ) {
            _StatusID = statusID;
            _Modified = true;
        }
    }

    public int getViewType() {
        return _ViewType;
    }

    public void setViewType(int viewType) {
        _ViewType = viewType;
        _Modified = true;
    }
    
    public boolean isChiliViewTask() {
        return (_ViewType == DocTask.VIEW_TYPE_CHILI);
    }
    
    public int getAnnotation() {
        return _annotation;
    }
    
    public void setAnnotation(int value) {
        _annotation = value;
        _Modified = true;
    }

    public String getLogFile() {
        return _LogFile;
    }

    public void setLogFile(String logFile) {
        if (null == logFile) return;

        if (!logFile.equals(_LogFile) ) {
            _LogFile = logFile;
            _Modified = true;
        }
    }
    
    public String getCloudData() {
        return _cloudData;
    }
    
    /**
     * Equality is checked before size, so setting an oversized value equal to the current one
     * returns quietly. A different non-null value longer than 800 characters throws, and the whole
     * value goes into the message; null clears the field.
     */
    public void setCloudData(String cloudData) {
        if (!Objects.equals(_cloudData, cloudData)) {
            // 800 is the field size limit
        	if (cloudData != null && cloudData.length() > 800) {
                throw new IllegalArgumentException("Cloud data value exceeds field size limit:  " + cloudData);
            } else {
                _cloudData = cloudData;
                _Modified = true;
            }
        }
    }
    
    public RetryState getRetryState() {
        return _retryState;
    }
    
    /**
     * Does not set _Modified, so changing only the retry state leaves the task looking unchanged.
     */
    public void setRetryState(RetryState retryState) {
        _retryState = retryState;
    }
    
    public String getInDesignData() {
        return _inDesignData;
    }
    
    public void setInDesignData(String inDesignData) {
        if (!Objects.equals(_inDesignData, inDesignData)) {
            // Same rules as setCloudData, including the 800-character limit checked only on a
            // changed value.
            if (inDesignData != null && inDesignData.length() > 800) {
                throw new IllegalArgumentException("InDesign data value exceeds field size limit:  " + inDesignData);
            }
            else {
                _inDesignData = inDesignData;
                _Modified = true;
            }
        }
    }

    public String getRegenRequestId() {
        return _regenRequestId;
    }

    /**
     * No length check here; null is allowed and counts as a change when a value was set.
     */
    public void setRegenRequestId(String regenRequestId) {
        if (!Objects.equals(_regenRequestId, regenRequestId)) {
            _regenRequestId = regenRequestId;
            _Modified = true;
        }
    }
}
