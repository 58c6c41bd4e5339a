/*
 * Runs workflow documents as tokens stored in the persistency provider, which holds token state: F
 * ready, L waiting, C consumed, E ended. Start, SubmitWF, ReSubmitWF, PauseWF and CheckFinished
 * queue ready tokens on the work pool. FireTrigger and boot triggers run waiting tokens on a
 * single trigger thread. Run holds the workflow object's monitor, so each workflow runs one token
 * at a time. Run dispatches the token to an end, a join, the submitter or an executer, then Done
 * stores outputs, triggers and state, and CheckFinished queues the new ready tokens or ends the
 * workflow. Events go to listeners in order on a single event thread. Set the provider and parse
 * the configuration before Start.
 */
package com.dorviza.wf.eng;

import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The workflow engine. Its configuration names the task executer factories and workflow
 * submitter factories by type and class. A submitted workflow gets a token in its start state,
 * which the submitter fills; each token then runs the executer of its node's type, and the data
 * the executer hands to an output becomes a new token in each node the output's transitions lead
 * to. A run may leave the token waiting for triggers, which FireTrigger releases. Tokens in front
 * of a join wait until one has come over each incoming transition, and go on merged. When no
 * token is left to run, the submitter is handed the tokens that reached an end state and the
 * workflow is removed. Workflows, tokens and triggers live in the persistency provider, so a
 * restarted engine picks up where it stopped.
 */
public class WF_TEngine {
    private static final Logger sLogger = Logger.getLogger(WF_TEngine.class.getName());

    /**
     * Token state codes as stored by the persistency provider. Run accepts only "F" for a plain
     * run and only "L" for a trigger run, and CheckFinished counts both as still running.
     */
    private static final String sStateReady = "F";
    /**
     * Waiting: the token has armed triggers, or sits in front of a join until its partners arrive,
     * or an executer left it neither consumed nor with triggers.
     */
    private static final String sStateWaiting = "L";
    /**
     * Consumed: the token's run is over and its triggers are gone; it no longer counts as running.
     */
    private static final String sStateConsumed = "C";
    /**
     * Ended: the token reached an end node or a place the document does not hold; CheckFinished
     * hands these to the submitter.
     */
    private static final String sStateEnd = "E";
    /**
     * Place-name prefix for implicit error-continue ends, matched with startsWith by
     * ImplicitEndType and ImplicitEndContext.
     */
    private static final String sImplicitErrorContinue = "errorcontinue";

    /**
     * Keyed by node type and filled only by ParseConfigData; Run and PrepareWFCancelation read it
     * from worker threads without a lock.
     */
    private final Map<String, WF_ITaskExecuterFactory> iTaskExecuterFactories = new HashMap<String, WF_ITaskExecuterFactory>();
    private final Map<String, WF_IWorkFlowSubmitterFactory> iSubmitterFactories = new HashMap<String, WF_IWorkFlowSubmitterFactory>();
    /**
     * Cache of workflows known to this engine. Run drops any token whose workflow has left this
     * map, and Remove and Stop take workflows out of it.
     */
    private final Map<String, WF_TWF> iWFs = new ConcurrentHashMap<String, WF_TWF>();
    /**
     * Copy-on-write, so the event thread can loop over the listeners while addEventListener adds
     * one.
     */
    private final List<WF_IEventListener> iListeners = new CopyOnWriteArrayList<WF_IEventListener>();
    private final AtomicLong iEventNr = new AtomicLong(0);
    /**
     * Seeded from the clock times 1000, so a later start issues ids above an earlier start's ids
     * as long as the earlier one made fewer than 1000 tokens per elapsed millisecond. For example,
     * a start at 5000 ms seeds 5,000,000, and the first id is "TK0000000005000001".
     */
    private final AtomicLong iTokenNr = new AtomicLong(System.currentTimeMillis() * 1000);
    /**
     * Opened once by Start and never reset; WaitUntilReady waits on it.
     */
    private final CountDownLatch iReady = new CountDownLatch(1);

    private ClassLoader iClassLoader = WF_TEngine.class.getClassLoader();
    private DocumentBuilder iParser;
    private WF_IPersistencyProvider iPP;
    private boolean iSkipTriggersWhenBooting = false;
    /**
     * Volatile so pool threads see PrepareStop and Stop; it is checked when a queued run or
     * trigger starts, not when it is queued.
     */
    private volatile boolean iStopping = false;

    /**
     * The three pools are null until Start, and Schedule and FireTrigger do nothing while they are
     * null.
     */
    private ThreadPoolExecutor iEventWorker;
    private ThreadPoolExecutor iWorkPool;
    private ThreadPoolExecutor iTriggerWorker;

    public void setClassLoader(ClassLoader cl) {
        iClassLoader = cl;
    }

    /**
     * A DocumentBuilder is not required to work from several threads at once, so LoadWF and
     * GetWFReport lock on it while using it.
     */
    public void setXMLParser(DocumentBuilder parser) {
        iParser = parser;
    }

    /**
     * Start throws when this has not been set.
     */
    public void setPersistencyProvider(WF_IPersistencyProvider pp) {
        iPP = pp;
    }

    public void setSkipTriggersWhenBooting(boolean skip) {
        iSkipTriggersWhenBooting = skip;
    }

    public boolean isSkipTriggersWhenBooting() {
        return iSkipTriggersWhenBooting;
    }

    public void addEventListener(WF_IEventListener l) {
        iListeners.add(l);
    }

    public WF_ITaskExecuterFactory GetTaskExecuterFactory(String type) {
        return iTaskExecuterFactories.get(type);
    }

    /**
     * Makes the factories the configuration names: each "TaskExecuterFactory" and
     * "WorkFlowSubmitterFactory" with its "type" and "class"; a task executer factory is handed
     * its "config-inline" element.
     */
    public void ParseConfigData(Document config) {
        Element root = config.getDocumentElement();
        // getElementsByTagName matches at any depth, not only direct children of the root.
        org.w3c.dom.NodeList tefs = root.getElementsByTagName("TaskExecuterFactory");
        for (int i = 0; i < tefs.getLength(); i++) {
            Element tef = (Element) tefs.item(i);
            String type = Child(tef, "type");
            try {
                // Any failure is caught below, including a class that is missing, lacks a no-arg
                // constructor or does not implement the interface; that factory is logged and
                // skipped, and the rest are still made.
                WF_ITaskExecuterFactory f = (WF_ITaskExecuterFactory) NewInstance(Child(tef, "class"));
                // The engine is handed over before the inline configuration.
                f.setWFEngine(this);
                Element inline = ChildElement(tef, "config-inline");
                if (inline != null) {
                    f.setConfigInline(inline);
                }
                // A second factory with the same type replaces the first; a missing type element
                // gives a null key.
                iTaskExecuterFactories.put(type, f);
            }
            catch (Exception e) {
                sLogger.log(Level.SEVERE, "Task executer factory " + type + " could not be made", e);
            }
        }
        org.w3c.dom.NodeList wsfs = root.getElementsByTagName("WorkFlowSubmitterFactory");
        for (int i = 0; i < wsfs.getLength(); i++) {
            Element wsf = (Element) wsfs.item(i);
            String type = Child(wsf, "type");
            try {
                WF_IWorkFlowSubmitterFactory f = (WF_IWorkFlowSubmitterFactory) NewInstance(Child(wsf, "class"));
                f.setWFEngine(this);
                // Submitter factories get no config-inline element.
                iSubmitterFactories.put(type, f);
            }
            catch (Exception e) {
                sLogger.log(Level.SEVERE, "Workflow submitter factory " + type + " could not be made", e);
            }
        }
    }

    private Object NewInstance(String cl) throws ReflectiveOperationException {
        // The class is loaded and initialised through the configured class loader and needs an
        // accessible no-argument constructor.
        return Class.forName(cl, true, iClassLoader).getDeclaredConstructor().newInstance();
    }

    /**
     * Looks only at direct element children and returns the first with the name, or null when
     * there is none.
     */
    private static Element ChildElement(Element el, String name) {
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String Child(Element el, String name) {
        Element c = ChildElement(el, name);
        // Trimmed text of the child, or null when the child is absent.
        return c == null ? null : c.getTextContent().trim();
    }

    // ------------------------------------------------------------------ start and stop

    /**
     * Starts the workers, runs the tokens that were ready when the engine stopped and, unless
     * told to skip them, runs each armed trigger once as a boot trigger; then sends "Booted".
     */
    public void Start() throws Exception {
        if (iPP == null) {
            throw new Exception("No persistency provider set.");
        }
        // Cleared so that a Start after PrepareStop runs tokens again.
        iStopping = false;
        // One thread, so events reach listeners in the order they were raised.
        iEventWorker = Pool(1);
        // Number of run threads comes from the system property wf.eng.workers and defaults to 4;
        // runs of different workflows can proceed in parallel up to that count.
        iWorkPool = Pool(Integer.getInteger("wf.eng.workers", 4));
        // One thread, so triggers run one after another in the order they were fired.
        iTriggerWorker = Pool(1);
        // Ready tokens are collected first, so LoadWF and Schedule are called only after the
        // provider's iteration has ended.
        final List<WF_TWFTokenWrapper> ready = new ArrayList<WF_TWFTokenWrapper>();
        // A null workflow id asks for ready tokens of every workflow.
        iPP.IterateTokensInState(new Observer() {
            @Override
            public void update(java.util.Observable o, Object arg) {
                if (arg != null) {
                    ready.add((WF_TWFTokenWrapper) arg);
                }
            }
        }, null, sStateReady);
        for (WF_TWFTokenWrapper w : ready) {
            WF_TWF wf = LoadWF(w.getWFID());
            // A token whose workflow cannot be loaded is skipped and stays ready in the store.
            if (wf != null) {
                // A paused workflow's tokens are still queued; the queued run sees the pause and
                // leaves them ready for PauseWF to reschedule.
                Schedule(wf, w.getID());
            }
        }
        if (!iSkipTriggersWhenBooting) {
            // Each entry lists trigger id, token id, armed flag and workflow id, so indexes 0, 1
            // and 3 are used.
            for (List<?> t : ArmedTriggers(null)) {
                FireBootTrigger((String) t.get(0), (String) t.get(1), (String) t.get(3));
            }
        }
        // Opened once boot runs are queued, not once they have finished.
        iReady.countDown();
        Event("Booted", null, null, null, null, null);
    }

    private static ThreadPoolExecutor Pool(int n) {
        // Core and maximum size are equal and the queue is unbounded, so execute queues tasks
        // rather than rejecting them while the pool runs. Daemon threads do not keep the JVM
        // alive.
        return new ThreadPoolExecutor(n, n, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread t = new Thread(r, "WF_TEngine-worker");
            t.setDaemon(true);
            return t;
        });
    }

    /** With a negative timeout, whether the engine is ready now; else waits up to timeout ms. */
    public boolean WaitUntilReady(int timeout) {
        // A negative timeout only checks the latch; zero also returns at once, through await.
        if (timeout < 0) {
            return iReady.getCount() == 0;
        }
        try {
            return iReady.await(timeout, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
            // The interrupt flag is restored for the caller before reporting not ready.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** No new run starts from now on; runs under way finish. */
    public void PrepareStop() {
        // Runs already queued still leave the queue, but Schedule's task and RunTrigger return
        // without running them, so their tokens keep their state.
        iStopping = true;
    }

    public void Stop() {
        iStopping = true;
        // Shut down in this order so that events raised by runs and triggers that are still
        // finishing can still be queued on the event thread. Each pool is waited for up to 30
        // seconds.
        for (ExecutorService s : new ExecutorService[] { iTriggerWorker, iWorkPool, iEventWorker }) {
            if (s != null) {
                s.shutdown();
                try {
                    s.awaitTermination(30, TimeUnit.SECONDS);
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Only the cache is cleared; tokens and triggers stay in the provider for the next Start.
        iWFs.clear();
    }

    /** Queue lengths of the workers: "Worker1" (events), "WorkPool2" (runs), "TriggerWorker". */
    public Hashtable<String, Object> getDebugInfo() {
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        // Hashtable takes no null values, so QueueInfo reports 0 for a pool that Start has not
        // made.
        h.put("Worker1", QueueInfo(iEventWorker));
        h.put("WorkPool2", QueueInfo(iWorkPool));
        h.put("TriggerWorker", QueueInfo(iTriggerWorker));
        // Counts cached workflows only, not every stored one.
        h.put("Workflows", Integer.valueOf(iWFs.size()));
        return h;
    }

    private static Hashtable<String, Object> QueueInfo(ThreadPoolExecutor e) {
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        h.put("QueueLength", Integer.valueOf(e == null ? 0 : e.getQueue().size()));
        return h;
    }

    // ------------------------------------------------------------------ workflows

    /**
     * Runs the workflow document under the id with the submitter of the type.
     *
     * @return the workflow's id
     */
    public String SubmitWF(Document doc, String submitType, String id) throws Exception {
        // The workflow is stored before its start token, and the start token carries no data.
        WF_TWF wf = NewWF(doc, submitType, id);
        String tkId = NewToken(wf, wf.getStartNode(), null, 0);
        // The start token's run hands it to the submitter's HandleInputCondition; the id given in
        // is returned unchanged.
        Schedule(wf, tkId);
        return id;
    }

    /**
     * Runs the workflow document again under the id, starting from the tokens of the report whose
     * ids are given: each comes back in its node with the data the report shows.
     */
    public String ReSubmitWF(Document doc, String submitType, String id, Document report, String[] relaunchIds) throws Exception {
        WF_TWF wf = NewWF(doc, submitType, id);
        WF_IWorkFlowSubmitter subm = Submitter(wf);
        WF_ITokenDataHandler h = subm.getTokenDataHandler();
        // Each id is looked up in this list for every token element of the report.
        List<String> relaunch = Arrays.asList(relaunchIds);
        ArrayList<WF_TWFToken> tokens = new ArrayList<WF_TWFToken>();
        // Reads the "token" elements and their id and node attributes that GetWFReport writes.
        org.w3c.dom.NodeList tks = report.getElementsByTagName("token");
        for (int i = 0; i < tks.getLength(); i++) {
            Element tk = (Element) tks.item(i);
            // Tokens whose id is not listed, or whose node the document no longer holds, are left
            // out.
            if (relaunch.contains(tk.getAttribute("id")) && wf.getNode(tk.getAttribute("node")) != null) {
                // The submitter's data handler rebuilds the token data from the report element.
                WF_TWFTokenData data = new WF_TWFTokenData(h.getTokenDataType(), h.ParseReportTokenData(tk));
                // Stored as a ready token with the import flag; a join node gets the input-place
                // suffix from NewToken.
                String tkId = NewToken(wf, tk.getAttribute("node"), data, WF_TWFToken.sFlagImport);
                tokens.add(new WF_TWFToken(wf, tkId, tk.getAttribute("node"), data, sStateReady, WF_TWFToken.sFlagImport));
            }
        }
        // The submitter sees the relaunched tokens before any of them is queued to run.
        subm.HandleReSubmitCondition(tokens, relaunchIds);
        for (WF_TWFToken t : tokens) {
            Schedule(wf, t.getID());
        }
        return id;
    }

    private WF_TWF NewWF(Document doc, String submitType, String id) throws Exception {
        // An unknown submitter type fails before anything is stored.
        if (!iSubmitterFactories.containsKey(submitType)) {
            throw new Exception("No workflow submitter of type " + submitType);
        }
        WF_TWF wf = new WF_TWF(id, submitType, doc, new Date(), false);
        WF_TWFWrapper w = new WF_TWFWrapper();
        w.setID(id);
        w.setSubmitType(submitType);
        w.setPaused(false);
        // Takes the date from the workflow object, so the stored and the cached workflow carry the
        // same creation date.
        w.setCreationDate(wf.getCreationDate());
        w.setDocBytes(DocBytes(doc));
        // Stored before it is cached, so a failing SaveWF leaves nothing behind in the cache.
        iPP.SaveWF(w);
        iWFs.put(id, wf);
        return wf;
    }

    private WF_TWF LoadWF(String id) {
        // The cache is tried first; the provider is read only for workflows not yet loaded, such
        // as after a restart.
        WF_TWF wf = iWFs.get(id);
        if (wf != null) {
            return wf;
        }
        try {
            WF_TWFWrapper w = iPP.FetchWF(id);
            // A workflow the provider does not know gives null, as do the failures handled below.
            if (w == null) {
                return null;
            }
            DocumentBuilder parser = Parser();
            Document doc;
            synchronized (parser) {
                doc = parser.parse(new ByteArrayInputStream(w.getDocBytes()));
            }
            // The paused state is restored from the store.
            wf = new WF_TWF(id, w.getSubmitType(), doc, w.getCreationDate(), w.getPaused());
            // When two threads load the same id at once, both get the object that won the race, so
            // Run's lock on it still orders their runs.
            WF_TWF prev = iWFs.putIfAbsent(id, wf);
            return prev != null ? prev : wf;
        }
        catch (Exception e) {
            // A load failure becomes a PPExc event, and callers treat the workflow as unknown.
            PPExc(id, null, e);
            return null;
        }
    }

    /**
     * Synchronized so that only one parser is made; every caller shares it and locks it while
     * using it.
     */
    private synchronized DocumentBuilder Parser() throws Exception {
        if (iParser == null) {
            iParser = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
        }
        return iParser;
    }

    /**
     * Serialises the document as UTF-8 bytes for the store; LoadWF parses them back.
     */
    private static byte[] DocBytes(Document doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    private WF_IWorkFlowSubmitter Submitter(WF_TWF wf) {
        // Each call makes a fresh submitter through the factory of the workflow's submit type, so
        // the engine keeps no submitter between calls.
        return iSubmitterFactories.get(wf.getSubmitType()).CreateWorkFlowSubmitter();
    }

    public boolean isWFPaused(String id) {
        WF_TWF wf = LoadWF(id);
        return wf != null && wf.isPaused();
    }

    /**
     * Pauses the workflow (its ready tokens wait) or lets it go on.
     *
     * @param persist whether the state is stored
     * @return false when the workflow is not known
     */
    public boolean PauseWF(String id, boolean pause, boolean persist) {
        WF_TWF wf = LoadWF(id);
        if (wf == null) {
            return false;
        }
        // The in-memory state changes first, so when persisting fails below the workflow stays
        // paused or resumed in memory even though false is returned.
        wf.setPaused(pause);
        if (persist) {
            try {
                iPP.UpdateWFState(id, pause);
            }
            catch (Exception e) {
                PPExc(id, null, e);
                return false;
            }
        }
        // Runs skipped while paused left their tokens ready, so resuming queues every ready token
        // again. Pausing needs no step here, because queued runs check the pause when they start.
        if (!pause) {
            for (WF_TWFTokenWrapper w : Tokens(wf)) {
                if (sStateReady.equals(w.getState())) {
                    Schedule(wf, w.getID());
                }
            }
        }
        return true;
    }

    /** Tells the executers of the tokens that wait for triggers that the workflow is canceled. */
    public void PrepareWFCancelation(String id) {
        WF_TWF wf = LoadWF(id);
        if (wf == null) {
            return;
        }
        // Marks the workflow before the executers are told.
        wf.setCanceling();
        for (WF_TWFTokenWrapper w : Tokens(wf)) {
            // Only tokens waiting for triggers are told; ready and consumed tokens are left alone.
            if (sStateWaiting.equals(w.getState())) {
                WF_TWFToken tk = Token(wf, w);
                WF_ITaskExecuterFactory f = iTaskExecuterFactories.get(tk.getPCEType());
                if (f != null) {
                    // Each token gets a fresh executer of its node type and a copy of its armed
                    // triggers; a node type with no factory is skipped.
                    f.CreateTaskExecuter().HandleCancelRequest(tk, new ArrayList<String>(TokenTriggers(w.getID())));
                }
            }
        }
    }

    /**
     * Ends the workflow at once: the submitter sees one error stop without output context, the
     * mark of a cancel, and the workflow is removed.
     */
    public boolean CancelWF(String id) {
        final WF_TWF wf = LoadWF(id);
        if (wf == null) {
            return false;
        }
        // Holding the workflow's monitor keeps any run of it from going on at the same time; a run
        // waiting for the monitor then finds the workflow gone from the cache and returns.
        synchronized (wf) {
            // A token that is never stored, in the "@cancel" place, for which ImplicitEndContext
            // gives null.
            final WF_TWFToken cancel = new WF_TWFToken(wf, NextTokenID(), "@cancel", null, sStateEnd, 0);
            WF_IWorkFlowSubmitter subm = Submitter(wf);
            try {
                // The iterator hands over the one cancel token; an exception the observer throws
                // reaches the catch below.
                subm.HandleOutputCondition(id, new WF_ITokensIterator() {
                    @Override
                    public void IterateTokens(Observer obs) {
                        obs.update(null, cancel);
                    }
                }, new ArrayList<String>());
            }
            catch (RuntimeException e) {
                sLogger.log(Level.SEVERE, "Submitter failed on cancel of " + id, e);
            }
            // The workflow is removed even when the submitter failed.
            Remove(wf);
        }
        return true;
    }

    /**
     * The report of a running workflow: a "wfreport" root with one "wf" element (id, submittype,
     * paused) holding a "token" element (id, node, type, state) for each token, which the token
     * data handler fills in; null when the workflow is not running.
     */
    public Document GetWFReport(String id) {
        WF_TWF wf = LoadWF(id);
        if (wf == null) {
            return null;
        }
        try {
            DocumentBuilder parser = Parser();
            Document doc;
            // Even making an empty document goes through the shared parser, so it is locked as
            // well.
            synchronized (parser) {
                doc = parser.newDocument();
            }
            Element root = doc.createElement("wfreport");
            doc.appendChild(root);
            Element wfEl = doc.createElement("wf");
            wfEl.setAttribute("id", id);
            wfEl.setAttribute("submittype", wf.getSubmitType());
            wfEl.setAttribute("paused", wf.isPaused() ? "1" : "0");
            root.appendChild(wfEl);
            WF_IWorkFlowSubmitter subm = Submitter(wf);
            WF_ITokenDataHandler h = subm.getTokenDataHandler();
            // Every token of the workflow is listed, whatever its state.
            for (WF_TWFTokenWrapper w : Tokens(wf)) {
                WF_TWFToken tk = Token(wf, w);
                Element tkEl = doc.createElement("token");
                tkEl.setAttribute("id", tk.getID());
                tkEl.setAttribute("node", tk.getPCEID());
                tkEl.setAttribute("type", tk.getPCEType());
                tkEl.setAttribute("state", w.getState());
                // A token without data reaches the data handler only when it is in an input place.
                if (tk.getData() != null || tk.isInInputPlace()) {
                    h.InsertReportEntry(tkEl, tk);
                }
                wfEl.appendChild(tkEl);
            }
            // The submitter may annotate the report before it is returned.
            subm.HandleReportProduced(doc);
            return doc;
        }
        catch (Exception e) {
            // Any failure gives null, the same answer as for a workflow that is not running.
            sLogger.log(Level.SEVERE, "Report of " + id + " failed", e);
            return null;
        }
    }

    // ------------------------------------------------------------------ triggers

    public void FireTrigger(ArrayList<String> triggers, ArrayList<Object> datas) {
        // With no token ids, every armed token waiting for one of the triggers runs.
        FireTrigger(triggers, datas, null);
    }

    /**
     * Runs the node of each token that waits for one of the triggers, with the trigger and its
     * data; with tokenIDs, only those tokens.
     */
    public void FireTrigger(final ArrayList<String> triggers, final ArrayList<Object> datas, final ArrayList<String> tokenIDs) {
        // Before Start there is no trigger thread, and the triggers are dropped.
        if (iTriggerWorker == null) {
            return;
        }
        // Lookup and runs happen on the single trigger thread, so this call returns at once. One
        // slow node run holds up later triggers.
        iTriggerWorker.execute(() -> {
            final List<List<?>> found = new ArrayList<List<?>>();
            try {
                iPP.IterateTriggerIds(new Observer() {
                    @Override
                    public void update(java.util.Observable o, Object arg) {
                        found.add((List<?>) arg);
                    }
                }, triggers);
            }
            catch (Exception e) {
                // A provider failure drops the whole batch after a PPExc event.
                PPExc(null, null, e);
                return;
            }
            for (List<?> t : found) {
                String tkId = (String) t.get(1);
                // Only triggers whose armed field is the string "1" run, and among them only the
                // listed tokens when a list was given.
                if ("1".equals(t.get(2)) && (tokenIDs == null || tokenIDs.contains(tkId))) {
                    // Data is matched by the trigger's position in the triggers list: with
                    // triggers [a, b] and datas [d1, d2], trigger b runs with d2.
                    int i = triggers.indexOf(t.get(0));
                    RunTrigger((String) t.get(3), tkId, (String) t.get(0), datas.get(i));
                }
            }
        });
    }

    /** Runs each armed trigger of the workflow once as a boot trigger. */
    public void FireTriggersForWF(String wfId) throws Exception {
        // Each trigger the provider lists for the workflow is queued with the boot-trigger marker
        // as its data.
        for (List<?> t : ArmedTriggers(wfId)) {
            FireBootTrigger((String) t.get(0), (String) t.get(1), wfId);
        }
    }

    private void FireBootTrigger(final String trigger, final String tkId, final String wfId) {
        // Runs on the trigger thread, so boot triggers keep their order with fired triggers.
        iTriggerWorker.execute(() -> RunTrigger(wfId, tkId, trigger, WF_TTaskExecution.sBootTrigger));
    }

    private List<List<?>> ArmedTriggers(String wfId) throws Exception {
        final List<List<?>> l = new ArrayList<List<?>>();
        Observer obs = new Observer() {
            @Override
            public void update(java.util.Observable o, Object arg) {
                l.add((List<?>) arg);
            }
        };
        // With no workflow id, every trigger IterateTriggerIds gives for a null id list is
        // collected.
        if (wfId == null) {
            iPP.IterateTriggerIds(obs, null);
        }
        else {
            iPP.IterateTriggersForWF(obs, wfId);
        }
        return l;
    }

    private Set<String> TokenTriggers(String tkId) {
        // Keeps the provider's order and drops duplicates; only armed triggers are asked for.
        final Set<String> s = new LinkedHashSet<String>();
        try {
            iPP.IterateTokenTriggers(new Observer() {
                @Override
                public void update(java.util.Observable o, Object arg) {
                    s.add((String) arg);
                }
            }, tkId, true);
        }
        catch (Exception e) {
            // On failure the triggers gathered so far, possibly none, are returned after a PPExc
            // event.
            PPExc(null, tkId, e);
        }
        return s;
    }

    private void RunTrigger(String wfId, String tkId, String trigger, Object data) {
        WF_TWF wf = LoadWF(wfId);
        // Drops the trigger when the workflow is unknown or the engine is stopping.
        if (wf == null || iStopping) {
            return;
        }
        // A trigger run passes the one trigger and its data as parallel arrays.
        Run(wf, tkId, new String[] { trigger }, new Object[] { data });
    }

    // ------------------------------------------------------------------ tokens

    private String NextTokenID() {
        // Fixed width of 16 digits, padded with zeros, so ids of that length sort as strings in
        // numeric order.
        return String.format("TK%016d", iTokenNr.incrementAndGet());
    }

    /** Stores a new ready token in the node (in front of it, for a join). */
    private String NewToken(WF_TWF wf, String node, WF_TWFTokenData data, int flags) throws Exception {
        WF_TWFTokenWrapper w = new WF_TWFTokenWrapper();
        w.setID(NextTokenID());
        w.setWFID(wf.getID());
        Element el = wf.getNode(node);
        // Tokens for a join are stored in the join's input place, where Join looks for them. Other
        // nodes, and places the document lacks such as "errorstop", use the name as it is.
        w.setPlaceID(el != null && WF_TWF.sJoin.equals(WF_TWF.NodeType(el)) ? node + WF_TWFToken.sInputSuffix : node);
        // New tokens always start ready; Submit and ReSubmit queue them directly, and others are
        // queued by CheckFinished after the run.
        w.setState(sStateReady);
        w.setFlags(flags);
        // Without data no producer or text is stored, and Token later gives the token null data.
        if (data != null) {
            w.setDataProducer(data.getType());
            w.setDataChars(DataChars(data));
        }
        iPP.InsertToken(w);
        return w.getID();
    }

    private static String DataChars(WF_TWFTokenData data) throws Exception {
        CharArrayWriter buf = new CharArrayWriter();
        BG_THumanReadableOutputStream out = new BG_THumanReadableOutputStream(new PrintWriter(buf));
        // Written on one line without indenting; Token reads it back with the matching input
        // stream.
        out.SetIndentEnabled(false);
        out.WriteObject(data);
        return buf.toString();
    }

    private WF_TWFToken Token(WF_TWF wf, WF_TWFTokenWrapper w) {
        WF_TWFTokenData data = null;
        if (w.getDataChars() != null) {
            try {
                data = (WF_TWFTokenData) new BG_THumanReadableInputStream(new StringReader(w.getDataChars())).ReadObject();
            }
            catch (Exception e) {
                // Unreadable data is logged, and the token is still built with null data instead
                // of failing.
                sLogger.log(Level.SEVERE, "Data of token " + w.getID() + " cannot be read", e);
            }
        }
        return new WF_TWFToken(wf, w.getID(), w.getPlaceID(), data, w.getState(), w.getFlags());
    }

    private List<WF_TWFTokenWrapper> Tokens(WF_TWF wf) {
        final List<WF_TWFTokenWrapper> l = new ArrayList<WF_TWFTokenWrapper>();
        try {
            iPP.IterateTokensOfPlace(new Observer() {
                @Override
                public void update(java.util.Observable o, Object arg) {
                    if (arg != null) {
                        l.add((WF_TWFTokenWrapper) arg);
                    }
                }
            }, wf.getID(), new String[] { "allPlaces" }, null);
        }
        catch (Exception e) {
            PPExc(wf.getID(), null, e);
        }
        return l;
    }

    private void Schedule(final WF_TWF wf, final String tkId) {
        // Before Start nothing is queued, but the token stays ready in the store and Start's scan
        // of ready tokens picks it up.
        if (iWorkPool == null) {
            return;
        }
        iWorkPool.execute(() -> {
            // Pause and stop are checked when the task starts, leaving a skipped token ready.
            if (!wf.isPaused() && !iStopping) {
                Run(wf, tkId, null, null);
            }
        });
    }

    /** A first run of a ready token, or a run of a waiting token for a trigger. */
    private void Run(WF_TWF wf, String tkId, String[] triggers, Object[] datas) {
        // Every run of a workflow's tokens holds this monitor, so one workflow runs one token at a
        // time.
        synchronized (wf) {
            // The workflow was removed meanwhile by its end, a cancel or Stop.
            if (!iWFs.containsKey(wf.getID())) {
                return;
            }
            WF_TWFTokenWrapper w;
            try {
                // State is read fresh from the provider, never from an earlier copy.
                w = iPP.FetchToken(tkId);
            }
            catch (Exception e) {
                PPExc(wf.getID(), tkId, e);
                return;
            }
            // A plain run needs a ready token and a trigger run a waiting one; anything else
            // returns. This makes double queuing harmless: when CheckFinished and PauseWF both
            // queue a token, the first run moves it on from F and the second returns here.
            if (w == null || !(triggers == null ? sStateReady : sStateWaiting).equals(w.getState())) {
                return;
            }
            WF_TWFToken tk = Token(wf, w);
            Element pce = tk.getPCE();
            try {
                // A token whose place the document does not hold, such as the implicit
                // "errorstop", ends here as an end token.
                if (pce == null || pce.getNodeName().equals(WF_TWF.sEndState)) {
                    SetState(tk, sStateEnd);
                    if ("end-state-errorstop".equals(tk.getPCEType())) {
                        // The flag makes CheckFinished end the workflow even while other tokens
                        // are still ready or waiting.
                        wf.setErrorStopped();
                        Event("ErrorStopTriggered", wf.getID(), tk.getID(), tk.getPCEID(), null, "Error stop reached in " + tk.getPCEID());
                    }
                }
                else if (WF_TWF.sJoin.equals(WF_TWF.NodeType(pce))) {
                    // A join runs no executer and skips Done.
                    Join(wf, tk);
                }
                else {
                    // A first run gets no triggers and an empty trigger set; a trigger run gets
                    // the trigger, its data and the token's armed triggers.
                    WF_TTaskExecution exec = new WF_TTaskExecution(tk, WF_TWF.Spec(pce), triggers, datas,
                                                                   triggers == null ? new LinkedHashSet<String>() : TokenTriggers(tkId));
                    if (pce.getNodeName().equals(WF_TWF.sStartState)) {
                        Submitter(wf).HandleInputCondition(exec);
                    }
                    else {
                        WF_ITaskExecuterFactory f = iTaskExecuterFactories.get(tk.getPCEType());
                        if (f == null) {
                            // The exception ends in ErrorStop below, like a failing executer.
                            throw new Exception("No task executer for node type " + tk.getPCEType());
                        }
                        f.CreateTaskExecuter().Execute(exec);
                    }
                    Done(wf, tk, exec);
                }
            }
            catch (Exception e) {
                // Failures from the executer, the submitter or Done all end the same way; Done may
                // already have stored some output tokens.
                sLogger.log(Level.SEVERE, "Run of token " + tkId + " in " + tk.getPCEID() + " of " + wf.getID() + " failed", e);
                ErrorStop(wf, tk);
            }
            // Runs after every accepted run, inside the lock, so the next runs and the end
            // decision see this run's state.
            CheckFinished(wf);
        }
    }

    /** Hands on the run's output data, stores its triggers and the token's new state. */
    private void Done(WF_TWF wf, WF_TWFToken tk, WF_TTaskExecution exec) throws Exception {
        // Each entry is an output name and its data; outputs are sent before the token's state
        // changes.
        for (Object[] out : exec.getOutData()) {
            Send(wf, tk, (String) out[0], out[1]);
        }
        if (tk.isConsumed()) {
            // A consumed token drops its armed triggers plus any added in this run, so none are
            // left stored for it.
            Set<String> all = TokenTriggers(tk.getID());
            all.addAll(exec.getAddedTriggers());
            if (!all.isEmpty()) {
                iPP.RemoveTriggers(new ArrayList<String>(all));
            }
            SetState(tk, sStateConsumed);
        }
        else {
            // A token that is not consumed stays waiting, with removed triggers dropped before
            // added ones are stored. Without triggers it still counts as running in CheckFinished.
            if (!exec.getRemovedTriggers().isEmpty()) {
                iPP.RemoveTriggers(new ArrayList<String>(exec.getRemovedTriggers()));
            }
            if (!exec.getAddedTriggers().isEmpty()) {
                iPP.AddTriggers(tk.getID(), wf.getID(), new ArrayList<String>(exec.getAddedTriggers()));
            }
            SetState(tk, sStateWaiting);
        }
    }

    /** A new token with the data in each node the output leads to. */
    private void Send(WF_TWF wf, WF_TWFToken from, String output, Object data) throws Exception {
        // Targets of the output from this node; the list is added to below.
        List<String> targets = wf.Targets(from.getPCEID(), output);
        // An unwired "@AnyError@" output goes to the implicit error stop place; other unwired
        // outputs produce no token.
        if (targets.isEmpty() && "@AnyError@".equals(output)) {
            targets.add(sImplicitErrorStop);
        }
        String type = Submitter(wf).getTokenDataHandler().getTokenDataType();
        for (String target : targets) {
            try {
                // One token per target, each storing its own serialised copy of the same data.
                NewToken(wf, target, new WF_TWFTokenData(type, data), 0);
            }
            catch (Exception e) {
                // The failure is announced as an error stop and rethrown, so Run's catch ends the
                // token in ErrorStop.
                Event("ErrorStopTriggered", wf.getID(), from.getID(), from.getPCEID(), e.getMessage(),
                      "Token-Persistency problem occurred: " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Place the document holds no node for, so Run ends tokens there as end tokens.
     */
    private static final String sImplicitErrorStop = "errorstop";

    /** The type of an end the document does not hold: an error continue or an error stop. */
    static String ImplicitEndType(String place) {
        // For example, "errorcontinue_2" gives "end-state-errorcontinue", and "errorstop" or any
        // other name gives "end-state-errorstop".
        return place.startsWith(sImplicitErrorContinue) ? "end-state-errorcontinue" : "end-state-errorstop";
    }

    /** The output context of such an end, or null for a cancel. */
    static String ImplicitEndContext(String place) {
        // For example, "@cancel" gives null, "errorcontinue_2" gives "errorcontinue_0", and any
        // other name gives "errorstop_0".
        if (place.startsWith("@cancel")) {
            return null;
        }
        return (place.startsWith(sImplicitErrorContinue) ? sImplicitErrorContinue : sImplicitErrorStop) + "_0";
    }

    /** The token's run failed without the executer handling it: the workflow ends in error. */
    private void ErrorStop(WF_TWF wf, WF_TWFToken tk) {
        try {
            // The failed token is consumed and its data moves to a ready token in "errorstop",
            // which CheckFinished queues and Run then ends. A failure here is only reported, and
            // the token keeps whatever state it reached.
            SetState(tk, sStateConsumed);
            NewToken(wf, sImplicitErrorStop, tk.getData(), 0);
        }
        catch (Exception e) {
            PPExc(wf.getID(), tk.getID(), e);
        }
    }

    /** A join goes on, merged, once a token has come over each incoming transition. */
    private void Join(WF_TWF wf, WF_TWFToken tk) throws Exception {
        final List<WF_TWFTokenWrapper> waiting = new ArrayList<WF_TWFTokenWrapper>();
        // Gathers the ready and waiting tokens in this join's input place, including the token
        // running now, which is still ready.
        iPP.IterateTokensOfPlace(new Observer() {
            @Override
            public void update(java.util.Observable o, Object arg) {
                WF_TWFTokenWrapper w = (WF_TWFTokenWrapper) arg;
                if (w != null && (sStateReady.equals(w.getState()) || sStateWaiting.equals(w.getState()))) {
                    waiting.add(w);
                }
            }
        }, wf.getID(), new String[] { tk.getPlaceID() }, null);
        // Too few tokens: this one waits. The token that completes the count merges; with 3
        // incoming transitions, the third arrival finds two waiting tokens plus itself.
        if (waiting.size() < wf.IncomingCount(tk.getPCEID())) {
            SetState(tk, sStateWaiting);
            return;
        }
        Vector<WF_TWFTokenData> datas = new Vector<WF_TWFTokenData>();
        // All gathered tokens are consumed, but tokens without data are left out of the merge.
        for (WF_TWFTokenWrapper w : waiting) {
            WF_TWFToken t = Token(wf, w);
            if (t.getData() != null) {
                datas.add(t.getData());
            }
            SetState(t, sStateConsumed);
        }
        Object merged = Submitter(wf).getTokenDataHandler().MergeTokenData(datas);
        // Each outgoing transition gets a new ready token carrying the same merged data.
        for (Element t : WF_TWF.Transitions(wf.getNode(tk.getPCEID()))) {
            NewToken(wf, t.getAttribute("to"), new WF_TWFTokenData(Submitter(wf).getTokenDataHandler().getTokenDataType(), merged), 0);
        }
    }

    private void SetState(WF_TWFToken tk, String state) throws Exception {
        // Stored first, so a failing store leaves the token object unchanged.
        iPP.UpdateTokenState(tk.getID(), state);
        tk.setState(state);
    }

    /**
     * Runs the new ready tokens; with none left running, or once a token reached an error stop,
     * ends the workflow.
     */
    private void CheckFinished(WF_TWF wf) {
        List<WF_TWFTokenWrapper> tokens = Tokens(wf);
        boolean running = false;
        for (WF_TWFTokenWrapper w : tokens) {
            // Ready tokens count as running and are queued unless the workflow error-stopped.
            if (sStateReady.equals(w.getState())) {
                running = true;
                if (!wf.isErrorStopped()) {
                    Schedule(wf, w.getID());
                }
            }
            else if (sStateWaiting.equals(w.getState())) {
                running = true;
            }
        }
        // The workflow goes on while any token is ready or waiting, except after an error stop,
        // which ends it at once.
        if (running && !wf.isErrorStopped()) {
            return;
        }
        final List<WF_TWFToken> ends = new ArrayList<WF_TWFToken>();
        ArrayList<String> okOutputs = new ArrayList<String>();
        for (WF_TWFTokenWrapper w : tokens) {
            // Only tokens that reached an end are handed to the submitter; ok outputs list the
            // nodes of those in an "end-state-ok" node.
            if (sStateEnd.equals(w.getState())) {
                WF_TWFToken t = Token(wf, w);
                ends.add(t);
                if ("end-state-ok".equals(t.getPCEType())) {
                    okOutputs.add(t.getPCEID());
                }
            }
        }
        try {
            Submitter(wf).HandleOutputCondition(wf.getID(), new WF_ITokensIterator() {
                @Override
                public void IterateTokens(Observer obs) {
                    for (WF_TWFToken t : ends) {
                        try {
                            obs.update(null, t);
                        }
                        catch (IndexOutOfBoundsException e) {
                            // An IndexOutOfBoundsException from the observer stops handing out
                            // tokens.
                            break;
                        }
                    }
                }
            }, okOutputs);
        }
        catch (RuntimeException e) {
            sLogger.log(Level.SEVERE, "Submitter failed on the end of " + wf.getID(), e);
        }
        // Removed even when the submitter failed.
        Remove(wf);
    }

    private void Remove(WF_TWF wf) {
        try {
            // Triggers, then tokens, then the workflow; a failure skips the deletions after it,
            // but the workflow still leaves the cache.
            iPP.RemoveTriggers(wf.getID());
            iPP.DeleteTokens(wf.getID());
            iPP.DeleteWF(wf.getID());
        }
        catch (Exception e) {
            PPExc(wf.getID(), null, e);
        }
        iWFs.remove(wf.getID());
    }

    // ------------------------------------------------------------------ events

    private void PPExc(String wfId, String tkId, Exception e) {
        sLogger.log(Level.SEVERE, "Persistency problem", e);
        // The event carries the message as its error text and the exception itself as data.
        Event("PPExc", wfId, tkId, null, e.getMessage(), e);
    }

    private void Event(String op, String wfId, String tkId, String pceId, String errorMsg, Object data1) {
        // Numbered when raised, so listeners can order events even though delivery is on another
        // thread.
        final WF_TEvent ev = new WF_TEvent(iEventNr.incrementAndGet(), op, wfId, tkId, pceId, errorMsg, data1);
        Runnable r = () -> {
            for (WF_IEventListener l : iListeners) {
                // Listeners are called in the order they were added; a failing listener is logged
                // and the rest are still called.
                try {
                    l.HandleEvent(ev);
                }
                catch (RuntimeException e) {
                    sLogger.log(Level.SEVERE, "Event listener failed", e);
                }
            }
        };
        // Before Start, or once Stop has shut the event thread, listeners are called on the
        // caller's thread.
        if (iEventWorker != null && !iEventWorker.isShutdown()) {
            iEventWorker.execute(r);
        }
        else {
            r.run();
        }
    }
}
