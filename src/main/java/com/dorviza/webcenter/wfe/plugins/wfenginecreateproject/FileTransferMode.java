/*
 * Maps each file transfer mode to the string stored for it and back again.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject;

public enum FileTransferMode {
    COPY("copymove.copy"),
    MOVE("copymove.move");


    public String serializedName;

    private FileTransferMode(String serializedName) {
        this.serializedName = serializedName;
    }


    /**
     * Matching is exact and case-sensitive; an unknown string throws IllegalArgumentException and
     * a null one throws NullPointerException.
     */
    public static FileTransferMode fromString(String string) {
        for (FileTransferMode value : FileTransferMode.values()) {
            if (string.equals(value.serializedName)) {
                return value;
            }
        }
        throw new IllegalArgumentException("this FileTransferMode is not supported!");
    }

}
