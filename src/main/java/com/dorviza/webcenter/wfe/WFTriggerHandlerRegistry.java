/*
 * Routes data delivered by a fired trigger to the workflow node waiting on it, choosing the
 * handling logic by the exact runtime class of the data. The private constructor fills a
 * class-to-handler map once for the singleton, and each entry pairs the trait the receiving node
 * must implement with the logic to run and a cast of the data. handleTrigger looks up the entry,
 * checks the node, runs the logic and, when that yields output, attaches it to the task.
 * Separately, a concurrent map remembers triggers marked in flight and the latest data fired for
 * each, so refireTrigger can fire that data once more.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ITriggerHandlerTrait;
import com.dorviza.webcenter.wfe.plugins.WFEngineCreateProofReport;
import com.dorviza.webcenter.wfe.plugins.WFEngineStructuredContentAbstractTask;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class WFTriggerHandlerRegistry {
    private static final WFTriggerHandlerRegistry INSTANCE = new WFTriggerHandlerRegistry();
    /**
     * Marks a trigger as in flight but not yet fired, since a ConcurrentHashMap cannot hold null
     * values.
     */
    private static final Object LOGICAL_NULL = new Object();
    /**
     * An entry exists only from addInFlightTrigger until refireTrigger removes it, and holds
     * either LOGICAL_NULL or the last data fired.
     */
    private final Map<String, Object> inFlightTriggers = new ConcurrentHashMap<>();

    // Binds a handler trait type to its logic and a cast for the trigger data type
    private record TriggerHandler<T, V>(Class<T> triggerHandlerClass, ITriggerHandlerTrait.TriggerLogic<T, V> logic, Function<Object, V> safeCast) {
        /**
         * Rejects a node whose class does not implement the required trait before casting it, so
         * the node cast cannot fail; the data cast uses the map key class, which matches because
         * lookup is by exact class.
         */
        @SuppressWarnings("java:S112")
        public Optional<WFExecutionOutput> handleTrigger(WFEngineAbstractTaskExecuter node, WF_TTaskExecution task, String trigger, Object data) throws Exception {
            if (!triggerHandlerClass.isAssignableFrom(node.getClass())) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                        "WF node %s cannot handle triggers of type %s".formatted(node.getClass(), data.getClass()));
            }
            T handler = triggerHandlerClass.cast(node);
            return logic.handleTrigger(handler, task, trigger, safeCast.apply(data));
        }
    }

    /**
     * register is private and called only from the constructor, so after construction this map is
     * only read; keys are exact classes, so a subclass of a registered type finds no handler.
     */
    private final Map<Class<?>, TriggerHandler<?, ?>> triggerHandlers = new HashMap<>();

    public static WFTriggerHandlerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Calling this again for a trigger that has already fired resets its recorded data to the
     * placeholder.
     */
    public void addInFlightTrigger(String trigger) {
        inFlightTriggers.put(trigger, LOGICAL_NULL);
    }

    /**
     * computeIfPresent records data only for triggers already marked in flight and ignores all
     * others; a later fire replaces earlier data, and null data removes the entry.
     */
    public void triggerFired(String trigger, Object data) {
        inFlightTriggers.computeIfPresent(trigger, (k, v) -> data);
    }

    /**
     * The entry is removed whatever it holds, so a trigger refires at most once per
     * addInFlightTrigger; when no data arrived, or the trigger was never marked, nothing is fired.
     */
    public void refireTrigger(String trigger) {
        Object data = inFlightTriggers.remove(trigger);
        if (data == null || (data == LOGICAL_NULL)) {
            return;
        }

        // The engine bean is looked up only when there is real data to fire.
        WFEngineBean bean = LocalBeanFinder.find(WFEngineBean.class);
        bean.getWFFactory().FireTrigger(trigger, data);
    }

    /**
     * ProjectWcTask and ProjectWcTaskView are distinct keys that share one trait and one logic,
     * because lookup never matches a class by its supertype.
     */
    private WFTriggerHandlerRegistry(){
        register(String.class, ITriggerHandlerTrait.IStringTriggerHandlerTrait.class, ITriggerHandlerTrait.IStringTriggerHandlerTrait::handleTrigger);
        register(ProjectWcTask.class, ITriggerHandlerTrait.IProjectWcTaskTriggerHandlerTrait.class, ITriggerHandlerTrait.IProjectWcTaskTriggerHandlerTrait::handleTrigger);
        register(ProjectWcTaskView.class, ITriggerHandlerTrait.IProjectWcTaskTriggerHandlerTrait.class, ITriggerHandlerTrait.IProjectWcTaskTriggerHandlerTrait::handleTrigger);
        register(StructuredContentTMBean.InDesignUpdateResult.class, ITriggerHandlerTrait.IIndesignUpdateResultHandlerTrait.class, ITriggerHandlerTrait.IIndesignUpdateResultHandlerTrait::handleTrigger);
        register(WFEngineStructuredContentAbstractTask.InDesignError.class, ITriggerHandlerTrait.IIndesignErrorHandlerTrait.class, ITriggerHandlerTrait.IIndesignErrorHandlerTrait::handleTrigger);
        // For WFExecutionOutput data the node drops the trigger from the task, and the data itself
        // becomes the output attached by handleTrigger.
        register(WFExecutionOutput.class, IAsyncNodeTrait.class,
                (async, task, trigger, data) -> {
                    WFEngineAbstractTaskExecuter node = (WFEngineAbstractTaskExecuter) async;
                    node.removeTrigger(trigger, task);
                    return Optional.of(data);
                });
        // Returns no output, so nothing is attached; instead the task's dependency moves from the
        // firing trigger to every trigger named in the data, adding the new ones before removing
        // the old.
        register(WFTriggerBasedNodeOutput.class, IAsyncNodeTrait.class,
                (async, task, trigger, data) -> {
                    for (String t : data.triggers()) {
                        task.addDepTrigger(t);
                    }
                    task.removeDepTrigger(trigger);
                    return Optional.empty();
                });
        register(DocTask.class, ITriggerHandlerTrait.IDocTaskTriggerHandlerTrait.class, ITriggerHandlerTrait.IDocTaskTriggerHandlerTrait::handleTrigger);
        register(DocVersionApprovalInfo.class, ITriggerHandlerTrait.IDocVersionApprovalInfoTriggerHandlerTrait.class, ITriggerHandlerTrait.IDocVersionApprovalInfoTriggerHandlerTrait::handleTrigger);
        register(WFEngineCreateProofReport.ProofReportSuccess.class, ITriggerHandlerTrait.ICreateProofReportResultHandlerTrait.class, ITriggerHandlerTrait.ICreateProofReportResultHandlerTrait::handleTrigger);
        register(WFEngineCreateProofReport.ProofReportError.class, ITriggerHandlerTrait.ICreateProofReportErrorHandlerTrait.class, ITriggerHandlerTrait.ICreateProofReportErrorHandlerTrait::handleTrigger);
    }

    /**
     * A second registration for the same data class throws rather than replacing the earlier
     * handler; the stored cast is built from the data class.
     */
    private <T, V> void register(Class<V> triggerDataClass, Class<T> triggerHandlerClass, ITriggerHandlerTrait.TriggerLogic<T, V> logic) {
        if (triggerHandlers.containsKey(triggerDataClass)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "It is not allowed to register the same type multiple times");
        }
        triggerHandlers.put(triggerDataClass, new TriggerHandler<T,V>(triggerHandlerClass, logic, triggerDataClass::cast));
    }

    /**
     * triggerData must be non-null, since getClass is called on it, and must be of exactly a
     * registered class. Example: a ProjectWcTaskView finds its own entry, while an instance of an
     * unregistered subclass of ProjectWcTask throws the no-handler error.
     */
    @SuppressWarnings({"java:S112", "unchecked",})
    public final void handleTrigger(WFEngineAbstractTaskExecuter node, WF_TTaskExecution task, String trigger, Object triggerData) throws Exception {

        TriggerHandler<?, ?> handler = triggerHandlers.get(triggerData.getClass());

        if (handler == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No trigger handler registered for class: " + triggerData.getClass());
        }

        // Only a non-empty result goes to the node's addExecutionOutputToTaskAndSetConsumed; an
        // empty Optional leaves the task as the logic left it.
        handler.handleTrigger(node, task, trigger, triggerData).ifPresent(output -> node.addExecutionOutputToTaskAndSetConsumed(task, output));
    }
}
