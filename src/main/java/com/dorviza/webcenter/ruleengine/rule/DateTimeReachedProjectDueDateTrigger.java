/*
 * Schedules a rule to fire at the project's due date moved by a fixed offset. An event with the
 * checked id never fires the rule; it only makes RuleEngineTriggerTMBean recalculate this rule's
 * trigger for the project. Firing comes through the inherited DateTimeReachedEvent check, which
 * compares the event time against what calculateTimestamp returns at that moment.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedEvent;
import com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a trigger that is fired at the due date of the project, shifted by an offset.
 */
public class DateTimeReachedProjectDueDateTrigger extends DateTimeReachedTrigger {


    private long offset;

    public DateTimeReachedProjectDueDateTrigger(long offset) {
        super(SUBTYPE.PROJECTDUEDATE);
        this.offset = offset;
    }

    @Override
    public boolean isTriggeredByEvent(AppContext ctx, Rule rule, ProjectEvent event) {
        // Returns false after the recalculation, so a due-date change reschedules the trigger
        // instead of firing the rule directly.
        if (event.getEventId().equals("00001_0000000026")) {
            ProjectDueDateChangedEvent projectDueDateChangedEvent = (ProjectDueDateChangedEvent) event;
            String projectID = projectDueDateChangedEvent.getProjectId();

            RuleEngineTriggerTMBean ruleEngineTriggerTMBean = LocalBeanFinder.find(RuleEngineTriggerTMBean.class);
            ruleEngineTriggerTMBean.recalculateTriggers(ctx, projectID, rule);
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
            //SUBTYPE is added automatically in super.toJSON()

            returnJSON.put(Rule.TriggerStrings.Offset, offset);

            return (returnJSON);

        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }

    }

    @Override
    public JSONObject toExportJSON(AppContext ctx) {
        // The exported form equals toJSON because only the subtype and the offset are stored, and
        // neither refers to an id.
        return toJSON();
    }

    @Override
    public Timestamp calculateTimestamp(AppContext ctx, String projectID) throws SQLException {
        ProjectDB projectDB = new ProjectDB();
        Project project = new Project();

        // An SQLException from loading propagates to the caller; the inherited isTriggeredByEvent
        // logs it and returns false.
        projectDB.load(ctx, projectID, project);

        // A project that is missing, is deleted or has no normalized due date yields null, which
        // the inherited check treats as not fired, so a timer event for such a project is ignored.
        if (project.isLoaded() && !project.isDeleted()) {
            Timestamp projectDueDate = project.getNormalizedDueDate();

            if (projectDueDate != null) {
                //calculate the timestamp the trigger has to fire
                long newTimestamp = TimestampUtility.generateNDaysMHoursFromTimestamp(projectDueDate, "", offset, true);
                return new Timestamp(newTimestamp);
            }
        }

        return null;
    }
}
