/*
 * Keeps a field instance's settings as one ValueData, replaced whole by fromValueData and merged
 * into a target by toValueData, both via ValueDataUtils.clone. getValue returns the current
 * object, so edits through it reach the next toValueData, but a reference taken before
 * fromValueData no longer does.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;

/**
 * Settings of a field instance that are kept as they are sent, key by key, such as "opt_mode".
 */
public class BasicSearchInstanceConfig extends SearchInstanceConfig {

	private static final long serialVersionUID = 1L;

	private ValueData value = new ValueData();

	public BasicSearchInstanceConfig(String fieldId) {
		super(fieldId);
	}

	/** The settings, live. */
	public ValueData getValue() {
		return value;
	}

	/**
	 * Example: settings opt_mode=a written into data holding opt_mode=b and x=c leave opt_mode=a
	 * and x=c; keys absent from the settings are never removed.
	 */
	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		ValueData copy = ValueDataUtils.clone(value);
		for (String key : copy.getValueKeys()) {
			data.setValue(key, copy.getValue(key));
		}
		for (String key : copy.getSubListKeys()) {
			data.setSubList(key, copy.getSubList(key));
		}
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		value = ValueDataUtils.clone(data);
	}

	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = BasicSearchInstanceConfig::new;

	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		return visitor.visitBasicSearchInstanceConfig(this, data);
	}
}
