/*
 * Compares two categories by name, description, layout and attributes, in that order. Every check
 * runs, and each difference found is passed to its own abstract handler. Implementers supply those
 * handlers, the comparison of each attribute pair, and the XML comparator used for layout.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.configuration.xml.category.CategoryXmlComparator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Category;

import java.util.Objects;
import java.util.Optional;

/**
 * Interface to compare categories.
 *
 */
public interface CategoryComparator extends ConfigurationComparator<Category> {

    /**
     * Perform a comparison for the given source and target objects, calling other interface methods as required.
     *
     * @param object1         the first object
     * @param object2          the second object
     */
    @Override
    default void compare(Category object1, Category object2) {
        // Objects.equals treats two null names as equal, so a handler is called only for a real
        // mismatch, including null against a value.
        if (!Objects.equals(object1.getName(), object2.getName())) {
            handleNameDifference(object1, object2);
        }
        if (!Objects.equals(object1.getDescription(), object2.getDescription())) {
            handleDescriptionDifference(object1, object2);
        }
        // A new comparator may be fetched on each compare, because the implementation decides what
        // getXmlComparator returns.
        if (!getXmlComparator().isEqual(object1, object2)) {
            handleLayoutDifference(object1, object2);
        }
        compareAttributes(object1, object2);
    }

    default void compareAttributes(Category object1, Category object2) {
        // Attributes in the two lists are paired by object ID rather than by position, and each
        // pair is passed to compareAttribute.
        CollectionUtils.compareCollections(object1.getAttributeList(), object2.getAttributeList(), BaseObject::getObjectID, this::compareAttribute);
    }

    void handleNameDifference(Category object1, Category object2);

    void handleDescriptionDifference(Category object1, Category object2);

    void handleLayoutDifference(Category object1, Category object2);

    /**
     * Receives each pair as Optionals, so an implementation must cope with either side being
     * empty.
     */
    void compareAttribute(Optional<Attribute> object1, Optional<Attribute> object2);

    CategoryXmlComparator getXmlComparator();
}
