/*
 * Holds the metadata of one document version: identifiers, a revision, dates, file details,
 * references to related entities, annotation comments and approval info. Values are set only
 * through the nested Builder, which edits one private instance; build() returns a copy, so one
 * builder can be reused and results built earlier stay unchanged. The getters for id, version,
 * approvalCycle and annotationComments return the raw value, and the rest wrap theirs in Optional.
 * equals and hashCode cover all sixteen fields, including the list.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.approval.ApprovalInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class DocumentVersionData implements SDKData {

    private String id;
    /**
     * Primitive, so a version never given to the builder reads as 0, not as absent.
     */
    private int version;
    private String revision;
    private String comment;
    private Timestamp createdDate;
    private String originalFileName;
    private String approvalCycle;
    private Reference approvalStatus;
    private Timestamp modificationDate;
    private Reference documentType;
    /**
     * Boxed, so null means no size was set; equality goes through Double.equals, which makes two
     * NaN sizes equal but 0.0 and -0.0 different.
     */
    private Double fileSize;
    private Reference author;
    private Reference category;
    private String fileHash;
    /**
     * Starts as an empty list, not null, so addAnnotationComments works on a fresh builder without
     * a prior call to annotationComments.
     */
    private List<AnnotationCommentInfo> annotationComments = new ArrayList<>();
    private ApprovalInfo approval;

    protected DocumentVersionData() {
    }

    /**
     * id and approvalCycle come back unwrapped and are null if the builder never set them.
     */
    public String id() {
        return id;
    }

    public int version() {
        return version;
    }

    public Optional<String> revision() {
        return Optional.ofNullable(revision);
    }

    public Optional<String> comment() {
        return Optional.ofNullable(comment);
    }

    public Optional<Timestamp> createdDate() {
        return Optional.ofNullable(createdDate);
    }

    public Optional<String> originalFileName() {
        return Optional.ofNullable(originalFileName);
    }

    public String approvalCycle() {
        return approvalCycle;
    }

    public Optional<Reference> approvalStatus() {
        return Optional.ofNullable(approvalStatus);
    }

    public Optional<Timestamp> modificationDate() {
        return Optional.ofNullable(modificationDate);
    }

    public Optional<Reference> documentType() {
        return Optional.ofNullable(documentType);
    }

    public Optional<Double> fileSize() {
        return Optional.ofNullable(fileSize);
    }

    public Optional<Reference> author() {
        return Optional.ofNullable(author);
    }

    public Optional<Reference> category() {
        return Optional.ofNullable(category);
    }

    public Optional<String> fileHash() {
        return Optional.ofNullable(fileHash);
    }

    /**
     * Returns this object's own list, so any change made through it also changes what equals and
     * hashCode see for this object.
     */
    public List<AnnotationCommentInfo> annotationComments() {
        return annotationComments;
    }

    public Optional<ApprovalInfo> approval() {
        return Optional.ofNullable(approval);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DocumentVersionData instance = new DocumentVersionData();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder version(int version) {
            instance.version = version;
            return this;
        }

        public Builder revision(String revision) {
            instance.revision = revision;
            return this;
        }

        public Builder revision(Optional<? extends String> revision) {
            instance.revision = revision.orElse(null);
            return this;
        }

        public Builder comment(String comment) {
            instance.comment = comment;
            return this;
        }

        public Builder comment(Optional<? extends String> comment) {
            instance.comment = comment.orElse(null);
            return this;
        }

        public Builder createdDate(Timestamp createdDate) {
            instance.createdDate = createdDate;
            return this;
        }

        public Builder createdDate(Optional<? extends Timestamp> createdDate) {
            instance.createdDate = createdDate.orElse(null);
            return this;
        }

        public Builder originalFileName(String originalFileName) {
            instance.originalFileName = originalFileName;
            return this;
        }

        public Builder originalFileName(Optional<? extends String> originalFileName) {
            instance.originalFileName = originalFileName.orElse(null);
            return this;
        }

        public Builder approvalCycle(String approvalCycle) {
            instance.approvalCycle = approvalCycle;
            return this;
        }

        public Builder approvalStatus(Reference approvalStatus) {
            instance.approvalStatus = approvalStatus;
            return this;
        }

        public Builder approvalStatus(Optional<? extends Reference> approvalStatus) {
            instance.approvalStatus = approvalStatus.orElse(null);
            return this;
        }

        public Builder modificationDate(Timestamp modificationDate) {
            instance.modificationDate = modificationDate;
            return this;
        }

        public Builder modificationDate(Optional<? extends Timestamp> modificationDate) {
            instance.modificationDate = modificationDate.orElse(null);
            return this;
        }

        public Builder documentType(Reference documentType) {
            instance.documentType = documentType;
            return this;
        }

        public Builder documentType(Optional<? extends Reference> documentType) {
            instance.documentType = documentType.orElse(null);
            return this;
        }

        public Builder fileSize(Double fileSize) {
            instance.fileSize = fileSize;
            return this;
        }

        public Builder fileSize(Optional<? extends Double> fileSize) {
            instance.fileSize = fileSize.orElse(null);
            return this;
        }

        public Builder author(Reference author) {
            instance.author = author;
            return this;
        }

        public Builder author(Optional<? extends Reference> author) {
            instance.author = author.orElse(null);
            return this;
        }

        public Builder category(Reference category) {
            instance.category = category;
            return this;
        }

        public Builder category(Optional<? extends Reference> category) {
            instance.category = category.orElse(null);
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

        /**
         * Replaces the list with a new copy of the argument, dropping anything added before; later
         * changes to the caller's collection do not reach the builder. A null collection throws
         * NullPointerException.
         */
        public Builder annotationComments(Collection<? extends AnnotationCommentInfo> annotationComments) {
            instance.annotationComments = new ArrayList<>(annotationComments);
            return this;
        }

        /**
         * Appends to the builder's list. Each build copies that list, so adding A, building,
         * adding B and building again gives a first result holding [A] and a second holding [A,
         * B].
         */
        public Builder addAnnotationComments(AnnotationCommentInfo element) {
            instance.annotationComments.add(element);
            return this;
        }

        /**
         * A null collection throws NullPointerException; null elements inside it are accepted and
         * kept.
         */
        public Builder addAllAnnotationComments(Collection<? extends AnnotationCommentInfo> elements) {
            instance.annotationComments.addAll(elements);
            return this;
        }

        public Builder approval(ApprovalInfo approval) {
            instance.approval = approval;
            return this;
        }

        public Builder approval(Optional<? extends ApprovalInfo> approval) {
            instance.approval = approval.orElse(null);
            return this;
        }

        /**
         * Returns a snapshot from copy(), so the builder stays usable and later calls on it do not
         * alter this result.
         */
        public DocumentVersionData build() {
            return instance.copy();
        }
    }

    /**
     * Each field is copied by reference except annotationComments, which gets a new list.
     * Reference, Timestamp and ApprovalInfo objects, and the list's elements, are shared with the
     * source.
     */
    private DocumentVersionData copy() {
        DocumentVersionData copy = new DocumentVersionData();
        copy.id = id;
        copy.version = version;
        copy.revision = revision;
        copy.comment = comment;
        copy.createdDate = createdDate;
        copy.originalFileName = originalFileName;
        copy.approvalCycle = approvalCycle;
        copy.approvalStatus = approvalStatus;
        copy.modificationDate = modificationDate;
        copy.documentType = documentType;
        copy.fileSize = fileSize;
        copy.author = author;
        copy.category = category;
        copy.fileHash = fileHash;
        copy.annotationComments = new ArrayList<>(annotationComments);
        copy.approval = approval;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Returns false for null and accepts subclasses. All sixteen fields must match: version is
        // compared as a boxed Integer, and the list is compared element by element in order.
        if (!(o instanceof DocumentVersionData other)) return false;
        return Objects.equals(id, other.id)
                && Objects.equals(version, other.version)
                && Objects.equals(revision, other.revision)
                && Objects.equals(comment, other.comment)
                && Objects.equals(createdDate, other.createdDate)
                && Objects.equals(originalFileName, other.originalFileName)
                && Objects.equals(approvalCycle, other.approvalCycle)
                && Objects.equals(approvalStatus, other.approvalStatus)
                && Objects.equals(modificationDate, other.modificationDate)
                && Objects.equals(documentType, other.documentType)
                && Objects.equals(fileSize, other.fileSize)
                && Objects.equals(author, other.author)
                && Objects.equals(category, other.category)
                && Objects.equals(fileHash, other.fileHash)
                && Objects.equals(annotationComments, other.annotationComments)
                && Objects.equals(approval, other.approval);
    }

    @Override
    public int hashCode() {
        // Hashes the same sixteen fields that equals compares, so equal objects get equal hashes.
        // The list adds its order-sensitive List hash.
        return Objects.hash(id, version, revision, comment, createdDate, originalFileName, approvalCycle, approvalStatus, modificationDate, documentType, fileSize, author, category, fileHash, annotationComments, approval);
    }

    @Override
    public String toString() {
        // Puts the class name in front of the output of the toJSON method that comes from SDKData.
        return "DocumentVersionData" + toJSON();
    }
}
