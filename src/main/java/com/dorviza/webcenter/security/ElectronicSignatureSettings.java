package com.dorviza.webcenter.security;

import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * No setters are declared, so the constructor fixes the recheck type and the three flags for the
 * life of the object.
 */
public class ElectronicSignatureSettings implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private boolean isPasswordRequired;
    private boolean isUserNameRequired;
    private boolean autoCompleteEnabled;
    private SSOPasswordRecheckType recheckType;

    public ElectronicSignatureSettings(final boolean isPasswordRequired, final boolean isUserNameRequired, final boolean autoCompleteEnabled) {
        this.isPasswordRequired = isPasswordRequired;
        this.isUserNameRequired = isUserNameRequired;
        this.autoCompleteEnabled = autoCompleteEnabled;
        this.recheckType = isPasswordRequired ? SSOPasswordRecheckType.BASIC : SSOPasswordRecheckType.NONE;
    }

    /**
     * A signature that asks for no password here: NONE (no recheck), EXTERNAL (the sign-in
     * provider rechecks) or a type that blocks signing.
     */
    public ElectronicSignatureSettings(final SSOPasswordRecheckType recheckType) {
        this(false, false, false);
        this.recheckType = recheckType;
    }

    /**
     * A signature that asks for the password here (BASIC), and for the username when told.
     */
    public ElectronicSignatureSettings(final boolean isUserNameRequired, final boolean autoCompleteEnabled) {
        this(true, isUserNameRequired, autoCompleteEnabled);
    }

    /**
     * @return how the password of a signature is rechecked
     */
    public SSOPasswordRecheckType getRecheckType() {
        return recheckType;
    }

    /**
     * @return the settings as a JSON object text, for the client side
     */
    public String toJSON() {
        JSONObject jo = new JSONObject();
        jo.put("recheckType", recheckType == null ? null : recheckType.name());
        jo.put("passwordRequired", isPasswordRequired);
        jo.put("userNameRequired", isUserNameRequired);
        jo.put("autoCompleteEnabled", autoCompleteEnabled);
        return jo.toString();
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
        // A shallow copy is a full copy here because every field is a boolean or an enum. Callers
        // must still handle the declared CloneNotSupportedException.
        return (ElectronicSignatureSettings) super.clone();
    }

}
