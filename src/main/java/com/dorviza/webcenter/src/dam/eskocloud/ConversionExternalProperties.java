/*
 * Mutable bean that tells a cloud conversion where to read the document and where to upload the
 * result, the callback URL with its auth token, and the repository id and workspace name.
 * BaseConversionRequestPayload.appendConnectionProperties overwrites the last two from the
 * connection properties. When this object is serialised inside a payload by a default Gson
 * instance, its field names become the JSON keys, so renaming a field changes the request format.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

/**
 * External properties attached to a cloud conversion request.
 */
public class ConversionExternalProperties {
    private String docUrl;
    private String uploadUrl;
    // what is the URL that the cloud will hit once processing is complete?
    private String externalCallbackUrl;
    // a token that the external cloud will provide to allow us to authenticate that callback
    private String externalCallbackAuthToken;
    private String repoId;
    private String workspaceName;

    public ConversionExternalProperties(final String docUrl,
                                        final String uploadUrl,
                                        final String externalCallbackUrl,
                                        final String externalCallbackAuthToken,
                                        final String repoId,
                                        final String workspaceName) {
        // Values are stored as given, without validation, so any of them may be null.
        this.docUrl = docUrl;
        this.uploadUrl = uploadUrl;
        this.externalCallbackUrl = externalCallbackUrl;
        this.externalCallbackAuthToken = externalCallbackAuthToken;
        this.repoId = repoId;
        this.workspaceName = workspaceName;
    }

    public String getDocUrl() {
        return docUrl;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getExternalCallbackUrl() {
        return externalCallbackUrl;
    }

    public void setExternalCallbackUrl(String externalCallbackUrl) {
        this.externalCallbackUrl = externalCallbackUrl;
    }

    public String getExternalCallbackAuthToken() {
        return externalCallbackAuthToken;
    }

    public void setExternalCallbackAuthToken(String externalCallbackAuthToken) {
        this.externalCallbackAuthToken = externalCallbackAuthToken;
    }

    public String getRepoId() {
        return repoId;
    }

    public void setRepoId(String repoId) {
        this.repoId = repoId;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }
}
