/*
 * Wires the group data plugin to its loader, which fills the group bulk data, and to its
 * formatter, which turns that data into rows.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.group;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public class DPGroup implements DataPlugin<DPGroupBulkData>{

	@Override
    public DPResultLoader<DPGroupBulkData> makeResultLoader() {
        // The loader is obtained as a container bean because it injects GroupTMBean, while the
        // formatter is created directly.
        return LocalBeanFinder.find(DPGroupResultLoader.class);
    }
	 @Override
	    public DPResultFormatter<DPGroupBulkData> makeResultFormatter() {
	        return new DPGroupResultFormatter();
	    }
}
