package com.dorviza.webcenter.renderfw.smartnames;

import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.instanceconfig.types.GlobalSmartNameSettingsInstanceConfig.HandleEmptySmartNames;
import com.dorviza.webcenter.search.model.visitors.SearchModelUsedSmartNamesVisitor;
import com.dorviza.webcenter.smartnames.SmartNameResult;

import java.util.Map;

/**
 * Puts the resolved smart name values into a filter: it visits the same values of a criterion
 * whose smart names are collected for the search, and replaces their smart names.
 */
public class ApplyFilterSmartNameVisitor extends SearchModelUsedSmartNamesVisitor {

	private final SearchSmartnameApplyTools applyTools;

	public ApplyFilterSmartNameVisitor(SearchInformationProvider info, SearchFieldFeaturesInfo features,
			Map<String, SmartNameResult> resolvedSmartNames, HandleEmptySmartNames handleEmptySmartNames) {
		this.applyTools = new SearchSmartnameApplyTools(features, resolvedSmartNames, handleEmptySmartNames);
	}

	@Override
	protected void addAll(final SmartnameableString string) {
		if (string.hasSmartname()) {
			applyTools.applyTo(string);
		}
	}
}
