package com.dorviza.webcenter.renderfw.dataplugins.entrypoint;

import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Entry point to the data-plugins loading stuff
 */
public final class CrawlLoaderAPI implements AutoCloseable {

	/**
	 * Returns null when the plugin for this type offers no crawl loader, so callers must check for
	 * it. The loader class is checked as a valid stateful bean before init, so an invalid class
	 * fails before any configuration is applied.
	 */
	public static CrawlLoaderAPI create(RFDataObjectTypeEnum type, IndexCrawlConfig indexCrawlConfig) {
        DataPlugin<?> dataPlugin = DataPluginFactory.get(type);
        DPCrawlLoader loader = dataPlugin.makeCrawlLoader();
        if (loader == null)
            return null;
        StatefulBeanCheck.checkIsValidStatefulBean(loader.getClass());
        loader.init(indexCrawlConfig);
        return new CrawlLoaderAPI(type, loader, indexCrawlConfig);
	}

	private final RFDataObjectTypeEnum type;
	private final DPCrawlLoader loader;
    private final IndexCrawlConfig indexCrawlConfig;

	private CrawlLoaderAPI(RFDataObjectTypeEnum type, DPCrawlLoader loader, IndexCrawlConfig indexCrawlConfig) {
		this.type = type;
		this.loader = loader;
		this.indexCrawlConfig = indexCrawlConfig;
	}

	/**
	 * publish receives null data for an id whose loading failed. getShouldStop is polled before
	 * each id is loaded.
	 */
	public interface LoadCallbacks {
		boolean getShouldStop();
		void publish(String id, IndexableItem[] data) throws InterruptedException;
	}

	/**
	 * Load items with given ids and pass to callback.
	 * On successfully indexed:  callback.publish(id, items);
	 * On errors while indexing: callback.publish(id, null);
	 * On db errors: Stop trying, return ids array to re-try
	 * @param callbacks callback reference
	 * @param ids list of ids to index
	 * @return list with IDs to retry or null if everything has been processed
	 * @throws InterruptedException Interrupted
	 */
	public Collection<String> load(AppContext ctx, Collection<String> ids, LoadCallbacks callbacks) throws InterruptedException {
        // When crawling is disabled for this type nothing is loaded, and null means there is
        // nothing to retry.
        if (type.isCrawlingEnabled(indexCrawlConfig)) {
            try {
                // Caches are cleared before the run and again in finally, so no cached data
                // carries over between load calls, even when an exception escapes.
                loader.clearCaches();

                // Try to index, max bulk 400 per load operation
                final int MAXBULKSIZE = 400;
                List<String> idsList = new ArrayList<>(ids);
                // Ids are processed in batches of 400. For example, 1000 ids give the batches
                // [0,400), [400,800) and [800,1000).
                for (int i = 0; i < ids.size(); i += MAXBULKSIZE) {
                    // Try to index a bulk of ids
                    List<String> idsBatch = idsList.subList(i, Math.min(i + MAXBULKSIZE, ids.size()));
                    Collection<String> idstoretry = loadImplWithDbFallback(ctx, idsBatch, callbacks);
                    // On the first batch that reports ids to retry, the ids of all later batches
                    // are appended without being processed, so the caller gets back everything not
                    // yet handled.
                    if (idstoretry != null && idstoretry.size() > 0) {
                        // Return ids to re-index
                        idstoretry.addAll(idsList.subList(Math.min(i + MAXBULKSIZE, ids.size()), ids.size()));
                        return idstoretry;
                    }
                }
                return null;
            } finally {
                loader.clearCaches();
            }
        } else
            return null;
	}

    /**
     * Get ids to be full re-indexed.
     * @param ctx app context
     * @return ids to reindex
     */
    public Collection<String> getIdsToReindex(AppContext ctx) throws Exception {
        if (type.isCrawlingEnabled(indexCrawlConfig)) {
            try {
                return loader.getIdsToReindex(type, ctx);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to get ids to re-index for index type " + type.toString() + ".");
                throw e;
            }
        } else
            return Collections.emptyList();
    }

    /**
     * Get ids to be partially re-indexed.
     * @param ctx app context
     * @param modifiedFrom period to get ids for
     * @param modifiedTo period to get ids for
     * @param modifiedIncludeDeleted include deleted items from period
     * @return ids to reindex
     */
    public Collection<String> getIdsToReindexModified(AppContext ctx, long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception {
        if (type.isCrawlingEnabled(indexCrawlConfig)) {
            try {
                return loader.getIdsToReindexModified(type, ctx, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to get ids to a partial re-index for index type " + type.toString() + ".");
                throw e;
            }
        } else
            return Collections.emptyList();
    }

	public static final Logger log = LogMgr.getLogger(CrawlLoaderAPI.class);

	/**
	 * One retry means each load step gets DATALOADING_RETRIES + 1 = 2 attempts before its ids are
	 * published as failed.
	 */
	private static final int DATALOADING_RETRIES = 1;

    /**
     * Returns the ids to retry if the database check fails, otherwise null. The database check
     * runs only after a failed attempt and only decides between retrying later and marking ids as
     * failed.
     */
    private Collection<String> loadImplWithDbFallback(AppContext ctx, Collection<String> ids, LoadCallbacks callbacks) throws InterruptedException {
    	try {
    		// Check DB and retry once before failing
            boolean connectionok = true;
            int failures = 0;
            // The loop runs again only while there is one failure. Success resets failures to 0,
            // and a second failure ends the loop.
            do {
            	log.finest("entry");
            	// Perform actual index
                try {
                    loader.startBatch(ctx, type, ids);
                    failures = 0;
                } catch (InterruptedException e) {
                	throw e;
                } catch (RuntimeException e) {
                	log.log(Level.SEVERE,"Index Crawler - Exception thrown while trying to load information needed to index.", e);
                	failures++;
                } catch (Exception e) {
                	log.log(Level.SEVERE,"Index Crawler - Exception thrown while trying to load information needed to index.", e);
                	failures++;
                }

                // Query db on failure
                if (failures > 0) {
	                log.log(Level.WARNING,"Index Crawler - loading information failed (attempt " + failures + "/" + (DATALOADING_RETRIES + 1)+ ") for " + ids + ".");
	                // If the validity query fails, the database is treated as unreachable: wait 5
	                // seconds, stop retrying and hand every id back instead of marking any as
	                // failed.
	                try (Statement stmt = ctx.getConnection().createStatement()) {
	                	ResultSet res = stmt.executeQuery(JBossDBConnectionWorkaround.getCheckValidConnectionSql());
	                	if (res != null)
	                		res.close();
	                } catch (SQLException e) {
	                	log.log(Level.SEVERE,
	                			"Index Crawler - DB Connection check failed. Database is not accessible. Indexing will retry after 5 seconds.",
	                			e);
	                	Thread.sleep(5000);
	                	connectionok = false;
	                	// Stop trying to query db!
	                	break;
	                }
                }

            } while (failures > 0 && failures <= DATALOADING_RETRIES);

            // Failed to check connection
            if (connectionok == false) {
            	// Retry all, the connection was not valid
            	return ids;
            }

        	// The database is reachable but startBatch failed on both attempts, so every id is
        	// published with null data and none is returned for retry.
        	if (failures > 0) {
        		// Mark all ids as failed; nothing to retry
        		for(String id : ids) {
                    callbacks.publish(id, null);
                }
                return null;
        	} else {

		    	// Performs indexing of entities.
		    	Iterator<String> idsiter = ids.iterator();
		    	boolean first = true;
		    	while (idsiter.hasNext()) {
		            String id = idsiter.next();
		            // Stopping here leaves the remaining ids neither published nor returned for
		            // retry.
		            if (callbacks.getShouldStop())
		            	break;
	
		    		// Check DB and retry once before failing
		            connectionok = true;
		            failures = 0;
		            do {
		            	log.finest("entry");
		            	// Perform actual index
		                try {
                            IndexableItem[] data = loader.loadDocumentData(type, ctx, id);
		                    callbacks.publish(id, data);
		                    failures = 0;
		                } catch (InterruptedException e) {
		                	throw e;
		                } catch (RuntimeException e) {
		                	log.log(Level.SEVERE,"Index Crawler - Exception thrown while trying to load information needed to index.", e);
		                	failures++;
		                } catch (Exception e) {
		                	log.log(Level.SEVERE,"Index Crawler - Exception thrown while trying to load information needed to index.", e);
		                	failures++;
		                }
		
		                // Query db on failure
		                if (failures > 0) {
			                log.log(Level.WARNING,"Index Crawler - loading information failed (attempt " + failures + "/" + (DATALOADING_RETRIES + 1)+ ") for " + id + ".");
			                try (Statement stmt = ctx.getConnection().createStatement()) {
			                	ResultSet res = stmt.executeQuery(JBossDBConnectionWorkaround.getCheckValidConnectionSql());
			                	if (res != null)
			                		res.close();
			                } catch (SQLException e) {
			                	log.log(Level.SEVERE,
			                			"Index Crawler - DB Connection check failed. Database is not accessible. Indexing will retry after 5 seconds.",
			                			e);
			                	Thread.sleep(5000);
			                	connectionok = false;
			                	// Stop trying to query db!
			                	break;
			                }
		                }
		
		            } while (failures > 0 && failures <= DATALOADING_RETRIES);
		
		            // Failed to check connection
		            if (connectionok == false) {
		                // Re-index all ids if it failed on the first one, otherwise the remaining ones
		                if (first) {
		                	return ids;
		                } else {
			                List<String> toretry = new ArrayList<String>();
			                toretry.add(id);
			                while(idsiter.hasNext())
			                	toretry.add(idsiter.next());
			                return toretry;
		                }
		            }

		        	first = false;

		        	// Loading this id failed; mark it as failed
		        	if (failures > 0) {
		                callbacks.publish(id, null);
		            }
		    	}
        	}
    	} finally {
    		// endBatch runs on every exit from this method, including interruption and the early
    		// returns of ids to retry.
    		loader.endBatch();
    	}
    	return null;
    }

    @Override
    public void close() {
    	loader.release();
    }

}
