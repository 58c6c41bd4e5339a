package com.dorviza.wcrsdk.core.interfaces;

import com.dorviza.wcrsdk.core.utils.JSON;

import java.io.Serializable;

/**
 * A value the SDK sends or receives. It travels as JSON, e.g. as the payload claim of a token.
 */
public interface SDKData extends Serializable {

    default String toJSON() {
        return JSON.get().toJson(this);
    }
}
