/*
 * Checks that CategoryObjectCache.get reuses a loaded category while the time stamp from the
 * CategoryTM stays the same, and fetches again when it changes. A reflection proxy plays the
 * CategoryTM, answering from the modified field and the stored queue, which each test sets before
 * calling. Each test uses its own category id, so what one leaves in the cache does not affect
 * another.
 */
package com.dorviza.webcenter.cache;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryTM;

import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

class CategoryObjectCacheTest {

	private Timestamp modified;
	private final Deque<Category> stored = new ArrayDeque<>();

	/** A CategoryTM that answers the modification time and hands out each stored category once. */
	private final CategoryTM categoryTM = (CategoryTM) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {CategoryTM.class}, (proxy, method, args) -> switch (method.getName()) {
				case "getModifiedTimeStamp" -> modified;
				// Each call removes the head, so the next findById gets the next category and an
				// empty queue gives null.
				case "findById" -> stored.poll();
				default -> throw new UnsupportedOperationException(method.getName());
			});

	@Test
	void keepsTheCategoryUntilItIsModified() throws ExecutionException {
		Category first = new Category();
		Category second = new Category();
		stored.add(first);
		stored.add(second);
		modified = new Timestamp(1000);
		assertSame(first, CategoryObjectCache.get("login", "cat-kept", categoryTM));
		assertSame(first, CategoryObjectCache.get("login", "cat-kept", categoryTM));
		modified = new Timestamp(2000);
		// A new time stamp makes the cache fetch again, which takes the second queued category.
		assertSame(second, CategoryObjectCache.get("login", "cat-kept", categoryTM));
	}

	@Test
	void missingCategoryGivesNullAndUnreadableOneFails() throws ExecutionException {
		modified = null;
		// With no time stamp the result is null.
		assertNull(CategoryObjectCache.get("login", "cat-none", categoryTM));
		modified = new Timestamp(3000);
		// The time stamp is set but the queue is empty, so findById gives null and the cache
		// reports it as an ExecutionException.
		assertThrows(ExecutionException.class, () -> CategoryObjectCache.get("login", "cat-gone", categoryTM));
	}
}
