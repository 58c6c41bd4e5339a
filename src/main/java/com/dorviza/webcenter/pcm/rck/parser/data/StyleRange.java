package com.dorviza.webcenter.pcm.rck.parser.data;

import com.dorviza.webcenter.pcm.rck.data.StyleType;

import java.util.ArrayList;
import java.util.List;

/**
 * An open style element (b, i, span...) while parsing XHTML: the character styles it gives to the
 * text inside it.
 */
public class StyleRange {

	private final List<StyleType> characterStyleTypes = new ArrayList<>();

	public StyleRange() {
	}

	public StyleRange(StyleType styleType) {
		characterStyleTypes.add(styleType);
	}

	public StyleRange(List<StyleType> styleTypes) {
		characterStyleTypes.addAll(styleTypes);
	}

	public void addCharacterStyleTypes(List<StyleType> styleTypes) {
		characterStyleTypes.addAll(styleTypes);
	}

	public List<StyleType> getCharacterStyleTypes() {
		return characterStyleTypes;
	}
}
