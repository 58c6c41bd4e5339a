package com.dorviza.webcenter.search.model.dataentries;

import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;

/**
 * An entry of a saved search that belongs to one field (a criterion, an instance configuration,
 * a condition). It is written to and read from ValueData, for storage and for the front end.
 */
public abstract class SearchDataEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps a field id read from a search to the id it has now, for the section it stands in.
	 */
	public interface RemapFieldIds {
		public static final RemapFieldIds IDENTITY = (section, fieldId) -> fieldId;

		public String remap(SearchFieldSectionEnum section, String fieldId);
	}

	private final String fieldId;

	protected SearchDataEntry(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public abstract void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin);

	/**
	 * Writes the entry for a search of the given provider. An entry whose form does not depend on
	 * the provider writes the same as without it.
	 */
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, SearchInformationProvider info) {
		toValueData(data, features, origin);
	}

	/**
	 * Reads the entry without remapping field ids. An entry overrides this form or the one with
	 * remapping; each calls the other by default.
	 */
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		fromValueData(data, features, origin, RemapFieldIds.IDENTITY, null);
	}

	/**
	 * Reads the entry, remapping the field ids it names and checking them against the available
	 * fields.
	 */
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin,
			RemapFieldIds remapping, SearchFields availableFields) {
		fromValueData(data, features, origin);
	}
}
