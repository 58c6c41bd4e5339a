/*
 * Loads a DocType by ID by filling a fresh object through DocTypeDB.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeDB;

public class DocumentTypeDBDao extends ADBDao<DocType> {

	private final DocTypeDB db;


	DocumentTypeDBDao() {
		super(DocType.class);
		this.db = new DocTypeDB();
	}


	@Override
	protected DocType loadID(String id) throws Exception {
		final DocType result = new DocType();
		db.load(ctx, id, result);
		return result;
	}

}
