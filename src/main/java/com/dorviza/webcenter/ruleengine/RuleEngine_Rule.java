package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * A rule of the rule engine (table RuleEngine_Rules): its name, description and its triggers and
 * actions as JSON (UTF-8).
 */
public class RuleEngine_Rule extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String name = "";
	private String description = "";
	private byte[] data = new byte[0];

	@Override
	public void clear() {
		super.clear();
		name = "";
		description = "";
		data = new byte[0];
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; _Modified = true; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; _Modified = true; }

	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = null == data ? new byte[0] : data; _Modified = true; }
}
