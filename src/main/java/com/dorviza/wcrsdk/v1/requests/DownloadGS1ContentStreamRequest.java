/*
 * Asks for a GS1 content stream of a document version, given by a version ID and a content stream
 * type string. An optional GS1ContentStreamRequest carries the project, locale and empty-element
 * settings. Builder collects the three values and build() copies them into a new object; the
 * nested request is carried by reference, not duplicated. Equality compares the nested request
 * with its own equals, so the locale lists must match in order.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class DownloadGS1ContentStreamRequest implements SDKData {

    private String versionId;
    private String contentStreamType;
    private GS1ContentStreamRequest request;

    protected DownloadGS1ContentStreamRequest() {
    }

    public String versionId() {
        return versionId;
    }

    public String contentStreamType() {
        return contentStreamType;
    }

    /**
     * A null field, whether never set or set from an empty Optional, comes back as
     * Optional.empty().
     */
    public Optional<GS1ContentStreamRequest> request() {
        return Optional.ofNullable(request);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DownloadGS1ContentStreamRequest instance = new DownloadGS1ContentStreamRequest();

        /**
         * versionId and contentStreamType have no Optional overloads and are not checked, so unset
         * values stay null.
         */
        public Builder versionId(String versionId) {
            instance.versionId = versionId;
            return this;
        }

        public Builder contentStreamType(String contentStreamType) {
            instance.contentStreamType = contentStreamType;
            return this;
        }

        public Builder request(GS1ContentStreamRequest request) {
            instance.request = request;
            return this;
        }

        public Builder request(Optional<? extends GS1ContentStreamRequest> request) {
            instance.request = request.orElse(null);
            return this;
        }

        public DownloadGS1ContentStreamRequest build() {
            return instance.copy();
        }
    }

    private DownloadGS1ContentStreamRequest copy() {
        DownloadGS1ContentStreamRequest copy = new DownloadGS1ContentStreamRequest();
        copy.versionId = versionId;
        copy.contentStreamType = contentStreamType;
        // Shallow copy: the built request refers to the same GS1ContentStreamRequest object that
        // the builder holds.
        copy.request = request;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadGS1ContentStreamRequest other)) return false;
        return Objects.equals(versionId, other.versionId)
                && Objects.equals(contentStreamType, other.contentStreamType)
                && Objects.equals(request, other.request);
    }

    @Override
    public int hashCode() {
        return Objects.hash(versionId, contentStreamType, request);
    }

    @Override
    public String toString() {
        return "DownloadGS1ContentStreamRequest" + toJSON();
    }
}
