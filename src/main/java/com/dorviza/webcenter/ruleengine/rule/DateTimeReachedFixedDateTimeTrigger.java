package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a trigger that is fired at a fixed date and time, specified at trigger creation.
 */
public class DateTimeReachedFixedDateTimeTrigger extends DateTimeReachedTrigger {

    /**
     * Milliseconds since the epoch, as the Timestamp(long) constructor takes them. The value is
     * stored unchanged and written to JSON as is.
     */
    private long dateTime;

    public DateTimeReachedFixedDateTimeTrigger(long dateTime) {
        super(SUBTYPE.FIXEDDATETIME);
        this.dateTime = dateTime;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject returnJSON = super.toJSON();

        try {
            returnJSON.put(Rule.TriggerStrings.DateTime, dateTime);
            return (returnJSON);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Holds no IDs that need replacing by names, so the export output is identical to toJSON().
     */
    @Override
    public JSONObject toExportJSON(AppContext ctx) {
        return toJSON();
    }

    @Override
    public Timestamp calculateTimestamp(AppContext ctx, String projectID) {
        // the fixed date and time does not depend on the project
        return new Timestamp(dateTime);
    }
}
