/*
 * Loads document-version attribute values through DocVerAttrMgrDB, sending both the id lookup and
 * the version/attribute lookup through filterResponse so they share the filter, the onDataLoad
 * hook and the exception wrapping.
 */
package com.dorviza.webcenter.inject.loader.db;

import com.dorviza.webcenter.inject.loader.IDocumentVersionAttributeLoader;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Optional;

public class DocumentVersionAttributeDBLoader extends AbstractDBLoader<DocVerAttrValue> implements IDocumentVersionAttributeLoader {

	@Inject
	private DocVerAttrMgrDB db;

	@Override
	public Optional<DocVerAttrValue> findDocAttributeValue(String versionId, String attributeId) {
		return filterResponse(() -> db.findDocAttributeValue(ctx, null, versionId, attributeId, false, true));
	}

	@Override
	protected DocVerAttrValue loadById(String id) throws SQLException {
		// db.load fills this new object in place, and the same object is returned as is.
		var value = new DocVerAttrValue();
		db.load(ctx, id, value);
		return value;
	}
}
