package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocThread;
import com.dorviza.webcenter.src.root.DocThreadMessage;
import com.dorviza.webcenter.src.root.User;

/**
 * A discussion thread of a document as the thread list shows it: the thread, its author, and its
 * latest message with that message's author (none when the thread has no message).
 */
public class DocThreadView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private DocThread _thread = new DocThread();
    private User _author = new User();
    private DocThreadMessage _lastMessage = null;
    private User _lastMessageAuthor = null;

    public DocThread getThread() {
        return _thread;
    }

    public User getAuthor() {
        return _author;
    }

    public DocThreadMessage getLastMessage() {
        return _lastMessage;
    }

    public void setLastMessage(DocThreadMessage message, User author) {
        _lastMessage = message;
        _lastMessageAuthor = author;
    }

    public User getLastMessageAuthor() {
        return _lastMessageAuthor;
    }
}
