package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;

/**
 * Interface to compare doc type entities.
 *
 */
public interface DocumentTypeComparator extends ConfigurationComparator<DocTypeWrapper> {

    /**
     * Perform a comparison for the given source and target objects, calling other
     * interface methods as required.
     *
     * @param obj1            the first object
     * @param obj2            the second object
     */
    @Override
    default void compare(DocTypeWrapper obj1, DocTypeWrapper obj2) {
        // only editable doc types are compared
        if (!DocTypeIdUtils.isEditableDocType(obj1.getDocType().getObjectID(), true, true, true, true)) {
            // Only the first object's ID is checked. When that doc type is not editable, nothing
            // is reported, not even a difference in enabled state.
            return;
        }

        if(obj1.getDocType().isEnabled() != obj2.getDocType().isEnabled()) {
            handleEnabledDifference(obj1, obj2);
        }

        // Missing autonaming settings are replaced by a default DocTypeAutonaming. An absent side
        // is therefore compared against default values rather than skipped.
        DocTypeAutonaming autonaming1 = obj1.getAutonameSettings().orElse(new DocTypeAutonaming());
        DocTypeAutonaming autonaming2 = obj2.getAutonameSettings().orElse(new DocTypeAutonaming());
        compareAutonaming(autonaming1, autonaming2);
    }

    void compareAutonaming(DocTypeAutonaming autonaming1, DocTypeAutonaming autonaming2);

    void handleEnabledDifference(DocTypeWrapper obj1, DocTypeWrapper obj2);


}
