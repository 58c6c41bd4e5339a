package com.dorviza.webcenter.src.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static helpers for XML text: escaping values, walking DOM elements, checking well-formedness
 * and serializing with the JDK transformer.
 */
public final class XMLUtils {

	/**
	 * Two numeric character references that together form one UTF-16 surrogate pair, as the JDK
	 * serializer writes characters outside the Basic Multilingual Plane.
	 */
	private static final Pattern SURROGATE_PAIR_REFERENCES = Pattern
			.compile("&#(5[5-6]\\d{3});&#(5[6-7]\\d{3});");

	private XMLUtils() {
	}

	/**
	 * Escapes the five XML special characters so the value can stand in element text or in a
	 * quoted attribute. A null value gives an empty string.
	 */
	public static String encodeXml(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\'':
				buf.append("&apos;");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Like encodeXml, but first drops the characters XML 1.0 does not allow (control characters
	 * other than tab, line feed and carriage return, lone surrogates, U+FFFE and U+FFFF), so the
	 * result always parses.
	 */
	public static String safeEncodeXml(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder(value.length());
		value.codePoints().filter(XMLUtils::isXmlChar).forEach(buf::appendCodePoint);
		return encodeXml(buf.toString());
	}

	private static boolean isXmlChar(int cp) {
		return cp == 0x9 || cp == 0xA || cp == 0xD || (cp >= 0x20 && cp <= 0xD7FF)
				|| (cp >= 0xE000 && cp <= 0xFFFD) || (cp >= 0x10000 && cp <= 0x10FFFF);
	}

	/**
	 * The child elements of the node, in document order.
	 */
	public static Stream<Element> children(Node node) {
		NodeList nodes = node.getChildNodes();
		return IntStream.range(0, nodes.getLength()).mapToObj(nodes::item)
				.filter(n -> n.getNodeType() == Node.ELEMENT_NODE).map(Element.class::cast);
	}

	/**
	 * The child elements of the node with the given tag name, in document order.
	 */
	public static Stream<Element> children(Node node, String tagName) {
		return children(node).filter(e -> tagName.equals(e.getTagName()));
	}

	/**
	 * The first child element with the given tag name.
	 */
	public static Optional<Element> child(Element element, String tagName) {
		return children(element, tagName).findFirst();
	}

	/**
	 * The elements of the node list, other node types left out.
	 */
	public static Stream<Element> elements(NodeList nodes) {
		return IntStream.range(0, nodes.getLength()).mapToObj(nodes::item)
				.filter(n -> n.getNodeType() == Node.ELEMENT_NODE).map(Element.class::cast);
	}

	/**
	 * The attributes of the element.
	 */
	public static Stream<Attr> attributes(Element element) {
		NamedNodeMap attrs = element.getAttributes();
		return IntStream.range(0, attrs.getLength()).mapToObj(attrs::item).map(Attr.class::cast);
	}

	/**
	 * The trimmed text content of the element; empty only for a null element.
	 */
	public static Optional<String> text(Element element) {
		return Optional.ofNullable(element).map(Element::getTextContent).map(String::trim);
	}

	/**
	 * The trimmed text of the first child element with the given tag name.
	 */
	public static Optional<String> textElement(Element element, String tagName) {
		return child(element, tagName).flatMap(XMLUtils::text);
	}

	/**
	 * Whether the reader holds well-formed XML. External entities and DTDs are not loaded.
	 */
	public static boolean validateXML(Reader reader) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(new InputSource(reader), new DefaultHandler());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The first file of the list whose name ends with ".xml", in any case.
	 */
	public static Optional<File> findFirstXMLFile(File[] files) {
		if (files == null) {
			return Optional.empty();
		}
		return Arrays.stream(files).filter(f -> f.isFile() && f.getName().toLowerCase().endsWith(".xml"))
				.findFirst();
	}

	/**
	 * Output properties for a UTF-8 XML document.
	 */
	public static Properties getXMLOutputProperties() {
		Properties props = new Properties();
		props.put(OutputKeys.METHOD, "xml");
		props.put(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
		return props;
	}

	public static void transformWithSurrogateCharactersWorkaround(Source source, Result result)
			throws TransformerException {
		transformWithSurrogateCharactersWorkaround(source, result, null);
	}

	/**
	 * Serializes the source into the result. The JDK serializer writes a character outside the
	 * Basic Multilingual Plane as two character references, one per surrogate, which no parser
	 * accepts; for a stream result the text is serialized first and each such pair is joined into
	 * the one reference of its code point before it is written out.
	 */
	public static void transformWithSurrogateCharactersWorkaround(Source source, Result result,
			Properties outputProperties) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		if (outputProperties != null) {
			transformer.setOutputProperties(outputProperties);
		}
		if (!(result instanceof StreamResult)) {
			transformer.transform(source, result);
			return;
		}
		StringWriter buffer = new StringWriter();
		transformer.transform(source, new StreamResult(buffer));
		String text = joinSurrogatePairReferences(buffer.toString());

		StreamResult streamResult = (StreamResult) result;
		String encoding = transformer.getOutputProperty(OutputKeys.ENCODING);
		try {
			if (streamResult.getWriter() != null) {
				streamResult.getWriter().write(text);
				streamResult.getWriter().flush();
			} else if (streamResult.getOutputStream() != null) {
				Writer writer = new OutputStreamWriter(streamResult.getOutputStream(),
						encoding == null ? StandardCharsets.UTF_8.name() : encoding);
				writer.write(text);
				writer.flush();
			} else if (streamResult.getSystemId() != null) {
				String systemId = streamResult.getSystemId();
				try (OutputStream out = Files.newOutputStream(systemId.startsWith("file:")
						? Paths.get(java.net.URI.create(systemId)) : Paths.get(systemId));
						Writer writer = new OutputStreamWriter(out,
								encoding == null ? StandardCharsets.UTF_8.name() : encoding)) {
					writer.write(text);
				}
			} else {
				throw new TransformerException("The stream result has no writer, stream or system id");
			}
		} catch (IOException e) {
			throw new TransformerException(e);
		}
	}

	private static String joinSurrogatePairReferences(String text) {
		if (text.indexOf("&#5") < 0) {
			return text;
		}
		Matcher m = SURROGATE_PAIR_REFERENCES.matcher(text);
		StringBuilder buf = new StringBuilder(text.length());
		while (m.find()) {
			char high = (char) Integer.parseInt(m.group(1));
			char low = (char) Integer.parseInt(m.group(2));
			String replacement = m.group();
			if (Character.isHighSurrogate(high) && Character.isLowSurrogate(low)) {
				replacement = "&#" + Character.toCodePoint(high, low) + ";";
			}
			m.appendReplacement(buf, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(buf);
		return buf.toString();
	}
}
