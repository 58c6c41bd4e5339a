/*
 * Holds process-wide feature switches whose on or off state comes from profile-default settings.
 * Every flag reads false until loadAll runs, and value() returns whatever the last load stored.
 */
package com.dorviza.webcenter.inttune;

import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.List;

public enum FeatureFlag {
	/**
	 * This key is never loaded, so this flag stays false.
	 */
	REPLACE_ME("replace this field"),

	WC_CLOUD_OBGE("WC_ENABLE_CLOUD_OBGE_PREVIEW"),
	WC_CLOUD_VIDEO("WC_ENABLE_CLOUD_VIDEO_PREVIEW"),
	WC_LEGACY_MY_WORK_LOADING("WC_LEGACY_MY_WORK_LOADING"),
	USAGE_TRACKING("WC_ENABLE_USAGE_TRACKING"),
	INDESIGN("WC_ENABLE_INDESIGN"),
	DASHBOARD_STILL_PARTIALLY_EDITABLE_ON_COMPLETED("WC_DASHBOARD_STILL_PARTIALLY_EDITABLE_ON_COMPLETED"),
	VISUAL_AI("WC_VISUAL_AI_KEY");

	private String profileDefaultKey;
	/**
	 * This is mutable state on a shared enum constant, so a reload changes the flag for every
	 * caller.
	 */
	private boolean enabled = false;
	
	FeatureFlag(String profileDefaultKey) {
		this.profileDefaultKey = profileDefaultKey;
	}	
	
	/**
	 * If a SQLException is thrown partway through, flags not yet reached keep their earlier
	 * values.
	 */
	public static void loadAll(AppContext ctx) throws SQLException {
		ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
		for (FeatureFlag f : FeatureFlag.values()) {
			if (f != FeatureFlag.REPLACE_ME) {
				// Any stored value other than the string "1", including a missing key, turns the
				// flag off.
				f.enabled = "1".equals(profileDefaultDB.loadKey(ctx, f.profileDefaultKey));
			}
			// InDesign stays enabled only when at least one InDesign server url is configured
			if (f == INDESIGN && f.enabled) {
				List<String> serverUrls = ctx.getInDesignServersUrl();
				f.enabled = serverUrls != null && !serverUrls.isEmpty();
			}
		}
	}

	public boolean value() {
		return this.enabled;
	}
}
