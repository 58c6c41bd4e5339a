package com.dorviza.webcenter.structuredcontent;

import java.io.Serializable;

/**
 * The acceptance recorded on a structured content reference: the latest version that was
 * available when it was accepted, who accepted it and when, as the reference properties hold them.
 */
public class StructuredContentAcceptVersionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String acceptedVersionLatestAvailable;
    private String acceptedVersionUser;
    private String acceptedVersionTime;

    public String getAcceptedVersionLatestAvailable() {
        return acceptedVersionLatestAvailable;
    }

    public void setAcceptedVersionLatestAvailable(String acceptedVersionLatestAvailable) {
        this.acceptedVersionLatestAvailable = acceptedVersionLatestAvailable;
    }

    public String getAcceptedVersionUser() {
        return acceptedVersionUser;
    }

    public void setAcceptedVersionUser(String acceptedVersionUser) {
        this.acceptedVersionUser = acceptedVersionUser;
    }

    public String getAcceptedVersionTime() {
        return acceptedVersionTime;
    }

    public void setAcceptedVersionTime(String acceptedVersionTime) {
        this.acceptedVersionTime = acceptedVersionTime;
    }
}
