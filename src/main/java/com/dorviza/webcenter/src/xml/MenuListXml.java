package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Menu(s) xml handling
 */

public class MenuListXml extends BaseObjectXml{
  /**
   * Root tag wrapping one menu element per list entry.
   */
  public static final String XMLTAG ="menu_list";


  public MenuListXml(){
  }

  /**
   * Returns XML string from menu(vector)
   *
   * @param menuList Vector of menues
   * @return xml string of menues
   */
  public String getInXml(Vector menuList)
    throws XmlException, InvalidParameterException{

    StringBuffer xmlBuffer = new StringBuffer();
    MenuXml menuXml = new MenuXml();
    xmlBuffer.append(Xml.getBeginTag(XMLTAG)).append("\r\n");

    // Every element must be a Menu, or the cast throws ClassCastException. Menus are written
    // without their menu_xml part.
    for (int i=0;i<menuList.size();i++){
      xmlBuffer.append(menuXml.getInXml((Menu)menuList.elementAt(i),false));
    }
    xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
    return xmlBuffer.toString();
  }
  /**
   * Writes xml string from menu(vector) into given Writer
   *
   * @param list Vector of menues
   * @param xmlWriterStream writer stream
   */
  public void getInXml(Vector list, Writer xmlWriterStream) throws IOException, XmlException, InvalidParameterException {

    // Gives the same text as the String overload but writes it piece by piece. The writer is
    // neither flushed nor closed here, so the caller owns it.
    MenuXml menuXml = new MenuXml();
    xmlWriterStream.write(Xml.getBeginTag(XMLTAG) + "\r\n");
    for (int i=0;i<list.size();i++){
      xmlWriterStream.write(menuXml.getInXml((Menu)list.elementAt(i),false));
    }
    xmlWriterStream.write(Xml.getEndTag(XMLTAG) + "\r\n");
  }
}
