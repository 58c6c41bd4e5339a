package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.List;


/**
 * A criterion on an attribute with a restricted set: a typed value or query, or values picked
 * from the set (all of them with AND, any with OR).
 */
public class RestrictedSetSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  private final TextSearchCriterion text;
  private final QueryDropdownSearchCriterion picked;

  public RestrictedSetSearchCriterion(String fieldId) {
    super(fieldId);
    text = new TextSearchCriterion(fieldId);
    picked = new QueryDropdownSearchCriterion(fieldId);
  }

  public SmartnameableString getValue() {
    return text.getValue();
  }

  public boolean isDropDownValue() {
    return text.isDropDownValue();
  }

  public SmartnameableString getQuery() {
    return picked.getQuery();
  }

  public List<String> getPicks() {
    return picked.getPicks();
  }

  public QueryDropdownSearchCriterion.Operator getOperator() {
    return picked.getOperator();
  }

  @Override
  public boolean isEmpty() {
    return text.isEmpty() && picked.isEmpty();
  }

  @Override
  public boolean containsSmartName() {
    return text.containsSmartName() || picked.containsSmartName();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    text.toValueData(data, features, origin);
    picked.toValueData(data, features, origin, null);
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    text.fromValueData(data, features, origin);
    picked.fromValueData(data, features, origin);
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
