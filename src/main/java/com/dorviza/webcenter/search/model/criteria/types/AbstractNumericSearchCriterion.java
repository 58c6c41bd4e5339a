/*
 * Holds a numeric criterion in a mode, a unit and four SmartnameableString fields, and subclasses
 * add only visitor dispatch. The mode decides which fields isEmpty looks at. containsSmartName,
 * toValueData and fromValueData handle all four fields whatever the mode, so values entered for
 * the other mode survive a round trip. fromValueData reads the same keys that toValueData writes.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * A number criterion: either a value with a tolerance (EQUALS) or a range between a lower and an
 * upper bound (RANGE). The unit is the one the values were entered in.
 */
public abstract class AbstractNumericSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  /**
   * EQUALS uses equalsValue and equalsTolerance; RANGE uses the two bounds.
   */
  public enum ModeEnum { EQUALS, RANGE }

  private ModeEnum searchMode = ModeEnum.EQUALS;
  /**
   * These four fields are never reassigned: the getters hand out these objects and fromValueData
   * fills them in place, so callers edit them directly.
   */
  private SmartnameableString equalsValue = new SmartnameableString();
  private SmartnameableString equalsTolerance = new SmartnameableString();
  private SmartnameableString rangeGreaterThanVal = new SmartnameableString();
  private SmartnameableString rangeLessThanVal = new SmartnameableString();
  private String unit;

  protected AbstractNumericSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public ModeEnum getSearchMode() {
    return searchMode;
  }

  public void setSearchMode(ModeEnum searchMode) {
    this.searchMode = searchMode;
  }

  public SmartnameableString getEqualsValue() {
    return equalsValue;
  }

  public SmartnameableString getEqualsTolerance() {
    return equalsTolerance;
  }

  public SmartnameableString getRangeGreaterThanVal() {
    return rangeGreaterThanVal;
  }

  public SmartnameableString getRangeLessThanVal() {
    return rangeLessThanVal;
  }

  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  @Override
  public boolean isEmpty() {
    // In RANGE mode one bound is enough, so a range with only a lower bound, such as greater than
    // 5, is not empty.
    if (searchMode == ModeEnum.RANGE) {
      return rangeGreaterThanVal.isEmptyString() && rangeLessThanVal.isEmptyString();
    }
    // EQUALS looks only at the value, so a tolerance without a value still counts as empty.
    return equalsValue.isEmptyString();
  }

  @Override
  public boolean containsSmartName() {
    return equalsValue.hasSmartname() || equalsTolerance.hasSmartname() || rangeGreaterThanVal.hasSmartname()
        || rangeLessThanVal.hasSmartname();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    data.setValue("mode", searchMode.name());
    equalsValue.putIntoValueData(data, "value", features, origin);
    equalsTolerance.putIntoValueData(data, "tolerance", features, origin);
    rangeGreaterThanVal.putIntoValueData(data, "greaterthan", features, origin);
    rangeLessThanVal.putIntoValueData(data, "lessthan", features, origin);
    // The unit is written as it is, even when setUnit was never called.
    data.setValue("unit", unit);
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // EQUALS is passed as the fallback name; a stored name that is not a ModeEnum constant makes
    // valueOf throw IllegalArgumentException.
    searchMode = ModeEnum.valueOf(data.getValue("mode", ModeEnum.EQUALS.name()));
    equalsValue.getFromValueData(data, "value", features, origin);
    equalsTolerance.getFromValueData(data, "tolerance", features, origin);
    rangeGreaterThanVal.getFromValueData(data, "greaterthan", features, origin);
    rangeLessThanVal.getFromValueData(data, "lessthan", features, origin);
    unit = data.getValue("unit");
  }
}
