/*
 * Records changes to a task status (WcStatus). A name change is written as a generic field change
 * with the old and new names, while an icon change only notes that the icon changed. The entry is
 * named after the new status.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.TaskStatusComparator;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.WcStatus;

import java.util.Optional;

public class TaskStatusHistoryComparison extends HistoryComparison<WcStatus> implements TaskStatusComparator {

    public TaskStatusHistoryComparison(WcStatus oldValue, WcStatus newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    public void handleNameDifference(WcStatus oldStatus, WcStatus newStatus) {
        hsb.addNewLineWithDash()
            .append(
                HistoryUtil.getGenericFieldChangeString("The Name", oldStatus::getStatusName, newStatus::getStatusName));
    }

    public void handleIconDifference(WcStatus oldValue, WcStatus newValue) {
        hsb.addNewLineWithDash().append("The Icon was changed");
    }

    @Override
    protected Optional<String> getName() {
        // Read from newValue, so a renamed status is listed under its new name.
        return Optional.of(newValue.getStatusName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

}
