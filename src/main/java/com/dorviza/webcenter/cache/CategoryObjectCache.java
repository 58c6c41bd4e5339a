package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryTM;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.sql.Timestamp;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Categories for the web pages, read through CategoryTM and kept under their id and modification
 * time: a modified category is read again under its new key, and a key not used for an hour is
 * dropped.
 */
public final class CategoryObjectCache {

	/** An object id with the modification time of the copy kept under it. */
	public static final class CacheKey {
		private final String id;
		private final long lastModified;

		public CacheKey(String id, long lastModified) {
			this.id = id;
			this.lastModified = lastModified;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof CacheKey key && lastModified == key.lastModified && Objects.equals(id, key.id);
		}

		@Override
		public int hashCode() {
			return Objects.hash(id, lastModified);
		}
	}

	private static final Cache<CacheKey, Category> CACHE = CacheBuilder.newBuilder().expireAfterAccess(1, TimeUnit.HOURS).build();

	private CategoryObjectCache() {
	}

	/**
	 * The category kept under key, read through CategoryTM when it is not kept yet. A category that
	 * cannot be read fails with an ExecutionException.
	 */
	public static Category get(String loginID, String categoryID, CacheKey key) throws ExecutionException {
		return get(CACHE, key, () -> DBTMUtils.findBean(CategoryTM.class).findById(loginID, categoryID), categoryID);
	}

	/** The category as it is now in the database; null when it does not exist. */
	public static Category get(String loginID, String categoryID, CategoryTM categoryTM) throws ExecutionException {
		Timestamp lastModified = categoryTM.getModifiedTimeStamp(loginID, categoryID);
		if (null == lastModified) {
			return null;
		}
		return get(CACHE, new CacheKey(categoryID, lastModified.getTime()), () -> categoryTM.findById(loginID, categoryID), categoryID);
	}

	/** The value kept under key, loaded when missing; a load that gives null fails. */
	static <T> T get(Cache<CacheKey, T> cache, CacheKey key, Callable<T> loader, String id) throws ExecutionException {
		return cache.get(key, () -> {
			T value = loader.call();
			if (null == value) {
				throw new Exception("No object with id " + id);
			}
			return value;
		});
	}
}
