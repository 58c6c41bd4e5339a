/*
 * Wires the saved-search data plugin together. makeResultLoader gets the loader from the EJB
 * container as a local bean, so the container supplies the instance. makeResultFormatter builds a
 * new formatter on each call, and that formatter keeps no state.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.savedsearch;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

/**
 * Data plugin which provides SavedSearches.
 */
public class DPSavedSearch implements DataPlugin<DPSavedSearchBulkData> {
	@Override
	public DPResultLoader<DPSavedSearchBulkData> makeResultLoader() {
		return LocalBeanFinder.find(DPSavedSearchResultLoader.class);
	}

	@Override
	public DPResultFormatter<DPSavedSearchBulkData> makeResultFormatter() {
		return new DPSavedSearchResultFormatter();
	}
}
