/*
 * Builds an SDKException from an SDKError, copying its status code, error code and message.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.core.SDKException;
import com.dorviza.webcenter.enums.SDKError;

public class SDKErrors {

    public static SDKException of(SDKError error) {
        return new SDKException(error.getStatusCode(), error.getErrorCode(), error.getMessage());
    }
}
