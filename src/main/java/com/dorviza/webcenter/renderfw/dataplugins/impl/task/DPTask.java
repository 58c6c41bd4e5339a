/*
 * Wires the task data plugin. Unlike the saved-search and task-status plugins, it also supplies a
 * crawl loader and a delta saver. The crawl loader, the result loader and the delta saver all come
 * from the EJB container as local beans. The stateless formatter is built new on each call.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.task;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

/**
 * Data plugin which provides Tasks.
 */
public final class DPTask implements DataPlugin<DPTaskBulkData> {

	@Override
	public DPCrawlLoader makeCrawlLoader() {
		return LocalBeanFinder.find(DPTaskCrawlLoader.class);
	}

	@Override
	public DPResultLoader<DPTaskBulkData> makeResultLoader() {
		return LocalBeanFinder.find(DPTaskResultLoader.class);
	}

	@Override
	public DPResultFormatter<DPTaskBulkData> makeResultFormatter() {
		return new DPTaskResultFormatter();
	}

	@Override
	public DPDeltaSaver makeDeltaSaver() {
		return LocalBeanFinder.find(DPTaskDeltaSaver.class);
	}

}
