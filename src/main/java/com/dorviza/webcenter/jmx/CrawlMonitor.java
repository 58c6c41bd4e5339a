/*
 * Publishes crawler settings and crawler state as JMX attributes, read through the CrawlSingleton
 * given to the constructor. Every getter first calls checkUpdate, which reuses the cached config
 * and state triplet until UPDATE_INT has passed and then fetches both again. A getter returns null
 * when there is no singleton or when a fetch throws.
 */
package com.dorviza.webcenter.jmx;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CrawlMonitor implements CrawlMonitorMBean {

	/**
	 * Cache lifetime in milliseconds: a successful refresh sets nextUpdate to now plus 4000, so
	 * reads within four seconds share one fetch.
	 */
	public static final long UPDATE_INT = 4000;
	private static final Logger log = LogMgr.getLogger(CrawlMonitor.class);
	private IndexCrawlConfig config = null;
	private Triplet<Boolean, Long, Long> state = null;
	private long nextUpdate = Long.MIN_VALUE;
	private final Object updateGuard = new Object();
	final CrawlSingleton crawlSingleton;

	public CrawlMonitor(final CrawlSingleton crawlSingleton) {
		this.crawlSingleton = crawlSingleton;
	}

	/**
	 * Returns false only when there is no singleton or a fetch fails. The second test inside the
	 * lock stops threads that waited on a refresh from fetching again.
	 */
	private boolean checkUpdate() {
		if(crawlSingleton == null){
			return false;
		}
		if (config == null || state == null || System.currentTimeMillis() > nextUpdate) {
			synchronized (updateGuard) {
				if (config == null || state == null || System.currentTimeMillis() > nextUpdate) {
					try {
						config = crawlSingleton.getCurrentSetting();
						state = crawlSingleton.getState();
						nextUpdate = System.currentTimeMillis() + UPDATE_INT;
					} catch (final Exception e) {
						log.log(Level.SEVERE, "failed to update monitor date", e);
						return false;
					}
				}
				return true;
			}
		}
		return true;
	}

	@Override
	public Boolean getSearchEnabled() {
        if(checkUpdate()) return config.isEnabled();
        return null;
	}

	@Override
	public Boolean getRebuildEnabled() {
        if(checkUpdate()) return config.isRebuildIndex();
        return null;
	}

	@Override
	public Boolean getSearchActive() {
        if(checkUpdate()) return state.getA();
        return null;
	}

	@Override
	public Long getSearchLastActivity() {
        if(checkUpdate()) return state.getB();
        return null;
	}

	@Override
	public Long getSearchTasksWaiting() {
        if(checkUpdate()) return state.getC();
        return null;
    }
}
