package com.dorviza.webcenter.history.util;

/**
 * Class that converts the weird data from the Trail History into human readable data
 */
public class PCMConfigurationHumanReadableUtil {

    /**
     * A switch on a String throws NullPointerException for null, so callers must pass a value.
     * Unknown codes are returned unchanged.
     */
    public static String getPCMWhenCopyingContentDocumentOption(String option) {
        switch (option) {
            case "1": return "Keep Comments";
            case "2": return "Remove Comments if state reverted to Draft";
            case "3": return "Remove Comments always";
            default: return option;
        }
    }

    public static String getPCMRevisionRaiseOption(String option) {
        switch (option) {
            case "1": return "Never raise revision";
            case "2": return "Raise revision when Master Text Contents are updated";
            default: return option;
        }
    }

    /**
     * This option is coded "0"/"1", unlike the other options here, which start at "1".
     */
    public static String getPCMAutoAdditionLangOption(String option) {
        switch (option) {
            case "0": return "Do not automatically add missing languages to documents on document table";
            case "1": return "Automatically add missing languages to documents on document table";
            default: return option;
        }
    }

    /**
     * Matching is case-sensitive, so "Local" falls through and is returned as given.
     */
    public static String getPCMPermissionOption(String option) {
        switch (option) {
            case "local": return "Only use local permissions";
            case "global": return "Only use global permissions";
            case "localandglobal": return "Allow both global and local permissions";
            default: return option;
        }
    }

    /**
     * The spell checking setting is stored as "1" when on (as the PCM settings comparison reads
     * it); any other value means off.
     */
    public static String getEnableSpellCheckOption(String option) {
        return "1".equals(option) ? "Enabled" : "Disabled";
    }

}
