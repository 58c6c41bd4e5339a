/*
 * Models an ink criterion made of two count criteria, a search mode and a list of ink rows, each
 * row a name, a group and a type. The counts, the mode and every row with a name or a narrowed
 * group or type each make the criterion non-empty. The static processInkName helper gives the name
 * form that is searched for a process ink. In ValueData each count is written as the only item of
 * its own sub-list, and each row as one item of the "ink" sub-list. fromValueData reads those
 * sub-lists back.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import com.dorviza.webcenter.shared.util.Triplet;

import java.util.ArrayList;
import java.util.List;


/**
 * A criterion on the inks of a document: the number of inks and of printing inks, and either
 * CMYK only or a list of inks, each by name, group and type ("Any" matches every group or type).
 */
public class InkSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum INKSEARCHMODE { CMYKONLY, CUSTOM }

  public enum INKGROUP { Any, Process, Spot }

  public enum INKTYPE { Any, Normal, Technical }

  /**
   * CUSTOM by default. CMYKONLY is a full choice on its own and does not use the row list.
   */
  private INKSEARCHMODE inkSearchMode = INKSEARCHMODE.CUSTOM;
  /**
   * Both count criteria are built with this criterion's own field id and are final, so callers
   * change them through the getters.
   */
  private final IntegerSearchCriterion numberOfInks;
  private final IntegerSearchCriterion numberOfPrintingInks;
  private final List<Triplet<SmartnameableString, INKGROUP, INKTYPE>> inkValueList = new ArrayList<>();

  public InkSearchCriterion(String fieldId) {
    super(fieldId);
    numberOfInks = new IntegerSearchCriterion(fieldId);
    numberOfPrintingInks = new IntegerSearchCriterion(fieldId);
  }

  public INKSEARCHMODE getInkSearchMode() {
    return inkSearchMode;
  }

  public IntegerSearchCriterion getNumberOfInks() {
    return numberOfInks;
  }

  public IntegerSearchCriterion getNumberOfPrintingInks() {
    return numberOfPrintingInks;
  }

  /** Returns the live list of (name, group, type). */
  public List<Triplet<SmartnameableString, INKGROUP, INKTYPE>> getInkValueList() {
    // Callers add, edit and remove rows directly in this list. fromValueData clears it before
    // reading.
    return inkValueList;
  }

  /**
   * The ink name as it is searched. A process ink is indexed under its plain name, so a name
   * typed as "Process Cyan" for a process ink is searched as "Cyan".
   */
  public static SmartnameableString processInkName(INKGROUP group, SmartnameableString name) {
    // Only process inks are rewritten, and only when the name is plain text. A name that holds a
    // smart name, or a spot ink, is returned unchanged.
    if (group == INKGROUP.Process && !name.hasSmartname()) {
      String value = name.getValue(false);
      // The prefix test ignores case and needs the trailing space. "PROCESS Black" becomes
      // "Black", while "Processing" and a bare "Process" stay as they are.
      if (value != null && value.toLowerCase().startsWith("process ")) {
        // A new object is built so the name stored in the row is left unchanged.
        SmartnameableString processed = new SmartnameableString();
        processed.setValue(value.substring("process ".length()), false);
        return processed;
      }
    }
    return name;
  }

  @Override
  public boolean isEmpty() {
    // A count that holds a value, or the CMYK-only mode, is enough to make the criterion
    // non-empty, whatever the rows hold.
    if (!numberOfInks.isEmpty() || !numberOfPrintingInks.isEmpty() || inkSearchMode == INKSEARCHMODE.CMYKONLY) {
      return false;
    }
    for (Triplet<SmartnameableString, INKGROUP, INKTYPE> ink : inkValueList) {
      // A row counts only if it has a name or narrows its group or type. A list made only of blank
      // Any/Any rows still gives an empty criterion.
      if (!ink.getA().isEmptyString() || ink.getB() != INKGROUP.Any || ink.getC() != INKTYPE.Any) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean containsSmartName() {
    // The mode has no name to resolve, so only the counts and the row names are checked.
    if (numberOfInks.containsSmartName() || numberOfPrintingInks.containsSmartName()) {
      return true;
    }
    for (Triplet<SmartnameableString, INKGROUP, INKTYPE> ink : inkValueList) {
      if (ink.getA().hasSmartname()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    data.setValue("ink_search_mode", inkSearchMode.name());
    // Each count goes into a fresh item of its own sub-list. fromValueData reads that sub-list's
    // first item back.
    numberOfInks.toValueData(data.addNewItemToList("numberOfInks"), features, origin);
    numberOfPrintingInks.toValueData(data.addNewItemToList("numberOfPrintingInks"), features, origin);
    for (Triplet<SmartnameableString, INKGROUP, INKTYPE> ink : inkValueList) {
      // One "ink" item per row, in list order, so the row order survives a round trip.
      ValueData inkData = data.addNewItemToList("ink");
      ink.getA().putIntoValueData(inkData, "inkName", features, origin);
      inkData.setValue("inkGroup", ink.getB().name());
      inkData.setValue("inkType", ink.getC().name());
    }
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // CUSTOM.name() is the fallback handed to getValue. An unknown stored name makes valueOf throw
    // IllegalArgumentException.
    inkSearchMode = INKSEARCHMODE.valueOf(data.getValue("ink_search_mode", INKSEARCHMODE.CUSTOM.name()));
    List<ValueData> inks = data.getSubList("numberOfInks");
    // A missing or empty sub-list leaves the count criterion as it was; it is not reset.
    if (inks != null && !inks.isEmpty()) {
      numberOfInks.fromValueData(inks.get(0), features, origin);
    }
    List<ValueData> printingInks = data.getSubList("numberOfPrintingInks");
    if (printingInks != null && !printingInks.isEmpty()) {
      numberOfPrintingInks.fromValueData(printingInks.get(0), features, origin);
    }
    // The rows are replaced, not merged, so reading twice does not duplicate them.
    inkValueList.clear();
    List<ValueData> inkItems = data.getSubList("ink");
    if (inkItems != null) {
      for (ValueData inkData : inkItems) {
        SmartnameableString name = new SmartnameableString();
        name.getFromValueData(inkData, "inkName", features, origin);
        // A row without a stored group or type gets Any as the fallback. An unknown stored name
        // throws IllegalArgumentException.
        inkValueList.add(new Triplet<>(name, INKGROUP.valueOf(inkData.getValue("inkGroup", INKGROUP.Any.name())),
            INKTYPE.valueOf(inkData.getValue("inkType", INKTYPE.Any.name()))));
      }
    }
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitInkSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new InkSearchCriterion(fieldid);
    }
  };
}
