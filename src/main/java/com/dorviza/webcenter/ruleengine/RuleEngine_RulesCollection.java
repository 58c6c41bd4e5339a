/*
 * Holds one row of RuleEngine_RulesCollection, linking a rule id to a collection id with the
 * rule's order and enabled flag; RuleWrapper.getCollectionInstance builds it from a loaded rule.
 * Each setter sets _Modified, and clear restores the same defaults as the field initializers.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

/**
 * Links a rule to a rule collection (table RuleEngine_RulesCollection), with its position in the
 * collection and whether it is enabled there.
 */
public class RuleEngine_RulesCollection extends BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ruleId = "";
	private String collectionId = "";
	private int order = 0;
	private boolean enabled = false;

	@Override
	public void clear() {
		super.clear();
		ruleId = "";
		collectionId = "";
		order = 0;
		enabled = false;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
		_Modified = true;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
		_Modified = true;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
		_Modified = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		_Modified = true;
	}
}
