package com.dorviza.webcenter.security;

import java.io.Serializable;

/**
 * No setters are declared, so the constructor fixes all three flags for the life of the object.
 */
public class ElectronicSignatureSettings implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private boolean isPasswordRequired;
    private boolean isUserNameRequired;
    private boolean autoCompleteEnabled;

    public ElectronicSignatureSettings(final boolean isPasswordRequired, final boolean isUserNameRequired, final boolean autoCompleteEnabled) {
        this.isPasswordRequired = isPasswordRequired;
        this.isUserNameRequired = isUserNameRequired;
        this.autoCompleteEnabled = autoCompleteEnabled;
    }

    /**
     * 
     * @return <code>true</code> if password is required
     */
    public boolean isPasswordRequired() {
        return isPasswordRequired;
    }

    /**
     * @return <code>true</code> if username is required
     */
    public boolean isUserNameRequired() {
        return isUserNameRequired;
    }

    /**
     * @return <code>true</code> if auto-completion is enabled
     */
    public boolean isAutoCompleteEnabled() {
        return autoCompleteEnabled;
    }

    @Override
    public ElectronicSignatureSettings clone() throws CloneNotSupportedException {
        // A shallow copy is a full copy here because every field is a primitive boolean. Callers
        // must still handle the declared CloneNotSupportedException.
        return (ElectronicSignatureSettings) super.clone();
    }

}
