/*
 * Builds search setup information from a saved search configuration by taking its setup JSON
 * string and passing it to the inherited JSON reader, which the shared parent class supplies.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchConfiguration;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.hotfix_WCR43479.HotfixedSearchModelReadWriteUtilShared;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;

import java.util.logging.Logger;

public abstract class SearchModelReadWriteUtil extends HotfixedSearchModelReadWriteUtilShared {
	private static Logger log = LogMgr.getLogger(SearchModelReadWriteUtil.class);

	public static SearchSetupInformation readSearchSetupInformationFromConfigObj(SearchInformationProviderFactory factory, SearchConfiguration searchConfig) {
		final String fullCriteriaJsonString = searchConfig.getSetupJsonString();
		// Passing the STORAGE origin tags the entries parsed here as loaded from a stored
		// configuration.
		return readSearchSetupInformationFromJson(factory, fullCriteriaJsonString, SearchDataEntryOriginEnum.STORAGE);
	}

}
