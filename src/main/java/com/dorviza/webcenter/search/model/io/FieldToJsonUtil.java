/*
 * Turns one SearchField into the JSONObject the search pages read, with labels translated for
 * langKey. Some keys are written for every field: identity, label, editors, configurators, support
 * flags, instancing, data type and display options. Other blocks are added only when their source
 * exists: rule data, facet ids and variations, batch action, units, dropdown groups and mode,
 * group name and order, example, and property-of data. Facet ids come from
 * info.getFields().joinFacetIdString, and static dropdown entries go through valListEntryToJSON.
 * The class holds no state, and only its static methods are reachable.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search field as the search pages' scripts read it (short keys; renaming one breaks the
 * client): its id, cell, label, filter and editors, rules, configurators, facets, the user's
 * options, units, dropdown values, data type, display options, group and example.
 */
public final class FieldToJsonUtil {

	/**
	 * Private, so the class is never instantiated and its members are used statically.
	 */
	private FieldToJsonUtil() {
	}

	public static JSONObject toJson(String langKey, SearchInformationProvider info, SearchField field) throws JSONException {
		JSONObject usedfield = new JSONObject();
		usedfield.put("id", field.getFieldId());
		usedfield.put("cell", field.getCellDisplayTypes());
		usedfield.put("ico", field.getIcon());
		// "lbl" holds the label already translated to a plain string, while "i18n" holds the
		// encoded label entries with private entries pre-translated, so the client gets both
		// forms.
		usedfield.put("lbl", SearchModelUtils.getTranslatedLabelFor(langKey, field));
		usedfield.put("i18n", LabelEntryEncodingUtil.convertLabelEntriesToString(SearchModelUtils.preTranslatePrivateLabelEntries(langKey, field.getLabel())));
		usedfield.put("filter",field.getFilterType());
		usedfield.put("edf",field.getEditorForFacetPicking());
		usedfield.put("edi",field.getEditorForInlineEditing());
		
		// Without a rule type, none of the four rule keys is written, so the client sees them as
		// absent rather than null.
		if (field.getRuleType()!=null) {
			// Field rule data
			usedfield.put("rulem",field.getRuleType().getMainType());
			usedfield.put("rules",field.getRuleType().getSubType());				
			usedfield.put("rulet",field.getRuleType().toString());
			usedfield.put("rulek",field.getValueKey());
		}
		
		// Each configurator pair becomes an object with its left side as "type" and its right side
		// as "scope". For example, a pair (A, B) gives {"type":A,"scope":B}.
		usedfield.put("fconf", field.getConfiguratorTypes().stream()
			.map(pair -> {
				JSONObject obj = new JSONObject();
				obj.put("type", pair.getLeft());
				obj.put("scope", pair.getRight());
				return obj;
			}).collect(Collectors.toList()));
		
		if (field.getFacetInfo() !=null) {
			SearchFieldFacetConfig facetInfo = field.getFacetInfo();
			
			// One FacetIdData is reused and mutated for every id built below. Each loop sets
			// the parts it needs before joining, so no value carries over between iterations.
			FacetIdData facetIdData = new FacetIdData(field.getFieldId());
			SearchFieldFacetConfig.SubFacet[] subFacets = facetInfo.getDataType().getSubFacets();
			
			List<String> facetids = new ArrayList<String>();
			// The sub-facet loop runs before the variation loop, so no variation has been set on
			// facetIdData yet and each id carries only a sub-facet suffix. One id is added per
			// sub-facet, in array order.
			for (SearchFieldFacetConfig.SubFacet subFacet : subFacets) {
				facetIdData.setOptSubFacetSuffix(subFacet.getSubFacetSuffix());
				String facetId = info.getFields().joinFacetIdString(facetIdData);
				facetids.add(facetId);
			}
			
			List<JSONObject> facetvars = new ArrayList<JSONObject>();
			SearchFieldFacetConfig.FacetVariation[] variations = facetInfo.getDataType().getVariations();
			
			// Without variations a single entry is written, using the field's own id and
			// label.
			if (variations.length>0) {
				for (SearchFieldFacetConfig.FacetVariation facetVariation : variations) {
					// Suffix and variation are both set on each pass, so every variation's id
					// combines its own sub-facet with its own variation id.
					facetIdData.setOptSubFacetSuffix(facetVariation.getSubFacet().getSubFacetSuffix());
					facetIdData.setOptVariation(facetVariation.getVariationId());
					String facetId = info.getFields().joinFacetIdString(facetIdData);
					
					JSONObject facetvar = new JSONObject();
					facetvar.put("facetId",facetId);
					// "label" is only the variation's translated name from the SharedLabels
					// bundle. The field label followed by the variation name is carried by
					// "labeli18n".
					facetvar.put("label",LanguageMgr.getStrBundle(langKey, "SharedLabels", facetVariation.getLabelKey()));
					// add facet variation label after field label
					
					LabelEntry[] variationLabel = new LabelEntry[field.getLabel().length+2];
					
					for (int i = 0; i < field.getLabel().length; i++) {
						variationLabel[i] = field.getLabel()[i];
					}
					
					// The array is two entries longer than the field label. The field's entries
					// are copied first, then come a " - " separator and the translated variation
					// name. With a two-entry field label the array has four entries, with the
					// separator at index 2 and the variation at index 3.
					variationLabel[variationLabel.length -2] = LabelEntry.makeStaticStringLabelEntry(" - ");
					variationLabel[variationLabel.length -1] = LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", facetVariation.getLabelKey());

					facetvar.put("labeli18n",LabelEntryEncodingUtil.convertLabelEntriesToString(SearchModelUtils.preTranslatePrivateLabelEntries(langKey, variationLabel)));
					
					facetvar.put("type",field.getFacetInfo().getFacetValueType().toString());
					
					facetvars.add(facetvar);
				}
			} else {
				JSONObject facetvar = new JSONObject();
				// Here the facet id is the plain field id, not one built through
				// joinFacetIdString.
				String facetId = field.getFieldId();
				String fieldLabel = SearchModelUtils.getTranslatedLabelFor(langKey, field);
				facetvar.put("facetId",facetId);
				facetvar.put("label",fieldLabel);
				facetvar.put("labeli18n",LabelEntryEncodingUtil.convertLabelEntriesToString(SearchModelUtils.preTranslatePrivateLabelEntries(langKey, field.getLabel())));
				facetvar.put("type",field.getFacetInfo().getFacetValueType().toString());
				facetvars.add(facetvar);
			}
			
			usedfield.put("facetmultiv", field.getFacetInfo().isMultiValued());
			usedfield.put("facetids", new JSONArray(facetids));
			usedfield.put("facetvars", new JSONArray(facetvars));
		}
		
		usedfield.put("sv",field.getSupportsViewList());
		// The batch action "ba" is written only when batch actions are supported.
		boolean hasEditBtn = field.getSupportsBatchActions();
		usedfield.put("sb",hasEditBtn);
		if (hasEditBtn) {
			usedfield.put("ba",field.getBatchAction());
		}
		usedfield.put("sd",field.getSupportsDesignPanel());
		usedfield.put("sl",field.getSupportsLabel());
		usedfield.put("ss",field.getSupportsSorting());
		usedfield.put("se",field.getSupportsEditing());
		usedfield.put("sef", field.getSupportsEditingFormOnly());
		usedfield.put("sr",field.getSupportsRequired());
		usedfield.put("osea",field.getOnlySupportsEditingByAdmin());
		usedfield.put("oseapm",field.getOnlySupportsEditingByAdminOrPm());
		usedfield.put("itype",field.getInstancingType().toString());
		SearchFieldUnit units = field.getUnits();
		if (units!=null) {
			JSONObject unitdata = new JSONObject();
			// All three unit keys are written whenever units exist: user metric, user imperial and
			// the UNIT_INDEX unit.
			unitdata.put("met", units.getUnit(SearchFieldUnit.UseLocation.UNIT_USER_METRIC));
			unitdata.put("imp", units.getUnit(SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL));
			unitdata.put("luc", units.getUnit(SearchFieldUnit.UseLocation.UNIT_INDEX));
			usedfield.put("unit", unitdata);
		}
		// Scopes are joined lowercase with "|". Example: scopes A and B give "a|b".
		List<SearchFieldDropdownConfig.DropdownValuesGroup> valuesGroups = field.getDropdownConfig().getValuesGroups(null);
		List<JSONObject> groups = new ArrayList<JSONObject>();
		// Groups are written in the order getValuesGroups returns them, each with a resolved label
		// and a scope string.
		for (SearchFieldDropdownConfig.DropdownValuesGroup dropdownGroup : valuesGroups) {
			JSONObject group = new JSONObject();
			group.put("label", LanguageMgr.resolveCustomizableLabel(langKey, dropdownGroup.getCategoryLabel()));
			group.put("_scope", Arrays.asList(dropdownGroup.getScope()).stream()
				.map(e -> e.toString().toLowerCase()).collect(Collectors.joining("|")));
			// Dynamic entries
			if (dropdownGroup.getDropdownDynamicEntriesValuesListId() != null) {
				Pair<Map<String, String>, SearchFieldDropdownEntryScope[]> valuesListId = dropdownGroup.getDropdownDynamicEntriesValuesListId();
				// The dynamic config starts as a copy of the map's entries, and "_scope" is set
				// afterwards, so a "_scope" key in the map is replaced.
				JSONObject dynamicValuesConfig = new JSONObject(valuesListId.getLeft());
				dynamicValuesConfig.put("_scope", Arrays.asList(valuesListId.getRight()).stream()
					.map(e -> e.toString().toLowerCase()).collect(Collectors.joining("|")));
				
				group.put("dynamicValues", dynamicValuesConfig);
			}
			// Static entries
			if (dropdownGroup.getDropdownStaticEntries() != null && !dropdownGroup.getDropdownStaticEntries().isEmpty()) {
				// Sized to the entry count, and entries keep the order of
				// getDropdownStaticEntries. A null or empty list adds no "staticListValues" key to
				// the group.
				List<JSONObject> staticListValsJSONList = new ArrayList<>(dropdownGroup.getDropdownStaticEntries().size());
				for (Pair<SearchFieldDropdownEntry, SearchFieldDropdownEntryScope[]> curStaticListValue : dropdownGroup.getDropdownStaticEntries()) {
					String scope = null;
					// A null or empty scope array leaves scope null, and then no _scope key is
					// written for that entry.
					if (curStaticListValue.getRight() != null && curStaticListValue.getRight().length > 0) {
						scope = Arrays.asList(curStaticListValue.getRight()).stream()
							.map(e -> e.toString().toLowerCase()).collect(Collectors.joining("|"));
					}
					// Each entry's scope string is built the same way as the group's: lowercased
					// names joined with "|".
					JSONObject curStaticListValueData = valListEntryToJSON(langKey, curStaticListValue.getLeft(), scope);
					staticListValsJSONList.add(curStaticListValueData);
				}
				group.put("staticListValues", staticListValsJSONList);
			}
			groups.add(group);
		}
		// The key is left out entirely when the field has no groups.
		if (groups.size() > 0) {
			usedfield.put("dropdownGroups", groups);
		}
		// Mode and query support are sent only for fields that actually have a dropdown.
		if (field.getDropdownConfig().hasDropdown()) {
			// Both keys come from the same dropdown config as the groups, but they are gated by
			// hasDropdown rather than by whether any group exists.
			usedfield.put("dropdownmode", field.getDropdownConfig().getFilterDropdownMode().dropdownModeEntryProperty);
			usedfield.put("dropdownsupportsquery", field.getDropdownConfig().isSupportsQuery() ? "1" : "0");
		}
		usedfield.put("type", field.getDataType().getJsName());
		usedfield.put("cnf",ValueDataUtils.toJSON(field.getDisplayOptions()));
		// Insert order and group translation union if found
		SearchFieldGroup fieldgroup = info.getFields().findGroupByFieldId(field.getFieldId());
		if (fieldgroup!=null) {
			// Group name and order are written only when the field belongs to a group. "grp" is
			// translated, and "grpord" is looked up by the group's id.
			usedfield.put("grp",LanguageMgr.getStr(langKey, fieldgroup.getGroupTranslationKey()));
			usedfield.put("grpord",info.getFields().getOrderOfGroup(fieldgroup.getGroupId()));
		}

		usedfield.put("tc", field.getDataType().getColumnClass());
		// The example is filled with translated strings, then flattened for the client.
		if (field.getDataDescription().getDisplayExampleData()!=null) {
			ValueData example = new ValueData();
			// fill receives a function that translates each key for langKey, and the filled data
			// is flattened before it is stored under "example".
			field.getDataDescription().getDisplayExampleData().fill(example, key -> LanguageMgr.getStr(langKey, key));
			usedfield.put("example", ValueDataUtils.flatten(example));
		}
		
		// The two property-of keys are written together, and only when StringUtils.checkForValue
		// accepts the property-of value.
		if (StringUtils.checkForValue(field.getDataDescription().getPropertyOf())) {
			usedfield.put("ddpo", field.getDataDescription().getPropertyOf());
			usedfield.put("ddpf", field.getDataDescription().getPropertyOwnerSectionSpecificFieldId());
		}
		usedfield.put("edh",field.getHandlerForInlineEditing());
		usedfield.put("prv",field.getPreviewers());
		usedfield.put("ai",field.getActionImpl());
		usedfield.put("scopes",field.getAvailableInScopes());
		
		// A new object is built on each call and not kept here, so the caller owns it.
		return usedfield;
	}

	private static JSONObject valListEntryToJSON(String langKey, SearchFieldDropdownEntry listValueEntry, String scope) throws JSONException {
		// Label and _scope are set on the result of clone, not on the entry's own data object.
		ValueData data = ValueDataUtils.clone(listValueEntry.getData()); 
		// Any "label" already in the copied entry data is overwritten with the resolved
		// customizable label.
		data.setValue("label", LanguageMgr.resolveCustomizableLabel(langKey, listValueEntry.getLabel()));
		if (scope != null) {
			data.setValue("_scope", scope);
		}
		return ValueDataUtils.toJSON(data);
	}
	
}
