package com.dorviza.webcenter.search.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A node in a tree of setups. Children are keyed by name, and the map is returned directly, so
 * callers add children through it.
 */
public class SetupInfoCluster
{
    private final SearchSetupInformation setup;
    private final Map<String,SetupInfoCluster> childSetups = new HashMap<>();

    public SetupInfoCluster(final SearchSetupInformation setup)
    {
        this.setup = setup;
    }

    public SearchSetupInformation getSetup()
    {
        return setup;
    }

    public Map<String, SetupInfoCluster> getChildSetups()
    {
        return childSetups;
    }
}
