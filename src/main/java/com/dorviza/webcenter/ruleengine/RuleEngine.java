/*
 * Runs a project's enabled rules when a project event arrives. handleEvent loads the project's
 * enabled rules, and each rule is checked for being enabled and triggered by the event. A rule
 * that passes is executed for that single project, and its outcome is published as a succeeded or
 * failed event before the event handler bean is notified. The context given to the constructor is
 * reused for every rule.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.RuleFailedEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.RuleSucceededEvent;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.rule.Rule;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.sun.istack.logging.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONException;

public class RuleEngine {

	private static final Logger _logger = Logger.getLogger(RuleEngine.class);
	private RuleEngineMgr ruleEngineMgr;
	private AppContext ctx;

	public RuleEngine(AppContext ctx) {
		this.ctx = ctx;
		ruleEngineMgr = new RuleEngineMgr();
	}

	private void evaluateRules(String projectId, List<Rule> rules,
			ProjectEvent event) {

		// Rules run in list order; an exception from one rule's history step propagates and stops
		// the remaining rules.
		for (int i = 0; i < rules.size(); i++) {
			evaluateRule(projectId, rules.get(i), event);
		}
	}

	private void evaluateRule(String projectId, Rule rule, ProjectEvent event) {
		// Enabled is checked again even though the rules were loaded as enabled, and the trigger
		// test sees the original event.
		if (rule.isEnabled() && rule.isTriggered(ctx, event)) {
			// Execute Rule
			List<String> projectIds = new ArrayList<>();
			projectIds.add(projectId);
			List<IActionError> errors = rule.executeRule(ctx, projectIds);

			// Write History Message (with errors)
			writeHistoryMessages(projectId, rule, errors);
		}
	}

	/**
	 * The handler bean is looked up first, so a missing bean throws before any event is submitted.
	 */
	private void writeHistoryMessages(String projectId, Rule rule,
			List<IActionError> errors) {
		EventHandlerBean eventHandlerBean = LocalBeanFinder
				.find(EventHandlerBean.class);
		if (eventHandlerBean == null) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION,
					"Failed to load EventHandlerBean in RuleEngine");
		}

                EventBusBean eventBusBean = LocalBeanFinder.find(EventBusBean.class);
                Operator operator = new Operator("00001_0000000004");
                // The event type depends on whether errors is empty. The event is sent before
                // notification, so it stays submitted even if notifyOnRuleExecuted then fails;
                // SQLException maps to UNKNOWNSQLEXCEPTION_TAG and any other exception to
                // UNKNOWN_EXCEPTION.
                if (errors.isEmpty()) {
                    eventBusBean.submitEvent(new RuleSucceededEvent(ctx, operator, projectId, rule));
                } else {
                    eventBusBean.submitEvent(new RuleFailedEvent(ctx, operator, projectId, rule, errors));
                }
		try {
			eventHandlerBean.notifyOnRuleExecuted(ctx, projectId, rule, errors);

		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngine: writeHistoryMessages", e);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "RuleEngine: writeHistoryMessages", e);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	public void handleEvent(ProjectEvent event) throws SQLException,
			IOException, JSONException {

		// Events without a project id are ignored, since rules are loaded per project.
		if (!StringUtils.checkForValue(event.getProjectId())) {
			return;
		}

		List<Rule> enabledRules = ruleEngineMgr.loadEnabledRulesByProjectId(
				ctx, event.getProjectId());
		evaluateRules(event.getProjectId(), enabledRules, event);
	}
}
