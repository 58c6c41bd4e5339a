/*
 * Compares two DocTypeWrapper values. The enabled flag is recorded under "ENABLED". Autonaming
 * settings are compared through an inner comparator, and each of its handlers writes into this
 * outer comparison's differences under its own key. As a result, every difference for one document
 * type, autonaming included, lands in a single comparison.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.DocTypeAutonamingComparator;
import com.dorviza.webcenter.comparator.DocumentTypeComparator;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.history.util.DocTypeAutonamingHumanReadableUtil;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;

public class DocTypeWrapperComparison extends ConfigComparison<DocTypeWrapper> implements DocumentTypeComparator {

    /**
     * Only "ENABLED" is listed here. DocumentTypeSettingsComparison adds this array to its own
     * collection, while the autonaming keys used by the inner class are not in it.
     */
    public final static String[] fields = {"ENABLED"};

    public DocTypeWrapperComparison(DocTypeWrapper source, DocTypeWrapper target) {
        super(source, target);
    }

    @Override
    public void compareAutonaming(final DocTypeAutonaming obj1, final DocTypeAutonaming obj2) {
        // A fresh AutoNameComparison is created on every call. It holds no state of its own, and
        // its handlers call back into the enclosing instance, so the results end up here.
        final AutoNameComparison autoNameComparison = new AutoNameComparison();
        autoNameComparison.compare(obj1, obj2);
    }

    @Override
    public void handleEnabledDifference(final DocTypeWrapper obj1, final DocTypeWrapper obj2) {
        // Both parameters go unused. Instead, an extractor reading the wrapped doc type's enabled
        // flag is passed to addDifference along with the key.
        this.addDifference("ENABLED",  docTypeWrapper -> docTypeWrapper.getDocType().isEnabled());
    }

    /**
     * This is a non-static inner class so that its handlers can reach
     * DocTypeWrapperComparison.this.
     */
    private class AutoNameComparison implements DocTypeAutonamingComparator {
        @Override
        public void handlePrefixDifference(final DocTypeAutonaming obj1, final DocTypeAutonaming obj2) {
            DocTypeWrapperComparison.this.addDifference("DOC_TYPE_AUTO_NAME_PREFIX", obj1.getPrefix(), obj2.getPrefix());
        }

        @Override
        public void handleCounterLengthDifference(final DocTypeAutonaming obj1, final DocTypeAutonaming obj2) {
            DocTypeWrapperComparison.this.addDifference("DOC_TYPE_AUTO_NAME_COUNTER_LENGTH", obj1.getCounterLength(), obj2.getCounterLength());
        }

        @Override
        public void handleSuffixDifference(final DocTypeAutonaming obj1, final DocTypeAutonaming obj2) {
            DocTypeWrapperComparison.this.addDifference("DOC_TYPE_AUTO_NAME_SUFFIX", obj1.getSuffix(), obj2.getSuffix());
        }

        @Override
        public void handleScopeDifference(final DocTypeAutonaming obj1, final DocTypeAutonaming obj2) {
            // Both scopes go through DocTypeAutonamingHumanReadableUtil, so the readable scope
            // text is recorded rather than the raw scope value.
            DocTypeWrapperComparison.this.addDifference("DOC_TYPE_AUTO_NAME_SCOPE",
                    DocTypeAutonamingHumanReadableUtil.getDocumentAutonameScope(obj1.getAutoNameScope()),
                    DocTypeAutonamingHumanReadableUtil.getDocumentAutonameScope(obj2.getAutoNameScope()));
        }

        @Override
        public void handleCategoryIDDifference(final DocTypeAutonaming obj1, final DocTypeAutonaming obj2) {
            DocTypeWrapperComparison.this.addDifference("DOC_TYPE_CATEGORY", obj1.getCategoryID(), obj2.getCategoryID());
        }

        @Override
        public void handleStartTaskNewTaskTypeIDDifference(final DocTypeAutonaming obj1, final DocTypeAutonaming obj2) {
            DocTypeWrapperComparison.this.addDifference("START_TASK_NEW_TASK_TYPE_ID", obj1.getStartTaskNewTaskTypeID(), obj2.getStartTaskNewTaskTypeID());
        }

        @Override
        public void handleStartTaskVersionTaskTypeIDDifference(final DocTypeAutonaming obj1, final DocTypeAutonaming obj2) {
            DocTypeWrapperComparison.this.addDifference("START_TASK_VERSION_TASK_TYPE_ID", obj1.getStartTaskVersionTaskTypeID(), obj2.getStartTaskVersionTaskTypeID());
        }
    }

}
