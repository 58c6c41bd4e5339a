/*
 * Converts named-configuration events, both regular and import-driven, into history entries.
 * Changes build a NamedConfigurationHistoryComparison through compareWithinTransaction. Creation,
 * deletion and unchanged imports compose text with the util from executewithinTransaction. Each
 * configured EntityType contributes a "With <label>:" line whose values
 * NamedConfigurationHistoryWriterUtil writes straight into the same builder. For imports carrying
 * export metadata, appendMetadata renders that metadata as a text block that is inserted into the
 * message or handed to the comparison.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationChangedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationUnchangedByImportEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllNamedConfigurationEvents;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.GraphMetadata;
import com.dorviza.webcenter.history.compare.NamedConfigurationHistoryComparison;
import com.dorviza.webcenter.history.util.NamedConfigurationHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.Timestamp;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class NamedConfigurationHistoryListener extends EventBusWatcherAllNamedConfigurationEvents implements GenericHistoryListener<NamedConfigurationEvent, NamedConfiguration> {
    @Override
    public String getHistoryTypeLabel(NamedConfigurationEvent event) {
        return "NamedConfiguration";
    }

    @Override
    public void onNamedConfigurationChangedEvent(NamedConfigurationChangedEvent event) {
        // The regular change uses the constructor taking the AppContext, with the flag false and
        // only the new references.
        compareWithinTransaction(event, ctx -> new NamedConfigurationHistoryComparison(ctx, event.getOldNamedConfiguration(), event.getNewNamedConfiguration(), false, event.getNewNamedConfigurationReferences()));
    }

    @Override
    public void onNamedConfigurationCreatedEvent(NamedConfigurationCreatedEvent event) {
        NamedConfiguration namedConfiguration = event.getNamedConfiguration();
        executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(namedConfiguration.getName(), hsb -> {
            hsb.addNewLine().append("With Description: ").append(namedConfiguration.getDescription());
            // One labelled line per configured entity type. The label ends in ": " and the writer
            // util appends that type's values right after it, using the event's new references.
            for (EntityType type: namedConfiguration.getNamedConfigurationTypes()) {
                hsb.addNewLine().append("With ").append(type.getHistoryLabel()).append(": ");
                NamedConfigurationHistoryWriterUtil.get().writeValuesToHistoryStringBuilder(event.getNamedConfiguration(), event.getNewNamedConfigurationReferences(), type, hsb);
            }
        }));
    }

    @Override
    public void onNamedConfigurationDeletedEvent(NamedConfigurationDeletedEvent event) {
        executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getNamedConfiguration().getName()));
    }

    @Override
    public void onNamedConfigurationCreatedByImportEvent(NamedConfigurationCreatedByImportEvent event) {
        NamedConfiguration namedConfiguration = event.getNamedConfiguration();
        executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedByImportString(namedConfiguration.getName(), hsb -> {
            // The metadata block goes straight after the created-by-import text; each of its lines
            // starts with its own arrow newline, so no newline is added here.
            if (event.getExportMetadata() != null) {
                hsb.append(appendMetadata(event.getExportMetadata()));
            }
            hsb.addNewLine().append("With Description: ").append(namedConfiguration.getDescription());
            for (EntityType type: namedConfiguration.getNamedConfigurationTypes()) {
                hsb.addNewLine().append("With ").append(type.getHistoryLabel()).append(": ");
                NamedConfigurationHistoryWriterUtil.get().writeValuesToHistoryStringBuilder(event.getNamedConfiguration(), event.getNewNamedConfigurationReferences(), type, hsb);
            }
        }));
    }

    @Override
    public void onNamedConfigurationChangedByImportEvent(NamedConfigurationChangedByImportEvent event) {

        NamedConfiguration oldNamedConfiguration = event.getOldNamedConfiguration();
        NamedConfiguration newNamedConfiguration = event.getNewNamedConfiguration();
        // With metadata, the six-argument constructor is used: it needs no AppContext, adds the
        // old references and receives the rendered metadata text.
        if (event.getExportMetadata() != null) {
            compareWithinTransaction(event, ctx -> new NamedConfigurationHistoryComparison(oldNamedConfiguration, event.getOldConfigurationReferences(), newNamedConfiguration, true, event.getNewNamedConfigurationReferences(), appendMetadata(event.getExportMetadata())));
        } else {
            // Without metadata, this falls back to the same context-based constructor as a regular
            // change, but with the import flag true.
            compareWithinTransaction(event, ctx -> new NamedConfigurationHistoryComparison(ctx, event.getOldNamedConfiguration(), event.getNewNamedConfiguration(), true, event.getNewNamedConfigurationReferences()));
        }
    }

    @Override
    public void onNamedConfigurationUnchangedByImportEvent(NamedConfigurationUnchangedByImportEvent event) {
        NamedConfiguration namedConfiguration = event.getNamedConfiguration();
        executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(
                hsb -> {
                    // An import that changed nothing still leaves an entry, so the import itself
                    // is recorded.
                    hsb.append("NamedConfiguration \"").append(namedConfiguration.getName()).append("\" was imported.");
                    if (event.getExportMetadata() != null) {
                        hsb.append(appendMetadata(event.getExportMetadata()));
                    }
                    hsb.addNewLineWithDash().append("no changes were made to the Named Configuration Object");
                }
        ));
    }

    /**
     * Builds the export provenance as three arrow-prefixed lines in a throwaway builder created
     * with HistoryUtil.DATEFORMAT. It returns the text so callers can append it to their own
     * builder or pass it to a comparison.
     */
    private String appendMetadata(GraphMetadata exportMetadata) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(HistoryUtil.DATEFORMAT);
        hsb.addNewLineWithArrow().append("Exported from: ").append(exportMetadata.getSystemUrl()).append(" (").append(exportMetadata.getWcrVersion()).append(")");
        // getDateTime goes through the Timestamp(long) constructor, which reads the value as
        // milliseconds since the epoch.
        hsb.addNewLineWithArrow().append("Exported on: ").append(new Timestamp(exportMetadata.getDateTime()));
        hsb.addNewLineWithArrow().append("Exported by: ").append(exportMetadata.getFullName()).append(" (")
                .append(exportMetadata.getUserName()).append(", ").append(exportMetadata.getEmail()).append(")");
        return hsb.toString();
    }
}
