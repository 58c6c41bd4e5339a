/*
 * Carries the version, content ID and an optional node name, modification time and file hash of a
 * content stream as an immutable SDK value. A Builder fills a private instance and build() returns
 * a copy, so a builder can be reused. The optional fields read back as Optionals that are empty
 * when unset, while documentVersion and contentID are returned as stored. Equality and hash cover
 * all five fields, and toString prefixes the JSON form with the class name.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class ContentStreamData implements SDKData {

    private String documentVersion;
    private String contentID;
    private String nodeName;
    private Timestamp lastModified;
    private String fileHash;

    protected ContentStreamData() {
    }

    public String documentVersion() {
        // No null check is made anywhere, so this is null if the builder never set it.
        return documentVersion;
    }

    public String contentID() {
        return contentID;
    }

    public Optional<String> nodeName() {
        return Optional.ofNullable(nodeName);
    }

    public Optional<Timestamp> lastModified() {
        return Optional.ofNullable(lastModified);
    }

    public Optional<String> fileHash() {
        return Optional.ofNullable(fileHash);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * No setter and not build() checks values, so any field of a built value may be null.
         */
        private final ContentStreamData instance = new ContentStreamData();

        public Builder documentVersion(String documentVersion) {
            instance.documentVersion = documentVersion;
            return this;
        }

        public Builder contentID(String contentID) {
            instance.contentID = contentID;
            return this;
        }

        public Builder nodeName(String nodeName) {
            instance.nodeName = nodeName;
            return this;
        }

        public Builder nodeName(Optional<? extends String> nodeName) {
            instance.nodeName = nodeName.orElse(null);
            return this;
        }

        public Builder lastModified(Timestamp lastModified) {
            instance.lastModified = lastModified;
            return this;
        }

        public Builder lastModified(Optional<? extends Timestamp> lastModified) {
            instance.lastModified = lastModified.orElse(null);
            return this;
        }

        public Builder fileHash(String fileHash) {
            instance.fileHash = fileHash;
            return this;
        }

        public Builder fileHash(Optional<? extends String> fileHash) {
            instance.fileHash = fileHash.orElse(null);
            return this;
        }

        public ContentStreamData build() {
            // Only references are copied, so the built value shares its Timestamp object with the
            // builder.
            return instance.copy();
        }
    }

    private ContentStreamData copy() {
        ContentStreamData copy = new ContentStreamData();
        copy.documentVersion = documentVersion;
        copy.contentID = contentID;
        copy.nodeName = nodeName;
        copy.lastModified = lastModified;
        copy.fileHash = fileHash;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContentStreamData other)) return false;
        // Two values that match in every field but one, for example differing only in fileHash,
        // are not equal.
        return Objects.equals(documentVersion, other.documentVersion)
                && Objects.equals(contentID, other.contentID)
                && Objects.equals(nodeName, other.nodeName)
                && Objects.equals(lastModified, other.lastModified)
                && Objects.equals(fileHash, other.fileHash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(documentVersion, contentID, nodeName, lastModified, fileHash);
    }

    @Override
    public String toString() {
        return "ContentStreamData" + toJSON();
    }
}
