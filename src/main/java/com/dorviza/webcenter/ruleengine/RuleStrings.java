package com.dorviza.webcenter.ruleengine;

/**
 * Tag names of the rule-set XML that RuleEngineTMBean exports and reads back on import.
 */
public class RuleStrings {

	public static class XML {
		public static final String RuleSet = "RuleSet";
		public static final String RuleSetOwnerName = "RuleSetOwnerName";
		public static final String RuleSetOwnerID = "RuleSetOwnerID";
		public static final String Rule = "Rule";
		public static final String RuleID = "RuleID";
		public static final String RuleName = "RuleName";
		public static final String RuleDescription = "RuleDescription";
		public static final String RuleOrder = "RuleOrder";
		public static final String RuleEnabled = "RuleEnabled";
		public static final String RuleJSON = "RuleJSON";
	}
}
