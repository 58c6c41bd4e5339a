package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;

/**
 * A named style that the formattings of conditional formatting rules refer to by name. Its data
 * holds the style's settings, such as "icontype" and "icon".
 */
public class CustomStyle implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final ValueData data;

	public CustomStyle(String name, ValueData data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public ValueData getData() {
		return data;
	}
}
