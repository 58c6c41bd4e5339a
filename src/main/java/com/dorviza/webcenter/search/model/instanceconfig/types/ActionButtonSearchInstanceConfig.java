/*
 * Base of action button configs that keep their settings opaque: fromValueData stores what
 * ValueDataUtils.clone returns for the incoming data, and toValueData copies a fresh clone's plain
 * values and sublists into the target. The subclass shown adds only a generator and a visit
 * method.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;

/**
 * Settings of an action button field; they are written back as they were read.
 */
public abstract class ActionButtonSearchInstanceConfig extends SearchInstanceConfig {

	private static final long serialVersionUID = 1L;

	public ActionButtonSearchInstanceConfig(String fieldId) {
		super(fieldId);
	}

	/** The settings as they were read, written back unchanged. */
	private ValueData settings = new ValueData();

	/**
	 * Keys only in the target stay, and keys also in the stored settings are overwritten; features
	 * and origin are not consulted, so stored and front end data are written alike.
	 */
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
}
