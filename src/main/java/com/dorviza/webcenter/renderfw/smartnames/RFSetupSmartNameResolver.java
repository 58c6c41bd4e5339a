/*
 * Turns the smart-name placeholders in a search setup into concrete values and produces a resolved
 * setup whose filters, sort criteria, display columns and design panel items match the current
 * values. On a first call, resolve deep-copies the base setup. On later calls it reuses a setup it
 * returned before, which carries its base setup and earlier values as its resolving source. It
 * compares fresh values from the supplied loader against the earlier ones and rebuilds only the
 * filters touched by names that changed. Each smart-name field identity configuration expands one
 * placeholder field into one field per resolved value, using the identity value mapper. Both later
 * return paths go through finalizeResolvedSetup, which records the base setup and the values so
 * the next call can compare against them.
 */
package com.dorviza.webcenter.renderfw.smartnames;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchConfigurationItemVisibility;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.SmartNameResolvingSourceSetup;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.instanceconfig.types.GlobalSmartNameSettingsInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.GlobalSmartNameSettingsInstanceConfig.HandleEmptySmartNames;
import com.dorviza.webcenter.search.model.instanceconfig.types.SmartNameFieldIdentityFieldInstanceConfig;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtilShared;
import com.dorviza.webcenter.search.model.utils.SearchModelUtilsShared;
import com.dorviza.webcenter.search.model.visitors.SearchModelUsedSmartNamesVisitor;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The class has no fields, so it holds no state between calls; everything a call needs is passed
 * into resolve.
 */
public class RFSetupSmartNameResolver {
	@FunctionalInterface
	public interface RFSmartNameLoader {
		/**
		 * earlyOut is true whenever the configured empty-name handling is anything other than
		 * SHOWERROR. The result is then checked with isIgnoredSmartName and isResolved.
		 */
		SmartNameResult resolveSmartName(SmartName smartName, boolean earlyOut);
	}

	@FunctionalInterface
	public interface RFIdentityValueMapper {
		/**
		 * resolve calls this more than once for the same value: once to fill the column and design
		 * list, again in the filter loop, and again for removed values. Those uses only line up
		 * when the same input always gives the same field id.
		 */
		String convertIdentityValueToFieldId(SearchInformationProvider searchInfo, SearchField origin,
				String identityValue);
	}

	public SearchSetupInformation resolve(SearchInformationProviderFactory providerFactory,
			RFSmartNameLoader smartNameLoader, RFIdentityValueMapper identityValueMapper,
			SearchSetupInformation setup) {

		// A setup that neither uses smart names nor came from an earlier resolve is returned as
		// given, with no resolving source attached.
		if (setup.getFeatures().getUseSmartNames() == false && setup.getResolvingSource() == null) {
			return setup;
		}

		// some globals
		SearchInformationProvider info = providerFactory.getSearchInformationProvider(setup.getSearchType());
		// If setup is an earlier result, the base is its stored source setup. Criteria, columns
		// and instance configuration are always read from the base, while all changes go into
		// resolvedSetup.
		SearchSetupInformation baseSetup = (setup.getResolvingSource() != null ? setup.getResolvingSource().getSetup()
				: setup);
		// An earlier result is changed in place. Otherwise this is null, and a deep copy of the
		// base is made further down.
		SearchSetupInformation resolvedSetup = (setup.getResolvingSource() != null ? setup : null);
		// SHOWERROR stays in force when the base setup has no global smart-name settings
		// configuration.
		HandleEmptySmartNames handleEmptySmartnames = HandleEmptySmartNames.SHOWERROR;
		GlobalSmartNameSettingsInstanceConfig smartNameSettings = (GlobalSmartNameSettingsInstanceConfig) baseSetup
				.getInstancedFieldConfiguration().getFieldInstanceConfiguration("globalfiltersmartnamesettings");
		if (smartNameSettings != null) {
			handleEmptySmartnames = smartNameSettings.getHandleEmptySmartnames();
		}

		// Load
		Map<String, List<String>> previouslyResolvedSmartNameMap = (setup.getResolvingSource() != null
				? setup.getResolvingSource().getResolvedSmartNames()
				: null);
		// Each pair holds the identity field id (left) and its configuration (right), which names
		// the smart name that lists the field's identity values.
		List<Pair<String, SmartNameFieldIdentityFieldInstanceConfig>> fieldIdentityInstanceConfigs = baseSetup
				.getInstancedFieldConfiguration().ofType(SmartNameFieldIdentityFieldInstanceConfig.class);

		// setup references
		if (resolvedSetup == null) {
			// With an empty previous map, step 3 marks every resolved name as changed. So a first
			// resolve rebuilds every filter that uses a resolved name and expands every identity
			// field.
			resolvedSetup = SearchModelReadWriteUtilShared.deepCopy(providerFactory, baseSetup);
			previouslyResolvedSmartNameMap = new HashMap<>();
			// new setup, need to rebuild the identity fields list
			removeSmartNameIdentityFields(info, resolvedSetup);
		}

		// step 1 collect all smart names
		SearchModelUsedSmartNamesVisitor smartNameCollector = new SearchModelUsedSmartNamesVisitor();
		// The visitor fills this with each smart name mapped to the ids of the filters that use
		// it.
		Map<String, Set<String>> smartNamesInFilterMapping = new HashMap<>();
		Set<String> allSmartnamesInSearch = smartNameCollector.getAllSmartnamesInSearch(baseSetup,
				smartNamesInFilterMapping);

		// step 2 resolve new values and build old/new results
		Map<String, SmartNameResult> newResolvedSmartNames = new HashMap<>();
		Map<String, SmartNameResult> oldResolvedSmartNames = new HashMap<>();
		for (String smartNameString : allSmartnamesInSearch) {
			SmartNameResult resolveSmartName;
			resolveSmartName = smartNameLoader.resolveSmartName(new SmartName(smartNameString),
					handleEmptySmartnames != HandleEmptySmartNames.SHOWERROR);

			// For an ignored name, the old entry gets the same special ignore result. Both sets of
			// apply tools then treat it alike, and step 3 never counts it as changed.
			if (resolveSmartName.isIgnoredSmartName()) {
				newResolvedSmartNames.put(smartNameString, resolveSmartName);
				oldResolvedSmartNames.put(smartNameString, SmartNameResult.specialIgnoreSmartName());
				continue;
			} else if (resolveSmartName.isResolved()) {
				// Trims each value and keeps only those that StringUtils.checkForValue accepts, in
				// their original order.
				resolveSmartName = SmartNameResult.withValues(resolveSmartName.getResolvedValues().stream()
						.map(v -> v.trim()).filter(v -> StringUtils.checkForValue(v)).collect(Collectors.toList()));
			}

			newResolvedSmartNames.put(smartNameString, resolveSmartName);
			// The old result holds the values from the previous resolve, or an empty list when the
			// name was not resolved then.
			oldResolvedSmartNames.put(smartNameString,
					SmartNameResult.withValues(previouslyResolvedSmartNameMap.containsKey(smartNameString)
							? previouslyResolvedSmartNameMap.get(smartNameString)
							: Collections.emptyList()));
		}

		// step 3 detect changed smartnames
		Set<String> updatedSmartNames = new HashSet<>();
		// A name counts as changed if it is newly resolved, if it resolves to a different list, or
		// if it had values before and no longer resolves.
		for (Entry<String, SmartNameResult> newResolvedSmartName : newResolvedSmartNames.entrySet()) {
			// resolved smartnames that are new or point to different values than before are treated as changed
			if (newResolvedSmartName.getValue().isResolved() && !newResolvedSmartName.getValue().isIgnoredSmartName()) {
				if (previouslyResolvedSmartNameMap.containsKey(newResolvedSmartName.getKey())) {
					List<String> oldValues = previouslyResolvedSmartNameMap.get(newResolvedSmartName.getKey());
					List<String> newValues = new ArrayList<String>(newResolvedSmartName.getValue().getResolvedValues());
					// Lists of different lengths are changed without comparing their elements.
					if (oldValues.size() != newValues.size()) {
						updatedSmartNames.add(newResolvedSmartName.getKey());
					} else {
						boolean identical = true;
						// The comparison is by position, so order matters. For example, old [a, b]
						// and new [b, a] have the same size, differ at index 0, and count as
						// changed.
						for (int i = 0; i < oldValues.size(); i++) {
							if (!oldValues.get(i).equals(newValues.get(i))) {
								identical = false;
								break;
							}
						}
						if (!identical) {
							updatedSmartNames.add(newResolvedSmartName.getKey());
						}
					}
				} else {
					updatedSmartNames.add(newResolvedSmartName.getKey());
				}
			} else if (!newResolvedSmartName.getValue().isIgnoredSmartName()
					&& previouslyResolvedSmartNameMap.containsKey(newResolvedSmartName.getKey())) {
				// smartnames that had values before but no longer resolve are treated as changed
				updatedSmartNames.add(newResolvedSmartName.getKey());
			}
		}

		// early ruturn, nothing has changed
		if (updatedSmartNames.size() == 0) {
			// done
			finalizeResolvedSetup(baseSetup, resolvedSetup, newResolvedSmartNames);
			// On a first resolve this branch is reached only when no name resolved to values; the
			// copy then keeps no identity-expanded fields.
			return resolvedSetup;
		}

		// step 4 update instance data by reading new smartname information
		SearchSmartnameApplyTools applyTools = new SearchSmartnameApplyTools(baseSetup.getFeatures(),
				newResolvedSmartNames, HandleEmptySmartNames.SHOWERROR);
		// Two sets of apply tools, both using SHOWERROR, expand each identity configuration
		// against the new values and against the old ones so the two results can be compared.
		SearchSmartnameApplyTools applyToolsOld = new SearchSmartnameApplyTools(baseSetup.getFeatures(),
				oldResolvedSmartNames, HandleEmptySmartNames.SHOWERROR);

		// Maps a field id to the criterion that gets copied under that id when the filter is
		// rebuilt.
		Map<String, SearchCriterion> baseCriterionLookup = new HashMap<>();
		Set<String> filtersToUpdate = new HashSet<>();
		// fields of identity values that were added or removed
		Set<String> fieldIdentityUpdateSet = new HashSet<>();
		List<String> fieldIdentityFullList = new ArrayList<>();
		// Maps an identity field id to its resolved field ids in value order. The column and
		// design panel rebuilds below read it.
		Map<String, List<String>> fieldIdentityResolveMap = new HashMap<>();

		// Every filter that uses a changed name is rebuilt.
		for (String updatedSmartName : updatedSmartNames) {
			if (smartNamesInFilterMapping.containsKey(updatedSmartName)) {
				filtersToUpdate.addAll(smartNamesInFilterMapping.get(updatedSmartName));
			}
		}

		// An ordinary filter is rebuilt from its own criterion in the base setup.
		for (String filterFieldId : filtersToUpdate) {
			// add the existing base value as new value
			// for fieldid filters this value will be loaded by the identity field
			baseCriterionLookup.put(filterFieldId, baseSetup.getCriteriaList().lookupById(filterFieldId));
		}

		// If the identity field's own filter is in filtersToUpdate, it is removed from there, and
		// every field expanded from it has its filter rebuilt.
		for (Pair<String, SmartNameFieldIdentityFieldInstanceConfig> fieldIdentityInstanceConfig : fieldIdentityInstanceConfigs) {
			SearchField identityField = info.getFields()
					.findFieldInformationByFieldId(fieldIdentityInstanceConfig.getLeft());

			SearchCriterion identityFieldCriterion = baseSetup.getCriteriaList()
					.lookupById(fieldIdentityInstanceConfig.getLeft());

			// if the identity field (smartname) value has been updated we need to reload all filters
			boolean updateAllFilters = filtersToUpdate.remove(fieldIdentityInstanceConfig.getLeft());
			// resolve smartname information
			List<String> newIdentityValues = applyTools.resolveInstanceSmartName(
					fieldIdentityInstanceConfig.getRight().getSmartNameString()).stream()
					// remove the ~ characters
					.map(str -> str.replaceAll("[~]", "")).distinct().collect(Collectors.toList());

			// Tildes are stripped from both old and new values. The new list is also deduplicated
			// in order, so ["~x~", "x", "y"] becomes [x, y].
			Set<String> oldIdentityValuesLookup = applyToolsOld.resolveInstanceSmartName(
					fieldIdentityInstanceConfig.getRight().getSmartNameString()).stream()
					// remove the ~ characters
					.map(str -> str.replaceAll("[~]", "")).collect(Collectors.toSet());

			List<String> resolvedFieldIdList = new ArrayList<>();
			// The list is stored before it is filled. It keeps ids even for fields the provider
			// does not know; those are dropped later by the null checks in the column and design
			// loops.
			fieldIdentityResolveMap.put(fieldIdentityInstanceConfig.getLeft(), resolvedFieldIdList);

			List<String> newFieldIdValues = newIdentityValues.stream()
					.map(identityValue -> identityValueMapper.convertIdentityValueToFieldId(info, identityField,
							identityValue))
					.collect(Collectors.toList());

			resolvedFieldIdList.addAll(newFieldIdValues);

			// we need the identity value to remember which value was used to create the filter
			// as advanced filter value would "look" like any other final filter value
			for (String newIdentityValue : newIdentityValues) {
				// Only values that map to a known field get a filter. The identity field's
				// criterion is copied under the new field id.
				String newFieldId = identityValueMapper.convertIdentityValueToFieldId(info, identityField,
						newIdentityValue);

				SearchField newField = info.getFields().findFieldInformationByFieldId(newFieldId);

				// skip unknown fields for filter and column/designpanel
				if (newField != null) {
					// the identity field criterion is the base for the resolved field filter
					baseCriterionLookup.put(newFieldId, identityFieldCriterion);

					// identity value is "new" so all filter operations are treated as new
					if (updateAllFilters || !oldIdentityValuesLookup.contains(newIdentityValue)) {
						// Example: old {x}, new [x, y], and the identity filter unchanged. Only
						// y's field is rebuilt.
						filtersToUpdate.add(newFieldId);
					}
					// A newly added value also marks its field, so any sorting criterion on that
					// field is removed below.
					if (!oldIdentityValuesLookup.contains(newIdentityValue)) {
						fieldIdentityUpdateSet.add(newFieldId);
					}
					fieldIdentityFullList.add(newFieldId);
				}
			}

			// Removed values are the old ones minus the new ones. For example, old {x, y} and new
			// [x] leave y. The field ids of removed values usually have no base criterion, so
			// their filters are only removed.
			Set<String> removedIdentityValues = new HashSet<>(oldIdentityValuesLookup);
			removedIdentityValues.removeAll(newIdentityValues);

			Set<String> removedFieldIds = removedIdentityValues.stream()
					.map(identityValue -> identityValueMapper.convertIdentityValueToFieldId(info, identityField,
							identityValue))
					.collect(Collectors.toSet());

			filtersToUpdate.addAll(removedFieldIds);
			fieldIdentityUpdateSet.addAll(removedFieldIds);
			fieldIdentityFullList.addAll(removedFieldIds);
		}

		// Unlike the apply tools, the visitor uses the configured empty-name handling when it
		// writes values into the rebuilt filters.
		ApplyFilterSmartNameVisitor visitor = new ApplyFilterSmartNameVisitor(info, baseSetup.getFeatures(),
				newResolvedSmartNames, handleEmptySmartnames);

		// only "modified" filters are added and also only once
		for (String fieldId : filtersToUpdate) {
			// filter cloned because the parent can have been modified
			resolvedSetup.getCriteriaList().removeById(fieldId);
			// null for removed smartname identity filters
			SearchCriterion baseCriterion = baseCriterionLookup.get(fieldId);
			// Ids with no base criterion are only removed.
			if (baseCriterion != null) {
				// The copy gets the target field id, and the visitor then replaces the smart names
				// in it with the new values.
				SearchCriterion newCriterion = SearchModelUtilsShared.deepCopyCriterion(info, baseSetup.getFeatures(),
						baseCriterion, fieldId);
				resolvedSetup.getCriteriaList().addCriterion(newCriterion);
				SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
				newCriterion.visit(visitor, field);
			}
		}

		// remove sorting criteria on added or removed identity fields
		resolvedSetup.getSortingCriteria().getList()
				.removeIf((SearchSortingCriterion c) -> fieldIdentityUpdateSet.contains(c.getFieldId()));

		// identity fields for display list
		Map<String, SearchDisplayColumn> previousResolvedDisplayMap = new HashMap<>();
		// Remembers the enabled state of each column in the current resolved setup, so a user's
		// toggles survive the rebuild.
		for (SearchDisplayColumn searchDisplayColumn : resolvedSetup.getDisplayColumns().getList()) {
			previousResolvedDisplayMap.put(searchDisplayColumn.getFieldId(), searchDisplayColumn);
		}

		Set<String> columnCreated = new HashSet<>();
		// Sorts the base setup's own list in place, so the new columns follow the base sequence.
		baseSetup.getDisplayColumns().sortList();
		List<SearchDisplayColumn> newColumns = new ArrayList<>();
		for (SearchDisplayColumn originalColumn : baseSetup.getDisplayColumns().getList()) {

			// An identity column expands into one column per resolved field, in value order. Its
			// field must be known to the provider.
			if (isSmartNameFieldIdentityField(info, originalColumn.getFieldId())) {
				List<String> resolvedIdentityFieldIds = fieldIdentityResolveMap.get(originalColumn.getFieldId());
				if (resolvedIdentityFieldIds == null) {
					resolvedIdentityFieldIds = Collections.emptyList();
				}
				for (String fieldid : resolvedIdentityFieldIds) {
					if (!columnCreated.contains(fieldid)) {
						// do not add columns "multiple" times
						SearchField newField = info.getFields().findFieldInformationByFieldId(fieldid);
						if (newField != null) {
							// The clone takes its enabled state from an earlier column with the
							// same id. It is then forced hidden and disabled if the field cannot
							// be listed, and made read-only if the field cannot be edited.
							SearchDisplayColumn col = originalColumn.clone();
							col.setFieldId(fieldid);

							if (previousResolvedDisplayMap.containsKey(fieldid)) {
								// use previous resolve display map when coping values
								boolean wasEnabled = previousResolvedDisplayMap.get(fieldid).isEnabled();
								col.setEnabled(wasEnabled);
							}

							if (!newField.getSupportsViewList()) {
								col.setVisibilityMode(SearchConfigurationItemVisibility.HIDDEN);
								col.setEnabled(false);
							}
							if (!newField.getSupportsEditing()) {
								col.setEditable(false);
							}
							// Columns that report themselves empty are dropped and do not block a
							// later column with the same id.
							if (!col.isEmpty()) {
								newColumns.add(col);
								columnCreated.add(col.getFieldId());
							}
						}

					}
				}
			} else {
				// Requires every non-identity base column to have a column with the same id in
				// resolvedSetup; otherwise the lookup returns null. A deep copy from the base
				// meets this.
				if (!columnCreated.contains(originalColumn.getFieldId())) {
					SearchDisplayColumn col = originalColumn.clone();
					boolean wasEnabled = previousResolvedDisplayMap.get(originalColumn.getFieldId()).isEnabled();
					col.setEnabled(wasEnabled);
					newColumns.add(col);
					columnCreated.add(col.getFieldId());
				}
			}
		}
		// Replaces the columns and renumbers them in the new order.
		resolvedSetup.getDisplayColumns().getList().clear();
		resolvedSetup.getDisplayColumns().getList().addAll(newColumns);
		resolvedSetup.getDisplayColumns().updateSequenceNumbers();

		// identity fields for design panel
		Map<String, SearchDesignPanelItem> previousResolvedDesignMap = new HashMap<>();
		// Remembers each design panel item's visibility, so a user's choices survive the rebuild.
		for (SearchDesignPanelItem searchDesignPanelItem : resolvedSetup.getDesignPanelItems().getList()) {
			previousResolvedDesignMap.put(searchDesignPanelItem.getFieldId(), searchDesignPanelItem);
		}

		Set<String> designPanelCreated = new HashSet<>();
		// Sorts the base list in place, so the new items follow its order.
		baseSetup.getDesignPanelItems().sort();
		List<SearchDesignPanelItem> newDesignPanel = new ArrayList<>();
		for (SearchDesignPanelItem originalDesignPanelItem : baseSetup.getDesignPanelItems().getList()) {
			// Like the columns, an identity item expands into one item per resolved field.
			if (isSmartNameFieldIdentityField(info, originalDesignPanelItem.getFieldId())) {
				List<String> resolvedIdentityFieldIds = fieldIdentityResolveMap
						.get(originalDesignPanelItem.getFieldId());
				if (resolvedIdentityFieldIds == null) {
					resolvedIdentityFieldIds = Collections.emptyList();
				}
				for (String fieldid : resolvedIdentityFieldIds) {
					if (!designPanelCreated.contains(fieldid)) {
						// do not add items "multiple" times
						SearchField newField = info.getFields().findFieldInformationByFieldId(fieldid);
						if (newField != null) {
							SearchDesignPanelItem designPanelItem = originalDesignPanelItem.clone();
							designPanelItem.setFieldId(fieldid);
							if (previousResolvedDesignMap.containsKey(fieldid)) {
								// use previous resolve design map when coping values
								SearchDesignPanelItemVisibility wasVisibility = previousResolvedDesignMap
										.get(fieldid).getVisibility();
								designPanelItem.setVisibility(wasVisibility);
							}
							// An item is kept only if its field supports the design panel.
							// Otherwise its id stays free for a later item.
							if (newField.getSupportsDesignPanel()) {
								newDesignPanel.add(designPanelItem);
								designPanelCreated.add(designPanelItem.getFieldId());
							}
						}

					}
				}
			} else {
				if (!designPanelCreated.contains(originalDesignPanelItem.getFieldId())) {
					SearchDesignPanelItem designPanelItem = originalDesignPanelItem.clone();
					// Requires a matching item in resolvedSetup, just as the columns do.
					SearchDesignPanelItemVisibility wasVisibility = previousResolvedDesignMap
							.get(originalDesignPanelItem.getFieldId()).getVisibility();
					designPanelItem.setVisibility(wasVisibility);
					newDesignPanel.add(designPanelItem);
					designPanelCreated.add(designPanelItem.getFieldId());
				}
			}
		}
		// Unlike the display columns, the design panel items are not renumbered after being
		// replaced.
		resolvedSetup.getDesignPanelItems().getList().clear();
		resolvedSetup.getDesignPanelItems().getList().addAll(newDesignPanel);

		// finalize
		finalizeResolvedSetup(baseSetup, resolvedSetup, newResolvedSmartNames);

		// The returned setup stores its base setup and values, so passing it back into resolve
		// compares against these values.
		return resolvedSetup;
	}

	/**
	 * Requires the field id to be known to the provider, because the looked-up field is used
	 * without a null check.
	 */
	private static boolean isSmartNameFieldIdentityField(SearchInformationProvider info, String fieldid) {
		SearchField field = info.getFields().findFieldInformationByFieldId(fieldid);
		return field.getSearchInstanceConfigDataType() == SearchInstanceConfigDataTypeEnum.SMARTNAMEDFIELDIDENTITY;
	}

	/**
	 * Strips every field of the smart-name identity type from criteria, columns, sorts, design
	 * panel and labels, and then drops every identity configuration. resolve still reads those
	 * configurations from the base setup.
	 */
	public static void removeSmartNameIdentityFields(SearchInformationProvider info, SearchSetupInformation setup) {
		setup.getCriteriaList().getList()
				.removeIf(item -> isSmartNameFieldIdentityField(info, item.getFieldId()));
		setup.getDisplayColumns().getList()
				.removeIf(item -> isSmartNameFieldIdentityField(info, item.getFieldId()));
		setup.getSortingCriteria().getList()
				.removeIf(item -> isSmartNameFieldIdentityField(info, item.getFieldId()));
		setup.getDesignPanelItems().getList()
				.removeIf(item -> isSmartNameFieldIdentityField(info, item.getFieldId()));
		setup.getLabelItems().getList()
				.removeIf(item -> isSmartNameFieldIdentityField(info, item.getFieldId()));

		// The ids are gathered into their own list first, so the removals do not run while
		// ofType's result is being streamed.
		List<String> fieldIdentityInstanceConfigIds = setup.getInstancedFieldConfiguration()
				.ofType(SmartNameFieldIdentityFieldInstanceConfig.class).stream().map(x -> x.getLeft())
				.collect(Collectors.toList());
		for (String identityConfigId : fieldIdentityInstanceConfigIds) {
			setup.getInstancedFieldConfiguration().removeFieldInstanceConfiguration(identityConfigId);
		}
	}

	/**
	 * Called on both return paths of resolve that follow the first early return.
	 */
	private void finalizeResolvedSetup(SearchSetupInformation baseSetup, SearchSetupInformation resolvedSetup,
			Map<String, SmartNameResult> newResolvedSmartNames) {
		// Even with smart names switched off, the next resolve still processes this setup, because
		// it now has a resolving source.
		resolvedSetup.getFeatures().setUseSmartNames(false);

		final Map<String, List<String>> resolvedSmartNameMap = new HashMap<>();
		for (Entry<String, SmartNameResult> newResolvedSmartName : newResolvedSmartNames.entrySet()) {
			// Only resolved names are stored, each as a new list. A name that fails to resolve is
			// left out, so the next call sees empty old values for it.
			if (newResolvedSmartName.getValue().isResolved()) {
				resolvedSmartNameMap.put(newResolvedSmartName.getKey(),
						newResolvedSmartName.getValue().getResolvedValues().stream().collect(Collectors.toList()));
			}
		}

		// Stores the untouched base setup, so the next call expands from it rather than from the
		// resolved result.
		resolvedSetup.setResolvingSource(new SmartNameResolvingSourceSetup(baseSetup, resolvedSmartNameMap));
	}

}
