/*
 * Base for the history comparisons: it holds the old and new objects, an import flag and a
 * HistoryStringBuilder that subclass handlers append to. compare runs the two-argument comparison
 * from ConfigurationComparator and counts any growth of the builder as a change. resolve then
 * inserts a heading such as a label, a quoted name and "was changed:" in front of everything
 * written during that call. Subclasses supply the name and the singular or plural choice, and may
 * add extra details first.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.ConfigurationComparator;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Optional;

public abstract class HistoryComparison<T> implements ConfigurationComparator<T> {

    private static final String IMPORTED = "imported";
    private static final String CHANGED = "changed";
    private static final String SAVED = "saved";

    protected final T oldValue;
    protected final T newValue;
    protected final HistoryStringBuilder hsb;
    protected final boolean isImport;
    protected boolean changes = false;

    public HistoryComparison(T oldValue, T newValue, boolean isImport) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.isImport = isImport;
        // Creates a fresh builder for each comparison, using HistoryUtil's date format.
        this.hsb = new HistoryStringBuilder(HistoryUtil.DATEFORMAT);
    }

    /**
     * Passing an existing builder lets several comparisons write into one history text. resolve
     * and compare only look at what is written after the length they capture, so earlier content
     * is kept.
     */
    public HistoryComparison(T oldValue, T newValue, boolean isImport, HistoryStringBuilder hsb) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.isImport = isImport;
        this.hsb = hsb;
    }

    public boolean hasChanges() {
        return changes;
    }

    public void compare() {
        int hsbIndex = hsb.length();
        this.compare(oldValue, newValue);
        // Change detection is by length only. For example, a builder at 40 characters that grows
        // to 75 counts as changed, while handlers that write nothing leave changes false.
        changes = hsb.length() > hsbIndex;
    }

    /**
     * Triggers comparison and inserts a heading before the differences: "imported:" or "changed:" when
     * there are changes, otherwise "imported/saved without making changes"
     *
     * @param label String label to be used in history
     * @return the history string builder holding the heading and the differences
     */
    public final HistoryStringBuilder resolve(String label) {
        // The index is taken before addExtraDetailsToResolve, so the heading also lands before any
        // extra details. compare measures from after those details, so they are not counted as
        // changes.
        int hsbIndex = hsb.length();
        addExtraDetailsToResolve();
        compare();
        // On import both outcomes use "imported"; otherwise an unchanged object is "saved" and a
        // changed one "changed". For example, label Download Presets, name Web, plural, with
        // changes and no import, gives Download Presets "Web" were changed:
        String equalsLabel = isImport ? IMPORTED : SAVED;
        String notEqualsLabel = isImport ? IMPORTED : CHANGED;
        StringBuilder sb = new StringBuilder(label);
        getName().ifPresent(s -> sb.append(" \"").append(s).append("\""));
        sb.append(isPlural() ? " were" : " was");
        if (changes) {
            sb.append(" ").append(notEqualsLabel).append(":");
        } else {
            sb.append(" ").append(equalsLabel).append(" without making changes");
        }
        hsb.insert(hsbIndex, sb.toString());
        return hsb;
    }


    public String getHistoryString() {
        return hsb.toString();
    }

    protected abstract Optional<String> getName();

    protected abstract boolean isPlural();

    protected void addExtraDetailsToResolve() {
    }

}
