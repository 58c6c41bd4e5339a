package com.dorviza.webcenter.dashboard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The visibility scripts of one dashboard and which of them each block depends on. A script is
 * named by the dashboard ID and the ID of the block that holds it, joined as "dashboardId_blockId";
 * a block depends on the scripts of its own and of its ancestor blocks. The dependencies that the
 * embedding block of a sub-dashboard has are kept as the parent dependencies.
 */
public class DashboardVisisibilityScriptDependencies implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> dashboardVisibilityScripts = new LinkedHashMap<>();
	private final Map<String, Set<String>> blockDependencies = new HashMap<>();
	private final Map<String, String> renderfwIdToBlockId = new HashMap<>();
	private Set<String> parentVisibilityScriptDependencies;

	private static String scriptKey(String dashboardId, String blockId) {
		return dashboardId + "_" + blockId;
	}

	/** Stores the JSON of the script that the block holds. */
	public void addDashboardVisibilityScript(String dashboardId, String blockId, String script) {
		dashboardVisibilityScripts.put(scriptKey(dashboardId, blockId), script);
	}

	/** The script JSON by script key. */
	public Map<String, String> getDashboardVisibilityScripts() {
		return dashboardVisibilityScripts;
	}

	public void addVisibiliyScriptDependencyForBlock(String blockId, String dashboardId, String scriptBlockId) {
		blockDependencies.computeIfAbsent(blockId, id -> new HashSet<>()).add(scriptKey(dashboardId, scriptBlockId));
	}

	/** Adds the given script keys to the block's dependencies; null adds nothing. */
	public void addVisibiliyScriptsDependencyForBlock(String blockId, Set<String> scriptKeys) {
		if (scriptKeys != null) {
			blockDependencies.computeIfAbsent(blockId, id -> new HashSet<>()).addAll(scriptKeys);
		}
	}

	/** The script keys the block depends on, or null when it depends on none. */
	public Set<String> getVisibiliyScriptDependencyForBlock(String blockId) {
		return blockDependencies.get(blockId);
	}

	public void addRenderfwIdToBlockIdEntry(String renderfwId, String blockId) {
		renderfwIdToBlockId.put(renderfwId, blockId);
	}

	public String getBlockIdForRenderfwId(String renderfwId) {
		return renderfwIdToBlockId.get(renderfwId);
	}

	public Set<String> getParentVisibilityScriptDependencies() {
		return parentVisibilityScriptDependencies;
	}

	public void setParentVisibilityScriptDependencies(Set<String> parentVisibilityScriptDependencies) {
		this.parentVisibilityScriptDependencies = parentVisibilityScriptDependencies;
	}
}
