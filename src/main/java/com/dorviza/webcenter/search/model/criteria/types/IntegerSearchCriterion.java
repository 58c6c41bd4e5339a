/*
 * Defines a whole-number criterion whose value, emptiness and ValueData form all come from
 * AbstractNumericSearchCriterion; this class adds only its visitor dispatch and a generator.
 * InkSearchCriterion builds two of these for its ink counts.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/** A whole-number criterion. */
public class IntegerSearchCriterion extends AbstractNumericSearchCriterion {

  private static final long serialVersionUID = 1L;

  public IntegerSearchCriterion(String fieldId) {
    super(fieldId);
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitIntegerSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      // Each call returns a new criterion for the given field id.
      return new IntegerSearchCriterion(fieldid);
    }
  };
}
