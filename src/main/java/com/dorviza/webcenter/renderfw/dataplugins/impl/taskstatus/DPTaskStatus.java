/*
 * Wires the task-status data plugin. The result loader comes from the EJB container as a local
 * bean, and a new stateless formatter is made on each call. Unlike the task plugin, it does not
 * override the crawl loader or the delta saver.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.taskstatus;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

/**
 * Data plugin which provides TaskStatuses.
 */
public final class DPTaskStatus implements DataPlugin<DPTaskStatusBulkData> {

	@Override
	public DPResultLoader<DPTaskStatusBulkData> makeResultLoader() {
		return LocalBeanFinder.find(DPTaskStatusResultLoader.class);
	}

	@Override
	public DPResultFormatter<DPTaskStatusBulkData> makeResultFormatter() {
		return new DPTaskStatusResultFormatter();
	}
}
