/*
 * Carries an SC conversion request: the shared fields go to the base payload, and the SC-specific
 * parameters are optional and may be null.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import java.util.Optional;

import javax.annotation.Nullable;

public class SCConversionRequestPayload extends BaseConversionRequestPayload {
    @Nullable
    private SCConversionParameters scConversionParameters;

    public SCConversionRequestPayload(String type, int version, int page, String originalFilename, @Nullable SCConversionParameters scConversionParameters, ConversionExternalProperties externalProps) {
        super(type, version, page, originalFilename, externalProps);
        this.scConversionParameters = scConversionParameters;
    }

    /**
     * Exposes the nullable field as an Optional, so callers must handle the absent case.
     */
    public Optional<SCConversionParameters> getSCConversionParameters() {
        return Optional.ofNullable(scConversionParameters);
    }
}
