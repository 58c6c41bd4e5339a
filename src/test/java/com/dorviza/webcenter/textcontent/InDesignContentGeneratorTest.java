/*
 * Generates InDesign copy XML for one rich-text element and parses it back with the JDK DOM
 * parser. The test checks that the artwork name survives escaping, that the tag is built from the
 * element's fields, and that the content is embedded as markup.
 */
package com.dorviza.webcenter.textcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** The InDesign copy XML of an artwork's text contents. */
class InDesignContentGeneratorTest {

	@Test
	void namesAreEscapedAndTheTextStaysMarkup() throws Exception {
		DynElemRefAttribute ingredients = new DynElemRefAttribute();
		ingredients.setElementType("ingredients");
		ingredients.setInstanceSequence(BigInteger.TWO);
		// The locale id is the key into the language map passed below, which maps "1" to English.
		ingredients.setLocaleId("1");
		ingredients.setTextType(ContentTextType.RICHTEXT);
		ingredients.setContent("<body><p>Salt &amp; pepper</p></body>");
		TextContentLanguage english = new TextContentLanguage();
		english.setLanguageCode("en");

		// The name contains & and <, so it parses back unchanged only if the generator escaped it.
		byte[] xml = new InDesignContentGenerator().generateInDesignXMLContent(List.of(ingredients), "Salt & Pepper <box>",
				"00001_0000000001", Map.of("1", english), "");

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		assertEquals("Salt & Pepper <box>", document.getElementsByTagName("meta").item(0).getAttributes().getNamedItem("name").getNodeValue());
		// The tag combines the element type, the instance sequence 2 and the locale id 1.
		assertEquals("ingredients_I2_L1", document.getElementsByTagName("artworkContentCopyElement").item(0).getAttributes().getNamedItem("tag").getNodeValue());
		// The first child of indTextContent carries the text with &amp; already resolved, which
		// holds only if the content was inserted as elements rather than escaped text.
		assertEquals("Salt & pepper", document.getElementsByTagName("indTextContent").item(0).getFirstChild().getTextContent());
	}
}
