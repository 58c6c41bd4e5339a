/*
 * Records changes to a script in the shared history builder. The name and description lines show
 * the old and new values as formatted by `HistoryUtil`. A change to the script body is noted
 * without showing its contents. The name reported for the comparison comes from the new script.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.JavaScriptScriptComparator;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Optional;

public class JavaScriptScriptHistoryComparison extends HistoryComparison<JavaScriptScript> implements JavaScriptScriptComparator {

    public JavaScriptScriptHistoryComparison(JavaScriptScript oldValue, JavaScriptScript newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    /**
     * The method references are passed to `HistoryUtil`, which reads both names when it builds the
     * change text.
     */
    public void handleNameDifference(JavaScriptScript oldScript, JavaScriptScript newScript) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name", oldScript::getName, newScript::getName));
    }

    public void handleDescriptionDifference(JavaScriptScript oldScript, JavaScriptScript newScript) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Description", oldScript::getDescription, newScript::getDescription));
    }

    /**
     * Notes only that the script body changed. Neither the old nor the new source text is written
     * into the history.
     */
    public void handleScriptDifference(JavaScriptScript oldScript, JavaScriptScript newScript) {
        hsb.addNewLineWithDash().append("The Script was modified");
    }

    @Override
    protected Optional<String> getName() {
        return Optional.ofNullable(this.newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
