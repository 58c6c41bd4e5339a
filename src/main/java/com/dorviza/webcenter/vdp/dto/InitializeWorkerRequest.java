package com.dorviza.webcenter.vdp.dto;

import com.dorviza.webcenter.gson.GSONProvider;

/**
 * Asks the VDP worker service for a new job on an artwork of a repository and site.
 */
public class InitializeWorkerRequest {

	private String repositoryId;
	private String siteId;
	private String artworkName;

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setArtworkName(String artworkName) {
		this.artworkName = artworkName;
	}

	public String toJSON() {
		return GSONProvider.gson.toJson(this);
	}
}
