/*
 * Routes each dashboard block to the BlockHandler registered for its type. The type string is read
 * from the block and looked up in a fixed map, and every other type goes to the default handler.
 */
package com.dorviza.webcenter.dashboard.traversal;

import com.dorviza.webcenter.dashboard.DashboardConstants;
import com.dorviza.webcenter.dashboard.DashboardSearcher;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hands each block to the handler registered for its type, or to the default handler.
 */
public class BlockHandlers {

    private static final BlockHandlers SINGLETON = new BlockHandlers();

    public static BlockHandlers get() {
        return SINGLETON;
    }

    private final Map<String, BlockHandler> handlers = Map.of(PCMContentSheetBlockHandler.BLOCK_TYPE, new PCMContentSheetBlockHandler());
    private final BlockHandler defaultHandler = new DefaultBlockHandler();

    private BlockHandlers() {
    }

    public void handle(JSONObject currentBlock, String blockID, DashboardSearcher searcher) {
        // optString gives an empty string when the block has no type key, so such a block also
        // goes to the default handler.
        String blockType = currentBlock.optString(DashboardConstants.TYPE);
        handlers.getOrDefault(blockType, defaultHandler).process(currentBlock, blockID, searcher);
    }
}
