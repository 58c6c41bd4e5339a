/*
 * Writes history lines for changes to a PushThroughconfig, the settings of one workflow
 * connection. Each handle method is a callback of the workflow connection comparator and appends
 * one dash-prefixed line to the inherited hsb. The name and the two UNC paths are shown as
 * old-to-new strings through HistoryUtil, while the active and workflow-connection flags are
 * worded from the new value alone. getName labels the entry with the new config's name.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.WorkflowConnectionComparator;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.PushThroughconfig;

import java.util.Optional;

public class WorkflowConnectionHistoryComparison extends HistoryComparison<PushThroughconfig> implements WorkflowConnectionComparator {
    public WorkflowConnectionHistoryComparison(PushThroughconfig oldValue, PushThroughconfig newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    public void handleNameDifference(PushThroughconfig oldConn, PushThroughconfig newConn) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name",
                oldConn::getName, newConn::getName));
    }

    public void handleDestinationUNCDifference(PushThroughconfig oldConn, PushThroughconfig newConn) {
        // The field is shown to readers as "The JDF Service", not by its field name.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The JDF Service",
                oldConn::getDestinationUNC, newConn::getDestinationUNC));
    }

    public void handleDocArchiveUNCDifference(PushThroughconfig oldConn, PushThroughconfig newConn) {
        // The document archive path is shown as "The ZIP Folder".
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The ZIP Folder",
                oldConn::getDocArchiveUNC, newConn::getDocArchiveUNC));
    }

    public void handleActiveDifference(PushThroughconfig oldConn, PushThroughconfig newConn) {
        hsb.addNewLineWithDash().append("The Configuration is ");
        // Only the new flag is read. For example, an inactive new config gives "The Configuration
        // is not active".
        if (!newConn.isActive()) hsb.append("not ");
        hsb.append("active");
    }

    public void handleWorkflowConnectionDifference(PushThroughconfig oldConn, PushThroughconfig newConn) {
        hsb.addNewLineWithDash().append("The Configuration is ");
        // An inactive new flag gives "The Configuration is not A Workflow Connection", with the
        // capital A kept as written.
        if (!newConn.isWorkflowConnection()) hsb.append("not ");
        hsb.append("A Workflow Connection");
    }

    @Override
    protected Optional<String> getName() {
        // A null config name gives an empty result, but newValue itself must be non-null.
        return Optional.ofNullable(this.newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
