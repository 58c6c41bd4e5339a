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
public class TableActionsSearchInstanceConfig extends SearchInstanceConfig {

	private static final long serialVersionUID = 1L;

	public TableActionsSearchInstanceConfig(String fieldId) {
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

	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = TableActionsSearchInstanceConfig::new;

	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		return visitor.visitTableActionsSearchInstanceConfig(this, data);
	}
}
