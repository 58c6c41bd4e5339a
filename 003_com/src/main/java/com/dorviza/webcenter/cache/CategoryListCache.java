package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryMgrTM;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The attribute categories for the web pages, read once through CategoryMgrTM and kept until
 * clearCache, which the pages that change categories call. Callers get new tables over the kept
 * objects.
 */
public final class CategoryListCache {

	private static volatile Vector<Category> categories;

	private CategoryListCache() {
	}

	private static Vector<Category> getCategories(HttpServletResponse response, HttpSession session) throws IOException {
		Vector<Category> cached = categories;
		if (null == cached) {
			CategoryMgrTM manager = DBTMUtils.findBean(response, session, CategoryMgrTM.class);
			cached = manager.loadList(LoginMgr.getLoginMgr(session).getLoginID(), null);
			categories = cached = null == cached ? new Vector<>() : cached;
		}
		return cached;
	}

	/** The categories by id. */
	public static Hashtable<String, Category> getCategoriesHashtable(HttpServletResponse response, HttpSession session) throws IOException {
		Hashtable<String, Category> table = new Hashtable<>();
		getCategories(response, session).forEach(category -> table.put(category.getObjectID(), category));
		return table;
	}

	/** The categories by name. */
	public static Hashtable<String, Category> getCategoriesHashtableByName(HttpServletResponse response, HttpSession session) throws IOException {
		Hashtable<String, Category> table = new Hashtable<>();
		getCategories(response, session).forEach(category -> table.put(category.getName(), category));
		return table;
	}

	public static void clearCache() {
		categories = null;
	}
}
