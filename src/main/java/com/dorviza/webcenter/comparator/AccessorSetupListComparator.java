package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.filestore.AssetType;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Compares two lists of storage setups, one setup per asset type. The asset types whose setup was
 * added, removed or pointed at another accessor are handed on together as (old, new) pairs, a
 * missing side as null; nothing is handed on when no asset type changed.
 */
public interface AccessorSetupListComparator extends ConfigurationComparator<List<AccessorSetup>> {

	@Override
	default void compare(List<AccessorSetup> obj1, List<AccessorSetup> obj2) {
		Map<AssetType, Pair<AccessorSetup, AccessorSetup>> deltaMap = new LinkedHashMap<>();
		for (AssetType assetType : AssetType.values()) {
			AccessorSetup oldSetup = findSetup(obj1, assetType);
			AccessorSetup newSetup = findSetup(obj2, assetType);
			String oldId = oldSetup == null ? null : oldSetup.getAccessorID();
			String newId = newSetup == null ? null : newSetup.getAccessorID();
			if (!Objects.equals(oldId, newId)) deltaMap.put(assetType, new Pair<>(oldSetup, newSetup));
		}
		if (!deltaMap.isEmpty()) handleSetupListDelta(deltaMap);
	}

	private static AccessorSetup findSetup(List<AccessorSetup> setups, AssetType assetType) {
		if (setups == null) return null;
		return setups.stream().filter(s -> s.getAssetType() == assetType).findFirst().orElse(null);
	}

	void handleSetupListDelta(Map<AssetType, Pair<AccessorSetup, AccessorSetup>> deltaMap);
}
