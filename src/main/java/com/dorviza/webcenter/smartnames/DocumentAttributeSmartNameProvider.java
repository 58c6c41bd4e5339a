/*
 * Answers only the document-attribute smart name with exactly one argument, the attribute name, by
 * loading the attribute values of the fixed document version and converting the first one whose
 * attribute carries that name; the base class then caches the result under the full smart name.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;

/**
 * Resolves a document attribute smart name, whose argument is the attribute name, from the
 * attribute values of the document version.
 */
public class DocumentAttributeSmartNameProvider extends AbstractCachedSmartNameProvider {

	private static final long serialVersionUID = 5412230961370712286L;

	private final String userId;
	private final String docVersionId;

	public DocumentAttributeSmartNameProvider(String userId, String docVersionId, int timeZoneOffsetMillies) {
		super(timeZoneOffsetMillies);
		this.userId = userId;
		this.docVersionId = docVersionId;
	}

	@Override
	public Collection<String> lookupSmartName(AppContext ctx, SmartName name, SmartNameResolver resolver) {
		if (docVersionId == null || !name.getName().equals(SmartNameDictionary.DOCUMENT_ATTRIBUTE.getName())
				|| name.getArguments().size() != 1) {
			// Null means this provider does not handle the name, so the base class caches nothing
			// for it.
			return null;
		}
		Hashtable<String, BaseAttrValue> values;
		try {
			values = new DocVerAttrValueDB().findDocVersionAttributeByAttIDs(ctx, docVersionId, null);
		} catch (SQLException e) {
			// SQL failures leave as the unchecked remote exception with the unknown-SQL tag.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		for (BaseAttrValue value : values.values()) {
			if (value.getAttribute() != null && name.getArguments().get(0).equals(value.getAttribute().getName())) {
				return attributeValueToSmartNameValue(value.getAttribute().getUnitTypeID(), value);
			}
		}
		// An empty list, unlike null, is cached, so a missing attribute is not looked up again
		// until the cache is cleared.
		return Collections.emptyList();
	}
}
