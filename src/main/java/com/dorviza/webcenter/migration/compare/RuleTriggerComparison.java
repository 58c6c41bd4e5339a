/*
 * Compares two rule trigger definitions field by field, recording one named difference per field.
 * Each RuleTriggerComparator callback passes addDifference only the field name and a function that
 * turns a trigger into the value to show: labels for type and subtype, raw values for attribute,
 * date-time and offset. The callbacks' own trigger parameters are not read here.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.RuleTriggerComparator;
import com.dorviza.webcenter.ruleengine.rule.DateTimeReachedTriggerData;
import com.dorviza.webcenter.ruleengine.rule.RuleTriggerData;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class RuleTriggerComparison extends ConfigComparison<RuleTriggerData> implements RuleTriggerComparator {

  
  /**
   * The field keys match the names the handlers pass to addDifference.
   */
  public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
      "TYPE",
      "SUBTYPE",
      "DUE_DATE_OFFSET",
      "DATE_TIME",
      "ATTRIBUTE"
  });
  
  public RuleTriggerComparison(RuleTriggerData source, RuleTriggerData target) {
    super(source, target);
  }
  
  @Override
  public void handleTypeDifference(RuleTriggerData obj1, RuleTriggerData obj2) {
    // The raw type is shown through its label, so the difference reads as text rather than as a
    // code.
    addDifference("TYPE", type -> RuleTriggerData.TriggerStrings.labelOf(type.getType()));
  }
  @Override
  public void handleSubtypeDifference(RuleTriggerData obj1, RuleTriggerData obj2) {
    // The subtype label comes from the date-time-reached trigger's subtype table, whatever the
    // trigger's type.
    addDifference("SUBTYPE", sub -> DateTimeReachedTriggerData.SUBTYPE.labelOf(sub.getSubtype()));
  }
  @Override
  public void handleAttributeDifference(RuleTriggerData obj1, RuleTriggerData obj2) {
    addDifference("ATTRIBUTE", RuleTriggerData::getAttributeID);
  }
  @Override
  public void handleDateTimeDifference(RuleTriggerData obj1, RuleTriggerData obj2) {
    addDifference("DATE_TIME", RuleTriggerData::getDateTime);
  }
  @Override
  public void handleOffsetDifference(RuleTriggerData obj1, RuleTriggerData obj2) {
    addDifference("DUE_DATE_OFFSET", RuleTriggerData::getOffset);
  }
}
