/*
 * Runs a supplied function with a request context and a URID in place, setting up each only when
 * none is active and tearing down only what it set up itself, so nested calls reuse the outer
 * ones.
 */
package com.dorviza.wcr.urid;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;

import java.util.UUID;

public class WorkflowContext {

    public static <R> R execute(String callId, ContextFunction<R> execution) throws Exception {
        boolean hasContext = RequestContext.hasContext();
        boolean localContext = !hasContext;
        if (localContext) {
            RequestContext.initContext();
        }
        // A context created just above is treated as having no URID, so one is built without
        // checking.
        boolean localURID = localContext || UridUtil.getUrid() == null;
        if (localURID) {
            try {
                String userIdentity = AccessControlMgr.getWorkflowUserAco().getEncryptedValue();
                URID urid = new URID(UUID.fromString(userIdentity), "wfe:" + callId);
                LocalUtil.fixate(urid);
            } catch (Exception e) {
                // If building or fixating the URID throws, drop the context opened here before
                // rethrowing.
                if (localContext) {
                    RequestContext.destroyContext();
                }
                throw e;
            }
        }
        try {
            return execution.apply();
        } finally {
            // Teardown reverses setup: unfixate the URID, then destroy the context.
            if (localURID) {
                LocalUtil.unfixate();
            }
            if (localContext) {
                RequestContext.destroyContext();
            }
        }
    }

    @FunctionalInterface
    public interface ContextFunction<R> {
        R apply() throws Exception;
    }

    // Exposes the protected fixate/unfixate of UridUtil to this class.
    private static class LocalUtil extends UridUtil {
        protected static void fixate(URID urid) {
            UridUtil.fixate(urid);
        }

        protected static void unfixate() {
            UridUtil.unfixate();
        }
    }

}
