package com.dorviza.webcenter.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The auto-naming settings of the document types as the web pages keep them, by document type id.
 * Cleared when the settings may have changed: after the doc type setup is saved and after a
 * configuration import. The pages that fill it are not in the tree.
 */
public final class DocTypeAutoNamingCache {

	private static final DocTypeAutoNamingCache INSTANCE = new DocTypeAutoNamingCache();

	private final Map<String, Object> settingsByDocType = new ConcurrentHashMap<>();

	private DocTypeAutoNamingCache() {
	}

	public static DocTypeAutoNamingCache getInstance() {
		return INSTANCE;
	}

	public void clearCache() {
		settingsByDocType.clear();
	}
}
