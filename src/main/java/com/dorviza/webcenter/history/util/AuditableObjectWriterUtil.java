/*
 * Builds the top-level sentence of a history record for one kind of object. The object is named by
 * the label given at construction, and the sentence goes into a HistoryStringBuilder created with
 * the stored date format. Callers may pass a Consumer that appends further detail to the same
 * builder before it is returned. Each call starts a new builder, so an instance keeps no state
 * between messages.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.history.HistoryStringBuilder;

import java.util.function.Consumer;

/**
 * Generic util to construct past-tense sentences for auditable objects at the top level of history records.
 */
public class AuditableObjectWriterUtil {
    private final String label;
    private final String dateFormat;

    public AuditableObjectWriterUtil(String label, String dateFormat) {
        this.label = label;
        this.dateFormat = dateFormat;
    }

    /**
     * With label Attribute and name Width this yields: New Attribute "Width" was created. A null
     * writer leaves that sentence as it is, with no colon added.
     */
    public HistoryStringBuilder getGenericCreatedString(String name, Consumer<HistoryStringBuilder> onCreatedDetailsWriter) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                .append("New ").append(label)
                .append(" \"").append(name).append("\" was created");
        if (onCreatedDetailsWriter != null) {
            onCreatedDetailsWriter.accept(hsb);
        }
        return hsb;
    }

    public HistoryStringBuilder getGenericCreatedString(String name) {
        return getGenericCreatedString(name, null);
    }

    public HistoryStringBuilder getGenericCreatedByImportString(String name, Consumer<HistoryStringBuilder> onCreatedDetailsWriter) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                .append("New ").append(label)
                .append(" \"").append(name).append("\" was imported");
        if (onCreatedDetailsWriter != null) {
            onCreatedDetailsWriter.accept(hsb);
        }
        return hsb;
    }

    public HistoryStringBuilder getGenericCreatedByImportString(String name) {
        return getGenericCreatedByImportString(name, null);
    }


    /**
     * With force true this reads, for example: Attribute "Width" was force removed from the
     * system. The two public variants fix the flag.
     */
    private HistoryStringBuilder getGenericDeletedString(String name, boolean force) {
        return new HistoryStringBuilder(dateFormat)
                .append(label).append(" \"")
                .append(name).append("\" was")
                .append(force ? " force" : "")
                .append(" removed from the system");
    }

    public HistoryStringBuilder getGenericDeletedString(String name) {
        return getGenericDeletedString(name, false);
    }

    public HistoryStringBuilder getGenericForceDeletedString(String name) {
        return getGenericDeletedString(name, true);
    }

    /**
     * Unlike the created and imported strings, this one appends a colon, and only when a details
     * writer is given, right before that writer runs.
     */
    public HistoryStringBuilder getGenericChangedString(String name, Consumer<HistoryStringBuilder> onChangedDetailsWriter) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                .append(label).append(" \"")
                .append(name).append("\" was changed");
        if (onChangedDetailsWriter != null) {
            hsb.append(":");
            onChangedDetailsWriter.accept(hsb);
        }
        return hsb;
    }

    public HistoryStringBuilder getGenericChangedString(String name) {
        return getGenericChangedString(name, null);
    }

    /**
     * Leaves the whole text to messageWriter, which must not be null; only the date format comes
     * from this instance.
     */
    public HistoryStringBuilder getCustomMessage(Consumer<HistoryStringBuilder> messageWriter) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
        messageWriter.accept(hsb);
        return hsb;
    }
}
