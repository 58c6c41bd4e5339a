package com.dorviza.webcenter.src.documentreference;

import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers for the document references of a document-reference attribute value.
 */
public class DocumentReferenceAttributeUtil {

    private static final String DEFAULT_SEPARATOR = ", ";

    /**
     * Sorts the references in place by their order; a null list is left alone.
     */
    public static void sortByOrder(List<? extends DocumentReferenceAttributeView> docRefs) {
        if (docRefs != null) {
            docRefs.sort(Comparator.comparingInt(DocumentReferenceAttributeView::getOrder));
        }
    }

    /**
     * The version IDs of the references not marked deleted, in their order, joined by the
     * separator (", " when null), as BaseAttrValue.getDocVersionIDs writes them. A null list gives "".
     */
    public static String getDocRefVersionIDsAsString(List<? extends DocumentReferenceAttributeView> docRefs, String separator) {
        if (docRefs == null) {
            return "";
        }
        List<DocumentReferenceAttributeView> sorted = new ArrayList<>(docRefs);
        sortByOrder(sorted);
        List<String> ids = new ArrayList<>();
        for (DocumentReferenceAttributeView ref : sorted) {
            if (!ref.isDeleted()) {
                ids.add(ref.getDocVersionID());
            }
        }
        return String.join(separator == null ? DEFAULT_SEPARATOR : separator, ids);
    }
}
