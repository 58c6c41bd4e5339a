package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocThreadMessage;
import com.dorviza.webcenter.src.root.User;

/**
 * A message of a document discussion thread with its author, as the message list shows it.
 */
public class DocThreadMessageView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private DocThreadMessage _message = new DocThreadMessage();
    private User _author = new User();

    public DocThreadMessage getMessage() {
        return _message;
    }

    public User getAuthor() {
        return _author;
    }
}
