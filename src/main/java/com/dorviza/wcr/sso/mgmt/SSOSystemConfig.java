package com.dorviza.wcr.sso.mgmt;

import com.dorviza.webcenter.shared.util.TypeAwareProperties;

import java.util.Map;

/**
 * Specific property wrapper for a number of SSO system properties that
 * reside in a single partner attribute.
 */
public class SSOSystemConfig extends TypeAwareProperties {

    private static final long serialVersionUID = 2406575711026409103L;
    
    private static final boolean defaultAllowPmChange = true;

    
    /**
     * Seeds the default so the key is always present, even before any values are loaded.
     */
    public SSOSystemConfig() {
        // This initialiser does not depend on any db-access.
        this.put("wc_sso_allow_pm_change_ad",Boolean.valueOf(defaultAllowPmChange));
    }
    
    public SSOSystemConfig( Map<? extends String,? extends Object> m ) {
        // Defaults are set first, so entries in m override them.
        this();
        putAll(m);
    }
    
    public boolean isAllowPmChange() {
        // Falls back to the default when no Boolean is stored under the key.
        return get("wc_sso_allow_pm_change_ad",Boolean.class,Boolean.valueOf(defaultAllowPmChange)).booleanValue();
    }

    public void setAllowPmChange( boolean rebuild ) {
        this.put("wc_sso_allow_pm_change_ad", Boolean.valueOf(rebuild));
    }
}
