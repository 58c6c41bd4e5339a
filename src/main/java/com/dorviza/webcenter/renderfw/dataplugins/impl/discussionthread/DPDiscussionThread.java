/*
 * Registers the discussion-thread data plugin by handing out its three parts, all typed on the
 * same bulk-data class. The crawl loader and result loader are looked up as local beans through
 * LocalBeanFinder, while the result formatter is built directly.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.discussionthread;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public final class DPDiscussionThread implements DataPlugin<DPDiscussionThreadBulkData> {
	@Override
	public DPCrawlLoader makeCrawlLoader() {
		// Fetched through the bean finder rather than built with new, because the loader is a
		// stateful container bean.
		return LocalBeanFinder.find(DPDiscussionThreadCrawlLoader.class);
	}

	@Override
	public DPResultLoader<DPDiscussionThreadBulkData> makeResultLoader() {
		return LocalBeanFinder.find(DPDiscussionThreadResultLoader.class);
	}

	@Override
	public DPResultFormatter<DPDiscussionThreadBulkData> makeResultFormatter() {
		// A new plain formatter object is made on every call.
		return new DPDiscussionThreadResultFormatter();
	}
}
