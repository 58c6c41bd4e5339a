package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CategoryListDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Attribute categories with their member attributes, kept per category ID. Each get compares the
 * category's Last_Modified with the cached copy and reloads it when the row changed. Callers get
 * their own copy.
 */
public final class CategoryCache {

	private static final Map<String, Category> CACHE = new ConcurrentHashMap<>();

	private CategoryCache() {
	}

	/**
	 * The category with its attributes; null when there is no such category or it is deleted.
	 */
	public static Category get(AppContext ctx, String categoryID) throws SQLException {
		CategoryDB categoryDB = new CategoryDB();
		Timestamp modified = categoryDB.getModifiedTimeStamp(ctx, categoryID, CategoryDB.TABLENAME);
		if (null == modified) {
			CACHE.remove(categoryID);
			return null;
		}
		Category cached = CACHE.get(categoryID);
		if (null == cached || !Objects.equals(modified, cached.getModTimeStamp())) {
			cached = new Category();
			if (!categoryDB.load(ctx, categoryID, cached) || cached.isDeleted()) {
				CACHE.remove(categoryID);
				return null;
			}
			Vector<Attribute> attributes = new Vector<Attribute>();
			new CategoryListDB().loadMemberAttributes(ctx, categoryID, attributes);
			cached.getAttributeList().addAll(attributes);
			CACHE.put(categoryID, cached);
		}
		return new Category(cached);
	}
}
