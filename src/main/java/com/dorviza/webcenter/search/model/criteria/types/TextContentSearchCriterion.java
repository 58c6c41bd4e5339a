/*
 * Holds a text-content search made of two smart-name strings, the content and the status, plus a
 * flag for fuzzy sentence matching. These are stored in ValueData under "value", "status" and
 * "fuzzysentence". The flag only changes how the text is matched: it has no effect on emptiness or
 * on smart names. Filling either text alone is enough to make the criterion non-empty.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * A search in the text content of a document: the text and the status of the text, and whether
 * the text is matched as a fuzzy sentence rather than as a query.
 */
public class TextContentSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  private SmartnameableString textContent = new SmartnameableString();
  private SmartnameableString textStatus = new SmartnameableString();
  /**
   * False by default, so the text is matched as a query unless the fuzzy sentence mode is turned
   * on.
   */
  private boolean fuzzySentenceQueryMode = false;

  public TextContentSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public SmartnameableString getTextContent() {
    return textContent;
  }

  public SmartnameableString getTextStatus() {
    return textStatus;
  }

  public boolean isFuzzySentenceQueryMode() {
    return fuzzySentenceQueryMode;
  }

  public void setFuzzySentenceQueryMode(boolean fuzzySentenceQueryMode) {
    this.fuzzySentenceQueryMode = fuzzySentenceQueryMode;
  }

  @Override
  public boolean isEmpty() {
    // Empty only when both texts are blank, so a status alone still makes a criterion.
    return textContent.isEmptyString() && textStatus.isEmptyString();
  }

  @Override
  public boolean containsSmartName() {
    // A smart name in either text is enough.
    return textContent.hasSmartname() || textStatus.hasSmartname();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    textContent.putIntoValueData(data, "value", features, origin);
    textStatus.putIntoValueData(data, "status", features, origin);
    // String.valueOf writes the flag as "true" or "false".
    data.setValue("fuzzysentence", String.valueOf(fuzzySentenceQueryMode));
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    textContent.getFromValueData(data, "value", features, origin);
    textStatus.getFromValueData(data, "status", features, origin);
    // Only the exact lowercase "true" turns the mode on. A missing key, "TRUE" or "1" all read as
    // false.
    fuzzySentenceQueryMode = "true".equals(data.getValue("fuzzysentence"));
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitTextContentSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new TextContentSearchCriterion(fieldid);
    }
  };
}
