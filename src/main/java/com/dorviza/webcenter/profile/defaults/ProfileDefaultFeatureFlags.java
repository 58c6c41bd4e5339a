/*
 * Holds a fixed set of boolean feature flags as mutable state on each enum constant, each tied to
 * a profile default key and a fallback value. Until a loader runs, every flag reports its
 * fallback. loadAllFromDB reads keys through ProfileDefaultDB, and
 * updateByValuesLoadedFromAppServer takes a map fetched elsewhere; both pass the map to
 * updateValues, which rewrites every flag at once. getSecuritySettingsFeatureFlagXML then renders
 * the security-related flags that are currently true into one XML fragment. Because the values
 * live on the enum constants, each update is visible process-wide to every caller of value().
 */
package com.dorviza.webcenter.profile.defaults;

import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;

import java.sql.SQLException;
import java.util.Map;

public enum ProfileDefaultFeatureFlags {

    PREVENT_USER_DELETION("WC_PHARMA_PREVENT_USER_DELETION", false),
    PREVENT_USER_RENAME("WC_PHARMA_PREVENT_USER_RENAME", false),
    WC_LEGACY_CAD_ALIGN_FLOW("WC_USE_LEGACY_CAD_ALIGN_FLOW", false),
    ALLOW_INDEX_TRANSACTION_LOGGING("WC_ALLOW_INDEX_TRANSACTION_LOGGING",true),
    FREEZE_PROJECT_HISTORY_SETTINGS("WC_PHARMA_FREEZE_PROJECT_HISTORY_SETTINGS", false),
    WC_LEGACY_STATEMENT_DEADLOCK_PROTECTION("WC_LEGACY_STATEMENT_DEADLOCK_PROTECTION",false),
    WC_UNREG_USER_CONVERSION_FOR_ALL("WC_UNREG_USER_CONVERSION_FOR_ALL", false),
    WC_LEGACY_SQL_FORMATTER("WC_LEGACY_SQL_FORMATTER", false),
    COLORCERT_CUSTOM_MEDIASTRIP("WC_COLORCERT_CUSTOM_MEDIASTRIP", false),
    LOAD_ATTRIBUTE_VALUES_USING_JOINS("WC_ATTRIBUTE_VALUE_LOADING_WITH_JOINS",false),
    WC_USAGE_TRACKING_OPT_IN("WC_USAGE_TRACKING_OPT_IN",true),
    PREVENT_CUSTOM_REPORT_TEMPLATE_UPLOAD("WC_PHARMA_PREVENT_CUSTOM_REPORT_TEMPLATE_UPLOAD",false),
    WC_USE_LEGACY_DOWNLOADS("WC_USE_LEGACY_DOWNLOADS",false),
    WC_ENABLE_PROOF_REPORT("WC_ENABLE_PROOF_REPORT",true),
    WC_ALLOW_QUALITY_CHECK_DETAILS("WC_ALLOW_QUALITY_CHECK_DETAILS", false),
    WC_ALLOW_DIGITAL_SIGNATURES_FOR_TOKEN_AUTHENTICATED_USERS("WC_ALLOW_DIGITAL_SIGNATURES_FOR_TOKEN_AUTHENTICATED_USERS", false),
    WC_ENABLE_NOTIFICATION_CENTER("WC_ENABLE_NOTIFICATION_CENTER",true),
    WC_DISABLE_RICH_TEXT_SANITIZATION("WC_DANGEROUSLY_DISABLE_RICH_TEXT_SANITIZATION", false),
    WC_S2_WCR_BRIDGE_AVAILABLE("WC_S2_WCR_BRIDGE_AVAILABLE", false),
    WC_ENABLE_COMPLY_AI("WC_ENABLE_COMPLY_AI", false),
    WC_ENABLE_CONTENT_MAPPING("WC_ENABLE_CONTENT_MAPPING", false),
    WC_ENABLE_CLOUD_OBGE_PREVIEW("WC_ENABLE_CLOUD_OBGE_PREVIEW", false),
    WC_ENABLE_DISCUSSION_IN_EDIT( "WC_ENABLE_DISCUSSION_IN_EDIT",false),
    WC_ENABLE_CONTENT_EXTRACTION("WC_ENABLE_CONTENT_EXTRACTION", false),
    WC_ENABLE_CONTENT_EXTRACTION_STYLING("WC_ENABLE_CONTENT_EXTRACTION_STYLING", false),
    WC_ENABLE_CONTENT_EXTRACTION_GLYPHCORRECTION("WC_ENABLE_CONTENT_EXTRACTION_GLYPHCORRECTION", false),
    WC_ENABLE_CONTENT_EXTRACTION_LIVETEXTCORRECTION("WC_ENABLE_CONTENT_EXTRACTION_LIVETEXTCORRECTION", false),
    WC_ENABLE_CONTENT_EXTRACTION_EXTRACTTABLES("WC_ENABLE_CONTENT_EXTRACTION_EXTRACTTABLES", false),
    WC_ALLOW_PROJECT_OFFLOADING("WC_ALLOW_PROJECT_OFFLOADING", false),
    WC_OFFLOADING_ENABLED("WC_OFFLOADING_ENABLED", false),
    DEVELOPMENT_MODE("WC_DEVELOPMENT_MODE", false);

    private static final String SECURITY_XML_TAG = "profile_default_security_feature_flags";

    private final String profileDefaultKey;
    private final boolean defaultValue;
    /**
     * Not final: updateValues overwrites it on every load, and the constructor starts it at
     * defaultValue.
     */
    private boolean value;


    public static Map<String,String> loadAllFromDB(AppContext ctx) throws SQLException {
        Map<String,String> profileDefaults = new ProfileDefaultDB().loadKeys(ctx);
        updateValues(profileDefaults);
        // Returns the same map it loaded, so the caller sees every raw key, not only the keys the
        // flags use.
        return profileDefaults;
    }

    public static void updateByValuesLoadedFromAppServer(Map<String,String> profileDefaults) {
        updateValues(profileDefaults);
    }

    private static void updateValues(Map<String,String> profileDefaults) {
        for(ProfileDefaultFeatureFlags flag :values()) {
            if (profileDefaults.containsKey(flag.profileDefaultKey)) {
                String value = profileDefaults.get(flag.profileDefaultKey);
                // A present key is true only for "1" or "true" in any letter case. For example,
                // "TRUE" gives true, while "yes", "0" or a null mapped value give false.
                flag.value = "1".equals(value) || Boolean.parseBoolean(value);
            } else {
                // Absent keys are reset to the default, so a flag set by an earlier load reverts
                // when its key is missing from a later map.
                flag.value = flag.defaultValue;
            }
        }
    }

    public static String getSecuritySettingsFeatureFlagXML() {
        StringBuilder sb = new StringBuilder();

        // Only these five flags are rendered, in this order. Each true flag adds a field element
        // named after the enum constant, not after its profile default key.
        checkAndAppend(sb,PREVENT_USER_DELETION);
        checkAndAppend(sb,PREVENT_USER_RENAME);
        checkAndAppend(sb,FREEZE_PROJECT_HISTORY_SETTINGS);
        checkAndAppend(sb,PREVENT_CUSTOM_REPORT_TEMPLATE_UPLOAD);
        checkAndAppend(sb,WC_ALLOW_DIGITAL_SIGNATURES_FOR_TOKEN_AUTHENTICATED_USERS);

        String featureFlags = sb.toString();

        // When no flag is true, the method returns an empty string rather than an empty wrapper
        // element.
        if(featureFlags.isEmpty()) {
            return "";
        }

        StringBuilder xml = new StringBuilder();

        xml.append(Xml.getBeginTag(SECURITY_XML_TAG));
        xml.append(featureFlags);
        xml.append(Xml.getEndTag(SECURITY_XML_TAG));

        return xml.toString();
    }

    private static void checkAndAppend(StringBuilder sb, ProfileDefaultFeatureFlags flag) {
        if(flag.value()) {
            sb.append(Xml.getFieldXml(flag.name(),true));
        }
    }

    ProfileDefaultFeatureFlags(String profileDefaultKey, boolean defaultValue) {
        this.profileDefaultKey = profileDefaultKey;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    /**
     * Reflects the latest load, or defaultValue if no load has run.
     */
    public boolean value() {
        return value;
    }

    public String getProfileDefaultKey() {
        return profileDefaultKey;
    }
}
