package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.ruleengine.rule.RuleActionData;
import com.dorviza.webcenter.ruleengine.rule.RuleTriggerData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A rule with its place in a rule collection (order, enabled) and its triggers and actions read
 * from the rule data; the form in which templates export, import and save their rules.
 */
public class RuleWrapper extends RuleEngine_Rule {
	private static final long serialVersionUID = 1L;

	/** The triggers and actions of a rule, under the JSON keys of the stored rule data. */
	public static class RuleDetails implements Serializable {
		private static final long serialVersionUID = 1L;

		private List<RuleTriggerData> triggers = new ArrayList<>();
		private List<RuleActionData> actions = new ArrayList<>();

		public List<RuleTriggerData> getTriggers() { return null == triggers ? new ArrayList<>() : triggers; }
		public List<RuleActionData> getActions() { return null == actions ? new ArrayList<>() : actions; }
	}

	private String collectionID = "";
	private int order = 0;
	private boolean enabled = false;
	private RuleDetails ruleDetails = new RuleDetails();

	public String getCollectionID() { return collectionID; }
	public void setCollectionID(String collectionID) { this.collectionID = collectionID; _Modified = true; }

	public int getOrder() { return order; }
	public void setOrder(int order) { this.order = order; _Modified = true; }

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; _Modified = true; }

	public RuleDetails getRuleDetails() { return ruleDetails; }
	public void setRuleDetails(RuleDetails ruleDetails) { this.ruleDetails = null == ruleDetails ? new RuleDetails() : ruleDetails; }

	public List<RuleTriggerData> getTriggers() { return ruleDetails.getTriggers(); }

	public List<RuleActionData> getActions() { return ruleDetails.getActions(); }

	/** The collection entry of the rule: its id, collection, order and enabled flag. */
	public static RuleEngine_RulesCollection getCollectionInstance(RuleWrapper rule) {
		RuleEngine_RulesCollection collection = new RuleEngine_RulesCollection();
		collection.setRuleId(rule.getObjectID());
		collection.setCollectionId(rule.getCollectionID());
		collection.setOrder(rule.getOrder());
		collection.setEnabled(rule.isEnabled());
		return collection;
	}
}
