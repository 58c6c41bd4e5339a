/*
 * Groups a task thread with its author and most recent message, and forwards project id, task id,
 * loaded state and the update notice to the thread it holds.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectWcTaskThread;
import com.dorviza.webcenter.src.root.User;

/**
 * A project task thread with its author and last message.
 */
public class ProjectWcTaskThreadView implements java.io.Serializable {

    protected ProjectWcTaskThread _Thread = new ProjectWcTaskThread();
    protected User _Author = new User();
    /**
     * Null until set, unlike the thread and author, which start as empty objects.
     */
    protected ProjectWcTaskThreadMessageView _LastMessage = null;

    public ProjectWcTaskThread getThread() {
        return _Thread;
    }

    public void setThread(ProjectWcTaskThread value) {
        _Thread = value;
    }

    public User getAuthor() {
        return _Author;
    }

    public void setAuthor(User value) {
        _Author = value;
    }

    public ProjectWcTaskThreadMessageView getLastMessage() {
        return _LastMessage;
    }

    public void setLastMessage(ProjectWcTaskThreadMessageView value) {
        _LastMessage = value;
    }


    /**
     * These four methods act on whatever _Thread holds now, so after setThread they use the new
     * thread, and after setThread(null) they throw a NullPointerException.
     */
    public String getProjectID() {
        return _Thread.getProjectID();
    }

    public String getWcTaskID() {
        return _Thread.getWcTaskID();
    }

    public boolean isLoaded() {
        return _Thread.isLoaded();
    }

    public void successfulUpdate() {
        _Thread.successfulUpdate();
    }
}
