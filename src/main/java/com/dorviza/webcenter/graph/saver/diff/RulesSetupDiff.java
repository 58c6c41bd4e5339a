package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.ruleengine.RuleWrapper;

/**
 * Pairs the rules of a template by their name: the imported rules come without object ID.
 */
public class RulesSetupDiff extends ListDiff<RuleWrapper> {

	@Override
	protected Object key(RuleWrapper item) {
		return item.getName();
	}
}
