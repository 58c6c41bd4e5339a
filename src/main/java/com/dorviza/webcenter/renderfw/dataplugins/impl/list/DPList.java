/*
 * Pairs the list loader and the list formatter into one data plugin: makeResultLoader obtains the
 * loader through LocalBeanFinder, while makeResultFormatter builds a new formatter object on each
 * call.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.list;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public class DPList  implements DataPlugin<DPListBulkData> {
	@Override
	public DPResultLoader<DPListBulkData> makeResultLoader() {
		return LocalBeanFinder.find(DPListResultLoader.class);
	}

	@Override
	public  DPResultFormatter<DPListBulkData> makeResultFormatter() {
		return new DPListResultFormatter();
	}
}
