package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityView;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Handles the saved search xml operations.
 */
public class SavedSearchListXml 
{
   /*
    * ATTRIBUTES
    */

   protected SavedSearchXml _savedSearchXml = new SavedSearchXml();

   /**
    * Wraps both the plain and the full-detail listings. Global searches use GLOBALLISTTAG instead.
    */
   public static final String LISTTAG = "saved_search_list";
   public static final String GLOBALLISTTAG = "global_saved_search_list";
   public static final String SEARCHMODELVERSIONTTAG = "search_model_version";


   /*
    * CONSTRUCTORS
    */
   
   /**
    * Empty parameters constructor.
    */
   public SavedSearchListXml()
   {}
   
   /*
    * METHODS
    */
   
   /**
    * Writes the saved search list xml.
    * 
    * @param list The objects to get xml for.
    * @param xmlWriterStream The writer to write the xml to.
    * @throws XmlException
    * @throws InvalidParameterException 
    */
   public void getInXml(Vector<SavedSearch> list, Writer xmlWriterStream)  
                                                     throws IOException,  XmlException, InvalidParameterException
   {
      // The whole list is built in memory and written in one call. If building throws, nothing
      // reaches the writer.
      xmlWriterStream.write(getInXml(list));
   }   
   
   /**
    * Writes the global saved search list xml.
    * 
    * @param list The objects to get xml for.
    * @param xmlWriterStream The writer to write the xml to.
    * @throws XmlException
    * @throws InvalidParameterException 
    */
   public void getGlobalsInXml(Vector<SavedSearch> list, Writer xmlWriterStream)  
                                                     throws IOException,  XmlException, InvalidParameterException
   {
      xmlWriterStream.write(getGlobalsInXml(list));
   }

   /**
    * Get saved search xml without the search criteria.
    * 
    * @param list the objects to get xml for
    * @return The xml.
    * @throws IOException
    * @throws XmlException
    * @throws InvalidParameterException
    */
   public String getInXml(Vector<SavedSearch> list)  throws IOException,  XmlException, InvalidParameterException
   {
      // Plain listing: no search criteria, no model version and no visibility views.
      return getInXmlImpl(list, false, null);
   }

   /**
    * Get saved search xml including complete search information - ready to run
    * 
    * @param list the objects to get xml for
    * @param visibilityMap the visibility views per saved search id
    * @return The xml.
    * @throws IOException
    * @throws XmlException
    * @throws InvalidParameterException
    */
   public String getInXmlFullDetails(List<SavedSearch> list, Map<String, Vector<SavedSearchVisibilityView>> visibilityMap)
                                                               throws IOException,  XmlException, InvalidParameterException
   {
      // Accepts any List, not only a Vector. A null map is allowed and gives every search a null
      // visibility list.
      return getInXmlImpl(list, true, visibilityMap);
   }

   /**
    * Get saved search xml.
    * 
    * @param list The objects to get xml for.
    * @param includeCriteriaXML whether to include the search criteria and model version
    * @param visibilityMap the visibility views per saved search id, may be null
    * @return The xml.
    * @throws IOException
    * @throws XmlException
    * @throws InvalidParameterException
    */
   private String getInXmlImpl(List<SavedSearch> list, boolean includeCriteriaXML, Map<String, Vector<SavedSearchVisibilityView>> visibilityMap)
                               throws IOException,  XmlException, InvalidParameterException
   {
      StringBuffer buf = new StringBuffer();
      buf.append(Xml.getBeginTag(LISTTAG) + "\r\n");

      if (includeCriteriaXML)
      {
         // The model version value 25 is fixed here. Only full-detail output carries it, and it
         // comes before every saved search element.
         buf.append(Xml.getFieldXml(SEARCHMODELVERSIONTTAG, 25));
      }

      SavedSearch curSS;
      for(Iterator<SavedSearch> it = list.iterator(); it.hasNext();)
      {
         curSS = it.next();
         // Visibility views are looked up by the saved search's object id. If the map is null
         // (plain listing) or has no entry for that id, SavedSearchXml receives null for that
         // search.
         Vector<SavedSearchVisibilityView> visList = (visibilityMap == null) ? null : visibilityMap.get(curSS.getObjectID());
         buf.append(_savedSearchXml.getInXml(curSS, includeCriteriaXML, visList));
      }
      buf.append(Xml.getEndTag(LISTTAG) + "\r\n");
      return buf.toString();
   }

   
   /**
    * Get global saved search xml.
    * 
    * @param list The objects to get xml for.
    * @return The xml.
    * @throws IOException
    * @throws XmlException
    * @throws InvalidParameterException 
    */
   public String getGlobalsInXml(Vector<SavedSearch> list)  throws IOException,  XmlException, InvalidParameterException
   {
       StringBuffer buf = new StringBuffer();
       buf.append(Xml.getBeginTag(GLOBALLISTTAG) + "\r\n");
       // An empty vector yields only the begin and end global list tags.
       for(int i=0; i<list.size();i++)
       {
           // Global entries use the one-argument SavedSearchXml.getInXml. No criteria flag or
           // visibility list is passed, unlike the regular list.
           buf.append(_savedSearchXml.getInXml(list.elementAt(i)));
      }
       buf.append(Xml.getEndTag(GLOBALLISTTAG) + "\r\n");
       return buf.toString();
   }
}
