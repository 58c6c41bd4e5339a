/*
 * Compares document type settings between a source and a target. Five global flags are read from
 * each side's system config. Document types are compared as a sublist keyed by doc type name, with
 * each pair handled by a DocTypeWrapperComparison. The difference collection is widened with this
 * class's fields and with DocTypeWrapperComparison.fields, so the per-type "ENABLED" key has a
 * place in it.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.DocumentTypeSettingsComparator;
import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;

public class DocumentTypeSettingsComparison extends ConfigWithSublistComparison<DocumentTypeSettings, DocTypeWrapper>
                                            implements DocumentTypeSettingsComparator {

    /**
     * These keys must match the language keys the handlers pass to addGlobalDifference.
     * GlobalPreferencesComparison also uses this list to define its doc types section.
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[]{
            "DOC_AUTONAME_TYPE_SPECIFIC",
            "AUTONAME_DOC_IN_BLANK_PROJECT",
            "APPLY_TASK_TO_DOC_IN_BLANK_PROJECT",
            "APPLY_TASK_TO_DOC_VERSION_IN_BLANK_PROJECT",
            "APPLY_ATT_CAT_TO_DOC_IN_BLANK_PROJECT"
    });

    public DocumentTypeSettingsComparison(final DocumentTypeSettings source, final DocumentTypeSettings target) {
        super(source, target);
    }

    @Override
    protected DifferenceCollection createDifferences() {
        // The parent builds the collection first. This class's global keys are added next,
        // followed by the per-type keys.
        final DifferenceCollection coll = super.createDifferences();
        coll.addFields(fields);
        coll.addFields(DocTypeWrapperComparison.fields);
        return coll;
    }

    private void addGlobalDifference(final String languageKey, final Function<DocTypeSystemConfig, Boolean> valueFunction) {
        // The values come from this.source and this.target rather than from the handler
        // parameters. booleanValue unboxes the result, so a getter that returns null would throw a
        // NullPointerException here.
        this.addDifference(languageKey, valueFunction.apply(this.source.getSystemConfig()).booleanValue(), valueFunction.apply(this.target.getSystemConfig()).booleanValue());
    }

    @Override
    public void handleGlobalSettingsDifference(final DocumentTypeSettings source, final DocumentTypeSettings target) {
        // Ignored as we show the separate settings already
    }

    @Override
    public void handleDocAutonameTypeSpecificDifference(final DocumentTypeSettings source, final DocumentTypeSettings target) {
        this.addGlobalDifference("DOC_AUTONAME_TYPE_SPECIFIC", DocTypeSystemConfig::isDocAutonameTypeSpecific);
    }

    @Override
    public void handleAutonameDocInBlankProjectDifference(final DocumentTypeSettings source, final DocumentTypeSettings target) {
        this.addGlobalDifference("AUTONAME_DOC_IN_BLANK_PROJECT", DocTypeSystemConfig::isAutonameDocInBlankProject);
    }

    @Override
    public void handleApplyTaskToDocInBlankProjectDifference(final DocumentTypeSettings source, final DocumentTypeSettings target) {
        this.addGlobalDifference("APPLY_TASK_TO_DOC_IN_BLANK_PROJECT", DocTypeSystemConfig::applyTaskToDocInBlankProject);
    }

    @Override
    public void handleApplyTaskToDocVersionInBlankProjectDifference(final DocumentTypeSettings source, final DocumentTypeSettings target) {
        this.addGlobalDifference("APPLY_TASK_TO_DOC_VERSION_IN_BLANK_PROJECT",DocTypeSystemConfig::applyTaskToDocVersionInBlankProject);
    }

    @Override
    public void handleApplyAttCatToDocInBlankProjectDifference(final DocumentTypeSettings source, final DocumentTypeSettings target) {
        this.addGlobalDifference("APPLY_ATT_CAT_TO_DOC_IN_BLANK_PROJECT", DocTypeSystemConfig::applyAttCatToDocInBlankProject);
    }

    @Override
    public void compareDocumentType(final Optional<DocTypeWrapper> source, final Optional<DocTypeWrapper> target) {
        // The doc type name serves as the key for the sub item, so two types with the same name on
        // both sides are compared with each other.
        this.compareSubItem(source, target, dtw -> dtw.getDocType().getName());
    }

    @Override
    protected String getSubItemLanguageKey() {
        return "DOC_TYPES_CONFIGURATION";
    }

    @Override
    protected ConfigComparison<DocTypeWrapper> getSubItemComparison(final DocTypeWrapper source, final DocTypeWrapper target) {
        // Each matched pair of document types gets its own DocTypeWrapperComparison.
        return new DocTypeWrapperComparison(source, target);
    }
}
