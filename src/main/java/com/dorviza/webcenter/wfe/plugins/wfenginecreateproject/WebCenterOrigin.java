/*
 * Says whether the target WebCenter is the current server or another one, together with the string
 * stored for each case.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject;

public enum WebCenterOrigin {
    WEBCENTER_CURRENT("createProject.webcenterCurrent"),
    WEBCENTER_REMOTE("createProject.webcenterOther");

    public String serializedName;

    private WebCenterOrigin(String serializedName) {
        this.serializedName = serializedName;
    }


    /**
     * Matching on serializedName is exact and case-sensitive; unknown input throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static WebCenterOrigin fromString(String string) {
        for (WebCenterOrigin value : WebCenterOrigin.values()) {
            if (string.equals(value.serializedName)) {
                return value;
            }
        }
        throw new IllegalArgumentException("this origin is not supported!");
    }
}
