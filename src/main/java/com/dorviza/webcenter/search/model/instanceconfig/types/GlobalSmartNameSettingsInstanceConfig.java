/*
 * Keeps one setting, how a search handles a smart name with no value, and stores it as the enum
 * constant's name under "handleemptysmartnames". SHOWERROR is both the initial value and the
 * fallback passed when reading, and visit dispatches to
 * visitGlobalSmartNameSettingsInstanceConfig.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * How a search treats a smart name that resolves to no value: show an error, or leave the
 * criterion out.
 */
public class GlobalSmartNameSettingsInstanceConfig extends SearchInstanceConfig {

	private static final long serialVersionUID = 1L;

	public enum HandleEmptySmartNames { SHOWERROR, IGNORECRITERION }

	/**
	 * No setter is shown, so the value changes only through fromValueData.
	 */
	private HandleEmptySmartNames handleEmptySmartnames = HandleEmptySmartNames.SHOWERROR;

	public GlobalSmartNameSettingsInstanceConfig(String fieldId) {
		super(fieldId);
	}

	public HandleEmptySmartNames getHandleEmptySmartnames() {
		return handleEmptySmartnames;
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		data.setValue("handleemptysmartnames", handleEmptySmartnames.name());
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		// valueOf is case-sensitive and throws IllegalArgumentException for any text that is not
		// exactly SHOWERROR or IGNORECRITERION, for example "showerror".
		handleEmptySmartnames = HandleEmptySmartNames.valueOf(data.getValue("handleemptysmartnames", HandleEmptySmartNames.SHOWERROR.name()));
	}

	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = GlobalSmartNameSettingsInstanceConfig::new;

	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		return visitor.visitGlobalSmartNameSettingsInstanceConfig(this, data);
	}
}
