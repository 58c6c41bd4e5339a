package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * Notification center may not always be available so, this class ease to determine quickly if this
 * feature is supported for current webcenter installation context
 */
public class NotificationCenterLicense {
    /**
     * Asks the license manager on every call; the result is not cached here.
     */
    public static boolean hasLicense() {
        return LicenseMgr.getLicenses().hasNotificationCenterLicense();
    }
}
