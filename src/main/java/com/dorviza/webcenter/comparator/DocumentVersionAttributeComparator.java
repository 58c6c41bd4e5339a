/*
 * Extends the base attribute-value comparison for document version values: the inherited checks
 * run first, then a differing document version ID triggers handleDocumentVersionDifference, and
 * the owner ID is the document ID.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.DocVerAttrValue;

import java.util.Objects;

public interface DocumentVersionAttributeComparator extends BaseAttrValueComparator<DocVerAttrValue> {
    @Override
    default void compare(DocVerAttrValue obj1, DocVerAttrValue obj2) {
        BaseAttrValueComparator.super.compare(obj1, obj2);

        if (!Objects.equals(obj1.getDocumentVersionID(), obj2.getDocumentVersionID())) {
            handleDocumentVersionDifference(obj1, obj2);
        }
    }

    default String getOwnerId(DocVerAttrValue obj) {
        return obj.getDocumentID();
    }

    void handleDocumentVersionDifference(DocVerAttrValue obj1, DocVerAttrValue obj2);
}
