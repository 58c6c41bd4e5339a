/*
 * Turns the timestamp triggers of rules into container timers that fire rule-engine events. The
 * triggers are stored as database rows. An hourly scan loads the rows due within the next hour and
 * gives each a non-persistent single-action timer, unless a timer already carries that trigger's
 * object ID or the row can no longer be loaded. When a timer fires, a DateTimeReachedEvent is
 * submitted and the row is marked deleted in one transaction. Rule, collection and project
 * callbacks cancel matching timers, delete and re-insert rows, and schedule near-term timers only
 * after commit. The class-level WRITE lock serializes every call on the singleton, so scans,
 * firings and callbacks never interleave on the timer list.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean.InContextExec;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ruleengine.event.DateTimeReachedEvent;
import com.dorviza.webcenter.ruleengine.rule.Rule;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.Resource;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.Timer;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.json.JSONException;

@Singleton(mappedName = "webcenter/ejb/RuleEngineTriggerTM")
@LocalBean
@Remote(RuleEngineTriggerTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.WRITE)
public class RuleEngineTriggerTMBean implements RuleEngineTriggerTM{
    private static final Logger log = LogMgr.getLogger(RuleEngineTriggerTMBean.class);
    /**
     * Receives each DateTimeReachedEvent built when a timer fires.
     */
    @EJB RuleEngineTMBean ruleEngineTMBean;
    @EJB ContextPoviderBean contextProviderBean;
    /**
     * Its programmatic timers all carry a RuleEngine_Trigger as info, because submitTimer is the
     * only place that creates them; the other methods find timers by that info.
     */
    @Resource private TimerService timerService;

    /**
     * With minute and second left at their defaults of 0, this runs at the top of every hour.
     * Because neither this schedule nor the created timers are persistent, a restart loses all
     * timers, and the next scan rebuilds the near-term ones from the database.
     */
    @Schedule(hour = "*", persistent = false)
    private void scanEveryHour() {
        try {
            Collection<RuleEngine_Trigger> triggers = getNextIntervalTriggers();

            for (RuleEngine_Trigger trigger : triggers) {
                submitTimer(trigger);
            }

        } catch (Exception e) {
            log.log(Level.SEVERE,"Error while scanning next hour triggers", e);
        }
    }

    /**
     * Fires only for timers made by submitTimer, since the hourly schedule has its own callback;
     * that is why the cast of the info below holds.
     */
    @Timeout
    private void runTimer(final Timer timer) {
        try {
            contextProviderBean.execInContext(new InContextExec<Void>() {
                public Void exec(final AppContext ctx) throws Exception {
                    // The event submission and the row update share one transaction. If either
                    // fails, the exception is logged at the outer catch and the expired
                    // single-action timer is not re-run here.
                    return TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Void>() {
                        public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                            RuleEngine_Trigger trigger = (RuleEngine_Trigger)timer.getInfo();
                            ruleEngineTMBean.submitEvent(ctx, new DateTimeReachedEvent(ctx, trigger.getProjectId(), trigger.getRuleId(), trigger.getTimestamp()));
                            RuleEngine_TriggersDB triggersDB = new RuleEngine_TriggersDB();
                            try {
                                triggersDB.markAsDeleted(ctx, trigger.getObjectID());
                            } catch (Exception e) {
                                // A failure to mark the row is wrapped so that it leaves the
                                // transactional block as an exception instead of being lost.
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                            }
                            return null;
                        }
                    });
                }
            });
        } catch (Exception e) {
            log.log(Level.SEVERE,"Error while submitting time reached trigger to the rule engine", e);
        }
    }

    /**
     * Schedules at most one timer per trigger object ID. A trigger can reach here from both the
     * hourly scan and a commit listener, and a matching existing timer makes the call a no-op.
     */
    private void submitTimer(RuleEngine_Trigger trigger) {
        Collection<Timer> timers = timerService.getTimers();
        for (Timer timer : timers){
            if (timer.getInfo() instanceof RuleEngine_Trigger){
                RuleEngine_Trigger timerTrigger = (RuleEngine_Trigger)timer.getInfo();
                if (timerTrigger.getObjectID().equals(trigger.getObjectID())){
                    return;
                }
            }
        }
        try {
            // make sure we trigger the timer by checking if it hasn't been deleted as well
            RuleEngine_Trigger dbTrigger = contextProviderBean.execInContext(new InContextExec<RuleEngine_Trigger>() {
                public RuleEngine_Trigger exec(AppContext ctx) throws Exception {
                    RuleEngine_TriggersDB triggersDB = new RuleEngine_TriggersDB();
                    return triggersDB.loadTriggerByID(ctx,trigger.getObjectID());
                }
            });
            // A null result means the row was removed after it was read or inserted, so no timer
            // is created for it.
            if (dbTrigger!=null) {
                // The trigger itself becomes the timer info, which is why RuleEngine_Trigger is
                // Serializable. The timer is non-persistent, like the hourly schedule.
                TimerConfig config = new TimerConfig(trigger, false);
                timerService.createSingleActionTimer(trigger.getTimestamp(), config);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE,"Error while loading trigger from DB", e);
        }
    }

    /**
     * Returns every stored trigger that loadTriggersBefore reports before one hour from now.
     * WebCenterRemoteException is thrown here without a throws clause, so it is unchecked; it is
     * rethrown unchanged, and other failures are wrapped with the unknown-exception tag.
     */
    private Collection<RuleEngine_Trigger> getNextIntervalTriggers() {
        try {
            return contextProviderBean.execInContext(new InContextExec<Collection<RuleEngine_Trigger>>() {
                public Collection<RuleEngine_Trigger> exec(AppContext ctx) throws Exception {
                    Timestamp nextTime = getNextTime();
                    RuleEngine_TriggersDB triggersDB = new RuleEngine_TriggersDB();
                    return triggersDB.loadTriggersBefore(ctx, nextTime);
                }
            });
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Cutoff shared by the scan window and the commit listener. At 14:00:00.000 it returns
     * 15:00:00.000, so only triggers before that time get a timer right away.
     */
    private Timestamp getNextTime() {
        long future = System.currentTimeMillis()+TimeUnit.HOURS.toMillis(1);
        return new Timestamp(future);
    }

    /**
     * Cancels the in-memory timers for one project and rule pair, then deletes their rows, inside
     * a transaction on the context's connection. A failure to cancel one timer is logged and the
     * loop moves on to the rest.
     */
    private void deleteTriggers(final AppContext ctx, final String projectId, final String ruleId) throws SQLException {
        TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Void>() {
            public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                Collection<Timer> allTimers = timerService.getTimers();
                for (Timer timer : allTimers){
                    if (timer.getInfo() instanceof RuleEngine_Trigger){
                        RuleEngine_Trigger timerTrigger = (RuleEngine_Trigger)timer.getInfo();
                        try {
                            if (projectId.equals(timerTrigger.getProjectId()) && timerTrigger.getRuleId().equals(ruleId)) {
                                timer.cancel();
                            }
                        } catch (Exception ex){
                            log.log(Level.SEVERE,"Error while canceling timer for projectId "+ projectId+" and ruleId "+ruleId, ex);
                        }
                    }
                }
                RuleEngine_TriggersDB triggersDB = new RuleEngine_TriggersDB();
                triggersDB.deleteTriggersByProjectAndRule(ctx, projectId, ruleId);
                return null;
            }
        });
    }

    /**
     * Replaces all triggers of one rule in one project. Inside one transaction it removes the old
     * timers and rows, computes each timestamp trigger of the rule, inserts the future ones, and
     * schedules timers only after commit. An invalid project or rule ID is logged and the method
     * returns without throwing.
     */
    public void recalculateTriggers(final AppContext ctx, final String projectId, final Rule rule) {

        if (!IdGenerator.isIDFormat(projectId)){
            log.log(Level.SEVERE, "Cannot save rule trigger. Invalid projectId "+projectId);
            return;
        }

        if (rule == null || !IdGenerator.isIDFormat(rule.getID())){
            log.log(Level.SEVERE, "Cannot save rule trigger. Invalid rule");
            return;
        }
        final String ruleId = rule.getID();
        try {
            TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Void>() {
                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    // shared timestamp for comparisons
                    final Timestamp now = new Timestamp(System.currentTimeMillis());

                    // delete all triggers associated with this project and rule
                    deleteTriggers(ctx,projectId, ruleId);

                    RuleEngine_TriggersDB triggersDB = new RuleEngine_TriggersDB();
                    List<ITimestampTrigger> triggers = rule.getTimestampTriggers();

                    // a trigger is valid if it happens now or at any point in the future

                    final Timestamp nextTime = getNextTime();

                    for (ITimestampTrigger trigger : triggers) {
                        try {
                            final Timestamp newTimestamp = trigger.calculateTimestamp(ctx, projectId);
                            // A null timestamp means the trigger produced no time. A time before
                            // now is dropped, while a time exactly equal to now is kept.
                            if (newTimestamp!=null && !newTimestamp.before(now)) {
                                final RuleEngine_Trigger newTrigger = new RuleEngine_Trigger();
                                newTrigger.setProjectId(projectId);
                                newTrigger.setRuleId(ruleId);
                                newTrigger.setTimestamp(newTimestamp);
                                // Each stored trigger gets a fresh ID from the site's generator,
                                // so a rule with three valid triggers inserts three rows.
                                String newTriggerID = ctx.getIdGenerator().getNextRuleEngineTriggerID(ctx.getSiteID());
                                triggersDB.insert(ctx, newTriggerID, newTrigger);
                                // once committed, start a timer if the new timestamp is before the next scan
                                t.addListener(new TransactionEventListener() {
                                    public void commitEvent(CommitInfo info) {
                                        // Scheduling waits for commit so that no timer points at a
                                        // row a rollback would remove; submitTimer reloads the row
                                        // as a second check.
                                        if (info.real()
                                            && newTimestamp.before(nextTime))
                                        {
                                            submitTimer(newTrigger);
                                        }
                                    }

                                    public void exception(CommitInfo info, Exception e) {
                                    }

                                    // Restricts the listener to commit events, which is why only
                                    // commitEvent matters here.
                                    public Type[] interest() {
                                        return new Type[] {
                                            Type.COMMIT
                                        };
                                    }
                                });
                            }
                        } catch (Exception e) {
                            log.log(Level.SEVERE,"Error while calculating new timestamp for projectId "+projectId+" and ruleId "+ruleId, e);
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            log.log(Level.SEVERE,"Error while recalculating triggers for projectId "+projectId+" and ruleId "+ruleId, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @WCRAdmin
    public String getDebugInfo(String userIdentity,final String projectId, final String ruleId, boolean includeDB, final int maxRecords) throws WebCenterRemoteException {
        StringBuilder sb = new StringBuilder();

        Collection<Timer> allTimers = timerService.getTimers();
        sb.append(Xml.getBeginTag("timers"));
        for (Timer timer : allTimers){
            if (timer.getInfo() instanceof RuleEngine_Trigger){
                RuleEngine_Trigger timerTrigger = (RuleEngine_Trigger)timer.getInfo();
                // A project or rule argument filters only when it is in ID format. An argument in
                // any other form matches every timer, so passing neither lists all trigger timers.
                if (!(IdGenerator.isIDFormat(projectId) && !projectId.equals(timerTrigger.getProjectId())) && !(IdGenerator.isIDFormat(ruleId) && !ruleId.equals(timerTrigger.getRuleId()))){
                    sb.append(Xml.getFieldXml("timer",timerTrigger.toString()));
                }
            }
        }
        if (includeDB){
            try {
                List<RuleEngine_Trigger> dbTimers = contextProviderBean.execInContext(new InContextExec<List<RuleEngine_Trigger>>() {
                    public List<RuleEngine_Trigger> exec(AppContext ctx) throws Exception {
                        RuleEngine_TriggersDB ruleEngineTriggersDB = new RuleEngine_TriggersDB();
                        return ruleEngineTriggersDB.loadTriggersByProjectAndRule(ctx, projectId, ruleId, maxRecords);
                    }
                });

                for (RuleEngine_Trigger trigger : dbTimers){
                    sb.append(Xml.getFieldXml("dbTimer",trigger.toString()));
                }
            } catch (Exception e) {
                // Any failure while loading rows becomes one generic exception, and the listing
                // built so far is not returned.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load DB triggers");
            }
        }
        sb.append(Xml.getEndTag("timers"));
        return sb.toString();
    }

    /**
     * Only deletes: for every rule ID it removes timers and rows in every project that uses the
     * collection, so two rules and three projects make six deleteTriggers calls. An invalid
     * collection ID or an empty list does nothing.
     */
    public void onRulesDeletedFromCollection(final AppContext ctx, final String collectionId, final Collection<String> ruleIds) throws SQLException {
        if (!IdGenerator.isIDFormat(collectionId) || (ruleIds.size() <= 0)){
            return;
        }
        TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Void>() {
            public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {

                ProjectDB projectDB = new ProjectDB();
                Collection<String> projectsToCalculate = projectDB.loadProjectsByRuleCollectionId(ctx, collectionId);
                for (String ruleID : ruleIds){
                    for (String projectsToCalculateId : projectsToCalculate){
                        deleteTriggers(ctx,projectsToCalculateId,ruleID);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Recalculates the rule in every project that uses the collection. This is done only when the
     * rule has at least one timestamp trigger and the collection ID is valid; otherwise the method
     * commits without touching any timers or rows.
     */
    public void onRuleChangedInCollection(final AppContext ctx, final String collectionId, final Rule rule) throws SQLException {
        if (rule == null){
            return;
        }
        TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Void>() {
            public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                List<ITimestampTrigger> timestampTriggers = rule.getTimestampTriggers();
                if (!timestampTriggers.isEmpty() && IdGenerator.isIDFormat(collectionId)){
                    ProjectDB projectDB = new ProjectDB();
                    Collection<String> projectsToCalculate = projectDB.loadProjectsByRuleCollectionId(ctx, collectionId);
                    for (String projectsToCalculateId : projectsToCalculate){
                        recalculateTriggers(ctx, projectsToCalculateId, rule);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Computes triggers for every rule loaded for a new project, each through recalculateTriggers.
     * I/O and JSON failures while loading the rules are wrapped as unknown exceptions.
     */
    public void onProjectCreated(final AppContext ctx, final String projectId) throws WebCenterRemoteException, SQLException {
        if (!IdGenerator.isIDFormat(projectId)){
            return;
        }
        TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Void>() {
            public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                RuleEngineMgr ruleEngineMgr = new RuleEngineMgr();
                try {
                    List<Rule> rules = ruleEngineMgr.loadRulesByProjectId(ctx, projectId);
                    for (Rule rule : rules){
                        recalculateTriggers(ctx, projectId, rule);
                    }
                } catch (IOException | JSONException e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                }
                return null;
            }
        });
    }

    /**
     * Cancels every timer of the project whatever its rule, then deletes all of the project's rows
     * in one database call. Objects.equals keeps the comparison from failing when a timer's
     * project ID is null.
     */
    public void onProjectDeleted(final AppContext ctx, final String projectID) throws WebCenterRemoteException, SQLException {
        if (!IdGenerator.isIDFormat(projectID)){
            return;
        }
        TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Void>() {
            public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                Collection<Timer> allTimers = timerService.getTimers();
                for (Timer timer : allTimers){
                    if (timer.getInfo() instanceof RuleEngine_Trigger){
                        RuleEngine_Trigger timerTrigger = (RuleEngine_Trigger)timer.getInfo();
                        try {
                            // A failure to cancel one timer is logged and does not stop the others
                            // or the row deletion.
                            if (Objects.equals(projectID, timerTrigger.getProjectId())) {
                                timer.cancel();
                            }
                        } catch (Exception ex){
                            log.log(Level.SEVERE,"Error while canceling timer for projectId "+ projectID, ex);
                        }
                    }
                }
                RuleEngine_TriggersDB triggersDB = new RuleEngine_TriggersDB();
                triggersDB.deleteTriggersByProject(ctx, projectID);
                return null;
            }
        });
    }
}
