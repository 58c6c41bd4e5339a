/*
 * Maps stored preference codes to display labels: each labelled setting has an immutable lookup
 * map, and the shared label helper turns a code into its label while leaving unknown codes and
 * null as they are. The plain getters hand back the stored word, and getWeekDays names Calendar
 * day numbers from English date symbols.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.src.root.ProfileDefault.ACADOpenTypeOption;
import com.dorviza.webcenter.src.root.ProfileDefault.ViewerAnnotateAllowUsersOption;
import com.dorviza.webcenter.src.root.ProfileDefault.ViewerAppletOption;
import com.dorviza.webcenter.src.root.ProfileDefault.ViewerApprovalCommentTypeOption;
import com.dorviza.webcenter.src.root.ProfileDefault.ViewerQuality;
import com.dorviza.webcenter.src.root.ProfileDefault.ViewerTypeOption;

import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * Display texts of the general preferences (ProfileDefault) for history output. Options with named
 * codes in ProfileDefault get their label; settings stored as plain words (units, layouts, colors,
 * filters) are shown as stored, and so is any unknown code.
 */
public class ProfileDefaultHumanReadableUtil {

    /**
     * Map.of builds an unmodifiable map and rejects duplicate keys when the class initialises, so
     * two option constants sharing one code would make this class fail to load.
     */
    private static final Map<String, String> VIEWER_TYPES = Map.of(
            ViewerTypeOption.WEB, "Web", ViewerTypeOption.JAVA, "Java");

    private static final Map<String, String> VIEWER_APPLETS = Map.of(
            ViewerAppletOption.SIGNED_SANDBOXED, "Signed (sandboxed)",
            ViewerAppletOption.SIGNED_NOT_SANDBOXED, "Signed (not sandboxed)",
            ViewerAppletOption.UNSIGNED, "Unsigned");

    private static final Map<String, String> VIEWER_QUALITIES = Map.of(
            ViewerQuality.BESTQUALITY, "Best quality", ViewerQuality.BESTPERFORMANCE, "Best performance");

    private static final Map<String, String> ANNOTATE_UNDER_APPROVAL = Map.of(
            ViewerAnnotateAllowUsersOption.ALLUSERS, "All users",
            ViewerAnnotateAllowUsersOption.ALLAPPROVERS, "All approvers",
            ViewerAnnotateAllowUsersOption.ALLAPPROVERSMASTER, "All approvers and the approval master",
            ViewerAnnotateAllowUsersOption.PENDINGAPPROVERS, "Pending approvers",
            ViewerAnnotateAllowUsersOption.PENDINGAPPROVERSMASTER, "Pending approvers and the approval master");

    private static final Map<String, String> APPROVAL_COMMENT_TYPES = Map.of(
            ViewerApprovalCommentTypeOption.PROMPT, "Prompt",
            ViewerApprovalCommentTypeOption.ANYANNOTATION, "Any annotation",
            ViewerApprovalCommentTypeOption.USERANNOTATION, "User annotation");

    private static final Map<String, String> ACAD_OPEN_TYPES = Map.of(
            ACADOpenTypeOption.NONE, "None", ACADOpenTypeOption.STANDARD, "Standard",
            ACADOpenTypeOption.ENTERPRISE, "Enterprise");

    /** Delegation types: "0" turns delegation off, "16" uses the custom delegation settings. */
    private static final Map<String, String> DELEGATION_RESTRICTIONS = Map.of(
            "0", "Delegation disabled", "16", "Custom");

    /**
     * getOrDefault falls back to the code itself, so an unknown code "X" reads as "X". The null
     * check keeps a null code away from getOrDefault, because maps built by Map.of throw
     * NullPointerException for a null key.
     */
    private static String label(final Map<String, String> labels, final String option) {
        return option == null ? null : labels.getOrDefault(option, option);
    }

    /**
     * Units are stored as plain words, so the stored text is returned unchanged, null included.
     */
    public static String getUnits(final String option) {
        return option;
    }

    public static String getSearchLayoutOption(final String option) {
        return option;
    }

    public static String getThumbnailPositionOption(final String option) {
        return option;
    }

    public static String getMyWorkFilterOption(final String option) {
        return option;
    }

    /**
     * Viewer type codes WEB and JAVA read as "Web" and "Java"; any other stored code comes back
     * unchanged.
     */
    public static String getViewerTypeOption(final String option) {
        return label(VIEWER_TYPES, option);
    }

    public static String getViewerAppletOption(final String option) {
        return label(VIEWER_APPLETS, option);
    }

    public static String getViewerStyleOption(final String option) {
        return option;
    }

    public static String getViewerAnnotationColor(final String option) {
        return option;
    }

    public static String getViewerAnnotateOption(final String option) {
        return option;
    }

    /**
     * Five approval annotation scopes have labels; a code outside them passes through as stored.
     */
    public static String getViewerAnnotateUnderApprovalOption(final String option) {
        return label(ANNOTATE_UNDER_APPROVAL, option);
    }

    public static String getViewerQualityOption(final String option) {
        return label(VIEWER_QUALITIES, option);
    }

    public static String getViewerApprovalCommentTypesOption(final String option) {
        return label(APPROVAL_COMMENT_TYPES, option);
    }

    public static String getACADOpenTypeOption(final String option) {
        return label(ACAD_OPEN_TYPES, option);
    }

    public static String getApprovalRestartOnUploadOption(final String option) {
        return option;
    }

    /**
     * Only the codes "0" and "16" have labels; any other delegation code is shown as its digits.
     */
    public static String getDelegationRestrictionOption(final String option) {
        return label(DELEGATION_RESTRICTIONS, option);
    }

    /**
     * The first day of the week is stored as a java.util.Calendar day (SUNDAY 1 to SATURDAY 7);
     * any other number is shown as it is.
     */
    public static String getWeekDays(final int day) {
        // getWeekdays returns eight entries with index 0 unused, so Calendar's SUNDAY 1 through
        // SATURDAY 7 index it directly.
        final String[] names = DateFormatSymbols.getInstance(Locale.ENGLISH).getWeekdays();
        // The bounds keep 0, negatives and 8 or more out of the array: 2 gives "Monday", while 0
        // gives "0" and 9 gives "9".
        return day >= 1 && day < names.length ? names[day] : String.valueOf(day);
    }
}
