package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectThread;
import com.dorviza.webcenter.src.root.ProjectThreadMessage;
import com.dorviza.webcenter.src.root.User;

/**
 * A discussion thread of a project as the thread list shows it: the thread, its author, and its
 * latest message with that message's author (none when the thread has no message).
 */
public class ProjectThreadView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private ProjectThread _thread = new ProjectThread();
    private User _author = new User();
    private ProjectThreadMessage _lastMessage = null;
    private User _lastMessageAuthor = null;

    public ProjectThread getThread() {
        return _thread;
    }

    public User getAuthor() {
        return _author;
    }

    public ProjectThreadMessage getLastMessage() {
        return _lastMessage;
    }

    public void setLastMessage(ProjectThreadMessage message, User author) {
        _lastMessage = message;
        _lastMessageAuthor = author;
    }

    public User getLastMessageAuthor() {
        return _lastMessageAuthor;
    }
}
