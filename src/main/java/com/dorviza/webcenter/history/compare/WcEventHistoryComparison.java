/*
 * Turns the differences between two versions of an event into history text. appendChanges runs the
 * inherited comparison and writes a dashed header plus the collected text only when something
 * changed. The three handler methods are callbacks from the event comparator interface, and each
 * one adds one arrow-prefixed line to the inherited hsb builder. The header names the event by its
 * object ID, and getName supplies no name.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.WcEventComparator;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.history.util.NotificationSettingsHumanReadableUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.WcEvent;

import java.util.Optional;

public class WcEventHistoryComparison extends HistoryComparison<WcEvent> implements WcEventComparator<WcEvent> {
    public WcEventHistoryComparison(WcEvent oldValue, WcEvent newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    /**
     * compare() runs before hasChanges() and before hsb is read. When no change is found, target
     * gets nothing at all, not even the event header.
     */
    public void appendChanges(HistoryStringBuilder target) {
        compare();
        if (hasChanges()) {
            // The header label comes from the new value's object ID, so newValue must be non-null
            // here.
            target.addNewLineWithDash().append(WcEvent.getEventName(this.newValue.getObjectID())).append(":");
            target.append(hsb.toString());
        }
    }

    @Override
    public void handleNotifyAtDifference(WcEvent oldEvent, WcEvent newEvent) {
        // The recipient lists are built inside suppliers, and the extra true argument is passed to
        // HistoryUtil as it stands.
        hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("Notification recipients",
                () -> NotificationSettingsHumanReadableUtil.getRecipients(oldEvent),
                () -> NotificationSettingsHumanReadableUtil.getRecipients(newEvent), true));
    }

    @Override
    public void handleSyncWithWorkflowDifference(WcEvent oldEvent, WcEvent newEvent) {
        hsb.addNewLineWithArrow().append("Is ");

        // Only the new flag decides the wording, and oldEvent is not read. For example, a new
        // value of false gives "Is not synchronized with Workflow".
        if(!newEvent.isSyncWithWorkflow()) hsb.append("not ");

        hsb.append("synchronized with Workflow");
    }

    @Override
    public void handleFireHistoryEventDifference(WcEvent oldEvent, WcEvent newEvent) {
        hsb.addNewLineWithArrow().append("Is ");

        // The same pattern applies here: a new flag of true gives "Is included in the Project
        // History".
        if(!newEvent.isFireHistoryEvent()) hsb.append("not ");

        hsb.append("included in the Project History");
    }

    @Override
    protected Optional<String> getName() {
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }


}
