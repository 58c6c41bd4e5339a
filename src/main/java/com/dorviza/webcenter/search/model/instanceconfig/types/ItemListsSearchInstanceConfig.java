package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;

/**
 * Settings of a field instance that the search keeps but does not read itself; they are
 * written back as they were read.
 */
public class ItemListsSearchInstanceConfig extends SearchInstanceConfig {

	private static final long serialVersionUID = 1L;

	public ItemListsSearchInstanceConfig(String fieldId) {
		super(fieldId);
	}

	/** The settings as they were read, written back unchanged. */
	private ValueData settings = new ValueData();

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		ValueData copy = ValueDataUtils.clone(settings);
		for (String key : copy.getValueKeys()) {
			data.setValue(key, copy.getValue(key));
		}
		for (String key : copy.getSubListKeys()) {
			data.setSubList(key, copy.getSubList(key));
		}
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		settings = ValueDataUtils.clone(data);
	}

	/** The ID of the child search setup the item list shows, or null. */
	public String getSetupid() {
		return settings.getValue("setupid", null);
	}

	/** How the item list is displayed, e.g. "dashboard". */
	public String getDisplayModus() {
		return settings.getValue("displayModus", null);
	}

	/** The dashboard used as the item list's result layout in "dashboard" display mode. */
	public String getDashboardLayoutDashboard() {
		return settings.getValue("dashboardLayoutDashboard", null);
	}

	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = ItemListsSearchInstanceConfig::new;

	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		return visitor.visitItemListsSearchInstanceConfig(this, data);
	}
}
