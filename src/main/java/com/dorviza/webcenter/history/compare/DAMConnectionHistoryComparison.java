/*
 * Writes history lines for changes to a DAMConnection: name and URL changes show old and new
 * values, while configuration changes are reported only as modified.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.DAMConnectionComparator;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.dam.DAMConnection;

import java.util.Optional;

/**
 * Compares two {@link DAMConnection}s for difference history purposes
 *
 */
public class DAMConnectionHistoryComparison extends HistoryComparison<DAMConnection> implements DAMConnectionComparator {
    public DAMConnectionHistoryComparison(DAMConnection oldValue, DAMConnection newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    public void handleNameDifference(DAMConnection oldConnection, DAMConnection newConnection) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name",
                oldConnection::getName, newConnection::getName));
    }

    @Override
    public void handleURLDifference(DAMConnection oldConnection, DAMConnection newConnection) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The URL",
                oldConnection::getUrl, newConnection::getUrl));
    }

    @Override
    public void handleConfigurationDifference(DAMConnection oldConnection, DAMConnection newConnection) {
        hsb.addNewLineWithDash().append("The Configuration was changed");
    }

    @Override
    protected Optional<String> getName() {
        // The new side's name labels the entry, so a rename is recorded under the new name; a null
        // name gives an empty Optional.
        return Optional.ofNullable(newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
