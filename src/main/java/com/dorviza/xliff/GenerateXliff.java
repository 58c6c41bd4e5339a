/*
 * Builds an XLIFF 1.2 document as text: the header, one file element with the languages, then for
 * each trans-unit its attributes, source, target and notes, in that order. The result is returned
 * as UTF-8 bytes. Attributes with a null value are left out, and source or target is left out when
 * its statement is null or empty. Notes and attribute values go through escape, but statement
 * parts do not, so each part must already be well-formed XML text.
 */
package com.dorviza.xliff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.dorviza.xliff.strict.Note;

/**
 * Writes an XliffData as an XLIFF 1.2 document. The statements of a trans-unit are XML fragments
 * and go into the source and target elements as they are; attributes and note texts are escaped.
 */
public class GenerateXliff {
	static final String XLIFF_NAMESPACE = "urn:oasis:names:tc:xliff:document:1.2";

	public static ByteArrayOutputStream generateXliffOutputStream(XliffData xliffData) throws IOException {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<xliff version=\"1.2\" xmlns=\"").append(XLIFF_NAMESPACE).append("\">\n");
		// Every output gets these same fixed values for original and datatype.
		xml.append("<file original=\"textcontent\" datatype=\"xml\"");
		appendAttribute(xml, "source-language", xliffData.getSourceLanguage());
		appendAttribute(xml, "target-language", xliffData.getTargetLanguage());
		xml.append(">\n<body>\n");
		for (TranslationUnit unit : xliffData.getTranslationUnitList()) {
			xml.append("<trans-unit");
			appendAttribute(xml, "id", unit.getId());
			appendAttribute(xml, "translate", unit.getTranslate());
			appendAttribute(xml, "maxwidth", unit.getMaxwidth());
			xml.append(">\n");
			appendStatement(xml, "source", unit.getSourceStatement());
			appendStatement(xml, "target", unit.getTargetStatement());
			for (Note note : unit.getNotes()) {
				xml.append("<note");
				appendAttribute(xml, "from", note.getFrom());
				// A note with no annotates value gets no annotates attribute; otherwise the enum's
				// text, such as "source", is written.
				appendAttribute(xml, "annotates", note.getAnnotates() == null ? null : note.getAnnotates().value());
				// A null note text gives an empty note element, since escape returns "" for null.
				xml.append(">").append(escape(note.getValue())).append("</note>\n");
			}
			xml.append("</trans-unit>\n");
		}
		xml.append("</body>\n</file>\n</xliff>\n");
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(xml.toString().getBytes(StandardCharsets.UTF_8));
		return outputStream;
	}

	private static void appendStatement(StringBuilder xml, String element, java.util.List<String> statement) {
		if (statement == null || statement.isEmpty()) {
			return;
		}
		xml.append('<').append(element).append('>');
		for (String part : statement) {
			// Parts are joined with nothing between them; for example, "Hello " and "<g
			// id=\"1\">world</g>" become <source>Hello <g id="1">world</g></source>.
			xml.append(part);
		}
		xml.append("</").append(element).append(">\n");
	}

	private static void appendAttribute(StringBuilder xml, String name, String value) {
		if (value != null) {
			xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
		}
	}

	static String escape(String text) {
		if (text == null) {
			return "";
		}
		// & must be replaced first, or the & of a "&lt;" made by a later step would be escaped
		// again. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Apostrophes stay as they
		// are, which the double-quoted attributes written here allow.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
