package com.dorviza.webcenter.security;

import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.Optional;

/**
 * The outcome of a password recheck for an electronic signature: whether the action is signed, and the error
 * tag when the recheck failed.
 */
public class PasswordRecheckFeedback implements Serializable {
    private static final long serialVersionUID = 1L;
    private final boolean signed;
    private final ErrorTag errorTag;

    public PasswordRecheckFeedback(boolean signed, ErrorTag errorTag) {
        this.signed = signed;
        this.errorTag = errorTag;
    }

    public boolean isSigned() {
        return signed;
    }

    public Optional<ErrorTag> getErrorTag() {
        return Optional.ofNullable(errorTag);
    }
}
