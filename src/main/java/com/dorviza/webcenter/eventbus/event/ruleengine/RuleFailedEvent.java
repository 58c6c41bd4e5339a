/*
 * Carries a Rule together with a list of IActionError values and hands them to watchers through
 * onRuleFailedEvent. Both values are set once in the constructor and only read afterwards.
 */
package com.dorviza.webcenter.eventbus.event.ruleengine;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.ruleengine.rule.Rule;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class RuleFailedEvent extends ProjectEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private Rule rule;

	@Mandatory
	private List<IActionError> errors;

	public RuleFailedEvent(final AppContext ctx,
			final Operator operator, final String projectID, final Rule rule, final List<IActionError> errors) {
		super(ctx,operator,projectID, "00001_0000000050");
		this.rule = rule;
		// The list reference is kept as given, not copied, so later changes the caller makes to it
		// show through getErrors.
		this.errors = errors;

	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onRuleFailedEvent(this);
	}

	public Rule getRule() {
		return this.rule;
	}

	public List<IActionError> getErrors() {
		return this.errors;
	}
}
