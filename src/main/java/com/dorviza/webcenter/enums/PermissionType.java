package com.dorviza.webcenter.enums;

import com.dorviza.webcenter.src.root.Permission;

/**
 * The permissions an SDK call can require on an object, each with its Permission index.
 */
public enum PermissionType {
    VIEW(Permission.VIEW);

    private final short index;

    PermissionType(short index) {
        this.index = index;
    }

    public short getIndex() {
        return index;
    }
}
