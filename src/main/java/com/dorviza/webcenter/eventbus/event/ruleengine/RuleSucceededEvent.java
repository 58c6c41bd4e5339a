/*
 * Carries a single Rule and routes itself to a watcher's onRuleSucceededEvent. Unlike the failure
 * event, it holds no error list, and its rule can be replaced after construction.
 */
package com.dorviza.webcenter.eventbus.event.ruleengine;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.rule.Rule;
import com.dorviza.webcenter.src.util.AppContext;

public class RuleSucceededEvent extends ProjectEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private Rule rule;

	public RuleSucceededEvent(final AppContext ctx,
			final Operator operator, final String projectID, final Rule rule) {
		super(ctx, operator, projectID, "00001_0000000049");
		this.rule = rule;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onRuleSucceededEvent(this);
	}

	public Rule getRule() {
		return this.rule;
	}

	/**
	 * The field is not final, so a handler that calls getRule after this setter runs sees the
	 * replacement rule.
	 */
	public void setRule(final Rule rule) {
		this.rule = rule;
	}
}
