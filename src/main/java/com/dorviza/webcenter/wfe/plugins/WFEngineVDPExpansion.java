/*
 * Defines a workflow node that configures a VDP expansion job; the inherited VDP executer runs and
 * waits for the job and calls back here for node-specific values. Those values are the DAM
 * connection, the output folder parameter name, the wait deadline, and the job info (range filter,
 * expansion mode, zip flag). Parameters are split across a general menu and an output menu. For
 * each menu, getParameterKeys, getParameterClasses and getParameterTypes return arrays whose
 * entries line up by position. The range field has no key of its own and is nested under the
 * expand-all checkbox.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.range.RangeParser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.vdp.dto.ExpansionMode;
import com.dorviza.webcenter.vdp.dto.ExpansionParameters;
import com.dorviza.webcenter.vdp.dto.VDPJobType;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPJobInfo;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Workflow node to start a VDP expansion job.
 */
public class WFEngineVDPExpansion extends WFEngineAbstractVDPExecuter {
    /**
     * All menu and parameter keys use this as their prefix, for example "vdpexpansion.range".
     */
    public static final String NODE_TYPE = "vdpexpansion";
    private static final Logger logger = LogMgr.getLogger(WFEngineVDPExpansion.class);

    // menu keys
    private static final String GENERAL = NODE_TYPE + ".tab.general";
    private static final String OUTPUT = NODE_TYPE + ".tab.output";

    // parameter keys
    private static final String MODEPARAMETER = NODE_TYPE + ".mode";
    private static final String RANGEPARAMETER = NODE_TYPE + ".range";
    private static final String COMPRESSIONPARAMETER = NODE_TYPE + ".compression";
    private static final String EXPANDALLPARAMETER = NODE_TYPE + ".expandAll";
    private static final String DAMCONPARAMETER = NODE_TYPE + ".damconnection";
    private static final String OUTPUTPARAMETER = NODE_TYPE + ".outputFolder";

    @Override
    protected String getDamConnectionId(WF_TTaskExecution task) {
        return (String) this.getParameter(task, DAMCONPARAMETER);
    }

    @Override
    protected String getFolderParameterName() {
        return OUTPUTPARAMETER;
    }

    @Override
    protected Timestamp getWaitTime() {
		// The offset comes from a profile option and defaults to 21600 seconds, which is 6 hours.
		// Multiplying by 1000L does the math in long, so large configured values do not overflow
		// int.
		int waitOffsetInSeconds = getProfileDefaultTMBean().loadOptionalLocal("WF_VDP_EXPANSION_WAIT", 21600);
		return new Timestamp(System.currentTimeMillis() + (waitOffsetInSeconds * 1000L));
    }

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_vdp_expansion";
	}

    @Override
    protected VDPJobInfo getSpecificJobInfo(WF_TTaskExecution task) {
        VDPJobInfo info = new VDPJobInfo(VDPJobType.EXPANSION);
        // parseBoolean gives false for null or for any text other than "true" in any case, so an
        // unset checkbox means the range filter is applied.
        boolean expandAll = Boolean.parseBoolean((String) this.getParameter(task, EXPANDALLPARAMETER));
        if (!expandAll) {
            String rangeString = (String) this.getParameter(task, RANGEPARAMETER);
            info.setRangeFilter(RangeParser.parseRanges(rangeString));
        }
        // Mode and compression are set whether or not a range filter was added.
        ExpansionParameters expansionParameters = info.getOrCreateExpansionParameters();
        expansionParameters.setMode(extractExpansionModeFromTask(task));
        expansionParameters.setCompressAsZip(Boolean.parseBoolean((String) this.getParameter(task, COMPRESSIONPARAMETER)));
        return info;
    }

    private ExpansionMode extractExpansionModeFromTask(WF_TTaskExecution task) {
        String modeString = (String) this.getParameter(task, MODEPARAMETER);
        // Only the multiple-PDF option gives one variant per PDF; every other string, including
        // "vdpexpansion.mode.oneMultiPagePdf", gives a multi-variant PDF.
        switch (modeString) {
            case "vdpexpansion.mode.multiplePdf":
                return ExpansionMode.ONE_VARIANT_PER_PDF;
            default:
                return ExpansionMode.MULTI_VARIANT_PDF;
        }
    }

    @Override
    public String getType() {
        return NODE_TYPE;
    }

    @Override
    public String getIcon() {
        return "/workflow/images/VDP_Expansion.png";
    }

    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
        // The DAM connection value is resolved with the "damconnection." prefix; every other
        // parameter goes through the inherited check.
        if (Objects.equals(name, DAMCONPARAMETER)) {
            resolveAndSetParameterValueOnly(nodeParameters, name, value, "damconnection.", logger);
        } else {
            super.checkParameterStringValue(nodeParameters, name, value, logger);
        }
    }

    @Override
    public Map<String, Collection<Element>> getParameterCustomData(Element root) {
        // Folder, range and mode get label-on-top hints, the two checkboxes stay left-aligned, and
        // the DAM connection gets its own custom data.
        Map<String, Collection<Element>> customData = new HashMap<>();

        addSimpleElementToCustomData(customData, root, OUTPUTPARAMETER, "labelOnTop", "1");
        addSimpleElementToCustomData(customData, root, RANGEPARAMETER, "labelOnTop", "1");
        addSimpleElementToCustomData(customData, root, MODEPARAMETER, "labelOnTop", "1");
        addSimpleElementToCustomData(customData, root, EXPANDALLPARAMETER, "keepLeftAligned", "1");
        addSimpleElementToCustomData(customData, root, COMPRESSIONPARAMETER, "keepLeftAligned", "1");
        customData.put(DAMCONPARAMETER, constructDamConnectionCustomData(root));
        return customData;
    }

    @Override
    public String[] getParameterKeys(String menu) {
        switch (menu) {
            case GENERAL:
                // The range parameter is absent here because getParameterClasses nests it under
                // the expand-all checkbox.
                return new String[]{DAMCONPARAMETER, EXPANDALLPARAMETER};
            case OUTPUT:
                return new String[]{MODEPARAMETER, COMPRESSIONPARAMETER, OUTPUTPARAMETER};
            default:
                return new String[0];
        }
    }

    @Override
    public Object[] getParameterClasses(String menu) {
        switch (menu) {
            case GENERAL: {
                // The range wrapper is stored under the "invisible" key of the checkbox's table
                // and paired with true; this pair is the class for the expand-all checkbox.
                Hashtable<String, WFEngineParameterWrapper[]> expandAll = new Hashtable<>();
                WFEngineParameterWrapper range = new WFEngineParameterWrapper(RANGEPARAMETER, "String", "");
                expandAll.put("invisible", new WFEngineParameterWrapper[]{range});
                Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> expandAllCheckBox = new Pair<>(expandAll, true);
                return new Object[]{"", expandAllCheckBox};
            }
            case OUTPUT: {
                // The order of these options decides the mode: the second string is the one
                // extractExpansionModeFromTask maps to one variant per PDF.
                String[] expansionModes = new String[]{"vdpexpansion.mode.oneMultiPagePdf", "vdpexpansion.mode.multiplePdf"};
                // The entries line up with mode, compression (default false) and output folder
                // (default "[root]").
                return new Object[]{expansionModes, false, "[root]"};
            }
            default: { return new Object[0];}
        }
    }

    @Override
    public String[] getParameterTypes(String menu) {
        switch (menu) {
            case GENERAL:
                return new String[]{"DAMConnection", "Boolean"};
            case OUTPUT:
                return new String[]{"Enum", "Boolean", "String"};
            default:
                return new String[0];
        }
    }

    @Override
    public Object[] getWorkflowOutputs() {
		// Preflight errors and the generic error share outgoing link index 2.
		return new Object[]{
				new Object[]{"wfoutput.expansionok", 0},
				new Object[]{"wfoutput.expansionpreflightwarnings", 1},
				new Object[]{"wfoutput.expansionpreflighterrors", 2},
				new Object[]{"wfoutput.error", 2}
		};
    }

    @Override
    public String[] getMenus() {
        return new String[]{GENERAL, OUTPUT};
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }
}
