/*
 * Compares the referenced value of a document reference attribute property between a source and a
 * target, reporting it as a text difference under the single field name "REF_PROP_VALUE" listed in
 * fields. When the first object carries an attribute, that attribute's unit type is passed along
 * with the difference; otherwise the difference is recorded without a unit.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.DocumentRefAttrPropertyComparator;
import com.dorviza.webcenter.enums.AttributeUnits;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class DocumentRefAttrPropertyComparison extends ConfigComparison<DocumentRefAttrProperty>
      implements DocumentRefAttrPropertyComparator {

   public static final Collection<String> fields = ImmutableList.copyOf(new String[] {"REF_PROP_VALUE"});

   protected DocumentRefAttrPropertyComparison(DocumentRefAttrProperty source, DocumentRefAttrProperty target) {
      super(source,target);
   }

   @Override
   public void handleAttributeValueDifference(DocumentRefAttrProperty obj1, DocumentRefAttrProperty obj2) {
      final Attribute docrefAttribute = obj1.getAttribute();
      if (docrefAttribute != null) {
         // getByID yields an optional result, so an unknown unit type ID falls back to TEXT
         // instead of failing; only obj1's attribute is consulted, even though obj2 may carry its
         // own.
         addTextDifference("REF_PROP_VALUE", DocumentRefAttrProperty::getValueAsString, AttributeUnits.getByID(docrefAttribute.getUnitTypeID()).orElse(AttributeUnits.TEXT));
      } else {
         addTextDifference("REF_PROP_VALUE", DocumentRefAttrProperty::getValueAsString);
      }
   }
}
