/*
 * Holds the fields of a conversion request: type, version, page, original filename and external
 * properties, with the nullable ones exposed as Optionals. The interface's Gson-based toJson
 * serialises these fields directly. appendConnectionProperties copies the repository id and
 * workspace name into the referenced external properties object, changing it in place. The failure
 * error tag carries the original filename, or null when there is none.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.webcenter.exceptions.CloudErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.Optional;

import javax.annotation.Nullable;

public class BaseConversionRequestPayload implements ConversionRequestPayload {
    /**
     * With a default Gson instance, fields that are null are left out of the JSON, so an absent
     * type, filename or external properties object does not appear in the request.
     */
    @Nullable private String type;
    private int version;
    private int page;
    @Nullable private String originalFilename;
    @Nullable private ConversionExternalProperties externalProps;

    /**
     * The payload that is sent to the cloud for conversion.
     */
    public BaseConversionRequestPayload(final String type,
                                        final int version,
                                        final int page,
                                        final String originalFilename,
                                        final ConversionExternalProperties externalProps) {
        this.type = type;
        this.version = version;
        this.page = page;
        this.originalFilename = originalFilename;
        this.externalProps = externalProps;
    }

    /**
     * Without a page argument, page keeps the int default of 0, and 0 is what gets serialised.
     */
    public BaseConversionRequestPayload(final String type,
                                        final int version,
                                        final String originalFilename,
                                        final ConversionExternalProperties externalProps) {
        this.type = type;
        this.version = version;
        this.originalFilename = originalFilename;
        this.externalProps = externalProps;
    }

    @Override
    public Optional<String> getType() {
        return Optional.ofNullable(type);
    }

    public void setType(@Nullable String type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Optional<String> getOriginalFilename() {
        return Optional.ofNullable(originalFilename);
    }

    public void setOriginalFilename(@Nullable String originalFilename) {
        this.originalFilename = originalFilename;
    }

    public Optional<ConversionExternalProperties> getExternalProps() {
        return Optional.ofNullable(externalProps);
    }

    public void setExternalProps(@Nullable ConversionExternalProperties externalProps) {
        this.externalProps = externalProps;
    }

    @Override
    public void appendConnectionProperties(final CloudConvertConnectionProperties connectionProps) {
        // When no external properties are set, the connection properties are ignored and nothing
        // changes.
        getExternalProps().ifPresent(externalProps -> {
            externalProps.setRepoId(connectionProps.getRepoId());
            externalProps.setWorkspaceName(connectionProps.getWorkspaceName());
        });
    }

    @Override
    public ErrorTag getConversionFailedErrorTag() {
        // The filename is passed as the only parameter, and that parameter is null when no
        // filename is set.
        return CloudErrorTags.CLOUD_CONVERSION_FAILED.parameterize(new Object[]{getOriginalFilename().orElse(null)});
    }
}
