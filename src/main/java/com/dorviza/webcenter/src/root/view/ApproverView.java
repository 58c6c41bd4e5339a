package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Approver;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

//presents approver information together with the user or group
//that the approver refers to.
public class ApproverView implements Serializable {
    /**
     * Empty placeholders rather than null, so clear() and the getters need no null checks until a
     * setter stores null.
     */
    protected User _user = new User();
    protected Group _group = new Group();

    protected Approver _object = new Approver();

    public ApproverView() {}

    /**
     * Clears the held instances in place, so objects passed in through the setters are cleared for
     * their callers too.
     */
    public void clear() {
        _object.clear();

        _user.clear();
        _group.clear();
    }

    public short getApproverType() {
        return _object.getApproverType();
    }

    /**
     * User and group are stored independently. Nothing ties them to the approver type.
     */
    public void setApprover(User approver) {
        _user = approver;
    }

    public void setApprover(Group approver) {
        _group = approver;
    }

    public User getApproverUser() {
        // A user with a null or empty object ID counts as unset and reads as null.
        if ((_user.getObjectID() == null) || (_user.getObjectID().length() == 0)) {
            return null;
        }

        return _user;
    }

    public Group getApproverGroup() {
        if ((_group.getObjectID() == null) || (_group.getObjectID().length() == 0)) {
            return null;
        }

        return _group;
    }

    // set the internal object that represents an approver within a
    // particular project - will need to set the internal approver itself
    // to get the information about either the user or the group
    public void setApproverObject(Approver object) {
        _object = object;
    }

    public Approver getApproverObject() {
        return _object;
    }
}
