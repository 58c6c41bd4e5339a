/*
 * Mutable holder for the cloud URL, token, repository id and workspace name of a conversion
 * connection. BaseConversionRequestPayload reads only the repository id and workspace name,
 * copying them into a request's external properties. No value is validated, so any of them may be
 * null.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

/**
 * Properties to convert relative to a cloud conversion service
 */
public class CloudConvertConnectionProperties {
    private String cloudUrl;
    private String cloudToken;
    private String repoId;
    private String workspaceName;

    public CloudConvertConnectionProperties(final String cloudUrl, final String cloudToken, final String repoId, final String workspaceName) {
        this.cloudUrl = cloudUrl;
        this.cloudToken = cloudToken;
        this.repoId = repoId;
        this.workspaceName = workspaceName;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public String getCloudToken() {
        return cloudToken;
    }

    public void setCloudToken(String cloudToken) {
        this.cloudToken = cloudToken;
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
