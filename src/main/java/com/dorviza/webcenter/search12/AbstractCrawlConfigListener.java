package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.ejb.EJB;

/**
 * Base implementation of {@link CrawlConfigListener}
 */
public abstract class AbstractCrawlConfigListener implements CrawlConfigListener {
	/**
	 * default logger
	 */
	private static final Logger log = LogMgr.getLogger(AbstractCrawlConfigListener.class);

	/**
	 * whether search is enabled in the last received crawl configuration
	 */
	private boolean searchEnabled = true;

	/**
	 * whether an index rebuild is requested in the last received crawl
	 * configuration
	 */
	private boolean rebuildRequired = true;

	/**
	 * singleton instance
	 */
	@EJB
	protected CrawlSingleton crawlSingleton = null;

	/**
	 * Replaces both flags with the values of the pushed configuration; until the first push both
	 * stay true.
	 */
	@Override
	public void newCrawlConfig(IndexCrawlConfig config) {
		searchEnabled = config.isEnabled();
		rebuildRequired = config.isRebuildIndex();
	}

	/**
	 * Registering also pushes the current configuration at once, so the flags reflect it before
	 * init() runs. If registration fails, the failure is only logged by the singleton and the
	 * flags keep their defaults.
	 */
	@PostConstruct
	private synchronized void privateInit() {
		safeGetLogger().log(Level.INFO, "register as crawl config listener");
		crawlSingleton.addCrawlConfigListener(this);
		init();
	}

	/**
	 * called after this listener has been registered at the
	 * {@link CrawlSingleton}
	 */
	protected void init() {
		// nothing
	}

	/**
	 * Removes the registration explicitly rather than waiting for the singleton's weak map to drop
	 * this instance after garbage collection.
	 */
	@PreDestroy
	private synchronized void privateUninit() {
		safeGetLogger().log(Level.INFO, "remove crawl config listener");
		crawlSingleton.removeCrawlConfigListener(this);
		unInit();
	}

	/**
	 * called after this listener has been removed from the
	 * {@link CrawlSingleton}
	 */
	protected void unInit() {
		// nothing
	}

	/**
	 * is search enabled
	 * 
	 * @return enable search
	 */
	public boolean isSearchEnabled() {
		return searchEnabled;
	}

	/**
	 * is rebuild required
	 * 
	 * @return rebuild required
	 */
	public boolean isRebuildRequired() {
		return rebuildRequired;
	}

	/**
	 * provide default logger if logger can not be found
	 * 
	 * @return logger
	 */
	private Logger safeGetLogger() {
		// getLogger() may return null; the class logger is then used.
		Logger out = getLogger();
		if (out != null)
			return out;
		return log;
	}

	/**
     * Returns a logger that can be used, this logger will be used as primary
     * logger (if it exists).
     * 
     * @return return a logger to be used primarely during logging, might return
     *         <code>null</code>, then a secondary logger will be used
     */
	protected abstract Logger getLogger();
}
