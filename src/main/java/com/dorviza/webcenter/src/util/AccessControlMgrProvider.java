/*
 * Makes the instance returned by AccessControlMgr.getInstance() injectable through CDI as a
 * singleton-scoped AccessControlMgr.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;

import jakarta.enterprise.inject.Produces;
import jakarta.inject.Singleton;

public class AccessControlMgrProvider {

    @Singleton
    @Produces
    public AccessControlMgr getAccessControlMgr() {
        return AccessControlMgr.getInstance();
    }
}
