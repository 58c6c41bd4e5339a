/*
 * Parses an XHTML string into a DOM once, then uses a JSON mapping to cut pieces out of it by
 * element id. Each mapping key has the form TYPE_I<n>, and each value is an address such as
 * "file#topic/element". For every entry, extract either clones a base attribute and fills it with
 * the element's markup, wrapped in a body tag that carries the ancestors' data-outputclass values,
 * or builds a graphic detail from an img inside a DESIGN_GRAPHIC element. The XPath, output
 * properties, DOMSource and StreamResult are created once per instance and reused by every lookup
 * and serialization.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.GraphicElementGS1Detail;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XHTMLContentExtractor {

	private static final Logger logger = LogMgr.getLogger(XHTMLContentExtractor.class);
	
	/**
	 * Group 1 stops at the first '#', and group 2 takes the whole rest, including any later '#'.
	 */
	private static final Pattern ADDRESS = Pattern.compile("([^#]+)#(.+)");
	/**
	 * "HEADLINE_I2_L1" yields type "HEADLINE" and instance "2", and the _L part is ignored.
	 * Because group 1 is greedy, "A_I1_I2" yields type "A_I1" with instance 2.
	 */
	private static final Pattern CONTENT_TAG = Pattern.compile("(.+)_I(\\d+)(_L\\d+)?");
	
	private final String xhtml;
	private final Document document;
	private final JSONObject mapping;
	
	private final XPath xpath;
	private final Properties outputProps;
	private final DOMSource domSource;
	private final StreamResult outputResult;
	

	/**
	 * Parsing happens eagerly, so a malformed XHTML string fails construction with
	 * UNKNOWN_EXCEPTION. A bad mapping never fails here; it just becomes empty.
	 */
	public XHTMLContentExtractor(String xhtml, String mappingJSON) {
		xpath = XPathFactory.newInstance().newXPath();
		outputProps= new Properties();
		domSource = new DOMSource();
		outputResult = new StreamResult();
				
		this.xhtml = xhtml;
		try {
			// The XML declaration is omitted so that serialized fragments can be embedded inside
			// the body wrapper built in extract.
			outputProps.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			InputSource src = new InputSource(new StringReader(xhtml));
			document = SecureXmlProcessingFactoryProvider.parseXMLDocument(src);
			
		}catch(SAXException | IOException | ParserConfigurationException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		this.mapping = parseJSON(mappingJSON);
	}
	
	/**
	 * Each mapping key adds exactly one result, in the JSONObject's key order. A malformed key or
	 * an unresolvable address throws, and any results gathered so far are discarded.
	 */
	public List<DynElemRefAttribute> extract(DynElemRefAttribute base){
		List<DynElemRefAttribute> result = new ArrayList<>();
		for(String elementType : mapping.keySet()) {
			
			String ditaAddress = mapping.getString(elementType);
			Tag tag = new Tag(elementType);
			Element element = extractByAddress(ditaAddress);
			
			if(element==null) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Mapping " + tag + " could not be resolved with " + ditaAddress);
			}
			
			// A DESIGN_GRAPHIC element with no img falls through and is returned as markup like
			// any other type.
			if("DESIGN_GRAPHIC".equals(tag.getType())) {
				Element imageElement = locateImageTag(element);
				if(imageElement!=null) {
					GraphicElementGS1Detail graphic = new GraphicElementGS1Detail();
					graphic.setElementType(tag.getType());
					graphic.setInstanceSequence(tag.getInstance());
					graphic.setDocID(imageElement.getAttribute("docid"));
					graphic.setDocVersionID(imageElement.getAttribute("docversionid"));
					graphic.setSourceName(imageElement.getAttribute("name"));
					result.add(graphic);
					continue;
				}
			}
			
			String outerClasses = compileOuterOutputStyles(element)
			.map(p -> " data-outputclass=\"" + StringEscapeUtils.escapeXml10(p) +"\"")
			.orElse("");
			
			// The element itself is serialized, not just its children, e.g. <body
			// data-outputclass="a b"><p id="x">…</p></body>.
			String content = "<body" + outerClasses +">" + nodeToXMLString(element) + "</body>";
			
			// Each entry gets its own deep copy, so setting fields never touches base or the other
			// results.
			DynElemRefAttribute cloned = SerializationUtils.clone(base);
			cloned.setElementType(tag.getType());
			cloned.setContent(content);
			cloned.setInstanceSequence(tag.getInstance());
			result.add(cloned);	
		}
		
		// This is reached only when the mapping had no keys, because every key either adds a
		// result or throws.
		if(result.isEmpty()) {
			DynElemRefAttribute cloned = SerializationUtils.clone(base);
			cloned.setContent(xhtml);
			result.add(cloned);
		}
		
		return  result;
	}
	
	/**
	 * For "doc.dita#t1/p2" the long id "t1__p2" is tried first, and "p2" is tried only if no
	 * element has the long id.
	 */
	private Element extractByAddress(String ditaAddress) {
		String longID = convertAddressToLongID(ditaAddress);
		Element element = getElementByID(longID);
		
		if(element==null) {
			String shortID = convertAddressToShortID(ditaAddress);
			element = getElementByID(shortID);
		}
		
		return element;
	}
	
	// "file#topic/element" becomes "topic__element"
	private String convertAddressToLongID(String ditaAddress) {
		Matcher matcher = ADDRESS.matcher(ditaAddress);
		if(matcher.matches()) {
			return matcher.group(2).replace("/", "__");
		}
		return ditaAddress;
	}
	
	// "file#topic/element" becomes "element"
	private String convertAddressToShortID(String ditaAddress) {
		Matcher matcher = ADDRESS.matcher(ditaAddress);
		String afterHash;
		
		if(matcher.matches()) {
			afterHash = matcher.group(2);
		}else {
			afterHash = ditaAddress;
		}
		
		// The check is index>0 rather than >=0, so "/p" is returned unchanged instead of being cut
		// to "p".
		int index = afterHash.lastIndexOf("/");
		if(index>0) {
			return afterHash.substring(index +1);
		}
		
		return afterHash;
		
	}
	
	private Element getElementByID(String id) {
		// If several elements share the id, the first one in document order is returned.
		String expression = "//*[@id=" + safeXPathID(id) + "]";
		try {
			return (Element) xpath.compile(expression).evaluate(document, XPathConstants.NODE);
		}catch(XPathExpressionException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unexpected exception looking up node with id " + id, ex);
		}
	}
	
	// Builds an XPath string literal; apostrophes are spliced in via concat()
	private String safeXPathID(String id) {
		// The -1 limit keeps trailing empty pieces, so "it's" becomes concat('it',"'",'s') and
		// "a'" becomes concat('a',"'",'').
		String[] parts = id.split("'", -1);
		if(parts.length>1) {
			return "concat(" + Arrays.asList(parts).stream().map(p -> "'" + p+"'" )
			.collect(Collectors.joining(",\"'\",")) + ")";
		}else {
			return "'" + id +"'";
		}
	}
	
	/**
	 * The shared domSource and outputResult are re-pointed on each call, and only the writer is
	 * new, so each string holds just this node's markup.
	 */
	private String nodeToXMLString(Node node) {
		try {
			domSource.setNode(node);
			StringWriter writer = new StringWriter();
			outputResult.setWriter(writer);
			XMLUtils.transformWithSurrogateCharactersWorkaround(domSource, outputResult, outputProps);
			return writer.toString();
			
		} catch (TransformerException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unexpected exception transforming " + node.getNodeName() + " to XML" , e);
		} 
	}

	/**
	 * Returns the element itself if it is an img, otherwise its first descendant img in document
	 * order, or null if there is none.
	 */
	private Element locateImageTag(Element element) {
		if(element.getTagName().equals("img")) {
			return element;
		}
		
		NodeList images = element.getElementsByTagName("img");
		return images.getLength() >0 ? (Element) images.item(0) : null;
	}
	
	/**
	 * A blank input silently gives an empty object, and unparsable JSON logs a warning first, so
	 * extract then falls back to returning the whole XHTML.
	 */
	private JSONObject parseJSON(String json) {
		if(StringUtils.checkForValue(json)) {
			try {
				return new JSONObject(json);
			}catch(JSONException ex) {
				logger.warning(() -> "Unexpected exception when parsing mapping (" + json +") " + ex);
			}
		}
		return new JSONObject();
	}
	
	// Collects the data-outputclass values of all ancestors, outermost first
	private Optional<String> compileOuterOutputStyles(Element element ){
		// Walking upward and pushing each value to the front puts the outermost value first:
		// html(a) > div(b) > p gives "a b". The Document node is skipped because it is not an
		// element.
		Deque<String> outputstyles = new ArrayDeque<>();
		
		Node parent = element.getParentNode();
		while(parent!=null) {
			
			if(parent.getNodeType()==Node.ELEMENT_NODE) {
				Node attribute = parent.getAttributes().getNamedItem("data-outputclass");
				if(attribute!=null) {
					outputstyles.push(attribute.getNodeValue());						
				}
			}	
			
			
			parent  = parent.getParentNode();
		}
		
		return outputstyles.isEmpty() ? Optional.empty() : Optional.of(outputstyles.stream().collect(Collectors.joining(" ")));
	}
	
	private static class Tag{
		
		private final String type;
		private final BigInteger instance;
		
		public Tag(String tag) {
			Matcher content = CONTENT_TAG.matcher(tag);
			if(!content.matches()) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, tag + " is not a valid mapping tag");
			}
			
			this.type = content.group(1);
			// BigInteger takes digit runs of any length without overflow.
			this.instance = new BigInteger(content.group(2));
		}

		
		public String getType() {
			return type;
		}

		public BigInteger getInstance() {
			return instance;
		}
		
		@Override
		public String toString() {
			// The _L suffix is not kept, so "X_I3_L2" prints as "X_I3".
			return type + "_I" + instance;
		}
		
	}
	
}
