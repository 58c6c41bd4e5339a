/*
 * Resolves every document smart name except the attribute one for a fixed document version: the
 * version id comes straight from the constructor, the document id and version counter from the
 * loaded version row, and any other associated name from the document the version belongs to.
 * Results are cached under the full name by the base class.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

/**
 * Resolves the document smart names from the document version the smart names are resolved for.
 */
public class DocumentSmartNameProvider extends AbstractCachedSmartNameProvider {

	private static final long serialVersionUID = 1848225026930166871L;

	private final String userId;
	private final String docVersionId;

	public DocumentSmartNameProvider(String userId, String docVersionId, int timeZoneOffsetMillies) {
		super(timeZoneOffsetMillies);
		this.userId = userId;
		this.docVersionId = docVersionId;
	}

	@Override
	public Collection<String> lookupSmartName(AppContext ctx, SmartName name, SmartNameResolver resolver) {
		if (docVersionId == null || !SmartNameDictionary.DOCUMENT_SMARTNAMES.isAssociatedWith(ctx, name)
				|| name.getName().equals(SmartNameDictionary.DOCUMENT_ATTRIBUTE.getName())) {
			// Null passes the name on unhandled; the attribute name is left to the attribute
			// provider.
			return null;
		}
		if (name.getName().equals(SmartNameDictionary.DOCUMENT_VERSION_ID.getName())) {
			// Answered without a database read, even if the version no longer exists.
			return Collections.singletonList(docVersionId);
		}
		try {
			DocVersion docVersion = new DocVersion();
			if (!new DocVersionDB().load(ctx, docVersionId, docVersion)) {
				// A missing version row yields an empty list, which the base class caches.
				return Collections.emptyList();
			}
			if (name.getName().equals(SmartNameDictionary.DOCUMENT_ID.getName())) {
				return Collections.singletonList(docVersion.getDocumentID());
			} else if (name.getName().equals(SmartNameDictionary.DOCUMENT_VERSION.getName())) {
				// The counter is turned into text, e.g. a counter of 3 becomes "3".
				return Collections.singletonList(String.valueOf(docVersion.getVersionCounter()));
			}
			// Every other associated name falls through to here and gets the document name.
			Document document = new Document();
			if (!new DocumentDB().load(ctx, docVersion.getDocumentID(), document) || document.getName() == null) {
				return Collections.emptyList();
			}
			return Collections.singletonList(document.getName());
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}
}
