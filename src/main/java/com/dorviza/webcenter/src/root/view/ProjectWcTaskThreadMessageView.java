/*
 * Extends a task thread message with its author user, which clear resets to a fresh empty User and
 * setAuthor stores.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectWcTaskThreadMessage;
import com.dorviza.webcenter.src.root.User;

/**
 * A project task thread message with its author.
 */
public class ProjectWcTaskThreadMessageView extends ProjectWcTaskThreadMessage {

    protected User _Author = new User();

    @Override
    public void clear() {
        super.clear();
        _Author = new User();
    }

    public User getAuthor() {
        return _Author;
    }

    public void setAuthor(User value) {
        _Author = value;
        // Marks the message as changed through the inherited _Modified flag.
        _Modified = true;
    }

}
