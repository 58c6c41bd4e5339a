/*
 * Derives display text from a hotfix id: toShortId returns its second underscore-separated
 * segment, and guessInstallerName returns the id unchanged.
 */
package com.dorviza.webcenter.hotfixinstaller.list;

public final class HotfixDisplayUtils {

    private HotfixDisplayUtils() {}


    public static String toShortId(String hotfixId) {
        return hotfixId.split("_")[1];
    }


    public static String guessInstallerName(Hotfix hotfix) {
        return hotfix.id;
    }


}
