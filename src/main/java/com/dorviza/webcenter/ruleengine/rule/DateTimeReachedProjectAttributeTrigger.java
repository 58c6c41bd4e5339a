/*
 * Schedules a rule to fire at the date held in one project attribute, moved by a fixed offset. An
 * event with the checked id that lists the watched attribute among its new attributes does not
 * fire the rule. It only makes RuleEngineTriggerTMBean recalculate this rule's trigger for that
 * project. Firing comes later, when the inherited check sees a DateTimeReachedEvent whose time
 * equals what calculateTimestamp returns at that moment. toJSON keeps the attribute id, while
 * toExportJSON writes the attribute's name in its place.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a trigger that is fired at a date specified by an attribute of the project,
 * shifted by an offset.
 */
public class DateTimeReachedProjectAttributeTrigger extends DateTimeReachedTrigger {

    private static final Logger log = LogMgr.getLogger(DateTimeReachedProjectAttributeTrigger.class);

    /**
     * Id of the project attribute whose value gives the base date; toJSON stores it as is, and
     * toExportJSON swaps it for the attribute's name.
     */
    private String attributeID;
    private long offset;

    public DateTimeReachedProjectAttributeTrigger(String attributeID, long offset) {
        super(SUBTYPE.PROJECTATTRIBUTE);
        this.attributeID = attributeID;
        this.offset = offset;
    }

    @Override
    public boolean isTriggeredByEvent(AppContext ctx, Rule rule, ProjectEvent event) {
        if (event.getEventId().equals("00001_0000000005")) {

            ProjectAttributeChangedEvent attributeChangedEvent = (ProjectAttributeChangedEvent) event;

            // There is no break, so if the watched attribute appears more than once among the new
            // attributes, the recalculation runs once per entry.
            for (ProjectAttribute attribute : attributeChangedEvent.getNewAttributes()) {
                if (attribute.getAttributeID().equals(attributeID) ) {

                    String projectID = attributeChangedEvent.getProjectId();

                    RuleEngineTriggerTMBean ruleEngineTriggerTMBean = LocalBeanFinder.find(RuleEngineTriggerTMBean.class);
                    ruleEngineTriggerTMBean.recalculateTriggers(ctx, projectID, rule);
                }
            }
            // Returns false even when the attribute matched, because a changed date only
            // reschedules the trigger; firing is left to the later timer event.
            return false;
        } else {
            //inherit the behaviour for DateTimeReachedTrigger
            return super.isTriggeredByEvent(ctx, rule, event);
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject returnJSON = super.toJSON();

        try {
            returnJSON.put(Rule.TriggerStrings.AttributeID, attributeID);

            returnJSON.put(Rule.TriggerStrings.Offset, offset);

            return (returnJSON);

        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public JSONObject toExportJSON(AppContext ctx) {
        JSONObject returnJSON = super.toJSON();

        try {
            // An attribute id that no longer resolves yields an empty name rather than an error,
            // so the export still succeeds.
            Attribute attribute = AttributeDB.getAttribute(attributeID);
            if (attribute != null) {
                returnJSON.put(Rule.ExportStrings.AttributeName, attribute.getName());
            } else {
                returnJSON.put(Rule.ExportStrings.AttributeName, "");
            }
            returnJSON.put(Rule.TriggerStrings.Offset, offset);

            return (returnJSON);

        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public Timestamp calculateTimestamp(AppContext ctx, String projectID) throws Exception {
        ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
        return projectAttributeMgrDB.getAttributeTimestampValue(ctx, projectID, attributeID, offset);
    }
}
