/*
 * Reads an XML string of "sn" elements into a map from smart-name name to its list of values. Each
 * element's direct "n", "v" and "i" children give the name, the values and an optional conversion
 * type. When a conversion type is present the values are passed through the CallBack before
 * storing.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.util.XMLDomParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses the resolved static smartnames xml
 *
 */
public final class StaticSmartNameXmlParser
{
  
  public static Map<String, Collection<String>> parseFromXml(String xmlString, CallBack callback) throws ParserConfigurationException, SAXException, IOException
  {
    XMLDomParser parser = new XMLDomParser();
    Document doc = parser.getDocument(xmlString, false,false);
    
    Map<String, Collection<String>> smartNameValueMapping = new HashMap<String, Collection<String>>();
    
    // Matches "sn" elements at any depth, in document order.
    NodeList nodes = doc.getElementsByTagName("sn"); //Smartnames
    for(int i=0; i<nodes.getLength(); i++)
    {
      Node n = nodes.item(i);
      String name = "";
      List<String> values = new ArrayList<String>();
      String conversiontype = null;
      NodeList childnodes = n.getChildNodes();
      for(int j=0; j<childnodes.getLength(); j++)
      {
        Node child = childnodes.item(j);
        if("n".equals(child.getNodeName())) //Name
        {
          // A repeated child overwrites the earlier one, and an element with no "n" is stored
          // under "".
          name = child.getTextContent();
        }
        else if("v".equals(child.getNodeName())) //Value
        {
          values.add(child.getTextContent());
        }
        else if("i".equals(child.getNodeName())) //Info (Conversion Type)
        {
          conversiontype = child.getTextContent();
        }
      }
      
      if(conversiontype != null)
      {
        // The callback must return a non-null mutable list, since an empty result gets "" added
        // below.
        values = callback.getServerValue(values, conversiontype);
      }
      
      if(values.size() < 1)
      {  
        // Guarantees at least one value, so <sn><n>x</n></sn> maps "x" to [""].
        values.add("");
      }
      
      // A later element with the same name replaces the earlier entry.
      smartNameValueMapping.put(name, values);
    }
    
    return smartNameValueMapping;
  }
  
  
  public static interface CallBack
  {
    public List<String> getServerValue(List<String> values, String conversionType);
  }
}
