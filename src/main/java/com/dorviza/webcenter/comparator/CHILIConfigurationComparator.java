/*
 * Reports how two CHILI setups differ by calling one handler for each differing property, in a
 * fixed order and without stopping at the first difference. It checks the same twelve values that
 * ChiliSetupDB reads and writes: six strings compared with Objects.equals, so two nulls count as
 * equal, and six flags compared with !=. The deleted flag is not compared.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.chili.ChiliSetup;

import java.util.Objects;

/**
 * Compares two CHILI setups; each handler is called only for a property that differs.
 */
public interface CHILIConfigurationComparator extends ConfigurationComparator<ChiliSetup> {

	@Override
	default void compare(ChiliSetup obj1, ChiliSetup obj2) {
		if (!Objects.equals(obj1.getEnvironmentName(), obj2.getEnvironmentName())) handleEnvironmentNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getUserLogin(), obj2.getUserLogin())) handleUserLoginDifference(obj1, obj2);
		// The passwords are compared as plain values, and the handler receives both whole setups,
		// so any implementation that records this difference has both passwords within reach.
		if (!Objects.equals(obj1.getUserPassword(), obj2.getUserPassword())) handleUserPasswdDifference(obj1, obj2);
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getUrl(), obj2.getUrl())) handleUrlDifference(obj1, obj2);
		if (!Objects.equals(obj1.getShare(), obj2.getShare())) handleShareDifference(obj1, obj2);
		// Each of the six flags gets its own handler, so switching several flags in one edit fires
		// several handlers.
		if (obj1.getUseSideBySideView() != obj2.getUseSideBySideView()) handleUseSideBySideViewDifference(obj1, obj2);
		if (obj1.getSyncTrimText() != obj2.getSyncTrimText()) handleSyncTrimTextDifference(obj1, obj2);
		if (obj1.getLegacyPreview() != obj2.getLegacyPreview()) handleLegacyPreviewDifference(obj1, obj2);
		if (obj1.getSaveLoadNewVersion() != obj2.getSaveLoadNewVersion()) handleSaveLoadNewVersionDifference(obj1, obj2);
		if (obj1.getUseRestApi() != obj2.getUseRestApi()) handleUseRestApiDifference(obj1, obj2);
		if (obj1.getCloudChiliServer() != obj2.getCloudChiliServer()) handleCloudChiliServerDifference(obj1, obj2);
	}

	void handleEnvironmentNameDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleUserLoginDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleUserPasswdDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleNameDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleUrlDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleShareDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleUseSideBySideViewDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleSyncTrimTextDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleLegacyPreviewDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleSaveLoadNewVersionDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleUseRestApiDifference(ChiliSetup obj1, ChiliSetup obj2);

	void handleCloudChiliServerDifference(ChiliSetup obj1, ChiliSetup obj2);
}
