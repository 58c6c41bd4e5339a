package com.dorviza.webcenter.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * A bidirectional map in which several keys may map to one value: getKeys(value) lists them all,
 * and getKey(value) gives the first of them. Putting a key again moves it to its new value.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MultiKeyedDualHashBidiMap<K, V> extends DualHashBidiMap
{
	private static final long serialVersionUID = 1L;

	private final Map<V, List<K>> keysByValue = new HashMap<V, List<K>>();

	@Override
	public Object put(Object key, Object value)
	{
		Object previous = maps[0].put(key, value);
		if (null != previous)
			unlinkKey((K) key, (V) previous);
		List<K> keys = keysByValue.computeIfAbsent((V) value, v -> new ArrayList<K>());
		if (!keys.contains(key))
			keys.add((K) key);
		maps[1].put(value, keys.get(0));
		return previous;
	}

	private void unlinkKey(K key, V value)
	{
		List<K> keys = keysByValue.get(value);
		if (null == keys)
			return;
		keys.remove(key);
		if (keys.isEmpty()) {
			keysByValue.remove(value);
			maps[1].remove(value);
		} else {
			maps[1].put(value, keys.get(0));
		}
	}

	@Override
	public Object remove(Object key)
	{
		Object value = null;
		if (maps[0].containsKey(key)) {
			value = maps[0].remove(key);
			unlinkKey((K) key, (V) value);
		}
		return value;
	}

	@Override
	public void clear()
	{
		super.clear();
		keysByValue.clear();
	}

	@Override
	public V get(Object key)
	{
		return (V) super.get(key);
	}

	/**
	 * The keys that map to value, in the order they were put; null when there are none.
	 */
	public List<K> getKeys(V value)
	{
		List<K> keys = keysByValue.get(value);
		return null == keys ? null : new ArrayList<K>(keys);
	}
}
