package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectThreadMessage;
import com.dorviza.webcenter.src.root.User;

/**
 * A message of a project discussion thread with its author, as the message list shows it.
 */
public class ProjectThreadMessageView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private ProjectThreadMessage _message = new ProjectThreadMessage();
    private User _author = new User();

    public ProjectThreadMessage getMessage() {
        return _message;
    }

    public User getAuthor() {
        return _author;
    }
}
