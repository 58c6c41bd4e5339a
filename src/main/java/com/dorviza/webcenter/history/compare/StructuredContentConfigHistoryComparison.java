/*
 * Describes changes to a StructuredContentConfig as history lines, writing each one into the
 * inherited builder hsb. Saved search and dashboard settings hold IDs. Their handlers resolve the
 * old and new IDs to display names through SavedSearchHistoryWriterUtil and
 * DashboardHistoryWriterUtil, using the AppContext kept from construction. The names are passed as
 * suppliers to HistoryUtil.getGenericFieldChangeString. Two "1"-coded flags are written directly
 * as allowed or not allowed, judged from the new config only.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.StructuredContentConfigComparator;
import com.dorviza.webcenter.history.util.DashboardHistoryWriterUtil;
import com.dorviza.webcenter.history.util.SavedSearchHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.StructuredContentConfig;

import java.util.Optional;

public class StructuredContentConfigHistoryComparison extends HistoryComparison<StructuredContentConfig> implements
    StructuredContentConfigComparator<StructuredContentConfig> {
    /**
     * Context passed to every saved search and dashboard name lookup; it is set once at
     * construction.
     */
    private final AppContext ctx;

    public StructuredContentConfigHistoryComparison(AppContext ctx, StructuredContentConfig oldValue,
        StructuredContentConfig newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
        // ctx is kept here, while the old and new configs and isImport go to HistoryComparison.
        this.ctx = ctx;
    }

    protected SavedSearchHistoryWriterUtil savedSearchUtility() {
        // Fetches the helper on every call instead of caching it. Because this method is protected
        // and overridable, a subclass can substitute another saved search helper for every saved
        // search handler at once.
        return SavedSearchHistoryWriterUtil.get();
    }

    protected DashboardHistoryWriterUtil dashboardUtility() {
        // Dashboard counterpart of savedSearchUtility, used by the two dashboard handlers.
        return DashboardHistoryWriterUtil.get();
    }

    public void handleStructContentSavedSearchIDReuseDifference(StructuredContentConfig oldConfig,
        StructuredContentConfig newConfig) {
        // Both IDs are resolved to names inside suppliers, so no lookup runs until
        // getGenericFieldChangeString reads them.
        hsb.addNewLineWithDash()
            .append(
                HistoryUtil.getGenericFieldChangeString("The Saved Search for Reusing Documents",
                    () -> savedSearchUtility().getSavedSearchName(ctx, oldConfig.getStructContentSavedSearchIDReuse()),
                    () -> savedSearchUtility().getSavedSearchName(ctx, newConfig.getStructContentSavedSearchIDReuse())));
    }

    public void handleStructContentSavedSearchIDNewDifference(StructuredContentConfig oldConfig,
        StructuredContentConfig newConfig) {
        hsb.addNewLineWithDash()
            .append(HistoryUtil.getGenericFieldChangeString(
                "The Saved Search for New Documents",
                () -> savedSearchUtility().getSavedSearchName(ctx, oldConfig.getStructContentSavedSearchIDNew()),
                () -> savedSearchUtility().getSavedSearchName(ctx, newConfig.getStructContentSavedSearchIDNew())));
    }

    public void handleStructContentSavedSearchIDArtworkTemplateDifference(StructuredContentConfig oldConfig,
        StructuredContentConfig newConfig) {
        // Artwork templates and mapped artwork templates are separate settings with separate
        // labels, each read from its own ID getter.
        hsb.addNewLineWithDash()
            .append(HistoryUtil.getGenericFieldChangeString(
                "The Saved Search for Artwork Templates",
                () -> savedSearchUtility().getSavedSearchName(ctx,
                    oldConfig.getStructContentSavedSearchIDArtworkTemplate()),
                () -> savedSearchUtility().getSavedSearchName(ctx,
                    newConfig.getStructContentSavedSearchIDArtworkTemplate())));
    }

    public void handleStructContentSavedSearchIDMappedArtworkTemplateDifference(StructuredContentConfig oldConfig,
        StructuredContentConfig newConfig) {
        hsb.addNewLineWithDash()
            .append(HistoryUtil.getGenericFieldChangeString(
                "The Saved Search for Mapped Artwork Templates",
                () -> savedSearchUtility().getSavedSearchName(ctx,
                    oldConfig.getStructContentSavedSearchIDMappedArtworkTemplate()),
                () -> savedSearchUtility().getSavedSearchName(ctx,
                    newConfig.getStructContentSavedSearchIDMappedArtworkTemplate())));
    }

    public void handleStructContentSavedSearchIDGraphicDifference(StructuredContentConfig oldConfig,
        StructuredContentConfig newConfig) {
        hsb.addNewLineWithDash()
            .append(HistoryUtil.getGenericFieldChangeString(
                "The Saved Search for Graphics",
                () -> savedSearchUtility().getSavedSearchName(ctx, oldConfig.getStructContentSavedSearchIDGraphic()),
                () -> savedSearchUtility().getSavedSearchName(ctx, newConfig.getStructContentSavedSearchIDGraphic())));
    }

    public void handleStructContentSavedSearchIDPCMDifference(StructuredContentConfig oldConfig,
        StructuredContentConfig newConfig) {
        // The PCM saved search is labelled for users as Text Statements.
        hsb.addNewLineWithDash()
            .append(HistoryUtil.getGenericFieldChangeString(
                "The Saved Search for Text Statements",
                () -> savedSearchUtility().getSavedSearchName(ctx, oldConfig.getStructContentSavedSearchIDPCM()),
                () -> savedSearchUtility().getSavedSearchName(ctx, newConfig.getStructContentSavedSearchIDPCM())));
    }

    public void handleStructContentSavedSearchIDSegmentsDifference(StructuredContentConfig oldConfig,
        StructuredContentConfig newConfig) {
        hsb.addNewLineWithDash()
            .append(HistoryUtil.getGenericFieldChangeString(
                "The Saved Search for Segments",
                () -> savedSearchUtility().getSavedSearchName(ctx, oldConfig.getStructContentSavedSearchIDSegments()),
                () -> savedSearchUtility()
                    .getSavedSearchName(ctx, newConfig.getStructContentSavedSearchIDSegments())));
    }

    public void handleStructContentSavedSearchIDConrefDifference(StructuredContentConfig oldConfig,
        StructuredContentConfig newConfig) {
        hsb.addNewLineWithDash()
            .append(HistoryUtil.getGenericFieldChangeString(
                "The Saved Search for DITA Conrefs",
                () -> savedSearchUtility().getSavedSearchName(ctx, oldConfig.getStructContentSavedSearchIDConref()),
                () -> savedSearchUtility()
                    .getSavedSearchName(ctx, newConfig.getStructContentSavedSearchIDConref())));
    }

    public void handleDashboardRootDifference(StructuredContentConfig oldConfig, StructuredContentConfig newConfig) {
        // Dashboard IDs are resolved through dashboardUtility with the same context, so the
        // history shows names instead of raw IDs.
        hsb.addNewLineWithDash()
            .append(HistoryUtil.getGenericFieldChangeString(
                "The Dashboard for Root element",
                () -> dashboardUtility().getDashboardName(ctx, oldConfig.getDashboardRoot()),
                () -> dashboardUtility().getDashboardName(ctx, newConfig.getDashboardRoot())));
    }

    public void handleDashboardFocusDifference(StructuredContentConfig oldConfig, StructuredContentConfig newConfig) {
        hsb.addNewLineWithDash()
            .append(HistoryUtil.getGenericFieldChangeString(
                "The Dashboard for Focus element",
                () -> dashboardUtility().getDashboardName(ctx, oldConfig.getDashboardFocus()),
                () -> dashboardUtility().getDashboardName(ctx, newConfig.getDashboardFocus())));
    }

    public void handleStructContentAllowResolveCommentsDifference(StructuredContentConfig oldConfig,
        StructuredContentConfig newConfig) {
        hsb.addNewLineWithDash().append("Resolving comments in Review mode of Structured Content editor is ");

        // equals is called on the stored value, so that value must not be null. "1" reads as
        // allowed and any other string as not allowed; for example, "0" gives "...Structured
        // Content editor is not allowed".
        if (newConfig.getStructContentAllowResolveComments().equals("1")) {
            hsb.append("allowed");
        } else {
            hsb.append("not allowed");
        }
    }

    public void handleStructContentOwnersPermissionElevationDifference(StructuredContentConfig oldConfig,
        StructuredContentConfig newConfig) {
        hsb.addNewLineWithDash().append("Elevate Permissions for Content Owners performing Inline Edits is ");
        // Same "1" rule and same non-null requirement as the resolve-comments flag.
        if (newConfig.getStructContentOwnersPermissionElevation().equals("1")) {
            hsb.append("allowed");
        } else {
            hsb.append("not allowed");
        }
    }

    @Override
    protected Optional<String> getName() {
        // Leaves the history entry unnamed.
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        // Unlike security settings, this configuration reports itself as singular.
        return false;
    }
}
