/*
 * Runs WF_TEngine against WM_TDBProvider on a new in-memory H2 database per test, with Step as the
 * task executer for type step and Submitter as the submitter for wctask. Token data is a Hashtable
 * holding one path string. Submitter starts it as "in", each Step appends "/" and its node id, and
 * Handler merges parallel tokens by sorting and joining their paths with "+". Submitter records
 * each finished token in the shared sEnds list. The tests submit WORKFLOW, poll the database or
 * sEnds for progress, and fire triggers through FireTrigger.
 */
package com.dorviza.wf.eng;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.barco.bg.core.server.gen.db.DB_TDB;
import com.barco.bg.core.server.gen.db.DB_TTableSchema;
import com.dorviza.webcenter.wfe.WM_TDBProvider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The engine runs workflows through the project's token store (WM_TDBProvider) on H2: a node
 * waits for its trigger, its output runs two nodes in parallel, a join merges them into the end
 * state; an unhandled error stops the workflow; a restarted engine picks up the waiting token.
 */
class WF_TEngineTest {
    /**
     * Numbers the database names, so each test gets a database of its own.
     */
    private static final AtomicInteger sDbNr = new AtomicInteger();
    /**
     * Engine threads write through Submitter while the test thread reads, hence the synchronized
     * list; setUp clears it before each test.
     */
    static final List<String> sEnds = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Registers Step for type step and Submitter for type wctask by class name; Engine() hands it
     * to ParseConfigData.
     */
    private static final String CONFIG = "<Configuration><TaskExecuterFactories><TaskExecuterFactory><type>step</type>"
        + "<class>" + Step.class.getName() + "</class><config-inline/></TaskExecuterFactory></TaskExecuterFactories>"
        + "<WorkFlowSubmitterFactories><WorkFlowSubmitterFactory><type>wctask</type><class>" + Submitter.class.getName()
        + "</class></WorkFlowSubmitterFactory></WorkFlowSubmitterFactories></Configuration>";

    /**
     * The MODE placeholder in node b is replaced per test: empty for an ordinary step, fail to
     * make b give an error. The two transitions on wait's ok output, /1 and /2, run a and b in
     * parallel; both lead to the join j, then to the end state e.
     */
    private static final String WORKFLOW = "<process><start-state name='s'><transition name='sOK/1' to='wait'/></start-state>"
        + "<node name='wait'><action class='step'><mode>wait</mode></action>"
        + "<transition name='waitwfoutput.ok/1' to='a'/><transition name='waitwfoutput.ok/2' to='b'/></node>"
        + "<node name='a'><action class='step'/><transition name='awfoutput.ok/1' to='j'/></node>"
        + "<node name='b'><action class='step'><mode>MODE</mode></action><transition name='bwfoutput.ok/1' to='j'/></node>"
        + "<join name='j'><transition name='jout/1' to='e'/></join>"
        + "<end-state name='e' type='end-state-ok' outctxt='00001_0000000003_1'/></process>";

    /**
     * Held open for the whole test so the in-memory database outlives the connections Db opens and
     * closes; Rows also counts through it.
     */
    private Connection iKeep;
    private String iUrl;
    private WM_TDBProvider iPP;
    /**
     * Every engine a test starts, so tearDown can stop them all.
     */
    private final List<WF_TEngine> iEngines = new ArrayList<WF_TEngine>();

    /**
     * Database access for WM_TDBProvider: each borrowed connection is a new one to iUrl, and
     * returning it closes it.
     */
    class Db extends DB_TDB {
        Db() {
            super(0, 1);
        }

        @Override
        public Connection BorrowConnection() {
            try {
                return DriverManager.getConnection(iUrl);
            }
            catch (SQLException e) {
                // The overriding method declares no checked exception, so SQL errors are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void ReturnConnection(Connection con) {
            try {
                con.close();
            }
            catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public DB_TTableSchema VerifyTable(String table) {
            try {
                // Reads the table's definition from com/dorviza/wf/swft/db/<table>.xml on the
                // classpath with JDOM and hands it to the inherited two-argument VerifyTable.
                return VerifyTable(table, new SAXBuilder().build(getClass().getClassLoader().getResource("com/dorviza/wf/swft/db/" + table + ".xml")));
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Handles wctask token data; a report entry stores the path as an attribute, and parsing it
     * back rebuilds the same Hashtable.
     */
    public static class Handler extends WF_ITokenDataHandler {
        @Override
        public String getTokenDataType() {
            return "wctask";
        }

        @Override
        public boolean InsertReportEntry(Element el, WF_TWFToken token) {
            el.setAttribute("path", String.valueOf(Path(token.getData())));
            return true;
        }

        @Override
        public Object ParseReportTokenData(Element el) {
            return Data(el.getAttribute("path"));
        }

        @Override
        public Object[] Split(WF_TWFTokenData data) {
            // Passes the data on unsplit, as a single element.
            return new Object[] { data.getData() };
        }

        @Override
        public Object CloneTokenData(WF_TWFToken token) {
            return token.getData().getData();
        }

        /**
         * Sorting makes the merged path independent of the order the branches reach the join, e.g.
         * in/wait/b and in/wait/a give in/wait/a+in/wait/b.
         */
        @Override
        public Object MergeTokenData(Vector list) {
            List<String> paths = new ArrayList<String>();
            for (Object o : list) {
                paths.add(Path((WF_TWFTokenData) o));
            }
            Collections.sort(paths);
            return Data(String.join("+", paths));
        }
    }

    /**
     * The token data every class here uses: a Hashtable whose only key is path.
     */
    static Hashtable<String, Object> Data(String path) {
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        h.put("path", path);
        return h;
    }

    /**
     * Null token data gives null, as in the cancel case; otherwise the data must be a Hashtable
     * like the one Data builds.
     */
    static String Path(WF_TWFTokenData d) {
        return d == null ? null : (String) ((Hashtable<?, ?>) d.getData()).get("path");
    }

    /**
     * Acts as both factory and submitter by returning itself; it starts each workflow with path in
     * and records every finished token.
     */
    public static class Submitter implements WF_IWorkFlowSubmitter, WF_IWorkFlowSubmitterFactory {
        @Override
        public void setWFEngine(WF_TEngine engine) {
        }

        @Override
        public WF_IWorkFlowSubmitter CreateWorkFlowSubmitter() {
            return this;
        }

        @Override
        public WF_ITokenDataHandler getTokenDataHandler() {
            return new Handler();
        }

        @Override
        public void HandleInputCondition(WF_TTaskExecution ex) {
            ex.addOutData("OK", Data("in"));
            ex.getWFToken().setConsumed();
        }

        @Override
        public void HandleOutputCondition(String wfId, WF_ITokensIterator it, ArrayList<String> okOutputs) {
            // Each token that ends a workflow becomes a line such as "wf1 end-state-ok
            // 00001_0000000003_1 in/wait/a+in/wait/b".
            it.IterateTokens((o, arg) -> {
                WF_TWFToken t = (WF_TWFToken) arg;
                sEnds.add(wfId + " " + t.getPCEType() + " " + t.getPCEOutputContextDefinition() + " " + Path(t.getData()));
            });
        }

        @Override
        public void HandleReSubmitCondition(ArrayList<WF_TWFToken> tokens, String[] relaunchIds) {
        }

        @Override
        public void HandleReportProduced(Document report) {
        }
    }

    /** Appends its node to the path; "wait" first waits for a trigger, "fail" gives an error. */
    public static class Step implements WF_ITaskExecuterFactory, WF_ITaskExecuter {
        @Override
        public void setWFEngine(WF_TEngine engine) {
        }

        @Override
        public void setConfigInline(Element element) {
        }

        @Override
        public WF_ITaskExecuter CreateTaskExecuter() {
            return this;
        }

        @Override
        public void HandleCancelRequest(WF_TWFToken token, ArrayList triggers) {
        }

        @Override
        public WF_ITokenDataHandler getTokenDataHandler() {
            return new Handler();
        }

        @Override
        public void Execute(WF_TTaskExecution ex) {
            String mode = ex.getTaskSpecDetail("mode");
            // getActTriggers is null when the run was not caused by a firing.
            if ("wait".equals(mode) && ex.getActTriggers() == null) {
                ex.addDepTrigger("trig-" + ex.getWFToken().getWFID());
                return;
            }
            if (ex.getActTriggers() != null) {
                // Removing before re-adding keeps the unique index on (ExtTriggerID, TokenID) from
                // seeing the same trigger twice.
                ex.removeDepTrigger(ex.getActTriggers()[0]);
                if ("again".equals(ex.getActTriggerDatas()[0])) {
                    ex.addDepTrigger(ex.getActTriggers()[0]);
                    return;
                }
            }
            // On node a with incoming path in/wait the new path is in/wait/a.
            ex.addOutData("fail".equals(mode) ? "@AnyError@" : "wfoutput.ok",
                          Data(Path(ex.getWFToken().getData()) + "/" + ex.getWFToken().getPCEID()));
            ex.getWFToken().setConsumed();
        }
    }

    /**
     * Each test gets a new database name; the connection opened here keeps that database alive
     * before the provider starts on it.
     */
    @BeforeEach
    void setUp() throws Exception {
        sEnds.clear();
        iUrl = "jdbc:h2:mem:wfe" + sDbNr.incrementAndGet() + ";MODE=MSSQLServer";
        iKeep = DriverManager.getConnection(iUrl);
        iPP = new WM_TDBProvider(new Db());
        iPP.Start();
    }

    @AfterEach
    void tearDown() throws Exception {
        // Every engine is stopped, including one a test already stopped, before the kept
        // connection closes and the database goes away.
        for (WF_TEngine e : iEngines) {
            e.Stop();
        }
        iKeep.close();
    }

    private WF_TEngine Engine() throws Exception {
        WF_TEngine e = new WF_TEngine();
        // Configuration, persistency provider, then Start; the engine is recorded for tearDown.
        e.ParseConfigData(Parse(CONFIG));
        e.setPersistencyProvider(iPP);
        e.Start();
        iEngines.add(e);
        return e;
    }

    private static Document Parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Fires with the data go; Step treats any data but again as an ordinary firing.
     */
    private static void Fire(WF_TEngine e, String trigger) {
        Fire(e, trigger, "go");
    }

    private static void Fire(WF_TEngine e, String trigger, String data) {
        e.FireTrigger(new ArrayList<String>(List.of(trigger)), new ArrayList<Object>(List.of(data)));
    }

    /**
     * Polls every 50 ms for at most 100 rounds, about five seconds, and returns whether or not n
     * ends arrived; the asserts that follow report a miss.
     */
    private static void AwaitEnds(int n) throws InterruptedException {
        for (int i = 0; i < 100 && sEnds.size() < n; i++) {
            Thread.sleep(50);
        }
    }

    /** Waits until the token that waits for its trigger is stored. */
    private void AwaitTrigger() throws Exception {
        // Same 50 ms polling on the wf_wftriggers row count, returning as soon as a row exists.
        for (int i = 0; i < 100 && Rows("wf_wftriggers") == 0; i++) {
            Thread.sleep(50);
        }
    }

    private int Rows(String table) throws SQLException {
        try (ResultSet rs = iKeep.createStatement().executeQuery("select count(*) from " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void workflowWaitsForItsTriggerAndJoinsItsBranchesIntoTheEnd() throws Exception {
        WF_TEngine e = Engine();
        // With MODE removed, node b is an ordinary step.
        e.SubmitWF(Parse(WORKFLOW.replace("MODE", "")), "wctask", "wf1");
        AwaitTrigger();
        // While the trigger is pending, the report's second token element sits on node wait.
        Element token = (Element) e.GetWFReport("wf1").getElementsByTagName("token").item(1);
        assertEquals("wait", token.getAttribute("node"));
        assertEquals(1, Rows("wf_wftriggers"));

        Fire(e, "trig-wf1");
        AwaitEnds(1);
        // the end is reported before the finished instance is removed
        for (int i = 0; i < 100 && e.GetWFReport("wf1") != null; i++) {
            Thread.sleep(50);
        }

        // a and b each append their id to in/wait, and the join merges the two sorted paths; the
        // end type and output context come from WORKFLOW's end state.
        assertEquals(List.of("wf1 end-state-ok 00001_0000000003_1 in/wait/a+in/wait/b"), sEnds);
        assertNull(e.GetWFReport("wf1"));
        // No tokens, triggers or instances remain once the workflow has finished.
        assertEquals(0, Rows("wf_wftokens") + Rows("wf_wftriggers") + Rows("wf_wfinstances"));
    }

    @Test
    void nodeThatWaitsAgainForItsTriggerRunsOnItsNextFiring() throws Exception {
        // the key the schema (webcenter.sql) gives the triggers
        iKeep.createStatement().execute("CREATE UNIQUE INDEX wf_wftriggers_i1 ON wf_wftriggers (ExtTriggerID, TokenID)");
        WF_TEngine e = Engine();
        e.SubmitWF(Parse(WORKFLOW.replace("MODE", "")), "wctask", "wf6");
        AwaitTrigger();
        // The again firing makes the wait node wait once more; the following go firing lets it
        // finish.
        Fire(e, "trig-wf6", "again");
        Fire(e, "trig-wf6");
        AwaitEnds(1);

        assertEquals(List.of("wf6 end-state-ok 00001_0000000003_1 in/wait/a+in/wait/b"), sEnds);
    }

    @Test
    void unhandledErrorStopsTheWorkflowWhileTheJoinWaits() throws Exception {
        WF_TEngine e = Engine();
        List<String> ops = Collections.synchronizedList(new ArrayList<String>());
        // Collects the operation name of every engine event.
        e.addEventListener(ev -> ops.add(ev.getOp()));
        // In fail mode, b gives its output on @AnyError@, which WORKFLOW has no transition for.
        e.SubmitWF(Parse(WORKFLOW.replace("MODE", "fail")), "wctask", "wf2");
        AwaitTrigger();
        Fire(e, "trig-wf2");
        AwaitEnds(1);

        // Only b's path is recorded, with end type end-state-errorstop and output context
        // errorstop_0.
        assertEquals(List.of("wf2 end-state-errorstop errorstop_0 in/wait/b"), sEnds);
        assertTrue(ops.contains("ErrorStopTriggered"));
        assertEquals(0, Rows("wf_wftokens"));
    }

    @Test
    void restartedEngineRunsTheWaitingTokenOnItsBootTrigger() throws Exception {
        // The first engine leaves the waiting token and its trigger stored through the shared
        // provider.
        WF_TEngine first = Engine();
        first.SubmitWF(Parse(WORKFLOW.replace("MODE", "")), "wctask", "wf3");
        AwaitTrigger();
        first.Stop();

        // The second engine finishes the workflow without any FireTrigger call from the test.
        WF_TEngine second = Engine();
        assertTrue(second.WaitUntilReady(1000));
        AwaitEnds(1);

        assertEquals(List.of("wf3 end-state-ok 00001_0000000003_1 in/wait/a+in/wait/b"), sEnds);
    }

    @Test
    void cancelAndBadDefinitions() throws Exception {
        WF_TEngine e = Engine();
        e.SubmitWF(Parse(WORKFLOW.replace("MODE", "")), "wctask", "wf4");
        AwaitTrigger();

        // Cancelling a waiting workflow records an errorstop end with null context and path, and
        // removes its trigger.
        assertTrue(e.CancelWF("wf4"));
        assertEquals(List.of("wf4 end-state-errorstop null null"), sEnds);
        assertEquals(0, Rows("wf_wftriggers"));
        // A definition whose start state's only transition leads back to itself is refused.
        assertThrows(WF_EBadWFDefinitionException.class, () -> e.SubmitWF(
            Parse("<p><start-state name='s'><transition name='x/1' to='s'/></start-state></p>"), "wctask", "wf5"));
        assertNotNull(e.getDebugInfo().get("WorkPool2"));
    }
}
