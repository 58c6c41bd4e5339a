/*
 * Bundles a task type status link with its status and task type, each starting as a new empty
 * object. Replacing any of the three through its setter raises the inherited _Modified flag. The
 * icon and display-order methods pass straight to the held status and leave that flag as it is.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;

/**
 * A status of a task type: the link, the status and the type.
 */
public class WcTaskTypeStatusView extends BaseObject implements java.io.Serializable {

    protected WcTaskTypeStatus _TypeStatus = new WcTaskTypeStatus();
    protected WcStatus _Status = new WcStatus();
    protected WcTaskType _Type = new WcTaskType();

    public WcTaskTypeStatus getTypeStatus() {
        return _TypeStatus;
    }

    public void setTypeStatus(WcTaskTypeStatus value) {
        _TypeStatus = value;
        // Only swapping the whole object sets the flag; edits made through the status below do
        // not.
        _Modified = true;
    }

    public WcStatus getStatus() {
        return _Status;
    }

    public void setStatus(WcStatus value) {
        _Status = value;
        _Modified = true;
    }

    public WcTaskType getType() {
        return _Type;
    }

    public void setType(WcTaskType value) {
        _Type = value;
        _Modified = true;
    }


    /**
     * Returns the same object as getTypeStatus.
     */
    public WcTaskTypeStatus getWcTaskTypeStatus() {
        return _TypeStatus;
    }

    public String getStatusName() {
        return _Status.getStatusName();
    }

    public String getIconName() {
        return _Status.getIconName();
    }

    public void setIconName(String iconName) {
        // Acts on whichever WcStatus was last set, so another holder of that same object sees the
        // change.
        _Status.setIconName(iconName);
    }

    public void resetIcon() {
        _Status.resetIcon();
    }

    public void setDisplayOrder(int displayOrder) {
        _Status.setDisplayOrder(displayOrder);
    }
}
