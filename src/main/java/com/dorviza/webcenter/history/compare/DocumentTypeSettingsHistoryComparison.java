/*
 * Writes history lines for changes to DocumentTypeSettings: system-config flags become arrow
 * lines, and each document type present on both sides is compared by a nested
 * DocTypeHistoryComparison. The nested comparison writes to its own buffer, and its text is copied
 * in only if it found changes, after a heading naming the document type.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.DocumentTypeSettingsComparator;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

/**
 * Compares two {@link DocumentTypeSettings}s for difference history purposes
 *
 */
public class DocumentTypeSettingsHistoryComparison extends HistoryComparison<DocumentTypeSettings> implements DocumentTypeSettingsComparator {
    /**
     * Passed to each nested DocTypeHistoryComparison so it can resolve names.
     */
    private final AppContext ctx;

    public DocumentTypeSettingsHistoryComparison(AppContext ctx,
            DocumentTypeSettings oldValue, DocumentTypeSettings newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
        this.ctx = ctx;
    }

    @Override
    public void handleGlobalSettingsDifference(DocumentTypeSettings oldSettings, DocumentTypeSettings newSettings) {
        // Writes only the heading; the flag handlers below add the detail lines as arrow lines.
        hsb.addNewLineWithDash().append("The global settings were changed:");
    }

    @Override
    public void handleDocAutonameTypeSpecificDifference(DocumentTypeSettings oldSettings, DocumentTypeSettings newSettings) {
        // Each flag handler writes the same sentence with "not " inserted when the new setting is
        // false, so only the new state is recorded.
        hsb.addNewLineWithArrow().append("File Extension specific counter is ");
        if (!newSettings.getSystemConfig().isDocAutonameTypeSpecific()) {
            hsb.append("not ");
        }
        hsb.append("applied for Document Automatic Naming");
    }

    @Override
    public void handleAutonameDocInBlankProjectDifference(DocumentTypeSettings oldSettings, DocumentTypeSettings newSettings) {
        hsb.addNewLineWithArrow().append("Automatic Naming is ");
        if (!newSettings.getSystemConfig().isAutonameDocInBlankProject()) {
            hsb.append("not ");
        }
        hsb.append("applied to Documents in Blank Projects");
    }

    @Override
    public void handleApplyTaskToDocInBlankProjectDifference(DocumentTypeSettings oldSettings, DocumentTypeSettings newSettings) {
        hsb.addNewLineWithArrow().append("Default Start Task options are ");
        if (!newSettings.getSystemConfig().applyTaskToDocInBlankProject()) {
            hsb.append("not ");
        }
        hsb.append("applied to Documents in Blank Projects");
    }

    @Override
    public void handleApplyTaskToDocVersionInBlankProjectDifference(DocumentTypeSettings oldSettings,
            DocumentTypeSettings newSettings) {
        hsb.addNewLineWithArrow().append("Default Start Task options are ");
        if (!newSettings.getSystemConfig().applyTaskToDocVersionInBlankProject()) {
            hsb.append("not ");
        }
        hsb.append("applied to Document Versions in Blank Projects");
    }

    @Override
    public void handleApplyAttCatToDocInBlankProjectDifference(DocumentTypeSettings oldSettings, DocumentTypeSettings newSettings) {
        hsb.addNewLineWithArrow().append("Default Attribute Categories are ");
        if (!newSettings.getSystemConfig().applyAttCatToDocInBlankProject()) {
            hsb.append("not ");
        }
        hsb.append("applied to Documents in Blank Projects");
    }

    @Override
    public void compareDocumentType(Optional<DocTypeWrapper> oldSettings, Optional<DocTypeWrapper> newSettings) {
        // Document types added or removed, with one side empty, are skipped, so only types present
        // on both sides are compared.
        if (!(oldSettings.isPresent() && newSettings.isPresent())) {
            // No difference can be detected in this case
            return;
        }
        // The four-argument constructor gives the nested comparison its own buffer, so its output
        // can be checked before it is added here.
        DocTypeHistoryComparison comp = new DocTypeHistoryComparison(ctx, oldSettings.get(), newSettings.get(), isImport);
        comp.compare();
        // An unchanged document type therefore leaves no heading behind.
        if (comp.hasChanges()) {
            hsb.addNewLineWithDash().append("The Document Type \"").append(newSettings.get().getDocType().getName()).append("\" was changed:");
            // The nested text is appended directly after the heading, and its arrow lines supply
            // the indentation under it.
            hsb.append(comp.hsb.toString());
        }
    }

    @Override
    protected Optional<String> getName() {
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
