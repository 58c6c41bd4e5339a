package com.dorviza.webcenter.src.search;

/**
 * How urgently changed items are crawled into the index: DEFAULT picks the queue by the number of
 * ids, VERY_LARGE_RECRAWL_LOW_PRIORITY sends them to the queue for rebuilds after configuration
 * changes.
 */
public enum CrawlPriority {
	DEFAULT, VERY_LARGE_RECRAWL_LOW_PRIORITY
}
