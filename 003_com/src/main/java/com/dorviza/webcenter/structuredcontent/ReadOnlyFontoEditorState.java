package com.dorviza.webcenter.structuredcontent;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class ReadOnlyFontoEditorState implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum UserGroupMode { EDIT, REVIEW }

	protected final Map<String, MutableFontoDocumentInfo> idMapping = new HashMap<>();
	protected final Timestamp lastHeartbeat = new Timestamp(System.currentTimeMillis());

	public ReadOnlyFontoEditorState(String fontoDocumentId, String docVersionId, String sessionId, String ownerId,
			boolean isRootDocumentOlderVersion, String userID, UserGroupMode userGroupMode) {
	}

	public FontoDocumentInfo getFontoDocumentInfo(String fontoId) {
		return idMapping.get(fontoId);
	}
}
