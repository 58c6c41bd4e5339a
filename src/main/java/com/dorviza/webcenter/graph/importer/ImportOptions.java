package com.dorviza.webcenter.graph.importer;

import com.dorviza.webcenter.graph.EntityReference;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The options a client sends with a configuration import, as JSON: a dry run only compares, the
 * version comment goes with the new named configuration versions, the skipped references are kept
 * as they are in the target, and credInfo is the login for list data tables.
 */
public class ImportOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean dryRun;
	private String versionComment;
	private List<EntityReference> skippedReferences = new ArrayList<>();
	private DBCredentialInfo credInfo = new DBCredentialInfo();

	/** Fields missing from the JSON keep their defaults; null or empty JSON gives the defaults. */
	public static ImportOptions fromJSON(String json) {
		ImportOptions options = json == null || json.isEmpty() ? null : new Gson().fromJson(json, ImportOptions.class);
		return options == null ? new ImportOptions() : options;
	}

	public boolean isDryRun() {
		return dryRun;
	}

	public String getVersionComment() {
		return versionComment;
	}

	public List<EntityReference> getSkippedReferences() {
		return skippedReferences;
	}

	public DBCredentialInfo getCredInfo() {
		return credInfo;
	}
}
