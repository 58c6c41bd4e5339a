/*
 * Workflow node that evaluates a script, taken from the node's parameters, in SandboxedRhino
 * against a context built from the current project, the current task and the incoming files. After
 * evaluation it checks how the script used output pins. Next, JavaScriptObjectsSaver saves objects
 * the script changed, acting as the workflow operator. Last, OutputPinDataBuilder creates the
 * outgoing tokens. Execute runs this same path through executeAsync and then attaches the result
 * to the task. The remaining methods describe the node to the editor: its type, icon, help topic,
 * two parameter tabs and extra data for those tabs.
 */
package com.dorviza.webcenter.wfe.plugins.wfengineexecutejs;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.javascript.api.WebCenterJSAPIContextBean;
import com.dorviza.webcenter.javascript.api.impl.WebCenterJSAPIContext;
import com.dorviza.webcenter.javascript.api.interfaces.JSDocumentVersion;
import com.dorviza.webcenter.javascript.api.sandbox.SandboxedRhino;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.rule.js.JavaScriptObjectsSaver;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.WrappedException;
import org.w3c.dom.Element;

@SuppressWarnings({"squid:S00115", "squid:S1192", "findsbugs:DMI_HARDCODED_ABSOLUTE_FILENAME", "findsbugs:NP_BOOLEAN_RETURN_NULL", "findsbugs:VA_FORMAT_STRING_BAD_ARGUMENT"})
public class WFEngineExecuteJS extends WFEngineAbstractTaskExecuterWithParameter implements IAsyncNodeTrait, IWIPNodeTrait {

    public static final String NODE_TYPE = "executeJS";
    // These constants serve both as menu IDs and as parameter names, and parameters and
    // checkScript both rely on matching them exactly.
    private static final String TAB_SCRIPT = "executeJS.tab.script";
    private static final String TAB_CUSTOMIZE_PINS = "executeJS.tab.pins";
    private static final String PARAMETER_JAVASCRIPT = "executeJS.javaScript";
    private static final String PARAMETER_CUSTOM_PINS_ENABLED = "executeJS.parameter.customPinsEnabled";
    private static final String PARAMETER_CUSTOMIZE_PINS = "executeJS.parameter.custompins";
    private static final Logger log = LogMgr.getLogger(WFEngineExecuteJS.class);

    public WFEngineExecuteJS() {
    }

    @Override
    public void Execute(final WF_TTaskExecution task) throws Exception {
        // The trigger is passed as null, and executeAsync never reads it.
        WFExecutionOutput executionOutput = executeAsync(task, null);
        addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
    }

    @Override
    public WFExecutionOutput executeAsync(final WF_TTaskExecution task, String asyncTrigger) throws Exception {
        String script = this.getRawParameter(task, PARAMETER_JAVASCRIPT);
        // parseBoolean returns false for null or for anything other than "true" in any case, so a
        // missing parameter means regular pins.
        boolean isCustomPinsEnabled = Boolean.parseBoolean(this.getRawParameter(task, PARAMETER_CUSTOM_PINS_ENABLED));
        WebCenterJSAPIContext context = buildWebCenterJSAPIContext(task);

        var sandboxedRhino = new SandboxedRhino(context);

        try {
            // All work the script does through the context is recorded in that context, which the
            // steps below read.
            sandboxedRhino.eval(script);
        } catch (Exception e) {
            log.log(Level.WARNING, "Error during JavaScript evaluation", e);

            // Rhino wraps exceptions thrown by Java calls made from the script. A
            // WebCenterRemoteException is unwrapped and rethrown unchanged so its error tag is
            // kept. Every other failure becomes a WFEngineNodeExecutionException carrying the
            // exception's text.
            if (e instanceof WrappedException we) {
                if (we.getCause() instanceof WebCenterRemoteException wcrEx) {
                    throw wcrEx;
                }
            }
            throw new WFEngineNodeExecutionException(e.toString());
        }

        // The check runs before saving, so a script that misuses pins fails before any changed
        // object is saved.
        checkScript(isCustomPinsEnabled, task, context);

        var javaScriptObjectsSaver = new JavaScriptObjectsSaver(getProjectTMBean(),
                getProjectWcTaskMgr(),
                getDocumentMgrTMBean(),
                getWebCenterContext()
        );
        javaScriptObjectsSaver.detectAndChangeModifiedObjects(context, Operator.getWorkflowOperator());

        OutputPinDataBuilder outputPinDataBuilder = new OutputPinDataBuilder();
        // iData is the inherited incoming token data, which is passed on as the base for every
        // outgoing token.
        return outputPinDataBuilder.execute(context, isCustomPinsEnabled, iData);
    }

    @Override
    public String getType() {
        return NODE_TYPE;
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-ExecuteJS.png";
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_execute_javascript";
    }

    @Override
    public String[] getMenus() {
        return new String[]{TAB_SCRIPT, TAB_CUSTOMIZE_PINS};
    }

    @Override
    public Map<String, Collection<Element>> getParameterCustomData(Element root) {
        Map<String, Collection<Element>> customData = new HashMap<>();

        // Extra elements are keyed by the parameter they belong to: the script length limit goes
        // with the script, and a list title key goes with the custom pin list.
        Element scriptMaxLengthElement = root.getOwnerDocument().createElement("maxScriptLength");
        final int maxScriptLength = getJavaScriptTMBean().getMaximumScriptLength();
        scriptMaxLengthElement.setTextContent("" + maxScriptLength);
        Element customPinsListTitleElement = root.getOwnerDocument().createElement("customPinsTabListTitle");
        customPinsListTitleElement.setTextContent("executeJS.parameter.customPins.listHeader");

        customData.put(PARAMETER_JAVASCRIPT, List.of(scriptMaxLengthElement));
        customData.put(PARAMETER_CUSTOMIZE_PINS, List.of(customPinsListTitleElement));
        return customData;
    }

    @Override
    protected List<Parameter<?>> parameters(String menu) {
        // Only the two names returned by getMenus are accepted. Any other menu throws a
        // WebCenterRemoteException tagged as an illegal argument.
        return switch (menu) {
            case TAB_SCRIPT -> Parameter.toList(
                    Parameter.javascriptParameter(PARAMETER_JAVASCRIPT, "")
            );
            // The pin name list is registered as visible only when the checkbox is checked. It
            // defaults to empty, and the checkbox defaults to false.
            case TAB_CUSTOMIZE_PINS -> Parameter.toList(
                    Parameter.checkbox(PARAMETER_CUSTOM_PINS_ENABLED, false,
                            (checkboxOptions) -> checkboxOptions
                                    .addVisibleOnChecked(Parameter.multiListParameter(PARAMETER_CUSTOMIZE_PINS, ""))
                    ));
            default -> throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unknown menu: " + menu + " for node: " + this);
        };
    }

    @Override
    protected void checkParameterStringValue(final Map<String, Object> nodeParameters, final String name, final String value, final WF_TIteratorLogger logger) {
     // The script text is stored exactly as given, bypassing the base class string check. All
     // other parameters are still handled by the superclass.
     if (name.equals(PARAMETER_JAVASCRIPT)) {
            nodeParameters.put(name, value);
        } else {
            super.checkParameterStringValue(nodeParameters, name, value, logger);
        }
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    // The bean is looked up through a supplier rather than passed in directly. The last argument
    // resolves a mark to the files of the tokens marked with it in this task's workflow.
    private WebCenterJSAPIContext buildWebCenterJSAPIContext(final WF_TTaskExecution task) throws Exception {
        return new WebCenterJSAPIContext(
                () -> LocalBeanFinder.find(WebCenterJSAPIContextBean.class),
                this.getWebCenterContext(),
                this.getCurrentProject(),
                this.getCurrentTask().getObjectID(),
                iData.getFiles(),
                mark -> {
                    try {
                        final WFEngineTokenData tokenData = this.iTokenDataHandler.getMarkedTokens(task.getWFToken().getWFID(), mark);
                        return tokenData.getFiles();
                    } catch (Exception e) {
                        // The lambda cannot throw checked exceptions, so every failure while
                        // loading marked tokens is wrapped with the UNKNOWN_EXCEPTION tag.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error while loading marked tokens.", e);
                    }
                }
        );
    }

    // With custom pins enabled, the script must use at least one pin, must not have set output
    // documents, and may only use pin names from the configured list. With custom pins disabled,
    // the script must not use any pin. Each violation throws a different error key.
    private void checkScript(boolean isCustomPinsEnabled, WF_TTaskExecution task, WebCenterJSAPIContext context) {
        Map<String, List<JSDocumentVersion>> pinsFromScript = context.getOutputPinDocumentVersionsMap();

        if (isCustomPinsEnabled) {
            if (pinsFromScript.isEmpty()) {
                throw new WFEngineNodeExecutionException("wferror.noCustomOutputPinsDefined");
            } else if (!context.getOutputDocuments().isEmpty()) {
                throw new WFEngineNodeExecutionException("wferror.setOutputDocumentVersionsIsCalledWhileCustomOutputPinsAreEnabled");
            }

            // Only the values of the stored map are treated as pin names, and the keys are
            // ignored.
            Collection<String> customPinNames = ((HashMap<?, String>) getParameter(task, PARAMETER_CUSTOMIZE_PINS)).values();
            pinsFromScript.keySet().forEach(pinNameInScript -> {
                // Example: configured pins "approved" and "rejected" with a script that fills
                // "done" throw here, even if the script also used "approved".
                if (!customPinNames.contains(pinNameInScript)) {
                    throw new WFEngineNodeExecutionException("wferror.undefinedCustomOutputPinUsedInScript");
                }
            });
        } else {
            if (!pinsFromScript.isEmpty()) {
                throw new WFEngineNodeExecutionException("wferror.setOutputMethodCalledWithCustomOutputPinsDisabled");
            }
        }
    }
}
