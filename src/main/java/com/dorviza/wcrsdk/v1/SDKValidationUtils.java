/*
 * Static guard that lets a call through only for administrators or the cloud bridge caller, and
 * otherwise throws NOT_ALLOWED with a lazily built detail message.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.webcenter.enums.JwtTokenType;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.LoginContext;

import java.util.function.Supplier;

public class SDKValidationUtils {

    private SDKValidationUtils() {
    }

    private static boolean isAdminOrBridge(LoginContext loginContext) {

        AccessControlObject aco = loginContext.getAco();

        if (aco.isAdmin()) return true;

        // wcr bridge
        var isCloud = aco.getPermissionContext().getTokenType()
                .filter(t -> t == JwtTokenType.CLOUD).isPresent();

        // A non-admin passes only with a CLOUD token whose cloud call ID equals
        // esi:wcrcloud-bridge, ignoring case; if either part is missing, access is denied.
        return isCloud
                && aco.getPermissionContext().getCloudCallID()
                .filter(id -> id.equalsIgnoreCase("esi:wcrcloud-bridge")).isPresent();
    }

    public static void validateAdminOrWCRBridge(LoginContext loginContext, Supplier<String> errorMessage) {
        if (!SDKValidationUtils.isAdminOrBridge(loginContext)) {
            // The message supplier is called only on denial.
            throw SDKErrors.of(SDKError.NOT_ALLOWED).withDetails(errorMessage.get());
        }
    }
}
