/*
 * Turns differences between two `WcList` definitions into dash lines in the shared history
 * builder. Name, description, data location and script changes show old and new values through
 * `HistoryUtil`. The password flag reports only its new state, and a source document change is
 * only noted. The label for the data location depends on the new list's input type.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.WcListComparator;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.lists.ColumnDefinition;

import java.util.Optional;

public class ListHistoryComparison extends HistoryComparison<WcList> implements WcListComparator {

    public ListHistoryComparison(WcList oldValue, WcList newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    protected Optional<String> getName() { return Optional.ofNullable(this.newValue.getName()); }

    @Override
    protected boolean isPlural() {
        return false;
    }

    public void handleNameDifference(WcList oldList, WcList newList) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name", oldList::getName, newList::getName));
    }

    public void handleDescriptionDifference(WcList oldList, WcList newList) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Description", oldList::getDescription, newList::getDescription));
    }

    /**
     * Reads only the new list's flag. For example, switching the flag on gives "Require password
     * on delete is enabled".
     */
    public void handlePwReqOnDeleteDifference(WcList oldList, WcList newList) {
        hsb.addNewLineWithDash().append("Require password on delete is " + (newList.getPwReqOnDelete() ? "enabled" : "disabled"));
    }

    /**
     * The label is chosen from the new list's input type. If the input type changed at the same
     * time, both old and new locations are shown under the new type's label.
     */
    public void handleDataLocationDiffernce(WcList oldList, WcList newList) {
        // input type 0 is a worksheet source, anything else is XML
        String dataLocation = (newList.getInputType() == 0) ? "Sheet Name" : "XML Main Node";
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(dataLocation, oldList::getDataLocation, newList::getDataLocation));
    }

    /**
     * Says only that the source document changed. No document details are written.
     */
    public void handleSourceDocumentDiffernce(WcList oldList, WcList newList) {
        hsb.addNewLineWithDash().append("The Source Document was changed");
    }

    /**
     * Unlike the other handlers, this one receives the two script strings directly rather than the
     * lists. It passes them as plain values, not suppliers.
     */
    public void handleScriptDifference(String script1, String script2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Script", script1, script2, false));
    }

    public void compareColumnDefinition(Optional<ColumnDefinition> oldList, Optional<ColumnDefinition> newList) {

    }

    public void handleListTypeDifference(WcList oldList, WcList newList) {}

    public void handleDatabaseTableNameDifferenec(WcList oldList, WcList newList) {}

    public void handleFileDifference() {}

    public String getFileHash(WcList wcList) {
        return null;
    }

    public void handleFlushDataDifference(WcList oldList, WcList newList) {}

    public void handleInputTypeDifference(WcList oldList, WcList newList) {}
}
