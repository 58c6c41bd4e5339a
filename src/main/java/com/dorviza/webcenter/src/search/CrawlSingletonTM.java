package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.search.fields.SearchInformationTypeEnum;
import com.dorviza.webcenter.shared.util.Triplet;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Set;

/**
 * Crawl Start Configuration facade
 */
public interface CrawlSingletonTM {

	/**
	 * JNDI lookup name for this facade. The recrawl methods return void and declare no checked
	 * exception, so callers can follow a recrawl only through getState. forceRecrawl returns while
	 * the recrawl still runs.
	 */
	final static String JNDI_NAME = "webcenter/ejb/CrawlSingletonTM";
	
	/** returns current crawl configuration */
	IndexCrawlConfig getCurrentSetting();

	/**
	 *  This method will erase all the index directories and 
	 *  rebuild a brand new index.
	 *  The recrawl is spawned off in a thread, so the method
	 *  returns immediately
	 * @param sid - user session Id
	 * @param setIndexes - indexes to recrawl
	 */
	void forceRecrawl(String sid, Set<SearchInformationTypeEnum> setIndexes);

	/**
	 *  This method is called to get the crawler to re-read a collection of Ids
	 *  to update in an existing index instead of completely rebuilding everything.
	 *  The crawler will delete the objects with the given Ids from the index and re-add
	 *  them from the DB.
	 * @param sid - user session Id
	 * @param indexType
	 * @param _b_index_tokens
	 * @param _b_index_content
	 * @param objectIds - list of ids to update in the index
	 */
	void doSelectiveRecrawlByIds(String sid, SearchInformationTypeEnum indexType, boolean _b_index_tokens, boolean _b_index_content, List<String> objectIds);

	/**
	 *  This method is called to get the crawler to re-read all objects in a single index that were modified within the
	 *  given timeframe. All these references will be re-indexed in a single go(i.e., no parallel jobs will start) and the
	 *  method will return immediately.
	 * @param sid - user session Id
	 * @param indexType
	 * @param _b_index_tokens
	 * @param _b_index_content
	 * @param iStartDateLongValue
	 * @param iStopDateLongValue
	 * @param removeFromIndexBeforeRecrawl
	 */
	void doSelectiveRecrawlByModified(String sid, SearchInformationTypeEnum indexType, boolean _b_index_tokens, boolean _b_index_content,
			long iStartDateLongValue, long iStopDateLongValue, boolean removeFromIndexBeforeRecrawl);

	/**
	 *  This method is called to get the crawler to re-read all objects
	 *  for a single index.
	 *  In case of single index indexing the method will return immediately
	 * @param sid - user session Id
	 * @param indexType
	 * @param _b_index_tokens
	 * @param _b_index_content
	 */
	void doSelectiveRecrawlEverything(String sid, SearchInformationTypeEnum indexType,
			boolean _b_index_tokens, boolean _b_index_content);

	/**
	 *  method used to change the current auto reindexation
	 *  default settings
	 * @param sid - user session Id
	 * @param _newConfig - new configuration
	 */
	void saveSettings(String sid, IndexCrawlConfig _newConfig) throws WebCenterRemoteException;

	/** implementation should return a triplet as follows:
	 * 	Triplet (recrawl in progress?, elapsed time since crawl started, time when last crawl job finished)
	 * 	if there is no previous crawl job is set to a negative value, the second element of the triplet is
	 * 	set to null 
	 */
	Triplet<Boolean, Long, Long> getState();
}
