/*
 * Collects a node's output tokens by output name, keeping every token added under a name in
 * insertion order so the first can be read back directly.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WFExecutionOutput implements IExecutionOutput {

    private final Map<String, List<WFEngineTokenData>> outputData = new HashMap<>();

    /**
     * The list is created on the first add for a name; adding twice under one name keeps both
     * tokens.
     */
    public void addOutputData(String name, WFEngineTokenData data) {
        outputData.computeIfAbsent(name, o -> new ArrayList<>()).add(data);
    }

    /**
     * Returns null when the name was never added or when its list fails
     * CollectionUtils.checkForValue.
     */
    public WFEngineTokenData getFirstOutputData(String name) {
        List<WFEngineTokenData> tokenData = outputData.get(name);

        if (CollectionUtils.checkForValue(tokenData))
            return tokenData.get(0);

        return null;
    }

    /**
     * Returns the internal map itself, so callers see and can change the stored lists.
     */
    public Map<String, List<WFEngineTokenData>> getOutputData() {
        return outputData;
    }

}
