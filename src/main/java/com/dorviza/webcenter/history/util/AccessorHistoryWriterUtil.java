/*
 * Resolves accessor IDs to display names for history messages. The IDs come either from a
 * per-asset-type map of old and new AccessorSetup pairs or from a plain collection. Both routes
 * end in one batch lookup through AccessorDB, and one shared instance is returned by get().
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorDB;
import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.filestore.AssetType;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AccessorHistoryWriterUtil {

	private static final AccessorHistoryWriterUtil instance = new AccessorHistoryWriterUtil();
	public static AccessorHistoryWriterUtil get() { return instance; }

	protected AccessorHistoryWriterUtil() {
	}



	/**
	 * Null sides of a pair are skipped, and the set drops duplicates, so an accessor used both
	 * before and after a change is looked up once.
	 */
	public Map<String, String> loadAccessorNamesForAccessorSetupDelta(AppContext ctx, Map<AssetType, Pair<AccessorSetup, AccessorSetup>> setupDeltaMap){
		Set<String> allAccessorIDs = new HashSet<>();
		for (AssetType curAssetType : setupDeltaMap.keySet()){
			if(setupDeltaMap.get(curAssetType).getLeft() != null){
				allAccessorIDs.add(setupDeltaMap.get(curAssetType).getLeft().getAccessorID());
			}
			if(setupDeltaMap.get(curAssetType).getRight() != null){
				allAccessorIDs.add(setupDeltaMap.get(curAssetType).getRight().getAccessorID());
			}
		}

		return loadAccessorNamesByIDs(ctx, allAccessorIDs);
	}

	public Map<String, String> loadAccessorNamesByIDs(AppContext ctx, Collection<String> accessorIDs){
		List<Accessor> accessors = new AccessorDB().getAccessorsByIDList(ctx, accessorIDs);

		// Keys are accessor object IDs and values are localized default names; an ID with no
		// matching accessor gets no entry.
		return accessors.stream().collect(Collectors.toMap(as -> as.getObjectID(),as -> AccessorHumanReadableUtil.useLocalizedDefaultAccessorName(as)));
	}

}
