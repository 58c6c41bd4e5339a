/*
 * Identifies a cached view by document version and optional page number, where a null page marks
 * the document-level entry. Equality and hashing use both fields, so page null and page 1 of the
 * same version are separate entries.
 */
package com.dorviza.webcenter.filestore.viewscache;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

class ViewFileNTFSCacheKey {

    private final String docVersionID;
    private final Integer pageNumber;

    ViewFileNTFSCacheKey(String docVersionID, @Nullable Integer pageNumber) {
        this.docVersionID = docVersionID;
        this.pageNumber = pageNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ViewFileNTFSCacheKey)){
            return false;
        }
        final ViewFileNTFSCacheKey other = (ViewFileNTFSCacheKey) obj;
        return Objects.equals(this.pageNumber, other.pageNumber) && Objects.equals(this.docVersionID, other.docVersionID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(docVersionID, pageNumber);
    }

    String docVersionID() {
        return docVersionID;
    }

    /**
     * Empty means a document-level key; the handler uses presence to choose the page subfolder.
     */
    Optional<Integer> pageNumber() {
        return Optional.ofNullable(pageNumber);
    }

    @Override
    public String toString() {
        return String.format("ViewFileNTFSCacheKey<%s,%s>", docVersionID, pageNumber);
    }

}
