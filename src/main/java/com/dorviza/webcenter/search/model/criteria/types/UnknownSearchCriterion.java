/*
 * Keeps the ValueData of a criterion whose kind is not known, and writes it back unchanged. It
 * reads no field of its own and never reports a smart name. It counts as empty only when the
 * stored data has neither plain values nor sub-lists.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;

/**
 * A criterion on a field whose kind of criterion is not known, such as an attribute of a type
 * the search does not support. Its data is kept as it was read and written back unchanged.
 */
public class UnknownSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  /**
   * Replaced as a whole by each fromValueData call and never edited in place.
   */
  private ValueData value = new ValueData();

  public UnknownSearchCriterion(String fieldId) {
    super(fieldId);
  }

  @Override
  public boolean isEmpty() {
    // Empty only when the stored data has no value keys and no sub-list keys.
    return value.getValueKeys().isEmpty() && value.getSubListKeys().isEmpty();
  }

  @Override
  public boolean containsSmartName() {
    return false;
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // Copies from a clone of the held data into data, key by key. Keys already in data that the
    // held data lacks are left as they are.
    ValueData copy = ValueDataUtils.clone(value);
    for (String key : copy.getValueKeys()) {
      data.setValue(key, copy.getValue(key));
    }
    for (String key : copy.getSubListKeys()) {
      data.setSubList(key, copy.getSubList(key));
    }
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // The whole read data is kept as a clone, whatever its keys are. The features and origin
    // arguments are not used.
    value = ValueDataUtils.clone(data);
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitUnknownSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new UnknownSearchCriterion(fieldid);
    }
  };
}
