/*
 * Keeps a list of characteristic ids and an AND/OR operator, and writes them to and reads them
 * from a ValueData with one "characteristic" list item per id. The operator has no setter and
 * changes only through fromValueData, which replaces the list contents with what was stored.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


/**
 * The characteristics a result must have: all of them (AND) or any (OR).
 */
public class CharacteristicsSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum SearchOperator { AND, OR }

  /** One picked characteristic, by id. */
  public static class Characteristic implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;

    public Characteristic(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }

  /**
   * OR is the default here and is also the fallback name in fromValueData's lookup.
   */
  private SearchOperator operator = SearchOperator.OR;
  private List<Characteristic> characteristicsList = new ArrayList<Characteristic>();

  public CharacteristicsSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public SearchOperator getOperator() {
    return operator;
  }

  /** Returns the live list, so callers add characteristics through it. */
  public List<Characteristic> getCharacteristicsList() {
    return characteristicsList;
  }

  @Override
  public boolean isEmpty() {
    // The operator is ignored: a criterion with no characteristics is empty under AND and OR
    // alike.
    return characteristicsList.isEmpty();
  }

  @Override
  public boolean containsSmartName() {
    // Characteristic ids are plain strings, so there is never a smart name here.
    return false;
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    data.setValue("operator", operator.name());
    // Items are added in list order, and a duplicate id is written as many times as it appears.
    for (Characteristic characteristic : characteristicsList) {
      data.addNewItemToList("characteristic").setValue("id", characteristic.getId());
    }
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    operator = SearchOperator.valueOf(data.getValue("operator", SearchOperator.OR.name()));
    // Clearing first keeps repeated loads from appending to earlier contents; the list object
    // stays the same, so lists obtained from getCharacteristicsList stay current.
    characteristicsList.clear();
    List<ValueData> items = data.getSubList("characteristic");
    // A missing sublist leaves the list empty, which makes isEmpty true.
    if (items != null) {
      for (ValueData item : items) {
        characteristicsList.add(new Characteristic(item.getValue("id")));
      }
    }
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitCharacteristicsSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new CharacteristicsSearchCriterion(fieldid);
    }
  };
}
