package com.dorviza.webcenter.search.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A main setup and its child setups, keyed by name. The map is returned directly, so callers add
 * children through it.
 */
public class SetupInfoCluster
{
    private final SearchSetupInformation setup;
    private final Map<String,SearchSetupInformation> childSetups = new HashMap<>();

    public SetupInfoCluster(final SearchSetupInformation setup)
    {
        this.setup = setup;
    }

    public SearchSetupInformation getSetup()
    {
        return setup;
    }

    public Map<String, SearchSetupInformation> getChildSetups()
    {
        return childSetups;
    }
}
