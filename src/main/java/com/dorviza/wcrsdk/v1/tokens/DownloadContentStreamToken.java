/*
 * Pairs a version string with a download request as a value object. of() sets both fields, and
 * they have no setters, so a token keeps the values it was made with. equals and hashCode both use
 * exactly these two fields, so tokens made from equal parts compare and hash alike.
 */
package com.dorviza.wcrsdk.v1.tokens;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.requests.DownloadContentStreamRequest;
import java.util.Objects;

/**
 * The claim of a content stream download token: the version and the stream asked for.
 */
public class DownloadContentStreamToken implements SDKData {

    private String version;
    private DownloadContentStreamRequest request;

    protected DownloadContentStreamToken() {
    }

    public String version() {
        return version;
    }

    public DownloadContentStreamRequest request() {
        return request;
    }

    public static DownloadContentStreamToken of(String version, DownloadContentStreamRequest request) {
        DownloadContentStreamToken token = new DownloadContentStreamToken();
        token.version = version;
        token.request = request;
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern test also rejects null before any field is read.
        if (!(o instanceof DownloadContentStreamToken other)) return false;
        return Objects.equals(version, other.version)
                && Objects.equals(request, other.request);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal tokens get equal hashes; either field may
        // be null.
        return Objects.hash(version, request);
    }

    @Override
    public String toString() {
        return "DownloadContentStreamToken" + toJSON();
    }
}
