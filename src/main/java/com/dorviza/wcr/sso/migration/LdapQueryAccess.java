package com.dorviza.wcr.sso.migration;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Persistence calls that the LDAP migration needs. With includeDeleted set, the lookup also
 * returns soft-deleted user records, so they can be revived instead of duplicated.
 */
public interface LdapQueryAccess {


    SSOUserConfigRecord getUserConfigByUserId(AppContext ctx, String ssoId, String userId, boolean includeDeleted);

    void storeUserConfig(AppContext ctx, SSOUserConfigRecord config);

    void storeInstanceConfig(AppContext ctx, SSOInstanceConfigRecord config);

}
