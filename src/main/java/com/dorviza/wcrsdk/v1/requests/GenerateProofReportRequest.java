/*
 * Parameters for generating a proof report of a document version: the version ID, a numeric
 * version, a language, several boolean switches for what the report contains, optional annotation
 * filters by status and by user, and a page orientation. Builder sets each field on one private
 * instance and build() returns a copy, so one builder can yield several requests. The filters and
 * the orientation are nullable fields exposed as Optional, each with a plain and an Optional
 * builder overload. The report switches default to false except zoomins, which defaults to true.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class GenerateProofReportRequest implements SDKData {

    private String docVersionId;
    /**
     * A boxed Integer, so it may be null when never set; equals and hashCode handle null through
     * Objects.
     */
    private Integer version;
    private String language;
    private boolean originalPdf;
    private boolean approvalDetails;
    private boolean annotationDetails;
    private boolean onlyApprovalVersions;
    /**
     * The only switch that starts true: a builder that never calls zoomins(...) builds a request
     * with isZoomins() true, and turning it off takes zoomins(false).
     */
    private boolean zoomins = true;
    /**
     * Null means no status filter, and annotationStatusFilter() then returns Optional.empty().
     */
    private StatusFilter annotationStatusFilter;
    private UserFilter annotationUserFilter;
    private Orientation annotationOrientation;

    protected GenerateProofReportRequest() {
    }

    public String docVersionId() {
        return docVersionId;
    }

    public Integer version() {
        return version;
    }

    public String language() {
        return language;
    }

    /**
     * The boolean getters here use an is prefix, unlike the plain names of the other getters in
     * these request classes.
     */
    public boolean isOriginalPdf() {
        return originalPdf;
    }

    public boolean isApprovalDetails() {
        return approvalDetails;
    }

    public boolean isAnnotationDetails() {
        return annotationDetails;
    }

    public boolean isOnlyApprovalVersions() {
        return onlyApprovalVersions;
    }

    public boolean isZoomins() {
        return zoomins;
    }

    public Optional<StatusFilter> annotationStatusFilter() {
        return Optional.ofNullable(annotationStatusFilter);
    }

    public Optional<UserFilter> annotationUserFilter() {
        return Optional.ofNullable(annotationUserFilter);
    }

    public Optional<Orientation> annotationOrientation() {
        return Optional.ofNullable(annotationOrientation);
    }

    /**
     * Lower-case constants, so their name() values are these exact strings.
     */
    public enum AnnotationStatus {
        accepted, rejected, cancelled, completed, none
    }

    public enum Orientation {
        portrait, landscape
    }

    /** Keeps (or with exclude, drops) the annotations in the listed states. */
    public record StatusFilter(boolean isExclude, List<AnnotationStatus> status) {
    }

    /** Keeps (or with exclude, drops) the annotations of the listed users, roles or groups; the type is "user", "role" or "group". */
    public static class UserFilter {
        /**
         * Set once in the constructor, with no setters; the users list is the caller's own object,
         * held without copying.
         */
        private boolean exclude;
        private String type;
        private List<String> users;

        public UserFilter(boolean exclude, String type, List<String> users) {
            this.exclude = exclude;
            this.type = type;
            this.users = users;
        }

        public boolean isExclude() {
            return exclude;
        }

        /**
         * Only type is wrapped in Optional, so a null type reads as empty, while a null users list
         * is returned as null.
         */
        public Optional<String> type() {
            return Optional.ofNullable(type);
        }

        public List<String> users() {
            return users;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UserFilter other)) return false;
            // exclude is a primitive and is compared with ==; type and users go through
            // Objects.equals, so two filters whose users lists hold equal entries in the same
            // order are equal.
            return exclude == other.exclude
                    && Objects.equals(type, other.type)
                    && Objects.equals(users, other.users);
        }

        @Override
        public int hashCode() {
            return Objects.hash(exclude, type, users);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GenerateProofReportRequest instance = new GenerateProofReportRequest();

        /**
         * build() does not check this, so an unset docVersionId stays null.
         */
        public Builder docVersionId(String docVersionId) {
            instance.docVersionId = docVersionId;
            return this;
        }

        /**
         * Accepts null, which puts the field back to its unset state.
         */
        public Builder version(Integer version) {
            instance.version = version;
            return this;
        }

        public Builder language(String language) {
            instance.language = language;
            return this;
        }

        public Builder originalPdf(boolean originalPdf) {
            instance.originalPdf = originalPdf;
            return this;
        }

        public Builder approvalDetails(boolean approvalDetails) {
            instance.approvalDetails = approvalDetails;
            return this;
        }

        public Builder annotationDetails(boolean annotationDetails) {
            instance.annotationDetails = annotationDetails;
            return this;
        }

        public Builder onlyApprovalVersions(boolean onlyApprovalVersions) {
            instance.onlyApprovalVersions = onlyApprovalVersions;
            return this;
        }

        public Builder zoomins(boolean zoomins) {
            instance.zoomins = zoomins;
            return this;
        }

        public Builder annotationStatusFilter(StatusFilter annotationStatusFilter) {
            instance.annotationStatusFilter = annotationStatusFilter;
            return this;
        }

        /**
         * The Optional overloads store empty as null, clearing any filter set before; a null
         * Optional itself throws NullPointerException.
         */
        public Builder annotationStatusFilter(Optional<? extends StatusFilter> annotationStatusFilter) {
            instance.annotationStatusFilter = annotationStatusFilter.orElse(null);
            return this;
        }

        public Builder annotationUserFilter(UserFilter annotationUserFilter) {
            instance.annotationUserFilter = annotationUserFilter;
            return this;
        }

        public Builder annotationUserFilter(Optional<? extends UserFilter> annotationUserFilter) {
            instance.annotationUserFilter = annotationUserFilter.orElse(null);
            return this;
        }

        public Builder annotationOrientation(Orientation annotationOrientation) {
            instance.annotationOrientation = annotationOrientation;
            return this;
        }

        public Builder annotationOrientation(Optional<? extends Orientation> annotationOrientation) {
            instance.annotationOrientation = annotationOrientation.orElse(null);
            return this;
        }

        public GenerateProofReportRequest build() {
            return instance.copy();
        }
    }

    /**
     * Every field is copied one by one, including zoomins, so a change to the builder after
     * build() leaves this copy as it was; the filter objects themselves are shared.
     */
    private GenerateProofReportRequest copy() {
        GenerateProofReportRequest copy = new GenerateProofReportRequest();
        copy.docVersionId = docVersionId;
        copy.version = version;
        copy.language = language;
        copy.originalPdf = originalPdf;
        copy.approvalDetails = approvalDetails;
        copy.annotationDetails = annotationDetails;
        copy.onlyApprovalVersions = onlyApprovalVersions;
        copy.zoomins = zoomins;
        copy.annotationStatusFilter = annotationStatusFilter;
        copy.annotationUserFilter = annotationUserFilter;
        copy.annotationOrientation = annotationOrientation;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GenerateProofReportRequest other)) return false;
        // All eleven fields take part, with primitives autoboxed by Objects.equals; a request with
        // zoomins true and one with zoomins false differ even if every other field matches.
        return Objects.equals(docVersionId, other.docVersionId)
                && Objects.equals(version, other.version)
                && Objects.equals(language, other.language)
                && Objects.equals(originalPdf, other.originalPdf)
                && Objects.equals(approvalDetails, other.approvalDetails)
                && Objects.equals(annotationDetails, other.annotationDetails)
                && Objects.equals(onlyApprovalVersions, other.onlyApprovalVersions)
                && Objects.equals(zoomins, other.zoomins)
                && Objects.equals(annotationStatusFilter, other.annotationStatusFilter)
                && Objects.equals(annotationUserFilter, other.annotationUserFilter)
                && Objects.equals(annotationOrientation, other.annotationOrientation);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields in the same order as equals, which keeps the two
        // consistent.
        return Objects.hash(docVersionId, version, language, originalPdf, approvalDetails, annotationDetails, onlyApprovalVersions, zoomins, annotationStatusFilter, annotationUserFilter, annotationOrientation);
    }

    @Override
    public String toString() {
        return "GenerateProofReportRequest" + toJSON();
    }
}
