/*
 * Flex layout block whose filtering also updates the FlexColumnParameter, where each column item
 * can point to a block by id. Column references to rejected blocks are removed by deleting their
 * blockid, while the column items themselves stay. The child blocks array is then filtered like
 * any other block.
 */
package com.dorviza.webcenter.dashboard.blocks;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.BlockConfiguration;
import com.dorviza.webcenter.dashboard.ParameterConfiguration;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexLayoutBlock extends LayoutBlock {

    private static final long serialVersionUID = 3397686670162558681L;

    public static final String TYPE = "dashboard/layout/flex/FlexLayout";

    public static final String COLUMNS_PARAMETER = "FlexColumnParameter";
    public static final String COLUMNS = "columns";
    public static final String BLOCK_ID = "blockid";

    public FlexLayoutBlock(String type, String id) {
        super(type, id);
    }

    @Override
    public void filterChildren(Filter filter, Map<String, BlockConfiguration> globalBlockMap) throws JSONException {
        JSONObject config = getConfigurationObject();
        // Reading blocks first adds this layout's children to globalBlockMap, so column ids can
        // resolve to them below.
        List<BlockConfiguration> blocks = readBlocks(config, globalBlockMap);
        Map<String, ParameterConfiguration> parameters = readParameters(config);

        List<BlockConfiguration> allowed;

        // Clean up flex layout parameter
        if (parameters.containsKey(COLUMNS_PARAMETER)) {
            ParameterConfiguration columns = parameters.get(COLUMNS_PARAMETER);
            JSONObject paramConfig = columns.getConfigurationObject();
            JSONObject value = paramConfig.getJSONObject("value");
            JSONArray flexItems = value.getJSONArray(COLUMNS);
            for (int i = 0; i < flexItems.length(); i++) {
                JSONObject flexItem = flexItems.getJSONObject(i);
                if (flexItem.has(BLOCK_ID)) {
                    String blockId = flexItem.getString(BLOCK_ID);
                    // Blank ids and ids absent from the map are left untouched.
                    if (StringUtils.checkForValue(blockId) && globalBlockMap.containsKey(blockId)) {
                        BlockConfiguration block = globalBlockMap.get(blockId);
                        // Only the column's link is cleared here; the block itself is dropped
                        // later by applyFilterToBlocks, which calls the same filter.
                        if (!filter.allow(block)) {
                            flexItem.remove(BLOCK_ID);
                        }
                    }
                }
            }
            columns.setConfigurationObject(paramConfig);
            // Rebuilding from the name-keyed map writes one entry per name, so parameters sharing
            // a name keep only the last.
            config.put("parameters", buildParametersArray(parameters));
        }

        allowed = applyFilterToBlocks(blocks, filter, globalBlockMap);
        // Back to JSON.
        config.put("blocks", buildBlockArray(allowed));
        setConfigurationObject(config);
    }
}
