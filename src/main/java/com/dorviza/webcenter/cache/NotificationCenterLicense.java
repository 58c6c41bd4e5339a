package com.dorviza.webcenter.cache;

/**
 * Notification center may not always be available so, this class ease to determine quickly if this
 * feature is supported for current webcenter installation context
 */
public class NotificationCenterLicense {
    /**
     * Answered from the license data that LicenseCache keeps for five minutes.
     */
    public static boolean hasLicense() {
        return LicenseCache.getLicenses().hasNotificationCenterLicense();
    }
}
