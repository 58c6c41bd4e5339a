/*
 * Builds RFDataValue records describing dashboard validation data: sub-dashboard links,
 * required-column groups, single fields and named user scripts. All methods are static and share
 * no state. The private addFieldDetails writes the field id, a translated label and, for
 * single-checkbox fields, a required-check mode. It also reports whether the field exists in the
 * search fields. createRFDataForField turns a missing field into an empty Optional, while
 * createRFDataForNamedUserScript ignores that report.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLabelItems;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.BlockSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.util.ArrayList;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class to create {@link RFDataValue} representations of dashboard validation data
 */
public class DashboardValidationRFDataValueFactory {

	/**
	 * Links a field to a sub-dashboard of its parent dashboard. The dependency set becomes a list
	 * in the set's iteration order, and a null set throws a NullPointerException at stream().
	 */
	public static RFDataValue createRFDataForSubDashboard(
			String fieldId,
			String parentDashboardId,
			Set<String> dependencies,
			String subDashboardId) {
		final RFDataValue dashboardRFData = new RFDataValue();
		dashboardRFData.setValue("fieldId", fieldId);
		dashboardRFData.setValue("dashboardId", parentDashboardId);
		dashboardRFData.setValue("subDashboardId", subDashboardId);
		dashboardRFData.setValue("dashboardVisibilityScriptDependencies",
				dependencies.stream().map(scriptId -> scriptId.toString()).collect(Collectors.toList()));
		return dashboardRFData;
	}

	/**
	 * The set of column records is copied into a new ArrayList, so later changes to the set do not
	 * reach this record.
	 */
	public static RFDataValue createRFDataRequiredColumns(
			String fieldId,
			String parentDashboardId,
			Set<String> scriptDependenciesFromConfig,
			Set<RFDataValue> requiredColumnOccurrence) {
		final RFDataValue fieldRFData = new RFDataValue();
		fieldRFData.setValue("fieldId", fieldId);
		fieldRFData.setSubList("requiredColumns", new ArrayList<>(requiredColumnOccurrence));
		fieldRFData.setValue("dashboardVisibilityScriptDependencies", scriptDependenciesFromConfig.stream().map(scriptId -> scriptId.toString()).collect(Collectors.toList()));
		fieldRFData.setValue("dashboardId", parentDashboardId);
		return fieldRFData;
	}

	// NOTE: maybe we want more fields than those that can be retrieved from search fields!
	private static boolean addFieldDetails(RFDataValue rfDataValue, String fieldId, SearchFields searchFields, SearchLabelItems searchLabelItems,
			SearchInstanceConfig instanceConfig) {
		rfDataValue.setValue("fieldId", fieldId);
		// The label comes from the label item with this id, decoded from its string, before the
		// search field's own label. If neither exists it is an empty array, so a label is always
		// set.
		SearchLabelItem searchLabel = searchLabelItems.getLabelItemsById().get(fieldId);
		// A null field id skips the lookup, which makes the method return false.
		SearchField searchField = (fieldId != null) ? searchFields.findFieldInformationByFieldId(fieldId) : null;
		LabelEntry[] labelEntries;
		if (searchLabel != null)
			labelEntries = LabelEntryEncodingUtil.convertStringToLabelEntries(searchLabel.getLabel());
		else if (searchField != null)
			labelEntries = searchField.getLabel();
		else
			labelEntries = new LabelEntry[0];
		// important: if this field is shown as a single checkbox, mark it as "yesnocheckbox" in the RFData so that its required check can be treated in a special way
		if( searchField!=null && "1".equals(searchField.getCustomProperty("singleCheckboxOptionAvailable")) ) {
			// The cast throws a ClassCastException unless instanceConfig is null or a
			// BasicSearchInstanceConfig; a null config just skips the mode.
			BasicSearchInstanceConfig basicConfig = (BasicSearchInstanceConfig) instanceConfig;
			// The mode is written only when the custom property is "1" and the config shows the
			// field as singleCheckboxVal.
			if( basicConfig!=null && "singleCheckboxVal".equals(basicConfig.getValue().getValue("showAsSelectionCtrl")) ) {
				rfDataValue.setValue("requiredCheckMode", "yesnocheckbox");
			}
		}
		rfDataValue.setFunctionValue("label", new FunctionValueTranslated(labelEntries));
		return searchField != null;
	}

	public static Optional<RFDataValue> createRFDataForField(String fieldId, SearchFields searchFields, SearchLabelItems searchLabelItems, SearchInstanceConfig instanceConfig) {
		final RFDataValue rfDataValue = new RFDataValue();
		if (addFieldDetails(rfDataValue, fieldId, searchFields, searchLabelItems, instanceConfig))
			return Optional.of(rfDataValue);
		else
			return Optional.empty();
	}

	public static RFDataValue createRFDataForNamedUserScript(BlockSearchInstanceConfig.NamedUserScript namedUserScript, String fieldId, String parentDashboardId, Set<String> scriptDependenciesFromConfig,
			SearchFields searchFields, SearchLabelItems searchLabelItems, SearchInstanceConfig instanceConfig) {
		RFDataValue rfDataValue = namedUserScript.toRFDataValue();
		// The result is ignored, so a script record is returned even for a field the search fields
		// do not know.
		addFieldDetails(rfDataValue, fieldId, searchFields, searchLabelItems, instanceConfig);
		rfDataValue.setValue("dashboardVisibilityScriptDependencies",
				scriptDependenciesFromConfig.stream().map(scriptId -> scriptId.toString()).collect(Collectors.toList()));
		rfDataValue.setValue("dashboardId", parentDashboardId);
		return rfDataValue;
	}
}
