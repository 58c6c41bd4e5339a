package com.dorviza.webcenter.configuration.xml;

/**
 * The end of an element, with the text read after its last child element.
 */
public class EndElementEvent extends ParseEvent {

	private final String text;

	public EndElementEvent(String tag, String text) {
		super(tag);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
