/*
 * Loads a DocVersion by ID for ADBDao.loadByID, filling a fresh instance through one DocVersionDB
 * per DAO and the injected context.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;

import jakarta.inject.Singleton;

@Singleton
public class DocVersionDBDao extends ADBDao<DocVersion> {

	private final DocVersionDB db;


	DocVersionDBDao() {
		super(DocVersion.class);
		this.db = new DocVersionDB();
	}


	@Override
	protected DocVersion loadID(String id) throws Exception {
		final DocVersion result = new DocVersion();
		db.load(ctx, id, result);
		// Returned even when nothing loads, because loadByID filters it.
		return result;
	}

}
