/*
 * Trigger data for a project attribute change, with its type fixed to ProjectAttribute and an
 * attribute id stored here.
 */
package com.dorviza.webcenter.ruleengine.rule;

public class ProjectAttributeTriggerData extends RuleTriggerData {

	private static final long serialVersionUID = 1L;
	protected String attributeID;

	public ProjectAttributeTriggerData() {
		super(TriggerStrings.ATTRIBUTE_TYPE.getValue());
	}

	/**
	 * Sets the attribute id at construction.
	 */
	public ProjectAttributeTriggerData(String attributeID) {
		super(TriggerStrings.ATTRIBUTE_TYPE.getValue());
		this.attributeID = attributeID;
	}

	@Override
	public String getAttributeID() {
		return this.attributeID;
	}

	@Override
	public void setAttributeID(String attributeID) {
		this.attributeID = attributeID;
	}
}
