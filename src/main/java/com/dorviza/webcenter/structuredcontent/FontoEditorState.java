/*
 * Editable editor state that records, per Fonto document ID, a mutable document info in the
 * inherited idMapping, and refreshes the inherited heartbeat time.
 */
package com.dorviza.webcenter.structuredcontent;

import java.util.List;

public class FontoEditorState extends ReadOnlyFontoEditorState
{
	private static final long serialVersionUID = 1L;

	public FontoEditorState(String fontoDocumentId, String docVersionId,
			String sessionId, String ownerId,
			boolean isRootDocumentOlderVersion, String userID,
			ReadOnlyFontoEditorState.UserGroupMode userGroupMode) {
		super(fontoDocumentId, docVersionId, sessionId, 
				ownerId, isRootDocumentOlderVersion, userID, userGroupMode);
	}

	public MutableFontoDocumentInfo put(String fontoId, String docversionId, List<MutableFontoParent>parents)
	{
		// For a known ID, replaces the version ID and merges in the parents; addParent skips null,
		// blank-ID and duplicate parents. computeIfAbsent then returns that entry, or creates one
		// from the given parents.
		idMapping.computeIfPresent(fontoId, (k, v) -> {
			v.setDocversionId(docversionId);
			parents.forEach(parent -> v.addParent(parent));
			return v;
		});
		return idMapping.computeIfAbsent(fontoId, (k) -> new MutableFontoDocumentInfo(docversionId, parents));
	}
	
	@Override
	public MutableFontoDocumentInfo getFontoDocumentInfo(String fontoId)
	{
		return idMapping.get(fontoId);
	}
	
	public void updateLastHeartbeat()
	{
		lastHeartbeat.setTime(System.currentTimeMillis());
	}
}
