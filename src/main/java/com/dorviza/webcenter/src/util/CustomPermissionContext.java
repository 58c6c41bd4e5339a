/*
 * Records which custom permission elevations are granted, in an enum set created on the first
 * grant.
 */
package com.dorviza.webcenter.src.util;

import java.util.EnumSet;

public class CustomPermissionContext {
    public enum CustomPermissions {
        UPLOAD_CONTENT_STREAM,
    }

    /**
     * Stays null until the first grant; hasElevation and revokeElevation treat null as nothing
     * granted and return false.
     */
    private EnumSet<CustomPermissions> customElevations = null;

    public void grantElevation(CustomPermissions elevation) {
        if(customElevations == null) {
            customElevations = EnumSet.noneOf(CustomPermissions.class);
        }
        customElevations.add(elevation);
    }

    public boolean hasElevation(CustomPermissions elevation) {
        if(customElevations == null) {
            return false;
        }
        return customElevations.contains(elevation);
    }

    public boolean revokeElevation(CustomPermissions elevation) {
        if(customElevations == null) {
            return false;
        }
        return customElevations.remove(elevation);
    }

}
