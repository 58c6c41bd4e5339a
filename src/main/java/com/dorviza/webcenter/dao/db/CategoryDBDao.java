/*
 * Singleton DAO that loads a Category by ID by filling a fresh object through CategoryDB.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;

import jakarta.inject.Singleton;

@Singleton
public class CategoryDBDao extends ADBDao<Category> {

	private final CategoryDB db;


	/**
	 * Package-private, so instances are made within this package or by the container.
	 */
	CategoryDBDao() {
		super(Category.class);
		this.db = new CategoryDB();
	}

	
	@Override
	protected Category loadID(String id) throws Exception {
		final Category data = new Category();
		db.load(ctx, id, data);
		return data;
	}

}
