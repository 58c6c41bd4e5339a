/*
 * Adds a FIRST/ANY/NONE modus to a TextSearchCriterion built on the same field id, and passes the
 * value, the drop-down flag, the smart-name check and value-data handling to it. Both write into
 * the same ValueData, the text criterion first and then the "modus" key, and fromValueData reads
 * them in the same order.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * A text criterion on a value that an item can hold several times: matched against the first
 * value, any value, or none (the item holds no value).
 */
public class FirstOrAnySearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum Modus { FIRST, ANY, NONE }

  private Modus modus = Modus.FIRST;
  /**
   * Final and created with the same field id, so the text criterion and this criterion always
   * refer to one field.
   */
  private final TextSearchCriterion text;

  public FirstOrAnySearchCriterion(String fieldId) {
    super(fieldId);
    text = new TextSearchCriterion(fieldId);
  }

  public Modus getModus() {
    return modus;
  }

  public SmartnameableString getValue() {
    return text.getValue();
  }

  public boolean isDropDownValue() {
    return text.isDropDownValue();
  }

  @Override
  public boolean isEmpty() {
    // NONE needs no text, so it is never empty; FIRST and ANY are empty exactly when the text
    // criterion is.
    return modus != Modus.NONE && text.isEmpty();
  }

  @Override
  public boolean containsSmartName() {
    return text.containsSmartName();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    text.toValueData(data, features, origin);
    data.setValue("modus", modus.name());
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    text.fromValueData(data, features, origin);
    // FIRST is the fallback name; an unknown name makes valueOf throw IllegalArgumentException.
    modus = Modus.valueOf(data.getValue("modus", Modus.FIRST.name()));
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitFirstOrAnySearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new FirstOrAnySearchCriterion(fieldid);
    }
  };
}
