/*
 * Converts menus to XML and rewrites menu definition XML. getInXml writes one menu element,
 * optionally embedding the stored menu definition without its XML declaration. writeMenuOrderInXML
 * returns a fixed menu_order block. setModifiedMenu parses a menu definition into a DOM and marks
 * items that have no modified element as custom. checkNameTagInMenuXml streams a definition
 * through a SAX filter that rewrites the text of name elements. Both rewriting methods serialize
 * the result as UTF-8.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

public class MenuXml extends BaseObjectXml {
  public static final String XMLTAG = "menu";
  public static final String XMLNAMETAG = "name";
  public static final String XMLLABELTAG = "description";
  public static final String XMLMENUTAG = "menu_xml";
  Xml xmlUtility = new Xml();

  /**
   * The menu begin tag carries the object id, followed by the inherited base fields, the name and
   * the description. The definition XML is added only when includeMenuXml is true.
   */
  public String getInXml(Menu menu, boolean includeMenuXml)
    throws XmlException, InvalidParameterException{

    StringBuffer xmlBuffer = new StringBuffer();
    xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, menu.getObjectID()));
    xmlBuffer.append(super.getFieldsInXml(menu));
    xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, menu.getMenuName()));
    xmlBuffer.append(Xml.getFieldXml(XMLLABELTAG, menu.getMenuDescription()));

    if(includeMenuXml) {
      String menuXML = menu.getMenuXMLString();
      //just to be safe, remove <?xml version="1.0"?>
      if(menuXML.indexOf("<?xml") == 0) {
        int endXMLHead = menuXML.indexOf("?>");
        if(endXMLHead > 0) {
          endXMLHead += "?>".length();
          // If nothing follows "?>", the string is left unchanged, declaration included.
          if(endXMLHead < menuXML.length()) {
            menuXML = menuXML.substring(endXMLHead);
          }
        }
      }

      // The definition goes in as XML content of menu_xml, not as a plain text value.
      xmlBuffer.append(Xml.getXMLFieldXml(XMLMENUTAG, menuXML));
    }
    xmlBuffer.append(Xml.getEndTag(XMLTAG));
    xmlBuffer.append("\r\n");

    return xmlBuffer.toString();
  }

  /**
   * Always returns the same seven order entries, in this order.
   */
  public static final String writeMenuOrderInXML(){
    StringBuilder sb = new StringBuilder();
    sb.append("<menu_order>").append("\r\n");
    sb.append("<order>NON_ADMIN</order>").append("\r\n");
    sb.append("<order>PROJDETAILS</order>").append("\r\n");
    sb.append("<order>DOCDETAILS</order>").append("\r\n");	
    sb.append("<order>TEMPLATEDETAILS</order>").append("\r\n");
    sb.append("<order>TASKTYPEDETAILS</order>").append("\r\n");
    sb.append("<order>TASKTYPEDETAILSRO</order>").append("\r\n");
    sb.append("<order>MYUSERS</order>").append("\r\n");	
    sb.append("</menu_order>").append("\r\n");
    return sb.toString();
  }

  /**
   * Only direct element children of the root are checked; text nodes and comments between them are
   * skipped.
   */
  public static String setModifiedMenu(String userMenuXMLString) throws Exception {

    ByteArrayInputStream is = new ByteArrayInputStream(userMenuXMLString.getBytes("UTF-8"));
    InputSource domInputSource = new InputSource(is);
    Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(domInputSource);
    Element rootElement= doc.getDocumentElement();
    NodeList menuItems = rootElement.getChildNodes();
    for(int i=0;i<menuItems.getLength();i++) {
      Node nodeMenuItem = menuItems.item(i);      
      if(nodeMenuItem.getNodeType()==Node.ELEMENT_NODE) {
        Element menuItemElement = (Element) nodeMenuItem;        
        // getElementsByTagName searches all descendants, so a modified element nested anywhere
        // inside the item counts as present. Only the first match is looked at.
        NodeList modifiednodelist = menuItemElement.getElementsByTagName("modified");
        Element modifiedEle = (Element) modifiednodelist.item(0);        
        if (modifiedEle == null) {          
          // Items without one get a new last child element containing the text custom.
          Element modified = doc.createElement("modified");
          menuItemElement.appendChild(modified);
          Text text = doc.createTextNode("custom");
          modified.appendChild(text);
        } 
      }
    }

    DOMSource domSource = new DOMSource(doc);
    Properties outputProps=new Properties();
    outputProps.put(OutputKeys.ENCODING, StandardCharsets.UTF_8.toString());    
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    StreamResult streamResult =  new StreamResult(os);
    XMLUtils.transformWithSurrogateCharactersWorkaround(domSource, streamResult, outputProps);
    return os.toString(StandardCharsets.UTF_8.toString());
  }

  public static String checkNameTagInMenuXml(String userMenuXMLString) throws Exception {

    // The anonymous filter keeps the qName of the most recent open element, so it knows when
    // character data belongs to a name element.
    XMLReader xr = new XMLFilterImpl(XMLReaderFactory.createXMLReader()) {
      private String tagName = "";

      @Override
      public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        this.tagName = qName;
        super.startElement(uri, localName, qName, atts);
      }

      @Override
      public void endElement(String uri, String localName, String qName) throws SAXException {
        // Resetting on every end tag means text that follows a closed child element is not treated
        // as name text.
        this.tagName = "";
        super.endElement(uri, localName, qName);
      }

      @Override
      public void characters(char ch[], int start, int length) throws SAXException  {
        // Matching uses the qName, so a prefixed element such as x:name is not rewritten. Spaces
        // and zeros become underscores; for example, "Main 10" becomes "Main_1_". The replacement
        // keeps the length, and the new array holds only this chunk, so start is reset to 0.
        if (tagName.equals("name")) {          
          String nameVal = new String(ch, start, length);

          // replace blanks and zeros by underscores
          nameVal = nameVal.replaceAll(" ", "_");
          nameVal = nameVal.replaceAll("0", "_");
          start = 0;
          length = nameVal.length();
          ch = nameVal.toCharArray();
        }
        super.characters(ch, start, length);
      }
    };
    // Parser security settings are applied to the reader before the transform starts parsing.
    SecureXmlProcessingFactoryProvider.configureParserSecurity(xr);
    
    ByteArrayInputStream is = new ByteArrayInputStream(userMenuXMLString.getBytes(StandardCharsets.UTF_8.toString()));     
    javax.xml.transform.Source xmlSource = new SAXSource(xr,new InputSource(is));
    Properties outputProps=new Properties();
    outputProps.put(OutputKeys.ENCODING, StandardCharsets.UTF_8.toString());
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    StreamResult streamResult =  new StreamResult(os);
    // The transform pulls parse events through the filter and writes the rewritten document to the
    // byte stream as UTF-8.
    XMLUtils.transformWithSurrogateCharactersWorkaround(xmlSource, streamResult, outputProps);
    return os.toString(StandardCharsets.UTF_8.toString());
  }
}
