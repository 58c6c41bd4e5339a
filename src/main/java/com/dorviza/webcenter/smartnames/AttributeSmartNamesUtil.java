/*
 * Turns attribute values into lists of strings for smart-name substitution.
 * attributeValueToSmartNameValue picks a conversion by unit type: splitting piped text, listing
 * referenced document names, or formatting a millisecond value through formatDateSmartNameValue.
 * Any other type, or a failed conversion, yields the raw value string. Dates use the fixed offset
 * given to the constructor.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.Vector;

public class AttributeSmartNamesUtil implements Serializable
{
  private static final long   serialVersionUID = -7843375899040308754L;
  /**
   * Fixed offset from UTC in milliseconds, with no daylight-saving rule applied.
   */
  private int                 timeZoneOffsetMillies = 0;
  
  public AttributeSmartNamesUtil(int timeZoneOffsetMillies)
  {
    this.timeZoneOffsetMillies = timeZoneOffsetMillies;
  }
  
  protected List<String> formatDateSmartNameValue(Date... dates)
  {
    return formatDateSmartNameValue(null, dates);
  }
  
  protected List<String> formatDateSmartNameValue(String formatString, Date ... dates)
  {
    if(formatString == null)
    {
      // Default pattern mixes 24-hour HH with an AM/PM marker; 0 ms at offset 0 gives "01.01.1970
      // 00:00 AM" in an English locale.
      formatString = "dd.MM.yyyy HH:mm a";
    }

    SimpleDateFormat sdf = new SimpleDateFormat(formatString);
    SimpleTimeZone stz = new SimpleTimeZone(timeZoneOffsetMillies, "");
    sdf.setTimeZone(stz);
    List<String> values = new ArrayList<String>(dates.length);

    for (Date date : dates)
    {
      values.add(sdf.format(date));
    }
    return values;
  }
  
  /**
   * Centralized method for calculation of multiple values for tag
   *
   */
  protected Collection<String> attributeValueToSmartNameValue(String attrUnitType, BaseAttrValue attrValue)
  {
    Collection<String> attributeValue = new ArrayList<String>();
    String valueString = attrValue.getValueAsString(false);

    // A null attrUnitType makes this switch throw NullPointerException.
    switch(attrUnitType)
    {
      // Multi string values are separated by " | "
      case "00001_0000000001":
      {
        if(valueString.contains(" | "))
        {
          // The regex accepts any whitespace around the pipe, so "a | b" gives [a, b], but the
          // result is a fixed-size list and trailing empty parts are dropped.
          attributeValue = Arrays.asList(valueString.split("\\s\\|\\s"));
        }
        else
        {
          attributeValue.add(valueString);
        }
        break;
      }
      case "00001_0000000022":
      {
        // Get list of references
        if(attrValue instanceof DocVerAttrValue)
        {
          Vector<DocumentReferenceAttributeView> docRefs = ((DocVerAttrValue) attrValue).getDocReferences();

          if(docRefs != null)
          {
            // An empty reference vector yields an empty collection, not the raw string.
            for(DocumentReferenceAttributeView docRef : docRefs)
            {
              attributeValue.add(docRef.getDocumentName());
            }
          }
          else
          {
            attributeValue.add(valueString);
          }
        }
        else
        {
          attributeValue.add(valueString);
        }
        break;
      }
      case "00001_0000000020":
      {
        try
        {
          // The value string must be a millisecond count; "86400000" at offset 0 gives "02.01.1970
          // 00:00 AM", while text that fails to parse falls through to the raw string.
          attributeValue.addAll(formatDateSmartNameValue(new Date(Long.parseLong(valueString))));
        }
        catch (Throwable e)
        {
          attributeValue.add(valueString);
        }
        break;
      }
      default:
      {
        attributeValue.add(valueString);
      }
    }

    return attributeValue;
  }
}
