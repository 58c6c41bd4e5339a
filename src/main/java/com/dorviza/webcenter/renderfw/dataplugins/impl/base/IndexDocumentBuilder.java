/*
 * Accumulates the fields of one IndexableItem: search fields, sort fields, facet fields prefixed
 * "facet_", and combined search-and-sort fields. Text is lowercased, except in the partially
 * case-sensitive facet method and the user/group facet values. Two sets carry state between calls:
 * fieldidsWithSorting lets only the first sort value per key be written, and fieldsWithValues
 * records each field given a search value. generateLuceneDocument belongs at the end, because it
 * turns fieldsWithValues into "db_hasValue" markers; fields added after it are not listed there.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.base;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.src.search.IndexConstants;

import java.util.HashSet;
import java.util.Set;

public class IndexDocumentBuilder implements IndexConstants {
  private static final int UNTOKENIZED_MAXLENGTH = 255;
  private static final int SORTSTRING_MAXLENGTH = 200;
  private static final int FACETSTRING_MAXLENGTH = 200;

  /**
   * The single item under construction, handed out as the same instance by generateLuceneDocument.
   */
  private IndexableItem doc;
  /**
   * Keys that already received a sort value; any later sort or search-and-sort put for the same
   * key writes nothing to doc.
   */
  private Set<String> fieldidsWithSorting;
  /**
   * Names of fields that got a search value; sort-only and facet puts do not add to it.
   */
  private Set<String> fieldsWithValues;

  public IndexDocumentBuilder(boolean isSupportSearchingAsExtendedSection) {
    doc = new IndexableItem();
    doc.setCanBeExtendedCriteria(isSupportSearchingAsExtendedSection);
    fieldidsWithSorting = new HashSet<>();
    fieldsWithValues = new HashSet<>();
  }

  public void setID(String id) {
    doc.setId(id);
  }

  public void putSearchInformationNumericLong(String fieldName, long value) {
    doc.add(fieldName, IndexableItem.FieldType.SEARCH_LONG, value);
    fieldsWithValues.add(fieldName);
  }

  public void putSearchInformationNumericDouble(String fieldName, double value) {
    doc.add(fieldName, IndexableItem.FieldType.SEARCH_DOUBLE, value);
    fieldsWithValues.add(fieldName);
  }


  /**
   * Tokenized text is lowercased but not length-limited, unlike the non-tokenized variants; a null
   * value fails at toLowerCase.
   */
  public void putSearchingInformationTokenized(String fieldName, String value) {
    value = value.toLowerCase();
    doc.add(fieldName, IndexableItem.FieldType.SEARCH_TEXT, value);
    fieldsWithValues.add(fieldName);
  }

  public void putSearchingInformationNonTokenized(String fieldName, String value) {
    value = value.toLowerCase();
    // Lowercasing happens before the cut, so a 300-character value keeps only its first 255
    // lowercased characters.
    if (value.length() > UNTOKENIZED_MAXLENGTH) {
      value = value.substring(0, UNTOKENIZED_MAXLENGTH);
    }
    doc.add(fieldName, IndexableItem.FieldType.SEARCH_TEXT_NONTOKEN, value);
    fieldsWithValues.add(fieldName);
  }

  /**
   * Same lowercase-and-truncate rule as the plain non-tokenized method, but stored with the join
   * field type.
   */
  public void putSearchingInformationNonTokenizedForJoinField(String fieldName, String value) {
    value = value.toLowerCase();
    if (value.length() > UNTOKENIZED_MAXLENGTH) {
      value = value.substring(0, UNTOKENIZED_MAXLENGTH);
    }
    doc.add(fieldName, IndexableItem.FieldType.SEARCH_TEXT_NONTOKEN_JOIN, value);
    fieldsWithValues.add(fieldName);
  }

  /**
   * Cuts to 200 characters, then lowercases. Only the first call per key takes effect, so a second
   * call with a different value is ignored.
   */
  public void putSortingInformationString(String fullKey, String sortValue) {
    if (sortValue.length() > SORTSTRING_MAXLENGTH) {
      sortValue = sortValue.substring(0, SORTSTRING_MAXLENGTH);
    }
    if (!fieldidsWithSorting.contains(fullKey)) {
      fieldidsWithSorting.add(fullKey);
      doc.add(fullKey, IndexableItem.FieldType.SORT_TEXT, sortValue.toLowerCase());
    }
  }

  /**
   * The field name goes into fieldsWithValues even when the add is skipped. A key first used by a
   * pure sort method therefore gets no search value here but still a db_hasValue marker.
   */
  public void putSearchAndSortingNonTokenizedString(String fieldName, String value) {
    value = value.toLowerCase();
    if (value.length() > UNTOKENIZED_MAXLENGTH) {
      value = value.substring(0, UNTOKENIZED_MAXLENGTH);
    }
    if (!fieldidsWithSorting.contains(fieldName)) {
      doc.add(fieldName, IndexableItem.FieldType.SEARCH_NON_TOKENIZED_AND_SORT_STRING, value);
      fieldidsWithSorting.add(fieldName);
    }
    fieldsWithValues.add(fieldName);
  }

  /**
   * First call per key wins, as with the string variant.
   */
  public void putSortingInformationLong(String fullKey, long sortValue) {
    if (!fieldidsWithSorting.contains(fullKey)) {
      fieldidsWithSorting.add(fullKey);
      doc.add(fullKey, IndexableItem.FieldType.SORT_LONG, sortValue);
    }
  }

  /**
   * Like the string search-and-sort method: the value is written once per key, but the name is
   * always recorded as having a value.
   */
  public void putSearchAndSortingInformationNumericLong(String fieldName, long value) {
    if (!fieldidsWithSorting.contains(fieldName)) {
      doc.add(fieldName, IndexableItem.FieldType.SEARCH_AND_SORT_LONG, value);
      fieldidsWithSorting.add(fieldName);
    }
    fieldsWithValues.add(fieldName);
  }

  /**
   * First call per key wins; later doubles for the same key are dropped.
   */
  public void putSortingInformationDouble(String fullKey, double sortValue) {
    if (!fieldidsWithSorting.contains(fullKey)) {
      fieldidsWithSorting.add(fullKey);
      doc.add(fullKey, IndexableItem.FieldType.SORT_DOUBLE, sortValue);
    }
  }

  /**
   * Written once per key and always recorded in fieldsWithValues.
   */
  public void putSearchAndSortingInformationNumericDouble(String fieldName, double value) {
    if (!fieldidsWithSorting.contains(fieldName)) {
      doc.add(fieldName, IndexableItem.FieldType.SEARCH_AND_SORT_DOUBLE, value);
      fieldidsWithSorting.add(fieldName);
    }
    fieldsWithValues.add(fieldName);
  }

  /**
   * Values failing checkForValue are skipped. Values of 200 characters or more are dropped
   * entirely rather than truncated, so 199 characters are kept and 200 are not.
   */
  public void putFacetInformationString(final String key, String value) {
    if (StringUtils.checkForValue(value)) {
      value = value.toLowerCase();
      if (value.length() < FACETSTRING_MAXLENGTH) {
        doc.add("facet_" + key, IndexableItem.FieldType.FACET_TEXT, value);
      }
    }
  }

  /**
   * Same presence check and 200-character limit, but the value keeps its case.
   */
  public void putFacetInformationStringPartiallyCaseSensitive(final String key, String value) {
    if (StringUtils.checkForValue(value) && value.length() < FACETSTRING_MAXLENGTH) {
      doc.add("facet_" + key, IndexableItem.FieldType.FACET_TEXT, value);
    }
  }

  //Example key = flow_location
  //Example companyID = 31
  //Example locationID = 2
  //   puts facetvalue flow_location_facet_company = 31
  //   puts facetvalue flow_location_facet_companylocation = 31,2
  //   puts searchvalues flow_location_facetids = 31 and flow_location_facetids = 31,2
  public void putFacetInformationCompanyLocation(final String key, final String companyID,
      final String locationID) {
    // Nothing is written without a company id, even if a location id is given.
    if (StringUtils.checkForValue(companyID)) {
      putFacetInformationString(key + "_facet_company", companyID);
      putSearchingInformationNonTokenized(key + "_facetids", companyID);
      if (StringUtils.checkForValue(locationID)) {
        putFacetInformationString(key + "_facet_companylocation",
            companyID + "," + locationID);
        putSearchingInformationNonTokenized(key + "_facetids",
            companyID + "," + locationID);
      } else {
        // A missing location becomes the literal "noloc", so company 31 without a location yields
        // "31,noloc" in both the facet and the search field.
        putFacetInformationString(key + "_facet_companylocation",
            companyID + "," + "noloc");
        putSearchingInformationNonTokenized(key + "_facetids",
            companyID + "," + "noloc");
      }
    }
  }

  /**
   * The facet value is added directly, so it keeps its case and skips the length limit, while the
   * search value goes through the non-tokenized path. For userId "AB" the facet is "user_AB" and
   * the search value is "user_ab".
   */
  public void putFacetInformationUserOrGroup_User(final String key, final String userId) {
    if (StringUtils.checkForValue(userId)) {
      doc.add("facet_" + key, IndexableItem.FieldType.FACET_TEXT,
          "user_" + userId);
      putSearchingInformationNonTokenized(key + "_id",
          "user_" + userId);
    }

  }

  /**
   * Same as the user variant, with the "group_" prefix on both values.
   */
  public void putFacetInformationUserOrGroup_Group(final String key, final String groupId) {
    if (StringUtils.checkForValue(groupId)) {
      doc.add("facet_" + key, IndexableItem.FieldType.FACET_TEXT,
          "group_" + groupId);
      putSearchingInformationNonTokenized(key + "_id",
          "group_" + groupId);
    }
  }

  public IndexableItem generateLuceneDocument() {
    // Gives every generated item a common db_hasValue value "all", alongside the per-field
    // markers. Calling this method twice adds the markers again.
    doc.add("db_hasValue", IndexableItem.FieldType.SEARCH_TEXT_NONTOKEN, "all");

    // Marker values are the lowercased field names, added in HashSet iteration order, which is
    // unspecified.
    for (String fieldid : fieldsWithValues) {
      doc.add("db_hasValue", IndexableItem.FieldType.SEARCH_TEXT_NONTOKEN, fieldid.toLowerCase());
    }
    return doc;
  }
}
