package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryMgrTM;

import java.io.IOException;
import java.util.Hashtable;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The attribute categories for the web pages, read once through CategoryMgrTM and kept until
 * clearCache, which the pages that change categories call. Callers get new tables over the kept
 * objects.
 */
public final class CategoryListCache {

	private static final KeptList<Category> CATEGORIES = new KeptList<>(
			(response, session, loginID) -> DBTMUtils.findBean(response, session, CategoryMgrTM.class).loadList(loginID, null));

	private CategoryListCache() {
	}

	/** The categories by id. */
	public static Hashtable<String, Category> getCategoriesHashtable(HttpServletResponse response, HttpSession session) throws IOException {
		Hashtable<String, Category> table = new Hashtable<>();
		CATEGORIES.get(response, session).forEach(category -> table.put(category.getObjectID(), category));
		return table;
	}

	/** The categories by name. */
	public static Hashtable<String, Category> getCategoriesHashtableByName(HttpServletResponse response, HttpSession session) throws IOException {
		Hashtable<String, Category> table = new Hashtable<>();
		CATEGORIES.get(response, session).forEach(category -> table.put(category.getName(), category));
		return table;
	}

	public static void clearCache() {
		CATEGORIES.clear();
	}
}
