/*
 * Maps each facet id to a FacetSelection, in insertion order, and answers whether anything is
 * picked. toValueData turns the map into nested "facet", "entry" and "value" list items, and
 * fromValueData builds a new map from them, with each entry's values in a HashMap, so their order
 * is not kept. Facet ids and field ids must not contain commas to come back unchanged, since the
 * field list is stored as one comma-joined string.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The values picked in the facets of a search. Per faceted field id it holds a selection: the
 * picked entries and whether an item must match all of them (AND) or any (OR).
 */
public class FacetSelectionCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum FacetSearchOperator { AND, OR }

  /**
   * One picked entry: the value it has for each of the facets of its selection, and whether it
   * picks the items that have no value for them.
   */
  public static class FacetSelectionEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Stored as given, not copied; a field id with no value gives null from
     * getEntryValueByFieldID.
     */
    private final Map<String, String> valuesByFieldId;
    /**
     * Has no getter; toValueData reads it directly and writes it as "1" or "0".
     */
    private final boolean emptyValueEntry;

    public FacetSelectionEntry(Map<String, String> valuesByFieldId, boolean emptyValueEntry) {
      this.valuesByFieldId = valuesByFieldId;
      this.emptyValueEntry = emptyValueEntry;
    }

    public String getEntryValueByFieldID(String fieldId) {
      return valuesByFieldId.get(fieldId);
    }
  }

  /** The entries picked over a list of faceted field ids. */
  public static class FacetSelection implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Read directly by toValueData, which joins the ids with commas.
     */
    private final List<String> facetedFieldIds;
    private final FacetSearchOperator operator;
    private final List<FacetSelectionEntry> selection;

    public FacetSelection(List<String> facetedFieldIds, FacetSearchOperator operator, List<FacetSelectionEntry> selection) {
      this.facetedFieldIds = facetedFieldIds;
      this.operator = operator;
      this.selection = selection;
    }

    public FacetSearchOperator getOperator() {
      return operator;
    }

    public List<FacetSelectionEntry> getSelection() {
      return selection;
    }

    public boolean isEmptySelection() {
      return selection.isEmpty();
    }
  }

  /**
   * LinkedHashMap keeps facets in insertion order, so toValueData writes them in that order.
   */
  private Map<String, FacetSelection> selectionByFacet = new LinkedHashMap<String, FacetSelection>();

  public FacetSelectionCriterion(String fieldId) {
    super(fieldId);
  }

  public Set<String> getFacetedFieldIDs() {
    // The key set is the map's live view, so removing an id from it also removes that facet.
    return selectionByFacet.keySet();
  }

  /** The selection of the facet; a facet with nothing picked gives an empty OR selection. */
  public FacetSelection getSelectionForFacet(String facetedFieldId) {
    FacetSelection selection = selectionByFacet.get(facetedFieldId);
    // The fallback selection is not put into the map, so entries added to its list are not kept.
    if (selection == null) {
      return new FacetSelection(Arrays.asList(facetedFieldId), FacetSearchOperator.OR, new ArrayList<FacetSelectionEntry>());
    }
    return selection;
  }

  public void setSelection(Map<String, FacetSelection> selectionByFacet) {
    // Keeps the given map itself rather than a copy, so later changes by the caller show through;
    // if it is not a LinkedHashMap, the write order follows that map's order.
    this.selectionByFacet = selectionByFacet;
  }

  @Override
  public boolean isEmpty() {
    // True when there are no facets or no selection has entries; one picked entry in any facet
    // makes the criterion non-empty.
    for (FacetSelection selection : selectionByFacet.values()) {
      if (!selection.isEmptySelection()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean containsSmartName() {
    return false;
  }

  /**
   * Each selection is written once per faceted field id it covers, as "facet" items holding the
   * field ids, the operator and the entries; an entry holds one "value" item per field id.
   */
  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    for (Map.Entry<String, FacetSelection> facet : selectionByFacet.entrySet()) {
      ValueData facetData = data.addNewItemToList("facet");
      facetData.setValue("id", facet.getKey());
      // Example: the field ids color and shade are stored as "color,shade".
      facetData.setValue("fields", String.join(",", facet.getValue().facetedFieldIds));
      facetData.setValue("operator", facet.getValue().getOperator().name());
      for (FacetSelectionEntry entry : facet.getValue().getSelection()) {
        ValueData entryData = facetData.addNewItemToList("entry");
        entryData.setValue("empty", entry.emptyValueEntry ? "1" : "0");
        for (Map.Entry<String, String> value : entry.valuesByFieldId.entrySet()) {
          ValueData valueData = entryData.addNewItemToList("value");
          valueData.setValue("field", value.getKey());
          valueData.setValue("value", value.getValue());
        }
      }
    }
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // A new map replaces the old one, so a map passed to setSelection is left as it was.
    selectionByFacet = new LinkedHashMap<String, FacetSelection>();
    List<ValueData> facets = data.getSubList("facet");
    if (facets == null) {
      return;
    }
    for (ValueData facetData : facets) {
      List<FacetSelectionEntry> entries = new ArrayList<FacetSelectionEntry>();
      List<ValueData> entryItems = facetData.getSubList("entry");
      if (entryItems != null) {
        for (ValueData entryData : entryItems) {
          Map<String, String> values = new HashMap<String, String>();
          List<ValueData> valueItems = entryData.getSubList("value");
          if (valueItems != null) {
            for (ValueData valueData : valueItems) {
              values.put(valueData.getValue("field"), valueData.getValue("value"));
            }
          }
          // Only the exact text "1" marks an empty-value entry; "0", a missing value or anything
          // else gives false. When a field name repeats, its last value is kept.
          entries.add(new FacetSelectionEntry(values, "1".equals(entryData.getValue("empty"))));
        }
      }
      // The stored id is the fallback for the field list, so a facet with no "fields" value is
      // read as covering only its own id.
      String fields = facetData.getValue("fields", facetData.getValue("id"));
      // Copying into an ArrayList gives a resizable list, and "color,shade" becomes [color,
      // shade]. An unknown operator name makes valueOf throw IllegalArgumentException.
      selectionByFacet.put(facetData.getValue("id"), new FacetSelection(new ArrayList<String>(Arrays.asList(fields.split(","))),
          FacetSearchOperator.valueOf(facetData.getValue("operator", FacetSearchOperator.OR.name())), entries));
    }
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitFacetSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new FacetSelectionCriterion(fieldid);
    }
  };
}
