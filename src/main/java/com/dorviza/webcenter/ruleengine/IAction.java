/*
 * Contract for a rule action that runs against project ids and serializes itself to JSON.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

import org.json.JSONObject;

public interface IAction {

	IActionError executeAction(AppContext ctx, List<String> projectIds);

	JSONObject toJSON();

	JSONObject toExportJSON(AppContext ctx);

}
