package com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

/**
 * This plugin should load two types of things:
 * - PageContent from document version
 * - PageContent from pagelist page document version
 * 
 */
public final class DPPageContent implements DataPlugin<Void> {

	/**
	 * The crawl and result loaders are container beans found on each call, so each call to this
	 * method gets its own stateful crawl loader instance.
	 */
	@Override
	public DPCrawlLoader makeCrawlLoader() {
		return LocalBeanFinder.find(DPPageContentCrawlLoader.class);
	}

	@Override
	public DPResultLoader<Void> makeResultLoader() {
		return LocalBeanFinder.find(DPPageContentResultLoader.class);
	}

	@Override
	public DPResultFormatter<Void> makeResultFormatter() {
		// The formatter has no fields, so a plain new instance per call is enough.
		return new DPPageContentResultFormatter();
	}

}
