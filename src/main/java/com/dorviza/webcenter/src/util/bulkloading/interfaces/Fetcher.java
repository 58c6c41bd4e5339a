package com.dorviza.webcenter.src.util.bulkloading.interfaces;

import java.util.List;
import java.util.Map;

/**
 * Loads many items of one kind in a single call. FetchHandler.requestItem queues a key; all keys
 * queued under the same bulk identifier (and context) are passed to one load call when the handler
 * runs. A key missing from the returned map resolves its request with null.
 *
 * @param <C> the context the load runs in, usually AppContext
 * @param <K> the key of one item
 * @param <V> the loaded item
 */
public interface Fetcher<C, K, V> {

	/**
	 * Requests of fetchers with the same identifier are loaded together.
	 */
	String getBulkIdentifier();

	Map<K, V> load(C ctx, List<K> ids) throws Exception;
}
