/*
 * Matches project events by one fixed event id and serialises to a JSON object that holds only its
 * type key. RuleFactory reads that object back into a new instance without any other fields.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.ruleengine.ITrigger;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectStatusTrigger implements ITrigger {
	@Override
	public boolean isTriggeredByEvent(AppContext ctx, Rule rule, ProjectEvent event) {
		// Only the event id is checked; the status itself is not compared.
		if (event.getEventId().equals("00001_0000000001")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public JSONObject toExportJSON(AppContext ctx) {
		// The JSON carries no object ids, so export needs no name lookups and reuses the plain
		// form.
		return toJSON();
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject returnJson = null;
		try {
			returnJson = new JSONObject();
			returnJson.put(Rule.TriggerStrings.Type, Rule.TriggerStrings.ProjectStatusType);
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		return returnJson;
	}
}
