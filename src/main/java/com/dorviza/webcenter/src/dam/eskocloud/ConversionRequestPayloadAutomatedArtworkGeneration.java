/*
 * Models the request body for an automated artwork generation conversion. The constructor takes
 * the file name plus the input, GS1 XML and optional fonts zip URLs. setCallbackUrlDetails can add
 * a callback, and appendConnectionProperties fills in the repository ID and workspace name.
 * getType reports the automated artwork generation endpoint's request type, and a failed
 * conversion is reported through a tag that names the file.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.webcenter.convert.ConvertEndpoints;
import com.dorviza.webcenter.exceptions.CloudErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.Optional;

import javax.annotation.Nullable;

public class ConversionRequestPayloadAutomatedArtworkGeneration implements ConversionRequestPayload {

    /**
     * Used only to name the file in the failure error tag, and transient so it is excluded from
     * the object's serialized form.
     */
    private transient String fileName;

    private String inputFileUrl;
    private String gs1XmlFileUrl;
    @Nullable
    private String fontsFolderZipUrl;
    @Nullable
    private String outputFilename;
    private String repoId;
    private String siteName;


    @Nullable
    private String callbackUrl;
    @Nullable
    private String callbackAuthToken;

    public ConversionRequestPayloadAutomatedArtworkGeneration(String fileName, String inputFileUrl,
                                                              String gs1XmlFileUrl, @Nullable String fontsFolderZipUrl) {
        this.fileName = fileName;
        this.inputFileUrl = inputFileUrl;
        this.gs1XmlFileUrl = gs1XmlFileUrl;
        this.fontsFolderZipUrl = fontsFolderZipUrl;
    }

    public void setCallbackUrlDetails(String callbackUrl, String callbackAuthToken) {
        this.callbackUrl = callbackUrl;
        this.callbackAuthToken = callbackAuthToken;
    }

    @Override
    public Optional<String> getType() {
        return Optional.of(ConvertEndpoints.AUTOMATED_ARTWORK_GEN_ENDPOINT.getRequestType());
    }

    @Override
    public void appendConnectionProperties(CloudConvertConnectionProperties connectionProps) {
        // repoId and siteName stay null until this is called.
        this.repoId = connectionProps.getRepoId();
        this.siteName = connectionProps.getWorkspaceName();
    }

    @Override
    public ErrorTag getConversionFailedErrorTag() {
        // The file name is the tag parameter, so it is null if the constructor was given null.
        return CloudErrorTags.CLOUD_AAG_CONVERSION_FAILED.parameterize(fileName);
    }
}
