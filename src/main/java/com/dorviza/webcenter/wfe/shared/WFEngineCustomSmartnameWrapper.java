package com.dorviza.webcenter.wfe.shared;

/**
 * A smart name a workflow node offers besides the standard ones: its name and the category it is
 * listed under, written into the node's smartnames element.
 */
public class WFEngineCustomSmartnameWrapper {

	private final String name;
	private final String category;

	public WFEngineCustomSmartnameWrapper(String name, String category) {
		this.name = name;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}
}
