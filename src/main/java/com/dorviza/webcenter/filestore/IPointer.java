package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * A pointer to stored data: its name, its location relative to the base of the accessor that holds
 * it, and the asset type it belongs to.
 */
public abstract class IPointer extends BaseObject {

	private static final long serialVersionUID = 1L;

	public abstract String getLocation();

	public abstract String getName();

	public abstract AssetType getAssetType();
}
