package com.dorviza.webcenter.configuration.xml;

/**
 * An element event of the SimpleXmlStreamParser: the start or the end of an element.
 */
public abstract class ParseEvent {

	private final String tag;

	protected ParseEvent(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
