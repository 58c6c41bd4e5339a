/*
 * Records how an external web connection changed, writing one old/new line each for its name, URL
 * and type into the inherited history builder. The type value is first turned into display text by
 * ExternalWebConnectionHistoryWriterUtil, while name and URL are read through method references
 * supplied to HistoryUtil.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.ExternalWebConnectionComparator;
import com.dorviza.webcenter.history.util.ExternalWebConnectionHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.extweb.ExternalWebConnection;

import java.util.Optional;

public class ExternalWebConnectionHistoryComparison extends HistoryComparison<ExternalWebConnection> implements ExternalWebConnectionComparator {

    public ExternalWebConnectionHistoryComparison(ExternalWebConnection oldValue, ExternalWebConnection newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    protected Optional<String> getName() {
        // ofNullable means a connection without a name gives a heading with no quoted name instead
        // of failing.
        return Optional.ofNullable(newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    public void handleNameDifference(ExternalWebConnection oldConn, ExternalWebConnection newConn) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name", oldConn::getName, newConn::getName));
    }

    public void handleUrlDifference(ExternalWebConnection oldConn, ExternalWebConnection newConn) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The URL", oldConn::getUrl, newConn::getUrl));
    }

    public void handleTypeDifference(ExternalWebConnection oldConn, ExternalWebConnection newConn) {
        // Each supplier converts its own side's type, so old and new are rendered by the same
        // helper before being placed in the change string.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Type",
                () -> ExternalWebConnectionHistoryWriterUtil.getExternalConnectionType(oldConn.getType()),
                () -> ExternalWebConnectionHistoryWriterUtil.getExternalConnectionType(newConn.getType())));
    }
}
