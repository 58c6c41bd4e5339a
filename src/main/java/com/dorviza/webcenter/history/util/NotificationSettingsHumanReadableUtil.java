/*
 * Turns stored notification settings into labels for the history display. A numeric due-date
 * reminder filter becomes a phrase, and an event's three notify flags become a comma-separated
 * recipient list.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.WcEvent;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsHumanReadableUtil {

    public static String getTaskDueDateReminderFilter(short filterCode) {
        switch (filterCode) {
            case 1: return "all Tasks";
            case 2: return "only started Tasks";
            case 3: return "only Tasks that can be completed";
            case 4: return "only started Tasks that can be completed";
            // Unknown codes fall back to the number itself as text, so 7 gives "7".
            default: return "" + filterCode;
        }
    }

    public static String getRecipients(WcEvent event) {
        List<String> recipients = new ArrayList<>();

        if (event.notifyManager()) {
            recipients.add("Project Manager");
        }
        if (event.notifyInvolvedPeople()) {
            recipients.add("Involved People");
        }
        if (event.notifyMembers()) {
            recipients.add("Members");
        }

        // Names keep the order of the checks above, so the manager and members flags give "Project
        // Manager, Members"; otherwise, as checkForValue decides, the text is "nobody".
        return CollectionUtils.checkForValue(recipients) ? Joiner.on(", ").join(recipients) : "nobody";
    }
}
