/*
 * Stores an operator and two SmartnameableString bounds, written under the keys "from" and "to"
 * next to the operator name. The operator decides emptiness: FINDEMPTY needs no bound, while
 * DATETIME_RANGE needs at least one. Smart-name checks and value-data writing cover both bounds
 * under either operator.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * A date criterion: a range between two moments (in milliseconds, or smart names that resolve
 * to them), or a search for an empty date.
 */
public class DateSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum DateOperator { DATETIME_RANGE, FINDEMPTY }

  private DateOperator operator = DateOperator.DATETIME_RANGE;
  /**
   * The bounds are filled in place by fromValueData and handed out as live objects by the getters.
   */
  private SmartnameableString fromMillis = new SmartnameableString();
  private SmartnameableString toMillis = new SmartnameableString();

  public DateSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public DateOperator getOperator() {
    return operator;
  }

  public void setOperator(DateOperator operator) {
    this.operator = operator;
  }

  public SmartnameableString getFromMillis() {
    return fromMillis;
  }

  public SmartnameableString getToMillis() {
    return toMillis;
  }

  @Override
  public boolean isEmpty() {
    // Example: FINDEMPTY with no bounds is not empty, DATETIME_RANGE with only a from bound is not
    // empty either, and DATETIME_RANGE with neither bound is empty.
    return operator == DateOperator.DATETIME_RANGE && fromMillis.isEmptyString() && toMillis.isEmptyString();
  }

  @Override
  public boolean containsSmartName() {
    // Checks both bounds even under FINDEMPTY, where isEmpty ignores them.
    return fromMillis.hasSmartname() || toMillis.hasSmartname();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    data.setValue("operator", operator.name());
    fromMillis.putIntoValueData(data, "from", features, origin);
    toMillis.putIntoValueData(data, "to", features, origin);
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // DATETIME_RANGE is the fallback name; a name that is not a DateOperator constant makes
    // valueOf throw IllegalArgumentException.
    operator = DateOperator.valueOf(data.getValue("operator", DateOperator.DATETIME_RANGE.name()));
    fromMillis.getFromValueData(data, "from", features, origin);
    toMillis.getFromValueData(data, "to", features, origin);
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitDateSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new DateSearchCriterion(fieldid);
    }
  };
}
