/*
 * Holds a workflow token until a computed release time, then sends it on. The wait time is a
 * release date, or now, plus day, hour, minute and second offsets, with an optional working-day
 * flag. It is saved as a WFEngineWait record keyed by the task's unique trigger ID and registered
 * as a date trigger with the engine bean. When the trigger fires, handleTrigger routes the token
 * to the ok or error output, consumes it and deletes the record. After a restart,
 * handleBootTrigger re-registers from the saved record. Cancel and forced output stop the timer
 * and remove the record.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.WFEngineWait;
import com.dorviza.webcenter.src.root.WFEngineWaitDB;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * Allows the user to make a task wait for a specific time period.
 */
public class WFEngineWaitTask extends WFEngineAbstractTaskExecuter
{
    
private static final Logger	sLogger	= LogMgr.getLogger(WFEngineWaitTask.class);

    /**
     * Parameter keys; getParameterKeys lists them in the same order as the defaults in
     * getParameterClasses and the types in getParameterTypes.
     */
    private static final String	sReleaseDate	= "waittask.releasedate";
    private static final String	sHourOffset	= "waittask.houroffset";
    private static final String	sDayOffset	= "waittask.dayoffset";
    private static final String	sMinuteOffset	= "waittask.minuteoffset";
    private static final String	sSecondOffset	= "waittask.secondoffset";
    private static final String	sCheckForWeekend	= "waittask.weekend";


    
    /**
     * Execute only schedules; the token is consumed later, when the trigger fires, or immediately
     * if the computed time has already passed.
     */
    public void Execute(WF_TTaskExecution task) throws Exception {
        registerTrigger(task);
    }
    
    public void handleTrigger(WF_TTaskExecution task, String trigger, Object triggerData) throws Exception {
        // triggerData must be a Boolean, and true selects the ok output; the saved record is
        // deleted only after the output is set.
        handeTrigger(task, trigger, ((Boolean) triggerData).booleanValue());
        //the trigger has fired, so the saved trigger can be deleted
        WFEngineWaitDB db = new WFEngineWaitDB();
        db.deleteByTriggerID(getWebCenterContext(), trigger);
    }

    /**
     * Because the record saved before the restart is found by trigger ID, its stored wait time is
     * reused rather than recomputed.
     */
    public void handleBootTrigger(WF_TTaskExecution task) throws Exception {
        //after boot, just re-register the trigger
        registerTrigger(task);
    }
    
    public void handleCancel(WF_TTaskExecution task, Collection<String> triggersToCancel) throws Exception {
        // Cancel emits error 999 on the error output, consumes the token, then detaches each
        // trigger from the task and stops its timer and record.
        WFEngineTokenData outdata = new WFEngineTokenData(iData.getData());
        outdata.addError(999, "wferror.wfcanceled");
        task.addOutData("@AnyError@", outdata);
        task.getWFToken().setConsumed();
        for (String trigger : triggersToCancel) {
            task.removeDepTrigger(trigger);
            cancelTimer(trigger);
        }
    }
    
    /**
     * Either branch consumes the token, so a fired timer always ends the wait.
     */
    private void handeTrigger(WF_TTaskExecution task, String triggerData, boolean wassuccessful) {
        WFEngineTokenData outdata = new WFEngineTokenData(iData);
        if ( wassuccessful ) {
            sLogger.info("The timer was run all the way");
            task.addOutData("wfoutput.ok", outdata);
        } else {
            sLogger.info("The timer was cancelled");
            task.addOutData("@AnyError@", outdata);
        }
    	
        task.getWFToken().setConsumed();
    }

    public void handleForceOutput( WF_TTaskExecution task, String output ) throws Exception{
        super.handleForceOutput(task, output);
        // After the default forced-output handling, this task's own timer and record are removed
        // so the trigger cannot fire later.
        cancelTimer(task);
    }

    private void cancelTimer(WF_TTaskExecution task) throws Exception {
        //Stop the associated date timer
        String trigger = getUniqueTriggerID(task);
        cancelTimer(trigger);
    }

    private void cancelTimer(String trigger) throws Exception {
        getWFEngineBean().cancelDateTimer(trigger);
        
        //Also delete the saved wait entry for this trigger
        WFEngineWaitDB db = new WFEngineWaitDB();
        db.deleteByTriggerID(getWebCenterContext(), trigger);
    }

    private boolean isWaitOver(Date waitdate) {
        // The check is strictly after, so a wait time equal to now counts as not yet over.
        return (new Date()).after(waitdate);
    }

    private void registerTrigger (WF_TTaskExecution task) throws NamingException, Exception {
        WFEngineWaitDB db= new WFEngineWaitDB();
        String trigger = getUniqueTriggerID(task);
        // A loaded record means this trigger was scheduled before, for example before a reboot,
        // and its stored time is used as is.
        WFEngineWait wait = db.findByTriggerID(getWebCenterContext(), trigger);
        
        boolean isnew = false;
        if (!wait.isLoaded()) {
            isnew = true;

            String releasedate = (String)getParameter(task, sReleaseDate);

            Timestamp t = null;
            
            // The base time is now unless the release date is non-empty, not "0" and parses as
            // epoch millis; a default like "<now/>" that arrives unparsed falls into the catch and
            // keeps now.
            long time = System.currentTimeMillis();
                
            try {
                if (releasedate.length() > 0  && !releasedate.equals("0"))
                    time = Long.parseLong(releasedate);
            } catch (NumberFormatException ex) {
            }

            t = new Timestamp(time);

            String dayoffsetstr = (String)getParameter(task, sDayOffset);
            String houroffsetstr = (String)getParameter(task, sHourOffset);
            String minuteoffsetstr = (String)getParameter(task, sMinuteOffset);
            String secondoffsetstr = (String)getParameter(task, sSecondOffset);

            int dayoffset=0;
            int houroffset=0;
            // Minutes are a double so seconds can be folded in as a fraction, e.g. minutes "2" and
            // seconds "30" give 2.5.
            double minuteoffset=0;
            if(dayoffsetstr != null && dayoffsetstr.length() > 0) {
                // Integer.parseInt is not guarded here, so a non-numeric offset throws out of
                // registerTrigger.
                dayoffset = Integer.parseInt(dayoffsetstr);
            }
            if(houroffsetstr != null && houroffsetstr.length() > 0) {
                houroffset = Integer.parseInt(houroffsetstr);
            }
            if(minuteoffsetstr != null && minuteoffsetstr.length() > 0) {
                minuteoffset = Integer.parseInt(minuteoffsetstr);
            }
            if(secondoffsetstr != null && secondoffsetstr.length() > 0) {
                minuteoffset+=Integer.parseInt(secondoffsetstr)/60.0;
            }
            
            
            boolean assume_working_days = false;
            // new Boolean(String) is true only for "true" in any case, so null or other text means
            // false.
            assume_working_days = new Boolean((String)
                            getParameter(task, sCheckForWeekend));

            // The returned millis become the record's wait-until time.
            long actualtime = TimestampUtility.generateNDaysMHoursFromTimestamp(
                            t,
                            "", dayoffset, houroffset, minuteoffset, assume_working_days);
            
            Timestamp ts = new Timestamp(actualtime);
            wait = new WFEngineWait(task.getWFToken().getWFID(), trigger, ts);
        }
        
        // For a new future wait, the record is saved and the trigger attached to the task before
        // the engine date trigger is added; a restored wait only re-adds the date trigger.
        if (! isWaitOver(wait.getWaitUntil())) {
            if (isnew) {
                db.save(getWebCenterContext(), wait);
                addTrigger(trigger, task);
            }
            iData.setTaskTimer(Long.toString(wait.getWaitUntil().getTime()));
            getWFEngineBean().addDateTrigger(wait.getWaitUntil(), trigger);
        } else {
            // An already-passed time fires at once as success; a new record is never saved, while
            // a restored one is deleted and its timer cancelled.
            handeTrigger(task, trigger, true);
            if (!isnew) {
                db.deleteByTriggerID(getWebCenterContext(), trigger);
                getWFEngineBean().cancelDateTimer(trigger);
            }
        }
    }

    public boolean isUpdatingTokenData() { return true; }
    
    public boolean isTransparent() { return false; }
    
    public String[] getParameterKeys() {
        return new String[] { sReleaseDate, sDayOffset, sHourOffset, sMinuteOffset, sSecondOffset, sCheckForWeekend };
    }

    public Object[] getParameterClasses() {
        // Defaults: "<now/>" as release date, zero offsets and the working-day flag on.
        return new Object[] { "<now/>", "0", "0", "0", "0",
            true };
    }

    public String[] getParameterTypes() {
        return new String[] { "Data", "String", "String", "String", "String", "Boolean" };
    }
    public String getType() {
        return "waittask";
    }
    public String getIcon()
    {
        return "/workflow/images/AutomaticTask-wait.png";
    }
    
    
    @Override
    protected boolean canForceOutput()
    {
        return true;
    }
    
    @Override
    public String getHelpTopic() {
    	return "common/wc/reference/re_wc_WFWaitNode"; 
    }
}
