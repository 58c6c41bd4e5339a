package com.dorviza.webcenter.jwt;

import java.io.Serializable;

/**
 * The payload of a public SDK token and the caller it was issued to (null when the token was not
 * created for a cloud call).
 */
public class PublicSDKTokenData<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String caller;
    private final T data;

    public PublicSDKTokenData(String caller, T data) {
        this.caller = caller;
        this.data = data;
    }

    public String getCaller() {
        return caller;
    }

    public T getData() {
        return data;
    }
}
