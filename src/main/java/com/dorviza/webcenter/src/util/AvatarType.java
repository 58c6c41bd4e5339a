package com.dorviza.webcenter.src.util;

/**
 * The kinds of objects that have avatars; each keeps its avatar files in a folder of its own
 * under the avatar directory, one sub folder per object.
 */
public enum AvatarType {
    USER("user");

    private final String folderName;

    AvatarType(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
