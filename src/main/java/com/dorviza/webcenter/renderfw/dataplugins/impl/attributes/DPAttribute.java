/*
 * Plugs attributes into the data-plugin framework, supplying the container-managed loader bean and
 * a new formatter instance on each call.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.attributes;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public class DPAttribute implements DataPlugin<DPAttributeBulkData> {

	@Override
	public DPResultLoader<DPAttributeBulkData> makeResultLoader() {
		return LocalBeanFinder.find(DPAttributeResultLoader.class);
	}

	@Override
	public DPResultFormatter<DPAttributeBulkData> makeResultFormatter() {
		return new DPAttributeResultFormatter();
	}

}
