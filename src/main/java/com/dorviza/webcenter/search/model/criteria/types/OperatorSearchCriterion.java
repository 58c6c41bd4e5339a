/*
 * Holds the AND/OR choice that joins the criteria of a section, stored in ValueData under the key
 * "operator". The criterion always counts as filled and has no smart names, so only the operator
 * itself is read and written.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * The logical operator that joins the criteria of a section: all of them (AND) or any (OR).
 */
public class OperatorSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum Operator { AND, OR }

  /**
   * AND until setOperator or fromValueData changes it.
   */
  private Operator operator = Operator.AND;

  public OperatorSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public Operator getOperator() {
    return operator;
  }

  public void setOperator(Operator operator) {
    // The value must not be null, because toValueData calls operator.name().
    this.operator = operator;
  }

  /** The operator always holds a choice, so it is kept even when it is the default. */
  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public boolean containsSmartName() {
    // An operator has no text that could hold a smart name.
    return false;
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // Only the constant's name is stored, for example "OR".
    data.setValue("operator", operator.name());
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // AND.name() is the fallback handed to getValue. A stored string that names no constant makes
    // valueOf throw IllegalArgumentException.
    operator = Operator.valueOf(data.getValue("operator", Operator.AND.name()));
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitOperatorSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new OperatorSearchCriterion(fieldid);
    }
  };
}
