package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The settings of a field instance that takes several kinds of configuration (a role column has
 * user, named user script and role settings): each kind reads and writes its own keys of the same
 * value data.
 */
public class CompositeSearchInstanceConfig extends SearchInstanceConfig {

	private static final long serialVersionUID = 1L;

	private final List<SearchInstanceConfig> parts;

	public CompositeSearchInstanceConfig(String fieldId, List<SearchInstanceConfigDataTypeEnum> types) {
		super(fieldId);
		parts = types.stream().map(type -> type.makeInstanceConfig(fieldId)).collect(Collectors.toList());
	}

	/** One configuration per kind, in the order the kinds were given. */
	public List<SearchInstanceConfig> getParts() {
		return parts;
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		parts.forEach(part -> part.toValueData(data, features, origin));
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, SearchInformationProvider info) {
		parts.forEach(part -> part.toValueData(data, features, origin, info));
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin,
			RemapFieldIds remapping, SearchFields availableFields) {
		parts.forEach(part -> part.fromValueData(data, features, origin, remapping, availableFields));
	}

	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		return visitor.visitCompositeSearchInstanceConfig(this, data);
	}
}
