/*
 * Represents a text search whose matching mode is chosen from a list that the field's display
 * options define. The criterion itself stores only the text and the mode name, and the static
 * getModes and getMode turn that name into a Mode object that carries an index suffix. getMode
 * matches names without regard to case and falls back to the field's "defaultmode" option.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.List;

public class SimpleMultiModeTextSearchCriterion extends SearchCriterion {
  private static final long serialVersionUID = -2155563870032021743L;
  
  /**
   * A mode name paired with an index suffix; instances are created only by getModes from the
   * field's display options.
   */
  public static class Mode {
    private String mode;
    private String indexsuffix;
    
    private Mode(String mode, String indexsuffix) {
      this.mode = mode;
      this.indexsuffix = indexsuffix;
    }
    
    public String getModeStr() {
      return mode;
    }

    public String getIndexSuffix() {
      return indexsuffix;
    }
    
    @Override
    public boolean equals(Object obj) {
      // Equality and hashCode use only the mode name, compared case-sensitively, and ignore the
      // index suffix.
      if ( obj != null && obj instanceof Mode ) {
        return ((Mode)obj).mode.equals(mode);
      }
      return false;
    }
    
    @Override
    public int hashCode() {
      return mode.hashCode();
    }
  }
  
  /**
   * An exact case-insensitive match returns at once; otherwise the mode named by "defaultmode" is
   * returned, or null if neither matches. For example, with modes [exact, fuzzy] and defaultmode
   * "fuzzy", the name "EXACT" gives exact and "other" gives fuzzy.
   */
  public static Mode getMode(String modeStr, SearchField field) {
    Mode[] modes = getModes(field);
    String defaultModeStr = field.getDisplayOption("defaultmode");
    Mode defaultMode = null;
    for (Mode mode : modes) {
      if (mode.mode.equalsIgnoreCase(modeStr)) {
        return mode;
      }
      if (mode.mode.equalsIgnoreCase(defaultModeStr)) {
        defaultMode = mode;
      }
    }
    return defaultMode;
  }
  
  public static Mode[] getModes(SearchField field) {
    // Each item in the "modes" list supplies a "value", which becomes the mode name, and an
    // "indexsuffix", and the array keeps the list's order.
    List<ValueData> modevdlist = field.getDisplayOptions().getSubList("modes");
    Mode[] modes = new Mode[modevdlist.size()];
    for (int i = 0; i < modes.length; i++) {
      ValueData modevd = modevdlist.get(i);
      modes[i] = new Mode(modevd.getValue("value"), modevd.getValue("indexsuffix"));
    }
    return modes;
  }
  
  private SmartnameableString value = new SmartnameableString();
  /**
   * Null until a mode is set or loaded.
   */
  private String modeStr = null;
  
  public SimpleMultiModeTextSearchCriterion(String name) {
    super(name);
  }
  
  public SmartnameableString getValue() {
    return value;
  }
  
  public String getModeString() {
    return modeStr;
  }

  public void setModeString(String modeStr) {
    this.modeStr = modeStr;
  }

  public boolean isEmpty() {
    // Empty only when there is no text and no mode either, whereas isEmptyFilter below ignores the
    // mode.
    return value.isEmptyString() && modeStr == null;
  }
  
  public boolean isEmptyFilter() {
    return value.isEmptyString();
  }
  
  public boolean containsSmartName() {
    return value.hasSmartname();
  }
  
  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // The mode is written even when it is null and read back from the same key, so the text and
    // the mode make a round trip together.
    data.setValue("mode", modeStr);
    value.putIntoValueData(data, "value", features, origin);
  }
  
  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    modeStr = data.getValue("mode");
    value.getFromValueData(data, "value", features, origin);
  }
  
  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitSimpleMultiModeFieldSearchCriterion(this, data);
  }
  
  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new SimpleMultiModeTextSearchCriterion(fieldid);
    }
  };
}
