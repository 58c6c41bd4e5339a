package com.dorviza.webcenter.migration.compare.utils;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.graph.data.ResolvedDocumentVersionAttribute;
import com.dorviza.webcenter.graph.data.ResolvedProjectAttribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public class ComparisonUtils {

    private ComparisonUtils() {}

    /**
     * For each attribute whose ID has no value in attributeValues, adds an empty value carrying
     * only that ID, so every attribute ends up with an entry. Nothing is added when
     * CollectionUtils.checkForValue rejects attributes. attributeValues must be modifiable.
     */
    public static <T extends BaseAttrValue, U extends BaseObject> void populateGhostAttributes(Collection<T> attributeValues, Collection<U> attributes, int type ) {
        if (!CollectionUtils.checkForValue(attributes)) {
            return;
        }
        Set<String> attributeIDs = attributeValues.stream().map(BaseAttrValue::getAttributeID).collect(Collectors.toSet());
        for (U attr : attributes) {
            String attributeID = getAttributeID(attr);
            if (!attributeIDs.contains(attributeID)) {
                // Erasure means this cast is not checked here. If type does not match T, the
                // failure only shows when the element is later read as T.
                @SuppressWarnings("unchecked")
                T ghostAttr = (T) makeObject(type);
                ghostAttr.setAttributeIDUnchecked(attributeID);
                attributeValues.add( ghostAttr );
            }
        }
    }

    private static <U extends BaseObject> String getAttributeID(U attr) {
        // Task type specifications are matched by specification ID rather than object ID.
        if ( attr instanceof WcTaskTypeSpecification ) {
            return ((WcTaskTypeSpecification)attr).getSpecificationID();
        }
        return attr.getObjectID();
    }

    /**
     * Any type other than 0, 1 or 2 yields a plain BaseAttrValue.
     */
    private static BaseAttrValue makeObject( int type) {
        switch ( type ) {
            case 0:
                return new ResolvedProjectAttribute();
            case 1:
                return new ResolvedDocumentVersionAttribute();
            case 2:
                return new ProjectWcTaskSpecification();
            default:
                return new BaseAttrValue();
        }
    }
}
