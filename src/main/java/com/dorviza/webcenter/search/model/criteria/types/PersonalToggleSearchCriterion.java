/*
 * Holds a single checkbox state that limits results to the searching user, stored in ValueData as
 * "1" or "0" under the key "checked". An unchecked box counts as empty, and the box never holds a
 * smart name.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * A checkbox that limits the results to those of the searching user.
 */
public class PersonalToggleSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  /**
   * There is no setter in this class, so the state changes only through fromValueData.
   */
  private boolean checkboxChecked = false;

  public PersonalToggleSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public boolean isCheckboxChecked() {
    return checkboxChecked;
  }

  @Override
  public boolean isEmpty() {
    // Unchecked means no filter, so the criterion is empty exactly when the box is off.
    return !checkboxChecked;
  }

  @Override
  public boolean containsSmartName() {
    return false;
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // Written as the strings "1" and "0", not as a boolean.
    data.setValue("checked", checkboxChecked ? "1" : "0");
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // Only the exact string "1" reads as checked. A missing key, "0", "true" or any other value
    // all read as unchecked.
    checkboxChecked = "1".equals(data.getValue("checked"));
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitPersonalToggleSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new PersonalToggleSearchCriterion(fieldid);
    }
  };
}
