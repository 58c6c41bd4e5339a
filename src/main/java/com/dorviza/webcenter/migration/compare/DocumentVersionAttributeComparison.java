/*
 * Records field-level differences between a source and a target document version attribute value
 * by implementing the comparator callbacks. The handlers delegate to the inherited addDifference
 * and addTextDifference helpers, each writing under one of the keys listed in fields. The document
 * version and owner callbacks record nothing.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.DocumentVersionAttributeComparator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class DocumentVersionAttributeComparison extends ConfigComparison<DocVerAttrValue> implements DocumentVersionAttributeComparator {

    /**
     * Keys used by the handlers below; the Guava copy is immutable, so callers cannot change this
     * shared static list.
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
            "ATTRIBUTE",
            "ATTRIBUTE_VALUE_TYPE",
            "STRING_VALUE",
            "USES_XML"
    });

    public DocumentVersionAttributeComparison(DocVerAttrValue source, DocVerAttrValue target) {
        super(source, target);
    }

    @Override
    public void handleDocumentVersionDifference(DocVerAttrValue obj1, DocVerAttrValue obj2) {
        // nop
    }

    @Override
    public void handleAttributeDifference(DocVerAttrValue obj1, DocVerAttrValue obj2) {
        // This overload takes a getter instead of two values, so the inherited helper reads the
        // attribute ID from the compared objects itself; the value-type handler below passes both
        // values directly.
        addDifference("ATTRIBUTE", BaseAttrValue::getAttributeID);
    }

    @Override
    public void handleAttributeValueTypeDifference(DocVerAttrValue obj1, DocVerAttrValue obj2) {
        addDifference("ATTRIBUTE_VALUE_TYPE", obj1.getAttrValueType(), obj2.getAttrValueType());
    }

    @Override
    public void handleUsesXmlValueDifference(DocVerAttrValue obj1, DocVerAttrValue obj2) {
        addDifference("USES_XML", BaseAttrValue::getUsesXmlValue);
    }

    @Override
    public void handleStringValueDifference(DocVerAttrValue obj1, DocVerAttrValue obj2) {
        // STRING_VALUE goes through addTextDifference rather than addDifference, the only
        // text-specific recording in this class.
        addTextDifference("STRING_VALUE", BaseAttrValue::getValueAsString);
    }

    @Override
    public void handleOwnerDifference(DocVerAttrValue obj1, DocVerAttrValue obj2) {
        // nop
    }
}
