/*
 * Holds, for one search field, the id of the object its value is a property of, a field id
 * specific to that owner's section, and an optional callback that fills example display data.
 * describe sets all three together, while setDisplayExampleData replaces only the callback.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;

/**
 * The auxiliary data attached to our search field/index rules.
 */
public class SearchFieldDataDescription implements Serializable {
  private static final long serialVersionUID = -5477122632024505328L;

  private String propertyOf;
  private String propertyOwnerSectionSpecificFieldId;
  private ExampleDataProvider exampleData = null;

  public void setDisplayExampleData(ExampleDataProvider dp) {
    this.exampleData = dp;
  }

  /**
   * Overwrites all three fields at once, so passing null for the provider clears any example
   * callback set earlier.
   */
  public void describe(String objId, String fieldId, ExampleDataProvider exampleDataProvider) {
    this.propertyOf = objId;
    this.propertyOwnerSectionSpecificFieldId = fieldId;
    this.exampleData = exampleDataProvider;
  }

  public String getPropertyOf() {
    return propertyOf;
  }

  public String getPropertyOwnerSectionSpecificFieldId() {
    return propertyOwnerSectionSpecificFieldId;
  }

  public ExampleDataProvider getDisplayExampleData() {
    return this.exampleData;
  }

  @FunctionalInterface
  public static interface ExampleDataProvider {
    void fill(ValueData vd, TranslationProvider tp);
  }

  @FunctionalInterface
  public static interface TranslationProvider {
    String t(String key);
  }
}
