/*
 * Holds report parameter values by name and converts them to and from XML bytes. The format is a
 * wc_report_params root containing param elements, each with a name attribute and type and value
 * child elements. Reading delegates value conversion to
 * ReportParameterUtil.setParamValueFromString, and writing uses getParamValueAsString, so values
 * travel as text and dates as epoch milliseconds. Parsing adds to the entries already held and
 * never clears them first, so call clear() when a fresh set is needed.
 */
package com.dorviza.webcenter.reports.bean;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReportParameterValueXml implements Serializable {

  // Constants
  public static final String XMLTAG            = "param";
  private static final String XMLNAMETAG       = "name";
  private static final String XMLTYPETAG       = "type";
  private static final String XMLVALUETAG      = "value";
  public static final String XMLPARAMETERSTAG  = "wc_report_params";

  private static final Logger _logger=LogMgr.getLogger(ReportParameterValueXml.class);

  /**
   * Keyed by exact parameter name; a later entry with the same name replaces the earlier one. A
   * Hashtable cannot hold null keys or values, which addReportParameter guards against.
   */
  private Hashtable<String,ReportParameterValue> _reportParameters =null;

  public ReportParameterValueXml() {
    _reportParameters=new Hashtable<String,ReportParameterValue>();
  }

  /** Holds the given report parameters themselves, by name, so a value set here is the parameter's. */
  public ReportParameterValueXml(List<ReportParameter> reportParameters) {
    this();
    for (ReportParameter rptParam : reportParameters)
      addReportParameter(rptParam.getName(),rptParam);
  }

  /**
   * Parser exceptions propagate to the caller. A document whose root element is not
   * wc_report_params (ignoring case) adds nothing and raises no error. Only direct param children
   * of the root are read.
   */
  public void parseReportParametersFromXml(byte[] paramsXml) throws IOException,
                                                                    ParserConfigurationException,
                                                                    SAXException {
    ByteArrayInputStream inputStream  = new ByteArrayInputStream(paramsXml);
    DocumentBuilderFactory dbf        = DocumentBuilderFactoryHelper.getFactory();
    DocumentBuilder db                = dbf.newDocumentBuilder();
    Document document                 = db.parse(inputStream);
    Element rootElement               = document.getDocumentElement();
    if (rootElement.getNodeName().equalsIgnoreCase(XMLPARAMETERSTAG)) {
      NodeList paramItemContents      = rootElement.getChildNodes();
      for (int i = 0; i < paramItemContents.getLength(); i++) {
        Node paramItemContent         = paramItemContents.item(i);
        if (paramItemContent instanceof Element) {
          Element  paramItemContentElement = (Element)paramItemContent;
          if (paramItemContentElement.getNodeName().equalsIgnoreCase(XMLTAG)) {
            // A rejected param is logged with its name attribute, and parsing goes on with the
            // next one.
            if (addParamItem(paramItemContentElement)==false) {
              _logger.logp(Level.WARNING,null,"parseReportParametersFromXml","Error parsing element: "+paramItemContentElement.getAttribute(XMLNAMETAG));
            }
          }
        }
      }
    }
  }

  /**
   * Children are read in document order, and each value is converted using the type set at that
   * moment. So a value element before its type element is converted with no type, stays null, and
   * the whole param is dropped. With several type elements, the last one before the value wins.
   */
  private Boolean addParamItem(Element paramItemElement) {
    Boolean ret=false;
    NodeList paramItemContents=paramItemElement.getChildNodes();
    ReportParameterValue reportParam=new ReportParameterValue();
    // DOM returns "" for an absent attribute, so a param without a name is rejected before its
    // children are read.
    String paramName=paramItemElement.getAttribute(XMLNAMETAG);
    if (StringUtils.checkForValue(paramName)) {
      for(int i = 0 ; i < paramItemContents.getLength() ; i++) {
        Node paramItemContent=paramItemContents.item(i);
        if (paramItemContent instanceof Element) {
          Element  paramItemContentElement = (Element)paramItemContent;
          if (paramItemContentElement.getNodeName().equalsIgnoreCase(XMLTYPETAG)) {
            reportParam.setType(getElementValue(paramItemContentElement));
          }
          else
            if (paramItemContentElement.getNodeName().equalsIgnoreCase(XMLVALUETAG))
                ReportParameterUtil.setParamValueFromString(reportParam,getElementValue(paramItemContentElement));
        }
      }
      // Add the parsed value to the hashtable only if the type and the value is set
      if ((StringUtils.checkForValue(reportParam.getType()))&&(reportParam.getValue()!=null)) {
        _reportParameters.put(paramName,reportParam);
        ret=true;
      }
    }
    return ret;
  }

  /**
   * Returns null when the element has no text child, as with an empty value element.
   */
  private static String getElementValue( Element element ) {
    String returnString = null;
    NodeList nodeValues = element.getChildNodes();
    for (int i = 0; i < nodeValues.getLength(); i++) {
      Node nodeValue = nodeValues.item(i);
      // Only the first text child is read, so CDATA content is ignored.
      if (nodeValue.getNodeType()==Node.TEXT_NODE) {
        returnString = nodeValue.getNodeValue();
        break;
      }
    }
    return returnString;
  }

  /**
   * Builds a new document from the current entries; element order follows Hashtable iteration, not
   * insertion order. An entry whose string form is rejected by checkForValue is left out, e.g. one
   * with an unsupported type or a value that does not match its type, since both give "". Passing
   * null as the default means a null value is never replaced.
   */
  public byte[] transformReportParametersToXml() throws TransformerException {
    Document document        = new DocumentImpl();
    Element rootElement      = document.createElement(XMLPARAMETERSTAG);
    Iterator paramsIterator  = _reportParameters.keySet().iterator();
    while(paramsIterator.hasNext()) {
      String paramKey=(String)paramsIterator.next();
      ReportParameterValue paramValue=_reportParameters.get(paramKey);
      String paramValueString=ReportParameterUtil.getParamValueAsString(paramValue,null);
      if (StringUtils.checkForValue(paramValueString)) {
        Element paramElement=document.createElement(XMLTAG);
        paramElement.setAttribute(XMLNAMETAG,paramKey);
        // Set the type element
        Element typeElement=document.createElement(XMLTYPETAG);
        Node typeTextNode=document.createTextNode(paramValue.getType());
        typeElement.appendChild(typeTextNode);
        paramElement.appendChild(typeElement);
        // Set the value element
        Element valueElement=document.createElement(XMLVALUETAG);
        Node valueTextNode=document.createTextNode(paramValueString);
        valueElement.appendChild(valueTextNode);
        paramElement.appendChild(valueElement);
        // Add the current param element to the root
        rootElement.appendChild(paramElement);
      }
    }
    document.appendChild(rootElement);
    // Now we have to print the xml
    byte[] retXml = null;

    DOMSource domSource           = new DOMSource(document);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    StreamResult streamResult     = new StreamResult(outputStream);
    TransformerFactory tf          = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance();
    Transformer transformer        = tf.newTransformer();
    // The bytes have no XML declaration and are UTF-8 encoded, which a reader of
    // parseReportParametersFromXml must assume.
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    transformer.transform(domSource, streamResult);
    retXml= outputStream.toByteArray();
    return retXml;
  }

  /**
   * An entry with a name rejected by checkForValue, or a null value, is ignored without notice;
   * otherwise it replaces any entry with that name.
   */
  public void addReportParameter(String paramName,ReportParameterValue paramValue) {
    if ((StringUtils.checkForValue(paramName))&&(paramValue!=null))
      _reportParameters.put(paramName,paramValue);
  }

  /**
   * The lookup uses the parameter's name, matched exactly and case-sensitively; null means no
   * value is held.
   */
  public ReportParameterValue getReportParameterValue(ReportParameter rptParam) {
    return getReportParameterValue(rptParam.getName());
  }

  public ReportParameterValue getReportParameterValue(String paramName) {
    return _reportParameters.get(paramName);
  }

  /**
   * Removes all entries, so the next parse or transform starts from an empty set.
   */
  public void clear() {
    _reportParameters.clear();
  }

}
