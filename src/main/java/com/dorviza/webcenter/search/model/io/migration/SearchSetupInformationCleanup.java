package com.dorviza.webcenter.search.model.io.migration;

import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;

/**
 * Removes settings that a search setup still stores but no longer uses, before its references to
 * other items are collected or remapped: the template id of project creation, when project
 * creation is not shown or does not use a template.
 */
public class SearchSetupInformationCleanup {

	public static void process(SearchSetupInformation searchSetup) {
		SearchLayoutOptions layoutOptions = searchSetup.getLayoutOptions();
		if (!layoutOptions.getBooleanOption(SearchLayoutOptions.Setting.SHOW_PROJECTCREATION)
				|| !layoutOptions.getBooleanOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_USE_TEMPLATE)) {
			layoutOptions.setStringOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_TEMPLATEID, "");
		}
	}
}
