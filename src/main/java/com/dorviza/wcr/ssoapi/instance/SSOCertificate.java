/*
 * Exposes a certificate's validity period, issuer and signature algorithm as read-only accessors.
 */
package com.dorviza.wcr.ssoapi.instance;

import java.util.Date;

public interface SSOCertificate {
    public Date getValidFrom();
    public Date getValidTo();
    public String getIssuer();
    public String getSignatureAlgorithm();
}
