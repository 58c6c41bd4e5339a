/*
 * Compares two structured-content configurations for migration. It records differences in eight
 * saved-search IDs, two dashboard settings, comment resolving and content-owner permission
 * elevation. Every handler from the comparator interface makes one addDifference call with a field
 * key and a getter reference. None of the handlers reads its source or target parameter directly,
 * and none maps a value to a readable label. createDifferences adds the key list below to the
 * collection the superclass builds.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.StructuredContentConfigComparator;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.structuredcontent.StructuredContentConfig;

public class StructuredContentComparison extends ConfigComparison<StructuredContentConfig> implements StructuredContentConfigComparator<StructuredContentConfig> {

    /**
     * Twelve keys, one for each handler below. Each string must match the key its handler uses, so
     * renaming one side alone splits them apart.
     */
    public static final String[] fields = new String[]{
        "SC_SAVED_SEARCH_ID_REUSE",
        "SC_SAVED_SEARCH_ID_NEW",
        "SC_SAVED_SEARCH_ID_ARTWORK_TEMPLATE",
        "SC_SAVED_SEARCH_ID_MAPPED_ARTWORK_TEMPLATE",
        "SC_SAVED_SEARCH_ID_GRAPHIC",
        "SC_SAVED_SEARCH_ID_PCM",
        "SC_SAVED_SEARCH_ID_SEGMENTS",
        "SAVED_SEARCH_ID_CONREF",
        "DASHBOARD_ROOT",
        "DASHBOARD_FOCUS",
        "SC_ALLOW_RESOLVE_COMMENTS",
        "SC_CONTENT_OWNERS_PERMISSION_ELEVATION"
    };

    /**
     * Both configurations go unchanged to ConfigComparison, which the getter-based addDifference
     * calls rely on.
     */
    public StructuredContentComparison(StructuredContentConfig source, StructuredContentConfig target) {
        super(source, target);
    }

    @Override
    protected DifferenceCollection createDifferences() {
        // The superclass collection is extended rather than replaced, so any fields it already
        // registers are kept.
        DifferenceCollection coll = super.createDifferences();
        coll.addFields(fields);
        return coll;
    }
    
    @Override
    public void handleStructContentSavedSearchIDReuseDifference(StructuredContentConfig source, StructuredContentConfig target){
        // A getter reference is passed instead of values, so the stored saved-search ID is
        // recorded as it is, with no lookup or label.
        this.addDifference("SC_SAVED_SEARCH_ID_REUSE", StructuredContentConfig::getStructContentSavedSearchIDReuse);
    }

    @Override
    public void handleStructContentSavedSearchIDNewDifference(StructuredContentConfig source, StructuredContentConfig target){
        this.addDifference("SC_SAVED_SEARCH_ID_NEW", StructuredContentConfig::getStructContentSavedSearchIDNew);
    }

    @Override
    public void handleStructContentSavedSearchIDArtworkTemplateDifference(StructuredContentConfig source, StructuredContentConfig target){
        this.addDifference("SC_SAVED_SEARCH_ID_ARTWORK_TEMPLATE", StructuredContentConfig::getStructContentSavedSearchIDArtworkTemplate);
    }

    @Override
    public void handleStructContentSavedSearchIDMappedArtworkTemplateDifference(StructuredContentConfig source, StructuredContentConfig target){
        this.addDifference("SC_SAVED_SEARCH_ID_MAPPED_ARTWORK_TEMPLATE", StructuredContentConfig::getStructContentSavedSearchIDMappedArtworkTemplate);
    }

    @Override
    public void handleStructContentSavedSearchIDGraphicDifference(StructuredContentConfig source, StructuredContentConfig target){
        this.addDifference("SC_SAVED_SEARCH_ID_GRAPHIC", StructuredContentConfig::getStructContentSavedSearchIDGraphic);
    }

    @Override
    public void handleStructContentSavedSearchIDPCMDifference(StructuredContentConfig source, StructuredContentConfig target){
        this.addDifference("SC_SAVED_SEARCH_ID_PCM", StructuredContentConfig::getStructContentSavedSearchIDPCM);
    }

    @Override
    public void handleStructContentSavedSearchIDSegmentsDifference(StructuredContentConfig source, StructuredContentConfig target){
        this.addDifference("SC_SAVED_SEARCH_ID_SEGMENTS", StructuredContentConfig::getStructContentSavedSearchIDSegments);
    }

    @Override
    public void handleStructContentSavedSearchIDConrefDifference(StructuredContentConfig source, StructuredContentConfig target){
        // This key has no SC_ prefix, both here and in the fields list, so the two strings must
        // stay identical.
        this.addDifference("SAVED_SEARCH_ID_CONREF", StructuredContentConfig::getStructContentSavedSearchIDConref);
    }

    @Override
    public void handleDashboardRootDifference(StructuredContentConfig source, StructuredContentConfig target){
        // The dashboard root and focus settings are recorded by getter as well, keyed without the
        // SC_ prefix.
        this.addDifference("DASHBOARD_ROOT", StructuredContentConfig::getDashboardRoot);
    }

    @Override
    public void handleDashboardFocusDifference(StructuredContentConfig source, StructuredContentConfig target){
        this.addDifference("DASHBOARD_FOCUS", StructuredContentConfig::getDashboardFocus);
    }

    @Override
    public void handleStructContentAllowResolveCommentsDifference(StructuredContentConfig source, StructuredContentConfig target){
        // The comment-resolve and permission-elevation options are recorded as stored values,
        // unlike PCMComparison, which turns its options into labels first.
        this.addDifference("SC_ALLOW_RESOLVE_COMMENTS", StructuredContentConfig::getStructContentAllowResolveComments);
    }

    @Override
    public void handleStructContentOwnersPermissionElevationDifference(StructuredContentConfig source, StructuredContentConfig target){
        // Last handler; its key is the final entry in the fields list.
        this.addDifference("SC_CONTENT_OWNERS_PERMISSION_ELEVATION", StructuredContentConfig::getStructContentOwnersPermissionElevation);
    }
    
}
