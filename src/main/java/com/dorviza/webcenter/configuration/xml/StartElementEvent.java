package com.dorviza.webcenter.configuration.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * The start of an element, with its attributes by local name.
 */
public class StartElementEvent extends ParseEvent {

	private final Map<String, String> attributes = new HashMap<>();

	public StartElementEvent(String tag) {
		super(tag);
	}

	public void addAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}
}
