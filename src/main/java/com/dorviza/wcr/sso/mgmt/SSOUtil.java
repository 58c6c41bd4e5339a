package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;

/**
 * Turns a sign-on configuration into the bytes the database keeps and back, as the records do:
 * encrypted with the record id, or only compressed while there is no id yet.
 */
public final class SSOUtil {

    private SSOUtil() {
    }

    public static byte[] encryptConfig(String id, byte[] config) {
        return StringUtils.checkForValue(id) ? BaseRecord.safeEncrypt(id, config) : BaseRecord.safeCompress(config);
    }

    public static byte[] decryptConfig(String id, byte[] stored) {
        return StringUtils.checkForValue(id) ? BaseRecord.safeDecrypt(id, stored) : BaseRecord.safeDecompress(stored);
    }

    /**
     * Like decryptConfig, but the vendor service login must also pass the signature check.
     */
    public static byte[] decryptInstanceConfig(String id, byte[] stored) {
        if (SSOInstanceConfigRecord.ESKO_SERVICE_LOGIN_ID.equals(id)) {
            return BaseRecord.safeDecryptAndValidateSignature(id, stored);
        }
        return decryptConfig(id, stored);
    }
}
