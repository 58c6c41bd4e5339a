/*
 * Holds which revision of a document is searched, as one of three options plus a revision letter,
 * stored in ValueData under "option" and "value". Only SPECIFIC_REVISION uses the letter. The
 * latest and base options are never empty and never report smart names, whatever letter is held.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * Which revision of a document is searched: the base revision, the latest one, or the revision
 * with a given letter.
 */
public class RevisionSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum RevisionOption { LATEST_REVISION, BASE_REVISION, SPECIFIC_REVISION }

  /**
   * LATEST_REVISION by default, so a new criterion is already a full choice and never empty.
   */
  private RevisionOption revisionOption = RevisionOption.LATEST_REVISION;
  private SmartnameableString revisionLetter = new SmartnameableString();

  public RevisionSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public RevisionOption getRevisionOption() {
    return revisionOption;
  }

  public SmartnameableString getRevisionLetter() {
    return revisionLetter;
  }

  @Override
  public boolean isEmpty() {
    // Only a specific revision needs a letter, so only SPECIFIC_REVISION with a blank letter
    // counts as empty.
    return revisionOption == RevisionOption.SPECIFIC_REVISION && revisionLetter.isEmptyString();
  }

  @Override
  public boolean containsSmartName() {
    // A smart name in the letter is reported only when the letter is in use.
    return revisionOption == RevisionOption.SPECIFIC_REVISION && revisionLetter.hasSmartname();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    data.setValue("option", revisionOption.name());
    // The letter is written in all three modes, so it is kept even while another option is chosen.
    revisionLetter.putIntoValueData(data, "value", features, origin);
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // LATEST_REVISION.name() is the fallback handed to getValue. An unknown stored name makes
    // valueOf throw IllegalArgumentException.
    revisionOption = RevisionOption.valueOf(data.getValue("option", RevisionOption.LATEST_REVISION.name()));
    revisionLetter.getFromValueData(data, "value", features, origin);
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitRevisionSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new RevisionSearchCriterion(fieldid);
    }
  };
}
