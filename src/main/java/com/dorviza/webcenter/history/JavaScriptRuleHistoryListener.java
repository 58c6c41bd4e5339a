/*
 * Writes history entries for JavaScript rule events that reach it as an event-bus watcher.
 * Creation, creation by import and deletion pass the event and a message-building lambda to
 * executewithinTransaction. Changes, whether manual or by import, pass a
 * JavaScriptScriptHistoryComparison of the old and new script to compareWithinTransaction. Every
 * entry is labelled "JavaScript Rule Action".
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleChangedEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleCreatedEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleDeletedEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllJavaScriptRuleEvents;
import com.dorviza.webcenter.history.compare.JavaScriptScriptHistoryComparison;
import com.dorviza.webcenter.history.util.AuditableObjectWriterUtil;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class JavaScriptRuleHistoryListener extends EventBusWatcherAllJavaScriptRuleEvents implements
    GenericHistoryListener<JavaScriptRuleEvent, JavaScriptScript> {

    /**
     * The third comparison argument is false here and true in the import handler, which is the
     * only difference between the two change paths.
     */
    @Override
    public void onJavaScriptRuleChangedEvent(JavaScriptRuleChangedEvent event) {
        compareWithinTransaction(event, ctx -> new JavaScriptScriptHistoryComparison(event.getOldScript(), event.getNewScript(), false));
    }

    @Override
    public void onJavaScriptRuleCreatedEvent(JavaScriptRuleCreatedEvent event) {
        // The script is read once and captured, so both the name and the details callback use the
        // same object.
        final JavaScriptScript jsScript = event.getScript();
        executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(jsScript.getName(), hsb -> appendJScriptRuleCreatedDetails(jsScript, hsb)));
    }

    @Override
    public void onJavaScriptRuleDeletedEvent(JavaScriptRuleDeletedEvent event) {
        // A deletion records only the script's name, with no further details.
        executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getScript().getName()));
    }

    @Override
    public String getHistoryTypeLabel(JavaScriptRuleEvent event) {
        // The label is fixed and does not depend on which rule event is passed.
        return "JavaScript Rule Action";
    }

    @Override
    public void onJavaScriptRuleCreatedByImportEvent(JavaScriptRuleCreatedByImportEvent event) {
        // Uses the same details callback as a manual creation, so imported and manual entries
        // differ only in the generic created-by-import wording.
        executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedByImportString(event.getScript().getName(),
            hsb -> appendJScriptRuleCreatedDetails(event.getScript(), hsb)));

    }

    @Override
    public void onJavaScriptRuleChangedByImportEvent(JavaScriptRuleChangedByImportEvent event) {
        compareWithinTransaction(event, ctx -> new JavaScriptScriptHistoryComparison(event.getOldScript(), event.getNewScript(), true));
    }

    /**
     * Adds a line only when checkForValue accepts the description. For example, description
     * "Checks totals" gives a new line "With Description: Checks totals", while an empty one adds
     * nothing.
     */
    private void appendJScriptRuleCreatedDetails(JavaScriptScript jsScript, HistoryStringBuilder hsb) {
        if (StringUtils.checkForValue(jsScript.getDescription())) {
            hsb.addNewLine().append("With Description: ").append(jsScript.getDescription());
        }
    }
}
