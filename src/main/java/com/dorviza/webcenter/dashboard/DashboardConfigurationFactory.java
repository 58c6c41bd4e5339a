package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.dashboard.blocks.DashboardBlock;
import com.dorviza.webcenter.dashboard.blocks.FlexLayoutBlock;
import com.dorviza.webcenter.dashboard.blocks.LayoutBlock;
import com.dorviza.webcenter.dashboard.blocks.LegacyMyWorkSectionBlock;
import com.dorviza.webcenter.dashboard.blocks.ListLayoutBlock;
import com.dorviza.webcenter.dashboard.migration.DashboardMigration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds dashboard, block and parameter configurations from their JSON. The "WithMigration" forms
 * first bring the JSON to the current version through DashboardMigration.
 */
public class DashboardConfigurationFactory {

	private static final String LAYOUT_TYPE_PREFIX = "dashboard/layout/";

	private DashboardConfigurationFactory() {
	}

	public static DashboardConfiguration parseDashboard(JSONObject json) throws JSONException {
		return parseDashboardWithoutMigration(DashboardMigration.migrateDashboardJSON(json));
	}

	/**
	 * "version", "blocks" and "rootBlockId" become fields; every other key, "itemDisplayContext"
	 * and "settings" among them, is kept in the extra properties. The display context is the
	 * "itemDisplayContext" object, or an empty object when there is none.
	 */
	public static DashboardConfiguration parseDashboardWithoutMigration(JSONObject json) throws JSONException {
		DashboardConfiguration dashboard = new DashboardConfiguration();
		JSONObject extraProperties = new JSONObject();
		for (String key : json.keySet()) {
			switch (key) {
			case DashboardConstants.VERSION:
				dashboard.setVersion(json.getInt(key));
				break;
			case DashboardConstants.BLOCKS:
				dashboard.setBlocksJSON(json.getJSONObject(key));
				break;
			case DashboardConstants.ROOTBLOCKID:
				dashboard.setRootBlockId(json.getString(key));
				break;
			default:
				extraProperties.put(key, json.get(key));
			}
		}
		dashboard.setExtraProperties(extraProperties);
		JSONObject displayContext = json.optJSONObject(DashboardConstants.ITEMDISPLAYCONTEXT);
		dashboard.setDisplayContext(displayContext != null ? displayContext : new JSONObject());
		return dashboard;
	}

	public static BlockConfiguration parseBlock(JSONObject json) throws JSONException {
		return parseBlockWithoutMigration(DashboardMigration.migrateDashboardJSON(json));
	}

	/**
	 * The block class follows the "type"; "config" and "version" become fields and every other key
	 * but "id" and "type" is kept in the extra properties.
	 */
	public static BlockConfiguration parseBlockWithoutMigration(JSONObject json) throws JSONException {
		String type = json.getString(DashboardConstants.TYPE);
		String id = json.optString(DashboardConstants.ID, null);
		BlockConfiguration block;
		switch (type) {
		case DashboardBlock.TYPE:
			block = new DashboardBlock(type, id);
			break;
		case FlexLayoutBlock.TYPE:
			block = new FlexLayoutBlock(type, id);
			break;
		case ListLayoutBlock.TYPE:
			block = new ListLayoutBlock(type, id);
			break;
		case LegacyMyWorkSectionBlock.TYPE:
			block = new LegacyMyWorkSectionBlock(type, id);
			break;
		default:
			block = type.startsWith(LAYOUT_TYPE_PREFIX) ? new LayoutBlock(type, id) : new BlockConfiguration(type, id);
		}
		JSONObject extraProperties = new JSONObject();
		for (String key : json.keySet()) {
			switch (key) {
			case DashboardConstants.ID:
			case DashboardConstants.TYPE:
				break;
			case DashboardConstants.CONFIG:
				block.setConfigurationObject(json.getJSONObject(key));
				break;
			case DashboardConstants.VERSION:
				block.setVersion(json.getInt(key));
				break;
			default:
				extraProperties.put(key, json.get(key));
			}
		}
		if (extraProperties.length() > 0) {
			block.setExtraProperties(extraProperties);
		}
		return block;
	}

	public static ParameterConfiguration parseParameter(JSONObject json) throws JSONException {
		ParameterConfiguration parameter = new ParameterConfiguration(json.getString(DashboardConstants.TYPE),
				json.optString(DashboardConstants.NAME, null));
		JSONObject config = json.optJSONObject(DashboardConstants.CONFIG);
		if (config != null) {
			parameter.setConfigurationObject(config);
		}
		return parameter;
	}
}
