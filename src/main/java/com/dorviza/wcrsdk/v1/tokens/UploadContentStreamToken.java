/*
 * Pairs a version string with an upload request. The only public way to fill it is of(), since the
 * constructor is protected and the fields have no setters. Two tokens are equal when both the
 * version and the request are equal, and hashCode follows the same pair.
 */
package com.dorviza.wcrsdk.v1.tokens;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.requests.UploadContentStreamRequest;
import java.util.Objects;

/**
 * The claim of a content stream upload token: the version and the stream to write.
 */
public class UploadContentStreamToken implements SDKData {

    private String version;
    private UploadContentStreamRequest request;

    protected UploadContentStreamToken() {
    }

    public String version() {
        return version;
    }

    public UploadContentStreamRequest request() {
        return request;
    }

    public static UploadContentStreamToken of(String version, UploadContentStreamRequest request) {
        UploadContentStreamToken token = new UploadContentStreamToken();
        token.version = version;
        token.request = request;
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Checks the type and binds other in one step; null fails the test.
        if (!(o instanceof UploadContentStreamToken other)) return false;
        return Objects.equals(version, other.version)
                && Objects.equals(request, other.request);
    }

    @Override
    public int hashCode() {
        // Hashes the pair equals compares, so equal tokens hash alike, nulls included.
        return Objects.hash(version, request);
    }

    @Override
    public String toString() {
        return "UploadContentStreamToken" + toJSON();
    }
}
