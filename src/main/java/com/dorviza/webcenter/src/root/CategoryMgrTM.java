package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;
import java.util.Vector;

public interface CategoryMgrTM {

	static final String JNDI_NAME = "webcenter/ejb/CategoryMgrTM";

	/**
	 * The raw Vector argument lets any element type through, so the compiler cannot check what
	 * callers pass.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Category> loadList(String sessionId, Vector filterList) throws WebCenterRemoteException;

	public Vector<Category> loadCategoryAttributeListModifiedSince(String sessionID, long millis) throws WebCenterRemoteException;

	/**
	 * The attribute mappings of a category, keyed by attribute id in display order; with
	 * loadRSetName the restricted set names are read too.
	 */
	public Map<String, AttributeCategory> getCategoriesByCategoryId(String sessionId, String categoryId, boolean loadRSetName) throws WebCenterRemoteException;
}
