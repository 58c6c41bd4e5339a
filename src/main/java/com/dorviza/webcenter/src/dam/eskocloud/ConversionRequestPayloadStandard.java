/*
 * Carries the settings of a standard conversion request on top of the shared type, version, file
 * name and external properties kept by BaseConversionRequestPayload. The constructors choose the
 * kind of request. One is page based, with ndlSID, ppi and optional ConversionParameters. One is
 * for video and takes no page, ndlSID or ppi. The third chains to the page-based one with null
 * ConversionParameters and then stores obgeParams. Nullable settings are read back as Optional, so
 * an unset value comes back empty rather than null.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import java.util.Optional;

import javax.annotation.Nullable;

public class ConversionRequestPayloadStandard extends BaseConversionRequestPayload implements ConversionRequestPayload {

    private int ndlSID;
    private int ppi; // pixels per inch
    @Nullable
    private ConversionParameters conversionParameters;
    @Nullable
    private VideoConversionParameters videoConversionParameters;
    @Nullable
    private String obgeParams;

    /**
     * Leaves videoConversionParameters and obgeParams null.
     */
    public ConversionRequestPayloadStandard(int ndlSID, int ppi, @Nullable String type, int version, int page, @Nullable String originalFilename, @Nullable ConversionParameters conversionParameters, @Nullable ConversionExternalProperties externalProps) {
        super(type, version, page, originalFilename, externalProps);
        this.ndlSID = ndlSID;
        this.ppi = ppi;
        this.conversionParameters = conversionParameters;
    }

    /**
     * ndlSID and ppi keep their int default of 0, and this base constructor receives no page
     * argument.
     */
    public ConversionRequestPayloadStandard(@Nullable String type, int version, @Nullable String originalFilename, @Nullable VideoConversionParameters videoConversionParameters, @Nullable ConversionExternalProperties externalProps) {
        super(type, version, originalFilename, externalProps);
        this.videoConversionParameters = videoConversionParameters;
    }

    public ConversionRequestPayloadStandard(int ndlSID, int ppi, String type, int version, int page, String originalFilename, @Nullable String obgeParams, ConversionExternalProperties externalProps) {
        // The cast picks the first constructor, because a bare null would fit both its
        // ConversionParameters parameter and this constructor's String parameter in the same
        // position, making the call ambiguous.
        this(ndlSID, ppi, type, version, page, originalFilename, (ConversionParameters) null, externalProps);
        this.obgeParams = obgeParams;
    }

    public int getNdlSID() {
        return this.ndlSID;
    }

    public void setNdlSID(int ndlSID) {
        this.ndlSID = ndlSID;
    }

    public int getPpi() {
        return this.ppi;
    }

    public void setPpi(int ppi) {
        this.ppi = ppi;
    }

    /**
     * Wraps the nullable field, so a payload built by the video or obgeParams constructor returns
     * Optional.empty here.
     */
    public Optional<ConversionParameters> getConversionParameters() {
        return Optional.ofNullable(conversionParameters);
    }

    public void setConversionParameters(@Nullable ConversionParameters conversionParameters) {
        this.conversionParameters = conversionParameters;
    }

    public Optional<String> getObgeParams() {
        return Optional.ofNullable(obgeParams);
    }

    public void setObgeParams(@Nullable String obgeParams) {
        this.obgeParams = obgeParams;
    }

    public Optional<VideoConversionParameters> getVideoConversionParameters() {
        return Optional.ofNullable(this.videoConversionParameters);
    }
    public void setVideoConversionParameters(@Nullable VideoConversionParameters videoConversionParameters) {
        this.videoConversionParameters = videoConversionParameters;
    }
}
