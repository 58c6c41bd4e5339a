package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;

/**
 * A checklist item of a project task with the task type item it checks and the user who checked it.
 */
public class ProjectWcTaskChecklistView extends ProjectWcTaskChecklistItem {

    protected WcTaskTypeChecklistItem _ChecklistItem = new WcTaskTypeChecklistItem();
    protected User _CheckUser = null;

    @Override
    public void clear() {
        super.clear();
        _ChecklistItem = new WcTaskTypeChecklistItem();
        _CheckUser = null;
    }

    public WcTaskTypeChecklistItem getChecklistItem() {
        return _ChecklistItem;
    }

    public void setChecklistItem(WcTaskTypeChecklistItem value) {
        _ChecklistItem = value;
        _Modified = true;
    }

    public User getCheckUser() {
        return _CheckUser;
    }

    public void setCheckUser(User value) {
        _CheckUser = value;
        _Modified = true;
    }

}
