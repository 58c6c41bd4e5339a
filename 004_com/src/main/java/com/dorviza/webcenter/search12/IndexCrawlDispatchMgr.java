package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton registry of crawl managers, keyed by index name.
 */
final class IndexCrawlDispatchMgr implements IndexConstants{
	private static final Logger log = LogMgr.getLogger(IndexCrawlDispatchMgr.class);

	/**
	 * Created eagerly with an empty map; managers exist only after refresh().
	 */
	private static IndexCrawlDispatchMgr _singleton = new IndexCrawlDispatchMgr();
	private final  HashMap<String, IndexCrawlBaseMgr> indexMgrList;

	private IndexCrawlDispatchMgr() {
		super();
		this.indexMgrList = new HashMap<String, IndexCrawlBaseMgr>();
	}

	public static IndexCrawlDispatchMgr getInstance() {
		return _singleton;
	}

	/**
	 * Rebuilds the map from scratch. On any failure the map is cleared, so no partial set of
	 * managers remains.
	 */
	public void refresh(AppContext ctx) throws Exception{
		try {
			indexMgrList.clear();
			addProjectCrawlMgr();
			addDocTypeCrawlMgr();
			addTaskCrawlMgr();
			addDiscussionThreadCrawlMgr();			
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlDispatchMgr", "loadIndexMgrs", "", ex);
			indexMgrList.clear(); 
			throw ex;
		}
	}

	private void addDocTypeCrawlMgr() throws Exception {
		try {
			IndexCrawlDocumentMgr lIndexCrawlDocMgr;
			if (null == indexMgrList){
				throw new NullPointerException("Crawl managers not initialized");
			}else{
				// The map key is also the manager's name, which picks its folder under the index
				// root.
				lIndexCrawlDocMgr = new IndexCrawlDocumentMgr("00000_0000000003");
				indexMgrList.put("00000_0000000003", lIndexCrawlDocMgr);
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlDispatchMgr", "addDocTypeCrawlMgr", "", ex);
			throw ex;
		}	
	}

	private void addTaskCrawlMgr() throws Exception {
		try {
			IndexCrawlTaskMgr lIndexCrawlTaskMgr;
			if (null == indexMgrList){
				throw new NullPointerException("Crawl managers not initialized");
			}else{
				lIndexCrawlTaskMgr = new IndexCrawlTaskMgr("00000_0000000002");
				indexMgrList.put("00000_0000000002", lIndexCrawlTaskMgr);
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlDispatchMgr", "addTaskCrawlMgr", "", ex);
			throw ex;
		}			
	}

	private void addProjectCrawlMgr() throws Exception {
		try {
			IndexCrawlProjectMgr lIndexCrawlProjectMgr;
			if (null == indexMgrList){
				throw new NullPointerException("Crawl managers not initialized");
			}else{
				lIndexCrawlProjectMgr = new IndexCrawlProjectMgr("00000_0000000001");
				indexMgrList.put("00000_0000000001", lIndexCrawlProjectMgr);
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlDispatchMgr", "addProjectCrawlMgr", "", ex);
			throw ex;
		}		
	}

	private void addDiscussionThreadCrawlMgr() throws Exception {
		try {
			IndexCrawlDiscussionThreadMgr lIndexCrawlDiscussionThreadMgr;
			if (null == indexMgrList){
				throw new NullPointerException("Crawl managers not initialized");
			}else{
				lIndexCrawlDiscussionThreadMgr = new IndexCrawlDiscussionThreadMgr("00000_0000000004");
				indexMgrList.put("00000_0000000004", lIndexCrawlDiscussionThreadMgr);
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlDispatchMgr", "addDiscussionThreadCrawlMgr", "", ex);
			throw ex;
		}	
	}

	public IndexCrawlBaseMgr getIndexCrawlMgr(String indexName) throws Exception{
		IndexCrawlBaseMgr lIndexDocumentCrawlMgr =null;

		try{		
			if (null == indexMgrList){
				throw new NullPointerException("Crawl managers not initialized");
			}else{
				lIndexDocumentCrawlMgr = indexMgrList.get(indexName);
				// An unknown name raises an exception instead of returning null.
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
		// A read-only view of the live map, so it reflects later refresh() calls.
		return Collections.unmodifiableSet(indexMgrList.keySet());
	}

	/**
	 * Hands the same QueenBee to all three worker classes.
	 */
	void registerQueenMom(QueenBee mom) {
		ThreadedCrawlLoader.registerQueenMom(mom);
		ThreadedIndexWriterV2.registerQueenMom(mom);
		ThreadedProjectUpdater.registerQueenMom(mom);		
	}
}
