/*
 * Holds a project manager given as a user, a group or a bare name. isGroup records which setter
 * ran last, and getName and getId read from the matching source.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;

class ProjectManager {
    private User user = null;
    private Group group = null;
    private String name = "";
    /**
     * null means name-only or nothing set yet, false means user and true means group; the other
     * fields are not cleared when it changes.
     */
    private Boolean isGroup = null;

    void setUser(User user) {
        this.user = user;
        this.setIsGroup(false);
    }
    
    void setGroup(Group group) {
        this.group = group;
        this.setIsGroup(true);
    }
    
    void setName(String name) {
        this.name = name;
        this.setIsGroup(null);
    }
    
    private void setIsGroup(Boolean isGroup) {
        this.isGroup = isGroup;
    }
    
    String getName() {
        if (this.isGroup == null) {
            return this.name;
        }
        else if (this.isGroup) {
            return this.group.getName();
        }
        else {
            return this.user.getName();
        }
    }

    /**
     * Returns null for a name-only manager because only users and groups carry an object ID;
     * before any setter has run, getName yields the empty string.
     */
    String getId() {
        if (this.isGroup == null) {
            return null;
        }
        else if (this.isGroup) {
            return this.group.getObjectID();
        }
        else {
            return this.user.getObjectID();
        }
    }
    
    Boolean isGroup() {
        return this.isGroup;
    }
}
