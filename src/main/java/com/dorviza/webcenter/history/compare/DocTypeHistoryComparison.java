/*
 * Writes history lines for one DocTypeWrapper, covering its enabled flag and, through
 * AutonameHistoryComparison, its automatic naming. It writes arrow lines rather than dash lines,
 * because its text is appended under a per-document-type heading by
 * DocumentTypeSettingsHistoryComparison.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.DocumentTypeComparator;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

/**
 * Compares two {@link DocTypeWrapper}s for difference history purposes
 *
 */
public class DocTypeHistoryComparison extends HistoryComparison<DocTypeWrapper> implements DocumentTypeComparator {
    private final AppContext ctx;

    public DocTypeHistoryComparison(AppContext ctx, DocTypeWrapper oldValue, DocTypeWrapper newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
        this.ctx = ctx;
    }

    /**
     * Passing an existing buffer makes this comparison write into the caller's history instead of
     * its own.
     */
    public DocTypeHistoryComparison(AppContext ctx, DocTypeWrapper oldValue, DocTypeWrapper newValue, boolean isImport, HistoryStringBuilder hsb) {
        super(oldValue, newValue, isImport, hsb);
        this.ctx = ctx;
    }

    @Override
    public void compareAutonaming(DocTypeAutonaming oldWrapper, DocTypeAutonaming newWrapper) {
        // The nested comparison is given this instance's hsb, so autonaming lines land in the same
        // buffer, directly after any lines already written.
        new AutonameHistoryComparison(ctx, oldWrapper, newWrapper, isImport, hsb).compare();
    }

    @Override
    public void handleEnabledDifference(DocTypeWrapper oldWrapper, DocTypeWrapper newWrapper) {
        // Like the other flag handlers, it phrases the line from the new state only.
        hsb.addNewLineWithArrow().append("The Document Type is ");
        if (!newWrapper.getDocType().isEnabled()) {
            hsb.append("not ");
        }
        hsb.append("enabled");
    }

    @Override
    protected Optional<String> getName() {
        // Empty because the enclosing settings comparison writes the document type name in its own
        // heading.
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
