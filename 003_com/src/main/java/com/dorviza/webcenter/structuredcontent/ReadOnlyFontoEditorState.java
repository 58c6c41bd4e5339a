package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one Fonto editing session as others may read it: the session, its owner and user,
 * the mode it was launched in, the last heartbeat, and the documents of the session by Fonto
 * document ID, each with its document version and its parents. The root document is mapped at
 * creation, without parents.
 */
public class ReadOnlyFontoEditorState implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum UserGroupMode { EDIT, REVIEW }

	protected final Map<String, MutableFontoDocumentInfo> idMapping = new HashMap<>();
	protected final Timestamp lastHeartbeat = new Timestamp(System.currentTimeMillis());

	private final String editSessionId;
	private final String ownerId;
	private final boolean isRootDocumentOlderVersion;
	private final String userID;
	private final UserGroupMode launchMode;

	public ReadOnlyFontoEditorState(String fontoDocumentId, String docVersionId, String sessionId, String ownerId,
			boolean isRootDocumentOlderVersion, String userID, UserGroupMode userGroupMode) {
		this.editSessionId = sessionId;
		this.ownerId = ownerId;
		this.isRootDocumentOlderVersion = isRootDocumentOlderVersion;
		this.userID = userID;
		this.launchMode = userGroupMode;
		idMapping.put(fontoDocumentId, new MutableFontoDocumentInfo(docVersionId, null));
	}

	public String getEditSessionId() {
		return editSessionId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public boolean isRootDocumentOlderVersion() {
		return isRootDocumentOlderVersion;
	}

	public String getUserID() {
		return userID;
	}

	public UserGroupMode getLaunchMode() {
		return launchMode;
	}

	public Timestamp getLastHeartbeat() {
		return lastHeartbeat;
	}

	public FontoDocumentInfo getFontoDocumentInfo(String fontoId) {
		return idMapping.get(fontoId);
	}

	/** The document version of a Fonto document, or null when the session does not hold it. */
	public String getDocVersionId(String fontoId) {
		FontoDocumentInfo info = idMapping.get(fontoId);
		return info == null ? null : info.getDocVersionId();
	}

	/** The Fonto document ID of a document version, or null when the session does not hold it. */
	public String getFontoDocumentId(String docVersionId) {
		for (Map.Entry<String, MutableFontoDocumentInfo> entry : idMapping.entrySet()) {
			if (entry.getValue().getDocVersionId() != null && entry.getValue().getDocVersionId().equals(docVersionId)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** The parents of a Fonto document; empty when it has none or is not held. */
	public List<FontoParent> getParents(String fontoId) {
		FontoDocumentInfo info = idMapping.get(fontoId);
		return info == null ? new ArrayList<>() : info.getParents();
	}

	public List<FontoParent> getParentsOfDocVersionId(String docVersionId) {
		return getParents(getFontoDocumentId(docVersionId));
	}

	public List<FontoParent> getParentsAndExtraParentsOfDocVersionId(String docVersionId) {
		List<FontoParent> parents = new ArrayList<>(getParentsOfDocVersionId(docVersionId));
		FontoDocumentInfo info = idMapping.get(getFontoDocumentId(docVersionId));
		if (info != null) {
			parents.addAll(info.getExtraParents());
		}
		return parents;
	}

	/** The document versions of the parents of a Fonto document. */
	public List<String> getParentDocVersionIds(String fontoId) {
		List<String> docVersionIds = new ArrayList<>();
		for (FontoParent parent : getParents(fontoId)) {
			docVersionIds.add(getDocVersionId(parent.getFontoDocumentId()));
		}
		return docVersionIds;
	}

	/**
	 * The documents that have the given one as parent, each as its Fonto document ID with the
	 * index of the reference that includes it.
	 */
	public List<Pair<String, String>> getChildren(String fontoId) {
		List<Pair<String, String>> children = new ArrayList<>();
		for (Map.Entry<String, MutableFontoDocumentInfo> entry : idMapping.entrySet()) {
			for (FontoParent parent : entry.getValue().getParents()) {
				if (parent.getFontoDocumentId().equals(fontoId)) {
					children.add(new Pair<>(entry.getKey(), parent.getReferenceIndex()));
				}
			}
		}
		return children;
	}

	/** Follows the first parent up from the given document to the one without parents. */
	public String getRootFontoDocumentId(String fontoId) {
		String current = fontoId;
		List<FontoParent> parents = getParents(current);
		while (!parents.isEmpty()) {
			current = parents.get(0).getFontoDocumentId();
			parents = getParents(current);
		}
		return current;
	}
}
