package com.dorviza.webcenter.renderfw.engine.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A data holder for information required to index like text-fields, numeric fields, tokenized fields, etc
 */
public class IndexableItem
{
  /** enum for typing the fields and defining capabilities like sorting, token generation, etc.*/
  public static enum FieldType
  {
    /* general type for any numeric double data type with sorting capabilities */
    SEARCH_DOUBLE,

    /* general type for any numeric long data type with sorting capabilities */
    SEARCH_LONG,

    /* general type for any text field that will be tokenized and tokens will be generated for text search */
    SEARCH_TEXT,

    /* general type for any text field that will only be searchable without token generation, to be found in a TextField without any */
    SEARCH_TEXT_NONTOKEN,

    /* general type for any numeric double data type with sorting capabilities */
    SORT_DOUBLE,

    /* general type for any numeric long data type with sorting capabilities */
    SORT_LONG,

    /* general type for any text field that will be sortable, but not tokenized */
    SORT_TEXT,

    /* general type for any text field that will be absolute searchable, but hast to end with a trailing slash "/" which will all UIDs usually do */
    FACET_TEXT,
    
    /* joined type for any text field that will only be searchable without token generation, that will be generated with an append on a character char */
    SEARCH_TEXT_NONTOKEN_JOIN,

    /* general type for any numeric long data type with sorting capabilities because it is actually its own Object type with too many data/functions (e.g. json objects) */
    SEARCH_AND_SORT_LONG,

    /* general type for any string field that will all get a trailing character appended to the string and will be indexed as search field, but also as sort field,
     * because it is actually its own Object type with too many data/functions (e.g. big json arrays). It is kind of combo of SEARCH_TEXT_NONTOKEN and SORT_STRING */
    SEARCH_NON_TOKENIZED_AND_SORT_STRING,

    /* general type for any numeric double data type with sorting capabilities because it is actually its own Object type with too many data/functions (e.g. json objects) */
    SEARCH_AND_SORT_DOUBLE,

  }

  /**
   * Set by the caller; null until setId is called.
   */
  private String id;

  /*
   * If not set true, this item index is not marked to be extended it by adding criteria like a user identification. 
   */
  private boolean canBeExtendedCriteria = false;
  

  /**
   * Attribute name, then field type, then values in insertion order. One attribute may hold
   * several field types, and duplicate values are kept.
   */
  private Map<String, Map<FieldType, List<Object>>> values = new HashMap<String, Map<FieldType, List<Object>>>();

  /**
   * Only text field types are accepted. Any other type throws IllegalArgumentException before
   * anything is stored.
   */
  public void add(String attribute, FieldType fieldType, String value)
  {
    if(fieldType != FieldType.SEARCH_TEXT
        && fieldType != FieldType.SEARCH_TEXT_NONTOKEN
        && fieldType != FieldType.SEARCH_TEXT_NONTOKEN_JOIN
        && fieldType !=FieldType.SORT_TEXT
        && fieldType != FieldType.FACET_TEXT
        && fieldType != FieldType.SEARCH_NON_TOKENIZED_AND_SORT_STRING)
    {
      throw new IllegalArgumentException("Cannot only use put(..., ..., String) for FieldTypes of type string!");
    }
    
    // The nested map and list are created on first use, so an attribute never maps to an empty
    // entry through add.
    if(!values.containsKey(attribute))
    {
      values.put(attribute, new HashMap<FieldType, List<Object>>());
    }
    if(!values.get(attribute).containsKey(fieldType))
    {
      values.get(attribute).put(fieldType, new ArrayList<Object>());
    }
    
    // A null string is stored as is; extractNestedIds later skips it.
    values.get(attribute).get(fieldType).add(value);
  }

  /**
   * Only long field types are accepted; the value is boxed to Long.
   */
  public void add(String attribute, FieldType fieldType, long value)
  {
    if(fieldType != FieldType.SEARCH_LONG
        && fieldType !=FieldType.SORT_LONG
        && fieldType !=FieldType.SEARCH_AND_SORT_LONG)
    {
      throw new IllegalArgumentException("Cannot only use put(..., ..., long) for FieldTypes of type long!");
    }
    
    if(!values.containsKey(attribute))
    {
      values.put(attribute, new HashMap<FieldType, List<Object>>());
    }
    if(!values.get(attribute).containsKey(fieldType))
    {
      values.get(attribute).put(fieldType, new ArrayList<Object>());
    }
    
    values.get(attribute).get(fieldType).add(Long.valueOf(value));
  }

  /**
   * Only double field types are accepted; the value is boxed to Double.
   */
  public void add(String attribute, FieldType fieldType, double value)
  {
    if(fieldType != FieldType.SEARCH_DOUBLE
        && fieldType !=FieldType.SORT_DOUBLE
        && fieldType !=FieldType.SEARCH_AND_SORT_DOUBLE)
    {
      throw new IllegalArgumentException("Cannot only use put(..., ..., double) for FieldTypes of type double!");
    }
    
    if(!values.containsKey(attribute))
    {
      values.put(attribute, new HashMap<FieldType, List<Object>>());
    }
    if(!values.get(attribute).containsKey(fieldType))
    {
      values.get(attribute).put(fieldType, new ArrayList<Object>());
    }
    
    values.get(attribute).get(fieldType).add(Double.valueOf(value));
  }

  public void setId(String objectID)
  {
    id = objectID;
  }

  public String getId()
  {
    return id;
  }

  /**
   * Defaults to false.
   */
  public void setCanBeExtendedCriteria(boolean canBeExtendedCriteria)
  {
    this.canBeExtendedCriteria = canBeExtendedCriteria;
  }

  public boolean isCanBeExtendedCriteria()
  {
    return canBeExtendedCriteria;
  }

  /**
   * Returns the live map, so a caller's changes alter this item.
   */
  public Map<String, Map<FieldType, List<Object>>> getValues()
  {
    return values;
  }

  /**
   * Gets a set of nested Project IDs.
   * 
   * @return nested project IDs as a set.
   */
  public Set<String> getNestedProjectIds()
  {
    return extractNestedIds("db_project_id");
  }

  /**
   * Gent a set of higher version project IDs.
   * 
   * @return Project IDs of the higher version project IDs as a set.
   */
  public Set<String> getNestedProjectHigherVersionIds()
  {
    return extractNestedIds("db_projects_id_higher_versions");
  }

  /**
   * Helper method to extract nested IDs from a document for a given field name.
   *
   * @param fieldName
   *          the field name to extract IDs from.
   * @return set of nested IDs as strings.
   */
  private Set<String> extractNestedIds(String fieldName)
  {
    // A LinkedHashSet drops duplicates and keeps the first-seen order. The order across field
    // types follows HashMap iteration, not insertion.
    Set<String> nestedIds = new LinkedHashSet<>();
    Map<FieldType, List<Object>> fieldType = this.values.get(fieldName);

    // An attribute never added yields an empty set, not null.
    if (fieldType != null)
    {
      for (List<Object> values : fieldType.values())
      {
        if (values != null)
        {
          for (Object value : values)
          {
            // Only String values are collected. Longs, doubles and nulls stored under the same
            // attribute are skipped.
            if (value instanceof String)
            {
              nestedIds.add((String) value);
            }
          }
        }
      }
    }

    return nestedIds;
  }
}
