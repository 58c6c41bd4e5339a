/*
 * Keeps a per-thread cache that is off until enabled. It maps a referencing document version ID to
 * a table from reference index to referenced document version ID. Callers enable it, fill it with
 * addEntries from a document reference attribute, and look entries up with getDocVerIDByRefIndex.
 * They call close to drop the thread's instance. While it is disabled, adds are ignored and
 * lookups return null.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;

import java.io.Closeable;
import java.util.HashMap;
import java.util.List;

public class RefIndexCacheManager implements Closeable {
    private boolean enabled = false;
    // map from docVerID -> HashMap
    // each HashMap is a lookup between refIndex -> docVerID
    private final HashMap<String, HashMap<String, String>> docVerIdToRefIndex;
    /**
     * Each thread gets its own instance, created disabled and empty on the first getInstance call.
     * close removes it, so the next getInstance starts fresh.
     */
    private static final ThreadLocal<RefIndexCacheManager> instance = ThreadLocal.withInitial(RefIndexCacheManager::new);

    public static RefIndexCacheManager getInstance() {
        return instance.get();
    }
    private RefIndexCacheManager() {
        enabled = false;
        docVerIdToRefIndex = new HashMap<>();
    }

    public void disable() {
        enabled = false;
    }
    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDocVerIDByRefIndex(String refDocVerID, String refIndex) {
        if (enabled) {
            HashMap<String, String> lookup = getRefIndexToDocVerIDLookup(refDocVerID);

            // Looking up an unknown refDocVerID still creates and stores an empty table for it,
            // and the lookup returns null.
            return lookup.get(refIndex);
        } else {
            return null;
        }
    }

    public void addEntries(String refDocVerID, DocVerAttrValue docRefAttr) {
        if (!enabled) {
            return;
        } else if (docRefAttr != null) {
            List<DocumentReferenceAttributeView> docRefs = docRefAttr.getDocReferences();

            if (docRefs != null) {
                for (DocumentReferenceAttributeView docRef : docRefs) {
                    // Deleted references and references without properties are skipped. A
                    // reference with no property matching SC_REFERENCE_INDEX adds nothing.
                    if (!docRef.isDeleted() && docRef.getDocRefProperties() != null) {
                        // Check for the reference index property among all defined properties
                        DocumentRefAttrProperty docRefProp = docRef.getDocRefProperties().stream()
                                .filter(p -> StringUtils.compare("SC_REFERENCE_INDEX", p.getAttribute().getName(), true))
                                .findAny().orElse(null);

                        if (docRefProp != null) {
                            String refIndex = docRefProp.getValueAsString();
                            // A repeated reference index for the same refDocVerID replaces the
                            // earlier document version ID.
                            getRefIndexToDocVerIDLookup(refDocVerID).put(refIndex, docRef.getDocVersionID());
                        }
                    }
                }
            }
        }
    }

    private HashMap<String, String> getRefIndexToDocVerIDLookup(String refDocVerID) {
        return docVerIdToRefIndex.computeIfAbsent(refDocVerID, k -> new HashMap<>());
    }

    @Override
    public void close() {
        instance.remove();
    }
}
