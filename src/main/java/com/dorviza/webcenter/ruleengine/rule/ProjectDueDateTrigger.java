/*
 * Fires a rule on every event whose id matches the checked one, with no test of which project or
 * rule it concerns.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.ruleengine.ITrigger;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DateTimeReachedProjectDueDateTrigger only reschedules on the same event id, while this trigger
 * fires at once.
 */
public class ProjectDueDateTrigger implements ITrigger{
	
	@Override
	public boolean isTriggeredByEvent(AppContext ctx, Rule rule, ProjectEvent event) {
		if (event.getEventId().equals("00001_0000000026")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With no fields, the JSON holds just the trigger type, which is why toExportJSON can return
	 * it unchanged.
	 */
	@Override
	public JSONObject toJSON() {
        JSONObject returnJson = null;

        try {
        	returnJson = new JSONObject();
        	returnJson.put(Rule.TriggerStrings.Type, Rule.TriggerStrings.ProjectDueDateType);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        
        return returnJson;
	}

    @Override
    public JSONObject toExportJSON(AppContext ctx) {
        //there is no additional information that is stored in this trigger, so we just can return the normal JSON
        return toJSON();
    }

}
