package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;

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

	/**
	 * The documents of this session that show the saved document version under the same parent
	 * reference (parent version ":" reference index) as the saved one; both without parents also
	 * counts as the same place.
	 */
	public List<String> findAllImpactedFontoDocIdsBySave(Set<String> parentIdentifiers, String docVersionId) {
		List<String> fontoDocIds = new ArrayList<>();
		for (Map.Entry<String, MutableFontoDocumentInfo> entry : idMapping.entrySet()) {
			if (docVersionId == null || !docVersionId.equals(entry.getValue().getDocVersionId())) {
				continue;
			}
			Set<String> identifiers = entry.getValue().getParents().stream()
					.map(parent -> {
						FontoDocumentInfo parentInfo = idMapping.get(parent.getFontoDocumentId());
						return (parentInfo != null ? parentInfo.getDocVersionId() : "") + ":" + parent.getReferenceIndex();
					}).collect(Collectors.toSet());
			if ((identifiers.isEmpty() && parentIdentifiers.isEmpty()) || identifiers.stream().anyMatch(parentIdentifiers::contains)) {
				fontoDocIds.add(entry.getKey());
			}
		}
		return fontoDocIds;
	}

	/**
	 * The session as JSON: owner, user, mode and heartbeat; with its documents by Fonto document ID
	 * and/or the hierarchy of documents from the root down when asked for.
	 */
	public JSONObject getJSONState(boolean includeDocuments, boolean includeHierarchy) {
		JSONObject state = new JSONObject();
		state.put("ownerId", ownerId);
		state.put("userId", userID);
		state.put("launchMode", launchMode == null ? JSONObject.NULL : launchMode.name());
		state.put("isRootDocumentOlderVersion", isRootDocumentOlderVersion);
		state.put("lastHeartbeat", lastHeartbeat.toString());
		if (includeDocuments) {
			JSONObject documents = new JSONObject();
			idMapping.forEach((fontoId, info) -> documents.put(fontoId, info.getJSONState()));
			state.put("documents", documents);
		}
		if (includeHierarchy) {
			JSONObject hierarchy = new JSONObject();
			idMapping.forEach((fontoId, info) -> {
				if (info.getParents().isEmpty()) {
					hierarchy.put(fontoId, getJSONHierarchy(fontoId, new HashSet<>()));
				}
			});
			state.put("hierarchy", hierarchy);
		}
		return state;
	}

	private JSONObject getJSONHierarchy(String fontoId, Set<String> visited) {
		JSONObject children = new JSONObject();
		if (visited.add(fontoId)) {
			for (Pair<String, String> child : getChildren(fontoId)) {
				children.put(child.getLeft(), getJSONHierarchy(child.getLeft(), visited));
			}
		}
		return children;
	}
}
