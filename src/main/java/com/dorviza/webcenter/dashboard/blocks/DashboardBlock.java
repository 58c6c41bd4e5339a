/*
 * Dashboard root block whose filtering covers both its own blocks array and a separate layout
 * block stored under the layout key.
 */
package com.dorviza.webcenter.dashboard.blocks;

import com.dorviza.webcenter.dashboard.BlockConfiguration;
import com.dorviza.webcenter.dashboard.DashboardConfigurationFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardBlock extends BlockConfiguration {

    private static final long serialVersionUID = -3903599794736044507L;

    public static final String TYPE = "dashboard/Dashboard";

    public DashboardBlock(String type, String id) {
        super(type, id);
    }

    /**
     * Direct children are read first so they are in globalBlockMap before the layout is filtered,
     * letting id references inside the layout resolve to them.
     */
    @Override
    public void filterChildren(Filter filter, Map<String, BlockConfiguration> globalBlockMap) throws JSONException {
        JSONObject config = getConfigurationObject();
        List<BlockConfiguration> blocks = readBlocks(config, globalBlockMap);
        List<BlockConfiguration> allowed = applyFilterToBlocks(blocks, filter, globalBlockMap);
        // Back to JSON.
        config.put("blocks", buildBlockArray(allowed));

        /* Filter the layout */
        if (config.has("layout")) {
            JSONObject layoutConfig = config.getJSONObject("layout");
            BlockConfiguration layout = DashboardConfigurationFactory.parseBlockWithoutMigration(layoutConfig);
            // The layout is parsed without migration, then registered in the map before its own
            // children are filtered.
            globalBlockMap.put(layout.getId(), layout);
            layout.filterChildren(filter, globalBlockMap);
            // The filtered layout replaces the original JSON before the whole config is stored
            // back.
            config.put("layout", layout.getJSONConfiguration());
        }
        setConfigurationObject(config);
    }
}
