/*
 * Keeps a field's list of named user scripts and hands both conversions to static NamedUserScript
 * helpers. One helper writes the list into the given ValueData, and the other reads a new list
 * back out of it. visit dispatches to visitNamedUserScriptSearchInstanceConfig.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.model.NamedUserScript;

import java.util.ArrayList;
import java.util.List;

/**
 * The named user scripts of a field (for example its column visibility script), kept in the
 * "scripts" sub-list.
 */
public class NamedUserScriptSearchInstanceConfig extends SearchInstanceConfig {

	private static final long serialVersionUID = 1L;

	private List<NamedUserScript> scripts = new ArrayList<>();

	public NamedUserScriptSearchInstanceConfig(String fieldId) {
		super(fieldId);
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		NamedUserScript.toValueData(data, scripts);
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		// The field is reassigned to the list the helper returns, so a list fetched earlier
		// through getScripts no longer belongs to this config after a read.
		scripts = NamedUserScript.scriptsFromValueData(data);
	}

	/**
	 * Returns the held list itself, so changes made to it show up in the next toValueData.
	 */
	public List<NamedUserScript> getScripts() {
		return scripts;
	}

	/**
	 * Factory registered under the NAMED_USER_SCRIPT_CONFIG constant in SearchInstanceConfigDataTypeEnum.
	 */
	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = NamedUserScriptSearchInstanceConfig::new;

	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		return visitor.visitNamedUserScriptSearchInstanceConfig(this, data);
	}
}
