package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * What the task scheduler keeps of a task in its start queue: ID, status, start option and start
 * time (due date minus lead time), and its scheduling state. Sched status 0 is queued, 1 has the
 * start timer and 3 is a failed start; a task whose start failed more than MAX_FAILED_STARTS
 * times in a row counts as broken.
 */
public class ProjectWcTaskStub implements Serializable {

    public static final int MAX_FAILED_STARTS = 3;

    protected String _TaskID;
    protected String _StatusID;
    protected short _StartOption;
    protected long _StartTime;
    protected int _SchedStatus = 0;
    protected int _FailedStarts = 0;

    public ProjectWcTaskStub(ProjectWcTask task) {
        _TaskID = task.getObjectID();
        _StatusID = task.getStatusID();
        _StartOption = task.getStartTaskOption();
        long dueDate = task.getDueDate() == null ? 0 : task.getDueDate().getTime();
        _StartTime = dueDate - task.getLeadTime();
    }

    public String getTaskID() {
        return _TaskID;
    }

    public String getObjectID() {
        return _TaskID;
    }

    public String getStatusID() {
        return _StatusID;
    }

    public boolean hasStatus(String statusID) {
        return statusID.equalsIgnoreCase(_StatusID);
    }

    public short getStartOption() {
        return _StartOption;
    }

    public long getStartTime() {
        return _StartTime;
    }

    /** A task started when its predecessors complete waits for them, not for a time. */
    public boolean isWaiting() {
        return _StartOption == 2;
    }

    public int getSchedStatus() {
        return _SchedStatus;
    }

    public void setSchedStatus(int schedStatus) {
        if (schedStatus == 3) {
            _FailedStarts++;
        }
        _SchedStatus = schedStatus;
    }

    public void resetSchedStatus() {
        _SchedStatus = 0;
    }

    public boolean isTaskBroken() {
        return _FailedStarts > MAX_FAILED_STARTS;
    }

    /** Stubs are equal when they describe the same task in the same state. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ProjectWcTaskStub)) {
            return false;
        }
        ProjectWcTaskStub stub = (ProjectWcTaskStub) other;
        return Objects.equals(_TaskID, stub._TaskID) && Objects.equals(_StatusID, stub._StatusID)
                && _StartOption == stub._StartOption && _StartTime == stub._StartTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_TaskID, _StatusID, _StartOption, _StartTime);
    }
}
