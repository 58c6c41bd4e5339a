/*
 * Static localization lookup that puts a table loaded from an XML document in front of the core
 * server Loc class. initialize fills the table, loaded reports whether a table exists, and
 * translate(String) checks the table before falling back. Every other overload delegates straight
 * to the core class.
 */
package com.dorviza.webcenter.wfe.shared;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

public final class Loc
{
  /**
   * Null until initialize finds a bundle element, then replaced as a whole on each later
   * successful initialize.
   */
  private static Hashtable sLocs;
  
  public static void initialize(Document iLocs)
    throws Exception
  {
    Hashtable locTable = null;
    Element lang_strings = iLocs.getRootElement();
    Element bundle = lang_strings.getChild("bundle");
    // Without a bundle child, the current table is left as it is.
    if (bundle != null)
    {
      List lang_stringList = bundle.getChildren("lang_string");
      locTable = new Hashtable(lang_stringList.size());
      for (Iterator iter = lang_stringList.iterator(); iter.hasNext();)
      {
        Element element = (Element)iter.next();
        String value = element.getAttributeValue("value");
        // A missing value attribute stores "", a duplicate key keeps the last element's value, and
        // a missing key attribute makes Hashtable.put throw NullPointerException.
        locTable.put(element.getAttributeValue("key"), value != null ? value : "");
      }
      // The new table is fully built before it is published, and the old one is cleared only after
      // the swap.
      Hashtable oldTable = sLocs;
      sLocs = locTable;
      if (oldTable != null) {
        oldTable.clear();
      }
    }
  }
  
  public static boolean loaded()
  {
    return sLocs != null;
  }
  
  public static void addDatabase(String iToAdd)
  {
    com.barco.bg.core.server.Localization.Loc.addDatabase(iToAdd);
  }
  
  public static void setLocale(Locale iLocale)
  {
    com.barco.bg.core.server.Localization.Loc.setLocale(iLocale);
  }
  
  /**
   * For a single argument Java picks this overload over the varargs form, so the local table is
   * skipped.
   */
  public static String translate(String iKey, Object iArg)
  {
    return com.barco.bg.core.server.Localization.Loc.translate(iKey, iArg);
  }
  
  public static String translate(String iKey)
  {
    String retval = iKey;
    if ((sLocs != null) && (sLocs.containsKey(iKey))) {
      retval = (String)sLocs.get(iKey);
    }
    // A value equal to its key counts as untranslated. With "a" mapped to "A" the result is "A",
    // while an absent "b", or a "c" mapped to "c", goes to the core class.
    if (retval.equals(iKey)) {
      return com.barco.bg.core.server.Localization.Loc.translate(iKey);
    }
    return retval;
  }
  
  public static String translate(String iKey, Object iArg1, Object iArg2)
  {
    return com.barco.bg.core.server.Localization.Loc.translate(iKey, iArg1, iArg2);
  }
  
  public static String translate(Number iKey)
  {
    return com.barco.bg.core.server.Localization.Loc.translate(iKey);
  }
  
  public static String translate(double iKey)
  {
    return com.barco.bg.core.server.Localization.Loc.translate(iKey);
  }
  
  public static String translate(long iKey)
  {
    return com.barco.bg.core.server.Localization.Loc.translate(iKey);
  }
  
  public static String translate(String iKey, Object... iArgs)
  {
    // The key is translated first, locally if possible, and the result is passed as the key to the
    // core formatting call.
    return com.barco.bg.core.server.Localization.Loc.translate(translate(iKey), iArgs);
  }
}
