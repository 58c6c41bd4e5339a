package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.dashboard.traversal.BlockHandlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a dashboard's configuration as JSON text and parses it again on every read. Objects
 * returned by the getters are fresh copies, so changes to them stay unsaved until passed back
 * through a setter.
 */
public class DashboardConfiguration implements Serializable {

	private static final long serialVersionUID = 1787099602701440016L;
	private String blocks;
	private String displayContext;
	private String rootBlockId;
	private Integer version;
	private String extraProperties;

	public String getBlocks() {
		return blocks;
	}

	public void setBlocks(String blocks) {
		this.blocks = blocks;
	}

	public void setDisplayContext(JSONObject displayContext) {
		this.displayContext = displayContext.toString();
	}

	public void setDisplayContext(String displayContext) {
		this.displayContext = displayContext;
	}

	/**
	 * Each call parses again, so edits to the returned object are not kept.
	 */
	public JSONObject getDisplayContext() {
		return new JSONObject(displayContext);
	}

	public String getRootBlockId() {
		return rootBlockId;
	}

	public void setRootBlockId(String rootBlockId) {
		this.rootBlockId = rootBlockId;
	}

	public JSONObject getBlocksJSON() throws JSONException {
		return new JSONObject(blocks);
	}

	public void setBlocksJSON(JSONObject blocks) {
		if (blocks != null) {
			this.blocks = blocks.toString();
		} else {
			// A null argument stores an empty string, which getJSONConfiguration skips but
			// getBlocksJSON cannot parse.
			this.blocks = "";
		}

	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getExtraProperties() {
		return extraProperties;
	}

	/**
	 * @return JSONObject parsed from {@link #getExtraProperties()}
	 */
	public JSONObject parseExtraProperties() {
		// With no extra properties stored, an empty object is returned, so callers such as
		// getSettings need no null check.
		if (extraProperties != null) {
			return new JSONObject(extraProperties);
		} else {
			return new JSONObject();
		}
	}

	public void setExtraProperties(JSONObject properties) {
		this.extraProperties = properties.toString();
	}

	public JSONObject getSettings() {
		JSONObject settings = parseExtraProperties().optJSONObject("settings");
		if (settings == null) {
			settings = new JSONObject();
		}
		return settings;
	}

	/**
	 * Reads, changes and writes back all extra properties, so keys other than "settings" are kept.
	 */
	public void setSettings(JSONObject settings) {
		JSONObject parsedProperties = parseExtraProperties();
		parsedProperties.put("settings", settings);
		setExtraProperties(parsedProperties);
	}

	public JSONObject getJSONConfiguration() throws JSONException {
		JSONObject config = new JSONObject();
		if (version != null) {
			config.put("version", version);
		}
		if (blocks != null && blocks.length() > 0) {
			config.put("blocks", getBlocksJSON());
		}
		if (rootBlockId != null) {
			config.put("rootBlockId", rootBlockId);
		}

		// Extra property keys are copied last, so a key named "version", "blocks" or "rootBlockId"
		// overrides the value set above.
		if (extraProperties != null) {
			JSONObject props = new JSONObject(extraProperties);
			String[] propertyKeys = props.keySet().toArray(new String[0]);
			for (String key : propertyKeys) {
				config.put(key, props.get(key));
			}
		}
		return config;
	}

	/**
	 * Filter dashboard blocks.
	 * 
	 * 
	 * @param filter
	 *            decides if block is allowed
	 * @throws JSONException
	 */
	public void filterBlocks(DashboardConfiguration.Filter filter) throws JSONException {
		JSONObject blocks = getBlocksJSON();

		// getNames returns null for an object with no keys, hence the check below.
		String[] blockIds = JSONObject.getNames(blocks);
		if (blockIds != null) {
			// getNames returns a separate array, so removing entries from the blocks object during
			// this loop is allowed.
			for (String blockId : blockIds) {
				JSONObject block = blocks.getJSONObject(blockId);

				if (!filter.allowed(block)) {
					removeBlock(blockId, blocks);
				}
			}
		}

		// Filtering works on a parsed copy, so the result only takes effect once it is written
		// back here.
		setBlocksJSON(blocks);
	}

	public interface Filter {
		boolean allowed(JSONObject block);
	}

	public void mapBlocksInplace(Function<JSONObject,JSONObject> adaptBlock) throws JSONException {
		JSONObject blocks = getBlocksJSON();
		for (String blockId : blocks.keySet().toArray(new String[0])) {
			JSONObject block = blocks.getJSONObject(blockId);
			blocks.put(blockId, adaptBlock.apply(block));
		}

		setBlocksJSON(blocks);
	}

	/**
	 * GetBlocks as map.
	 * 
	 * @return map from block id to block JSON
	 * @throws JSONException
	 */
	public Map<String, JSONObject> getBlocksMap() throws JSONException {
		Map<String, JSONObject> blocksMap = new HashMap<>();
		JSONObject blocks = getBlocksJSON();
		String[] blockIds = JSONObject.getNames(blocks);
		if (blockIds != null) {
			for (String blockId : blockIds) {
				JSONObject block = blocks.getJSONObject(blockId);
				blocksMap.put(blockId, block);
			}
		}

		return blocksMap;
	}

	/**
	 * The block is removed before its parent is looked up, so the scan never visits the removed
	 * block itself.
	 */
	private void removeBlock(String blockId, JSONObject blocks) {
		blocks.remove(blockId);
		JSONObject parentBlock = getParentBlock(blockId, blocks);
		removeChildBlockIdFromBlock(blockId, parentBlock);
	}

	/**
	 * A dashboard might specify multiple levels of nested blocks but every
	 * block's id is only stored at childBlockIds of its parent. This method
	 * goes through all blocks to find the parent of the given block.
	 * 
	 * @param blockId
	 *            - child
	 * @param blocks
	 *            - holds all blocks
	 * @return parent block if it exists or empty JSONObject is the parent is not
	 *         found.
	 */
	private JSONObject getParentBlock(String blockId, JSONObject blocks) {
		for (String currentBlockId : blocks.keySet()) {

			JSONObject block = blocks.getJSONObject(currentBlockId);
			if (block.has(DashboardConstants.CHILDBLOCKIDS)) {
				JSONArray childBlockIds = block.getJSONArray(DashboardConstants.CHILDBLOCKIDS);
				for (int i = 0; i < childBlockIds.length(); i++) {
					String childBlockId = childBlockIds.getString(i);
					if (blockId.equals(childBlockId)) {
						return block;
					}
				}
			}
		}
		// Checks the root block explicitly when no scanned block lists the id as a child. This
		// is skipped when rootBlockId names no present block or the root has no child list.
		JSONObject rootBlock = blocks.optJSONObject(getRootBlockId());
		JSONArray childBlockIds = rootBlock != null ? rootBlock.optJSONArray(DashboardConstants.CHILDBLOCKIDS) : null;
		for (int i = 0; childBlockIds != null && i < childBlockIds.length(); i++) {
			String childBlockId = childBlockIds.getString(i);
			if (blockId.equals(childBlockId)) {
				return rootBlock;
			}
		}
		// An empty object has no child list, so removeChildBlockIdFromBlock then leaves everything
		// unchanged.
		return new JSONObject();
	}

	private void removeChildBlockIdFromBlock(String blockId, JSONObject block) {

		if (block.has(DashboardConstants.CHILDBLOCKIDS)) {
			JSONArray childBlockIds = block.getJSONArray(DashboardConstants.CHILDBLOCKIDS);
			for (int i = 0; i < childBlockIds.length(); i++) {
				String existingId = childBlockIds.getString(i);
				if (blockId.equals(existingId)) {
					childBlockIds.remove(i);
				}
			}
		}
	}

	/**
	 * Returns all parameters of type specified in parameter "type".
	 * 
	 * @param type
	 * @return List of JSONObjects
	 * @throws JSONException
	 */
	public List<JSONObject> getAllParametersOfTypeJSON(String type) throws JSONException {
		List<JSONObject> parameterList = new ArrayList<>();

		JSONObject blocks = getBlocksJSON();

		// iterate through all blocks
		String[] JSONObjectKeys = blocks.keySet().toArray(new String[0]);

		for (String currentBlockId : JSONObjectKeys) {
			JSONObject currentBlock = blocks.getJSONObject(currentBlockId);
			JSONObject typeObject = currentBlock.optJSONObject(type);

			if (typeObject != null) {
				parameterList.add(typeObject);
			}
		}
		return parameterList;
	}

	/**
	 * Returns all display context elements in a map assigning them to their type as
	 * map key. Display context is represented as JSONObject and saved inside the
	 * dashboard.
	 * 
	 * @return Map <key, JSONObject>
	 */
	public Map<String, JSONObject> getDisplayContextMap() {
		// Keys are the "type" values inside each element, not "task", "document" or "project". If
		// two elements share a type, the later one wins, in the order task, document, project. An
		// element without "type" makes getString throw.
		Map<String, JSONObject> displayContextMap = new HashMap<>();

		JSONObject displayContext = getDisplayContext();

		JSONObject taskJSON = displayContext.optJSONObject("task");
		if (taskJSON != null) {
			displayContextMap.put(taskJSON.getString(DashboardConstants.TYPE), taskJSON);
		}

		JSONObject documentJSON = displayContext.optJSONObject(DashboardConstants.DOCUMENT);
		if (documentJSON != null) {
			displayContextMap.put(documentJSON.getString(DashboardConstants.TYPE), documentJSON);
		}

		JSONObject projectJSON = displayContext.optJSONObject(DashboardConstants.PROJECT);
		if (projectJSON != null) {
			displayContextMap.put(projectJSON.getString(DashboardConstants.TYPE), projectJSON);
		}

		return displayContextMap;
	}

	public List<JSONObject> getBlocksOfType(String type) {
		List<JSONObject> blocksOfType = new ArrayList<>();
		if (type != null) {
			JSONObject blocks = getBlocksJSON();
			for (String key : blocks.keySet()) {
				JSONObject block = blocks.getJSONObject(key);
				// getString throws if a block has no "type" entry.
				if (block != null && type.equals(block.getString("type"))) {
					blocksOfType.add(block);
				}
			}
		}
		return blocksOfType;
	}

	/**
	 * Checks, whether the dashboard root block is not listLayout.
	 * 
	 * @return true in case the root block is not listlayout
	 */
	public boolean isScrollableColumnsDashboard() {

		// Returns false when there is no root block id or the root block is absent.
		if (rootBlockId != null) {
			JSONObject blocks = getBlocksJSON();
			JSONObject block = blocks.optJSONObject(rootBlockId);
			if (block != null && !DashboardConstants.LISTLAYOUT_TYPE.equals(block.getString("type"))) {
				return true;
			}
		}

		return false;
	}

	public static DashboardExternalDependencies getExternalDependenciesMap(JSONObject dashboardConfig)
	{
		DashboardExternalDependencies externalDependencies = new DashboardExternalDependencies();
		searchDashboardConfig(dashboardConfig, externalDependencies);
		return externalDependencies;
	}
	
	/**
	 * Searches the main dashboard section and its blocks for external dependencies
	 * and reports them to the given handler.
	 * 
	 * @param dashboardConfig JSONObject representing the dashboard configuration.
	 * @param handler receives every dependency found.
	 */
	public static void searchDashboardConfig(JSONObject dashboardConfig, IDashboardSearchHandler handler) {
		// Blocks are searched before settings, so the handler receives block findings first.
		DashboardSearcher dashboardSearcher = new DashboardSearcher(handler);
		
		getExternalBlockDependencies(dashboardConfig, dashboardSearcher);
		getExternalDashboardDependencies(dashboardConfig, dashboardSearcher);
	}

	/**
	 * Searches for external dependencies in the blocks of the dashboard JSON config.
	 * 
	 * @param dashboardConfig The JSON configuration of the dashboard.
	 * @param dashboardSearcher The searcher reporting the findings.
	 */
	private static void getExternalBlockDependencies(JSONObject dashboardConfig, DashboardSearcher dashboardSearcher) {
		JSONObject blocks = dashboardConfig.optJSONObject(DashboardConstants.CONFIG_BLOCKS);
		if (blocks != null) {
			for (String blockID : blocks.keySet().toArray(new String[0])) {
				JSONObject currentBlock = blocks.getJSONObject(blockID);
				// A block with a type-specific handler skips the generic searches of the default one.
				BlockHandlers.get().handle(currentBlock, blockID, dashboardSearcher);
			}
		}
	}

	/**
	 * Searches for external dependencies within the dashboard's settings section.
	 * 
	 * @param dashboardConfig The JSON configuration of the dashboard.
	 * @param dashboardSearcher The searcher reporting the findings.
	 */
	private static void getExternalDashboardDependencies(JSONObject dashboardConfig, DashboardSearcher dashboardSearcher) {
		JSONObject settings = dashboardConfig.optJSONObject("settings");
		if(settings != null) {
			dashboardSearcher.searchInSettings(settings);
		}
	}

	/**
	 * Wrapper class containing information about sub-dashboard.
	 */
	public static class SubDashboard {
		String dashboardId;
		String parentBlockId;

		private SubDashboard(String dashboardId, String parentBlockId) {
			this.dashboardId = dashboardId;
			this.parentBlockId = parentBlockId;
		}
	}

	/**
	 * Given a dashboard configuration extract all sub-dashboards. This list
	 * contains also duplicates.
	 *
	 * @return list of all sub-dashboards with duplicates
	 */
	public static List<SubDashboard> getSubDashboardsForValidation(DashboardConfiguration dashboardConfiguration) {
		JSONObject blocks = dashboardConfiguration.getBlocksJSON();
		List<SubDashboard> dashboards = new ArrayList<SubDashboard>();
		if (blocks != null) {

			// Sort block ids to guarantee deterministic order.
			String[] blockIDs = blocks.keySet().toArray(new String[0]);
			// Keys come in hash order, so sorting keeps the result list stable between
			// calls.
			Arrays.sort(blockIDs);

			for (String blockID : blockIDs) {
				JSONObject currentBlock = blocks.getJSONObject(blockID);

				String blockType = currentBlock.getString(DashboardConstants.TYPE);
				String openIn = currentBlock.optString("openIn");

				// A missing "openIn" counts as "" and is accepted. Details blocks are never
				// treated as sub-dashboards, even when they carry a dashboard id.
				if (currentBlock.has(DashboardConstants.DASHBOARD)
						&& !"dashboard/blocks/DetailsBlock".equals(blockType)
						&& ("".equals(openIn) || "popup".equals(openIn) || "tablayout".equals(openIn))) {
					String subDashboardId = currentBlock.optString(DashboardConstants.DASHBOARD);

					boolean validDashboardId = DashboardValidationInformationLoaderUtil
							.isCorrectDashboardId(subDashboardId);

					// Ids rejected by isCorrectDashboardId are dropped. Duplicates of accepted ids
					// are kept.
					if (validDashboardId) {
						dashboards.add(new SubDashboard(subDashboardId, blockID));
					}
				}
			}
		}

		return dashboards;
	}
}
