/*
 * Attribute category data plugin that pairs a loader bean, found through LocalBeanFinder, with a
 * formatter created fresh on each call.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.attributecategory;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public class DPAttributeCategory implements DataPlugin<DPAttributeCategoryBulkData> {

	@Override
	public DPResultLoader<DPAttributeCategoryBulkData> makeResultLoader() {
		return LocalBeanFinder.find(DPAttributeCategoryResultLoader.class);
	}

	@Override
	public DPResultFormatter<DPAttributeCategoryBulkData> makeResultFormatter() {
		return new DPAttributeCategoryResultFormatter();
	}

}
