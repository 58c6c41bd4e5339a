/*
 * Holds one smart-name string plus a flag that marks it as picked from a dropdown rather than
 * typed, stored in ValueData under "value" and "isDropdown". Emptiness and smart names depend on
 * the string alone, not on the flag. RestrictedSetSearchCriterion wraps one of these as its text
 * part.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * Text typed in a field, or a value picked from its dropdown. A dropdown value is matched as a
 * whole, a typed text as a query.
 */
public class TextSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  private SmartnameableString value = new SmartnameableString();
  /**
   * False by default, so a value counts as typed until setDropDown or fromValueData marks it as a
   * dropdown pick.
   */
  private boolean dropDown = false;

  public TextSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public SmartnameableString getValue() {
    return value;
  }

  public boolean isDropDownValue() {
    return dropDown;
  }

  public void setDropDown(boolean dropDown) {
    this.dropDown = dropDown;
  }

  @Override
  public boolean isEmpty() {
    // The dropdown flag plays no part here, so a dropdown criterion with a blank value is still
    // empty.
    return value.isEmptyString();
  }

  @Override
  public boolean containsSmartName() {
    return value.hasSmartname();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    value.putIntoValueData(data, "value", features, origin);
    // Stored as "true" or "false" through String.valueOf.
    data.setValue("isDropdown", String.valueOf(dropDown));
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    value.getFromValueData(data, "value", features, origin);
    // Only the exact string "true" marks a dropdown value. A missing key reads as typed text.
    dropDown = "true".equals(data.getValue("isDropdown"));
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitTextSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new TextSearchCriterion(fieldid);
    }
  };
}
