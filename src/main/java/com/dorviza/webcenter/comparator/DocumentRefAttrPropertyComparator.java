/*
 * Compares two document reference attribute properties by their string value form and reports a
 * mismatch to handleAttributeValueDifference; values equal as strings, including both null,
 * produce no call.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;

import java.util.Objects;

public interface DocumentRefAttrPropertyComparator extends ConfigurationComparator<DocumentRefAttrProperty> {
    @Override
    default void compare(DocumentRefAttrProperty obj1, DocumentRefAttrProperty obj2) {
        if(!Objects.equals(obj1.getValueAsString(), obj2.getValueAsString())){
            handleAttributeValueDifference(obj1, obj2);
        }
    }

    void handleAttributeValueDifference(DocumentRefAttrProperty obj1, DocumentRefAttrProperty obj2);
}
