/*
 * Runs troubleshooting checks on workflow engine data and offers cleanup helpers for some of them.
 * Each exec method prepares the WebCenter context through the shared EjbSetup and asks
 * WFEngineMgrDB for suspicious rows. It returns a Result that is OK when nothing is found, or BAD
 * with a localized summary and newline-separated details built by one of the getDetails helpers.
 * Those helpers bulk-load project and task or document views by ID, so a record whose object no
 * longer loads is shown by ID with a deleted marker. The fix methods work on a context the caller
 * passes in: some call delete methods, others only collect workflow or trigger IDs and return
 * them. Every exec method releases the EjbSetup connections in its finally block.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.WFEngineWaitDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.tstools.Result;
import com.dorviza.webcenter.tstools.ResultValue;
import com.dorviza.webcenter.tstools.Strings;
import com.dorviza.webcenter.wfe.plugins.WFEngineCopyMoveDocument;
import com.dorviza.webcenter.wfe.plugins.WFEngineCreateProject;
import com.dorviza.webcenter.wfe.plugins.WFEngineSyncWithWorkflow;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless session bean exposed both locally and through the WFEngineTSTool remote interface.
 * With bean-managed transaction demarcation the container starts no transaction around these
 * methods, so any transaction handling is left to the code they call.
 */
@Stateless(mappedName = "webcenter/ejb/WFEngineTSTool")
@LocalBean
@Remote(WFEngineTSTool.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class WFEngineTSToolBean implements WFEngineTSTool {

    /**
     * Thresholds for checks 100, 110 and 120. Each comparison is strictly greater-than, so a
     * workflow with exactly 1000 tokens passes and one with 1001 is reported.
     */
    private static final int BAD_NUMBER_OF_TOKENS_PER_WORKFLOW = 1000;
    private static final int BAD_NUMBER_OF_TRIGGERS_PER_WORKFLOW = 200;
    private static final int BAD_NUMBER_OF_WAITTRIGGERS_PER_WORKFLOW = 200;
    /**
     * Extra allowance passed to getWaitTriggersThatAreOver in check 420. The product is 300000, in
     * whatever unit that query expects.
     */
    private static final int WAIT_TRIGGER_EXTRATIME = 300 * 1000;
    /**
     * Logger obtained through LogMgr. Check and fix failures are logged at SEVERE, and the fix
     * methods log the IDs they delete at FINE.
     */
    private static final Logger log = LogMgr.getLogger(WFEngineTSToolBean.class);
    /**
     * One EjbSetup per bean instance. Each exec method prepares its context in initSetup and
     * releases its connections in finally, and the fix methods leave it untouched.
     */
    private EjbSetup _setupUtil = new EjbSetup();

    /**
     * Container lifecycle callback that prepares the environment of _setupUtil before any business
     * method runs. Only the message of a failure reaches CreateException, so the original stack
     * trace appears only in the SEVERE log entry.
     */
    @PostConstruct
    private void ejbCreate() throws CreateException {
        try {
            this._setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new CreateException(ex.getMessage());
        }
    }

    /**
     * Prepares the context that getWebCenterContext later returns, rethrowing any failure as
     * WebCenterRemoteException with the UNKNOWN_EXCEPTION tag. Because the exec methods throw it
     * with no throws clause, that exception type is unchecked. Exec methods call this before their
     * try block, so a failure here skips their finally and releaseConnections.
     */
    private void initSetup() throws WebCenterRemoteException {

        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    ex);
        }
    }

    /**
     * Builds one line per ID in taskIDs, in the collection's iteration order, naming project and
     * task, or project and workflow when workflows is true. All views are loaded in one call and
     * matched by object ID through a map. An ID with no loaded view is printed with the ID label
     * and a deleted marker. Example: for IDs [a, b] where only a loads, as project P with name W
     * and workflows true, line one is "project label: P, workflow label: W" and line two is
     * "workflow ID label: b<deleted label>". Empty input returns an empty string without querying.
     */
    private String getDetailsProjectAndTask(AppContext ctx, Collection<String> taskIDs, boolean workflows) throws Exception {
        if (taskIDs.isEmpty())
            return "";

        StringBuilder result = new StringBuilder();
        ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
        Vector<ProjectWcTaskView> tasks = new Vector<>(taskIDs.size());
        // loadWcTasksByIds fills the passed vector. Any ID that does not appear in it falls to the
        // deleted branch below.
        projectWcTaskMgrDB.loadWcTasksByIds(ctx, new Vector<>(taskIDs), tasks);
        // The map is keyed by object ID, so matching does not depend on the order in which views
        // come back. A repeated ID keeps the last view put.
        Map<String, Pair<String, String>> taskIDProjectNameTaskNameMap = new HashMap<>();
        for (ProjectWcTaskView task : tasks) {
            String taskID = task.getObjectID();
            String projectName = task.getProjectName();
            String taskName = task.getName();
            taskIDProjectNameTaskNameMap.put(taskID, new Pair<>(projectName, taskName));
        }
        for (String taskID : taskIDs) {
            // Every entry appends at least ": ", so the separator lands before every entry except
            // the first and the text never starts with a newline.
            if (result.length() > 0)
                result.append("\n");
            Pair<String, String> projectNameTaskName = taskIDProjectNameTaskNameMap.get(taskID);
            if (projectNameTaskName != null) {
                String projectName = projectNameTaskName.getLeft();
                String taskName = projectNameTaskName.getRight();
                result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_project)).append(": ").append(projectName).append(", ");
                if (workflows)
                    result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_workflow));
                else
                    result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_task));
                result.append(": ").append(taskName);
            } else {
                // No view was loaded for this ID, so only the raw ID can be shown, with the label
                // chosen by the same workflows flag.
                if (workflows)
                    result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_workflow_id));
                else
                    result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_task_id));
                result.append(": ").append(taskID).append("<").append(Strings.get(Strings.Key.WCR14_WFEngineTS_deleted)).append(">");
            }
        }
        return result.toString();
    }

    /**
     * Same lookup as getDetailsProjectAndTask, but over the keys of WFs, always labelled as
     * workflows and with the map value appended as a count in both branches. Lines follow the
     * map's entry order, which is unspecified for the HashMaps the callers build. Example: for
     * {x=2, y=1} where y no longer loads, one line gives x's project, workflow name and count 2,
     * and another gives "workflow ID label: y<deleted label>, count label: 1".
     */
    private String getDetailsProjectAndTaskAndCount(AppContext ctx, Map<String, Integer> WFs) throws Exception {
        if (WFs.isEmpty())
            return "";

        StringBuilder result = new StringBuilder();
        ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
        Vector<ProjectWcTaskView> tasks = new Vector<>(WFs.size());
        // The keys are copied into a Vector because the loader takes a Vector of IDs.
        projectWcTaskMgrDB.loadWcTasksByIds(ctx, new Vector<>(WFs.keySet()), tasks);
        Map<String, Pair<String, String>> taskIDProjectNameTaskNameMap = new HashMap<>();
        for (ProjectWcTaskView task : tasks) {
            String taskID = task.getObjectID();
            String projectName = task.getProjectName();
            String taskName = task.getName();
            taskIDProjectNameTaskNameMap.put(taskID, new Pair<>(projectName, taskName));
        }
        for (Map.Entry<String, Integer> WF : WFs.entrySet()) {
            if (result.length() > 0)
                result.append("\n");
            Pair<String, String> projectNameTaskName = taskIDProjectNameTaskNameMap.get(WF.getKey());
            if (projectNameTaskName != null) {
                String projectName = projectNameTaskName.getLeft();
                String taskName = projectNameTaskName.getRight();
                result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_project)).append(": ").append(projectName).append(", ");
                result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_workflow)).append(": ").append(taskName);
                result.append(", ").append(Strings.get(Strings.Key.WCR14_WFEngineTS_count)).append(": ").append(WF.getValue());
            } else {
                result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_workflow_id)).append(": ").append(WF.getKey()).append("<")
                      .append(Strings.get(Strings.Key.WCR14_WFEngineTS_deleted)).append(">");
                result.append(", ").append(Strings.get(Strings.Key.WCR14_WFEngineTS_count)).append(": ").append(WF.getValue());
            }
        }
        return result.toString();
    }

    /**
     * Lists raw workflow IDs one per line and makes no database lookup. Check 300 uses it, so its
     * IDs are reported even if none of their views would load.
     */
    private String getDetailsWFID(Collection<String> WFIDs) {
        if (WFIDs.isEmpty())
            return "";

        StringBuilder result = new StringBuilder();
        for (String WFID : WFIDs) {
            if (result.length() > 0)
                result.append("\n");
            result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_workflow_id)).append(": ").append(WFID);
        }
        return result.toString();
    }

    /**
     * Each triplet holds a workflow ID (A), a task ID (B) and a task name (C). Only workflow views
     * are loaded, once per distinct workflow ID, yet every triplet still produces its own line in
     * input order. When the workflow loads, the line shows its project, the workflow name and the
     * task name.
     */
    private String getDetailsProjectAndWFAndTask(AppContext ctx, Collection<Triplet<String, String, String>> WFIDTaskIDTaskNames) throws Exception {
        if (WFIDTaskIDTaskNames.isEmpty())
            return "";

        StringBuilder result = new StringBuilder();
        // The set removes repeated workflow IDs, so several tasks of one workflow cause a single
        // load.
        Set<String> WFIDs = new HashSet<>(WFIDTaskIDTaskNames.size());
        for (Triplet<String, String, String> WFIDTaskIDTaskName : WFIDTaskIDTaskNames) {
            WFIDs.add(WFIDTaskIDTaskName.getA());
        }

        ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
        Vector<ProjectWcTaskView> WFs = new Vector<>(WFIDs.size());
        // A workflow that fails to load here sends every triplet that refers to it to the fallback
        // branch.
        projectWcTaskMgrDB.loadWcTasksByIds(ctx, new Vector<>(WFIDs), WFs);
        Map<String, Pair<String, String>> WFIDProjectNameWFNameMap = new HashMap<>();
        for (ProjectWcTaskView WF : WFs) {
            String WFID = WF.getObjectID();
            String WFName = WF.getName();
            String projectName = WF.getProjectName();
            WFIDProjectNameWFNameMap.put(WFID, new Pair<>(projectName, WFName));
        }

        for (Triplet<String, String, String> WFIDTaskIDTaskName : WFIDTaskIDTaskNames) {
            if (result.length() > 0)
                result.append("\n");
            Pair<String, String> projectNameWFName = WFIDProjectNameWFNameMap.get(WFIDTaskIDTaskName.getA());
            if (projectNameWFName != null) {
                String projectName = projectNameWFName.getLeft();
                String WFName = projectNameWFName.getRight();
                result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_project)).append(": ").append(projectName).append(", ");
                result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_workflow)).append(": ").append(WFName).append(", ");
                result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_task)).append(": ").append(WFIDTaskIDTaskName.getC());
            } else {
                // Without a workflow view there is no project name, so the workflow ID with a
                // deleted marker, the task ID and the task name are shown instead.
                result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_workflow_id)).append(": ").append(WFIDTaskIDTaskName.getA()).append("<")
                      .append(Strings.get(Strings.Key.WCR14_WFEngineTS_deleted)).append(">");
                result.append(", ").append(Strings.get(Strings.Key.WCR14_WFEngineTS_task_id)).append(": ").append(WFIDTaskIDTaskName.getB());
                result.append(", ").append(Strings.get(Strings.Key.WCR14_WFEngineTS_task)).append(": ").append(WFIDTaskIDTaskName.getC());
            }
        }

        return result.toString();
    }

    /**
     * Each pair holds a workflow ID (left) and a document version ID (right). Workflow views and
     * document version views are each bulk-loaded from their distinct IDs. Each pair yields one
     * line, whose layout depends on which of its two lookups succeeded, giving four cases. When
     * neither loads, the line holds just both IDs with deleted markers.
     */
    private String getDetailsProjectAndWFAndDocument(AppContext ctx, Collection<Pair<String, String>> WFIDDocVersionIDs) throws Exception {
        if (WFIDDocVersionIDs.isEmpty())
            return "";

        StringBuilder result = new StringBuilder();
        Set<String> WFIDs = new HashSet<>(WFIDDocVersionIDs.size());
        Set<String> docVersionIDs = new HashSet<>(WFIDDocVersionIDs.size());
        for (Pair<String, String> WFIDDocVersionID : WFIDDocVersionIDs) {
            WFIDs.add(WFIDDocVersionID.getLeft());
            docVersionIDs.add(WFIDDocVersionID.getRight());
        }

        ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
        Vector<ProjectWcTaskView> WFs = new Vector<>(WFIDs.size());
        projectWcTaskMgrDB.loadWcTasksByIds(ctx, new Vector<>(WFIDs), WFs);
        Map<String, Pair<String, String>> WFIDProjectNameWFNameMap = new HashMap<>();
        for (ProjectWcTaskView WF : WFs) {
            String WFID = WF.getObjectID();
            String WFName = WF.getName();
            String projectName = WF.getProjectName();
            WFIDProjectNameWFNameMap.put(WFID, new Pair<>(projectName, WFName));
        }

        Vector<DocVersionView> docVersionViews = new Vector<>();
        ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
        // Document version views come from ProjectDocMgrDB. Their ID is read from the nested
        // DocVersion object rather than from the view itself.
        projectDocMgrDB.loadProjectDocVersionViewListByIds(ctx, new Vector<>(docVersionIDs), docVersionViews);
        Map<String, Pair<String, String>> docVersionIDProjNameDocNameMap = new HashMap<>();
        for (DocVersionView docVersionView : docVersionViews) {
            String docVersionID = docVersionView.getDocVersion().getObjectID();
            // The first entry of the view's project list supplies the project name. An empty list
            // makes get(0) throw, which propagates to the calling check and is rethrown there as
            // WebCenterRemoteException.
            String projectName = docVersionView.getProjectList().get(0).getName();
            String documentName = docVersionView.getDoc().getName();
            docVersionIDProjNameDocNameMap.put(docVersionID, new Pair<>(projectName, documentName));
        }

        for (Pair<String, String> WFIDDocVersionID : WFIDDocVersionIDs) {
            if (result.length() > 0)
                result.append("\n");
            Pair<String, String> projectNameWFName = WFIDProjectNameWFNameMap.get(WFIDDocVersionID.getLeft());
            // Both lookups happen before branching because every layout shows something about the
            // document, either its name or its ID.
            Pair<String, String> projectNameDocName = docVersionIDProjNameDocNameMap.get(WFIDDocVersionID.getRight());
            if (projectNameWFName != null) {
                String projectName = projectNameWFName.getLeft();
                String WFName = projectNameWFName.getRight();
                result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_project)).append(": ").append(projectName).append(", ");
                result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_workflow)).append(": ").append(WFName).append(", ");
                // Workflow found: its project name is used and the document's own project name is
                // ignored. Only the document part falls back to the ID with a deleted marker.
                if (projectNameDocName != null) {
                    result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_document)).append(": ").append(projectNameDocName.getRight());
                } else {
                    result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_document_version_id)).append(": ").append(WFIDDocVersionID.getRight()).append("<")
                          .append(Strings.get(Strings.Key.WCR14_WFEngineTS_deleted)).append(">");
                }
            } else {
                // Workflow missing: the document's project, if the document loaded, is the only
                // project name available for the line.
                if (projectNameDocName != null) {
                    String projectName = projectNameDocName.getLeft();
                    String docName = projectNameDocName.getRight();
                    result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_project)).append(": ").append(projectName).append(", ");
                    result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_workflow_id)).append(": ").append(WFIDDocVersionID.getLeft()).append("<")
                          .append(Strings.get(Strings.Key.WCR14_WFEngineTS_deleted)).append(">");
                    result.append(", ").append(Strings.get(Strings.Key.WCR14_WFEngineTS_document)).append(": ").append(docName);
                } else {
                    result.append(Strings.get(Strings.Key.WCR14_WFEngineTS_workflow_id)).append(": ").append(WFIDDocVersionID.getLeft()).append("<")
                          .append(Strings.get(Strings.Key.WCR14_WFEngineTS_deleted)).append(">");
                    result.append(", ").append(Strings.get(Strings.Key.WCR14_WFEngineTS_document_version_id)).append(": ").append(WFIDDocVersionID.getRight()).append("<")
                          .append(Strings.get(Strings.Key.WCR14_WFEngineTS_deleted)).append(">");
                }
            }
        }

        return result.toString();
    }

    /**
     * Reports workflows whose token count is above BAD_NUMBER_OF_TOKENS_PER_WORKFLOW. The BAD
     * summary joins the shared problem-count text with the check-specific text, and the details
     * name each flagged workflow with its project. Example: the counts {w1=1500, w2=1000} flag
     * only w1, so the count shown is 1.
     */
    @Override
    public Result execWCR14_WFEngineTS_100() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<String> badWFIDs = new ArrayList<>();
            // The context is read from _setupUtil after initSetup prepared it, and the same
            // context is reused for the detail lookup.
            Map<String, Integer> numberOfTokensPerWorkflow = wfeMgrDB.getNumberOfTokensPerWorkflow(_setupUtil.getWebCenterContext());
            // badWFIDs follows the iteration order of the returned count map, which is the order
            // of the detail lines.
            for (Map.Entry<String, Integer> numberOfTokensEntry : numberOfTokensPerWorkflow.entrySet()) {
                if (numberOfTokensEntry.getValue() > BAD_NUMBER_OF_TOKENS_PER_WORKFLOW) {
                    badWFIDs.add(numberOfTokensEntry.getKey());
                }
            }

            // Only the BAD path runs the detail lookup, which is a further database query. The OK
            // path returns without it.
            if (badWFIDs.size() > 0) {
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_wf_problems, badWFIDs.size()) + " " + Strings.get(Strings.Key.WCR14_WFEngineTS_100_bad),
                        getDetailsProjectAndTask(_setupUtil.getWebCenterContext(), badWFIDs, true));
            } else {
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_wf_problems, 0));
            }
        } catch (Exception e) {
            // Any failure inside the try, including one from the detail lookup, is logged and
            // rethrown unchecked with a check-specific message.
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to execWCR14_WFEngineTS_100", e);
        } finally {
            // Runs on both return paths and on exceptions thrown inside the try, so the
            // connections this check used are released in every case after initSetup succeeded.
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same pattern as check 100, for trigger counts above BAD_NUMBER_OF_TRIGGERS_PER_WORKFLOW. A
     * workflow with exactly 200 triggers is not reported.
     */
    @Override
    public Result execWCR14_WFEngineTS_110() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<String> badWFIDs = new ArrayList<>();
            Map<String, Integer> numberOfTriggersPerWorkflow = wfeMgrDB.getNumberOfTriggersPerWorkflow(_setupUtil.getWebCenterContext());
            for (Map.Entry<String, Integer> numberOfTriggersEntry : numberOfTriggersPerWorkflow.entrySet()) {
                if (numberOfTriggersEntry.getValue() > BAD_NUMBER_OF_TRIGGERS_PER_WORKFLOW) {
                    badWFIDs.add(numberOfTriggersEntry.getKey());
                }
            }

            if (badWFIDs.size() > 0) {
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_wf_problems, badWFIDs.size()) + " " + Strings.get(Strings.Key.WCR14_WFEngineTS_110_bad),
                        getDetailsProjectAndTask(_setupUtil.getWebCenterContext(), badWFIDs, true));
            } else {
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_wf_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to execWCR14_WFEngineTS_110", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }


    /**
     * Same pattern again, for wait trigger counts above BAD_NUMBER_OF_WAITTRIGGERS_PER_WORKFLOW,
     * with its own check-specific text.
     */
    @Override
    public Result execWCR14_WFEngineTS_120() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<String> badWFIDs = new ArrayList<>();
            Map<String, Integer> numberOfWaitTriggersPerWorkflow = wfeMgrDB.getNumberOfWaitTriggersPerWorkflow(_setupUtil.getWebCenterContext());
            for (Map.Entry<String, Integer> numberOfWaitTriggersEntry : numberOfWaitTriggersPerWorkflow.entrySet()) {
                if (numberOfWaitTriggersEntry.getValue() > BAD_NUMBER_OF_WAITTRIGGERS_PER_WORKFLOW) {
                    badWFIDs.add(numberOfWaitTriggersEntry.getKey());
                }
            }

            if (badWFIDs.size() > 0) {
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_wf_problems, badWFIDs.size()) + " " + Strings.get(Strings.Key.WCR14_WFEngineTS_120_bad),
                        getDetailsProjectAndTask(_setupUtil.getWebCenterContext(), badWFIDs, true));
            } else {
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_wf_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to execWCR14_WFEngineTS_120", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Reports the triggers returned by getTriggersWithDeletedWorkflows, where element C of each
     * triplet is the workflow ID. Triggers are counted per workflow, so the details show one line
     * per workflow with its count, while the summary counts all triggers. Example: triggers on
     * workflows x, x and y give a summary count of 3 and details built from {x=2, y=1}.
     */
    @Override
    public Result execWCR14_WFEngineTS_200() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Triplet<String, String, String>> badTriggers = wfeMgrDB.getTriggersWithDeletedWorkflows(_setupUtil.getWebCenterContext());
            if (badTriggers.size() > 0) {
                Map<String, Integer> badWFs = new HashMap<>();
                for (Triplet<String, String, String> badTrigger : badTriggers) {
                    // Increment-or-insert keeps a single entry per workflow ID, starting each new
                    // workflow at 1.
                    if (badWFs.containsKey(badTrigger.getC())) {
                        badWFs.put(badTrigger.getC(), badWFs.get(badTrigger.getC()) + 1);
                    } else {
                        badWFs.put(badTrigger.getC(), 1);
                    }
                }
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_200_bad, badTriggers.size()),
                        getDetailsProjectAndTaskAndCount(_setupUtil.getWebCenterContext(), badWFs));
            } else {
                // The OK text uses the generic problems key, not the workflow-specific key used by
                // checks 100 to 120.
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to execWCR14_WFEngineTS_200", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same grouping as check 200, but tokens arrive as pairs whose right element is the workflow
     * ID.
     */
    @Override
    public Result execWCR14_WFEngineTS_210() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Pair<String, String>> badTokens = wfeMgrDB.getTokensWithDeletedWorkflows(_setupUtil.getWebCenterContext());
            if (badTokens.size() > 0) {
                Map<String, Integer> badWFs = new HashMap<>();
                for (Pair<String, String> badToken : badTokens) {
                    if (badWFs.containsKey(badToken.getRight())) {
                        badWFs.put(badToken.getRight(), badWFs.get(badToken.getRight()) + 1);
                    } else {
                        badWFs.put(badToken.getRight(), 1);
                    }
                }
                return new Result(ResultValue.BAD,
                                  Strings.get(Strings.Key.WCR14_WFEngineTS_210_bad, badTokens.size()),
                                  getDetailsProjectAndTaskAndCount(_setupUtil.getWebCenterContext(), badWFs));
            } else {
                return new Result(ResultValue.OK,
                                  Strings.get(Strings.Key.WCR14_WFEngineTS_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                               "Failed to execWCR14_WFEngineTS_210", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same grouping for wait triggers. fixWCR14_WFEngineTS_220 runs the same query and acts on the
     * rows this check reports.
     */
    @Override
    public Result execWCR14_WFEngineTS_220() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Pair<String, String>> badWaitTriggers = wfeMgrDB.getWaitTriggersWithDeletedWorkflows(_setupUtil.getWebCenterContext());
            if (badWaitTriggers.size() > 0) {
                Map<String, Integer> badWFs = new HashMap<>();
                for (Pair<String, String> badWaitTrigger : badWaitTriggers) {
                    if (badWFs.containsKey(badWaitTrigger.getRight())) {
                        badWFs.put(badWaitTrigger.getRight(), badWFs.get(badWaitTrigger.getRight()) + 1);
                    } else {
                        badWFs.put(badWaitTrigger.getRight(), 1);
                    }
                }
                return new Result(ResultValue.BAD,
                                  Strings.get(Strings.Key.WCR14_WFEngineTS_220_bad, badWaitTriggers.size()),
                                  getDetailsProjectAndTaskAndCount(_setupUtil.getWebCenterContext(), badWFs));
            } else {
                return new Result(ResultValue.OK,
                                  Strings.get(Strings.Key.WCR14_WFEngineTS_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                               "Failed to execWCR14_WFEngineTS_220", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Deletes the wait triggers of every distinct workflow ID found by the same query as check
     * 220, with one deleteByWorkflowID call per workflow. It uses only the passed ctx and neither
     * prepares nor releases _setupUtil.
     */
    public void fixWCR14_WFEngineTS_220(AppContext ctx) {
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Pair<String, String>> badWaitTriggers = wfeMgrDB.getWaitTriggersWithDeletedWorkflows(ctx);
            WFEngineWaitDB wfEngineWaitDB = new WFEngineWaitDB();
            Set<String> WFIDs = new HashSet<>();
            // The right element of each pair is the workflow ID. The set means a workflow with
            // many bad wait triggers gets a single delete call.
            for (Pair<String, String> badWaitTrigger : badWaitTriggers) {
                WFIDs.add(badWaitTrigger.getRight());
            }
            // With no bad rows, nothing is logged and no delete is issued.
            if (!WFIDs.isEmpty()) {
                log.log(Level.FINE, "Deleting wait triggers linked to deleted workflows: " + WFIDs.toString());
                for (String WFID : WFIDs) {
                    wfEngineWaitDB.deleteByWorkflowID(ctx, WFID);
                }
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to fixWCR14_WFEngineTS_220", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                               "Failed to fixWCR14_WFEngineTS_220", e);
        }
    }

    /**
     * Same grouping for extra token data rows, with the right element of each pair as the workflow
     * ID. Its summary uses the WCR141 key, while its OK text uses the shared problems key.
     */
    @Override
    public Result execWCR141_WFEngineTS_230() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Pair<String, String>> badExtTokenDatas = wfeMgrDB.getExtTokenDataWithDeletedWorkflows(_setupUtil.getWebCenterContext());
            if (badExtTokenDatas.size() > 0) {
                Map<String, Integer> badWFs = new HashMap<>();
                for (Pair<String, String> badExtTokenData : badExtTokenDatas) {
                    if (badWFs.containsKey(badExtTokenData.getRight())) {
                        badWFs.put(badExtTokenData.getRight(), badWFs.get(badExtTokenData.getRight()) + 1);
                    } else {
                        badWFs.put(badExtTokenData.getRight(), 1);
                    }
                }
                return new Result(ResultValue.BAD,
                                  Strings.get(Strings.Key.WCR141_WFEngineTS_230_bad, badExtTokenDatas.size()),
                                  getDetailsProjectAndTaskAndCount(_setupUtil.getWebCenterContext(), badWFs));
            } else {
                return new Result(ResultValue.OK,
                                  Strings.get(Strings.Key.WCR14_WFEngineTS_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                               "Failed to execWCR141_WFEngineTS_230", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Collects the distinct workflow IDs from the same query as check 230. It then removes their
     * extra token data with a single batch call that takes the whole set. Like the other fix
     * methods, it works only with the passed ctx.
     */
    public void fixWCR141_WFEngineTS_230(AppContext ctx) {
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Pair<String, String>> badExtTokenDatas = wfeMgrDB.getExtTokenDataWithDeletedWorkflows(ctx);
            Set<String> WFIDs = new HashSet<>();
            for (Pair<String, String> badExtTokenData : badExtTokenDatas) {
                WFIDs.add(badExtTokenData.getRight());
            }
            // An empty set skips both the FINE log entry and the delete call.
            if (!WFIDs.isEmpty()) {
                log.log(Level.FINE, "Deleting extra token data linked to deleted workflows: " + WFIDs.toString());
                wfeMgrDB.deleteExtTokenDataByWorkflowIDs(ctx, WFIDs);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to fixWCR141_WFEngineTS_230", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                               "Failed to fixWCR141_WFEngineTS_230", e);
        }
    }


    /**
     * Reports workflows returned by getRunningWorkflowsThatAreDeleted. The details list only the
     * raw IDs through getDetailsWFID, without loading project or workflow names.
     */
    @Override
    public Result execWCR14_WFEngineTS_300() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<String> badWFIDs = wfeMgrDB.getRunningWorkflowsThatAreDeleted(_setupUtil.getWebCenterContext());
            if (badWFIDs.size() > 0) {
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_300_bad, badWFIDs.size()),
                        getDetailsWFID(badWFIDs));
            } else {
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_wf_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to execWCR14_WFEngineTS_300", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Passes the whole list from the same query as check 300 to deleteWorkflowsFromWFE in one
     * call. An empty list skips both the log entry and the call.
     */
    public void fixWCR14_WFEngineTS_300(AppContext ctx) {
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<String> badWFIDs = wfeMgrDB.getRunningWorkflowsThatAreDeleted(ctx);
            if (!badWFIDs.isEmpty()) {
                log.log(Level.FINE, "Deleting running workflows from the Workflow Engine that are deleted in WebCenter: " + badWFIDs.toString());
                wfeMgrDB.deleteWorkflowsFromWFE(ctx, badWFIDs);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to fixWCR14_WFEngineTS_300", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to fixWCR14_WFEngineTS_300", e);
        }
    }


    /**
     * Reports the workflows returned by getFailedToCompleteWorkflows, named with their projects
     * and workflow labels. Workflows that no longer load are shown by ID with a deleted marker.
     */
    @Override
    public Result execWCR14_WFEngineTS_310() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<String> badWFIDs = wfeMgrDB.getFailedToCompleteWorkflows(_setupUtil.getWebCenterContext());
            if (badWFIDs.size() > 0) {
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_310_bad, badWFIDs.size()),
                        getDetailsProjectAndTask(_setupUtil.getWebCenterContext(), badWFIDs, true));
            } else {
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_wf_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to execWCR14_WFEngineTS_310", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Reports the task-complete triggers returned by getMissedTaskCompleteTriggers. Only elements
     * 3, 4 and 5 of each tuple are kept, as workflow ID, task ID and task name, matching the order
     * getDetailsProjectAndWFAndTask reads them. The summary counts triggers, so two missed
     * triggers on one workflow count twice and give two detail lines.
     */
    @Override
    public Result execWCR14_WFEngineTS_400() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Tuple5<String, String, String, String, String>> badTriggers = wfeMgrDB.getMissedTaskCompleteTriggers(_setupUtil.getWebCenterContext());
            if (badTriggers.size() > 0) {
                List<Triplet<String, String, String>> badWFIDTaskIDTaskNames = new ArrayList<>();
                for (Tuple5<String, String, String, String, String> badTrigger : badTriggers) {
                    // Elements 1 and 2 of the tuple are not used by this check.
                    badWFIDTaskIDTaskNames.add(new Triplet<>(badTrigger._3(),
                            badTrigger._4(), badTrigger._5()));
                }
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_400_bad, badWFIDTaskIDTaskNames.size()),
                        getDetailsProjectAndWFAndTask(_setupUtil.getWebCenterContext(), badWFIDTaskIDTaskNames));
            } else {
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to execWCR14_WFEngineTS_400", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Gathers the distinct workflow IDs (element C) of the triggers returned by
     * getTaskReconsiderTriggers and returns them without changing any data. This query is a
     * different one from the one check 400 reports on. No matching trigger gives an empty set.
     */
    public Collection<String> fixWCR14_WFEngineTS_400(AppContext ctx) {
        Collection<String> wfIDs = new HashSet<>();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Triplet<String, String, String>> badTriggers = wfeMgrDB.getTaskReconsiderTriggers(ctx);
            // Element C is read as the workflow ID, as in the trigger checks above.
            for (Triplet<String, String, String> badTrigger : badTriggers) {
                wfIDs.add(badTrigger.getC());
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to fixWCR14_WFEngineTS_400", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to fixWCR14_WFEngineTS_400", e);
        }
        return wfIDs;
    }


    /**
     * Reports the approval-cycle-finished triggers returned by
     * getMissedApprovalCycleFinishedTriggers. Each one becomes a pair of workflow ID (element C)
     * and a document version ID cut from element A, and the pairs are described through
     * getDetailsProjectAndWFAndDocument.
     */
    @Override
    public Result execWCR14_WFEngineTS_410() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Triplet<String, String, String>> badTriggers = wfeMgrDB.getMissedApprovalCycleFinishedTriggers(_setupUtil.getWebCenterContext());
            if (badTriggers.size() > 0) {
                List<Pair<String, String>> badWFIDs = new ArrayList<>();
                for (Triplet<String, String, String> badTrigger : badTriggers) {
                    // the document version ID follows a 9-character prefix
                    String docVersionID = badTrigger.getA().substring(9);
                    // The substring above throws when element A has fewer than nine characters,
                    // which ends the check through the catch block.
                    badWFIDs.add(new Pair<>(badTrigger.getC(), docVersionID));
                }
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_410_bad, badWFIDs.size()),
                        getDetailsProjectAndWFAndDocument(_setupUtil.getWebCenterContext(), badWFIDs));
            } else {
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to execWCR14_WFEngineTS_410", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Collects the distinct workflow IDs (element C) from getApprovalCycleReconsiderTriggers and
     * returns them without changing any data.
     */
    public Collection<String> fixWCR14_WFEngineTS_410(AppContext ctx) {
        Collection<String> wfIDs = new HashSet<>();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Triplet<String, String, String>> badTriggers = wfeMgrDB.getApprovalCycleReconsiderTriggers(ctx);
            for (Triplet<String, String, String> badTrigger : badTriggers) {
                wfIDs.add(badTrigger.getC());
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to fixWCR14_WFEngineTS_410", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to fixWCR14_WFEngineTS_410", e);
        }
        return wfIDs;
    }


    /**
     * Same as check 410 for approval-stage triggers, except that the document version ID is taken
     * directly from element B with no prefix to strip.
     */
    @Override
    public Result execWCR18_WFEngineTS_411() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Triplet<String, String, String>> badTriggers = wfeMgrDB.getMissedApprovalStageFinishedTriggers(_setupUtil.getWebCenterContext());
            if (badTriggers.size() > 0) {
                List<Pair<String, String>> badWFIDs = new ArrayList<>();
                for (Triplet<String, String, String> badTrigger : badTriggers) {
                    String docVersionID = badTrigger.getB();
                    badWFIDs.add(new Pair<>(badTrigger.getC(), docVersionID));
                }
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR18_WFEngineTS_411_bad, badWFIDs.size()),
                        getDetailsProjectAndWFAndDocument(_setupUtil.getWebCenterContext(), badWFIDs));
            } else {
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to execWCR18_WFEngineTS_411", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Collects the distinct workflow IDs (element C) from getApprovalStageReconsiderTriggers and
     * returns them without changing any data.
     */
    public Collection<String> fixWCR18_WFEngineTS_411(AppContext ctx) {
        Collection<String> wfIDs = new HashSet<>();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Triplet<String, String, String>> badTriggers = wfeMgrDB.getApprovalStageReconsiderTriggers(ctx);
            for (Triplet<String, String, String> badTrigger : badTriggers) {
                wfIDs.add(badTrigger.getC());
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to fixWCR14_WFEngineTS_410", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to fixWCR14_WFEngineTS_410", e);
        }
        return wfIDs;
    }


    /**
     * Reports the wait triggers that getWaitTriggersThatAreOver returns after allowing
     * WAIT_TRIGGER_EXTRATIME. They are grouped per workflow, with the right element as the
     * workflow ID, and counted as in check 200.
     */
    @Override
    public Result execWCR14_WFEngineTS_420() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Pair<String, String>> badWaitTriggers = wfeMgrDB.getWaitTriggersThatAreOver(_setupUtil.getWebCenterContext(), WAIT_TRIGGER_EXTRATIME);
            if (badWaitTriggers.size() > 0) {
                Map<String, Integer> badWFs = new HashMap<>();
                for (Pair<String, String> badWaitTrigger : badWaitTriggers) {
                    if (badWFs.containsKey(badWaitTrigger.getRight())) {
                        badWFs.put(badWaitTrigger.getRight(), badWFs.get(badWaitTrigger.getRight()) + 1);
                    } else {
                        badWFs.put(badWaitTrigger.getRight(), 1);
                    }
                }
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_420_bad, badWaitTriggers.size()),
                        getDetailsProjectAndTaskAndCount(_setupUtil.getWebCenterContext(), badWFs));
            } else {
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                               "Failed to execWCR14_WFEngineTS_420", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Returns the distinct IDs in element A of the asynchronous operations to reconsider whose
     * type matches WFEngineCopyMoveDocument. The type is read from a newly created plugin
     * instance. Unlike the workflow-based fix methods, this collects element A rather than element
     * C.
     */
    public Collection<String> fixWCR16_WFEngineTS_430(AppContext ctx) {
        Collection<String> triggerIDs = new HashSet<>();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Triplet<String, String, String>> badTriggers = wfeMgrDB.getAsyncOperationToReconsider(ctx, new WFEngineCopyMoveDocument().getType());
            for (Triplet<String, String, String> badTrigger : badTriggers) {
                triggerIDs.add(badTrigger.getA());
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to fixWCR16_WFEngineTS_430", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to fixWCR16_WFEngineTS_430", e);
        }
        return triggerIDs;
    }

    /**
     * Same collection of element A, for the type reported by a new WFEngineCreateProject instance.
     */
    public Collection<String> fixWCR16_WFEngineTS_431(AppContext ctx) {
        Collection<String> triggerIDs = new HashSet<>();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Triplet<String, String, String>> badTriggers = wfeMgrDB.getAsyncOperationToReconsider(ctx, new WFEngineCreateProject().getType());
            for (Triplet<String, String, String> badTrigger : badTriggers) {
                triggerIDs.add(badTrigger.getA());
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to fixWCR16_WFEngineTS_431", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to fixWCR16_WFEngineTS_431", e);
        }
        return triggerIDs;
    }


    /**
     * Same collection of element A, for the type reported by a new WFEngineSyncWithWorkflow
     * instance.
     */
    public Collection<String> fixWCR16_WFEngineTS_432(AppContext ctx) {
        Collection<String> triggerIDs = new HashSet<>();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<Triplet<String, String, String>> badTriggers = wfeMgrDB.getAsyncOperationToReconsider(ctx, new WFEngineSyncWithWorkflow().getType());
            for (Triplet<String, String, String> badTrigger : badTriggers) {
                triggerIDs.add(badTrigger.getA());
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to fixWCR16_WFEngineTS_432", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to fixWCR16_WFEngineTS_432", e);
        }
        return triggerIDs;
    }


    /**
     * Reports the tasks returned by getTasksWithoutExpectedTrigger. Passing false makes the
     * details use task labels, so a task that no longer loads appears by task ID with a deleted
     * marker.
     */
    @Override
    public Result execWCR14_WFEngineTS_500() {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            List<String> badTasks = wfeMgrDB.getTasksWithoutExpectedTrigger(_setupUtil.getWebCenterContext());
            if (badTasks.size() > 0) {
                return new Result(ResultValue.BAD,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_500_bad, badTasks.size()),
                        getDetailsProjectAndTask(_setupUtil.getWebCenterContext(), badTasks, false));
            } else {
                return new Result(ResultValue.OK,
                        Strings.get(Strings.Key.WCR14_WFEngineTS_problems, 0));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Failed to execWCR14_WFEngineTS_500", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

}
