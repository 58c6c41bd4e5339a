/*
 * Validates and saves edits (deltas) to dashboard scripts, as a stateful bean whose script cache
 * survives between its calls. preCheck loads the existing scripts named by real IDs into
 * scriptIdToDashboardScript, then reports duplicate names and empty script content to
 * SaveFeedback. getSaveSteps exposes createObjects and updateObjects as the CREATE and UPDATE
 * hooks. Creation records each saved script's new ID in the feedback and caches the script. Update
 * reads only from that cache, so it finds just the scripts that preCheck or createObjects put
 * there.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.dashboardscripts;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.dashboardscript.DashboardScriptTMBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.enums.DashboardContext;
import com.dorviza.webcenter.enums.DashboardScriptType;
import com.dorviza.webcenter.exceptions.DashboardScriptErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.RenderFWExecutionParams;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseDeltaSaver;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

@LocalBean
@Stateful
@StatefulTimeout(value = 30, unit = TimeUnit.MINUTES)
@TransactionManagement(TransactionManagementType.BEAN)
public class DPDashboardScriptDeltaSaver extends DPBaseDeltaSaver {
    /**
     * Looked up once when the bean is built; it is used for loading, for name-existence checks and
     * for saving.
     */
    private final DashboardScriptTMBean dashboardScriptTMBean = LocalBeanFinder.find(DashboardScriptTMBean.class);
    /**
     * Keyed by persistent object ID. loadExistingScripts and createObjects fill it; processDelta
     * (via preCheck) and updateObjects read it.
     */
    private final Map<String, DashboardScript> scriptIdToDashboardScript = new HashMap<>();
    private static final Logger log = LogMgr.getLogger(DPDashboardScriptDeltaSaver.class);
    /**
     * Used when a created script has no name delta, or its name delta has no "value" entry.
     */
    private static final String DEFAULT_DASHBOARD_SCRIPT_NAME="New Dashboard Script";

    /**
     * Create-flagged deltas are subtracted, and only dashboard-script deltas are kept. Field
     * deltas on an unsaved object still get through, and processDelta builds a temporary script
     * for them.
     */
    @Override
    public void preCheck(AppContext ctx,
                         String userSessionId,
                         DPDeltaSaver.DeltasCollection incomingDeltas,
                         SaveFeedback feedback,
                         SearchTimingInfo timings,
                         RenderFWExecutionParams renderFWExecutionParams) {
        DPDeltaSaver.DeltasCollection creationDeltas = incomingDeltas.filterByCreateFlag();
        DPDeltaSaver.DeltasCollection deltas = incomingDeltas.filter(d -> d.objectType.equals(RFDataObjectTypeEnum.DASHBOARDSCRIPTS))
                                                               .minus(creationDeltas);
        // Loading has to come before the loop, because processDelta looks every real ID up in the
        // cache.
        loadExistingScripts(deltas, timings);
        for (DPDeltaSaver.Delta delta : deltas.toList()) {
            processDelta(delta, scriptIdToDashboardScript, deltas, feedback);
        }
    }

    private void loadExistingScripts(DPDeltaSaver.DeltasCollection deltas, SearchTimingInfo timings) {
        // Temporary IDs of unsaved objects fail isIDFormat and are dropped, since the store cannot
        // hold them yet.
        Set<String> ids = deltas.toObjectIds().stream()
                                 .filter(IdGenerator::isIDFormat)
                                 .collect(Collectors.toSet());

        // With nothing to load, the store call and the timer are both skipped.
        if (ids.isEmpty()) {
            return;
        }

        timings.startTimer("loading dashboard scripts");
        // A load failure is only logged. The cache then lacks those scripts, and processDelta
        // silently skips their deltas as unknown real IDs.
        try {
            dashboardScriptTMBean.loadAllByIds(ids)
                                 .forEach(script -> scriptIdToDashboardScript.put(script.getObjectID(), script));
        } catch (Exception e) {
            log.log(Level.SEVERE, "Could not load Dashboard Scripts", e);
        } finally {
            timings.stopTimer("loading dashboard scripts");
        }
    }

    /**
     * There are three cases. A cached script is checked as it stands. A non-ID-format object ID
     * gets a temporary script and is treated as new. A real ID missing from the cache is not
     * checked at all.
     */
    private void processDelta(DPDeltaSaver.Delta delta,
                              Map<String, DashboardScript> existingScripts,
                              DPDeltaSaver.DeltasCollection allDeltas,
                              SaveFeedback feedback) {
        DashboardScript dashboardScript = existingScripts.get(delta.objectId);
        boolean isNewScript = false;

        // The temporary script exists only for validation; it is never saved or cached.
        if (dashboardScript == null && !IdGenerator.isIDFormat(delta.objectId)) {
            dashboardScript = createTemporaryScript(delta, allDeltas);
            isNewScript = true;
        } else if (dashboardScript == null) {
            return;
        }

        // Only the last delta on each object field is checked, so an intermediate value the user
        // typed over raises no issue.
        if (isNameFieldDelta(delta, allDeltas)) {
            String newName = delta.get("value");
            // A new script always triggers the lookup. An existing one triggers it only when
            // valueEquals says the name changed, so re-saving an unchanged name is not reported as
            // clashing with itself. Example: for an existing "Sales", a delta "Sales" skips the
            // lookup, while "Sales2" calls checkNameExists("Sales2", null).
            if ((isNewScript || !StringUtils.valueEquals(dashboardScript.getName(), newName)) &&
                dashboardScriptTMBean.checkNameExists(newName, null)) {
                feedback.addIssue(DashboardScriptErrorTags.DUPLICATE_DASHBOARD_SCRIPT_NAME, delta.deltaId);
            }
        }

        if (isScriptFieldDelta(delta, allDeltas)) {
            String scriptContent = delta.get("script");
            // The content is read from the "script" key, the same key the formatter writes script
            // content under.
            if (!StringUtils.checkForValue(scriptContent)) {
                feedback.addIssue(DashboardScriptErrorTags.EMPTY_DASHBOARD_SCRIPT, delta.deltaId);
            }
        }
    }

    private boolean isNameFieldDelta(DPDeltaSaver.Delta delta, DPDeltaSaver.DeltasCollection deltas) {
        return "db_name".equals(delta.field.getFieldId()) && deltas.isLastOnObjectField(delta);
    }

    private boolean isScriptFieldDelta(DPDeltaSaver.Delta delta, DPDeltaSaver.DeltasCollection deltas) {
        return "db_dashboard_script".equals(delta.field.getFieldId()) && deltas.isLastOnObjectField(delta);
    }

    /**
     * Keeps the temporary ID and takes the name from the latest db_name delta. The default name is
     * used when there is no such delta or it lacks "value".
     */
    private DashboardScript createTemporaryScript(DPDeltaSaver.Delta delta, DPDeltaSaver.DeltasCollection deltas) {
        String temporaryId = delta.objectId;
        DPDeltaSaver.Delta nameDelta = deltas.getLastOnObjectField(RFDataObjectTypeEnum.DASHBOARDSCRIPTS, delta.objectId, "db_name");
        String dashboardScriptName = nameDelta != null ? nameDelta.getOrDefault("value", DEFAULT_DASHBOARD_SCRIPT_NAME) : DEFAULT_DASHBOARD_SCRIPT_NAME;
        DashboardScript tempScript = new DashboardScript();
        tempScript.setObjectID(temporaryId);
        tempScript.setName(dashboardScriptName);
        return tempScript;
    }

    /**
     * Only CREATE and UPDATE hooks are registered by this saver.
     */
    @Override
    public Map<DPDeltaSaver.SaveHook, DPDeltaSaver.SaveHookExecutor> getSaveSteps() {
        Map<DPDeltaSaver.SaveHook, DPDeltaSaver.SaveHookExecutor> saveSteps = new HashMap<>();
        saveSteps.put(DPDeltaSaver.SaveHook.CREATE, this::createObjects);
        saveSteps.put(DPDeltaSaver.SaveHook.UPDATE, this::updateObjects);
        return saveSteps;
    }

    @Override
    @Remove
    public void release() {
        // Called when the object is released
    }

    @Override
    protected Logger getLogger() {
        return log;
    }

    /**
     * A real ID is returned unchanged. A temporary ID is mapped, through its typed form, to the ID
     * that createObjects registered in the feedback, so an update in the same save can find the
     * created script.
     */
    private String extractDashboardScriptId(SaveFeedback feedback, String id) {
        return IdGenerator.isIDFormat(id) ? id : feedback.getNewWebcenterId(RFDataObjectTypeEnum.DASHBOARDSCRIPTS.toTypedId(id));
    }

    /**
     * Reads the latest delta on the given field. The default is returned when that field has no
     * delta or the delta lacks valueKey.
     */
    private String getDeltaValue(DPDeltaSaver.DeltasCollection deltas, String objectId, String fieldId, String valueKey, String defaultValue) {
        DPDeltaSaver.Delta delta = deltas.getLastOnObjectField(RFDataObjectTypeEnum.DASHBOARDSCRIPTS, objectId, fieldId);
        return delta != null ? delta.getOrDefault(valueKey, defaultValue) : defaultValue;
    }

    /**
     * On create, the name falls back to the default name and the script to an empty string. On
     * update, both keep their current values, so fields without deltas stay unchanged. Context and
     * type are set only on create; if their deltas are absent, fromString receives "".
     */
    private void applyDeltasToDashboardScript(DPDeltaSaver.DeltasCollection deltas, String objectId, DashboardScript dashboardScript, boolean isCreate) {
        String scriptName = getDeltaValue(deltas, objectId, "db_name", "value", isCreate ? DEFAULT_DASHBOARD_SCRIPT_NAME : dashboardScript.getName());
        dashboardScript.setName(scriptName);

        String scriptContent = getDeltaValue(deltas, objectId, "db_dashboard_script", "script", isCreate ? "" : dashboardScript.getScript());
        dashboardScript.setScript(scriptContent);

        if (isCreate) {
            // Store context and type for new dashboard scripts
            String contextType = getDeltaValue(deltas, objectId, "db_dashboard_script_context", "value", "");
            dashboardScript.setContext(DashboardContext.fromString(contextType));

            String scriptType = getDeltaValue(deltas, objectId, "db_dashboard_script_type", "value", "");
            dashboardScript.setType(DashboardScriptType.fromString(scriptType));
        }
    }

    /**
     * Each create-flagged delta produces one new script, whose fields come from all incoming
     * deltas on its temporary ID. A failure is logged and reported against every delta of that
     * object, and the loop goes on with the next one.
     */
    private List<DPDeltaSaver.Delta> createObjects(AppContext ctx,
                                         String userSessionId,
                                         DPDeltaSaver.DeltasCollection incomingDeltas,
                                         SaveFeedback feedback,
                                         SearchTimingInfo timings,
                                         RenderFWExecutionParams renderFWExecutionParams) {

        // filter for create deltas
        final List<DPDeltaSaver.Delta> createDashboardScriptDeltas = incomingDeltas.filterByCreateFlag().toList();

        timings.startTimer("Creating Dashboard Scripts");

        for (DPDeltaSaver.Delta scriptCreationDelta : createDashboardScriptDeltas) {
            String tempObjectId = scriptCreationDelta.objectId;
            try {
                DashboardScript dashboardScript = new DashboardScript();
                // A null ID makes the store assign a fresh one, which the returned saved copy
                // carries.
                dashboardScript.setObjectID(null);

                applyDeltasToDashboardScript(incomingDeltas, tempObjectId, dashboardScript, true);

                DashboardScript saved = dashboardScriptTMBean.save(new HistoryVersionComment(null), dashboardScript);

                // Maps the temporary ID to the stored ID, which extractDashboardScriptId reads
                // later. The saved copy is cached under the new ID so updateObjects can find it.
                feedback.registerCreatedItem(RFDataObjectTypeEnum.DASHBOARDSCRIPTS, tempObjectId, saved.getObjectID());
                scriptIdToDashboardScript.put(saved.getObjectID(), saved);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to save the dashboard script " + tempObjectId, e);
                feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, incomingDeltas.filter(x -> x.objectId.equals(tempObjectId)).toDeltaIds());
            }
        }

        timings.stopTimer("Creating Dashboard Scripts");

        // Only deltas whose object ID is already in ID format are returned; deltas still on
        // temporary IDs are left out.
        return incomingDeltas.filter(d -> IdGenerator.isIDFormat(d.objectId)).toList();
    }

    /**
     * Assumes all incoming deltas belong to one script, identified by the first delta's object ID.
     * It saves that script with the optional version comment and returns every incoming delta,
     * whether or not the save worked.
     */
    private List<DPDeltaSaver.Delta> updateObjects(AppContext ctx,
                                         String userSessionId,
                                         DPDeltaSaver.DeltasCollection incomingDeltas,
                                         SaveFeedback feedback,
                                         SearchTimingInfo timings,
                                         RenderFWExecutionParams renderFWExecutionParams) {
        // Empty input is handed back at once, without starting the timer.
        if(incomingDeltas.toList().isEmpty()) {
            return incomingDeltas.toList();
        }
        timings.startTimer("Updating Dashboard Script");

        String scriptUid = incomingDeltas.toList().get(0).objectId;
        // The version comment stays null when there is no db_versioncomment delta.
        String versionComment = getDeltaValue(incomingDeltas, scriptUid, "db_versioncomment", "value", null);

        try {
            String scriptId = extractDashboardScriptId(feedback, scriptUid);
            DashboardScript dashScript = scriptIdToDashboardScript.get(scriptId);
            // A cache miss means preCheck could not load the script, or creation did not register
            // it. Either way it is logged and reported against that object's deltas.
            if (dashScript != null) {
                applyDeltasToDashboardScript(incomingDeltas, scriptUid, dashScript, false);
                dashboardScriptTMBean.save(new HistoryVersionComment(versionComment), dashScript);
                // Re-caches the same edited instance under its ID.
                scriptIdToDashboardScript.put(dashScript.getObjectID(), dashScript);
            } else {
                log.log(Level.SEVERE, "Failed to load the dashboard script details of scriptId " + scriptUid);
                feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, incomingDeltas.filter(x -> x.objectId.equals(scriptUid)).toDeltaIds());
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to save the dashboard script " + scriptUid, e);
            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, incomingDeltas.filter(x -> x.objectId.equals(scriptUid)).toDeltaIds());
        }
        timings.stopTimer("Updating Dashboard Script");

        return incomingDeltas.toList();
    }
}
