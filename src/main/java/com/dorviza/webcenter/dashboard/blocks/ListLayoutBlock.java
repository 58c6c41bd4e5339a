/*
 * List layout block whose items array refers to blocks by id; filtering drops items whose block is
 * unknown or rejected and recurses into the kept ones.
 */
package com.dorviza.webcenter.dashboard.blocks;

import com.dorviza.webcenter.dashboard.BlockConfiguration;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLayoutBlock extends LayoutBlock {
    private static final long serialVersionUID = -6357907753847708846L;

    public static final String TYPE = "dashboard/layout/ListLayout";

    public static final String CONFIG_ITEMS = "items";

    public static final String ITEM_ID = "id";

    public ListLayoutBlock(String type, String id) {
        super(type, id);
    }

    @Override
    public void filterChildren(Filter filter, Map<String, BlockConfiguration> globalBlockMap) throws JSONException {

        JSONObject config = getConfigurationObject();

        // Registers the children before items are resolved, so ids in items can refer to blocks in
        // this layout's own array.
        List<BlockConfiguration> blocks = readBlocks(config, globalBlockMap);

        if (config.has(CONFIG_ITEMS)) {
            JSONArray items = config.getJSONArray(CONFIG_ITEMS);
            JSONArray filteredItems = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                String blockID = items.getJSONObject(i).getString(ITEM_ID);
                BlockConfiguration block = globalBlockMap.get(blockID);
                // An item whose id has no entry in globalBlockMap is dropped as well, not only a
                // rejected one.
                if ((block != null) && filter.allow(block)) {
                    filteredItems.put(items.getJSONObject(i));
                    block.filterChildren(filter, globalBlockMap);
                }
            }
            config.put(CONFIG_ITEMS, filteredItems);

            // Children are only filtered and rewritten when an items array exists; otherwise the
            // blocks array is stored back unchanged.
            List<BlockConfiguration> allowed = applyFilterToBlocks(blocks, filter, globalBlockMap);

            // Back to JSON.
            config.put("blocks", buildBlockArray(allowed));
        }

        setConfigurationObject(config);
    }
}
