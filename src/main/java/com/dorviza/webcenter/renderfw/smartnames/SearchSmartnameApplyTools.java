package com.dorviza.webcenter.renderfw.smartnames;

import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.instanceconfig.types.GlobalSmartNameSettingsInstanceConfig.HandleEmptySmartNames;
import com.dorviza.webcenter.smartnames.MultiValueStringUtil;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameResult;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Puts the values of smart names resolved beforehand into strings of a search setup. A string
 * with smart names stands for one value per combination of the values of its smart names.
 */
public class SearchSmartnameApplyTools {

	private final Map<String, SmartNameResult> resolvedSmartNames;
	private final HandleEmptySmartNames handleEmptySmartNames;

	public SearchSmartnameApplyTools(SearchFieldFeaturesInfo features, Map<String, SmartNameResult> resolvedSmartNames,
			HandleEmptySmartNames handleEmptySmartNames) {
		this.resolvedSmartNames = resolvedSmartNames;
		this.handleEmptySmartNames = handleEmptySmartNames;
	}

	/**
	 * The values of a string in the saved-search encoding; an ignored smart name stays in it as it
	 * is written. No values when a smart name has none.
	 */
	public List<String> resolveInstanceSmartName(String smartNameString) {
		List<String> values = new ArrayList<>();
		for (List<SmartNameStringPart> combination : resolveCombinations(smartNameString)) {
			StringBuilder value = new StringBuilder();
			for (SmartNameStringPart part : combination) {
				value.append(part.isTextPart() ? part.getAsText()
						: SmartNameEncoding.SAVEDSEARCH.encodeSmartNameStringSingleSmartName(part.getAsSmartName()));
			}
			values.add(value.toString());
		}
		return values;
	}

	/**
	 * Replaces the smart names of the string by their values; several values are joined as
	 * alternatives, and a string whose smart names have no value becomes empty.
	 */
	public void applyTo(SmartnameableString string) {
		List<String> values = new ArrayList<>();
		for (List<SmartNameStringPart> combination : resolveCombinations(string.getValue(true))) {
			values.add(SmartNameEncoding.SAVEDSEARCH.encodeSmartNameString(combination));
		}
		string.setValue(MultiValueStringUtil.merge(values), true);
	}

	private List<List<SmartNameStringPart>> resolveCombinations(String smartNameString) {
		List<List<SmartNameStringPart>> combinations = new ArrayList<>();
		combinations.add(new ArrayList<>());
		if (smartNameString == null) {
			return combinations;
		}
		for (SmartNameStringPart part : SmartNameEncoding.SAVEDSEARCH.decodeSmartNameString(smartNameString)) {
			List<SmartNameStringPart> partValues = valuesOf(part);
			List<List<SmartNameStringPart>> next = new ArrayList<>();
			for (List<SmartNameStringPart> combination : combinations) {
				for (SmartNameStringPart partValue : partValues) {
					List<SmartNameStringPart> extended = new ArrayList<>(combination);
					extended.add(partValue);
					next.add(extended);
				}
			}
			combinations = next;
		}
		return combinations;
	}

	private List<SmartNameStringPart> valuesOf(SmartNameStringPart part) {
		if (part.isTextPart()) {
			return Collections.singletonList(part);
		}
		String fullName = part.getAsSmartName().getFullName();
		SmartNameResult result = resolvedSmartNames.get(fullName);
		if (result != null && result.isIgnoredSmartName()) {
			return Collections.singletonList(part);
		}
		if (result == null || !result.isResolved()) {
			if (handleEmptySmartNames == HandleEmptySmartNames.SHOWERROR) {
				throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SMARTNAME_NOT_RESOLVED.parameterize(fullName));
			}
			return Collections.emptyList();
		}
		List<SmartNameStringPart> values = new ArrayList<>();
		for (String value : result.getResolvedValues()) {
			values.add(SmartNameStringPart.makePlainTextPart(value));
		}
		return values;
	}
}
