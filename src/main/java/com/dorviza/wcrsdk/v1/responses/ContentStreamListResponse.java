/*
 * Holds a list of ContentStreamData items, assembled through a nested Builder that can either
 * replace the list or append to it. build copies the list into a new ArrayList, so items added to
 * the builder later do not show up in responses already built.
 */
package com.dorviza.wcrsdk.v1.responses;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.ContentStreamData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class ContentStreamListResponse implements SDKData {

    /**
     * Starts as an empty list, so a response built without streams holds an empty list, not null.
     */
    private List<ContentStreamData> streams = new ArrayList<>();

    protected ContentStreamListResponse() {
    }

    public List<ContentStreamData> streams() {
        // Returns the stored list itself, so changes made through it alter this response's equals
        // and hashCode.
        return streams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ContentStreamListResponse instance = new ContentStreamListResponse();

        public Builder streams(Collection<? extends ContentStreamData> streams) {
            // Replaces anything added before. Example: addStreams(a), then streams([b, c]), then
            // addStreams(d) leaves [b, c, d]. A null collection throws NullPointerException from
            // the ArrayList constructor.
            instance.streams = new ArrayList<>(streams);
            return this;
        }

        public Builder addStreams(ContentStreamData element) {
            instance.streams.add(element);
            return this;
        }

        public Builder addAllStreams(Collection<? extends ContentStreamData> elements) {
            instance.streams.addAll(elements);
            return this;
        }

        public ContentStreamListResponse build() {
            return instance.copy();
        }
    }

    private ContentStreamListResponse copy() {
        ContentStreamListResponse copy = new ContentStreamListResponse();
        copy.streams = new ArrayList<>(streams);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContentStreamListResponse other)) return false;
        return Objects.equals(streams, other.streams);
    }

    @Override
    public int hashCode() {
        return Objects.hash(streams);
    }

    @Override
    public String toString() {
        return "ContentStreamListResponse" + toJSON();
    }
}
