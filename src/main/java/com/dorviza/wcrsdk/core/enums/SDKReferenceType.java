package com.dorviza.wcrsdk.core.enums;

/**
 * What a reference points at, where the same lookup can find either.
 */
public enum SDKReferenceType {
    PROJECT,
    TEMPLATE
}
