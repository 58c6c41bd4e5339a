package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.src.search.IndexCrawlConfig;

/**
 * Allows classes to be notified when the configuration changes.
 */
public interface CrawlConfigListener {

	/**
	 * cal to set up new crawl configuration
	 * 
	 * @param config
	 *            crawl configuration to use
	 */
	public void newCrawlConfig(IndexCrawlConfig config);
}
