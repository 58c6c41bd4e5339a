package com.dorviza.webcenter.vdp.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Asks whether the graph a client loaded for an artwork of a project is outdated; it names the
 * document versions that graph holds.
 */
public class IsOutdatedRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String projectID;
	private final String artworkVersionID;
	private final List<String> documentVersionIDs;

	public IsOutdatedRequest(String projectID, String artworkVersionID, List<String> documentVersionIDs) {
		this.projectID = projectID;
		this.artworkVersionID = artworkVersionID;
		this.documentVersionIDs = documentVersionIDs;
	}

	public String getProjectID() {
		return projectID;
	}

	public String getArtworkVersionID() {
		return artworkVersionID;
	}

	public List<String> getDocumentVersionIDs() {
		return documentVersionIDs;
	}
}
