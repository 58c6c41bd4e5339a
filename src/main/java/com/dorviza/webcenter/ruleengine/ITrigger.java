/*
 * Contract for deciding whether a rule fires for a project event, with JSON forms for plain and
 * export use.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.ruleengine.rule.Rule;
import com.dorviza.webcenter.src.util.AppContext;

import org.json.JSONObject;

public interface ITrigger {

	boolean isTriggeredByEvent(AppContext ctx, Rule rule, ProjectEvent projectEvent);

	JSONObject toJSON();

	JSONObject toExportJSON(AppContext ctx);

}
