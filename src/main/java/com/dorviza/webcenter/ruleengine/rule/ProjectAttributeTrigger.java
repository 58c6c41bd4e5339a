/*
 * Fires a rule whenever one given project attribute changes. Events with the checked id are
 * handled as one of two classes. A ProjectAttributeChangedEvent fires when its changed-attribute
 * map has the watched id as a key. Any other event with that id is read as a
 * ProjectDocRefClearedEvent, which fires when its cleared attribute matches. toJSON stores the
 * attribute id, and toExportJSON stores the attribute's name in its place.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDocRefClearedEvent;
import com.dorviza.webcenter.ruleengine.ITrigger;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a trigger that is fired when a specific attribute is changed on the project.
 */
public class ProjectAttributeTrigger implements ITrigger {

    private String attributeID;

    public ProjectAttributeTrigger(String attributeID) {
        this.attributeID = attributeID;
    }

    /**
     * The ctx and rule arguments are not used; the decision rests on the event alone.
     */
    @Override
    public boolean isTriggeredByEvent(AppContext ctx, Rule rule, ProjectEvent event) {
        if (event.getEventId().equals("00001_0000000005")) {
            if (!(event instanceof ProjectAttributeChangedEvent)) {
                // Objects.equals lets a null object id on the cleared attribute count as a
                // mismatch rather than an error.
                return Objects.equals(((ProjectDocRefClearedEvent)event).getAttribute().getObjectID(), attributeID);
            }
            ProjectAttributeChangedEvent attributeChangedEvent = (ProjectAttributeChangedEvent) event;

            // Only the keys of the changed-attribute map are compared, so the old and new values
            // play no part.
            for (String changedAttributeID : attributeChangedEvent.getChangedAttributes().keySet()) {
                if (changedAttributeID.equals(attributeID)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject returnJson = new JSONObject();

        try {
            returnJson.put(Rule.TriggerStrings.Type, Rule.TriggerStrings.AttributeType);
            returnJson.put(Rule.TriggerStrings.AttributeID, attributeID);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        return returnJson;
    }

    @Override
    public JSONObject toExportJSON(AppContext ctx) {
        JSONObject returnJson = new JSONObject();

        try {
            returnJson.put(Rule.TriggerStrings.Type, Rule.TriggerStrings.AttributeType);
            //so we can get back the correct attribute id on import, we need to add the name of the attribute
            Attribute attribute = AttributeDB.getAttribute(attributeID);
            if (attribute != null) {
                returnJson.put(Rule.ExportStrings.AttributeName, attribute.getName());
            } else {
                returnJson.put(Rule.ExportStrings.AttributeName, "");
            }

        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        return returnJson;
    }
}
