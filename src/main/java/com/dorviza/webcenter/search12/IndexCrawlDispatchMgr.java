/*
 * A singleton that holds one IndexCrawlMgr per index name. refresh rebuilds the map from
 * RFDataObjectTypeEnum by grouping each type under its index name and giving each group a manager
 * that shares the current QueenBee. getIndexCrawlMgr and getAllIndexNames read that map.
 * registerQueenMom swaps the QueenBee for the worker classes and for managers made by later
 * refresh calls, so it should run before refresh.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

final class IndexCrawlDispatchMgr implements IndexConstants{
	private static final Logger log = LogMgr.getLogger(IndexCrawlDispatchMgr.class);

	/**
	 * Created eagerly when the class loads.
	 */
	private static IndexCrawlDispatchMgr _singleton = new IndexCrawlDispatchMgr();
	private final  HashMap<String, IndexCrawlMgr> indexMgrList;
	/**
	 * Holds a default instance until registerQueenMom replaces it.
	 */
	private QueenBee queenMom = new QueenBee();

	private IndexCrawlDispatchMgr() {
		super();
		this.indexMgrList = new HashMap<String, IndexCrawlMgr>();
	}

	public static IndexCrawlDispatchMgr getInstance() {
		return _singleton;
	}

	public void refresh(AppContext ctx) throws Exception{
		try {
			// Clearing first drops the managers from an earlier refresh. On failure the map is
			// cleared again, so a partly built map is never left behind.
			indexMgrList.clear();
			// One crawl manager per index, for the information types stored in it (the tasks
			// index also holds the stage approvers); each type is loaded by its data plugin.
			Map<String, List<RFDataObjectTypeEnum>> typesByIndex = new LinkedHashMap<String, List<RFDataObjectTypeEnum>>();
			// The LinkedHashMap keeps index names in the order their first type appears in
			// values(). Types sharing an index name end up in one list and so get a single
			// manager, while types with a null index name are skipped.
			for (RFDataObjectTypeEnum type : RFDataObjectTypeEnum.values()) {
				if (type.getIndexName() != null) {
					typesByIndex.computeIfAbsent(type.getIndexName(), name -> new ArrayList<RFDataObjectTypeEnum>()).add(type);
				}
			}
			for (Map.Entry<String, List<RFDataObjectTypeEnum>> entry : typesByIndex.entrySet()) {
				indexMgrList.put(entry.getKey(), new IndexCrawlMgr(entry.getKey(), entry.getValue(), queenMom));
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlDispatchMgr", "loadIndexMgrs", "", ex);
			indexMgrList.clear(); 
			throw ex;
		}
	}

	public IndexCrawlMgr getIndexCrawlMgr(String indexName) throws Exception{
		IndexCrawlMgr lIndexDocumentCrawlMgr =null;

		try{		
			if (null == indexMgrList){
				throw new NullPointerException("Crawl managers not initialized");
			}else{
				lIndexDocumentCrawlMgr = indexMgrList.get(indexName);
				// An unknown name, or any lookup made before refresh, raises a
				// NullPointerException that is logged and rethrown.
				if (null == lIndexDocumentCrawlMgr){
					throw new NullPointerException("crawl manager did not exist");
				}else{
					return lIndexDocumentCrawlMgr;
				}
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlBaseMgr", "getCrawlMgr", "", ex);
			throw ex;
		}
	}

	public Set<String> getAllIndexNames() {
		// The read-only view wraps the live key set, so it shows the names from whichever refresh
		// ran last.
		return Collections.unmodifiableSet(indexMgrList.keySet());
	}

	/**
	 * Hands the same QueenBee to all three worker classes and to the crawl managers made after.
	 */
	void registerQueenMom(QueenBee mom) {
		// Managers already in the map keep the QueenBee they were built with until the next
		// refresh.
		queenMom = mom;
		ThreadedCrawlLoader.registerQueenMom(mom);
		ThreadedIndexWriterV2.registerQueenMom(mom);
		ThreadedProjectUpdater.registerQueenMom(mom);		
	}
}
