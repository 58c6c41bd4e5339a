package com.dorviza.webcenter.src.util.bulkloading;

import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects item requests and loads them in bulk. requestItem only queues the key; loadAll runs
 * one load per fetcher kind (bulk identifier and context) for all keys queued so far, resolves the
 * results, and repeats while the consumers queue new requests.
 */
public class FetchHandler {

	private Map<BatchKey, Batch<?, ?, ?>> pending = new LinkedHashMap<>();

	public FetchHandler() {
	}

	@SuppressWarnings("unchecked")
	public <V, C, K> FetchResult<V> requestItem(C ctx, K key, Fetcher<C, K, V> fetcher) {
		BatchKey batchKey = new BatchKey(fetcher.getBulkIdentifier(), ctx);
		Batch<C, K, V> batch = (Batch<C, K, V>) pending.get(batchKey);
		if (batch == null) {
			batch = new Batch<>(ctx, fetcher);
			pending.put(batchKey, batch);
		}
		return batch.request(key);
	}

	/**
	 * Runs every queued load, including the ones queued by consumers on the way.
	 */
	public void loadAll() {
		while (!pending.isEmpty()) {
			Collection<Batch<?, ?, ?>> round = pending.values();
			pending = new LinkedHashMap<>();
			for (Batch<?, ?, ?> batch : round) {
				batch.run();
			}
		}
	}

	/**
	 * Runs every queued load and returns the value of result, or throws its error.
	 */
	public <T> T loadAllAndGet(FetchResult<T> result) throws Exception {
		loadAll();
		return result.get();
	}

	/**
	 * Resolves with the values of all results, in their order, once each is resolved. Only the
	 * results in the list at the time of the call count.
	 */
	public <T> FetchResult<List<T>> all(Collection<? extends FetchResult<? extends T>> results) {
		final FetchResult<List<T>> all = new FetchResult<>();
		final List<FetchResult<? extends T>> waitFor = new ArrayList<>(results);
		final List<T> values = new ArrayList<>(waitFor.size());
		final int[] open = { waitFor.size() };
		for (int i = 0; i < waitFor.size(); i++) {
			values.add(null);
			final int index = i;
			waitFor.get(i).errorsBubbleTo(all).consume(value -> {
				values.set(index, value);
				if (--open[0] == 0) {
					all.resolve(values);
				}
			});
		}
		if (waitFor.isEmpty()) {
			all.resolve(values);
		}
		return all;
	}

	/**
	 * Chains a step after the steps in pending: adds a new open step to pending and hands it on
	 * once every earlier step is resolved. The step must be resolved by whoever receives it.
	 */
	public FetchResult<FetchResult<Void>> nextafter(List<FetchResult<Void>> pending) {
		List<FetchResult<Void>> before = new ArrayList<>(pending);
		final FetchResult<Void> step = new FetchResult<>();
		pending.add(step);
		final FetchResult<FetchResult<Void>> returnValue = new FetchResult<>();
		all(before).errorsBubbleTo(returnValue).consume(done -> returnValue.resolve(step));
		return returnValue;
	}

	private static final class BatchKey {
		private final String identifier;
		private final Object ctx;

		BatchKey(String identifier, Object ctx) {
			this.identifier = identifier;
			this.ctx = ctx;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof BatchKey other && identifier.equals(other.identifier) && ctx == other.ctx;
		}

		@Override
		public int hashCode() {
			return identifier.hashCode() * 31 + System.identityHashCode(ctx);
		}
	}

	private static final class Batch<C, K, V> {
		private final C ctx;
		private final Fetcher<C, K, V> fetcher;
		private final Map<K, List<FetchResult<V>>> requests = new LinkedHashMap<>();

		Batch(C ctx, Fetcher<C, K, V> fetcher) {
			this.ctx = ctx;
			this.fetcher = fetcher;
		}

		FetchResult<V> request(K key) {
			FetchResult<V> result = new FetchResult<>();
			requests.computeIfAbsent(key, k -> new ArrayList<>()).add(result);
			return result;
		}

		void run() {
			Map<K, V> loaded;
			try {
				loaded = fetcher.load(ctx, new ArrayList<>(requests.keySet()));
			} catch (Exception e) {
				for (List<FetchResult<V>> results : requests.values()) {
					for (FetchResult<V> result : results) {
						result.resolveWithException(e);
					}
				}
				return;
			}
			for (Map.Entry<K, List<FetchResult<V>>> entry : requests.entrySet()) {
				V value = loaded == null ? null : loaded.get(entry.getKey());
				for (FetchResult<V> result : entry.getValue()) {
					result.resolve(value);
				}
			}
		}
	}
}
