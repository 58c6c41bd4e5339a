/*
 * Holds a content ID and an optional node name, filled through a nested Builder that writes into
 * one private instance and returns a copy on build. Because of that copy, setters called after
 * build do not reach objects already built.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.mixins.ContentStreamReference;
import java.util.Objects;
import java.util.Optional;

public class UploadContentStreamRequest implements ContentStreamReference, SDKData {

    private String contentID;
    private String nodeName;

    protected UploadContentStreamRequest() {
    }

    /**
     * Returned as stored, and null if the builder never set it, since build checks nothing.
     */
    public String contentID() {
        return contentID;
    }

    public Optional<String> nodeName() {
        return Optional.ofNullable(nodeName);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final UploadContentStreamRequest instance = new UploadContentStreamRequest();

        public Builder contentID(String contentID) {
            instance.contentID = contentID;
            return this;
        }

        public Builder nodeName(String nodeName) {
            instance.nodeName = nodeName;
            return this;
        }

        /**
         * An empty Optional clears any name set earlier through the String overload, because the
         * last call wins.
         */
        public Builder nodeName(Optional<? extends String> nodeName) {
            instance.nodeName = nodeName.orElse(null);
            return this;
        }

        public UploadContentStreamRequest build() {
            return instance.copy();
        }
    }

    private UploadContentStreamRequest copy() {
        UploadContentStreamRequest copy = new UploadContentStreamRequest();
        copy.contentID = contentID;
        copy.nodeName = nodeName;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UploadContentStreamRequest other)) return false;
        // Null-aware comparison, so two requests without a node name are equal when their content
        // IDs match.
        return Objects.equals(contentID, other.contentID)
                && Objects.equals(nodeName, other.nodeName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contentID, nodeName);
    }

    @Override
    public String toString() {
        return "UploadContentStreamRequest" + toJSON();
    }
}
