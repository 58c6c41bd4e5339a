/*
 * Stores a mode, a match text and a picked document (id, version id, name), and writes all of them
 * to ValueData whatever the mode. The mode decides which of them count: isEmpty and
 * containsSmartName look at the text only in the MATCHES modes and at the ids only in the SELECT
 * modes, while EMPTY needs nothing. The document fields have no setters and are set only by
 * fromValueData.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * A criterion on a document reference: the references that are empty, that match a text, or
 * that point to picked documents (by document id and version id, named by the document name).
 */
public class DocRefSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum Mode {
    EMPTY, MATCHES, MATCHES_MULTI, SELECT, SELECT_MULTI;

    /**
     * True when this mode equals any of the arguments; called with no arguments it returns false.
     */
    public boolean in(Mode... modes) {
      for (Mode mode : modes) {
        if (mode == this) {
          return true;
        }
      }
      return false;
    }
  }

  private Mode docRefMode = Mode.MATCHES;
  private SmartnameableString matchesValue = new SmartnameableString();
  /**
   * These three stay null until fromValueData sets them.
   */
  private String docId;
  private String docVerId;
  private String docName;

  public DocRefSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public Mode getDocRefMode() {
    return docRefMode;
  }

  public SmartnameableString getMatchesValue() {
    return matchesValue;
  }

  public String getDocId() {
    return docId;
  }

  public String getDocVerId() {
    return docVerId;
  }

  public String getDocName() {
    return docName;
  }

  @Override
  public boolean isEmpty() {
    if (docRefMode == Mode.EMPTY) {
      // EMPTY needs no input, so it never counts as empty.
      return false;
    }
    if (docRefMode.in(Mode.MATCHES, Mode.MATCHES_MULTI)) {
      return matchesValue.isEmptyString();
    }
    // SELECT modes are empty only when both ids are null or ""; docName is not checked, so a name
    // alone still counts as empty.
    return (docId == null || docId.isEmpty()) && (docVerId == null || docVerId.isEmpty());
  }

  @Override
  public boolean containsSmartName() {
    // A smart name left in the text from a MATCHES mode is ignored once a SELECT mode or EMPTY is
    // active.
    return docRefMode.in(Mode.MATCHES, Mode.MATCHES_MULTI) && matchesValue.hasSmartname();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    data.setValue("mode", docRefMode.name());
    matchesValue.putIntoValueData(data, "value", features, origin);
    data.setValue("docId", docId);
    data.setValue("docVerId", docVerId);
    data.setValue("docName", docName);
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // MATCHES is the fallback name; an unknown name makes valueOf throw IllegalArgumentException.
    docRefMode = Mode.valueOf(data.getValue("mode", Mode.MATCHES.name()));
    matchesValue.getFromValueData(data, "value", features, origin);
    docId = data.getValue("docId");
    docVerId = data.getValue("docVerId");
    docName = data.getValue("docName");
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitDocRefSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new DocRefSearchCriterion(fieldid);
    }
  };
}
