/*
 * Image placed among the pieces of a styled text fragment, carrying an attribute map and a default
 * CharacterStyling with every flag off. Two inline images are visually equal only when their
 * attribute maps are equal, and an inline image never matches a styled character. Output follows
 * Image, except that XHTML skips attributes with null values and IDD XML adds an inline attribute
 * when it has a value.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XmlUtil;

import java.util.Map;

public class InlineImage extends StyledTextFragmentPiece {

	protected Map<String, String> attributes;

	public InlineImage(Map<String, String> attributes) {
		this.attributes = attributes;
		// The default styling gives code that reads a piece's styling a non-null object.
		this.styling = new CharacterStyling();
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	@Override
	public boolean visualEquals(StyledTextFragmentPiece otherStyledTextFragmentPiece) {
		if (!(otherStyledTextFragmentPiece instanceof InlineImage)) {
			return false;
		} else {
			InlineImage otherInlineImage = (InlineImage) otherStyledTextFragmentPiece;
			Map<String, String> otherAttributes = otherInlineImage.getAttributes();
			// Map equality compares key/value pairs regardless of order.
			return this.attributes.equals(otherAttributes);
		}
	}

	public String toXhtml() {
		StringBuilder str = new StringBuilder();
		str.append("<img ");
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
		    // Attributes with null values are left out of the tag entirely.
		    if (entry.getValue() == null) {
                continue;
            }
			str.append(" ");
			str.append(XmlUtil.escapeXml(entry.getKey()));
			str.append("=\"");
			str.append(XmlUtil.escapeXml(entry.getValue()));
			str.append("\" ");
		}
		str.append("/>");
		return str.toString();
	}

	public String toSimpleText() {
		return "";
	}

	public String toIddXml(IddXmlExportProfile profile) {
		StringBuilder str = new StringBuilder();
		str.append("<img");
		String inline = attributes.get("inline");
		// The inline attribute is written first, and only when StringUtils.checkForValue accepts
		// it.
		if (StringUtils.checkForValue(inline)) {
			str.append(" inline=\"" + XmlUtil.escapeXml(inline) + "\"");
		}
		str.append(" name=\"" + XmlUtil.escapeXml(attributes.get("name")) + "\"");
		str.append(" docversionid=\"" + XmlUtil.escapeXml(attributes.get("docversionid")) + "\"");
		str.append(" docid=\"" + XmlUtil.escapeXml(attributes.get("docid")) + "\"");
		str.append("/>");
		return str.toString();
	}

	@Override
	public boolean visualEquals(StyledCharacter styledCharacter, boolean isIgnoreCase) {
		// An image never matches a character, so a character-by-character comparison reports a
		// difference at this position.
		return false;
	}
}
