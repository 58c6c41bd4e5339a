/*
 * Each test parses an XHTML string with a JDK SAX parser that drives XhtmlHandler. It then checks
 * the Body that the handler builds through the plain-text export, the IDD XML export or the visual
 * comparison. The last test calls RCKSmartNameUtils on strings directly.
 */
package com.dorviza.webcenter.pcm.rck.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.pcm.rck.data.Body;
import com.dorviza.webcenter.pcm.rck.util.RCKSmartNameUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;

/**
 * The RCK XHTML parse (XhtmlHandler, as pcm.rck.test.Test and RCKFormatter run it) and the
 * exports of the parsed tree.
 */
class XhtmlHandlerTest {

	/**
	 * The string is encoded as UTF-8 bytes so that the é in the escaping test reaches the parser
	 * intact. The Body is read from the handler only after parse has returned.
	 */
	private static Body parse(String xhtml) throws Exception {
		XhtmlHandler handler = new XhtmlHandler();
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xhtml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler.getBody();
	}

	@Test
	void parsesParagraphsListsAndStyles() throws Exception {
		Body body = parse("<body><p>Hello <b>bold <i>both</i></b> world<br/>next</p><ul><li><p>one</p></li></ul></body>");

		// Nested b and i add no characters, br becomes a newline, and a list item is written on
		// its own line with a leading dash and space.
		assertEquals("Hello bold both world\nnext\n- one", body.toSimpleText(new SimpleTextExportProfile()));

		String idd = body.toIddXml(new IddXmlExportProfile());
		// Styles combine: text inside b and then i gets Bold Italic, and br is written as the
		// &#xA; character reference.
		assertTrue(idd.contains("<p aid:pstyle=\"\">Hello <span aid:cstyle=\"Bold\">bold </span>"
				+ "<span aid:cstyle=\"Bold Italic\">both</span> world&#xA;next</p>"), idd);
		assertTrue(idd.contains("<p aid:pstyle=\"Unordered Item\">one</p>"), idd);
	}

	@Test
	void collapsesWhitespaceAndLineBreaksInText() throws Exception {
		Body body = parse("<body><p>  a \n\t  b  <br/>   c</p></body>");

		// Runs of spaces, tabs and newlines fold to one space, and spaces around the br are
		// dropped, so "  a \n\t  b  " becomes "a b".
		assertEquals("a b\nc", body.toSimpleText(new SimpleTextExportProfile()));
	}

	@Test
	void escapesXmlInIddExport() throws Exception {
		Body body = parse("<body><p>a &lt;b&gt; &amp; \u00e9</p></body>");

		String idd = body.toIddXml(new IddXmlExportProfile());
		// Markup characters stay escaped, while é is written as itself rather than as a reference.
		assertTrue(idd.contains(">a &lt;b&gt; &amp; \u00e9</p>"), idd);
	}

	@Test
	void countsTableColumnsBySpan() throws Exception {
		Body body = parse("<body><table><tr><td>a</td><td colspan=\"2\">b</td></tr><tr><td>c</td></tr></table></body>");

		String idd = body.toIddXml(new IddXmlExportProfile());
		// The column count is the widest row counted with colspan: 1 + 2 = 3 in the first row,
		// against 1 in the second.
		assertTrue(idd.contains("aid:trows=\"2\" aid:tcols=\"3\""), idd);
		assertTrue(idd.contains("aid:ccols=\"2\""), idd);
	}

	@Test
	void emptyParagraphsAddNoTextToTheVisualComparison() throws Exception {
		Body body = parse("<body><p></p><ul><li><p></p></li></ul><p>a</p></body>");

		// Empty paragraphs, even those inside a list item, add nothing to the comparison.
		assertTrue(body.visualEquals(parse("<body><p>a</p></body>"), false));
	}

	@Test
	void smartNameReplaceAndBreakdownKeepTheText() {
		// Each piece of text that is found is swapped for an empty element named by its map key.
		assertEquals("<body><p>a <A/> and <B/> car</p></body>", RCKSmartNameUtils.replace("<body><p>a red and blue car</p></body>",
				Map.of("A", "<body><p>red</p></body>", "B", "<body><p>blue</p></body>"), List.of(","), false));

		// Breakdown splits at the comma and drops the space before sugar; the img tag is rewritten
		// with its attributes spaced as shown.
		assertEquals(List.of("<body><p>salt <img  src=\"x.png\" />water</p></body>", "<body><p>sugar</p></body>"),
				RCKSmartNameUtils.breakdown("<body><p>salt <img src=\"x.png\"/>water, sugar</p></body>", List.of(",")));
	}
}
