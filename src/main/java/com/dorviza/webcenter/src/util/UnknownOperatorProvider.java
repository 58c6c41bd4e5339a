/*
 * Resolves the operator for the current request from its URID: the workflow operator when the
 * URID's encrypted id equals the workflow user's encrypted value, otherwise empty, with a variant
 * that falls back to the admin operator.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.wcr.urid.URID;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;

import java.util.Optional;

public class UnknownOperatorProvider {


    public static Optional<Operator> checkAndGetWorkflowOperator() {
        URID urid = UridUtil.getUrid();
        return getWorkflowOperatorOrNull(urid);
    }

    public static Operator checkAndGetWorkflowOperatorOrAdmin() {
        return checkAndGetWorkflowOperator().orElse(Operator.getAdminOperator());
    }

    private static Optional<Operator> getWorkflowOperatorOrNull(URID urid) {
        // With no URID on the request there is nothing to compare, so no workflow operator is
        // returned.
        if (urid == null) {
            return Optional.empty();
        }
        return AccessControlMgr.getWorkflowUserAco().getEncryptedValue().equals(urid.getEncryptedID().toString()) ? Optional.of(Operator.getWorkflowOperator()) : Optional.empty();
    }
}
