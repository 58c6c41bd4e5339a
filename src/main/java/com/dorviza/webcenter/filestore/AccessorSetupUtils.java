/*
 * Builds accessor setup data for asset types, either by parsing a submitted JSON configuration or
 * by grouping the setup links stored in the database by asset type. Both methods are static and
 * package-private, and neither keeps state.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessorSetupUtils {

    /**
     * It takes a json string representing an array of type-accessorID map and parse it to a list of {@link AccessorSetup}.
     * If JSON string is wrongly composed, or contain inconsistencies, a WebCenterRemoteException is thrown.
     *   @param setupJSON the setup json
     * @return the list of corresponding {@link AccessorSetup}
     */
     static List<AccessorSetup> parseAccessorSetupConfigJSON(String setupJSON){
        final List<AccessorSetup> list = new ArrayList<>();
        try {
            final JSONObject setupRoot = new JSONObject(setupJSON);
            final JSONArray assetTypeInfoArr = setupRoot.getJSONArray("asset_type_list");
            final Set<AssetType> assetTypeFound = new HashSet<>();

            // Each entry needs an int type_code. An accessor_id that passes IdGenerator.isIDFormat
            // yields an active setup, and assetTypeFound rejects a second such entry for the same
            // type: two entries with type_code 1 and valid IDs fail on the second. An entry
            // without a valid ID is dropped when its type supports fallback and rejected
            // otherwise.
            for (int i = 0; i < assetTypeInfoArr.length(); i++) {
                final JSONObject assetTypeInfo = assetTypeInfoArr.getJSONObject(i);
                final int assetTypeCode = assetTypeInfo.getInt("type_code");
                final AssetType assetType = AssetType.getAssetTypeByTypeCode(assetTypeCode);
                final String accessorID = assetTypeInfo.optString("accessor_id");
                if (IdGenerator.isIDFormat(accessorID)) {
                    if (assetTypeFound.contains(assetType)) {
                        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Asset Type " + assetType.name() + " cannot have multiple active accessor.");
                    }
                    list.add(new AccessorSetup(accessorID, assetType, true));
                    assetTypeFound.add(assetType);
                } else if (!assetType.supportsFallback()) {
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Asset Type " + assetType.name() + " cannot have an empty active accessor.");
                }
            }
            return list;
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "setupJSON is not a valid JSON-representing String or it doesn't follow the expected structure");
        }
    }

    /**
     * Every AssetType value gets a key, with an empty list when no stored link matches it. All
     * links are loaded once and filtered per type by comparing type codes, so the cost grows with
     * types times links.
     */
    static Map<AssetType, List<AccessorSetup>> loadAccessorSetupToAssetTypeMap(AppContext ctx) {
        final List<AccessorSetup> allAccSetupObjects = new AccessorSetupDB().loadAllAccessorSetupLinks(ctx);
        final Map<AssetType, List<AccessorSetup>> assetTypeMap = new HashMap<>();
        for (final AssetType assetType : AssetType.values()) {
            final List<AccessorSetup> associatedAccessors = allAccSetupObjects.stream()
                    .filter(as -> Objects.equals(as.getAssetType().getTypeCode(), assetType.getTypeCode()))
                    .collect(Collectors.toList());
            assetTypeMap.put(assetType, associatedAccessors);
        }
        return assetTypeMap;
    }
}
