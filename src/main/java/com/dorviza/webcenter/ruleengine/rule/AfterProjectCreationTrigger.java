/*
 * Rule trigger that fires only for the event marking the end of project creation, and serializes
 * itself as a JSON object holding just its type marker.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreationEndedEvent;
import com.dorviza.webcenter.ruleengine.ITrigger;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterProjectCreationTrigger implements ITrigger {

	@Override
	public boolean isTriggeredByEvent(AppContext ctx, Rule rule, ProjectEvent event) {
		// Every other ProjectEvent subtype returns false.
		return event instanceof ProjectCreationEndedEvent;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject returnJson = null;

		try {
			returnJson = new JSONObject();

			returnJson.put(RuleTriggerData.TriggerStrings.TYPE.getValue(),
					RuleTriggerData.TriggerStrings.AFTER_PROJECT_CREATION_TYPE.getValue());

		} catch (JSONException e) {
			// A JSON failure is rethrown as a WebCenterRemoteException under the generic
			// unknown-exception tag.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

		return returnJson;
	}

	@Override
	public JSONObject toExportJSON(AppContext ctx) {
		// The trigger holds no context-dependent data, so its export form equals its plain form.
		return this.toJSON();
	}

}
