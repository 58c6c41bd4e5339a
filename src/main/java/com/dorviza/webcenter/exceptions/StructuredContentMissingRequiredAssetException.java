package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * An attribute or category that structured content needs is not installed.
 */
public class StructuredContentMissingRequiredAssetException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public StructuredContentMissingRequiredAssetException(String message) {
        super(StructuredContentErrorTags.STRUCTURED_CONTENT_MISSING_REQUIRED_ASSETS, message);
    }
}
