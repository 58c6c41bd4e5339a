/*
 * Defines the preflight node by filling in hooks that it overrides from
 * WFEngineAbstractVDPExecuter. It sets the DAM connection and output folder parameters, a job info
 * of type PREFLIGHT, a wait deadline six hours ahead and four workflow outputs. The DAM connection
 * value is resolved with its own prefix, while other parameters fall back to the parent's checks.
 * The parameter keys, classes and types are three parallel arrays read by position.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.vdp.dto.VDPJobType;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPJobInfo;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class WFEngineVDPPreflight extends WFEngineAbstractVDPExecuter {

    public static final  String NODE_TYPE         = "vdppreflight";
    private static final Logger logger            = LogMgr.getLogger(WFEngineVDPPreflight.class);
    private static final String DAMCONPARAMETER   = "vdppreflight.damconnection";
    private static final String OUTPUTPARAMETER   = "vdppreflight.outputFolder";

    @Override
    protected String getDamConnectionId(WF_TTaskExecution task) {
        return (String) getParameter(task, DAMCONPARAMETER);
    }

    @Override
    protected String getFolderParameterName() {
        return OUTPUTPARAMETER;
    }

    @Override
    protected Timestamp getWaitTime() {
        // 6*60*60 is 21,600 seconds; times 1000 gives 21,600,000 ms, computed in int arithmetic
        // and then added to the long clock value, so the offset must stay under about 24 days or
        // the product overflows. A new deadline is computed on each call.
        int waitOffsetInSeconds = 6 * 60 * 60;

        return new Timestamp(System.currentTimeMillis() + waitOffsetInSeconds * 1000);
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_vdp_preflight";
    }

    @Override
    public String getType() {
        return NODE_TYPE;
    }

    @Override
    protected VDPJobInfo getSpecificJobInfo(WF_TTaskExecution task) {
        return new VDPJobInfo(VDPJobType.PREFLIGHT);
    }

    @Override
    public String getIcon() {
        return "/workflow/images/Vdp-Preflight.png";
    }

    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
        // Only the DAM connection parameter is resolved with the "damconnection." prefix, and only
        // its value is set; every other name goes to the parent's checks.
        if (Objects.equals(name, DAMCONPARAMETER )) {

            resolveAndSetParameterValueOnly(nodeParameters, name, value, "damconnection.", logger);
        }
        else {
            super.checkParameterStringValue(nodeParameters, name, value, logger);
        }
    }

    @Override
    public Map<String, Collection<Element>> getParameterCustomData(Element root){
        final Map<String, Collection<Element>> customData = new HashMap<>();

        // The DAM connection entry gets custom data built from the root element, and the output
        // folder gets a simple element with labelOnTop set to "1".
        customData.put(DAMCONPARAMETER, constructDamConnectionCustomData(root));
        addSimpleElementToCustomData(customData, root, OUTPUTPARAMETER, "labelOnTop", "1");

        return customData;
    }

    /**
     * An array of String values that represent the keys of the different parameters
     * @return the parameter keys
     */
    @Override
    public String[] getParameterKeys() {
        // Index 0 is the DAM connection and index 1 the output folder, matching the positions in
        // getParameterClasses and getParameterTypes.
        return new String[] { DAMCONPARAMETER, OUTPUTPARAMETER};
    }

    @Override
    public Object[] getParameterClasses(String menu) {
        // The menu argument is ignored, so every menu gets the same two entries.
        return new String[]{"","[root]"};
    }

    @Override
    public String[] getParameterTypes(String menu) {
        return new String[] {"DAMConnection", "String"};
    }

    @Override
    public Object[] getWorkflowOutputs()
    {
        // Each entry pairs an output tag with a number, and the generic error output shares 2 with
        // preflight errors. The tags match PREFLIGHT_OUTPUT_OK, PREFLIGHT_OUTPUT_WARNINGS,
        // PREFLIGHT_OUTPUT_ERRORS and OUTPUT_TECHNICAL_ERROR in VDPWorkflowTags, which
        // VDPStateHandler publishes on.
        return new Object[] {
                new Object[] {"wfoutput.preflightok", 0},
                new Object[] {"wfoutput.preflightwarnings", 1},
                new Object[] {"wfoutput.preflighterrors", 2},
                new Object[] {"wfoutput.error", 2},
        };
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }
}
