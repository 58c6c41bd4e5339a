/*
 * Represents a dropdown-style condition that is either a free-text query or a list of picked
 * values joined by AND or OR. The query takes priority: picks and the operator are written only
 * while the query text is empty, and read back only in that case too. Picked values are stored
 * under a different item field name when the origin is STORAGE, and both directions choose the
 * name the same way so they match.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryDropdownSearchCriterion extends SearchCriterion {
  public enum Operator {AND, OR};
  private static final long serialVersionUID = -2155563870032021743L;
  private static final String VALUE_FIELD = "value";
  
  /**
   * Free-text part, which may carry a smart name; when it is non-empty the picks are neither
   * written nor read.
   */
  private SmartnameableString query = new SmartnameableString();
  private List<String> pick = new ArrayList<String>();
  
  private Operator operator = Operator.OR;
  
  public QueryDropdownSearchCriterion(String name) {
    super(name);
  }
  
  public SmartnameableString getQuery() {
    return query;
  }
  
  public List<String> getPicks() {
    return pick;
  }
  
  public Operator getOperator() {
    return operator;
  }

  /**
   * Null falls back to OR, the same value the field starts with.
   */
  public void setOperator(Operator operator) {
    if (operator == null) {
      operator = Operator.OR;
    }
    this.operator = operator;
  }

  public boolean isEmpty() {
    return query.isEmptyString() && pick.isEmpty();
  }
  
  public boolean containsSmartName() {
    return query.hasSmartname();
  }
  
  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, SearchInformationProvider info) {
    query.putIntoValueData(data, "query", features, origin);
    if (query.isEmptyString()) {
      if (!pick.isEmpty()) {
        for (String pickedvalue : pick) {
          ValueData pickObj = data.addNewItemToList("pick");
          // Storage data keeps each pick in the XML content field and other origins use "value",
          // and fromValueData chooses the field name the same way.
          if (origin == SearchDataEntryOriginEnum.STORAGE) {
            pickObj.setValue(ValueDataUtils.XMLCONTENTFIELDNAME, pickedvalue);
          }
          else {
            pickObj.setValue(VALUE_FIELD, pickedvalue);
          }
        }
        // the first pick is also stored as the plain value
        data.setValue(VALUE_FIELD, pick.get(0));
        if (pick.size() > 1) {
          // The operator is written only when it can matter; with a single pick nothing is
          // written, and reading falls back to OR.
          data.setValue("operator", operator.toString());
        }
      }
    }
  }
  
  @Deprecated
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // Passes null for the information provider, which the four-argument version does not read.
    toValueData(data, features, origin, null);
  }
  
  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // Clearing first makes loading replace the picks rather than add to them.
    pick.clear();
    query.getFromValueData(data, "query", features, origin);
    if (query.isEmptyString()) {
      List<ValueData> pickeditems = data.getSubList("pick");
      if (pickeditems != null) {
        for (ValueData pickObj : pickeditems) {
          String value = pickObj.getValue(VALUE_FIELD);
          if (origin == SearchDataEntryOriginEnum.STORAGE) {
            // For storage data the "value" read above is replaced by the XML content field.
            value = pickObj.getValue(ValueDataUtils.XMLCONTENTFIELDNAME);
          }
          pick.add(value);
        }
      }
      // For example, picks "a" and "b" with AND come back as the list [a, b] with operator AND,
      // while data with no operator gives OR. When the query is non-empty this line is skipped and
      // the operator keeps its previous value.
      operator = Operator.valueOf(data.getValue("operator", "OR"));
    }
  }
  
  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitQueryDropdownSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new QueryDropdownSearchCriterion(fieldid);
    }
  };
}
