package com.dorviza.webcenter.search.model.io.migration;

import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;

import org.json.JSONObject;

/**
 * Brings a stored JSON search up to the version SearchModelJsonWriter writes ("13"), before its
 * sections are read. Version 13 is the first stored JSON form, so a document of that version is
 * read as it is; a stored document always carries its version in "v".
 */
public class SearchModelJsonMigration {

	public static final int CURRENTVERSION = 13;

	public SearchModelJsonMigration(SearchInformationProvider info, SearchFieldFeaturesInfo features,
			SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger) {
		// The provider, features and remapping are what a later version's upgrade steps read.
	}

	/**
	 * Upgrades the document in place and stamps it with the current version.
	 */
	public void upgradeFormat(JSONObject doc) {
		doc.put("v", String.valueOf(CURRENTVERSION));
	}
}
