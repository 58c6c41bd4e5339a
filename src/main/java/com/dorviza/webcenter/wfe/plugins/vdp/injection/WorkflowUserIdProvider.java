/*
 * Supplies the named user identity string as the workflow user's encrypted access control value,
 * fetched anew on each get().
 */
package com.dorviza.webcenter.wfe.plugins.vdp.injection;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.google.inject.Provider;

public class WorkflowUserIdProvider implements Provider<String> {

    @Override
    public String get() {
        AccessControlObject aco = AccessControlMgr.getWorkflowUserAco();
        return aco.getEncryptedValue();
    }
}
