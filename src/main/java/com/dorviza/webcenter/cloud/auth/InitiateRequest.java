package com.dorviza.webcenter.cloud.auth;

import com.dorviza.webcenter.oauth.ClientRegistration;
import com.dorviza.webcenter.oauth.OAuthConstants;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The login initiated on behalf of a user at the initiate endpoint of a registered client: the
 * issuer, the user as login hint and the target link the login leads to.
 */
public class InitiateRequest {

    private final ClientRegistration client;
    private final String userID;
    private final String targetLinkURI;

    public InitiateRequest(ClientRegistration client, String userID, String targetLinkURI, boolean validate) {
        this.client = client;
        this.userID = userID;
        this.targetLinkURI = targetLinkURI;
        if (validate) {
            this.validate();
        }
    }

    protected void validate() {
        //the client must have been registered with an initiate endpoint
        if (this.client.getEndpoints() == null || this.client.getEndpoints().getInitiate() == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The client has no initiate endpoint");
        }
        //needs to be a valid id format, existence of the user is not checked
        if (!IdGenerator.isIDFormat(this.userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, String.format("Expected valid userID but got %s", this.userID));
        }
    }

    public String getURL() {
        return new URLBuilder(this.client.getEndpoints().getInitiate())
                .addParam("iss", this.client.getConfig().getEndpoint())
                .addParam(OAuthConstants.LOGIN_HINT, this.userID)
                .addParam(OAuthConstants.TARGET_LINK_URI, this.targetLinkURI)
                .get();
    }
}
