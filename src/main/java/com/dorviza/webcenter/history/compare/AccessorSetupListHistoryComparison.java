/*
 * Records changes to the per-asset-type storage locations of accessor setups as dash-prefixed
 * history lines. The handler first resolves every accessor name the delta needs through
 * AccessorHistoryWriterUtil in one call. It then writes one line per asset type in the delta map,
 * mapping each side's accessor ID to its name. The entry has no name of its own and is singular.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.AccessorSetupListComparator;
import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.filestore.AssetType;
import com.dorviza.webcenter.history.util.AccessorHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AccessorSetupListHistoryComparison extends HistoryComparison<List<AccessorSetup>> implements AccessorSetupListComparator {

	/**
	 * Context passed on to the name lookup; it is set once in the constructor.
	 */
	private AppContext ctx;

	public AccessorSetupListHistoryComparison( AppContext ctx, List<AccessorSetup> oldValue, List<AccessorSetup> newValue, boolean isImport ) {
		super( oldValue, newValue, isImport );
		this.ctx = ctx;
	}

	public AccessorHistoryWriterUtil writerUtility() {
		return AccessorHistoryWriterUtil.get();
	}

	@Override
	public void handleSetupListDelta( Map<AssetType, Pair<AccessorSetup, AccessorSetup>> deltaMap ) {
		// Names are loaded once for the whole delta, so the loop below does only map lookups.
		Map<String, String> allAccessorNames = writerUtility().loadAccessorNamesForAccessorSetupDelta( ctx, deltaMap );

		for (AssetType curAssetType : deltaMap.keySet() ){
			AccessorSetup oldAccessorSetup = deltaMap.get( curAssetType ).getLeft();
			AccessorSetup newAccessorSetup = deltaMap.get( curAssetType ).getRight();

			// Left is taken as the old setup and right as the new. A null side, or an ID with no
			// loaded name, shows as an empty string, so a location set where none existed reads as
			// a change from "" to the accessor's name.
			String oldAccessorSetupName = oldAccessorSetup == null ? "" : allAccessorNames.getOrDefault( oldAccessorSetup.getAccessorID(), "" );
			String newAccessorSetupName = newAccessorSetup == null ? "" : allAccessorNames.getOrDefault( newAccessorSetup.getAccessorID(), "" );

			// The label joins fixed text with the asset type's label, giving "Storage Location for
			// " followed by that label.
			hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "Storage Location for " + curAssetType.getLabel(), oldAccessorSetupName, newAccessorSetupName, false ) );
		}
	}

	@Override
	protected Optional<String> getName() {
		return Optional.empty();
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}
