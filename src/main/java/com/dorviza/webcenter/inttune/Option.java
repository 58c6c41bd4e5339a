package com.dorviza.webcenter.inttune;

/**
 * A list of known options that might be supported by Esko WebCenter.
 * The options can be turned on or off depending on if the license
 * provides the specific modules/features.
 */
public enum Option {
    REPLACE_ME_FEATURE_FLAG(-1),
    // Feature: Task Management
    CB_WC_TASKMANAGEMENT(73),
    // Feature: WebCenter Editor Access
    CB_WC_EDITORACCESS(89),
    // Feature: Complex Approval
    CB_WC_COMPLEXAPPROVAL(87),
    // Feature: Reports
    CB_WC_REPORTING(91),
    CB_WC_CHILI(104),
// cap_docs = document center
    CB_WC_DOC_OTHER(119),
    CB_WC_ADVANCED_SSO(123),
    CB_WC_ADVANCED_CONNECT(124),
    CB_WC_SIMPLE_TASK(125),
    CB_WC_ADVANCED_TASK(126),
// cap_plugin = Plugin Enabled
    CB_WC_PLUGIN(151),
// cap_basic_color = Basic Color
    CB_WC_BASIC_COLOR(152),
// cap_advanced_color = Advance Color
    CB_WC_ADV_COLOR(153),
// cap_anonymous_users = Anonymous user
    CB_WC_ANON_USERS(154),
// cap_aag_smalltxtchge = small textchange templating
    CB_WC_AAG_SMALLTXTCHNG(155),
// cap_plugin_cloud_archive = Cloud Archive
    CB_WC_CLOUD_ARCH(156),
// cap_plugin_external3rdparty = 1/0
    CB_WC_EXTERNAL_QC_LINK(157),
    // cap_plugin_cloud_packshot = 1/0
    CB_WC_CLOUD_PACKSHOT(166),
    // cap_plugin_cloud_viewing = 1/0
    CB_WC_CLOUD_VIEWING(177),
    // cap_plugin_cloud_conversion = 1/0
    CB_WC_CLOUD_CONVERT(186),
    // cap_cloud_on_behalf_of = 1/0
    CB_WC_CLOUD_OBGE(187),
    // video media, cloud usage tracking, notification center, indesign source file
    // these have no bit position assigned (-1).
    CB_WC_CLOUD_VIDEO(-1),
    CB_WC_CLOUD_USAGE_TRACKING(-1),
    CB_WC_NOTIFICATION_CENTER(-1),
    CB_WC_INDESIGN(-1),
    // VDP
    CB_WC_VDP(205),
    // Visual AI
    CB_WC_VISUAL_AI(-1),
    // Automated artwork generation
    CB_WC_AUTOMATED_ARTWORK_GENERATION(-1),
    ;
    /**
     * Positions are not in declaration order (89 comes before 87), so ordinal() cannot stand in
     * for this value.
     */
    private final int bit; // Corresponding bit position in the list of options

    Option(int bit) {
        this.bit = bit;
    }

    /**
     * Several constants return -1, so a bit value does not identify a single option. Check for -1
     * before using it as a position: in Java, 1L << -1 shifts by 63 instead of failing.
     */
    public int bit() {
        return bit;
    }

    @Override
    public String toString() {
        // Yields text such as "CB_WC_VDP(205)", so the result cannot be passed back to valueOf.
        // Use name() when the constant must be looked up again.
        return name() + "(" + bit + ")";
    }

}
