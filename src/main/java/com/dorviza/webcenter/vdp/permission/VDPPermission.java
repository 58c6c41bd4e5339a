package com.dorviza.webcenter.vdp.permission;

import com.dorviza.webcenter.src.root.Permission;

/**
 * The VDP permissions of a user on a project or folder, as the flags of its
 * {@link VDPPermissionType}s OR-ed together; none by default.
 */
public class VDPPermission {

    private int flags;

    public VDPPermission() {
    }

    public VDPPermission(VDPPermissionType... types) {
        for (VDPPermissionType type : types) {
            flags |= type.getFlag();
        }
    }

    /**
     * The VDP types the given permission holds, each read at its own position in the permission.
     */
    public VDPPermission(Permission permission) {
        for (VDPPermissionType type : VDPPermissionType.values()) {
            if (permission.getValueByPosition(type.getValue())) {
                flags |= type.getFlag();
            }
        }
    }

    /**
     * The aggregated flag.
     */
    public int getFlags() {
        return flags;
    }
}
