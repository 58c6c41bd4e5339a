/*
 * Settings for a GS1 content stream: an optional project ID, an ordered list of ContentLocale
 * entries and a flag for including empty elements. Builder either replaces the whole locale list
 * with locales(...) or appends with addLocales and addAllLocales. build() copies the list into a
 * new ArrayList, so further builder calls do not change requests already built. Equality and
 * hashing depend on list order.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class GS1ContentStreamRequest implements SDKData {

    private String projectId;
    /**
     * Starts empty, never null, so addLocales works without a prior locales(...) call.
     */
    private List<ContentLocale> locales = new ArrayList<>();
    private boolean includeEmptyElement;

    protected GS1ContentStreamRequest() {
    }

    public Optional<String> projectId() {
        return Optional.ofNullable(projectId);
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<ContentLocale> locales() {
        return locales;
    }

    public boolean includeEmptyElement() {
        return includeEmptyElement;
    }

    /** A content language and the sequence under which its texts are rendered. */
    public record ContentLocale(int sequence, String language) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GS1ContentStreamRequest instance = new GS1ContentStreamRequest();

        public Builder projectId(String projectId) {
            instance.projectId = projectId;
            return this;
        }

        public Builder projectId(Optional<? extends String> projectId) {
            instance.projectId = projectId.orElse(null);
            return this;
        }

        /**
         * Replaces rather than appends: addLocales(new ContentLocale(1, "en")) followed by
         * locales(List.of(new ContentLocale(2, "de"))) leaves only the (2, "de") entry. A null
         * collection throws NullPointerException from the ArrayList constructor.
         */
        public Builder locales(Collection<? extends ContentLocale> locales) {
            instance.locales = new ArrayList<>(locales);
            return this;
        }

        public Builder addLocales(ContentLocale element) {
            instance.locales.add(element);
            return this;
        }

        public Builder addAllLocales(Collection<? extends ContentLocale> elements) {
            instance.locales.addAll(elements);
            return this;
        }

        public Builder includeEmptyElement(boolean includeEmptyElement) {
            instance.includeEmptyElement = includeEmptyElement;
            return this;
        }

        public GS1ContentStreamRequest build() {
            return instance.copy();
        }
    }

    private GS1ContentStreamRequest copy() {
        GS1ContentStreamRequest copy = new GS1ContentStreamRequest();
        copy.projectId = projectId;
        // A fresh list for each build, so two requests built one after the other hold separate
        // lists.
        copy.locales = new ArrayList<>(locales);
        copy.includeEmptyElement = includeEmptyElement;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GS1ContentStreamRequest other)) return false;
        // Order matters: locales [(1, en), (2, de)] and [(2, de), (1, en)] make two unequal
        // requests, because List.equals compares position by position.
        return Objects.equals(projectId, other.projectId)
                && Objects.equals(locales, other.locales)
                && Objects.equals(includeEmptyElement, other.includeEmptyElement);
    }

    @Override
    public int hashCode() {
        return Objects.hash(projectId, locales, includeEmptyElement);
    }

    @Override
    public String toString() {
        return "GS1ContentStreamRequest" + toJSON();
    }
}
