/*
 * Holds a decoded metadata builder response as a map from each key to the assets returned for it.
 * The map starts empty.
 */
package com.dorviza.webcenter.wfe.util.ResponseHandling;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBResponse {
    private Map<String, List<MBAsset>> assets;

    public MBResponse() {
        this.assets = new HashMap<>();
    }

    public Map<String, List<MBAsset>> getAssets() {
        return assets;
    }

    public void setAssets(Map<String, List<MBAsset>> assets) {
        this.assets = assets;
    }
}
