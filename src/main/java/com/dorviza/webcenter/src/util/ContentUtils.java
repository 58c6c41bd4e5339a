/*
 * Converts text between rich HTML markup and plain text, and decides whether a text value counts
 * as empty. Rich-to-plain cleans the markup with PCMRichTextFormatter, renders it to plain text
 * with jsoup and unescapes XML entities. Plain-to-rich escapes XML, turns line breaks into br
 * tags, wraps the result in a body and paragraph, and cleans it. The emptiness check uses the
 * rich-to-plain path for any type other than SIMPLE, so markup with no visible text can count as
 * empty.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.textcontent.ContentTextType;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.examples.HtmlToPlainText;

public class ContentUtils {
	/**
	 * richText must not be null, because toString() is called on it before any other step.
	 */
	public static String convertRichToSimpleText(String richText) {

		String cleanRichText = PCMRichTextFormatter.cleanTextDataString(richText.toString(), false, false);

		HtmlToPlainText plainTextConvertor = new HtmlToPlainText();
		String simpleText = plainTextConvertor.getPlainText(Jsoup.parseBodyFragment(cleanRichText));
		// removing new lines at the beginning or end of text
		simpleText = simpleText.replaceAll("^\\n", "");
		simpleText = simpleText.replaceAll("\\n$", "");

		// Unescaping runs last, so entities left in the plain text become literal characters.
		return StringEscapeUtils.unescapeXml(simpleText);
	}

	public static String convertSimpleToRichText(String simpleText) {
		// Escaping comes first, so the br tags added afterwards are not escaped themselves.
		String richTextString = StringEscapeUtils.escapeXml(simpleText);
		// Replace all new line characters with line breaks
		richTextString = richTextString.replaceAll("\\r?\\n{1}", "<br>");
		richTextString = "<body><p>" + richTextString + "</p></body>";
		richTextString = PCMRichTextFormatter.cleanTextDataString(richTextString, false, false);

		return richTextString;

	}

	public static String handleTextForEmpty(String textDataString, String contentTextType) {
		// Returns "" whenever isEmpty is true, so whitespace-only or markup-only text is
		// normalised to the empty string.
		if (isEmpty(textDataString, contentTextType)) {
			return "";
		} else {
			return textDataString;
		}
	}

	public static Boolean isEmpty(String textDataString, String contentTextType) {
		// Simple text
		Boolean result = !StringUtils.checkForValue(textDataString);
		if (result) {
			return result;
		}
		// Rich text
		if (ContentTextType.SIMPLE != ContentTextType.getEnumFor(contentTextType)) {
			result = !StringUtils.checkForValue(ContentUtils.convertRichToSimpleText(textDataString));
		}
		return result;
	}

}
