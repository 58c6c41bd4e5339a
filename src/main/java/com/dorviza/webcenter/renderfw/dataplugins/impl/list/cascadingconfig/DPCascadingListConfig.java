/*
 * Pairs the cascading list config loader and formatter into one data plugin; the loader comes from
 * LocalBeanFinder, while each makeResultFormatter call creates a fresh formatter.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.list.cascadingconfig;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public class DPCascadingListConfig implements DataPlugin<DPCascadingListConfigBulkData> {
	@Override
	public DPResultLoader<DPCascadingListConfigBulkData> makeResultLoader() {
		return LocalBeanFinder.find(DPCascadingListConfigResultLoader.class);
	}

	@Override
	public DPResultFormatter<DPCascadingListConfigBulkData> makeResultFormatter() {
		return new DPCascadingListConfigResultFormatter();
	}
}
