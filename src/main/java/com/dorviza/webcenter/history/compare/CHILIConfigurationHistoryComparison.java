/*
 * Writes dash-prefixed history lines for changes to a CHILI setup. Text fields such as environment
 * name, login, setup name, URL and share are reported old to new through
 * HistoryUtil.getGenericFieldChangeString. The password is only noted as changed. Boolean options
 * become an 'is enabled' or 'is not enabled' sentence built from the new setup's value. Unlike the
 * other comparisons here, the entry carries a fixed name.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.comparator.CHILIConfigurationComparator;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Optional;

public class CHILIConfigurationHistoryComparison extends HistoryComparison<ChiliSetup> implements CHILIConfigurationComparator {

	public CHILIConfigurationHistoryComparison( ChiliSetup oldValue, ChiliSetup newValue, boolean isImport ) {
		super( oldValue, newValue, isImport );
	}

	@Override
	public void handleEnvironmentNameDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The Environment Name", () -> obj1.getEnvironmentName(), () -> obj2.getEnvironmentName() ) );
	}

	@Override
	public void handleUserLoginDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The User Login", () -> obj1.getUserLogin(), () -> obj2.getUserLogin() ) );
	}

	@Override
	public void handleUserPasswdDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		// Neither password value is written, only the fact that it changed.
		hsb.addNewLineWithDash().append( "The User Password was changed" );
	}

	@Override
	public void handleNameDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The CHILI Setup Name", () -> obj1.getName(), () -> obj2.getName() ) );
	}

	@Override
	public void handleUrlDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The CHILI Server URL", () -> obj1.getUrl(), () -> obj2.getUrl() ) );
	}

	@Override
	public void handleShareDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The CHILI Share(UNC)", () -> obj1.getShare(), () -> obj2.getShare() ) );
	}

	@Override
	public void handleUseSideBySideViewDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		// The sentence is built in three appends: the prefix, then 'not ' only when the new value
		// is false, then 'enabled'. A false value gives "Side By Side Preview is not enabled".
		hsb.addNewLineWithDash().append( "Side By Side Preview is " );
		if ( !obj2.getUseSideBySideView() ) {
			hsb.append( "not " );
		}
		hsb.append( "enabled" );
	}

	@Override
	public void handleSyncTrimTextDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		hsb.addNewLineWithDash().append( "Sync Trim Text is " );
		// Same pattern: a false new value inserts 'not '.
		if ( ! obj2.getSyncTrimText() ) {
			hsb.append( "not " );
		}
		hsb.append( "enabled" );
	}

	@Override
	public void handleLegacyPreviewDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		hsb.addNewLineWithDash().append( "Content Based Side By Side Preview is " );
		if ( obj2.getLegacyPreview() ) {
			hsb.append( "not " );
		}
		hsb.append( "enabled" );
	}

	@Override
	public void handleSaveLoadNewVersionDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		hsb.addNewLineWithDash().append( "Exit Content Based Preview After Save is " );
		if ( obj2.getSaveLoadNewVersion() ) {
			hsb.append( "not " );
		}
		hsb.append( "enabled" );
	}

	@Override
	public void handleUseRestApiDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		hsb.addNewLineWithDash().append( "Use Rest API is " );
		// The REST API and cloud connection flags follow the same false-means-'not ' pattern.
		if ( !obj2.getUseRestApi() ) {
			hsb.append( "not " );
		}
		hsb.append( "enabled" );
	}

	@Override
	public void handleCloudChiliServerDifference( ChiliSetup obj1, ChiliSetup obj2 ) {
		hsb.addNewLineWithDash().append( "CHILI Cloud Connection is " );
		if ( !obj2.getCloudChiliServer() ) {
			hsb.append( "not " );
		}
		hsb.append( "enabled" );
	}

	@Override
	protected Optional<String> getName() {
		// A fixed name is used here instead of one taken from the setup.
		return Optional.of( "CHILI Configuration Comparison" );
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}
