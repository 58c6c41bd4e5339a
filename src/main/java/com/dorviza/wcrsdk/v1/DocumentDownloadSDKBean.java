/*
 * Issues and reads web tokens that carry a document download request. createDownloadToken checks
 * VIEW permission on the requested version, then stores the whole request as the token payload;
 * parseDownloadToken reads that payload back.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.v1.requests.DownloadDocumentRequest;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.jwt.PublicSDKTokenData;
import com.dorviza.webcenter.jwt.handler.PublicSDKTokenHandler;
import com.dorviza.webcenter.src.root.Permission;

import jakarta.annotation.Nullable;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

@Stateless(name = "WCRSDK.DocumentDownloadSDK")
@LocalBean
@Remote(DocumentDownloadSDK.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentDownloadSDKBean extends SDKBean implements DocumentDownloadSDK {

    @Inject
    private PublicSDKTokenHandler tokenHandler;

    @WCRUser
    @Override
    public String createDownloadToken(DownloadDocumentRequest request, @Nullable Long validityInSeconds) {
        // The permission check comes before token creation, so a token is created only once this
        // check has returned.
        validator.validateDocumentVersion(request.documentVersion(), Permission.VIEW);
        // A null validityInSeconds is passed to the token handler unchanged.
        return tokenHandler.createToken(request, validityInSeconds);
    }

    @WCRUser
    @Override
    @SuppressWarnings("unchecked")
    public PublicSDKTokenData<DownloadDocumentRequest> parseDownloadToken(String webToken) {
        // An empty parse result becomes a WRONG_PARAM SDK error, so callers never receive an empty
        // or null token.
        return tokenHandler.parseToken(webToken, DownloadDocumentRequest.class)
                .orElseThrow(() -> SDKErrors
                        .of(SDKError.WRONG_PARAM)
                        .withDetails("No download options could be read from the request")
                );
    }

}
