package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ruleengine.ITimestampTrigger;
import com.dorviza.webcenter.ruleengine.ITrigger;
import com.dorviza.webcenter.ruleengine.event.DateTimeReachedEvent;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the base class of the trigger type DateTimeReached.
 * Currently there are the following subtypes:
 * - a project attribute of type date(time)
 * - a fixed datetime being set when the rule is created/modified
 * - the project due date
 * All triggers of this type can be recalculated when there is a change in the context of the rule, e.g. a
 * change in a project attribute for the project attribute type. Required recalculations are performed by
 * {@link com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean}.
 * This class's subtypes need to implement calculateTimestamp(AppContext, String).
 * To see an example implementation, see class
 * {@link DateTimeReachedFixedDateTimeTrigger}
 */
public abstract class DateTimeReachedTrigger implements ITrigger, ITimestampTrigger {

    private final static Logger log = LogMgr.getLogger(DateTimeReachedTrigger.class);

    /**
     * Subtype names written to JSON under SubType. Each subclass passes one of these to the
     * constructor.
     */
    public static final class SUBTYPE {
        public final static String PROJECTATTRIBUTE = "ProjectAttribute";
        public final static String PROJECTDUEDATE = "ProjectDueDate";
        public final static String FIXEDDATETIME = "FixedDateTime";
    }

    private String subtype;

    public DateTimeReachedTrigger(String subtype) {
        this.subtype = subtype;
    }

    public String getSubType() {
        return subtype;
    }

    /**
     * Fires only for a DateTimeReachedEvent addressed to this rule whose time equals a freshly
     * calculated timestamp for the project. calculateTimestamp must therefore return the same
     * value for unchanged project data. Calculation errors are logged and treated as not fired.
     */
    @Override
    public boolean isTriggeredByEvent(AppContext ctx, Rule rule, ProjectEvent event) {
        if (event instanceof DateTimeReachedEvent) {
            DateTimeReachedEvent dateTimeReachedEvent = (DateTimeReachedEvent) event;

            String projectID = dateTimeReachedEvent.getProjectId();
            String ruleID = dateTimeReachedEvent.getRuleId();
            Timestamp time = dateTimeReachedEvent.getTime();

            if (rule.getID().equals(ruleID)) {
                //get the current timestamp for the given project and compare it to the timestamp
                //from the timer event; the trigger only fires if they are identical, so a timer event
                //that was scheduled before the trigger's datetime changed is ignored.

                try {
                    Timestamp projectTime = calculateTimestamp(ctx, projectID);
                    // No time can be calculated, for example a deleted project or an unset date,
                    // so nothing fires.
                    if(projectTime == null) {
                        return false;
                    }
                    // Timestamp.equals also compares nanoseconds, so a value rebuilt with
                    // different precision does not match.
                    return projectTime.equals(time);
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Error while calculating timestamp of DateTimeReachedTrigger for project " + projectID, e);
                }
            }
        }

        return false;

    }

    /**
     * Base JSON holding type and subtype. Subclasses add their own fields to this object.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject returnJson = new JSONObject();

        try {
            returnJson.put(Rule.TriggerStrings.Type, Rule.TriggerStrings.DateTimeReached);
            returnJson.put(Rule.TriggerStrings.SubType, subtype);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        return returnJson;
    }

    @Override
    public JSONObject toExportJSON(AppContext ctx) {
        //The default implementation can be used if there is no additional ids the need to get replaced by names
        //If there is any additional data, extend this method.
        return toJSON();
    }

}
