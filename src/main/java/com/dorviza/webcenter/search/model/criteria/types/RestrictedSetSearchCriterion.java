/*
 * Combines a text part with the query and picks of the dropdown criterion it extends, for one
 * field id. Each check and each ValueData step runs on the text part first and then on the parent.
 * Both parts write into and read from the same ValueData object, so their keys share one set of
 * names.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * A criterion on an attribute with a restricted set: a typed value or query, or values picked
 * from the set (all of them with AND, any with OR). The query and the picks are those of the
 * dropdown criterion it extends.
 */
public class RestrictedSetSearchCriterion extends QueryDropdownSearchCriterion {

  private static final long serialVersionUID = 1L;

  /**
   * Built with the same field id as the criterion itself. It is reached only through the two
   * getters below.
   */
  private final TextSearchCriterion text;

  public RestrictedSetSearchCriterion(String fieldId) {
    super(fieldId);
    text = new TextSearchCriterion(fieldId);
  }

  public SmartnameableString getValue() {
    return text.getValue();
  }

  public boolean isDropDownValue() {
    return text.isDropDownValue();
  }

  @Override
  public boolean isEmpty() {
    // Empty only when neither the typed text nor the parent's query or picks hold anything.
    return text.isEmpty() && super.isEmpty();
  }

  @Override
  public boolean containsSmartName() {
    // A smart name in either part is enough to report one.
    return text.containsSmartName() || super.containsSmartName();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, SearchInformationProvider info) {
    text.toValueData(data, features, origin);
    super.toValueData(data, features, origin, info);
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // Reads in the same order as toValueData writes, the text part first and then the parent.
    text.fromValueData(data, features, origin);
    super.fromValueData(data, features, origin);
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitRestrictedSetSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new RestrictedSetSearchCriterion(fieldid);
    }
  };
}
