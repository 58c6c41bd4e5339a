/*
 * Brings a stored dashboard JSON up to the current format by running an ordered list of migration
 * steps over it. The dashboard's "version" field is read as the number of steps already applied,
 * so only the steps from that index onward run, each step receiving the previous step's output.
 * The current version equals the number of registered steps, so the order in which steps are added
 * is the version order.
 */
package com.dorviza.webcenter.dashboard.migration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardMigration {

	public interface MigrationStep {
		public JSONObject migrate(JSONObject dashboard);
	}

	/**
	 * Position in this list is the step's version: index 0 upgrades version 0 to 1. New steps must
	 * be appended at the end, because inserting one would renumber every later step.
	 */
	private static List<MigrationStep> steps = new ArrayList<>();

	static {
		steps.add(new MigrationStep1());
		steps.add(new MigrationStep2());
		steps.add(new MigrationStep3());
		steps.add(new MigrationStep4Collapsible());
		steps.add(new MigrationStep5AttrCat());
		steps.add(new MigrationStep6FixTabLayoutButtonConfiguration());
		steps.add(new MigrationStep7ButtonTypeIntroduction());
		steps.add(new MigrationStep8ButtonTypeIntroductionDropdown());
		steps.add(new MigrationStep9ClearUnlinkedDownloadDocumentButtons());
		steps.add(new MigrationStep10ClearUnlinkedProjectCreationButtons());
		steps.add(new MigrationStep11EnableDiscussions());
		steps.add(new MigrationStep12DefaultParticipants());
	}

	public static JSONObject migrateDashboardJSON(JSONObject dashboard) {
		if (dashboard == null) {
			return new JSONObject();
		}

		int version;
		try {
			// A missing or non-integer "version" throws JSONException, and such a dashboard is
			// treated as version 0, so every step runs.
			version = dashboard.getInt("version");
		} catch (JSONException e) {
			version = 0;
		}

		// Example: with a stored version of 10 and 12 steps, only indexes 10 and 11 run. A version
		// at or above the step count runs nothing and returns the input unchanged.
		for (int i = version; i < steps.size(); i++) {
			MigrationStep step = steps.get(i);
			dashboard = step.migrate(dashboard);
		}

		return dashboard;
	}

	public static int getVersionNumber() {
		return steps.size();
	}
}
